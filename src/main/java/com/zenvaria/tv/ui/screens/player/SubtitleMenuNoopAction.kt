/*
 * A shared action that does nothing when invoked.
 */
package com.zenvaria.tv.ui.screens.player

private object SubtitleMenuNoopAction : Function0<Unit> {
    override fun invoke() {
    }
}
