package com.ralvivia.common.module.dtcu.linkpackage.activity;

import android.os.Bundle;

import com.ralvivia.common.module.dtcu.linkpackage.fragment.LinkPackageFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import base.BaseActivity;
import linkpackage.LinkPackagePresenterImpl;

/**
 * Host of the link features of a vehicle (extra "VIN"): the screen shows once its packages have
 * been asked of the backend.
 */
public class LinkPackageActivity extends BaseActivity {
    private final LinkPackagePresenterImpl presenter = new LinkPackagePresenterImpl();

    @Override
    protected void onAction(Object data, int action) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_package);
        setSupportActionBar(findViewById(R.id.toolbar_summary));
        getSupportActionBar().setTitle(R.string.tab_tile_vehicle_link);
        String vin = getIntent().getStringExtra("VIN");
        LinkPackageFragment restored = (LinkPackageFragment) getSupportFragmentManager().findFragmentByTag(LinkPackageFragment.TAG);
        if (restored != null) {
            presenter.attachView(restored);
            return;
        }
        presenter.preload(vin, () -> {
            LinkPackageFragment fragment = LinkPackageFragment.newInstance(vin, presenter.isVduEnabled(vin));
            presenter.attachView(fragment);
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentFrame, LinkPackageFragment.TAG);
        });
    }
}
