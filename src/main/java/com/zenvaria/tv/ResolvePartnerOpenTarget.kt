/*
 * Resolves a pending partner link by passing only its request to the supplied suspend resolver and
 * returning the resolver's nullable target unchanged.
 */
package com.zenvaria.tv

import com.zenvaria.tv.navigation.PartnerOpenRequest
import com.zenvaria.tv.navigation.PartnerOpenTarget
import com.zenvaria.tv.navigation.PendingPartnerOpenLink

internal suspend fun resolvePartnerOpenTarget(
    resolvePartnerOpenLink: suspend (PartnerOpenRequest) -> PartnerOpenTarget?,
    link: PendingPartnerOpenLink
): PartnerOpenTarget? {
    return resolvePartnerOpenLink(link.request)
}
