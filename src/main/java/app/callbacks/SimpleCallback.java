/*
 * Two-outcome callback: one call for success, one for failure, no arguments.
 */
package app.callbacks;

public interface SimpleCallback {
    void onSuccess();

    void onFailure();
}
