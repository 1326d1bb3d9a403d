/*
 * Shows a form where the signed-in user enters a PayPal email for cashback, sends it to the user
 * service and reports the outcome to the login flow. onCreateView binds the views, then clears
 * focus and hides the keyboard, applies typefaces and wires click handlers, in that order, since
 * each step uses the bound views. A send click posts the typed address with the inherited user's
 * token and id. Success raises CASHBACK_OK through the inherited action listener, a 400 raises a
 * wrong-data request, and any other failure goes to the host activity's API error display. The two
 * PayPal views open web pages in a browser.
 */
package com.raldeno.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.activities.BaseActivity;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.enums.LoginActionRequestType;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.EmailRequest;
import com.raldeno.android.util.KeyboardUtil;
import com.raldeno.android.views.LongButtonView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CashbackVaildFragment extends LoginBaseFragment {

    public static final String KEY_EMAIL = "payPalEmail_key";
    public static final String CASHBACK_VALID_TAG = "CASHBACK_VALID_TAG";

    TextView title;
    TextView text;
    TextView payPalQuestion;
    TextView payPalRegister;
    EditText email;
    LongButtonView send;
    RelativeLayout fragmentHolder;
    ImageView payPalLogo;


    public CashbackVaildFragment() {
    }

    /**
     * Stores the address under KEY_EMAIL in the arguments bundle, which the framework keeps when
     * it re-creates the fragment.
     */
    public static CashbackVaildFragment newInstance(String mail) {
        CashbackVaildFragment fragment = new CashbackVaildFragment();
        Bundle args = new Bundle();
        args.putString(KEY_EMAIL, mail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cashback_valid, container, false);
        title = (TextView) view.findViewById(R.id.cashbackValid_tw_title);
        text = (TextView) view.findViewById(R.id.cashbackValid_tw_text);
        email = (EditText) view.findViewById(R.id.cashbackValid_et_email);
        send = (LongButtonView) view.findViewById(R.id.cashbackValid_lb_send);
        fragmentHolder = (RelativeLayout) view.findViewById(R.id.fragmentHolder);
        payPalLogo = (ImageView) view.findViewById(R.id.cashbackValid_iw_payPal);
        payPalQuestion = (TextView) view.findViewById(R.id.cashbackValid_tw_registerOnPayPalQuestion);
        payPalRegister = (TextView) view.findViewById(R.id.cashbackValid_tw_registerOnPayPal);

        // These three calls must follow the findViewById lookups, because each one dereferences
        // the bound views.
        fixFocus();
        loadFonts();
        loadUI();

        return view;
    }

    private void loadUI() {
        send.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                // The text is sent exactly as typed, so an empty field still produces a request.
                sendCashbackEmail(email.getText().toString());

            }
        });
        payPalRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openWebsite("https://www.paypal.com/signup/account");

            }
        });
        payPalLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebsite("https://www.paypal.com");
            }
        });
    }

    private void openWebsite(String link) {
        // Uses an implicit ACTION_VIEW intent so the system picks the app that handles the web
        // link. The fragment must be attached, because getActivity() is dereferenced.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        getActivity().startActivity(browserIntent);
    }

    /**
     * Uses the inherited user and raldenoApplication fields; the token goes in the request body and
     * the user id in the call.
     */
    private void sendCashbackEmail(String email) {
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
        EmailRequest emailRequest = new EmailRequest();
        emailRequest.setEmail(email);
        emailRequest.setToken(user.getToken());

        userService.sendPayPalEmail(user.getUserId(), emailRequest, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                emailSent();
            }

            @Override
            public void failure(RetrofitError error) {
                // Stays 0 when there is no HTTP response, for example on a network failure, so
                // showApiError below then receives 0 rather than a status code.
                int status = 0;
                if(error!=null&&error.getResponse()!=null){
                    status = error.getResponse().getStatus();
                }

                // A 400 is routed to the login flow as rejected payout data instead of the generic
                // API error; with no listener attached nothing is shown.
                if (status == 400) {
                    if (onLoginActionType != null)
                        onLoginActionType.actionRequest(LoginActionRequestType.REQUEST_INFO_WRONG_DATA_FROM_PAYPAL);
                    return;
                } else {
                    // Assumes the host is a BaseActivity; the cast throws otherwise.
                    BaseActivity base = (BaseActivity) getActivity();
                    base.showApiError(status);
                    return;
                }
            }
        });
    }

    /**
     * Without a listener the success is dropped silently, as in the 400 branch.
     */
    private void emailSent() {
        if(onLoginActionType !=null){
            onLoginActionType.actionRequest(LoginActionRequestType.CASHBACK_OK);
        }
    }

    /**
     * Runs before any interaction, so the screen opens without the email field holding focus and
     * with the soft keyboard hidden.
     */
    private void fixFocus(){
        email.clearFocus();
        KeyboardUtil.hideKeyboard(fragmentHolder,getActivity());
    }

    private void loadFonts() {
        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());
        typefaceHelper.setHNBold(title);
        typefaceHelper.setHNRegular(text);
        typefaceHelper.setHNRegular(email);
        typefaceHelper.setHNRegular(payPalQuestion);
        typefaceHelper.setHNBold(payPalRegister);

        // The helper is closed only after every typeface has been applied.
        typefaceHelper.close();
    }

}
