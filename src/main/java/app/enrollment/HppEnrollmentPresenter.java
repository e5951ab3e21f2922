/*
 * Drives the enrollment screen for a device through a view that receives this presenter in the
 * constructor. Between start and stop the presenter is registered on the default EventBus.
 * startEnrollment checks the network, looks up the device's stored terms version and passes the
 * request to HppModelCache. The outcome comes back later as a sticky
 * HppEnrollmentProcessCallBackEvent, which is handled on the main thread and turned into view
 * callbacks. isStateAvailable answers from the profile repository and the state list cached in
 * AppSession.
 */
package app.enrollment;

import android.text.TextUtils;

import com.ralvivia.common.app.datamanager.model.myprofile.VmProfileProgram;
import com.ralvivia.common.callbacks.events.hpp.HppEnrollmentProcessCallBackEvent;
import com.ralvivia.common.database.repository.HppRepository;
import com.ralvivia.common.database.repository.ProfileRepository;
import com.ralvivia.common.model.hpp.VmHppViewModel;
import com.ralvivia.common.model.hpp.VmUbiState;
import com.ralvivia.common.model.hpp.VmUbiStates;
import com.ralvivia.common.utils.AppUtils;

import contract.IHppEnrollmentPresenter;
import contract.IHppEnrollmentView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import hpp.HppModelCache;

import logging.AppLogger;

import org.greenrobot.eventbus.ThreadMode;

import session.AppSession;

public class HppEnrollmentPresenter implements IHppEnrollmentPresenter {

    private IHppEnrollmentView view;

    /**
     * The presenter hands itself to the view at once, so the view holds it before start is ever
     * called.
     */
    public HppEnrollmentPresenter(IHppEnrollmentView view) {
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * The guard makes repeated calls harmless, because EventBus refuses to register the same
     * subscriber twice.
     */
    @Override
    public void start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void stop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Progress is shown here, but it is hidden only when the callback event arrives, not on this
     * path.
     */
    @Override
    public void startEnrollment(String deviceId, String address) {
        if (AppUtils.isNetworkAvailable()) {
            view.showProgress();
            VmHppViewModel vmModel = HppRepository.getInstance().findByDeviceId(deviceId);
            // This version is used when the repository has no model for the device; a stored model
            // overrides it, even with its own value.
            String tcVersion = "1.0";
            if (vmModel != null) {
                tcVersion = vmModel.getTcVersion();
            }
            HppModelCache.getInstance().requestEnrollment(deviceId, address, tcVersion);
        } else {
            view.showNetworkError();
        }
    }

    /**
     * Looks up the device's "HPP_UBI_SCORE" program and matches its state against the session
     * list, ignoring case, and the first matching code decides. For example, a program state "ca"
     * and an entry with code "CA" and available "y" give true. A missing program, state or list,
     * or no match, gives false.
     */
    @Override
    public boolean isStateAvailable(String deviceId) {
        boolean isAvailable = false;
        VmProfileProgram program = ProfileRepository.getInstance().findProgram(deviceId, "HPP_UBI_SCORE");
        VmUbiStates vmUbiStates = AppSession.getInstance().getProfileData().getVmUbiStates();
        if (program != null && !TextUtils.isEmpty(program.getState()) && vmUbiStates != null && vmUbiStates.getUbiState() != null && !vmUbiStates.getUbiState().isEmpty()) {
            for (VmUbiState ubiState : vmUbiStates.getUbiState()) {
                if (!TextUtils.isEmpty(ubiState.getCode()) && ubiState.getCode().equalsIgnoreCase(program.getState())) {
                    isAvailable = ubiState.getAvailable().equalsIgnoreCase("Y");
                    break;
                }
            }
        }
        return isAvailable;
    }

    /**
     * A null type becomes "" so the string switch does not throw; unrecognised types, including
     * that one, fall through with no view call.
     */
    private void handleOptOutEvent(String callBackType, String errorCode) {
        AppLogger.getInstance().info("CompanionApp", "HppEnrollmentContext handleHppOptOutCallbackEvent callBackType " + callBackType + " ERROR_CODE " + errorCode);
        switch (callBackType != null ? callBackType : ""){
            case "hpp_opt_out_process_ida":
                view.onOptOutSuccess();
                break;
            case "hpp_opt_out_process_ida_failure":
                view.onOptOutFailure(errorCode);
                break;
            case "hpp_network_failure":
                view.showNetworkError();
                break;
        }
    }

    /**
     * Because the subscription is sticky, an event posted before start is delivered when
     * registration happens. Removing it afterwards stops it from being delivered again on the next
     * start. Progress is hidden even when the event is null.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHppOptOutCallBackEvent(HppEnrollmentProcessCallBackEvent event) {
        view.hideProgress();
        AppLogger.getInstance().info("CompanionApp", "HppEnrollmentContext onHppOptInCallBackEvent");
        if (event != null) {
            handleOptOutEvent(event.getCallBackType(), event.getErrorCode());
            EventBus.getDefault().removeStickyEvent(event);
        }
    }
}
