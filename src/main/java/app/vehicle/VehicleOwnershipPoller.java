/*
 * Verifies that a VIN is enrolled and confirmed on the account, then refreshes its profile and
 * reports to a SimpleCallback. startPolling fetches the vehicle list. A matching entry either
 * requests the profile at once or, in waiting mode, starts a loop that re-requests the profile
 * every 5 s until the enrollment state is Enrolled, ACTIVE or optIn, or until six attempts have
 * been counted. attempts, waiting and the matched vehicle are shared across these asynchronous
 * callbacks, so setWaiting must be called before startPolling to pick the mode. Outside waiting
 * mode a saved profile calls no listener method; only failures are reported.
 */
package app.vehicle;

import android.os.Handler;
import android.text.TextUtils;

import app.callbacks.SimpleCallback;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.myprofile.VmProfileDevices;
import com.ralvivia.common.database.repository.ProfileRepository;
import com.ralvivia.common.model.myprofile.MyProfileResponse;
import com.ralvivia.common.model.vehiclelist.VehicleInfo;
import com.ralvivia.common.model.vehiclelist.VehicleListResponse;
import com.ralvivia.common.utils.AppUtils;

import enrollmentstate.StateNameResolver;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import logging.AppLogger;

import mapper.ProfileMapper;

import session.AppSession;

import tracking.VehicleRegistry;

/**
 * Polls the vehicle and profile APIs until the vehicle's enrollment is confirmed.
 */
public class VehicleOwnershipPoller {

    /**
     * The VIN being verified; also the key for profile storage and tracking.
     */
    private final String vin;

    private final SimpleCallback listener;

    /**
     * Counts polls in waiting mode; reaching 6 ends the loop and resets it to 0.
     */
    private long attempts;
    /**
     * Picks the mode: false requests the profile once, true polls until the state settles. It is
     * cleared after the sixth attempt.
     */
    private boolean waiting;
    /**
     * The last matching entry, reused by every delayed poll.
     */
    private VehicleInfo vehicle;

    public VehicleOwnershipPoller(String vin, SimpleCallback listener) {
        this.vin = vin;
        this.listener = listener;
        this.waiting = false;
    }

    /**
     * Requests the vehicle list; while waiting, the attempt count starts over.
     */
    public void startPolling() {
        if (waiting) {
            attempts = 0L;
        }
        requestVehicle(vin);
    }

