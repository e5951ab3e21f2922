/*
 * Hosts the web feedback form. onCreate lays out the screen, styles the toolbar with a close icon
 * as its up indicator, then finds or adds the feedback web view fragment in the content frame.
 * initFragment builds a presenter around whichever fragment is in the frame and passes it to a
 * view binder. Menu handling lives in the fragment, which inflates its own done and cancel items.
 */
package com.ralvivia.common.module.gdo.myqsetting.view.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.gdo.myqsetting.view.fragment.GDOSubmitFeedbackWebViewFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;

import presenter.GDOSubmitPresenter;

import binder.GDOSubmitViewBinder;

public class GDOSubmitFeedbackWebViewActivity extends BaseActivity {

    GDOSubmitPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_feedback_web_view);
        initToolbar();
        initFragment();

    }

    /**
     * Initialize Toolbar/Actionbar
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_customer_feedback_web_view);
        setSupportActionBar(toolbar);
        // The up button is drawn with the close icon, so it reads as closing the form; the
        // fragment's handler maps android.R.id.home to onBackPressed.
        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.close);
            getSupportActionBar().setTitle(getString(R.string.feature_customer_feedback));
        }
    }

    private void initFragment() {
        GDOSubmitFeedbackWebViewFragment contentAwareFragment = (GDOSubmitFeedbackWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        // Only a missing fragment is created; a restored one is reused, so the frame never holds
        // two forms.
        if (contentAwareFragment == null) {
            // Create the fragment
            contentAwareFragment = GDOSubmitFeedbackWebViewFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), contentAwareFragment, R.id.contentFrame);
        }

        // The presenter is built on every onCreate, so it always pairs with the fragment now in
        // the container, whether restored or new. The binder takes this presenter and is not kept.
        presenter = new GDOSubmitPresenter(contentAwareFragment);
        new GDOSubmitViewBinder(presenter);

    }

    @Override
    protected void onAction(Object model, int event) {

    }
}
