/*
 * Click handler that plays a channel only while its guide event is on air or scheduled at click
 * time and the channel is still eligible; on success it calls dismiss on the selected state, then
 * onPlay, and otherwise does nothing.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.IptvChannel

internal class PlayChannelAction(
                            private val event: SportsGuideEvent?,
                            private val possibleIds: HashSet<String>,
                            private val channel: IptvChannel,
                            private val onPlay: (IptvChannel) -> Unit,
                            private val selected: MutableState<SportsGuideEvent?>
                        ) : () -> Unit {
                            override fun invoke() {
                                // One timestamp is read once so the live checks and the channel
                                // list all judge the same instant.
                                val now = System.currentTimeMillis()
                                // A null event never plays, so the click neither dismisses nor
                                // calls onPlay.
                                if (event != null && (event.isOnAir(now) || event.isScheduledNow(now))) {
                                    // Only accept the click when the event's current channels
                                    // or the card's possible ids still contain this exact channel.
                                    val eligible = (
                                        event.availableChannels(now).any { it.id == channel.id } ||
                                            possibleIds.contains(channel.id)
                                        )
                                    if (eligible) {
                                        dismiss(selected)
                                        onPlay(channel)
                                    }
                                }
                            }
                        }
