/*
 * Holds a user's profile fields, filled by either of two JSON parsers that share most of their
 * keys.
 */
package ir.velbelix.examapp.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
    public int state = 0;           //احراز هویت
    public String momJob = "";      //شغل مادر
    public String userName = "";    //نام کاربری
    public String examTitle = "";   //آزمون مورد علاقه
    public String fieldTitle = "";  //رشته مورد علاقه
    public String firstName = "";   //نام
    public String lastName = "";    //نام خانوادگی
    public String mobile = "";      //تلفن همراه
    public String fatherName = "";  //نام پدر
    public int examType = 0;        //نوع آزمون مورد علاقه
    public int fieldType = 0;       //رشته مورد علاقه
    public String dadJob = "";      //شغل پدر
    public String parentNo = "";    //تلفن پدر یا مادر
    public String schoolName = "";  //مدرسه محل تحصیل
    public String introMobile = ""; //موبایل معرفی کننده
    public UserProfile(){

    }

    /**
     * Reads ten keys, including State, which parseFullProfile never sets. Errors are swallowed, so
     * fields read before the failing key keep their new values. fieldTitle, examTitle, momJob,
     * dadJob and introMobile are not touched, so calling this after parseFullProfile keeps them.
     */
    public void parseProfile(Context context, JSONObject jSONObj){
        try {
            state = jSONObj.getInt("State");
            userName = jSONObj.getString("UserName");
            fieldType = jSONObj.getInt("FieldType");
            examType = jSONObj.getInt("ExamType");
            firstName = jSONObj.getString("FirstName");
            lastName = jSONObj.getString("LastName");
            mobile = jSONObj.getString("Mobile");
            fatherName = jSONObj.getString("FatherName");
            schoolName = jSONObj.getString("SchoolName");
            parentNo = jSONObj.getString("ParentNo");
        } catch (JSONException e) {
        }
    }
    /**
     * Reads fourteen keys but not State, so state keeps its value from an earlier parseProfile or
     * stays 0. The first missing key stops parsing silently. For example, with no FieldTitle,
     * schoolName is set while fieldTitle, momJob, examTitle, dadJob and introMobile stay
     * unchanged.
     */
    public void parseFullProfile(Context context, JSONObject jSONObj){
        try {
            userName = jSONObj.getString("UserName");
            firstName = jSONObj.getString("FirstName");
            lastName = jSONObj.getString("LastName");
            mobile = jSONObj.getString("Mobile");
            fatherName = jSONObj.getString("FatherName");
            examType = jSONObj.getInt("ExamType");
            fieldType = jSONObj.getInt("FieldType");
            parentNo = jSONObj.getString("ParentNo");
            schoolName = jSONObj.getString("SchoolName");
            fieldTitle = jSONObj.getString("FieldTitle");
            momJob = jSONObj.getString("MomJob");

            examTitle = jSONObj.getString("ExamTitle");
            dadJob = jSONObj.getString("DadJob");
            introMobile = jSONObj.getString("IntroMobile");
        } catch (JSONException e) {
        }
    }
}
