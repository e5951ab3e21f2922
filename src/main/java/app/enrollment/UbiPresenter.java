/*
 * Manages a device's enrollment in the "HPP_UBI_SCORE" program with a postal address, checked
 * against a list of states kept in AppSession. processUbiState decides whether the chosen state
 * blocks enrollment or starts it. enrollUbi posts the enrollment, loadProfile reloads the profile,
 * and applyUbiState then chooses the outcome shown to the view. onProfileUpdated refreshes the
 * shared state list from the service. Between start and stop, a sticky UbiStateEvent delivers a
 * state code to the view.
 */
package app.enrollment;

import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.myprofile.VmProfileDevices;
import com.ralvivia.common.app.datamanager.model.myprofile.VmProfileProgram;
import com.ralvivia.common.callbacks.events.UbiStateEvent;
import com.ralvivia.common.database.repository.ProfileRepository;
import com.ralvivia.common.model.hpp.UbiState;
import com.ralvivia.common.model.hpp.UbiStates;
import com.ralvivia.common.model.hpp.VmUbiState;
import com.ralvivia.common.model.hpp.VmUbiStates;
import com.ralvivia.common.model.myprofile.MyProfileResponse;
import com.ralvivia.common.model.programenrollment.request.Devices;
import com.ralvivia.common.model.programenrollment.request.EnrollmentInfo;
import com.ralvivia.common.model.programenrollment.request.ProgramEnrollment;
import com.ralvivia.common.model.programenrollment.request.Programs;
import com.ralvivia.common.utils.AppUtils;

import config.AppConfig;

import contract.IUbiPresenter;
import contract.IUbiView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import mapper.ProfileMapper;

import org.greenrobot.eventbus.ThreadMode;

import session.AppSession;

public class UbiPresenter implements IUbiPresenter {

    private IUbiView view;

