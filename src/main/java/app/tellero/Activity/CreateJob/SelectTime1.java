/*
 * Shows a calendar and a grid of nineteen hourly time entries so the user can pick one date and
 * one or more entries. The pick is handed back through the public static fields, since every
 * result intent is empty. onCreate builds the views, fills the list, applies the date rules in
 * setDisabledTime, and wires the listeners. Those rules run again whenever a date is picked.
 * Because the statics outlive the activity, values left from an earlier visit are restored on the
 * next launch. Accept sets time and finishes with RESULT_OK; cancel, the cross and back clear time
 * and dateglobal and finish with RESULT_CANCELED.
 */
package app.tellero.Activity.CreateJob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.tellero.Adapter.TimeListAdapter;
import app.tellero.Model.SelectTImeModel;
import app.tellero.R;
import app.tellero.Utils.Constant;

import com.stacktips.view.CalendarListener;
import com.stacktips.view.CustomCalendarView;
import com.stacktips.view.DayDecorator;
import com.stacktips.view.DayView;
import com.stacktips.view.utils.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SelectTime1 extends AppCompatActivity {

    /**
     * Backing list for the grid. The adapter is built on this same list, so a change here followed
     * by notifyDataSetChanged redraws the grid.
     */
    ArrayList<SelectTImeModel> settimeList;
    StringBuilder builder;
    /**
     * dateglobal holds the picked date as "MMM dd", for example "Mar 05" in an English locale. A
     * non-empty timeSlot limits the enabled entries at startup to that slot name.
     */
    public static String dateglobal = "", timeSlot = "";
    /**
     * The picked date as "yyyy-MM-dd". It feeds the date rules, the past-date check on accept, and
     * the decorator's highlight.
     */
    public static String formattedDate = "";
    public static String year;
    public static String monthNumber = "", day = "";
    public static String type = "";
    /**
     * Comma-joined names of the selected entries, filled on accept.
     */
    public static String time = "";
    TimeListAdapter timeListAdapter;
    CustomCalendarView calendarView;
    TextView cancelbtn_select_time, acceptbtn_select_time, calender_blockview;
    ImageView cross_btn_selecttime;
    public SimpleDateFormat dateformat;
    GridView gridview_selecttime;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time1);
        // initView creates settimeList and the adapter, so it must run before setTimeList and
        // setDisabledTime touch them.
        initView();

        setTimeList();

        // A date kept from an earlier launch is reused together with timeSlot. Otherwise today is
        // stored, so the decorator and the accept check have a date to compare.
        if (!formattedDate.equalsIgnoreCase(""))
            setDisabledTime(formattedDate,timeSlot);
        else {
            formattedDate = Constant.GetCurrentDate("yyyy-MM-dd");
            setDisabledTime(Constant.GetCurrentDate("yyyy-MM-dd"),timeSlot);
        }
        calendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date) {
                // For the fifth of March, day is "05", monthNumber "03" and dateglobal "Mar 05" in
                // an English locale.
                day = (String) DateFormat.format("dd", date);
                String month = (String) DateFormat.format("MMM", date);
                monthNumber = (String) DateFormat.format("MM", date);
                year = (String) DateFormat.format("yyyy", date);
                dateglobal = month + " " + day;

                formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);

                // An empty slot is passed, so tapping a day drops any timeSlot restriction and
                // only the date rules apply.
                setDisabledTime(formattedDate,"");

            }

            @Override
            public void onMonthChanged(Date date) {
                // Changing the month keeps the picked date, with formattedDate, day, month, year
                // and dateglobal unchanged, and applies the date rules to it again.
                setDisabledTime(formattedDate,"");
            }
        });

        gridview_selecttime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped entry flips its selection, and only if it is enabled. A tap on a
                // disabled entry changes nothing, and several entries can be selected at once.
                for (int i = 0; i < settimeList.size(); i++) {
                    if (!settimeList.get(i).isDisable()) {
                        if (i == position) {
                            if (settimeList.get(i).isselected())
                                settimeList.get(i).setIsselected(false);
                            else
                                settimeList.get(i).setIsselected(true);

                        }
                    }
                }

                timeListAdapter.notifyDataSetChanged();
            }
        });

        cancelbtn_select_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only time and dateglobal are cleared. formattedDate, day, monthNumber and year
                // keep their values for the next launch.
                time = "";
                dateglobal = "";
                Intent mIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, mIntent);
                finish();
            }
        });

        acceptbtn_select_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The builder is reused across taps, so it is cleared before collecting, and time
                // with it. Selected names are joined with commas, for example "5 - 6 AM,6 - 7 AM,".
                builder.setLength(0);
                time = "";
                for (int i = 0; i < settimeList.size(); i++) {
                    if (settimeList.get(i).isselected()) {
                        builder.append(settimeList.get(i).getName() + ",");
                    }
                }

                // This drops the trailing comma. If nothing is selected, time stays empty.
                if (!builder.toString().equalsIgnoreCase("")) {
                    time = builder.toString().substring(0, builder.toString().length() - 1);
                }

                // Checks run in order: time first, then date. On a fresh launch dateglobal stays
                // empty until a day is tapped, even though formattedDate is already set to today.
                if (time.equalsIgnoreCase(""))
                    Toast.makeText(SelectTime1.this, "Please select a time segment", Toast.LENGTH_SHORT).show();
                else if (dateglobal.equalsIgnoreCase(""))
                    Toast.makeText(SelectTime1.this, "Please select a Date", Toast.LENGTH_SHORT).show();
                else {

                    // The same comparison, in the same argument order, that makes setDisabledTime
                    // disable every entry. When it is true, the date is refused here.
                    boolean pastDate = Constant.checktimings(formattedDate, Constant.GetCurrentDate("yyyy-MM-dd"), "yyyy-MM-dd");

                    if (pastDate)
                        Toast.makeText(SelectTime1.this, "This is not a valid date", Toast.LENGTH_SHORT).show();
                    else {
                        Intent mIntent = new Intent();
                        // No extras are attached; the caller gets the pick from the static fields.
                        setResult(Activity.RESULT_OK, mIntent);
                        finish();
                    }
                }
            }
        });

        cross_btn_selecttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                time = "";
                dateglobal = "";
                Intent mIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, mIntent);
                finish();
            }
        });
    }

    /**
     * Creates the views and the adapter, restores a stored date, and sets up the calendar's look.
     */
    void initView() {
        settimeList = new ArrayList<>();
        builder = new StringBuilder();
        dateformat = new SimpleDateFormat();
        calendarView = findViewById(R.id.calendar_view);
        gridview_selecttime = findViewById(R.id.gridview_selecttime);
        cancelbtn_select_time = findViewById(R.id.cancelbtn_select_time);
        acceptbtn_select_time = findViewById(R.id.acceptbtn_select_time);
        cross_btn_selecttime = findViewById(R.id.cross_btn_selecttime);
        calender_blockview = findViewById(R.id.calender_blockview);

        timeListAdapter = new TimeListAdapter(SelectTime1.this, R.layout.child_select_time, settimeList);
        gridview_selecttime.setAdapter(timeListAdapter);

        // If any of the three statics is non-empty, day, month, year and dateglobal are rebuilt
        // from formattedDate. A parse failure is only printed, and the fields keep their earlier
        // values.
        if (!time.equalsIgnoreCase("") || !dateglobal.equalsIgnoreCase("") || !formattedDate.equalsIgnoreCase("")) {
            try {
                Date date = Constant.DATEFORMAT.parse(formattedDate);

                day = (String) DateFormat.format("dd", date);
                String month = (String) DateFormat.format("MMM", date);
                monthNumber = (String) DateFormat.format("MM", date);
                year = (String) DateFormat.format("yyyy", date);
                dateglobal = month + " " + day;
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                cal.setTime(date);
                // The calendar jumps to the stored month only when the launching intent's
                // "isDecor" extra is "yes" in any letter case.
                if ("yes".equalsIgnoreCase(getIntent().getStringExtra("isDecor")))
                    calendarView.refreshCalendar(cal);

            } catch (Exception e) {
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                e.printStackTrace();
            }
        } else {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
        }

        Typeface normalFont = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        if (normalFont != null)
            calendarView.setCustomTypeface(normalFont);

        // Weeks start on Sunday, and days of the neighbouring months are shown.
        calendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        calendarView.setShowOverflowDate(true);
        List<DayDecorator> decorators = new ArrayList<>();
        // The single decorator greys past days and circles the day matching formattedDate.
        decorators.add(new DisabledColorDecorator());
        calendarView.setDecorators(decorators);
    }

    void setTimeList() {
        // List order is grid order, so a click position is also the list index. Each entry carries
        // a label, a flag, an "HH:mm" value at the end of its hour, and a slot name.
        settimeList.add(new SelectTImeModel("5 - 6 AM", false, "06:00", "morning"));
        settimeList.add(new SelectTImeModel("6 - 7 AM", false, "07:00", "morning"));
        settimeList.add(new SelectTImeModel("7 - 8 AM", false, "08:00", "morning"));
        settimeList.add(new SelectTImeModel("8 - 9 AM", false, "09:00", "morning"));
        settimeList.add(new SelectTImeModel("9 - 10 AM", false, "10:00", "morning"));
        settimeList.add(new SelectTImeModel("10 - 11 AM", false, "11:00", "morning"));
        settimeList.add(new SelectTImeModel("11 - 12 PM", false, "12:00", "morning"));


        // Afternoon entries, from noon to 4 PM, four in all.
        settimeList.add(new SelectTImeModel("12 - 1 PM", false, "13:00", "afternoon"));
        settimeList.add(new SelectTImeModel("1 - 2 PM", false, "14:00", "afternoon"));
        settimeList.add(new SelectTImeModel("2 - 3 PM", false, "15:00", "afternoon"));
        settimeList.add(new SelectTImeModel("3 - 4 PM", false, "16:00", "afternoon"));


        settimeList.add(new SelectTImeModel("4 - 5 PM", false, "17:00", "evening"));
        settimeList.add(new SelectTImeModel("5 - 6 PM", false, "18:00", "evening"));
        settimeList.add(new SelectTImeModel("6 - 7 PM", false, "19:00", "evening"));
        settimeList.add(new SelectTImeModel("7 - 8 PM", false, "20:00", "evening"));

        settimeList.add(new SelectTImeModel("8 - 9 PM", false, "21:00", "night"));
        settimeList.add(new SelectTImeModel("9 - 10 PM", false, "22:00", "night"));
        settimeList.add(new SelectTImeModel("10 - 11 PM", false, "23:00", "night"));
        settimeList.add(new SelectTImeModel("11 - 12 AM", false, "23:59", "night"));
    }

    // With no slot given, enables entries by the date (past, future or today's passed hours);
    // otherwise only entries of the given slot stay enabled.
    void setDisabledTime(String date,String slot) {

        // An empty slot means the date decides what is enabled; a named slot overrides the date
        // rules completely.
        if(slot.equalsIgnoreCase("")) {

            // For a past date, every entry is disabled, but the selections are left as they are.
            boolean pastDate = Constant.checktimings(date, Constant.GetCurrentDate("yyyy-MM-dd"), "yyyy-MM-dd");

            if (pastDate) {
                for (int i = 0; i < settimeList.size(); i++) {
                    settimeList.get(i).setIsDisable(true);
                }


            } else {
                // Arguments are swapped compared with the check above: today comes first and the
                // given date second. When true, the date is treated as later than today.
                boolean laterDate = Constant.checktimings(Constant.GetCurrentDate("yyyy-MM-dd"), date, "yyyy-MM-dd");
                if (laterDate) {
                    for (int i = 0; i < settimeList.size(); i++) {
                        settimeList.get(i).setIsDisable(false);
                    }
                } else {

                    for (int i = 0; i < settimeList.size(); i++) {
                        // For today, each entry is checked by comparing its end time with the
                        // current "HH:mm"; a passed entry is no longer selected.
                        boolean disableTime = Constant.checktimings(settimeList.get(i).getFormattedtime(), Constant.GetCurrentDate("HH:mm"), "HH:mm");
                        if (disableTime) {
                            settimeList.get(i).setIsDisable(true);
                            settimeList.get(i).setIsselected(false);
                        } else
                            settimeList.get(i).setIsDisable(false);
                    }
                }

            }

        } else{
            // Slot names match in any letter case. Selections are not cleared here, even on
            // entries that become disabled.
            for (int i = 0; i < settimeList.size(); i++) {
                if(slot.equalsIgnoreCase(settimeList.get(i).getTimeslot()))
                    settimeList.get(i).setIsDisable(false);
                else
                    settimeList.get(i).setIsDisable(true);
            }
        }

        // Runs after every branch so the grid shows the new enabled and selected states.
        timeListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like cancel: it clears time and dateglobal and returns RESULT_CANCELED.
        time = "";
        dateglobal = "";
        Intent mIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, mIntent);
        finish();
    }

    /**
     * The calendar calls decorate on each shown day. It reads formattedDate at the moment it runs.
     */
    private class DisabledColorDecorator implements DayDecorator {

        @Override
        public void decorate(DayView dayView) {

            String formattedDateTemp = Constant.DATEFORMAT.format(dayView.getDate());
            // Past days get gray text on a white background.
            if (CalendarUtils.isPastDay(dayView.getDate())) {
                dayView.setTextColor(getResources().getColor(R.color.gray));
                dayView.setBackgroundColor(getResources().getColor(R.color.white));

            }
            // This check comes after the past-day one, so the picked date's blue circle wins even
            // when that date is in the past.
            if (formattedDateTemp.equalsIgnoreCase(formattedDate)) {
                dayView.setTextColor(getResources().getColor(R.color.c2));
                dayView.setBackground(getResources().getDrawable(R.drawable.circle_blue));
            }
        }
    }
}
