/*
 * Hosts the PIN-creation screen. It reads the call type, caller and vehicle identifier from the
 * launching intent, using the selected vehicle's identifier when none is given. It styles a
 * collapsing header from the call type, then adds or reuses the CreatePinFragment in its content
 * frame and builds a presenter around a view wrapper of that fragment. Back navigation finishes
 * the activity, clears and pops the fragment, or returns to the dashboard. readIntentExtras must
 * run before setupActionBar and showCreatePinFragment, because both read the fields it fills.
 */
package com.ralvivia.common.module.updatepin.createpin.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.module.dashboard.dashboardhelpers.DashboardHelper;
import com.ralvivia.common.module.dashboard.view.activity.DashBoardActivity;
import com.ralvivia.common.module.updatepin.createpin.view.fragment.CreatePinFragment;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import java.util.Objects;

import base.BaseActivity;

import viewcompat.ViewUtils;

import pinview.CreatePinViewWrapper;
import pinpresenter.CreatePinPresenterImpl;
import androidx.core.content.ContextCompat;

/**
 * An Activity for user to create pin.
 */
public class CreatePinActivity extends BaseActivity {

    /**
     * App bar whose expanded state and drag behaviour applyHeaderStyle switches together.
     */
    private AppBarLayout appBar;

    private CollapsingToolbarLayout collapsingToolbar;

    private NestedScrollView scrollView;

    private Toolbar headerToolbar;

    /**
     * Value of the "pagecalltype" extra; empty or "UpdatePIN" (any case) gives the collapsed
     * header style, and any other value gives the expanded one.
     */
    private String pageCallType;

    /**
     * Value of the "pagecallfrom" extra, read only by onBackPressed to choose a plain finish.
     */
    private String pageCallFrom;

    /**
     * Vehicle identifier from the "VIN" extra, or the selected vehicle's when the extra is absent
     * or empty; it is passed on to the fragment.
     */
    private String vin;

    @Override
    protected void onAction(final Object data, final int event) {

    }

    /**
     * Pop CreatePinFragment from back stack.
     */
    private void popCreatePinFragment() {
        // Looks the fragment up by the same simple-class-name tag used when showCreatePinFragment
        // adds it; if nothing carries that tag, the dashboard is shown instead.
        if (getSupportFragmentManager().findFragmentByTag(CreatePinFragment.class.getSimpleName()) instanceof CreatePinFragment) {
            CreatePinFragment createPinFragment = (CreatePinFragment) getSupportFragmentManager().findFragmentByTag(CreatePinFragment.class.getSimpleName());
            // Clearing first means the entered digits and rule indicators do not survive the pop.
            if (createPinFragment != null)
                createPinFragment.clearPin();
            getSupportFragmentManager().popBackStack();
        } else {
            navigateToDashboard();
        }
    }

    /**
     * Finishes the activity and goes to dashboard.
     */
    private void navigateToDashboard() {
        Intent intent = new Intent(CreatePinActivity.this, DashBoardActivity.class);
        // REORDER_TO_FRONT brings a dashboard already in the task forward instead of stacking a
        // new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        // The launch state is set before finishAffinity so the dashboard can read it when it comes
        // forward.
        DashboardHelper.setDashboardLaunchState("gtc_success");
        // finishAffinity finishes this activity and the ones below it that share its affinity.
        finishAffinity();
    }

