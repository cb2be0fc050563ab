/*
 * A two-argument callback that casts the key to String and the current value to MediaCacheEntry.
 * It then passes both, with the captured timestamp, repository and item, to
 * MediaRepository.updateCacheEntry.
 */
package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.model.MediaItem;

import kotlin.jvm.functions.Function2;

/**
 * Function2 over a cache key and its current entry, forwarding to MediaRepository.
 */
public final class MediaCacheUpdater implements Function2 {

    public final long timestamp;

    public final MediaRepository repository;

    public final MediaItem item;

    public MediaCacheUpdater(long timestamp, MediaRepository repository, MediaItem item) {
        this.timestamp = timestamp;
        this.repository = repository;
        this.item = item;
    }

    @Override
    public Object invoke(Object key, Object existing) {
        String cacheKey = (String) key;
        // A null existing entry passes through this cast unchanged, so updateCacheEntry is the
        // place that handles a missing entry.
        MediaRepository.MediaCacheEntry entry = (MediaRepository.MediaCacheEntry) existing;
        return MediaRepository.updateCacheEntry(timestamp, repository, item, cacheKey, entry);
    }
}
