/*
 * Shows a fixed two-row menu, each row with a label from a string array and an icon chosen by its
 * position. A row tap stores the index, asks for all rows to be rebound and passes the index to
 * the IndexListener given at construction. The row count comes from the label array, so every
 * label added needs a matching icon case in onBindViewHolder.
 */
package ir.velbelix.examapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.activity.IndexListener;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder>{

    /**
     * The order matters: index 0 and 1 are both what picks the icon in onBindViewHolder and what
     * the listener receives.
     */
    private String[] labels={"انتخاب","راهنما"};
    private IndexListener listener;
    private int selectedIndex;
    private Context context;

    public OptionAdapter(Context context, IndexListener listener) {
        this.context=context;
        this.listener=listener;
    }

    /**
     * From API 21 the theme-aware getDrawable is used so theme attributes in the drawable resolve;
     * older versions fall back to the one-argument form.
     */
    public static Drawable loadDrawable(Context context, int id) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(id, context.getTheme());
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_option, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, final int position) {
        String label=labels[position];
        switch (position)
        {
            case 0:
                holder.iconView.setImageDrawable(loadDrawable(context,R.drawable.ic_chat));
                break;
            case 1:
                holder.iconView.setImageDrawable(loadDrawable(context,R.drawable.ic_help));
                break;
        }
        holder.labelText.setText(label);

        // A new listener is set on every bind and captures that bind's position, so a recycled row
        // reports the index it now shows.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex=position;
                // The rebind request comes before the listener is called, so all rows are redrawn
                // even if the listener changes screens.
                notifyDataSetChanged();
                listener.onPositionSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }



    public class OptionViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rowLayout;
        TextView labelText;
        ImageView iconView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            labelText=(TextView)itemView.findViewById(R.id.title);
            iconView=(ImageView)itemView.findViewById(R.id.icon);
            rowLayout=(LinearLayout)itemView.findViewById(R.id.rowLayout);
        }

    }
}
