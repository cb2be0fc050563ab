package com.zenvaria.tv.data.model

/** A cast member of a title. */
data class CastMember(
    val id: Int,
    val name: String,
    val character: String = "",
    val profilePath: String? = null
)

/** A person's page: biography and the titles they are known for. */
data class PersonDetails(
    val id: Int,
    val name: String,
    val biography: String = "",
    val birthday: String? = null,
    val placeOfBirth: String? = null,
    val profilePath: String? = null,
    val knownFor: List<MediaItem> = emptyList()
)

/** A user review of a title. */
data class Review(
    val id: String,
    val author: String,
    val content: String,
    val rating: Float? = null,
    val createdAt: String? = null,
    val likes: Int = 0,
    val source: String = ""
)
