/*
 * In-app browser screen. onCreate reads the page description from the intent as JSON, builds the
 * header, web view and footer in loadUI, and only then loads the URL. After each finished page,
 * the web view client updates the footer's back and next buttons from the view's history, and the
 * footer buttons drive that same web view. The system back key closes the screen instead of
 * stepping back through pages.
 */
package com.raldeno.android.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.raldeno.android.R;
import com.raldeno.android.fragments.HeaderFragment;
import com.raldeno.android.models.WebsiteInAppDescription;
import com.raldeno.android.views.WebFooterView;

/**
 * In-app browser for the page described by the KEY_WEBSITE extra (Gson WebsiteInAppDescription):
 * title and colour in the header, and when footerVisible a footer with back, next, refresh and
 * share.
 */
public class WebsiteInApp extends BaseActivity {

    /**
     * Intent extra that holds the description as a JSON string, which onCreate turns back into a
     * WebsiteInAppDescription with Gson.
     */
    public static final String KEY_WEBSITE = "key_extras_website";
    private HeaderFragment header;
    private WebFooterView footer;
    private WebView webView;
    private WebsiteInAppDescription websiteInAppDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website_in_app);
        websiteInAppDescription = new Gson().fromJson(getIntent().getStringExtra(KEY_WEBSITE), WebsiteInAppDescription.class);
        loadUI();
        // The URL is loaded last because webView is assigned only inside loadUI.
        webView.loadUrl(websiteInAppDescription.getUrl());
    }

    private void loadUI() {
        header = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.websiteInApp_hf_header);
        header.setOnHeaderClickListener(new HeaderFragment.OnHeaderClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        // The colour sets its channel title; a given title replaces it.
        if (websiteInAppDescription.getFooterSelected() != null) {
            header.changeColorHeader(websiteInAppDescription.getFooterSelected());
        }
        if (websiteInAppDescription.getTitle() != null) {
            header.setHeaderTitle(websiteInAppDescription.getTitle());
        }

        webView = (WebView) findViewById(R.id.websiteInApp_wv_web);
        // JavaScript is switched on for every page shown in this view, including pages reached by
        // following links.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view; the footer follows the history after each page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                refreshFooterButtons();
            }
        });

        footer = (WebFooterView) findViewById(R.id.websiteInApp_wf_footer);
        if (websiteInAppDescription.isFooterVisible()) {
            initFooter();
        } else {
            // With the footer hidden, no click listeners are set, though refreshFooterButtons
            // still updates its buttons after every page.
            footer.setVisibility(View.GONE);
        }
    }

    private void initFooter() {
        if (websiteInAppDescription.getFooterSelected() != null) {
            footer.changeColorHeader(websiteInAppDescription.getFooterSelected());
        }
        // Before any page has loaded there is no history, so both buttons start disabled.
        refreshFooterButtons();
        footer.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These checks make a click at either end of the history do nothing, even if the
                // button still looks enabled.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        footer.setNextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        footer.setRefreshOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
            }
        });
        footer.setMenuOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page on screen is shared, which may differ from the one first opened.
                String url = webView.getUrl() != null ? webView.getUrl() : websiteInAppDescription.getUrl();
                shareText(url, websiteInAppDescription.getTitle());
            }
        });
    }

    private void refreshFooterButtons() {
        if (webView.canGoBack()) {
            footer.enableBackButton();
        } else {
            footer.disableBackButton();
        }
        if (webView.canGoForward()) {
            footer.enableNextButton();
        } else {
            footer.disableNextButton();
        }
    }

    @Override
    public void onBackPressed() {
        // This closes at once, whatever history the web view holds; only the footer's back button
        // walks through it.
        closeActivitySlideOutRight();
    }
}
