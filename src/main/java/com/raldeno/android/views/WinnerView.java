/*
 * Shows a winners ticket: a campaign image, a headline and a carousel of winners that the left and
 * right arrows step through. setWinnerTicket stores the row, restores its saved active position
 * and calls setTicketDesign. setTicketDesign works out the image and avatar sizes and then calls
 * refreshTicketState, which ends in updateWinner. Each arrow press changes the winnerNumber index,
 * writes it back into the row with setActiveUserPosition so a later bind of the same row resumes
 * on the same winner, and redraws only the winner section.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.raldeno.android.R;
import com.raldeno.android.helpers.DisplayHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.DisplaySize;
import com.raldeno.android.models.Winner;
import com.raldeno.android.models.WinnerRow;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WinnerView extends RelativeLayout {
		
	private Context mContext;
	/**
	 * The same Picasso instance the ticket views use, obtained from BaseTicketView.sharedPicasso.
	 */
	private Picasso picasso;
	private DisplaySize displaySize;
	
	private int ticketHeight;
	/**
	 * The avatar's side length in pixels, one seventh of the display width.
	 */
	private int winnerImageSize;
	
	private RelativeLayout infoHolderTicket;
	private RelativeLayout maximizedTicketHolder;
	private RelativeLayout buttonsHolder;
	private RelativeLayout winnerNameHolder;
	private RelativeLayout winnerImageHolder;

	ImageView goLeft;
	ImageView goRight;
	
	private ResizableImageView ticketImage;
	
	private TextView headline;
	private TextView winnerName;
	private TextView winnerCount;
	
	SelectableRoundedImageView winnerImage;
	
	WinnerRow ticket;
	
	/**
	 * Index of the winner currently shown; it must stay within 0 and the size of the winner list
	 * minus one.
	 */
	private int winnerNumber = 0;
	
	/**
	 * Called with the id of the winner whose avatar was tapped.
	 */
	public interface OnImageClickListener {
        void onImageClick(long winnerId);
    }
	
	OnImageClickListener onImageClickListener;
	
    /**
     * Getter for {@link OnImageClickListener onImageClickListener}
     *
     * @return {@link OnImageClickListener onImageClickListener}
     */
    public OnImageClickListener getOnImageClickListener() {
        return onImageClickListener;
    }

    /**
     * Setter for {@link OnImageClickListener onImageClickListener}
     *
     * @param onImageClickListener - new value
     */
    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }
	
	public WinnerView(Context context) {
		super(context);
		
		init(context, null);
	}
	
	public WinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}
	
	/**
	 * Inflates the layout into this view, looks up the child views and wires the arrows. Typefaces
	 * are set only outside edit mode, and the helper is closed straight afterwards.
	 */
	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_winners, this);
		
		mContext = context;

		picasso = BaseTicketView.sharedPicasso(mContext);

		ticketImage = (ResizableImageView) findViewById(R.id.winnerView_iw_campaignImage);
		winnerImage = (SelectableRoundedImageView) findViewById(R.id.winnerView_iw_winnerImage);
		
		headline = (TextView) findViewById(R.id.winnerView_tw_headline);
		winnerName = (TextView) findViewById(R.id.winnerView_tw_winnerName);
		
		infoHolderTicket = (RelativeLayout) findViewById(R.id.winnerView_rl_footerTicketHolder);
		maximizedTicketHolder = (RelativeLayout) findViewById(R.id.winnerView_rl_maximized);

		buttonsHolder = (RelativeLayout) findViewById(R.id.winnerView_rl_buttons);
		winnerNameHolder = (RelativeLayout) findViewById(R.id.winnerView_rl_winnerName);
		winnerImageHolder = (RelativeLayout) findViewById(R.id.winnerView_rl_winnerImageHolder);
		
		winnerCount = (TextView) findViewById(R.id.winnerView_tw_winnerCount);
		
		goLeft = (ImageView) findViewById(R.id.winnerView_iw_left);
		goRight = (ImageView) findViewById(R.id.winnerView_iw_right);
		
		goLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goLeft();
			}
			
		});
		
		goRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goRight();
			}
		});

		if (!isInEditMode()) {
            TypefaceHelper typefaceHelper = new TypefaceHelper(mContext);
            typefaceHelper.setVariableBlack(winnerName);
            typefaceHelper.setHNBold(headline);
            typefaceHelper.setHNBold(winnerCount);
            typefaceHelper.close();
        }
	}
	
	/**
	 * Steps forward and wraps around: with 3 winners the index goes 2, then 3, which becomes 0.
	 */
	private void goRight() {
		final List<Winner> winnerList = ticket.getWinners();

        winnerNumber++;
        if (winnerNumber >= winnerList.size()) {
            winnerNumber = 0;
        }

        ticket.setActiveUserPosition(winnerNumber);

		updateWinner();
	}
	
	/**
	 * Steps back and wraps around: with 3 winners the index goes 0, then -1, which becomes 2.
	 */
	private void goLeft() {
		final List<Winner> winnerList = ticket.getWinners();

        winnerNumber--;
        if (winnerNumber < 0) {
            winnerNumber = winnerList.size() - 1;
        }

        ticket.setActiveUserPosition(winnerNumber);

		updateWinner();
	}

	public void setWinnerTicket(WinnerRow ticket, DisplaySize displaySize) {
        this.ticket = ticket;
        this.displaySize = displaySize;
        // Restores the saved position before any drawing, because updateWinner indexes the list
        // with it.
        this.winnerNumber = ticket.getActiveUserPosition();

        setTicketDesign(ticket.getImage().getHeight(), ticket.getImage().getWidth(), displaySize);
    }
	
	private void setTicketDesign(int productImageHeight, int productImageWidth, DisplaySize displaySize) {
		// The ticket width is the display width minus the side space BaseTicketView uses; the
		// image height is derived from the image's dimensions and that width.
		int ticketSize = displaySize.getWidth() - BaseTicketView.LEFT_AND_RIGHT_TICKET_SPACE;
        ticketHeight = DisplayHelper.calculateHeight(productImageHeight, productImageWidth, ticketSize);
        // Integer division: a 1080 px wide display gives 154 px.
        winnerImageSize = displaySize.getWidth() / 7;

        int infoSize = (int) getResources().getDimension(R.dimen.infoSize);
		RelativeLayout.LayoutParams infoLayoutParams = (RelativeLayout.LayoutParams) infoHolderTicket.getLayoutParams();
		infoLayoutParams.height = infoSize;
		infoHolderTicket.setLayoutParams(infoLayoutParams);
		
		maximizedTicketHolder.setBackgroundResource(R.drawable.img_ticket_holder);
		
		RelativeLayout.LayoutParams buttonsParams = (RelativeLayout.LayoutParams) buttonsHolder.getLayoutParams();
		// The buttons area is twice the info row's height, and its margins are cleared.
		buttonsParams.height = infoSize * 2;
		buttonsParams.setMargins(0, 0, 0, 0);
		buttonsHolder.setLayoutParams(buttonsParams);

        RelativeLayout.LayoutParams winnerImageLayoutParams = (RelativeLayout.LayoutParams) winnerImage.getLayoutParams();
        winnerImageLayoutParams.height = winnerImageSize;
        winnerImageLayoutParams.width = winnerImageSize;
        winnerImage.setLayoutParams(winnerImageLayoutParams);
		
		refreshTicketState();
	}
	
	protected void refreshTicketState() {
		// The arrows appear only when there is more than one winner to step between.
		if(ticket.getWinners().size() > 1){
			goLeft.setVisibility(View.VISIBLE);
			goRight.setVisibility(View.VISIBLE);
		}
		else{
			goLeft.setVisibility(View.GONE);
			goRight.setVisibility(View.GONE);
		}

        // The radius resource is converted from pixels to dp because setCornerRadiiDP expects dp.
        // Only the first two corners get the radius.
        float radiusInDp = DisplayHelper.convertPixelsToDp(getResources().getDimension(R.dimen.imgRadius), mContext);

        ticketImage.setSkip(false);
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) ticketImage.getLayoutParams();
        imageParams.height = ticketHeight;
        ticketImage.setLayoutParams(imageParams);
        ticketImage.setCornerRadiiDP(radiusInDp, radiusInDp, 0.0f, 0.0f);
        picasso.load(ticket.getImage().getUrl()).skipMemoryCache().into(ticketImage);

		if (ticket.getHeadline() != null && ticket.getHeadline().length() > 0) {
			headline.setText("" + ticket.getHeadline());
		} else {
			headline.setText("");
		}
		updateWinner();
	}

	/**
	 * Redraws the winner section for the current index: the name in lower case, a 1-based counter
	 * such as "2/5", and a square avatar of winnerImageSize, or a placeholder icon when the winner
	 * has no image.
	 */
	private void updateWinner(){
		final List<Winner> winnerList = ticket.getWinners();

        if (winnerList.get(winnerNumber) != null && winnerList.get(winnerNumber).getName() != null) {
            winnerName.setText("" + winnerList.get(winnerNumber).getName().toLowerCase());
        } else {
            winnerName.setText("");
        }

        winnerCount.setText((winnerNumber + 1) + "/" + winnerList.size());

        winnerImage.setOval(true);

		if (winnerList.get(winnerNumber).getImage() != null) {
            picasso.load(winnerList.get(winnerNumber).getImage().getUrl()).skipMemoryCache().resize(winnerImageSize, winnerImageSize).into(winnerImage);
        } else {
            picasso.load(R.drawable.img_user_icon).skipMemoryCache().resize(winnerImageSize, winnerImageSize).into(winnerImage);
        }
		
		// The listener is set again on each redraw. It reads winnerNumber when the tap happens, so
		// it reports the id of the winner shown at that moment.
		winnerImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onImageClickListener != null) {
                    onImageClickListener.onImageClick(winnerList.get(winnerNumber).getId());
                }
			}
		});
	}
}
