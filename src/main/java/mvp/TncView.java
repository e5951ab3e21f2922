package mvp;

/**
 * A view that its presenter attaches itself to, and that may show progress while its presenter
 * waits for an answer.
 */
public interface TncView {
    void setPresenter(Object presenter);

    default void showProgress() {
    }

    default void hideProgress() {
    }
}
