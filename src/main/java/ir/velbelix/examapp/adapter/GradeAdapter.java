/*
 * Binds rows that each hold a picture and a button, either for Group grades or for Category
 * courses. Pictures load through the shared Volley ImageLoader from ResourceManager, and each
 * holder keeps its pending request so that the next bind can cancel it. Tapping a grade opens
 * Courses with a combined parent_code key and a display title. Tapping a course records its title
 * in MediaRepository and opens Phases with its code, parent and title.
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
import ir.velbelix.examapp.activity.Courses;
import ir.velbelix.examapp.activity.Phases;
import ir.velbelix.examapp.repository.MediaRepository;
import ir.velbelix.examapp.model.Category;
import ir.velbelix.examapp.model.Group;
import ir.velbelix.examapp.network.ResourceManager;

import java.util.List;

/**
 * Serves either courses or grades. A non-null courses list sets the count, but bind checks
 * grades first, so callers pass one list and leave the other null.
 */
public class GradeAdapter extends RecyclerView.Adapter<GradeAdapter.GradeViewHolder> {

    Context context;
    List<Category> courses;
    List<Group> grades;
    com.android.volley.toolbox.ImageLoader imageLoader;

    public GradeAdapter(Context context, List<Category> courses, List<Group> grades) {
        this.context = context;
        this.courses = courses;
        this.grades = grades;
        // The loader comes from the ResourceManager singleton, so its request queue and cache are
        // shared outside this adapter.
        imageLoader = ResourceManager.getInstance().getImageLoader();
    }

    @Override
    public int getItemCount() {
        // When courses is null, the count comes from grades, which must then be non-null.
        if (courses != null) {
            return courses.size();
        }
        return grades.size();
    }

    @Override
    public GradeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grade_item, parent, false);
        return new GradeViewHolder(view, context, courses);
    }

    @Override
    public void onBindViewHolder(final GradeViewHolder holder, int position) {
        // A request still pending for the row's earlier item is cancelled, so its late picture
        // does not land on this one.
        if (holder.pictureRequest != null) holder.pictureRequest.cancelRequest();
        if (grades != null) {
            Group grade = grades.get(position);
            // The grade label is prefixed with the course_title string, the same text passed on
            // as gradeTitle.
            holder.button.setText(context.getString(R.string.course_title) + " " + grade.title);
            // An empty picture string shows the "subject" drawable instead of making a request;
            // picture must be non-null for equals to be called.
            if (!grade.picture.equals("")) {
                // The returned ImageContainer is kept in the holder so that the next bind of this
                // row can cancel it.
                holder.pictureRequest = imageLoader.get(grade.picture, new com.android.volley.toolbox.ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                    }

                    @Override
                    public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley first calls this at once with isImmediate true, and the bitmap is
                        // null when it is not cached. That clears the image until a second call
                        // delivers the loaded bitmap.
                        holder.image.setImageBitmap(response.getBitmap());
                    }
                });

            } else {
                holder.image.setImageResource(R.drawable.subject);
            }
        } else if (courses != null) {
            Category course = courses.get(position);
            holder.button.setText(course.title);
            if (!course.picture.equals("")) {
                // Same flow as the grade branch, keyed on the course picture URL.
                holder.pictureRequest = imageLoader.get(course.picture, new com.android.volley.toolbox.ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                    }

                    @Override
                    public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                        holder.image.setImageBitmap(response.getBitmap());
                    }
                });

            } else {
                holder.image.setImageResource(R.drawable.subject);
            }
        }
    }

    public class GradeViewHolder extends RecyclerView.ViewHolder {

        Context context;
        ImageView image;
        Button button;
        List<Category> items;
        com.android.volley.toolbox.ImageLoader.ImageContainer pictureRequest;

        /**
         * items receives the adapter's courses list, so whether it is null decides which screen a
         * tap opens.
         */
        public GradeViewHolder(View itemView, Context context, List<Category> items) {
            super(itemView);
            image = itemView.findViewById(R.id.grade_item_imageView);
            button = itemView.findViewById(R.id.grade_item_btn);
            this.items = items;
            this.context = context;
            // Image and button share the same choice: a non-null course list opens Phases,
            // otherwise Courses.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (items != null) {
                        openPhases(getAdapterPosition());
                    } else {
                        openCourses(getAdapterPosition());
                    }
                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (items != null) {
                        openPhases(getAdapterPosition());
                    } else {
                        openCourses(getAdapterPosition());
                    }
                }
            });
        }

        private void openPhases(int position) {

            Category category = items.get(position);
            // The title is also stored in the MediaRepository singleton before Phases starts, in
            // addition to the Title extra.
            MediaRepository.getInstance().setTitle(category.title);

            Intent intent = new Intent(context, Phases.class);

            Bundle codeBundle = new Bundle();
            Bundle parentBundle = new Bundle();
            Bundle titleBundle = new Bundle();

            titleBundle.putString("Title", category.title);
            codeBundle.putInt("Code", category.code);
            parentBundle.putString("ParentCode", category.parent);

            // The three bundles are merged into one set of extras; the keys differ, so none
            // overwrites another. Code is an int, while ParentCode and Title are strings.
            intent.putExtras(codeBundle);
            intent.putExtras(parentBundle);
            intent.putExtras(titleBundle);

            context.startActivity(intent);
        }

        private void openCourses(int position) {

            Intent intent = new Intent(context, Courses.class);
            // Reads the outer adapter's grades list, which is the one in use when items is null.
            // For example, parent "5" and code 2 give "5_2".
            intent.putExtra("grade", grades.get(position).parent + "_" + grades.get(position).code);
            // Builds the same label text that onBindViewHolder puts on the grade's button.
            intent.putExtra("gradeTitle", context.getString(R.string.course_title) + " " + grades.get(position).title);
            context.startActivity(intent);
        }
    }
}
