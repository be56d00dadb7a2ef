/*
 * Holds a duration as hours, minutes and seconds and converts between that form and a total count
 * of seconds.
 */
package ir.velbelix.examapp.helper;

public class TimeOfDay {

    public int hours;
    public int minutes;
    public int seconds;

    public TimeOfDay() {
        hours = 0;
        minutes = 0;
        seconds = 0;
    }

    /**
     * Works on its arguments, not on the fields.
     */
    public int toTotalSeconds(int hours, int minutes, int seconds) {
        return (hours * (60 * 60)) + (minutes * 60) + seconds;
    }


    public void setFromSeconds(int totalSeconds) {
        try {
            // For example, 3725 gives 1 hour, 2 minutes and 5 seconds; hours are not capped at 24.
            int hours = totalSeconds / 3600;
            int remainingSeconds = totalSeconds - (hours * 3600);
            int minutes = remainingSeconds / 60;
            int seconds = remainingSeconds - (minutes * 60);
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        } catch (Exception ex) {

        }
    }
}
