/*
 * Lists lesson sessions with a buy button. When timed is set, a tap on the row opens either a live
 * lesson or its recorded video, depending on the current date and time. Binding fills the texts,
 * picks the background by timed and hides the button for paid lessons; the buy button starts
 * ChooseBank with the lesson's invoice details. The row handler splits the lesson's date and time
 * and compares them with today's date after it passes through
 * PersianDateConverter.gregorianToPersian. It then calls launchLesson or launchVideo, or shows a
 * notice.
 */
package ir.velbelix.examapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sdsmdg.tastytoast.TastyToast;

import ir.velbelix.examapp.R;
import ir.velbelix.examapp.activity.ChooseBank;
import ir.velbelix.examapp.activity.LahzeNegarActivity;
import ir.velbelix.examapp.activity.VideoPlayerActivity;
import ir.velbelix.examapp.helper.PersianDateConverter;
import ir.velbelix.examapp.model.LessonItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionHolder> {

    List<LessonItem> items;
    /**
     * Also decides whether a row tap does anything: when false, a tap on the row opens nothing.
     */
    boolean timed;
    Context context;

    public SessionAdapter(List<LessonItem> items, boolean timed, Context context) {
        this.items = items;
        this.timed = timed;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final SessionHolder holder, final int i) {
        // The lesson title goes into dateView, and its date and time go into titleView.
        holder.dateView.setText(items.get(i).getTitle());
        holder.titleView.setText(items.get(i).getDateTime());
        holder.priceView.setText(items.get(i).getPrice());
        holder.layout.setBackground((timed ?
                context.getResources().getDrawable(R.drawable.colorB1SubmitButton) :
                context.getResources().getDrawable(R.drawable.session_item_background)));
        // Paid lessons hide the buy button; a recycled row shows it again for an unpaid one.
        if (items.get(i).isPaid())
            holder.button.setVisibility(View.INVISIBLE);
        else
            holder.button.setVisibility(View.VISIBLE);

        // The handlers are set again on each bind and capture the bound position i, so they act on
        // the item this row currently shows.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChooseBank.class);
                Bundle bundle = new Bundle();

                // Mode 1 and mediatype 2 are fixed here for every lesson, unlike the media list,
                // which passes each item's own values.
                bundle.putLong("invoiceCode", items.get(i).getMediaCode());
                bundle.putDouble("prepaid", items.get(i).getPrepaid());
                bundle.putString("title",items.get(i).getTitle());
                bundle.putString("MediaLink",items.get(i).getMediaLink());
                bundle.putInt("mode",1);
                bundle.putInt("mediatype",2);
                bundle.putBoolean("showBtn",true);
                // The new-task flag lets this start work from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timed) {
                    String lessonDateTime = items.get(i).getDateTime();
                    // getDateTime must hold "yyyy/MM/dd HH:mm"; without a time part, dateTimeParts[1]
                    // throws.
                    String[] dateTimeParts = lessonDateTime.split("\\s+");
                    String date = dateTimeParts[0];
                    String timeOfLesson = dateTimeParts[1];
                    Calendar calendar = Calendar.getInstance();

                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                    // Today's date is formatted as yyyy/MM/dd and passed to PersianDateConverter.
                    // The result is parsed with the same pattern as the lesson's date, so both
                    // sides are compared in one shape.
                    String todayDate = (new PersianDateConverter()).gregorianToPersian(dateFormat.format(calendar.getTime()));
                    // Only hours and minutes are kept, so two times in the same minute compare as
                    // equal.
                    String now = timeFormat.format(calendar.getTime());
                    String videoLink = items.get(i).getMediaLink();

                    long mediaCode = items.get(i).getMediaCode();
                    try {
                        // before the lesson: notice; within two hours after its start: live lesson; later: recorded video
                        if (dateFormat.parse(todayDate).before(dateFormat.parse(date)))
                            TastyToast.makeText(context, context.getString(R.string.comming_video), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                        else
                        if (dateFormat.parse(todayDate).equals(dateFormat.parse(date))) {
                            Calendar liveEnd = Calendar.getInstance();
                            liveEnd.setTime(dateTimeFormat.parse(items.get(i).getDateTime()));
                            // The live window ends two hours after the start, compared as a date
                            // and time so that a lesson at 22:00 or later stays live past midnight.
                            // For a lesson at 18:30: at 19:00 the live lesson opens, and from 20:30
                            // the recorded video plays.
                            liveEnd.add(Calendar.HOUR, 2);

                            // On the lesson's day the times are compared to the minute. For a
                            // lesson at 18:30, a tap at 18:29 shows the notice, and a tap at 18:30
                            // opens the live lesson.
                            if (timeFormat.parse(now).before(timeFormat.parse(timeOfLesson))) {
                                TastyToast.makeText(context, context.getString(R.string.comming_video), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                            } else if (timeFormat.parse(timeOfLesson).equals(timeFormat.parse(now))) {
                                launchLesson(videoLink, mediaCode);
                            } else if (timeFormat.parse(now).after(timeFormat.parse(timeOfLesson))) {
                                // The current moment is rebuilt as "date time" in the lesson's own
                                // pattern so it can be compared with liveEnd.
                                if (dateTimeFormat.parse(todayDate + " " + now).before(liveEnd.getTime())) {
                                    launchLesson(videoLink, mediaCode);
                                } else {
                                    launchVideo(videoLink);
                                }
                            } else {
                                launchVideo(videoLink);
                            }
                        } else if (dateFormat.parse(todayDate).after(dateFormat.parse(date))) {
                            launchVideo(videoLink);
                        } else {
                            launchLesson(videoLink, mediaCode);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void launchVideo(String videoLink) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        // The complete_server_api string is put in front of the stored link, whereas launchLesson
        // passes the link unchanged.
        bundle.putString("mediaLink", context.getString(R.string.complete_server_api) + videoLink);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void launchLesson(String videoLink, long mediaCode) {
        // The link goes under "url" and the media code under "mc". No new-task flag is added, so
        // the context must be an Activity for this start to succeed.
        Intent intent = new Intent(context, LahzeNegarActivity.class);
        intent.putExtra("url", videoLink);
        intent.putExtra("mc", mediaCode);
        context.startActivity(intent);
    }

    @Override
    public SessionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.session_list_item, parent, false);
        return new SessionHolder(v);
    }

    public class SessionHolder extends RecyclerView.ViewHolder {
        TextView titleView, dateView, priceView;
        RelativeLayout layout;
        Button button;

        public SessionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_view);
            dateView = itemView.findViewById(R.id.date_view);
            layout = itemView.findViewById(R.id.main_layout);
            button = itemView.findViewById(R.id.buy);
            priceView = itemView.findViewById(R.id.price_tv);
        }
    }

}
