/*
 * Distinguishes two input targets, Search and ManualUrl, and is private to this file.
 */
package com.zenvaria.tv.ui.screens.settings

private enum class CatalogDiscoveryInputTarget { Search, ManualUrl }
