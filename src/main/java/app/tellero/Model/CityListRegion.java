/*
 * Middle level of the city tree, between CityListGroup and CityListName. The region id can be set
 * but has no getter in this class.
 */
package app.tellero.Model;

import java.util.ArrayList;

/**
 * A region of a city group, with its cities.
 */
public class CityListRegion {

    String regionID = "";
    String regionName = "";
    /**
     * Starts empty. The setter stores the caller's list itself, so later changes to that list show
     * here.
     */
    ArrayList<CityListName> cityListNames = new ArrayList<>();

    public void setRegionID(String regionID) {
        this.regionID = regionID;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public ArrayList<CityListName> getCityListNames() {
        return cityListNames;
    }

    public void setCityListNames(ArrayList<CityListName> cityListNames) {
        this.cityListNames = cityListNames;
    }
}
