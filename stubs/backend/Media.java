// Stand-in for the media part of the app's backend server: the study fields with their grades, the
// courses and phases under them, the course and consulting media (PDF and video files this server
// serves itself, media/lesson.pdf and media/lesson.mp4), which media each user has bought, the
// live-class lessons with their pages and recordings, and each lesson's chat. Which media a user
// has bought is the Payments feature's record (Payments.bought, the invoice mode the app sends: 1).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class Media {
    /** The app's video link settings, each answered with the sample video. */
    private static final String[] VIDEO_SETTINGS = {"help", "help_video_reports", "text_app_video_how_to_use",
            "tutorial_link", "tutorialVideoLink", "website_link", "media_uri_sample", "help_url", "media_url",
            "tutorial_video_url", "mediaGuideLinkUrl"};
    /** The payment mode of a media or lesson invoice (MediaListAdapter: the item's Mode; SessionAdapter: 1). */
    private static final int PURCHASE_MODE = 1;

    static void register(StandInServer server) throws IOException {
        server.seed("media.json");

        // SelectGradeActivity.fetchData: the user's field, its grades, courses and media, the phases,
        // the user's purchases and the packages
        server.on(server.setting("server_media_and_grade"), request -> {
            JSONObject user = Accounts.user(server, request.decrypted("u", "aes_secret_key"));
            if (user == null) {
                return new JSONObject().put("State", -1);
            }
            String field = String.valueOf(user.getInt("FieldType"));
            JSONObject fieldRow = new JSONObject();
            for (JSONObject row : rows(server, "fields")) {
                if (String.valueOf(row.getInt("Code")).equals(field)) {
                    fieldRow = row;
                }
            }
            JSONArray grades = new JSONArray();
            for (JSONObject row : rows(server, "grades")) {
                if (row.getString("Parent").equals(field)) {
                    grades.put(row);
                }
            }
            return new JSONObject().put("Field", fieldRow)
                    .put("CourseList", under(server, "courses", "Parent", field))
                    .put("PhaseList", server.db().getJSONArray("phases"))
                    .put("MediaList", under(server, "media", "CtgParent", field))
                    .put("UserMediaAccessList", purchases(server, user.getString("UserName")))
                    .put("Grade", grades)
                    .put("PackageList", server.db().getJSONArray("packages"))
                    .put("MediaPackageList", server.db().getJSONArray("mediaPackages"));
        });

        // MediaListFragment.fetchItems: the field's media and the user's purchases
        server.on(server.setting("site_api"), request -> {
            JSONObject user = Accounts.user(server, request.decrypted("u", "enc_key"));
            if (user == null) {
                return new JSONObject().put("State", -1);
            }
            return new JSONObject()
                    .put("MediaList", under(server, "media", "CtgParent", String.valueOf(user.getInt("FieldType"))))
                    .put("UserMediaAccessList", purchases(server, user.getString("UserName")));
        });

        // ConsultingLinks.fetchMedia: the consulting media, which hang off the root ("0")
        server.on(server.setting("url_getMediaList"), request -> {
            if (Accounts.user(server, request.decrypted("u", "securityKey")) == null) {
                return new JSONObject().put("State", -1);
            }
            JSONArray media = new JSONArray();
            for (JSONObject row : rows(server, "media")) {
                if (row.getString("CtgParent").equals("0")) {
                    media.put(row);
                }
            }
            return new JSONObject().put("MediaList", media);
        });

        // SignUpClassActivity.loadMedia: the lesson catalogue and the lessons the user registered for
        server.on(server.setting("MediaListByUser"), request -> {
            JSONObject user = Accounts.user(server, request.decrypted("u", "secrett"));
            if (user == null) {
                return new JSONObject().put("State", -1);
            }
            JSONArray registered = new JSONArray();
            JSONArray bought = purchases(server, user.getString("UserName"));
            for (int i = 0; i < bought.length(); i++) {
                registered.put(new JSONObject().put("CtgMediaCode", bought.getJSONObject(i).getLong("CtgMediaCode")));
            }
            return new JSONObject().put("MediaList", server.db().getJSONArray("lessons"))
                    .put("UserMediaList", registered);
        });

        // LahzeNegarActivity.loadChatList: the lesson's chat, for a user registered for it
        server.on(server.setting("get_message_url"), request -> {
            String userName = request.decrypted("usr", "secure_key");
            long lesson = Long.parseLong(request.param("mc"));
            if (Accounts.user(server, userName) == null || !hasBought(server, userName, lesson)) {
                return new JSONObject().put("State", -1);
            }
            JSONArray chat = new JSONArray();
            for (JSONObject row : rows(server, "chats")) {
                if (row.getLong("CtgMediaCode") == lesson) {
                    chat.put(new JSONObject().put("UserName", row.getString("UserName"))
                            .put("Comment", row.getString("Comment")));
                }
            }
            return new JSONObject().put("State", 0).put("ChatList", chat);
        });

        // LahzeNegarActivity.sendMessage: stored for a user registered for the lesson (State 0)
        server.on(server.setting("send_message_url"), request -> {
            String userName = request.decrypted("usr", "secure_key");
            long lesson = Long.parseLong(request.param("mc"));
            String message = request.param("m");
            if (Accounts.user(server, userName) == null || !hasBought(server, userName, lesson)
                    || message == null || message.isEmpty()) {
                return new JSONObject().put("State", -1);
            }
            server.db().getJSONArray("chats").put(new JSONObject().put("CtgMediaCode", lesson)
                    .put("UserName", userName).put("Comment", message));
            return new JSONObject().put("State", 0);
        });

        try {
            registerFiles(server);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The files and pages the media, the lessons and the app's video settings link to. */
    private static void registerFiles(StandInServer server) throws JSONException {
        // The media files: a Mode 1 link is served under media_dir_url (model/Media.parseJson)
        String mediaDir = URI.create(server.setting("media_dir_url")).getPath();
        for (JSONObject row : rows(server, "media")) {
            if (row.getInt("Mode") == 1) {
                String link = row.getString("MediaLink");
                server.on(mediaDir + link, request -> file(link.endsWith(".pdf") ? "lesson.pdf" : "lesson.mp4"));
            }
        }
        for (String name : VIDEO_SETTINGS) {
            server.on(URI.create(server.setting(name)).getPath(), request -> file("lesson.mp4"));
        }

        // A lesson's live page (its MediaLink, opened in LahzeNegarActivity's WebView)
        for (JSONObject row : rows(server, "lessons")) {
            String title = row.getString("Title");
            byte[] page = ("<html><body dir=\"rtl\"><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            server.on(URI.create(row.getString("MediaLink")).getPath(),
                    request -> new StandInServer.Reply(200, "text/html; charset=utf-8", page));
        }

        // A lesson's recording: complete_server_api + its MediaLink (SessionAdapter.launchVideo)
        server.on(URI.create(server.setting("complete_server_api")).getPath(), request -> {
            for (JSONObject row : rows(server, "lessons")) {
                if (row.getString("MediaLink").equals(request.param("link"))) {
                    return file("lesson.mp4");
                }
            }
            return new StandInServer.Reply(404, "text/plain", new byte[0]);
        });
    }

    /** The media item or lesson of that code (its Price is what a mode 1 invoice costs), or null. */
    public static JSONObject item(StandInServer server, long code) throws JSONException {
        for (String table : new String[] {"media", "lessons"}) {
            for (JSONObject row : rows(server, table)) {
                if (row.getLong("CtgMediaCode") == code) {
                    return row;
                }
            }
        }
        return null;
    }

    private static boolean hasBought(StandInServer server, String userName, long code) throws JSONException {
        return Payments.bought(server, userName, PURCHASE_MODE, code);
    }

    /** The user's paid media and lessons, as {CtgMediaCode, UserName}. */
    private static JSONArray purchases(StandInServer server, String userName) throws JSONException {
        JSONArray bought = new JSONArray();
        for (String table : new String[] {"media", "lessons"}) {
            for (JSONObject row : rows(server, table)) {
                if (hasBought(server, userName, row.getLong("CtgMediaCode"))) {
                    bought.put(new JSONObject().put("CtgMediaCode", row.getLong("CtgMediaCode")).put("UserName", userName));
                }
            }
        }
        return bought;
    }

    /** The table's rows whose key is the field or a path below it ("1", "1_12", "1_12_101"). */
    private static JSONArray under(StandInServer server, String table, String key, String field) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject row : rows(server, table)) {
            if (row.getString(key).startsWith(field + "_")) {
                found.put(row);
            }
        }
        return found;
    }

    private static java.util.List<JSONObject> rows(StandInServer server, String table) throws JSONException {
        JSONArray array = server.db().getJSONArray(table);
        java.util.List<JSONObject> rows = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }

    private static StandInServer.Reply file(String name) throws IOException {
        String type = name.endsWith(".pdf") ? "application/pdf" : "video/mp4";
        try (InputStream in = Media.class.getResourceAsStream("media/" + name)) {
            return new StandInServer.Reply(200, type, StandInServer.readAll(in));
        }
    }
}
