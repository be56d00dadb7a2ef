/*
 * Holds a title and a total-study string read from JSON. CtgCode, CtgParent and ActivityType must
 * also parse, or TotalStudy is never read. Any failure is swallowed silently and leaves totalStudy
 * at its earlier value.
 */
package ir.velbelix.examapp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * These objects contain the exam study information.
 */
public class StudyInfo{
    public String title = "";
    public String totalStudy = "";

    public void fromJson(JSONObject jObj) {
        try {
            this.title = jObj.getString("Title");
            int ctgCode = jObj.getInt("CtgCode");
            String ctgParent = jObj.getString("CtgParent");
            int activityType = jObj.getInt("ActivityType");
            this.totalStudy = jObj.getString("TotalStudy");
        } catch (JSONException e) {
        }
    }
}
