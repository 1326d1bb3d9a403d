/*
 * Shows a profile picture area: a round image loaded with Picasso, an upload button and a caption,
 * all inside a clickable holder. updateProfileImage and updateProfilePageImage first size the
 * picture from the display width and the view type, then load the image. Because of that order,
 * loadProfileImage resizes to the last computed profilePicSize. A click on the holder asks
 * ProfileViewListener to select and upload an image when no profile page is set or the page is the
 * user's own. showLoginButton and showGoToProfileButton switch the area to a caption over a
 * coloured holder and hide the picture.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.raldeno.android.R;
import com.raldeno.android.enums.ProfileViewType;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.DisplaySize;
import com.raldeno.android.models.Image;
import com.raldeno.android.models.UserProfilePage;
import com.squareup.picasso.Picasso;

public class ProfileImageView extends RelativeLayout {
    ImageView uploadButton;
    SelectableRoundedImageView profilePic;
    private TextView uploadText;
    FrameLayout holder;
    /**
     * Set by both update methods; calculateProfileImageSize reads it through its parameter.
     */
    private ProfileViewType profileViewType;
    /**
     * Stays null until updateProfilePageImage runs; the click handler treats null like the user's
     * own page.
     */
    private UserProfilePage userProfilePage;

    private int profilePicSize;
    private Context mContext;
    /**
     * Top and right padding for the upload button. Only the SMALL branch and the fallback branch
     * set it, so BIG keeps the previous value, which is 0 at first.
     */
    private int topAndRightPadding = 0;
    private DisplaySize displaySize;

    ProfileViewListener profileViewListener;

    public ProfileViewListener getProfileViewListener() {
        return profileViewListener;
    }

    public void setProfileViewListener(ProfileViewListener profileViewListener) {
        this.profileViewListener = profileViewListener;
    }

    public ProfileImageView(Context context) {
        super(context);
        init(context);
    }

    public ProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_profile_image, this);
        uploadButton = (ImageView) findViewById(R.id.profileImage_iw_upload);
        uploadText = (TextView) findViewById(R.id.profileImage_tw_uploadText);
        profilePic = (SelectableRoundedImageView) findViewById(R.id.profileImage_iw_image);
        holder = (FrameLayout) findViewById(R.id.profileImage_fl_imageHolder);

        // In the app, the button, caption and picture start hidden until an update or show method
        // reveals them.
        if (!isInEditMode()) {
            uploadButton.setVisibility(GONE);
            uploadText.setVisibility(GONE);
            profilePic.setVisibility(GONE);
            loadFonts();
        }

        // Clicks do nothing until a listener is set, and on another user's page they do nothing at
        // all.
        holder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profileViewListener != null) {
                    if (userProfilePage == null) {
                        profileViewListener.selectImageAndUpload();
                    } else if (userProfilePage.isOneself()) {
                        profileViewListener.selectImageAndUpload();
                    }
                }
            }
        });
    }

    private void setProfileImageSize(int size) {
        // The picture is always square, with both sides set to the same pixel size.
        ViewGroup.LayoutParams params = profilePic.getLayoutParams();
        params.width = size;
        params.height = size;
        profilePic.setLayoutParams(params);
    }

    private void loadFonts() {
        TypefaceHelper typefaceHelper = new TypefaceHelper(mContext);
        typefaceHelper.setHNBold(uploadText);
        typefaceHelper.close();
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Uses the physical horizontal dpi divided by 160, not the density bucket; with xdpi 320,
        // 62 dp gives 62 × 320 / 160 = 124 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public void updateProfileImage(DisplaySize displaySize, Image userProfileImage, ProfileViewType profileViewType) {
        this.displaySize = displaySize;
        this.profileViewType = profileViewType;

        calculateProfileImageSize(profileViewType);

        loadProfileImage(userProfileImage);
    }

    public void updateProfilePageImage(DisplaySize displaySize, UserProfilePage userProfilePage, ProfileViewType profileViewType) {
        this.displaySize = displaySize;
        this.profileViewType = profileViewType;
        this.userProfilePage = userProfilePage;

        calculateProfileImageSize(profileViewType);

        loadProfilePageImage(userProfilePage);
    }

    /**
     * On the user's own page with no image, a white upload caption is shown. With an image, the
     * caption is made invisible but keeps its space, the image is loaded and the upload button is
     * shown. On another user's page, only the image is loaded, and a null image gets the
     * placeholder.
     */
    private void loadProfilePageImage(UserProfilePage userProfilePage) {
        Image userProfilePageImage = userProfilePage.getImage();

        if (userProfilePage.isOneself()) {
            if (userProfilePageImage == null) {
                uploadText.setVisibility(VISIBLE);
                uploadText.setTextColor(Color.WHITE);
                profilePic.setVisibility(GONE);
            } else {
                uploadText.setVisibility(INVISIBLE);
                loadProfileImage(userProfilePageImage);
            }
            showUploadButton();
        } else {
            loadProfileImage(userProfilePageImage);
        }

        profilePic.setVisibility(VISIBLE);
    }

    /**
     * For display width 1080, SMALL gives 1080 / 4.5 = 240 px with padding 240 × 0.03 = 7.2,
     * truncated to 7. BIG gives 308 px (from 308.57) and leaves the padding as it was. Any other
     * type gives 62 dp and 2 px padding, and hides the upload button.
     */
    private void calculateProfileImageSize(ProfileViewType profileViewType) {
        if (profileViewType.equals(ProfileViewType.SMALL)) {
            profilePicSize = (int) (displaySize.getWidth() / 4.5);
            topAndRightPadding = (int) (profilePicSize * 0.03);
            uploadButton.setImageResource(R.drawable.btn_upload_img);
            uploadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.uploadButtonTextSizeSmall));
        } else if (profileViewType.equals(ProfileViewType.BIG)) {
            profilePicSize = (int) (displaySize.getWidth() / 3.5);
            uploadButton.setImageResource(R.drawable.btn_upload_img_big);
            uploadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.uploadButtonTextSize));
        } else {
            profilePicSize = dpToPx(62);
            topAndRightPadding = 2;
            uploadButton.setVisibility(GONE);
        }

        LogHelper.printInfoMsg("Size = " + profilePicSize + " // " + topAndRightPadding);
        setProfileImageSize(profilePicSize);
    }

    public void loadProfileImage(Image userProfileImage) {
        // Without an image, a non-oval placeholder drawable is shown and the upload button and
        // caption are hidden. With an image, the URL is loaded as an oval on the picture holder
        // background.
        if (userProfileImage == null) {
            uploadButton.setVisibility(GONE);

            uploadText.setVisibility(GONE);
            profilePic.setOval(false);
            Picasso.with(mContext)
                    .load(R.drawable.icon_round_img_bg)
                    .resize(profilePicSize, profilePicSize).into(profilePic);
        } else {
            profilePic.setOval(true);

            uploadText.setVisibility(GONE);
            holder.setBackgroundResource(R.drawable.img_pic_holder);

            Picasso.with(mContext)
                    .load(userProfileImage.getUrl())
                    .resize(profilePicSize, profilePicSize).into(profilePic);
        }
        profilePic.setVisibility(VISIBLE);
    }


    /**
     * INVISIBLE hides the picture but keeps its space, so the holder keeps its size behind the
     * caption.
     */
    public void showGoToProfileButton() {
        LogHelper.printInfoMsg("Show profile button");
        String loginText = getResources().getString(R.string.profileUpdateProfileButton);

        holder.setBackgroundResource(R.drawable.img_pic_holder_white);

        uploadText.setText(loginText);
        uploadText.setTextColor(getResources().getColor(R.color.dark_grey));
        uploadText.setVisibility(VISIBLE);

        showUploadButton();

        profilePic.setVisibility(INVISIBLE);
    }

    /**
     * Same caption state as the profile button, but with the orange holder and white text.
     */
    public void showLoginButton() {
        LogHelper.printInfoMsg("Show login button");

        String loginText = getResources().getString(R.string.loginNow);

        holder.setBackgroundResource(R.drawable.img_pic_holder_orange);

        uploadText.setText(loginText);
        uploadText.setVisibility(VISIBLE);
        uploadText.setTextColor(getResources().getColor(R.color.white));

        showUploadButton();

        profilePic.setVisibility(INVISIBLE);
    }

    private void showUploadButton() {
        // The padding comes from the last calculateProfileImageSize call, so the button's inset
        // follows the chosen size mode.
        uploadButton.setPadding(0, topAndRightPadding, topAndRightPadding, 0);
        uploadButton.setVisibility(VISIBLE);
    }

    public void changeColorToOrange() {
        holder.setBackgroundResource(R.drawable.img_pic_holder_orange);
    }

    /**
     * Called from the holder's click handler when the shown profile is the user's own or none is
     * set.
     */
    public interface ProfileViewListener {
        void selectImageAndUpload();
    }
}
