/*
 * Follows a chain of hosting pages to a direct link using up to three GETs. A hubdrive page is
 * first scanned for a hubcloud drive link, and that page is fetched to read a URL variable. The
 * page at that URL is then scanned for absolute links, and pickHubCloudDirectLink chooses one. Any
 * failed fetch or missing match returns null.
 */
package com.zenvaria.tv.data.repository

import java.net.URI
import java.util.Locale

internal fun StreamRepository.resolveHubCloudChain(hubPageUrl: String): String? {
    // An unparsable URL, or one without a host, yields an empty host and takes the direct branch.
    val host = runCatching { URI(hubPageUrl).host?.lowercase(Locale.US) }.getOrNull().orEmpty()

    val hubCloudUrl: String = if (host.contains("hubdrive")) {
        val hubdriveHtml = httpGetStringOrNull(hubPageUrl, referer = hubPageUrl) ?: return null
        StreamRepoRegexes.hubHrefRegex.findAll(hubdriveHtml)
            .map { htmlUnescape(it.groupValues[1]) }
            .firstOrNull { href ->
                href.contains("hubcloud", ignoreCase = true) &&
                    href.contains("/drive/", ignoreCase = true)
            }
            ?: return null
    } else {
        // Non-hubdrive pages are fetched directly.
        hubPageUrl
    }

    val firstPage = httpGetStringOrNull(hubCloudUrl, referer = hubCloudUrl) ?: return null
    val varUrl = StreamRepoRegexes.hubVarUrlRegex.find(firstPage)?.groupValues?.get(1)
        ?: return null
    // The value comes from raw HTML, so it is unescaped before being used as a URL.
    val secondStageUrl = htmlUnescape(varUrl)

    // The referer stays the hubcloud page URL rather than the second-stage URL.
    val secondPage = httpGetStringOrNull(secondStageUrl, referer = hubCloudUrl) ?: return null
    // Keep absolute links, dropping drive pages and favicons.
    return pickHubCloudDirectLink(
        StreamRepoRegexes.hubHrefRegex.findAll(secondPage)
            .map { htmlUnescape(it.groupValues[1]) }
            .filter { it.startsWith("http", ignoreCase = true) }
            .filterNot { href -> href.contains("/drive/", ignoreCase = true) || href.contains("favicon", ignoreCase = true) }
            .toList())
}
