package ir.velbelix.examapp.helper;

import java.util.Calendar;

public class PersianDateConverter {

    int monthDays[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    Calendar calendar = Calendar.getInstance();

    private IranianDate addDaysToDate(int year, int month, int day, int dayCount) {
        int days;
        int leapDayIndex = 2;
        if (day != 31) {
            days = dayCount;
            day += days;
            if (day < 1) {
                month -= 1;
                if (month < 1) {
                    day += 32;
                } else {
                    day += monthDays[month - 1];
                }
                if (month < 1) {
                    month += 12;
                    year -= 1;
                }
            }
            while (day > monthDays[month - 1]) {
                day -= monthDays[month - 1];
                month += 1;
                if (month > 12) {
                    month = 1;
                    year += 1;
                }
            }
            if (month > 12) {
                month -= 12;
            }
        } else {
            if (dayCount == 6) {
                days = 5;
                leapDayIndex = 1;
            } else
                days = dayCount;
            day += days;
            if (day < 1) {
                month -= 1;
                day += monthDays[month - leapDayIndex];
                if (month < 1) {
                    month += 12;
                    year -= 1;
                }
            }
            // the month length is taken after the month has been advanced
            while (day > monthDays[month - leapDayIndex]) {
                month += 1;
                if (month > 12) {
                    month = 1;
                    year += 1;
                }
                if (month == 1) {
                    leapDayIndex = 1;
                }
                day -= monthDays[month - leapDayIndex];
            }
            if (month > 12) {
                month -= 12;
            }
        }
        return new IranianDate(year, month, day);
    }


    private String twoDigits(int number) {
        if (String.valueOf(number).length() == 2) {
            return String.valueOf(number);
        } else {
            return "0" + number;
        }
    }

    private void setCalendarFromString(String date, String separator) {
        String[] arr = date.split(separator);
        int year = Integer.parseInt(arr[0]);
        int month = Integer.parseInt(arr[1]);
        int day = Integer.parseInt(arr[2]);
        calendar.set(year, month - 1, day);
    }

    private int gregorianMonthLength(int month) {
        switch (month) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 7:
            case 9:
            case 11:
                return 31;
            case 3:
            case 5:
            case 8:
            case 10:
                return 30;
            case 1:
                return 28;
        }
        return 0;
    }

    private int persianMonthLength(int month) {
        switch (month) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return 31;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return 30;
            case 11:
                return 29;
        }
        return 0;
    }

    public String gregorianToPersian(String date) {
        int gregorianMonth = 0;
        int year = Integer.parseInt(date.split("/")[0]);
        int month = Integer.parseInt(date.split("/")[1]);
        int day = Integer.parseInt(date.split("/")[2]);
        // IranianDate follows the Persian leap cycle (1408 is a leap year, not 1407), so Nowruz and
        // Esfand 30 fall on their real days
        String[] persian = new IranianDate(year, month, day).getIranianString().split("/");
        year = Integer.parseInt(persian[0]);
        int persianMonth = Integer.parseInt(persian[1]);
        gregorianMonth = Integer.parseInt(persian[2]);

        String stringMonth = String.valueOf(persianMonth);
        if (stringMonth.length() == 1) {
            stringMonth = "0" + stringMonth;
        }
        String stringDay = String.valueOf(gregorianMonth);
        if (stringDay.length() == 1) {
            stringDay = "0" + stringDay;
        }

        return String.valueOf(year) + "/" + stringMonth + "/" + stringDay;
    }

    public String formatDateAfterDays(String date, String separator, int dayCount) {
        setCalendarFromString(date, separator);
        // IranianDate counts the days through its day number, so any day count lands on the right date
        IranianDate iranianDate = new IranianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH) + dayCount);
        return iranianDate.getGregorianYear() + separator + twoDigits(iranianDate.getGregorianMonth()) + separator + twoDigits(iranianDate.getGregorianDay());
    }

    public String formatStartOfWeek(String separator) {
        calendar.set(Calendar.DAY_OF_WEEK, 7);
        int firstDay = calendar.get(Calendar.DAY_OF_WEEK);
        int firstDayIndex = firstDay;
        if (firstDayIndex == 7) {
            firstDayIndex = 0;
        }
        IranianDate iranianDate = new IranianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH) - firstDayIndex);
        return iranianDate.getGregorianYear() + separator + twoDigits(iranianDate.getGregorianMonth()) + separator + twoDigits(iranianDate.getGregorianDay());
    }

}
