/*
 * A static front for session state: isLoggedIn asks the UserSession singleton, and clearSession
 * logs that session out and then resets the SubscriptionManager singleton.
 */
package ir.velbelix.examapp.helper;

import ir.velbelix.examapp.model.SubscriptionManager;
import ir.velbelix.examapp.model.UserSession;

public class SessionManager {

    public static boolean isLoggedIn() {
        return UserSession.getInstance().isLoggedIn();
    }

    public static void clearSession() {
        UserSession.getInstance().logout();
        SubscriptionManager.getInstance().reset();
    }
}
