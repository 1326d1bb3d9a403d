/*
 * Lets the signed-in user change their password. Each edit to any of the three fields re-runs
 * refreshButtonState, which turns the change button green and gives it a working click listener
 * only when the input passes its checks. A click sends the trimmed current and new passwords, with
 * the user's token, through UserService, and a successful response closes the screen. The header's
 * back and options buttons and the profile picture view are wired to methods of the base activity.
 */
package com.raldeno.android.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.raldeno.android.R;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.enums.ProfileViewType;
import com.raldeno.android.fragments.HeaderFragment;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.ChangePasswordBody;
import com.raldeno.android.views.LongButtonView;
import com.raldeno.android.views.ProfileImageView;
import com.raldeno.android.views.ProfileView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity for change password
 */
public class ChangePassword extends ProfileBaseActivity {

    HeaderFragment header;
    LongButtonView changePasswordButton;
    private RelativeLayout holder;
    EditText oldPassword, newPassword, newPassword2;
    /**
     * Only afterTextChanged acts, so the button state is rechecked after every edit in any of the
     * three fields.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshButtonState();
        }
    };
    ProfileView profileView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        loadUI();
        loadFonts();
        // Focus is cleared after the views are loaded, so no field starts focused and the keyboard
        // stays hidden on open.
        fixFocus();
    }

    private void fixFocus() {
        hideKeyboard(holder);
        newPassword2.clearFocus();
        newPassword.clearFocus();
        oldPassword.clearFocus();
    }

    private void loadFonts() {
        TypefaceHelper typefaceHelper = new TypefaceHelper(this);
        typefaceHelper.setHNMedium(newPassword);
        typefaceHelper.setHNMedium(oldPassword);
        typefaceHelper.setHNMedium(newPassword2);
        typefaceHelper.close();
    }

    private void loadUI() {
        changePasswordButton = (LongButtonView) findViewById(R.id.profile_lb_change);
        header = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.changePassword_hf_header);
        header.setOnHeaderClickListener(new HeaderFragment.OnHeaderClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });

        header.enableOptionsButton();
        header.setOnOptionsClickListener(new HeaderFragment.OnOptionsClickListener() {
            @Override
            public void onOptionsClick() {
                goToOptionsScreen();
            }
        });
        header.setHeaderTitle(getStringById(R.string.profileTitle));

        profileView = (ProfileView) findViewById(R.id.chaneProfile_pw_profile);
        // The display size must be set before setUserProfilePage, which draws the small profile
        // view.
        profileView.setDisplaySize(displaySize);

        profileView.setUserProfilePage(raldenoApplication.getUserProfilePage(), ProfileViewType.SMALL);

        profileView.setProfileViewListener(new ProfileImageView.ProfileViewListener() {
            @Override
            public void selectImageAndUpload() {
                selectOrTakePhoto();
            }
        });

        holder = (RelativeLayout) findViewById(R.id.holder);

        oldPassword = (EditText) findViewById(R.id.changePassword_et_oldPassword);
        newPassword = (EditText) findViewById(R.id.changePassword_et_newPassword);
        newPassword2 = (EditText) findViewById(R.id.changePassword_et_newPasswordRepeat);

        enableTextChangeListener();
    }

    private void enableTextChangeListener() {
        // The same watcher is shared by all three fields, and each field triggers the full check.
        newPassword.addTextChangedListener(textWatcher);
        newPassword2.addTextChangedListener(textWatcher);
        oldPassword.addTextChangedListener(textWatcher);
    }

    private void refreshButtonState() {
        final String newPasswordString = newPassword.getText().toString().trim();
        final String oldPasswordString = oldPassword.getText().toString().trim();
        final String newPassword2String = newPassword2.getText().toString().trim();

        // Each trimmed value must be at least 6 characters long, the new password must match its
        // repeat, and it must differ from the old one; for example, a 5-character old password
        // keeps the button gray.
        if (newPassword2String.length() > 5 &&
                newPasswordString.length() > 5 &&
                oldPasswordString.length() > 5 &&
                !oldPasswordString.equals(newPassword2String) &&
                newPassword2String.equals(newPasswordString)
                ) {
            changePasswordButton.setButtonBackground(R.drawable.btn_login_green);
            // The listener captures the trimmed strings from this check; each later edit replaces
            // it with a new one.
            changePasswordButton.setOnClickListener(new LongButtonView.OnClickListener() {
                @Override
                public void onClick() {
                    passwordResetApi(oldPasswordString, newPasswordString);
                }
            });
        } else {
            changePasswordButton.setButtonBackground(R.drawable.btn_login_gray);
            // A no-op listener replaces any earlier working one, so a button that has gone gray
            // cannot submit stale values.
            changePasswordButton.setOnClickListener(new LongButtonView.OnClickListener() {
                @Override
                public void onClick() {

                }
            });
        }
    }

    private void passwordResetApi(String oldPasswordString, String newPasswordString) {
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
        ChangePasswordBody changePasswordBody = new ChangePasswordBody();
        // user is inherited from the profile base activity and supplies both the token and the
        // user id.
        changePasswordBody.setToken(user.getToken());
        changePasswordBody.setNewPassword(newPasswordString);
        changePasswordBody.setCurrentPassword(oldPasswordString);
        userService.changePassword(user.getUserId(), changePasswordBody, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                //ok response
                onBackPressed();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure without an HTTP response shows no error, and the screen stays open.
                if(error != null && error.getResponse() != null) {
                    showApiError(error.getResponse().getStatus());
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the slide-out, so it does not stay open over the previous
        // screen.
        hideKeyboard(holder);
        closeActivitySlideOutRight();
    }
}
