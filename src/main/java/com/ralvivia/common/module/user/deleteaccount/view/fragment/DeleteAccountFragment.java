/*
 * Information screen that starts the deletion flow. It fills in a message with the app name, sends
 * a screen view and the continue tap to analytics, and hands the continue click to the presenter.
 * The presenter answers through goToPrepareAccount or goToSubmitDelete, which forward to the host
 * activity acting as navigator. The presenter arrives through setPresenter, and the navigator is
 * taken in onAttach only when the host is a DeleteAccountActivity.
 */
package com.ralvivia.common.module.user.deleteaccount.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivia.common.app.BaseFragment;
import com.ralvivia.common.module.user.deleteaccount.view.activity.DeleteAccountActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import deleteaccountcontract.DeleteAccountFragmentView;
import deleteaccountcontract.DeleteAccountNavigator;
import deleteaccountcontract.DeleteAccountPresenter;
import analytics.AnalyticsTracker;

public class DeleteAccountFragment extends BaseFragment implements DeleteAccountFragmentView,
        View.OnClickListener
{

    /**
     * Set through setPresenter or bindPresenter. onClick uses it without a check, so it must be
     * bound before the button can be tapped.
     */
    private DeleteAccountPresenter presenter;
    /**
     * Assigned only when the host activity is a DeleteAccountActivity; otherwise it stays null.
     */
    private DeleteAccountNavigator activityListener;


    /**
     * App events sent to this fragment are ignored.
     */
    @Override
    protected void handleAppEvent(Object appEvent, int notificationID)
    {
    }

    /**
     * Method to init views
     * @param view fragments base view
     */
    private void initViews(View view)
    {
        Button btnContinue = view.findViewById(R.id.btn_continue);
        TextView txtMessage2 = view.findViewById(R.id.txt_delete_account_message);
        // The app name fills both placeholders of the message string.
        txtMessage2.setText(getString(R.string.delete_account_msg2, getString(R.string.app_name), getString(R.string.app_name)));
        btnContinue.setOnClickListener(this);
        // getSelectedVehicle() is dereferenced directly, so a vehicle must be selected when the
        // view is created.
        AnalyticsTracker.getInstance().trackScreenView("view delete account", "Delete Account - Information",
                AppUtils.getSelectedVehicle().getVIN());
    }


    public static DeleteAccountFragment newInstance()
    {
        return new DeleteAccountFragment();
    }

    public void bindPresenter(DeleteAccountPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void goToSubmitDelete()
    {
        // Navigation is left to the host, which pops the prepare step and shows submit in the
        // shared frame.
        activityListener.showSubmitDeleteAccount();
    }

    @Override
    public void goToPrepareAccount()
    {
        activityListener.showPrepareAccount();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if(context instanceof DeleteAccountActivity)
        {
            try
            {
                activityListener = (DeleteAccountNavigator) context;
            }
            catch (ClassCastException ex)
            {
                AppUtils.logException(ex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_continue) {
            AnalyticsTracker.getInstance().trackAction("tap continue", "Delete Account - Information", AppUtils.getSelectedVehicle().getVIN());
            // The presenter decides which step comes next and calls back through one of the goTo
            // methods.
            presenter.onContinueClicked();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_delete_account, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Without this call the fragment's onCreateOptionsMenu is not invoked and the
        // delete-account menu is not shown.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_delete_account, container, false);
        initViews(view);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            if (getActivity() != null) {
                // Routed through the activity's back handling. DeleteAccountActivity finishes when
                // this screen is the current fragment.
                getActivity().onBackPressed();
            }
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void setPresenter(Object presenter)
    {
        // Anything other than a DeleteAccountPresenter makes this cast throw ClassCastException.
        this.bindPresenter((DeleteAccountPresenter) presenter);
    }
}
