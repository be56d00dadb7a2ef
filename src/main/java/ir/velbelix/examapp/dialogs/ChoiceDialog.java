/*
 * Shows one scheduled plan item in a dialog with its type, title and completion status, and lets
 * the user mark it done or open the screen tied to it. The constructor only stores the host
 * activity, the plan and the lists. onCreate inflates the layout, binds the views and calls
 * updateViews, which fills them from the plan's activityType, title and hour. onClick either hands
 * a mark-done request back to the host chosen by viewMode or starts the category or exam screen.
 * The host must be a WeeklySchedule when viewMode is 0 and a DailyPlanShowcase when it is 1,
 * because onClick casts to those types.
 */
package ir.velbelix.examapp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.sdsmdg.tastytoast.TastyToast;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.activity.DailyPlanShowcase;
import ir.velbelix.examapp.activity.ExamExecute;
import ir.velbelix.examapp.activity.TabManagerActivity;
import ir.velbelix.examapp.activity.WeeklySchedule;
import ir.velbelix.examapp.model.Category;
import ir.velbelix.examapp.model.Exam;
import ir.velbelix.examapp.model.Group;
import ir.velbelix.examapp.model.ScheduleItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Defining a custom dialog
 */

public class ChoiceDialog extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemSelectedListener{
    /**
     * Host activity, used for string lookups, for starting ExamExecute and as the target of the
     * mark-done call.
     */
    Activity activity;
    List<Category> categories;
    List<Exam> exams;
    Button submitButton, closeButton, startButton;
    /**
     * The item being shown; its activityType, title, hour, date and category or exam codes drive
     * both the views and the buttons.
     */
    ScheduleItem plan;
    /**
     * Position of the plan in the host's schedule, passed back unchanged to markCellDone.
     */
    int index;
    int viewMode = 0; // 0 week   1 day
    /**
     * Stores references only; no view work happens until onCreate runs.
     */
    public ChoiceDialog(Activity context, ScheduleItem plan,
                        List<Category> categories, List<Exam> exams, List<Group> groups, int index,int viewMode ){
        super(context);
        this.activity = context;
        this.categories = categories;
        this.exams = exams;
        this.plan = plan;
        this.index = index;
        this.viewMode = viewMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_schedule_item_2);

        // These lookups need the layout set just above; done earlier they would return null.
        submitButton = (Button) findViewById(R.id.submit_btn);
        closeButton = (Button) findViewById(R.id.restart_btn);
        startButton = (Button) findViewById(R.id.StartButton);
        titleView = (TextView)findViewById(R.id.planTitle);
        typeLabel = (TextView)findViewById(R.id.typeLabel);
        hintView = (TextView)findViewById(R.id.hint);
        statusView = (TextView)findViewById(R.id.statusLabel);

        submitButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        startButton.setOnClickListener(this);

