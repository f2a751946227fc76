/*
 * Offers an upgrade to a package for the entity id passed in the host intent, then follows the
 * resulting transaction until it settles. onCreateView reads the id and requests prorated details,
 * whose response fills packageId and the price text. Continue sends packageId to the upgrade call;
 * its transaction id feeds getTransactionStatus, which reposts itself through transactionHandler
 * every 5 seconds while the status is 2. Each final dialog's button sets a result on the host
 * activity and finishes it: RESULT_OK on success, RESULT_CANCELED on a failed status or failed
 * request, and 321 when the upgrade request itself fails.
 */
package com.evberen.yuppflix.ui.fragment.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evberen.base.data.model.Prorated;
import com.evberen.base.data.model.Transaction;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;

public class PackageSubscriptionFragment extends Fragment {

	private final String TAG = "[YuppFlix_TV] : " + PackageSubscriptionFragment.class.getSimpleName();
	private Activity mActivity;
	private FrameLayout packageInfoLayout;
	private YuppTextView packagePriceInfoText;
	private CustomButton action_cancel;
	private CustomButton action_continue;
	private FrameLayout progressBarLayout;
	private ProgressBar mProgressBar;
	private YuppTextView progressInLineStatus;
	private String transactionId;
	/**
	 * The no-argument constructor binds to the looper of the thread that creates the fragment, so
	 * delayed polls run on that thread.
	 */
	private Handler transactionHandler = new Handler();
	/**
	 * Each run sends one status request, and its response decides whether to post the runnable
	 * again.
	 */
	private Runnable transactionStatusRunnable = new Runnable() {
		@Override
		public void run() {
			getTransactionStatus();
		}
	};
	/**
	 * Set from the prorated response; it stays 0 until that response arrives.
	 */
	private int packageId;
	/**
	 * Read from the "code" intent extra, and 0 when the extra is absent.
	 */
	private int entityId;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (Activity) context;
	}

	@Override
	public void onDestroy() {
		// Removing the pending poll stops a delayed status request from running and touching views
		// after the fragment is destroyed.
		transactionHandler.removeCallbacks(transactionStatusRunnable);
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (Build.VERSION.SDK_INT < 23) {
			// Before API 23 only this overload runs; from 23 onward onAttach(Context) has already
			// set mActivity.
			mActivity = getActivity();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_package_subscription, container, false);
		packageInfoLayout = view.findViewById(R.id.packageInfoLayout);
		packagePriceInfoText = view.findViewById(R.id.packagePriceInfoText);
		action_cancel = view.findViewById(R.id.action_cancel);
		action_continue = view.findViewById(R.id.action_continue);
		progressBarLayout = view.findViewById(R.id.progressBarLayout);
		// The progress overlay keeps an opaque background until the details response makes it
		// transparent.
		progressBarLayout.setBackgroundColor(getResources().getColor(R.color.progress_bar_layout_background));
		mProgressBar = view.findViewById(R.id.progressBar);
		progressInLineStatus = view.findViewById(R.id.progressInLineStatus);
		progressInLineStatus.setText(getString(R.string.your_transaction_is_in_progress));
		progressInLineStatus.setVisibility(View.GONE);
		setupListener();
		entityId = mActivity.getIntent().getIntExtra("code", 0);
		// With no positive id, no details request is made, so the price text is never filled.
		if (entityId > 0) getPackageDetails();
		return view;
	}

	private void setupListener() {
		action_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		action_continue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress bar stays visible through the upgrade request and the status polls
				// that follow it.
				mProgressBar.setVisibility(View.VISIBLE);
				progressBarLayout.setBackgroundColor(getResources().getColor(R.color.progress_bar_layout_background));
				// The id is sent as a string; for example, 12 becomes "12".
				YuppFlixRequest.createInstance(mActivity).upgradePackage(upgradePackageAPIResponseListener, String.valueOf(packageId));
			}
		});
	}

	private void getPackageDetails() {
		YuppFlixRequest.createInstance(mActivity).getProratedAPIResponse(proratedAPIResponseListener, entityId);
	}

	private YuppFlixResponseListener proratedAPIResponseListener = new YuppFlixResponseListener() {
		@Override
		public void onSuccessResponse(Object success, ArrayList items) {
			Prorated prorated = (Prorated) success;
			// Storing packageId here has to happen before continue is pressed, because the upgrade
			// request reads it.
			packageId = prorated.getId();
			packagePriceInfoText.setText(prorated.getPriceInfo());
			packageInfoLayout.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			progressInLineStatus.setVisibility(View.GONE);
			// A transparent overlay uncovers the package info while the layout keeps its place.
			progressBarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			// Focus lands on cancel, so the first confirm key press does not start the upgrade.
			action_cancel.requestFocus();
		}

		@Override
		public void onErrorResponse(com.evberen.base.data.model.Error error) {
			mProgressBar.setVisibility(View.GONE);
			YuppLog.d(TAG, "#onErrorResponse:: " + error.getCode());
			Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), new OnCustomButtonClickListener() {
				@Override
				public void onCustomButtonClicked(CustomButton actionClicked) {
					// A failed details request leaves nothing to buy, so the screen closes as
					// cancelled.
					mActivity.setResult(Activity.RESULT_CANCELED);
					mActivity.finish();
				}
			});
		}
	};

	private YuppFlixResponseListener upgradePackageAPIResponseListener = new YuppFlixResponseListener() {
		@Override
		public void onSuccessResponse(Object success, ArrayList items) {
			Transaction transaction = (Transaction) success;
			// The id is kept in a field because every poll, including the delayed ones, reads it
			// from there.
			transactionId = transaction.getTranscationId();
			getTransactionStatus();
		}

		@Override
		public void onErrorResponse(com.evberen.base.data.model.Error error) {
			YuppLog.d(TAG, "#onErrorResponse:: " + error.getCode());
			mProgressBar.setVisibility(View.GONE);
			progressInLineStatus.setVisibility(View.GONE);
			progressBarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), new OnCustomButtonClickListener() {
				@Override
				public void onCustomButtonClicked(CustomButton actionClicked) {
					// This result code differs from the RESULT_CANCELED used by the other failure
					// paths.
					mActivity.setResult(321);
					mActivity.finish();
				}
			});
		}
	};

	private void getTransactionStatus() {
		YuppFlixRequest.createInstance(mActivity).getTransactionStatus(transactionStatusAPIResponseListener, transactionId);
	}

	private YuppFlixResponseListener transactionStatusAPIResponseListener = new YuppFlixResponseListener() {
		@Override
		public void onSuccessResponse(Object success, ArrayList items) {
			Transaction transaction = (Transaction) success;
			// Example: a first check returning 2 schedules one more check 5 seconds later, and if
			// that returns 1 the success dialog appears. A status outside 0, 1 and 2 matches no
			// case, so no dialog appears and polling ends.
			switch (transaction.getStatus()) {
				// still in progress: poll again after 5 seconds
				case 2:
					progressInLineStatus.setVisibility(View.VISIBLE);
					progressBarLayout.setBackgroundColor(getResources().getColor(R.color.progress_bar_layout_background));
					transactionHandler.postDelayed(transactionStatusRunnable, 5000L);
					break;
				// Status 0 is handled as a failed transaction, with an error icon and a cancelled
				// result.
				case 0:
					mProgressBar.setVisibility(View.GONE);
					progressInLineStatus.setVisibility(View.GONE);
					progressBarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
					Utils.showCustomDialog(mActivity, R.drawable.ic_error, transaction.getMessage(), transactionStatusErrorPopUpClickListener);
					break;
				// Status 1 is the success path, with a success icon and RESULT_OK.
				case 1:
					mProgressBar.setVisibility(View.GONE);
					progressInLineStatus.setVisibility(View.GONE);
					progressBarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
					Utils.showCustomDialog(mActivity, R.drawable.ic_success, transaction.getMessage(), transactionStatusSuccessPopUpClickListener);
					break;
			}
		}

		@Override
		public void onErrorResponse(com.evberen.base.data.model.Error error) {
			YuppLog.d(TAG, "#onErrorResponse:: " + error.getCode());
			mProgressBar.setVisibility(View.GONE);
			progressInLineStatus.setVisibility(View.GONE);
			progressBarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			// A failed status request ends polling, and its dialog closes the screen as cancelled,
			// the same as status 0.
			Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), transactionStatusErrorPopUpClickListener);
		}
	};

	private OnCustomButtonClickListener transactionStatusSuccessPopUpClickListener = new OnCustomButtonClickListener() {
		@Override
		public void onCustomButtonClicked(CustomButton actionClicked) {
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.finish();
		}
	};

	private OnCustomButtonClickListener transactionStatusErrorPopUpClickListener = new OnCustomButtonClickListener() {
		@Override
		public void onCustomButtonClicked(CustomButton actionClicked) {
			mActivity.setResult(Activity.RESULT_CANCELED);
			mActivity.finish();
		}
	};
}
