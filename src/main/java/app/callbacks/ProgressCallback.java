/*
 * Single-method callback that turns a loading state on or off.
 */
package app.callbacks;

public interface ProgressCallback {
    void setLoading(boolean flag);
}
