/*
 * The three source kinds; their order fixes the modal's chip indices.
 */
package com.zenvaria.tv.ui.components

enum class IptvSourceType { M3U, XTREAM, STALKER }
