// Stand-in for the accounts part of the app's backend server: sign-up with the field/grade lists it
// offers, login by phone, the code the app makes (no SMS is sent: the code arrives in the request
// and is kept on the user as the SMS would carry it), activation, profile load and edit, password
// change and logout. Users are kept in the table "users", keyed by their phone number; a user's
// UserName is that number. Other features look users up with Accounts.user(server, userName).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

public class Accounts {
    /** The profile keys the app reads (model/UserProfile.parseFullProfile), in its order. */
    private static final String[] PROFILE_KEYS = {"UserName", "FirstName", "LastName", "Mobile", "FatherName",
            "ExamType", "FieldType", "ParentNo", "SchoolName", "FieldTitle", "MomJob", "ExamTitle", "DadJob",
            "IntroMobile"};

    static void register(StandInServer server) throws IOException {
        server.seed("accounts.json");

        // RegisterFragment.loadLists: the field, exam and grade lists of the sign-up form
        server.on(server.setting("get_search_filters"), request -> new JSONObject()
                .put("FieldList", server.db().getJSONArray("studyFields"))
                .put("ExamList", server.db().getJSONArray("examTypes"))
                .put("GradeList", server.db().getJSONArray("studyGrades")));

        // RegisterFragment.RegisterTask: a new phone is stored (State 0); a known one answers -3
        server.on(server.setting("register_user"), request -> {
            String mobile = request.param("mo");
            if (mobile == null || !mobile.matches("^09[0-9]{9}$")) {
                return new JSONObject().put("UserInfo", new JSONObject().put("State", -1));
            }
            JSONObject user = users(server).optJSONObject(mobile);
            int state = -3;
            if (user == null) {
                int field = toInt(request.param("ft"));
                int grade = toInt(request.param("g"));
                if (category(server, "studyFields", field) == null || category(server, "studyGrades", grade) == null) {
                    return new JSONObject().put("UserInfo", new JSONObject().put("State", -1));
                }
                user = new JSONObject().put("UserName", mobile).put("FirstName", "").put("LastName", "")
                        .put("Mobile", mobile).put("FatherName", "").put("ExamType", 0).put("FieldType", field)
                        .put("Grade", grade).put("ParentNo", "").put("SchoolName", "").put("MomJob", "")
                        .put("DadJob", "").put("IntroMobile", "").put("Location", 1).put("Password", "")
                        .put("Active", false);
                users(server).put(mobile, user);
                state = 0;
            }
            user.put("Code", request.param("rndm")).put("Device", request.param("d"));
            JSONObject info = new JSONObject().put("State", state);
            for (String key : new String[] {"UserName", "FieldType", "ExamType", "FirstName", "LastName", "Mobile",
                    "FatherName", "SchoolName", "ParentNo", "Location"}) {
                info.put(key, user.get(key));
            }
            return new JSONObject().put("UserInfo", info);
        });

        // VerifyFragment.requestCode: cnf=0 keeps a new code, cnf=1 activates the user
        server.on(server.setting("verify_phone"), request -> {
            JSONObject user = users(server).optJSONObject(request.decrypted("usr", "aesKey"));
            if (user == null) {
                return new JSONObject().put("result", -1);
            }
            if ("1".equals(request.param("cnf"))) {
                user.put("Active", true);
            } else {
                user.put("Code", request.param("rndm"));
            }
            return new JSONObject().put("result", 0);
        });

        // LoginActivity.LoginTask: State 0 with the user's data, -3 for a user never activated,
        // -2 for a phone nobody registered
        server.on(server.setting("login_api"), request -> {
            JSONObject user = users(server).optJSONObject(String.valueOf(request.param("e")));
            if (user == null) {
                return new JSONObject().put("State", -2);
            }
            user.put("Code", request.param("rndm")).put("Device", request.param("d"));
            if (!user.getBoolean("Active")) {
                return new JSONObject().put("State", -3);
            }
            return new JSONObject().put("UserName", user.get("UserName")).put("FirstName", user.get("FirstName"))
                    .put("LastName", user.get("LastName")).put("Mobile", user.get("Mobile")).put("State", 0)
                    .put("Location", user.get("Location"));
        });

        // LoginConfirmActivity.requestCode: a new code for the user
        server.on(server.setting("post_subscription_code_api"), request -> {
            JSONObject user = users(server).optJSONObject(request.decrypted("usr", "data_key"));
            if (user == null) {
                return new JSONObject().put("result", -1);
            }
            user.put("Code", request.param("rndm"));
            return new JSONObject().put("result", 0);
        });

        // ProfileActivity.loadUserInfo
        server.on(server.setting("userGetInfo"), request -> {
            JSONObject user = user(server, request.decrypted("u", "commonKey"));
            if (user == null) {
                return new JSONObject().put("result", -1);
            }
            return new JSONObject().put("UserInfo", profile(server, user));
        });

        // EditInfo.UserInfoUpdater: the form's fields are stored and the profile sent back
        server.on(server.setting("update_profile"), request -> {
            JSONObject user = user(server, request.param("id"));
            if (user == null) {
                return new JSONObject().put("State", -1);
            }
            user.put("FirstName", request.param("n")).put("LastName", request.param("l"))
                    .put("IntroMobile", request.param("intro")).put("ParentNo", request.param("dt"))
                    .put("MomJob", request.param("mj")).put("DadJob", request.param("dj"))
                    .put("SchoolName", request.param("sc"));
            return new JSONObject().put("UserInfo", profile(server, user));
        });

        // ProfileActivity.logout: the user's device is forgotten
        server.on(server.setting("userLogout"), request -> {
            JSONObject user = user(server, request.param("mo"));
            if (user == null) {
                return new JSONObject().put("result", -1);
            }
            user.put("Device", "");
            return new JSONObject().put("result", 0);
        });

        // ChangePassword.PasswordChangeTask: the old password must be the stored one
        server.on(server.setting("change_password_api"), request -> {
            JSONObject user = user(server, request.param("u"));
            String old = request.decrypted("cp", "apiPass");
            if (user == null || old == null || !old.equals(user.getString("Password"))) {
                return new JSONObject().put("result", -1);
            }
            user.put("Password", request.decrypted("np", "apiPass"));
            return new JSONObject().put("result", 0);
        });
    }

    /** The stored user of that user name, or null. */
    public static JSONObject user(StandInServer server, String userName) {
        JSONObject users = server.db().optJSONObject("users");
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject user = users.optJSONObject(it.next());
            if (user.optString("UserName").equals(userName)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject users(StandInServer server) throws JSONException {
        return server.db().getJSONObject("users");
    }

    private static JSONObject profile(StandInServer server, JSONObject user) throws JSONException {
        JSONObject field = category(server, "studyFields", user.getInt("FieldType"));
        JSONObject exam = category(server, "examTypes", user.getInt("ExamType"));
        JSONObject profile = new JSONObject();
        for (String key : PROFILE_KEYS) {
            if (key.equals("FieldTitle")) {
                profile.put(key, field == null ? "" : field.getString("Title"));
            } else if (key.equals("ExamTitle")) {
                profile.put(key, exam == null ? "" : exam.getString("Title"));
            } else {
                profile.put(key, user.get(key));
            }
        }
        return profile;
    }

    private static JSONObject category(StandInServer server, String table, int code) throws JSONException {
        JSONArray rows = server.db().getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("Code") == code) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The number a parameter holds, or 0 when it holds none. */
    static int toInt(String value) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
