/*
 * Full-screen splash that shows a shortened version label and, after two seconds, moves on to the
 * main page or, on a first launch, to the welcome screen. It finishes itself in both cases. The
 * first-launch check and its updates go through FirstLaunchPrefs.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.velbelix.examapp.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Splash extends AppCompatActivity {

    private FirstLaunchPrefs launchState;
    private TextView versionText;

    /**
     * Reached only when isFirstTimeLaunch() is false; the flag is written before MainPage is
     * started.
     */
    private void openMainPage() {
        launchState.setFirstTimeLaunch(false);
        Intent intent = new Intent(Splash.this, MainPage.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to be called before setContentView, because the window rejects
        // feature requests once content is set.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_main_bold))
                .setFontAttrId(R.attr.fontPath)
                .build());
        launchState = new FirstLaunchPrefs(this);
        versionText = findViewById(R.id.dialog_version_text);
        String version = "1.36.0";
        String[] versionSplit =  version.split("\\.");
        // Keeps only the first two dot-separated parts, so "1.36.0" is shown as "1.36".
        version = versionSplit[0] + "." + versionSplit[1];

        versionText.setText("نسخه: " + version);
        // The Handler is created on the main thread, so the Runnable runs there after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!launchState.isFirstTimeLaunch())
                    openMainPage();
                else {
                    launchState.setFirstTime(true);
                    startActivity(new Intent(Splash.this, WelcomeActivity.class));
                }
                finish();
            }
        }, 2000);
    }
}
