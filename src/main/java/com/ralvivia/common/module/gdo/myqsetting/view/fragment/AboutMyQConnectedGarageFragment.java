/*
 * Shows the fixed About page for the connected garage. The view is only inflated from its layout,
 * with no data or listeners bound, so nothing has to be set before it appears.
 */
package com.ralvivia.common.module.gdo.myqsetting.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralvivia.hondalink.connect.R;

/**
 * What the connected garage does.
 */
public class AboutMyQConnectedGarageFragment extends Fragment {

    public static AboutMyQConnectedGarageFragment newInstance() {
        return new AboutMyQConnectedGarageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_myq, container, false);
    }
}
