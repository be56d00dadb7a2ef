/*
 * Shows one button per Responder, labelled with its title. Tapping a button opens the Conversation
 * activity and passes the title and userName as extras. The adapter keeps the caller's list
 * itself, so the list's size and contents at bind time decide what is shown.
 */
package ir.velbelix.examapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.activity.Conversation;
import ir.velbelix.examapp.model.Responder;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder> {

    private Context context;
    private List<Responder> responders;

    public ConversationAdapter(Context context, List<Responder> responders) {
        this.responders = responders;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so a null list cannot be shown.
        return responders.size();
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_item, parent, false);
        return new ConversationViewHolder(view, context, responders);
    }

    @Override
    public void onBindViewHolder(final ConversationViewHolder holder, int position) {
        // The click listener captures this responder, so a tap uses the item bound at that moment,
        // not the current position.
        final Responder responder = responders.get(position);
        holder.button.setText(responder.title);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, Conversation.class);
                    Bundle bundle = new Bundle();
                    // The title is read back from the button text, which this bind has just set to
                    // responder.title.
                    bundle.putString("Title", holder.button.getText().toString());
                    bundle.putString("UserName", responder.userName);
                    intent.putExtras(bundle);
                    // NEW_TASK lets startActivity succeed even when the stored context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public class ConversationViewHolder extends RecyclerView.ViewHolder {

        private Button button;

        public ConversationViewHolder(View itemView, Context context, List<Responder> responders) {
            super(itemView);
            // Only the button is looked up, and the holder keeps no other state.
            button = itemView.findViewById(R.id.conversation_item_btn);
        }
    }
}
