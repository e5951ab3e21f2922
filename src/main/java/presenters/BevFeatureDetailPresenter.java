package presenters;

import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.BevFeatureDetailFragment;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import base.BackendPresenter;
import views.BevFeatureDetailView;

/**
 * Loads the subscription packages of its screen's vehicle from the backend when the screen shows;
 * a failed request is shown as an error.
 */
public class BevFeatureDetailPresenter extends BackendPresenter {
    private final BevFeatureDetailFragment screen;

    public BevFeatureDetailPresenter(BevFeatureDetailView view) {
        this.screen = view.getScreen();
        screen.setPresenter(this);
    }

    @Override
    public void start() {
        send(api().getProfilePackages(screen.getVin()), screen::showPackages, error -> {
            AppUtils.logException(new Exception(error));
            screen.showError(screen.getString(R.string.bev_packages_unavailable));
        });
    }
}
