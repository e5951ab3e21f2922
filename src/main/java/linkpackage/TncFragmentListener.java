package linkpackage;

/**
 * The host of the link package terms, which shows the progress while the page loads or the
 * acceptance is sent.
 */
public interface TncFragmentListener {
    void showProgress();

    void hideProgress();
}