    private void requestVehicle(final String vin) {
        HondaApplication.getInstance().getVehicleService()
                .getMyVehicle(vin)
                .subscribe(new Observer<VehicleListResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(VehicleListResponse vehicleListResponse) {
                        // A "success" status with no vehicle info reports a failure too.
                        if (vehicleListResponse.getStatus().equalsIgnoreCase("success")
                                && vehicleListResponse.getVehicleInfo() != null) {
                            handleVehicles(vehicleListResponse);
                        } else {
                            VehicleRegistry.trackEvent("GetMyVehicle", "", vin);
                            onProfileFailed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        VehicleRegistry.trackEvent("GetMyVehicle", VehicleRegistry.getErrorMessage(e), vin);
                        onProfileFailed();
                        AppLogger.getInstance().info("MainLog", "CustomerOwnerShipVerificationUtility: processMyVehicleForSpecificVinFailed");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void handleVehicles(VehicleListResponse vehicleListResponse) {
        // A failure is reported once, after the pass, when no entry is this VIN with enrollment
        // "Y" and status "CONFIRMED". The account's other vehicles report nothing.
        boolean found = false;
        for (final VehicleInfo vehicleInfo : vehicleListResponse.getVehicleInfo()) {
            // The selected vehicle's registry entry is refreshed from any list that contains it,
            // whether or not it is the VIN being verified.
            if (vehicleInfo.getVIN().equals(AppSession.getInstance().getSelectedVin())) {
                VehicleRegistry.updateVehicle(vehicleInfo);
            }
            if (vehicleInfo.getVIN().equals(vin) &&
                    vehicleInfo.getEnrollment().equalsIgnoreCase("Y") && vehicleInfo.getRelationshipStatus().equalsIgnoreCase("CONFIRMED")) {
                found = true;
                vehicle = vehicleInfo;
                AppLogger.getInstance().info("MainLog", "Polling VIN matches and enrollment is Y and Status CONFIRMED");
                // In waiting mode the first confirmed match counts as attempt 1 and only schedules
                // a poll 5 s later; the profile is not requested right away. A duplicate matching
                // entry runs this step again.
                if (waiting) {
                    attempts += 1;
                    checkAttempts();
                } else {
                    requestProfile(vehicleInfo.getVIN(), vehicleInfo);
                }
            }
        }
        if (!found) {
            VehicleRegistry.trackEvent("GetMyVehicle", "", vin);
            onProfileFailed();
        }
    }

    /**
     * Fetches the profile for the VIN, maps and stores its first device, and checks the resolved
     * enrollment state only in waiting mode. An empty response or a request error reports failure
     * at once, without counting an attempt or leaving waiting mode.
     */
    private void requestProfile(String vin, VehicleInfo vehicleInfo) {
        HondaApplication.getInstance().getProfileService("https://api.service.example")
                .getMyProfile(vin)
                .subscribe(new Observer<MyProfileResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MyProfileResponse profileResponse) {
                        if (profileResponse == null || profileResponse.getDevices() == null ||
                                profileResponse.getDevices().isEmpty() || profileResponse.getDevices().get(0) == null) {
                            VehicleRegistry.trackEvent("GetMyProfile", "", vin);
                            onProfileFailed();
                            AppLogger.getInstance().info("MainLog", "CustomerOwnerShipVerificationUtility: processMyProfileFailed");
                        } else {
                            VmProfileDevices vmprofileDevices = ProfileMapper.toVmProfileDevices(profileResponse.getDevices().get(0), vin);
                            ProfileRepository.getInstance().saveProfileDevices(vmprofileDevices);
                            AppSession.getInstance().getProfileStore().setVmProfile(vin, vmprofileDevices);
                            if (waiting) {
                                String vehicleState = StateNameResolver.getEnrollmentState(vehicleInfo.getVIN());
                                // For example, a state of active ends polling with
                                // onProfileSuccess, while an empty or Pending state counts another
                                // attempt.
                                if (!TextUtils.isEmpty(vehicleState) && ("Enrolled".equalsIgnoreCase(vehicleState) ||
                                        "ACTIVE".equalsIgnoreCase(vehicleState) || "optIn".equalsIgnoreCase(vehicleState))) {
                                    AppLogger.getInstance().debug("MainLog", "AppStateContext:  " + vin + "My profile background update success");
                                    onProfileSuccess();
                                } else {
                                    attempts += 1;
                                    checkAttempts();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        VehicleRegistry.trackEvent("GetMyProfile", VehicleRegistry.getErrorMessage(e), vin);
                        onProfileFailed();
                        AppLogger.getInstance().info("MainLog", "CustomerOwnerShipVerificationUtility: processMyProfileFailed");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Traced from the first match: attempts 1 through 5 each schedule a poll, so up to five
     * profile requests go out about 5 s apart. When the count reaches 6, failure is reported,
     * waiting mode ends and the count resets.
     */
    private void checkAttempts() {
        if (attempts < 6) {
            scheduleDelayedPoll();
        } else {
            onProfileFailed();
            waiting = false;
            attempts = 0;
        }
    }

    private void scheduleDelayedPoll() {
        // new Handler() uses the calling thread's Looper, so this needs a thread that has one; the
        // 5000 ms delay is the 5 s between polls.
        new Handler().postDelayed(() -> pollProfile(), 5000);
    }

    private void pollProfile() {
        // Without network the request is skipped, but the poll still counts as an attempt, so the
        // next one is scheduled or, after the last, the failure is reported.
        if (AppUtils.isNetworkAvailable()) {
            requestProfile(vin, vehicle);
        } else {
            attempts += 1;
            checkAttempts();
        }
    }

    /**
     * With a null listener, results are dropped silently.
     */
    private void onProfileFailed() {
        if (listener != null) {
            listener.onFailure();
        }
    }

    private void onProfileSuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Call before startPolling; changing it mid-loop changes how the next match or profile
     * response is handled.
     */
    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }
}
