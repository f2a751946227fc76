package com.evberen.yuppflix.ui.fragment.signup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evberen.base.data.model.Country;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.UtilsBase;
import com.evberen.base.util.YuppLog;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.analytics.YFLocalytics;
import com.evberen.yuppflix.ui.activity.FragmentHelperActivity;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-up step for verifying the user's mobile number with an OTP, or changing that number.
 */
public class OTPVerificationFragment extends Fragment implements KeyboardHelper.OnKeyClickListener {

	private final String TAG = "[YuppFlix_TV] : " + OTPVerificationFragment.class.getSimpleName();
	private RecyclerView numericKeyboard;
	private Activity mActivity;
	private FragmentHelperActivity fragmentHelperActivity;
	private PreferenceUtils preferenceUtils;

	// 1. OTP Field Container
	private YuppTextView inputFieldHint, otpFieldLabel, otpField, otpErrorField, otpTimer;

	private CustomButton action_re_send_otp, action_voice_call, action_left, action_right;

	//2. Change Mobile Number
	private RelativeLayout updateMobileNumberContainer, otpVerificationContainer;

	private YuppTextView currentMobileField, countryMobileCode, mobileNumberField, mobileNumberErrorField;
	private AppCompatImageView countryFlagIcon;

	private CustomButton action_change_mobile_number, action_change_country_code;

	//Key Board
	private RelativeLayout keyboardLayout;
	private LinearLayout keyboardView;

	/**
	 * Count down timer for 30 seconds, once finished the resend button is enabled
	 */
	private CountDownTimer otpCountDownTimer = new CountDownTimer(30 * 1000, 1000) {

		public void onTick(long millisUntilFinished) {
			// The cast applies to millisUntilFinished before the division, which fits in an int
			// for a 30 second span; 25400 ms gives 25.
			int otpSeconds = (int) millisUntilFinished / 1000;
			YuppLog.d(TAG, "#onTick:: " + otpSeconds);
			String otpTime = "00:" + otpSeconds;
			// Single digits get zero padding, so 7 shows as "00:07" rather than "00:7".
			if (otpSeconds < 10) {
				otpTime = "00:0" + otpSeconds;
			}
			otpTimer.setText(otpTime);
		}

		public void onFinish() {
			// Resend becomes focusable only here, once the 30 second countdown ends; every path
			// that sends or waits for an OTP disables it first.
			resendButtonFocusability(true);
			otpTimer.setText("00:00");
		}
	};

