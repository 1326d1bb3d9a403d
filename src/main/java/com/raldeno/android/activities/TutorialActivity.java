/*
 * Shows a paged tutorial over a blurred, color-tinted background, in one of two modes chosen once
 * in onCreate. Without the KEY_UPDATE_TUTORIALS extra it uses the built-in drawable, color and
 * string arrays. With the extra it parses a JSON list of Tutorial entries and takes the images,
 * headlines, descriptions and colors from that list. loadUI finds the views, sets up the first
 * page through the mode's init method, then listens for page changes from TutorialView, and each
 * change repaints the tint and text. Both close controls go through onBackPressed, which clears
 * the blur cache before finishing.
 */
package com.raldeno.android.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.faradaj.blurbehind.BlurBehind;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raldeno.android.R;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.Tutorial;
import com.raldeno.android.views.LongButtonView;
import com.raldeno.android.views.TutorialView;

import java.lang.reflect.Type;
import java.util.List;

public class TutorialActivity extends BaseActivity {

    /**
     * Intent extra holding a JSON array of Tutorial objects; when it is present the activity
     * switches to update mode.
     */
    public static final String KEY_UPDATE_TUTORIALS = "key_update_tutorial_description";
    public static final String HEX_TRANSPARENT_PREFIX = "#BE";

    LongButtonView finish;
    TextView headline, text;
    ImageView close;
    List<Tutorial> tutorialList;
    private TutorialView tutorialView;

    /**
     * In new-user mode these four parallel arrays are indexed by page number; tutorialText has one
     * entry fewer than the others because the last page shows the finish button instead of body
     * text.
     */
    int [] images = new int[]{R.drawable.tutorial_screen_first, R.drawable.tutorial_screen_second, R.drawable.tutorial_screen_third, R.drawable.tutorial_screen_fourth, R.drawable.tutorial_screen_fifth};
    int [] backgroundColor = new int[]{R.color.green, R.color.purple, R.color.red, R.color.blue, R.color.yellow};
    int [] tutorialTitles = new int[]{R.string.tutorialTitleFirst, R.string.tutorialTitleSecond, R.string.tutorialTitleThird, R.string.tutorialTitleFourth, R.string.tutorialTitleFifth};
    int [] tutorialText = new int[]{R.string.tutorialNewUserTextFirst, R.string.tutorialNewUserTextSecond, R.string.tutorialNewUserTextThird, R.string.tutorialNewUserTextFourth};

    /**
     * Set in onCreate before loadUI runs, and read again on every page change to pick the data
     * source.
     */
    boolean newUserTutorial = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey(KEY_UPDATE_TUTORIALS)) {

            newUserTutorial = false;

            Gson gson = new Gson();
            // The anonymous TypeToken subclass lets Gson see the generic List<Tutorial> type
            // rather than a raw list.
            Type collectionType = new TypeToken<List<Tutorial>>() {}.getType();
            tutorialList = gson.fromJson(extras.getString(KEY_UPDATE_TUTORIALS), collectionType);
        }

        // loadUI must run before loadFonts, because loadFonts styles the headline and text views
        // that loadUI looks up.
        loadUI();
        loadFonts();
    }

    private void loadFonts() {
        TypefaceHelper typefaceHelper = new TypefaceHelper(TutorialActivity.this);
        typefaceHelper.setHNBold(headline);
        typefaceHelper.setHNRegular(text);
        typefaceHelper.close();
    }

    private void loadUI() {

        headline = (TextView)findViewById(R.id.tutorial_tw_headline);
        text = (TextView)findViewById(R.id.tutorial_tw_text);
        finish = (LongButtonView)findViewById(R.id.tutorial_lb_finish);
        close = (ImageView)findViewById(R.id.tutorial_iw_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        finish.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });

        tutorialView = (TutorialView) findViewById(R.id.tutorial_tu_images);

        // The mode's init method sets the first page's tint, text and images before the
        // page-change listener is attached.
        if(newUserTutorial){
            initNewUserTutorial();
        }else{
            initUpdateUserTutorial();
        }

        tutorialView.setOnPageChanged(new TutorialView.OnPageChanged() {
            @Override
            public void pageActive(int pageNumber) {
                updateTutorialScreen(pageNumber);
            }
        });
    }

    private void initUpdateUserTutorial() {
        // A null or empty update list leaves nothing to show, so the activity closes at once.
        if (tutorialList != null && tutorialList.size() > 0) {
            Tutorial tutorial = tutorialList.get(0);
            BlurBehind.getInstance(false)
                    .withAlpha(BlurredActivity.BLUR_ALPHA_TUTS)
                    .withFilterColor(getColorFromString(tutorial.getColor()))
                    .setBackground(TutorialActivity.this);

            updateTextUpdate(0);

            tutorialView.setImages(tutorialList, displaySize);
        }
        else {
            onBackPressed();
        }
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException for anything else, so each Tutorial color string must use one of
     * these forms.
     */
    private int getColorFromString(String color) {
        return Color.parseColor(color);
    }

    private void initNewUserTutorial() {
        BlurBehind.getInstance(false)
                .withAlpha(BlurredActivity.BLUR_ALPHA_TUTS)
                .withFilterColor(getResources().getColor(backgroundColor[0]))
                .setBackground(TutorialActivity.this);
        updateText(0);
        tutorialView.setImages(images, displaySize);
    }

    /**
     * Receives the index of the page that TutorialView reports as active; the tint is refreshed
     * first, then the text for the current mode.
     */
    private void updateTutorialScreen(int pageNumber) {
        showColorBackground(pageNumber);
        if(newUserTutorial){
            updateText(pageNumber);
        }else {
            updateTextUpdate(pageNumber);
        }
    }

    private void updateTextUpdate(int pageNumber) {
        headline.setText(tutorialList.get(pageNumber).getHeadline());
        // The last list entry shows only its headline plus the finish button. For example, with
        // three entries page 2 hides the description and shows finish, while pages 0 and 1 show
        // their descriptions.
        if(pageNumber == tutorialList.size() - 1){
            text.setVisibility(View.INVISIBLE);
            finish.setVisibility(View.VISIBLE);
        }else{
            text.setText(tutorialList.get(pageNumber).getDescription());
            text.setVisibility(View.VISIBLE);
            finish.setVisibility(View.GONE);
        }
    }

    private void updateText(int pageNumber) {
        headline.setText(tutorialTitles[pageNumber]);
        // With five titles and four texts, pages 0 to 3 show text. Page 4, where pageNumber equals
        // tutorialText.length, shows the finish button instead.
        if(pageNumber == tutorialText.length){
            text.setVisibility(View.INVISIBLE);
            finish.setVisibility(View.VISIBLE);
        }else{
            text.setText(tutorialText[pageNumber]);
            text.setVisibility(View.VISIBLE);
            finish.setVisibility(View.GONE);
        }
    }

    private void showColorBackground(int pageNumber) {
        int color = 0;
        if(newUserTutorial){
            color = getResources().getColor(backgroundColor[pageNumber]);
        }else{
            color = getColorFromString(tutorialList.get(pageNumber).getColor());
        }

        // Every page change re-renders the blurred background with the new filter color at the
        // same alpha.
        BlurBehind.getInstance(false)
                .withAlpha(BlurredActivity.BLUR_ALPHA_TUTS)
                .withFilterColor(color)
                .setBackground(TutorialActivity.this);
    }

    @Override
    public void onBackPressed() {
        // Drops the cached blur image before finishing; overridePendingTransition(0, 0) suppresses
        // the exit animation.
        BlurBehind.getInstance(false).removeImageCache();
        finish();
        overridePendingTransition(0, 0);
    }
}
