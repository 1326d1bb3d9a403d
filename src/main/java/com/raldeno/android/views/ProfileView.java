/*
 * Shows a user's profile card: inflating view_profile into this layout, it caches the child views
 * in init and fills them from a UserProfilePage each time setUserProfilePage is called. That call
 * stores the page and runs refreshView. refreshView passes the current display size and page to
 * the profile image, writes the nickname, city, member-since text and gender icon, and sets the
 * four counters. For any type other than BIG on the user's own profile, the card is then cut down
 * to image and nickname. Fonts are applied once at construction, except in the layout editor
 * preview.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.enums.Gender;
import com.raldeno.android.enums.ProfileViewType;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.DisplaySize;
import com.raldeno.android.models.UserProfilePage;

public class ProfileView extends RelativeLayout {

    Context mContext;

    private DisplaySize displaySize;
    UserProfilePage userProfilePage;

    private ProfileImageView profileImageView;
    TextView nickname;
    ImageView gender;

    RelativeLayout memberSinceHolder;
    TextView memberSinceTitle;
    TextView memberSinceValue;
    RelativeLayout cityHolder;
    TextView cityTitle;
    TextView cityValue;

    private RelativeLayout counterHolder;
    private ProfileCounterView scratchCounter;
    private ProfileCounterView inviteCounter;
    private ProfileCounterView nutsCounter;
    private ProfileCounterView cashbackCounter;

    /**
     * Forwards the listener to the inner profile image; both constructors find that view in init,
     * so it is available here.
     */
    public void setProfileViewListener(ProfileImageView.ProfileViewListener profileViewListener) {
        this.profileImageView.setProfileViewListener(profileViewListener);
    }

    public ProfileView(Context context) {
        super(context);
        init(context, null);
    }

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs){
        this.mContext = context;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_profile, this);
        profileImageView = (ProfileImageView) this.findViewById(R.id.profileView_piw_profileImage);
        nickname = (TextView) this.findViewById(R.id.profileView_tw_nickname);
        gender = (ImageView) this.findViewById(R.id.profileView_iw_gender);

        memberSinceTitle = (TextView) this.findViewById(R.id.profileView_tw_memberSinceTitle);
        memberSinceValue = (TextView) this.findViewById(R.id.profileView_tw_memberSinceValue);
        cityTitle = (TextView) this.findViewById(R.id.profileView_tw_cityTitle);
        cityValue = (TextView) this.findViewById(R.id.profileView_tw_cityValue);

        cityHolder = (RelativeLayout) this.findViewById(R.id.profileView_rl_cityHolder);
        memberSinceHolder = (RelativeLayout) this.findViewById(R.id.profileView_rl_memberSinceHolder);


        scratchCounter = (ProfileCounterView) this.findViewById(R.id.profileView_pcw_scratchCounter);
        inviteCounter = (ProfileCounterView) this.findViewById(R.id.profileView_pcw_inviteCounter);
        nutsCounter = (ProfileCounterView) this.findViewById(R.id.profileView_pcw_nutsCounter);
        cashbackCounter = (ProfileCounterView) this.findViewById(R.id.profileView_pcw_cashbackCounter);
        counterHolder = (RelativeLayout) this.findViewById(R.id.profileView_rl_counterHolder);
        // isInEditMode is true in the layout editor preview, where the font helper is skipped.
        if (!this.isInEditMode()) {
            loadFonts();
        }
    }

    private void loadFonts(){
        TypefaceHelper typefaceHelper = new TypefaceHelper(mContext);
        typefaceHelper.setHNBold(nickname);

        typefaceHelper.setHNRegular(cityTitle);
        typefaceHelper.setHNBold(cityValue);

        typefaceHelper.setHNRegular(memberSinceTitle);
        typefaceHelper.setHNBold(memberSinceValue);

        typefaceHelper.close();
    }

    public DisplaySize getDisplaySize() {
        return displaySize;
    }

    /**
     * Only stored here; it takes effect at the next setUserProfilePage, because refreshView reads
     * it then.
     */
    public void setDisplaySize(DisplaySize displaySize) {
        this.displaySize = displaySize;
    }

    public UserProfilePage getUserProfilePage() {
        return userProfilePage;
    }

    public void setUserProfilePage(UserProfilePage userProfilePage, ProfileViewType profileViewType) {
        // The page is stored before refreshView because refreshView reads the field rather than an
        // argument.
        this.userProfilePage = userProfilePage;
        refreshView(profileViewType);
        // The trim runs after refreshView, so it overrides the visibility refreshView just chose;
        // with BIG, or for another user's profile, everything refreshView showed stays.
        if (!profileViewType.equals(ProfileViewType.BIG) && userProfilePage.isOneself()) {
            showOnlyImageAndNickname();
        }
    }

    /**
     * Hides everything but the image and nickname. Only a later refreshView brings city, gender and
     * member-since back, and only when their data is present.
     */
    public void showOnlyImageAndNickname(){

        // GONE rather than INVISIBLE, so the freed space collapses around the image and nickname.
        memberSinceHolder.setVisibility(View.GONE);
        cityHolder.setVisibility(View.GONE);
        gender.setVisibility(View.GONE);
        counterHolder.setVisibility(View.GONE);
    }

    private void refreshView(ProfileViewType profileViewType){
        // displaySize is passed as it stands, which is null if setDisplaySize was never called.
        profileImageView.updateProfilePageImage(displaySize, userProfilePage, profileViewType);

        if (userProfilePage.getNickname() != null) {
            nickname.setText(userProfilePage.getNickname());
        }else{
            // The empty string clears a nickname left from an earlier page when this view is
            // filled again.
            nickname.setText("");
        }

        if (userProfilePage.getCity() != null) {
            cityValue.setText("" + userProfilePage.getCity());
            cityHolder.setVisibility(View.VISIBLE);
        }else{
            cityHolder.setVisibility(View.GONE);
        }


        if (userProfilePage.getRegisteredAt() != null) {
            int[] registeredAt = userProfilePage.getRegisteredAt();
            // Joins elements 2, 1 and 0 with dots and no zero padding, so an array {100, 3, 7} is
            // shown as "7.3.100".
            String regAt = registeredAt[2] + "." + registeredAt[1] + "." + registeredAt[0];
            memberSinceValue.setText("" + regAt);
            memberSinceHolder.setVisibility(View.VISIBLE);
        }else{
            memberSinceHolder.setVisibility(View.GONE);
        }


        // A gender other than MALE or FEMALE matches neither branch and leaves the icon and its
        // visibility as they were.
        if (userProfilePage.getGender() != null) {
            if (userProfilePage.getGender().equals(Gender.MALE)) {
                gender.setImageResource(R.drawable.icon_gender_male);
                gender.setVisibility(View.VISIBLE);
            }else if(userProfilePage.getGender().equals(Gender.FEMALE)){
                gender.setImageResource(R.drawable.icon_gender_female);
                gender.setVisibility(View.VISIBLE);
            }
        }else{
            // INVISIBLE keeps the icon's space in the layout, unlike the GONE used by
            // showOnlyImageAndNickname.
            gender.setVisibility(View.INVISIBLE);
        }

        // The counters get new values even while counterHolder is hidden; refreshView never
        // changes that holder's visibility.
        scratchCounter.setCounter(userProfilePage.getScratchesCount());
        inviteCounter.setCounter(userProfilePage.getInvitationsCount());
        nutsCounter.setCounter(userProfilePage.getNutsEarned());
        cashbackCounter.setCounter(userProfilePage.getCashEarned());

    }

}
