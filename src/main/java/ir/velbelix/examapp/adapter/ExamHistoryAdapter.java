/*
 * Binds a list of Exam records into history rows and sends taps on a row to other screens. Each
 * row shows the formatted cost and the duration, and the exam's mode sets the title, the
 * description and whether the card and action text show. The view holder shares the adapter's list
 * and reads the balance given to the constructor. A title tap in mode 1 opens the exam, or a
 * top-up screen when the balance is too low, and in mode 2 it opens the result. An action-text tap
 * opens the answer sheet.
 */
package ir.velbelix.examapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.sdsmdg.tastytoast.TastyToast;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.activity.AnswerSheetActivity;
import ir.velbelix.examapp.activity.ExamExecute;
import ir.velbelix.examapp.activity.ExamResult;
import ir.velbelix.examapp.activity.PopUpDebit;
import ir.velbelix.examapp.helper.DigitFormatter;
import ir.velbelix.examapp.model.Exam;

import java.util.List;

public class ExamHistoryAdapter extends RecyclerView.Adapter<ExamHistoryAdapter.ExamHistoryViewHolder> {

    /**
     * The list is stored as given, and every holder gets the same object, so changes to it reach
     * click handling without a rebind.
     */
    List<Exam> items;
    Context context;
    /**
     * The balance compared with each exam's cost in openExam; it is set only in the constructor,
     * so a new balance needs a new adapter or a direct write to this field.
     */
    double score;

    public ExamHistoryAdapter(Context context, List<Exam> items, double score) {

        this.context = context;
        this.items = items;
        this.score = score;

    }

    @Override
    public ExamHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_exam_history, parent, false);
        // Every holder gets the adapter's context and list, so a click reads the same records this
        // adapter binds.
        return new ExamHistoryViewHolder(view, context, items);
    }

    @Override
    public void onBindViewHolder(ExamHistoryViewHolder holder, int position) {
        Exam exam = items.get(position);

        // The cost goes through DigitFormatter before the currency word is added, while the
        // duration is shown as its plain number with the minute word.
        holder.scoreText.setText(DigitFormatter.format(String.valueOf(exam.cost)) + " " + context.getResources().getString(R.string.toman));
        holder.countText.setText(String.valueOf(exam.duration) + " " + context.getResources().getString(R.string.minute));

        // Mode 1 uses INVISIBLE, not GONE, so the card and action text keep their space in the
        // row. Mode 2 shows both again, as its row may be one that mode 1 hid. Its title is plain
        // text, while mode 1 parses the title as HTML.
        if (exam.mode == 1) {
            holder.titleText.setText(context.getResources().getString(R.string.exams));
            holder.descriptionText.setText(Html.fromHtml(exam.title));
            holder.cardView.setVisibility(View.INVISIBLE);
            holder.actionText.setVisibility(View.INVISIBLE);
        } else if (exam.mode == 2) {
            holder.titleText.setText(context.getResources().getString(R.string.result));
            holder.descriptionText.setText(exam.title + " (" + context.getResources().getString(R.string.stage) + String.valueOf(exam.step) + ")");
            holder.cardView.setVisibility(View.VISIBLE);
            holder.actionText.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ExamHistoryViewHolder extends RecyclerView.ViewHolder {

        TextView scoreText;
        TextView countText;
        TextView titleText;
        TextView actionText;
        TextView descriptionText;
        Context context;
        List<Exam> itemList;
        CardView cardView;

        public ExamHistoryViewHolder(View view, Context context, List<Exam> list) {
            super(view);
            descriptionText = (TextView) view.findViewById(R.id.names);
            scoreText = (TextView) view.findViewById(R.id.score_text);
            countText = (TextView) view.findViewById(R.id.count);
            titleText = (TextView) view.findViewById(R.id.list_item_title);
            actionText = (TextView) view.findViewById(R.id.action_text);
            cardView = (CardView) view.findViewById(R.id.card_view);
            itemList = list;
            this.context = context;
            // Title taps act by mode; a row whose mode is neither 1 nor 2 ignores the tap.
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mode = itemList.get(getAdapterPosition()).mode;
                    if (mode == 1) {
                        openExam(getAdapterPosition());
                    } else if (mode == 2) {
                        openResult(getAdapterPosition());
                    }
                }
            });
            // Mode 1 makes this view INVISIBLE, and an invisible view takes no taps, so in
            // practice only rows showing it can open the answer sheet.
            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAnswerSheet(getAdapterPosition());
                }
            });

        }
        public void showAnswerSheet(int position) {
            Exam exam = itemList.get(position);
            Intent intent = new Intent(context, AnswerSheetActivity.class);
            // Each key goes into its own Bundle, and putExtras merges all three into the intent,
            // so the receiver reads ExamCode, ExamStep and Title from one set of extras.
            Bundle code = new Bundle();
            Bundle step = new Bundle();
            Bundle title = new Bundle();
            code.putInt("ExamCode", exam.code);
            step.putInt("ExamStep", exam.step);
            title.putString("Title", exam.title);

            intent.putExtras(code);
            intent.putExtras(step);
            intent.putExtras(title);

            context.startActivity(intent);
        }

        public void openExam(int position) {
            Exam exam = itemList.get(position);
            // A cost of 0 skips the balance check. Otherwise the exam starts only when score >=
            // cost: with score 5000, a cost of 3000 starts it, while a cost of 8000 shows the
            // low-balance message and opens PopUpDebit instead.
            if (exam.cost != 0) {
                if (score >= exam.cost) {
                    Intent intent = new Intent(context, ExamExecute.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("Code", exam.code);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    TastyToast.makeText(context, context.getString(R.string.low_balance), 0, 3);
                    Intent intent = new Intent(context, PopUpDebit.class);
                    Bundle bundle = new Bundle();
                    // PopUpDebit gets only a title string; no exam code goes with it.
                    bundle.putString("Title", context.getResources().getString(R.string.score));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(context, ExamExecute.class);
                Bundle bundle = new Bundle();
                bundle.putInt("Code", exam.code);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }

        public void openResult(int position) {
            Exam exam = itemList.get(position);
            Intent intent = new Intent(context, ExamResult.class);
            // Uses the same ExamCode and ExamStep keys as showAnswerSheet but sends no Title.
            Bundle code = new Bundle();
            Bundle step = new Bundle();
            code.putInt("ExamCode", exam.code);
            step.putInt("ExamStep", exam.step);

            intent.putExtras(code);
            intent.putExtras(step);
            context.startActivity(intent);
        }

    }
}
