package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.sportsEventIdentity
import com.zenvaria.tv.data.repository.StalkerPortalSupport
import java.text.Normalizer

/** How long an event without an end counts as running after its start. */
private const val SPORTS_EVENT_SPAN_MS = 3 * 60 * 60 * 1000L

/** A fixture counts as scheduled now this long before its start. */
private const val SCHEDULED_LEAD_MS = 15 * 60 * 1000L

/** The sport of a guide programme or channel, read from its words. */
enum class GuideSport(val label: String, private val words: Regex?) {
    FOOTBALL("Football", Regex("(?<!american )(?<!college )football|soccer|futbol|fútbol|calcio|premier league|la liga|bundesliga|serie a|ligue 1|\\bfa cup\\b|champions league|europa league")),
    AMERICAN_FOOTBALL("American football", Regex("\\bnfl\\b|american football|college football")),
    BASKETBALL("Basketball", Regex("basketball|\\bnba\\b|euroleague")),
    TENNIS("Tennis", Regex("tennis|\\batp\\b|\\bwta\\b|wimbledon|roland garros")),
    MOTORSPORT("Motorsport", Regex("formula 1|formula one|\\bf1\\b|motogp|motorsport|nascar|indycar|grand prix|rally")),
    CRICKET("Cricket", Regex("cricket|\\bipl\\b|test match")),
    RUGBY("Rugby", Regex("rugby|six nations")),
    ICE_HOCKEY("Ice hockey", Regex("ice hockey|\\bnhl\\b|hockey")),
    BASEBALL("Baseball", Regex("baseball|\\bmlb\\b")),
    GOLF("Golf", Regex("golf|\\bpga\\b|ryder cup")),
    COMBAT("Fight sports", Regex("boxing|\\bufc\\b|\\bmma\\b|wrestling|\\bwwe\\b")),
    CYCLING("Cycling", Regex("cycling|tour de france|giro")),
    OTHER("More sports", null);

    companion object {
        /** The first sport whose words appear in [text]; null when none does. */
        fun fromText(text: String): GuideSport? {
            val lower = text.lowercase()
            return entries.firstOrNull { it.words?.containsMatchIn(lower) == true }
        }
    }
}

/**
 * One event of the sports guide: a programme found on one or more [channels] (or only on addons),
 * with the channels that may carry it by the fixture's broadcasters ([possibleChannels]), the
 * addon listings of the same fixture ([addonSources]) and its artwork.
 */
data class SportsGuideEvent(
    val id: String,
    val sport: GuideSport,
    val title: String,
    val identity: String,
    val competition: String?,
    val startUtcMillis: Long,
    val endUtcMillis: Long,
    val channels: List<IptvChannel> = emptyList(),
    val possibleChannels: List<IptvChannel> = emptyList(),
    val channelOnly: Boolean = false,
    val addonSources: List<SportsAddonEvent>? = null,
    val artwork: SportsEventArtwork? = null,
    val description: String? = null,
) {
    /** A guide programme of it runs at [now]. */
    fun isOnAir(now: Long): Boolean = channels.isNotEmpty() && now in startUtcMillis until endUtcMillis

    /** Its fixture (or addon listing) starts within a few minutes of [now] or runs at [now]. */
    fun isScheduledNow(now: Long): Boolean =
        addonSources.orEmpty().any { it.isLive(now) } ||
            (now + SCHEDULED_LEAD_MS >= startUtcMillis && now < endUtcMillis)

    /** The channels to open at [now]: the guide's and the broadcasters' while it runs, else none. */
    fun availableChannels(now: Long): List<IptvChannel> =
        if (isOnAir(now) || isScheduledNow(now)) (channels + possibleChannels).distinctBy { it.id } else emptyList()

    /** The picture of the card: the fixture's artwork, else the first addon listing's. */
    val imageUrl: String?
        get() = artwork?.background ?: artwork?.poster
            ?: addonSources.orEmpty().firstNotNullOfOrNull { it.background ?: it.poster }
}

/** Collects guide programmes into events: the same fixture at the same start on several channels is one event. */
class SportsEventIndex {
    private val events = LinkedHashMap<String, SportsGuideEvent>()

