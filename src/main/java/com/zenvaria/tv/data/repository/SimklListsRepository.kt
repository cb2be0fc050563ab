package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.SimklApi
import com.zenvaria.tv.data.api.SimklList
import retrofit2.HttpException

/** Public Simkl lists, read with the app's client id (no sign-in needed). */
class SimklListsRepository(
    private val simklApi: SimklApi,
    private val authManager: SimklAuthManager
) {
    /** The list [listId], or null when Simkl has no such list. */
    suspend fun load(listId: Long): SimklList? = try {
        simklApi.getList(listId, authManager.clientId)
    } catch (e: HttpException) {
        if (e.code() == 404) null else throw e
    }
}
