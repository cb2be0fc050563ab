package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.model.Addon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** The list step of StreamRepository.refreshInstalledAddons, called through AddonPipelineDispatcher. */
public final class StreamRepository$refreshInstalledAddons$2 {
    private StreamRepository$refreshInstalledAddons$2() {
    }

    /**
     * Each entry still equal to its snapshot in installedBefore becomes its refreshed copy from
     * installedAfter; entries changed meanwhile stay as they are.
     */
    public static List<Addon> substituteUpdatedAddons(LinkedHashMap installedBefore, LinkedHashMap installedAfter, List installed) {
        List<Addon> result = new ArrayList<>(installed.size());
        for (Object item : installed) {
            Addon addon = (Addon) item;
            Object updated = addon.equals(installedBefore.get(addon.getId())) ? installedAfter.get(addon.getId()) : null;
            result.add(updated != null ? (Addon) updated : addon);
        }
        return result;
    }
}
