/*
 * Asks the repository to search for the query, passing 200, and filters the results lazily as a
 * sequence. Channels that pass every filter are enriched for fast startup and collected into a
 * list.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.repository.StalkerPortalSupport
import com.zenvaria.tv.ui.screens.tv.TvViewModel

/**
 * Filters run in order: adult, then hidden, then restricted. Indexes given to enrichForFastStartup
 * are 1-based and count only survivors, so with five results where the second is hidden, the
 * remaining four get 1 to 4.
 */
suspend fun searchLiveChannels(
    query: String,
    viewModel: TvViewModel,
    hiddenGroupSet: Set<String>,
    restrictedGroupSet: Set<String>
): List<EnrichedChannel> =
                                            // Drops adult, hidden and
                                            // restricted groups before
                                            // enriching the results.
                                            viewModel.iptvRepository
                                                .pagedSearchChannels(query, 200)
                                                .asSequence()
                                                .filterNot { isAdultGroup(it.group, it.name) }
                                                .filterNot { ch ->
                                                    val pid = StalkerPortalSupport.playlistIdFromChannelId(ch.id)
                                                    // A blank group name is replaced by "Ungrouped"
                                                    // before the key is built, so such channels are not
                                                    // matched under an empty name.
                                                    val gn = ch.group.ifBlank { "Ungrouped" }
                                                    // Hidden groups are checked against a key that
                                                    // combines the playlist id, taken from the channel
                                                    // id, with the group name, not against the bare
                                                    // group name.
                                                    PlaylistGroupKey.build(pid, gn) in hiddenGroupSet
                                                }
                                                .filterNot { isRestrictedPlaylistGroup(it, restrictedGroupSet) }
                                                .mapIndexed { index, channel ->
                                                    enrichForFastStartup(channel, index + 1)
                                                }
                                                .toList()
