/*
 * Runs a multi-step account-deletion flow inside one content frame. The steps are an information
 * screen, a prepare step, a submit step and a vehicle details screen, each a fragment kept under
 * its own tag. Each show method reuses the fragment that the fragment manager already holds under
 * that tag, or adds a new one, and then wires a new presenter and controller to it. onCreate
 * always shows the information screen first and then rebinds each later step that was restored.
 * The progress overlay and the toolbar's close or back icon are shared state that changes as the
 * steps change.
 */
package com.ralvivia.common.module.user.deleteaccount.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.ralvivia.common.module.user.deleteaccount.view.fragment.DeleteAccountFragment;
import com.ralvivia.common.module.user.deleteaccount.view.fragment.PrepareAccountFragment;
import com.ralvivia.common.module.user.deleteaccount.view.fragment.SubmitDeleteAccountFragment;
import com.ralvivia.common.module.user.vehicleprofile.view.activity.VehicleProfileActivity;
import com.ralvivia.common.module.user.vehicleprofile.view.fragment.VehicleDetailsFragment;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import deleteaccountcontract.DeleteAccountNavigator;
import deleteaccountpresenter.DeleteAccountFragmentPresenterImpl;
import deleteaccountpresenter.PrepareAccountPresenterImpl;
import deleteaccountpresenter.SubmitDeleteAccountPresenterImpl;
import base.BaseActivity;
import vehicledetailspresenter.VehicleDetailsPresenter;
import vehicledetailsview.VehicleDetailsView;
import deleteaccountcontroller.DeleteAccountFragmentController;
import deleteaccountcontroller.PrepareAccountController;
import deleteaccountcontroller.SubmitDeleteAccountController;

public class DeleteAccountActivity extends BaseActivity implements DeleteAccountNavigator
{

    /**
     * Looked up in onCreate, so the null checks in showProgressBar and hideProgressBar only matter
     * for calls made before the layout is set.
     */
    private RelativeLayout progressBar;

    /**
     * App events sent to this activity are ignored.
     */
    @Override
    protected void onAction(Object appEvent, int notificationID)
    {
    }

