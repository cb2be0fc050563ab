/*
 * Delegates to buildVariantGroups with the accessible visible channels behind a suspend signature.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal suspend fun loadVariantGroups(
    accessibleVisibleChannels: List<EnrichedChannel>
): Map<String, List<EnrichedChannel>> =
    buildVariantGroups(accessibleVisibleChannels)
