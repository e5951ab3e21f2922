/*
 * Decides whether a profile may opt in to the insurance offer by matching the profile's state code
 * against the cached list of UBI states and reading that entry's availability flag. The state code
 * comes from the cached HPP view model when one exists, and otherwise from the profile's
 * "HPP_UBI_SCORE" program. The states list lives in the shared AppSession HPP data, which
 * UbiStatesPresenter fills after a successful fetch. If that cache is empty, every profile is
 * reported as not eligible.
 */
package app.hpp4;

import android.text.TextUtils;

import com.ralvivia.common.app.datamanager.model.myprofile.VmProfileProgram;
import com.ralvivia.common.database.repository.HppRepository;
import com.ralvivia.common.database.repository.ProfileRepository;
import com.ralvivia.common.model.hpp.VmHppViewModel;
import com.ralvivia.common.model.hpp.VmUbiState;
import com.ralvivia.common.model.hpp.VmUbiStates;

import ib0.AppLogger;

import qz.HppEnrollmentContext;
import qz.HppEnrollmentView;

import z3.AppSession;

/**
 * Checks whether the state of a profile's HPP program allows the insurance opt-in.
 */
public class HppEnrollmentChecker implements HppEnrollmentContext {

    /**
     * View that drives this checker; it is bound to the checker in the constructor.
     */
    private HppEnrollmentView view;

    public HppEnrollmentChecker(HppEnrollmentView view) {
        this.view = view;
        // Registers this checker with the view so the view can call isStateEligibleForOptIn.
        this.view.bindInteractor(this);
    }

    /**
     * @param profileId the owner's profileUid
     * @return the resolved stateCode string
     */
    private static String resolveStateCode(String profileId, String state, VmHppViewModel hppViewModel) {
        // The state argument is the fallback and is returned as is when there is no view model and
        // no program.
        String stateCode = state;
        if (hppViewModel != null) {
            AppLogger.getInstance().debug("HondaApp", "HppEnrollmentContext checkStateEligibleForInsuranceOptIn hppViewModel stateCode = " + hppViewModel.getState());
            // A cached view model always wins, even when its state code is empty; the profile
            // program is not consulted in that case.
            stateCode = hppViewModel.getStateCode();
        } else {
            // Used only when no cached view model exists for the profile.
            VmProfileProgram vm = ProfileRepository.getInstance().getProfileProgram(profileId, "HPP_UBI_SCORE");
            if (vm != null) {
                AppLogger.getInstance().debug("HondaApp", "HppEnrollmentContext checkStateEligibleForInsuranceOptIn profileProgram stateCode = " + vm.getState());
                stateCode = vm.getState();
            }
        }
        return stateCode;
    }

    /**
     * @param profileId the owner's profileUid
     * @return true if the state of the active program instance is opt-in, otherwise false
     */
    @Override
    public boolean isStateEligibleForOptIn(String profileId) {
        String state = "";
        boolean optinAllow = false;
        // Passing an empty fallback means "no source found" resolves to an empty code, which skips
        // the lookup below and yields false.
        String stateCode = resolveStateCode(profileId, state, HppRepository.getInstance().getHppViewModel(profileId));
        AppLogger.getInstance().debug("HondaApp", "HppEnrollmentContext checkStateEligibleForInsuranceOptIn stateCode= " + stateCode);
        if (!TextUtils.isEmpty(stateCode)) {
            // Shared session cache; only UbiStatesPresenter.fetchUbiStates writes it, and only on
            // success.
            VmUbiStates vmUbiStates = AppSession.getInstance().getHppData().getVmUbiStates();
            if (vmUbiStates != null && vmUbiStates.getUbiState() != null && !vmUbiStates.getUbiState().isEmpty()) {
                AppLogger.getInstance().debug("HondaApp", "HppEnrollmentContext checkStateEligibleForInsuranceOptIn vmUbiStates not null ");
                for (VmUbiState vmUbiState : vmUbiStates.getUbiState()) {
                    // Matching ignores case and skips entries without a code; for example,
                    // stateCode "ca" matches an entry with code "CA".
                    if (!TextUtils.isEmpty(vmUbiState.getCode()) && vmUbiState.getCode().equalsIgnoreCase(stateCode)) {
                        AppLogger.getInstance().debug("HondaApp", "HppEnrollmentContext state code matches vmUbiState.getCode() " + vmUbiState.getCode()
                                + " vmUbiState.getAvailable() " + vmUbiState.getAvailable());
                        // The first matching entry decides the result: available "y" or "Y" gives
                        // true, and any other value gives false.
                        optinAllow = vmUbiState.getAvailable().equalsIgnoreCase("Y");
                        break;
                    }
                }
            } else {
                AppLogger.getInstance().debug("HondaApp", "HppEnrollmentContext checkStateEligibleForInsuranceOptIn vmUbiStates null ");
            }
        }
        // Stays false when the code is empty, the states cache is missing or empty, or no entry
        // matches.
        return optinAllow;
    }

}
