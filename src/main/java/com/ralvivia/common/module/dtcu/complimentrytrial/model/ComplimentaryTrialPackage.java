package com.ralvivia.common.module.dtcu.complimentrytrial.model;

import java.util.List;

/**
 * A package of link features that a vehicle can try free, as the backend lists it.
 */
public class ComplimentaryTrialPackage {
    private List<FeatureListItem> featureListItems;

    public List<FeatureListItem> getFeatureListItems() {
        return featureListItems;
    }

    /** One feature of a package. */
    public static class FeatureListItem {
        private String name;

        public String getName() {
            return name;
        }
    }
}
