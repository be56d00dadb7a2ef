/*
 * Holds a group's code, title, parent and picture URL parsed from JSON.
 */
package ir.velbelix.examapp.model;

import android.content.Context;

import ir.velbelix.examapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Group {
    public int code = 0;
    public String title = "";
    public String parent = "";
    public String picture = "";
    /**
     * Priority and Lang are read but not kept. Errors are swallowed, leaving already-set fields in
     * place.
     */
    public void parseJson(Context context, JSONObject jSONObj){
        try {
            int priority = jSONObj.getInt("Priority");
            code = jSONObj.getInt("Code");
            title = jSONObj.getString("Title");
            String lang = jSONObj.getString("Lang");
            parent = jSONObj.getString("Parent");
            picture = jSONObj.getString("Picture");
            // An empty path or a bare "/userimages/" means no picture; other paths get the
            // pic_dir_url prefix, the same rule Category uses.
            if( picture.equals("/userimages/") || picture.equals("") ){
                picture = "";
            }else {
                picture = context.getString(R.string.pic_dir_url) + picture;
            }
        } catch (JSONException e) {
        }
    }
}
