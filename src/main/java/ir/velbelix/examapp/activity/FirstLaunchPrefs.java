/*
 * Stores first-launch flags in a private SharedPreferences file. The constructor opens the file
 * and one editor, which both setters write through and then commit synchronously.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstLaunchPrefs {

    Context context;
    int mode = Context.MODE_PRIVATE;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    private static final String PREF_NAME = "androidhive-welcome";
    private static final String FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public FirstLaunchPrefs(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(PREF_NAME, mode);
        editor = prefs.edit();
    }

    public void setFirstTime(boolean isFirstTime) {
        // Writes the separate "IsFirstTime" key, which isFirstTimeLaunch does not read.
        editor.putBoolean("IsFirstTime", isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true while the key has never been written, so a fresh install counts as a
        // first launch.
        return prefs.getBoolean(FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }
}
