/*
 * Keeps a transaction's type, payment and date, read from JSON. fromJson requires every key it
 * reads, including the ones it discards, to be present with a compatible type. The first failure
 * stops parsing, leaves later fields at their defaults or earlier values, and only prints the
 * error.
 */
package ir.velbelix.examapp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {
    public int type=0;
    public int payment=0;
    public String date="";

    public void fromJson(JSONObject jObj){
        try {
            long code=jObj.getLong("Code");
            String uName=jObj.getString("UserName");
            String fieldType=jObj.getString("FieldType");
            String user=jObj.getString("User");
            this.type=jObj.getInt("Type");
            this.payment=jObj.getInt("Payment");
            int isHistory=jObj.getInt("IsHistory");
            String operator=jObj.getString("Operator");
            int createType=jObj.getInt("CreateType");
            this.date=jObj.getString("Date");
            String furtherInfo=jObj.getString("FurtherInfo");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
