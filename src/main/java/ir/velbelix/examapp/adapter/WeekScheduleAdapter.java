/*
 * Fills a one-day timetable: each DaySchedule is a row for one hour, and the day name given to the
 * constructor picks which of its seven cells the row shows. onBindViewHolder stripes rows by
 * position and hands the cell to bindItem. bindItem styles it by activity type through the
 * bind*Cell and style* helpers, and bindStatus sets the rest icon and label. A tap on a cell finds
 * the same cell by day name, stamps it with a day number and the row's hour, and opens a
 * ChoiceDialog for types 3 and 4 unless the item is completed.
 */
package ir.velbelix.examapp.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.dialogs.ChoiceDialog;
import ir.velbelix.examapp.model.Category;
import ir.velbelix.examapp.model.DaySchedule;
import ir.velbelix.examapp.model.Exam;
import ir.velbelix.examapp.model.Group;
import ir.velbelix.examapp.model.ScheduleItem;

import java.util.List;

public class WeekScheduleAdapter extends RecyclerView.Adapter<WeekScheduleAdapter.DayViewHolder> {
    List<DaySchedule> days;
    List<Category> courses;
    List<Exam> exams;
    List<Group> grades;
    Context context;
    /**
     * Must be one of the seven English day names used in the switches; any other value leaves the
     * cell unbound, and null throws NullPointerException when a switch runs.
     */
    private String dayName;

    public WeekScheduleAdapter(Context context, List<DaySchedule> days, List<Category> courses, List<Exam> exams, List<Group> grades, List<Category> categories, String day) {
        new ScheduleItem("");
        this.context = context;
        this.days = days;
        this.courses = courses;
        this.exams = exams;
        this.grades = grades;
        this.dayName=day;
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public void onBindViewHolder(final DayViewHolder holder, int position) {
        String day = dayName;
        DaySchedule daySchedule = days.get(position);
        holder.dayNumberText.setText(String.valueOf(daySchedule.hour));
        // Even positions get day_background_2 and odd ones day_background_1, so rows 0, 2 and 4
        // share one stripe.
        if ((position % 2) == 0) {
            holder.cellText.setBackground(context.getResources().getDrawable(R.drawable.day_background_2));
        } else {
            holder.cellText.setBackground(context.getResources().getDrawable(R.drawable.day_background_1));
        }
        // Sunday maps to day1Cell and so on up to Friday, which maps to day6Cell, while Saturday
        // maps to day7Cell; onClick uses the same mapping and must be kept in step with it.
        switch (day) {
            case "Saturday":
                bindItem(holder, holder.cellText, holder.cellLayout, holder.statusIcon, holder.labelText, holder.footerView, daySchedule.day7Cell);
                break;
            case "Sunday":
                bindItem(holder, holder.cellText, holder.cellLayout, holder.statusIcon, holder.labelText, holder.footerView, daySchedule.day1Cell);
                break;
            case "Monday":
                bindItem(holder, holder.cellText, holder.cellLayout, holder.statusIcon, holder.labelText, holder.footerView, daySchedule.day2Cell);
                break;
            case "Tuesday":
                bindItem(holder, holder.cellText, holder.cellLayout, holder.statusIcon, holder.labelText, holder.footerView, daySchedule.day3Cell);
                break;
            case "Wednesday":
                bindItem(holder, holder.cellText, holder.cellLayout, holder.statusIcon, holder.labelText, holder.footerView, daySchedule.day4Cell);
                break;
            case "Thursday":
                bindItem(holder, holder.cellText, holder.cellLayout, holder.statusIcon, holder.labelText, holder.footerView, daySchedule.day5Cell);
                break;
            case "Friday":
                bindItem(holder, holder.cellText, holder.cellLayout, holder.statusIcon, holder.labelText, holder.footerView, daySchedule.day6Cell);
                break;
        }
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_row_week_schedule, parent, false);
        return new DayViewHolder(view, context, days, courses, exams, grades);


    }

