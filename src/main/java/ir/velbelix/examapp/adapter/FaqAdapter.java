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
 * Whatever the view names say, each row shows a category result: ctgTitle, correctCount,
 * wrongCount and mark, each rendered as HTML.
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqHolder> {

    List<CategoryResult> items;

    /**
     * The context argument is not kept.
     */
    public FaqAdapter(Context context, List<CategoryResult> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FaqHolder holder, int position) {
        CategoryResult item = items.get(position);
        // The counts and the mark are strings here, so they go through Html.fromHtml just like the
        // title.
        holder.questionView.setText(Html.fromHtml(item.ctgTitle));
        holder.answerView.setText(Html.fromHtml(item.correctCount));
        holder.noteView.setText(Html.fromHtml(item.wrongCount));
        holder.linkView.setText(Html.fromHtml(item.mark));
    }

    @Override
    public FaqHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.questions_list_item, parent, false);
        FaqHolder holder = new FaqHolder(v);
        return holder;
    }

    public class FaqHolder extends RecyclerView.ViewHolder {
        TextView questionView, answerView, noteView, linkView;

        public FaqHolder(View itemView) {
            super(itemView);
            questionView = itemView.findViewById(R.id.question_view);
            answerView = itemView.findViewById(R.id.answer_view);
            noteView = itemView.findViewById(R.id.exp_view);
            linkView = itemView.findViewById(R.id.link_view);
        }
    }
}
