/*
 * Lists Category items as rows with a title and an action button. Tapping a row's container
 * reports its position to the ItemClickListener supplied by the caller. mode selects the button
 * styling: mode 1 colours the button by category code. Any other mode uses one active style and
 * labels the button with a number chosen from the category's parent and code.
 */
package ir.velbelix.examapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.model.Category;

import java.util.List;

public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {

    List<Category> items;
    Context context;
    ItemClickListener listener;
    int mode;

    public LevelAdapter(List<Category> items, Context context, ItemClickListener listener, int mode) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // Both paths read items.size(), so items must be non-null.
        if (items != null)
            return items.size();

        return items.size();
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.level_item, parent, false);
        return new LevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        holder.titleText.setText(items.get(position).title);
        // A new listener is set on every bind and captures the position it was bound at, which it
        // passes to the caller's listener.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });
        // Mode 1 maps code 1 to yellow, 2 to orange, 3 to red and 5 to green. Any other code, such
        // as 4, sets no background, so the button keeps what it had.
        if (mode == 1)
        {
            switch (items.get(position).code) {
                case 1:
                    holder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.yellow_button_state));
                    break;
                case 2:
                    holder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.orange_button_state));
                    break;
                case 3:
                    holder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.red_button_state));
                    break;
                case 5:
                    holder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.green_button_state));
                    break;
            }
        } else {
            // Every non-1 mode uses the active background with white text before the label is
            // chosen.
            holder.actionButton.setBackground(context.getResources().getDrawable(R.drawable.active_button_state));
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
            // parent "5" maps codes 1 to 3 onto the labels "7" to "9", and any other parent maps
            // them onto "10" to "12", so parent "6" with code 2 shows "11". Codes outside 1 to 3
            // leave the text unchanged, and parent must be non-null.
            if (items.get(position).parent.equals("5")) {
                switch (items.get(position).code) {
                    case 1:
                        holder.actionButton.setText("7");
                        break;
                    case 2:
                        holder.actionButton.setText("8");
                        break;
                    case 3:
                        holder.actionButton.setText("9");
                        break;
                }
            } else {
                switch (items.get(position).code) {
                    case 1:
                        holder.actionButton.setText("10");
                        break;
                    case 2:
                        holder.actionButton.setText("11");
                        break;
                    case 3:
                        holder.actionButton.setText("12");
                        break;
                }
            }
        }
    }


    public class LevelViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout container;
        TextView titleText;
        Button actionButton;

        public LevelViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.levelItemContainer);
            titleText = itemView.findViewById(R.id.levelItemTitle);
            actionButton = itemView.findViewById(R.id.levelItemButton);
        }
    }

    /**
     * Implemented by the caller, and receives the position of the tapped row.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
