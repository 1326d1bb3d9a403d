/*
 * Builds PopupDescription objects through PopupDescription.Builder, choosing the text, images,
 * icons and buttons from the popup type or error type. Redeem popups take their content from a
 * WinDetails, nut popups put a count into a string resource, and error popups combine fixed
 * resources into a title, a body and a grey back button. Each method stores the description it
 * builds in one static field and then returns that field, so all calls share that field.
 */
package com.raldeno.android.util;

import android.content.Context;

import com.raldeno.android.R;
import com.raldeno.android.enums.PopupErrorType;
import com.raldeno.android.enums.PopupType;
import com.raldeno.android.helpers.ApiErrorHelper;
import com.raldeno.android.models.PopupDescription;
import com.raldeno.android.models.WinDetails;

public class PopupDescriptionFactory {

    /**
     * Written by each branch that builds a description and read by every return statement in the
     * class; because it is static, it is shared across all calls.
     */
    static private PopupDescription mPopupDescription = null;

    /**
     * popupType must be non-null, since a switch on a null enum throws NullPointerException.
     * instructions is used only for REDEEM_BARCODE, REDEEM_IMAGE and REDEEM_CONFIRM, and context
     * only for the default REDEEM_ONLINE text.
     */
    public static PopupDescription getRedeemPopupDescription(final PopupType popupType, final WinDetails detail,
                                                             final String instructions, final Context context) {

        switch (popupType) {
            case REDEEM_ONLINE:
                // The code_copied string is the fallback; any non-null short redeem info replaces
                // it.
                String text = context.getString(R.string.code_copied);
                if (detail.getRedeemInfoShort() != null) {
                    text = detail.getRedeemInfoShort();
                }
                mPopupDescription = new PopupDescription.Builder(popupType)
                    .bodyBoldText(detail.getCode())
                    .bodyText(text)
                    .build();
                    break;

            // Both types build the same popup: the code in bold, the code image, the instructions
            // and the time to redeem.
            case REDEEM_BARCODE:
            case REDEEM_IMAGE:
                mPopupDescription = new PopupDescription.Builder(popupType)
                    .bodyBoldText(detail.getCode())
                    .image(detail.getCodeImage())
                    .bodyText(instructions)
                    .millisToRedeem(detail.getMillisToRedeem())
                    .build();
                    break;

            // Only the code is set; every other part keeps the builder's defaults.
            case REDEEM_AN:
                mPopupDescription = new PopupDescription.Builder(popupType)
                    .bodyBoldText(detail.getCode())
                    .build();
                    break;

            // Carries the win's user info and no text.
            case SHIPPING:
                mPopupDescription = new PopupDescription.Builder(popupType)
                    .winRedeemShip(detail.getUserInfo())
                    .build();
                    break;

            // Unlike the barcode popup, this one shows no code, and the short headline becomes the
            // body title.
            case REDEEM_CONFIRM:
                mPopupDescription = new PopupDescription.Builder(popupType)
                    .bodyText(instructions)
                    .image(detail.getCodeImage())
                    .millisToRedeem(detail.getMillisToRedeem())
                    .bodyTitle(detail.getRedeemInfoShortHeadline())
                    .build();
                    break;
            default:
        }
        return mPopupDescription;
    }

    /**
     * Only the type is set, so every other part comes from the builder's defaults.
     */
    public static PopupDescription getDefaultPopupDescription(final PopupType popupType) {
        mPopupDescription = new PopupDescription.Builder(popupType).build();
        return mPopupDescription;
    }

    /**
     * nuts is formatted into the chosen string resource; a count of 5, for example, fills the
     * resource's placeholder with 5. Only the two NOT_ENOUGH types build a new description here,
     * and each sets only the body text.
     */
    public static PopupDescription getNutsPopupDescription(final Context context, final PopupType popupType, final int nuts) {

        switch (popupType) {

            // The anonymous variant uses a string resource of its own.
            case NOT_ENOUGH_NUTS_ANONYMOUS:
                mPopupDescription = new PopupDescription.Builder(popupType)
                    .bodyText(String.format(context.getResources()
                        .getString(R.string.popupNotEnoughtNutsTextAnonymous), nuts)).build();
                break;
            case NOT_ENOUGH_NUTS:
                final String text = String.format(context.getResources()
                    .getString(R.string.popupNotEnoughNutsText), nuts);
                mPopupDescription = new PopupDescription.Builder(popupType)
                    .bodyText(text).build();
                break;
            default:
        }
        return mPopupDescription;
    }

