/*
 * Lets the user edit one weekly-schedule slot, held in the static session item. A type spinner
 * shows one of several forms: a free-text title, a grade → class → subject cascade, or a fixed
 * exam entry, each with hour-count, rest-type and rest-amount spinners. onCreate builds the
 * adapters, then restoreSelection pushes the item's saved values into the spinners. The selection
 * listeners fill each cascade step, and the pending*Position fields carry saved positions from one
 * listener to the next. On add or save, saveSelection validates and writes the choices into
 * session and, in the host's edit mode, into each WeeklySchedule.selectedCells entry. The item
 * then goes to the host WeeklySchedule activity, and ticked reminders are appended to DataStore's
 * reminders list.
 */
package ir.velbelix.examapp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.android.material.textfield.TextInputLayout;
import com.sdsmdg.tastytoast.TastyToast;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.activity.WeeklySchedule;
import ir.velbelix.examapp.data.DataStore;
import ir.velbelix.examapp.helper.PersianDateConverter;
import ir.velbelix.examapp.model.Category;
import ir.velbelix.examapp.model.Exam;
import ir.velbelix.examapp.model.Group;
import ir.velbelix.examapp.model.ReminderItem;
import ir.velbelix.examapp.model.ScheduleItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleEntryDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * The host must be a WeeklySchedule: onClick and handleCancel cast it to call fillCells,
     * addCell, cancelJob and resetEditMode.
     */
    Activity activity;
    /**
     * Static, so each new dialog replaces it, and the static addScheduleEntry reads whichever item
     * the latest dialog was built with. All edits are written straight into this object.
     */
    static ScheduleItem session;

    Button addButton, saveButton, cancelButton;
    TextView descriptionView;
    AppCompatSpinner typeSpinner, subjectSpinner, timeSpinner, statusSpinner, prioritySpinner, classSpinner, examSpinner, reminderSpinner;
    TextInputLayout inputLayout;
    CheckBox reminderCheckBox;
    LinearLayout detailsLayout;

    /**
     * The three pending positions use -1 for "nothing to restore"; restoreSelection sets them and
     * updateSpinnersForType and the exam listener consume them. selectedSubjectIndex is the
     * subject position the class listener selects once. hourCount is the hour-count spinner
     * position copied at save time.
     */
    int selectedSubjectIndex, hourCount, pendingExamPosition, pendingClassPosition, pendingTimePosition;
    /**
     * allSubjects holds subjects whose parent has three "_" segments ending in their class code.
     * extraSubjects holds classes whose parent's second segment is a grade code. filteredSubjects
     * holds the classes of the chosen grade, in classSpinner order.
     */
    List<Category> allSubjects, extraSubjects, filteredSubjects;
    List<Exam> allExams;
    List<Group> allGrades;
    /**
     * Mirrors the reminder spinner: 0 for its first item, 1 for its second. It is passed to
     * fillCells and decides the title prefix in saveSelection.
     */
    int rowPosition, reminderPosition = 0;
    private DataStore store;



    /**
     * The item lists are kept by reference, but categories is copied into a new list. Views exist
     * only after onCreate, so the constructor touches none of them.
     */
    public ScheduleEntryDialog(Activity activity, ScheduleItem item, List<Category> courses, List<Exam> exams, List<Group> grades, int rowPosition, List<Category> categories) {
        super(activity);

        this.activity = activity;
        allSubjects = courses;
        allExams = exams;
        allGrades = grades;
        session = item;
        this.rowPosition = rowPosition;
        extraSubjects = new ArrayList<>();
        extraSubjects.addAll(categories);
    }



    // Create Adapter for Spinners

    private ArrayAdapter<String> createSpinnerAdapter(Context context, ArrayList<String> items) {

        // Closed items use spinner_item; drop-down rows use spinner_dropdown_item, the same as in
        // createDropDownAdapter.
        ArrayAdapter<String> ad = new ArrayAdapter<>(context, R.layout.spinner_item, items);
        ad.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return ad;
    }



    // Update Spinners for specific items

    private void updateSpinnersForType(int position) {

        // Called from the type listener with position 2 or 3. The save button is shown only for an
        // item whose selected flag is false, and it is never hidden here.
        if (!session.selected) saveButton.setVisibility(View.VISIBLE);
        ArrayList<String> items;

        switch (position) {

            case 1:

                items = new ArrayList<>();
                subjectSpinner.setAdapter(createSpinnerAdapter(activity, items));

                break;

            case 2: {

                // The grade list is rebuilt on every type change. Setting it fires the exam
                // listener, which fills the class list and, through the class listener, the
                // subject list.
                items = new ArrayList<>();
                String[] examInfo;

                // The exam spinner lists every group in allGrades order. The exam listener indexes
                // allGrades by the selected position, so the two must stay in the same order.
                for (Group group : allGrades) {

                    items.add(group.title);
                }

                examSpinner.setAdapter(createSpinnerAdapter(activity, items));

                // A saved class-and-subject entry (restoreSelection found its subject): the
                // positions of its class and subject are counted, then its grade is selected, and
                // the exam and class listeners select the class and subject at those positions.
                if (position == 2 && pendingClassPosition != -1) {

                    // Splitting on "_" gives the grade code in segment 1 and the class code in
                    // segment 2; segments 0 and 1 joined again give the class's own parent. For
                    // example, "a_7_12" means grade 7, class 12, class parent "a_7".
                    String[] classInfo = session.categoryParent.split("_");

                    // Count the classes the exam listener lists for that grade, and the subjects
                    // the class listener lists for that class, before the saved ones.
                    pendingClassPosition = 0;
                    for (Category sbj : extraSubjects) {

                        // Example: classes (10, "a_7"), (5, "a_8"), (12, "a_7") with
                        // categoryParent "a_7_12". The first class counts, the second is another
                        // grade, and the third matches and stops the loop, giving 1. That is class
                        // 12's index in the grade-7 class list.
                        if (sbj.code == Integer.parseInt(classInfo[2]) && sbj.parent.equals(classInfo[0] + "_" + classInfo[1])) break;
                        if (sbj.parent.split("_")[1].equals(classInfo[1])) pendingClassPosition++;
                    }

                    selectedSubjectIndex = 0;
                    for (Category item : allSubjects) {

                        // Only subjects with the same parent are counted, so the result equals the
                        // saved subject's index in the list the class listener builds for that
                        // class.
                        if (item.code == session.categoryCode && item.parent.equals(session.categoryParent)) break;
                        if (item.parent.equals(session.categoryParent)) selectedSubjectIndex++;
                    }

                    // There is no break, so if several grades share the code the last one is
                    // selected. That selection fires the exam listener, which picks class
                    // pendingClassPosition; the class listener then picks subject
                    // selectedSubjectIndex.
                    for (int i = 0; i < allGrades.size(); i++) {

                        if (allGrades.get(i).code == Integer.parseInt(classInfo[1])) {

                            examSpinner.setSelection(i);
                        }
                    }

                    // Same mapping as restoreSelection: restBefore gives 2, restAfter gives 3,
                    // neither gives 1, and restBefore wins when both are set. saveSelection turns
                    // these positions back into the two flags.
                    statusSpinner.setSelection(1);
                    if (!session.restBefore) {

                        if (session.restAfter) {

                            statusSpinner.setSelection(3);
                        } else {

                            statusSpinner.setSelection(1);
                        }
                    } else {

                        statusSpinner.setSelection(2);
                    }
                }

            }
            break;

            case 3: {

                items = new ArrayList<>();
                // The exam type has one fixed subject entry, the night-exam string, which
                // saveSelection also stores as the title.
                items.add(getContext().getResources().getString(R.string.schedule_night_exam));
                subjectSpinner.setAdapter(createSpinnerAdapter(activity, items));

                if (position == 4 && pendingTimePosition != -1) {

                    subjectSpinner.setSelection(pendingTimePosition);
                    pendingTimePosition = -1;
                }

            }
            break;

            case 5:
                items = new ArrayList<>();

                for (Group group : allGrades) {

                    items.add(group.title);
                }

                examSpinner.setAdapter(createSpinnerAdapter(activity, items));

                if (position == 3 && pendingExamPosition != -1) {

                    String[] classInfo = session.categoryParent.split("_");
                    for (int i = 0; i < filteredSubjects.size(); i++) {

                        Category item = filteredSubjects.get(i);

                        if (item.code == Integer.parseInt(classInfo[2])) {

                            classSpinner.setSelection(i);
                        }
                    }

                    String[] subjectInfo2 = session.title.split(" ");
                    String title2 = subjectInfo2[subjectInfo2.length - 2] + " " + subjectInfo2[subjectInfo2.length - 1];
                    items = new ArrayList<>();

                    Category sbj = filteredSubjects.get(classSpinner.getSelectedItemPosition());

                    for (Group group : allGrades) {

                        if (sbj.code == Integer.parseInt(group.parent.split("_")[2])) {

                            items.add(group.title);
                        }
                    }

                    if (items.size() > 0) examSpinner.setAdapter(createSpinnerAdapter(activity, items));
                    if (position == 3 && pendingClassPosition != -1) {

                        String[] classInfo2 = session.categoryParent.split("_");

                        for (int i = 0; i < filteredSubjects.size(); i++) {

                            Category item = filteredSubjects.get(i);

                            if (item.code == Integer.parseInt(classInfo[2])) {

                                classSpinner.setSelection(i);
                            }
                        }

                        String[] subjectInfo3 = session.title.split(" ");
                        String title3 = subjectInfo3[subjectInfo3.length - 2] + " " + subjectInfo3[subjectInfo3.length - 1];

                        Category sbj2 = filteredSubjects.get(classSpinner.getSelectedItemPosition());

                        for (Category item : allSubjects) {

                            if (sbj.code == Integer.parseInt(item.parent.split("_")[2])) {

                                items.add(item.title);
                            }
                        }

                        if (items.size() > 0)
                            subjectSpinner.setAdapter(createSpinnerAdapter(activity, items));

                        for (int i = 0; i < items.size(); i++) {

                            if (subjectSpinner.getItemAtPosition(i).equals(title3)) {

                                subjectSpinner.setSelection(i);
                                selectedSubjectIndex = i;
                            }
                        }

                    }

                    for (int i = 0; i < items.size(); i++) {

                        if (classSpinner.getItemAtPosition(i).equals(title2)) {

                            classSpinner.setSelection(i);
                            pendingClassPosition = i;
                        }
                    }

                    statusSpinner.setSelection(1);
                    if (!session.restBefore) {

                        if (session.restAfter) {

                            statusSpinner.setSelection(3);
                        } else {

                            statusSpinner.setSelection(1);
                        }
                    } else {

                        statusSpinner.setSelection(2);
                    }
                }

                break;

            default:
                // Any other position leaves an empty subject list.
                subjectSpinner.setAdapter(createSpinnerAdapter(activity, new ArrayList<String>()));
                break;
        }

        // Cleared after every call, so a restore position here is used at most once.
        pendingExamPosition = -1;
    }



    // Create reminder

    private void scheduleReminder(int type, String subject, String firstTitle) {

        // Type 3 gives the internal-activity heading and type 4 the exam heading; any other type
        // leaves the heading null.
        String title = null;

        switch (type) {

            case 3:
                title = activity.getString(R.string.scheduleactivity_internal);
                break;

            case 4:
                title = activity.getString(R.string.scheduleactivity_exam);
                break;
        }

        // Each reminder gets a date label from gregorianToPersian applied to the stored date text.
        PersianDateConverter converter = new PersianDateConverter();

        // In edit mode one reminder is made per selected cell, from that cell's date and hour;
        // otherwise a single reminder is made for session.
        if (WeeklySchedule.editMode) {

            for (int i = 0; i < WeeklySchedule.selectedCells.size(); i++) {

                Calendar cal = Calendar.getInstance();
                ReminderItem reminder = new ReminderItem();

                // Dates are stored as "yyyy/MM/dd" text and split on "/". A date with fewer than
                // three parts throws ArrayIndexOutOfBoundsException, and a non-numeric part makes
                // parseInt throw.
                String[] DateArray = String.valueOf(WeeklySchedule.selectedCells.get(i).date).split("/");
                String year = DateArray[0];
                String month = DateArray[1];
                String day = DateArray[2];

                String[] timeStampArray = String.valueOf(Calendar.getInstance().getTime()).split(" ");
                String time = timeStampArray[3];
                timeStampArray = time.split(":");
                String hour = timeStampArray[0];
                String min = timeStampArray[1];
                String sec = timeStampArray[2];

                cal.set(Calendar.YEAR, Integer.parseInt(year));
                // Calendar months are 0-based, hence month - 1.
                cal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));

                // The reminder fires five minutes before the cell's hour: hour 9 gives 8:55:00.
                // Milliseconds keep their current value. Hour 0 gives -1, which the lenient
                // Calendar rolls back to 23:55 of the previous day.
                cal.set(Calendar.HOUR_OF_DAY, WeeklySchedule.selectedCells.get(i).hour - 1);
                cal.set(Calendar.MINUTE, 55);
                cal.set(Calendar.SECOND, 0);

                reminder.setValues(converter.gregorianToPersian(WeeklySchedule.selectedCells.get(i).date), title, firstTitle, subject, cal);
                // Only appended to the shared store; nothing here persists or schedules it.
                store.reminders.add(reminder);
            }

        } else if (!WeeklySchedule.editMode) {

            Calendar cal = Calendar.getInstance();
            String[] DateArray = String.valueOf(session.date).split("/");
            String year = DateArray[0];
            String month = DateArray[1];
            String day = DateArray[2];

            String[] timeStampArray = String.valueOf(Calendar.getInstance().getTime()).split(" ");
            String time = timeStampArray[3];
            timeStampArray = time.split(":");
            String hour = timeStampArray[0];
            String min   = timeStampArray[1];
            String sec   = timeStampArray[2];


            cal.set(Calendar.YEAR, Integer.parseInt(year));
            cal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));

            // Non-edit reminders use :50 instead: hour 9 gives 8:50:00, the same moment the save
            // button rebuilds for cancelJob.
            cal.set(Calendar.HOUR_OF_DAY, session.hour - 1);
            cal.set(Calendar.MINUTE, 50);
            cal.set(Calendar.SECOND, 0);

            String tempDate = converter.gregorianToPersian(session.date);
            ReminderItem reminder = new ReminderItem(tempDate, title, firstTitle, subject, cal);
            store.reminders.add(reminder);
        }
    }

    /**
     * Same as createSpinnerAdapter but with the disabled item layout; used for the time spinner in
     * edit mode.
     */
    private ArrayAdapter<String> createDropDownAdapter(Context context, ArrayList<String> items) {

        ArrayAdapter<String> ad = new ArrayAdapter<>(context, R.layout.spinner_item_disabled, items);
        ad.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return ad;
    }

    private void setupSpinners() { //initializing Spinners

        // The item order fixes activityType = position + 1: rest 1, other 2, internal 3, exam 4,
        // and the prompt at position 4 (value 5).
        ArrayList<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.scheduleactivity_rest));
        items.add(activity.getString(R.string.scheduleactivity_other));
        items.add(activity.getString(R.string.scheduleactivity_internal));
        items.add(activity.getString(R.string.scheduleactivity_exam));
        items.add(activity.getString(R.string.scheduleactivity_type));
        typeSpinner.setAdapter(createSpinnerAdapter(activity, items));
        // Starts on the prompt. handleCancel also returns here, and the type listener hides every
        // control for it.
        typeSpinner.setSelection(4); //first spinner

        items = new ArrayList<>();
        items.add(activity.getString(R.string.schedulehour_select));
        AppCompatSpinner spinner;
        ArrayAdapter<String> arrayAdapter;

        // Outside edit mode the hour count is picked from positions 1–4 and saved as hourCount. In
        // edit mode the spinner holds only the prompt and is disabled and tinted, so hourCount is
        // 0 and validateInput skips the hour check.
        if (!WeeklySchedule.editMode) {

            items.add(activity.getString(R.string.schedulehour_1));
            items.add(activity.getString(R.string.schedulehour_2));
            items.add(activity.getString(R.string.schedulehour_3));
            items.add(activity.getString(R.string.schedulehour_4));

            spinner = timeSpinner;
            arrayAdapter = createSpinnerAdapter(activity, items);

        } else {

            timeSpinner.setEnabled(false);
            timeSpinner.getBackground().setColorFilter(getContext().getResources().getColor(R.color.spinner_disabled_tint), PorterDuff.Mode.SRC_ATOP);//Color
            spinner = timeSpinner;
            arrayAdapter = createDropDownAdapter(activity, items);
        }

        spinner.setAdapter(arrayAdapter);

        // Status positions: 0 prompt, 1 no rest, 2 rest before, 3 rest after. saveSelection and
        // the status listener rely on these indexes.
        items = new ArrayList<>();
        items.add(activity.getString(R.string.scheduleresttype_select));
        items.add(activity.getString(R.string.scheduleresttype_norest));
        items.add(activity.getString(R.string.scheduleresttype_beforerest));
        items.add(activity.getString(R.string.scheduleresttype_afterrest));
        statusSpinner.setAdapter(createSpinnerAdapter(activity, items));

        // Position 0 is the prompt; positions 1–4 are stored directly as restAmount.
        items = new ArrayList<>();
        items.add(activity.getString(R.string.schedulerestamount_select));
        items.add(activity.getString(R.string.schedulerestamount_1));
        items.add(activity.getString(R.string.schedulerestamount_2));
        items.add(activity.getString(R.string.schedulerestamount_3));
        items.add(activity.getString(R.string.schedulerestamount_4));
        prioritySpinner.setAdapter(createSpinnerAdapter(activity, items));

        // Position 0 keeps the plain title; position 1 makes saveSelection prefix the title with
        // this second item's text and a space.
        items = new ArrayList<>();
        items.add("آموزشی");
        items.add("تست");
        reminderSpinner.setAdapter(createSpinnerAdapter(activity, items));
    }



    // Record an alarm key built from the session's date and hour

    public static void addScheduleEntry(int pos) {

        // The key has the form date:hour-1:pos, so hour 9 and pos 2 give "<date>:8:2". It reads
        // the static session, so a dialog must have been constructed first.
        WeeklySchedule.pendingAlarmIds.add(session.date + ":" + (session.hour - 1) + ":" + pos);

    }



    // Save pressed entry

    private boolean saveSelection() { //مشخصات آیتم انتخاب شده را در سشن ذخیره میکند

        // Nothing is written to session unless every check passes.
        if (validateInput()) {

            // Stored as position + 1, so the prompt maps to 5 and rest to 1.
            session.activityType = typeSpinner.getSelectedItemPosition() + 1;

            if (session.activityType == 3) {

                // The class spinner was filled from filteredSubjects in the same order, so its
                // position indexes this list directly.
                Category filteredSub = filteredSubjects.get(classSpinner.getSelectedItemPosition());
                Category sub = null;

                // The subject is matched by its full parent path and its title. There is no break,
                // so with duplicate titles the last match wins.
                for (int i = 0; i < allSubjects.size(); i++) {

                    if (allSubjects.get(i).parent.equals(filteredSub.parent + "_" + filteredSub.code)
                            && subjectSpinner.getSelectedItem().equals("" + allSubjects.get(i).title)) {

                        sub = allSubjects.get(i);
                    }
                }

                // reminderPosition 0 stores "class subject"; position 1 adds the test prefix.
                if (reminderPosition == 0) {

                    session.title = filteredSub.title + " " + sub.title;

                } else {

                    session.title = "تست " + filteredSub.title + " " + sub.title;
                }

                // This three-segment path is what restoreSelection and updateSpinnersForType split
                // to rebuild the cascade.
                session.categoryParent = filteredSub.parent + "_" + filteredSub.code;
                session.categoryCode = sub.code;

                // The selected cells get the same type, path and code, but their title is always
                // the unprefixed "class subject".
                if (WeeklySchedule.editMode && !WeeklySchedule.selectedCells.equals(null)) {

                    for (int i = 0; i < WeeklySchedule.selectedCells.size(); i++) {

                        WeeklySchedule.selectedCells.get(i).activityType = typeSpinner.getSelectedItemPosition() + 1;
                        WeeklySchedule.selectedCells.get(i).title = filteredSub.title + " " + sub.title;
                        WeeklySchedule.selectedCells.get(i).categoryParent = filteredSub.parent + "_" + filteredSub.code;
                        WeeklySchedule.selectedCells.get(i).categoryCode = sub.code;

                    }
                }

                session.examCode = 0;
                // The reminder body is the subject title, and the class title goes in as
                // firstTitle.
                if (reminderCheckBox.isChecked()) scheduleReminder(3, sub.title, filteredSub.title);

            } else if (session.activityType == 4) {

                // The exam type has no category, so the path and code are cleared to the same
                // empty values restoreSelection treats as "none".
                session.title = getContext().getString(R.string.schedule_night_exam);
                session.examCode = 0;
                session.categoryParent = "";
                session.categoryCode = 0;

                if (WeeklySchedule.editMode && !WeeklySchedule.selectedCells.equals(null)) {

                    for (int i = 0; i < WeeklySchedule.selectedCells.size(); i++) {

                        WeeklySchedule.selectedCells.get(i).activityType = typeSpinner.getSelectedItemPosition() + 1;
                        WeeklySchedule.selectedCells.get(i).title = getContext().getString(R.string.schedule_night_exam);
                        WeeklySchedule.selectedCells.get(i).examCode = 0;
                        WeeklySchedule.selectedCells.get(i).categoryParent = "";
                        WeeklySchedule.selectedCells.get(i).categoryCode = 0;
                    }
                }

                if (reminderCheckBox.isChecked()) scheduleReminder(4, getContext().getString(R.string.schedule_night_exam), "");

            } else {

                // Types 1, 2 and 5 take the typed description as the title.
                session.title = descriptionView.getText().toString();
                session.categoryParent = "";
                session.categoryCode = 0;
                session.examCode = 0;

                if (WeeklySchedule.editMode && !WeeklySchedule.selectedCells.equals(null)) {

                    for (int i = 0; i < WeeklySchedule.selectedCells.size(); i++) {

                        WeeklySchedule.selectedCells.get(i).activityType = typeSpinner.getSelectedItemPosition() + 1;
                        WeeklySchedule.selectedCells.get(i).title = descriptionView.getText().toString();
                        WeeklySchedule.selectedCells.get(i).categoryParent = "";
                        WeeklySchedule.selectedCells.get(i).categoryCode = 0;
                        WeeklySchedule.selectedCells.get(i).examCode = 0;

                    }
                }
            }

            // In edit mode this is 0, because the spinner holds only the prompt.
            hourCount = timeSpinner.getSelectedItemPosition();

            // Position 0 cannot reach here because validateInput rejects it, so both flags are
            // always set.
            switch (statusSpinner.getSelectedItemPosition()) {

                case 1:

                    session.restAfter = false;
                    session.restBefore = false;
                    break;

                case 2:

                    session.restAfter = false;
                    session.restBefore = true;
                    break;

                case 3:

                    session.restAfter = true;
                    session.restBefore = false;
                    break;

            }

            // Stored even for "no rest", as whatever position the hidden priority spinner holds.
            session.restAmount = prioritySpinner.getSelectedItemPosition();

            // Edit mode copies the same rest choice to every selected cell.
            if (WeeklySchedule.editMode && !WeeklySchedule.selectedCells.equals(null)) {

                for (int i = 0; i < WeeklySchedule.selectedCells.size(); i++) {


                    WeeklySchedule.selectedCells.get(i).restAmount = prioritySpinner.getSelectedItemPosition();

                    switch (statusSpinner.getSelectedItemPosition()) {

                        case 1:

                            WeeklySchedule.selectedCells.get(i).restAfter = false;
                            WeeklySchedule.selectedCells.get(i).restBefore = false;
                            break;

                        case 2:

                            WeeklySchedule.selectedCells.get(i).restAfter = false;
                            WeeklySchedule.selectedCells.get(i).restBefore = true;
                            break;

                        case 3:

                            WeeklySchedule.selectedCells.get(i).restAfter = true;
                            WeeklySchedule.selectedCells.get(i).restBefore = false;
                            break;
                    }
                }
            }

            return true;

        } else {

            return false;
        }
    }



    // Restore select entry

    private void restoreSelection() { //مشخصات قبلی آیتم را پس از باز کردن مجدد دایالوگ میچیند

        // Reset to -1 because int fields start at 0, which the listeners would read as a real
        // position to restore.
        pendingTimePosition = -1;
        pendingClassPosition = -1;
        pendingExamPosition = -1;

        // activityType 0 marks an empty item, whose type spinner stays on the prompt. Spinner
        // callbacks arrive on a later layout pass, so the type listener sees the pending positions
        // set below.
        if (session.activityType != 0)
            typeSpinner.setSelection(session.activityType - 1);
        if (!TextUtils.isEmpty(session.title)) descriptionView.setText(session.title);

        // Only entries with a non-empty path and a non-zero code are looked up, by code plus full
        // parent path.
        if ((session.activityType == 3 && !TextUtils.isEmpty(session.categoryParent) && session.categoryCode != 0)
                || (session.activityType == 4 && !TextUtils.isEmpty(session.categoryParent) && session.categoryCode != 0)) {

            for (int i = 0; i < allSubjects.size(); i++) {

                if (allSubjects.get(i).code == session.categoryCode
                        && TextUtils.equals(allSubjects.get(i).parent, session.categoryParent)) {

                    String[] classArray = allSubjects.get(i).parent.split("_");
                    // The third "_" segment of the subject's parent is the class code. Any value
                    // other than -1 marks a saved subject; updateSpinnersForType replaces it with
                    // the class's position in the class spinner.
                    pendingClassPosition = (Integer.parseInt(classArray[2])) - 1;
                    break;
                }
            }
        }

        // For activityType 5, the index of the saved exam code in allExams goes into
        // pendingTimePosition.
        if (session.activityType == 5 && session.examCode != 0) {

            for (int i = 0; i < allExams.size(); i++) {

                if (allExams.get(i).code == (session.examCode)) {

                    pendingTimePosition = i;
                    break;
                }
            }
        }

        // Any saved item selects the first hour-count entry; the saved count itself is not
        // restored.
        if (session.activityType != 0) timeSpinner.setSelection(1);

        // The status is always set to 1, 2 or 3 here, so a dialog never opens with the status
        // prompt selected.
        if (session.restBefore) statusSpinner.setSelection(2);
        else if (session.restAfter) statusSpinner.setSelection(3);
        else statusSpinner.setSelection(1);

        // restAmount 0 leaves the priority spinner on its prompt.
        if (session.restAmount != 0) prioritySpinner.setSelection(session.restAmount);
    }



    // Validate the newly created entry content

    private boolean validateInput() { //checking if the input values are valid

        // Each check runs even after an earlier one fails, so several error toasts can appear at
        // once.
        boolean isValid = true;

        // Internal (type 3) needs detailsLayout visible. The exam and class listeners hide it when
        // the chosen grade has no class or the class has no subject.
        if ((typeSpinner.getSelectedItemPosition() + 1 == 3 && detailsLayout.getVisibility() == View.GONE)) {

            TastyToast.makeText(activity, activity.getString(R.string.schedule_seterror_selectcourseParentcount), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            descriptionView.requestFocus();
            isValid = false;
        }

        // Other (2) and the prompt (5) need a typed title; rest, internal and exam do not.
        if (typeSpinner.getSelectedItemPosition() + 1 != 1
                && typeSpinner.getSelectedItemPosition() + 1 != 3
                && typeSpinner.getSelectedItemPosition() + 1 != 4
                && TextUtils.isEmpty(descriptionView.getText())) {

            TastyToast.makeText(activity, activity.getString(R.string.schedule_seterror_titlerequired), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            descriptionView.requestFocus();
            isValid = false;
        }

        // the day is fixed in edit mode, so it is only checked otherwise
        if (timeSpinner.getSelectedItemPosition() == 0 && !WeeklySchedule.editMode) {

            TastyToast.makeText(activity, activity.getString(R.string.schedule_seterror_selecthourcount), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            timeSpinner.requestFocus();
            isValid = false;
        }

        // No rest (1) needs no amount; rest before or after (2, 3) also need a priority position
        // other than 0.
        boolean result = true;

        if (statusSpinner.getSelectedItemPosition() == 0) {

            TastyToast.makeText(activity, activity.getString(R.string.schedule_seterror_selectresttype), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            statusSpinner.requestFocus();
            result = false;

        } else if (statusSpinner.getSelectedItemPosition() == 1) {

            result = true;

        } else if (prioritySpinner.getSelectedItemPosition() == 0) {

            TastyToast.makeText(activity, activity.getString(R.string.schedule_seterror_selectrestamount), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            prioritySpinner.requestFocus();
            result = false;
        }

        return isValid && result;
    }



    // Handle cancel action

    public void handleCancel() { //انصرف یا توقف بودن در حالت ویرایش

        // On the prompt there is nothing to clear, so the host's edit mode is reset and the dialog
        // closes. Otherwise the form is cleared and stays open.
        if (typeSpinner.getSelectedItemPosition() == 4) {

            ((WeeklySchedule) activity).resetEditMode();
            ScheduleEntryDialog.this.dismiss();

        } else {

            reminderSpinner.setVisibility(View.GONE);
            subjectSpinner.setVisibility(View.GONE);
            classSpinner.setVisibility(View.GONE);
            examSpinner.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);
            reminderCheckBox.setVisibility(View.GONE);
            statusSpinner.setVisibility(View.GONE);
            timeSpinner.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            // Returning to the prompt fires the type listener's position-4 branch, which hides the
            // remaining controls.
            typeSpinner.setSelection(4);

        }
    }



    @Override //OnClickListener
    public void onClick(View v) { //رویداد زدن دکمه های پایین دایالوگ

        // Both save paths return early on failed validation, leaving the dialog open; only a
        // successful add or save falls through to dismiss.
        switch (v.getId()) {

            case R.id.addBtn:

                // fillCells also receives reminderPosition, so the host learns which reminder item
                // was chosen.
                if (saveSelection()) {

                    ((WeeklySchedule) activity).fillCells(session, hourCount, rowPosition, reminderPosition);

                } else {

                    return;
                }

                break;

            case R.id.saveBtn: {

                // The save path hands the item to addCell, then cancels the job keyed by the
                // slot's reminder time.
                if (saveSelection()) {

                    ((WeeklySchedule) activity).addCell(session, hourCount, rowPosition);

                    // Rebuilds the Date.toString key of session.date at the hour before, :50:00.
                    // The month is made 0-based for Calendar, as in scheduleReminder.
                    String[] DateArray2 = session.date.split("/");
                    final int year2 = Integer.valueOf(DateArray2[0]);
                    final int month2 = Integer.valueOf(DateArray2[1]);
                    final int day2 = Integer.valueOf(DateArray2[2]);

                    Calendar cal2 = Calendar.getInstance();

                    // Example: hour 9 gives 8:50:00 on that day with seconds zeroed, the time
                    // scheduleReminder uses outside edit mode.
                    cal2.set(year2, month2 - 1, day2, session.hour - 1, 50, 0);

                    ((WeeklySchedule) activity).cancelJob(cal2.getTime().toString());

                } else {

                    return;
                }
            }

            break;

            case R.id.cancelBtn:
                // handleCancel decides by itself whether to dismiss, so this returns instead of
                // falling through.
                handleCancel();
                return;

            default:
                return;
        }

        ScheduleEntryDialog.this.dismiss();
    }


    @Override //تابع های ساخت
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, hence this order.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_schedule_entry);

        // The DataStore singleton holds the reminders list that scheduleReminder appends to.
        store = DataStore.getInstance();

        addButton = (Button) findViewById(R.id.addBtn);
        saveButton = (Button) findViewById(R.id.saveBtn);
        cancelButton = (Button) findViewById(R.id.cancelBtn);
        descriptionView = (TextView) findViewById(R.id.description);
        typeSpinner = (AppCompatSpinner) findViewById(R.id.activityTypeSpinner);
        subjectSpinner = (AppCompatSpinner) findViewById(R.id.SubjectSpinner);
        classSpinner = (AppCompatSpinner) findViewById(R.id.classSpinner);
        examSpinner = (AppCompatSpinner) findViewById(R.id.examSpinner);
        reminderSpinner = (AppCompatSpinner) findViewById(R.id.reminderSpinner);
        timeSpinner = (AppCompatSpinner) findViewById(R.id.dayTimeSpinner);
        statusSpinner = (AppCompatSpinner) findViewById(R.id.statusSpinner);
        prioritySpinner = (AppCompatSpinner) findViewById(R.id.prioritySpinner);
        inputLayout = (TextInputLayout) findViewById(R.id.inputLayoutDescription);
        reminderCheckBox = (CheckBox) findViewById(R.id.checkbox);
        detailsLayout = (LinearLayout) findViewById(R.id.detailsLayout);
        // The optional controls stay hidden until a type is chosen; the type listener shows the
        // ones each type needs.
        reminderSpinner.setVisibility(View.GONE);
        subjectSpinner.setVisibility(View.GONE);
        classSpinner.setVisibility(View.GONE);
        examSpinner.setVisibility(View.GONE);
        prioritySpinner.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
        reminderCheckBox.setVisibility(View.GONE);


        // In edit mode the hour count comes from the selected cells, so the spinner is hidden from
        // the start.
        if (WeeklySchedule.editMode) timeSpinner.setVisibility(View.GONE);

        selectedSubjectIndex = 0;

        // Adapters must exist before restoreSelection selects positions in them.
        setupSpinners();

        addButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        typeSpinner.setOnItemSelectedListener(this);

        statusSpinner.setOnItemSelectedListener(this);
        classSpinner.setOnItemSelectedListener(this);
        examSpinner.setOnItemSelectedListener(this);
        reminderSpinner.setOnItemSelectedListener(this);

        // Runs last, once the adapters and listeners are in place, so its selections reach the
        // listeners.
        restoreSelection();
    }


    @Override //OnItemSelected
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long lg) {

        // A type change first decides whether the reminder checkbox applies, then shows the
        // controls for that type.
        if (adapter.getId() == typeSpinner.getId()) { //مشخص کردن فعالبت

            Calendar cal = Calendar.getInstance();
            // The hour of day is taken from the current time and compared with session.hour below.
            int nowHour = cal.getTime().getHours();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            String s = sdf.format(cal.getTime());
            Date nowDate = null;

            try {

                nowDate = sdf.parse(s);
                Date slotDate = sdf.parse(session.date);

                // Example: at 14:xx on the slot's day, hour 15 shows the box and hour 14 does not;
                // any later day shows it. The branches below may hide it again.
                if ((nowDate.equals(slotDate) && nowHour < (session.hour)) || (nowDate.before(slotDate))) {

                    reminderCheckBox.setVisibility(View.VISIBLE);
                }

            } catch (ParseException e) {
                // An unparsable date only logs, leaving the checkbox as it was.
                e.printStackTrace();
            }

            // The prompt hides every input and the add button.
            if (position == 4) {

                subjectSpinner.setVisibility(View.GONE);
                examSpinner.setVisibility(View.GONE);
                classSpinner.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.GONE);
                reminderCheckBox.setVisibility(View.GONE);
                statusSpinner.setVisibility(View.GONE);
                timeSpinner.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);

            } else if (position == 2) {

                    // Choosing a real type disables and tints the type spinner and recolours the
                    // shown item's text.
                    typeSpinner.setEnabled(false);
                    typeSpinner.getBackground().setColorFilter(getContext().getResources().getColor(R.color.spinner_disabled_tint), PorterDuff.Mode.SRC_ATOP);//Color
                    String item = (String) adapter.getItemAtPosition(position);
                    ((TextView) adapter.getChildAt(0)).setTextColor(Color.parseColor("#FF4251BC"));
                    subjectSpinner.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.GONE);

                    // The grade list is filled before the cascade controls appear. In this branch
                    // the reminder checkbox is shown whatever the slot time.
                    updateSpinnersForType(position);

                    examSpinner.setVisibility(View.VISIBLE);
                    classSpinner.setVisibility(View.VISIBLE);
                    detailsLayout.setVisibility(View.VISIBLE);
                    statusSpinner.setVisibility(View.VISIBLE);
                    timeSpinner.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                    reminderCheckBox.setVisibility(View.VISIBLE);
                    reminderSpinner.setVisibility(View.VISIBLE);

            } else if (position == 3) {

                    typeSpinner.setEnabled(false);
                    typeSpinner.getBackground().setColorFilter(getContext().getResources().getColor(R.color.spinner_disabled_tint), PorterDuff.Mode.SRC_ATOP);//Color
                    ((TextView) adapter.getChildAt(0)).setTextColor(Color.parseColor("#FF4251BC"));
                    // Exam shows only the fixed subject entry, without the grade and class
                    // spinners.
                    subjectSpinner.setVisibility(View.VISIBLE);
                    detailsLayout.setVisibility(View.VISIBLE);
                    examSpinner.setVisibility(View.GONE);
                    classSpinner.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.GONE);

                    updateSpinnersForType(position);

                    statusSpinner.setVisibility(View.VISIBLE);
                    timeSpinner.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);

            } else if (position == 0) {

                    // Rest needs only the hour count, so the status spinner stays hidden while the
                    // add and save buttons are shown.
                    typeSpinner.setEnabled(false);
                    typeSpinner.getBackground().setColorFilter(getContext().getResources().getColor(R.color.spinner_disabled_tint), PorterDuff.Mode.SRC_ATOP);//Color
                    ((TextView) adapter.getChildAt(0)).setTextColor(Color.parseColor("#FF4251BC"));
                    subjectSpinner.setVisibility(View.GONE);
                    examSpinner.setVisibility(View.GONE);
                    classSpinner.setVisibility(View.GONE);
                    detailsLayout.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.GONE);
                    statusSpinner.setVisibility(View.GONE);
                    timeSpinner.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                    reminderCheckBox.setVisibility(View.GONE);
                    saveButton.setVisibility(View.VISIBLE);

                } else {

                    // The remaining type, other, shows the description field and focuses it for
                    // the required title.
                    typeSpinner.setEnabled(false);
                    typeSpinner.getBackground().setColorFilter(getContext().getResources().getColor(R.color.spinner_disabled_tint), PorterDuff.Mode.SRC_ATOP);//Color
                    ((TextView) adapter.getChildAt(0)).setTextColor(Color.parseColor("#FF4251BC"));
                    subjectSpinner.setVisibility(View.GONE);
                    examSpinner.setVisibility(View.GONE);
                    classSpinner.setVisibility(View.GONE);
                    detailsLayout.setVisibility(View.GONE);

                    inputLayout.setVisibility(View.VISIBLE);
                    descriptionView.requestFocus();
                    reminderCheckBox.setVisibility(View.GONE);

                    statusSpinner.setVisibility(View.VISIBLE);
                    timeSpinner.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                }

            if (WeeklySchedule.editMode) {


            } else {

            }
        } else if (adapter.getId() == statusSpinner.getId()) { //مشخص کردن میزان استراحت

            // An amount is asked for only with rest before or after, matching validateInput.
            if (position == 2 || position == 3) {

                prioritySpinner.setVisibility(View.VISIBLE);

            } else {

                prioritySpinner.setVisibility(View.GONE);
            }
        } else if (adapter.getId() == examSpinner.getId()) {

            // The exam spinner lists allGrades in order, so its position indexes allGrades
            // directly.
            ArrayList<String> items = new ArrayList<>();
            Group exam = allGrades.get(examSpinner.getSelectedItemPosition());

            if (filteredSubjects != null) {

                // The same list object is refilled, because saveSelection and the class listener
                // index it by class spinner position.
                filteredSubjects.clear();

            } else {

                filteredSubjects = new ArrayList<>();
            }

            // A class belongs to the grade when the second "_" segment of its parent equals the
            // grade code.
            for (Category subject : extraSubjects) {

                String[] classArray = subject.parent.split("_");

                if (exam.code == Integer.parseInt(classArray[1])) {

                    filteredSubjects.add(subject);
                }
            }

            for (Category subject : filteredSubjects) {

                String[] classArray = subject.parent.split("_");
                if (exam.code == Integer.parseInt(classArray[1])) items.add(subject.title);
            }

            if (items.size() > 0) {

                classSpinner.setVisibility(View.VISIBLE);
                detailsLayout.setVisibility(View.VISIBLE);
                classSpinner.setAdapter(createSpinnerAdapter(activity, items));
                // Selecting the first class, or the class of a restored entry, fills the subject
                // spinner through the class listener.
                classSpinner.setSelection(pendingClassPosition != -1 ? pendingClassPosition : 0);
                pendingClassPosition = -1;

            } else {

                // An empty grade hides the cascade, which makes validateInput reject an internal
                // entry.
                classSpinner.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.GONE);
            }
        } else if (adapter.getId() == classSpinner.getId()) {

            ArrayList<String> items = new ArrayList<>();
            // The class spinner position indexes filteredSubjects, filled in the same order by the
            // exam listener.
            Category sub = filteredSubjects.get(classSpinner.getSelectedItemPosition());

            for (Category subject : allSubjects) {

                // A subject's parent is its class's parent plus "_" plus the class code: class
                // ("a_7", 12) gives "a_7_12".
                String p = sub.parent + "_" + sub.code;

                if (p.equals(subject.parent)) items.add(subject.title);
            }

            if (items.size() > 0) {

                subjectSpinner.setVisibility(View.VISIBLE);
                detailsLayout.setVisibility(View.VISIBLE);
                subjectSpinner.setAdapter(createSpinnerAdapter(activity, items));
                // The subject selection is restored from selectedSubjectIndex, which is 0 unless
                // an earlier type change set it; it is used once.
                subjectSpinner.setSelection(selectedSubjectIndex);
                selectedSubjectIndex = 0;

            } else {

                subjectSpinner.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.GONE);
            }
        } else if (adapter.getId() == reminderSpinner.getId()) {

            // Read in saveSelection for the title prefix and passed to fillCells.
            reminderPosition = reminderSpinner.getSelectedItemPosition();
        }
    }

    @Override //OnItemNotSelected
    public void onNothingSelected(AdapterView<?> adapterView) {
        //nothing is selected
    }
}
