/*
 * Hosts the PIN entry fragment under a toolbar and copies the intent's subscription status, VIN
 * and program name into that fragment's arguments. A PinVerificationModule wraps the fragment, and
 * one of two presenters is built around it depending on whether the intent carries
 * EXTRA_RESULT_PIN; the activity keeps no reference to either presenter. The fragment reports PIN
 * validity back through setNextEnabled, which dims or enables the toolbar's next action. Tapping
 * next asks the visible fragment to submit the PIN.
 */
package module.subscription.pinverification.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import callbacks.PinCallback;

import module.subscription.pinverification.view.fragment.PinVerificationFragment;

import pinmodule.PinVerificationModule;

import pinpresentermodule.PinResultPresenter;
import pinpresentermodule.PinVerificationPresenterModule;

/**
 * Activity to confirm the PIN which is already known
 */
public class PinVerificationActivity extends BaseActivity implements PinCallback {
  /** Names the result extra that a checked PIN is handed back in, instead of changing a subscription. */
  public static final String EXTRA_RESULT_PIN = "key_intent_result_pin";
  private MenuItem nextMenuItem;
  PinVerificationFragment pinFragment;

  /**
   * Initialize ToolBar for Activity
   */
  private void setupToolbar() {
    Toolbar toolbar = findViewById(R.id.toolbar_create_pin);
    setSupportActionBar(toolbar);

    if (toolbar != null && getSupportActionBar() != null) {
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
      getSupportActionBar().setTitle(getString(R.string.enter_pin_label));
    }
  }


  @Override
  public void onBackPressed() {
    // With exactly one back-stack entry this calls exitFlow instead of finishing; any other count
    // finishes the activity directly.
    if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
      exitFlow();
    } else {
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pinverification);
    setupToolbar();
    setupFragment();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.menu_pin_creation, menu);
    nextMenuItem = menu.findItem(R.id.action_next);
    // 50 of 255 alpha draws the icon dimmed; it stays disabled until the fragment reports a valid
    // PIN through setNextEnabled.
    nextMenuItem.getIcon().setAlpha(50);
    nextMenuItem.setEnabled(false);
    super.onCreateOptionsMenu(menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    final int id = item.getItemId();

    // Home runs exitFlow and then always finishes, unlike back, which does one or the other.
    if (id == android.R.id.home) {
      exitFlow();
      finish();
    } else if (id == R.id.action_next) {
      // Looked up by the same tag that setupFragment adds it with; the PIN is submitted only while
      // the fragment is added and visible.
      pinFragment =
          (PinVerificationFragment) getSupportFragmentManager().findFragmentByTag("pinverificationfragment");
      if (pinFragment != null && pinFragment.isAdded() && pinFragment.isVisible()) {
        pinFragment.submitPin();
      }
    }
    return true;
  }
  @Override
  protected void onAction(@Nullable Object data, int action) {}

  /**
   * initialize the view with the passed data and input fields
   */
  public void setupFragment() {
    // Missing extras default to empty strings rather than null; the fragment's submitPin returns
    // without sending when any of them is empty.
    String subscriptionStatus = "";
    String vinNumber = "";
    String programName = "";

    if (getIntent() != null && getIntent().hasExtra("key_intent_opt_aubscription_status")) {
      subscriptionStatus = getIntent().getStringExtra("key_intent_opt_aubscription_status");
    }

    if (getIntent() != null && getIntent().hasExtra("vin_number")) vinNumber = getIntent().getStringExtra("vin_number");
    if (getIntent() != null && getIntent().hasExtra("key_intent_program_name"))
      programName = getIntent().getStringExtra("key_intent_program_name");
    // Looking up by container id finds a fragment restored after recreation, so a second one is
    // not added on top of it.
    pinFragment = (PinVerificationFragment) getSupportFragmentManager().findFragmentById(R.id.createPinContentFrame);

    if (pinFragment == null) {
      pinFragment = PinVerificationFragment.newInstance(vinNumber, subscriptionStatus,programName);
      FragmentUtils.addFragment(getSupportFragmentManager(), pinFragment, R.id.createPinContentFrame, "pinverificationfragment");
    }

    // The module and presenter are rebuilt on every onCreate, including after recreation with a
    // restored fragment.
    PinVerificationModule pinVerificationModule = new PinVerificationModule(pinFragment);
    if (getIntent().hasExtra(EXTRA_RESULT_PIN)) {
      new PinResultPresenter(pinVerificationModule, this, getIntent().getStringExtra(EXTRA_RESULT_PIN));
    } else {
      new PinVerificationPresenterModule(pinVerificationModule);
    }

  }

  @Override
  public void setNextEnabled(boolean isActive) {
    // The menu item is null until onCreateOptionsMenu runs, so validity changes reported before
    // then are dropped.
    if (nextMenuItem != null) {
      nextMenuItem.getIcon().setAlpha(isActive ? 255 : 50);
      nextMenuItem.setEnabled(isActive);
    }
  }

  @Override
  public void onError(String msg) {

  }

}
