/*
 * Refreshes the stored profile for one VIN. fetchProfile calls the profile service, maps the first
 * returned device, saves it to the profile repository and to the session's profile store, then
 * tells the view through onProfileUpdated(vin). The view is also told when the request fails, but
 * a response with no devices or a null first device gets no callback at all. start and stop do
 * nothing.
 */
package app.profile;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.myprofile.VmProfileDevices;
import com.ralvivia.common.database.repository.ProfileRepository;
import com.ralvivia.common.model.myprofile.MyProfileResponse;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import mapper.ProfileMapper;

import profilerefresh.ProfileRefreshPresenter;
import profilerefresh.ProfileRefreshView;

import session.AppSession;

public class ProfilePresenter implements ProfileRefreshPresenter {

    private ProfileRefreshView view;

    /**
     * The constructor links the view back to this presenter through setPresenter.
     */
    public ProfilePresenter(final ProfileRefreshView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void fetchProfile(final String vin) {
        HondaApplication.getInstance().getProfileService("https://api.service.example")
                .getMyProfile(vin)
                .subscribe(new Observer<MyProfileResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MyProfileResponse profileResponse) {
                        // Only the first device is used; any further devices in the response are
                        // ignored.
                        if (profileResponse != null && profileResponse.getDevices() != null
                                && !profileResponse.getDevices().isEmpty() && profileResponse.getDevices().get(0) != null) {
                            VmProfileDevices vmprofileDevices = ProfileMapper.toVmProfileDevices(profileResponse.getDevices().get(0), vin);
                            ProfileRepository.getInstance().saveProfileDevices(vmprofileDevices);
                            AppSession.getInstance().getProfileStore().setVmProfile(vin, vmprofileDevices);
                            view.onProfileUpdated(vin);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors still call onProfileUpdated(vin), so this callback alone does not
                        // tell the view whether the fetch worked.
                        view.onProfileUpdated(vin);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
