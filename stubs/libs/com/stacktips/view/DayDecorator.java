// Stand-in for the CustomCalendarView library (not served by any registry here): a month calendar view.
package com.stacktips.view;

public interface DayDecorator {
    void decorate(DayView dayView);
}
