/*
 * A Function1 bound to a captured Set. Kind 0 passes a List to StreamRepository's
 * excludeAddonsWithIds, and any other kind tests a TraktWatchedShow with TraktRepository's
 * isNotExcludedShow.
 */
package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.api.TraktWatchedShow;

import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function1;

/**
 * Set-backed Function1 adaptation for Kotlin lambdas.
 */
public final class SetDispatcher implements Function1 {

    public final byte kind;
    public final Set set;

    public SetDispatcher(Set set, byte kind) {
        this.kind = kind;
        this.set = set;
    }

    @Override
    public Object invoke(Object seed) {
        switch (kind) {

            case 0:
                return StreamRepository$removeCustomAddonsByUrl$2.excludeAddonsWithIds(set, (List) seed);
            default:
                return TraktRepository$getContinueWatching$2.isNotExcludedShow(set, (TraktWatchedShow) seed);
        }
    }
}
