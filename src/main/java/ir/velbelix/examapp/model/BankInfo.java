/*
 * Reads one bank entry from JSON and keeps only its name.
 */
package ir.velbelix.examapp.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class BankInfo {
    public String bankName = "";
    public BankInfo(){
    }
    /**
     * BankPersianName is read first, so if it is missing the exception is swallowed and bankName
     * keeps its previous value. Failures after bankName leave it set.
     */
    public void parseJson(Context context, JSONObject jsonObject){
        try {
            String bankPersianName = jsonObject.getString("BankPersianName");
            bankName = jsonObject.getString("BankName");
            String icon = jsonObject.getString("Icon");
            int bankID = jsonObject.getInt("BankID");
            String smallIcon = jsonObject.getString("SmallIcon");
            String description = jsonObject.getString("Description");
            Boolean enabled = jsonObject.getBoolean("Enabled");
        } catch (JSONException e) {
        }
    }
}
