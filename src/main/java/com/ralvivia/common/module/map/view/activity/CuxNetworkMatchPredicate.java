package com.ralvivia.common.module.map.view.activity;


import java.util.function.Predicate;

/**
 * Matches list entries against a fixed value using CUXViewMoreNetworkListActivity.isSameString.
 */
public final class CuxNetworkMatchPredicate implements Predicate {

    public final String value;

    public CuxNetworkMatchPredicate(String str) {
        this.value = str;
    }

    @Override
    public final boolean test(Object obj) {
        return CUXViewMoreNetworkListActivity.isSameString(this.value, (String) obj);
    }
}
