package com.zenvaria.tv.data.repository;

import com.zenvaria.tv.data.api.TmdbMediaItem;
import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.data.model.MediaType;

/**
 * The filters and conversions of a multi search that also looks through the people it finds.
 */
public final class MediaRepository$searchWithPeople$2 {
    private MediaRepository$searchWithPeople$2() {
    }

    /** A person result with a name. */
    public static boolean isNamedPerson(TmdbMediaItem item) {
        String name = item.getName();
        return "person".equals(item.getMediaType()) && name != null && !name.trim().isEmpty();
    }

    public static Integer mediaId(TmdbMediaItem item) {
        return item.getId();
    }

    /** A movie or show that has a poster; people and bare entries are left out. */
    public static boolean isMovieOrShowWithPoster(TmdbMediaItem item) {
        String type = item.getMediaType();
        String poster = item.getPosterPath();
        return ("movie".equals(type) || "tv".equals(type)) && poster != null && !poster.isEmpty();
    }

    public static MediaItem convertToMediaItem(TmdbMediaItem item) {
        MediaType type = "tv".equals(item.getMediaType()) ? MediaType.TV : MediaType.MOVIE;
        return MediaRepositoryKt.toMediaItem(item, type);
    }

    /** Same title, same key: a show and a movie with one id stay apart. */
    public static String mediaKey(MediaItem item) {
        return item.getMediaType().name() + "_" + item.getId();
    }
}
