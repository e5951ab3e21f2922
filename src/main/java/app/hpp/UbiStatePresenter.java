/*
 * Looks up UBI state codes by name in the list the HPP session holds, and passes that list to the
 * view for display.
 */
package app.hpp;

import android.text.TextUtils;

import com.ralvivia.common.model.hpp.VmUbiState;
import com.ralvivia.common.model.hpp.VmUbiStates;

import contract.UbiStateContract;
import contract.UbiStateView;

import session.AppSession;

/**
 * Presenter class for the UBI state view.
 * This class retrieves Ubi state details from the session.
 */
public class UbiStatePresenter implements UbiStateContract {

    private UbiStateView view;

    public UbiStatePresenter(UbiStateView view) {
        this.view = view;
        this.view.attachPresenter(this);
    }

    @Override
    public String getUbiCodeByName(String name) {
        VmUbiStates vmUbiStates = AppSession.getInstance().getHppSession().getVmUbiStates();
        if (vmUbiStates != null && vmUbiStates.getUbiState() != null && !vmUbiStates.getUbiState().isEmpty()) {
            for (VmUbiState vmUbiState : vmUbiStates.getUbiState()) {
                if (!TextUtils.isEmpty(vmUbiState.getName())) {
                    // Names compare case-insensitively and the first match wins; an empty string
                    // is returned when the list is missing or no name matches.
                    if (vmUbiState.getName().equalsIgnoreCase(name)) {
                        return vmUbiState.getCode();
                    }
                }

            }
        }
        return "";
    }

    @Override
    public void loadUbiStates() {
        VmUbiStates vmUbiStates = AppSession.getInstance().getHppSession().getVmUbiStates();
        // The session value is passed on as is, including null when no list has been stored yet.
        view.showUbiStates(vmUbiStates);
    }
}