    /**
     * Method to apply the header UI style for the expanded or collapsed state.
     *
     * @param isExpanded - either the toolbar expanded or not
     */
    private void applyHeaderStyle(boolean isExpanded) {
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws if there is no action bar; setupActionBar only calls this after
        // checking that one exists. Expanded uses the cross icon, collapsed uses the back arrow.
        Objects.requireNonNull(actionBar).setHomeAsUpIndicator(isExpanded ? R.drawable.cross_cancel_icon : R.drawable.backicon);
        appBar.setExpanded(isExpanded);
        headerToolbar.setBackgroundColor(ContextCompat.getColor(this, isExpanded ? R.color.get_started_header : R.color.webview_actionbar_primary_color));
        headerToolbar.setTitleTextColor(ContextCompat.getColor(this, isExpanded ? R.color.notification_name_text_color : com.att.iot.retail.sdk.R.color.white));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, isExpanded ? R.color.notification_name_text_color : com.att.iot.retail.sdk.R.color.white));
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, isExpanded ? R.color.notification_name_text_color : com.att.iot.retail.sdk.R.color.white));
        // Nested scrolling and dragging are both tied to isExpanded, so a collapsed header cannot
        // be scrolled or dragged open.
        ViewUtils.setNestedScrollingEnabled(scrollView, isExpanded);
        setAppBarDraggable(isExpanded);
    }

    /**
     * @param isDraggable - generally this method will disable the expand or collapse behavior on the appBarLayout when set false,
     *                    otherwise in normal state always the appBarLayout will collapse or expand.
     */
    private void setAppBarDraggable(boolean isDraggable) {
        // The cast assumes the app bar sits directly in a CoordinatorLayout; other parent layouts
        // would throw ClassCastException here.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        // Installs a default Behavior when none is present, so the drag callback below always has
        // an object to attach to.
        if (layoutParams.getBehavior() == null) {
            layoutParams.setBehavior(new AppBarLayout.Behavior());
        }
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        // Each call replaces the previous callback; the lambda captures isDraggable as it was at
        // that call.
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return isDraggable;
            }
        });
    }

    /**
     * Setup actionbar
     *
     * @param toolbar toolbar
     */
    private void setupActionBar(Toolbar toolbar) {
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.create_pin));
            // For example, "Enrollment" gives the expanded style, while null or "updatepin" gives
            // the collapsed style.
            applyHeaderStyle(!TextUtils.isEmpty(this.pageCallType) && !"UpdatePIN".equalsIgnoreCase(this.pageCallType));
        }
    }

    @Override
    public void onBackPressed() {

        // This caller value skips all fragment handling and simply finishes back to the previous
        // screen.
        if (!TextUtils.isEmpty(this.pageCallFrom) && "Online Store Manage Features".equalsIgnoreCase(this.pageCallFrom)) {
            finish();
        } else if (AppConstants.ENROLLMENT_API_FAILURE) {
            // The static flag is reset on first use, so the next back press follows the normal
            // branches. With an empty back stack this press does nothing.
            AppConstants.ENROLLMENT_API_FAILURE = false;
            if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                popCreatePinFragment();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            popCreatePinFragment();
        } else {
            navigateToDashboard();
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createpin);
        // Extras are read before setupActionBar, because its style choice depends on pageCallType.
        readIntentExtras();
        headerToolbar = findViewById(R.id.toolbar_header);
        scrollView = findViewById(R.id.nestedScrollView);
        appBar = findViewById(R.id.appBarLayout);
        collapsingToolbar = findViewById(R.id.collapsingToolbarLayout);
        // The toolbar must be set as the action bar first; setupActionBar does nothing while
        // getSupportActionBar is null.
        setSupportActionBar(headerToolbar);
        setupActionBar(headerToolbar);
        showCreatePinFragment();
    }

    public void showCreatePinFragment() {
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // instead of added twice; a new presenter is still built on every call.
        CreatePinFragment createPinFrag = (CreatePinFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrameCreatePin);
        if (createPinFrag == null) {
            createPinFrag = CreatePinFragment.newInstance(pageCallType,vin);
            FragmentUtils.addFragment(getSupportFragmentManager(), createPinFrag, R.id.contentFrameCreatePin, CreatePinFragment.class.getSimpleName());
        }
        CreatePinViewWrapper createPinViewWrapper = new CreatePinViewWrapper(createPinFrag);
        new CreatePinPresenterImpl(createPinViewWrapper);
    }

    /**
     * Read values from intent.
     */
    public void readIntentExtras() {
        Intent intent = getIntent();
        if (getIntent() != null && getIntent().hasExtra("pagecalltype")) {
            this.pageCallType = intent.getStringExtra("pagecalltype");
        }
        if (getIntent() != null && getIntent().hasExtra("pagecallfrom")) {
            this.pageCallFrom = intent.getStringExtra("pagecallfrom");
        }
        if (getIntent() != null && intent.hasExtra("VIN"))
            this.vin = intent.getStringExtra("VIN");

        // Covers both a missing and an empty "VIN" extra.
        if (TextUtils.isEmpty(this.vin)) {
            vin = AppUtils.getSelectedVehicle().getVIN();
        }
    }

}
