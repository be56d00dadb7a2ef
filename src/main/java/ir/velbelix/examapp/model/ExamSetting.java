/*
 * Reads one exam setting's language, exam code, title and value from JSON into locals; a missing
 * or mistyped key logs the stack trace.
 */
package ir.velbelix.examapp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamSetting {
    public void parseJson(JSONObject jsonObject){
        try{
            String lang = jsonObject.getString("Lang");
            int examCode = jsonObject.getInt("ExamCode");
            String title = jsonObject.getString("Title");
            String value = jsonObject.getString("Value");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
