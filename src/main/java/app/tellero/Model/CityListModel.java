/*
 * Mutable row value for a checkable list. id and name start as empty strings and the flag as
 * false, so an unset row reads as unnamed and unchecked rather than null.
 */
package app.tellero.Model;

/**
 * A checkable row with a name and, for selected cities, an id.
 */
public class CityListModel {

    String id = "";
    String name = "";
    boolean isChecked = false;

    public CityListModel() {
    }

    /**
     * Leaves id as the empty string; call setId afterwards where the row needs one.
     */
    public CityListModel(String name, boolean isChecked) {
        this.name = name;
        this.isChecked = isChecked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
