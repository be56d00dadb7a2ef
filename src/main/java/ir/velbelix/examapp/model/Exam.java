/*
 * Holds an exam's code, title, duration, cost, mode and step, filled either from a full JSON
 * record or from a code-and-title summary.
 */
package ir.velbelix.examapp.model;

import android.content.Context;

import ir.velbelix.examapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Exam {
    public String lang = "";
    public int code = 0;
    public String title = "";
    public int duration = 0;
    public int cost = 0;
    public int mode = 0;
    public int step = 0;
    /**
     * Reads every key of the full record in order. The first missing or mistyped key logs a stack
     * trace and leaves later fields unchanged, so mode and step, read last, are the first to be
     * lost.
     */
    public void parseJson(Context context, JSONObject jSONObj){
        try {
            lang = jSONObj.getString("Lang");
            code = jSONObj.getInt("Code");
            title = jSONObj.getString("Title");
            // Any title containing "Nightly" is replaced by the NightlyWeeklyTest string resource,
            // which needs a non-null context.
            if(title.contains("Nightly")){
                title = context.getResources().getString(R.string.NightlyWeeklyTest);
            }
            int fieldType = jSONObj.getInt("FieldType");
            int startDay = jSONObj.getInt("StartDay");
            int startMonth = jSONObj.getInt("StartMonth");
            int startYear = jSONObj.getInt("StartYear");
            int startHour = jSONObj.getInt("StartHour");
            int startMinute = jSONObj.getInt("StartMinute");
            duration = jSONObj.getInt("Duration");
            int capacity = jSONObj.getInt("Capacity");
            cost = jSONObj.getInt("Cost");
            String cDate = jSONObj.getString("CDate");
            int isArchived = jSONObj.getInt("IsArchived");
            int isAuthenticated = jSONObj.getInt("IsAuthenticated");
            int isProcessed = jSONObj.getInt("IsProcessed");
            String owner = jSONObj.getString("Owner");
            mode = jSONObj.getInt("Mode");
            step = jSONObj.getInt("Step");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets only code and title, and keeps the title as sent, without the Nightly replacement. A
     * missing Title still leaves code set.
     */
    public void parseSummary(JSONObject jsonObject){
        try{
            code = jsonObject.getInt("Code");
            title = jsonObject.getString("Title");
        }catch (JSONException e){

        }
    }
}
