/*
 * Holds one category parsed from JSON, with its picture path turned into a full URL.
 */
package ir.velbelix.examapp.model;

import android.content.Context;

import ir.velbelix.examapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    public int priority = 0;
    public int code = 0;
    public String title = "";
    public String lang = "";
    public String parent = "";
    public String picture = "";
    public Category(){

    }

    /**
     * Parsing stops silently at the first missing or mistyped key; fields read before it keep
     * their new values.
     */
    public void parseJson(Context context, JSONObject jSONObj){
        try {
            priority =jSONObj.getInt("Priority");
            code = jSONObj.getInt("Code");
            title = jSONObj.getString("Title");
            lang = jSONObj.getString("Lang");
            parent = jSONObj.getString("Parent");
            picture = jSONObj.getString("Picture");
            // An empty path or a bare "/userimages/" becomes ""; anything else is prefixed with
            // pic_dir_url.
            if( picture.equals("/userimages/") || picture.equals("")){
                picture = "";
            }else {
                picture = context.getString(R.string.pic_dir_url) + picture;
            }

        } catch (JSONException e) {
        }
    }
}
