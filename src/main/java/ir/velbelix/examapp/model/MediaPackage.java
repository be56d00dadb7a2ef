/*
 * Reads a package code and a media code from JSON without keeping them.
 */
package ir.velbelix.examapp.model;

import org.json.JSONObject;

public class MediaPackage {
    public void parseJson(JSONObject jSONObj){
        try {
            int packageCode = jSONObj.getInt("PackageCode");
            int mediaCode = jSONObj.getInt("MediaCode");
        } catch (Exception e) {
            // Any exception prints only its class name.
            System.out.print(e.getClass().getName());
        }
    }
}
