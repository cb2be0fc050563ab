package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvProgram

private const val DAY_MS = 86_400_000L

/** Whether [program] of [channel] is over and still within the provider's archive at [nowMillis]. */
fun hasCatchup(channel: EnrichedChannel, program: IptvProgram, nowMillis: Long): Boolean =
    channel.catchupDays > 0 &&
        program.endUtcMillis <= nowMillis &&
        program.startUtcMillis >= nowMillis - channel.catchupDays * DAY_MS

/**
 * What selecting [program] in [channel]'s guide row does at [nowMillis]: a programme on air plays
 * the channel in the mini player, or full screen when it is the channel playing live already; a
 * programme that is over and in the channel's archive plays as catch-up; anything else does
 * nothing.
 */
fun epgInteractionAction(
    channel: EnrichedChannel,
    program: IptvProgram,
    nowMillis: Long,
    isPlayingLive: Boolean,
): EpgInteractionAction = when {
    program.isLive(nowMillis) -> if (isPlayingLive) EpgInteractionAction.PlayLiveFullscreen else EpgInteractionAction.PlayLiveMini
    hasCatchup(channel, program, nowMillis) -> EpgInteractionAction.PlayCatchup
    else -> EpgInteractionAction.NoOp
}
