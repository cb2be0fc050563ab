package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.api.TraktWatchedShow;

import java.util.Set;

/** The show filter of TraktRepository.getContinueWatching, called through SetDispatcher (any kind but 0). */
public final class TraktRepository$getContinueWatching$2 {
    private TraktRepository$getContinueWatching$2() {
    }

    /** True unless the show's TMDB id is in [excludedTmdbIds] (hidden or dropped shows). */
    public static boolean isNotExcludedShow(Set excludedTmdbIds, TraktWatchedShow show) {
        return !excludedTmdbIds.contains(show.getShow().getIds().getTmdb());
    }
}
