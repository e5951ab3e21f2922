/*
 * Shows a single text given at creation. newInstance stores it under the "message" argument, and
 * onCreateView reads it back into the completion text view.
 */
package com.ralvivia.common.module.enrollment.fasttrackenrollment.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralvivia.hondalink.connect.R;

/**
 * The end of the fast-track set-up: the message that the PIN step leaves.
 */
public class FastTrackSetUpCompletionFragment extends Fragment {

    public static FastTrackSetUpCompletionFragment newInstance(String message) {
        FastTrackSetUpCompletionFragment fragment = new FastTrackSetUpCompletionFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreateView reads. A null message is stored as is and shows
        // as empty text.
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Made without newInstance, the fragment has no arguments, and requireArguments here throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_up_completion, container, false);
        ((TextView) view.findViewById(R.id.tv_completion_message)).setText(requireArguments().getString("message"));
        return view;
    }
}
