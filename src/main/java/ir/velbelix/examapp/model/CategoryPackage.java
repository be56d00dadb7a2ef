/*
 * Reads a category package's fields from JSON into locals only; no state is kept on the object.
 */
package ir.velbelix.examapp.model;

import org.json.JSONObject;

public class CategoryPackage {
    public void parseJson(JSONObject jSONObj){
        try {
            int ctgPackageCode = jSONObj.getInt("CtgPackageCode");
            int ctgCode = jSONObj.getInt("CtgCode");
            String ctgParent = jSONObj.getString("CtgParent");
            String lang = jSONObj.getString("Lang");
            String title = jSONObj.getString("Title");
            int price = jSONObj.getInt("Price");
        } catch (Exception e) {
            // Any exception, not just JSONException, is caught, and only its class name reaches
            // standard output, with no newline.
            System.out.print(e.getClass().getName());
        }
    }


}
