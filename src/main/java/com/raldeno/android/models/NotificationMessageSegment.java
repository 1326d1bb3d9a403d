/*
 * One labelled segment of a notification message, carrying an AppSection plus two long values,
 * objectId and key, which read 0 until set.
 */
package com.raldeno.android.models;

public class NotificationMessageSegment {

	private String label;
	/**
	 * Stays null unless setAppSection is called.
	 */
	private AppSection appSection;
	private long objectId;
	private long key;

	public AppSection getAppSection() {
		return appSection;
	}
	public void setAppSection(AppSection appSection) {
		this.appSection = appSection;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public long getObjectId() {
		return objectId;
	}
	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}
	public long getKey() {
		return key;
	}
	public void setKey(long key) {
		this.key = key;
	}

}
