/*
 * One Function1 class stands in for twenty-four stateless single-argument lambdas. They come from
 * HomeServerRepository, IptvChannelStore, IptvRepository, MediaRepository,
 * ReleaseCalendarRepository, SportsRepository and StreamRepository. The kind byte chosen at
 * construction is the only state. invoke switches on it, casts the argument to the type the
 * selected helper takes, and returns that helper's result unchanged.
 */
package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.api.StremioMetaPreview;
import com.zenvaria.tv.data.api.TmdbMediaItem;
import com.zenvaria.tv.data.model.IptvChannel;
import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.data.model.StreamSource;

import kotlin.jvm.functions.Function1;

import kotlin.Pair;

/**
 * Adapts single-argument Kotlin functions into Function1 for Java call sites.
 */
public final class FunctionDispatcher implements Function1 {
    /**
     * Values 0 to 22 each select one helper. The value 23 and every other value, including
     * negative bytes, reach the default isDriveOrFavicon branch.
     */
    public final byte kind;

    public FunctionDispatcher(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object argument) {
        switch (kind) {
            case 0:
                // Cases 0 and 1 take a PlexResourceConnection and case 2 takes a
                // PlexResourceDevice. Passing the wrong one of these types throws
                // ClassCastException.
                return HomeServerRepository.connectionPriority((HomeServerRepository.PlexResourceConnection) argument);
            case 1:
                return HomeServerRepository.connectionUri((HomeServerRepository.PlexResourceConnection) argument);
            case 2:
                return HomeServerRepository.deviceConnections((HomeServerRepository.PlexResourceDevice) argument);
            case 3:
                return IptvChannelStore.groupSummaryName((IptvChannelStore.StoredGroupSummary) argument);
            case 4:
                return IptvChannelStore.groupSummaryOrder((IptvChannelStore.StoredGroupSummary) argument);
            case 5:
                return IptvRepository.vodStreamCategoryId((IptvRepository.XtreamVodStream) argument);
            case 6:
                return IptvRepository$fetchFreshChannelsForStartup$2$playlists$1$1.onLoadProgress((IptvLoadProgress) argument);
            case 7:
                // Cases 7 to 11 each take an IptvChannel and return one value from it. The caller
                // picks which value by kind alone, for example kind 9 for channelEpgId.
                return IptvRepository$loadSnapshot$4.channelId((IptvChannel) argument);
            case 8:
                return IptvRepository$loadSnapshot$4.channelGroup((IptvChannel) argument);
            case 9:
                return IptvRepository$loadSnapshot$4.channelEpgId((IptvChannel) argument);
            case 10:
                return IptvRepository$loadSnapshot$4.channelName((IptvChannel) argument);
            case 11:
                return IptvRepository$loadSnapshot$4.channelStreamUrl((IptvChannel) argument);
            case 12:
                // Cases 12 to 16 serve the searchWithPeople pipeline. Cases 12 to 15 take a
                // TmdbMediaItem, but case 16 expects a MediaItem that has already been converted,
                // such as the output of case 15.
                return MediaRepository$searchWithPeople$2.isNamedPerson((TmdbMediaItem) argument);
            case 13:
                return MediaRepository$searchWithPeople$2.mediaId((TmdbMediaItem) argument);
            case 14:
                return MediaRepository$searchWithPeople$2.isMovieOrShowWithPoster((TmdbMediaItem) argument);
            case 15:
                return MediaRepository$searchWithPeople$2.convertToMediaItem((TmdbMediaItem) argument);
            case 16:
                return MediaRepository$searchWithPeople$2.mediaKey((MediaItem) argument);
            case 17:
                // Case 17 is the only branch that takes a boxed Integer, and case 18 the only one
                // that takes a kotlin Pair.
                return ReleaseCalendarRepository$readSeasons$2$appended$response$1$1$1.seasonAppendKey((Integer) argument);
            case 18:
                return SportsRepository$loadAddonGuideArtwork$2.guideArtworkEntry((Pair) argument);
            case 19:
                return SportsRepository$loadSportsCategoryArtworkOverrides$2$1$1$1.metaPreviewArtwork((StremioMetaPreview) argument);
            case 20:
                return StreamRepository$fetchEpisodeStreamsFromAddon$2.candidateLabel((EpisodeIdCandidate) argument);
            case 21:
                return StreamRepository$prewarmStreamsForPlayback$2.hasUrl((StreamSource) argument);
            case 22:
                // Both case 22 and the default take a String, so only the kind decides whether
                // isHttpUrl or isDriveOrFavicon runs on it.
                return StreamRepository$resolveHubCloudChain$2$1.isHttpUrl((String) argument);
            default:
                return StreamRepository$resolveHubCloudChain$2$1.isDriveOrFavicon((String) argument);
        }
    }
}