    fun add(sport: GuideSport, identity: String, program: IptvProgram, channel: IptvChannel, competition: String?) {
        val key = "$identity@${program.startUtcMillis}"
        val existing = events[key]
        events[key] = if (existing == null) {
            SportsGuideEvent(
                id = key,
                sport = sport,
                title = program.title,
                identity = identity,
                competition = competition,
                startUtcMillis = program.startUtcMillis,
                endUtcMillis = program.endUtcMillis,
                channels = listOf(channel),
                description = program.description,
            )
        } else if (existing.channels.none { it.id == channel.id }) {
            existing.copy(channels = existing.channels + channel, competition = existing.competition ?: competition)
        } else {
            existing
        }
    }

    /** A live programme of a sports channel without a fixture in its title: the channel itself is the event. */
    fun addChannelOnly(sport: GuideSport, program: IptvProgram, channel: IptvChannel) {
        val key = "channel:${channel.id}@${program.startUtcMillis}"
        if (key in events) return
        events[key] = SportsGuideEvent(
            id = key,
            sport = sport,
            title = program.title,
            identity = sportsEventIdentity(program.title),
            competition = null,
            startUtcMillis = program.startUtcMillis,
            endUtcMillis = program.endUtcMillis,
            channels = listOf(channel),
            channelOnly = true,
            description = program.description,
        )
    }

    /** The events in start order. */
    fun events(): List<SportsGuideEvent> = events.values.sortedWith(compareBy({ it.startUtcMillis }, { it.title }))
}

private val BROADCASTER_NOISE = Regex("\\b(hd|fhd|uhd|4k|sd|hevc|h265|\\d{3,4}p|backup|live)\\b")
private val NON_ALNUM = Regex("[^\\p{L}\\p{N}]+")
private val COUNTRY_PREFIX_KEY = Regex("^\\s*\\[?[A-Za-z]{2,3}\\s*[|:\\]]\\s*")

/** A channel or broadcaster name cut to the words that name it. */
private fun broadcasterKey(text: String): String =
    Normalizer.normalize(text, Normalizer.Form.NFD)
        .replace(Regex("\\p{Mn}+"), "")
        .lowercase()
        .replace(COUNTRY_PREFIX_KEY, "")
        .replace(BROADCASTER_NOISE, " ")
        .replace(NON_ALNUM, " ")
        .trim()

/** Keys a broadcaster is found under among the channels: its name, and its name after its country. */
fun sportsBroadcasterKeys(name: String, country: String?): Collection<String> =
    listOfNotNull(
        broadcasterKey(name).takeIf { it.isNotEmpty() },
        country?.takeIf { it.isNotBlank() }?.let { broadcasterKey("$it $name") },
    ).distinct()

/** Channel ids by their broadcaster keys, to find the channels a fixture's broadcasters name. */
class SportsBroadcasterIndex {
    private val idsByKey = HashMap<String, MutableList<String>>()

    fun add(id: String, name: String) {
        val key = broadcasterKey(name)
        if (key.isNotEmpty()) idsByKey.getOrPut(key) { ArrayList() } += id
    }

    fun matchingIds(keys: Set<String>): List<String> = keys.flatMap { idsByKey[it].orEmpty() }.distinct()
}

/** Programmes that are not an event (magazines, news, replays, studio talk). */
val nonEvent = Regex(
    "(?i).*\\b(news|highlights|review|preview|magazine|talk|studio|classics?|replay|re-run|documentary|training|countdown|weekly|round-?up|analysis|show|quiz)\\b.*",
)

/** A title that names two sides: "A v B", "A vs. B", "A @ B", "A - B". */
val eventMatchup = Regex("(?i).+\\s(?:v|vs\\.?|x|@|-|–)\\s.+")

/** A title that says it is live. */
val liveEventCue = Regex("(?i).*\\b(live|en vivo|en directo|direct|ao vivo)\\b.*")

private val COMPETITION = Regex(
    "((?:\\p{Lu}[\\p{L}'.]*\\s+){0,3}(?:League|Cup|Championship|Trophy|Open|Grand Prix|Series|Masters|Liga|Bundesliga|Serie A|Ligue 1)\\b(?:\\s+(?:Final|Semi-Final|Quarter-Final))?)",
)

