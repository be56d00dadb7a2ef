/*
 * Stores itself in a static field on creation and returns it through getAppContext.
 */
package ir.velbelix.examapp.network;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: hands out the application context to classes that have none of their own.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getAppContext() {
        return instance;
    }
}
