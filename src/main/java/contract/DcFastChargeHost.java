package contract;

/**
 * The activity that holds the DC fast charge preparation screen.
 */
public interface DcFastChargeHost {
    void showLoading();

    void hideLoading();
}
