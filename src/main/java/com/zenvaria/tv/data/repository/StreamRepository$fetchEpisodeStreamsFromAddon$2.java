package com.zenvaria.tv.data.repository;

/** Log label of an episode id candidate, called through FunctionDispatcher kind 20. */
public final class StreamRepository$fetchEpisodeStreamsFromAddon$2 {
    private StreamRepository$fetchEpisodeStreamsFromAddon$2() {
    }

    public static String candidateLabel(EpisodeIdCandidate candidate) {
        return candidate.getLabel() + "=" + candidate.getContentId();
    }
}
