/*
 * Lists media items as styled buttons and decides on a tap whether to open the item or send the
 * user to payment. onBindViewHolder sets the title and calls the holder's style method. The click
 * handler looks up the item at the row's current position and checks it against the purchases list
 * held by the adapter. A paid or free item, or any item when UserSession's location is not 1,
 * opens PdfViewActivity for type 1 or VideoPlayerActivity for type 2; otherwise ChooseBank is
 * started with the item's invoice details.
 */
package ir.velbelix.examapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.activity.ChooseBank;
import ir.velbelix.examapp.activity.PdfViewActivity;
import ir.velbelix.examapp.activity.VideoPlayerActivity;
import ir.velbelix.examapp.model.CategoryMedia;
import ir.velbelix.examapp.model.Media;
import ir.velbelix.examapp.model.UserSession;

import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.MediaHolder> {

    List<Media> items;
    /**
     * May be null, and then a tap on any row does nothing.
     */
    List<CategoryMedia> purchases;
    Context context;

    public MediaListAdapter(Context context, List<Media> items, List<CategoryMedia> purchases) {
        this.context = context;
        this.items = items;
        this.purchases = purchases;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, int position) {
        Media item = items.get(position);

        holder.button.setText(item.title);
        holder.style(item);
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.media_list_item, parent, false);
        return new MediaHolder(v, context, items);
    }

    public class MediaHolder extends RecyclerView.ViewHolder {

        Button button;
        List<Media> items;
        Context context;
        ImageView imageView;

        public MediaHolder(View itemView, Context context, List<Media> items) {
            super(itemView);
            button = itemView.findViewById(R.id.media_item_btn);
            imageView = itemView.findViewById(R.id.icon);
            this.items = items;
            this.context = context;

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openItem(getAdapterPosition());
                }
            });
        }

        // Styles the row by its own item's type (called on each bind).
        void style(Media item) {
            // The special flag wins over the type: a special item of either type gets the
            // question-mark style.
            if (item.mediaType == 1 && !item.special) {
                button.setBackgroundResource(R.drawable.colorB1SubmitButton);
                imageView.setImageResource(R.drawable.ic_pdf);
            } else if (item.mediaType == 2 && !item.special) {
                button.setBackgroundResource(R.drawable.colorB2SubmitButton);
                imageView.setImageResource(R.drawable.ic_video_media);
            } else if (item.special) {
                button.setBackgroundResource(R.drawable.colorSE1SubmitButton);
                imageView.setImageResource(R.drawable.ic_question_mark);
            }
        }

        private void openItem(int i) {
            Media item = items.get(i);

            if (purchases == null) return;

            boolean payed = false;

            // An item counts as bought when some purchase has the same ctgMediaCode and the item's
            // price is above 0.
            for (int j = 0; j < purchases.size(); j++)
                if (purchases.get(j).ctgMediaCode == item.ctgMediaCode && item.price > 0) {
                    payed = true;
                    break;
                }

            // free items open directly as well
            if (payed)
                payed = true;
            else if (!purchases.contains(item.ctgMediaCode) && item.price == 0)
                payed = true;
            else if (purchases.contains(item.ctgMediaCode) && item.price == 0)
                payed = true;


            // Example: a type 2 item priced 0 with location 1 opens VideoPlayerActivity. The same
            // item priced above 0, with no matching purchase and location 1, goes to ChooseBank
            // instead.
            Intent intent;
            Bundle bundle;
            if (payed || UserSession.getInstance().location != 1){
                // Any type other than 1 or 2 returns here without starting anything, even when
                // paid.
                switch (item.mediaType) {
                    case 1:
                        intent = new Intent(context, PdfViewActivity.class);
                        bundle = new Bundle();
                        break;
                    case 2:
                        intent = new Intent(context, VideoPlayerActivity.class);
                        bundle = new Bundle();
                        break;
                    default:
                        return;
                }
                bundle.putString("mediaLink", item.mediaLink);
                intent.putExtras(bundle);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the adapter's context is not
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(context, ChooseBank.class);
                bundle = new Bundle();

                // The payment screen gets the item's ctgMediaCode as the invoice code and its
                // price as the prepaid amount, plus its title, link, mode and type. The link key
                // here is "MediaLink", unlike the viewer's "mediaLink".
                bundle.putLong("invoiceCode", item.ctgMediaCode);
                bundle.putDouble("prepaid", item.price);
                bundle.putString("title",item.title);
                bundle.putString("MediaLink",item.mediaLink);
                bundle.putInt("mode",item.mode);
                bundle.putInt("mediatype",item.mediaType);
                bundle.putBoolean("showBtn",true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        }
    }
}
