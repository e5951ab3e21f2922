/*
 * Shows the web page given by the url extra inside a RedirectFragment. onCreate reads the url and
 * accessed_from extras first, because the fragment is built from them, then binds the title view,
 * sets up the toolbar and attaches the fragment with a RedirectPresenter. The options menu hides
 * done, gives cancel a close icon, and treats home as back.
 */
package com.ralvivia.common.module.map.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralvivia.common.constants.AppConstants;
import com.ralvivia.common.module.general.view.fragment.RedirectFragment;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import presenter.RedirectPresenter;

/**
 * @description This Activity will load the offers redirect web page
 */

public class RedirectActivity extends AppCompatActivity {
    MenuItem doneMenuItem;
    private TextView txtTitle;
    private String url;
    /**
     * Stays NONE unless the intent carries a non-null accessed_from extra.
     */
    private AppConstants.AccessSource redirectedFrom = AppConstants.AccessSource.NONE;

    /*
     * This method will read extras and re store in local variables
     * */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            // Null when the extra is missing, and passed as is to the new fragment.
            url = getIntent().getExtras().getString("url");
            if (getIntent().hasExtra("accessed_from") && getIntent().getExtras().get("accessed_from") != null) {
                redirectedFrom = (AppConstants.AccessSource) getIntent().getSerializableExtra("accessed_from");
            }
        }
    }


    /*This method will initialise all the view objects*/
    private void initViews() {
        txtTitle = findViewById(R.id.txt_title);
        setupToolbar();
        loadRedirectFragment();
    }

    /*This method will setup toolbar*/
    private void setupToolbar() {

        Toolbar toolbarDP = findViewById(R.id.toolbar);

        setSupportActionBar(toolbarDP);

        if (toolbarDP != null && getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The action bar's own title is hidden, so the title is written into txtTitle instead.
            // txtTitle is bound in initViews before this method runs.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            getSupportActionBar().show();

            txtTitle.setText(getResources().getString(R.string.offers_redirect_title));
        }
    }

    /*
    * This method will load redirect fragment,
    * load the web page
    * */
    public void loadRedirectFragment() {
        RedirectFragment redirectFragment;
        try {
            // Reuses a fragment already in redirectContentFrame, as after recreation, and builds a
            // new one only when the frame is empty. A presenter is attached in both cases. If the
            // frame holds another fragment type, the cast throws, which is only logged, and no
            // presenter is attached.
            redirectFragment = (RedirectFragment) getSupportFragmentManager().findFragmentById(R.id.redirectContentFrame);
            if (redirectFragment == null) {
                redirectFragment = RedirectFragment.newInstance(url, redirectedFrom);
                FragmentUtils.addFragment(getSupportFragmentManager(), redirectFragment, R.id.redirectContentFrame);
            }
            new RedirectPresenter(redirectFragment);
        } catch (ClassCastException e) {
            AppUtils.logException(e);
        }
    }

/*
* Lifecycle methods
* */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redirect);
        readIntentExtras();
        initViews();

    }

    /**
     * create the option menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home is handled as back and returns false without reaching the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each display of the menu. It hides done when present and sets the close icon
        // on cancel every time.
        doneMenuItem = menu.findItem(R.id.action_done);
        menu.findItem(R.id.action_cancel).setIcon(R.mipmap.close);
        if (doneMenuItem != null) {
            doneMenuItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

}
