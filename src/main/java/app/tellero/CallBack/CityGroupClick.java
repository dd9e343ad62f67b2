package app.tellero.CallBack;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Callback for tapping a city group's down arrow, passing the row's views so the listener can
 * change them directly.
 */
public interface CityGroupClick {
    void clickDownArrow(String cityId, LinearLayout llHeading, String cityName, String isSelected, CheckBox checkbox, ImageView ivArrow);
}
