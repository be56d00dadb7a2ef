/*
 * Converts a Gregorian date to its Julian day number, then derives from that number the Gregorian,
 * Julian-calendar and Iranian dates and a weekday. setDate stores the number and then runs
 * jdnToIranian, jdnToJulian and jdnToGregorian, each reading julianDayNumber and writing its own
 * fields. jdnToIranian also calls jdnToGregorian and calculateLeapData, which leave gregorianYear,
 * nowruzCalendarDay and leapCyclePosition for it to read. The last step rebuilds the Gregorian
 * fields from the number, so an overflowing day such as 2000/3/35 reads back as 2000/4/4.
 */
package ir.velbelix.examapp.helper;

public class IranianDate {

    private int julianDayNumber;
    private int gregorianYear, gregorianMonth, gregorianDay;
    private int iranianYear, iranianMonth, iranianDay;
    private int julianYear, julianMonth, julianDay;
    private int nowruzCalendarDay, leapCyclePosition;
    private static final String weekDays[] = {"\u062f\u0648\u0634\u0646\u0628\u0647", "\u0633\u0647 \u0634\u0646\u0628\u0647",
            "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647", "\u067e\u0646\u062c\u0634\u0646\u0628\u0647",
            "\u062c\u0645\u0639\u0647", "\u0634\u0646\u0628\u0647", "\u06cc\u06a9\u0634\u0646\u0628\u0647"},
            iranianMonths[] = {"NA", "\u0641\u0631\u0648\u0631\u062f\u06cc\u0646",
                    "\u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a", "\u062e\u0631\u062f\u0627\u062f",
                    "\u062a\u06cc\u0631", "\u0645\u0631\u062f\u0627\u062f", "\u0634\u0647\u0631\u06cc\u0648\u0631",
                    "\u0645\u0647\u0631", "\u0622\u0628\u0627\u0646", "\u0622\u0630\u0631", "\u062f\u06cc",
                    "\u0628\u0647\u0645\u0646", "\u0627\u0633\u0641\u0646\u062f"};

    public IranianDate(int gregorianYear,
                       int gregorianMonth, int gregorianDay) {
        setDate(gregorianYear, gregorianMonth, gregorianDay);
    }

    private int gregorianToJdn(int gregorianYear,
                               int gregorianMonth, int gregorianDay) {

        // g_a is -1 for January and February, because Java truncates -7/6 and -6/6 to -1, and 0
        // for March to December, so those two months count toward the previous year; (month + 9) %
        // 12 numbers March as 0 and February as 11.
        int g_a = (gregorianMonth - 8) / 6;

        // Worked example: 2000/3/1 gives 37292025 from the year term and 0 from the month term,
        // plus day 1, then 37292026 - 34840408 - 765 + 752 = 2451605.
        return ((gregorianYear + 100100 + g_a) * 1461) / 4 + (153 * ((gregorianMonth + 9) % 12) + 2) / 5 + gregorianDay - 34840408 - (((gregorianYear + 100100 + g_a) / 100) * 3) / 4 + 752;
    }

    // Finds the March day of Nowruz and the position in the 33-year leap cycle for iranianYear
    private void calculateLeapData() {
        int t_h[] = {-61, 9, 38, 199, 426, 686, 756, 818, 1111,
                1181, 1210, 1635, 2060, 2097, 2192, 2262, 2324,
                2394, 2456, 3178};
        gregorianYear = iranianYear + 621;
        int iranianHalfDate = -14;
        int narrowYear = t_h[0];
        int j = 1;
        int year;
        int yearConst;
        // For each span between break years in t_h that the year has passed, adds 8 per full 33
        // years plus one per 4 leftover years; the loop exits at the first break above
        // iranianYear, so year and yearConst still describe that span for the checks below.
        do {
            year = t_h[j];
            yearConst = year - narrowYear;
            if (iranianYear >= year) {
                iranianHalfDate += (yearConst / 33) * 8 + ((yearConst % 33) / 4);
                narrowYear = year;
            }
            j++;
        } while (j < t_h.length && iranianYear >= year);
        int yearConstTwo = iranianYear - narrowYear;
        iranianHalfDate += (yearConstTwo / 33) * 8 + (((yearConstTwo % 33) + 3) / 4);
        if ((yearConst % 33) == 4 && (yearConst - yearConstTwo) == 4)
            iranianHalfDate++;
        // For 1379 the count ends at 335, and leapG for 2000 is 500 - 15 - 150 = 335, so march
        // comes out as 20.
        int leapG = (gregorianYear / 4) - ((gregorianYear / 100 + 1) * 3) / 4 - 150;
        int march = 20 + iranianHalfDate - leapG;
        if (yearConst - yearConstTwo < 6)
            yearConstTwo = yearConstTwo - yearConst + ((yearConst + 4) / 33) * 33;

        // Java's % keeps the sign, so when yearConstTwo + 1 is a multiple of 33 this gives -1,
        // which becomes 4; for 1379 yearConstTwo is 169, so the position is (5 - 1) % 4 = 0.
        int leapIndicator = ((((yearConstTwo + 1) % 33) - 1) % 4);
        if (leapIndicator == -1)
            leapIndicator = 4;
        nowruzCalendarDay = march;
        leapCyclePosition = leapIndicator;
    }