/** The competition named in a programme's category and title ("Harbour Cup Final"), or null. */
fun competition(context: String): String? = COMPETITION.find(context)?.value?.trim()?.takeIf { it.isNotEmpty() }

/** The sport a channel's group title or name stands for; null for a channel that is not a sports channel. */
fun sportsChannelSport(text: String): GuideSport? {
    val lower = text.lowercase()
    return GuideSport.fromText(lower) ?: if ("sport" in lower || "pitch" in lower || "arena" in lower) GuideSport.OTHER else null
}

/** A live programme without fixture details still counts on a sports channel or under a sports category. */
fun allowsChannelOnlyFallback(program: IptvProgram, sport: GuideSport?): Boolean =
    sport != null || program.category?.contains("sport", ignoreCase = true) == true

/**
 * Whether the scan should wait for the guide index: nothing is cached yet and the now/next
 * snapshot is empty too, or the library is so large that the snapshot covers too little of it.
 */
fun shouldWaitForSportsGuide(cachedIds: Int, nowNextCount: Int, largeLibrary: Boolean): Boolean =
    cachedIds == 0 && (nowNextCount == 0 || largeLibrary)

/** Adds the sports programmes of the now/next snapshot of [channels] to [index]. */
internal fun accumulateSportsGuideEvents(
    channels: List<IptvChannel>,
    nowNext: Map<String, IptvNowNext>,
    nowMillis: Long,
    index: SportsEventIndex,
    metadataResolver: SportsProgrammeResolver,
) {
    for (channel in channels) {
        val guide = nowNext[channel.id] ?: continue
        val channelSport = sportsChannelSport(channel.group) ?: sportsChannelSport(channel.name)
        (listOfNotNull(guide.now, guide.next, guide.later) + guide.upcoming)
            .filter { it.endUtcMillis > nowMillis }
            .distinctBy { it.startUtcMillis }
            .forEach { program ->
                val metadata = metadataResolver.resolve(program, channelSport)
                if (metadata != null) {
                    index.add(metadata.sport, metadata.identity, program, channel, metadata.competition)
                } else if (allowsChannelOnlyFallback(program, channelSport) && program.isLive(nowMillis) && !nonEvent.containsMatchIn(program.title)) {
                    index.addChannelOnly(channelSport ?: GuideSport.OTHER, program, channel)
                }
            }
    }
}

/**
 * The guide's events with their artwork (matched by fixture identity) and the channels the
 * fixture's broadcasters name among [allChannels]; fixtures of the artwork list that no guide
 * entry shows but a broadcaster channel may carry are added as their own events. Events that
 * ended before [nowMillis] are dropped.
 */
fun buildSportsCatalogue(
    events: List<SportsGuideEvent>,
    artworks: List<SportsEventArtwork>,
    allChannels: List<IptvChannel>,
    nowMillis: Long,
): List<SportsGuideEvent> {
    val artworkByIdentity = artworks.associateBy { it.identity }
    val broadcasterIndex = SportsBroadcasterIndex().apply { allChannels.forEach { add(it.id, it.name) } }
    val channelsById = allChannels.associateBy { it.id }
    fun possibleFor(artwork: SportsEventArtwork?, shown: List<IptvChannel>): List<IptvChannel> {
        val keys = artwork?.fixture?.broadcasters.orEmpty().flatMap { sportsBroadcasterKeys(it.name, it.country) }.toSet()
        return broadcasterIndex.matchingIds(keys).mapNotNull { channelsById[it] }.filter { c -> shown.none { it.id == c.id } }
    }
    val fromGuide = events.filter { it.endUtcMillis > nowMillis }.map { event ->
        val artwork = artworkByIdentity[event.identity]
        event.copy(
            artwork = artwork ?: event.artwork,
            competition = artwork?.fixture?.competition ?: event.competition,
            possibleChannels = possibleFor(artwork, event.channels),
        )
    }
    val shownIdentities = fromGuide.map { it.identity }.toSet()
    val fromFixtures = artworks.mapNotNull { artwork ->
        val start = artwork.fixture?.startsAt ?: return@mapNotNull null
        if (artwork.identity in shownIdentities || start + SPORTS_EVENT_SPAN_MS <= nowMillis) return@mapNotNull null
        val possible = possibleFor(artwork, emptyList()).takeIf { it.isNotEmpty() } ?: return@mapNotNull null
        SportsGuideEvent(
            id = "fixture:${artwork.identity}@$start",
            sport = GuideSport.fromText("${artwork.fixture.competition.orEmpty()} ${artwork.title}") ?: GuideSport.OTHER,
            title = artwork.title,
            identity = artwork.identity,
            competition = artwork.fixture.competition,
            startUtcMillis = start,
            endUtcMillis = start + SPORTS_EVENT_SPAN_MS,
            possibleChannels = possible,
            artwork = artwork,
        )
    }
    return (fromGuide + fromFixtures).sortedWith(compareBy({ it.startUtcMillis }, { it.title }))
}

