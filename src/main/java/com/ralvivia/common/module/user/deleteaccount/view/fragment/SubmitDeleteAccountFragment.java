/*
 * The delete button forwards to SubmitDeleteAccountPresenterImpl. The presenter then calls
 * showAccountDeleted, whose dialog finishes the hosting activity when the user presses OK.
 */
package com.ralvivia.common.module.user.deleteaccount.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import deleteaccountpresenter.SubmitDeleteAccountPresenterImpl;
import mvp.TncView;

/**
 * The last step: deleting the account, then closing the flow.
 */
public class SubmitDeleteAccountFragment extends Fragment implements TncView {
    private SubmitDeleteAccountPresenterImpl presenter;

    public static SubmitDeleteAccountFragment newInstance() {
        return new SubmitDeleteAccountFragment();
    }

    @Override
    public void setPresenter(Object presenter) {
        // Any other presenter type fails this cast with a ClassCastException.
        this.presenter = (SubmitDeleteAccountPresenterImpl) presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_delete_account, container, false);
        view.findViewById(R.id.btn_delete_account).setOnClickListener(v -> presenter.onDeleteClicked());
        return view;
    }

    /** The account is marked for deletion; OK closes the flow. */
    public void showAccountDeleted() {
        // Skipped when the fragment is no longer attached, for example when the answer arrives
        // after the user has left; getString would throw there.
        if (getActivity() != null) {
            AppUtils.showAlertDialogWithListener(getActivity(), getString(R.string.delete_account),
                    getString(R.string.account_marked_for_deletion), (dialog, which) -> requireActivity().finish());
        }
    }
}
