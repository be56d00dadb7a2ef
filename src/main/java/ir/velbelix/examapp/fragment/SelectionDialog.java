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

/**
 * Bottom sheet of options that reports the chosen position to the host when it closes.
 */
public class SelectionDialog extends BottomSheetDialogFragment{
    @SuppressLint("ValidFragment")
    public SelectionDialog(PositionListener host){
        this.host = host;
    }

    private RecyclerView recyclerView;
    private Context context;
    private PositionListener host;
    /**
     * -1 means the sheet closed without a choice.
     */
    private int selectedIndex = -1;

    private void populateList() {
        OptionAdapter adapter = new OptionAdapter(context, new IndexListener() {
            @Override
            public void onPositionSelected(int position) {
                // Set before dismiss, because onDismiss reads it to tell the host.
                selectedIndex = position;
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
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
        // Runs on every dismissal, including back press or swipe-down, so the host must handle -1.
        // The host is called before the superclass finishes dismissing.
        host.onPositionSelected(selectedIndex);
        super.onDismiss(dialog);
    }
}
