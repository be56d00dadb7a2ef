/*
 * Holds a question's step, code, order number and content, parsed from one of two JSON shapes.
 */
package ir.velbelix.examapp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Question {
    public int step = 0;
    public long quesCode = 0;
    public int orderedNumber = 0;
    public String content = "";

    /**
     * Requires Mark, which fromJsonWithAnswer does not read. Content is the last field kept, so a
     * missing CtgParent, CtgCode, CtgTitle or Direction after it logs a trace but leaves all four
     * fields set.
     */
    public void fromJson(JSONObject jObj) {
        try {
            String lang = jObj.getString("Lang");
            int examCode = jObj.getInt("ExamCode");
            this.step = jObj.getInt("Step");
            this.quesCode = jObj.getLong("QuesCode");
            this.orderedNumber = jObj.getInt("OrderedNumber");
            int mark = jObj.getInt("Mark");
            this.content = jObj.getString("Content");

            String ctgParent = jObj.getString("CtgParent");
            int ctgCode = jObj.getInt("CtgCode");
            String ctgTitle = jObj.getString("CtgTitle");
            String direction = jObj.getString("Direction");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the same fields as fromJson, but the record must also carry Answer and CorrectAnswer
     * and need not carry Mark. ExamCode is read as a long here.
     */
    public void fromJsonWithAnswer(JSONObject jObj) {
        try {
            String lang = jObj.getString("Lang");
            long examCode = jObj.getLong("ExamCode");
            this.step = jObj.getInt("Step");
            this.quesCode = jObj.getLong("QuesCode");
            this.orderedNumber = jObj.getInt("OrderedNumber");
            this.content = jObj.getString("Content");

            String ctgParent = jObj.getString("CtgParent");
            int ctgCode = jObj.getInt("CtgCode");
            String ctgTitle = jObj.getString("CtgTitle");
            String direction = jObj.getString("Direction");
            String answer = jObj.getString("Answer");
            int correctAnswer = jObj.getInt("CorrectAnswer");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
