package uw;

/**
 * A host screen whose Next action its form turns on once the entry is valid.
 */
public interface SelectNameMatcher {
    void setNextEnabled(boolean enabled);

    /** The form's e-mail entry; a host that doesn't keep it ignores it. */
    default void onEmailEntered(String email) {
    }
}
