package com.zenvaria.tv.data.model

/** A viewer profile; a non-null [kidsLevel] turns on kids mode for it, a non-null [pin] locks it. */
data class Profile(
    val id: String = "",
    val name: String = "",
    val kidsLevel: KidsAgeLevel? = null,
    val pin: String? = null
)
