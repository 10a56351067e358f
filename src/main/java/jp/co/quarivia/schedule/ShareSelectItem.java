/*
 * One selectable entry with an id, a name, a blank flag and a checked state keyed by id.
 * setIsChecked replaces the whole map with a single entry, so only the last id passed is
 * remembered. getIsChecked returns false for any other id or before anything has been set.
 */
package jp.co.quarivia.schedule;

import java.util.concurrent.ConcurrentHashMap;

public class ShareSelectItem {
	
	private ConcurrentHashMap<String, Boolean> checked;
	/**
	 * Defaults to an empty string, which ShareSelectAdapter never treats as checked.
	 */
	private String id = "";
	private String name = "";
	private boolean isBlank;

	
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
	
	public boolean getIsBlank() {
		return isBlank;
	}
	public void setIsBlank(boolean isBlank) {
		this.isBlank = isBlank;
	}
	
	
	public void setIsChecked(String id, boolean isCk) {
		ConcurrentHashMap<String, Boolean> cMap = new ConcurrentHashMap<>();
		cMap.put(id, isCk);
		this.checked = cMap;
	}
	public boolean getIsChecked(String id) {
		if (this.checked != null && this.checked.get(id) != null) {
			return this.checked.get(id);
		}else{
			return false;
		}
	}


}
