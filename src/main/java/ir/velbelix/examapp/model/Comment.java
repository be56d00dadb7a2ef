/*
 * Holds one conversation message's text and the sender's user type.
 */
package ir.velbelix.examapp.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
    public String comment = "";
    public int userType = 0;
    /**
     * Errors are swallowed. Because UserType is read last, a missing CDate leaves comment set but
     * userType unchanged.
     */
    public void parseJson(Context context, JSONObject jSONObj){
        try {
            long conversationCode = jSONObj.getLong("ConversationCode");
            String username = jSONObj.getString("UserName");
            comment = jSONObj.getString("Comment");
            String cDate = jSONObj.getString("CDate");
            userType = jSONObj.getInt("UserType");
        } catch (JSONException e) {
        }
    }
}
