// Stand-in for the contact part of the app's backend server: the responders (table "responders",
// each with its ResponderType 1, 2 or 3 and, for a school's own responders, the school's name) and
// each user's conversations with the admin ("Admin") or a responder (table "conversations", keyed by
// userName, one row per message with its Partner). A message the user sends is stored with
// UserType 2 (the user's own), the other side's rows have UserType 1; loading and sending both answer
// with the whole conversation of that pair, oldest first.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class Contact {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
    private static final String ADMIN = "Admin";

    static void register(StandInServer server) throws IOException {
        server.seed("contact.json");

        // DirectContact.loadResponders: the responders every user may reach (no user is sent)
        server.on(server.setting("getresponders"), request ->
                new JSONObject().put("ResponderList", responders(server, "")));

        // TabManagerContactActivity.loadContacts: those responders and the ones of the user's school
        server.on(server.setting("get_contact_or_responder"), request -> {
            JSONObject user = Accounts.user(server, request.decrypted("usr", "iv"));
            if (user == null) {
                return new JSONObject().put("State", -1);
            }
            String school = user.optString("SchoolName");
            return new JSONObject().put("ResponderList", responders(server, ""))
                    .put("SchoolResponderList", school.isEmpty() ? new JSONArray() : responders(server, school));
        });

        // Conversation.fetchMessages: the conversation of the user (usr) with the partner (rp)
        server.on(server.setting("conversation_url"), request -> {
            JSONObject user = Accounts.user(server, request.decrypted("usr", "encrypt_key"));
            String partner = request.decrypted("rp", "encrypt_key");
            if (user == null || !isPartner(server, partner)) {
                return new JSONObject().put("State", -1);
            }
            return chat(server, user.getString("UserName"), partner);
        });

        // Conversation.sendMessage: the message m joins the conversation; a blank one is not stored
        server.on(server.setting("add_conversation_url"), request -> {
            JSONObject user = Accounts.user(server, request.decrypted("usr", "encrypt_key"));
            String partner = request.decrypted("rp", "encrypt_key");
            String message = request.param("m");
            if (user == null || !isPartner(server, partner)) {
                return new JSONObject().put("State", -1);
            }
            String userName = user.getString("UserName");
            if (message != null && !message.replace("<br>", "").trim().isEmpty()) {
                JSONObject conversations = server.db().getJSONObject("conversations");
                if (!conversations.has(userName)) {
                    conversations.put(userName, new JSONArray());
                }
                conversations.getJSONArray(userName).put(new JSONObject().put("ConversationCode", nextCode(conversations))
                        .put("Partner", partner).put("UserName", userName).put("Comment", message)
                        .put("CDate", DATE.format(LocalDateTime.now())).put("UserType", 2));
            }
            return chat(server, userName, partner);
        });
    }

    /** The responders of that school ("" for those of no school), as the app reads them. */
    private static JSONArray responders(StandInServer server, String school) throws JSONException {
        JSONArray rows = server.db().getJSONArray("responders");
        JSONArray list = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (school.equals(row.optString("School"))) {
                list.put(new JSONObject().put("UserName", row.get("UserName")).put("Title", row.get("Title"))
                        .put("ResponderType", row.get("ResponderType")));
            }
        }
        return list;
    }

    private static boolean isPartner(StandInServer server, String partner) throws JSONException {
        if (ADMIN.equals(partner)) {
            return true;
        }
        JSONArray rows = server.db().getJSONArray("responders");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("UserName").equals(partner)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject chat(StandInServer server, String userName, String partner) throws JSONException {
        JSONArray rows = server.db().getJSONObject("conversations").optJSONArray(userName);
        JSONArray list = new JSONArray();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (partner.equals(row.getString("Partner"))) {
                list.put(new JSONObject().put("ConversationCode", row.get("ConversationCode"))
                        .put("UserName", row.get("UserName")).put("Comment", row.get("Comment"))
                        .put("CDate", row.get("CDate")).put("UserType", row.get("UserType")));
            }
        }
        return new JSONObject().put("ChatList", list);
    }

    private static long nextCode(JSONObject conversations) throws JSONException {
        long code = 0;
        for (java.util.Iterator<String> it = conversations.keys(); it.hasNext(); ) {
            JSONArray rows = conversations.getJSONArray(it.next());
            for (int i = 0; i < rows.length(); i++) {
                code = Math.max(code, rows.getJSONObject(i).getLong("ConversationCode"));
            }
        }
        return code + 1;
    }
}
