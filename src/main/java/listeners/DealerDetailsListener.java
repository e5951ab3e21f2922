package listeners;

/**
 * A host screen that shows a progress overlay while one of its pages waits.
 */
public interface DealerDetailsListener {
    void showProgress();

    void hideProgress();
}