        // A completed plan has no mark-done button, so submit_btn can only fire for unfinished
        // items.
        if(plan.completed == true){
            submitButton.setVisibility(View.GONE);
        }
        // Runs last so that every view it touches is already bound.
        updateViews();
    }
    TextView statusView;
    TextView hintView;
    /**
     * Fills the labels from the plan. Only activityType 3, 4 and 6 set the type label, show the
     * hint and adjust the start button: 3 and 4 make it visible with the view and Start strings,
     * while 6 hides it but keeps its space. Other types leave the layout defaults.
     */
    private void updateViews(){
        switch (plan.activityType){
            case 0: //not set
                break;
            case 3:     // نمونه سوال
                typeLabel.setText(activity.getString(R.string.example));
                hintView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.VISIBLE);
                loadItems(index);
                startButton.setText(activity.getString(R.string.view));
                startButton.setVisibility(View.VISIBLE);
                break;
            case 4:     // شبیه سازی آزمون
                typeLabel.setText(activity.getString(R.string.simulate));
                hintView.setVisibility(View.VISIBLE);
                loadItems(index);
                startButton.setVisibility(View.VISIBLE);
                startButton.setText(activity.getString(R.string.Start));
                break;
            case 5:
                break;
            case 6:    // گزارش مطالعه
                typeLabel.setText(activity.getString(R.string.report));
                hintView.setVisibility(View.VISIBLE);
                loadItems(index);
                startButton.setVisibility(View.INVISIBLE);
                break;
            case 7:
                break;
            default:
                break;
        }
        // An empty or null title keeps whatever text the layout gives planTitle.
        if(!TextUtils.isEmpty(plan.title)){
            titleView.setText(plan.title);
        }
        if(plan.activityType == 3 && !TextUtils.isEmpty(plan.categoryParent) && plan.categoryCode != 0){
            for(int i=0;i<categories.size();i++){
                if(categories.get(i).code == plan.categoryCode &&
                        TextUtils.equals(categories.get(i).parent , plan.categoryParent)){
                    break;
                }
            }
        }else if(plan.activityType == 4 && plan.examCode != 0){
            for(int i=0;i<exams.size();i++){
                if(exams.get(i).code == plan.examCode){
                    break;
                }
            }
        }

        // Here plan.hour is read as a status code: 1, 2, 4 and 8 each pick a status string, and
        // any other value leaves statusLabel as it was. For example, hour 4 shows the perfect
        // string.
        switch (plan.hour){

            case 1:
                statusView.setText(activity.getString(R.string.not_done));
                break;
            case 2:
                statusView.setText(activity.getString(R.string.partly_done));
                break;
            case 4:
                statusView.setText(activity.getString(R.string.perfect));
                break;
            case 8:
                statusView.setText(activity.getString(R.string.best));
                break;
        }

    }

    TextView titleView;
    TextView typeLabel;
    /**
     * Type 3 gathers the category titles and type 4 the exam titles, each in list order; every
     * other type leaves the list empty.
     */
    private void loadItems(int type){
        ArrayList<String> list = new ArrayList<>();
        switch (type){
            case 3:     // نمونه سوال
                for(Category category1 : categories){
                    list.add(category1.title);
                }
                break;
            case 4:     // شبیه سازی آزمون
                for(Exam exam1 : exams){
                    list.add(exam1.title);
                }
                break;
            case 5:
                break;
            case 6:    // گزارش مطالعه
                break;
            case 7:
                break;
            default:
                break;
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.restart_btn:
                break;
            case R.id.submit_btn:

                // viewMode picks the host type for the cast: 0 for the weekly view, 1 for the
                // daily view. Any other value marks nothing, but the dialog still closes.
                if(viewMode == 0){
                    ((WeeklySchedule)activity).markCellDone(plan,index);
                }
                else if(viewMode == 1)
                {
                    ((DailyPlanShowcase)activity).markCellDone(plan,index);
                }
                break;
            case R.id.StartButton:
                Bundle bundle = new Bundle();

                    switch (plan.activityType){
                        case 0: //not set
                            return;
                        case 3:     // نمونه سوال
                            // The three bundles are merged into one set of extras, so
                            // TabManagerActivity receives Title, Code and CtgParent together.
                            Intent intent = new Intent(getContext(), TabManagerActivity.class);

                            Bundle bundle1 = new Bundle();
                            Bundle bundle2 = new Bundle();
                            Bundle bundle3 = new Bundle();

                            bundle2.putString("Title",plan.title);
                            bundle1.putInt("Code", plan.categoryCode);
                            bundle3.putString("CtgParent", plan.categoryParent);
                            intent.putExtras(bundle1);
                            intent.putExtras(bundle2);
                            intent.putExtras(bundle3);
                            getContext().startActivity(intent);
                            return;
                        case 4:     // شبیه سازی آزمون
                            // Date.toString gives the form "EEE MMM dd HH:mm:ss zzz yyyy", so
                            // after splitting on spaces index 2 is the day of month, 3 the time
                            // and 5 the year.
                            String[] components = String.valueOf(Calendar.getInstance().getTime()).split(" ");
                            String dayOfMonth = components[2];
                            String currentTime = components[3];
                            String currentYear = components[5];
                            String currentHour = currentTime.split(":")[0];
                            // plan.date must hold year/month/day as three slash-separated
                            // integers, or parseInt or the array index throws.
                            String[] planDateComponents = plan.date.split("/");
                            int year = Integer.parseInt(planDateComponents[0]),
                                month = Integer.parseInt(planDateComponents[1]),
                                day = Integer.parseInt(planDateComponents[2]);
                            // The exam opens when the plan is dated today and plan.hour is at or
                            // after the current hour, or when it is dated later. Example: today
                            // day 5 at hour 14. A plan on day 5 at hour 16 opens; a plan at hour
                            // 10 shows the toast. Dates compare as yyyyMMdd numbers.
                            int today = Integer.valueOf(currentYear) * 10000 + (Calendar.getInstance().get(Calendar.MONTH) + 1) * 100 + Integer.valueOf(dayOfMonth);
                            if( (year * 10000 + month * 100 + day == today &&
                                        plan.hour >= Integer.valueOf(currentHour)) ||
                                    (year * 10000 + month * 100 + day > today )){

                                // The exam screen gets the plan's date string and a Code of 0 in
                                // its extras.
                                Intent intent1 = new Intent(activity, ExamExecute.class);

                                intent1.putExtra("Date",plan.date);
                                bundle.putInt("Code", 0);
                                intent1.putExtras(bundle);
                                activity.startActivity(intent1);
                                return;
                            }

                            // Reached when the plan's date is before today, or is today with
                            // plan.hour earlier than the current hour.
                            TastyToast.makeText(getContext(), getContext().getString(R.string.ExamReady), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                            return;
                        default:
                            return;
                    }
            default:
                return;

        }
        dismiss();

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(parent.getId() == typeLabel.getId()){
            switch (position)
            {
                case 2:
                case 3:

                    hintView.setVisibility(View.VISIBLE);
                    loadItems(position);
                    break;
                default:
                    hintView.setVisibility(View.GONE);
                    if(position != 0){
                        titleView.requestFocus();
                    }

                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