    /**
     * The error code goes to ApiErrorHelper, which picks the body text from the resources. The
     * title, the red title background, the no-internet icon and the grey back button are the same
     * for every code.
     */
    public static PopupDescription getApiErrorPopupDescription(final Context context, final int code) {
        final String bodyText = ApiErrorHelper.getErrorBodyText(code, context.getResources());
        mPopupDescription = new PopupDescription.Builder(PopupType.ERROR)
                .bodyText(bodyText)
                .title(context.getString(R.string.noServerTitlePopup))
                .titleBackgroundResId(R.drawable.btn_popup_title_red)
                .iconTitleResId(R.drawable.icon_popup_noinet)
                .leftButtonText(context.getString(R.string.popupLeftButtonText1))
                .leftBtnBackgroundResId(R.drawable.selector_custom_popup_btn_greyactive)
                .iconLeftBtnResId(R.drawable.icon_popup_back).build();
        return mPopupDescription;
    }

    /**
     * Every case builds an ERROR popup with a title, a title icon, a title background, body text
     * and a grey left back button. bodyText is read only for ERROR_TYPE_CASH_NOT_ENOUGH, and the
     * other cases take their body from string resources. popupErrorType must be non-null for the
     * switch.
     */
    public static PopupDescription getErrorPopupDescription(final Context context,
                                                            final PopupErrorType popupErrorType, final String bodyText) {
        PopupType popupType = PopupType.ERROR;
        switch (popupErrorType) {
            case ERROR_TYPE_DATA_NOT_CORRECT:
                mPopupDescription = new PopupDescription.Builder(popupType)
                        .leftBtnBackgroundResId(R.drawable.selector_custom_popup_btn_greyactive)
                        .iconLeftBtnResId(R.drawable.icon_popup_back)
                        .leftButtonText(context.getString(R.string.popupLeftButtonText1))
                        .titleBackgroundResId(R.drawable.btn_popup_title_red)
                        .title(context.getString(R.string.popupErrorTitleDataWrong))
                        .bodyText(context.getString(R.string.popupErrorTextDataWrong))
                        .iconTitleResId(R.drawable.icon_popup_x)
                        .build();
                break;
            // ERROR_TYPE_NO_CASH and ERROR_TYPE_CASH_NOT_ENOUGH share the red title and the cross
            // icon but differ in title and in where the body comes from.
            case ERROR_TYPE_NO_CASH:
                mPopupDescription = new PopupDescription.Builder(popupType)
                        .bodyText(context.getString(R.string.cashbackWithoutCashText))
                        .title(context.getString(R.string.cashbackWithoutCashTitle))
                        .titleBackgroundResId(R.drawable.btn_popup_title_red)
                        .iconTitleResId(R.drawable.icon_popup_x)
                        .leftButtonText(context.getString(R.string.popupLeftButtonText1))
                        .leftBtnBackgroundResId(R.drawable.selector_custom_popup_btn_greyactive)
                        .iconLeftBtnResId(R.drawable.icon_popup_back)
                        .build();
                break;
            // ERROR_TYPE_SCRATCHED_OUT builds the same popup with the same title and body strings;
            // getResources().getString and getString return the same text.
            case ERROR_TYPE_NO_TICKET_LEFT:
                mPopupDescription = new PopupDescription.Builder(popupType)
                        .bodyText(context.getResources().getString(R.string.noMoreTicketsErrorText))
                        .title(context.getString(R.string.noMoreTicketsErrorTitle))
                        .titleBackgroundResId(R.drawable.btn_popup_title_red)
                        .iconTitleResId(R.drawable.icon_popup_x)
                        .leftButtonText(context.getString(R.string.popupLeftButtonText1))
                        .leftBtnBackgroundResId(R.drawable.selector_custom_popup_btn_greyactive)
                        .iconLeftBtnResId(R.drawable.icon_popup_back)
                        .build();
                break;
            case ERROR_TYPE_LINK_NOT_AVAIL:
                mPopupDescription = new PopupDescription.Builder(popupType)
                        .bodyText(context.getString(R.string.linkNotAvailableText))
                        .title(context.getString(R.string.linkNotAvailableTitle))
                        .titleBackgroundResId(R.drawable.btn_popup_title_red)
                        .iconTitleResId(R.drawable.icon_popup_x)
                        .leftButtonText(context.getString(R.string.popupLeftButtonText1))
                        .leftBtnBackgroundResId(R.drawable.selector_custom_popup_btn_greyactive)
                        .iconLeftBtnResId(R.drawable.icon_popup_back)
                        .build();
                break;
            // The only error popup here with a blue title background and the clock icon; every
            // other case uses red.
            case ERROR_TYPE_IN_REVIEW:
                mPopupDescription = new PopupDescription.Builder(popupType)
                        .bodyText(context.getString(R.string.popupInReviewText))
                        .title(context.getString(R.string.popupInReviewTitle))
                        .titleBackgroundResId(R.drawable.btn_popup_title_blue)
                        .iconTitleResId(R.drawable.icon_popup_clock)
                        .leftButtonText(context.getString(R.string.popupLeftButtonText1))
                        .leftBtnBackgroundResId(R.drawable.selector_custom_popup_btn_greyactive)
                        .iconLeftBtnResId(R.drawable.icon_popup_back)
                        .build();
                break;
            // The only case with the no-email title icon.
            case ERROR_TYPE_MAIL:
                mPopupDescription = new PopupDescription.Builder(popupType)
                        .title(context.getString(R.string.emailAlreadyUsedTitle))
                        .titleBackgroundResId(R.drawable.btn_popup_title_red)
                        .iconTitleResId(R.drawable.icon_popup_noemail)
                        .bodyText(context.getString(R.string.emailAlreadyusedText))
                        .leftButtonText(context.getString(R.string.popupLeftButtonText1))
                        .leftBtnBackgroundResId(R.drawable.selector_custom_popup_btn_greyactive)
                        .iconLeftBtnResId(R.drawable.icon_popup_back)
                        .build();
                break;
            // The caller's bodyText is shown as given, so a null bodyText reaches the builder
            // unchanged.
            case ERROR_TYPE_CASH_NOT_ENOUGH:
                mPopupDescription = new PopupDescription.Builder(popupType)
                        .bodyText(bodyText)
                        .title(context.getString(R.string.cashbackWithCashTitle))
                        .titleBackgroundResId(R.drawable.btn_popup_title_red)
                        .iconTitleResId(R.drawable.icon_popup_x)
                        .leftButtonText(context.getString(R.string.popupLeftButtonText1))
                        .leftBtnBackgroundResId(R.drawable.selector_custom_popup_btn_greyactive)
                        .iconLeftBtnResId(R.drawable.icon_popup_back)
                        .build();
                break;
            case ERROR_TYPE_SCRATCHED_OUT:
                mPopupDescription = new PopupDescription.Builder(popupType)
                        .bodyText(context.getString(R.string.noMoreTicketsErrorText))
                        .title(context.getString(R.string.noMoreTicketsErrorTitle))
                        .titleBackgroundResId(R.drawable.btn_popup_title_red)
                        .iconTitleResId(R.drawable.icon_popup_x)
                        .leftButtonText(context.getString(R.string.popupLeftButtonText1))
                        .leftBtnBackgroundResId(R.drawable.selector_custom_popup_btn_greyactive)
                        .iconLeftBtnResId(R.drawable.icon_popup_back)
                        .build();
                break;
            // The only case with a second button: a purple right button with the nut-plus icon,
            // next to the usual grey back button.
            case ERROR_TYPE_NUTS_PLUS:
            	mPopupDescription = new PopupDescription.Builder(popupType)
                .bodyText(context.getString(R.string.popupErrorTextNotEnoughNuts))
                .title(context.getString(R.string.popupErrorTitleNotEnoughNuts))
                .titleBackgroundResId(R.drawable.btn_popup_title_red)
                .iconTitleResId(R.drawable.icon_popup_nutplus)
                .leftButtonText(context.getString(R.string.popupLeftButtonText1))
                .leftBtnBackgroundResId(R.drawable.selector_custom_popup_btn_greyactive)
                .iconLeftBtnResId(R.drawable.icon_popup_back)
                .rightButtonText(context.getString(R.string.popupRightButtonText3))
                .rightBtnBackgroundResId(R.drawable.selector_custom_popup_btn_purple)
                .iconRightBtnResId(R.drawable.icon_popup_nutplus).build();
                break;
            // Uses the title and text resources for an invalid or expired nut code, with the cross
            // icon.
            case ERROR_TYPE_NUSS_PLUS_WRONG_CODE:
                mPopupDescription = new PopupDescription.Builder(popupType)
                    .titleBackgroundResId(R.drawable.btn_popup_title_red)
                    .iconTitleResId(R.drawable.icon_popup_x)
                    .title(context.getString(R.string.popupErrorTitleNutcodeInvalidExpired))
                    .bodyText(context.getString(R.string.popupErrorTextNutcodeInvalidExpired))
                    .leftBtnBackgroundResId(R.drawable.selector_custom_popup_btn_greyactive)
                    .leftButtonText(context.getString(R.string.popupLeftButtonText1))
                    .iconLeftBtnResId(R.drawable.icon_popup_back)
                    .build();
                    break;
            default:
                break;
        }
        return mPopupDescription;
    }
}
