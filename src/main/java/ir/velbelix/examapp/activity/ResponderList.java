/*
 * Lists one of three kinds of responders, taken from the shared ResponderRepository singleton. The
 * launching intent provides "Title" for the action bar and "ResponderType" to choose the kind.
 * Types 1, 2 and 3 each log their own tracking event and bind a ConversationAdapter to the
 * matching repository list. Any other value, including the default 0 when the extra is absent,
 * leaves the list without an adapter. onPause and onResume pass the session's pause and resume to
 * AdTrace.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.ConversationAdapter;
import ir.velbelix.examapp.data.ResponderRepository;

import java.io.Serializable;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ResponderList extends AppCompatActivity implements Serializable {

    /**
     * The application context, not the activity, is what the adapters receive.
     */
    private Context context;
    private RecyclerView recyclerView;
    private ResponderRepository repository;
    private String title;
    private int responderType;
    private Intent intent;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.app_font_path))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_responder_list);

        context = getApplicationContext();

        repository = ResponderRepository.getInstance();

        intent = getIntent();

        // May be null when the launching intent has no "Title" extra.
        title = intent.getStringExtra("Title");
        // Falls back to 0 when the extra is absent, which matches none of the branches below.
        responderType = intent.getIntExtra("ResponderType", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        // The toolbar must be the support action bar before setTitle, so that the title appears on
        // it.
        setSupportActionBar(toolbar);
        setTitle(title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.rv_responder_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        // Each type pairs one tracking event with one repository list; adding a type means adding
        // both here.
        if (responderType == 1) {
            AdTrace.trackEvent(new AdTraceEvent("tputd5"));

            recyclerView.setAdapter(new ConversationAdapter(context, repository.typeOneResponders));

        } else if (responderType == 2) {
            AdTrace.trackEvent(new AdTraceEvent("xok74x"));

            recyclerView.setAdapter(new ConversationAdapter(context, repository.typeTwoResponders));

        } else if (responderType == 3) {
            AdTrace.trackEvent(new AdTraceEvent("ib2uin"));

            recyclerView.setAdapter(new ConversationAdapter(context, repository.typeThreeResponders));

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // trace pause session
        AdTrace.onPause();



    }

    @Override
    protected void onResume() {
        super.onResume();
        // trace resume session
        AdTrace.onResume();

    }

}
