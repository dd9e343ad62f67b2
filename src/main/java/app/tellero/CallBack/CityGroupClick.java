package app.tellero.CallBack;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Callback for tapping a city group's checkbox or down arrow: status is the checkbox's tag ("true"
 * or "false" once it was tapped, "" before), flag is "" for the checkbox and "downarrow" for the
 * arrow, and the row's views are passed so the listener can change them directly.
 */
public interface CityGroupClick {
    void clickDownArrow(String status, LinearLayout llHeading, String groupId, String flag, CheckBox checkbox, ImageView ivArrow);
}
