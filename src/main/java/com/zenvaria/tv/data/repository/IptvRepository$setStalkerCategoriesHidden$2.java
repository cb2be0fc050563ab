package com.zenvaria.tv.data.repository;

import java.util.HashSet;

/** The test HiddenSetPredicate (kind 1) runs for IptvRepository.setStalkerCategoriesHidden: is the category key in the set. */
final class IptvRepository$setStalkerCategoriesHidden$2 {
    private IptvRepository$setStalkerCategoriesHidden$2() {
    }

    static Boolean isCategoryInSet(HashSet set, String categoryKey) {
        return set.contains(categoryKey);
    }
}
