/*
 * Shows the subscription terms and conditions fragment under a fixed toolbar. It reads status, VIN
 * and program name from the intent, passes them to the fragment through newInstance and wires a
 * presenter around the fragment through TermsModule and TermsPresenterModule.
 */
package module.subscription.termsandconditions.view.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import module.subscription.termsandconditions.view.fragment.SubscriptionTermsAndConditionsFragment;

import termsmodule.TermsModule;

import termspresentermodule.TermsPresenterModule;

/**
 * Activity to display the subscription terms and conditions
 */
public class SubscriptionTermsAndConditionsActivity extends BaseActivity {
    private String vinNumber;
    private String subscriptionStatus;
    private String programName;
    /**
     * Initialize ToolBar for Activity
     */
    private void setupToolbar(Toolbar toolbar) {
        if (toolbar != null && getSupportActionBar() != null) {
            // The cast requires the toolbar's parent to be an AppBarLayout; zero scroll flags keep
            // the toolbar fixed while content scrolls.
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            getSupportActionBar().setTitle(getString(R.string.subscription_tac_link));
            params.setScrollFlags(0);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptiontermsandconditions);
        Toolbar toolbar = findViewById(R.id.toolbar_subscriptions_terms);
        // Must run before setupToolbar, which otherwise finds getSupportActionBar null and changes
        // nothing.
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);
        setupFragment();
    }

    /**
     * Method to read passed data from previous activity/fragment
     */
    private void readIntentExtras() {
        // Unlike the PIN activity, fields stay null when an extra is missing.
        if (getIntent() != null && getIntent().hasExtra("key_intent_opt_aubscription_status")) {
            subscriptionStatus = getIntent().getStringExtra("key_intent_opt_aubscription_status");
        }
        if (getIntent() != null && getIntent().hasExtra("vin_number")) {
            vinNumber  = getIntent().getStringExtra("vin_number");
        }

        if (getIntent() != null && getIntent().hasExtra("key_intent_program_name")) {
            programName = getIntent().getStringExtra("key_intent_program_name");
        }

    }

    @Override
    protected void onAction(@Nullable Object data, int action) {
    }


    public void setupFragment() {
        readIntentExtras();
        // Looking up by container id reuses a fragment restored after recreation instead of adding
        // another.
        SubscriptionTermsAndConditionsFragment mainFragment =
                (SubscriptionTermsAndConditionsFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrameSubscriptionTerms);

        if (mainFragment == null) {
            // Argument order here is status, VIN, program, which differs from
            // PinVerificationFragment.newInstance.
            mainFragment = SubscriptionTermsAndConditionsFragment.newInstance(subscriptionStatus, vinNumber, programName);
            FragmentUtils.addFragment(getSupportFragmentManager(), mainFragment, R.id.contentFrameSubscriptionTerms);
        }

        // Rebuilt on every onCreate, including when the fragment was restored.
        TermsModule mainModule = new TermsModule(mainFragment);
        new TermsPresenterModule(mainModule);
    }

}
