package base;

/**
 * Base of the views that show terms, progress and their dialogs.
 */
public interface TncView {
}
