package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.model.PlaylistGroupKey;

/** The test KeyedDispatcher (kind 0) runs for IptvRepository.resetGroupOrder: is the stored group key one of the playlist's. */
final class IptvRepository$resetGroupOrder$2 {
    private IptvRepository$resetGroupOrder$2() {
    }

    static Boolean matchesGroup(String playlistId, String key) {
        return key.equals(PlaylistGroupKey.Companion.build(playlistId, new PlaylistGroupKey(key).getGroupName()));
    }
}
