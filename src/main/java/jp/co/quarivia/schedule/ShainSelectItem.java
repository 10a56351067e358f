package jp.co.quarivia.schedule;

/**
 * Row data for ShainSelectAdapter: one employee or group with its id and display name. An empty id
 * marks the placeholder row shown for an empty result.
 */
public class ShainSelectItem {
	private String id = "";
	private String name = "";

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
}
