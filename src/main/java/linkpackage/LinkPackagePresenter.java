package linkpackage;

import android.app.Activity;

import com.ralvivia.common.module.dtcu.complimentrytrial.model.ComplimentaryTrialPackage;

import java.util.List;

/**
 * The link features of a vehicle: its complimentary trial packages, its link subscription and the
 * trial's activation.
 */
public interface LinkPackagePresenter {
    /** The packages loaded so far; null before any load. */
    List<ComplimentaryTrialPackage> getPackages(String vin);

    void loadActiveSubscription(String vin);

    void loadLinkPackages(String vin);

    void onActivateTrial(String vin);

    void openDataSharingGuide(Activity activity, String vin);

    void onErrorDismissed(Activity activity, String vin);

    /** The vehicle shares its data (the owner's data-sharing consent). */
    boolean isVduEnabled(String vin);

    /** The vehicle can't take the trial: already taken, or its services run by another provider. */
    boolean isFeatureDisabled(String vin);
}
