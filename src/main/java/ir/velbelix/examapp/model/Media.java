/*
 * Holds one media item of a category, with its link made absolute when mode is 1.
 */
package ir.velbelix.examapp.model;

import android.content.Context;

import ir.velbelix.examapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Media {
    public int ctgMediaCode = 0;
    public int ctgCode = 0;
    public String ctgParent = "";
    public String title = "";
    public int mediaType = 0;
    public boolean special;
    public String mediaLink = "";
    public double price = 0;
    public int mode = 0;

    public Media(){}

    /**
     * Overrides the type parsed from JSON; a later parseJson call sets it again.
     */
    public void setMediaType(int type){
        mediaType = type;
    }

    /**
     * Fields are set in key order and errors are swallowed. TrackCode is read last, so its absence
     * leaves every field already set, including the prefixed link.
     */
    public void parseJson(Context context, JSONObject jSONObj){
        try {
            ctgMediaCode = jSONObj.getInt("CtgMediaCode");
            ctgCode = jSONObj.getInt("CtgCode");
            ctgParent = jSONObj.getString("CtgParent");
            title = jSONObj.getString("Title");
            String lang = jSONObj.getString("Lang");
            mediaType = jSONObj.getInt("MediaType");
            special = jSONObj.getBoolean("IsSpecial");
            mediaLink = jSONObj.getString("MediaLink");
            price = jSONObj.getDouble("Price");
            mode = jSONObj.getInt("Mode");
            // Only mode 1 prefixes the link with media_dir_url; other modes keep the link as
            // received.
            if(mode == 1){
                mediaLink = context.getString(R.string.media_dir_url) + mediaLink;
            }
            String trackCode = jSONObj.getString("TrackCode");
        } catch (JSONException e) {
        }
    }
}