	/**
	 * Handles clicks on the action buttons of both containers
	 */
	private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.action_re_send_otp:
					// Cancelling stops the running countdown from reaching onFinish and
					// re-enabling resend while the new request is pending; the countdown restarts
					// when requestOTPResponseListener gets the answer.
					otpCountDownTimer.cancel();
					otpTimer.setText("00:00");
					requestAnOTP();
					break;
				case R.id.action_left:
					// The visibility of otpVerificationContainer is the mode flag: visible means
					// OTP entry, otherwise change number, and action_left and action_right act
					// differently in each mode.
					if (otpVerificationContainer.getVisibility() == View.VISIBLE) {
						//clicked on back button
						fragmentHelperActivity.onBackPressed();
					} else {
						//clicked change mobile number - previous button
						otpCountDownTimer.start();
						resendButtonFocusability(false);
						action_change_country_code.setVisibility(View.GONE);
						action_change_mobile_number.setVisibility(View.VISIBLE);
						inputFieldHint.setText(getString(R.string.otpFieldhint));

						updateMobileNumberContainer.setVisibility(View.GONE);
						otpVerificationContainer.setVisibility(View.VISIBLE);
						action_right.setText(getText(R.string.action_next));
						// In OTP mode action_left is made unfocusable and black, the same as in
						// setupUI.
						action_left.setFocusable(false);
						action_left.setTextColor(mActivity.getResources().getColor(R.color.black));
					}
					break;
				case R.id.action_right:
					if (otpVerificationContainer.getVisibility() == View.VISIBLE) {
						// Only an empty field is rejected; any non-empty entry goes to verifyOTP.
						if (otpField.length() < 1) {
							otpErrorField.setText(getString(R.string.errorEmptyField));
							otpField.setBackgroundResource(R.drawable.text_field_background_error);
							otpErrorField.setVisibility(View.VISIBLE);
						} else {
							otpField.setBackgroundResource(R.drawable.text_field_background_focused);
							otpErrorField.setVisibility(View.INVISIBLE);
							verifyOTP();
						}
					} else {
						// Lengths from 8 to 14 inclusive are accepted, so 7 characters are
						// rejected and 14 are accepted; the country code button is shown again on
						// error.
						if ((mobileNumberField.getText().length() < 8) || (mobileNumberField.getText().length() > 14)) {
							mobileNumberErrorField.setVisibility(View.VISIBLE);
							mobileNumberField.setBackgroundResource(R.drawable.text_field_background_error);
							action_change_country_code.setVisibility(View.VISIBLE);
						} else {
							mobileNumberField.setBackgroundResource(R.drawable.text_field_background_focused);
							mobileNumberErrorField.setVisibility(View.INVISIBLE);
							fragmentHelperActivity.showProgressBar();
							// The number sent is the stored mobile code without "+" followed by
							// the typed digits, so code "91" and "9876543210" give "919876543210".
							YuppFlixRequest.createInstance(mActivity).updateMobileNumber(updateMobileNUmberResponseListener, preferenceUtils.getMobileCode() + mobileNumberField.getText().toString());
						}
					}
					break;
				case R.id.action_change_mobile_number:
					otpCountDownTimer.cancel();
					otpTimer.setText("00:00");
					//Clicked action change mobile number
					resendButtonFocusability(false);
					action_left.setFocusable(true);
					action_left.setTextColor(mActivity.getResources().getColor(R.color.white));
					action_change_mobile_number.setVisibility(View.GONE);
					action_change_country_code.setVisibility(View.VISIBLE);

