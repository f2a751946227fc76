/*
 * Leanback error screen titled with the app name. After setErrorContent is called, it shows a
 * sad-cloud image, a fixed network-error message and one button.
 */
package com.evberen.yuppflix.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.evberen.yuppflix.R;

/**
 * This class represents a simple view containing
 * Error messages.
 */
public class ErrorFragment extends androidx.leanback.app.ErrorFragment {

    private static final boolean TRANSLUCENT = true;
    private static final String TAG = "ErrorFragment";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.flix_app_name));
    }

    public void setErrorContent() {
        setImageDrawable(getResources().getDrawable(R.drawable.lb_ic_sad_cloud));
        setMessage("Network Error");
        setDefaultBackground(true);
        setButtonText(getResources().getString(R.string.try_again));
        // The button removes this fragment in a new transaction, then finishes the hosting
        // activity.
        setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getFragmentManager().beginTransaction().remove(ErrorFragment.this).commit();
                getActivity().finish();
            }
        });

    }
}
