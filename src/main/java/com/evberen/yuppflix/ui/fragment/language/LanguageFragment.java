/*
 * Shows a grid of languages fetched from the server, lets the user toggle any of them, and sends
 * the chosen codes back as one comma-joined preference. onCreateView wires the views, seeds
 * selectedLanguages from the stored preference, then requests the list. The list callback installs
 * an adapter whose cards add and remove codes in that same shared list, so the card icons and the
 * save request read one selection. The nav_type extra on the host intent picks the flow: the
 * account flow gets Save and Cancel and re-enables back, while the default flow keeps back
 * disabled. A successful save always finishes the activity, going home first when the flow came
 * from nav_card.
 */
package com.evberen.yuppflix.ui.fragment.language;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evberen.base.data.model.Language;
import com.evberen.base.data.model.Type;
import com.evberen.base.data.remote.YuppFlixRequest;
import com.evberen.base.data.remote.YuppFlixResponseListener;
import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.base.util.Constants;
import com.evberen.base.util.PreferenceUtils;
import com.evberen.base.util.YuppLog;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.ui.activity.SimpleActivity;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.util.NavigationUtil;
import com.evberen.yuppflix.util.Utils;

import java.util.ArrayList;

public class LanguageFragment extends Fragment {
    private final String TAG = "[YuppFlix_TV] : " + LanguageFragment.class.getSimpleName();
    /**
     * Span count of the grid, so each row holds four language cards.
     */
    private static final int COLUMNS = 4;

    private Activity mActivity;
    private PreferenceUtils preferenceUtils;
    private SimpleActivity simpleActivity;
    private Type navigationFrom;

    private String preferredLanguages = "";
    /**
     * Shared by the adapter's click handlers, onBindViewHolder and the save button. A tap checks
     * contains before adding, so a code enters it at most once by clicking.
     */
    private final ArrayList<String> selectedLanguages = new ArrayList<>();

    private ImageView evberen_logo;
    private YuppTextView changeLanguageText;
    private RelativeLayout contactContainer;
    private LinearLayout headingContainer;
    private RecyclerView languageRecyclerView;
    private CustomButton action_left, action_right;
    private ProgressBar progressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes getActivity rather than casting the context, so mActivity and preferenceUtils are
        // ready before onCreateView uses them.
        mActivity = getActivity();
        preferenceUtils = PreferenceUtils.instance(mActivity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On Android M and later the framework calls onAttach(Context), whose super call reaches
        // this overload, so the version check keeps the setup from running twice; before M only
        // this overload is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mActivity = getActivity();
            preferenceUtils = PreferenceUtils.instance(mActivity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language, container, false);
        initFragment(view);
        setupListener();
        // Sent only after initFragment has looked up languageRecyclerView and progressBar, since
        // both response callbacks use them.
        YuppFlixRequest.createInstance(getActivity()).getLanguageList(languageAPIResponseListener);
        return view;
    }

    @Override
    public void onDestroy() {
        // Empties the shared selection together with the fragment.
        selectedLanguages.clear();
        super.onDestroy();
    }

    private void initFragment(View view) {
        // If the cast or the extra read throws, the fields not yet set stay null; a null
        // navigationFrom selects the default flow below.
        try {
            simpleActivity = ((SimpleActivity) mActivity);
            // Back stays disabled unless the account branch below turns it on again.
            simpleActivity.disableOnBackPress();
            navigationFrom = (Type) mActivity.getIntent().getSerializableExtra("nav_type");
        } catch (Exception ignored) {
        }
        evberen_logo = view.findViewById(R.id.evberen_logo);
        changeLanguageText = view.findViewById(R.id.changeLanguageText);
        contactContainer = view.findViewById(R.id.contactContainer);
        headingContainer = view.findViewById(R.id.headingContainer);
        languageRecyclerView = view.findViewById(R.id.languageRecyclerView);
        languageRecyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, COLUMNS);
        languageRecyclerView.setLayoutManager(gridLayoutManager);

        action_left = view.findViewById(R.id.action_left);
        action_right = view.findViewById(R.id.action_right);
        progressBar = view.findViewById(R.id.progressBar);

        preferredLanguages = preferenceUtils.getPreferredLanguage();
        selectedLanguages.clear();
        // Example: "te,hi" splits to [te, hi]. "" splits to [""], which the isEmpty check drops,
        // so an empty preference starts with no selection; "te,,hi" likewise yields just te and
        // hi.
        String[] languages = preferredLanguages.split(",");
        for (String code : languages) {
            if (!code.isEmpty())
                selectedLanguages.add(code);
        }