    private void jdnToGregorian() {
        int jdn_prime = ((((4 * julianDayNumber + 183187720) / 146097) * 3) / 4) * 4 - 3908 + 4 * julianDayNumber + 139361631;
        int dayOfCycle = (jdn_prime % 1461) / 4 * 5 + 308;
        gregorianDay = ((dayOfCycle % 153) / 5) + 1;
        gregorianMonth = ((dayOfCycle / 153) % 12) + 1;
        gregorianYear = (jdn_prime / 1461) - 100100 + (8 - gregorianMonth) / 6;
    }

    private void jdnToIranian() {
        jdnToGregorian();
        iranianYear = gregorianYear - 621;
        calculateLeapData();
        int jdn_1_farvardin = gregorianToJdn(gregorianYear, 3, nowruzCalendarDay);
        // today counts days from 1 Farvardin of the Iranian year that starts in this Gregorian
        // year; a negative value means the date falls before that Nowruz.
        int today = julianDayNumber - jdn_1_farvardin;

        if (today >= 0) {
            // The first six months have 31 days, which covers offsets 0 to 185; from offset 186,
            // months of 30 days start at month 7.
            if (today <= 185) {
                iranianMonth = today / 31 + 1;
                iranianDay = (today % 31) + 1;
                return;
            } else {
                today -= 186;
            }
        } else {
            iranianYear -= 1;
            // A date before Nowruz belongs to month 7 onward of the previous year: offset -1
            // becomes 178, which reads below as month 12, day 29, and leapCyclePosition 1 adds one
            // so it reads as day 30.
            today += 179;
            if (leapCyclePosition == 1)
                today++;
        }

        iranianMonth = today / 30 + 7;
        iranianDay = (today % 30) + 1;
    }

    private void jdnToJulian() {
        int jdn_prime = 4 * julianDayNumber + 139361631;
        int dayOfCycle = (jdn_prime % 1461) / 4 * 5 + 308;
        julianDay = (dayOfCycle % 153) / 5 + 1;
        julianMonth = ((dayOfCycle / 153) % 12) + 1;
        julianYear = (jdn_prime / 1461) - 100100 + (8 - julianMonth) / 6;
    }

    public int getWeekdayIndex() {
        // 2000/3/1, day number 2451605, gives index 2.
        return julianDayNumber % 7;
    }

    public void setDate(int gregorianYear, int gregorianMonth,
                        int gregorianDay) {
        this.gregorianYear = gregorianYear;
        this.gregorianMonth = gregorianMonth;
        this.gregorianDay = gregorianDay;
        julianDayNumber = gregorianToJdn(gregorianYear, gregorianMonth, gregorianDay);
        jdnToIranian();
        jdnToJulian();
        jdnToGregorian();
    }

    public String getGregorianString() {
        return gregorianYear + "/" + gregorianMonth + "/" + gregorianDay;
    }

    public int getGregorianDay() {
        return gregorianDay;
    }

    public int getGregorianMonth() {
        return gregorianMonth;
    }

    public int getGregorianYear() {
        return gregorianYear;
    }

    public String getIranianString() {
        return iranianYear + "/" + iranianMonth + "/" + iranianDay;
    }

    public String getJulianString() {
        return julianYear + "/" + julianMonth + "/" + julianDay;
    }

    public String getWeekdayName() {
        return weekDays[getWeekdayIndex()];
    }

    @Override
    public String toString() {
        return getWeekdayName() + ", "
                + "Gregorian:[" + getGregorianString() + "], "
                + "Julian:[" + getJulianString() + "], "
                + "Iranian:[" + getIranianString() + "]";
    }
}
