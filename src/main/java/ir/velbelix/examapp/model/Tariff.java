/*
 * Holds one subscription tariff, with its price as display text.
 */
package ir.velbelix.examapp.model;

import ir.velbelix.examapp.helper.DigitFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class Tariff {
    public int tariffCode = 0;
    public String name = "";
    public int duration = 0;
    public String price = "";
    public void parseJson(JSONObject jsonObject){
        try {
            tariffCode = jsonObject.getInt("TariffCode");
            name = jsonObject.getString("Name");
            duration = jsonObject.getInt("Duration");
            // %.0f rounds half up to a whole number before DigitFormatter.format gets the text.
            // For example, 12500.5 becomes "12501".
            price = DigitFormatter.format(String.format("%.0f",jsonObject.getDouble("Price")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
