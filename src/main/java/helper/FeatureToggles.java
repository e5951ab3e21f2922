package helper;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.hondalink.connect.R;

/**
 * The titles the app shows for the backend's subscription packages.
 */
public final class FeatureToggles {

    private FeatureToggles() {
    }

    /** The title of the package with this name; an unknown name is shown as it is. */
    public static String getPackageTitle(String packageName) {
        if ("REMOTE".equals(packageName)) {
            return HondaApplication.getInstance().getString(R.string.package_title_remote);
        }
        if ("SECURITY".equals(packageName)) {
            return HondaApplication.getInstance().getString(R.string.package_title_security);
        }
        return packageName;
    }
}
