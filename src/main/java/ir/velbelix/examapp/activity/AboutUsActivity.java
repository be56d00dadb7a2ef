/*
 * Wires five contact rows to one click handler, which turns the tapped view's id into an implicit
 * intent built from string resources. Each intent only hands the address to another app, and
 * nothing is sent from here. The toolbar's navigation icon simply ends the activity. The Telegram
 * row is tied to one package, so it is the only row with a message for when no app can take it.
 */
package ir.velbelix.examapp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ir.velbelix.examapp.R;

/**
 * About us, from MainPage's drawer: the address and the ways to reach the team. Each contact row
 * opens the matching app: the dialer, mail, the browser, Telegram or Instagram.
 */
public class AboutUsActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.aboutUs_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All five rows share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.about_tel).setOnClickListener(this);
        findViewById(R.id.about_email).setOnClickListener(this);
        findViewById(R.id.about_website).setOnClickListener(this);
        findViewById(R.id.about_telegram).setOnClickListener(this);
        findViewById(R.id.about_instagram).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        try {
            if (id == R.id.about_tel) {
                // ACTION_DIAL only fills the dialer with the number and the user still places the
                // call, so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.About_Tel))));
            } else if (id == R.id.about_email) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.About_Email))));
            } else if (id == R.id.about_website) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.About_Website))));
            } else if (id == R.id.about_instagram) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.About_Instagram))));
            } else if (id == R.id.about_telegram) {
                Intent telegram = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.About_Telegram)));
                // With a package set, only that app can take the link; when it is not installed
                // startActivity throws ActivityNotFoundException instead of falling back to the
                // browser.
                telegram.setPackage("org.telegram.messenger");
                startActivity(telegram);
            }
        } catch (ActivityNotFoundException e) {
            // The exception can come from any row, but only the Telegram row gets a message; for
            // the others the tap shows nothing.
            if (id == R.id.about_telegram) {
                Toast.makeText(this, getString(R.string.about_error_telegram_notinstalled), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
