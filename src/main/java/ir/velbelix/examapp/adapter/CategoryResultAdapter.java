/*
 * Binds a list of CategoryResult objects to rows inflated from the questions_list_item layout,
 * reusing that layout's four text views for the title, correct count, wrong count and mark. The
 * adapter keeps the caller's list itself rather than a copy. After changing that list, the caller
 * has to notify the adapter.
 */
package ir.velbelix.examapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.model.CategoryResult;

import java.util.List;

/**
 * Each row shows a category result: ctgTitle, correctCount, wrongCount and mark, each rendered as
 * HTML.
 */
public class CategoryResultAdapter extends RecyclerView.Adapter<CategoryResultAdapter.CategoryResultHolder> {

    /**
     * This is the caller's list, not a copy, and its size is the row count.
     */
    List<CategoryResult> items;

    /**
     * The context argument is not kept.
     */
    public CategoryResultAdapter(Context context, List<CategoryResult> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CategoryResultHolder holder, int position) {
        // Rows are bound by position, so the list order is the display order.
        CategoryResult item = items.get(position);
        // The counts and the mark are strings here, so they go through Html.fromHtml just like the
        // title.
        holder.titleView.setText(Html.fromHtml(item.ctgTitle));
        holder.correctCountView.setText(Html.fromHtml(item.correctCount));
        holder.wrongCountView.setText(Html.fromHtml(item.wrongCount));
        holder.markView.setText(Html.fromHtml(item.mark));
    }

    @Override
    public CategoryResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.questions_list_item, parent, false);
        return new CategoryResultHolder(v);
    }

    public class CategoryResultHolder extends RecyclerView.ViewHolder {
        TextView titleView, correctCountView, wrongCountView, markView;

        public CategoryResultHolder(View itemView) {
            super(itemView);
            // The views with ids question_view, answer_view, exp_view and link_view hold the
            // title, correct count, wrong count and mark, in that order.
            titleView = itemView.findViewById(R.id.question_view);
            correctCountView = itemView.findViewById(R.id.answer_view);
            wrongCountView = itemView.findViewById(R.id.exp_view);
            markView = itemView.findViewById(R.id.link_view);
        }
    }
}
