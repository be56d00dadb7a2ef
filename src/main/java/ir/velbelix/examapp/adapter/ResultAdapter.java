/*
 * Shows a numbered table of study results. Each row holds a title and either a study duration or a
 * percentage, chosen by the mode passed to the constructor. Rows alternate between white and the
 * reuasebleBG colour by position.
 */
package ir.velbelix.examapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.helper.TimeOfDay;
import ir.velbelix.examapp.model.StudyInfo;

import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultHolder> {

    List<StudyInfo> items;
    Context context;
    /**
     * One formatter serves every bind; each bind fills it and reads it back in the same call, so
     * no row depends on values left by another.
     */
    TimeOfDay durationFormatter;
    int mode;

    public ResultAdapter(Context context, List<StudyInfo> items, int mode) {
        this.context = context;
        this.items = items;
        durationFormatter = new TimeOfDay();
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        StudyInfo item = items.get(position);

        // Numbering starts at 1, so position 0 shows "1 :" before the title.
        holder.titleView.setText(String.valueOf(position + 1) + " :" + item.title);

        if (mode == 1) {
            // In mode 1, totalStudy must hold a whole number of seconds; a decimal or empty value
            // makes parseInt throw.
            durationFormatter.setFromSeconds(Integer.parseInt(item.totalStudy));
            holder.valueView.setText(String.valueOf(durationFormatter.hours) + ":" + String.valueOf(durationFormatter.minutes) + ":" + String.valueOf(durationFormatter.seconds));
        } else {
            // Any other mode treats totalStudy as a percentage. Exactly 100 prints as "100.0 %",
            // while 87.5 prints with two decimals as "87.50 %" in the default locale.
            if (Double.parseDouble(item.totalStudy) == (double) 100) {
                holder.valueView.setText(String.valueOf(Double.parseDouble(item.totalStudy)) + " %");
            } else {
                holder.valueView.setText(String.format("%.2f", Float.parseFloat(item.totalStudy)) + " %");
            }
        }
        // Both colours are set on every bind because a recycled row would otherwise keep the
        // colour of its earlier position.
        if (position % 2 == 0) {
            holder.titleView.setBackgroundColor(Color.WHITE);
            holder.valueView.setBackgroundColor(Color.WHITE);
        } else {
            holder.titleView.setBackgroundColor(ContextCompat.getColor(context, R.color.reuasebleBG));
            holder.valueView.setBackgroundColor(ContextCompat.getColor(context, R.color.reuasebleBG));
        }
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.study_result_item, parent, false);
        ResultHolder holder = new ResultHolder(v);
        return holder;
    }

    public class ResultHolder extends RecyclerView.ViewHolder {
        TextView titleView, valueView;

        public ResultHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            valueView = itemView.findViewById(R.id.value);
        }
    }
}
