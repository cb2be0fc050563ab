/*
 * Carries a media type, title and optional year as one value.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType

data class Unresolved(val type: MediaType, val title: String, val year: Int?)
