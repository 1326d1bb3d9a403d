/*
 * Shows the app header: a title on a color chosen by the selected footer tab, back and options
 * buttons, and the user's nut count. The count is first taken from the application cache when the
 * view is built, and is refreshed from the user service once a non-null location arrives through
 * locationReady. Each fresh count updates the cache, the stored value and the label. It then
 * either shows a daily reward popup and asks the host activity to check popups after two delays,
 * or asks at once. A layout observer records the header and filter heights for subclasses and
 * callers. Lifecycle order matters: onAttach keeps the activity, onCreate fetches the application
 * object, and onCreateView relies on both.
 */
package com.raldeno.android.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.activities.BaseActivity;
import com.raldeno.android.activities.RaldenoApplication;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.enums.AnimatedPopupType;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.AnimatedPopupDescription;
import com.raldeno.android.models.MyLocation;
import com.raldeno.android.models.NutsCount;
import com.raldeno.android.models.User;
import com.raldeno.android.views.FilterView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HeaderFragment extends LocationFragment {

    /**
     * Milliseconds before the daily reward popup is shown. The follow-up popup check waits
     * CHECK_POPUP_DELAY_DURATION more, so it runs 2200 + 1500 = 3700 ms after the count arrives.
     */
    public static final int ANIM_POPUP_DELAY_DURATION = 2200;
    public static final int CHECK_POPUP_DELAY_DURATION = 1500;
    protected RaldenoApplication raldenoApplication;

    RelativeLayout nutsCountHolder;
    ImageView back;
    TextView title;
    TextView nutsCounts;
    /**
     * Set true by hideOptionsButton and enableOptionsButton and never reset in this class. Once it
     * is true, count updates no longer make the nut count holder visible.
     */
    boolean settingsVisible;
    RelativeLayout responsive;
    protected FilterView filterView;
    private OnHeaderClickListener onHeaderClickListener;
    private OnOptionsClickListener onOptionsClickListener;

    private MyLocation myLocation;
    /**
     * Kept from onAttach so that later callbacks for popup checks and count storage reach an
     * activity object without calling getActivity().
     */
    private Activity mActivity;

    private int mHeight;
    private int mFilterHeight;
    private int nutsCount;
    /**
     * Sent as text with each count request and reset to 0 on a successful reply.
     */
    private int retryCount = 0;
    private int mWidth;
    private ImageView options;

    public OnOptionsClickListener getOnOptionsClickListener() {
        return onOptionsClickListener;
    }

    public void setOnOptionsClickListener(OnOptionsClickListener onOptionsClickListener) {
        this.onOptionsClickListener = onOptionsClickListener;
    }

    public OnHeaderClickListener getOnHeaderClickListener() {
        return onHeaderClickListener;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener onHeaderClickListener) {
        this.onHeaderClickListener = onHeaderClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_header, container, false);
        title = (TextView) view.findViewById(R.id.header_tw_title);
        options = (ImageView) view.findViewById(R.id.header_iw_options);
        nutsCounts = (TextView) view.findViewById(R.id.header_tw_nutCount);
        nutsCountHolder = (RelativeLayout) view.findViewById(R.id.header_rl_nutCountHolder);
        responsive = (RelativeLayout) view.findViewById(R.id.header_rl_responsive);
        back = (ImageView) view.findViewById(R.id.header_iw_back);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onHeaderClickListener != null) {
                    onHeaderClickListener.onBackClick();
                }
            }
        });
        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOptionsClickListener != null) {
                    onOptionsClickListener.onOptionsClick();
                }
            }
        });
        // Shows the cached count straight away, before any network reply. raldenoApplication is
        // already set here, because onCreate runs before onCreateView.
        showNutsCountHistory();
        loadFonts();
        addViewTreeObserver(view);

        return view;
    }

    /**
     * The listener fires on every layout pass until the view has a nonzero height, then removes
     * itself. For example, a first pass with height 0 keeps it; a second pass with height 120
     * stores 120, plus the current width and filter height, and unregisters it. Until then
     * getHeaderHeight and getFilterHeight return 0.
     */
    protected void addViewTreeObserver(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeight = view.getHeight();
                if(filterView != null){
                    mFilterHeight = filterView.getHeight();
                }
                mWidth = view.getWidth();
                if (mHeight > 0) {
                    removeOnGlobalLayoutListener(view, this);
                }
            }
        });
    }

    /**
     * This and enableOptionsButton both hide the count and set settingsVisible; they differ only
     * in whether the options icon is shown.
     */
    public void hideOptionsButton() {
        settingsVisible = true;
        options.setVisibility(View.GONE);
        nutsCountHolder.setVisibility(View.GONE);
    }

    public void enableOptionsButton() {
        settingsVisible = true;
        options.setVisibility(View.VISIBLE);
        nutsCountHolder.setVisibility(View.GONE);
    }

    protected void loadFonts() {
        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());
        typefaceHelper.setVariableBlack(title);
        typefaceHelper.setVariableBlack(nutsCounts);
        typefaceHelper.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get RaldenoApplication
        raldenoApplication = (RaldenoApplication) getActivity().getApplication();

        LogHelper.printInfoMsg("header onCreate");
        update(null);
    }

    @Override
    protected void locationReady(MyLocation lastLocation) {
        LogHelper.printInfoMsg("header location heade " + lastLocation);
        if (lastLocation != null) {
            myLocation = lastLocation;
            loadNutsCount();
        }
    }

    /**
     * Requests nothing when there is no current user. The coordinates come from the inherited
     * mLastLocation and the country code from the application. Failures are ignored, so the label
     * keeps its previous value.
     */
    protected void loadNutsCount() {
        String cc = raldenoApplication.getCc();
        User user = raldenoApplication.getCurrentUser();
        if (user != null) {
            UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
            userService.getUserNutsCountWithLocation(user.getUserId(), user.getToken(), mLastLocation.getLatitude(), mLastLocation.getLongitude(), cc, retryCount + "", new Callback<NutsCount>() {
                @Override
                public void success(NutsCount nutsCountResponse, Response response) {
                    retryCount = 0;
                    showNutCount(nutsCountResponse);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    public int getNutsCount() {
        return nutsCount;
    }

    /**
     * The application cache and the stored value are updated only when raldenoApplication is set.
     * The field and the text change only once the count view is bound.
     */
    private void showNutCount(NutsCount resultNutsCount) {
        if (nutsCounts != null) {
            if (raldenoApplication != null) {
                raldenoApplication.setNutsCount(resultNutsCount.getNutsCount());
                UserHelper.storeNutsCount(resultNutsCount.getNutsCount(), mActivity);
            }
            // A count of 42 becomes the text "42". Concatenating with "" avoids setText(int),
            // which would treat the number as a string resource id.
            nutsCounts.setText(resultNutsCount.getNutsCount() + "");
            nutsCount = resultNutsCount.getNutsCount();
            // The popup check runs only when the label is bound, so a reply that arrives before
            // onCreateView triggers no popup handling.
            checkDailyNutPopup(resultNutsCount);

        }
        if (!settingsVisible) {
            nutsCountHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cached count is null until a fetch has stored one. In that case the holder keeps the
     * visibility it has in the layout.
     */
    private void showNutsCountHistory() {
        if (!settingsVisible) {
            if(raldenoApplication != null && raldenoApplication.getNutsCount() != null) {
                nutsCountHolder.setVisibility(View.VISIBLE);
                nutsCounts.setText(raldenoApplication.getNutsCount() + "");
            }
        }
    }

    /**
     * A positive daily amount becomes an animated DAILY popup shown 2200 ms later, followed by a
     * popup check 1500 ms after that. Zero or less skips the popup and checks popups at once.
     */
    private void checkDailyNutPopup(NutsCount resultNutsCount) {
        LogHelper.printInfoMsg("Get DailyNut given amount -> " + resultNutsCount.getDailyNutsGivenAmount());
        if (resultNutsCount.getDailyNutsGivenAmount() > 0) {
            final AnimatedPopupDescription animatedPopupDescription = new AnimatedPopupDescription();
            animatedPopupDescription.setAnimatedPopupType(AnimatedPopupType.DAILY);
            animatedPopupDescription.setReward(resultNutsCount.getDailyNutsGivenAmount());
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        BaseActivity baseActivity = (BaseActivity) getActivity();
                        baseActivity.showAnimatedPopup(animatedPopupDescription);
                        callCheckPopups(true);
                    } catch (NullPointerException npe) {
                        npe.fillInStackTrace();
                        // activity is destroyed
                    }
                }
            }, ANIM_POPUP_DELAY_DURATION);
        } else {
            callCheckPopups(false);
        }
    }

    private void callCheckPopups(boolean delayNeeded) {
        LogHelper.printInfoMsg("HAeder, delay needed ? -> " + delayNeeded);
        if (delayNeeded) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getBaseActivityAndCheckPopups();
                }
            }, CHECK_POPUP_DELAY_DURATION);
        } else {
            getBaseActivityAndCheckPopups();
        }
    }

    /**
     * Any exception, such as a null activity or a host that is not a BaseActivity, is swallowed so
     * that a late callback does not crash.
     */
    private void getBaseActivityAndCheckPopups() {
        try {
            BaseActivity baseActivity = (BaseActivity) mActivity;
            baseActivity.checkPopups();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    public int getHeaderHeight() {
        return mHeight;
    }

    public int getFilterHeight(){return mFilterHeight;}

    /**
     * A null argument throws on equals. BLACK changes only the color and keeps the current title,
     * and any other value changes neither. The filter hook runs in every case.
     */
    public void changeColorHeader(FooterSelected footerSelected) {
        if (footerSelected.equals(FooterSelected.RALDENO)) {
            responsive.setBackgroundColor(getResources().getColor(R.color.green));
            title.setText(getString(R.string.raldenoTitle));
        } else if (footerSelected.equals(FooterSelected.WINS)) {
            responsive.setBackgroundColor(getResources().getColor(R.color.blue));
            title.setText(getString(R.string.winsTitle));
        } else if (footerSelected.equals(FooterSelected.FAVORITE)) {
            title.setText(getString(R.string.favoritesTitle));
            responsive.setBackgroundColor(getResources().getColor(R.color.orange));
        } else if (footerSelected.equals(FooterSelected.WINNERS)) {
            responsive.setBackgroundColor(getResources().getColor(R.color.red));
            title.setText(getString(R.string.winnersTitle));

        } else if (footerSelected.equals(FooterSelected.NOTIFICATIONS)) {
            responsive.setBackgroundColor(getResources().getColor(R.color.yellow));
            title.setText(getString(R.string.notificationsTitle));
        } else if (footerSelected.equals(FooterSelected.NUT_PLUS)) {
            responsive.setBackgroundColor(getResources().getColor(R.color.purple));
            title.setText(getString(R.string.nussPlusHeaderTitle));
        } else if (footerSelected.equals(FooterSelected.BLACK)) {
            responsive.setBackgroundColor(getResources().getColor(R.color.dark_grey));
        }
        changeFilterColor(footerSelected);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Empty hook called at the end of changeColorHeader; a subclass that has a filter overrides
     * it.
     */
    protected void changeFilterColor(FooterSelected footerSelected) {

    }

    public void setHeaderTitle(String titleText) {
        if (title != null) {
            title.setText(titleText);
        }
    }

    /**
     * Does nothing until locationReady has stored a non-null location.
     */
    public void refreshNutsCount() {
        if (myLocation != null) {
            loadNutsCount();
        }
    }

    /**
     * Both listeners are optional; the click handlers check for null before calling them.
     */
    public interface OnHeaderClickListener {
        void onBackClick();
    }

    public interface OnOptionsClickListener {
        void onOptionsClick();
    }

}
