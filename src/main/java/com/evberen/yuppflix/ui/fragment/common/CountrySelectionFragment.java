/*
 * Shows a vertical, focus-driven list of countries parsed from JSON kept in preferences, and saves
 * the one the user clicks. onCreateView sets up the list and its click listener, then
 * getCountryCodeList fills countryList and installs the adapter, which binds rows from that same
 * list. A click looks up the list by position, writes the country name and code to preferences and
 * finishes the host activity without setting a result, so the choice is passed on only through
 * preferences.
 */
package com.evberen.yuppflix.ui.fragment.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.evberen.base.data.model.Country;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.IRecyclerView;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.yuppflix.R;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectionFragment extends Fragment {

	private final String TAG = "[YuppFlix_TV] : " + CountrySelectionFragment.class.getSimpleName();
	private IRecyclerView countryCodeRecyclerView;
	private ProgressBar mProgressBar;
	/**
	 * Shared by the adapter and the click handler, so a clicked row's position maps straight to
	 * the Country that was bound to it.
	 */
	private final List<Country> countryList = new ArrayList<>();
	private Activity mActivity;
	private PreferenceUtils mPreferenceUtils;
	private LinearLayoutManager linearLayoutManager;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast assumes the host context is an Activity.
		mActivity = (Activity) context;
		mPreferenceUtils = PreferenceUtils.instance(context);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// From API 23 the framework calls onAttach(Context), which has already set these fields.
		// This overload fills them only on older platforms, where it is the only one called.
		if (Build.VERSION.SDK_INT < 23) {
			mActivity = activity;
			mPreferenceUtils = PreferenceUtils.instance(activity);
		}
	}

	@Override
	public void onDestroy() {
		countryList.clear();
		super.onDestroy();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_country_selection, container, false);
		countryCodeRecyclerView = view.findViewById(R.id.countryCodeRecyclerView);
		countryCodeRecyclerView.setScaleType(IRecyclerView.SCALE_TYPE_FOCUSED);
		countryCodeRecyclerView.setScrollStrategy(IRecyclerView.SCROLL_STRATEGY_CENTER);
		linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
		countryCodeRecyclerView.setLayoutManager(linearLayoutManager);
		countryCodeRecyclerView.setOnItemListener(new IRecyclerView.OnItemListener() {
			@Override
			public void onItemPreSelected(IRecyclerView parent, View itemView, int position) {
			}

			@Override
			public void onItemSelected(IRecyclerView parent, View itemView, int position, int scrollDirection) {
			}

			@Override
			public void onReviseFocusFollow(IRecyclerView parent, View itemView, int position) {
			}

			@Override
			public void onItemClick(IRecyclerView parent, View itemView, int position) {
				// Positions line up with countryList because the list is filled before the adapter
				// is set and is changed again only in onDestroy.
				Country country = countryList.get(position);
				mPreferenceUtils.setCountry(country.getCountry());
				mPreferenceUtils.setCountryCode(country.getCountryCode());
				// Finishing closes the whole host activity, not just this fragment.
				mActivity.finish();
			}
		});
		mProgressBar = view.findViewById(R.id.progressBar);
		getCountryCodeList();
		return view;
	}

	private void getCountryCodeList() {
		// Parsing happens in the same call, so the progress bar can be hidden and the list shown
		// right after the adapter is set.
		String countryCodeJSON = mPreferenceUtils.getCountryDetailsJson();
		countryList.addAll(YuppFlixRequest.createInstance(mActivity).parseCountryJSONArray(countryCodeJSON));
		countryCodeRecyclerView.setAdapter(new CountryCodeRecyclerAdapter());
		mProgressBar.setVisibility(View.GONE);
		countryCodeRecyclerView.setVisibility(View.VISIBLE);
	}

	private class CountryCodeRecyclerAdapter extends RecyclerView.Adapter<CountryCodeRecyclerAdapter.CountryCodeViewHolder> {
		@Override
		public CountryCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View countryCodeItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_code, parent, false);
			// Rows must be focusable so key navigation can land on them and click them; focusable
			// in touch mode keeps this working in touch mode too.
			countryCodeItemView.setFocusable(true);
			countryCodeItemView.setFocusableInTouchMode(true);
			return new CountryCodeViewHolder(countryCodeItemView);
		}

		@Override
		public void onBindViewHolder(CountryCodeViewHolder holder, int position) {

			Country country = countryList.get(position);
			// Glide loads the flag asynchronously into the recycled image view, and a later bind
			// on the same holder replaces the earlier request.
			Glide.with(mActivity)
			     .load(country.getFlagIcon())
			     .into(holder.countryFlagIcon);

			holder.countryName.setText(country.getCountry());
			// Example: a mobile code of 44 is shown as "+44".
			holder.countryCode.setText("+" + country.getMobileCode());
		}

		@Override
		public int getItemCount() {
			return countryList != null ? countryList.size() : 0;
		}

		class CountryCodeViewHolder extends RecyclerView.ViewHolder {
			private AppCompatImageView countryFlagIcon;
			private YuppTextView countryName;
			private YuppTextView countryCode;

			CountryCodeViewHolder(View itemView) {
				super(itemView);
				countryFlagIcon = itemView.findViewById(R.id.countryFlagIcon);
				countryName = itemView.findViewById(R.id.countryName);
				countryCode = itemView.findViewById(R.id.countryCode);
			}
		}
	}
}
