/*
 * Shows the entry screen that offers login, email signup and Facebook signup, and turns a Facebook
 * profile into a signup request. The anmelden and signupWithEmail buttons pass SHOW_LOGIN and
 * SHOW_REGISTER to the inherited onLoginActionType. The Facebook button only calls the
 * LoginOrSignupWithFacebook listener that the host set. When the host later hands back a GraphUser
 * through setFacebookUser, createFacebookUser fills a SignUpWithFacebook from the profile, the
 * device id, the token of the inherited user and Branch referral data, then sends it through
 * UserService. onCreateView must bind the views before loadUI attaches listeners to them.
 */
package com.raldeno.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.raldeno.android.R;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.common.AdjustTokens;
import com.raldeno.android.enums.Gender;
import com.raldeno.android.enums.LoginActionRequestType;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.BirthDate;
import com.raldeno.android.models.GraphUser;
import com.raldeno.android.models.SignUpWithFacebook;
import com.raldeno.android.models.User;
import com.raldeno.android.util.PhoneUtil;
import com.raldeno.android.views.LongButtonView;

import io.branch.referral.Branch;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Uses onLoginActionType, refreshUserProfileCallback, raldenoApplication and user, which this
 * class does not declare and so inherits from LoginBaseFragment; both callbacks are null-checked
 * before each use.
 */
public class LoginOrSignupFragment extends LoginBaseFragment {
    public static final String LOGIN_OR_SIGNUP_FRAGMENT_TAG = "loginOrSignupEmail_fragment_tag";

    /**
     * Vaja se definira ktera aktivnost ima da obdela akcijo ko klikne na gumb login with facebook
     */
    public interface LoginOrSignupWithFacebook {
        void fbButtonClicked();
    }

    TextView alreadyHaveAccountText;
    LongButtonView signupWithEmail;
    RelativeLayout loginHereHolder;
    LongButtonView anmelden;

    LongButtonView loginWithFacebook;

    /**
     * Null until the host calls the setter; while it is null, Facebook button clicks do nothing.
     */
    LoginOrSignupWithFacebook loginOrSignupWithFacebook;
    public LoginOrSignupWithFacebook getLoginOrSignupWithFacebook() {
        return loginOrSignupWithFacebook;
    }

    public void setLoginOrSignupWithFacebook(LoginOrSignupWithFacebook loginOrSignupWithFacebook) {
        this.loginOrSignupWithFacebook = loginOrSignupWithFacebook;
    }

    public static LoginOrSignupFragment newInstance() {
        LoginOrSignupFragment fragment = new LoginOrSignupFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework attaches the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_login_or_signup, container, false);
        // Vezavo vsake elemente na posmezno spremenljivko
        alreadyHaveAccountText = (TextView)view.findViewById(R.id.loginOrSignUp_tw_alreadyHaveAccount);
        signupWithEmail = (LongButtonView)view.findViewById(R.id.loginOrSignUp_lb_signup);
        loginWithFacebook = (LongButtonView)view.findViewById(R.id.loginOrSignUp_lb_facebook);
        loginHereHolder = (RelativeLayout)view.findViewById(R.id.loginOrSignup_rl_login);
        anmelden = (LongButtonView)view.findViewById(R.id.loginOrSignUp_lb_anmelden);

