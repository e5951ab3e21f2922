/*
 * Hosts the SSO web view fragment for the subscription store, passing it the intent extras. A
 * toolbar with a close icon and a formatted title sits above it. The fragment is reused by its TAG
 * when present, and a new presenter with a fresh view wrapper is created on each show. The options
 * menu shows a fully opaque, enabled next action.
 */
package com.ralvivia.common.module.dtcu.onlinestore.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.MyGarageSSOWebViewFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import views.MyGarageSSOView;
import presenters.MyGarageSSOPresenter;

public class MyGarageSSOWebViewActivity extends BaseActivity {

    /**
     * Null when the intent has no extras, in which case the fragment is created from null.
     */
    private Bundle args;

    @Override
    protected void onAction(Object data, int action) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygarage_sso);
        // The toolbar is set up before the fragment so the action bar exists when the fragment
        // starts.
        setupToolbar();
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                args = getIntent().getExtras();
            }
        }
        showWebViewFragment();
    }

    /**
     * Alpha 255 makes the next icon fully opaque, and the item is made visible and enabled every
     * time the menu is built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pin_creation, menu);
        MenuItem item = menu.findItem(R.id.action_next);
        item.getIcon().setAlpha(255);
        item.setVisible(true);
        item.setEnabled(true);
        super.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void showWebViewFragment() {
        MyGarageSSOWebViewFragment myGarageSSOWebViewFragment = (MyGarageSSOWebViewFragment) getSupportFragmentManager().findFragmentByTag(MyGarageSSOWebViewFragment.TAG);
        if (myGarageSSOWebViewFragment == null) {
            myGarageSSOWebViewFragment = MyGarageSSOWebViewFragment.newInstance(args);
            FragmentUtils.addFragment(getSupportFragmentManager(), myGarageSSOWebViewFragment, R.id.contentFrameMyGarageSSO,
                    MyGarageSSOWebViewFragment.TAG);
        }
        // The presenter is wired to whichever fragment instance is now in place, found or new.
        new MyGarageSSOPresenter(new MyGarageSSOView(myGarageSSOWebViewFragment));
    }
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_summary);
        setSupportActionBar(toolbar);
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // The up indicator is a close icon instead of a back arrow.
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.close);
            // The title fills the app name into the subscription string.
            getSupportActionBar().setTitle((String.format(getString(R.string.app_subscription),getString(R.string.app_name))));
        }
    }
}
