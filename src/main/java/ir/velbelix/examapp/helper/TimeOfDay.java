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

    public int toTotalSeconds(int hours, int minutes, int seconds) {
        return (hours * (60 * 60)) + (minutes * 60) + seconds;
    }


    public void setFromSeconds(int mytime) {
        try {
            int HOURS = mytime / 3600;
            int REMAINSECS = mytime - (HOURS * 3600);
            int MINUTES = REMAINSECS / 60;
            int SECONDS = REMAINSECS - (MINUTES * 60);
            this.hours = HOURS;
            this.minutes = MINUTES;
            this.seconds = SECONDS;
        } catch (Exception ex) {

        }
    }
}
