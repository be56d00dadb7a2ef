package ir.velbelix.examapp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TariffAdvantage {
    public int tariffCode = 0;
    public String advantage = "";
    public String condition = "";
    /**
     * AdvantageCode must be a present int, or no later field is set. The code itself is not
     * stored.
     */
    public void parseJson(JSONObject jSONObj){
        try {
            int code = jSONObj.getInt("AdvantageCode");
            tariffCode = jSONObj.getInt("TariffCode");
            advantage = jSONObj.getString("Advantage");
            condition = jSONObj.getString("Condition");
        } catch (JSONException e) {
        }
    }
}
