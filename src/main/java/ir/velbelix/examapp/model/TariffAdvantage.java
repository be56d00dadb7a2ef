/*
 * Holds one advantage of a tariff, linked to it by tariffCode.
 */
package ir.velbelix.examapp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TariffAdvantage {
    public int tariffCode = 0;
    public String advantage = "";
    public String condition = "";
    /**
     * AdvantageCode is read first, so its absence leaves all three fields unchanged; errors are
     * swallowed.
     */
    public void parseJson(JSONObject jsonObject){
        try {
            int code = jsonObject.getInt("AdvantageCode");
            tariffCode = jsonObject.getInt("TariffCode");
            advantage = jsonObject.getString("Advantage");
            condition = jsonObject.getString("Condition");
        } catch (JSONException e) {
        }
    }
}
