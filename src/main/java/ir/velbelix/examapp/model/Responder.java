package ir.velbelix.examapp.model;

import org.json.JSONObject;

public class Responder {
    public String userName,title;
    public int responderType;
    /**
     * Catches any Exception. The fields have no defaults, so after a failure, unset strings stay
     * null.
     */
    public void parseJson(JSONObject jSONObj){
        try {
            userName = jSONObj.getString("UserName");
            title = jSONObj.getString("Title");
            responderType = jSONObj.getInt("ResponderType");
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
}
