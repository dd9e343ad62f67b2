/*
 * Plain mutable holder for the top level of a three-level city tree: a group owns CityListRegion
 * entries, and each region owns CityListName entries. Each level has its own id, name and list,
 * and the group carries the group-wide selection flag.
 */
package app.tellero.Model;

import java.util.ArrayList;

/**
 * A group of the city list, with its regions and whether the whole group is selected.
 */
public class CityListGroup {

    String groupID = "";
    String groupName = "";
    /**
     * Starts empty rather than null, so callers can iterate or add at once. The getter hands out
     * this same list, so adding through it changes the group.
     */
    ArrayList<CityListRegion> regionArrayList = new ArrayList<>();
    boolean groupStatus = false;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<CityListRegion> getRegionArrayList() {
        return regionArrayList;
    }

    public void setRegionArrayList(ArrayList<CityListRegion> regionArrayList) {
        this.regionArrayList = regionArrayList;
    }

    public boolean isGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(boolean groupStatus) {
        this.groupStatus = groupStatus;
    }
}
