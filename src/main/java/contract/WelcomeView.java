package contract;

/**
 * The dealer enrollment's welcome screen, as its presenter sees it: where a deep link's token
 * leads, and the errors on the way.
 */
public interface WelcomeView {
    void onVinResolved(String vin, String token, String deeplinkType);

    void onVinResolutionFailed(String vin);

    void showVinError();

    void showProgress();

    void hideProgress();

    void showLinkExpiredDialog();

    void showNetworkError();

    /** Runs work that the screen hands off; answers its result code. */
    int backgroundJob(Object object, int jobId);
}
