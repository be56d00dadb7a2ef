/*
 * Shows a list of payment transactions. Each row gets a label set by its type, the amount
 * formatted in the order currency and the stored date.
 */
package ir.velbelix.examapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.helper.DigitFormatter;
import ir.velbelix.examapp.model.Transaction;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderHolder> {

    List<Transaction> items;
    Context context;

    public OrderAdapter(Context context, List<Transaction> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(OrderHolder holder, int position) {
        Transaction item = items.get(position);

        if (item.type == 1){
            holder.button.setText(context.getResources().getString(R.string.subscribe_button_text));
        }else if(item.type == 2){
            holder.button.setText(context.getResources().getString(R.string.complete_registration_text));
        }

        // The payment is turned into a string and passed through DigitFormatter, then the currency
        // word is appended after a space, so the unit follows the number.
        holder.priceView.setText(DigitFormatter.format(String.valueOf(item.payment))+" "+
                context.getResources().getString(R.string.order_currency));

        // The date is shown without formatting, as String.valueOf renders it.
        holder.dateView.setText(String.valueOf(item.date));
    }

    @Override
    public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_item, parent, false);
        return new OrderHolder(v, context, items);
    }

    public class OrderHolder extends RecyclerView.ViewHolder {
        Button button;
        TextView priceView, dateView;

        /**
         * Only the three views are kept; the holder does not store the context and list arguments.
         */
        public OrderHolder(View itemView, Context context, List<Transaction> items) {
            super(itemView);
            button = itemView.findViewById(R.id.operation_btn);
            priceView = itemView.findViewById(R.id.tv_price);
            // The date view is found under the id zero in the order_item layout.
            dateView = itemView.findViewById(R.id.zero);
        }
    }
}
