/*
 * Hosts a vertical grid child fragment under a page title and progress bar, and drives the
 * activity window background through the leanback BackgroundManager. onCreateView finds the views,
 * then attaches the background manager, then commits the grid child. After that, the public
 * methods switch between the default and no-data backgrounds, toggle the progress bar and set the
 * title.
 */
package com.evberen.yuppflix.ui.fragment.common;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import androidx.leanback.app.BackgroundManager;

public class CommonViewAllFragment extends Fragment {

	private final String TAG = "[YuppFlix_TV] : " + CommonViewAllFragment.class.getSimpleName();
	private YuppTextView pageTitle;
	private ProgressBar progressBar;

	/**
	 * Obtained per activity through getInstance, so background changes made here apply to the
	 * whole window.
	 */
	private BackgroundManager mBackgroundManager;
	private Drawable mDefaultBackground;
	private Drawable mNoDataAvailableBackground;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		YuppLog.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_common_view_all, container, false);
		initFragment(view);
		// Needs the fragment to be attached, because it reads getActivity() for the window and
		// window manager.
		prepareBackgroundManager();
		loadFragment();
		return view;
	}

	@Override
	public void onStart() {
		// Resetting on every start replaces a no-data background that was set before the fragment
		// stopped.
		if (mBackgroundManager != null)
			mBackgroundManager.setDrawable(mDefaultBackground);
		super.onStart();
	}

	private void initFragment(View view) {
		pageTitle = view.findViewById(R.id.pageTitle);
		progressBar = view.findViewById(R.id.progressBar);
	}

	private void prepareBackgroundManager() {
		mBackgroundManager = BackgroundManager.getInstance(getActivity());
		// The manager may already be bound to this window, and attaching it only when it is not
		// yet attached avoids a second attach.
		if (!mBackgroundManager.isAttached()) {
			mBackgroundManager.attach(getActivity().getWindow());
		}
		mBackgroundManager.setColor(getResources().getColor(R.color.dark_jungle_green));
		mDefaultBackground = getResources().getDrawable(R.drawable.app_background);
		mNoDataAvailableBackground = getResources().getDrawable(R.drawable.bg_no_data_available);
		DisplayMetrics mMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		mBackgroundManager.setDrawable(mDefaultBackground);
	}

	public void showNoDataAvailable() {
		if (mBackgroundManager != null)
			mBackgroundManager.setDrawable(mNoDataAvailableBackground);
	}

	public void removeNoDataAvailable() {
		if (mBackgroundManager != null)
			mBackgroundManager.setDrawable(mDefaultBackground);
	}

	/**
	 * Valid only after onCreateView has assigned progressBar; before that the field is null.
	 */
	public void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	private void loadFragment() {
		// The child manager ties the grid's lifecycle to this fragment, and replace swaps out any
		// child already in the container.
		getChildFragmentManager()
			.beginTransaction()
			.replace(R.id.landing_fragment_container, new VerticalGridViewAllFragment())
			.commit();
	}

	/**
	 * The null check drops a title set before the view exists instead of failing.
	 */
	public void setPageTitle(String title) {
		if (pageTitle != null)
			pageTitle.setText(title);
	}
}
