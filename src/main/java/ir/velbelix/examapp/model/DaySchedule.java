/*
 * A plain weekly-timetable row whose public fields callers read and write directly, with no logic
 * beyond the constructor.
 */
package ir.velbelix.examapp.model;

/**
 * One hour-row of the weekly plan: the hour and one cell per weekday. Cells are numbered like
 * java.util.Calendar, day1 = Sunday ... day6 = Friday, day7 = Saturday, so a cell is found as
 * day{dayOfWeek}Cell. Every cell starts as an empty item, so callers can bind and stamp it at once.
 */
public class DaySchedule {
    public int hour;
    public ScheduleItem day1Cell = new ScheduleItem("");
    public ScheduleItem day2Cell = new ScheduleItem("");
    public ScheduleItem day3Cell = new ScheduleItem("");
    public ScheduleItem day4Cell = new ScheduleItem("");
    public ScheduleItem day5Cell = new ScheduleItem("");
    public ScheduleItem day6Cell = new ScheduleItem("");
    public ScheduleItem day7Cell = new ScheduleItem("");
    /**
     * Per-weekday selection flags, numbered like the cells; all start false.
     */
    public boolean day1Selected, day2Selected, day3Selected, day4Selected, day5Selected, day6Selected, day7Selected;

    /**
     * Only the hour is taken; the cells and flags keep their initial values.
     */
    public DaySchedule(int hour) {
        this.hour = hour;
    }
}
