/*
 * Reads the media code of a category media entry from JSON.
 */
package ir.velbelix.examapp.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryMedia {
    public long ctgMediaCode = 0;
    public CategoryMedia(){
    }

    /**
     * ctgMediaCode is set before UserName is read, so a missing UserName leaves it set; errors are
     * swallowed.
     */
    public void parseJson(Context context, JSONObject jSONObj){
        try {
            ctgMediaCode = jSONObj.getLong("CtgMediaCode");
            String userName = jSONObj.getString("UserName");
        } catch (JSONException e) {
        }
    }
}
