/*
 * Shows the account preference actions as rows of a vertical grid. AccountVerticalGridAdapter
 * builds the rows in SHOW_PREFERENCES mode, with divider lines between them. The fragment is the
 * adapter's button listener, so clicks come back to onCustomButtonClicked, which routes the
 * language button to language selection. Once the grid is set up, it hides the progress bar of the
 * enclosing ParentAccountFragment.
 */
package com.evberen.yuppflix.ui.fragment.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberen.base.data.model.Type;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.button.CustomButton;
import com.evberen.yuppflix.util.CustomItemDecoration;
import com.evberen.yuppflix.util.NavigationUtil;

public class PreferenceFragment extends Fragment implements OnCustomButtonClickListener {

    private final String TAG = "[YuppFlix_TV] : " + PreferenceFragment.class.getSimpleName();

    /**
     * Host context. It is the one passed to onAttach(Context), or the activity below API level M,
     * where only onAttach(Activity) is called.
     */
    private Context mContext;

    private AccountVerticalGridAdapter accountVerticalGridAdapter;

    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mContext = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preference, container, false);
        initFragment(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row each time the fragment resumes, such as on return from language
        // selection.
        if (accountVerticalGridAdapter != null){
            accountVerticalGridAdapter.notifyDataSetChanged();
        }
    }

    private void initFragment(View view) {
        VerticalGridView verticalGridView = (VerticalGridView) view.findViewById(R.id.account_preference_grid_view);
        verticalGridView.addItemDecoration(new CustomItemDecoration(
                mContext, R.drawable.vertical_grid_horizontal_divider));
        accountVerticalGridAdapter = new AccountVerticalGridAdapter(mContext, AccountVerticalGridAdapter.SHOW_PREFERENCES);
        accountVerticalGridAdapter.setOnCustomButtonClickListener(this);
        verticalGridView.setAdapter(accountVerticalGridAdapter);
        // The parent is looked up in the activity's fragment manager, so the activity must hold a
        // ParentAccountFragment under R.id.parentFragment; otherwise the lookup gives null.
        ParentAccountFragment parentAccountFragment = (ParentAccountFragment)
                ((Activity) getActivity()).getFragmentManager().findFragmentById(R.id.parentFragment);
        parentAccountFragment.hideProgressBar();
    }


    @Override
    public void onCustomButtonClicked(CustomButton actionClicked) {
        // The tag must hold an Integer, which the adapter sets for each button. Values other than
        // ACTION_CHANGE_LANGUAGE fall through the switch and do nothing.
        int messageType = (int) actionClicked.getTag();

        switch (messageType){
            // language preference button
            case AccountVerticalGridAdapter.ACTION_CHANGE_LANGUAGE:
                NavigationUtil.instance(mContext).navigateToLanguageSelection(Type.nav_account);
                break;
        }

    }

}
