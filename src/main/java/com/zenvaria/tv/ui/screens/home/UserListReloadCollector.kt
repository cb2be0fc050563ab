/*
 * Reloads the home rows for the provider of each emitted user list; the list's other fields are
 * not read.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.PersonalListsRepository
import kotlinx.coroutines.flow.FlowCollector

internal class UserListReloadCollector(private val viewModel: HomeViewModel) :
    FlowCollector<PersonalListsRepository.UserList> {
    override suspend fun emit(value: PersonalListsRepository.UserList) {
        viewModel.reloadRowsFor(value.provider)
    }
}
