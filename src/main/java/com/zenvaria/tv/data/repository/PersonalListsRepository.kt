package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.MdbUserList
import com.zenvaria.tv.data.api.TraktIds
import com.zenvaria.tv.data.api.TraktPublicListItem
import com.zenvaria.tv.data.api.TraktSyncBody
import com.zenvaria.tv.data.api.TraktSyncItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.MdbListRepository.MdbListAuth
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * The user's own lists on the tracking services the profile connected (Trakt, MDBList): which
 * of them hold a title, and adding the title to or removing it from one of them.
 */
class PersonalListsRepository(
    private val traktRepository: TraktRepository,
    private val mdbListRepository: MdbListRepository
) {
    enum class Provider(val label: String) {
        TRAKT("Trakt"),
        MDBLIST("MDBList")
    }

    /** A list of the user; [key] is unique over all providers, [id] the provider's own id. */
    data class UserList(
        val key: String,
        val provider: Provider,
        val id: String,
        val title: String,
        val itemCount: Int
    )

    /** A list offered in the picker and whether it holds the title. */
    data class Choice(val list: UserList, val contains: Boolean)

    private val changes = MutableSharedFlow<UserList>(extraBufferCapacity = 16)

    /** Each list whose items changed, so the rows showing it can reload. */
    val listChanges: SharedFlow<UserList> = changes.asSharedFlow()

    /** The lists of every connected provider; a provider that fails adds none. */
    suspend fun getLists(): List<UserList> = withContext(Dispatchers.IO) {
        guarded("Trakt lists") { traktLists() }.orEmpty() + guarded("MDBList lists") { mdbLists() }.orEmpty()
    }

    /** Every list with whether it holds the title; a list whose items can't be read counts as not holding it. */
    suspend fun getChoices(mediaType: MediaType, tmdbId: Int): List<Choice> = withContext(Dispatchers.IO) {
        coroutineScope {
            getLists().map { list ->
                async { Choice(list, guarded("items of ${list.key}") { contains(list, mediaType, tmdbId) } == true) }
            }.awaitAll()
        }
    }

    /**
     * Adds the title to the choice's list, or removes it when the list holds it. Returns the
     * choice as it stands afterwards: unchanged when the service refused.
     */
    suspend fun toggle(choice: Choice, mediaType: MediaType, tmdbId: Int): Choice = withContext(Dispatchers.IO) {
        val add = !choice.contains
        val done = guarded("${if (add) "add to" else "remove from"} ${choice.list.key}") {
            when (choice.list.provider) {
                Provider.TRAKT -> {
                    val body = if (mediaType == MediaType.MOVIE) {
                        TraktSyncBody(movies = listOf(TraktSyncItem(TraktIds(tmdb = tmdbId))))
                    } else {
                        TraktSyncBody(shows = listOf(TraktSyncItem(TraktIds(tmdb = tmdbId))))
                    }
                    val api = traktRepository.traktApi
                    if (add) api.addToUserList(traktAuth(), traktRepository.clientId, choice.list.id, body)
                    else api.removeFromUserList(traktAuth(), traktRepository.clientId, choice.list.id, body)
                    true
                }
                Provider.MDBLIST -> mdbListRepository.modifyList(mediaType, tmdbId, choice.list.id.toLong(), add)
            }
        } == true
        if (!done) return@withContext choice
        changes.tryEmit(choice.list)
        choice.copy(contains = add)
    }

    private suspend fun traktAuth(): String =
        "Bearer " + (traktRepository.getAccessToken() ?: throw IllegalStateException("Trakt not connected"))

    private suspend fun traktLists(): List<UserList> {
        if (!traktRepository.isConnected()) return emptyList()
        return traktRepository.traktApi.getUserLists(traktAuth(), traktRepository.clientId).mapNotNull { list ->
            val id = list.ids.trakt?.toString() ?: list.ids.slug ?: return@mapNotNull null
            UserList("trakt:$id", Provider.TRAKT, id, list.name, list.itemCount)
        }
    }

    private suspend fun mdbLists(): List<UserList> {
        if (!mdbListRepository.isConnected()) return emptyList()
        val profileId = mdbListRepository.profileManager.getProfileIdSync()
        val auth = mdbListRepository.resolveAuth(profileId, false) ?: return emptyList()
        val lists = try {
            mdbUserLists(auth)
        } catch (e: HttpException) {
            // A rejected OAuth token is dropped once, so the API key (if any) is tried.
            if (e.code() != 401 || auth !is MdbListAuth.OAuth) throw e
            mdbUserLists(mdbListRepository.resolveAuth(profileId, true, auth.accessToken) ?: throw e)
        }
        return lists.map { list ->
            UserList("mdblist:${list.id}", Provider.MDBLIST, list.id.toString(), list.name ?: list.slug.orEmpty(), list.items ?: 0)
        }
    }

    private suspend fun mdbUserLists(auth: MdbListAuth): List<MdbUserList> = when (auth) {
        is MdbListAuth.OAuth -> mdbListRepository.api.getUserLists("Bearer ${auth.accessToken}", null)
        is MdbListAuth.ApiKey -> mdbListRepository.api.getUserLists(null, auth.apiKey)
    }

    private suspend fun contains(list: UserList, mediaType: MediaType, tmdbId: Int): Boolean = when (list.provider) {
        Provider.TRAKT -> traktRepository.traktApi.getUserListItems(traktAuth(), traktRepository.clientId, list.id)
            .any { it.tmdbId(mediaType) == tmdbId }
        Provider.MDBLIST -> {
            val rows = MdbListRowsFetcher(mdbListRepository, list.id.toLong())(0) ?: error("MDBList list ${list.id} could not be loaded")
            rows.any { row ->
                val obj = row.takeIf { it.isJsonObject }?.asJsonObject ?: return@any false
                val id = (obj.get("tmdb_id") ?: obj.get("id"))?.takeUnless { it.isJsonNull }?.asInt
                val type = if (obj.get("mediatype")?.asString in setOf("show", "tv")) MediaType.TV else MediaType.MOVIE
                id == tmdbId && type == mediaType
            }
        }
    }

    private fun TraktPublicListItem.tmdbId(mediaType: MediaType): Int? =
        if (mediaType == MediaType.MOVIE) movie?.ids?.tmdb else show?.ids?.tmdb

    /** [block]'s result, or null (logged) when it fails; cancellation still propagates. */
    private suspend fun <T> guarded(label: String, block: suspend () -> T): T? = try {
        block()
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        AppLogger.w(TAG, "$label failed: ${e.message}")
        null
    }

    private companion object {
        const val TAG = "PersonalLists"
    }
}
