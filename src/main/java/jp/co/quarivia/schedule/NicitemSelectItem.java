/*
 * Holds the data for one selectable row: an id, a name, an overlap flag string, a blank flag, and
 * a checked state keyed by id.
 */
package jp.co.quarivia.schedule;

import java.util.concurrent.ConcurrentHashMap;

public class NicitemSelectItem {
    private String id = "";
    private String name = "";
    private String isOverlap = ""; // 0or1
    private boolean isBlank;
    private ConcurrentHashMap<String, Boolean> checked;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsOverlap() { return this.isOverlap; }

    public void setIsOverlap(String isOverlap) {
        this.isOverlap = isOverlap;
    }

    public boolean getIsBlank() {
        return this.isBlank;
    }

    public void setIsBlank(boolean isBlank) {

        this.isBlank = isBlank;
    }

    /**
     * Replaces the map with a new one holding only this key, so one key's state is kept at a time;
     * getIsChecked returns false for any other key, or before the first call.
     */
    public void setIsChecked(String key, boolean isChecked) {
        ConcurrentHashMap<String, Boolean> tempMap = new ConcurrentHashMap<String, Boolean>();
        tempMap.put(key, isChecked);

        this.checked = tempMap;
    }

    public boolean getIsChecked(String key) {
        if (checked == null || checked.get(key) == null) {
            return false;
        }
        return checked.get(key);
    }
}
