package contract;

import com.ralvivia.common.app.datamanager.model.myprofile.VmProfilePackage;

/**
 * The package detail host: shows the features of a package the vehicle is enrolled in, or of one
 * it is not.
 */
public interface BevSubscriptionView {
    void showEnrolledFeatures(VmProfilePackage profilePackage);

    void showUnenrolledFeatures(VmProfilePackage profilePackage);
}
