// Stand-in for the study-planner part of the app's backend server: each user's plan cells (table
// "planCells", keyed by userName), placed by date, weekday and hour, with the grades, categories,
// courses and exams a plan draws from (for the user's field, from Accounts) and the default week
// offered for a new plan. Weekdays are numbered as java.util.Calendar numbers them, 1 = Sunday ...
// 7 = Saturday, as the app's DayOfWeek / w values are; a cell whose Date falls on another weekday
// is refused. Saving a week replaces the user's cells in that week; marking a cell done stores
// Status 1 on it; loading a range returns the cells stored for it.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public class Planner {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final String[] CELL_KEYS = {"DayOfWeek", "Hour", "Title", "ActivityType", "CategoryParent",
            "CategoryCode", "RestBefore", "RestAfter", "RestAmount", "ExamCode"};

    static void register(StandInServer server) throws IOException {
        server.seed("planner.json");

        // WeeklySchedule.fetchSchedule (mode 1) and DailyPlanShowcase.fetchPlan: the stored cells of
        // the range sd..ed, with the lists a plan draws from
        server.on(server.setting("schedule_get_url"), request -> {
            JSONObject user = Accounts.user(server, request.decrypted("u", "encrypt_key"));
            LocalDate start = date(request.param("sd"));
            LocalDate end = date(request.param("ed"));
            if (user == null || start == null || end == null) {
                return new JSONObject().put("State", -1);
            }
            JSONArray cells = new JSONArray();
            JSONArray stored = cells(server, user.getString("UserName"));
            for (int i = 0; i < stored.length(); i++) {
                LocalDate day = date(stored.getJSONObject(i).optString("Date"));
                if (day != null && !day.isBefore(start) && !day.isAfter(end)) {
                    cells.put(stored.getJSONObject(i));
                }
            }
            return plan(server, user, start, end, cells);
        });

        // WeeklySchedule.fetchSchedule (mode 2, the submit button): the default week, placed on the
        // dates of sd..ed by weekday; nothing is stored until the week is saved
        server.on(server.setting("schedule_default"), request -> {
            JSONObject user = Accounts.user(server, request.decrypted("u", "encrypt_key"));
            LocalDate start = date(request.param("sd"));
            LocalDate end = date(request.param("ed"));
            if (user == null || start == null || end == null) {
                return new JSONObject().put("State", -1);
            }
            JSONArray cells = new JSONArray();
            JSONArray template = server.db().getJSONArray("planDefault");
            for (int i = 0; i < template.length(); i++) {
                JSONObject cell = new JSONObject(template.getJSONObject(i).toString());
                for (LocalDate day = start; !day.isAfter(end); day = day.plusDays(1)) {
                    if (weekday(day) == cell.getInt("DayOfWeek")) {
                        cells.put(cell.put("Date", DATE.format(day)).put("Status", 0));
                        break;
                    }
                }
            }
            return plan(server, user, start, end, cells);
        });

        // WeeklySchedule.uploadSchedule (POST): the sent cells replace the user's cells of the week;
        // emptied slots (no activity type) are dropped
        server.on(server.setting("schedule_add_url"), request -> {
            JSONObject user = Accounts.user(server, request.decrypted("u", "encrypt_key"));
            JSONObject body = new JSONObject(request.body);
            LocalDate start = date(body.optString("StartDate"));
            LocalDate end = date(body.optString("EndDate"));
            if (user == null || start == null || end == null || !user.getString("UserName").equals(body.optString("UserName"))
                    || !server.setting("service_key").equals(body.optString("k"))
                    || !server.setting("service_type").equals(body.optString("a"))) {
                return new JSONObject().put("State", -1);
            }
            JSONArray week = new JSONArray();
            JSONArray sent = body.getJSONArray("Cells");
            for (int i = 0; i < sent.length(); i++) {
                JSONObject cell = sent.getJSONObject(i);
                LocalDate day = cell.has("Date") ? date(cell.getString("Date")) : null;
                if (day == null) {
                    // a slot without its date is placed on the week's day of its weekday
                    for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
                        if (weekday(d) == cell.getInt("DayOfWeek")) day = d;
                    }
                }
                if (day == null || day.isBefore(start) || day.isAfter(end) || weekday(day) != cell.getInt("DayOfWeek")) {
                    return new JSONObject().put("State", -2);
                }
                if (cell.optInt("ActivityType") == 0) {
                    continue;
                }
                JSONObject stored = new JSONObject().put("Date", DATE.format(day));
                for (String key : CELL_KEYS) {
                    stored.put(key, cell.has(key) ? cell.get(key) : key.equals("Title") || key.equals("CategoryParent") ? "" : 0);
                }
                week.put(stored.put("Status", cell.optInt("Status") == 1 ? 1 : 0));
            }
            JSONArray stored = cells(server, user.getString("UserName"));
            JSONArray kept = new JSONArray();
            for (int i = 0; i < stored.length(); i++) {
                LocalDate day = date(stored.getJSONObject(i).optString("Date"));
                if (day == null || day.isBefore(start) || day.isAfter(end)) {
                    kept.put(stored.getJSONObject(i));
                }
            }
            for (int i = 0; i < week.length(); i++) {
                kept.put(week.get(i));
            }
            server.db().getJSONObject("planCells").put(user.getString("UserName"), kept);
            return new JSONObject().put("State", 0);
        });

        // WeeklySchedule.markCellDone and DailyPlanShowcase.markCellDone: the cell at date d, weekday
        // w and hour h is marked done
        server.on(server.setting("schedule_conftask_url"), request -> {
            JSONObject user = Accounts.user(server, request.decrypted("u", "encrypt_key"));
            LocalDate day = date(request.param("d"));
            if (user == null || day == null || !String.valueOf(weekday(day)).equals(request.param("w"))) {
                return new JSONObject().put("State", -1);
            }
            JSONArray stored = cells(server, user.getString("UserName"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject cell = stored.getJSONObject(i);
                if (day.equals(date(cell.optString("Date"))) && String.valueOf(cell.getInt("Hour")).equals(request.param("h"))) {
                    cell.put("Status", 1);
                    return new JSONObject().put("State", 0);
                }
            }
            return new JSONObject().put("State", -1);
        });
    }

    /** The plan reply: the range, its cells, and the lists of the user's field. */
    private static JSONObject plan(StandInServer server, JSONObject user, LocalDate start, LocalDate end, JSONArray cells)
            throws JSONException {
        String field = String.valueOf(user.get("FieldType"));
        return new JSONObject().put("StartDate", DATE.format(start)).put("EndDate", DATE.format(end))
                .put("CellList", cells)
                .put("CourseList", ofField(server.db().getJSONArray("planCourses"), field))
                .put("CategoryList", ofField(server.db().getJSONArray("planCategories"), field))
                .put("ExamList", server.db().getJSONArray("planExams"))
                .put("GradeList", ofField(server.db().getJSONArray("planGrades"), field));
    }

    /** The rows whose Parent starts with the field's code ("1", "1_12", "1_12_3" for field 1). */
    private static JSONArray ofField(JSONArray rows, String field) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("Parent").split("_")[0].equals(field)) {
                result.put(rows.getJSONObject(i));
            }
        }
        return result;
    }

    private static JSONArray cells(StandInServer server, String userName) throws JSONException {
        JSONObject all = server.db().getJSONObject("planCells");
        if (!all.has(userName)) {
            all.put(userName, new JSONArray());
        }
        return all.getJSONArray(userName);
    }

    /** Calendar's numbering: 1 = Sunday ... 7 = Saturday. */
    static int weekday(LocalDate day) {
        return day.getDayOfWeek().getValue() % 7 + 1;
    }

    private static LocalDate date(String value) {
        try {
            return value == null ? null : LocalDate.parse(value, DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
