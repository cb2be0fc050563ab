/*
 * Fetches the user's Trakt last-activity timestamps, sending the service's client ID.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktLastActivities

internal suspend fun TraktSyncService.fetchLastActivities(token: String): TraktLastActivities =
    traktApi.getLastActivities(token, clientId)
