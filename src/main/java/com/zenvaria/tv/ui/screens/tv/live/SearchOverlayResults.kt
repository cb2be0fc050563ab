package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvNowNext

/**
 * Score every enriched channel against the query and keep the matches, best
 * first, at most 200 of them.
 */
fun searchResults(
    channels: List<EnrichedChannel>,
    nowNext: Map<String, IptvNowNext>,
    q: String,
    labels: GuideMatchLabels
): List<SearchResult> = channels
    .asSequence()
    .map { channel -> channel.scoreChannel(nowNext, q, labels) }
    .filter { it.isPositiveScore }
    .sortedByDescending { it.second }
    .map { it.toSearchResult() }
    .take(200)
    .toList()

/**
 * Score one channel against the query and label its program hit.
 */
private fun EnrichedChannel.scoreChannel(
    nowNext: Map<String, IptvNowNext>,
    q: String,
    labels: GuideMatchLabels
): Pair<SearchResult, Int> {
    val name = name.lowercase()
    val next = nowNext[id]
    val programHit = next?.let { nextItem ->
        bestProgramMatch(nextItem, q)
    }
    val titleMatchScore = titleScore(nowNext[id], q)
    // The first matching rule wins. The query is compared against lowercased text, so only a
    // lowercase query matches names. An empty query scores every channel at least 700.
    val score = when {
        number.toString() == q -> 1000
        source.providerChannelNumber?.lowercase() == q -> 980
        name == q -> 900
        name.startsWith(q) -> 700
        name.contains(q) -> 500
        // Title scores of 640, 420 and 320 rank an exact title above a name substring (500) and
        // any title hit above a genre match (250).
        titleMatchScore > 0 -> titleMatchScore
        genre.name.lowercase().contains(q) -> 250
        country?.lowercase() == q -> 200
        else -> 0
    }
    val hitLabel = programHit?.let { program ->
        labelProgramMatch(program, nowNext[id], labels)
    }
    return Pair(SearchResult(this, hitLabel), score)
}

/** Score the query against the titles of now, next, later and up to eight upcoming programs. */
private fun titleScore(next: IptvNowNext?, q: String): Int {
    if (next == null) return 0
    val titles = buildList<String?> {
        add(next.now?.title)
        add(next.next?.title)
        add(next.later?.title)
        // Only the first eight upcoming entries count. Null titles never match.
        next.upcoming.take(8).forEach { add(it.title) }
    }
    return when {
        titles.any { it?.equals(q, ignoreCase = true) == true } -> 640
        titles.any { it?.lowercase()?.startsWith(q) == true } -> 420
        titles.any { it?.lowercase()?.contains(q) == true } -> 320
        else -> 0
    }
}

/**
 * Zero means no rule matched, and such channels are dropped.
 */
private val Pair<SearchResult, Int>.isPositiveScore: Boolean get() = second > 0
private fun Pair<SearchResult, Int>.toSearchResult(): SearchResult = first
