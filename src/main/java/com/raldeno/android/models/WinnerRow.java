/*
 * Describes one row of winners for a product, with a headline, an image, the active user's
 * position and the winner list. Two rows count as equal by product id and winner count alone.
 */
package com.raldeno.android.models;

import java.util.List;

public class WinnerRow {

	private long productId;
	private int activeUserPosition; 
	private Image image;
    private String headline;
    private List<Winner> winners;

    @Override
	public boolean equals(Object o) {
    	boolean result = false;
    	if (o instanceof WinnerRow) {
    		WinnerRow otherRow = (WinnerRow) o;
    		if (otherRow.getWinners().size() == this.getWinners().size() && 
    				otherRow.getProductId() == this.getProductId()) {
    			result = true;
    		}
    	}
    	return result;
    }

    /** The product id alone, which rows that are equal share. */
    @Override
    public int hashCode() {
        return (int) (productId ^ (productId >>> 32));
    }
    
    public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public int getActiveUserPosition() {
		return activeUserPosition;
	}

	public void setActiveUserPosition(int activeUserPosition) {
		this.activeUserPosition = activeUserPosition;
	}
	
	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public List<Winner> getWinners() { return winners; }

	public void setWinners(List<Winner> winners) { this.winners = winners; }
}
