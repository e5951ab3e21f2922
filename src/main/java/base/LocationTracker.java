package base;

/**
 * Base of the view contracts that report results back to their screen.
 */
public interface LocationTracker {
}
