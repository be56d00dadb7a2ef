/*
 * Holds the text of one exam result, filled in place from a JSON object by parseJson.
 */
package ir.velbelix.examapp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamResultSummary {
    /**
     * Every field starts empty, so a summary whose parse failed early still gives non-null text.
     */
    public String examTitle = "";
    public String examDate = "";
    public String startTime = "";
    public String endTime = "";
    public String totalMark = "";
    public String totalPercentWithNeg = "";
    public String totalPercentWithoutNeg = "";
    /**
     * Every value is read with getString, so numeric marks and percentages are stored as their
     * text form. UserName and Examer must parse before any field is set. Grade must parse before
     * the totals are set.
     */
    public void parseJson(JSONObject jSONObj){
        // On a JSONException the stack trace is printed and parsing stops at the failing key, so
        // fields already read keep their new values and the rest keep their old ones: with
        // "StartTime" missing, examTitle and examDate are updated while startTime, endTime and the
        // totals are not.
        try {
            String userName = jSONObj.getString("UserName");
            String examer = jSONObj.getString("Examer");
            examTitle = jSONObj.getString("ExamTitle");
            examDate = jSONObj.getString("ExamDate");
            String participantNumber = jSONObj.getString("ParticipantNumber");
            String duration = jSONObj.getString("Duration");
            startTime = jSONObj.getString("StartTime");
            endTime = jSONObj.getString("EndTime");
            String grade = jSONObj.getString("Grade");
            totalMark = jSONObj.getString("TotalMark");
            totalPercentWithNeg = jSONObj.getString("TotalPercentWithNeg");
            totalPercentWithoutNeg = jSONObj.getString("TotalPercentWithoutNeg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
