/*
 * Holds one selectable time entry: a display name, a formatted time, a slot string, and flags for
 * selected and disabled. The constructor takes its arguments in the order name, selected flag,
 * formatted time, slot. It sets everything except the disabled flag, which stays false until
 * setIsDisable is called.
 */
package app.tellero.Model;

public class SelectTImeModel {

    String name = "";
    String formattedtime =  "";
    String timeslot =  "";
    boolean isselected = false;
    boolean isDisable = false;



    public SelectTImeModel(String name, boolean isselected, String formattedtime, String timeslot) {
        this.name = name;
        this.isselected = isselected;
        this.formattedtime = formattedtime;
        this.timeslot = timeslot;
    }

    public String getTimeslot() {
        return timeslot;
    }

    public void setTimeslot(String timeslot) {
        this.timeslot = timeslot;
    }

    public boolean isDisable() {
        return isDisable;
    }

    public void setIsDisable(boolean disable) {
        isDisable = disable;
    }

    public String getFormattedtime() {
        return formattedtime;
    }

    public void setFormattedtime(String formattedtime) {
        this.formattedtime = formattedtime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isselected() {
        return isselected;
    }

    public void setIsselected(boolean isselected) {
        this.isselected = isselected;
    }
}
