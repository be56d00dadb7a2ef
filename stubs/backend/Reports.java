// Stand-in for the study-report part of the app's backend server: each user's study records (one per
// course and day: the seconds planned and the seconds studied, and the exam type the plan serves) in
// the table "studyRecords", the courses in "studyCourses". Every report is computed from the records
// for the range asked: seconds studied per course in a date window (week or Persian month, sent as
// Gregorian yyyy/MM/dd), the share of the plan done per course and overall (in a window, for the
// user's current exam type or for all time), and the totals studied and left undone.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class Reports {

    static void register(StandInServer server) throws IOException {
        server.seed("reports.json");

        // ReportDateStudyActivity.loadReport: seconds studied per course from sd to ed
        server.on(server.setting("urlStudyList"), request -> {
            String userName = request.decrypted("u", "ei");
            if (Accounts.user(server, userName) == null) {
                return new JSONObject().put("result", -1);
            }
            JSONArray records = records(server, userName, date(request.param("sd")), date(request.param("ed")), null);
            return new JSONObject().put("CourseList", perCourse(server, records, false));
        });

        // ReportPercentageStudyActivity.loadReport: share of the plan done from sd to ed (m=2: all time)
        server.on(server.setting("cmd_report_percentage_study"), request -> {
            String userName = request.decrypted("u", "aes_key");
            if (Accounts.user(server, userName) == null) {
                return new JSONObject().put("result", -1);
            }
            boolean allTime = "2".equals(request.param("m"));
            JSONArray records = allTime ? records(server, userName, null, null, null)
                    : records(server, userName, date(request.param("sd")), date(request.param("ed")), null);
            return percentages(server, records);
        });

        // ReportStudyActivity.loadReport: all seconds studied, and the planned seconds left undone
        server.on(server.setting("cmd_report_total_study"), request -> {
            String userName = request.decrypted("u", "aes_key");
            if (Accounts.user(server, userName) == null) {
                return new JSONObject().put("result", -1);
            }
            JSONArray records = records(server, userName, null, null, null);
            long studied = 0;
            long notCompleted = 0;
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                studied += record.getLong("Studied");
                notCompleted += Math.max(0, record.getLong("Planned") - record.getLong("Studied"));
            }
            return new JSONObject().put("StudyPercent", studied).put("TotalNotCompleted", notCompleted);
        });

        // ReportTotalPercentActivity.loadReport: share of the plan done, m=1 for the user's current
        // exam type, otherwise for every exam
        server.on(server.setting("cmd_report_total_percent"), request -> {
            String userName = request.decrypted("u", "aes_key");
            JSONObject user = Accounts.user(server, userName);
            if (user == null) {
                return new JSONObject().put("result", -1);
            }
            Integer examType = "1".equals(request.param("m")) ? user.getInt("ExamType") : null;
            return percentages(server, records(server, userName, null, null, examType));
        });

        // ReportTotalStudyActivity.loadReport: all seconds studied per course
        server.on(server.setting("server_study_report_course"), request -> {
            String userName = request.decrypted("u", "aes_secret_key");
            if (Accounts.user(server, userName) == null) {
                return new JSONObject().put("result", -1);
            }
            return new JSONObject().put("CourseList", perCourse(server, records(server, userName, null, null, null), false));
        });
    }

    /** The user's records dated from start to end (both included; null for no bound) and of that exam type. */
    private static JSONArray records(StandInServer server, String userName, String start, String end, Integer examType)
            throws JSONException {
        JSONArray all = server.db().getJSONArray("studyRecords");
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject record = all.getJSONObject(i);
            String date = record.getString("Date");
            if (record.getString("UserName").equals(userName)
                    && (start == null || date.compareTo(start) >= 0) && (end == null || date.compareTo(end) <= 0)
                    && (examType == null || record.getInt("ExamType") == examType)) {
                found.put(record);
            }
        }
        return found;
    }

    /**
     * One row per course that has records, in the courses' order: TotalStudy is the seconds studied,
     * or with percent the share of the planned seconds done (studying past the plan counts as done).
     */
    private static JSONArray perCourse(StandInServer server, JSONArray records, boolean percent) throws JSONException {
        JSONArray courses = server.db().getJSONArray("studyCourses");
        JSONArray rows = new JSONArray();
        for (int c = 0; c < courses.length(); c++) {
            JSONObject course = courses.getJSONObject(c);
            long studied = 0;
            long planned = 0;
            boolean any = false;
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                if (record.getInt("CtgCode") == course.getInt("CtgCode")) {
                    any = true;
                    studied += percent ? Math.min(record.getLong("Studied"), record.getLong("Planned"))
                            : record.getLong("Studied");
                    planned += record.getLong("Planned");
                }
            }
            if (any) {
                rows.put(new JSONObject().put("Title", course.getString("Title")).put("CtgCode", course.getInt("CtgCode"))
                        .put("CtgParent", course.getString("CtgParent")).put("ActivityType", course.getInt("ActivityType"))
                        .put("TotalStudy", percent ? String.valueOf(share(studied, planned)) : String.valueOf(studied)));
            }
        }
        return rows;
    }

    /** The percentage reply: the share done per course, and StudyPercent over all the records. */
    private static JSONObject percentages(StandInServer server, JSONArray records) throws JSONException {
        long done = 0;
        long planned = 0;
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            done += Math.min(record.getLong("Studied"), record.getLong("Planned"));
            planned += record.getLong("Planned");
        }
        return new JSONObject().put("CourseList", perCourse(server, records, true))
                .put("StudyPercent", String.valueOf(share(done, planned)));
    }

    /** part of whole in percent, to two decimals; 0 when nothing was planned. */
    private static double share(long part, long whole) {
        return whole == 0 ? 0 : Math.round(part * 10000.0 / whole) / 100.0;
    }

    /** A date as sent, with Persian digits (a Persian-locale device formats them so) read as ASCII. */
    private static String date(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder ascii = new StringBuilder();
        for (char ch : value.toCharArray()) {
            ascii.append(ch >= '\u06f0' && ch <= '\u06f9' ? (char) ('0' + ch - '\u06f0') : ch);
        }
        return ascii.toString();
    }
}
