/*
 * Holds an image, a link URL and a text for an invite. Each setter replaces one field, and all
 * three are null until set.
 */
package com.raldeno.android.models;

public class SocialInviteInfo {

	private Image image;
	private String linkUrl;
	private String text;
	public void setImage(Image image) {
		this.image = image;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	public void setText(String text) {
		this.text = text;
	}
	public Image getImage() {
		return image;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public String getText() {
		return text;
	}
}
