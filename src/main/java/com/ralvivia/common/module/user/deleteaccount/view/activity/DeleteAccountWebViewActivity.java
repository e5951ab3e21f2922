/*
 * Shows the account-deletion request form. onCreate sets the layout, sets up the toolbar with a
 * close icon and the form title, then puts a web view fragment in the content frame and wires a
 * presenter and controller to it. The fragment is looked up by container id first, so after
 * recreation the restored fragment is reused and only the presenter is rebuilt.
 */
package com.ralvivia.common.module.user.deleteaccount.view.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.module.user.deleteaccount.view.fragment.DeleteAccountWebViewFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import deleteaccountpresenter.DeleteAccountWebViewPresenterImpl;
import base.BaseActivity;
import deleteaccountcontroller.DeleteAccountWebViewController;

public class DeleteAccountWebViewActivity extends BaseActivity {

    DeleteAccountWebViewFragment webViewFragment;
    DeleteAccountWebViewPresenterImpl presenter;

    private void setupWebViewFragment() {
        // Looked up by container id rather than by tag, because the fragment is added without a
        // tag.
        webViewFragment = (DeleteAccountWebViewFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        if (webViewFragment == null) {
            webViewFragment = DeleteAccountWebViewFragment.newInstance();

            FragmentUtils.addFragment(getSupportFragmentManager(),
                    webViewFragment, R.id.contentFrame);
        }

        // The presenter is rebuilt on every onCreate and kept in a field. The controller is
        // created only for its constructor's wiring.
        presenter = new DeleteAccountWebViewPresenterImpl(webViewFragment);
        new DeleteAccountWebViewController(presenter);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_customer_feedback_web_view);
        setSupportActionBar(toolbar);

        if (toolbar != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.close);
            getSupportActionBar().setTitle(getString(R.string.acc_deletion_request_form));
        }
    }

    /**
     * App events sent to this activity are ignored.
     */
    @Override
    protected void onAction(Object appEvent, int notificationID) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before setupToolbar and setupWebViewFragment look up their views
        // and the content frame.
        setContentView(R.layout.activity_customer_feedback_web_view);
        setupToolbar();
        setupWebViewFragment();
    }
}
