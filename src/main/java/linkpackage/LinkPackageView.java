package linkpackage;

/**
 * The link features screen as its presenter sees it.
 */
public interface LinkPackageView {
    void setPresenter(Object presenter);

    void showError();

    void showProgress();

    void hideProgress();

    /** Shows the vehicle's data-sharing and feature state again, as the presenter now has it. */
    void refreshView();
}
