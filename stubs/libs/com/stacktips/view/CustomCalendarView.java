// Stand-in for the CustomCalendarView library (not served by any registry here): a month calendar view.
package com.stacktips.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A header with the month name and prev/next buttons over a 7-column grid of DayView cells. */
public class CustomCalendarView extends LinearLayout {
    private static final int DAY_TEXT_COLOR = 0xFF212121;
    private static final int OVERFLOW_TEXT_COLOR = 0xFFBDBDBD;
    private static final int SELECTED_BACKGROUND = 0x22000000;

    private final TextView title;
    private final LinearLayout weekDays;
    private final LinearLayout grid;
    private Calendar month;
    private Date selected;
    private CalendarListener listener;
    private Typeface typeface;
    private int firstDayOfWeek = Calendar.SUNDAY;
    private boolean showOverflowDate = true;
    private List<DayDecorator> decorators = new ArrayList<>();

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    /**
     * Only LinearLayout reads attrs here; the styling attributes the library defines for its
     * calendar (colors, backgrounds) are ignored, and the fixed color constants above take their
     * place.
     */
    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button prev = new Button(context);
        prev.setText("<");
        prev.setOnClickListener(v -> changeMonth(-1));
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> changeMonth(1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        header.addView(prev, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        weekDays = new LinearLayout(context);
        addView(weekDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        refreshCalendar(Calendar.getInstance(Locale.getDefault()));
    }

    public void setCalendarListener(CalendarListener listener) {
        this.listener = listener;
    }

    public void setCustomTypeface(Typeface typeface) {
        this.typeface = typeface;
        render();
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        render();
    }

    public void setShowOverflowDate(boolean showOverflowDate) {
        this.showOverflowDate = showOverflowDate;
        render();
    }

    public void setDecorators(List<DayDecorator> decorators) {
        this.decorators = decorators;
        render();
    }

    /** Shows the month of the given calendar. */
    public void refreshCalendar(Calendar calendar) {
        month = (Calendar) calendar.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        render();
    }

    private void changeMonth(int delta) {
        month.add(Calendar.MONTH, delta);
        if (listener != null) {
            listener.onMonthChanged(month.getTime());
        }
        render();
    }

    private void select(Date date) {
        selected = date;
        if (listener != null) {
            listener.onDateSelected(date);
        }
        render();
    }

    private void render() {
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        title.setTypeface(typeface);

        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        weekDays.removeAllViews();
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER);
            name.setText(names[(firstDayOfWeek - 1 + i) % 7 + 1]);
            name.setTypeface(typeface);
            weekDays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        grid.removeAllViews();
        int cellHeight = (int) (40 * getResources().getDisplayMetrics().density);
        Calendar day = (Calendar) month.clone();
        int offset = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int rows = (offset + day.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        day.add(Calendar.DAY_OF_MONTH, -offset);
        for (int row = 0; row < rows; row++) {
            LinearLayout week = new LinearLayout(getContext());
            for (int col = 0; col < 7; col++) {
                final Date date = day.getTime();
                DayView cell = new DayView(getContext());
                cell.bind(date);
                cell.setGravity(Gravity.CENTER);
                cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                cell.setTypeface(typeface);
                if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                    cell.setTextColor(DAY_TEXT_COLOR);
                    cell.setOnClickListener(v -> select(date));
                    if (date.equals(selected)) {
                        cell.setBackgroundColor(SELECTED_BACKGROUND);
                    }
                } else {
                    cell.setTextColor(OVERFLOW_TEXT_COLOR);
                    cell.setVisibility(showOverflowDate ? VISIBLE : INVISIBLE);
                }
                for (DayDecorator decorator : decorators) {
                    decorator.decorate(cell);
                }
                week.addView(cell, new LayoutParams(0, cellHeight, 1));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            grid.addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
