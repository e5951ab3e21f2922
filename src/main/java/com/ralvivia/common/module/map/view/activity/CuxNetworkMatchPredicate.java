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

    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object obj) {
        return CUXViewMoreNetworkListActivity.isSameString(this.value, (String) obj);
    }
}
