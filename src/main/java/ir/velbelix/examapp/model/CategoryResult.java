/*
 * Holds one category's exam result as display strings.
 */
package ir.velbelix.examapp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryResult {
    public String ctgTitle = "";
    public String correctCount = "";
    public String wrongCount = "";
    public String mark = "";

    public CategoryResult(){

    }

    /**
     * getString also returns numeric JSON values as text, so the counts and mark arrive as
     * strings. A failure logs the stack trace, and fields set before it keep their values. For
     * example, a missing "CtgTitle" leaves all four fields unchanged.
     */
    public void parseJson(JSONObject jSONObj){
        try {
            String totalMark = jSONObj.getString("TotalMark");
            String ctgParent = jSONObj.getString("CtgParent");
            String ctgCode = jSONObj.getString("CtgCode");
            ctgTitle = jSONObj.getString("CtgTitle");
            correctCount = jSONObj.getString("CorrectCount");
            wrongCount = jSONObj.getString("WrongCount");
            mark = jSONObj.getString("Mark");
            String grade = jSONObj.getString("Grade");
            String percent = jSONObj.getString("Percent");
            String resPercent = jSONObj.getString("ResPercent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
