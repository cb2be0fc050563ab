/*
 * Fetches one page of raw JSON items from a single MDBList list at a caller-chosen offset. invoke
 * calls fetchElement, which resolves credentials for the current profile and hands them to
 * fetchPage. Failures other than cancellation become null, so callers get null for errors or a
 * missing body and an empty list for an unrecognised shape.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.repository.MdbListRepository.MdbListAuth
import com.zenvaria.tv.util.AppLogger
import com.google.gson.JsonElement
import retrofit2.HttpException
import java.util.concurrent.CancellationException

internal class MdbListRowsFetcher(
    private val repository: MdbListRepository,
    private val listId: Long
) {
    suspend operator fun invoke(offset: Int): List<JsonElement>? {
        val element = try {
            fetchElement(offset)
        } catch (exception: Exception) {
            // Cancellation is rethrown so coroutine cancellation still propagates instead of being
            // logged as a fetch failure.
            if (exception is CancellationException) throw exception
            AppLogger.e(repository.TAG, "list items failed at offset $offset", exception)
            return null
        } ?: return null

        return when {
            element.isJsonArray -> element.asJsonArray.toList()
            // Arrays under the keys are concatenated in key order, and a missing key adds nothing:
            // {"movies":[a],"shows":[b,c]} yields [a,b,c].
            element.isJsonObject -> RESPONSE_COLLECTION_KEYS.flatMap { key ->
                element.asJsonObject.getAsJsonArray(key)?.toList().orEmpty()
            }
            else -> emptyList()
        }
    }

    private suspend fun fetchElement(offset: Int): JsonElement? {
        val profileId = repository.profileManager.getProfileIdSync()
        val auth = repository.resolveAuth(profileId, forceRefresh = false)
            ?: throw IllegalStateException("MDBList authentication unavailable; reconnect or retry")

        return try {
            fetchPage(auth, offset)
        } catch (exception: HttpException) {
            // A rejected OAuth token gets one forced refresh and retry; anything else is rethrown.
            val oauth = auth as? MdbListAuth.OAuth
            // API-key auth gets no retry.
            if (exception.code() != 401 || oauth == null) throw exception

            // If the refreshed OAuth token also fails, that exception reaches invoke, which
            // returns null.
            when (val refreshed = repository.resolveAuth(
                profileId = profileId,
                forceRefresh = true,
                rejectedOAuthToken = oauth.accessToken
            )) {
                is MdbListAuth.OAuth -> fetchPage(refreshed, offset)
                is MdbListAuth.ApiKey, null -> throw exception
            }
        }
    }

    /**
     * Only the credential's field is sent; the other request parameter stays null.
     */
    private suspend fun fetchPage(auth: MdbListAuth, offset: Int): JsonElement? = when (auth) {
        is MdbListAuth.OAuth -> repository.api.getListItems(
            listId = listId,
            authorization = "Bearer ${auth.accessToken}",
            apiKey = null,
            limit = MAX_PAGE_SIZE,
            offset = offset
        )
        is MdbListAuth.ApiKey -> repository.api.getListItems(
            listId = listId,
            authorization = null,
            apiKey = auth.apiKey,
            limit = MAX_PAGE_SIZE,
            offset = offset
        )
    }

    private val RESPONSE_COLLECTION_KEYS = listOf("items", "movies", "shows")
}

/**
 * Sent as the limit on every request.
 */
private const val MAX_PAGE_SIZE = 1_000
