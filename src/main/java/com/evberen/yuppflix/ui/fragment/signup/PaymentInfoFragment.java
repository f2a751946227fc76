/*
 * Collects card payment details one field at a time through on-screen keyboards, submits them, and
 * polls the server until the transaction settles. onCreateView binds the views and requests
 * package content and field rules. The field-rules reply calls setupUI, which swaps in server
 * length limits and regexes and decides whether a zip code step exists. Which of the five
 * indicator images is visible is the shared state that marks the active step: the two action
 * buttons, isValidated, moveFocusTo and onKeyClick all read it to decide which field to check,
 * advance to or edit. A successful submission stores the transaction id, and getTransactionStatus
 * runs again five seconds after each pending reply until onDestroy removes the queued poll.
 */
package com.evberen.yuppflix.ui.fragment.signup;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evberen.base.data.model.Feature;
import com.evberen.base.data.model.Field;
import com.evberen.base.data.model.PackageContent;
import com.evberen.base.data.model.Transaction;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.YuppLog;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.analytics.YFLocalytics;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.activity.FragmentHelperActivity;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("ALL")
public class PaymentInfoFragment extends Fragment implements KeyboardHelper.OnKeyClickListener {
  /**
   * Set in onAttach; every request, dialog and resource lookup below goes through it, so
   * attachment must come before onCreateView.
   */
  private Activity mActivity;
  private final String TAG = "[YuppFlix_TV] : " + PaymentInfoFragment.class.getSimpleName();
  /**
   * The same activity cast to the host type; the progress bar and heading are driven through it,
   * and the cast in onAttach throws ClassCastException under any other host.
   */
  private FragmentHelperActivity fragmentHelperActivity;
  private PreferenceUtils preferenceUtils;
  /**
   * Stays null until the package content reply arrives; if setupUI runs first, the heading falls
   * back to string resources.
   */
  private PackageContent packageContent;
  /**
   * Filled by the submission reply and read by every status poll.
   */
  private String transactionId;
  private int COLOR_WHITE;
  private int COLOR_MANATEE;
  /**
   * Read from the intent extra "nav_type"; null is treated as the signup flow, while
   * nav_card_fromDetails drops the step prefix from the heading and makes the error dialog close
   * the screen.
   */
  private Type navType;

  /**
   * These indicators double as the step state: the visible one names the field being edited, and
   * callers hide the old one when moving on.
   */
  private AppCompatImageView nameOnCardIndicator;
  private AppCompatImageView cardNumberIndicator;
  private AppCompatImageView expirationDateIndicator;
  private AppCompatImageView cvvIndicator;
  private AppCompatImageView zipCodeIndicator;

  private YuppTextView nameOnCardFieldLabel;
  private YuppTextView cardNumberFieldLabel;
  private YuppTextView expirationMonthFieldLabel;
  private YuppTextView cvvFieldLabel;
  private YuppTextView zipCodeFieldLabel;
  private YuppTextView inputFieldHint;

  /**
   * Display-only fields, filled by onKeyClick through setText and deleteCharacter rather than by a
   * system input method.
   */
  private YuppTextView nameOnCardField;
  private YuppTextView cardNumberField;
  private YuppTextView expirationMonthField;
  private YuppTextView expirationYearField;
  private YuppTextView cvvField;
  private YuppTextView zipCodeField;

  /**
   * Shown by isValidated for the failing field and hidden again after a passed check or any
   * backward move.
   */
  private YuppTextView nameOnCardErrorField;
  private YuppTextView cardNumberErrorField;
  private YuppTextView cardExpirationDateErrorField;
  private YuppTextView cardCVVErrorField;
  private YuppTextView zipCodErrorField;

  private LinearLayout zipCodeContainer;

  /**
   * Holds one of the four keyboards at a time; moveFocusTo calls removeAllViews before addView
   * because the same keyboard views are reused and a view cannot be added while it still has a
   * parent.
   */
  private LinearLayout keyboardView;

  private CustomButton action_left;
  private CustomButton action_right;

  /**
   * Built once in setupFragment, each by its own KeyboardHelper with this fragment as key
   * listener.
   */
  private RecyclerView qwertyKeyboard;
  private RecyclerView numericKeyboard;
  private RecyclerView monthKeyboard;
  private RecyclerView yearKeyboard;
  private RelativeLayout keyboardLayout;

  /**
   * Step codes for moveFocusTo in forward order: name, card number, expiry month, expiry year,
   * CVV, zip code.
   */
  private final int REQUEST_FOCUS_TO_NAME_ON_CARD = 1;
  private final int REQUEST_FOCUS_TO_CARD_NUMBER = 2;
  private final int REQUEST_FOCUS_TO_EXPIRATION_MONTH = 3;
  private final int REQUEST_FOCUS_TO_EXPIRATION_YEAR = 4;
  private final int REQUEST_FOCUS_TO_CVV = 5;
  private final int REQUEST_FOCUS_TO_ZIPCODE = 6;

