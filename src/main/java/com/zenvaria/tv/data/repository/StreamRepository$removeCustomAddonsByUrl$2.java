/*
 * Builds a new list of the installed addons without those whose id is in the given set, keeping
 * the rest in their original order.
 */
package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.model.Addon;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The list step of StreamRepository.removeCustomAddonsByUrl, called through SetDispatcher kind 0. */
public final class StreamRepository$removeCustomAddonsByUrl$2 {
    private StreamRepository$removeCustomAddonsByUrl$2() {
    }

    public static List<Addon> excludeAddonsWithIds(Set ids, List installed) {
        List<Addon> result = new ArrayList<>(installed.size());
        for (Object item : installed) {
            Addon addon = (Addon) item;
            // Matching is by id alone, so an empty set keeps every entry.
            if (!ids.contains(addon.getId())) result.add(addon);
        }
        return result;
    }
}
