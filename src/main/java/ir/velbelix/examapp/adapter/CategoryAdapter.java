/*
 * Shows a list of categories as rows, each with a title button and a picture fetched through the
 * shared Volley image loader from ResourceManager. The adapter and every holder read the same list
 * given to the constructor. A tap on the picture or the button looks up the item at the row's
 * current position and starts TabManagerActivity with that category's title, code and parent as
 * extras. Each holder keeps its pending picture request so the next bind can cancel it.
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
import ir.velbelix.examapp.activity.TabManagerActivity;
import ir.velbelix.examapp.model.Category;
import ir.velbelix.examapp.network.ResourceManager;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    /**
     * Backing list, stored without a copy; its size is the row count, and the holders index into
     * it on click.
     */
    List<Category> items;
    Context context;
    /**
     * Taken once from ResourceManager's singleton, so all rows share one loader.
     */
    com.android.volley.toolbox.ImageLoader imageLoader;

    public CategoryAdapter(Context context, List<Category> items) {
        this.context = context;
        this.items = items;
        imageLoader = ResourceManager.getInstance().getImageLoader();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        Category item = items.get(position);

        holder.button.setText(item.title);
        // picture must not be null. An empty string shows the default category icon instead of
        // loading an image. A request still pending for the row's earlier item is cancelled, so
        // its late picture does not land on this one.
        if (holder.pictureRequest != null) holder.pictureRequest.cancelRequest();
        if(!item.picture.equals("")){
            holder.pictureRequest = imageLoader
                    .get(item.picture, new com.android.volley.toolbox.ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error) {
                        }

                        @Override
                        public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                            holder.imageView.setImageBitmap(response.getBitmap());
                        }
                    });

        }else{
            holder.imageView.setImageResource(R.drawable.ic_category_48px);
        }

    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_list_item, parent, false);
        // The holder gets the adapter's context and list so its click handler can start the next
        // screen without a reference to the adapter.
        return new CategoryHolder(v, context, items);
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        Button button;
        List<Category> items;
        /**
         * Handle of the latest picture load for this row, kept so that the next bind can cancel
         * it.
         */
        com.android.volley.toolbox.ImageLoader.ImageContainer pictureRequest;
        Context context;

        public CategoryHolder(View itemView, Context context, List<Category> items) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            button = itemView.findViewById(R.id.category_item_btn);
            this.items = items;
            this.context = context;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not bind time, so a row that has moved
                    // since its bind still opens the item it now shows.
                    openCategory(getAdapterPosition());
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCategory(getAdapterPosition());
                }
            });
        }

        private void openCategory(int position) {
            Category item = items.get(position);
            Intent intent = new Intent(context, TabManagerActivity.class);
            // Each of the three bundles is merged into the intent's extras. The keys Title, Code
            // and CtgParent all differ, so no bundle overwrites another and the result equals one
            // bundle.
            Bundle codeBundle = new Bundle(), titleBundle = new Bundle(), parentBundle = new Bundle();

            titleBundle.putString("Title", item.title);
            codeBundle.putInt("Code", item.code);
            parentBundle.putString("CtgParent", item.parent);
            intent.putExtras(codeBundle);
            intent.putExtras(titleBundle);
            intent.putExtras(parentBundle);
            context.startActivity(intent);
        }
    }
}
