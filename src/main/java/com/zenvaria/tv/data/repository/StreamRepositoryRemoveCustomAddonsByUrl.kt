package com.zenvaria.tv.data.repository

import kotlinx.coroutines.flow.first

/**
 * Remove custom addons whose source URL, once resolved and normalized, matches any of [urls].
 *
 * Returns true if at least one installed addon was removed.
 */
internal suspend fun StreamRepository.removeCustomAddonsByUrlResult(urls: List<String>): Boolean {
    // URLs that fail to resolve or resolve to blank are dropped; if none remain, nothing is
    // removed.
    val normalized = urls
        .mapNotNull { url ->
            runCatching {
                resolveAddonInstallUrl(url).takeIf { it.isNotBlank() }
            }.getOrNull()
        }
        .distinct()
        .toSet()
    if (normalized.isEmpty()) return false
    val installed = getInstalledAddons().first()
    val targetIds = installed.filter { addon ->
        val addonUrl = addon.url ?: return@filter false
        // A stored URL that fails to normalize never matches, so that addon is kept.
        val current = runCatching {
            normalizeAddonInputUrl(addonUrl)
        }.getOrNull()
        current != null && current in normalized
    }.map { it.id }
        .toSet()
    if (targetIds.isEmpty()) return false
    updateAddons(
        excludeSessionIds = targetIds,
        transform = { installed ->
            installed.filter { it.id !in targetIds }
        }
    )
    return true
}
