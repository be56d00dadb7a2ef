/*
 * One schedule entry, built with a title and then filled from JSON by fromJson. Date is optional
 * and defaults to an empty string. completed is true only when Status is present and equals 1.
 * Keys are read in order, so a missing or mistyped required key stops parsing there: earlier
 * fields are already set, later ones are left unchanged, and the error is only printed.
 */
package ir.velbelix.examapp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleItem {
    public String title;
    public int activityType;
    public String categoryParent;
    public int categoryCode;
    public boolean restBefore;
    public boolean restAfter;
    public int restAmount;
    public int dayOfWeek;
    public String date;
    public boolean selected = false;
    public int hour;
    public int examCode;
    public boolean completed;

    public ScheduleItem(String title) {
        this.title = title;
    }

    public void fromJson(JSONObject jobj) {
        try {
            this.date = jobj.has("Date") ? jobj.getString("Date") : "";
            this.dayOfWeek = jobj.getInt("DayOfWeek");
            this.hour = jobj.getInt("Hour");
            this.title = jobj.getString("Title");
            this.activityType = jobj.getInt("ActivityType");
            this.categoryParent = jobj.getString("CategoryParent");
            this.categoryCode = jobj.getInt("CategoryCode");
            this.restBefore = jobj.getBoolean("RestBefore");
            this.restAfter = jobj.getBoolean("RestAfter");
            this.restAmount = jobj.getInt("RestAmount");
            this.examCode = jobj.getInt("ExamCode");
            this.completed = jobj.has("Status") ? jobj.getInt("Status") == 1 : false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
