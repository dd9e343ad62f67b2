// Stand-in for the CustomCalendarView library (not served by any registry here): a month calendar view.
package com.stacktips.view;

import android.content.Context;
import android.widget.TextView;

import java.util.Date;

/** One day cell of CustomCalendarView. */
public class DayView extends TextView {
    private Date date;

    public DayView(Context context) {
        super(context);
    }

    void bind(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
