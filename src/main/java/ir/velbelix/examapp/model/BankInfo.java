package ir.velbelix.examapp.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class BankInfo {
    public String bankName = "";
    public BankInfo(){
    }
    /**
     * Only bankName is kept. BankPersianName must parse first. Keys read after it can't undo
     * bankName once it is set.
     */
    public void parseJson(Context context, JSONObject jSONObj){
        try {
            String bankPersianName = jSONObj.getString("BankPersianName");
            bankName = jSONObj.getString("BankName");
            String icon = jSONObj.getString("Icon");
            int bankID = jSONObj.getInt("BankID");
            String smallIcon = jSONObj.getString("SmallIcon");
            String description = jSONObj.getString("Description");
            Boolean enabled = jSONObj.getBoolean("Enabled");
        } catch (JSONException e) {
        }
    }
}