    /**
     * configure the toolbar
     */
    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar_summary);
        // The toolbar must be the support action bar before any icon change, because
        // showPrepareAccount, showSubmitDeleteAccount and onBackPressed later switch the indicator
        // on this same bar.
        setSupportActionBar(toolbar);
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.close);
            // The cast assumes the toolbar's parent is an AppBarLayout. Setting the scroll flags
            // to 0 pins the toolbar so it does not scroll away with the content.
            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            getSupportActionBar().setTitle(getString(R.string.delete_account));
            params.setScrollFlags(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, because the progress bar and toolbar lookups below
        // search it.
        setContentView(R.layout.activity_delete_account);
        progressBar = findViewById(R.id.vehicle_progress_bar);
        setupToolbar();
        // After recreation the fragment manager has already restored the information fragment and
        // any step on top of it, so these calls only bind new presenters to them.
        showDeleteAccount();
        if (getSupportFragmentManager().findFragmentByTag("PrepareAccountFragment") != null)
        {
            showPrepareAccount();
        }
        if (getSupportFragmentManager().findFragmentByTag("SubmitDeleteAccountFragment") != null)
        {
            showSubmitDeleteAccount();
        }
        // The fragment already exists under this tag, so the null VIN is never passed to
        // newInstance.
        if (getSupportFragmentManager().findFragmentByTag(VehicleProfileActivity.TAG_VEHICLE_DETAILS) != null)
        {
            showVehicleDetails(null);
        }
    }

    public void showDeleteAccount()
    {
        // Looked up by its tag, so a later step on top of it after recreation is not taken for it.
        DeleteAccountFragment deleteAccountFragment = (DeleteAccountFragment)getSupportFragmentManager()
                .findFragmentByTag("DeleteAccountFragment");
        if  (deleteAccountFragment == null)
        {
            deleteAccountFragment = DeleteAccountFragment.newInstance();


            FragmentUtils.addFragment(getSupportFragmentManager(), deleteAccountFragment,
                    R.id.contentFrame, "DeleteAccountFragment");

        }

        // The presenter and controller are created on every call, including after recreation. They
        // are not stored here, so their constructors must do the wiring.
        DeleteAccountFragmentPresenterImpl deleteAccountPresenter =
                new DeleteAccountFragmentPresenterImpl(deleteAccountFragment) ;

        new DeleteAccountFragmentController(deleteAccountPresenter);
    }

    @Override
    public void showSubmitDeleteAccount()
    {
        // Pops the prepare step, and every entry above it, off the back stack before submit is
        // shown, so pressing back from submit does not land on prepare. If no back stack entry has
        // that name, nothing is popped.
        getSupportFragmentManager().popBackStack("PrepareAccountFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        SubmitDeleteAccountFragment submitDeleteAccountFragment = (SubmitDeleteAccountFragment)getSupportFragmentManager()
                .findFragmentByTag("SubmitDeleteAccountFragment");
        if (submitDeleteAccountFragment == null)
        {
            submitDeleteAccountFragment = SubmitDeleteAccountFragment.newInstance();

            FragmentUtils.addFragment(getSupportFragmentManager(), submitDeleteAccountFragment,
                    R.id.contentFrame, "SubmitDeleteAccountFragment");

        }

        SubmitDeleteAccountPresenterImpl submitDeleteAccountPresenter =
                new SubmitDeleteAccountPresenterImpl(submitDeleteAccountFragment) ;

        new SubmitDeleteAccountController(submitDeleteAccountPresenter);
        // getSupportActionBar is used without a null check, so setupToolbar must have installed
        // the toolbar. The back arrow replaces the close icon while a later step is on top.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);

    }

    @Override
    public void showPrepareAccount()
    {
        PrepareAccountFragment prepareAccountFragment = (PrepareAccountFragment)getSupportFragmentManager()
                .findFragmentByTag("PrepareAccountFragment");
        if (prepareAccountFragment == null)
        {
            prepareAccountFragment = PrepareAccountFragment.newInstance();

            FragmentUtils.addFragment(getSupportFragmentManager(), prepareAccountFragment,
                    R.id.contentFrame, "PrepareAccountFragment");

        }

        PrepareAccountPresenterImpl prepareAccountPresenter =
                new PrepareAccountPresenterImpl(prepareAccountFragment) ;

        new PrepareAccountController(prepareAccountPresenter);
        // Same icon swap as in the submit step; onBackPressed restores the close icon when this
        // step is left.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);

    }

    @Override
    public void showProgressBar() {
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgressBar() {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showVehicleDetails(String vin) {
        //Navigate to vehicle details page.
        VehicleDetailsFragment vehicleDetailsFragment =
                (VehicleDetailsFragment)getSupportFragmentManager().findFragmentByTag(VehicleProfileActivity.TAG_VEHICLE_DETAILS);
        if(vehicleDetailsFragment == null) {
            // Reached only when no vehicle details fragment is held under the tag, so this is the
            // only place the VIN is used.
            vehicleDetailsFragment = VehicleDetailsFragment.newInstance(vin, "", true);
            FragmentUtils.addFragment(getSupportFragmentManager(), vehicleDetailsFragment,
                    R.id.contentFrame, VehicleProfileActivity.TAG_VEHICLE_DETAILS);
        }
        // As with the other steps, a new view wrapper and presenter are built around the reused or
        // new fragment on each call.
        VehicleDetailsView vehicleDetailsView = new VehicleDetailsView(vehicleDetailsFragment);
        new VehicleDetailsPresenter(vehicleDetailsView);
    }

    @Override
    public void onBackPressed() {

        // Back handling depends on which fragment AppUtils reports as current.
        Fragment currentFragment = AppUtils.getCurrentFragment(this);
        if (currentFragment != null) {
            if (currentFragment instanceof PrepareAccountFragment || currentFragment instanceof SubmitDeleteAccountFragment) {
            // Leaving prepare or submit goes back toward the information screen, so the close icon
            // is restored before the default back handling pops the step.
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.close);
            super.onBackPressed();
            } else if (currentFragment instanceof VehicleDetailsFragment) {
                    // Vehicle details uses the default back handling and leaves the toolbar icon
                    // as it is.
                    super.onBackPressed();
            } else {
                // With the information screen or any other fragment on top, the activity finishes
                // instead of popping it.
                this.finish();
            }
        } else {
            // With no current fragment, the default back handling applies.
            super.onBackPressed();
        }
    }
}
