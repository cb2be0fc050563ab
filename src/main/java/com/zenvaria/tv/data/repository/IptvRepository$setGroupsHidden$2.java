package com.zenvaria.tv.data.repository;

import java.util.HashSet;

/** The test HiddenSetPredicate (kind 0) runs for IptvRepository.setGroupsHidden: is the group key in the set. */
final class IptvRepository$setGroupsHidden$2 {
    private IptvRepository$setGroupsHidden$2() {
    }

    static Boolean isGroupInSet(HashSet set, String groupKey) {
        return set.contains(groupKey);
    }
}
