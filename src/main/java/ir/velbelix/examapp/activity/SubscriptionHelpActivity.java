/*
 * Shows one tariff's name, duration and price, along with the advantages that belong to it, looked
 * up by the "code" extra in the lists held by the SubscriptionManager singleton. Nothing is
 * fetched here, so the screen shows whatever those lists held when it opened, as filled by
 * SubscriptionActivity's parser.
 */
package ir.velbelix.examapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.KeyValueAdapter;
import ir.velbelix.examapp.model.SubscriptionManager;
import ir.velbelix.examapp.model.Tariff;
import ir.velbelix.examapp.model.TariffAdvantage;
import ir.velbelix.examapp.network.MyApplication;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SubscriptionHelpActivity extends AppCompatActivity {
    private TextView titleText;
    private TextView countText;
    private TextView priceText;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Read once when the activity object is created; tariffs and advantages must already be filled
     * for anything to match.
     */
    private SubscriptionManager subscriptionInfo = SubscriptionManager.getInstance();
    /**
     * Starts as a fresh Tariff, so when no tariff matches, the views show that object's field
     * values. It is only ever replaced by a list element, so the null check below always passes.
     */
    private Tariff selectedCategory = new Tariff();
    private ArrayList<TariffAdvantage> advantages = new ArrayList<>();
    /**
     * Stays 0 when the extra is missing, and advantages are then filtered for tariff code 0.
     */
    private int categoryCode = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_main_bold))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_new_subscription_info);

        titleText = findViewById(R.id.subscription_info_layout_title_txt);
        countText = findViewById(R.id.subscription_info_layout_count_txt);
        priceText = findViewById(R.id.subscription_info_layout_duration_txt);
        recyclerView = findViewById(R.id.subscription_info_layout_advantage_recycler);
        context = this;
        recyclerView.setLayoutManager(new LinearLayoutManager(MyApplication.getAppContext(), RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.credit_header));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data.containsKey("code")) {
                categoryCode = data.getInt("code");
                // There is no break, so if several tariffs share the code, the last one wins.
                for (Tariff tariff : subscriptionInfo.tariffs) {
                    if (tariff.tariffCode == categoryCode)
                        selectedCategory = tariff;
                }
            }
        }

        if (selectedCategory != null) {
            titleText.setText(selectedCategory.name);
            // countText shows the tariff's duration with the session label, and priceText shows
            // its price with the currency label.
            countText.setText(selectedCategory.duration + " " + getString(R.string.session));
            priceText.setText(selectedCategory.price + " " + getString(R.string.toman));

            // Advantages are matched on the requested code, not on selectedCategory, so they are
            // gathered even when no tariff matched.
            for (TariffAdvantage advantage : SubscriptionManager.getInstance().advantages) {
                if (advantage.tariffCode == categoryCode)
                    advantages.add(advantage);
            }

            // The adapter is only set when there are advantages to show
            if (advantages.size() != 0) {
                KeyValueAdapter adapter = new KeyValueAdapter(context, advantages);
                recyclerView.setAdapter(adapter);
            }
        }
    }
}
