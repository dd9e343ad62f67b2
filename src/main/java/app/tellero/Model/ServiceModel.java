package app.tellero.Model;

/**
 * A service the vendor can offer and whether it is checked.
 */
public class ServiceModel {

    String id = "";
    String name = "";
    boolean ischecked = false;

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

    /**
     * Named ischecked, unlike CityListModel's isChecked; callers must use this exact name.
     */
    public boolean ischecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }
}
