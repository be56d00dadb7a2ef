/*
 * Renders a weekly timetable in a RecyclerView and turns taps on its cells into selection changes
 * or dialogs. Each row is one hour and holds seven day cells. onBindViewHolder reads a DaySchedule
 * row, paints default or selected backgrounds, then passes each ScheduleItem to bindItem, which
 * picks a styling path from activityType and sets the spacer widths and the completion marker.
 * DayViewHolder.onClick branches on the static WeeklySchedule.editMode: in edit mode it toggles a
 * cell's selection and keeps WeeklySchedule.selectedCells and selectedCellIndexes in step;
 * otherwise mode chooses between a ScheduleEntryDialog and a ChoiceDialog. Both paths write
 * dayOfWeek and hour straight into the row's own ScheduleItem objects, so the days list is mutable
 * state shared by binding and clicks.
 */
package ir.velbelix.examapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.activity.WeeklySchedule;
import ir.velbelix.examapp.dialogs.ChoiceDialog;
import ir.velbelix.examapp.dialogs.ScheduleEntryDialog;
import ir.velbelix.examapp.model.Category;
import ir.velbelix.examapp.model.DaySchedule;
import ir.velbelix.examapp.model.Exam;
import ir.velbelix.examapp.model.Group;
import ir.velbelix.examapp.model.ScheduleItem;

import java.util.List;

