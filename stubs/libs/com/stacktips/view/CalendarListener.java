// Stand-in for the CustomCalendarView library (not served by any registry here): a month calendar view.
package com.stacktips.view;

import java.util.Date;

public interface CalendarListener {
    void onDateSelected(Date date);

    void onMonthChanged(Date date);
}
