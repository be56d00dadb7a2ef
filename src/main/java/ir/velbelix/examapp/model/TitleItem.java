/*
 * Holds a title parsed from JSON.
 */
package ir.velbelix.examapp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleItem {
    public String title = "";

    /**
     * Code is read first, so if it is missing, title keeps its old value; errors pass silently.
     */
    public void parseJson(JSONObject jsonObject){
        try {
            int code = jsonObject.getInt("Code");
            title = jsonObject.getString("Title");
            String lang = jsonObject.getString("Lang");
        } catch (JSONException e) {
        }
    }
}
