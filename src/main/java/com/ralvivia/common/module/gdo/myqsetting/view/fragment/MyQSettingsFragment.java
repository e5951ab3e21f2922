/*
 * Shows two connected-garage settings rows and hands each tap to the presenter: one opens the
 * connected devices, the other the About page. The presenter comes in through setPresenter and has
 * to be set before any row is tapped.
 */
package com.ralvivia.common.module.gdo.myqsetting.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralvivia.hondalink.connect.R;

import mvp.TncView;
import presenter.MyQPresenter;

/**
 * Connected-garage settings: the connected devices and About.
 */
public class MyQSettingsFragment extends Fragment implements TncView {
    private MyQPresenter presenter;

    /** The extras are the opening screen's (e.g. reload the settings). */
    public static MyQSettingsFragment newInstance(Bundle extras) {
        MyQSettingsFragment fragment = new MyQSettingsFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void setPresenter(Object presenter) {
        // A presenter of any other type than MyQPresenter throws ClassCastException here.
        this.presenter = (MyQPresenter) presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myq_settings, container, false);
        // The host activity must be an AppCompatActivity for this cast to hold.
        view.findViewById(R.id.tv_connected_devices).setOnClickListener(v ->
                presenter.openConnectedDevices((AppCompatActivity) requireActivity()));
        view.findViewById(R.id.tv_about_garage).setOnClickListener(v -> presenter.openAbout(requireActivity()));
        return view;
    }
}
