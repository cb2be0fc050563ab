package com.zenvaria.tv.data.model

/** Where a catalog row takes its titles from. */
enum class CatalogSourceType {
    TMDB,
    TRAKT,
    MDBLIST,
    SIMKL,
    ADDON,
    YOUTUBE,
    HOME_SERVER,
    PREINSTALLED
}

/** How a catalog is shown: a plain row, a collection, or a rail of collections. */
enum class CatalogKind {
    STANDARD,
    COLLECTION,
    COLLECTION_RAIL
}

/** One source of a collection catalog: a TMDB keyword or an addon catalog. */
data class CollectionSourceConfig(
    val tmdbKeywordId: Int? = null,
    val sortBy: String? = null,
    val mediaType: String? = null,
    val addonId: String? = null,
    val addonCatalogType: String? = null,
    val addonCatalogId: String? = null,
    val addonGenre: String? = null
)

/**
 * A catalog row of a profile. Stored as JSON with Gson: every field has a default, so older
 * stored rows missing a field get the default.
 */
data class CatalogConfig(
    val id: String = "",
    val title: String = "",
    val sourceType: CatalogSourceType = CatalogSourceType.PREINSTALLED,
    val sourceRef: String? = null,
    val sourceUrl: String? = null,
    val kind: CatalogKind = CatalogKind.STANDARD,
    val isPreinstalled: Boolean = false,
    val collectionSources: List<CollectionSourceConfig> = emptyList(),
    val collectionCoverImageUrl: String? = null,
    val packId: String? = null,
    val packName: String? = null
)

/** The pack this catalog was imported with; null when it belongs to none. */
fun CatalogConfig.getEffectivePackId(): String? = packId?.takeIf { it.isNotBlank() }

/** The name of the catalog's pack, falling back to its id and then to the catalog title. */
fun CatalogConfig.getEffectivePackName(): String =
    packName?.takeIf { it.isNotBlank() } ?: getEffectivePackId() ?: title

/** Pack members are deleted together; built-in catalogs never are. */
fun CatalogConfig.isBulkDeletablePack(): Boolean = getEffectivePackId() != null && !isPreinstalled
