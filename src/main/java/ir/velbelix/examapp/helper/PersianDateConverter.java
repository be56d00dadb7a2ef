/*
 * Formats dates as year/month/day strings, using IranianDate both to convert Gregorian dates to
 * the Iranian calendar and to normalise day arithmetic. The calendar field is shared state:
 * formatDateAfterDays overwrites its date, and formatStartOfWeek then works from whatever date it
 * holds, which is the creation time if nothing has been parsed yet.
 */
package ir.velbelix.examapp.helper;

import java.util.Calendar;

public class PersianDateConverter {

    Calendar calendar = Calendar.getInstance();

    private String twoDigits(int number) {
        // A value that prints as exactly two characters is kept as it is, and any other gets one
        // leading zero, so 7 becomes "07".
        if (String.valueOf(number).length() == 2) {
            return String.valueOf(number);
        } else {
            return "0" + number;
        }
    }

    private void setCalendarFromString(String date, String separator) {
        // split reads separator as a regular expression; the month is lowered by one because
        // Calendar months start at 0.
        String[] arr = date.split(separator);
        int year = Integer.parseInt(arr[0]);
        int month = Integer.parseInt(arr[1]);
        int day = Integer.parseInt(arr[2]);
        calendar.set(year, month - 1, day);
    }

    public String gregorianToPersian(String date) {
        int persianDay = 0;
        // Input must be year/month/day with '/', so "2000/3/20" comes back as "1379/01/01".
        int year = Integer.parseInt(date.split("/")[0]);
        int month = Integer.parseInt(date.split("/")[1]);
        int day = Integer.parseInt(date.split("/")[2]);
        // IranianDate follows the Persian leap cycle (1408 is a leap year, not 1407), so Nowruz and
        // Esfand 30 fall on their real days
        String[] persian = new IranianDate(year, month, day).getIranianString().split("/");
        year = Integer.parseInt(persian[0]);
        int persianMonth = Integer.parseInt(persian[1]);
        persianDay = Integer.parseInt(persian[2]);

        String stringMonth = String.valueOf(persianMonth);
        if (stringMonth.length() == 1) {
            stringMonth = "0" + stringMonth;
        }
        String stringDay = String.valueOf(persianDay);
        if (stringDay.length() == 1) {
            stringDay = "0" + stringDay;
        }

        return String.valueOf(year) + "/" + stringMonth + "/" + stringDay;
    }

    public String formatDateAfterDays(String date, String separator, int dayCount) {
        setCalendarFromString(date, separator);
        // IranianDate counts the days through its day number, so any day count lands on the right date
        IranianDate iranianDate = new IranianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH) + dayCount);
        // For ("2024/01/30", "/", 5) the day passed on is January 35, which IranianDate turns into
        // 2024/02/04.
        return iranianDate.getGregorianYear() + separator + twoDigits(iranianDate.getGregorianMonth()) + separator + twoDigits(iranianDate.getGregorianDay());
    }

    public String formatStartOfWeek(String separator) {
        // Moves to the Saturday of the calendar's current week, and which week that is depends on
        // the first day of the week in the default locale.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        int firstDay = calendar.get(Calendar.DAY_OF_WEEK);
        int firstDayIndex = firstDay;
        if (firstDayIndex == Calendar.SATURDAY) {
            firstDayIndex = 0;
        }
        IranianDate iranianDate = new IranianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH) - firstDayIndex);
        return iranianDate.getGregorianYear() + separator + twoDigits(iranianDate.getGregorianMonth()) + separator + twoDigits(iranianDate.getGregorianDay());
    }

}
