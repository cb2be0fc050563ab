package com.zenvaria.tv.ui.screens.tv.live

private class IndexedItemContentType<T>(
                private val items: List<T>
            ) : (Int) -> Any? {
                override fun invoke(index: Int): Any? {
                    // Out-of-range indexes still throw; every valid item gets a null content type.
                    items[index]
                    return null
                }
            }