        // Fonts and listeners are applied only after every view field is bound, since both methods
        // dereference those fields.
        loadFonts();
        loadUI();
        return view;
    }

    /**
     * Naloza fonte za tekstovne elemente.
     */
    private void loadFonts() {
        // A new helper is created on each call and closed right after use, so it is not kept
        // between calls.
        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());
        typefaceHelper.setHNRegular(alreadyHaveAccountText);
        typefaceHelper.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Vse kar je nujno za pravilno delovanje guzov, se da sem.
     */
    private void loadUI() {
        // The callback is looked up at click time rather than when the listener is attached, so a
        // callback set after the view exists still receives the click.
        anmelden.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                if (onLoginActionType != null) {
                    onLoginActionType.actionRequest(LoginActionRequestType.SHOW_LOGIN);
                }
            }
        });

        signupWithEmail.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                if (onLoginActionType != null) {
                    onLoginActionType.actionRequest(LoginActionRequestType.SHOW_REGISTER);
                }
            }
        });

        loginWithFacebook.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                if (null != loginOrSignupWithFacebook) {
                    loginOrSignupWithFacebook.fbButtonClicked();
                }
            }
        });
    }

    /**
     * Set before the signup attempt, so getFacebookUser returns it even if that attempt throws.
     */
    private GraphUser facebookUser;

    /**
     * Shrani facebook uporabnika in iz njega ustvari racun.
     *
     * @param user
     */
    public void setFacebookUser(GraphUser user){
        facebookUser = user;
        // Any exception thrown while building or sending the request is printed and swallowed, so
        // the caller gets no sign of failure.
        try {
            createFacebookUser(user);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Celoten proces signupa iz facebook! Tle vse napolni prilezemu objektu
     * @param user
     * @throws Exception
     */
    private void createFacebookUser(GraphUser user) throws Exception {
        // Without the inherited user there is no token to send, so the signup is skipped and
        // restartApplication is called instead.
        if ( null == this.user ) {
            restartApplication();
        } else {
            SignUpWithFacebook signupWithFacebook = new SignUpWithFacebook();
            signupWithFacebook.setFacebookId(user.getId());
            // A birthday that fails to parse leaves the birth date unset, and the rest of the
            // signup still goes ahead. For example, "07/25/1990" gives month 7, day 25, year 1990.
            try {
                signupWithFacebook.setBirthDate(stringDateToJson(user.getBirthday(), true));
            } catch (Exception e) {
                e.printStackTrace();
            }
            signupWithFacebook.setSignupId(PhoneUtil.getDeviceId(getActivity()));
            // The gender string is upper-cased, so "male" in any case maps to MALE. Any other
            // value maps to FEMALE, and a profile with no gender leaves it unset.
            if (user.hasGender()) {
                if( user.getGender().toUpperCase().equals("MALE") ) {
                    signupWithFacebook.setGender(Gender.MALE);
                } else {
                    signupWithFacebook.setGender(Gender.FEMALE);
                }
            }

            signupWithFacebook.setFirstName(user.getFirstName());
            signupWithFacebook.setLastName(user.getLastName());
            signupWithFacebook.setToken(this.user.getToken());
            Branch branch = Branch.getInstance();

            // Reads the referral data Branch holds for the latest session. The four keys are
            // checked in this order, so referralUserId and referralCampaignId, when present,
            // replace values set from userId and campaignId. An Adjust FRIEND_SIGNUP event is
            // tracked for each of userId and referralUserId that is present.
            JSONObject object =  branch.getLatestReferringParams();
            if ( object.has("userId") ) {
                Adjust.trackEvent(new AdjustEvent(AdjustTokens.FRIEND_SIGNUP));
                try{
                    signupWithFacebook.setReferralUserId(object.getLong("userId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if ( object.has("campaignId") ) {
                try{
                    signupWithFacebook.setReferralCampaignId(object.getLong("campaignId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if ( object.has("referralUserId") ) {
                Adjust.trackEvent(new AdjustEvent(AdjustTokens.FRIEND_SIGNUP));
                try{
                    signupWithFacebook.setReferralUserId(object.getLong("referralUserId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if ( object.has("referralCampaignId") ) {
                try{
                    signupWithFacebook.setReferralCampaignId(object.getLong("referralCampaignId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
            // The request is made under the user id from getCurrentUser, while the token comes from
            // this.user.
            userService.createUserWithFbId(raldenoApplication.getCurrentUser().getUserId(), signupWithFacebook, new Callback<User>() {
                @Override
                public void success(User user, Response response) {
                    // The returned User is logged in before updateGcmId runs. After that come the
                    // profile refresh and the SHOW_ANB_ACCEPT_FROM_FACBEOOK step, each only if its
                    // callback is set.
                    UserHelper.loginUser(user, getActivity(), raldenoApplication);
                    updateGcmId();
                    if (null != refreshUserProfileCallback) {
                        refreshUserProfileCallback.refreshUserProfile(user);
                    }
                    if (null != onLoginActionType) {
                        onLoginActionType.actionRequest(LoginActionRequestType.SHOW_ANB_ACCEPT_FROM_FACBEOOK);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    public GraphUser getFacebookUser() {
        return facebookUser;
    }

    /**
     * Pretvarjanje tekstovnega datuma v json format rojstnega datuma
     * @param birthDate datum rojstva v obliki MM/dd/yyyy (facebook) ali dd.MM.yyyy
     */
    protected BirthDate stringDateToJson(String birthDate, boolean fromFacebook) throws Exception {
        // Only the date fields of the parsed DateTime are copied; time and zone are dropped.
        // DateTime.parse throws when the text does not match the chosen pattern. For example, with
        // fromFacebook false, "25.07.1990" gives day 25, month 7, year 1990.
        DateTimeFormatter dateTimeFormatter;
        if (fromFacebook) {
            dateTimeFormatter = DateTimeFormat.forPattern("MM/dd/yyyy");
        } else {
            dateTimeFormatter = DateTimeFormat.forPattern("dd.MM.yyyy");
        }
        BirthDate birthDateLocal = new BirthDate();
        DateTime myDate = DateTime.parse(birthDate, dateTimeFormatter);
        birthDateLocal.setMonth(myDate.getMonthOfYear());
        birthDateLocal.setDay(myDate.getDayOfMonth());
        birthDateLocal.setYear(myDate.getYear());
        return birthDateLocal;
    }
}
