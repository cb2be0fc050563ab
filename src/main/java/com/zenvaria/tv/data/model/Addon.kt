package com.zenvaria.tv.data.model

/** How an addon is run. */
enum class RuntimeKind {
    STREMIO
}

/** An extra parameter an addon catalog takes ("skip", "genre", "search", ...). */
data class AddonCatalogExtra(
    val name: String = "",
    val isRequired: Boolean = false,
    val options: List<String>? = null
)

/** A catalog an addon offers, as its manifest lists it. */
data class AddonCatalog(
    val type: String = "",
    val id: String = "",
    val name: String? = null,
    val extra: List<AddonCatalogExtra>? = null
)

/** An installed (or installable) addon. */
data class Addon(
    val id: String = "",
    val name: String = "",
    val version: String = "",
    val description: String? = null,
    val logo: String? = null,
    val url: String? = null,
    val manifestId: String? = null,
    val configureUrl: String? = null,
    val isInstalled: Boolean = false,
    val isEnabled: Boolean = true,
    val runtimeKind: RuntimeKind = RuntimeKind.STREMIO,
    val installSource: String? = null,
    val resources: List<String> = emptyList(),
    val types: List<String> = emptyList(),
    val catalogs: List<AddonCatalog> = emptyList()
)

/** An addon listed in the community catalogue, installable from [transportUrl]. */
data class CommunityAddon(
    val manifestId: String,
    val name: String,
    val transportUrl: String,
    val description: String? = null,
    val logo: String? = null,
    val version: String? = null,
    val types: List<String> = emptyList()
)
