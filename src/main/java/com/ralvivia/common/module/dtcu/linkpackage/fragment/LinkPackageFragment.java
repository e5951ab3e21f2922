/*
 * Displays the features of a vehicle's link packages as one flat list, with a footer that shows
 * either an activate-trial button or a data-sharing guide. The host must call setPresenter or
 * attachPresenter before the view is created, because onCreateView asks the presenter for the
 * packages straight away. The VIN and VDU flag come from the arguments built by newInstance.
 * onStart then has the presenter load either the active subscription or the link packages,
 * depending on the session profile. The presenter answers through the view callbacks: refreshView
 * re-reads the VDU and feature-disabled flags and redraws the footer, while showProgress,
 * hideProgress and showError manage the dialogs.
 */
package com.ralvivia.common.module.dtcu.linkpackage.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.ralvivia.common.module.dtcu.complimentrytrial.model.ComplimentaryTrialPackage;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import adapter.LinkFeatureAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import base.ProgressDialogHelper;

import analytics.AnalyticsTracker;

import linkpackage.LinkPackagePresenter;
import linkpackage.LinkPackageView;

import binding.FragmentLinkPackageFeaturesBinding;

import session.AppSession;

public class LinkPackageFragment extends Fragment implements LinkPackageView, View.OnClickListener {

    public static final String TAG = "LinkPackageFragment";
    /**
     * Starts empty; readArguments replaces it with the "VIN" argument, which is null if that key
     * is absent.
     */
    private String vin = "";
    private FragmentLinkPackageFeaturesBinding binding;
    private LinkPackagePresenter presenter;
    /**
     * Set from the "VDU_STATUS" argument at view creation and from the presenter in refreshView.
     * It decides between the trial button plus footer text and the data-sharing guide.
     */
    private boolean vduEnabled;
    /**
     * Changed only by refreshView, so it stays false until the presenter has reported at least
     * once.
     */
    private boolean featureDisabled = false;
    /**
     * Weak reference to the progress dialog helper. It is null when no dialog has been made or
     * after hideProgress has dismissed one.
     */
    private WeakReference progressDialog;

    private void readArguments() {
        if (getArguments() != null) {
            vin = getArguments().getString("VIN");
        }
        // The containsKey check keeps the current value when the key is missing, instead of
        // letting getBoolean reset it to false.
        if (getArguments() != null && getArguments().containsKey("VDU_STATUS")) {
            vduEnabled = getArguments().getBoolean("VDU_STATUS");
        }
    }

    /**
     * False when there is no reference or the dialog has been collected. It is true only for a
     * live dialog that is not on screen.
     */
    private boolean isProgressDialogNotShowing() {
        return progressDialog != null && progressDialog.get() != null && !((ProgressDialogHelper) progressDialog.get()).isShowing();
    }

    /**
     * Runs when OK is tapped on the error alert: it logs the action, closes the dialog, then lets
     * the presenter react.
     */
    private void onErrorOk(DialogInterface dialog, int which) {
        AnalyticsTracker.getInstance().trackErrorAction("tap error response", "Link Features", "Ok", vin,
                AppUtils.getDefaultErrorMessage(getActivity()), "Title Not Provided");
        dialog.dismiss();
        presenter.onErrorDismissed(getActivity(), vin);
    }

    /**
     * Footer states: with the VDU flag on, the footer text is shown and the guide hidden, and the
     * trial button is shown unless the feature is disabled. With the flag off, only the guide is
     * shown.
     */
    private void updateFooter() {
        // The footer format gets three values: the vehicle-link tab title twice, then the app
        // name.
        binding.footerText.setText(String.format(getString(R.string.link_feature_footer_text), getString(R.string.tab_tile_vehicle_link),
                getString(R.string.tab_tile_vehicle_link), getString(R.string.app_name)));
        binding.activateText.setText(getString(R.string.link_activate_text));
        if (vduEnabled) {
            binding.footerText.setVisibility(View.VISIBLE);
            binding.dataSharingGuide.setVisibility(View.GONE);
            if (featureDisabled) {
                binding.activateTrialButton.setVisibility(View.GONE);
            } else {
                binding.activateTrialButton.setVisibility(View.VISIBLE);
            }
        } else {
            binding.activateTrialButton.setVisibility(View.GONE);
            binding.footerText.setVisibility(View.GONE);
            binding.dataSharingGuide.setVisibility(View.VISIBLE);
        }
    }

