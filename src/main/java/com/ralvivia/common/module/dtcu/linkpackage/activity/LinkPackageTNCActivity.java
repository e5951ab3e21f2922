package com.ralvivia.common.module.dtcu.linkpackage.activity;

import android.os.Bundle;

import com.ralvivia.common.module.dtcu.linkpackage.fragment.LinkPackageTNCFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import java.lang.ref.WeakReference;

import base.BaseActivity;
import base.ProgressDialogHelper;
import linkpackage.LinkPackageTncPresenter;
import linkpackage.TncFragmentListener;

/**
 * Host of the link package terms (extras "VIN" and "key_intent_launch_mode"); it shows the
 * progress of the page and of the acceptance.
 */
public class LinkPackageTNCActivity extends BaseActivity implements TncFragmentListener {
    private static final String TAG = "LinkPackageTNCFragment";
    private ProgressDialogHelper progress;

    @Override
    protected void onAction(Object data, int action) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_package);
        setSupportActionBar(findViewById(R.id.toolbar_summary));
        getSupportActionBar().setTitle(R.string.link_terms_title);
        LinkPackageTNCFragment fragment = (LinkPackageTNCFragment) getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new LinkPackageTNCFragment();
            fragment.setArguments(getIntent().getExtras());
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentFrame, TAG);
        }
        new LinkPackageTncPresenter(fragment);
    }

    @Override
    public void showProgress() {
        if (progress == null || !progress.isShowing()) {
            progress = ProgressDialogHelper.create(new WeakReference<>(this), R.style.ProgressDialogStyle)
                    .setCancelable(false).show();
        }
    }

    @Override
    public void hideProgress() {
        if (progress != null) {
            progress.dismiss();
        }
    }
}
