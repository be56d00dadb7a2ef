/*
 * Bottom sheet that lists options and reports the choice from onDismiss, not at the moment a row
 * is tapped. With a Category list and a SelectionListener it shows each title in a plain text row.
 * With a PositionListener host it fills the list from OptionAdapter. A tap in either mode only
 * records selectedIndex and dismisses the sheet; onDismiss then passes the index to whichever
 * listener was supplied.
 */
package ir.velbelix.examapp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.activity.IndexListener;
import ir.velbelix.examapp.activity.PositionListener;
import ir.velbelix.examapp.adapter.OptionAdapter;
import ir.velbelix.examapp.model.Category;

import java.util.List;

/**
 * Bottom sheet of options that reports the chosen position to the host when it closes. Given a
 * list of categories instead, it lists their titles and reports the index of the one picked.
 */
public class SelectionDialog extends BottomSheetDialogFragment{
    /**
     * Used when the system re-creates the sheet (rotation, restored process); such a sheet has
     * lost its list and listener, so it closes at once.
     */
    public SelectionDialog(){
    }

    @SuppressLint("ValidFragment")
    public SelectionDialog(PositionListener host){
        this.host = host;
    }

    /**
     * Told the index into items of the row picked; not told when the sheet closes without one.
     */
    public interface SelectionListener {
        void onItemSelected(int index);
    }

    // mode 1 lists fields, mode 2 grades (RegisterFragment)
    @SuppressLint("ValidFragment")
    public SelectionDialog(List<Category> items, SelectionListener listener, int mode){
        this.items = items;
        this.listener = listener;
        this.mode = mode;
    }

    /**
     * These are set only by the category constructor. A non-null items selects the title-row
     * adapter in populateList, and a non-null listener selects the listener branch in onDismiss.
     */
    private List<Category> items;
    private SelectionListener listener;
    private int mode;

    private RecyclerView recyclerView;
    private Context context;
    private PositionListener host;
    /**
     * -1 means nothing was picked; it stays -1 when the sheet closes without a tap on a row.
     */
    private int selectedIndex = -1;

    /**
     * Chooses the adapter by whether items is set. Category mode builds an inline adapter over
     * simple_list_item_1 rows. Otherwise OptionAdapter supplies the rows and reports the tapped
     * position through IndexListener. Both paths only store the index and dismiss, leaving
     * delivery to onDismiss.
     */
    private void populateList() {
        if (items != null) {
            recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View row = LayoutInflater.from(parent.getContext())
                            .inflate(android.R.layout.simple_list_item_1, parent, false);
                    return new RecyclerView.ViewHolder(row) { };
                }

                @Override
                public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                    ((android.widget.TextView) holder.itemView).setText(items.get(position).title);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read when the row is clicked, so it is the row's
                            // current index in items; RecyclerView returns -1 (NO_POSITION) if the
                            // row is no longer bound.
                            selectedIndex = holder.getAdapterPosition();
                            dismiss();
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return items.size();
                }
            });
            return;
        }
        OptionAdapter adapter = new OptionAdapter(context, new IndexListener() {
            @Override
            public void onPositionSelected(int position) {
                selectedIndex = position;
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (items == null && host == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so layout_ attributes on item_option's root
        // are not applied.
        View v = inflater.inflate(R.layout.item_option,null);
        recyclerView = v.findViewById(R.id.OptionsRecyclerView);
        context = getContext();
        populateList();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        recyclerView.setHasFixedSize(true);

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // With a listener, only a real pick (index 0 or above) is reported. Without one, host is
        // called even when nothing was picked and receives -1.
        if (listener != null) {
            if (selectedIndex >= 0) {
                listener.onItemSelected(selectedIndex);
            }
        } else {
            host.onPositionSelected(selectedIndex);
        }
        super.onDismiss(dialog);
    }
}
