/*
 * A no-argument callback over one captured object. Kind 0 casts it to IptvRepository and creates
 * an IptvSeriesResolverService from it. Any other kind casts it to
 * LauncherContinueWatchingRepository and calls clearPublishedRows on it.
 */
package com.zenvaria.tv.data.repository;

import kotlin.jvm.functions.Function0;

/**
 * Wraps Kotlin functional types as Java-consumable values.
 */
public final class ThunkDispatcher implements Function0 {

    public final byte kind;
    public final Object argument;

    public ThunkDispatcher(byte kind, Object argument) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public Object invoke() {
        switch (kind) {

            case 0:
                return IptvRepository.IptvSeriesResolverService.create((IptvRepository) argument);
            default:
                return LauncherContinueWatchingRepository$clearPublishedRows$2.clearPublishedRows((LauncherContinueWatchingRepository) argument);
        }
    }
}
