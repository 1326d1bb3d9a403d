package com.raldeno.android.models;

import com.raldeno.android.enums.RedeemType;
import com.raldeno.android.enums.TicketType;

public class Ticket extends SocialTicket {
	
	private boolean isTicketMinimized;
	private String videoUrl;
    private long campaignId;
    private RedeemType mainProductRedeemType;
    private Image companyImage;
	private String remainingTime;
	private TicketType ticketType;
	private int nutsRequired;
    private String distance;
	private Long daysRemaining;
	private String campaignHeadline;
    private boolean isCashbackTicket;
	private Image campaignImage;

	/**
	 * Subclasses of Ticket can compare equal to a Ticket, because the type check uses instanceof.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) { 
	         return true; 
	       } 
	       if ((obj == null) || !(obj instanceof Ticket)) {
	           return false; 
	       }
		
	    Ticket objTicket = (Ticket)obj;
	    
	    // With no advert id on this ticket, only campaign ids are compared, and the other ticket
	    // must have no advert id either.
	    if(this.getAdvertId() == null) {
	    	return objTicket.getAdvertId() == null && this.campaignId == objTicket.getCampaignId();
	    }
	    // With an advert id present, only advert ids decide equality and campaignId is ignored.
	    // The other ticket's null advert id gives false.
	    return this.getAdvertId().equals(objTicket.getAdvertId());
	}

    /**
     * Combines the ids that equals compares in the usual 17/31 scheme: the advert id, or the
     * campaign id when there is no advert id.
     */
    @Override
	public int hashCode()
	{
		int rv = 0;
		rv = 17;
		// A null advert id adds 0, and so does the campaign id beside an advert id. Each long is
		// folded by XOR-ing its high 32 bits into its low 32 bits before the int cast, which
		// matches Long.hashCode. For example, advertId 5 gives 31*17+5 = 532, then 31*532 = 16492.
		rv = 31 * rv + (this.getAdvertId() == null ? 0 : (int)(this.getAdvertId() ^ (this.getAdvertId() >>> 32)));
		rv = 31 * rv + (this.getAdvertId() != null ? 0 : (int)(this.campaignId ^ (this.campaignId >>> 32)));
		return rv;
	}

	public boolean isTicketMinimized() {
		return isTicketMinimized;
	}

	public void setTicketMinimized(boolean isTicketMinimized) {
		this.isTicketMinimized = isTicketMinimized;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public Image getCompanyImage() {
		return companyImage;
	}

	public void setCompanyImage(Image companyImage) {
		this.companyImage = companyImage;
	}

	public RedeemType getMainProductRedeemType() {
		return mainProductRedeemType;
	}

	public void setMainProductRedeemType(RedeemType mainProductRedeemType) {
		this.mainProductRedeemType = mainProductRedeemType;
	}

	public String getRemainingTime() {
		return remainingTime;
	}

	public void setRemainingTime(String remainingTime) {
		this.remainingTime = remainingTime;
	}

	public TicketType getTicketType() {
		return this.ticketType;
	}

	public void setTicketType(TicketType ticketType) {
		this.ticketType = ticketType;
	}

	public int getNutsRequired() {
		return nutsRequired;
	}

	public void setNutsRequired(int nutsRequired) {
		this.nutsRequired = nutsRequired;
	}

	public String getCampaignHeadline() {
		return campaignHeadline;
	}

	public void setCampaignHeadline(String campaignHeadline) {
		this.campaignHeadline = campaignHeadline;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public long getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}

	public Image getCampaignImage() {
		return campaignImage;
	}

	public void setCampaignImage(Image campaignImage) {
		this.campaignImage = campaignImage;
	}

	/**
	 * Boxed, so it is null when no value was set.
	 */
	public Long getDaysRemaining() {
		return daysRemaining;
	}

    public boolean isCashbackTicket() {
        return isCashbackTicket;
    }
}
