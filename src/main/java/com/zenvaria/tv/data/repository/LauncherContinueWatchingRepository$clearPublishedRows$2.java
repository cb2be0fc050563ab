package com.zenvaria.tv.data.repository;

import kotlin.Unit;

/** The provider step of LauncherContinueWatchingRepository.clearPublishedRows, called through ThunkDispatcher (any kind but 0). */
public final class LauncherContinueWatchingRepository$clearPublishedRows$2 {
    private LauncherContinueWatchingRepository$clearPublishedRows$2() {
    }

    /** Deletes the preview programs of the app's channel (if any), its watch-next rows and the artwork. */
    public static Object clearPublishedRows(LauncherContinueWatchingRepository repository) {
        Long channelId = repository.findExistingChannelId();
        if (channelId != null) repository.deletePreviewPrograms(channelId);
        repository.deleteWatchNextPrograms();
        repository.getArtworkRepository().clear();
        return Unit.INSTANCE;
    }
}
