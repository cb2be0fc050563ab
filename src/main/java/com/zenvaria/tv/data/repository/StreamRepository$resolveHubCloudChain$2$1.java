package com.zenvaria.tv.data.repository;

import java.util.Locale;

import kotlin.text.MatchResult;

/**
 * The link steps of the hubcloud chain (ResolveHubCloudChain.kt), called through StreamDispatcher
 * kind 1 and FunctionDispatcher kinds 22 and 23.
 */
public final class StreamRepository$resolveHubCloudChain$2$1 {
    private StreamRepository$resolveHubCloudChain$2$1() {
    }

    public static boolean isHttpUrl(String href) {
        return href.regionMatches(true, 0, "http", 0, 4);
    }

    public static boolean isDriveOrFavicon(String href) {
        String lower = href.toLowerCase(Locale.US);
        return lower.contains("/drive/") || lower.contains("favicon");
    }

    /** Group 1 of an href match, HTML-unescaped. */
    public static String extractHubHref(StreamRepository repository, MatchResult match) {
        return repository.htmlUnescape(match.getGroupValues().get(1));
    }
}
