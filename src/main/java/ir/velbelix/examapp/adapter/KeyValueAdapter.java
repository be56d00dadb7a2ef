/*
 * Binds a list of tariff advantages to two-column rows, putting each advantage in the key view and
 * its condition in the value view.
 */
package ir.velbelix.examapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.model.TariffAdvantage;

import java.util.ArrayList;

public class KeyValueAdapter extends RecyclerView.Adapter<KeyValueAdapter.KeyValueHolder> {

    private ArrayList<TariffAdvantage> items;

    /**
     * The context argument is not kept. Only the list is stored, without a copy, and its size is
     * the row count.
     */
    public KeyValueAdapter(Context context, ArrayList<TariffAdvantage> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(KeyValueHolder holder, int position) {
        TariffAdvantage item = items.get(position);
        // Both texts are set on every bind, so a recycled row never keeps the earlier item's
        // values.
        holder.titleView.setText(item.advantage);
        holder.valueView.setText(item.condition);
    }

    @Override
    public KeyValueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.keyvalue_item, parent, false);
        return new KeyValueHolder(v);
    }

    public class KeyValueHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per inflated row and reused on every rebind, so a bind only sets text.
         */
        private TextView titleView, valueView;

        public KeyValueHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.key_view);
            valueView = itemView.findViewById(R.id.value_view);
        }
    }
}
