/*
 * Holds one shared reminder list in a lazily created singleton; callers read and change the public
 * list directly, and it lasts only as long as the process.
 */
package ir.velbelix.examapp.data;

import ir.velbelix.examapp.model.ReminderItem;

import java.util.ArrayList;

/**
 * Keeps the reminders made in the plan dialogs until the week is saved and they are scheduled.
 */
public class DataStore {
    private static DataStore instance;

    public ArrayList<ReminderItem> reminders = new ArrayList<>();

    private DataStore() {
    }

    public static DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }
}
