/*
 * Reads one image URL from a JSON object's Pic field. A non-empty path other than /userimages/ is
 * prefixed with the amlak_blog resource, and any other value becomes empty; spaces are then
 * replaced with %20. If Pic is missing, the error is swallowed and imageUrl keeps its previous
 * value.
 */
package ir.velbelix.examapp.model;

import android.content.Context;

import ir.velbelix.examapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageInfo {
    public String imageUrl = "";

    public void fromJson(Context context, JSONObject jsonObject) {
        try {
            this.imageUrl = jsonObject.getString("Pic");
            String title = jsonObject.optString("Title");
            if (!this.imageUrl.equals("/userimages/") && !this.imageUrl.equals("")) {
                this.imageUrl = context.getString(R.string.amlak_blog) + this.imageUrl;
            } else {
                this.imageUrl = "";
            }

            this.imageUrl = this.imageUrl.replaceAll(" ", "%20");
        } catch (JSONException e) {

        }
    }

}
