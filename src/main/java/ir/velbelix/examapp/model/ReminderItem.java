/*
 * A plain holder whose fields are read when a reminder is scheduled and shown.
 */
package ir.velbelix.examapp.model;

import java.util.Calendar;

/**
 * A study reminder waiting to be scheduled. Its notification reads
 * "subject . location. ... suffix" under the title, so the first title of the slot is kept as the
 * location and the Persian date of the slot as the suffix.
 */
public class ReminderItem {
    public String title;
    public String subject;
    public String location;
    public String suffix;
    public Calendar time;

    /**
     * Leaves every field null; callers fill it through setValues or the fields directly.
     */
    public ReminderItem() {
    }

    public ReminderItem(String persianDate, String title, String firstTitle, String subject, Calendar time) {
        setValues(persianDate, title, firstTitle, subject, time);
    }

    /**
     * Parameter names differ from the fields: persianDate goes to suffix and firstTitle to
     * location; the Calendar is stored as the same object, so later changes to it show in time.
     */
    public void setValues(String persianDate, String title, String firstTitle, String subject, Calendar time) {
        this.suffix = persianDate;
        this.title = title;
        this.location = firstTitle;
        this.subject = subject;
        this.time = time;
    }
}