/**
 * RecyclerView adapter for the weekly schedule grid; each row holds seven cells.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.DayViewHolder> {

    /**
     * Used for resources and, in onClick, cast to Activity to build dialogs, so it must be an
     * Activity for clicks outside edit mode in modes 1 and 2.
     */
    Context context;
    /**
     * One DaySchedule per row; its size is the item count, and the same list reference goes to
     * every DayViewHolder, so clicks and binding see the same rows.
     */
    List<DaySchedule> days;
    /**
     * Starts as an empty item so it is never null; each edit-mode toggle replaces it with the
     * row's own ScheduleItem for the tapped cell.
     */
    ScheduleItem selectedLesson = new ScheduleItem("");
    /**
     * courses, exams and grades are not read in this class body; they are passed unchanged to each
     * DayViewHolder and on to the dialogs it opens.
     */
    List<Category> courses;
    List<Exam> exams;
    List<Group> grades;
    /**
     * Decides what a click outside edit mode does: 2 opens a ScheduleEntryDialog, 1 opens a
     * ChoiceDialog for activityType 3 or 4, and any other value opens nothing.
     */
    int mode;
    /**
     * Read only when a ScheduleEntryDialog is built in mode 2.
     */
    List<Category> categories;

    /**
     * Stores the lists by reference, so later changes the caller makes to data show up on the next
     * bind.
     */
    public ScheduleAdapter(Context context, List<DaySchedule> data,
                           List<Category> courses,
                           List<Exam> exams,
                           List<Group> grades,
                           int mode, List<Category> categories) {
        this.context = context;
        this.days = data;
        this.courses = courses;
        this.exams = exams;
        this.grades = grades;
        this.mode = mode;
        this.categories = categories;
    }

    /**
     * Assigns the same fields as the constructor above.
     */
    public ScheduleAdapter(Context context, List<DaySchedule> data,
                           List<Category> courses,
                           List<Exam> exams,
                           List<Group> grades,
                           int mode, List<Category> categories, int reminderPosition) {
        this.context = context;
        this.days = data;
        this.courses = courses;
        this.exams = exams;
        this.grades = grades;
        this.mode = mode;
        this.categories = categories;
    }

    /**
     * Maps restAmount to a spacer width in pixels, the unit of LayoutParams.width: 1 to 4 give 15,
     * 25, 35 and 45, so 3 gives 35; any other value, including 0, gives 0 and collapses the
     * spacer.
     */
    private int getCellWidth(ScheduleItem item) {
        switch (item.restAmount) {
            case 1:
                return 15;
            case 2:
                return 25;
            case 3:
                return 35;
            case 4:
                return 45;
            default:
                return 0;
        }
    }

    /**
     * Sizes the spacer views on either side of a cell. restBefore is checked first, so an item
     * with both flags only widens the left spacer; with either flag the opposite spacer's width is
     * not touched, and only when neither is set are both reset to 0.
     */
    private void applyCellWidths(View leftCell, View rightCell, ScheduleItem item) {
        if (item.restBefore) {
            leftCell.getLayoutParams().width = getCellWidth(item);
        } else if (item.restAfter) {
            rightCell.getLayoutParams().width = getCellWidth(item);
        } else {
            leftCell.getLayoutParams().width = 0;
            rightCell.getLayoutParams().width = 0;
        }
    }

    /**
     * Path for activityType 4: title text, a colour pair chosen from examCode, then spacer widths.
     */
    private void bindTextCell(TextView cell, View leftCell, View rightCell, ScheduleItem item) {
        cell.setText(item.title);
        styleCell(cell, item);
        applyCellWidths(leftCell, rightCell, item);
    }

    private void styleCell(TextView cell, ScheduleItem item) {
        // examCode is folded into 1..20 by repeatedly subtracting 20, so 47 becomes 27 and then 7,
        // and 40 becomes 20; values of 1 or less stay as they are.
        int resolvedType = item.examCode;
        while (resolvedType > 20) resolvedType -= 20;
        // The first pair is the fallback, used for 1, 21, 0 and any negative code, since no case
        // below matches them.
        int backgroundColorRes = R.color.day1;
        int textColorRes = R.color.day_txt_1;
        switch (resolvedType) {
            case 2: backgroundColorRes = R.color.day2; textColorRes = R.color.day_txt_2; break;
            case 3: backgroundColorRes = R.color.day3; textColorRes = R.color.day_txt_3; break;
            case 4: backgroundColorRes = R.color.day4; textColorRes = R.color.day_txt_4; break;
            case 5: backgroundColorRes = R.color.day5; textColorRes = R.color.day_txt_5; break;
            case 6: backgroundColorRes = R.color.day6; textColorRes = R.color.day_txt_6; break;
            case 7: backgroundColorRes = R.color.day7; textColorRes = R.color.day_txt_7; break;
            case 8: backgroundColorRes = R.color.day8; textColorRes = R.color.day_txt_8; break;
            case 9: backgroundColorRes = R.color.day9; textColorRes = R.color.day_txt_9; break;
            case 10: backgroundColorRes = R.color.day_b10; textColorRes = R.color.day_txt_b10; break;
            case 11: backgroundColorRes = R.color.day_b11; textColorRes = R.color.day_txt_b11; break;
            case 12: backgroundColorRes = R.color.day_b12; textColorRes = R.color.day_txt_b12; break;
            case 13: backgroundColorRes = R.color.day_b13; textColorRes = R.color.day_txt_b13; break;
            case 14: backgroundColorRes = R.color.day_b14; textColorRes = R.color.day_txt_b14; break;
            case 15: backgroundColorRes = R.color.day_b15; textColorRes = R.color.day_txt_b15; break;
            case 16: backgroundColorRes = R.color.day_b16; textColorRes = R.color.day_txt_b16; break;
            case 17: backgroundColorRes = R.color.day_b17; textColorRes = R.color.day_txt_b17; break;
            case 18: backgroundColorRes = R.color.day_b18; textColorRes = R.color.day_txt_b18; break;
            case 19: backgroundColorRes = R.color.day_b19; textColorRes = R.color.day_txt_b19; break;
            case 20: backgroundColorRes = R.color.day_b20; textColorRes = R.color.day_txt_b20; break;
        }
        // Both colours are applied after the switch, so every path, matched or not, sets them and
        // overwrites the background painted earlier in onBindViewHolder.
        cell.setBackgroundResource(backgroundColorRes);
        cell.setTextColor(context.getResources().getColor(textColorRes));
    }

    /**
     * Resets a slot with no item: both spacers collapse, the text clears, and the background
     * alternates by column.
     */
    private void bindBlankCell(DayViewHolder holder, TextView cell, View leftCell, View rightCell) {
        leftCell.getLayoutParams().width = 0;
        rightCell.getLayoutParams().width = 0;
        // Columns are told apart by view id: cells 1, 3, 5 and 7 get the first background and
        // cells 2, 4 and 6 the second, matching the defaults painted in onBindViewHolder.
        boolean isDay = cell.getId() == holder.cell1.getId()
                || cell.getId() == holder.cell3.getId()
                || cell.getId() == holder.cell5.getId()
                || cell.getId() == holder.cell7.getId();
        cell.setBackgroundResource(isDay ? R.drawable.day_background_1 : R.drawable.day_background_2);
        cell.setText("");
    }

    /**
     * Path for activityType 3: like bindTextCell, but the colour pair comes from categoryParent
     * instead of examCode.
     */
    private void bindLessonCell(TextView cell, View leftCell, View rightCell, ScheduleItem item) {
        cell.setText(item.title);
        styleLessonCell(cell, item);
        applyCellWidths(leftCell, rightCell, item);
    }

    private void styleLessonCell(TextView cell, ScheduleItem item) {
        // categoryParent must have at least three underscore-separated parts and a numeric third
        // one; otherwise the index or parseInt throws and the row fails to bind.
        String[] codeParts = item.categoryParent.split("_");
        // Example: a third part of 23 becomes 3 after the loop below and selects the day3 pair; 45
        // becomes 25, then 5.
        int resolvedType = Integer.parseInt(String.valueOf(codeParts[2]));
        while (resolvedType > 20) resolvedType -= 20;
        // Same fold into 1..20 and same colour table as styleCell, so both item kinds share one
        // palette.
        int backgroundColorRes = R.color.day1;
        int textColorRes = R.color.day_txt_1;
        switch (resolvedType) {
            case 2: backgroundColorRes = R.color.day2; textColorRes = R.color.day_txt_2; break;
            case 3: backgroundColorRes = R.color.day3; textColorRes = R.color.day_txt_3; break;
            case 4: backgroundColorRes = R.color.day4; textColorRes = R.color.day_txt_4; break;
            case 5: backgroundColorRes = R.color.day5; textColorRes = R.color.day_txt_5; break;
            case 6: backgroundColorRes = R.color.day6; textColorRes = R.color.day_txt_6; break;
            case 7: backgroundColorRes = R.color.day7; textColorRes = R.color.day_txt_7; break;
            case 8: backgroundColorRes = R.color.day8; textColorRes = R.color.day_txt_8; break;
            case 9: backgroundColorRes = R.color.day9; textColorRes = R.color.day_txt_9; break;
            case 10: backgroundColorRes = R.color.day_b10; textColorRes = R.color.day_txt_b10; break;
            case 11: backgroundColorRes = R.color.day_b11; textColorRes = R.color.day_txt_b11; break;
            case 12: backgroundColorRes = R.color.day_b12; textColorRes = R.color.day_txt_b12; break;
            case 13: backgroundColorRes = R.color.day_b13; textColorRes = R.color.day_txt_b13; break;
            case 14: backgroundColorRes = R.color.day_b14; textColorRes = R.color.day_txt_b14; break;
            case 15: backgroundColorRes = R.color.day_b15; textColorRes = R.color.day_txt_b15; break;
            case 16: backgroundColorRes = R.color.day_b16; textColorRes = R.color.day_txt_b16; break;
            case 17: backgroundColorRes = R.color.day_b17; textColorRes = R.color.day_txt_b17; break;
            case 18: backgroundColorRes = R.color.day_b18; textColorRes = R.color.day_txt_b18; break;
            case 19: backgroundColorRes = R.color.day_b19; textColorRes = R.color.day_txt_b19; break;
            case 20: backgroundColorRes = R.color.day_b20; textColorRes = R.color.day_txt_b20; break;
        }
        cell.setBackgroundResource(backgroundColorRes);
        cell.setTextColor(context.getResources().getColor(textColorRes));
    }

    /**
     * Cells of other activities use a fixed colour pair, regardless of examCode or category.
     */
    private void bindOtherCell(TextView cell, View leftCell, View rightCell, ScheduleItem item) {
        cell.setText(item.title);
        cell.setBackgroundResource(R.color.rest_cell_background);
        cell.setTextColor(context.getResources().getColor(R.color.rest_cell_text));
        // Spacers still follow restBefore and restAfter here, unlike rest cells, which always
        // collapse both.
        applyCellWidths(leftCell, rightCell, item);
    }

    /**
     * Path for activityType 1: the cell shows no text, gets a hidden-cell background, and both
     * spacers are collapsed.
     */
    private void bindRestCell(TextView cell, View leftCell, View rightCell, ScheduleItem item) {
        // This follows the click mapping, where cells 1, 3, 5 and 7 get dayOfWeek 7, 2, 4 and 6.
        // Rest cells in those columns take the first background and the others the second,
        // like the alternation in bindBlankCell.
        boolean isDayEnd = item.dayOfWeek == 7 || item.dayOfWeek == 2
                || item.dayOfWeek == 4 || item.dayOfWeek == 6;
        cell.setBackgroundResource(isDayEnd ? R.drawable.schedule_cell_hidden_1 : R.drawable.schedule_cell_hidden_2);
        cell.setText("");
        leftCell.getLayoutParams().width = 0;
        rightCell.getLayoutParams().width = 0;
    }

    /**
     * Binds one slot; visibility is that column's completion marker.
     */
    private void bindItem(DayViewHolder holder, TextView cell, View leftCell, View rightCell, View visibility, ScheduleItem item) {
        // dayOfWeek 0 marks an empty slot. onClick writes 0 into an item on deselection and a day
        // number on selection or dialog clicks, so this test depends on the last click as well as
        // on the loaded data.
        if (item.dayOfWeek != 0) {
            // activityType values other than 1 to 4 match no case, so text and spacer widths keep
            // what the recycled view already held, and the background stays as onBindViewHolder
            // set it.
            switch (item.activityType) {
                case 1:
                    bindRestCell(cell, leftCell, rightCell, item);
                    break;
                case 2:
                    bindOtherCell(cell, leftCell, rightCell, item);
                    break;
                case 3:
                    bindLessonCell(cell, leftCell, rightCell, item);
                    break;
                case 4:
                    bindTextCell(cell, leftCell, rightCell, item);
                    break;
            }
            // For every non-blank item the marker follows completed, whichever activityType path
            // ran.
            visibility.setVisibility(item.completed ? View.VISIBLE : View.GONE);
        } else {
            // The blank path hides the marker even when the item is flagged completed.
            bindBlankCell(holder, cell, leftCell, rightCell);
            visibility.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // One row per DaySchedule; an empty list draws nothing.
        return days.size();
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        // position indexes days directly, so the list must not change size without the adapter
        // being notified.
        DaySchedule row = days.get(position);
        // Both labels show the row's hour.
        holder.dateLabel.setText(String.valueOf(row.hour));
        holder.dayNumberLabel.setText(String.valueOf(row.hour));
        // Default backgrounds alternate by column, and the selected drawable is used when the
        // row's flag for that column is set. Columns run cell1 to day7, then cell2 to cell7 to
        // day1 to day6.
        holder.cell1.setBackground(row.day7Selected ? context.getResources().getDrawable(R.drawable.schedule_cell_selected_1) : context.getResources().getDrawable(R.drawable.day_background_1));
        holder.cell2.setBackground(row.day1Selected ? context.getResources().getDrawable(R.drawable.schedule_cell_selected_1) : context.getResources().getDrawable(R.drawable.day_background_2));
        holder.cell3.setBackground(row.day2Selected ? context.getResources().getDrawable(R.drawable.schedule_cell_selected_1) : context.getResources().getDrawable(R.drawable.day_background_1));
        holder.cell4.setBackground(row.day3Selected ? context.getResources().getDrawable(R.drawable.schedule_cell_selected_1) : context.getResources().getDrawable(R.drawable.day_background_2));
        holder.cell5.setBackground(row.day4Selected ? context.getResources().getDrawable(R.drawable.schedule_cell_selected_1) : context.getResources().getDrawable(R.drawable.day_background_1));
        holder.cell6.setBackground(row.day5Selected ? context.getResources().getDrawable(R.drawable.schedule_cell_selected_1) : context.getResources().getDrawable(R.drawable.day_background_2));
        holder.cell7.setBackground(row.day6Selected ? context.getResources().getDrawable(R.drawable.schedule_cell_selected_1) : context.getResources().getDrawable(R.drawable.day_background_1));
        // bindItem runs after the backgrounds above and, for empty slots and activityType 1 to 4,
        // sets the background again, replacing the selection highlight; the column-to-day order
        // matches the one in onClick.
        bindItem(holder, holder.cell1, holder.left1, holder.right1, holder.visibility1, row.day7Cell);
        bindItem(holder, holder.cell2, holder.left2, holder.right2, holder.visibility2, row.day1Cell);
        bindItem(holder, holder.cell3, holder.left3, holder.right3, holder.visibility3, row.day2Cell);
        bindItem(holder, holder.cell4, holder.left4, holder.right4, holder.visibility4, row.day3Cell);
        bindItem(holder, holder.cell5, holder.left5, holder.right5, holder.visibility5, row.day4Cell);
        bindItem(holder, holder.cell6, holder.left6, holder.right6, holder.visibility6, row.day5Cell);
        bindItem(holder, holder.cell7, holder.left7, holder.right7, holder.visibility7, row.day6Cell);
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int p) {
        // Every position uses the same row layout, so the view type p is not consulted;
        // attachToRoot is false because RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_schedule, parent, false);
        // Hands over the adapter's own list references, so holder and adapter work on one days
        // list.
        return new DayViewHolder(v, context, days, courses, exams, grades);
    }

    /**
     * Holds the views of one row. For column N, rightN is lessonCompleteMarkN, leftN is
     * lessonCompleteMarkNb and visibilityN is lessonCompleteMarkNc. As an inner class it reads the
     * adapter's mode and categories and writes the adapter's selectedLesson, so one selectedLesson is
     * shared by every row.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView dateLabel;
        TextView dayNumberLabel;
        TextView cell1;
        TextView cell2;
        TextView cell3;
        TextView cell4;
        TextView cell5;
        TextView cell6;
        TextView cell7;
        View right1;
        View left1;
        View right2;
        View left2;
        View right3;
        View left3;
        View right4;
        View left4;
        View right5;
        View left5;
        View right6;
        View left6;
        View right7;
        View left7;
        View visibility1;
        View visibility2;
        View visibility3;
        View visibility4;
        View visibility5;
        View visibility6;
        View visibility7;
        /**
         * These shadow the adapter's fields of the same names, so onClick uses the holder's
         * copies; mode and categories have no such field and are read from the adapter.
         */
        Context context;
        List<DaySchedule> days;
        List<Category> courses;
        List<Exam> exams;
        List<Group> grades;

        /**
         * Looks up all views once per holder; each id must exist in list_row_schedule or the casts
         * and later calls fail.
         */
        public DayViewHolder(View v, Context context, List<DaySchedule> days, List<Category> courses, List<Exam> exams, List<Group> grades) {
            super(v);
            dateLabel = (TextView) v.findViewById(R.id.MonthName);
            dayNumberLabel = (TextView) v.findViewById(R.id.DayDate);
            cell1 = (TextView) v.findViewById(R.id.search1);
            cell2 = (TextView) v.findViewById(R.id.search2);
            cell3 = (TextView) v.findViewById(R.id.search3);
            cell4 = (TextView) v.findViewById(R.id.search4);
            cell5 = (TextView) v.findViewById(R.id.search5);
            cell6 = (TextView) v.findViewById(R.id.search6);
            cell7 = (TextView) v.findViewById(R.id.search7);
            right1 = v.findViewById(R.id.lessonCompleteMark1);
            left1 = v.findViewById(R.id.lessonCompleteMark1b);
            right2 = v.findViewById(R.id.lessonCompleteMark2);
            left2 = v.findViewById(R.id.lessonCompleteMark2b);
            right3 = v.findViewById(R.id.lessonCompleteMark3);
            left3 = v.findViewById(R.id.lessonCompleteMark3b);
            right4 = v.findViewById(R.id.lessonCompleteMark4);
            left4 = v.findViewById(R.id.lessonCompleteMark4b);
            right5 = v.findViewById(R.id.lessonCompleteMark5);
            left5 = v.findViewById(R.id.lessonCompleteMark5b);
            right6 = v.findViewById(R.id.lessonCompleteMark6);
            left6 = v.findViewById(R.id.lessonCompleteMark6b);
            right7 = v.findViewById(R.id.lessonCompleteMark7);
            left7 = v.findViewById(R.id.lessonCompleteMark7b);
            visibility1 = v.findViewById(R.id.lessonCompleteMark1c);
            visibility2 = v.findViewById(R.id.lessonCompleteMark2c);
            visibility3 = v.findViewById(R.id.lessonCompleteMark3c);
            visibility4 = v.findViewById(R.id.lessonCompleteMark4c);
            visibility5 = v.findViewById(R.id.lessonCompleteMark5c);
            visibility6 = v.findViewById(R.id.lessonCompleteMark6c);
            visibility7 = v.findViewById(R.id.lessonCompleteMark7c);

            // The lists are the adapter's references, so clicks change the same DaySchedule rows
            // the adapter binds.
            this.context = context;
            this.days = days;
            this.courses = courses;
            this.exams = exams;
            this.grades = grades;

            // This holder is the single listener for all seven cells; onClick tells them apart by
            // view id.
            cell1.setOnClickListener(this);
            cell2.setOnClickListener(this);
            cell3.setOnClickListener(this);
            cell4.setOnClickListener(this);
            cell5.setOnClickListener(this);
            cell6.setOnClickListener(this);
            cell7.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // In edit mode a click toggles the cell's selection; otherwise it opens a dialog for the cell.
            if (WeeklySchedule.editMode) {
                // getAdapterPosition gives the row this holder currently shows, so a recycled
                // holder reads the right DaySchedule.
                DaySchedule row = days.get(getAdapterPosition());
                // Cell to dayOfWeek mapping on selection: cell1 is 7, and cell2 to cell7 are 1 to
                // 6. hour receives the row's hour.
                if (view.getId() == cell1.getId()) {
                    // Deselect: clears the row flag and the item's selected flag, resets dayOfWeek
                    // to 0 so bindItem treats the slot as blank, and records the row hour.
                    if (row.day7Selected) {
                        row.day7Selected = false;
                        // selectedLesson now refers to the row's own ScheduleItem, so the
                        // assignments below change row data, not a copy.
                        selectedLesson = row.day7Cell;
                        selectedLesson.dayOfWeek = 0;
                        selectedLesson.hour = row.hour;
                        row.day7Cell.selected = row.day7Selected;
                        if (!WeeklySchedule.selectedCells.equals(null)) {
                            // Matching entries are removed from selectedCells and
                            // selectedCellIndexes at the same index, keeping the two lists paired
                            // entry for entry.
                            for (int i = 0; i < WeeklySchedule.selectedCells.size(); i++) {
                                if (selectedLesson.dayOfWeek == WeeklySchedule.selectedCells.get(i).dayOfWeek &&
                                        selectedLesson.hour == WeeklySchedule.selectedCells.get(i).hour) {
                                    WeeklySchedule.selectedCells.remove(i);
                                    WeeklySchedule.selectedCellIndexes.remove(i);
                                }
                            }
                        }
                        // Cells 1, 3, 5 and 7 also clear their text on deselect; cells 2, 4 and 6
                        // only reset the background.
                        cell1.setText("");
                        cell1.setBackground(context.getResources().getDrawable(R.drawable.day_background_1));
                    } else {
                        // Select: sets both selected flags and writes the column's day number and
                        // the row hour into the item before it is added to the static lists.
                        row.day7Selected = true;
                        selectedLesson = row.day7Cell;
                        selectedLesson.dayOfWeek = 7;
                        selectedLesson.hour = row.hour;
                        row.day7Cell.selected = row.day7Selected;
                        // A completed item keeps its new selected flags but returns before it is
                        // added to the lists or highlighted.
                        if (row.day7Cell.completed)
                            return;
                        // The item and its row index are appended together, so position i in both
                        // lists describes the same click.
                        WeeklySchedule.selectedCells.add(selectedLesson);
                        WeeklySchedule.selectedCellIndexes.add(getAdapterPosition());
                        // Cells 1, 3, 5 and 7 use the first selected drawable; cells 2, 4 and 6
                        // use the second.
                        cell1.setBackground(context.getResources().getDrawable(R.drawable.schedule_cell_selected_1));
                    }
                } else if (view.getId() == cell2.getId()) {
                    // Same toggle for cell2, with day number 1.
                    if (row.day1Selected) {
                        row.day1Selected = false;
                        selectedLesson = row.day1Cell;
                        selectedLesson.dayOfWeek = 0;
                        selectedLesson.hour = row.hour;
                        row.day1Cell.selected = row.day1Selected;
                        if (!WeeklySchedule.selectedCells.equals(null)) {
                            for (int i = 0; i < WeeklySchedule.selectedCells.size(); i++) {
                                if (selectedLesson.dayOfWeek == WeeklySchedule.selectedCells.get(i).dayOfWeek &&
                                        selectedLesson.hour == WeeklySchedule.selectedCells.get(i).hour) {
                                    WeeklySchedule.selectedCells.remove(i);
                                    WeeklySchedule.selectedCellIndexes.remove(i);
                                }
                            }
                        }
                        cell2.setBackground(context.getResources().getDrawable(R.drawable.day_background_2));
                    } else {
                        row.day1Selected = true;
                        selectedLesson = row.day1Cell;
                        selectedLesson.dayOfWeek = 1;
                        selectedLesson.hour = row.hour;
                        row.day1Cell.selected = row.day1Selected;
                        if (row.day1Cell.completed)
                            return;
                        WeeklySchedule.selectedCells.add(selectedLesson);
                        WeeklySchedule.selectedCellIndexes.add(getAdapterPosition());
                        cell2.setBackground(context.getResources().getDrawable(R.drawable.schedule_cell_selected_2));
                    }
                } else if (view.getId() == cell3.getId()) {
                    // Same toggle for cell3, with day number 2.
                    if (row.day2Selected) {
                        row.day2Selected = false;
                        selectedLesson = row.day2Cell;
                        selectedLesson.dayOfWeek = 0;
                        selectedLesson.hour = row.hour;
                        row.day2Cell.selected = row.day2Selected;
                        if (!WeeklySchedule.selectedCells.equals(null)) {
                            for (int i = 0; i < WeeklySchedule.selectedCells.size(); i++) {
                                if (selectedLesson.dayOfWeek == WeeklySchedule.selectedCells.get(i).dayOfWeek &&
                                        selectedLesson.hour == WeeklySchedule.selectedCells.get(i).hour) {
                                    WeeklySchedule.selectedCells.remove(i);
                                    WeeklySchedule.selectedCellIndexes.remove(i);
                                }
                            }
                        }
                        cell3.setText("");
                        cell3.setBackground(context.getResources().getDrawable(R.drawable.day_background_1));
                    } else {
                        row.day2Selected = true;
                        selectedLesson = row.day2Cell;
                        selectedLesson.dayOfWeek = 2;
                        selectedLesson.hour = row.hour;
                        row.day2Cell.selected = row.day2Selected;
                        if (row.day2Cell.completed)
                            return;
                        WeeklySchedule.selectedCells.add(selectedLesson);
                        WeeklySchedule.selectedCellIndexes.add(getAdapterPosition());
                        cell3.setBackground(context.getResources().getDrawable(R.drawable.schedule_cell_selected_1));
                    }
                } else if (view.getId() == cell4.getId()) {
                    // Same toggle for cell4, with day number 3.
                    if (row.day3Selected) {
                        row.day3Selected = false;
                        selectedLesson = row.day3Cell;
                        selectedLesson.dayOfWeek = 0;
                        selectedLesson.hour = row.hour;
                        row.day3Cell.selected = row.day3Selected;
                        if (!WeeklySchedule.selectedCells.equals(null)) {
                            for (int i = 0; i < WeeklySchedule.selectedCells.size(); i++) {
                                if (selectedLesson.dayOfWeek == WeeklySchedule.selectedCells.get(i).dayOfWeek &&
                                        selectedLesson.hour == WeeklySchedule.selectedCells.get(i).hour) {
                                    WeeklySchedule.selectedCells.remove(i);
                                    WeeklySchedule.selectedCellIndexes.remove(i);
                                }
                            }
                        }
                        cell4.setBackground(context.getResources().getDrawable(R.drawable.day_background_2));
                    } else {
                        row.day3Selected = true;
                        selectedLesson = row.day3Cell;
                        selectedLesson.dayOfWeek = 3;
                        selectedLesson.hour = row.hour;
                        row.day3Cell.selected = row.day3Selected;
                        if (row.day3Cell.completed)
                            return;
                        WeeklySchedule.selectedCells.add(selectedLesson);
                        WeeklySchedule.selectedCellIndexes.add(getAdapterPosition());
                        cell4.setBackground(context.getResources().getDrawable(R.drawable.schedule_cell_selected_2));
                    }
                } else if (view.getId() == cell5.getId()) {
                    // Same toggle for cell5, with day number 4.
                    if (row.day4Selected) {
                        row.day4Selected = false;
                        selectedLesson = row.day4Cell;
                        selectedLesson.dayOfWeek = 0;
                        selectedLesson.hour = row.hour;
                        row.day4Cell.selected = row.day4Selected;
                        if (!WeeklySchedule.selectedCells.equals(null)) {
                            for (int i = 0; i < WeeklySchedule.selectedCells.size(); i++) {
                                if (selectedLesson.dayOfWeek == WeeklySchedule.selectedCells.get(i).dayOfWeek &&
                                        selectedLesson.hour == WeeklySchedule.selectedCells.get(i).hour) {
                                    WeeklySchedule.selectedCells.remove(i);
                                    WeeklySchedule.selectedCellIndexes.remove(i);
                                }
                            }
                        }
                        cell5.setText("");
                        cell5.setBackground(context.getResources().getDrawable(R.drawable.day_background_1));
                    } else {
                        row.day4Selected = true;
                        selectedLesson = row.day4Cell;
                        selectedLesson.dayOfWeek = 4;
                        selectedLesson.hour = row.hour;
                        row.day4Cell.selected = row.day4Selected;
                        if (row.day4Cell.completed)
                            return;
                        WeeklySchedule.selectedCells.add(selectedLesson);
                        WeeklySchedule.selectedCellIndexes.add(getAdapterPosition());
                        cell5.setBackground(context.getResources().getDrawable(R.drawable.schedule_cell_selected_1));
                    }
                } else if (view.getId() == cell6.getId()) {
                    // Same toggle for cell6, with day number 5.
                    if (row.day5Selected) {
                        row.day5Selected = false;
                        selectedLesson = row.day5Cell;
                        selectedLesson.dayOfWeek = 0;
                        selectedLesson.hour = row.hour;
                        row.day5Cell.selected = row.day5Selected;
                        if (!WeeklySchedule.selectedCells.equals(null)) {
                            for (int i = 0; i < WeeklySchedule.selectedCells.size(); i++) {
                                if (selectedLesson.dayOfWeek == WeeklySchedule.selectedCells.get(i).dayOfWeek &&
                                        selectedLesson.hour == WeeklySchedule.selectedCells.get(i).hour) {
                                    WeeklySchedule.selectedCells.remove(i);
                                    WeeklySchedule.selectedCellIndexes.remove(i);
                                }
                            }
                        }
                        cell6.setBackground(context.getResources().getDrawable(R.drawable.day_background_2));
                    } else {
                        row.day5Selected = true;
                        selectedLesson = row.day5Cell;
                        selectedLesson.dayOfWeek = 5;
                        selectedLesson.hour = row.hour;
                        row.day5Cell.selected = row.day5Selected;
                        if (row.day5Cell.completed)
                            return;
                        WeeklySchedule.selectedCells.add(selectedLesson);
                        WeeklySchedule.selectedCellIndexes.add(getAdapterPosition());
                        cell6.setBackground(context.getResources().getDrawable(R.drawable.schedule_cell_selected_2));
                    }
                } else if (view.getId() == cell7.getId()) {
                    // Same toggle for cell7, with day number 6.
                    if (row.day6Selected) {
                        row.day6Selected = false;
                        selectedLesson = row.day6Cell;
                        selectedLesson.dayOfWeek = 0;
                        selectedLesson.hour = row.hour;
                        row.day6Cell.selected = row.day6Selected;
                        if (!WeeklySchedule.selectedCells.equals(null)) {
                            for (int i = 0; i < WeeklySchedule.selectedCells.size(); i++) {
                                if (selectedLesson.dayOfWeek == WeeklySchedule.selectedCells.get(i).dayOfWeek &&
                                        selectedLesson.hour == WeeklySchedule.selectedCells.get(i).hour) {
                                    WeeklySchedule.selectedCells.remove(i);
                                    WeeklySchedule.selectedCellIndexes.remove(i);
                                }
                            }
                        }
                        cell7.setText("");
                        cell7.setBackground(context.getResources().getDrawable(R.drawable.day_background_1));
                    } else {
                        row.day6Selected = true;
                        selectedLesson = row.day6Cell;
                        selectedLesson.dayOfWeek = 6;
                        selectedLesson.hour = row.hour;
                        row.day6Cell.selected = row.day6Selected;
                        if (row.day6Cell.completed)
                            return;
                        WeeklySchedule.selectedCells.add(selectedLesson);
                        WeeklySchedule.selectedCellIndexes.add(getAdapterPosition());
                        cell7.setBackground(context.getResources().getDrawable(R.drawable.schedule_cell_selected_1));
                    }
                }
            } else if (!WeeklySchedule.editMode) {
                // At most one of the two dialogs is created per click; whichever is non-null is
                // shown at the end.
                ScheduleEntryDialog entryDialog = null;
                ChoiceDialog choiceDialog = null;
                // Mode 2: every tapped cell whose item is not completed opens a
                // ScheduleEntryDialog for that item.
                if (mode == 2) {
                    DaySchedule row = days.get(getAdapterPosition());
                    // Placeholder kept only if the clicked view matches none of the seven cells.
                    ScheduleItem lesson = new ScheduleItem("");
                    // The labelled block lets an unmatched view jump past the hour assignment,
                    // leaving the placeholder's own dayOfWeek and hour.
                    matched:
                    {
                        if (view.getId() == cell1.getId()) {
                            lesson = row.day7Cell;
                            lesson.dayOfWeek = 7;
                        } else if (view.getId() == cell2.getId()) {
                            lesson = row.day1Cell;
                            lesson.dayOfWeek = 1;
                        } else if (view.getId() == cell3.getId()) {
                            lesson = row.day2Cell;
                            lesson.dayOfWeek = 2;
                        } else if (view.getId() == cell4.getId()) {
                            lesson = row.day3Cell;
                            lesson.dayOfWeek = 3;
                        } else if (view.getId() == cell5.getId()) {
                            lesson = row.day4Cell;
                            lesson.dayOfWeek = 4;
                        } else if (view.getId() == cell6.getId()) {
                            lesson = row.day5Cell;
                            lesson.dayOfWeek = 5;
                        } else if (view.getId() == cell7.getId()) {
                            lesson = row.day6Cell;
                            lesson.dayOfWeek = 6;
                        } else {
                            break matched;
                        }
                        // hour is written for each matched column, so the item handed to the
                        // dialog carries both its day and its hour.
                        lesson.hour = row.hour;
                    }
                    // A completed item opens no dialog. Otherwise the item is added to
                    // selectedCells, and its row to selectedCellIndexes, before the dialog is built.
                    if (lesson.completed)
                        return;
                    WeeklySchedule.selectedCells.add(lesson);
                    WeeklySchedule.selectedCellIndexes.add(getAdapterPosition());
                    // The holder's context is cast to Activity here; the row position and
                    // categories travel with the item.
                    entryDialog = new ScheduleEntryDialog((Activity) context, lesson, courses, exams, grades, getAdapterPosition(), categories);
                    // A transparent window background leaves only the dialog's own layout visible
                    // instead of the default window frame.
                    entryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // entryDialog is assigned twice, so it is not effectively final and the
                    // anonymous listener must capture this copy instead.
                    ScheduleEntryDialog finalEntryDialog = entryDialog;
                    entryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs on every dismissal of the dialog, whatever closed it.
                            finalEntryDialog.handleCancel();
                        }
                    });
                } else if (mode == 1) {
                    // Mode 1: the cell is resolved the same way, but nothing is added to the
                    // static lists and completed items are not filtered out.
                    DaySchedule row = days.get(getAdapterPosition());
                    ScheduleItem lesson = new ScheduleItem("");
                    matched:
                    {
                        if (view.getId() == cell1.getId()) {
                            lesson = row.day7Cell;
                            lesson.dayOfWeek = 7;
                        } else if (view.getId() == cell2.getId()) {
                            lesson = row.day1Cell;
                            lesson.dayOfWeek = 1;
                        } else if (view.getId() == cell3.getId()) {
                            lesson = row.day2Cell;
                            lesson.dayOfWeek = 2;
                        } else if (view.getId() == cell4.getId()) {
                            lesson = row.day3Cell;
                            lesson.dayOfWeek = 3;
                        } else if (view.getId() == cell5.getId()) {
                            lesson = row.day4Cell;
                            lesson.dayOfWeek = 4;
                        } else if (view.getId() == cell6.getId()) {
                            lesson = row.day5Cell;
                            lesson.dayOfWeek = 5;
                        } else if (view.getId() == cell7.getId()) {
                            lesson = row.day6Cell;
                            lesson.dayOfWeek = 6;
                        } else {
                            break matched;
                        }
                        lesson.hour = row.hour;
                    }
                    // Only activityType 3 and 4 items open a ChoiceDialog; items of any other
                    // activityType open nothing in this mode.
                    if (lesson.activityType == 4 || lesson.activityType == 3) {

                        // Built with the same lists and row position as the entry dialog, but
                        // without categories.
                        choiceDialog = new ChoiceDialog((Activity) context, lesson, courses, exams, grades, getAdapterPosition(), 0);
                        choiceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
                // Showing comes after both branches, so each dialog is fully configured, including
                // its dismiss listener, before it appears.
                if (entryDialog != null)
                    entryDialog.show();
                else if (choiceDialog != null)
                    choiceDialog.show();
            }
        }
    }
}
