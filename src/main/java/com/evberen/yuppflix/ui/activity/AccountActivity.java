/*
 * Shows the account screen on TV: a left-hand menu whose labels and section types come from string
 * arrays picked by whether a user name is stored, plus two action buttons for signing in or out
 * and for signing up. Picking a menu row stores its index in selectedMenuItem, repaints the list
 * so that row is orange, and asks the ParentAccountFragment to show the matching section. The
 * first button's Integer tag, set once at start-up, decides between opening sign-in and sending a
 * sign-out request whose listener hides the fragment's progress bar and goes home. Menu picks and
 * button clicks are also sent to Localytics.
 */
package com.evberen.yuppflix.ui.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evberen.base.data.model.Type;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.Constants;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.UtilsBase;
import com.evberen.yuppflix.BuildConfig;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.analytics.YFLocalytics;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.ui.fragment.account.ParentAccountFragment;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountActivity extends Activity
		implements BrowseFrameLayout.OnFocusSearchListener {

	private final String TAG = "[YuppFlix_TV] : " + AccountActivity.class.getSimpleName();

	private PreferenceUtils preferenceUtils;
	private Resources resources;

	private ListView menuAccountList;
	private MenuListAdapter menuListAdapter;
	/**
	 * Parallel arrays: the label at index i pairs with the section type name at index i, so both
	 * must come from the same login state and have equal length.
	 */
	private String[] menuItems;
	private String[] navMenuType;

	private CustomButton actionAccountBottom1;
	private CustomButton actionAccountBottom2;

	private ParentAccountFragment parentFragment;

	/**
	 * Index of the highlighted row; it starts at 0, so the first entry is selected and focused
	 * when the screen opens, and it is read by getView and onFocusSearch.
	 */
	private int selectedMenuItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initActivity();
		menuAccountList.setSelection(selectedMenuItem);
		menuAccountList.requestFocus();
	}

	private void initActivity() {
		resources = getResources();
		preferenceUtils=PreferenceUtils.instance(AccountActivity.this);

		preferenceUtils.setBooleanPreference("pref_key_scroll_to_top",true);
		// An empty stored user name counts as signed out and picks the pre-login menu; any
		// non-empty name picks the post-login one.
		if(preferenceUtils.getUserName().length()<1){
			menuItems = resources.getStringArray(R.array.tv_pre_login_account_menu_array);
			navMenuType = resources.getStringArray(R.array.tv_pre_login_account_menu_type_array);
		}else {
			menuItems = resources.getStringArray(R.array.tv_post_login_account_menu_array);
			navMenuType= resources.getStringArray(R.array.tv_post_login_account_menu_type_array);
		}

		menuAccountList = (ListView) findViewById(R.id.menuAccountList);
		menuListAdapter = new MenuListAdapter();
		menuAccountList.setAdapter(menuListAdapter);

		menuAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener()	 {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicking the row already shown does nothing, so the fragment isn't reloaded and
				// no duplicate event is tracked.
				if(selectedMenuItem != position){
					selectedMenuItem = position;
					// Rebinds the visible rows so getView moves the orange colour to the new
					// position.
					menuListAdapter.notifyDataSetChanged();
					parentFragment.updateFragment(UtilsBase.getType(navMenuType[position]));
					// Passing a Type, not a button, makes trackLocalyticsEvents send the event
					// without the country attribute; the event name is the account prefix plus the
					// row label.
					trackLocalyticsEvents(UtilsBase.getType(navMenuType[position]),YFLocalytics.EVENT_ACCOUNT+menuItems[position]);
				}
			}
		});

		actionAccountBottom1 = (CustomButton) findViewById(R.id.action_account_bottom_1);
		actionAccountBottom2 = (CustomButton) findViewById(R.id.action_account_bottom_2);
		actionAccountBottom1.setOnClickListener(actionClickListener);
		actionAccountBottom2.setOnClickListener(actionClickListener);

		// The tag decides what the first button does: ACTION_SIGN_OUT signs out and ACTION_SIGN_IN
		// opens sign-in. The click handler reads the tag, not the label. When signed in, the
		// sign-up button is hidden.
		if(preferenceUtils.getUserName().length() > 0){
			actionAccountBottom1.setText(getString(R.string.sign_out));
			actionAccountBottom1.setTag(Constants.ACTION_SIGN_OUT);
			actionAccountBottom2.setVisibility(View.GONE);
		}else
			actionAccountBottom1.setTag(Constants.ACTION_SIGN_IN);

		// Looked up after the listeners are set; they only run on later user input, by which time
		// this field is filled.
		parentFragment = (ParentAccountFragment) getFragmentManager().findFragmentById(R.id.parentFragment);
	}

	private class MenuListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return menuItems.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(AccountActivity.this).inflate(R.layout.item_menu, parent, false);
				// Each newly inflated row gets full width and a fixed height from a dimension
				// resource; recycled rows keep these params.
				convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.margin_default_37)));
				holder = new ViewHolder();
				holder.menu_icon =  (AppCompatImageView) convertView.findViewById(R.id.menu_icon);
				holder.menu_text = (YuppTextView) convertView.findViewById(R.id.menu_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.menu_text.setText(menuItems[position]);
			// The icon is hidden on every bind, so only the label shows.
			holder.menu_icon.setVisibility(View.GONE);
			if(position == selectedMenuItem){
				holder.menu_text.setTextColor(resources.getColor(R.color.international_orange));
			} else {
				holder.menu_text.setTextColor(resources.getColor(R.color.manatee));
			}


			return convertView;
		}
		
		class ViewHolder {
			private AppCompatImageView menu_icon;
			private YuppTextView menu_text;
		}
	}

	@Override
	public View onFocusSearch(View focused, int direction) {

		if (direction == View.FOCUS_LEFT) {
			// On a left move, focus goes back to the highlighted menu row; null is returned for
			// every direction.
			menuAccountList.setSelection(selectedMenuItem);
			menuAccountList.requestFocus();
		}
		return null;
	}

	private View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.action_account_bottom_1:
					trackLocalyticsEvents(actionAccountBottom1, YFLocalytics.EVENT_ACCOUNT+actionAccountBottom1.getText().toString());

					// The tag is an Integer set in initActivity and is unboxed for this
					// comparison; any tag other than ACTION_SIGN_OUT opens sign-in.
					if(((Integer)actionAccountBottom1.getTag()) == Constants.ACTION_SIGN_OUT){
						// The progress bar stays up until signOutResponseListener hides it on
						// success or error.
						parentFragment.showProgressBar();
						YuppFlixRequest.createInstance(AccountActivity.this).doSignOut(signOutResponseListener);
					}else
						NavigationUtil.instance(AccountActivity.this).navigateToSignIn(false);
					break;
				case R.id.action_account_bottom_2:
					// The event name is also saved as a preference before moving to sign-up.
					preferenceUtils.setStringPreference("pref_key_localytics_event_flow",YFLocalytics.EVENT_ACCOUNT+actionAccountBottom2.getText().toString());
					trackLocalyticsEvents(actionAccountBottom2,YFLocalytics.EVENT_ACCOUNT+actionAccountBottom2.getText().toString());
					NavigationUtil.instance(AccountActivity.this).navigateToSignUp();
					break;
			}
		}
	};

	private YuppFlixResponseListener signOutResponseListener = new YuppFlixResponseListener() {

		@Override
		public void onSuccessResponse(Object responseObject, ArrayList customObject) {
			// Only a String response is acted on: it is shown as a toast, then the app goes to the
			// home screen.
			if(responseObject instanceof String){

				parentFragment.hideProgressBar();
				Toast.makeText(AccountActivity.this, (String) responseObject, Toast.LENGTH_SHORT).show();
				// On the firetv build flavor, capabilities are broadcast before navigating home.
				if(BuildConfig.FLAVOR.equalsIgnoreCase("firetv")) { Utils.broadcastCapabilities(AccountActivity.this); }
				NavigationUtil.instance(AccountActivity.this).navigateToHome();
			}
		}

		@Override
		public void onErrorResponse(com.evberen.base.data.model.Error error) {
			parentFragment.hideProgressBar();
			Toast.makeText(AccountActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * A CustomButton result tracks the event with the stored country as an attribute, a Type
	 * result tracks it with no attributes, and anything else, null included, tracks nothing.
	 */
	private void trackLocalyticsEvents(Object result, String eventName){
		HashMap<String, String> localyticsParams = new HashMap<>();
		if(result instanceof CustomButton) {
			localyticsParams.put(YFLocalytics.ATTRIBUTE_COUNTRY, preferenceUtils.getCountry());
			YFLocalytics.getInstance().trackEvent(eventName, localyticsParams);
		} else	if(result instanceof Type){
			YFLocalytics.getInstance().trackEvent(eventName);
		}
	}

}