    public UbiPresenter(IUbiView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void enrollUbi(final String deviceId, String address, String address_2, String city, String zipcode, final String state) {
        if (!AppUtils.isNetworkAvailable()) {
            view.showNoNetwork();
            return;
        }
        view.showProgress();
        final ProgramEnrollment request = buildEnrollment(deviceId, address, address_2, city, zipcode, state);
        HondaApplication.getInstance().getApiService().updateEnrollment(request, deviceId, "HPP_UBI_SCORE").subscribe(new Observer<ProgramEnrollment>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ProgramEnrollment requestResponse) {
                loadProfile(deviceId, getProgram(deviceId), state);
            }

            @Override
            public void onError(Throwable e) {
                // On failure, progress is hidden here; on success it is hidden later in
                // applyUbiState.
                view.hideProgress();
                view.onEnrollmentFailed();
            }

            @Override
            public void onComplete() {

            }
        });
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
     * Events with an empty state code are neither forwarded nor removed, so they stay sticky and
     * are delivered again on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUbiStateEvent(UbiStateEvent event) {
        if (event != null && !TextUtils.isEmpty(event.getStateCode())) {
            view.onStateCodeReceived(event.getStateCode());
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * A hit needs the code and the "Y" flag on the same entry, both compared ignoring case, so the
     * loop skips past matching entries that are not available. For example, entries [CA/N, CA/Y]
     * give true for "ca", and a missing list gives false.
     */
    public boolean isUbiAvailable(String state) {
        boolean isPresent = false;
        VmUbiStates vmUbiStates = AppSession.getInstance().getProfileData().getVmUbiStates();
        if (vmUbiStates != null && vmUbiStates.getUbiState() != null && !vmUbiStates.getUbiState().isEmpty()) {
            for (VmUbiState ubiState : vmUbiStates.getUbiState()) {
                if (!TextUtils.isEmpty(ubiState.getCode()) && ubiState.getCode().equalsIgnoreCase(state)
                        && ubiState.getAvailable().equalsIgnoreCase("Y")) {
                    isPresent = true;
                    break;
                }
            }
        }
        return isPresent;
    }

    @Override
    public String getUbiName(String code) {
        String ubiName = "";
        VmUbiStates vmUbiStates = AppSession.getInstance().getProfileData().getVmUbiStates();
        if (vmUbiStates != null && vmUbiStates.getUbiState() != null && !vmUbiStates.getUbiState().isEmpty()) {
            for (VmUbiState ubiState : vmUbiStates.getUbiState()) {
                if (!TextUtils.isEmpty(ubiState.getCode()) && ubiState.getCode().equalsIgnoreCase(code)) {
                    ubiName = ubiState.getName();
                    break;
                }
            }
        }
        return ubiName;
    }

    /**
     * Only the length is checked: "12345" and "ABCDE" pass, while "1234" and "123456" fail.
     */
    public boolean isValidZipCode(String zipCode) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(zipCode) && zipCode.length() == 5) {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public boolean isProfileChanged(String address1, String address2, String city, String zipCode, String state, VmProfileProgram program) {
        boolean isChanged = false;

        if (!TextUtils.isEmpty(address1) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(state) && isValidZipCode(zipCode)) {
            if (!address1.equalsIgnoreCase(program.getAddress()) || !state.equalsIgnoreCase(program.getState()) ||
                    !city.equalsIgnoreCase(program.getCity()) || !zipCode.equalsIgnoreCase(program.getZipCode()) ||
                    !address2.equalsIgnoreCase(program.getAddressTwo())) {
                isChanged = true;
            }
        }
        return isChanged;
    }

    @Override
    public void processUbiState(String deviceId, String address1, String address2, String city, String zip, String state) {
        VmProfileProgram program = getProgram(deviceId);
        boolean programStateExist = false;

        if (program != null) {
            programStateExist = isUbiAvailable(program.getState());
        }

        VmUbiStates vmUbiStates = AppSession.getInstance().getProfileData().getVmUbiStates();
        if (vmUbiStates != null && vmUbiStates.getUbiState() != null && !vmUbiStates.getUbiState().isEmpty()) {
            for (VmUbiState ubiState : vmUbiStates.getUbiState()) {
                if (!TextUtils.isEmpty(ubiState.getCode()) && ubiState.getCode().equalsIgnoreCase(state)) {
                    if (programStateExist && AppConfig.getInstance().isUbiEnrolled(deviceId) &&
                            "N".equalsIgnoreCase(ubiState.getAvailable()))
                        view.onUbiStateNotAvailable(ubiState.getCode(), deviceId);
                    else {
                        view.onEnrollmentStarted(deviceId);
                        enrollUbi(deviceId, address1, address2, city, zip, state);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public VmProfileProgram getProgram(String deviceId) {
        return ProfileRepository.getInstance().findProgram(deviceId, "HPP_UBI_SCORE");
    }

    @Override
    public void onProfileUpdated(String deviceId) {
        fetchUbiDiscounts();
    }

    private void fetchUbiDiscounts() {
        HondaApplication.getInstance().getApiService().getUbiStates("HPP_UBI_DISCOUNTS").subscribe(new Observer<UbiStates>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UbiStates response) {
                // The converted list replaces the session copy before the view is told, so the
                // lookups in this class read the new data.
                VmUbiStates vmUbiStates = convertUbiStates(response);
                AppSession.getInstance().getProfileData().setVmUbiStates(vmUbiStates);
                view.onUbiStatesLoaded();
            }

            @Override
            public void onError(Throwable e) {
                view.onUbiStatesFailed();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Copies name, available and code for each entry in the response's order. A null list in the
     * response would throw here, and RxJava routes that to onError.
     */
    private VmUbiStates convertUbiStates(UbiStates response) {
        VmUbiStates vmUbiStates = new VmUbiStates();
        ArrayList<VmUbiState> vmUbiStateList = new ArrayList<>();

        for (UbiState ubiState : response.getUbiState()) {
            VmUbiState vmUbiState = new VmUbiState();
            vmUbiState.setName(ubiState.getName());
            vmUbiState.setAvailable(ubiState.getAvailable());
            vmUbiState.setCode(ubiState.getCode());
            vmUbiStateList.add(vmUbiState);
        }
        vmUbiStates.setUbiState(vmUbiStateList);
        return vmUbiStates;
    }

    /**
     * Errors still lead to applyUbiState, so the view always gets an outcome, decided from the
     * session data already held.
     */
    private void loadProfile(String deviceId, VmProfileProgram program, String state) {
        HondaApplication.getInstance().getServiceFor("https://api.example").getMyProfile(deviceId).subscribe(new Observer<MyProfileResponse>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MyProfileResponse response) {
                VmProfileDevices vmProfile;
                // Only the first device in the response is mapped, and it is saved both to the
                // repository and to the session under the requested id.
                if (response != null && response.getDevices() != null && !response.getDevices().isEmpty()
                        && response.getDevices().get(0) != null) {
                    vmProfile = ProfileMapper.toVmProfileDevices(response.getDevices().get(0), deviceId);
                    ProfileRepository.getInstance().saveProfile(vmProfile);
                    AppSession.getInstance().getProfileData().setVmProfile(deviceId, vmProfile);
                }
                applyUbiState(deviceId, program, state);
            }

            @Override
            public void onError(Throwable e) {
                applyUbiState(deviceId, program, state);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * For an enrolled device, the error is shown only when the old state was available and the new
     * one is not. For a device that is not enrolled, it is shown whenever the new state is not
     * available. For example, an enrolled device moving from available "CA" to unavailable "TX"
     * gets showUbiError. Any exception, such as one caused by a null program, also ends in
     * showUbiError.
     */
    private void applyUbiState(String deviceId, VmProfileProgram program, String state) {
        view.hideProgress();
        try {
            boolean programStateExist = isUbiAvailable(program.getState());
            boolean ubiExist = isUbiAvailable(state);

            if (AppConfig.getInstance().isUbiEnrolled(deviceId)) {
                if (programStateExist && !ubiExist) {
                    view.showUbiError();
                } else {
                    view.onUbiStateResolved(deviceId, getUbiName(state), ubiExist);
                }
            } else {
                if (!ubiExist) {
                    view.showUbiError();
                } else {
                    view.onUbiStateResolved(deviceId, getUbiName(state), ubiExist);
                }
            }
        } catch (Exception e) {
            view.showUbiError();
        }
    }

    /**
     * Builds a request with one device carrying one "HPP_UBI_SCORE" program, whose enrollment info
     * has status "Update" and the given address.
     */
    private ProgramEnrollment buildEnrollment(String deviceId, String address, String address2, String city, String zipCode, String state) {
        EnrollmentInfo enrollmentInfo ;
        ProgramEnrollment programEnrollment = new ProgramEnrollment();
        List<Devices> devices = new ArrayList<>();
        List<Programs> programs = new ArrayList<>();

        Programs program = new Programs();
        program.setProgram("HPP_UBI_SCORE");
        enrollmentInfo = new EnrollmentInfo();
        enrollmentInfo.setStatus("Update");
        enrollmentInfo.setAddress(address);
        enrollmentInfo.setAddress2(address2);
        enrollmentInfo.setCity(city);
        enrollmentInfo.setState(state);
        enrollmentInfo.setZipCode(zipCode);
        program.setEnrollmentInfo(enrollmentInfo);


        programs.add(program);

        Devices device = new Devices();
        device.setId(deviceId);
        device.setPrograms(programs);

        devices.add(device);

        programEnrollment.setDevices(devices);

        return programEnrollment;
    }
}
