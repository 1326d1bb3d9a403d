/*
 * Shows one of two texts fetched from the user service, chosen by an int extra: mode ANB loads the
 * info terms and any other mode loads the FAQ terms. onCreate reads the mode into showAnb. loadUI
 * then binds the text view and header, sets the title for that mode and starts the request, and
 * termsCallback writes the returned string into the text view.
 */
package com.raldeno.android.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.fragments.HeaderFragment;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class Rules extends BaseActivity {

	private HeaderFragment header;

	TextView text;

	boolean showAnb = false;

	public static final String KEY_MODE = "key_mode_extra";
	public static final int ANB = 0;
	public static final int FAQ = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_rules);

		//check for the mode extra
		if(getIntent().getExtras() != null){

			// Bundle.getInt returns 0 when the key is absent, so extras without KEY_MODE select
			// ANB (0). With no extras at all, showAnb keeps its default false and the FAQ is
			// shown.
			int mode = getIntent().getExtras().getInt(KEY_MODE);

			if(mode == ANB){
				showAnb = true;
			}
			else{
				showAnb = false;
			}
		}

		loadUI();
	}

	private void loadUI() {
		
		text = (TextView) findViewById(R.id.rules_tw_text);

		header = (HeaderFragment) getSupportFragmentManager()
				.findFragmentById(R.id.rules_hf_header);

		header.setOnHeaderClickListener(new HeaderFragment.OnHeaderClickListener() {

			@Override
			public void onBackClick() {
				onBackPressed();
			}

		});

		header.changeColorHeader(FooterSelected.BLACK);
		
		if(showAnb){
			header.setHeaderTitle(getStringById(R.string.anbHeaderTitle));
		}else{
			header.setHeaderTitle(getStringById(R.string.faqHeaderTitle));
		}
		
		// Runs last, so text is already bound when termsCallback delivers the result.
		loadInfoTerms();
	}

	@Override
	public void onBackPressed() {
		closeActivitySlideOutRight();
	}

	private void loadInfoTerms() {

		// Both requests share termsCallback; only the endpoint differs by mode.
		UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
		if(showAnb){
			userService.getInfoTerms(user.getUserId(), user.getToken(),lang, termsCallback);
		}
		else{
			userService.getFaqTerms(user.getUserId(), user.getToken(),lang, termsCallback);
		}
	}
	
	private retrofit.Callback<String> termsCallback = new retrofit.Callback<String>() {
		
		@Override
		public void success(String string, Response response) {

			if(text != null){
				text.setText(""+string);
			}
		}
		
		@Override
		public void failure(RetrofitError retrofitError) {
		}
	};

}
