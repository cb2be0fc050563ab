package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.api.StremioStream;
import com.zenvaria.tv.data.model.Addon;
import com.zenvaria.tv.data.model.StreamSource;

/** One addon stream as a source of a sports event, called through ResolveLambda kind 1 for SportsRepository.resolvePlayback. */
final class SportsRepository$resolvePlayback$2 {
    private SportsRepository$resolvePlayback$2() {
    }

    static StreamSource toStreamSource(SportsRepository repository, Addon addon, String title, StremioStream stream) {
        return repository.toStreamSource(addon, title, stream);
    }
}