					otpVerificationContainer.setVisibility(View.GONE);
					updateMobileNumberContainer.setVisibility(View.VISIBLE);
					inputFieldHint.setText(getString(R.string.enter_your_new_mobile_number));
					break;
				case R.id.action_change_country_code:
					//Clicked action change country code
					NavigationUtil.instance(mActivity).navigateToCountrySelectionFragment();
					break;
			}
		}
	};

	/**
	 * Update mobile number : YFresponse Listener
	 */
	private YuppFlixResponseListener updateMobileNUmberResponseListener = new YuppFlixResponseListener() {

		/**
		 * {@link #onSuccessResponse(Object, java.util.ArrayList)}
		 * Updates the otpFieldLabel text with the last digits of the mobile number
		 * Switch the updateMobileNumberContainer to gone & show the verify otp using otpVerificationContainer
		 * @param o the success message
		 * @param arrayList
		 */
		@Override
		public void onSuccessResponse(Object o, ArrayList arrayList) {
			// The label uses the stored user number, not the typed one, and shows its last four
			// characters, so "9876543210" shows "3210"; an empty number gives an empty suffix.
			String mobileNumber = preferenceUtils.getUserMobileNumber();
			int otpSendToMobileNumberLength = mobileNumber.length();
			String otpSendToMobileNumber = "";
			if (otpSendToMobileNumberLength > 0) {
				otpSendToMobileNumber = mobileNumber.substring(otpSendToMobileNumberLength - 4, otpSendToMobileNumberLength);
			}
			otpFieldLabel.setText(getString(R.string.otpHasSentToYourMobile) + otpSendToMobileNumber + ". " + getString(R.string.please_enter_the_same_here_to_verify));
			action_left.setFocusable(false);
			action_left.setTextColor(mActivity.getResources().getColor(R.color.black));
			action_change_country_code.setVisibility(View.GONE);
			action_change_mobile_number.setVisibility(View.VISIBLE);
			fragmentHelperActivity.hideProgressBar();
			Toast.makeText(mActivity, ((String) o), Toast.LENGTH_SHORT).show();

			updateMobileNumberContainer.setVisibility(View.GONE);
			otpVerificationContainer.setVisibility(View.VISIBLE);

			// The countdown restarts on success; no requestAnOTP call is made here.
			otpCountDownTimer.start();
		}

		@Override
		public void onErrorResponse(com.evberen.base.data.model.Error error) {
			fragmentHelperActivity.hideProgressBar();
			Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * request an OTP
	 */
	private YuppFlixResponseListener requestOTPResponseListener = new YuppFlixResponseListener() {
		@Override
		public void onSuccessResponse(Object o, ArrayList arrayList) {
			// The countdown runs only once the request has answered.
			otpCountDownTimer.start();
		}

		@Override
		public void onErrorResponse(com.evberen.base.data.model.Error error) {
			Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), null);
			// Resend is offered again when the countdown ends, as after a sent code.
			otpCountDownTimer.start();
		}
	};

	/**
	 * Yupp flix response listener to listen to OTP verification
	 */
	private YuppFlixResponseListener verifyOTPResponseListener = new YuppFlixResponseListener() {

		@Override
		public void onSuccessResponse(Object responseObject, ArrayList responseArrayList) {
			// Only a String response equal to "success", ignoring case, moves on to nav_card; any
			// other success response does nothing.
			if ((responseObject instanceof String) && ((String) responseObject).equalsIgnoreCase("success")) {
				// The event name is the accumulated flow prefix followed by the success suffix.
				YFLocalytics.getInstance().trackEvent(preferenceUtils.getStringPreference("pref_key_localytics_event_flow") + YFLocalytics.EVENT_OTP_SUCCESS);
				fragmentHelperActivity.addFragment(Type.nav_card);
			}
		}

		@Override
		public void onErrorResponse(com.evberen.base.data.model.Error error) {
			Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), null);
		}
	};

	/**
	 * {@link #onAttach(Context)}
	 *
	 * @param context the context {@link FragmentHelperActivity}
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both onAttach overloads set the same fields, and the cast requires the host to be a
		// FragmentHelperActivity.
		mActivity = getActivity();
		preferenceUtils = PreferenceUtils.instance(mActivity);
		fragmentHelperActivity = (FragmentHelperActivity) mActivity;
	}

	/**
	 * {@link #onAttach(Activity)}
	 *
	 * @param activity the activity {@link FragmentHelperActivity}
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Below API 23 only the Activity overload is called, so the fields are set here; from 23
		// on the Context overload sets them.
		if (Build.VERSION.SDK_INT < 23) {
			mActivity = getActivity();
			preferenceUtils = PreferenceUtils.instance(mActivity);
			fragmentHelperActivity = (FragmentHelperActivity) mActivity;
		}
	}

	@Override
	public void onDestroy() {
		// The countdown would otherwise outlive the screen, holding its views.
		otpCountDownTimer.cancel();
		super.onDestroy();
	}

	/**
	 * {@link #onResume()}
	 */
	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so the mobile code and flag refresh after a return from
		// country selection.
		getCountryList();
	}

	/**
	 * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
	 *
	 * @param inflater the inflater an interface instance to repersent the Layout
	 * @param container the container a nullable view group object
	 * @param savedInstanceState the saved instance state a nullable bundle object
	 * @return View a view object
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_otp_verification, container, false);
		setupFragment(view);
		setupUI();
		setupListener();
		// An OTP is requested each time the view is created, and resend stays disabled until the
		// countdown started by its answer ends.
		requestAnOTP();

		// The flow preference grows by appending, so every view creation adds
		// EVENT_OTP_VERIFICATION again.
		String localyticsEventFlow = preferenceUtils.getStringPreference("pref_key_localytics_event_flow") + YFLocalytics.EVENT_OTP_VERIFICATION;
		preferenceUtils.setStringPreference("pref_key_localytics_event_flow", localyticsEventFlow);
		YFLocalytics.getInstance().trackEvent(localyticsEventFlow);
		return view;
	}

	/**
	 * Setup fragment
	 *
	 * @param view the view a view object
	 */
	private void setupFragment(View view) {
		inputFieldHint = (YuppTextView) view.findViewById(R.id.inputFieldHint);
		otpVerificationContainer = (RelativeLayout) view.findViewById(R.id.otpVerificationContainer);
		otpFieldLabel = (YuppTextView) view.findViewById(R.id.otpFieldLabel);
		otpField = (YuppTextView) view.findViewById(R.id.otpField);
		otpTimer = (YuppTextView) view.findViewById(R.id.otpTimer);
		otpErrorField = (YuppTextView) view.findViewById(R.id.otpErrorField);

		action_re_send_otp = (CustomButton) view.findViewById(R.id.action_re_send_otp);
		action_voice_call = (CustomButton) view.findViewById(R.id.action_voice_call);
		action_left = (CustomButton) view.findViewById(R.id.action_left);
		action_right = (CustomButton) view.findViewById(R.id.action_right);
		action_change_mobile_number = (CustomButton) view.findViewById(R.id.action_change_mobile_number);
		action_change_country_code = (CustomButton) view.findViewById(R.id.action_change_country_code);

		updateMobileNumberContainer = (RelativeLayout) view.findViewById(R.id.updateMobileNumberContainer);
		currentMobileField = (YuppTextView) view.findViewById(R.id.currentMobileField);
		countryFlagIcon = (AppCompatImageView) view.findViewById(R.id.countryFlagIcon);
		countryMobileCode = (YuppTextView) view.findViewById(R.id.countryMobileCode);
		mobileNumberField = (YuppTextView) view.findViewById(R.id.mobileNumberField);
		mobileNumberErrorField = (YuppTextView) view.findViewById(R.id.mobileNumberErrorField);

		keyboardLayout = (RelativeLayout) view.findViewById(R.id.keyboardLayout);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
		// The keyboard height is taken from a dimension resource, not from the layout.
		layoutParams.height = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
		keyboardView = (LinearLayout) view.findViewById(R.id.keyboardView);
		numericKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(KeyboardHelper.KB_NUMERIC);
		keyboardView.addView(numericKeyboard);
	}

	/**
	 * Reset the focusable for the resend button
	 *
	 * @param resendButtonFocusable the resend button focusable status
	 */
	private void resendButtonFocusability(boolean resendButtonFocusable) {
		if (resendButtonFocusable) {
			action_re_send_otp.setFocusable(true);
			action_re_send_otp.setTextColor(mActivity.getResources().getColor(R.color.white));
		} else {
			action_re_send_otp.setFocusable(false);
			action_re_send_otp.setTextColor(mActivity.getResources().getColor(R.color.black));
		}
	}

	/**
	 * Reads the stored country list & shows the mobile code and flag of the user's country
	 */
	private void getCountryList() {
		String countriesList = preferenceUtils.getCountryDetailsJson();
		List<Country> countries = YuppFlixRequest.createInstance(mActivity).parseCountryJSONArray(countriesList);
		int countryIndex = UtilsBase.getCountryObjectIndex(countries, preferenceUtils.getCountry());
		Country country = countries.get(countryIndex);
		// The stored mobile code is the prefix that action_right adds to the new number.
		preferenceUtils.setMobileCode(country.getMobileCode());
		countryMobileCode.setText("+" + country.getMobileCode());
		Glide.with(getActivity()).load(country.getFlagIcon()).into(countryFlagIcon);
	}

	/**
	 * Setup ui elements
	 */
	private void setupUI() {
		// Focus is given to the keyboard 100 ms later rather than during onCreateView.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				numericKeyboard.requestFocus();
			}
		}, 100);

		fragmentHelperActivity.setHeading(getString(R.string.step_two_of_three) + " " + getString(R.string.otp_page_heading), getString(R.string.otp_page_sub_heading));

		inputFieldHint.setText(getString(R.string.otpFieldhint));

		String mobileNumber = preferenceUtils.getUserMobileNumber();
		int otpSendToMobileNumberLength = mobileNumber.length();
		String otpSendToMobileNumber = "";
		if (otpSendToMobileNumberLength > 0) {
			otpSendToMobileNumber = mobileNumber.substring(otpSendToMobileNumberLength - 4, otpSendToMobileNumberLength);
		}
		otpFieldLabel.setText(getString(R.string.otpHasSentToYourMobile) + otpSendToMobileNumber + ". " + getString(R.string.please_enter_the_same_here_to_verify));

		action_left.setText(getString(R.string.action_previous));
		action_left.setFocusable(false);
		action_left.setTextColor(mActivity.getResources().getColor(R.color.black));

		resendButtonFocusability(false);
		action_voice_call.setVisibility(View.INVISIBLE);

		fragmentHelperActivity.hideProgressBar();

		currentMobileField.setText(preferenceUtils.getUserMobileNumber());
	}

	/**
	 * Setup listener
	 */
	private void setupListener() {
		action_re_send_otp.setOnClickListener(actionOnClickListener);
		action_voice_call.setOnClickListener(actionOnClickListener);
		action_left.setOnClickListener(actionOnClickListener);
		action_right.setOnClickListener(actionOnClickListener);
		action_change_mobile_number.setOnClickListener(actionOnClickListener);
		action_change_country_code.setOnClickListener(actionOnClickListener);
	}

	/**
	 * Request an OTP for users mobile number
	 */
	private void requestAnOTP() {
		resendButtonFocusability(false);
		StringBuilder stringBuilder = new StringBuilder(preferenceUtils.getUserMobileNumber());
		// Only the first hyphen is removed, so "98-7654-3210" becomes "987654-3210".
		if (stringBuilder.indexOf("-") > -1)
			stringBuilder.deleteCharAt(stringBuilder.indexOf("-"));
		YuppFlixRequest.createInstance(mActivity).requestAnOTP(requestOTPResponseListener, stringBuilder.toString());
	}

	/**
	 * Verify OTP
	 */
	private void verifyOTP() {
		StringBuilder stringBuilder = new StringBuilder(preferenceUtils.getUserMobileNumber());
		if (stringBuilder.indexOf("-") > -1)
			stringBuilder.deleteCharAt(stringBuilder.indexOf("-"));
		YuppFlixRequest.createInstance(mActivity).verifyOTP(verifyOTPResponseListener, stringBuilder.toString(), otpField.getText().toString());
	}

	/**
	 * Implemented on key click for keyboard helper
	 *
	 * @param clickedKey the clicked key added by {@link KeyboardHelper}
	 */
	@Override
	public void onKeyClick(Keyboard.Key clickedKey) {
		// Only the first code of the key is used.
		int keyValue = clickedKey.codes[0];
		switch (keyValue) {
			case Keyboard.KEYCODE_DELETE:
				// Whenever the OTP container is not visible, delete and key input go to the mobile
				// number field.
				if (otpVerificationContainer.getVisibility() != View.VISIBLE) {
					deleteCharacter(mobileNumberField);
				} else {
					deleteCharacter(otpField);
				}
				break;
			default:
				if (otpVerificationContainer.getVisibility() != View.VISIBLE) {
					setText(mobileNumberField, clickedKey.label);
				} else {
					setText(otpField, clickedKey.label);
				}
				break;
		}
	}

	/**
	 * Appends text to the focused text view
	 *
	 * @param focusedTextView the focused text view
	 * @param valueToBeSet    the key value from simulated keyboard
	 */
	private void setText(YuppTextView focusedTextView, CharSequence valueToBeSet) {
		String currentText = focusedTextView.getText().toString();
		// The key label is appended with no length limit.
		focusedTextView.setText(currentText + valueToBeSet);
	}

	/**
	 * Deletes the last char from the focused text view
	 *
	 * @param focusedTextView the focused text view
	 */
	private void deleteCharacter(YuppTextView focusedTextView) {
		String currentText = focusedTextView.getText().toString();
		// Empty text is left unchanged.
		if (currentText.length() > 0) {
			focusedTextView.setText(currentText.substring(0, currentText.length() - 1));
		}
	}

}