    /**
     * A dayOfWeek of 0 means the slot is empty. It hides the footer and gives the row, its day
     * number, text and rest icon their plain look. Any other value highlights the row and styles
     * the cell by activityType. Types other than 1 to 4 leave the cell text and colours untouched.
     * The footer shows only for a non-empty, completed item.
     */
    private void bindItem(DayViewHolder holder, TextView itemCell, RelativeLayout side, ImageView itemCellIcon, TextView side_label, View footer, ScheduleItem item) {
        int visibility = View.GONE;
        if (item.dayOfWeek != 0) {
            holder.backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_now));
            holder.dayNumberText.setTextColor(context.getResources().getColor(R.color.white));
            // Type 4 colours the cell by examCode and type 3 by the category code, type 2 uses one
            // fixed colour, and type 1 draws the rest pattern with no text.
            switch (item.activityType) {
                case 4:
                    bindCell(itemCell, side, itemCellIcon, side_label, item);
                    break;
                case 1:
                    bindRestCell(itemCell, side, itemCellIcon, side_label, item);
                    break;
                case 2:
                    bindOtherCell(itemCell, side, itemCellIcon, side_label, item);
                    break;
                case 3:
                    bindCellByCode(itemCell, side, itemCellIcon, side_label, item);
                    break;
            }
            if (item.completed)
                visibility = View.VISIBLE;

        } else {
            // an empty slot takes the row's plain look again, as a recycled holder may show another
            holder.backgroundLayout.setBackgroundResource(R.color.reuasebleBG);
            holder.dayNumberText.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            itemCell.setText("");
            bindStatus(side, itemCellIcon, side_label, item);
        }
        // The visibility starts as GONE and becomes VISIBLE only for a completed, non-empty item,
        // so every bind sets the footer one way or the other.
        footer.setVisibility(visibility);
    }

    /**
     * restAmount 1 to 4 picks one of four icons; any other amount returns 0, which names no
     * drawable.
     */
    private int getIconRes(ScheduleItem item) {
        switch (item.restAmount) {
            case 1:
                return R.drawable.ic_short;
            case 2:
                return R.drawable.ic_middle;
            case 3:
                return R.drawable.ic_long;
            case 4:
                return R.drawable.ic_longer;
            default:
                return 0;
        }
    }

    /**
     * The same 1 to 4 scale as getIconRes, but it picks the _before icon set that bindStatus uses
     * when restBefore is set.
     */
    private int getBeforeIconRes(ScheduleItem item) {
        switch (item.restAmount) {
            case 1:
                return R.drawable.ic_short_before;
            case 2:
                return R.drawable.ic_middle_before;
            case 3:
                return R.drawable.ic_long_before;
            case 4:
                return R.drawable.ic_longer_before;
            default:
                return 0;
        }
    }

    /**
     * The label for the same restAmount scale: 1 to 4 give "10", "15", "20" and "30", and any
     * other amount gives an empty label.
     */
    private String getStatusText(ScheduleItem item) {
        switch (item.restAmount) {
            case 1:
                return "10";
            case 2:
                return "15";
            case 3:
                return "20";
            case 4:
                return "30";
            default:
                return "";
        }
    }

    private void bindCell(TextView itemCell, RelativeLayout side, ImageView itemCellIcon, TextView side_itemCell, ScheduleItem item) {
        itemCell.setText(item.title);
        styleCell(itemCell, item);
        bindStatus(side, itemCellIcon, side_itemCell, item);
    }

    private void bindCellByCode(TextView itemCell, RelativeLayout side, ImageView itemCellIcon, TextView side_itemCell, ScheduleItem item) {
        itemCell.setText(item.title);
        styleCellByCode(itemCell, item);
        bindStatus(side, itemCellIcon, side_itemCell, item);
    }

    private void bindOtherCell(TextView itemCell, RelativeLayout side, ImageView itemCellIcon, TextView side_itemCell, ScheduleItem item) {
        itemCell.setText(item.title);
        // Type 2 uses neither code and always gets the status background with black text.
        itemCell.setBackgroundResource(R.color.status_background);
        itemCell.setTextColor(context.getResources().getColor(R.color.black));
        bindStatus(side, itemCellIcon, side_itemCell, item);
    }

    /**
     * Sets the diagonal-line background and clears the text; it does not call bindStatus, so the
     * status icon and label are left as they were.
     */
    private void bindRestCell(TextView itemCell, RelativeLayout side, ImageView itemCellIcon, TextView side_itemCell, ScheduleItem item) {
        int dayOfWeek = item.dayOfWeek;
        itemCell.setBackgroundResource(R.drawable.diagonal_line);
        itemCell.setText("");

    }

    /**
     * restBefore wins over restAfter when both are set. Only the restAfter branch makes the side
     * layout visible. With neither flag set, the icon and label are emptied.
     */
    private void bindStatus(RelativeLayout side, ImageView itemCellIcon, TextView side_itemCell, ScheduleItem item) {
        int drawable = 0;
        if (item.restBefore) {
            drawable = getBeforeIconRes(item);
            itemCellIcon.setImageResource(drawable);
            side_itemCell.setText(getStatusText(item));
        } else if (item.restAfter) {
            side.setVisibility(View.VISIBLE);
            drawable = getIconRes(item);
            itemCellIcon.setImageResource(drawable);
            side_itemCell.setText(getStatusText(item));
        } else {
            // Clearing both keeps a recycled holder from showing another slot's rest marker.
            itemCellIcon.setImageDrawable(null);
            side_itemCell.setText("");
            return;
        }

    }

    private void styleCell(TextView title, ScheduleItem item) {
        // Only this local copy is reduced; item.examCode itself is not changed.
        int code = item.examCode;
        // codes cycle through 20 color slots
        while (code > 20) code -= 20;
        int bg = R.color.day1;
        int txt = R.color.day_txt_1;
        // For example, examCode 47 becomes 27 and then 7, which takes the day7 pair; a code of 0
        // or less matches no case and keeps the day1 defaults set above.
        switch (code) {
            case 1:
                bg = R.color.day1;
                txt = R.color.day_txt_1;
                break;
            case 2:
                bg = R.color.day2;
                txt = R.color.day_txt_2;
                break;
            case 3:
                bg = R.color.day3;
                txt = R.color.day_txt_3;
                break;
            case 4:
                bg = R.color.day4;
                txt = R.color.day_txt_4;
                break;
            case 5:
                bg = R.color.day5;
                txt = R.color.day_txt_5;
                break;
            case 6:
                bg = R.color.day6;
                txt = R.color.day_txt_6;
                break;
            case 7:
                bg = R.color.day7;
                txt = R.color.day_txt_7;
                break;
            case 8:
                bg = R.color.day8;
                txt = R.color.day_txt_8;
                break;
            case 9:
                bg = R.color.day9;
                txt = R.color.day_txt_9;
                break;
            case 10:
                bg = R.color.day_b10;
                txt = R.color.day_txt_b10;
                break;
            case 11:
                bg = R.color.day_b11;
                txt = R.color.day_txt_b11;
                break;
            case 12:
                bg = R.color.day_b12;
                txt = R.color.day_txt_b12;
                break;
            case 13:
                bg = R.color.day_b13;
                txt = R.color.day_txt_b13;
                break;
            case 14:
                bg = R.color.day_b14;
                txt = R.color.day_txt_b14;
                break;
            case 15:
                bg = R.color.day_b15;
                txt = R.color.day_txt_b15;
                break;
            case 16:
                bg = R.color.day_b16;
                txt = R.color.day_txt_b16;
                break;
            case 17:
                bg = R.color.day_b17;
                txt = R.color.day_txt_b17;
                break;
            case 18:
                bg = R.color.day_b18;
                txt = R.color.day_txt_b18;
                break;
            case 19:
                bg = R.color.day_b19;
                txt = R.color.day_txt_b19;
                break;
            case 20:
                bg = R.color.day_b20;
                txt = R.color.day_txt_b20;
                break;
        }


        // The background and the text colour are both set on every call, so a recycled cell never
        // keeps another code's colours.
        title.setBackgroundResource(bg);
        title.setTextColor(context.getResources().getColor(txt));
    }

    private void styleCellByCode(TextView itemCell, ScheduleItem item) {


        // These defaults differ from styleCell: a value that ends up outside 1 to 20 gets the
        // white background with the first text colour.
        int bg = R.color.white_background;
        int txt = R.color.day_txt_1;
        // the color slot is the third "_"-separated part of the category code
        String code = item.categoryParent;
        // The code must split into at least three parts with an integer third part, or this throws
        // ArrayIndexOutOfBoundsException or NumberFormatException; a code ending in _23 gives 23,
        // which the loop reduces to 3.
        String codeStrList[] = code.split("_");
           code = codeStrList[2];
        int c = Integer.parseInt(String.valueOf(code));
        while (c > 20) c -= 20;
        switch (c) {
            case 1:
                bg = R.color.day1;
                txt = R.color.day_txt_1;
                break;
            case 2:
                bg = R.color.day2;
                txt = R.color.day_txt_2;
                break;
            case 3:
                bg = R.color.day3;
                txt = R.color.day_txt_3;
                break;
            case 4:
                bg = R.color.day4;
                txt = R.color.day_txt_4;
                break;
            case 5:
                bg = R.color.day5;
                txt = R.color.day_txt_5;
                break;
            case 6:
                bg = R.color.day6;
                txt = R.color.day_txt_6;
                break;
            case 7:
                bg = R.color.day7;
                txt = R.color.day_txt_7;
                break;
            case 8:
                bg = R.color.day8;
                txt = R.color.day_txt_8;
                break;
            case 9:
                bg = R.color.day9;
                txt = R.color.day_txt_9;
                break;
            case 10:
                bg = R.color.day_b10;
                txt = R.color.day_txt_b10;
                break;
            case 11:
                bg = R.color.day_b11;
                txt = R.color.day_txt_b11;
                break;
            case 12:
                bg = R.color.day_b12;
                txt = R.color.day_txt_b12;
                break;
            case 13:
                bg = R.color.day_b13;
                txt = R.color.day_txt_b13;
                break;
            case 14:
                bg = R.color.day_b14;
                txt = R.color.day_txt_b14;
                break;
            case 15:
                bg = R.color.day_b15;
                txt = R.color.day_txt_b15;
                break;
            case 16:
                bg = R.color.day_b16;
                txt = R.color.day_txt_b16;
                break;
            case 17:
                bg = R.color.day_b17;
                txt = R.color.day_txt_b17;
                break;
            case 18:
                bg = R.color.day_b18;
                txt = R.color.day_txt_b18;
                break;
            case 19:
                bg = R.color.day_b19;
                txt = R.color.day_txt_b19;
                break;
            case 20:
                bg = R.color.day_b20;
                txt = R.color.day_txt_b20;
                break;
        }


        itemCell.setBackgroundResource(bg);
        itemCell.setTextColor(context.getResources().getColor(txt));
    }


    /**
     * Listens for taps on the cell text only; no other view in the row gets a click listener here.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView dayNumberText;
        TextView cellText;
        TextView labelText;
        ImageView footerView;
        public RelativeLayout cellLayout;
        RelativeLayout backgroundLayout;
        List<DaySchedule> days;
        Context context;
        List<Category> courses;
        List<Exam> exams;
        List<Group> grades;
        ImageView statusIcon;

        public DayViewHolder(View view, Context context, List<DaySchedule> list, List<Category> courses, List<Exam> exams, List<Group> grades) {
            super(view);
            dayNumberText = (TextView) view.findViewById(R.id.day_date);
            footerView = (ImageView) view.findViewById(R.id.day_background);
            cellText = (TextView) view.findViewById(R.id.day_text);
            cellLayout = (RelativeLayout) view.findViewById(R.id.day_cell);
            backgroundLayout = (RelativeLayout) view.findViewById(R.id.day_main);
            RelativeLayout sideCell = (RelativeLayout) view.findViewById(R.id.day_side);
            statusIcon = (ImageView) view.findViewById(R.id.side_icon);
            labelText = (TextView) view.findViewById(R.id.side_text);


            this.context = context;
            this.days = list;
            this.courses = courses;
            this.exams = exams;
            this.grades = grades;
            cellText.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // Reads the row at the holder's current adapter position; a tap while the holder is
            // bound to no row (the list is being updated) does nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            DaySchedule daySchedule = this.days.get(getAdapterPosition());
            ScheduleItem item = new ScheduleItem("");
            String day=dayName;
            // These writes go into the DaySchedule's own cell object, not a copy, so the stamped
            // dayOfWeek and hour stay after the dialog, and bindItem then treats the slot as
            // non-empty when the row is rebound.
            switch (day) {
                case "Saturday":
                    item = daySchedule.day7Cell;
                    item.dayOfWeek = 7;
                    item.hour = daySchedule.hour;
                    break;
                case "Sunday":
                    item = daySchedule.day1Cell;
                    item.dayOfWeek = 1;
                    item.hour = daySchedule.hour;
                    break;
                case "Monday":
                    item = daySchedule.day2Cell;
                    item.dayOfWeek = 2;
                    item.hour = daySchedule.hour;
                    break;
                case "Tuesday":
                    item = daySchedule.day3Cell;
                    item.dayOfWeek = 3;
                    item.hour = daySchedule.hour;
                    break;
                case "Wednesday":
                    item = daySchedule.day4Cell;
                    item.dayOfWeek = 4;
                    item.hour = daySchedule.hour;
                    break;
                case "Thursday":
                    item = daySchedule.day5Cell;
                    item.dayOfWeek = 5;
                    item.hour = daySchedule.hour;
                    break;
                case "Friday":
                    item = daySchedule.day6Cell;
                    item.dayOfWeek = 6;
                    item.hour = daySchedule.hour;
                    break;
            }


            // Completed items open nothing, and neither does any type other than 3 or 4.
            if (item.completed) return;
            if (item.activityType == 4 || item.activityType == 3) {
                // The cast needs the holder's context to be an Activity; the stamped item and the
                // row's position go to the dialog along with the shared lists.
                final Dialog dialog = new ChoiceDialog((Activity) context, item, courses, exams, grades, getAdapterPosition(), 1);
                // A transparent window background leaves only the dialog's own layout drawn,
                // without the default window backdrop.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.show();
            }
        }
    }
}
