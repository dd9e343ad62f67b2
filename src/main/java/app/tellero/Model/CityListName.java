/*
 * Leaf of the city tree, held in a CityListRegion's list. cityID and cityName start as empty
 * strings, not null, and cityStatus stays false until it is set.
 */
package app.tellero.Model;

/**
 * One city of a region and whether it is selected.
 */
public class CityListName {

    String cityID = "";
    String cityName = "";
    boolean cityStatus = false;

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public boolean isCityStatus() {
        return cityStatus;
    }

    public void setCityStatus(boolean cityStatus) {
        this.cityStatus = cityStatus;
    }
}
