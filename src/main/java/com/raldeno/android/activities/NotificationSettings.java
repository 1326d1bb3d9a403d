/*
 * Lets the user switch individual push and email notifications on or off, and saves each change to
 * the server at once. loadUI takes the cached user profile, keeps its notification settings object
 * and binds one NotificationOptionsView per notification type to it. Each view starts from the
 * stored flags, and its listener writes the new value back into that same shared object. After
 * every toggle, the matching Adjust activation or deactivation event is tracked, and
 * updateNotifications sends the whole settings object rather than only the changed flag. Leaving
 * the screen calls loadUserProfile before the slide-out transition.
 */
package com.raldeno.android.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.raldeno.android.R;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.common.AdjustTokens;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.fragments.HeaderFragment;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.UpdateNotificationOptions;
import com.raldeno.android.models.UserProfile;
import com.raldeno.android.models.UserProfileNotification;
import com.raldeno.android.views.NotificationOptionsView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationSettings extends BaseActivity
{
    UserProfile userProfile;
    private UserProfileNotification userProfileNotification;
    TextView pushText;
    TextView emailText;
    NotificationOptionsView newCampaign;
    NotificationOptionsView expires;
    NotificationOptionsView webshop;
    NotificationOptionsView ticketUnlocked;
    NotificationOptionsView friendSignup;
    NotificationOptionsView giftAccepted;
    NotificationOptionsView friendWon;
    NotificationOptionsView offerwall;
    NotificationOptionsView cashback;
    HeaderFragment header;
    /**
     * Each tracking call replaces the matching field with a freshly built event, so these fields
     * hold only the most recent event of each kind.
     */
    AdjustEvent pushActive;
    AdjustEvent pushDeactive;
    AdjustEvent emailActive;
    AdjustEvent emailDeactive;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        loadUI();

        // Runs after loadUI, since the two indicator TextViews it styles are only looked up there.
        loadFonts();
    }

    private void loadFonts() {
        TypefaceHelper helper = new TypefaceHelper(this);
        helper.setHNBold(pushText);
        helper.setHNBold(emailText);
        helper.close();
    }

    private void loadUI()
    {
        // The cached profile read here supplies the starting state of every option view below.
        userProfile = raldenoApplication.getUserProfile();
        pushText = (TextView) findViewById(R.id.notificationSettings_tw_pushIndicator);
        emailText = (TextView) findViewById(R.id.notificationSettings_tw_emailIndicator);

        header = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.notificationSettings_hf_header);

        header.setOnHeaderClickListener(new HeaderFragment.OnHeaderClickListener()
        {
            @Override
            public void onBackClick()
            {
                onBackPressed();
            }
        });

        // The header color is fixed to the black scheme here rather than taken from the caller.
        header.changeColorHeader(FooterSelected.BLACK);
        header.setHeaderTitle(getString(R.string.notificationsTitle));

        // Must be assigned before the enable methods run, because each one reads its initial flags
        // from this object and mutates it in its listener.
        userProfileNotification = userProfile.getNotifications();

        // Options differ by channel: new campaign and win expiry bind both email and push, webshop
        // binds only email, and the remaining six bind only push. For an unbound channel the
        // listener method is empty.
        enableNewCampaignOption();

        enableWinExpiresOption();

        enableWebshopOption();

        enableTicketUnlockedOption();

        enableFriendSignupOption();

        enableGiftAcceptedOption();

        enableFriendWonOption();

        enableCashbackOption();

        enableAdvertPushOption();
    }

    private void enableCashbackOption()
    {
        cashback = (NotificationOptionsView) findViewById(R.id.notification_now_cashback);
        // Only the push state is set on this view, and the email callback below does nothing, so
        // an email toggle here is neither stored nor sent.
        cashback.setPushOption(userProfileNotification.isCashbackPushOn());
        cashback.setNotificationOnOffListener(new NotificationOptionsView.NotificationOnOffListener()
        {
            @Override
            public void onEmailOptionChange(boolean value) { }

            @Override
            public void onPushOptionChange(boolean value)
            {
                userProfileNotification.setCashbackPushOn(value);
                // The value is read back from the model after setting it, so the tracked event
                // matches what is about to be sent; switching cashback push off, for example,
                // records the push-deactivated event.
                pushActiveDeactiveEventTracking(userProfileNotification.isCashbackPushOn());
                updateNotifications();
            }
        });
    }

    private void enableFriendWonOption()
    {
        friendWon = (NotificationOptionsView) findViewById(R.id.notification_now_friendWon);
        // This view maps to the model's inviter-won push flag.
        friendWon.setPushOption(userProfileNotification.isInviterWonPushOn());
        friendWon.setNotificationOnOffListener(new NotificationOptionsView.NotificationOnOffListener()
        {
            @Override
            public void onEmailOptionChange(boolean value) { }

            @Override
            public void onPushOptionChange(boolean value)
            {
                userProfileNotification.setInviterWonPushOn(value);
                pushActiveDeactiveEventTracking(userProfileNotification.isInviterWonPushOn());
                updateNotifications();
            }
        });
    }

    private void enableGiftAcceptedOption()
    {
        giftAccepted = (NotificationOptionsView) findViewById(R.id.notification_now_gifAccepted);
        // Push-only, following the same order as cashback: set the flag, track the push event,
        // send the full settings.
        giftAccepted.setPushOption(userProfileNotification.isGiftAcceptedPushOn());
        giftAccepted.setNotificationOnOffListener(new NotificationOptionsView.NotificationOnOffListener()
        {
            @Override
            public void onEmailOptionChange(boolean value) { }

            @Override
            public void onPushOptionChange(boolean value)
            {
                userProfileNotification.setGiftAcceptedPushOn(value);
                pushActiveDeactiveEventTracking(userProfileNotification.isGiftAcceptedPushOn());
                updateNotifications();
            }
        });
    }

    private void enableFriendSignupOption()
    {
        friendSignup = (NotificationOptionsView) findViewById(R.id.notification_now_friendSignup);
        // Push-only; the friend-signed-up flag is set before tracking so the event reflects the
        // new value.
        friendSignup.setPushOption(userProfileNotification.isFriendSignedUpPushOn());
        friendSignup.setNotificationOnOffListener(new NotificationOptionsView.NotificationOnOffListener()
        {
            @Override
            public void onEmailOptionChange(boolean value) { }

            @Override
            public void onPushOptionChange(boolean value)
            {
                userProfileNotification.setFriendSignedUpPushOn(value);
                pushActiveDeactiveEventTracking(userProfileNotification.isFriendSignedUpPushOn());
                updateNotifications();
            }
        });
    }

    private void enableTicketUnlockedOption()
    {
        ticketUnlocked = (NotificationOptionsView) findViewById(R.id.notification_now_ticketUnlocked);
        // Push-only; the ticket-unlocked flag drives both the tracked event and the update
        // request.
        ticketUnlocked.setPushOption(userProfileNotification.isTicketUnlockedPushOn());
        ticketUnlocked.setNotificationOnOffListener(new NotificationOptionsView.NotificationOnOffListener()
        {
            @Override
            public void onEmailOptionChange(boolean value) { }

            @Override
            public void onPushOptionChange(boolean value)
            {
                userProfileNotification.setTicketUnlockedPushOn(value);
                pushActiveDeactiveEventTracking(userProfileNotification.isTicketUnlockedPushOn());
                updateNotifications();
            }
        });
    }

    private void enableWebshopOption()
    {
        webshop = (NotificationOptionsView) findViewById(R.id.notification_now_webshop);
        // Webshop is the only email-only option, so its changes fire email tracking events rather
        // than push ones.
        webshop.setEmailOption(userProfileNotification.isWebshopCodeEmailOn());
        webshop.setNotificationOnOffListener(new NotificationOptionsView.NotificationOnOffListener()
        {
            @Override
            public void onEmailOptionChange(boolean value)
            {
                userProfileNotification.setWebshopCodeEmailOn(value);
                emailActiveDeactiveEventTracking(userProfileNotification.isWebshopCodeEmailOn());
                updateNotifications();
            }

            @Override
            public void onPushOptionChange(boolean value) { }
        });
    }

    private void enableWinExpiresOption()
    {
        expires = (NotificationOptionsView) findViewById(R.id.notification_now_winExpires);
        // Both channels are shown; each callback updates only its own flag but still sends every
        // flag.
        expires.setEmailOption(userProfileNotification.isWinExpiresReminderEmailOn());
        expires.setPushOption(userProfileNotification.isWinExpiresReminderPushOn());
        expires.setNotificationOnOffListener(new NotificationOptionsView.NotificationOnOffListener()
        {
            @Override
            public void onEmailOptionChange(boolean value)
            {
                userProfileNotification.setWinExpiresReminderEmailOn(value);
                emailActiveDeactiveEventTracking(userProfileNotification.isWinExpiresReminderEmailOn());
                updateNotifications();
            }

            @Override
            public void onPushOptionChange(boolean value)
            {
                userProfileNotification.setWinExpiresReminderPushOn(value);
                pushActiveDeactiveEventTracking(userProfileNotification.isWinExpiresReminderPushOn());
                updateNotifications();
            }
        });
    }

    private void enableNewCampaignOption()
    {
        newCampaign = (NotificationOptionsView) findViewById(R.id.notification_now_newCampaign);
        // As with win expiry, email and push are independent flags, and each triggers its own
        // tracking event and a full update.
        newCampaign.setEmailOption(userProfileNotification.isNewCampaignAvailableEmailOn());
        newCampaign.setPushOption(userProfileNotification.isNewCampaignAvailablePushOn());
        newCampaign.setNotificationOnOffListener(new NotificationOptionsView.NotificationOnOffListener()
        {
            @Override
            public void onEmailOptionChange(boolean value)
            {
                userProfileNotification.setNewCampaignAvailableEmailOn(value);
                emailActiveDeactiveEventTracking(userProfileNotification.isNewCampaignAvailableEmailOn());
                updateNotifications();
            }

            @Override
            public void onPushOptionChange(boolean value)
            {
                userProfileNotification.setNewCampaignAvailablePushOn(value);
                pushActiveDeactiveEventTracking(userProfileNotification.isNewCampaignAvailablePushOn());
                updateNotifications();
            }
        });
    }

    private void enableAdvertPushOption()
    {
        offerwall = (NotificationOptionsView) findViewById(R.id.notification_now_offerwall);
        // The offerwall view reads and writes the model's NotificationNutsAwardedFyber push flag.
        offerwall.setPushOption(userProfileNotification.isNotificationNutsAwardedFyberPushOn());
        offerwall.setNotificationOnOffListener(new NotificationOptionsView.NotificationOnOffListener()
        {
            @Override
            public void onEmailOptionChange(boolean value) { }

            @Override
            public void onPushOptionChange(boolean value)
            {
                userProfileNotification.setNotificationNutsAwardedFyberPushOn(value);
                pushActiveDeactiveEventTracking(userProfileNotification.isNotificationNutsAwardedFyberPushOn());
                updateNotifications();
            }
        });
    }

    private void pushActiveDeactiveEventTracking(boolean isPushEnabled)
    {
        // true records the push-activated token and false the push-deactivated one; the event is
        // tracked at once, and nothing else in this class reads the stored field afterwards.
        if (isPushEnabled)
        {
            pushActive = new AdjustEvent(AdjustTokens.PUSH_ACTIVATED);
            Adjust.trackEvent(pushActive);
        }
        else
        {
            pushDeactive = new AdjustEvent(AdjustTokens.PUSH_DEACTIVATED);
            Adjust.trackEvent(pushDeactive);
        }
    }

    private void emailActiveDeactiveEventTracking(boolean isEmailEnabled)
    {
        // Email counterpart of the push tracker, using the email activation and deactivation
        // tokens.
        if (isEmailEnabled)
        {
            emailActive = new AdjustEvent(AdjustTokens.EMAIL_ACTIVATED);
            Adjust.trackEvent(emailActive);
        }
        else
        {
            emailDeactive = new AdjustEvent(AdjustTokens.EMAIL_DEACTIVATED);
            Adjust.trackEvent(emailDeactive);
        }
    }

    private void updateNotifications()
    {
        // A service is built on each call from the application's metadata rather than kept in a
        // field.
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());

        UpdateNotificationOptions updateNotificationOptions = new UpdateNotificationOptions();
        // The request carries the user token plus the entire notification object, so every flag is
        // sent each time, including untouched ones.
        updateNotificationOptions.setToken(user.getToken());
        updateNotificationOptions.setNotifications(userProfileNotification);

        // Neither callback acts on the outcome, so the view and the local model keep the toggled
        // value whatever the server replies.
        userService.updateUserProfileNotifications(user.getUserId(), updateNotificationOptions, new Callback<Object>()
        {
            @Override
            public void success(Object o, Response response) { }

            @Override
            public void failure(RetrofitError retrofitError) { }
        });
    }

    public void onBackPressed()
    {
        // Reached both from the system back key and from the header's back button, so both routes
        // run loadUserProfile before the slide-out close.
        loadUserProfile();

        closeActivitySlideOutRight();
    }
}
