/*
 * Hosts the sign-in, sign-up, password reset, OTP and payment card fragments in one container,
 * choosing the first from the landing_fragment extra and defaulting to sign-up. Each addFragment
 * call shows the progress bar and hides the container, and only hideProgressBar makes the
 * container visible again; hosted screens can call it alongside setHeading and the two
 * showProgressBar variants. For the OTP and card screens, back presses are ignored unless the
 * nav_type extra is nav_card_fromDetails.
 */
package com.evberen.yuppflix.ui.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evberen.base.data.model.Type;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.fragment.signin.ResetPasswordFragment;
import com.evberen.yuppflix.ui.fragment.signin.SignInFragment;
import com.evberen.yuppflix.ui.fragment.signin.SignInWithEmailFragment;
import com.evberen.yuppflix.ui.fragment.signin.SignInWithOTPFragment;
import com.evberen.yuppflix.ui.fragment.signup.OTPVerificationFragment;
import com.evberen.yuppflix.ui.fragment.signup.PaymentInfoFragment;
import com.evberen.yuppflix.ui.fragment.signup.SignUpFragment;

public class FragmentHelperActivity extends Activity {

	private final String TAG = "[YuppFlix_TV] : " + FragmentHelperActivity.class.getSimpleName();

	private FragmentManager fragmentManager;
	private FrameLayout frameLayout;
	private YuppTextView fragmentHeading;
	private YuppTextView fragmentSupportHeading;
	private FrameLayout progressBarLayout;
	private ProgressBar progressBar;
	private YuppTextView progressInLineStatus;

	/**
	 * Set only in addFragment for the OTP and card screens; once true, back is ignored until a
	 * later such call with nav_card_fromDetails clears it.
	 */
	private boolean disableBackPress = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvity_fragment_helper);
		initActivity();
	}

	private void initActivity() {
		fragmentManager = getFragmentManager();

		frameLayout = (FrameLayout) findViewById(R.id.fragment_helper_layout);
		fragmentHeading = (YuppTextView) findViewById(R.id.fragment_heading);
		fragmentSupportHeading = (YuppTextView) findViewById(R.id.fragment_support_heading);
		// The container stays invisible until hideProgressBar is called.
		frameLayout.setVisibility(View.INVISIBLE);

		progressBarLayout = (FrameLayout) findViewById(R.id.progressBarLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressInLineStatus = (YuppTextView) findViewById(R.id.progressInLineStatus);

		Type requestedFragment;

		try {
			requestedFragment = (Type) getIntent().getSerializableExtra(
					"landing_fragment");
		} catch (Exception e) {
			// An extra that cannot be cast falls back to sign-up, as a missing one does below.
			requestedFragment = Type.nav_signup;
		}
		// A missing extra gives null, which would reach the switch in addFragment.
		if (requestedFragment == null) {
			requestedFragment = Type.nav_signup;
		}

		addFragment(requestedFragment);
	}

	public void setHeading(String headingTxt, String headingSupportTxt) {
		// A null or empty text leaves that heading as it was, so this method can't clear or hide a
		// heading.
		if (headingTxt != null && !headingTxt.isEmpty()) {
			fragmentHeading.setText(headingTxt);
			fragmentHeading.setVisibility(View.VISIBLE);
		}

		if (headingSupportTxt != null && !headingSupportTxt.isEmpty()) {
			fragmentSupportHeading.setText(headingSupportTxt);
			fragmentSupportHeading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Also removes the status text and the dimmed background set by showProgressBar(String), and
	 * is the only method here that makes the fragment container visible.
	 */
	public void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
		progressInLineStatus.setVisibility(View.GONE);
		progressBarLayout.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		frameLayout.setVisibility(View.VISIBLE);
	}

	public void showProgressBar() {
		// Shows only the spinner; unlike the String variant, it leaves the status text and
		// background as they are.
		progressBar.setVisibility(View.VISIBLE);
	}

	public void showProgressBar(final String progressBarText) {
		progressBar.setVisibility(View.VISIBLE);
		progressInLineStatus.setVisibility(View.VISIBLE);
		progressInLineStatus.setText(progressBarText);
		// Dims the progress layout behind the status text; hideProgressBar sets it back to
		// transparent.
		progressBarLayout.setBackgroundColor(getResources().getColor(R.color.progress_bar_layout_background));
	}

	@Override
	public void onBackPressed() {
		if (!disableBackPress) {
			super.onBackPressed();
		}
	}

	public void addFragment(Type fragmentType) {
		// Each call resets the screen to loading, so the new fragment is only seen after
		// hideProgressBar.
		progressBar.setVisibility(View.VISIBLE);
		frameLayout.setVisibility(View.INVISIBLE);

		// A Type with no case here adds nothing and leaves the progress bar showing and the
		// container hidden.
		switch (fragmentType) {
			case nav_signin:
				fragmentManager
						.beginTransaction()
						.replace(R.id.fragment_helper_layout, new SignInFragment())
						.setTransition(
								FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
				break;
			case nav_signin_with_email:
				fragmentManager
						.beginTransaction()
						.replace(R.id.fragment_helper_layout,
								new SignInWithEmailFragment())
						.setTransition(
								FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
				break;
			case nav_signin_with_otp:
				fragmentManager
						.beginTransaction()
						.replace(R.id.fragment_helper_layout,
								new SignInWithOTPFragment())
						.setTransition(
								FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
				break;
			case nav_forgotPassword:
				fragmentManager
						.beginTransaction()
						.replace(R.id.fragment_helper_layout,
								new ResetPasswordFragment())
						.setTransition(
								FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
				break;
			case nav_signup:
				fragmentManager
						.beginTransaction()
						.replace(R.id.fragment_helper_layout, new SignUpFragment())
						.setTransition(
								FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
				break;
			case nav_otp:
				// Back is only allowed when this flow was opened from the details screen
				try {
					Type navType = (Type) getIntent().getSerializableExtra(
							"nav_type");
					// Example: a nav_type of nav_card_fromDetails gives false, so back works; a
					// missing extra (null) or any other type gives true.
					disableBackPress = navType != null
							&& navType
							.equals(Type.nav_card_fromDetails) ? false
							: true;
				} catch (Exception e) {
					// An extra that can't be cast to Type also blocks back.
					disableBackPress = true;
				}
				fragmentManager
						.beginTransaction()
						.replace(R.id.fragment_helper_layout,
								new OTPVerificationFragment())
						.setTransition(
								FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
				break;
			case nav_card:
				try {
					Type navType = (Type) getIntent().getSerializableExtra(
							"nav_type");
					// Same back rule as the OTP screen.
					disableBackPress = navType != null
							&& navType
							.equals(Type.nav_card_fromDetails) ? false
							: true;
				} catch (Exception e) {
					disableBackPress = true;
				}
				fragmentManager
						.beginTransaction()
						.replace(R.id.fragment_helper_layout,
								new PaymentInfoFragment())
						.setTransition(
								FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
				break;
		}
	}
}
