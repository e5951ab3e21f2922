package listener;

/**
 * A map host that shows its progress while a dealer's details are worked on.
 */
public interface DealerDetailsListener {
    void showProgressBar();

    void hideProgressBar();
}
