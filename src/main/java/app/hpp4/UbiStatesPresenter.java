/*
 * Keeps the session cache of UBI states (code, name and availability flag) and reports whether the
 * state in a profile's HPP program is available. checkStates uses the cache when it is non-empty
 * and otherwise starts fetchUbiStates, which converts the response and stores it in the AppSession
 * HPP data that HppEnrollmentChecker also reads. Every path through checkStates ends in
 * view.onUbiStatesReady: cached, fetched, failed or offline. Only a successful fetch fills the
 * cache, so after a failure isStateAvailable returns false.
 */
package app.hpp4;

import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.myprofile.VmProfileProgram;
import com.ralvivia.common.database.repository.ProfileRepository;
import com.ralvivia.common.model.hpp.UbiState;
import com.ralvivia.common.model.hpp.UbiStates;
import com.ralvivia.common.model.hpp.VmUbiState;
import com.ralvivia.common.model.hpp.VmUbiStates;
import com.ralvivia.common.utils.CommonUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import ib0.AppLogger;

import qz.UbiStatesContract;
import qz.UbiStatesView;

import z3.AppSession;

public class UbiStatesPresenter implements UbiStatesContract {

    private UbiStatesView view;

    public UbiStatesPresenter(UbiStatesView view) {
        this.view = view;
        // Registers this presenter with the view so the view can call it.
        this.view.bindInteractor(this);
    }

    @Override
    public void start() {
        // No-op
    }

    @Override
    public void checkStates(String profileId) {
        VmUbiStates vmUbiStates = AppSession.getInstance().getHppData().getVmUbiStates();
        // An empty list counts as not cached and triggers a fetch.
        if (vmUbiStates != null && vmUbiStates.getUbiState() != null && !vmUbiStates.getUbiState().isEmpty()) {
            // states already cached
            view.onUbiStatesReady();
        } else {
            // no cached states — fetch from network
            fetchUbiStates();
        }
    }

    @Override
    public boolean isStateAvailable(String profileId) {
        // look up the HPP program of this profile
        VmProfileProgram vm = ProfileRepository.getInstance().getProfileProgram(profileId, "HPP_UBI_SCORE");
        if (vm == null) AppLogger.getInstance().debug("HondaApp", "HppEnrollmentContext checkStateAvailability  profileProgram null");
        VmUbiStates vmUbiStates = AppSession.getInstance().getHppData().getVmUbiStates();
        // Every condition must hold; a program with an empty state, or an empty states cache, goes
        // to the else branch and returns false.
        if (vm != null && !TextUtils.isEmpty(vm.getState()) && vmUbiStates != null &&
                vmUbiStates.getUbiState() != null && !vmUbiStates.getUbiState().isEmpty()) {
            String stateCode = vm.getState();
            AppLogger.getInstance().debug("HondaApp", "HppEnrollmentContext checkStateAvailability profileProgram stateCode = " + vm.getState());
            for (VmUbiState vmUbiState : vmUbiStates.getUbiState()) {
                if (!TextUtils.isEmpty(vmUbiState.getCode()) && vmUbiState.getCode().equalsIgnoreCase(stateCode)) {
                    AppLogger.getInstance().debug("HondaApp", "HppEnrollmentContext state code matches vmUbiState.getCode() " + vmUbiState.getCode() + " vmUbiState.getAvailable() " + vmUbiState.getAvailable());
                    // Returns on the first case-insensitive match; for example, program state "tx"
                    // with entry code "TX" and available "Y" gives true.
                    return vmUbiState.getAvailable().equalsIgnoreCase("Y");
                }
            }
        } else AppLogger.getInstance().debug("HondaApp", "HppEnrollmentContext checkStateAvailability vmUbiStates null or profileProgram ");
        // Reached when nothing matches or the checks above fail.
        return false;
    }

    public void fetchUbiStates() {
        // Offline, no request is made and the view is told the states are ready while the cache
        // stays empty.
        if (CommonUtils.isNetworkAvailable()) {
            view.showProgress();
            HondaApplication.getInstance().getApiService().getUbiStates("HPP_UBI_DISCOUNTS")
                    .subscribe(new Observer<UbiStates>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            //Do nothing
                        }

                        @Override
                        public void onNext(UbiStates ubiStates) {
                            AppLogger.getInstance().debug("HondaApp", "UBI states Success ");
                            VmUbiStates vmUbiStates = toVmStates(ubiStates);
                            //Save model in cache
                            AppSession.getInstance().getHppData().setVmUbiStates(vmUbiStates);
                            view.hideProgress();
                            view.onUbiStatesReady();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The cache is left unchanged, and the view still proceeds so the flow
                            // is not blocked; the next checkStates call fetches again while the
                            // cache is empty.
                            AppLogger.getInstance().debug("HondaApp", "UBI states error " + e.getMessage());
                            view.hideProgress();
                            view.onUbiStatesReady();
                        }

                        @Override
                        public void onComplete() {
                            //Do nothing
                        }
                    });
        } else {
            AppLogger.getInstance().debug("HondaApp", "getUbiStates n/w not available ");
            view.onUbiStatesReady();
        }
    }

    private VmUbiStates toVmStates(UbiStates ubiStates) {
        //convert data model to view model
        VmUbiStates vmUbiStates = new VmUbiStates();
        List<VmUbiState> ubiStateList = new ArrayList<>();

        // Copies one view-model entry per response entry, in order; an empty response produces an
        // empty cache, which checkStates treats as not cached.
        for (UbiState ubiState : ubiStates.getUbiState()) {
            VmUbiState state = new VmUbiState();
            state.setName(ubiState.getName());
            state.setAvailable(ubiState.getAvailable());
            state.setCode(ubiState.getCode());
            ubiStateList.add(state);
        }
        vmUbiStates.setUbiState(ubiStateList);
        return vmUbiStates;
    }
}
