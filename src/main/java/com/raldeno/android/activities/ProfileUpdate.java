/*
 * Edit-profile screen. onCreate builds the views and copies the application's profile into them.
 * The save button's saveProfile reads the fields back into an UpdateProfileRequest that carries
 * the user's token: it trims each field, parses the birth date and picks a gender. Before sending,
 * it records in newEmail whether the e-mail changed, and the later onUserProfileUpdated callback
 * hands that value to the application. Back first dismisses a visible popup and only then closes
 * the screen.
 */
package com.raldeno.android.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.raldeno.android.R;
import com.raldeno.android.enums.Gender;
import com.raldeno.android.enums.PopupErrorType;
import com.raldeno.android.fragments.HeaderFragment;
import com.raldeno.android.models.BirthDate;
import com.raldeno.android.models.UpdateProfileRequest;
import com.raldeno.android.models.UserProfile;
import com.raldeno.android.util.PopupDescriptionFactory;
import com.raldeno.android.views.LongButtonView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Edits the own profile data, prefilled from the profile in the application. Saving sends every
 * field through updateUserProfile; the screen closes once the profile has been reloaded.
 */
public class ProfileUpdate extends ProfileBaseActivity {

    HeaderFragment header;
    /**
     * Root layout, passed to hideKeyboard when saving, after the update and when closing.
     */
    private RelativeLayout holder;
    EditText nickname, firstName, lastName, city, email, birthDate;
    RadioButton male, female;
    LongButtonView save;
    /**
     * The e-mail sent with the last update when it differs from the profile's; null otherwise.
     */
    private String newEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);
        loadUI();
        // This runs after loadUI because it writes into the views that loadUI looks up; before
        // loadUI those fields are null. A null profile leaves every field as the layout defines
        // it.
        fillProfile(raldenoApplication.getUserProfile());
    }

    private void loadUI() {
        header = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.profileUpdate_hf_header);
        header.setOnHeaderClickListener(new HeaderFragment.OnHeaderClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        header.setHeaderTitle(getStringById(R.string.profileTitle));

        holder = (RelativeLayout) findViewById(R.id.profileUpdate_rl_holder);
        nickname = (EditText) findViewById(R.id.profileUpdate_et_nickname);
        firstName = (EditText) findViewById(R.id.profileUpdate_et_firstName);
        lastName = (EditText) findViewById(R.id.profileUpdate_et_lastName);
        city = (EditText) findViewById(R.id.profileUpdate_et_city);
        email = (EditText) findViewById(R.id.profileUpdate_et_email);
        birthDate = (EditText) findViewById(R.id.profileUpdate_et_birthDate);
        male = (RadioButton) findViewById(R.id.profileUpdate_rb_male);
        female = (RadioButton) findViewById(R.id.profileUpdate_rb_female);
        male.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_gender_male, 0);
        female.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_gender_female, 0);

        save = (LongButtonView) findViewById(R.id.profileUpdate_lb_save);
        save.setButtonText(getStringById(R.string.ok));
        save.setButtonBackground(R.drawable.btn_login_green);
        save.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                saveProfile();
            }
        });
    }

    private void fillProfile(UserProfile userProfile) {
        if (userProfile == null) {
            return;
        }
        setText(nickname, userProfile.getNickname());
        setText(firstName, userProfile.getFirstName());
        setText(lastName, userProfile.getLastName());
        setText(city, userProfile.getCity());
        setText(email, userProfile.getEmail());
        BirthDate date = userProfile.getBirthDate();
        // The field stays blank when there is no date or its year is not positive. Day and month
        // are zero-padded, so day 7, month 3, year 1990 shows as 07.03.1990, the same dd.MM.yyyy
        // form that saveProfile parses back.
        if (date != null && date.getYear() > 0) {
            birthDate.setText(String.format("%02d.%02d.%04d", date.getDay(), date.getMonth(), date.getYear()));
        }
        // When the profile has no gender, neither button is checked.
        male.setChecked(Gender.MALE.equals(userProfile.getGender()));
        female.setChecked(Gender.FEMALE.equals(userProfile.getGender()));
    }

    private void setText(EditText editText, String value) {
        // Null values are skipped, so the field keeps whatever text it already holds.
        if (value != null) {
            editText.setText(value);
        }
    }

    /**
     * Empty fields are left out of the request. A birth date that is not "dd.MM.yyyy" shows the
     * data-not-correct popup and nothing is sent.
     */
    private void saveProfile() {
        hideKeyboard(holder);
        UpdateProfileRequest updateProfileRequest = new UpdateProfileRequest();
        String birthDateText = getText(birthDate);
        // An empty field sends no birth date; only typed text is parsed.
        if (birthDateText != null) {
            try {
                DateTime date = DateTime.parse(birthDateText, DateTimeFormat.forPattern("dd.MM.yyyy"));
                BirthDate birth = new BirthDate();
                birth.setDay(date.getDayOfMonth());
                birth.setMonth(date.getMonthOfYear());
                birth.setYear(date.getYear());
                updateProfileRequest.setBirthDate(birth);
            } catch (IllegalArgumentException e) {
                showPopup(PopupDescriptionFactory.getErrorPopupDescription(this, PopupErrorType.ERROR_TYPE_DATA_NOT_CORRECT, null));
                return;
            }
        }
        // With neither radio button checked, the request carries no gender.
        if (male.isChecked()) {
            updateProfileRequest.setGender(Gender.MALE);
        } else if (female.isChecked()) {
            updateProfileRequest.setGender(Gender.FEMALE);
        }
        updateProfileRequest.setNickname(getText(nickname));
        updateProfileRequest.setFirstName(getText(firstName));
        updateProfileRequest.setLastName(getText(lastName));
        updateProfileRequest.setCity(getText(city));
        String emailText = getText(email);
        updateProfileRequest.setEmail(emailText);
        UserProfile userProfile = raldenoApplication.getUserProfile();
        // With profile e-mail A and field text B, newEmail becomes B; an unchanged or emptied
        // field gives null. Without a loaded profile, any typed e-mail counts as new.
        newEmail = emailText != null && (userProfile == null || !emailText.equals(userProfile.getEmail())) ? emailText : null;
        updateProfileRequest.setToken(user.getToken());
        updateUserProfile(updateProfileRequest);
    }

    /**
     * Trimmed text, or null when empty.
     */
    private String getText(EditText editText) {
        // Whitespace-only input therefore counts as empty and becomes null.
        String text = editText.getText().toString().trim();
        return text.isEmpty() ? null : text;
    }

    /**
     * Called once the update is stored and the profile reloaded. A changed e-mail is handed to
     * the application, so the profile screen asks the user to verify it.
     */
    @Override
    protected void onUserProfileUpdated() {
        // Only a changed e-mail is stored; when newEmail is null, any earlier pending value in the
        // application stays untouched.
        if (newEmail != null) {
            raldenoApplication.setShowVerifyForNewEmail(newEmail);
        }
        hideKeyboard(holder);
        super.onUserProfileUpdated();
    }

    @Override
    public void onBackPressed() {
        // The first back press only dismisses an open popup; the next one closes the screen.
        if (popupVisible) {
            hidePopup();
        } else {
            hideKeyboard(holder);
            closeActivitySlideOutRight();
        }
    }
}