        // Button tags mark the role of each button; the click listener checks them
        if (navigationFrom != null && navigationFrom.equals(Type.nav_account)) {
            changeLanguageText.setVisibility(View.VISIBLE);
            contactContainer.setVisibility(View.VISIBLE);
            evberen_logo.setVisibility(View.INVISIBLE);
            headingContainer.setVisibility(View.INVISIBLE);

            action_right.setText(getString(R.string.action_save));
            action_right.setTag(Constants.ACTION_SAVE);
            action_left.setTag(Constants.ACTION_CANCEL);
            if (simpleActivity != null)
                simpleActivity.enableOnBackPress();
        } else {
            // Greys the left button; together with the lines below, it shows but does nothing in
            // this flow.
            action_left.setTextColor(mActivity.getResources().getColor(R.color.dark_jungle_green));
            // In the default flow the left button is greyed and cannot take D-pad focus. Its tag
            // is never ACTION_CANCEL, so clicking it does nothing.
            action_left.setFocusable(false);
            action_left.setFocusableInTouchMode(false);
            action_left.setTag(Constants.ACTION_SKIP);
            action_right.setTag(Constants.ACTION_DONE);
        }
    }

    private void setupListener() {
        action_left.setOnClickListener(onClickListener);
        action_right.setOnClickListener(onClickListener);
    }

    private final YuppFlixResponseListener languageAPIResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object success, ArrayList arrayList) {
            // An empty list leaves the grid without an adapter, but the progress bar is still
            // hidden below.
            if (arrayList.size() > 0) {
                languageRecyclerView.setAdapter(new LanguageFragment.LanguageAdapter(arrayList));
                // The 100 ms delay gives the grid time to lay out the new cards before it takes
                // focus, so the D-pad starts inside the grid.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        languageRecyclerView.requestFocus();
                    }
                }, 100);
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            progressBar.setVisibility(View.GONE);
            // The grid stays empty after a load error; only the message is shown.
            Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each button's tag is cast to Integer and compared with the int action constants set
            // in initFragment.
            switch (view.getId()) {
                case R.id.action_left: {
                    // Only the account path sets ACTION_CANCEL, so only there does the left button
                    // close the screen without saving.
                    if ((Integer) action_left.getTag() == Constants.ACTION_CANCEL) {
                        mActivity.finish();
                    }
                    break;
                }
                case R.id.action_right: {
                    YuppLog.d(TAG, "#onClickListener - " + selectedLanguages.toString());
                    // An empty selection never reaches the server; a dialog asks for at least one
                    // language instead.
                    if (selectedLanguages.size() > 0) {
                        String selectedLanguageCodes = "";
                        for (String langCode : selectedLanguages) {
                            selectedLanguageCodes += langCode + ",";
                        }
                        // Drops the trailing comma from the loop. Example: [te, hi] builds
                        // "te,hi," and becomes "te,hi".
                        selectedLanguageCodes = selectedLanguageCodes.substring(0, selectedLanguageCodes.length() - 1);
                        YuppLog.d(TAG, "#onClickListener:: selectedLanguageCodes - " + selectedLanguageCodes);
                        // Stays visible until one of the update callbacks hides it.
                        progressBar.setVisibility(View.VISIBLE);
                        YuppFlixRequest.createInstance(getActivity()).updateLanguagePreference(updateLanguagePreferenceResponseListener, selectedLanguageCodes);
                    } else {
                        Utils.showCustomDialog(mActivity, R.drawable.ic_error, getString(R.string.error_please_select_any_language), null);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    private final YuppFlixResponseListener updateLanguagePreferenceResponseListener = new YuppFlixResponseListener() {
        @Override
        public void onSuccessResponse(Object success, ArrayList arrayList) {
            progressBar.setVisibility(View.GONE);
            // Only the nav_card flow goes to home; every other flow, the account flow included,
            // stores the reload flag instead.
            if (navigationFrom != null && navigationFrom.equals(Type.nav_card)) {
                NavigationUtil.instance(mActivity).navigateToHome();
            } else {
                preferenceUtils.setBooleanPreference("pref_key_reload_data", true);
            }
            // Runs after either branch, so a successful save always closes this screen.
            mActivity.finish();
        }

        @Override
        public void onErrorResponse(com.evberen.base.data.model.Error error) {
            progressBar.setVisibility(View.GONE);
            // The screen stays open with the selection unchanged, so the user can press the right
            // button again.
            Utils.showCustomDialog(mActivity, R.drawable.ic_error, error.getMessage(), null);
        }
    };

    /**
     * Binds each Language to a card and shows its checked state from the fragment's shared
     * selection list.
     */
    private class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<Language> languageArrayList;

        LanguageAdapter(ArrayList<Language> languageArrayList) {
            this.languageArrayList = languageArrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_language, parent, false);
            // Cards must be focusable for the D-pad to move across them and fire their click
            // listener.
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            return new LanguageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LanguageAdapter.LanguageViewHolder languageViewHolder = (LanguageAdapter.LanguageViewHolder) holder;
            Language language = languageArrayList.get(position);
            languageViewHolder.language_title.setText(language.getName());
            // The code is kept as a tag on the title because the holder's click listener is made
            // once and reads whatever item is bound to it now.
            languageViewHolder.language_title.setTag(language.getCode());

            // Set on every bind so a reused card never shows the state of the item it held before.
            if (selectedLanguages.contains(language.getCode())) {
                languageViewHolder.icon_selection.setBackgroundResource(R.drawable.ic_item_selected_active);
            } else {
                languageViewHolder.icon_selection.setBackgroundResource(R.drawable.ic_item_selected_normal);
            }
        }

        @Override
        public int getItemCount() {
            return languageArrayList.size();
        }

        class LanguageViewHolder extends RecyclerView.ViewHolder {
            private YuppTextView language_title;
            private AppCompatImageView icon_selection;

            LanguageViewHolder(View itemView) {
                super(itemView);
                language_title = itemView.findViewById(R.id.language_title);
                icon_selection = itemView.findViewById(R.id.icon_selection);

                // Attached once per holder; reading the tag at click time instead of capturing a
                // position keeps it right after the holder is rebound.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String languageCode = (String) language_title.getTag();
                        YuppLog.d(TAG, "#LanguageViewHolder#onClick - " + languageCode + " ::selectedLanguages.toString() " + selectedLanguages.toString());
                        // Toggles the code and repaints only this card's icon; the adapter is not
                        // notified, and later binds take their state from the list.
                        if (selectedLanguages.contains(languageCode)) {
                            selectedLanguages.remove(languageCode);
                            icon_selection.setBackgroundResource(R.drawable.ic_item_selected_normal);
                        } else {
                            selectedLanguages.add(languageCode);
                            icon_selection.setBackgroundResource(R.drawable.ic_item_selected_active);
                        }
                    }
                });
            }
        }
    }
}
