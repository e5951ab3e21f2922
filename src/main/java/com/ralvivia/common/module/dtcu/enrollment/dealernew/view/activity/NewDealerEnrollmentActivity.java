/*
 * Runs the postal-code step of dealer enrollment. onCreate reads the VIN, token, telematics
 * platform and enrollment type from the launching intent, sets up the toolbar, then adds or reuses
 * the zip fragment under a fixed tag and wires a presenter and interactor to it. The toolbar's
 * next item starts dimmed and disabled, setNextEnabled toggles it, and taps on it are forwarded to
 * the fragment's onNextClicked. Back and the toolbar close button both leave through
 * DealerNavigator.exit.
 */
package com.ralvivia.common.module.dtcu.enrollment.dealernew.view.activity;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.dtcu.enrollment.dealernew.interactor.DealerEnrollmentInteractor;
import com.ralvivia.common.module.dtcu.enrollment.dealernew.interactor.DealerEnrollmentView;
import com.ralvivia.common.module.dtcu.enrollment.dealernew.view.fragment.NewDealerEnrollmentZipFragment;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import presenter.EnrollmentZipPresenter;
import navigation.DealerNavigator;
import registry.VehicleRegistry;
import androidx.core.content.ContextCompat;
import base.BaseActivity;
import helper.FeatureToggles;

public class NewDealerEnrollmentActivity extends BaseActivity implements DealerEnrollmentView {

    /**
     * Comes from the "VIN" extra and stays null if that extra is absent. It is passed to the
     * fragment and also checked in onStart for the enrollment-source toggle.
     */
    private String vin;

    /**
     * Stays null until onCreateOptionsMenu runs, which is why resetNextItem and setNextEnabled
     * check it before use.
     */
    private MenuItem nextMenuItem;

    private NewDealerEnrollmentZipFragment zipFragment;

    /**
     * These reach the fragment only through newInstance, so they matter only when the fragment is
     * created for the first time.
     */
    private String token;
    private String telematicsPlatform;
    private String enrollmentType;

    @Override
    protected void onAction(Object data, int id) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DealerNavigator.exit(this, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dealer_enrollment_layout);
        // This must run before showZipFragment, because a new fragment is built from these fields.
        readIntentExtras();
        setUpToolbar();
        showZipFragment(vin);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pin_creation, menu);
        nextMenuItem = menu.findItem(R.id.action_next);
        // An alpha of 50 out of 255 gives the dimmed look, the same value setNextEnabled(false)
        // uses.
        nextMenuItem.getIcon().setAlpha(50);
        nextMenuItem.setEnabled(false);
        // The menu is rebuilt disabled each time, so the fragment is asked to restore the real
        // button state. This relies on zipFragment having been set in onCreate.
        zipFragment.updateNextButtonState();
        nextMenuItem.getIcon().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(NewDealerEnrollmentActivity.this, R.color.add_vehicle_tickmark_color), PorterDuff.Mode.MULTIPLY));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            DealerNavigator.exit(this, false);
        } else if (itemId == R.id.action_next) {
            // The fragment is looked up again by tag so the tap reaches the instance that is
            // attached now. The tap is ignored unless that fragment is added and visible.
            zipFragment = (NewDealerEnrollmentZipFragment) getSupportFragmentManager().findFragmentByTag("new_dealer_enroll_enter_zip_fragment");
            if (zipFragment != null && zipFragment.isAdded() && zipFragment.isVisible()) {
                zipFragment.onNextClicked();
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This rebuilds the menu, which resets the next item to disabled, and
        // updateNextButtonState then syncs it again.
        invalidateOptionsMenu();
        if (zipFragment != null) {
            zipFragment.updateNextButtonState();
        }
    }

    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_header);
        configureToolbar(toolbar);
    }


    private void configureToolbar(Toolbar toolbar) {
        if (toolbar != null) {
            AppUtils.setUpToolbar(this, toolbar, R.drawable.ic_close_new, getString(R.string.smart_charge_enrolment_postal_code),
                    AppUtils.getToolbarTitleColor());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The vehicle is tagged with the "DEALER" source only when the toggle is on for this VIN,
        // and this runs on every start.
        if (FeatureToggles.isEnrollmentSourceEnabled(vin)) {
            VehicleRegistry.getInstance().setEnrollmentSource(vin, "DEALER");
        }
    }

    public void showZipFragment(String vin) {
        resetNextItem();
        // Reusing a fragment found by tag avoids adding a second copy, for example after the
        // activity is recreated. A new presenter and interactor are wired on every call either
        // way.
        zipFragment = (NewDealerEnrollmentZipFragment) getSupportFragmentManager().findFragmentByTag("new_dealer_enroll_enter_zip_fragment");
        if (zipFragment == null) {
            zipFragment = NewDealerEnrollmentZipFragment.newInstance(vin, token, telematicsPlatform, enrollmentType);
            FragmentUtils.addFragment(getSupportFragmentManager(), zipFragment, R.id.contentSetupFrame,
                    "new_dealer_enroll_enter_zip_fragment");
        }
        EnrollmentZipPresenter presenter = new EnrollmentZipPresenter(zipFragment);
        // The interactor is not stored here.
        new DealerEnrollmentInteractor(presenter);
    }

    public void resetNextItem() {
        if (nextMenuItem != null) {
            nextMenuItem.setVisible(true);
            nextMenuItem.setEnabled(false);
        }
    }

    private void readIntentExtras() {
        // Each field is set only if its extra exists. Missing ones stay null and are passed to the
        // fragment as null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("VIN")) {
                vin = getIntent().getExtras().getString("VIN");
            }
            if (getIntent().hasExtra("token")) {
                token = getIntent().getExtras().getString("token");
            }
            if (getIntent().hasExtra("Bev3EOTelematicsPlatform")) {
                telematicsPlatform = getIntent().getExtras().getString("Bev3EOTelematicsPlatform");
            }
            if (getIntent().hasExtra("Bev3EOEnrollmentType")) {
                enrollmentType = getIntent().getExtras().getString("Bev3EOEnrollmentType");
            }
        }
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        if (null != nextMenuItem) {
            // Enabled shows the icon at full opacity (255), disabled dims it to 50.
            nextMenuItem.getIcon().setAlpha(enabled ? 255 : 50);
            nextMenuItem.setEnabled(enabled);
        }
    }
}
