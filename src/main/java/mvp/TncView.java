package mvp;

/**
 * A view that its presenter attaches itself to.
 */
public interface TncView {
    void setPresenter(Object presenter);
}
