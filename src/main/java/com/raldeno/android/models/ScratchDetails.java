/*
 * Bundles the data for one scratch ticket: an id and an orientation, five buy-now strings, four
 * Image values, an outcome, a shop link, a nuts amount, a list of scratch-area coordinates and a
 * win id. It only stores and returns values, and no method checks that the outcome, nutsWon and
 * images agree. Primitive fields (the two long ids and nutsWon) read 0 when unset, and every
 * object field reads null.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.TicketOrientation;
import com.raldeno.android.enums.TicketOutcome;

import java.util.List;

public class ScratchDetails {

	/**
	 * Primitive long that reads 0 when unset, so here 0 cannot be told apart from a missing id.
	 */
	private long productTicketQueueMemberId;
	private TicketOrientation orientation;
	private String buyNowTitle;
	private String buyNowText;
	private String buyNowButtonBuy;
	private String buyNowButtonCancel;
	private Image productImage;
	/**
	 * Four separate Image fields, each set on its own; setting one leaves the others unchanged.
	 */
	private Image scratchImage;
	private Image scratchResultImage;
	private Image scratchOutcomeImage;
	/**
	 * Null until setOutcome is called. A switch on a null enum value throws NullPointerException,
	 * so code that switches on the outcome has to handle null first.
	 */
	private TicketOutcome outcome;
	private String shopLink;
	private int nutsWon;
	/**
	 * The list reference is stored and returned as given, so changes made through either side show
	 * up in both. It is null, not empty, when never set.
	 */
	private List<ScratchAreaCoordinates> scratchAreaCoordinates;
	private long winId;
	private String buyNowFacebookId;

	public String getBuyNowFacebookId() {
		return buyNowFacebookId;
	}

	public void setBuyNowFacebookId(String buyNowFacebookId) {
		this.buyNowFacebookId = buyNowFacebookId;
	}

	public long getWinId() {
		return winId;
	}

	public void setWinId(long winId) {
		this.winId = winId;
	}

	public TicketOrientation getOrientation() {
		return orientation;
	}

	public void setOrientation(TicketOrientation orientation) {
		this.orientation = orientation;
	}

	public String getBuyNowButtonCancel() {
		return buyNowButtonCancel;
	}

	public void setBuyNowButtonCancel(String buyNowButtonCancel) {
		this.buyNowButtonCancel = buyNowButtonCancel;
	}

	public String getBuyNowButtonBuy() {
		return buyNowButtonBuy;
	}

	public void setBuyNowButtonBuy(String buyNowButtonBuy) {
		this.buyNowButtonBuy = buyNowButtonBuy;
	}

	public String getBuyNowText() {
		return buyNowText;
	}

	public void setBuyNowText(String buyNowText) {
		this.buyNowText = buyNowText;
	}

	public String getBuyNowTitle() {
		return buyNowTitle;
	}

	public void setBuyNowTitle(String buyNowTitle) {
		this.buyNowTitle = buyNowTitle;
	}

	public Image getProductImage() {
		return productImage;
	}

	public void setProductImage(Image productImage) {
		this.productImage = productImage;
	}

	public String getShopLink() {
		return shopLink;
	}

	public void setShopLink(String shopLink) {
		this.shopLink = shopLink;
	}

	public List<ScratchAreaCoordinates> getScratchAreaCoordinates() {
		return scratchAreaCoordinates;
	}

	public void setScratchAreaCoordinates(List<ScratchAreaCoordinates> scratchAreaCoordinates) {
		this.scratchAreaCoordinates = scratchAreaCoordinates;
	}

	public Image getScratchImage() {
		return scratchImage;
	}

	public void setScratchImage(Image scratchImage) {
		this.scratchImage = scratchImage;
	}

	public long getProductTicketQueueMemberId() {
		return productTicketQueueMemberId;
	}

	public void setProductTicketQueueMemberId(long productTicketQueueMemberId) {
		this.productTicketQueueMemberId = productTicketQueueMemberId;
	}

	public Image getScratchResultImage() {
		return scratchResultImage;
	}

	public void setScratchResultImage(Image scratchResultImage) {
		this.scratchResultImage = scratchResultImage;
	}

	public Image getScratchOutcomeImage() {
		return scratchOutcomeImage;
	}

	public void setScratchOutcomeImage(Image scratchOutcomeImage) {
		this.scratchOutcomeImage = scratchOutcomeImage;
	}

	public int getNutsWon() {
		return nutsWon;
	}

	public void setNutsWon(int nutsWon) {
		this.nutsWon = nutsWon;
	}

	public TicketOutcome getOutcome() {
		return outcome;
	}

	public void setOutcome(TicketOutcome outcome) {
		this.outcome = outcome;
	}



}
