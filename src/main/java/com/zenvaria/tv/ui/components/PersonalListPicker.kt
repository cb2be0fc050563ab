package com.zenvaria.tv.ui.components

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.PersonalListsRepository

/** The add-to-list picker of a screen; a null state means it is closed. */
object PersonalListPicker {
    /** What [ListPickerMenu] shows for the title [tmdbId] while the picker is open. */
    data class State(
        val itemTitle: String,
        val mediaType: MediaType,
        val tmdbId: Int,
        val loading: Boolean = true,
        val choices: List<PersonalListsRepository.Choice> = emptyList(),
        val busyKeys: Set<String> = emptySet()
    )
}
