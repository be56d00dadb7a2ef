/*
 * Lists news articles with a title, an HTML preview, a date and a picture loaded through the
 * shared Volley image loader. Binding fills the texts and starts or skips the picture load for
 * each row. Tapping the picture, the preview or the title opens NewsDetail with the article's
 * content, title, picture and date. The picture, title and date views animate into the new screen
 * as shared elements. The holders read the same list as the adapter and look up the item at its
 * position when the tap happens.
 */
package ir.velbelix.examapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.activity.NewsDetail;
import ir.velbelix.examapp.helper.CircularImageView;
import ir.velbelix.examapp.model.Article;
import ir.velbelix.examapp.network.ResourceManager;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {

    List<Article> items;
    Context context;
    com.android.volley.toolbox.ImageLoader imageLoader;

    public NewsAdapter(Context context, List<Article> items) {
        this.context = context;
        this.items = items;
        // One loader from ResourceManager's singleton serves every row.
        imageLoader = ResourceManager.getInstance().getImageLoader();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(NewsHolder holder, int position) {
        Article item = items.get(position);
        holder.titleView.setText(item.title);
        // The preview is HTML, so Html.fromHtml turns its markup into styled text instead of
        // showing the tags; only the detail screen gets the full content.
        holder.contentView.setText(Html.fromHtml(item.apercu));
        holder.dateView.setText(item.date);
        // pic1 must not be null. An empty string skips loading and clears the row's picture. A
        // request still pending for the row's earlier article is cancelled, so its late picture
        // does not land on this one.
        if (holder.pictureRequest != null) holder.pictureRequest.cancelRequest();
        if (!item.pic1.equals(""))
            holder.pictureRequest = imageLoader.get(item.pic1, new com.android.volley.toolbox.ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                }

                @Override
                public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                    // For an uncached picture Volley first calls this at once with a null bitmap,
                    // which blanks the view until the downloaded bitmap arrives in a second call.
                    holder.pictureView.setImageBitmap(response.getBitmap());
                }
            });
        else
            holder.pictureView.setImageBitmap(null);
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_list_item, parent, false);
        return new NewsHolder(v, context, items);
    }

    public class NewsHolder extends RecyclerView.ViewHolder {

        CircularImageView pictureView;
        TextView titleView, contentView, dateView;
        Context context;
        List<Article> items;
        /**
         * Latest picture load for this row, kept so the next bind can cancel it.
         */
        com.android.volley.toolbox.ImageLoader.ImageContainer pictureRequest;

        public NewsHolder(View itemView, Context context, List<Article> items) {
            super(itemView);
            titleView = itemView.findViewById(R.id.news_title);
            contentView = itemView.findViewById(R.id.content_view);
            dateView = itemView.findViewById(R.id.news_date);
            pictureView = itemView.findViewById(R.id.picture_view);
            this.items = items;
            this.context = context;
            // Three views share the same action; the date view does not open the article.
            pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDetail(getAdapterPosition());
                }
            });
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDetail(getAdapterPosition());
                }
            });
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDetail(getAdapterPosition());
                }
            });
        }

        private void openDetail(int position) {
            Article item = items.get(position);
            Intent intent = new Intent(context, NewsDetail.class);
            // Four bundles are merged into the intent's extras one after another. The keys
            // Content, Title, Pic1 and CDate all differ, so the result is the same as a single
            // bundle.
            Bundle contentBundle = new Bundle(), titleBundle = new Bundle(), pictureBundle = new Bundle(), dateBundle = new Bundle();

            contentBundle.putString("Content", item.content);
            titleBundle.putString("Title", item.title);
            pictureBundle.putString("Pic1", item.pic1);
            dateBundle.putString("CDate", item.date);

            intent.putExtras(contentBundle);
            intent.putExtras(titleBundle);
            intent.putExtras(pictureBundle);
            intent.putExtras(dateBundle);


            // These strings are transition names; the detail screen's views must carry the same
            // names for the animation to link them to these views.
            androidx.core.util.Pair<View, String> pictureTransition =
                    androidx.core.util.Pair.create(pictureView, "news_picture"),
                    titleTransition = androidx.core.util.Pair.create(titleView, "news_header"),
                    dateTransition = androidx.core.util.Pair.create(dateView, "news_date");

            androidx.core.app.ActivityOptionsCompat options =
                    androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, pictureTransition, titleTransition, dateTransition);

            context.startActivity(intent, options.toBundle());
        }
    }
}
