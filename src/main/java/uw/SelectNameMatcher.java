package uw;

/**
 * A host screen whose Next action its form turns on once the entry is valid.
 */
public interface SelectNameMatcher {
    void setNextEnabled(boolean enabled);
}
