/*
 * Predicate that casts each tested item to String and decides a match by passing the stored value
 * and that item to CUXViewMoreNetworkListActivity.isSameString.
 */
package com.ralvivia.common.module.map.view.activity;


import java.util.function.Predicate;

public final class CuxNetworkMatchPredicate implements Predicate {

    public final String value;

    public CuxNetworkMatchPredicate(String value) {
        this.value = value;
    }

    @Override
    public final boolean test(Object item) {
        return CUXViewMoreNetworkListActivity.isSameString(this.value, (String) item);
    }
}
