/*
 * Shows a modal popup whose title, two buttons and body are picked by a PopupDescription passed in
 * as JSON in the fragment arguments. onCreate decodes the description, and onCreateView binds the
 * shell views, blurs the background, applies the description's own title and buttons, then
 * inflates a type-specific body whose setup usually overrides them. Left and right button taps, a
 * redeem timer ending, and a delayed auto-click are reported to an OnActionButtonClick listener
 * set by the host, as PopupExtraInfo carrying the popup type plus any PIN, e-mail or shipping
 * data. The shipping form loads countries asynchronously and greys the confirm button while any
 * field is empty.
 */
package com.raldeno.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.faradaj.blurbehind.BlurBehind;
import com.google.gson.Gson;
import com.raldeno.android.R;
import com.raldeno.android.activities.BaseActivity;
import com.raldeno.android.activities.FullScreenImageRedeem;
import com.raldeno.android.activities.RaldenoApplication;
import com.raldeno.android.api.CountriesService;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.enums.PopupType;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.Country;
import com.raldeno.android.models.FullScreenDescriptionImage;
import com.raldeno.android.models.PopupDescription;
import com.raldeno.android.models.PopupExtraInfo;
import com.raldeno.android.models.ShipRedeemRequest;
import com.raldeno.android.models.WinRedeemShip;
import com.raldeno.android.util.KeyboardUtil;
import com.raldeno.android.views.RedeemTimerView;
import com.raldeno.android.views.ResizableImageView;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PopupFragment extends Fragment {

    /**
     * Popup types whose body is the plain text layout; read only by checkPopUpTextBody, which does
     * a simple membership test.
     */
    private static final Set<PopupType> TEXT_BODY_POPUP = new HashSet<>(Arrays.asList(PopupType.DELETE, PopupType.ERROR, PopupType
            .REDEEM_IMAGE, PopupType.REDEEM_BARCODE));


    /**
     * Result of the last checkShipData run; the confirm handler reads it to decide whether to
     * attach a ShipRedeemRequest. checkEmailData uses a local of the same name and does not touch
     * this field.
     */
    private boolean dataOk = false;
    /**
     * Argument key under which newInstance stores the description JSON and onCreate reads it back.
     */
    public static final String KEY_POPUP_DESCRIPTION = "key_popup_description";
    private TextView bodyText;
    private TextView bodyBoldText;
    /**
     * The input fields below are bound only when their popup type is inflated, so each stays null
     * for other types.
     */
    private EditText pinEnter;
    private EditText fbWonGoodyMail;
    private EditText shipAddress;
    private EditText shipFirstLastName;
    private EditText shipPostalCode;
    private EditText shipCity;
    private EditText shipCountry;
    private EditText shipPhone;
    private EditText shipMail;

    private FrameLayout popupHolder;
    private RelativeLayout popupTitleBackground;
    private RelativeLayout popupBodyHolder;
    private RelativeLayout popupLeftBtnHolder;
    private RelativeLayout popupRightBtnHolder;
    private ImageView popupTitleIcon;
    private ImageView popupLeftBtnIcon;
    private ImageView popupRightBtnIcon;
    private TextView popupTitleText;
    private TextView popupRightBtnText;
    private TextView popupLeftBtnText;
    /**
     * Substrings searched for in the terms text to turn into a tappable span; the first one is
     * tried before the second.
     */
    private static final String DE_CLICKABLE_PART = "ANBs";
    private static final String EN_CLICKABLE_PART = "Terms & conditions";

    /**
     * Decoded in onCreate and replaced by replacePopup; every build and click step reads the
     * current value.
     */
    PopupDescription popupDescription;
    /**
     * Host callback; when null, button taps only log and the timer end reports nothing.
     */
    OnActionButtonClick actionButtonClick;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * runs autoClick after its delay.
     */
    private Handler handler = new Handler();
    /**
     * Set either when the server country list matches a prefilled id or when the user picks from
     * the dialog; the shipping confirm reads its id.
     */
    private Country countrySelected;
    /**
     * Last inflated body, kept so replacePopup can remove it from the body holder before adding a
     * new one.
     */
    private View viewBody;

    public OnActionButtonClick getActionButtonClick() {
        return actionButtonClick;
    }

    public void setActionButtonClick(OnActionButtonClick actionButtonClick) {
        this.actionButtonClick = actionButtonClick;
    }

    /**
     * onPopupCancel comes from the left button or the redeem timer ending; onPopupConfirm from the
     * right button or the delayed auto-click. The argument can be null only on cancel paths when
     * no description is present.
     */
    public interface OnActionButtonClick {
        void onPopupCancel(PopupExtraInfo popupExtraInfo);

        void onPopupConfirm(PopupExtraInfo popupExtraInfo);
    }

    /**
     * Serializes the description to a JSON string because Bundle arguments hold simple values;
     * onCreate runs the reverse Gson conversion, so only fields Gson writes out survive the trip.
     */
    public static PopupFragment newInstance(PopupDescription popupDescription) {
        PopupFragment popupFragment = new PopupFragment();
        Gson gson = new Gson();
        String popupDescriptionString = gson.toJson(popupDescription);

        Bundle bundle = new Bundle();
        bundle.putString(KEY_POPUP_DESCRIPTION, popupDescriptionString);
        popupFragment.setArguments(bundle);
        return popupFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        // Inflated with attachToRoot false so the container adds the view itself.
        View view = inflater.inflate(R.layout.view_popup, container, false);
        popupHolder = (FrameLayout) view.findViewById(R.id.popup_holder);
        // Order matters: the view fields must be bound before fonts, blur and initPopup use them,
        // and the blur needs popupHolder assigned just above.
        loadPopupUI(view);
        loadFonts();
        blurBackground();
        // Builds title, buttons and body; must follow loadPopupUI since it writes into the fields
        // that method binds.
        initPopup();
        LogHelper.printInfoMsg("popup fragment built ");
        view.bringToFront();
        // Runs after initPopup so the input fields of the chosen body exist and can lose focus.
        hideKeyboard();
        return view;
    }

    private void initPopup() {
        // The description's own title is applied only when it has one; many body types then
        // overwrite it in inflatePopupBody.
        if (popupDescription.getTitle() != null) {
            popupTitleBackground.setBackgroundResource(popupDescription.getTitleBackgroundResId());
            popupTitleText.setText(popupDescription.getTitle());
            popupTitleIcon.setImageResource(popupDescription.getIconTitleResId());
        }
        if (popupDescription.getLeftButtonText() != null) {
            popupLeftBtnHolder.setBackgroundResource(popupDescription.getLeftBtnBackgroundResId());
            popupLeftBtnIcon.setImageResource(popupDescription.getIconLeftBtnResId());
            popupLeftBtnText.setText(popupDescription.getLeftButtonText());
        } else {
            // INVISIBLE keeps the button's space in the layout, so the other button does not
            // shift.
            popupLeftBtnHolder.setVisibility(View.INVISIBLE);
        }
        if (popupDescription.getRightButtonText() != null) {
            popupRightBtnHolder.setBackgroundResource(popupDescription.getRightBtnBackgroundResId());
            popupRightBtnIcon.setImageResource(popupDescription.getIconRightBtnResId());
            popupRightBtnText.setText(popupDescription.getRightButtonText());
        } else {
            popupRightBtnHolder.setVisibility(View.INVISIBLE);
        }
        // The body is inflated last so the setPopUpCustom calls inside it override what the
        // description set above.
        popupBodyHolder.addView(inflatePopupBody(getActivity().getLayoutInflater(), popupDescription.getPopupType()));
    }

    private void blurBackground() {
        // Draws a blurred copy of the screen behind the popup with alpha 80 and a tint color as
        // the holder's background.
        BlurBehind.getInstance(false)
                .withAlpha(80)
                .withFilterColor(getResources().getColor(R.color.blurred_background_color))
                .setBackground(popupHolder);
        // Replaces the empty listener set in loadPopupUI with another empty one; having any click
        // listener keeps the holder clickable so taps are absorbed by it.
        popupHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Hides the soft keyboard and moves focus to the holder, then clears focus on each input; null
     * checks are needed because only the current popup type's fields are bound.
     */
    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(popupHolder, getActivity());
        KeyboardUtil.requestFocus(popupHolder);
        if (shipMail != null) {
            shipMail.clearFocus();
        }
        if (shipPhone != null) {
            shipPhone.clearFocus();
        }
        if (shipCountry != null) {
            shipCountry.clearFocus();
        }
        if (pinEnter != null) {
            pinEnter.clearFocus();
        }
        if (fbWonGoodyMail != null) {
            fbWonGoodyMail.clearFocus();
        }
        if (shipFirstLastName != null) {
            shipFirstLastName.clearFocus();
        }
        if (shipAddress != null) {
            shipAddress.clearFocus();
        }
        if (shipPostalCode != null) {
            shipPostalCode.clearFocus();
        }
        if (shipCity != null) {
            shipCity.clearFocus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson gson = new Gson();
        // Assumes the fragment was created through newInstance; without that argument there is no
        // description to decode.
        popupDescription = gson.fromJson(getArguments().getString(KEY_POPUP_DESCRIPTION), PopupDescription.class);
    }

    private void loadPopupUI(View view) {
        popupTitleBackground = (RelativeLayout) view.findViewById(R.id.popupView_rl_titleHolder);
        popupTitleIcon = (ImageView) view.findViewById(R.id.popupView_iw_titleIcon);
        popupTitleText = (TextView) view.findViewById(R.id.popupView_tw_title);
        popupBodyHolder = (RelativeLayout) view.findViewById(R.id.popupView_rl_body);
        popupLeftBtnHolder = (RelativeLayout) view.findViewById(R.id.popupView_rl_leftButton);
        popupRightBtnHolder = (RelativeLayout) view.findViewById(R.id.popupView_rl_rightButton);
        popupLeftBtnIcon = (ImageView) view.findViewById(R.id.popupView_iw_leftBtnIcon);
        popupRightBtnIcon = (ImageView) view.findViewById(R.id.popupView_iw_rightBtnIcon);
        popupLeftBtnText = (TextView) view.findViewById(R.id.popupView_tw_leftBtnText);
        popupRightBtnText = (TextView) view.findViewById(R.id.popupView_tw_rightBtnText);

        popupHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stop clickable from popup
            }
        });
        // Cancel path: sends only the popup type, or null when no description is set.
        popupLeftBtnHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.printInfoMsg("Clicked cancel popup button");
                if (actionButtonClick != null) {
                    PopupExtraInfo popupExtraInfo = null;
                    if (popupDescription != null) {
                        popupExtraInfo = new PopupExtraInfo();
                        popupExtraInfo.setPopupType(popupDescription.getPopupType());
                    }
                    actionButtonClick.onPopupCancel(popupExtraInfo);
                }
            }
        });
        // Confirm path: always includes the popup type, then adds data for the types that collect
        // input.
        popupRightBtnHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.printInfoMsg("Clicked confirm popup button");
                if (actionButtonClick != null) {
                    PopupExtraInfo popupExtraInfo = new PopupExtraInfo();
                    popupExtraInfo.setPopupType(popupDescription.getPopupType());
                    if (popupDescription.getPopupType().equals(PopupType.PIN_ENTER)) {
                        // PIN is sent trimmed, with no length or format check here.
                        popupExtraInfo.setPin(pinEnter.getText().toString().trim());
                    } else if (popupDescription.getPopupType().equals(PopupType.SHIPPING)) {
                        // When the last validation failed, confirm still fires but the extra info
                        // has no shipping request, so the listener must handle a missing one.
                        if (dataOk) {
                            ShipRedeemRequest shipRedeemRequest = new ShipRedeemRequest();
                            shipRedeemRequest.setStreet(shipAddress.getText().toString().trim());
                            shipRedeemRequest.setCity(shipCity.getText().toString().trim());
                            shipRedeemRequest.setCountry(shipCountry.getText().toString().trim());
                            // countrySelected comes from the server list match or from the picker
                            // dialog, not from the typed country text.
                            shipRedeemRequest.setCountryId(countrySelected.getId());
                            shipRedeemRequest.setEmail(shipMail.getText().toString().trim());
                            shipRedeemRequest.setPhone(shipPhone.getText().toString().trim());
                            shipRedeemRequest.setName(shipFirstLastName.getText().toString().trim());
                            // The postal code is stored as an int, so a value such as 01234
                            // arrives as 1234.
                            shipRedeemRequest.setPostalCode(Integer.parseInt(shipPostalCode.getText().toString().trim()));
                            popupExtraInfo.setShipRedeemRequest(shipRedeemRequest);
                        }
                    } else if (popupDescription.getPopupType().equals(PopupType.FB_WON_GOODY)) {
                        // The e-mail is sent whatever checkEmailData decided; that check only
                        // changes the button background.
                        popupExtraInfo.setEmail(fbWonGoodyMail.getText().toString().trim());
                    }
                    actionButtonClick.onPopupConfirm(popupExtraInfo);
                }
            }
        });
    }

    /**
     * Applies the default typefaces to the shell texts; inflatePopupBody applies the same defaults
     * again once bodyText is bound.
     */
    private void loadFonts() {
        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());
        typefaceHelper.setVariableBlack(popupTitleText);
        typefaceHelper.setHNRegular(bodyText);
        typefaceHelper.setVariableBlack(popupLeftBtnText);
        typefaceHelper.setVariableBlack(popupRightBtnText);
        typefaceHelper.close();
    }

    /**
     * Chooses a body layout for the popup type, wires its views, and overrides title and buttons
     * through the setPopUpCustom helpers. A type with no matching branch leaves viewBody null and
     * returns it.
     */
    private View inflatePopupBody(LayoutInflater inflater, PopupType popupType) {
        viewBody = null;
        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());
        //default popup typeface
        typefaceHelper.setVariableBlack(popupTitleText);
        typefaceHelper.setHNRegular(bodyText);
        typefaceHelper.setVariableBlack(popupLeftBtnText);
        typefaceHelper.setVariableBlack(popupRightBtnText);
        // Account deletion: red title and red confirm button over a fixed text from resources.
        if (popupType.equals(PopupType.DELETE)) {
            viewBody = inflater.inflate(R.layout.view_popup_text_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_error_tw_msg);
            setPopUpCustomRighBtnLayout(R.drawable.selector_custom_popup_btn_red, R.drawable.icon_popup_check, getString(R.string.popupDeleteConfrimButtonText));
            setPopUpCustomLeftBtnLayout(R.drawable.selector_custom_popup_btn_greyactive, R.drawable.icon_popup_back, getString(R.string.popupLeftButtonText1));
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_red, getString(R.string.popupDeleteTitleDeleteAccount), R.drawable.icon_popup_account_delete);
            bodyText.setText(getString(R.string.popupDeleteTextDeleteAccount));
        } else if (popupType.equals(PopupType.FACEBOOK_ALREADY_CONNECTED)) {
            viewBody = inflater.inflate(R.layout.view_popup_text_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_error_tw_msg);
            setPopUpCustomLeftBtnLayout(R.drawable.selector_custom_popup_btn_greyactive, R.drawable.icon_popup_back, getString(R.string.popupLeftButtonText1));
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_fb, getString(R.string.popupFacebookConnectedTitle), R.drawable.icon_facebook);
            bodyText.setText(getString(R.string.popupFacebookConnectedText));
        } else if (popupType.equals(PopupType.ERROR)) {
            viewBody = inflater.inflate(R.layout.view_popup_text_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_error_tw_msg);
            bodyText.setText(popupDescription.getBodyText());
        } else if (popupType.equals(PopupType.REDEEM_CONFIRM)) {
            viewBody = inflater.inflate(R.layout.view_confirm_redeem_image, null);
            bodyBoldText = (TextView) viewBody.findViewById(R.id.popupView_confirm_tw_msgBold);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_confirm_tw_msg);
            setPopUpCustomRighBtnLayout(R.drawable.selector_custom_popup_btn_red, R.drawable.icon_popup_check, getString(R.string.ok));
            setPopUpCustomLeftBtnLayout(R.drawable.selector_custom_popup_btn_greyactive, R.drawable.icon_popup_cancel, getString(R.string.popupLeftButtonText2));
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_red, getString(R.string.popupImageRedeemTitle), R.drawable.icon_popup_goody_redeemed);
            bodyText.setText(popupDescription.getBodyText());
            if (popupDescription.getBodyTitle() != null) {
                bodyBoldText.setText(popupDescription.getBodyTitle());
            }
            typefaceHelper.setHNBold(bodyBoldText);
            typefaceHelper.setHNRegular(bodyText);
        } else if (popupType.equals(PopupType.REDEEM_BARCODE) || popupType.equals(PopupType.REDEEM_IMAGE)) {
            viewBody = inflater.inflate(R.layout.view_popup_imagebarcode_redeem_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_imgBarcode_tw_info);
            bodyBoldText = (TextView) viewBody.findViewById(R.id.popupView_imgBarcode_tw_clickOnImageInfo);
            ResizableImageView resizableImageView = (ResizableImageView) viewBody.findViewById(R.id.popupView_imgBarcode_image);
            RedeemTimerView redeemTimerView = (RedeemTimerView) viewBody.findViewById(R.id.popupView_imgBarcode_timer);
            setPopUpCustomRighBtnLayout(R.drawable.selector_custom_popup_btn_blue, R.drawable.icon_popup_check, getString(R.string.ok));
            setPopUpCustomLeftBtnLayout(R.drawable.selector_custom_popup_btn_greyactive, R.drawable.icon_popup_cancel, getString(R.string.popupLeftButtonText2));
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_blue, getString(R.string.popupRedeemTitle), R.drawable.icon_popup_goody_redeemed);
            // skipMemoryCache makes Picasso fetch the image again instead of reusing a copy cached
            // in memory.
            Picasso.with(getActivity()).load(popupDescription.getImage().getUrl()).skipMemoryCache().into(resizableImageView);
            resizableImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the timer's remaining time so the full screen view continues the same
                    // countdown.
                    showFullScreenImage(redeemTimerView.getTimeToEnd());
                }
            });
            if (popupDescription.getPopupType().equals(PopupType.REDEEM_IMAGE)) {
                bodyBoldText.setText("" + getString(R.string.redeemImageBelowText));
            }
            // The timer gets the redeem window in milliseconds from the description and starts
            // right away.
            redeemTimerView.initTimer(popupDescription.getMillisToRedeem());
            redeemTimerView.start();
            // When the countdown ends the popup reports a cancel, the same as tapping the left
            // button.
            redeemTimerView.setRedeemTimerListener(new RedeemTimerView.RedeemTimerListener() {
                @Override
                public void onTimerEnd() {
                    PopupExtraInfo popupExtraInfo = null;
                    if (popupDescription != null) {
                        popupExtraInfo = new PopupExtraInfo();
                        popupExtraInfo.setPopupType(popupDescription.getPopupType());
                    }
                    if (actionButtonClick != null) {
                        actionButtonClick.onPopupCancel(popupExtraInfo);
                    }
                }
            });
            typefaceHelper.setHNRegular(bodyBoldText);
            typefaceHelper.setHNRegular(bodyText);
        } else if (popupType.equals(PopupType.REDEEM_AN) || popupType.equals(PopupType.REDEEM_ONLINE)) {
            viewBody = inflater.inflate(R.layout.view_popup_linkonline_redeem_body, null);
            TextView redeemCode = (TextView) viewBody.findViewById(R.id.popupView_linkOnlineRedeem_tw_code);
            enableTextSelectable(redeemCode);
            typefaceHelper.setVariableBlack(redeemCode);
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_blue, getString(R.string.popupRedeemTitle), R.drawable.icon_popup_goody_redeemed);
            setPopUpCustomLeftBtnLayout(R.drawable.selector_custom_popup_btn_greyactive, R.drawable.icon_popup_cancel, getString(R.string.popupLeftButtonText2));
            setPopUpCustomRighBtnLayout(R.drawable.selector_custom_popup_btn_blue, R.drawable.icon_popup_check, getString(R.string.popupRightButtonText1));
            // bodyText points at the same code view as redeemCode, so the line below writes the
            // code into it.
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_linkOnlineRedeem_tw_code);
            bodyText.setText(popupDescription.getBodyBoldText());
            TextView info = (TextView) viewBody.findViewById(R.id.popupView_linkOnlineRedeem_tw_msg);
            if (popupType.equals(PopupType.REDEEM_AN)) {
                info.setText(getString(R.string.popupLinkRedeemText));
            } else {
                // Online redeem shows the description text when present and falls back to a
                // resource string otherwise; it also relabels the right button.
                if (popupDescription.getBodyText() != null) {
                    info.setText(popupDescription.getBodyText());
                } else {
                    info.setText(getString(R.string.popupOnlineReddemText));
                }
                popupRightBtnText.setText(getString(R.string.popupRightButtonText4));
            }
            // Three seconds after building, autoClick taps the right button, sending a confirm
            // without user input unless onStop removes it first.
            handler.postDelayed(autoClick, 3000);
        } else if (popupType.equals(PopupType.SHIPPING)) {
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_blue, getString(R.string.popupShippingTitle), R.drawable.icon_popup_ship_home);
            setPopUpCustomLeftBtnLayout(R.drawable.selector_custom_popup_btn_greyactive, R.drawable.icon_popup_cancel, getString(R
                    .string.popupLeftButtonText2));
            setPopUpCustomRighBtnLayout(R.drawable.selector_custom_popup_btn_blue, R.drawable.icon_popup_check, getString(R.string
                    .popupRightButtonText5));
            viewBody = inflater.inflate(R.layout.view_popup_shipping_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_shipping_tw_msg);
            bodyText.setText(R.string.popupShippingText);
            inflateShippingPopUpInputBox(viewBody, typefaceHelper);
        } else if (popupType.equals(PopupType.PIN_ENTER)) {
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_blue, getString(R.string.popupPinEnterTitle), R.drawable.icon_popup_goody_redeemed);
            setPopUpCustomLeftBtnLayout(R.drawable.selector_custom_popup_btn_greyactive, R.drawable.icon_popup_cancel, getString(R.string
                    .popupLeftButtonText2));
            setPopUpCustomRighBtnLayout(R.drawable.selector_custom_popup_btn_blue, R.drawable.icon_popup_check, getString(R.string
                    .popupRightButtonText1));
            viewBody = inflater.inflate(R.layout.view_popup_pinenter_body, null);
            // Only the PIN field is bound; its text is read when the right button is tapped.
            pinEnter = (EditText) viewBody.findViewById(R.id.popupView_et_pinEnter);
            typefaceHelper.setHNMedium(pinEnter);
        } else if (popupType.equals(PopupType.FB_WON_GOODY)) {
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_blue, getString(R.string.popupFirstTimeWonGoodyTitle), R.drawable.icon_popup_email);
            setPopUpCustomLeftBtnLayout(R.drawable.selector_custom_popup_btn_greyactive, R.drawable.icon_popup_cancel, getString(R.string
                    .popupLeftButtonText2));
            setPopUpCustomRighBtnLayout(R.drawable.selector_custom_popup_btn_blue, R.drawable.icon_popup_check, getString(R.string.popupRightButtonText1));
            viewBody = inflater.inflate(R.layout.view_popup_fbuserwongoody_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_fbUserWonGoody_tw_msg);
            bodyText.setText(R.string.popupFirstTimeWonGoodyText);
            fbWonGoodyMail = (EditText) viewBody.findViewById(R.id.popupView_et_fbUserWonGoody);
            // The watcher re-runs the e-mail check on each edit; the direct call below sets the
            // initial state, grey for an empty field.
            fbWonGoodyMail.addTextChangedListener(emailPopupTextWatcher);
            checkEmailData();
            typefaceHelper.setHNRegular(fbWonGoodyMail);
        } else if (popupType.equals(PopupType.INVITE_UNLOCK)) {
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_orange, getString(R.string.popupInviteUnlockTitle), R.drawable.icon_popup_unlock);
            setPopUpCustomLeftBtnLayout(R.drawable.selector_custom_popup_btn_greyactive, R.drawable.icon_popup_cancel, getString(R.string
                    .popupLeftButtonText2));
            setPopUpCustomRighBtnLayout(R.drawable.selector_custom_popup_btn_orange, R.drawable.icon_popup_check, getString(R.string
                    .popupRightButtonText4));
            viewBody = inflater.inflate(R.layout.view_popup_text_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_error_tw_msg);
            bodyText.setText(R.string.popupInviteUnlockText);
        } else if (popupType.equals(PopupType.NOT_ENOUGH_NUTS)) {
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_purple, getString(R.string.notEnoughNuts), R.drawable.icon_not_enough_nuts_mid);
            setPopUpCustomLeftBtnLayout(R.drawable.selector_custom_popup_btn_greyactive, R.drawable.icon_popup_cancel, getString(R.string
                    .popupLeftButtonText2));
            setPopUpCustomRighBtnLayout(R.drawable.selector_custom_popup_btn_purple, R.drawable.icon_popup_nutplus, getString(R.string
                    .popupRightButtonText3));
            viewBody = inflater.inflate(R.layout.view_popup_text_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_error_tw_msg);
            bodyText.setText(popupDescription.getBodyText());
        } else if (popupType.equals(PopupType.NOT_ENOUGH_NUTS_ANONYMOUS)) {
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_purple, getString(R.string.notEnoughNuts), R.drawable.icon_not_enough_nuts_mid);
            setPopUpCustomLeftBtnLayout(R.drawable.selector_custom_popup_btn_greyactive, R.drawable.icon_popup_cancel, getString(R.string
                    .popupLeftButtonText2));
            setPopUpCustomRighBtnLayout(R.drawable.selector_custom_popup_btn_purple, R.drawable.icon_login, getString(R.string
                    .registration));
            viewBody = inflater.inflate(R.layout.view_popup_text_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_error_tw_msg);
            bodyText.setText(popupDescription.getBodyText());
        } else if (popupType.equals(PopupType.FYBER_UNLOCK)) {
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_yellow, getString(R.string.popupFyberUnlockTitle), R.drawable.icon_popup_unlock);
            setPopUpCustomLeftBtnLayout(R.drawable.selector_custom_popup_btn_greyactive, R.drawable.icon_popup_cancel, getString(R.string
                    .popupLeftButtonText2));
            setPopUpCustomRighBtnLayout(R.drawable.custom_selector_popup_btn_yellow, R.drawable.icon_popup_check, getString(R.string
                    .popupRightButtonText4));
            viewBody = inflater.inflate(R.layout.view_popup_text_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_error_tw_msg);
            bodyText.setText(R.string.popupFyberUnlockText);
        } else if (popupType.equals(PopupType.SCRATCHED_OUT)) {
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_red, getString(R.string.finishedCampaignsTitle), R.drawable
                    .icon_goody_expired_sad);
            setPopUpCustomLeftBtnLayout(R.drawable.selector_custom_popup_btn_greyactive, R.drawable.icon_popup_cancel, getString(R.string
                    .popupLeftButtonText1));
            setPopUpCustomRighBtnLayout(R.drawable.selector_custom_popup_btn_red, R.drawable.icon_popup_check, getString(R.string
                    .finishedCampaignsButtonYes));
            viewBody = inflater.inflate(R.layout.view_popup_text_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_error_tw_msg);
            // The resource string is parsed as HTML, so markup in it is rendered as styled text.
            bodyText.setText(Html.fromHtml(getResources().getString(R.string.finishedCampaignsText)));
        } else if (popupType.equals(PopupType.GIFT)) {
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_yellow, getString(R.string.popupMakeGiftTitle), R.drawable
                    .icon_popup_gift);
            setPopUpCustomLeftBtnLayout(R.drawable.selector_custom_popup_btn_greyactive, R.drawable.icon_popup_cancel, getString(R.string
                    .popupLeftButtonText1));
            setPopUpCustomRighBtnLayout(R.drawable.custom_selector_popup_btn_yellow, R.drawable.icon_popup_check, getString(R.string
                    .popupRightButtonText4));
            viewBody = inflater.inflate(R.layout.view_popup_text_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_error_tw_msg);
            bodyText.setText(R.string.popupMakeGiftText);
        } else if (popupType.equals(PopupType.LINK_COPY)) {
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_yellow, getString(R.string.popupLinkCopiedTitle), R.drawable.icon_popup_link);
            // Single-button popups hide the left button after the title is set; the right button's
            // setter makes it visible again.
            popupLeftBtnHolder.setVisibility(View.INVISIBLE);
            setPopUpCustomRighBtnLayout(R.drawable.custom_selector_popup_btn_yellow, R.drawable.icon_popup_check, getString(R.string
                    .popupRightButtonText1));
            viewBody = inflater.inflate(R.layout.view_popup_text_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_error_tw_msg);
            bodyText.setText(R.string.popupLinkCopiedText);
        } else if (popupType.equals(PopupType.PIN_ACCEPT)) {
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_blue, getString(R.string.popupPinAcceptedTitle), R.drawable
                    .icon_popup_goody_check);
            popupLeftBtnHolder.setVisibility(View.INVISIBLE);
            setPopUpCustomRighBtnLayout(R.drawable.selector_custom_popup_btn_blue, R.drawable.icon_popup_check, getString(R.string
                    .popupRightButtonText1));
            viewBody = inflater.inflate(R.layout.view_popup_text_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_error_tw_msg);
            bodyText.setText(R.string.popupPinAcceptedText);
        } else if (popupType.equals(PopupType.TICKET_AVAILABLE)) {
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_blue, getString(R.string.popupAvailableInTicketTitle), R.drawable
                    .icon_popup_clock);
            // Here the right button is hidden and only the back button is shown.
            popupRightBtnHolder.setVisibility(View.INVISIBLE);
            setPopUpCustomLeftBtnLayout(R.drawable.selector_custom_popup_btn_greyactive, R.drawable.icon_popup_back, getString(R.string
                    .popupLeftButtonText1));
            viewBody = inflater.inflate(R.layout.view_popup_text_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_error_tw_msg);
            bodyText.setText(R.string.popupAvailableInTicketText);
        } else if (popupType.equals(PopupType.TERMS_OF_USE)) {
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_green, getString(R.string.popupTermsTitle), R.drawable.icon_popup_anbs_read);
            popupLeftBtnHolder.setVisibility(View.INVISIBLE);
            setPopUpCustomRighBtnLayout(R.drawable.custom_selector_popup_btn_green, R.drawable.icon_popup_check, getString(R.string
                    .popupRightButtonText1));
            viewBody = inflater.inflate(R.layout.view_popup_text_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_error_tw_msg);
            bodyText.setText(R.string.popupTermsText);
            // The same resource text is searched for the clickable phrase; for example, if the
            // first phrase starts at index 10, the span covers indexes 10 to 14.
            String text = getString(R.string.popupTermsText);
            if (text.indexOf(DE_CLICKABLE_PART) != -1) {
                int startInd = text.indexOf(DE_CLICKABLE_PART);
                int endInd = startInd + DE_CLICKABLE_PART.length();
                addClickablePartsOnText(bodyText, startInd, endInd);
            } else if (text.indexOf(EN_CLICKABLE_PART) != -1) {
                int startInd = text.indexOf(EN_CLICKABLE_PART);
                int endInd = startInd + EN_CLICKABLE_PART.length();
                addClickablePartsOnText(bodyText, startInd, endInd);

            }
        } else if (popupType.equals(PopupType.SHIP_CONFIRM)) {
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_blue, getString(R.string.popupShipConfirmationTitle), R.drawable.icon_popup_ship_home);
            popupLeftBtnHolder.setVisibility(View.INVISIBLE);
            setPopUpCustomRighBtnLayout(R.drawable.selector_custom_popup_btn_blue, R.drawable.icon_popup_check, getString(R.string
                    .popupRightButtonText1));
            viewBody = inflater.inflate(R.layout.view_popup_text_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_error_tw_msg);
            bodyText.setText(R.string.popupShipConfirmationText);
        } else if (popupType.equals(PopupType.PIN_WRONG)) {
            setPopUpCustomTitleLayout(R.drawable.btn_popup_title_red, getString(R.string.popupErrorTitlePinWrong), R.drawable.icon_popup_x);
            setPopUpCustomLeftBtnLayout(R.drawable.selector_custom_popup_btn_greyactive, R.drawable.icon_popup_back, getString(R.string
                    .popupLeftButtonText1));
            viewBody = inflater.inflate(R.layout.view_popup_text_body, null);
            bodyText = (TextView) viewBody.findViewById(R.id.popupView_error_tw_msg);
            bodyText.setText(R.string.popupPinWrongText);
        }
        typefaceHelper.close();
        return viewBody;
    }

    /**
     * Makes one range of the TextView's text tappable and opens the terms screen when tapped.
     */
    private void addClickablePartsOnText(TextView textView, int startInd, int endInd) {
        // Setting a movement method first makes the TextView hold its text as a Spannable, which
        // the cast on the next line relies on, and lets taps reach the span.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        Spannable spans = (Spannable) textView.getText();
        MyClickableSpan clickableSpan = new MyClickableSpan();
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        spans.setSpan(clickableSpan, startInd, endInd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    /**
     * Asks the hosting activity to show the terms screen; it requires the activity to be a
     * BaseActivity.
     */
    private void anbShowNedeed() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.showAnbActvity();
    }

    /**
     * TYPE_NULL stops the view from acting as an editor while selection still allows copying the
     * code.
     */
    private void enableTextSelectable(TextView textView) {
        textView.setInputType(InputType.TYPE_NULL);
        textView.setTextIsSelectable(true);
    }

    /**
     * Opens the redeem image full screen with the same image, text and remaining time, passed as a
     * JSON extra.
     */
    private void showFullScreenImage(long milisLeft) {
        Intent intent = new Intent(getActivity(), FullScreenImageRedeem.class);
        Gson gson = new Gson();
        FullScreenDescriptionImage fullScreenDescriptionImage = new FullScreenDescriptionImage();
        fullScreenDescriptionImage.setImage(popupDescription.getImage());
        fullScreenDescriptionImage.setText(popupDescription.getBodyText());
        fullScreenDescriptionImage.setMillisToRedeem(milisLeft);
        intent.putExtra(FullScreenImageRedeem.KEY_OBJECT_IMAGE, gson.toJson(fullScreenDescriptionImage));
        startActivity(intent);
    }

    /**
     * Simulates a tap on the right button so the normal confirm handler runs; exceptions from that
     * handler are printed instead of crashing.
     */
    private Runnable autoClick = new Runnable() {
        @Override
        public void run() {
            try {
                popupRightBtnHolder.performClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Removes a pending autoClick so a stopped popup does not confirm by itself.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(autoClick);
    }

    /**
     * Sets background, text and icon of the title bar in one call; used by every typed body that
     * overrides the description title.
     */
    private void setPopUpCustomTitleLayout(int titleBackground, String title, int titleResId) {

        popupTitleBackground.setBackgroundResource(titleBackground);
        popupTitleText.setText(title);
        popupTitleIcon.setImageResource(titleResId);
    }

    private void setPopUpCustomLeftBtnLayout(int leftBtnResId, int leftBtnImageId, String leftBtnText) {
        popupLeftBtnHolder.setBackgroundResource(leftBtnResId);
        popupLeftBtnIcon.setImageResource(leftBtnImageId);
        popupLeftBtnText.setText(leftBtnText);
        // Makes the button visible again, undoing an INVISIBLE set by initPopup when the
        // description had no text for it.
        popupLeftBtnHolder.setVisibility(View.VISIBLE);

    }

    private void setPopUpCustomRighBtnLayout(int rightBtnResId, int rightBtnImageId, String rightBtnText) {
        popupRightBtnHolder.setBackgroundResource(rightBtnResId);
        popupRightBtnIcon.setImageResource(rightBtnImageId);
        popupRightBtnText.setText(rightBtnText);
        popupRightBtnHolder.setVisibility(View.VISIBLE);
    }


    /**
     * Binds the seven shipping fields, attaches the validator, prefills from the description, then
     * starts loading countries.
     */
    private void inflateShippingPopUpInputBox(View viewBody, TypefaceHelper typefaceHelper) {
        shipFirstLastName = (EditText) viewBody.findViewById(R.id.popupView_et_firstLastName);
        shipAddress = (EditText) viewBody.findViewById(R.id.popupView_et_address);
        shipPostalCode = (EditText) viewBody.findViewById(R.id.popupView_et_postalCode);
        shipCity = (EditText) viewBody.findViewById(R.id.popupView_et_city);
        shipCountry = (EditText) viewBody.findViewById(R.id.popupView_et_country);
        shipPhone = (EditText) viewBody.findViewById(R.id.popupView_et_phone);
        shipMail = (EditText) viewBody.findViewById(R.id.popupView_et_shippingmail);
        // Watchers are attached before the prefill, so each setText below re-runs checkShipData
        // and the final state matches the prefilled values.
        shipFirstLastName.addTextChangedListener(shipPopupTextWatcher);
        shipAddress.addTextChangedListener(shipPopupTextWatcher);
        shipPostalCode.addTextChangedListener(shipPopupTextWatcher);
        shipCity.addTextChangedListener(shipPopupTextWatcher);
        shipCountry.addTextChangedListener(shipPopupTextWatcher);
        shipPhone.addTextChangedListener(shipPopupTextWatcher);
        shipMail.addTextChangedListener(shipPopupTextWatcher);
        WinRedeemShip winRedeemShip = popupDescription.getWinRedeemShip();
        if (winRedeemShip != null) {
            if (winRedeemShip.getEmail() != null) {
                shipMail.setText(winRedeemShip.getEmail());
            }
            if (winRedeemShip.getPhone() != null) {
                shipPhone.setText(winRedeemShip.getPhone());
            }
            if (winRedeemShip.getCity() != null) {
                shipCity.setText(winRedeemShip.getCity());
            }
            // A postal code of 0 or less counts as unset and leaves the field empty.
            if (winRedeemShip.getPostalCode() > 0) {
                shipPostalCode.setText("" + winRedeemShip.getPostalCode());
            }
            if (winRedeemShip.getStreet() != null) {
                shipAddress.setText("" + winRedeemShip.getStreet());
            }
            if (winRedeemShip.getName() != null) {
                shipFirstLastName.setText("" + winRedeemShip.getName());
            }
        }
        // The country is picked through the dialog opened by the click listener that enablePopup
        // sets once the list loads.
        shipCountry.setOnKeyListener(null);
        // A country id of 0 means nothing to preselect, which is what is passed when there are no
        // prefilled data.
        getCountries(shipCountry, winRedeemShip != null ? winRedeemShip.getCountryId() : 0);

        typefaceHelper.setHNMedium(shipFirstLastName);
        typefaceHelper.setHNMedium(shipAddress);
        typefaceHelper.setHNMedium(shipPostalCode);
        typefaceHelper.setHNMedium(shipCity);
        typefaceHelper.setHNMedium(shipCountry);
        typefaceHelper.setHNMedium(shipPhone);
        typefaceHelper.setHNMedium(shipMail);
    }

    /**
     * Requests the country list in the device language, for example de, and preselects the entry
     * whose id matches countryId.
     */
    private void getCountries(final EditText shipCountry, final long countryId) {
        RaldenoApplication app = (RaldenoApplication) getActivity().getApplication();
        CountriesService countriesService = ServiceBuilder.getCountryService(app.getMetaDataRaldeno());
        String lang = Locale.getDefault().getLanguage();
        countriesService.getCountries(lang, new Callback<List<Country>>() {
            @Override
            public void success(List<Country> countries, Response response) {
                // The loop does not stop at a match, so if several entries had the same id the
                // last one would win.
                if (countryId > 0) {
                    for (Country country : countries) {
                        if (countryId == country.getId()) {
                            countrySelected = country;
                            shipCountry.setText("" + countrySelected.getName());
                        }
                    }

                }
                // The picker is wired only after a successful response, so the country field opens
                // nothing until then.
                enablePopup(shipCountry, countries);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Copies country names into an array in list order, so a picker index maps straight back to
     * countries.get(index); for 3 countries the array has 3 names.
     */
    private void enablePopup(EditText shipCountry, final List<Country> countries) {
        CharSequence[] charSequence = new CharSequence[countries.size()];
        int i = 0;
        for (Country country : countries) {
            charSequence[i] = country.getName();
            i++;
        }
        shipCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryPicker(charSequence, countries);
            }
        });
    }

    /**
     * Builds a dialog listing the names; a choice stores the country, writes its name into the
     * field and re-runs validation.
     */
    private void showCountryPicker(CharSequence[] items, final List<Country> countries) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                countrySelected = countries.get(which);
                // Writes into the shipCountry field, not a parameter, so the field must already be
                // bound by inflateShippingPopUpInputBox.
                shipCountry.setText("" + countrySelected.getName());
                checkShipData();
            }
        });
        builder.show();
    }



    /**
     * Shared by all seven shipping fields; any edit re-runs full validation after the text has
     * changed.
     */
    protected TextWatcher shipPopupTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkShipData();
        }
    };


    /**
     * Used only by the e-mail field of the won-goody popup.
     */
    protected TextWatcher emailPopupTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkEmailData();
        }
    };

    /**
     * True only for the types listed in TEXT_BODY_POPUP.
     */
    private boolean checkPopUpTextBody(PopupType popupType) {
        return TEXT_BODY_POPUP.contains(popupType);
    }


    /**
     * Returns the trimmed text, or an empty string when the field is null.
     */
    public String getTextFromInputBox(EditText editText) {
        String textFromInputBox = "";
        if (editText != null) {
            textFromInputBox = editText.getText().toString().trim();
        }
        return textFromInputBox;
    }

    private void checkEmailData() {
        boolean dataOk = true;
        String email = fbWonGoodyMail.getText().toString().trim();
        if (email.length() < 5 || email.contains("@") == false || email.contains(".") == false) {
            dataOk = false;
        }
        if (dataOk) {
            popupRightBtnHolder.setBackgroundResource(R.drawable.selector_custom_popup_btn_blue);
        } else {
            popupRightBtnHolder.setBackgroundResource(R.drawable.btn_popup_inactive_grey);
        }
    }

    /**
     * Marks the form valid only when all seven trimmed fields are non-empty; formats are not
     * checked. With every field filled but phone set to spaces, trimming leaves phone empty, so
     * dataOk is false and the button turns grey.
     */
    private void checkShipData() {
        String shipNameString = shipFirstLastName.getText().toString().trim();
        String shipAddressString = shipAddress.getText().toString().trim();
        String shipPostalCodeString = shipPostalCode.getText().toString().trim();
        String shipCityString = shipCity.getText().toString().trim();
        String shipCountryString = shipCountry.getText().toString().trim();
        String shipPhoneString = shipPhone.getText().toString().trim();
        String shipMailString = shipMail.getText().toString().trim();
        // Reset to true on each run so a later complete form clears an earlier failure.
        dataOk = true;
        if (shipNameString.isEmpty()) {
            dataOk = false;
        }
        if (shipAddressString.isEmpty()) {
            dataOk = false;
        }
        if (shipPostalCodeString.isEmpty()) {
            dataOk = false;
        }
        if (shipCityString.isEmpty()) {
            dataOk = false;
        }
        if (shipCountryString.isEmpty()) {
            dataOk = false;
        }
        if (shipPhoneString.isEmpty()) {
            dataOk = false;
        }
        if (shipMailString.isEmpty()) {
            dataOk = false;
        }
        if (dataOk) {
            popupRightBtnHolder.setBackgroundResource(R.drawable.selector_custom_popup_btn_blue);
        } else {
            popupRightBtnHolder.setBackgroundResource(R.drawable.btn_popup_inactive_grey);
        }
    }

    /**
     * Swaps in a new description on a shown popup: removes the old body and rebuilds title,
     * buttons and body. The views must already be bound, so this works only after onCreateView.
     */
    public void replacePopup(PopupDescription popupDescription) {
        if (viewBody != null) {
            popupBodyHolder.removeView(viewBody);
        }
        this.popupDescription = popupDescription;
        initPopup();
    }

    /**
     * Inner class so onClick can reach the fragment's anbShowNedeed.
     */
    class MyClickableSpan extends ClickableSpan {
        public MyClickableSpan() {
        }

        @Override
        public void onClick(View tv) {
            anbShowNedeed();
        }


        /**
         * Overridden without calling super, so the span gets neither underline nor link color and
         * keeps the surrounding text's look.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }


}
