package com.ralvivia.common.module.map.view.activity;


import java.util.function.Predicate;

/**
 * Matches list entries against a fixed value using CUXViewMoreNetworkListActivity.isSameValue.
 */
public final class CuxNetworkQueryPredicate implements Predicate {

    public final String value;

    public CuxNetworkQueryPredicate(String str) {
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
        return CUXViewMoreNetworkListActivity.isSameValue(this.value, (String) obj);
    }
}
