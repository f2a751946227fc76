/*
 * Shows the network error layout and wires its try-again button so that pressing it closes the
 * activity that hosts this fragment.
 */
package com.evberen.yuppflix.ui.fragment.error;

import android.app.Fragment;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberen.base.ui.widget.YuppTextView;
import com.evberen.yuppflix.R;
import com.evberen.yuppflix.data.listener.OnCustomButtonClickListener;
import com.evberen.yuppflix.ui.button.CustomButton;

public class NetworkErrorFragment extends Fragment {

    private static final String TAG = "[YuppFlix_TV] : " + NetworkErrorFragment.class.getSimpleName();
    private YuppTextView error_title;
    private CustomButton action_try_again;
    private OnCustomButtonClickListener mCallBack;

    public NetworkErrorFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToParent false, since the fragment framework adds the returned view
        // to the container itself.
        final View view = inflater.inflate(R.layout.fragment_network_error, container, false);

        error_title = (YuppTextView) view.findViewById(R.id.error_title);

        action_try_again = (CustomButton) view.findViewById(R.id.action_try_again);
        action_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request is repeated here: finish() ends the whole hosting activity, so the
                // user leaves that screen.
                getActivity().finish();
            }
        });
        return view;
    }

}
