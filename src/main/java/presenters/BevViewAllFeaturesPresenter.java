package presenters;

import com.ralvivia.common.app.datamanager.model.myprofile.VmProfilePackage;
import com.ralvivia.common.module.dtcu.onlinestore.view.fragment.PackageFeaturesFragment;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.util.List;

import base.BackendPresenter;
import views.BevViewAllFeaturesView;

/**
 * Loads the vehicle's packages from the backend when its screen shows and lists the features of
 * the screen's package; a package the vehicle doesn't have or a failed request is shown as an error.
 */
public class BevViewAllFeaturesPresenter extends BackendPresenter {
    private final PackageFeaturesFragment screen;

    public BevViewAllFeaturesPresenter(BevViewAllFeaturesView view) {
        this(view.getScreen());
    }

    protected BevViewAllFeaturesPresenter(PackageFeaturesFragment screen) {
        this.screen = screen;
        screen.setPresenter(this);
    }

    @Override
    public void start() {
        send(api().getProfilePackages(screen.getVin()), this::onPackages, error -> {
            AppUtils.logException(new Exception(error));
            screen.showError(screen.getString(R.string.bev_packages_unavailable));
        });
    }

    private void onPackages(List<VmProfilePackage> packages) {
        for (VmProfilePackage profilePackage : packages) {
            if (profilePackage.getPackageName().equals(screen.getPackageName())) {
                screen.showFeatures(profilePackage.getFeatures());
                return;
            }
        }
        screen.showError(screen.getString(R.string.bev_packages_unavailable));
    }
}
