package com.zenvaria.tv;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import stringkit.runtime.core.security.crypto.decoder.StringDecryptor;

/**
 * "Add playlist" in the playlist editor: hands the current playlists to the sign-in screen and
 * opens it in connect mode, where a panel login appends its playlist to them.
 */
public final class PanelAddPlaylistClick implements Function0<Unit> {
    private final List playlists;

    public PanelAddPlaylistClick(List playlists) {
        this.playlists = playlists;
    }

    @Override
    public Unit invoke() {
        PanelLoginActivity.pendingPlaylists = playlists;
        Context context = ZenvariaApplication.Companion.getInstance();
        Intent intent = new Intent(context, PanelLoginActivity.class);
        intent.putExtra(StringDecryptor.decrypt("ScKit-d6f59ea89ae91f1bf90dbd593bf2c173",
                "ScKit-55809841a4ed73de"), true);
        // Started from the application context, so it needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return Unit.INSTANCE;
    }
}
