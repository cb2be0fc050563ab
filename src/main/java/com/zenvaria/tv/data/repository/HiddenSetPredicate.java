/*
 * A single-argument predicate that checks a String against a captured HashSet through an
 * IptvRepository helper. Kind 0 uses the setGroupsHidden group check, and any other kind uses the
 * setStalkerCategoriesHidden category check.
 */
package com.zenvaria.tv.data.repository;

import java.util.HashSet;

import kotlin.jvm.functions.Function1;

/**
 * Resolve Kotlin lambdas into Function1 implementations for Java call sites.
 */
public final class HiddenSetPredicate implements Function1 {
    public final byte kind;
    public final HashSet set;

    public HiddenSetPredicate(HashSet set, byte kind) {
        this.kind = kind;
        this.set = set;
    }

    @Override
    public Object invoke(Object argument) {
        switch (kind) {
            case 0:
                return IptvRepository$setGroupsHidden$2.isGroupInSet(set, (String) argument);
            default:
                return IptvRepository$setStalkerCategoriesHidden$2.isCategoryInSet(set, (String) argument);
        }
    }
}
