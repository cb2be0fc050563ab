/*
 * A function object that, given a chosen stream, hands it together with the fixed source event to
 * onPlayAddon and then calls dismiss on the shared selected state.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonStream

private class AddonStreamListener(
                private val onPlayAddon: (SportsAddonEvent, SportsAddonStream) -> Unit,
                private val source: SportsAddonEvent,
                private val selected: MutableState<SportsGuideEvent?>
            ) : (SportsAddonStream) -> Unit {
                override fun invoke(stream: SportsAddonStream) {
                    onPlayAddon(source, stream)
                    dismiss(selected)
                }
            }
