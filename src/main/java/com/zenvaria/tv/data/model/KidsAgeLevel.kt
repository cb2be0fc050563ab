package com.zenvaria.tv.data.model

/** Kids-mode age level of a profile; a title is allowed up to [maxAge]. */
enum class KidsAgeLevel(val maxAge: Int) {
    LITTLE_KIDS(6),
    KIDS(12),
    TEENS(16)
}
