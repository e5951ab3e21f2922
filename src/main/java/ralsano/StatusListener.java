/*
 * Callback through which a caller receives a single status string.
 */
package ralsano;

public interface StatusListener {
    void onMessage(String status);
}
