/*
 * Reads the article's four string extras, fills the picture, header, date and body views, and
 * loads the picture over the network with Picasso. Going back uses supportFinishAfterTransition,
 * so the shared views animate back into the list row.
 */
package ir.velbelix.examapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import ir.velbelix.examapp.R;

/**
 * One news article opened from NewsAdapter (extras Content, Title, Pic1, CDate). Picture, header
 * and date carry the transition names the list shares with it.
 */
public class NewsDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });

        Intent intent = getIntent();
        // Any of these extras may be missing; setText with a null title or date leaves the view
        // empty.
        String title = intent.getStringExtra("Title");
        String content = intent.getStringExtra("Content");
        String picture = intent.getStringExtra("Pic1");
        String date = intent.getStringExtra("CDate");

        ImageView pictureView = findViewById(R.id.news_picture);
        TextView headerView = findViewById(R.id.news_header);
        TextView dateView = findViewById(R.id.news_date);
        TextView contentView = findViewById(R.id.news_content);

        headerView.setText(title);
        dateView.setText(date);
        // The body is HTML; a missing body becomes an empty string, so Html.fromHtml is never
        // given null.
        contentView.setText(content == null ? "" : Html.fromHtml(content));
        // With no picture URL, the image view keeps whatever the layout gives it.
        if (picture != null && !picture.isEmpty()) {
            Picasso.with(this).load(picture).into(pictureView);
        }
    }
}
