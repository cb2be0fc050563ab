package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.StalkerPortalSupport
import java.util.Locale

/** Picture quality read from a channel's name; [label] is the badge text. */
enum class Quality(val label: String) {
    UNKNOWN(""),
    SD("SD"),
    HD("HD"),
    FHD("FHD"),
    UHD("4K"),
}

/** Kind of channel read from its group and name. */
enum class Genre { GENERAL, NEWS, SPORTS, MOVIES, KIDS, MUSIC, DOCUMENTARY, ADULT }

/**
 * A live channel as the live TV screens show it: its [source] channel with a 1-based [number],
 * the quality, language, country and genre read from its name and group, and whether it is adult.
 */
data class EnrichedChannel(
    val id: String,
    val name: String,
    val number: Int,
    val source: IptvChannel,
    val quality: Quality = Quality.UNKNOWN,
    val lang: String = "",
    val catchupDays: Int = 0,
    val genre: Genre = Genre.GENERAL,
    val country: String? = null,
    val isAdult: Boolean = false,
)

private val QUALITY_TOKENS = listOf(
    Regex("\\b(4K|UHD|2160P?)\\b", RegexOption.IGNORE_CASE) to Quality.UHD,
    Regex("\\b(FHD|1080[PI]?)\\b", RegexOption.IGNORE_CASE) to Quality.FHD,
    Regex("\\b(HD|720P?)\\b", RegexOption.IGNORE_CASE) to Quality.HD,
    Regex("\\b(SD|576[PI]?|480P?)\\b", RegexOption.IGNORE_CASE) to Quality.SD,
)

/** "UK| Name", "UK: Name" or "[UK] Name": a two- or three-letter country prefix. */
private val COUNTRY_PREFIX = Regex("^\\s*\\[?([A-Za-z]{2,3})\\s*[|:\\]]")

private val ADULT_WORDS = Regex("\\b(adult|xxx|18\\+|porn)", RegexOption.IGNORE_CASE)

private val GENRE_WORDS = listOf(
    Genre.NEWS to Regex("news|info", RegexOption.IGNORE_CASE),
    Genre.SPORTS to Regex("sport|football|soccer|racing|golf|tennis|pitch", RegexOption.IGNORE_CASE),
    Genre.MOVIES to Regex("movie|cinema|film", RegexOption.IGNORE_CASE),
    Genre.KIDS to Regex("kid|child|cartoon|junior|family", RegexOption.IGNORE_CASE),
    Genre.MUSIC to Regex("music|hits|radio", RegexOption.IGNORE_CASE),
    Genre.DOCUMENTARY to Regex("docu|discovery|history|nature", RegexOption.IGNORE_CASE),
)

/** Whether a group or channel name marks adult content. */
fun isAdultGroup(group: String, name: String): Boolean = ADULT_WORDS.containsMatchIn(group) || ADULT_WORDS.containsMatchIn(name)

/** The channel with its number and what its name and group tell. */
fun IptvChannel.enrich(number: Int): EnrichedChannel {
    val country = (COUNTRY_PREFIX.find(name) ?: COUNTRY_PREFIX.find(group))?.groupValues?.get(1)?.uppercase(Locale.US)
    val adult = isAdultGroup(group, name)
    return EnrichedChannel(
        id = id,
        name = name,
        number = providerChannelNumber?.toIntOrNull()?.takeIf { it > 0 } ?: number,
        source = this,
        quality = QUALITY_TOKENS.firstOrNull { (regex, _) -> regex.containsMatchIn(name) }?.second ?: Quality.UNKNOWN,
        lang = (language?.takeIf { it.isNotBlank() } ?: country ?: "").uppercase(Locale.US).take(3),
        catchupDays = catchupDays,
        genre = if (adult) Genre.ADULT else GENRE_WORDS.firstOrNull { (_, regex) -> regex.containsMatchIn(group) || regex.containsMatchIn(name) }?.first ?: Genre.GENERAL,
        country = country,
        isAdult = adult,
    )
}

/** The playlist group key ("playlistId::group") of the channel. */
fun EnrichedChannel.groupKey(): String =
    PlaylistGroupKey.build(StalkerPortalSupport.playlistIdFromChannelId(id), source.group.ifBlank { IptvRepository.UNGROUPED })

/** Share of the programme that has run, or null outside it. */
fun progressOf(program: IptvProgram?): Float? {
    if (program == null) return null
    val now = System.currentTimeMillis()
    val length = program.endUtcMillis - program.startUtcMillis
    if (length <= 0 || now !in program.startUtcMillis until program.endUtcMillis) return null
    return ((now - program.startUtcMillis).toFloat() / length).coerceIn(0f, 1f)
}

/** "HH:mm" in the device's time zone. */
fun formatClock(millis: Long): String =
    java.text.SimpleDateFormat("HH:mm", Locale.getDefault()).format(java.util.Date(millis))

/** The channel enriched as the quick first list of the screen builds it (same reading of name and group). */
fun enrichForFastStartup(channel: IptvChannel, number: Int): EnrichedChannel = channel.enrich(number)

/** The same, in the form the favourite and recent candidates call it. */
@JvmName("enrichChannelForFastStartup")
fun IptvChannel.enrichForFastStartup(number: Int): EnrichedChannel = enrichForFastStartup(this, number)

/** Whether the channel's playlist group is one of [groups] (group keys). */
fun isRestrictedPlaylistGroup(channel: EnrichedChannel, groups: Set<String>): Boolean = channel.groupKey() in groups

/** The same for a channel not yet enriched, as the channel search filters its results. */
fun isRestrictedPlaylistGroup(channel: IptvChannel, groups: Set<String>): Boolean = isRestrictedPlaylistGroup(enrichForFastStartup(channel, 0), groups)