  /**
   * Defaults used until setupUI replaces each with the server regex for the matching field code;
   * cardRegx, for example, accepts 15 or 16 digits and rejects 14 digits or any space.
   */
  private String nameRegx = "[\\w ]{1,50}";
  private String cardRegx = "[\\d]{15,16}";
  private String cvvRegx = "[\\d]{3,4}";
  private String zipRegx = "[\\w]{2,10}";

  /**
   * True on the month half of the expiry step and false on the year half; both halves share
   * expirationDateIndicator, so only this flag tells them apart. Only moveFocusTo sets it.
   */
  private boolean cardExpirationMonthFieldFocused = false;
  /**
   * Set by setupUI when a zipcode field arrives; it adds the zip step and moves both the confirm
   * label and the submit trigger from CVV to zip.
   */
  private boolean zipCodeFieldVisible = false;

  private final ArrayList<Field> fieldArrayList = new ArrayList<>();
  /**
   * Bound to the looper of the thread that constructs the fragment, so polls run on that thread.
   */
  private Handler transactionHandler = new Handler();

  /**
   * Kept as one instance so onDestroy can cancel it by reference with removeCallbacks.
   */
  private Runnable transactionStatusRunnable = new Runnable() {
    @Override
    public void run() {
      getTransactionStatus();
    }
  };

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The activity, not the context argument, is kept because the requests and the cast below need
    // it.
    mActivity = getActivity();
    preferenceUtils = PreferenceUtils.instance(mActivity);
    fragmentHelperActivity = (FragmentHelperActivity) mActivity;
  }

  // Only below Marshmallow
  @SuppressWarnings("deprecation")
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // On M and later the Context overload has already filled these fields and its super call
    // reaches this method too, so the check limits this path to older platforms.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      mActivity = getActivity();
      preferenceUtils = PreferenceUtils.instance(mActivity);
      fragmentHelperActivity = (FragmentHelperActivity) mActivity;
    }
  }

  @Override
  public void onDestroy() {
    // Removes a queued poll so it cannot fire after destruction; a reply already in flight can
    // still arrive, which is why the pending branch checks isAdded.
    transactionHandler.removeCallbacks(transactionStatusRunnable);
    super.onDestroy();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_payment_info, container, false);
    try {
      // A missing or mistyped extra, or any exception, leaves navType null.
      navType = (Type) mActivity.getIntent().getSerializableExtra("nav_type");
    } catch (Exception e) {
    }

    setupFragment(view);

    // The two replies arrive independently; setupUI reads packageContent only when the field rules
    // answer, so the heading uses resources if package content is not back yet.
    YuppFlixRequest.createInstance(mActivity).getPackageContent(packageContentResponseListener, "payment");
    YuppFlixRequest.createInstance(mActivity).getPaymentInfoFields(paymentFieldsAPIResponseListener);

    setupListener();
    // The event name is the flow prefix stored in preferences followed by the payment-info
    // constant.
    String trackingEvent =
        preferenceUtils.getStringPreference("pref_key_localytics_event_flow") + YFLocalytics.EVENT_PAYMENT_INFO;
    YFLocalytics.getInstance().trackEvent(trackingEvent);
    return view;
  }

  private void setupFragment(View view) {
    // initialize the views
    nameOnCardIndicator = (AppCompatImageView) view.findViewById(R.id.nameOnCardIndicator);
    cardNumberIndicator = (AppCompatImageView) view.findViewById(R.id.cardNumberIndicator);
    expirationDateIndicator = (AppCompatImageView) view.findViewById(R.id.expirationDateIndicator);
    cvvIndicator = (AppCompatImageView) view.findViewById(R.id.cvvIndicator);
    zipCodeIndicator = (AppCompatImageView) view.findViewById(R.id.zipCodeIndicator);

    nameOnCardFieldLabel = (YuppTextView) view.findViewById(R.id.nameOnCardFieldLabel);
    cardNumberFieldLabel = (YuppTextView) view.findViewById(R.id.cardNumberFieldLabel);
    expirationMonthFieldLabel = (YuppTextView) view.findViewById(R.id.expirationMonthFieldLabel);
    cvvFieldLabel = (YuppTextView) view.findViewById(R.id.cvvFieldLabel);
    zipCodeFieldLabel = (YuppTextView) view.findViewById(R.id.zipCodeFieldLabel);
    inputFieldHint = (YuppTextView) view.findViewById(R.id.inputFieldHint);

    nameOnCardField = (YuppTextView) view.findViewById(R.id.nameOnCardField);
    cardNumberField = (YuppTextView) view.findViewById(R.id.cardNumberField);
    expirationMonthField = (YuppTextView) view.findViewById(R.id.expirationMonthField);
    expirationYearField = (YuppTextView) view.findViewById(R.id.expirationYearField);
    cvvField = (YuppTextView) view.findViewById(R.id.cvvField);
    zipCodeField = (YuppTextView) view.findViewById(R.id.zipCodeField);

    nameOnCardErrorField = (YuppTextView) view.findViewById(R.id.nameOnCardErrorField);
    cardNumberErrorField = (YuppTextView) view.findViewById(R.id.cardNumberErrorField);
    cardExpirationDateErrorField = (YuppTextView) view.findViewById(R.id.cardExpirationDateErrorField);
    cardCVVErrorField = (YuppTextView) view.findViewById(R.id.cardCVVErrorField);
    zipCodErrorField = (YuppTextView) view.findViewById(R.id.zipCodErrorField);

    zipCodeContainer = (LinearLayout) view.findViewById(R.id.zipCodeContainer);

    action_left = (CustomButton) view.findViewById(R.id.action_left);
    action_right = (CustomButton) view.findViewById(R.id.action_right);

    // set up the keyboard
    keyboardLayout = (RelativeLayout) view.findViewById(R.id.keyboardLayout);
    keyboardView = (LinearLayout) view.findViewById(R.id.keyboardView);
    // Each KeyboardHelper yields one RecyclerView; presses from all four come back through
    // onKeyClick.
    qwertyKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(KeyboardHelper.KB_QWERTY);
    monthKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(KeyboardHelper.KB_MONTH);
    yearKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(KeyboardHelper.KB_YEAR);
    numericKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(KeyboardHelper.KB_NUMERIC);

    // Name is the first step, so the letter keyboard starts attached.
    keyboardView.addView(qwertyKeyboard);

    // Cached here so moveFocusTo can recolour labels without further lookups; white marks the
    // active step's label and manatee the others.
    COLOR_WHITE = getResources().getColor(R.color.white);
    COLOR_MANATEE = getResources().getColor(R.color.manatee);
  }

  /**
   * Uses the id stored by the submission reply; called once right after submission and then by the
   * runnable after each pending reply.
   */
  private void getTransactionStatus() {
    YuppFlixRequest.createInstance(mActivity).getTransactionStatus(transactionStatusResponseListener, transactionId);
  }

  private YuppFlixResponseListener packageContentResponseListener = new YuppFlixResponseListener() {

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccessResponse(Object response, ArrayList arrayList) {

      YuppLog.d(TAG, "#onSuccessResponse");
      // Any other response type is ignored and leaves packageContent unchanged.
      if (response instanceof PackageContent) {
        packageContent = (PackageContent) response;

      }
    }

    @Override
    public void onErrorResponse(com.evberen.base.data.model.Error error) {
      YuppLog.d(TAG, "#onErrorResponse:: " + error.getCode());
    }
  };

  private YuppFlixResponseListener paymentFieldsAPIResponseListener = new YuppFlixResponseListener() {

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccessResponse(Object response, ArrayList arrayList) {
      // An empty list adds nothing and skips setupUI, while an error still calls setupUI so the
      // screen runs with the default regexes.
      if (arrayList.size() > 0) {
        // Appended rather than replaced, so a second reply would add its fields after the first.
        fieldArrayList.addAll(arrayList);
        setupUI();
      }
    }

    @Override
    public void onErrorResponse(com.evberen.base.data.model.Error error) {
      YuppLog.d(TAG, "#onErrorResponse:: " + error.getCode());
      setupUI();
    }
  };

  private YuppFlixResponseListener cardDetailsSubmissionResponseListener = new YuppFlixResponseListener() {

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccessResponse(Object response, ArrayList arrayList) {
      // Submission only starts the transaction; its outcome comes from the status polls that
      // follow.
      Transaction transaction = (Transaction) response;
      transactionId = transaction.getTranscationId();
      // Confirm is marked unclickable while polling; a failed status or a poll error makes it
      // clickable again.
      action_right.setClickable(false);
      getTransactionStatus();
    }

    @Override
    public void onErrorResponse(com.evberen.base.data.model.Error error) {
      Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), transactionStatusErrorPopUpClickListener);
      fragmentHelperActivity.hideProgressBar();
    }
  };

  private YuppFlixResponseListener transactionStatusResponseListener = new YuppFlixResponseListener() {

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccessResponse(Object response, ArrayList arrayList) {
      Transaction transaction = (Transaction) response;
      // Status 0 is failure, 1 success and 2 pending; any other value is ignored.
      switch (transaction.getStatus()) {
        case 0:
          Utils.showCustomDialog(mActivity, R.drawable.ic_error, transaction.getMessage(), transactionStatusErrorPopUpClickListener);
          action_right.setClickable(true);
          break;
        case 1:
          // The card status is stored before the dialog, so it is saved even if the dialog is
          // never confirmed.
          preferenceUtils.setCardStatus(1);
          Utils.showCustomDialog(mActivity, R.drawable.ic_success, transaction.getMessage(), transactionStatusSuccessPopUpClickListener);
          break;
        case 2:
          // Still in progress, poll again, unless the screen is gone (onDestroy removed the poll)
          if (isAdded()) {
            // Each pending reply schedules one new poll, so the polls form a single chain with one
            // request five seconds after each reply.
            transactionHandler.postDelayed(transactionStatusRunnable, 5000);
          }
          break;
      }
    }

    @Override
    public void onErrorResponse(com.evberen.base.data.model.Error error) {
      // Besides the error dialog, confirm is made clickable again so the user can retry.
      Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), transactionStatusErrorPopUpClickListener);
      fragmentHelperActivity.hideProgressBar();
      action_right.setClickable(true);
    }
  };

  /**
   * Runs from the field-rules reply, on success or error; it turns server rules into filters and
   * regexes, sets the heading and shows the name step.
   */
  private void setupUI() {
    // The fields may answer after the user has left the screen: nothing is left to set up then.
    if (!isAdded()) {
      return;
    }
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Request keyboard focus after 100ms
        qwertyKeyboard.requestFocus();
      }
    }, 100);

    // The left button stays out of the focus order on the name step; moveFocusTo makes it
    // focusable from the card-number step and removes it again on return to name.
    action_left.setText(getString(R.string.action_previous));
    action_left.setFocusable(false);

    // Codes are compared case-insensitively and unknown codes are skipped; if a code appears
    // twice, the later field's limit and regex win.
    for (int i = 0; i < fieldArrayList.size(); i++) {
      Field field = fieldArrayList.get(i);

      if (field.getCode().equalsIgnoreCase("zipcode")) {
        zipCodeContainer.setVisibility(View.VISIBLE);
        zipCodeFieldVisible = true;

        InputFilter[] FilterArray = new InputFilter[1];
        // TextView also runs its filters on setText, so appended text longer than the server max
        // length is cut back to it.
        FilterArray[0] = new InputFilter.LengthFilter(field.getFieldTypeInfo().getMaxLength());
        zipCodeField.setFilters(FilterArray);
        zipRegx = field.getFieldTypeInfo().getRegex();
      } else if (field.getCode().equalsIgnoreCase("cardnumber")) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(field.getFieldTypeInfo().getMaxLength());
        cardNumberField.setFilters(FilterArray);
        cardRegx = field.getFieldTypeInfo().getRegex();
      } else if (field.getCode().equalsIgnoreCase("cvv")) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(field.getFieldTypeInfo().getMaxLength());
        cvvField.setFilters(FilterArray);
        cvvRegx = field.getFieldTypeInfo().getRegex();
      } else if (field.getCode().equalsIgnoreCase("name")) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(field.getFieldTypeInfo().getMaxLength());
        nameOnCardField.setFilters(FilterArray);
        nameRegx = field.getFieldTypeInfo().getRegex();
      }
    }

    // Without a zip step the keyboard area takes a fixed height from resources; with one, the
    // layout's own height is kept.
    if (!zipCodeFieldVisible) {
      RelativeLayout.LayoutParams keyboardLayoutLayoutParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
      keyboardLayoutLayoutParams.height = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
    }

    inputFieldHint.setText(getString(R.string.enter_your_name_as_on_your_card));

    // The heading is the step prefix, a space and the title, with an empty prefix from the details
    // screen; the subheading comes from the first feature, so the content must carry at least one.
    if (packageContent != null) {
      fragmentHelperActivity.setHeading((((navType != null && navType.equals(Type.nav_card_fromDetails)) ? "" : getString(R.string.step_three_of_three)) + " " + packageContent.getTitle().getText()), ((Feature) packageContent.getFeatures().get(0)).getText());
    } else {
      fragmentHelperActivity.setHeading((((navType != null && navType.equals(Type.nav_card_fromDetails)) ? "" : getString(R.string.step_three_of_three)) + " " + getString(R.string.payment_page_heading)), getString(R.string.payment_page_sub_heading));
    }
    // The progress bar is hidden only once the fields are set up.
    fragmentHelperActivity.hideProgressBar();
    // Colours match the name step, the first one shown.
    nameOnCardFieldLabel.setTextColor(COLOR_WHITE);
    cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
    expirationMonthFieldLabel.setTextColor(COLOR_MANATEE);
    cvvFieldLabel.setTextColor(COLOR_MANATEE);
    zipCodeFieldLabel.setTextColor(COLOR_MANATEE);
  }

  private void setupListener() {
    action_left.setOnClickListener(actionOnClickListener);
    action_right.setOnClickListener(actionOnClickListener);
  }

  /**
   * Reports the success event, returns RESULT_OK and, in the signup flow where navType is null,
   * opens language selection before finishing.
   */
  private OnCustomButtonClickListener transactionStatusSuccessPopUpClickListener = new OnCustomButtonClickListener() {
    @Override
    public void onCustomButtonClicked(CustomButton actionClicked) {
      String eventName = preferenceUtils.getStringPreference("pref_key_localytics_event_flow")
          + YFLocalytics.EVENT_PAYMENT_SUCCESS;
      YFLocalytics.getInstance().trackEvent(eventName);
      mActivity.setResult(Activity.RESULT_OK);
      if (navType == null) {
        NavigationUtil.instance(mActivity).navigateToLanguageSelection(Type.nav_card);
      }
      mActivity.finish();
    }
  };

  /**
   * Hides the progress bar; only from the details screen does it close with RESULT_CANCELED, and
   * otherwise the user stays to correct the card.
   */
  private OnCustomButtonClickListener transactionStatusErrorPopUpClickListener = new OnCustomButtonClickListener() {
    @Override
    public void onCustomButtonClicked(CustomButton actionClicked) {
      fragmentHelperActivity.hideProgressBar();
      if (navType != null && navType.equals(Type.nav_card_fromDetails)) {
        mActivity.setResult(Activity.RESULT_CANCELED);
        mActivity.finish();
      }
    }
  };

  private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // The left button walks back one step and the right one validates and walks forward, both
      // keyed on the visible indicator.
      switch (view.getId()) {
        case R.id.action_left:
          // On the name step back leaves the screen, and break skips the error reset below.
          if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
            // Navigate to previous screen
            fragmentHelperActivity.onBackPressed();
            break;
          } else if (zipCodeIndicator.getVisibility() == View.VISIBLE) {
            moveFocusTo(REQUEST_FOCUS_TO_CVV);
            zipCodeField.setBackgroundResource(R.drawable.text_field_background_normal);
            zipCodeIndicator.setVisibility(View.INVISIBLE);
            action_right.setText(getString(R.string.action_next));
          } else if (cvvIndicator.getVisibility() == View.VISIBLE) {
            moveFocusTo(REQUEST_FOCUS_TO_EXPIRATION_YEAR);
            cvvIndicator.setVisibility(View.INVISIBLE);
            cvvField.setBackgroundResource(R.drawable.text_field_background_normal);
            action_right.setText(getString(R.string.action_next));
          } else if (expirationDateIndicator.getVisibility() == View.VISIBLE && !cardExpirationMonthFieldFocused) {
            moveFocusTo(REQUEST_FOCUS_TO_EXPIRATION_MONTH);
            expirationYearField.setBackgroundResource(R.drawable.text_field_background_normal);
          } else if (expirationDateIndicator.getVisibility() == View.VISIBLE && cardExpirationMonthFieldFocused) {
            moveFocusTo(REQUEST_FOCUS_TO_CARD_NUMBER);
            expirationDateIndicator.setVisibility(View.INVISIBLE);
            expirationMonthField.setBackgroundResource(R.drawable.text_field_background_normal);
          } else {
            // Reached from the card-number step; moveFocusTo hides the card-number indicator
            // itself for this target.
            moveFocusTo(REQUEST_FOCUS_TO_NAME_ON_CARD);
          }
          // Errors are cleared on every backward move so a message from the step left behind does
          // not linger.
          nameOnCardErrorField.setVisibility(View.GONE);
          cardNumberErrorField.setVisibility(View.GONE);
          cardExpirationDateErrorField.setVisibility(View.GONE);
          cardCVVErrorField.setVisibility(View.GONE);
          zipCodErrorField.setVisibility(View.GONE);
          break;

        case R.id.action_right:
          // Only the active field is validated; a failure shows its error and neither advances nor
          // submits.
          if (isValidated()) {
            // Submits from the last step: CVV when there is no zip step, zip when there is.
            if ((cvvIndicator.getVisibility() == View.VISIBLE && !zipCodeFieldVisible) || (zipCodeFieldVisible && zipCodeIndicator.getVisibility() == View.VISIBLE)) {

              // Call the submit card details API here
              fragmentHelperActivity.showProgressBar(mActivity.getResources().getString(R.string.card_inline_status));
              // The expiry sent is the month key's text tag joined with the two-digit year tag,
              // and zip is null when the step does not exist.
              YuppFlixRequest.createInstance(mActivity).submitCardDetails(cardDetailsSubmissionResponseListener, nameOnCardField.getText().toString(), cardNumberField.getText().toString(), (String) expirationMonthField.getTag() + (String) expirationYearField.getTag(), cvvField.getText().toString(), zipCodeFieldVisible ? zipCodeField.getText().toString() : null);

            } else {
              // Each branch shows the next field and resets the current one; going from CVV to zip
              // needs no reset here because moveFocusTo hides the CVV indicator itself.
              if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
                moveFocusTo(REQUEST_FOCUS_TO_CARD_NUMBER);
                nameOnCardIndicator.setVisibility(View.INVISIBLE);
                action_left.setText(getString(R.string.action_previous));
                nameOnCardField.setBackgroundResource(R.drawable.text_field_background_normal);
              } else if (cardNumberIndicator.getVisibility() == View.VISIBLE) {
                moveFocusTo(REQUEST_FOCUS_TO_EXPIRATION_MONTH);
                cardNumberIndicator.setVisibility(View.INVISIBLE);
                cardNumberField.setBackgroundResource(R.drawable.text_field_background_normal);
              } else if (expirationDateIndicator.getVisibility() == View.VISIBLE && cardExpirationMonthFieldFocused) {
                moveFocusTo(REQUEST_FOCUS_TO_EXPIRATION_YEAR);
                expirationMonthField.setBackgroundResource(R.drawable.text_field_background_normal);
              } else if (cvvIndicator.getVisibility() == View.VISIBLE && zipCodeFieldVisible) {
                moveFocusTo(REQUEST_FOCUS_TO_ZIPCODE);
              } else {
                // Reached from the year half of the expiry step, the only step left once the
                // others are ruled out.
                moveFocusTo(REQUEST_FOCUS_TO_CVV);
                expirationDateIndicator.setVisibility(View.INVISIBLE);
                expirationYearField.setBackgroundResource(R.drawable.text_field_background_normal);
              }
            }
          }
          break;
      }
    }
  };

  /**
   * Checks the active field in the same order the buttons use; it returns false with the error
   * shown, or true after hiding every error line, and passes when no indicator is visible.
   */
  private boolean isValidated() {
    // Stays false, so each early return reports failure.
    boolean isValidated = false;

    if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
      if (nameOnCardField.getText().length() < 1) {
        nameOnCardField.setBackgroundResource(R.drawable.text_field_background_error);
        nameOnCardErrorField.setText(R.string.please_enter_your_name_on_card);
        nameOnCardErrorField.setVisibility(View.VISIBLE);
        return isValidated;
      } else if (!validateFieldsWithRegx(nameOnCardField.getText().toString(), nameRegx)) {
        nameOnCardField.setBackgroundResource(R.drawable.text_field_background_error);
        nameOnCardErrorField.setText(R.string.please_enter_valid_name);
        nameOnCardErrorField.setVisibility(View.VISIBLE);
        return isValidated;
      }
    } else if (cardNumberIndicator.getVisibility() == View.VISIBLE) {
      if (cardNumberField.getText().length() < 1) {
        cardNumberField.setBackgroundResource(R.drawable.text_field_background_error);
        cardNumberErrorField.setText(R.string.please_enter_your_card_number);
        cardNumberErrorField.setVisibility(View.VISIBLE);
        return isValidated;
      } else if (!validateFieldsWithRegx(cardNumberField.getText().toString(), cardRegx)) {
        cardNumberField.setBackgroundResource(R.drawable.text_field_background_error);
        cardNumberErrorField.setText(R.string.please_enter_valid_card_number);
        cardNumberErrorField.setVisibility(View.VISIBLE);
        return isValidated;
      }
    } else if (expirationDateIndicator.getVisibility() == View.VISIBLE) {
      // Expiry is checked for presence only: the month half checks the month field and the year
      // half the year field.
      if (cardExpirationMonthFieldFocused && expirationMonthField.getText().length() < 1) {
        expirationMonthField.setBackgroundResource(R.drawable.text_field_background_error);
        cardExpirationDateErrorField.setText("Please enter your card expiration month");
        cardExpirationDateErrorField.setVisibility(View.VISIBLE);
        return isValidated;
      } else if (!cardExpirationMonthFieldFocused && expirationYearField.getText().length() < 1) {
        expirationYearField.setBackgroundResource(R.drawable.text_field_background_error);
        cardExpirationDateErrorField.setText("Please enter your card expiration year");
        cardExpirationDateErrorField.setVisibility(View.VISIBLE);
        return isValidated;
      }
    } else if (cvvIndicator.getVisibility() == View.VISIBLE) {
      if (cvvField.getText().length() < 1) {
        cvvField.setBackgroundResource(R.drawable.text_field_background_error);
        cardCVVErrorField.setText("Please enter your CVV");
        cardCVVErrorField.setVisibility(View.VISIBLE);
        return isValidated;
      } else if (!validateFieldsWithRegx(cvvField.getText().toString(), cvvRegx)) {
        cvvField.setBackgroundResource(R.drawable.text_field_background_error);
        cardCVVErrorField.setText("Please enter a valid CVV");
        cardCVVErrorField.setVisibility(View.VISIBLE);
        return isValidated;
      }
    } else if (zipCodeFieldVisible && zipCodeIndicator.getVisibility() == View.VISIBLE) {
      if (zipCodeField.getText().length() < 1) {
        zipCodeField.setBackgroundResource(R.drawable.text_field_background_error);
        zipCodErrorField.setText("Please enter your zip code");
        zipCodErrorField.setVisibility(View.VISIBLE);
        return isValidated;
      } else if (!validateFieldsWithRegx(zipCodeField.getText().toString(), zipRegx)) {
        zipCodeField.setBackgroundResource(R.drawable.text_field_background_error);
        zipCodErrorField.setText("Please enter a valid zip code");
        zipCodErrorField.setVisibility(View.VISIBLE);
        return isValidated;
      }
    }
    nameOnCardErrorField.setVisibility(View.GONE);
    cardNumberErrorField.setVisibility(View.GONE);
    cardExpirationDateErrorField.setVisibility(View.GONE);
    cardCVVErrorField.setVisibility(View.GONE);
    zipCodErrorField.setVisibility(View.GONE);

    return true;
  }

  /**
   * matches() requires the whole input to fit, so "123 " fails "[\\d]{3,4}" on the trailing space;
   * a server regex is compiled on each call and a malformed one throws PatternSyntaxException
   * here.
   */
  private boolean validateFieldsWithRegx(String input, String regx) {
    Pattern pattern = Pattern.compile(regx);
    Matcher matcher = pattern.matcher(input);
    return matcher.matches();
  }

  /**
   * Shows the target field, its keyboard, hint and label colour; hiding the indicator of the step
   * left behind is mostly the caller's job, though the name and zip targets clear card number and
   * CVV themselves. An unlisted code does nothing.
   */
  private void moveFocusTo(int requestFocusTo) {
    switch (requestFocusTo) {
      case REQUEST_FOCUS_TO_NAME_ON_CARD:
        cardNumberIndicator.setVisibility(View.INVISIBLE);
        cardNumberField.setBackgroundResource(R.drawable.text_field_background_normal);
        nameOnCardIndicator.setVisibility(View.VISIBLE);
        nameOnCardField.setBackgroundResource(R.drawable.text_field_background_focused);
        keyboardView.removeAllViews();
        keyboardView.addView(qwertyKeyboard);
        action_left.setText(getString(R.string.action_previous));
        // Focus goes to the right button while the left one leaves the focus order for the name
        // step.
        action_right.requestFocus();
        action_left.setFocusable(false);
        inputFieldHint.setText(getString(R.string.enter_your_name_as_on_your_card));

        nameOnCardFieldLabel.setTextColor(COLOR_WHITE);
        cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
        expirationMonthFieldLabel.setTextColor(COLOR_MANATEE);
        cvvFieldLabel.setTextColor(COLOR_MANATEE);
        zipCodeFieldLabel.setTextColor(COLOR_MANATEE);
        break;
      case REQUEST_FOCUS_TO_CARD_NUMBER:
        cardNumberIndicator.setVisibility(View.VISIBLE);
        cardNumberField.setBackgroundResource(R.drawable.text_field_background_focused);
        inputFieldHint.setText(getString(R.string.enter_your_card_number));
        keyboardView.removeAllViews();
        keyboardView.addView(numericKeyboard);
        action_left.setFocusable(true);
        nameOnCardFieldLabel.setTextColor(COLOR_MANATEE);
        cardNumberFieldLabel.setTextColor(COLOR_WHITE);
        expirationMonthFieldLabel.setTextColor(COLOR_MANATEE);
        cvvFieldLabel.setTextColor(COLOR_MANATEE);
        zipCodeFieldLabel.setTextColor(COLOR_MANATEE);
        break;
      case REQUEST_FOCUS_TO_EXPIRATION_MONTH:
        expirationDateIndicator.setVisibility(View.VISIBLE);
        expirationMonthField.setBackgroundResource(R.drawable.text_field_background_focused);
        keyboardView.removeAllViews();
        keyboardView.addView(monthKeyboard);
        inputFieldHint.setText(getString(R.string.enter_your_card_expiration_month));
        // Both expiry halves share one indicator, so this flag is what tells month from year.
        cardExpirationMonthFieldFocused = true;
        nameOnCardFieldLabel.setTextColor(COLOR_MANATEE);
        cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
        expirationMonthFieldLabel.setTextColor(COLOR_WHITE);
        cvvFieldLabel.setTextColor(COLOR_MANATEE);
        zipCodeFieldLabel.setTextColor(COLOR_MANATEE);
        break;
      case REQUEST_FOCUS_TO_EXPIRATION_YEAR:
        expirationDateIndicator.setVisibility(View.VISIBLE);
        expirationYearField.setBackgroundResource(R.drawable.text_field_background_focused);
        keyboardView.removeAllViews();
        keyboardView.addView(yearKeyboard);
        inputFieldHint.setText(getString(R.string.enter_your_card_expiration_year));
        cardExpirationMonthFieldFocused = false;
        nameOnCardFieldLabel.setTextColor(COLOR_MANATEE);
        cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
        // The expiry has one label, so the year half keeps that same label white.
        expirationMonthFieldLabel.setTextColor(COLOR_WHITE);
        cvvFieldLabel.setTextColor(COLOR_MANATEE);
        zipCodeFieldLabel.setTextColor(COLOR_MANATEE);
        break;
      case REQUEST_FOCUS_TO_CVV:
        cvvIndicator.setVisibility(View.VISIBLE);
        cvvField.setBackgroundResource(R.drawable.text_field_background_focused);
        // CVV reuses the numeric keyboard from the card-number step.
        keyboardView.removeAllViews();
        keyboardView.addView(numericKeyboard);
        inputFieldHint.setText(getString(R.string.enter_your_card_cvv));

        // If zip code is shown, then the CTA should display next
        // else it should be confirm
        if (!zipCodeFieldVisible) {
          action_right.setText(getString(R.string.confirm));
        }

        nameOnCardFieldLabel.setTextColor(COLOR_MANATEE);
        cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
        expirationMonthFieldLabel.setTextColor(COLOR_MANATEE);
        cvvFieldLabel.setTextColor(COLOR_WHITE);
        zipCodeFieldLabel.setTextColor(COLOR_MANATEE);
        break;
      case REQUEST_FOCUS_TO_ZIPCODE:
        // The numeric keyboard from the CVV step stays attached, so the zip step swaps nothing.
        cvvIndicator.setVisibility(View.INVISIBLE);
        cvvField.setBackgroundResource(R.drawable.text_field_background_normal);
        zipCodeField.setBackgroundResource(R.drawable.text_field_background_focused);
        zipCodeIndicator.setVisibility(View.VISIBLE);
        // When it exists, zip is always the last step, so confirm is shown here.
        action_right.setText(getString(R.string.confirm));
        inputFieldHint.setText(getString(R.string.enter_your_zip_code));

        nameOnCardFieldLabel.setTextColor(COLOR_MANATEE);
        cardNumberFieldLabel.setTextColor(COLOR_MANATEE);
        expirationMonthFieldLabel.setTextColor(COLOR_MANATEE);
        cvvFieldLabel.setTextColor(COLOR_MANATEE);
        zipCodeFieldLabel.setTextColor(COLOR_WHITE);
        break;

    }
  }

  /**
   * Sends each key to the field whose indicator is visible, checking name, card, expiry, CVV and
   * zip in turn; with none visible the key is dropped.
   */
  @Override
  public void onKeyClick(Keyboard.Key key) {
    // Only the first code of a key is read.
    switch (key.codes[0]) {
      case Keyboard.KEYCODE_DELETE:
        if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
          deleteCharacter(nameOnCardField);
        } else if (cardNumberIndicator.getVisibility() == View.VISIBLE) {
          deleteCharacter(cardNumberField);
        } else if (expirationDateIndicator.getVisibility() == View.VISIBLE) {
          if (cardExpirationMonthFieldFocused)
            deleteCharacter(expirationMonthField);
          else
            deleteCharacter(expirationYearField);
        } else if (cvvIndicator.getVisibility() == View.VISIBLE) {
          deleteCharacter(cvvField);
        } else if (zipCodeIndicator.getVisibility() == View.VISIBLE) {
          deleteCharacter(zipCodeField);
        }
        break;

      case Keyboard.KEYCODE_SHIFT:
      case KeyboardHelper.KEY_CODE_SPECIAL_CHARACTER:
        //Shift and caps are non functional
        break;

      // Space is accepted only for the name; the other fields ignore it.
      case KeyboardHelper.KEY_CODE_SPACE:
        if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
          setText(nameOnCardField, " ");
        }
        break;

      default:
        if (nameOnCardIndicator.getVisibility() == View.VISIBLE) {
          setText(nameOnCardField, key.label);
        } else if (cardNumberIndicator.getVisibility() == View.VISIBLE) {
          setText(cardNumberField, key.label);
        } else if (expirationDateIndicator.getVisibility() == View.VISIBLE) {
          // Month and year hold one value each, so the field is cleared first and a key replaces
          // rather than appends; the label is shown while the tag keeps the value sent on submit.
          if (cardExpirationMonthFieldFocused) {
            expirationMonthField.setText("");
            setText(expirationMonthField, key.label);
            expirationMonthField.setTag(key.text);
          } else {
            expirationYearField.setText("");
            setText(expirationYearField, key.label);
            // Keep the last two digits of the year
            expirationYearField.setTag(key.label.subSequence(key.label.length() - 2, key.label.length()));
          }
        } else if (cvvIndicator.getVisibility() == View.VISIBLE) {
          setText(cvvField, key.label);
        } else if (zipCodeIndicator.getVisibility() == View.VISIBLE) {
          setText(zipCodeField, key.label);
        }
        break;
    }
  }

  /**
   * Appends one key label; a LengthFilter from setupUI cuts the result to the field's limit, so
   * with a CVV limit of 3, "123" plus "4" stays "123".
   */
  private void setText(YuppTextView focusedField, CharSequence character) {
    String existingText = focusedField.getText().toString();
    focusedField.setText(existingText + character);
  }

  /**
   * Drops the last character; an empty field is left as it is.
   */
  private void deleteCharacter(YuppTextView focusedField) {
    String existingText = focusedField.getText().toString();
    int length = existingText.length();

    if (length > 0) {
      focusedField.setText(existingText.substring(0, length - 1));
    }
  }
}
