/*
 * Holds one article parsed from a JSON object; only the title, summary text, content, date and
 * picture URL are kept.
 */
package ir.velbelix.examapp.model;

import android.content.Context;

import ir.velbelix.examapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Article {
    public String title = "";
    public String apercu = "";
    public String content = "";
    public String pic1 = "";
    public String date = "";

    public Article(){

    }

    /**
     * Keys are read in order, and a missing or mistyped one throws JSONException, which is
     * swallowed. Fields already set keep their new values and the rest keep their old ones. For
     * example, with no "Lang" key, title is set but apercu stays as it was.
     */
    public void parseJson(Context context, JSONObject jSONObj){
        try {

            int modCode = jSONObj.getInt("ModCode");
            int code = jSONObj.getInt("Code");
            title = jSONObj.getString("Title");
            String lang = jSONObj.getString("Lang");
            apercu = jSONObj.getString("Apercu");
            content = jSONObj.getString("Content");
            int ctgCode = jSONObj.getInt("CtgCode");
            String secPath = jSONObj.getString("SecPath");
            int secCode = jSONObj.getInt("SecCode");
            int pageCode = jSONObj.getInt("PageCode");
            date = jSONObj.getString("CDate");
            pic1 = jSONObj.getString("Pic1");

            // An empty path or a bare "/userimages/" means no picture; any other path is prefixed
            // with pic_dir_url_2.
            if( pic1.equals("/userimages/") || pic1.equals("")){
                pic1 = "";
            }else {
                pic1 = context.getString(R.string.pic_dir_url_2) + pic1;
            }

        } catch (JSONException e) {
        }
    }
}
