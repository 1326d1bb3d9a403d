/*
 * Shows either the signed-in user's profile or another user's profile, whose long id arrives under
 * KEY_MODE_PROFILE_VIEW. onCreate picks the id and calls getProfilePage, and the base class hands
 * the result to showProfilePage. That method fills the ProfileView, hides the owner-only controls
 * for other users and sets up the cashback button. The flags updateProfilePage and
 * refreshProfilePage are set before leaving for another screen and are consumed in onResume to
 * reload the data on return. A Facebook login from this screen turns the fetched GraphUser into an
 * UpdateProfileRequest.
 */
package com.raldeno.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.raldeno.android.R;
import com.raldeno.android.enums.Gender;
import com.raldeno.android.enums.LoginSignupFlow;
import com.raldeno.android.enums.PopupType;
import com.raldeno.android.enums.ProfileViewType;
import com.raldeno.android.fragments.HeaderFragment;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.BirthDate;
import com.raldeno.android.models.GraphUser;
import com.raldeno.android.models.PopupDescription;
import com.raldeno.android.models.UpdateProfileRequest;
import com.raldeno.android.models.UserProfile;
import com.raldeno.android.models.UserProfilePage;
import com.raldeno.android.util.FormatUtils;
import com.raldeno.android.views.LongButtonView;
import com.raldeno.android.views.ProfileImageView;
import com.raldeno.android.views.ProfileView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Profile extends ProfileBaseActivity {

    /**
     * The value is a long user id; without this extra, the screen shows the current user's own
     * profile.
     */
    public static final String KEY_MODE_PROFILE_VIEW = "key_profile_view_id";
    TextView changePassword;
    ProfileView profileView;
    ScrollView baseHolder;
    HeaderFragment header;
    private LongButtonView loginWithFacebook, profileUpdate, requestCashback;
    private UserProfilePage userProfilePage;
    /**
     * Set by profileUpdate and cleared in onResume; it makes onResume show the page cached in the
     * application.
     */
    boolean updateProfilePage = false;
    /**
     * Set when the cashback overlay opens and cleared in onResume, which then refetches the page.
     */
    boolean refreshProfilePage = false;
    boolean isUserOneSelf = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        profileView = (ProfileView) findViewById(R.id.profile_pw_profile);
        baseHolder = (ScrollView) findViewById(R.id.profile_sw_baseHolder);
        // The view may be null at this point; showProfilePage looks it up again if so.
        if (profileView != null)
            profileView.setDisplaySize(displaySize);
        Bundle extras = getIntent().getExtras();
        // isUserOneSelf is set before loadUI, because loadUI reads it to show or hide the options
        // button.
        if (extras != null && extras.containsKey(KEY_MODE_PROFILE_VIEW)) {
            isUserOneSelf = false;
            getProfilePage(extras.getLong(KEY_MODE_PROFILE_VIEW));
        } else {
            isUserOneSelf = true;
            getProfilePage(user.getUserId());
        }
        loadUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from the update screen, the page cached in the application is shown without a
        // new request. If nothing is cached, a refetch happens only for the user's own profile.
        if (updateProfilePage) {
            updateProfilePage = false;
            userProfilePage = raldenoApplication.getUserProfilePage();
            if (userProfilePage != null)
                showProfilePage(raldenoApplication.getUserProfilePage());
            else if (isUserOneSelf)
                getProfilePage(user.getUserId());
        }

        if (refreshProfilePage) {
            refreshProfilePage = false;
            getProfilePage(user.getUserId());
        }
    }

    @Override
    public void onBackPressed() {
        // An open popup takes the back press first, and the activity closes only when no popup is
        // showing.
        if (popupVisible) {
            hidePopup();
        } else
            closeActivitySlideOutRight();
    }

    private void loadUI() {
        LoginButton loginButton = (LoginButton) findViewById(R.id.profile_lb_login);
        initLoginButton(loginButton);
        changePassword = (TextView) findViewById(R.id.profile_tw_changePassword);
        loginWithFacebook = (LongButtonView) findViewById(R.id.profile_lb_facebookLogin);
        profileUpdate = (LongButtonView) findViewById(R.id.profile_lb_updateProfile);
        requestCashback = (LongButtonView) findViewById(R.id.profile_lb_requestCashback);

        header = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.profile_hf_header);
        header.setOnHeaderClickListener(new HeaderFragment.OnHeaderClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        header.setHeaderTitle(getStringById(R.string.profileTitle));

        header.setOnOptionsClickListener(new HeaderFragment.OnOptionsClickListener() {
            @Override
            public void onOptionsClick() {
                goToOptionsScreen();
            }
        });


        // The flag is set first, then the click is passed to the Facebook LoginButton found above;
        // the base class handles the login result.
        loginWithFacebook.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                facebookButtonClickRequest = true;
                loginButton.performClick();
            }
        });

        profileUpdate.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                profileUpdate();
            }
        });


        // This early choice uses the intent; showProfilePage decides again from the page's own
        // isOneself value.
        if (isUserOneSelf)
            header.enableOptionsButton();
        else
            header.hideOptionsButton();

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });

        TypefaceHelper typefaceHelper = new TypefaceHelper(this);
        typefaceHelper.setHNBold(changePassword);
        typefaceHelper.close();
    }

    private void initCashbackButton(UserProfile userProfile) {
        // Only the background depends on this check: a balance at or above the minimum keeps
        // the active look, anything else turns gray. The listener set here is replaced by the one
        // below.
        if (userProfilePage.getCashbackBalance() >= userProfilePage.getCashbackMinimumAmount()) {
            requestCashback.setOnClickListener(new LongButtonView.OnClickListener() {
                @Override
                public void onClick() {
                    showCashbackVaildOverlay();
                }
            });

        } else {
            requestCashback.setButtonBackground(R.drawable.custom_selector_btn_gray);

        }
        // When the formatted balance has no decimal separator, the separator and "-" are appended.
        // With a comma separator, "12" becomes "12,-".
        String cash = FormatUtils.formatNumber(userProfilePage.getCashbackBalance());
        if (!cash.contains(FormatUtils.getDecimalSparator() + "")) {
            cash += FormatUtils.getDecimalSparator() + "-";

        }

        String cashbackButtonText = String.format(getResources().getString(R.string.cashbackText), cash);
        requestCashback.setButtonText(cashbackButtonText);

        // The three cases are checked on every click. With a minimum of 20, a balance of 25 opens
        // the overlay, 10 shows the popup that names the minimum, and 0 or less shows the no-cash
        // popup.
        requestCashback.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                if (userProfilePage.getCashbackBalance() >= userProfilePage.getCashbackMinimumAmount()) {
                    showCashbackVaildOverlay();
                } else if (userProfilePage.getCashbackBalance() > 0 && userProfilePage.getCashbackBalance() < userProfilePage.getCashbackMinimumAmount()) {
                    showPopupWithCash();
                } else {
                    showPopupWithoutCash();
                }
            }
        });
    }

    /**
     * The birthday is parsed with the MM/dd/yyyy pattern; if parsing fails, the error is only
     * logged and the request goes out without a birth date. A gender matching "MALE" in any case
     * maps to MALE, and any other value maps to FEMALE. The token is read from this.user, because
     * the parameter hides that field.
     */
    @Override
    protected void fbUserInfoFetched(GraphUser user) {
        super.fbUserInfoFetched(user);
        UpdateProfileRequest updateProfileRequest = new UpdateProfileRequest();

        try {
            updateProfileRequest.setBirthDate(stringDateToJson(user.getBirthday(), true));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (user.hasGender()) {
            if (user.getGender().toUpperCase().equals("MALE"))
                updateProfileRequest.setGender(Gender.MALE);
            else
                updateProfileRequest.setGender(Gender.FEMALE);
        }

        updateProfileRequest.setFirstName(user.getFirstName());
        updateProfileRequest.setLastName(user.getLastName());
        updateProfileRequest.setFacebookId(user.getId());
        updateProfileRequest.setToken(this.user.getToken());
        updateUserProfile(updateProfileRequest);
    }

    @Override
    protected void onUserProfileUpdated() {

    }

    /**
     * Facebook dates use MM/dd/yyyy and all others use dd.MM.yyyy. For example, "07/04/1990" with
     * the Facebook flag and "04.07.1990" without it both give month 7, day 4, year 1990. Text that
     * does not match the pattern throws.
     */
    protected BirthDate stringDateToJson(String dateString, boolean isFacebookDate) throws Exception {
        DateTimeFormatter formatter;
        if (isFacebookDate)
            formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
        else
            formatter = DateTimeFormat.forPattern("dd.MM.yyyy");
        BirthDate birthDate = new BirthDate();
        DateTime myDate = DateTime.parse(dateString, formatter);
        birthDate.setMonth(myDate.getMonthOfYear());
        birthDate.setDay(myDate.getDayOfMonth());
        birthDate.setYear(myDate.getYear());
        return birthDate;
    }

    private void changePassword() {
        // The page is put in the application so ChangePassword can read it; the result request
        // code is 17.
        raldenoApplication.setUserProfilePage(userProfilePage);
        Intent intent = new Intent(this, ChangePassword.class);
        openActivityWithResultSlideInFromRight(intent, false, 17);
    }

    private void profileUpdate() {
        // The flag is raised before navigating, so onResume reloads the cached page when the user
        // comes back.
        updateProfilePage = true;
        goToProfileUpdateScreen();
    }

    @Override
    protected void showProfilePage(UserProfilePage userProfilePage) {
        // The field is set first, because initCashbackButton and its click listener read
        // this.userProfilePage rather than a parameter.
        this.userProfilePage = userProfilePage;
        UserProfile userProfile = raldenoApplication.getUserProfile();
        if (profileView == null) {
            profileView = (ProfileView) findViewById(R.id.profile_pw_profile);
            profileView.setDisplaySize(displaySize);
        }
        profileView.setProfileViewListener(new ProfileImageView.ProfileViewListener() {
            @Override
            public void selectImageAndUpload() {
                selectOrTakePhoto();
            }
        });
        profileView.setUserProfilePage(userProfilePage, ProfileViewType.BIG);
        profileUpdate.setRemainingNuts(userProfilePage.getRemainingUpdateNutsBonus());

        // The Facebook and email checks use the stored profile of the signed-in user. The
        // isOneself branch below then hides these controls anyway when viewing someone else.
        if(userProfile.isFacebookUser())
            loginWithFacebook.setVisibility(View.GONE);

        if(!userProfile.isEmailUser())
            changePassword.setVisibility(View.GONE);

        if (!userProfilePage.isOneself()) {
            changePassword.setVisibility(View.GONE);
            loginWithFacebook.setVisibility(View.GONE);
            profileUpdate.setVisibility(View.GONE);
            requestCashback.setVisibility(View.GONE);
            header.hideOptionsButton();
        } else {
            header.enableOptionsButton();
            loadUserProfile();
            // Only the user's own page is loaded into the profile and saved through UserHelper.
            UserHelper.saveUserProfilePage(userProfilePage, this);
        }
        initCashbackButton(userProfile);
        baseHolder.setVisibility(View.VISIBLE);
        // A non-null verify value in the application opens the blurred verify-new-email screen
        // over this one.
        checkVerifyPopup();
    }

    private void checkVerifyPopup() {
        if (raldenoApplication.getShowVerifyForNewEmail() != null) {
            Intent intent = new Intent(this, BlurredActivity.class);
            intent.putExtra(BlurredActivity.KEY_START_MODE, LoginSignupFlow.VERIFY_NEW_MAIL_MODE.getLoginSignupMode());
            blurBehind(intent);
        }
    }

    private void showPopupWithCash() {
        // The format argument is the minimum cashback amount, not the current balance.
        String popupText = String.format(getResources().getString(R.string.cashbackWithCashText), userProfilePage.getCashbackMinimumAmount());
        PopupDescription popupDescription = new PopupDescription.Builder(PopupType.ERROR)
                .bodyText(popupText).title(getString(R.string.cashbackWithCashTitle)).titleBackgroundResId(R.drawable.btn_popup_title_red).iconTitleResId(R.drawable.icon_popup_x)
                .leftButtonText(getStringById(R.string.popupLeftButtonText1)).leftBtnBackgroundResId(R.drawable.selector_custom_popup_btn_greyactive)
                .iconLeftBtnResId(R.drawable.icon_popup_back).build();
        showPopup(popupDescription);
    }

    private void showPopupWithoutCash() {
        PopupDescription popupDescription = new PopupDescription.Builder(PopupType.ERROR)
                .bodyText(getString(R.string.cashbackWithoutCashText)).title(getString(R.string.cashbackWithoutCashTitle)).titleBackgroundResId(R.drawable.btn_popup_title_red).iconTitleResId(R.drawable.icon_popup_x)
                .leftButtonText(getStringById(R.string.popupLeftButtonText1)).leftBtnBackgroundResId(R.drawable.selector_custom_popup_btn_greyactive)
                .iconLeftBtnResId(R.drawable.icon_popup_back).build();
        showPopup(popupDescription);
    }

    /**
     * After opening the overlay, the refresh flag makes onResume refetch the user's own page.
     */
    private void showCashbackVaildOverlay() {
        Intent intent = new Intent(this, BlurredActivity.class);
        intent.putExtra(BlurredActivity.KEY_START_MODE, LoginSignupFlow.CASHBACK_START_MODE.getLoginSignupMode());
        blurBehind(intent);
        refreshProfilePage = true;
    }

}
