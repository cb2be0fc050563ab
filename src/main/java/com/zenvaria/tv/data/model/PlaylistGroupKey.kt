package com.zenvaria.tv.data.model

/**
 * A channel group scoped to one playlist, stored as "playlistId::group" in the hidden-group and
 * group-order settings. A key without the separator is a bare group name.
 */
class PlaylistGroupKey(val key: String) {
    val groupName: String
        get() = key.substringAfter(SEPARATOR)

    companion object {
        private const val SEPARATOR = "::"

        fun build(playlistId: String, groupName: String): String = playlistId + SEPARATOR + groupName
    }
}
