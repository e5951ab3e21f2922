package com.ralvivia.common.module.map.view.activity;

import j$.util.function.Predicate$_CC;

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
        return Predicate$_CC.$default$and(this, predicate);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        return CUXViewMoreNetworkListActivity.isSameValue(this.value, (String) obj);
    }
}
