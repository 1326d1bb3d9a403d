/*
 * Joins a text field, a reward count and an icon into one input row. init reads a hint and a caps
 * mode from custom XML attributes and sets fonts at runtime. The public methods forward text,
 * click and change listeners to the inner field.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.helpers.TypefaceHelper;

public class RewardEditText extends RelativeLayout{

    EditText textBox;
    TextView rewardSum;
    ImageView nutIcon;
    RelativeLayout holder;
    Context mContext;

    /**
     * The caps-mode attribute value that turns on word capitals. Any other caps-mode value keeps
     * the input type from the layout.
     */
    private static final int TEXT_TYPE_CAPS = InputType.TYPE_TEXT_FLAG_CAP_WORDS;

    public RewardEditText(Context context) {
        super(context);
        init(context, null);
    }

    public RewardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_reward_edit, this);

        rewardSum = (TextView)findViewById(R.id.rewardEdit_tw_count);
        textBox = (EditText) findViewById(R.id.rewardEdit_et_box);
        nutIcon = (ImageView) findViewById(R.id.rewardEdit_iw_rewardIcon);
        holder = (RelativeLayout)findViewById(R.id.rewardEdit_rl_holder);


        // Without attrs, as with the code-only constructor, the hint and input type stay as the
        // layout sets them.
        if(attrs != null){
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RewardEditText);
            String hint = typedArray.getString(R.styleable.RewardEditText_rewardHint);
            textBox.setHint(hint);
            // A missing attribute reads as 0, which never equals the caps constant. Only the
            // matching value switches to word caps with suggestions off.
            int capsType = typedArray.getInteger(R.styleable.RewardEditText_rewardCapsMode,0);
            if(capsType == TEXT_TYPE_CAPS){
                textBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
            // Recycling returns the array to the pool, so it must not be read afterwards.
            typedArray.recycle();
        }
        // Fonts load only at runtime, not in the layout editor preview.
        if (!isInEditMode()) {
             loadFonts();
        }
    }

    private void loadFonts() {
        TypefaceHelper typefaceHelper = new TypefaceHelper(mContext);
        typefaceHelper.setHNMedium(textBox);
        typefaceHelper.setVariableBlack(rewardSum);
        typefaceHelper.close();
    }


    public void addTextChangeListener(TextWatcher watcher){
        textBox.addTextChangedListener(watcher);
    }
    /**
     * The listener goes to both the field and the holder, so a tap on either triggers it. super is
     * not called, so this layout itself gets no listener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        textBox.setOnClickListener(listener);
        holder.setOnClickListener(listener);
    }


    public String getText(){
        // Leading and trailing whitespace is trimmed, so input of only spaces gives an empty
        // string.
        return textBox.getText().toString().trim();
    }

    public void setText(String text){
        // Concatenating with "" turns a null argument into the text "null".
        textBox.setText(""+text);
    }
    /**
     * Both focus flags follow the argument, which blocks or allows keyboard entry; the key
     * listener is cleared either way.
     */
    public void setEnabledEdit(boolean enabledEdit) {
        textBox.setOnKeyListener(null);
        textBox.setFocusable(enabledEdit);
        textBox.setFocusableInTouchMode(enabledEdit);
    }

    public void hideReward() {
        rewardSum.setVisibility(GONE);
        nutIcon.setVisibility(GONE);
    }
}
