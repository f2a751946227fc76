/*
 * Shows the static contact layout and, each time its view is created, hides the progress bar of
 * the ParentAccountFragment that the activity hosts under R.id.parentFragment.
 */
package com.evberen.yuppflix.ui.fragment.account;

import android.app.Fragment;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evberen.yuppflix.R;

public class ContactUsFragment extends Fragment {
    private final String TAG = "[YuppFlix_TV] : "+ContactUsFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The cast and call assume a ParentAccountFragment is registered under that id when this
        // view is created.
        ParentAccountFragment parentAccountFragment = (ParentAccountFragment) getActivity().getFragmentManager().findFragmentById(R.id.parentFragment);
        parentAccountFragment.hideProgressBar();
        View contactUsFragmentView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        return contactUsFragmentView;
    }
}
