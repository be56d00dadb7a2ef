/*
 * Shows each string of the list as the text of one string_item row. The adapter keeps the caller's
 * list itself, so later changes appear once the adapter is notified.
 */
package ir.velbelix.examapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;

import java.util.ArrayList;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringViewHolder> {

    ArrayList<String> items;

    public StringListAdapter(ArrayList<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so the list must be non-null.
        return items.size();
    }

    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.string_item, parent, false);
        return new StringViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StringViewHolder holder, int position) {
        holder.textView.setText(items.get(position));
    }

    public class StringViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public StringViewHolder(View itemView) {
            super(itemView);
            // item_no_result is the text view in every row, whatever string the row holds.
            textView = itemView.findViewById(R.id.item_no_result);
        }
    }
}
