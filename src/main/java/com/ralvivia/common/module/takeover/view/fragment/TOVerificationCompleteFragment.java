/*
 * Shows the screen that confirms a verification is complete, with a single continue button. A tap
 * on it passes the stored VIN to the presenter's continueWithVin, and nothing happens if no
 * presenter is attached. The presenter drives the progress and network-error callbacks, and the
 * dialog is held weakly and reused while it is showing.
 */
package com.ralvivia.common.module.takeover.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.lang.ref.WeakReference;

import base.ProgressDialogHelper;

import z60.TakeOverVerificationCompletePresenter;
import z60.TakeOverVerificationCompleteView;

public class TOVerificationCompleteFragment extends Fragment implements TakeOverVerificationCompleteView {

    /**
     * Set only by newInstance as a plain field, not in the arguments bundle, so a fragment
     * recreated by the system has it as null.
     */
    private String vin;
    private TakeOverVerificationCompletePresenter presenter;
    private WeakReference progressDialog;

    /**
     * True only when a tracked dialog still exists and is not showing, which allows showProgress
     * to create a new one.
     */
    private boolean isProgressHidden(){
        return ( this.progressDialog != null && this.progressDialog.get() != null &&
                !((ProgressDialogHelper) this.progressDialog.get()).isShowing());
    }

    private void onContinueClicked(View v){
        // Without a presenter the click is ignored.
        if(this.presenter == null){
            return;
        } else {
            this.presenter.continueWithVin(vin);
        }
    }

    public static TOVerificationCompleteFragment newInstance(String vin) {
        TOVerificationCompleteFragment takeOverVerificationFragment = new TOVerificationCompleteFragment();
        takeOverVerificationFragment.vin = vin;
        return takeOverVerificationFragment;
    }

    public void attachPresenter(TakeOverVerificationCompletePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress() {
        Activity activity = getActivity();
        if(activity != null){
            // Creates a dialog only when none is tracked or the tracked one is hidden, which
            // avoids stacking dialogs.
            if(this.progressDialog == null || isProgressHidden()){
                this.progressDialog = new WeakReference(ProgressDialogHelper
                        .create(new WeakReference<>(getActivity()), R.style.ProgressDialogStyle)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .show());
            }
        }
    }

    @Override
    public void hideProgress() {
        if( this.progressDialog != null && this.progressDialog.get() != null &&
                ((ProgressDialogHelper) this.progressDialog.get()).isShowing() ){
            ((ProgressDialogHelper) this.progressDialog.get()).dismiss();
            // Clearing the reference lets a later showProgress create a fresh dialog.
            this.progressDialog = null;
        }
    }

    @Override
    public void showNetworkError() {
        Activity activity = getActivity();
        if (activity != null ){
            // This screen uses the host-not-found text rather than the generic network text shown
            // by the PIN and terms fragments.
            AppUtils.showAlertDialog(getActivity(), getString(R.string.unable_label),
                    getString(R.string.host_not_found));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_takeover_verificationcomplete,
                container, false);

        Button continueButton = rootView.findViewById(R.id.btn_continue);

        continueButton.setOnClickListener((v) -> onContinueClicked(v));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter may be absent, so start and stop are guarded.
        if(this.presenter != null){
            this.presenter.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(this.presenter != null){
            this.presenter.stop();
        }
    }

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((TakeOverVerificationCompletePresenter) presenter);
    }
}
