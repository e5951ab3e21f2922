package contract;

/**
 * The DC fast charge preparation screen as its presenter sees it.
 */
public interface DcFastChargeView {
    void setPresenter(DcFastChargePresenter presenter);

    void showActiveState();

    void showInactiveState();

    void showProgress();

    /** The command (its type) failed with the message; "" when there is no message to show. */
    void onCommandResult(String result, int cmdType);
}