/**
 * Adds the addon listings to the events of the same fixture (same identity); a listing no event
 * matches becomes an event of its own, shown with its addon sources only.
 */
fun List<SportsGuideEvent>.attachSportsAddonSources(
    addonEvents: List<SportsAddonEvent>,
    nowMillis: Long,
    artworks: List<SportsEventArtwork>,
): List<SportsGuideEvent> {
    val byIdentity = addonEvents.groupBy { it.identity }
    val matched = HashSet<String>()
    val withSources = map { event ->
        val sources = byIdentity[event.identity] ?: return@map event
        matched += event.identity
        event.copy(addonSources = event.addonSources.orEmpty() + sources)
    }
    val artworkByIdentity = artworks.associateBy { it.identity }
    val addonOnly = byIdentity.filterKeys { it !in matched }.map { (identity, sources) ->
        val first = sources.first()
        val start = sources.mapNotNull { it.startsAt }.minOrNull() ?: nowMillis
        SportsGuideEvent(
            id = "addon:$identity",
            sport = GuideSport.fromText("${first.catalogId} ${first.title} ${first.description.orEmpty()}") ?: GuideSport.OTHER,
            title = first.title,
            identity = identity,
            competition = competition(first.title),
            startUtcMillis = start,
            endUtcMillis = start + SPORTS_EVENT_SPAN_MS,
            addonSources = sources,
            artwork = artworkByIdentity[identity],
            description = first.description,
        )
    }.filter { event -> event.endUtcMillis > nowMillis || event.addonSources.orEmpty().any { it.isLive(nowMillis) } }
    return (withSources + addonOnly).sortedWith(compareBy({ it.startUtcMillis }, { it.title }))
}

/**
 * The rows of the sports guide: what runs now first, then the events to come by sport (in the
 * order of the sports list). Events whose artwork failed ([failedArtwork], event ids) are shown
 * without it.
 */
fun sportsPresentationRows(events: List<SportsGuideEvent>, now: Long, failedArtwork: Set<String>): List<SportsGuideRow> {
    val shown = events.map { if (it.id in failedArtwork) it.copy(artwork = null, addonSources = it.addonSources?.map { s -> s.copy(poster = null, background = null) }) else it }
    val live = shown.filter { it.isOnAir(now) || it.isScheduledNow(now) }
    val later = shown.filter { it !in live && it.endUtcMillis > now }
    val rows = ArrayList<SportsGuideRow>()
    if (live.isNotEmpty()) rows += SportsGuideRow("live", "Live now", live)
    later.groupBy { it.sport }.toSortedMap(compareBy { it.ordinal }).forEach { (sport, list) ->
        rows += SportsGuideRow("sport:${sport.name}", sport.label, list)
    }
    return rows
}

/** The playlist id a channel id belongs to. */
fun String.channelPlaylistId(): String = StalkerPortalSupport.playlistIdFromChannelId(this)

/** Whether the channel's playlist group is hidden ([groups]: group keys or bare group names). */
fun isHiddenPlaylistGroup(channel: EnrichedChannel, groups: Set<String>): Boolean =
    channel.groupKey() in groups || channel.source.group in groups
