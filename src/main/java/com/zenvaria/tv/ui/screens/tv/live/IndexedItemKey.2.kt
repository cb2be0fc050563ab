package com.zenvaria.tv.ui.screens.tv.live

private class IndexedItemKey<T>(
                private val key: (Int, T) -> Any,
                private val items: List<T>
            ) : (Int) -> Any {
                /**
                 * An index outside items throws before key is called.
                 */
                override fun invoke(index: Int): Any = key(index, items[index])
            }
