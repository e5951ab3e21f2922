package base;

/**
 * A presenter that its screen starts when it shows and stops when it goes.
 */
public interface LifecyclePresenter {
    void start();

    void stop();
}
