/*
 * Holds a responder's user name, title and type from JSON.
 */
package ir.velbelix.examapp.model;

import org.json.JSONObject;

public class Responder {
    /**
     * Both strings stay null until parseJson sets them.
     */
    public String userName,title;
    public int responderType;
    public void parseJson(JSONObject jsonObject){
        try {
            userName = jsonObject.getString("UserName");
            title = jsonObject.getString("Title");
            responderType = jsonObject.getInt("ResponderType");
        } catch (Exception e) {
            // fillInStackTrace only records the trace, so parse failures pass silently.
            e.fillInStackTrace();
        }
    }
}
