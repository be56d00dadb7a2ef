/*
 * Holds one item of a question (QuesCode, ItemCode, Content, Answer, choice), read from a JSON
 * object by one of two parsers. Both parsers read the same keys up to Content, and only parseJson
 * goes on to Answer and choice. Fields keep their defaults until a parse sets them. A parse that
 * fails partway keeps whatever it had already set.
 */
package ir.velbelix.examapp.model;

import org.json.JSONException;
import org.json.JSONObject;

import ir.velbelix.examapp.helper.DigitFormatter;

public class AnswerOption {
    public int quesCode = 0;
    public int itemCode = 0;
    public String content = "";
    public int choice = 0;
    public int answer = 0;


    /**
     * JSON keys are case-sensitive, so the answer choice comes from lowercase "choice". Answer is
     * read before it, so a missing "choice" still leaves answer set.
     */
    public void parseJson(JSONObject jsonObject){
        try{
            // Lang, ExamCode, Step and OrderedNumber are read into locals and dropped. getString
            // and getInt throw on a missing key, so each must be present or the parse stops here
            // with nothing set.
            String lang = jsonObject.getString("Lang");
            int examCode = jsonObject.getInt("ExamCode");
            int step = jsonObject.getInt("Step");
            quesCode = jsonObject.getInt("QuesCode");
            itemCode = jsonObject.getInt("ItemCode");
            int orderedNumber = jsonObject.getInt("OrderedNumber");
            // Content passes through DigitFormatter.formatText before it is stored.
            content = DigitFormatter.formatText(jsonObject.getString("Content"));
            answer = jsonObject.getInt("Answer");
            choice = jsonObject.getInt("choice");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Doesn't read Answer or choice, so those keep their previous values, 0 on a new object.
     */
    public void parseQuestionBrief(JSONObject jsonObject){
        try{
            String lang = jsonObject.getString("Lang");
            int examCode = jsonObject.getInt("ExamCode");
            int step = jsonObject.getInt("Step");
            // Fields are set in order, so a missing Content after valid codes leaves the new
            // quesCode and itemCode with the old content.
            quesCode = jsonObject.getInt("QuesCode");
            itemCode = jsonObject.getInt("ItemCode");
            int orderedNumber = jsonObject.getInt("OrderedNumber");
            content = DigitFormatter.formatText(jsonObject.getString("Content"));

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
