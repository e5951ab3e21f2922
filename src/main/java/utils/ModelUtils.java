package utils;

/**
 * Lazy defaults for the Gson models: a field that the JSON left out is created on first read.
 */
public final class ModelUtils {

    private ModelUtils() {
    }

    /** A model that can reset itself to its empty state. */
    public interface Initializer<T> {
        T create();
    }

    /**
     * Returns current when it is there; else a new instance of className, reset through its
     * {@link Initializer} when it has one.
     */
    @SuppressWarnings("unchecked")
    public static <T> T instantiate(T current, String className) {
        if (current != null) {
            return current;
        }
        try {
            Object created = Class.forName(className).getDeclaredConstructor().newInstance();
            if (created instanceof Initializer) {
                created = ((Initializer<?>) created).create();
            }
            return (T) created;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + className, e);
        }
    }
}
