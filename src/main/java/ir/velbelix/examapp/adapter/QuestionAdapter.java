/*
 * Renders exam questions, each with a numbered label, its content in a MathJaxWebView, and options
 * filtered by quesCode from one flat choices list. When viewType is 1 it builds radio buttons; a
 * check is mapped back to an option index by findCheckedChoice and passed to the hosting
 * ExamExecute through setChoice. When viewType is 2 it builds read-only rows whose flag and check
 * icons compare each option's itemCode with its answer and choice. The viewType field is the
 * adapter's mode and is separate from the viewType parameter of onCreateViewHolder.
 */
package ir.velbelix.examapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.activity.ExamExecute;
import ir.velbelix.examapp.model.AnswerOption;
import ir.velbelix.examapp.model.Question;
import ir.velbelix.examapp.view.MathJaxWebView;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

    Context context;
    List<Question> questions;
    List<AnswerOption> choices;
    int[] answers; // array of examinee's answers
    int viewType;// exam OR answer
    Typeface typeface;

    public QuestionAdapter(Context context, List<Question> questions, List<AnswerOption> choices, int[] answers, int viewType) {
        this.context = context;
        this.questions = questions;
        this.choices = choices;
        this.answers = answers;
        this.viewType = viewType;
        // The font is loaded from assets once, using the file named by question_font_name, and
        // then reused for every option's text.
        typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.question_font_name));
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        Question question = questions.get(position);
        // The label is the question number followed by a dash, so orderedNumber 3 shows "3-".
        holder.questionText.setText(Html.fromHtml(String.valueOf(question.orderedNumber) + "-"));
        holder.mathView.getSettings().setJavaScriptEnabled(true);
        holder.mathView.setText(question.content);
        // Holders are recycled and options are added on every bind, so both containers are emptied
        // first; without this, a reused row would also show the earlier question's options.
        holder.choiceGroup.removeAllViews();
        holder.imageLayout.removeAllViews();

        // A full scan of choices on each bind, so options appear in the same order as in the
        // choices list.
        List<AnswerOption> quesChoices = new ArrayList<>();
        for (AnswerOption choice : choices) {
            if (choice.quesCode == question.quesCode)
                quesChoices.add(choice);
        }

        for (int j = 0; j < quesChoices.size(); j++) {
            AnswerOption option = quesChoices.get(j);
            if (viewType == 1) {
                RadioButton radio = new RadioButton(context);
                radio.setText(Html.fromHtml(option.content));
                radio.setTypeface(typeface);
                // The radio is added to the group before it is checked, so the group can keep the
                // check exclusive.
                holder.choiceGroup.addView(radio);
                // Checked when the option's choice is 1, or when answers at this position equals j
                // plus 1. That is a 1-based option number, so answers[position] of 2 checks the
                // second option, and answers must have an entry for every question.
                radio.setChecked(option.choice == 1 || answers[position] == j + 1);
            }
            if (viewType == 2) {
                LinearLayout optionRow = new LinearLayout(context);
                ImageView answerIcon = new ImageView(context);
                // Both icons share this one params object: 20 by 20 pixels with a 10-pixel left
                // margin.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
                lp.setMargins(10,0,0,0);
                answerIcon.setLayoutParams(lp);
                ImageView choiceIcon = new ImageView(context);
                choiceIcon.setLayoutParams(lp);
                optionRow.setOrientation(LinearLayout.HORIZONTAL);
                optionRow.setPadding(10,5,10,5);
                // The first icon is a green flag on the correct option, where itemCode equals
                // answer, and a red flag on every other option.
                if (option.itemCode == option.answer)
                    answerIcon.setImageResource(R.drawable.greenflag);
                else
                    answerIcon.setImageResource(R.drawable.redflag);
                optionRow.addView(answerIcon);
                // The second icon marks the examinee's pick. It is a green check if the pick is
                // correct and a red check if not, and every unpicked option shows a red flag. With
                // answer 3 and choice 2, option 2 gets a red flag and a red check, and option 3
                // gets a green flag and a red flag.
                if (option.itemCode == option.choice) {
                    if (option.answer == option.choice)
                        choiceIcon.setImageResource(R.drawable.greencheck);
                    else
                        choiceIcon.setImageResource(R.drawable.redcheck);
                } else {
                    choiceIcon.setImageResource(R.drawable.redflag);
                }
                optionRow.addView(choiceIcon);
                TextView txt = new TextView(context);
                txt.setText(Html.fromHtml(option.content));
                txt.setTypeface(typeface);
                optionRow.addView(txt);
                holder.imageLayout.addView(optionRow);
            }
        }
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_layout, parent, false);
        // Each holder receives the adapter's context, which the radio listener casts to
        // ExamExecute.
        return new QuestionViewHolder(view, context, questions, choices);
    }

    // index of the question's choice whose text matches the checked radio button, or -1
    private int findCheckedChoice(View view, int questionPosition, int checkedId) {
        Question question = questions.get(questionPosition);
        List<AnswerOption> quesChoices = new ArrayList<>();
        for (AnswerOption option : choices) {
            if (option.quesCode == question.quesCode) {
                quesChoices.add(option);
            }
        }
        int choice = -1;
        // The checked radio is found by id within the row's view, and its label text is what gets
        // matched.
        RadioButton rb = view.findViewById(checkedId);
        for (int i = 0; i < quesChoices.size(); i++) {
            String choiceHtml = String.valueOf(quesChoices.get(i).content.trim());
            // Choice HTML is turned into plain text before comparing, because the radio label was
            // built from the same HTML; the whole text must match, as one choice may hold another's.
            if (Html.fromHtml(choiceHtml).toString().trim().equals(rb.getText().toString().trim())) {
                // The first matching option wins, and the result is a 0-based index into this
                // question's filtered options.
                choice = i;
                break;
            }
        }

        return choice;
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        TextView questionText;
        RadioGroup choiceGroup;
        LinearLayout imageLayout;
        MathJaxWebView mathView;

        public QuestionViewHolder(View view, Context context, List<Question> questions, List<AnswerOption> choices) {
            super(view);
            questionText = view.findViewById(R.id.q_text);
            choiceGroup = view.findViewById(R.id.q_rg);
            imageLayout = view.findViewById(R.id.linearLayout3);
            ImageView imageView1 = view.findViewById(R.id.imageView1);
            ImageView imageView2 = view.findViewById(R.id.imageView2);
            TextView text = view.findViewById(R.id.txt);
            mathView = view.findViewById(R.id.question_math_view);

            choiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup rg, int checkedId) {
                    // Reads the holder's position when the check changes, so it matches the
                    // question now bound to this row.
                    int position = getAdapterPosition();
                    // The context is cast to ExamExecute, so the adapter must be created with that
                    // activity as its context.
                    int choice = findCheckedChoice(view, position, rg.getCheckedRadioButtonId());
                    ((ExamExecute)context).setChoice(position,choice);
                }
            });
        }
    }
}
