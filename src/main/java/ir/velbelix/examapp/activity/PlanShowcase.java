/*
 * Three buttons share one onClick, and the login check runs before the button is looked at. A
 * guest who taps any of them gets the login screen and nothing else. The two plan screens differ
 * only in the mode extra given to WeeklySchedule.
 */
package ir.velbelix.examapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.helper.SessionManager;

/**
 * The study plan tile of MainPage: view the current weekly plan (WeeklySchedule mode 1), make a
 * new one (mode 2), or contact a consultant about it (DirectContact). A guest is sent to login.
 */
public class PlanShowcase extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_showcase);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((Button) findViewById(R.id.plan_previous)).setOnClickListener(this);
        ((Button) findViewById(R.id.plan_new)).setOnClickListener(this);
        ((Button) findViewById(R.id.plan_contact)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The chosen action is not remembered, so after logging in the user comes back here and
        // has to tap again.
        if (!SessionManager.isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        int id = v.getId();
        if (id == R.id.plan_previous) {
            Intent intent = new Intent(this, WeeklySchedule.class);
            // The mode extra is the only difference between this branch and the next.
            intent.putExtra("mode", 1);
            startActivity(intent);
        } else if (id == R.id.plan_new) {
            Intent intent = new Intent(this, WeeklySchedule.class);
            intent.putExtra("mode", 2);
            startActivity(intent);
        } else if (id == R.id.plan_contact) {
            startActivity(new Intent(this, DirectContact.class));
        }
    }
}
