package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.model.Addon;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

/**
 * The list steps of StreamRepository.installPreparedAddon, called through AddonPipelineDispatcher
 * kinds 0 and 1.
 */
public final class StreamRepository$installPreparedAddon$2 {
    private StreamRepository$installPreparedAddon$2() {
    }

    /** The installed list without the entries the new addon replaces, with the new addon last. */
    public static List<Addon> withInstalledAddon(Addon addon, Set replacedUrls, List installed) {
        List<Addon> kept = CollectionsKt.filterNot(installed, new AddonPipelineDispatcher(addon, replacedUrls, (byte) 1));
        return CollectionsKt.plus(kept, addon);
    }

    /** An entry is replaced when it has the new addon's id or one of its URLs. */
    public static boolean isReplacedAddon(Addon addon, Set replacedUrls, Addon existing) {
        if (existing.getId().equals(addon.getId())) return true;
        String url = existing.getUrl();
        return url != null && replacedUrls.contains(url.trim());
    }
}