    public static LinkPackageFragment newInstance(String vin, boolean vduEnabled) {
        LinkPackageFragment fragment = new LinkPackageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("VIN", vin);
        bundle.putBoolean("VDU_STATUS", vduEnabled);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void attachPresenter(LinkPackagePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Does nothing when the fragment has no activity, so a late presenter callback after detach is
     * dropped.
     */
    @Override
    public void showError() {
        if (getActivity() != null) {
            AnalyticsTracker.getInstance().trackError("error", "Link Features", AppUtils.getDefaultErrorMessage(getActivity()), "Title Not Provided", vin);
            // The second button has an empty label and no listener, so only OK leads to onErrorOk.
            new AppUtils.AlertDialogBuilder(getActivity()).showWithTwoButtons("", AppUtils.getDefaultErrorMessage(getActivity()),
                    getString(R.string.schedule_climate_ok), "", (dialog, which) -> onErrorOk(dialog, which), null);
        }
    }

    @Override
    public void hideProgress() {
        // After a dismiss the reference is cleared, which lets the next showProgress create a
        // fresh dialog.
        if (progressDialog != null && progressDialog.get() != null && ((ProgressDialogHelper) progressDialog.get()).isShowing()) {
            ((ProgressDialogHelper) progressDialog.get()).dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void showProgress() {
        // Java binds && before ||, so this reads as (activity present and no dialog yet) or (a
        // live dialog exists but is hidden). In the second case a new dialog replaces the
        // reference.
        if (getActivity() != null && progressDialog == null || isProgressDialogNotShowing()) {
            progressDialog = new WeakReference(ProgressDialogHelper.create(new WeakReference(getActivity()), R.style.ProgressDialogStyle)
                    .setCancelable(false).setCanceledOnTouchOutside(false).show());
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored until a presenter is attached.
        if (presenter != null) {
            if (view.getId() == R.id.btn_activate_trial) {
                this.presenter.onActivateTrial(this.vin);
                AnalyticsTracker.getInstance().trackAction("tap activate", "Link Features", this.vin);
            } else if (view.getId() == R.id.enable_vehicle_data_sharing_guide) {
                this.presenter.openDataSharingGuide(this.getActivity(), this.vin);
                AnalyticsTracker.getInstance().trackAction("tap how to enable data sharing guide", "Link Features", this.vin);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_link_package_features, container, false);
        readArguments();
        // All packages' feature items are merged into one list for the adapter. If the presenter
        // returns null, no adapter is set.
        List<ComplimentaryTrialPackage> packagesFeatures = presenter.getPackages(vin);
        if (packagesFeatures != null) {
            List linkFeatures = new ArrayList<>();
            for (ComplimentaryTrialPackage featurePackage : packagesFeatures) {
                linkFeatures.addAll(featurePackage.getFeatureListItems());
            }
            binding.featureList.setAdapter(new LinkFeatureAdapter(linkFeatures, getActivity()));
        }
        // At this point the footer uses the argument's VDU flag and featureDisabled as last set;
        // refreshView corrects both later.
        updateFooter();
        binding.activateTrialButton.setOnClickListener(this);
        binding.dataSharingGuide.setOnClickListener(this);
        AnalyticsTracker.getInstance().trackScreenView("view link features", "Link Features", vin);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Whether the profile has completed the VAV step for link features decides which load the
        // presenter starts on each start.
        if (AppSession.getInstance().getProfile().isVAVCompletedForLinkFeature()) {
            presenter.loadActiveSubscription(vin);
        } else {
            presenter.loadLinkPackages(vin);
        }
    }

    @Override
    public void setPresenter(Object presenter) {
        // The cast throws if the object is not a LinkPackagePresenter.
        attachPresenter((LinkPackagePresenter) presenter);
    }

    @Override
    public void refreshView() {
        // Before a presenter is attached the call does nothing, and the footer keeps its current
        // state.
        if (presenter != null) {
            vduEnabled = presenter.isVduEnabled(vin);
            featureDisabled = presenter.isFeatureDisabled(vin);
            updateFooter();
        }
    }
}
