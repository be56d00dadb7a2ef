/*
 * Lists subscription tariffs taken from the SubscriptionManager singleton, one row per tariff with
 * its name, duration in months and price. A tap on a row opens a SelectionDialog, and the index
 * the dialog reports decides the next screen. Index 0 starts payment in ChooseBank with the
 * tariff's code, price and name, and index 1 opens the subscription help for that tariff. Rows,
 * counts and click handling all read the one list taken from the store.
 */
package ir.velbelix.examapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.activity.ChooseBank;
import ir.velbelix.examapp.activity.PositionListener;
import ir.velbelix.examapp.activity.SubscriptionHelpActivity;
import ir.velbelix.examapp.fragment.SelectionDialog;
import ir.velbelix.examapp.model.SubscriptionManager;
import ir.velbelix.examapp.model.Tariff;

import java.util.ArrayList;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {

    private Context context;
    private ArrayList<Tariff> invoices;
    /**
     * getInstance is called when the adapter is created, so every adapter works on the same store.
     */
    private SubscriptionManager store = SubscriptionManager.getInstance();
    public InvoiceAdapter(Context context) {
        this.context = context;
        // The list reference is taken once here, so changes made to this same list are seen, but a
        // new list the store assigns to tariffs later is not, and a null tariffs fails in
        // getItemCount.
        invoices=store.tariffs;
    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_invoice, parent, false);
        return new InvoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder holder, int position) {
        Tariff item = invoices.get(position);
        holder.titleText.setText(item.name);
        holder.countText.setText(item.duration+" "+context.getString(R.string.month));
        // price is a String, since the click handler calls replace on it, so the char ' ' is
        // joined as text between the price and the unit.
        holder.amountText.setText(item.price+' '+context.getString(R.string.price_unit));
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }


    public class InvoiceViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView countText;
        private TextView amountText;
        private LinearLayout rowLayout;

        public InvoiceViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.invoice_title);
            countText = (TextView) itemView.findViewById(R.id.invoice_count);
            amountText = (TextView) itemView.findViewById(R.id.amount);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.invoice_row);

            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs when the user picks an entry, so getAdapterPosition is
                    // read at that moment, not when the row was tapped.
                    SelectionDialog dialog = new SelectionDialog(new PositionListener() {
                        @Override
                        public void onPositionSelected(int position) {
                            switch (position)
                            {
                                case 0: {
                                    Intent intent = new Intent(context, ChooseBank.class);
                                    Bundle bundle=new Bundle();
                                    // tariffCode goes in as a long under invoiceCode here but as
                                    // an int under code below, so each receiving screen must read
                                    // it with the matching getter.
                                    bundle.putLong("invoiceCode",invoices.get(getAdapterPosition()).tariffCode);

                                    // Grouping commas are removed before parsing, so "1,250,000"
                                    // gives 1250000.0; text that is still not a number after that
                                    // throws NumberFormatException.
                                    double prepaid=Double.valueOf(invoices.get(getAdapterPosition()).price.replace(",", ""));
                                    bundle.putDouble("prepaid",prepaid);
                                    bundle.putString("title",invoices.get(getAdapterPosition()).name);
                                    bundle.putInt("mode",5);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                    break;
                                }
                                case 1: {
                                    Intent intent = new Intent(context, SubscriptionHelpActivity.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putInt("code",invoices.get(getAdapterPosition()).tariffCode);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                    break;
                                }
                            }
                        }
                    });

                    // The cast needs the adapter's context to be a FragmentActivity; any other
                    // context throws ClassCastException here.
                    FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                    dialog.show(fm, dialog.getTag());

                }
            });

        }

    }
}
