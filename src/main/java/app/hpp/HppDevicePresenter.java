/*
 * Checks whether the vehicle's stored state code is marked available in the session's UBI state
 * list, and refreshes the vehicle's profile device from the profile service. The availability
 * check combines the view model from HppRepository with the state list that
 * HppUbiDiscountsPresenter stores in the HPP session after fetching it. The profile fetch writes
 * its result to both ProfileRepository and the HPP session, keyed by the VIN. The constructor
 * hands the presenter to the view through attachPresenter.
 */
package app.hpp;

import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.myprofile.VmProfileDevices;
import com.ralvivia.common.database.repository.HppRepository;
import com.ralvivia.common.database.repository.ProfileRepository;
import com.ralvivia.common.model.hpp.VmHppViewModel;
import com.ralvivia.common.model.hpp.VmUbiState;
import com.ralvivia.common.model.hpp.VmUbiStates;
import com.ralvivia.common.model.myprofile.Device;
import com.ralvivia.common.model.myprofile.MyProfileResponse;
import com.ralvivia.common.utils.CommonUtils;

import contract.HppDeviceContract;
import contract.HppDeviceView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import logging.AppLogger;

import mapper.DeviceMapper;

import session.AppSession;

public class HppDevicePresenter implements HppDeviceContract {

    private HppDeviceView view;

    public HppDevicePresenter(HppDeviceView view) {
        this.view = view;
        this.view.attachPresenter(this);
    }

    @Override
    public boolean isUbiStateAvailable(String key) {
        VmHppViewModel vmHppViewModel = HppRepository.getInstance().getViewModel(key);
        // A missing view model is treated like an empty state code, so both cases end in the false
        // at the bottom.
        String stateCode = vmHppViewModel != null ? vmHppViewModel.getStateCode() : "";
        if (!TextUtils.isEmpty(stateCode)) {
            VmUbiStates vmUbiStates = AppSession.getInstance().getHppSession().getVmUbiStates();
            if (vmUbiStates != null && vmUbiStates.getUbiState() != null && !vmUbiStates.getUbiState().isEmpty()) {
                for (VmUbiState vmUbiState : vmUbiStates.getUbiState()) {
                    if (!TextUtils.isEmpty(vmUbiState.getCode())) {
                        // Codes compare case-insensitively and the first match decides: with state
                        // code "ca" and an entry coded "CA" whose available flag is "y", the
                        // result is true, while "N" gives false without checking later entries.
                        if (vmUbiState.getCode().equalsIgnoreCase(stateCode)) {
                            return vmUbiState.getAvailable().equalsIgnoreCase("Y");
                        }
                    }

                }
            }
        }
        // Reached when there is no view model, no state code, no state list, or no entry with a
        // matching code.
        return false;
    }

    @Override
    public void fetchMyProfile(String vin) {
        HondaApplication.getInstance()
                .getProfileService("https://profile.service.example")
                .getMyProfile(vin)
                .subscribe(new Observer<MyProfileResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(MyProfileResponse myProfileResponse) {
                        if (myProfileResponse != null) {
                            // Only the first device in the response is used; an absent list, an
                            // empty list or a null first entry leaves cache, database and session
                            // unchanged and logs nothing.
                            if (myProfileResponse.getDevices() != null && !myProfileResponse.getDevices().isEmpty() && myProfileResponse.getDevices().get(0) != null) {
                                //Insert this data to local cache to util retrieve the details.
                                //Insert this data into db.
                                VmProfileDevices vmProfileDevices = DeviceMapper.toVmProfileDevices((Device) myProfileResponse.getDevices().get(0), vin);
                                // The same mapped object goes to the database repository and to
                                // the session entry for this VIN, so both hold the first device
                                // mapped with this VIN.
                                ProfileRepository.getInstance().saveDevices(vmProfileDevices);
                                AppSession.getInstance().getHppSession().setVmProfile(vin, vmProfileDevices);
                                AppLogger.getInstance().info("CompanionApp", "My profile api update success");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Failures are only logged and reported; the view is not told, and profile
                        // data saved earlier stays as it was.
                        AppLogger.getInstance().info("CompanionApp", "Driver Feedback : My Profile Response Failure-> " + throwable.getMessage());
                        CommonUtils.logException(new Exception(throwable));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
