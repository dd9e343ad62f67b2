/*
 * Shows a calendar and a grid of 19 fixed hourly slots, lets the user pick a date and one or more
 * slots, and finishes with RESULT_OK or RESULT_CANCELED. The choice is not put in the result
 * intent. It is left in public static fields (time, dateglobal, formattedDate, day, monthNumber,
 * year) for the caller to read, and the same fields set the starting state on the next launch.
 * onCreate calls initView to bind views and place the calendar, then setTimeList to fill the slot
 * list, then setDisabledTime. That order matters because setDisabledTime walks the list that the
 * adapter built in initView shows. Each date pick or month change runs setDisabledTime again.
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

import app.tellero.Activity.JobProgress.AcceptedJob;
import app.tellero.Adapter.TimeListAdapter;
import app.tellero.Model.SelectTImeModel;
import app.tellero.R;
import app.tellero.Utils.Constant;

import com.stacktips.view.CalendarListener;
import com.stacktips.view.CustomCalendarView;
import com.stacktips.view.DayDecorator;
import com.stacktips.view.DayView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SelectTime extends AppCompatActivity {
    public static boolean isSelectTime = true;
    /**
     * Slot period names such as "morning" or "night", matched against each slot's getTimeslot when
     * a timeSlot is given; this activity only reads the list.
     */
    public static ArrayList<String> timeslots = new ArrayList<>();
    public static String time = "";
    public static String monthNumber = "";
    public static String day = "";
    public static String year;
    /**
     * Display label joining the abbreviated month and two-digit day with a space; accept refuses
     * to finish while it is empty.
     */
    public static String dateglobal = "";
    /**
     * Picked date as "yyyy-MM-dd" text; it outlives the activity, so it also drives the slot rules
     * and the decorator on the next launch.
     */
    public static String formattedDate = "";
    /**
     * A non-empty value switches setDisabledTime to the period-filter branch, but only for the
     * first call in onCreate.
     */
    public static String timeSlot = "";
    public static String type = "";
    /**
     * Set in initView when AcceptedJob.isForBlue is consumed; nothing here clears it.
     */
    public static boolean isCallApi = false;
    ArrayList<SelectTImeModel> settimeList;
    TimeListAdapter timeListAdapter;
    GridView gridview_selecttime;
    TextView cancelbtn_select_time, acceptbtn_select_time;
    ImageView cross_btn_selecttime;
    /**
     * Reused by accept to join the selected slot names.
     */
    StringBuilder builder;
    public SimpleDateFormat dateformat;
    /**
     * Taken from the "isDecor" intent extra; "no" installs DisabledColorDecorator and "yes"
     * refreshes the calendar without it.
     */
    String isDecor = "no";
    CustomCalendarView calendarView;
    TextView calender_blockview;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the Calligraphy library can apply its fonts to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_time);
        // Reset to true on every launch; cancel and the cross button set it false.
        isSelectTime = true;
        initView();
        setTimeList();
        // formattedDate is static and starts empty, so on first use today is taken below.
        if (!formattedDate.equalsIgnoreCase("")) {
            setDisabledTime(formattedDate, timeSlot);
        } else {
            formattedDate = Constant.GetCurrentDate("yyyy-MM-dd");
            setDisabledTime(Constant.GetCurrentDate("yyyy-MM-dd"), timeSlot);
        }
        calendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date) {
                // Each pick refills the shared date fields; for example, day 7 of a month gives
                // day "07", and dateglobal ends in " 07".
                day = (String) DateFormat.format("dd", date);
                String month = (String) DateFormat.format("MMM", date);
                monthNumber = (String) DateFormat.format("MM", date);
                year = (String) DateFormat.format("yyyy", date);
                dateglobal = month + " " + day;
                formattedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                // Passes an empty timeSlot, so after a pick only the date-based rules apply,
                // whatever the static timeSlot holds.
                setDisabledTime(formattedDate, "");
            }

            @Override
            public void onMonthChanged(Date date) {
                // Browsing to another month keeps the picked date; its slots are checked again.
                setDisabledTime(formattedDate, "");
            }
        });
        gridview_selecttime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the tapped row changes, and only if it is enabled; other selections stay,
                // so several slots can be chosen.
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
            public void onClick(View v) {
                // formattedDate is left as it is, so the next launch reopens the calendar on the
                // last picked date.
                isSelectTime = false;
                time = "";
                dateglobal = "";
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        });
        acceptbtn_select_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder is shared across taps, so it is cleared here to avoid collecting the
                // same selection twice, and time is cleared so only this selection counts.
                builder.setLength(0);
                time = "";
                for (int i = 0; i < settimeList.size(); i++) {

                    if (settimeList.get(i).isselected()) {
                        builder.append(settimeList.get(i).getName()).append(",");
                    }
                }
                if (!builder.toString().equalsIgnoreCase("")) {
                    // Drops the trailing comma; "5 - 6 AM,6 - 7 AM," becomes "5 - 6 AM,6 - 7 AM".
                    time = builder.toString().substring(0, builder.toString().length() - 1);
                }
                // time was cleared above, so with nothing selected now this check fails.
                if (time.equalsIgnoreCase("")) {
                    Toast.makeText(SelectTime.this, "Please select a time segment", Toast.LENGTH_SHORT).show();
                } else if (dateglobal.equalsIgnoreCase("")) {
                    Toast.makeText(SelectTime.this, "Please select a Date", Toast.LENGTH_SHORT).show();
                } else if (Constant.checktimings(formattedDate, Constant.GetCurrentDate("yyyy-MM-dd"), "yyyy-MM-dd")) {
                    // Same checktimings test that disables every slot in setDisabledTime, so a
                    // date that greys out the whole grid is refused here too.
                    Toast.makeText(SelectTime.this, "This is not a valid date", Toast.LENGTH_SHORT).show();
                } else {
                    Intent returnIntent = new Intent();
                    // Carries no extras; the caller reads time, dateglobal and formattedDate from
                    // the static fields.
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }

            }
        });
        cross_btn_selecttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelectTime = false;
                time = "";
                dateglobal = "";
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, returnIntent);
                finish();
            }
        });
    }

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
        timeListAdapter = new TimeListAdapter(this, R.layout.child_select_time, settimeList);
        gridview_selecttime.setAdapter(timeListAdapter);
        Calendar calendar;
        // One-shot flag from AcceptedJob; it is cleared here, so only the launch that finds it
        // true shows "Confirm".
        if (AcceptedJob.isForBlue) {
            acceptbtn_select_time.setText("Confirm");
            AcceptedJob.isForBlue = false;
            isCallApi = true;
        }
        // Empty state means a fresh start on today; otherwise formattedDate is parsed and the
        // derived fields are rebuilt so the calendar opens on the saved month.
        if (time.equalsIgnoreCase("") && dateglobal.equalsIgnoreCase("") && formattedDate.equalsIgnoreCase("")) {
            calendar = Calendar.getInstance(Locale.getDefault());
        } else {
            try {
                Date date = Constant.DATEFORMAT.parse(formattedDate);
                day = (String) DateFormat.format("dd", date);
                String month = (String) DateFormat.format("MMM", date);
                monthNumber = (String) DateFormat.format("MM", date);
                year = (String) DateFormat.format("yyyy", date);
                dateglobal = month + " " + day;
                calendar = Calendar.getInstance(Locale.getDefault());
                calendar.setTime(date);
            } catch (Exception e) {
                // Falls back to today if formattedDate cannot be parsed, leaving the derived
                // fields as they were.
                calendar = Calendar.getInstance(Locale.getDefault());
                e.printStackTrace();
            }
        }
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        if (typeface != null)
            calendarView.setCustomTypeface(typeface);
        calendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        calendarView.setShowOverflowDate(true);

        isDecor = getIntent().getStringExtra("isDecor");
        // Only this branch installs the decorator; the refresh draws the calendar at the chosen
        // month with the mark applied.
        if (isDecor.equalsIgnoreCase("no")) {
            List<DayDecorator> decorators = new ArrayList<>();
            decorators.add(new DisabledColorDecorator());
            calendarView.setDecorators(decorators);
            calendarView.refreshCalendar(calendar);
        }
        // Checked before isDecor, so in this mode the block view is shown and the "yes" refresh is
        // skipped.
        if (type.equalsIgnoreCase("select time slot")) {
            calender_blockview.setVisibility(View.VISIBLE);
            calender_blockview.setClickable(true);
        } else if (isDecor.equalsIgnoreCase("yes")) {
            calendarView.refreshCalendar(calendar);
            calender_blockview.setClickable(true);

        }
    }

    /**
     * Slots are in hour order and all start unselected; each holds its label, its end time as
     * "HH:mm" and a period name. The last slot ends at "23:59" because "24:00" is outside the
     * HH:mm range.
     */
    void setTimeList() {
        settimeList.add(new SelectTImeModel("5 - 6 AM", false, "06:00", "morning"));
        settimeList.add(new SelectTImeModel("6 - 7 AM", false, "07:00", "morning"));
        settimeList.add(new SelectTImeModel("7 - 8 AM", false, "08:00", "morning"));
        settimeList.add(new SelectTImeModel("8 - 9 AM", false, "09:00", "morning"));
        settimeList.add(new SelectTImeModel("9 - 10 AM", false, "10:00", "morning"));
        settimeList.add(new SelectTImeModel("10 - 11 AM", false, "11:00", "morning"));
        settimeList.add(new SelectTImeModel("11 - 12 PM", false, "12:00", "morning"));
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

    /**
     * With an empty timeSlot, checktimings picks one of three cases: all slots disabled, all
     * enabled, or the same-day case that disables slots whose end time has passed. With a
     * timeSlot, each slot starts disabled and is enabled only if its period is in timeslots. On
     * the current date it must also end later than now. That branch tests the static
     * formattedDate, not selectedDate.
     */
    void setDisabledTime(String selectedDate, String timeSlot) {

        if (timeSlot.equalsIgnoreCase("")) {
            if (Constant.checktimings(selectedDate, Constant.GetCurrentDate("yyyy-MM-dd"), "yyyy-MM-dd")) {
                for (int i = 0; i < settimeList.size(); i++) {
                    // A disabled slot keeps its selected flag here; only the same-day branch
                    // clears it.
                    settimeList.get(i).setIsDisable(true);
                }
            } else if (Constant.checktimings(Constant.GetCurrentDate("yyyy-MM-dd"), selectedDate, "yyyy-MM-dd")) {
                for (int j = 0; j < settimeList.size(); j++) {
                    settimeList.get(j).setIsDisable(false);
                }
            } else {
                for (int j = 0; j < settimeList.size(); j++) {
                    // Here the selected date is today, so a slot is disabled by comparing its end
                    // time with the current "HH:mm" time, and a passed slot is no longer selected.
                    if (Constant.checktimings(settimeList.get(j).getFormattedtime(), Constant.GetCurrentDate("HH:mm"), "HH:mm")) {
                        settimeList.get(j).setIsDisable(true);
                        settimeList.get(j).setIsselected(false);
                    } else {
                        settimeList.get(j).setIsDisable(false);
                    }
                }
            }
        } else {
            for (int j = 0; j < settimeList.size(); j++) {
                // Compared once per slot against a fresh reading of the current date.
                if (formattedDate.equalsIgnoreCase(Constant.GetCurrentDate("yyyy-MM-dd"))) {
                    settimeList.get(j).setIsDisable(true);
                    for (int i = 0; i < timeslots.size(); i++) {
                        if (timeslots.get(i).equalsIgnoreCase(settimeList.get(j).getTimeslot())) {
                            // compare slot end and current time as HHmm numbers
                            String endtime = settimeList.get(j).getFormattedtime().replace(":", "");
                            Calendar cal = Calendar.getInstance();
                            int hr = cal.get(Calendar.HOUR_OF_DAY);
                            int min = cal.get(Calendar.MINUTE);
                            DecimalFormat mFormat = new DecimalFormat("00");
                            int total = hr * 100;
                            total = total + Integer.parseInt(mFormat.format(Double.valueOf(min)));
                            // At 14:35 total is 1435, so the "15:00" slot (1500) is enabled and
                            // the "14:00" slot (1400) stays disabled; the DecimalFormat step
                            // returns min unchanged.
                            if (Integer.parseInt(endtime) > total) {
                                settimeList.get(j).setIsDisable(false);
                            } else {
                                settimeList.get(j).setIsDisable(true);
                            }
                        }
                    }
                } else {
                    // On any other date only the period filter applies, with no time-of-day check.
                    settimeList.get(j).setIsDisable(true);
                    for (int i = 0; i < timeslots.size(); i++) {
                        if (timeslots.get(i).equalsIgnoreCase(settimeList.get(j).getTimeslot())) {
                            settimeList.get(j).setIsDisable(false);
                        }
                    }
                }
            }
        }
        // Runs after every branch so the grid shows the new disabled and selected flags.
        timeListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Acts like cancel but leaves isSelectTime true.
        time = "";
        dateglobal = "";
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * Marks the day equal to the static formattedDate. That field changes when a date is picked, so
     * the mark follows the pick.
     */
    private class DisabledColorDecorator implements DayDecorator {
        @Override
        public void decorate(DayView cell) {
            // A match needs Constant.DATEFORMAT to produce the same text as formattedDate;
            // initView also parses formattedDate with it.
            if (Constant.DATEFORMAT.format(cell.getDate()).equalsIgnoreCase(formattedDate)) {
                cell.setTextColor(getResources().getColor(R.color.c2));
                cell.setBackground(getResources().getDrawable(R.drawable.circle_blue));
            }
        }
    }
}
