/*
 * Hosts a translucent, blurred overlay that stacks login, signup, verification, info, terms,
 * cashback and claim-cancel fragments in one container, and picks the first screen from an int
 * start mode in the launching intent. Most show methods add a fragment to the container, hide the
 * fragment beneath it by tag, and push the transaction onto the back stack, while the count field
 * tracks how many screens sit above the first so checkCloseAndBackButton can decide which top
 * icons are visible. Fragments report user choices through the shared onLoginActionType listener,
 * which dispatches to the show methods, builds info messages, or pops screens through
 * checkNextStep. startMode also decides what the close icon and the system back key do, so any
 * method that rewrites it changes later navigation.
 */
package com.raldeno.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.facebook.login.widget.LoginButton;
import com.faradaj.blurbehind.BlurBehind;
import com.raldeno.android.R;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.WinsService;
import com.raldeno.android.enums.InfoMessageType;
import com.raldeno.android.enums.LoginActionRequestType;
import com.raldeno.android.enums.LoginSignupFlow;
import com.raldeno.android.fragments.AnbFragment;
import com.raldeno.android.fragments.CancelGoodyFragment;
import com.raldeno.android.fragments.CashbackSentFragment;
import com.raldeno.android.fragments.CashbackVaildFragment;
import com.raldeno.android.fragments.DiscardRequest;
import com.raldeno.android.fragments.InfoFragment;
import com.raldeno.android.fragments.LoginBaseFragment;
import com.raldeno.android.fragments.LoginFragment;
import com.raldeno.android.fragments.LoginOrSignupFragment;
import com.raldeno.android.fragments.NussPlusLockedFragment;
import com.raldeno.android.fragments.PasswordRecoveryFragment;
import com.raldeno.android.fragments.RegisterFragment;
import com.raldeno.android.fragments.SaveGoodyFragment;
import com.raldeno.android.fragments.VerifyFragment;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.GraphUser;
import com.raldeno.android.models.InfoMessage;
import com.raldeno.android.models.User;
import com.raldeno.android.util.KeyboardUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BlurredActivity extends FacebookBaseActivity {
	
	/**
	 * Alpha handed to BlurBehind in onCreate when painting the blurred copy of the screen behind
	 * as this activity's background.
	 */
	public final static int BLUR_ALPHA = 80;
	public final static int BLUR_ALPHA_TUTS = 0;
	/**
	 * Intent extra key whose int value onCreate compares against the LoginSignupFlow modes to
	 * choose the first screen.
	 */
	public final static String KEY_START_MODE = "key_mode_start_blure";
	FragmentManager manager;

	ImageView back;
	ImageView close;
	/**
	 * Current flow mode. It is read from the intent, then overwritten by showVerify,
	 * nussPlusLockedFragment and the SHOW_VERIFY action, and read by the close listener,
	 * onBackPressed, checkNextStep and checkCloseAndBackButton.
	 */
	int startMode;
	/**
	 * Set only by showVerify and never cleared in this class, so once a verify screen has been
	 * shown, checkCloseAndBackButton keeps the back icon hidden.
	 */
	private boolean verifyFragmentVisible = false;
	LoginButton loginButton;
	/**
	 * Container id for every fragment this activity adds; hideKeyboard also passes this view.
	 */
	int mainId = R.id.blurred_rl_holder;
	/**
	 * Email handed to the verify screen; verifyEmailCallback compares a new address with it to
	 * decide whether the profile must be reloaded.
	 */
	String email;

	// count number of screen opened
	int count = 0;
	/**
	 * Value of count when a locked verify screen was shown; onBackPressed sends the user home once
	 * count falls back to it.
	 */
	int verifyCountStack;
	/**
	 * True right after showVerify; the first action reported by any fragment clears it.
	 */
	boolean verifyScreenActive = false;

	/**
	 * Order matters: manager is needed by every show method, the layout must be inflated before
	 * initLoginButton and loadUI look up views, and loadUI must run before the start-mode branch
	 * because the show methods change the back and close icons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = getSupportFragmentManager();

		setContentView(R.layout.activity_blured);
		Bundle extras = getIntent().getExtras();
		initLoginButton();

		// Paints the captured background behind this activity at alpha 80, tinted with the blurred
		// background colour.
		BlurBehind.getInstance(true).withAlpha(BLUR_ALPHA)
				.withFilterColor(getResources().getColor(R.color.blurred_background_color)).setBackground(this);

		loadUI();
		
		// A missing key, or a mode none of the branches match, falls back to the save-goody
		// screen. For example, an extra equal to the FAQ start mode goes to showAnb, which then
		// opens the terms fragment in FAQ mode.
		if (extras.containsKey(KEY_START_MODE)) {
			startMode = extras.getInt(KEY_START_MODE);
			if (startMode == LoginSignupFlow.VERIFY_START_MODE.getLoginSignupMode()) {
				showVerify(true, true);
			} else if (startMode == LoginSignupFlow.VERIFY_NEW_MAIL_MODE.getLoginSignupMode()) {
				showVerify(true, false);
			} else if (startMode == LoginSignupFlow.LOGIN_START_MODE.getLoginSignupMode()) {
				showLoginOrSignupMenu(true);
			} else if (startMode == LoginSignupFlow.ANB_START_MODE.getLoginSignupMode() || startMode == LoginSignupFlow.FAQ_START_MODE.getLoginSignupMode()) {
				showAnb();
			} else if (startMode == LoginSignupFlow.NUSS_PLUS_LOCKED_MODE.getLoginSignupMode() || startMode ==  LoginSignupFlow.ANONYIMUS_NUTS_OVERLAY_MODE.getLoginSignupMode()) {
				nussPlusLockedFragment();
			} else if (startMode == LoginSignupFlow.CASHBACK_START_MODE.getLoginSignupMode()) {
				showCashback();
			} else {
				showLoginOrCancelGoodyFragment();
			}
		} else {
			showLoginOrCancelGoodyFragment();
		}
	}

	/**
	 * Shows the locked Nuss Plus screen as the first screen; count stays at zero, so
	 * checkCloseAndBackButton treats it as the bottom of the flow.
	 */
	private void nussPlusLockedFragment() {
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		NussPlusLockedFragment fragment = NussPlusLockedFragment.newInstance(startMode);
		// The fragment receives the original mode (locked or anonymous overlay) before startMode
		// is normalised, so later code such as showLoginOrSignupMenu can find and hide this screen
		// by its tag in either case.
		startMode = LoginSignupFlow.NUSS_PLUS_LOCKED_MODE.getLoginSignupMode();
		fragment.setOnLoginActionType(onLoginActionType);
		transaction.add(mainId, fragment, "nuss_plus_locked_fragment_tag");
		transaction.addToBackStack("nuss_plus_locked_fragment_tag");
		transaction.commit();
		close.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Binds the layout's Facebook login button and hands it to the base class's setup overload;
	 * the login menu later triggers it through performClick.
	 */
	private void initLoginButton() {
		loginButton = (LoginButton) findViewById(R.id.blurred_lb_login);
		initLoginButton(loginButton);
	}

	/**
	 * Passes the fetched Facebook user to the login or signup menu, found by its tag. That menu's
	 * Facebook button starts the login that leads here.
	 */
	@Override
	protected void fbUserInfoFetched(GraphUser user) {
		super.fbUserInfoFetched(user);
		LoginOrSignupFragment fragment = (LoginOrSignupFragment) manager.findFragmentByTag("loginOrSignupEmail_fragment_tag");
		fragment.setFacebookUser(user);
	}
	
	/**
	 * Load UI and set listeners for the back and close buttons
	 */
	private void loadUI() {
		// The back icon hides the keyboard, lowers count, pops the top transaction and refreshes
		// the icons. count is lowered first so the check sees the new depth: at 2 it becomes 1 and
		// both icons stay visible, while at 1 it becomes 0 and back is hidden.
		back = (ImageView) findViewById(R.id.blurred_iw_back);
		close = (ImageView) findViewById(R.id.blurred_iw_close);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				count--;
				manager.popBackStack();
				checkCloseAndBackButton(true);

			}
		});

		// In win-claim mode close discards the claimed win on the server. On a locked verify
		// screen it logs the user out and creates an anonymous user. In every other mode it
		// finishes the overlay.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				if (startMode == LoginSignupFlow.WIN_CLAIM_MODE.getLoginSignupMode()) {
					discardApi();
				} else if (startMode == LoginSignupFlow.VERIFY_START_MODE.getLoginSignupMode()) {
					logoutUserAndCreateAnonymousUser();
				} else {
					finishActivity();
				}
			}
		});

	}

	/**
	 * Clears the stored user first, then asks the base class for a new anonymous user; the result
	 * arrives in anonymousUserCreated.
	 */
	private void logoutUserAndCreateAnonymousUser() {
		UserHelper.clear(this, raldenoApplication);
		createAnonimousUser();
	}
	
	/**
	 * Logs the new anonymous user in, sets result code 17 for the caller, opens MainScreen and
	 * finishes this overlay.
	 */
	@Override
	protected void anonymousUserCreated(User user) {
		super.anonymousUserCreated(user);
		UserHelper.loginUser(user, this, raldenoApplication);
		Intent intent = new Intent(this, MainScreen.class);
		setResult(17);
		startActivity(intent);
		finish();
	}

	/**
	 * Builds the discard request from the current user's token and id and sends it for the
	 * profile's reached win id. On success winDeleted opens MainScreen. The failure callback is
	 * empty, so a failed call leaves the overlay as it is.
	 */
	public void discardApi() {
		WinsService winsService = ServiceBuilder.getWinsService(raldenoApplication.getMetaDataRaldeno());
		long winId = raldenoApplication.getUserProfile().getReachedWinId();
		DiscardRequest discardRequest = new DiscardRequest();
		discardRequest.setToken(user.getToken());
		discardRequest.setUserId(user.getUserId());
		winsService.discardWin(winId, discardRequest, new Callback<Object>() {
			@Override
			public void success(Object t, Response response) {
				winDeleted();
			}

			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainScreen in the task to the front and removes
	 * the activities above it.
	 */
	private void winDeleted() {
		Intent intent = new Intent(this, MainScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void hideKeyboard() {
		KeyboardUtil.hideKeyboard((View) findViewById(mainId), this);
	}

	// Show info without the pop animations
	private void showInfoMessageWithoutAnimation(InfoMessage infoMessage, String TAG) {

		count++;
		FragmentTransaction transaction = manager.beginTransaction();
		InfoFragment fragment = InfoFragment.newInstance(infoMessage);

		fragment.setOnLoginActionType(onLoginActionType);

		addAnimationToTransactionWithoutPop(transaction);
		transaction.add(mainId, fragment, "info_fragment_tag");

		// On a locked verify screen the verify fragment is hidden, whatever TAG the caller passed.
		if (startMode == LoginSignupFlow.VERIFY_START_MODE.getLoginSignupMode()) {
			transaction.hide(manager.findFragmentByTag("verify_fragment_tag"));
		} else {
			transaction.hide(manager.findFragmentByTag(TAG));
		}
		transaction.addToBackStack("info_fragment_tag");
		transaction.commit();
	}

	/**
	 * Adds an info screen over the screen named by TAG and counts it. For example, a wrong
	 * password reported from the login screen passes login_fragment_tag, and count goes from 2 to
	 * 3; confirming pops it again.
	 */
	private void showInfoMessage(InfoMessage infoMessage, String TAG) {

		count++;
		FragmentTransaction transaction = manager.beginTransaction();
		InfoFragment fragment = InfoFragment.newInstance(infoMessage);

		fragment.setOnLoginActionType(onLoginActionType);

		addAnimationToTransaction(transaction);
		transaction.add(mainId, fragment, "info_fragment_tag");

		if (startMode == LoginSignupFlow.VERIFY_START_MODE.getLoginSignupMode()) {
			transaction.hide(manager.findFragmentByTag("verify_fragment_tag"));
		} else {
			transaction.hide(manager.findFragmentByTag(TAG));
		}
		transaction.addToBackStack("info_fragment_tag");
		transaction.commit();
	}

	/**
	 * Show fragment when user do not finished claim process and want to cancel
	 */
	private void showCancelGoody() {
		count++;
		FragmentTransaction transaction = manager.beginTransaction();
		CancelGoodyFragment fragment = CancelGoodyFragment.newInstance();
		fragment.setOnLoginActionType(onLoginActionType);
		addAnimationToTransaction(transaction);
		transaction.add(mainId, fragment, "cancelGoodyFagment_fragment_tag");
		transaction.hide(manager.findFragmentByTag("saveGoodyFragment_fragment_tag"));
		transaction.addToBackStack("cancelGoodyFagment_fragment_tag");
		transaction.commit();
		hideTopButtons();
	}

	/**
	 * Show Verify fragment
	 */
	private void showVerify(boolean firstScreen, boolean screenLocked) {
		verifyScreenActive = true;
		if (screenLocked) {
			startMode = LoginSignupFlow.VERIFY_START_MODE.getLoginSignupMode();
			verifyCountStack = count;
		} else {
			startMode = LoginSignupFlow.VERIFY_NEW_MAIL_MODE.getLoginSignupMode();
		}
		FragmentTransaction transaction = manager.beginTransaction();
		if (firstScreen && raldenoApplication != null && startMode == LoginSignupFlow.VERIFY_START_MODE.getLoginSignupMode()) {
			email = raldenoApplication.getUserProfile().getEmail();
		} else if ((raldenoApplication != null) && (startMode == LoginSignupFlow.VERIFY_NEW_MAIL_MODE.getLoginSignupMode())) {
			email = raldenoApplication.getShowVerifyForNewEmail();
		}
		VerifyFragment fragment = VerifyFragment.newInstance(email, screenLocked);
		fragment.setOnLoginActionType(onLoginActionType);
		// Only the locked variant slides in.
		if (screenLocked) {
			addAnimationToTransaction(transaction);
		}
		fragment.setVerifyEmailCallback(verifyEmailCallback);
		transaction.add(mainId, fragment, "verify_fragment_tag");
		// Opened from the register screen, which is hidden beneath it, so this screen is counted.
		// For example, SHOW_VERIFY at count 2 stores verifyCountStack 2 and then raises count to
		// 3.
		if (!firstScreen) {
			transaction.hide(manager.findFragmentByTag("register_fragment_tag"));
			count++;
		}
		verifyFragmentVisible = true;
		transaction.addToBackStack("verify_fragment_tag");
		transaction.commit();
		// With verifyFragmentVisible now true the back icon is hidden and close stays visible.
		checkCloseAndBackButton(false);
	}

	/**
	 * Open ANB screen
	 */
	private void showAnb() {
		FragmentTransaction transaction = manager.beginTransaction();
		int workMode = AnbFragment.MODE_ANB;
		if(startMode ==  LoginSignupFlow.FAQ_START_MODE.getLoginSignupMode()) {
			workMode = AnbFragment.MODE_FAQ;
		} else {
			workMode = AnbFragment.MODE_ANB;
		}
		AnbFragment fragment = AnbFragment.newInstance(workMode);
		fragment.setOnLoginActionType(onLoginActionType);
		addAnimationToTransaction(transaction);
		transaction.add(mainId, fragment, "anb_fragment_tag");
		// Reached from registration, the register screen is hidden and counted. As the first
		// screen of an ANB or FAQ start, it is not counted and only the close icon is shown.
		if (startMode != LoginSignupFlow.ANB_START_MODE.getLoginSignupMode() && startMode != LoginSignupFlow.FAQ_START_MODE.getLoginSignupMode()) {
			transaction.hide(manager.findFragmentByTag("register_fragment_tag"));
			checkCloseAndBackButton(false);
			count++;
		} else {
			back.setVisibility(View.GONE);
			close.setVisibility(View.VISIBLE);
		}
		transaction.addToBackStack("anb_fragment_tag");
		transaction.commit();
	}
	
	/**
	 * Hides the cashback form behind the confirmation. No back-stack entry is added and count is
	 * unchanged, so a later pop does not return to this step.
	 */
	private void showCashbackOK() {
		FragmentTransaction transaction = manager.beginTransaction();
		CashbackSentFragment fragment = CashbackSentFragment.newInstance();
		addAnimationToTransaction(transaction);
		transaction.add(mainId, fragment, "CASHBACK_OK_TAG");
		transaction.hide(manager.findFragmentByTag("CASHBACK_VALID_TAG"));
		fragment.setOnLoginActionType(onLoginActionType);
		transaction.commit();
	}
	
	/**
	 * First screen of the cashback flow, created with a null argument. Only close is shown, and no
	 * back-stack entry is added.
	 */
	private void showCashback() {
		FragmentTransaction transaction = manager.beginTransaction();
		CashbackVaildFragment fragment = CashbackVaildFragment.newInstance(null);
		addAnimationToTransaction(transaction);
		transaction.add(mainId, fragment, "CASHBACK_VALID_TAG");
		fragment.setOnLoginActionType(onLoginActionType);
		back.setVisibility(View.GONE);
		close.setVisibility(View.VISIBLE);
		transaction.commit();
	}
	
	private void showAnbFromOverlay() {
		FragmentTransaction transaction = manager.beginTransaction();
		int workMode = AnbFragment.MODE_ANB;
		
		// From an overlay the work mode is always MODE_ANB, and the info screen is the one hidden.
		AnbFragment fragment = AnbFragment.newInstance(workMode);
		fragment.setOnLoginActionType(onLoginActionType);
		addAnimationToTransaction(transaction);
		transaction.add(mainId, fragment, "anb_fragment_tag");
		// Counted and hidden over the info screen unless the flow itself started in ANB or FAQ
		// mode.
		if (startMode != LoginSignupFlow.ANB_START_MODE.getLoginSignupMode() && startMode != LoginSignupFlow.FAQ_START_MODE.getLoginSignupMode()) {
			transaction.hide(manager.findFragmentByTag("info_fragment_tag"));
			checkCloseAndBackButton(false);
			count++;
		} else {
			back.setVisibility(View.GONE);
			close.setVisibility(View.VISIBLE);
		}
		transaction.addToBackStack("anb_fragment_tag");
		transaction.commit();
	}

	/**
	 * Show Register Fragment
	 */
	private void showRegister() {
		count++;
		FragmentTransaction transaction = manager.beginTransaction();

		RegisterFragment fragment = RegisterFragment.newInstance();
		fragment.setOnLoginActionType(onLoginActionType);
		fragment.setVerifyEmailCallback(verifyEmailCallback);
		addAnimationToTransaction(transaction);
		transaction.add(mainId, fragment, "register_fragment_tag");
		transaction.hide(manager.findFragmentByTag("loginOrSignupEmail_fragment_tag"));
		transaction.addToBackStack("register_fragment_tag");
		transaction.commit();
		fragment.setRefreshUserProfileCallback(new LoginBaseFragment.RefreshUserProfileCallback() {

			@Override
			public void refreshUserProfile(User user) {
				raldenoApplication.getUserProfile().setAnonymous(false);
				loadUserProfile();
			}
		});
		checkCloseAndBackButton(false);
	}

	/**
	 * With fromLoginMode true this is the first screen: it is neither counted nor put on the back
	 * stack. Otherwise it covers the locked Nuss Plus screen or the save-goody screen, depending
	 * on startMode.
	 */
	private void showLoginOrSignupMenu(boolean fromLoginMode) {
		FragmentTransaction transaction = manager.beginTransaction();
		LoginOrSignupFragment fragment = LoginOrSignupFragment.newInstance();
		fragment.setOnLoginActionType(onLoginActionType);
		addAnimationToTransaction(transaction);
		// After a login or signup the profile is marked non-anonymous, the application stores the
		// user, and the profile is reloaded.
		fragment.setRefreshUserProfileCallback(new LoginBaseFragment.RefreshUserProfileCallback() {
			@Override
			public void refreshUserProfile(User user) {
				raldenoApplication.getUserProfile().setAnonymous(false);
				raldenoApplication.setUser(user);
				loadUserProfile();
			}
		});
		
		// The menu's Facebook button sets the base class request flag and clicks the Facebook
		// login button; the result comes back through fbUserInfoFetched.
		fragment.setLoginOrSignupWithFacebook(new LoginOrSignupFragment.LoginOrSignupWithFacebook() {
			
			@Override
			public void fbButtonClicked() {
				facebookButtonClickRequest = true;
				loginButton.performClick();
			}
		});

		transaction.add(mainId, fragment, "loginOrSignupEmail_fragment_tag");
		if (!fromLoginMode) {
			if(startMode == LoginSignupFlow.NUSS_PLUS_LOCKED_MODE.getLoginSignupMode()) {
				transaction.hide(manager.findFragmentByTag("nuss_plus_locked_fragment_tag"));
			} else {
				transaction.hide(manager.findFragmentByTag("saveGoodyFragment_fragment_tag"));
			}
			transaction.addToBackStack("loginOrSignupEmail_fragment_tag");
			count++;
		}
		transaction.commit();
		checkCloseAndBackButton(false);
	}

	/**
	 * Show Login Fragment
	 */
	private void showLogin() {
		count++;
		FragmentTransaction transaction = manager.beginTransaction();

		LoginFragment fragment = LoginFragment.newInstance();
		fragment.setOnLoginActionType(onLoginActionType);
		addAnimationToTransaction(transaction);
		transaction.add(mainId, fragment, "login_fragment_tag");
		transaction.hide(manager.findFragmentByTag("loginOrSignupEmail_fragment_tag"));
		transaction.addToBackStack("login_fragment_tag");
		transaction.commit();
		checkCloseAndBackButton(false);
	}

	private void hideTopButtons() {
		back.setVisibility(View.GONE);
		close.setVisibility(View.GONE);
	}

	/**
	 * Both icons show only when at least one counted screen is above the first and no verify
	 * screen has been shown. Otherwise back is hidden, and close stays visible only in the login,
	 * locked verify, locked Nuss Plus and cashback start modes, or once a verify screen was shown.
	 * For example, at count 0 in login start mode, back is hidden and close is shown.
	 */
	private void checkCloseAndBackButton(boolean pop) {
		if (count > 0 && !verifyFragmentVisible) {
			back.setVisibility(View.VISIBLE);
			close.setVisibility(View.VISIBLE);
		} else {
			back.setVisibility(View.GONE);
			if (!(LoginSignupFlow.LOGIN_START_MODE.getLoginSignupMode() == startMode)
					&& !(LoginSignupFlow.VERIFY_START_MODE.getLoginSignupMode() == startMode)
					&& !verifyFragmentVisible
					&& !(LoginSignupFlow.NUSS_PLUS_LOCKED_MODE.getLoginSignupMode() == startMode) 
					&& !(startMode == LoginSignupFlow.CASHBACK_START_MODE.getLoginSignupMode())) {
				close.setVisibility(View.GONE);
			} else {
				close.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Adding default animations for showing fragments
	 * 
	 * @param transaction
	 */
	private void addAnimationToTransaction(FragmentTransaction transaction) {
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
				R.anim.slide_out_right);
	}
	
	/**
	 * Only enter and exit animations are set; popping such a transaction has none.
	 */
	private void addAnimationToTransactionWithoutPop(FragmentTransaction transaction) {
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Show Password recovery fragment
	 */
	private void showPasswordRecovery() {
		count++;
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		PasswordRecoveryFragment fragment = PasswordRecoveryFragment.newInstance();
		fragment.setOnLoginActionType(onLoginActionType);

		addAnimationToTransaction(transaction);
		transaction.hide(manager.findFragmentByTag("login_fragment_tag"));
		transaction.add(mainId, fragment, "pass_recovery_fragment_tag");
		transaction.addToBackStack("pass_recovery_fragment_tag");
		
		transaction.commit();
	}

	/**
	 * Default first screen; count stays at zero, so closing or confirming from here goes through
	 * checkNextStep's zero-count branches.
	 */
	private void showLoginOrCancelGoodyFragment() {
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		SaveGoodyFragment saveGoodyFragment = SaveGoodyFragment.newInstance();
		saveGoodyFragment.setOnLoginActionType(onLoginActionType);
		transaction.add(mainId, saveGoodyFragment, "saveGoodyFragment_fragment_tag");
		transaction.addToBackStack("loginOrSignupEmail_fragment_tag");
		transaction.commit();
	}

	/**
	 * One listener shared by every fragment here. It first clears verifyScreenActive, so after any
	 * reported action the back key pops instead of leaving for the home screen, unless SHOW_VERIFY
	 * sets it again. Each branch maps one request type to a screen change, and the keyboard is
	 * hidden at the end.
	 */
	LoginBaseFragment.OnLoginActionType onLoginActionType = new LoginBaseFragment.OnLoginActionType() {

		@Override
		public void actionRequest(LoginActionRequestType loginActionRequestType) {
			verifyScreenActive = false;
			if (loginActionRequestType.equals(LoginActionRequestType.SHOW_LOGIN_SIGNUP_MENU)) {
				showLoginOrSignupMenu(false);
			} else if (loginActionRequestType.equals(LoginActionRequestType.SHOW_LOGIN)) {
				showLogin();
			} else if (loginActionRequestType.equals(LoginActionRequestType.PASSWORD_RECOVERY)) {
				showPasswordRecovery();
			} else if (loginActionRequestType.equals(LoginActionRequestType.SHOW_REGISTER)) {
				showRegister();
			} else if (loginActionRequestType.equals(LoginActionRequestType.SHOW_ANB)) {
				showAnb();
			} else if (loginActionRequestType.equals(LoginActionRequestType.SHOW_ANB_FROM_OVERLAY)) {
				showAnbFromOverlay();
			} else if (loginActionRequestType.equals(LoginActionRequestType.CLOSE)) {
				finishActivity();
			} else if (loginActionRequestType.equals(LoginActionRequestType.CLOSE_AND_SHOW_LOGIN)) {
				// The inclusive pop removes the recovery screen and everything above it, which
				// uncovers the login screen below. Both popped screens (recovery, info) were counted.
				count -= 2;
				manager.popBackStack("pass_recovery_fragment_tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				checkCloseAndBackButton(true);
			} else if (loginActionRequestType.equals(LoginActionRequestType.SHOW_VERIFY)) {
				startMode = LoginSignupFlow.VERIFY_START_MODE.getLoginSignupMode();
				showVerify(false, true);
			} else if (loginActionRequestType.equals(LoginActionRequestType.BACK)) {
				// Reuses the back icon's listener, so count and the icons stay in step with the
				// pop.
				back.performClick();
			} else if (loginActionRequestType.equals(LoginActionRequestType.CANCEL_GOODY)) {
				showCancelGoody();
			} else if (loginActionRequestType.equals(LoginActionRequestType.REQUEST_INFO_LOGIN_COMBINATION)) {
				// Each info branch builds a confirm message from string resources and names the
				// screen currently showing, which showInfoMessage hides.
				InfoMessage im = new InfoMessage();
				im.setInfoMessageType(InfoMessageType.CONFIRM);
				im.setMessage(getResources().getString(R.string.wrongPassEmailText));
				im.setTitle(getResources().getString(R.string.wrongPassEmailTitle));
				showInfoMessage(im, "login_fragment_tag");
			} else if (loginActionRequestType.equals(LoginActionRequestType.REQUEST_INFO_LOGIN_NOT_EXISTS)) {
				InfoMessage im = new InfoMessage();
				im.setInfoMessageType(InfoMessageType.CONFIRM);
				im.setMessage(getResources().getString(R.string.emailNotRegisteredText));
				im.setTitle(getResources().getString(R.string.emailNotRegisteredTitle));
				showInfoMessage(im, "login_fragment_tag");
			} else if (loginActionRequestType.equals(LoginActionRequestType.RECOVERY_EMAIL_NOT_USED)) {
				InfoMessage im = new InfoMessage();
				im.setInfoMessageType(InfoMessageType.CONFIRM);
				im.setMessage(getResources().getString(R.string.emailNotRegisteredText));
				im.setTitle(getResources().getString(R.string.emailNotRegisteredTitle));
				showInfoMessage(im, "pass_recovery_fragment_tag");
			} else if (loginActionRequestType.equals(LoginActionRequestType.ACTION_CONFIRMED)) {
				// Confirming an info screen pops it like back: for example, count 3 becomes 2 and
				// the hidden screen below reappears.
				checkNextStep(false);
			} else if (loginActionRequestType.equals(LoginActionRequestType.REQUEST_INFO_PASS_TO_SHORT)) {
				InfoMessage im = new InfoMessage();
				im.setInfoMessageType(InfoMessageType.CONFIRM);
				im.setMessage(getResources().getString(R.string.passwordTooShortText));
				im.setTitle(getResources().getString(R.string.passwordTooShortTitle));
				showInfoMessage(im, "register_fragment_tag");
			} else if (loginActionRequestType.equals(LoginActionRequestType.REQUEST_INFO_WRONG_DATA)) {
				InfoMessage im = new InfoMessage();
				im.setInfoMessageType(InfoMessageType.CONFIRM);
				im.setMessage(getResources().getString(R.string.dataNotCorrectText));
				im.setTitle(getResources().getString(R.string.dataNotCorrectTitle));
				showInfoMessage(im, "register_fragment_tag");
			} else if (loginActionRequestType.equals(LoginActionRequestType.REQUEST_INFO_WRONG_RECOVERY_DATA)) {
				InfoMessage im = new InfoMessage();
				im.setInfoMessageType(InfoMessageType.CONFIRM);
				im.setMessage(getResources().getString(R.string.dataNotCorrectText));
				im.setTitle(getResources().getString(R.string.dataNotCorrectTitle));
				showInfoMessage(im, "pass_recovery_fragment_tag");
			} else if (loginActionRequestType.equals(LoginActionRequestType.REQUEST_INFO_WRONG_DATA_FROM_PAYPAL)) {
				InfoMessage im = new InfoMessage();
				im.setInfoMessageType(InfoMessageType.CONFIRM);
				im.setMessage(getResources().getString(R.string.dataNotCorrectText));
				im.setTitle(getResources().getString(R.string.dataNotCorrectTitle));
				showInfoMessage(im, "CASHBACK_VALID_TAG");
			} else if (loginActionRequestType.equals(LoginActionRequestType.REQUEST_INFO_EMAIL_TAKEN)) {
				InfoMessage im = new InfoMessage();
				im.setInfoMessageType(InfoMessageType.CONFIRM);
				im.setMessage(getResources().getString(R.string.emailAlreadyusedText));
				im.setTitle(getResources().getString(R.string.emailAlreadyUsedTitle));
				showInfoMessage(im, "register_fragment_tag");
			} else if (loginActionRequestType.equals(LoginActionRequestType.REQUEST_VERIFY_EMAIL_TAKEN)) {
				InfoMessage im = new InfoMessage();
				im.setInfoMessageType(InfoMessageType.CONFIRM);
				im.setMessage(getResources().getString(R.string.emailAlreadyusedText));
				im.setTitle(getResources().getString(R.string.emailAlreadyUsedTitle));
				showInfoMessage(im, "verify_fragment_tag");
			} else if (loginActionRequestType.equals(LoginActionRequestType.SHOW_ANB_ACCEPT_FROM_FACBEOOK)) {
				InfoMessage im = new InfoMessage();
				im.setInfoMessageType(InfoMessageType.ANB);
				im.setMessage(getResources().getString(R.string.anbInfoText));
				im.setTitle(getResources().getString(R.string.anbInfoTitle));
				showInfoMessage(im, "loginOrSignupEmail_fragment_tag");
			} else if (loginActionRequestType.equals(LoginActionRequestType.SHOW_ANB_ACCEPT)) {
				InfoMessage im = new InfoMessage();
				im.setInfoMessageType(InfoMessageType.ANB);
				im.setMessage(getResources().getString(R.string.anbInfoText));
				im.setTitle(getResources().getString(R.string.anbInfoTitle));
				showInfoMessage(im, "register_fragment_tag");
			} else if (loginActionRequestType.equals(LoginActionRequestType.CASHBACK_OK)) {
				showCashbackOK();
			}

			hideKeyboard();
		}

		// Formats the email into the resource text, then runs it through Html.fromHtml and
		// Html.toHtml so the message is passed on as HTML markup.
		@Override
		public void actionRequestWithEmail(LoginActionRequestType loginActionRequestType, String email) {
			if (loginActionRequestType.equals(LoginActionRequestType.ACCOUNT_REGISTERED)) {
				InfoMessage im = new InfoMessage();
				im.setInfoMessageType(InfoMessageType.CONFIRM);
				String text = String.format(getResources().getString(R.string.alreadyRegisteredText), email);
				im.setMessage(Html.toHtml(Html.fromHtml(text)));
				im.setTitle(getResources().getString(R.string.alreadyRegisteredTitle));
				showInfoMessage(im, "register_fragment_tag");
			} else if (loginActionRequestType.equals(LoginActionRequestType.PASSWORD_SENT)) {
				InfoMessage im = new InfoMessage();
				im.setInfoMessageType(InfoMessageType.PASS_REST_OK);
				String text = String.format(getResources().getString(R.string.passwordResetMsg), email);
				im.setMessage(Html.toHtml(Html.fromHtml(text)));
				im.setTitle(getResources().getString(R.string.passwordResetTitle));
				// The password-sent message uses the variant without pop animations.
				showInfoMessageWithoutAnimation(im, "pass_recovery_fragment_tag");
			}
		}
		
	};
	
	

	/**
	 * Reloads the profile only when the reported address differs from the stored one, then stores
	 * the new address. The same address does nothing but store it again.
	 */
	private LoginBaseFragment.VerifyEmailCallback verifyEmailCallback = new LoginBaseFragment.VerifyEmailCallback() {

		@Override
		public void onEmailChange(String email) {
			if (email.equals(BlurredActivity.this.email)) {
				// Do nothing, email was not changed
			} else {
				loadUserProfile();
			}
			BlurredActivity.this.email = email;
		}
	};
	

	/**
	 * In locked verify mode the back key opens the home screen instead of popping, while the
	 * verify screen is still active or count is back at verifyCountStack. Because && binds tighter
	 * than ||, both alternatives require that mode. For example, with verifyCountStack 2,
	 * confirming an info message brings count from 3 to 2, so the next back press goes home.
	 */
	@Override
	public void onBackPressed() {
		LogHelper.printInfoMsg("blurred on back pressed  = " + count + " " + verifyScreenActive + " " + startMode + " "
				+ verifyCountStack);
		if ((startMode == LoginSignupFlow.VERIFY_START_MODE.getLoginSignupMode()) && verifyScreenActive || (startMode == LoginSignupFlow.VERIFY_START_MODE.getLoginSignupMode() && count == verifyCountStack)) {

			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);

		} else {
			checkNextStep(false);
		}
	}

	/**
	 * Pops one counted screen when any are open. At count 0, win-claim mode asks whether to cancel
	 * the claim, and any other mode finishes. countReduced true skips the decrement for callers
	 * that already lowered count; every caller here passes false.
	 */
	private void checkNextStep(boolean countReduced) {
		if (count > 0) {
			if (manager != null) {
				if (!countReduced) {
					count--;
				}
				manager.popBackStack();
				checkCloseAndBackButton(true);
			}
		} else if (startMode == LoginSignupFlow.WIN_CLAIM_MODE.getLoginSignupMode()) {
			showCancelGoody();
		} else {
			finishActivity();
		}
	}
	
	/**
	 * Clears the pending new-email value, which showVerify reads in new-mail mode, before
	 * finishing; overridePendingTransition(0, 0) removes the closing animation.
	 */
	private void finishActivity() {
		raldenoApplication.setShowVerifyForNewEmail(null);
		finish();
		overridePendingTransition(0,0);
	}
}
