// Stand-in for the exams part of the app's backend server: the exams (table "exams", each with its
// settings and questions; a question's options are listed in order, and option i of question q has
// the ItemCode q * 10 + i, "Correct" naming the right one by its number), and each user's exam
// sessions (table "examSessions", keyed by userName, then exam code): opening an exam starts its
// session (Start) and pays its cost from the user's credit (Payments), submitting stores the choices
// and ends it (End). The result and the answer sheet are computed from the stored choices. A paid
// exam the user's credit can't cover stays closed; credit only grows through payment.
package backend;

import ir.velbelix.examapp.helper.IranianDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Exams {
    /** The invoice mode an exam is paid under in Payments (the app sends none: the server charges on opening). */
    static final int PAY_MODE = 3;
    private static final ZoneId ZONE = ZoneId.of("Asia/Tehran");
    /** Keys of a stored exam that are not sent as the app's Exam object. */
    private static final String[] INNER_KEYS = {"Settings", "Questions"};

    static void register(StandInServer server) throws IOException {
        server.seed("exams.json");

        // ExamList.loadExamList (m=1): every exam with the user's Mode (1 to take, 2 taken) and the credit
        server.on(server.setting("examlist_get_url"), request -> examList(server, request.decrypted("u", "encrypt_key"), false));
        // ReportExamList.loadExams (m=2): the exams the user has taken
        server.on(server.setting("urlExamListNew"), request -> examList(server, request.decrypted("u", "ei"), true));

        // WebUrlFragment mode 1: the page of exams open to the user, each with its "open exam" link
        server.on(server.setting("exam_online_list_url"), request -> onlineListPage(server, userOf(server, request)));

        // ExamExecute.loadExam (ex = code, or 0 with cd = the plan's date): the exam's content, opening it;
        // without ex it is WebUrlFragment mode 2: the page of the exams the user is holding now
        server.on(server.setting("exam_holding_url"), request -> request.param("ex") == null
                ? holdingPage(server, userOf(server, request))
                : holdExam(server, request.param("u"), Accounts.toInt(request.param("ex")), request.param("cd")));

        // ExamExecute.submitExam: the choices of an open session are stored and the session ended
        server.on(server.setting("exam_process_url"), request -> {
            JSONObject body = new JSONObject(request.body);
            if (!body.optString("k").equals(server.setting("service_key"))
                    || !body.optString("a").equals(server.setting("service_type"))) {
                return new StandInServer.Reply(403, "application/json; charset=utf-8",
                        "{\"error\":\"wrong key\"}".getBytes(StandardCharsets.UTF_8));
            }
            String userName = body.optString("UserName");
            JSONObject exam = exam(server, body.getJSONObject("ExamInfo").optInt("Code"));
            JSONObject session = exam == null ? null : session(server, userName, exam.getInt("Code"));
            if (session == null) {
                return new JSONObject().put("error", "exam not opened");
            }
            if (!session.has("End")) {
                JSONObject choices = new JSONObject();
                JSONArray sent = body.getJSONArray("Choices");
                for (int i = 0; i < sent.length(); i++) {
                    choices.put(String.valueOf(sent.getJSONObject(i).getLong("QuesCode")),
                            sent.getJSONObject(i).getLong("Selected"));
                }
                session.put("Choices", choices).put("End", System.currentTimeMillis());
            }
            return new JSONObject().put("Code", exam.getInt("Code")).put("Step", session.getInt("Step"));
        });

        // ExamResult.loadResult: the result computed from the stored choices
        server.on(server.setting("exam_result_url"), request -> {
            String userName = request.param("id");
            int code = Accounts.toInt(request.param("ec"));
            JSONObject exam = exam(server, code);
            JSONObject session = ended(server, userName, code, Accounts.toInt(request.param("s")));
            if (exam == null || session == null) {
                return new JSONObject().put("error", "no result");
            }
            return result(server, exam, userName, session);
        });

        // AnswerSheetActivity.loadAnswerSheet: every question with its right option and the user's choice
        server.on(server.setting("x_endpoint_actresult"), request -> {
            int code = Accounts.toInt(request.param("ex"));
            JSONObject exam = exam(server, code);
            JSONObject session = ended(server, request.param("u"), code, Accounts.toInt(request.param("s")));
            if (exam == null || session == null) {
                return new JSONObject().put("error", "no answer sheet");
            }
            JSONArray questions = new JSONArray();
            JSONArray options = new JSONArray();
            JSONArray stored = exam.getJSONArray("Questions");
            for (int i = 0; i < stored.length(); i++) {
                JSONObject q = stored.getJSONObject(i);
                long correct = correctItem(q);
                long choice = session.getJSONObject("Choices").optLong(q.getString("QuesCode"));
                questions.put(question(exam, q, i).put("Answer", q.getJSONArray("Options").getString(q.getInt("Correct") - 1))
                        .put("CorrectAnswer", correct));
                JSONArray items = options(exam, q);
                for (int j = 0; j < items.length(); j++) {
                    options.put(items.getJSONObject(j).put("Answer", correct).put("choice", choice));
                }
            }
            return new JSONObject().put("ExamInfo", examInfo(exam, 2, exam.getLong("Cost")))
                    .put("QuestionList", questions).put("AnswerList", options);
        });
    }

    /** The ExamList reply: every exam (or only the taken ones) as the user sees it, and the user's credit. */
    private static JSONObject examList(StandInServer server, String userName, boolean takenOnly) throws JSONException {
        if (Accounts.user(server, userName) == null) {
            return new JSONObject().put("error", "no such user");
        }
        JSONArray list = new JSONArray();
        JSONArray exams = server.db().getJSONArray("exams");
        for (int i = 0; i < exams.length(); i++) {
            JSONObject exam = exams.getJSONObject(i);
            int mode = ended(server, userName, exam.getInt("Code"), exam.getInt("Step")) != null ? 2 : 1;
            if (!takenOnly || mode == 2) {
                list.put(examInfo(exam, mode, costFor(server, userName, exam)));
            }
        }
        return new JSONObject().put("ExamList", list).put("UserCredit", Payments.credit(server, userName));
    }

    /** Opens the exam for the user (its first opening pays it) and sends its content, or a closed exam. */
    private static JSONObject holdExam(StandInServer server, String userName, int code, String date) throws JSONException {
        JSONObject exam = code != 0 ? exam(server, code) : examOn(server, date);
        if (Accounts.user(server, userName) == null || exam == null) {
            return new JSONObject().put("error", "no such exam");
        }
        code = exam.getInt("Code");
        JSONObject session = session(server, userName, code);
        // a closed exam (taken, or dearer than the credit) comes without questions: the app then
        // shows its "no question" dialog and closes
        boolean closed = session != null && session.has("End");
        if (session == null) {
            long cost = exam.getLong("Cost");
            if (cost > 0 && !Payments.pay(server, userName, PAY_MODE, code, cost)) {
                closed = true;
            } else {
                session = new JSONObject().put("Step", exam.getInt("Step")).put("Start", System.currentTimeMillis());
                sessions(server, userName).put(String.valueOf(code), session);
            }
        }
        JSONArray settings = new JSONArray();
        JSONArray questions = new JSONArray();
        JSONArray options = new JSONArray();
        for (int i = 0; i < exam.getJSONArray("Settings").length(); i++) {
            JSONObject setting = exam.getJSONArray("Settings").getJSONObject(i);
            settings.put(new JSONObject().put("Lang", exam.getString("Lang")).put("ExamCode", code)
                    .put("Title", setting.getString("Title")).put("Value", setting.getString("Value")));
        }
        JSONArray stored = exam.getJSONArray("Questions");
        for (int i = 0; !closed && i < stored.length(); i++) {
            questions.put(question(exam, stored.getJSONObject(i), i).put("Mark", stored.getJSONObject(i).getInt("Mark")));
            JSONArray items = options(exam, stored.getJSONObject(i));
            for (int j = 0; j < items.length(); j++) {
                options.put(items.getJSONObject(j));
            }
        }
        return new JSONObject().put("ExamInfo", examInfo(exam, 1, costFor(server, userName, exam)))
                .put("ExamSettingList", settings).put("QuestionList", questions).put("AnswerList", options)
                .put("TimeRemain", closed ? 0 : minutesLeft(exam, session));
    }

    /** Whole minutes left of the exam's duration since the session started, rounded up, at least 0. */
    private static long minutesLeft(JSONObject exam, JSONObject session) throws JSONException {
        long left = session.getLong("Start") + exam.getLong("Duration") * 60000 - System.currentTimeMillis();
        return left <= 0 ? 0 : (left + 59999) / 60000;
    }

    /**
     * The result: per lesson the questions' marks, the right and wrong counts, the marks earned (a wrong
     * answer takes a third of its question's mark away, a blank one nothing), the percentages with and
     * without that negative marking, and the rank among everyone who took the exam; then the same totals.
     */
    private static JSONObject result(StandInServer server, JSONObject exam, String userName, JSONObject session)
            throws JSONException {
        int code = exam.getInt("Code");
        int step = session.getInt("Step");
        List<String> participants = new ArrayList<>();
        for (Iterator<String> it = server.db().getJSONObject("examSessions").keys(); it.hasNext(); ) {
            String other = it.next();
            if (ended(server, other, code, step) != null) participants.add(other);
        }
        Map<String, double[]> own = scores(exam, session);
        JSONArray lessons = new JSONArray();
        for (String ctg : own.keySet()) {
            if (ctg.equals("")) continue;
            double[] s = own.get(ctg);
            JSONObject q = firstOfLesson(exam, ctg);
            lessons.put(new JSONObject().put("TotalMark", number(s[0])).put("CtgParent", q.getString("CtgParent"))
                    .put("CtgCode", q.getInt("CtgCode")).put("CtgTitle", q.getString("CtgTitle"))
                    .put("CorrectCount", (int) s[1]).put("WrongCount", (int) s[2]).put("Mark", number(earned(s)))
                    .put("Grade", rank(server, exam, participants, ctg, earned(s) / s[0]))
                    .put("Percent", number(100 * s[3] / s[0])).put("ResPercent", number(100 * earned(s) / s[0])));
        }
        double[] total = own.get("");
        Instant start = Instant.ofEpochMilli(session.getLong("Start"));
        Instant end = Instant.ofEpochMilli(session.getLong("End"));
        ZonedDateTime day = end.atZone(ZONE);
        return new JSONObject().put("UserName", userName)
                .put("Examer", exam.getString("Owner"))
                .put("ExamTitle", exam.getString("Title"))
                .put("ExamDate", new IranianDate(day.getYear(), day.getMonthValue(), day.getDayOfMonth()).getIranianString())
                .put("ParticipantNumber", participants.size())
                .put("Duration", exam.getInt("Duration"))
                .put("StartTime", time(start))
                .put("EndTime", time(end))
                .put("Grade", rank(server, exam, participants, "", earned(total) / total[0]))
                .put("TotalMark", number(earned(total)))
                .put("TotalPercentWithNeg", number(100 * earned(total) / total[0]))
                .put("TotalPercentWithoutNeg", number(100 * total[3] / total[0]))
                .put("Lessons", lessons);
    }

    /**
     * Per lesson (CtgCode) and in total (key ""): {marks of its questions, right count, wrong count,
     * marks of its right answers, marks of its wrong answers}.
     */
    private static Map<String, double[]> scores(JSONObject exam, JSONObject session) throws JSONException {
        Map<String, double[]> scores = new LinkedHashMap<>();
        JSONArray questions = exam.getJSONArray("Questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            long choice = session.getJSONObject("Choices").optLong(q.getString("QuesCode"));
            double mark = q.getInt("Mark");
            for (String key : new String[] {q.getString("CtgCode"), ""}) {
                double[] s = scores.get(key);
                if (s == null) {
                    s = new double[5];
                    scores.put(key, s);
                }
                s[0] += mark;
                if (choice == correctItem(q)) {
                    s[1]++;
                    s[3] += mark;
                } else if (choice != 0) {
                    s[2]++;
                    s[4] += mark;
                }
            }
        }
        return scores;
    }

    private static double earned(double[] s) {
        return s[3] - s[4] / 3;
    }

    /** 1 + how many participants earned a larger share of the lesson's (or the exam's) marks. */
    private static int rank(StandInServer server, JSONObject exam, List<String> participants, String ctg, double share)
            throws JSONException {
        int rank = 1;
        for (String other : participants) {
            JSONObject session = ended(server, other, exam.getInt("Code"), exam.getInt("Step"));
            double[] s = scores(exam, session).get(ctg);
            if (earned(s) / s[0] > share + 1e-9) rank++;
        }
        return rank;
    }

    private static JSONObject firstOfLesson(JSONObject exam, String ctg) throws JSONException {
        JSONArray questions = exam.getJSONArray("Questions");
        for (int i = 0; i < questions.length(); i++) {
            if (questions.getJSONObject(i).getString("CtgCode").equals(ctg)) return questions.getJSONObject(i);
        }
        return null;
    }

    /** A number with at most two decimals, e.g. "16.67", "50", "-8.33". */
    private static String number(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String time(Instant instant) {
        return DateTimeFormatter.ofPattern("HH:mm:ss").format(instant.atZone(ZONE));
    }

    /** The exam as the app's Exam object reads it, with the user's mode and cost. */
    private static JSONObject examInfo(JSONObject exam, int mode, long cost) throws JSONException {
        JSONObject info = new JSONObject(exam.toString());
        for (String key : INNER_KEYS) {
            info.remove(key);
        }
        return info.put("Mode", mode).put("Cost", cost);
    }

    /** What the exam costs this user now: nothing once paid. */
    private static long costFor(StandInServer server, String userName, JSONObject exam) throws JSONException {
        return Payments.bought(server, userName, PAY_MODE, exam.getInt("Code")) ? 0 : exam.getLong("Cost");
    }

    private static JSONObject question(JSONObject exam, JSONObject q, int index) throws JSONException {
        return new JSONObject().put("Lang", exam.getString("Lang")).put("ExamCode", exam.getInt("Code"))
                .put("Step", exam.getInt("Step")).put("QuesCode", q.getLong("QuesCode"))
                .put("OrderedNumber", index + 1).put("Content", q.getString("Content"))
                .put("CtgParent", q.getString("CtgParent")).put("CtgCode", q.getInt("CtgCode"))
                .put("CtgTitle", q.getString("CtgTitle")).put("Direction", "rtl");
    }

    private static JSONArray options(JSONObject exam, JSONObject q) throws JSONException {
        JSONArray items = new JSONArray();
        JSONArray texts = q.getJSONArray("Options");
        for (int j = 0; j < texts.length(); j++) {
            items.put(new JSONObject().put("Lang", exam.getString("Lang")).put("ExamCode", exam.getInt("Code"))
                    .put("Step", exam.getInt("Step")).put("QuesCode", q.getLong("QuesCode"))
                    .put("ItemCode", q.getLong("QuesCode") * 10 + j + 1).put("OrderedNumber", j + 1)
                    .put("Content", texts.getString(j)));
        }
        return items;
    }

    private static long correctItem(JSONObject q) throws JSONException {
        return q.getLong("QuesCode") * 10 + q.getInt("Correct");
    }

    /** The page of exams the user may open: taken ones are left out, a dear one shows its cost without a link. */
    private static StandInServer.Reply onlineListPage(StandInServer server, String userName) throws JSONException {
        StringBuilder rows = new StringBuilder();
        long credit = userName == null ? 0 : Payments.credit(server, userName);
        JSONArray exams = server.db().getJSONArray("exams");
        for (int i = 0; i < exams.length(); i++) {
            JSONObject exam = exams.getJSONObject(i);
            if (userName != null && ended(server, userName, exam.getInt("Code"), exam.getInt("Step")) != null) continue;
            long cost = userName == null ? exam.getLong("Cost") : costFor(server, userName, exam);
            rows.append("<li>").append(escape(exam.getString("Title"))).append(" - ").append(exam.getInt("Duration"))
                    .append(" دقیقه - ").append(cost == 0 ? "رایگان" : cost + " تومان").append(" ");
            if (userName == null) {
                rows.append("(برای شرکت وارد شوید)");
            } else if (cost > credit) {
                rows.append("(اعتبار کافی نیست)");
            } else {
                rows.append(openLink(exam.getInt("Code"), "شروع آزمون"));
            }
            rows.append("</li>\n");
        }
        return page("آزمون‌های آنلاین", rows.toString());
    }

    /** The page of the exams the user has opened and not submitted, with time left, each with its link. */
    private static StandInServer.Reply holdingPage(StandInServer server, String userName) throws JSONException {
        StringBuilder rows = new StringBuilder();
        JSONObject sessions = userName == null ? new JSONObject() : sessions(server, userName);
        for (Iterator<String> it = sessions.keys(); it.hasNext(); ) {
            String code = it.next();
            JSONObject exam = exam(server, Accounts.toInt(code));
            JSONObject session = sessions.getJSONObject(code);
            if (exam == null || session.has("End") || minutesLeft(exam, session) == 0) continue;
            rows.append("<li>").append(escape(exam.getString("Title"))).append(" - ")
                    .append(minutesLeft(exam, session)).append(" دقیقه مانده ")
                    .append(openLink(exam.getInt("Code"), "ادامه آزمون")).append("</li>\n");
        }
        return page("آزمون‌های در حال برگزاری", rows.length() == 0 ? "<li>آزمونی در حال برگزاری نیست</li>" : rows.toString());
    }

    private static String openLink(int code, String text) {
        return "<a href=\"#\" onclick=\"AppInterface.OpenExam(" + code + "); return false;\">" + text + "</a>";
    }

    private static StandInServer.Reply page(String title, String rows) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body dir=\"rtl\"><h3>" + title + "</h3><ul>\n" + rows + "</ul></body></html>";
        return new StandInServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The page's user: the encrypted u the fragment sends, or null for a guest or a stranger. */
    private static String userOf(StandInServer server, StandInServer.Request request) throws Exception {
        String userName = request.decrypted("u", "encrypt_key");
        return userName != null && Accounts.user(server, userName) != null ? userName : null;
    }

    private static JSONObject exam(StandInServer server, int code) throws JSONException {
        JSONArray exams = server.db().getJSONArray("exams");
        for (int i = 0; i < exams.length(); i++) {
            if (exams.getJSONObject(i).getInt("Code") == code) return exams.getJSONObject(i);
        }
        return null;
    }

    /** The exam held on the date the planner sends (yyyy/MM/dd), or null. */
    private static JSONObject examOn(StandInServer server, String date) throws JSONException {
        String[] parts = String.valueOf(date).split("/");
        JSONArray exams = server.db().getJSONArray("exams");
        for (int i = 0; parts.length == 3 && i < exams.length(); i++) {
            JSONObject exam = exams.getJSONObject(i);
            if (exam.getInt("StartYear") == Accounts.toInt(parts[0]) && exam.getInt("StartMonth") == Accounts.toInt(parts[1])
                    && exam.getInt("StartDay") == Accounts.toInt(parts[2])) return exam;
        }
        return null;
    }

    private static JSONObject sessions(StandInServer server, String userName) throws JSONException {
        JSONObject all = server.db().getJSONObject("examSessions");
        if (!all.has(userName)) all.put(userName, new JSONObject());
        return all.getJSONObject(userName);
    }

    private static JSONObject session(StandInServer server, String userName, int code) throws JSONException {
        JSONObject all = server.db().getJSONObject("examSessions");
        JSONObject own = all.optJSONObject(String.valueOf(userName));
        return own == null ? null : own.optJSONObject(String.valueOf(code));
    }

    /** The user's submitted session of that exam and step, or null. */
    private static JSONObject ended(StandInServer server, String userName, int code, int step) throws JSONException {
        JSONObject session = session(server, userName, code);
        return session != null && session.has("End") && session.getInt("Step") == step ? session : null;
    }
}
