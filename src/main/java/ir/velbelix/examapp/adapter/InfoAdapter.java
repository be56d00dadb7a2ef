/*
 * Shows comment cards whose title, title colour and border depend on the comment's userType, with
 * the body rendered from HTML. A userType of 2 is shown as the current user's own comment, and 1
 * as an admin comment.
 */
package ir.velbelix.examapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.model.Comment;

import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.InfoViewHolder> {

    Context context;
    List<Comment> items;

    public InfoAdapter(Context context, List<Comment> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_item, parent, false);
        return new InfoViewHolder(view, context, items);
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int position) {
        Comment comment = items.get(position);
        // userType 2 gets the "me" title in orange with a green border, and 1 gets the admin title
        // in pink with an orange border.
        if (comment.userType == 2) {
            holder.titleText.setText(context.getText(R.string.me));
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.orange));
            holder.card.setBackgroundResource(R.drawable.border_green);
        } else if (comment.userType == 1) {
            holder.titleText.setText(context.getText(R.string.adminTitle));
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.pink));
            holder.card.setBackgroundResource(R.drawable.border_orange);
        }
        // Html.fromHtml turns the stored markup into styled text. The body colour is orange for
        // every userType.
        holder.bodyText.setText(Html.fromHtml(comment.comment));
        holder.bodyText.setTextColor(ContextCompat.getColor(context, R.color.orange));
    }

    public class InfoViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView bodyText;
        CardView card;
        public InfoViewHolder(View itemView, Context context, List<Comment> items) {
            super(itemView);
            // The three views are looked up once per holder, and each bind only changes their
            // content.
            titleText = itemView.findViewById(R.id.titleText);
            bodyText = itemView.findViewById(R.id.bodyText);
            card = itemView.findViewById(R.id.cardView);
        }
    }
}
