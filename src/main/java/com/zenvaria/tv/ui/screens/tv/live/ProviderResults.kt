package com.zenvaria.tv.ui.screens.tv.live

/**
 * Run the provider's channel search for [query].
 */
suspend fun providerResults(
    provider: suspend (String) -> List<EnrichedChannel>,
    query: String
): List<EnrichedChannel> = provider(query)
