/*
 * Shows a menu screen whose four buttons open related screens. Two buttons open ConsultingLinks
 * with the button's own text as "Title" and an int "Code" that selects the content (2 for rules, 1
 * for status). One button opens Conversation with a fixed title, and one opens FinanceShowcase
 * with no extras. Leaving the screen, either by the back key or by the toolbar arrow, plays a
 * right-slide animation.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.repository.MediaRepository;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ArticleShowcase extends AppCompatActivity {

    Button rulesButton;
    Button statusButton;
    Button conversationButton;
    Button financeButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation must be set right after super.onBackPressed finishes the activity so that
        // it applies to this exit.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_name))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_article_showcase);
        // Called on every creation of this screen, before any button is wired.
        MediaRepository.initialize();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.sidemenu_consultation));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar arrow goes through onBackPressed instead of finish, so it gets the
                // same slide animation.
                onBackPressed();
            }
        });


        rulesButton = findViewById(R.id.item_rules);
        rulesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ArticleShowcase.this, ConsultingLinks.class);

                Bundle bundle = new Bundle();
                Bundle codeBundle = new Bundle();

                bundle.putString("Title", rulesButton.getText().toString());
                // Code 2 is sent with the rules button and code 1 with the status button;
                // ConsultingLinks tells them apart only by this number.
                codeBundle.putInt("Code", 2);

                // Title and code sit in separate bundles, and putExtras merges both into the
                // Intent's extras; the keys differ, so the order of the two calls does not matter.
                intent.putExtras(codeBundle);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        statusButton = findViewById(R.id.item_status);
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ArticleShowcase.this, ConsultingLinks.class);

                Bundle bundle = new Bundle();
                Bundle codeBundle = new Bundle();

                bundle.putString("Title", statusButton.getText().toString());
                codeBundle.putInt("Code", 1);

                intent.putExtras(bundle);
                intent.putExtras(codeBundle);

                startActivity(intent);
            }
        });

        conversationButton = findViewById(R.id.item_conversation);
        conversationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failure to start Conversation is printed and leaves the user on this screen.
                try {
                    Intent intent = new Intent(ArticleShowcase.this, Conversation.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("Title", "پرسش و پاسخ");

                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        financeButton = findViewById(R.id.item_finance);
        financeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ArticleShowcase.this, FinanceShowcase.class);

                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings is consumed without any action; every other item goes to the default handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
