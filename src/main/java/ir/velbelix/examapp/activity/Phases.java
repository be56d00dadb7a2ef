/*
 * Shows the phase list that MediaRepository already holds, so that list must be filled before this
 * screen opens; nothing is loaded here. A tap builds the TabManagerActivity intent from the tapped
 * phase together with the course extras this activity received.
 */
package ir.velbelix.examapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.adapter.LevelAdapter;
import ir.velbelix.examapp.model.Category;
import ir.velbelix.examapp.repository.MediaRepository;

import java.util.List;

/**
 * Lists the phases SelectGradeActivity loaded for the grade chosen in GradeAdapter (extras Title,
 * Code, ParentCode). A phase opens that course's media of the phase in TabManagerActivity.
 */
public class Phases extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phases);

        Intent intent = getIntent();
        String title = intent.getStringExtra("Title");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Without a Title extra the toolbar keeps its default title.
        if (title != null) {
            setTitle(title);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter and the click handler read the same list, so a clicked position indexes the
        // phase that was shown.
        final List<Category> phases = MediaRepository.getInstance().phases;
        RecyclerView phaseList = findViewById(R.id.phaseList);
        phaseList.setLayoutManager(new LinearLayoutManager(this));
        phaseList.setAdapter(new LevelAdapter(phases, this, new LevelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Category phase = phases.get(position);
                Intent tabIntent = new Intent(Phases.this, TabManagerActivity.class);
                tabIntent.putExtra("Title", phase.title);
                tabIntent.putExtra("Code", phase.code);
                // The phases are shared by every course: the media hang under the course's own
                // path (ParentCode_Code), as a course hangs under its grade's.
                tabIntent.putExtra("CtgParent", getIntent().getStringExtra("ParentCode") + "_"
                        + getIntent().getIntExtra("Code", 0));
                startActivity(tabIntent);
            }
        }, 1));
    }
}
