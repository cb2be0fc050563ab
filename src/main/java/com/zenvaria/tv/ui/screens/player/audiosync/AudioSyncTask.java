/*
 * Wraps one deferred audio-subtitle sync run as a no-argument Function0, so either kind of sync
 * can travel through one type. Each constructor fixes mode and stores the matching payload. invoke
 * later casts payload back to that type and passes it, with the controller and session, to the
 * static runner on AudioSubtitleSyncController.
 */
package com.zenvaria.tv.ui.screens.player.audiosync;

import com.zenvaria.tv.ui.screens.player.audiosync.asr.AsrSyncEngine;

import kotlin.jvm.functions.Function0;

public final class AudioSyncTask implements Function0 {
    public final byte mode;
    public final AudioSubtitleSyncController controller;
    public final AudioSubtitleSyncController.Session session;
    /**
     * Holds a SpotSource when mode is 0 and an AsrSyncEngine when mode is 1; invoke's cast depends
     * on that pairing.
     */
    public final Object payload;

    // mode 0 runs the spot-source sync, any other mode the ASR sync
    @Override public final Object invoke() {
        switch (mode) {
            case 0: return AudioSubtitleSyncController.runSpotSync(this.controller, (AudioSubtitleSyncController.SpotSource) payload, this.session);
            default: return AudioSubtitleSyncController.runAsrSync(this.controller, this.session, (AsrSyncEngine) payload);
        }
    }

    public AudioSyncTask(AudioSubtitleSyncController controller, AudioSubtitleSyncController.SpotSource spot, AudioSubtitleSyncController.Session session) {
        mode = 0;
        this.controller = controller;
        this.payload = spot;
        this.session = session;
    }
    /**
     * Told apart from the spot constructor only by parameter order, with session before engine
     * here.
     */
    public AudioSyncTask(AudioSubtitleSyncController controller, AudioSubtitleSyncController.Session session, AsrSyncEngine engine) {
        mode = 1;
        this.controller = controller;
        this.session = session;
        this.payload = engine;
    }
}
