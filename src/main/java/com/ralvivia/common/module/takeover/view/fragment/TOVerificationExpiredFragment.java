/*
 * Shows the screen for an expired verification, with a button that restarts authorization. When
 * the host is a TakeOverActivity and the app is in the foreground, the tap goes straight to the
 * navigator. Otherwise an EventBus TakeOverLaunchStepEvent with step "1" is posted so another
 * listener can continue the flow. The presenter is optional and is started and stopped with the
 * fragment.
 */
package com.ralvivia.common.module.takeover.view.fragment;

import a70.TakeOverNavigator;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.callbacks.events.TakeOverLaunchStepEvent;
import com.ralvivia.common.module.takeover.view.activity.TakeOverActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import org.greenrobot.eventbus.EventBus;

import z60.TakeOverVerificationExpiredPresenter;
import z60.TakeOverVerificationExpiredView;

public class TOVerificationExpiredFragment extends Fragment implements
        TakeOverVerificationExpiredView {

    private TakeOverVerificationExpiredPresenter presenter;
    /**
     * Set in onAttach only for a TakeOverActivity host; stays null otherwise, which sends clicks
     * to the EventBus path.
     */
    private TakeOverNavigator mTakeOverNavigator;

    private void onBeginAuthorizationClicked(View v){
        // A background app or a missing navigator both lead to the event instead of a direct call.
        if(mTakeOverNavigator != null && HondaApplication.getInstance().isAppInForeground()){
            mTakeOverNavigator.startAuthorization();
        } else {
            EventBus.getDefault().post(new TakeOverLaunchStepEvent("1","",""));
        }

    }

    public static TOVerificationExpiredFragment newInstance(){
        return new TOVerificationExpiredFragment();
    }

    public void attachPresenter(TakeOverVerificationExpiredPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A failed cast is logged and leaves the navigator null rather than crashing attach.
        if(context instanceof TakeOverActivity){
            try {
                mTakeOverNavigator = (TakeOverNavigator) context;
            } catch (ClassCastException cce){
                AppUtils.logException(cce);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_takeover_verificationexpired,
                container, false);

        Button beginAuthorizationButton = rootView.findViewById(R.id
                .btn_begin_authorization);

        // The click is routed to onBeginAuthorizationClicked, which chooses between the navigator
        // and the event.
        beginAuthorizationButton.setOnClickListener((v) -> onBeginAuthorizationClicked(v));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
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
        // Any object other than a TakeOverVerificationExpiredPresenter makes this cast throw a
        // ClassCastException.
        attachPresenter((TakeOverVerificationExpiredPresenter) presenter);
    }
}
