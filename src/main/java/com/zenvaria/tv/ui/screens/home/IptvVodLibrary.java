/*
 * Turns provider catalogue JSON files, cached on disk, into extra Home rows for the movies or TV
 * tab. appendCachedRows is the entry point; on a cache miss it calls buildRows. buildRows scans
 * the cache directory for per-list files and groups titles that have a positive TMDB id by their
 * category. It reuses matching Home items found through buildExistingMap and getOrCreateItem.
 * Built rows stay in one static field per mode until invalidate clears that mode. A read or parse
 * failure gives fewer rows or none, never an exception.
 */
package com.zenvaria.tv.ui.screens.home;

import com.zenvaria.tv.ZenvariaApplication;
import com.zenvaria.tv.data.model.Category;
import com.zenvaria.tv.data.model.MediaItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds Home rows from the provider's VOD and series lists cached on disk.
 *
 * Only titles with a TMDB id are used; a title already present on Home is reused,
 * otherwise a minimal MediaItem is created for it.
 */
public final class IptvVodLibrary {

    /**
     * Null means the rows for that mode have not been built yet, or were cleared by invalidate.
     */
    private static List moviesRows;
    private static List tvRows;

    /**
     * Adds the disk-cached provider rows for the selected content tab. Emits one row
     * per VOD/series category with at least one title that has a TMDB id.
     */
    public static List appendCachedRows(List categories, int mode) {
        List cached;
        if (mode == 1) {
            cached = moviesRows;
            if (cached == null) {
                // The rows are built against the Home rows of this first call and are reused for
                // later calls until invalidate runs, even if Home has changed since.
                cached = buildRows(mode, categories);
                // Only a non-empty result is stored, so a missing or empty disk cache is read
                // again on every call.
                if (!cached.isEmpty()) moviesRows = cached;
            }
        } else if (mode == 2) {
            cached = tvRows;
            if (cached == null) {
                cached = buildRows(mode, categories);
                if (!cached.isEmpty()) tvRows = cached;
            }
        } else {
            // Mode 0, or any value other than 1 or 2, adds nothing.
            return categories;
        }
        ArrayList merged;
        if (cached.isEmpty()) return categories;
        // A new list is returned, so the caller's list is not modified, and the provider rows
        // follow the filtered Home rows.
        merged = new ArrayList(categories);
        merged.addAll(cached);
        return merged;
    }

    /**
     * Indexes Home items by their id as a string and skips ids of zero or below. When an id
     * appears in several rows the first occurrence wins: rows [A(id 5)], [B(id 5)] give {"5": A}.
     */
    private static Map buildExistingMap(List categories) {
        HashMap existing = new HashMap();
        Iterator catIterator;
        Iterator itemIterator;
        MediaItem item;
        String key;
        catIterator = categories.iterator();
        while (catIterator.hasNext()) {
            itemIterator = ((Category) catIterator.next()).getItems().iterator();
            while (itemIterator.hasNext()) {
                item = (MediaItem) itemIterator.next();
                if (item.getId() <= 0) continue;
                key = String.valueOf(item.getId());
                if (!existing.containsKey(key)) {
                    existing.put(key, item);
                }
            }
        }
        return existing;
    }

    /** Reads the snapshot off the disk cache. Never throws - a broken disk simply means no rows. */
    private static List buildRows(int mode, List home) {
        File[] files;
        Map existing;
        File cacheDir;
        String fileName;
        ArrayList rows;
        Gson gson;
        File categoriesFile;
        Map categoryNames;
        JsonObject root;
        JsonArray media;
        Map byCategory;
        String prefix;
        Iterator mediaIterator;
        JsonObject mediaObject;
        String categoryId;
        MediaItem item;
        ArrayList bucket;
        Iterator bucketIterator;
        String categoryId2;
        List bucket2;
        String title;
        String listId;
        try {
            cacheDir = new File(
                    ZenvariaApplication.Companion.getInstance().getFilesDir(),
                    "xtream_vod_disk_cache");
            files = cacheDir.listFiles();
            // listFiles returns null when the directory does not exist, which yields no rows.
            if (files == null) return Collections.emptyList();
            // Trace for mode 1: the file vod_7.json gives listId "7", its names come from
            // categories_vod_7.json, and its rows get ids iptv_vod_7_<category>.
            prefix = mode == 1 ? "vod_" : "series_";
            String suffix = ".json";
            gson = new Gson();
            rows = new ArrayList();
            existing = buildExistingMap(home);
            int fi = 0;
            // File.listFiles guarantees no order, so the order of rows between lists follows the
            // directory listing.
            while (fi < files.length) {
                File file = files[fi];
                fi++;
                fileName = file.getName();
                if (!fileName.startsWith(prefix)) continue;
                if (!fileName.endsWith(suffix)) continue;
                int end = fileName.length() - suffix.length();
                if (end < prefix.length()) continue;
                listId = fileName.substring(prefix.length(), end);
                String categoriesName = (mode == 1
                                ? "categories_vod_"
                                : "categories_series_")
                        + listId
                        + ".json";
                categoriesFile = new File(cacheDir, categoriesName);
                // A missing or unreadable categories file gives an empty map, so every row of this
                // list uses the fallback title.
                categoryNames = loadCategoryNames(categoriesFile);
                root = parseObjectFile(file);
                if (root == null) continue;
                media = root.getAsJsonArray("items");
                if (media == null) continue;
                // LinkedHashMap keeps categories in the order they first appear in the items
                // array, which sets the row order within one list.
                byCategory = new LinkedHashMap();
                mediaIterator = media.iterator();
                while (mediaIterator.hasNext()) {
                    JsonElement element = (JsonElement) mediaIterator.next();
                    if (!element.isJsonObject()) continue;
                    mediaObject = element.getAsJsonObject();
                    int tmdbId = parseTmdbId(mediaObject);
                    if (tmdbId <= 0) continue;
                    categoryId = jsonString(mediaObject, "category_id");
                    // Titles with an empty category id are grouped under "0".
                    if (categoryId.length() == 0) categoryId = "0";
                    item = getOrCreateItem(existing, gson, mediaObject, tmdbId, mode);
                    if (item == null) continue;
                    bucket = (ArrayList) byCategory.get(categoryId);
                    if (bucket == null) {
                        bucket = new ArrayList();
                        byCategory.put(categoryId, bucket);
                    }
                    // At most 120 titles per category row.
                    if (bucket.size() < 120) {
                        bucket.add(item);
                    }
                }
                bucketIterator = byCategory.entrySet().iterator();
                while (bucketIterator.hasNext()) {
                    Object bucketEntry = bucketIterator.next();
                    categoryId2 = (String) ((Map.Entry) bucketEntry).getKey();
                    bucket2 = (List) ((Map.Entry) bucketEntry).getValue();
                    if (bucket2.isEmpty()) continue;
                    title = (String) categoryNames.get(categoryId2);
                    if (title == null || title.length() == 0) {
                        // Example: mode 2 with an unnamed category "12" gives "IPTV TV Shows -
                        // Category 12".
                        title = fallbackCategoryTitle(mode, categoryId2);
                    }
                    String id = rowId(mode, listId, categoryId2);
                    rows.add(new Category(id, title, bucket2));
                }
            }
            return rows;
        } catch (Throwable t) {
            return Collections.emptyList();
        }
    }

    private static String fallbackCategoryTitle(int mode, String categoryId) {
        return (mode == 1 ? "IPTV Movies - Category " : "IPTV TV Shows - Category ")
                + categoryId;
    }

    private static MediaItem getOrCreateItem(
            Map existing, Gson gson, JsonObject obj, int tmdbId, int mode) {
        // A Home item with the same TMDB id is returned as it is when its media type matches the
        // mode.
        MediaItem item = (MediaItem) existing.get(String.valueOf(tmdbId));
        // The Home item's type is checked by serializing it with Gson and comparing its mediaType
        // string to MOVIE or TV. If a movie on Home shares a TMDB id number with a provider
        // series, a new TV item is built instead.
        if (item != null && (mode == 1 ? "MOVIE" : "TV").equals(
                jsonString(gson.toJsonTree(item).getAsJsonObject(), "mediaType"))) {
            return item;
        }

        String name = jsonString(obj, "name");
        // Without a name no item is created, and buildRows skips the title.
        if (name.length() == 0) return null;

        String year = jsonString(obj, "year");

        JsonObject mediaItem = new JsonObject();

        // A minimal MediaItem built from the provider entry and deserialized by Gson.
        mediaItem.addProperty("id", tmdbId);
        mediaItem.addProperty("title", name);
        mediaItem.addProperty("subtitle", "");
        mediaItem.addProperty("overview", "");
        mediaItem.addProperty("year", year);
        mediaItem.addProperty("rating", "");
        mediaItem.addProperty("duration", "");
        mediaItem.addProperty("imdbRating", "");
        mediaItem.addProperty("tmdbRating", "");
        mediaItem.addProperty("image", "");
        mediaItem.addProperty("character", "");
        mediaItem.addProperty("originalTitle", name);
        boolean isMovie = mode == 1;
        mediaItem.addProperty("mediaType", isMovie ? "MOVIE" : "TV");

        mediaItem.addProperty("sourceOrder", Integer.MAX_VALUE);
        mediaItem.addProperty("showPlaybackProgress", true);
        mediaItem.addProperty("isPlaceholder", false);
        mediaItem.addProperty("isHomeServer", false);
        mediaItem.add("genreIds", new JsonArray());

        // Gson maps these properties onto MediaItem fields by field name, so a property whose name
        // matches no field is ignored.
        return (MediaItem) gson.fromJson(mediaItem, MediaItem.class);
    }

    /** Drops the cached rows for the given mode. */
    public static void invalidate(int mode) {
        // HomeTabState calls this with the newly selected mode, so that tab's rows are rebuilt
        // against the current Home rows on the next append; mode 0 clears nothing.
        if (mode == 1) {
            moviesRows = null;
        } else if (mode == 2) {
            tvRows = null;
        }
    }

    // --- small parsing helpers ---

    private static String jsonString(JsonObject obj, String key) {
        try {
            JsonElement e = obj.get(key);
            // A missing key or JSON null gives "". An array or object makes getAsString throw,
            // which is caught and also gives "". Values are trimmed, so " 12 " becomes "12".
            return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        } catch (Throwable t) {
            return "";
        }
    }

    private static Map loadCategoryNames(File file) {
        HashMap names = new HashMap();
        // Without this file the caller falls back to generated titles.
        if (!file.isFile()) return names;
        JsonObject root = parseObjectFile(file);
        if (root == null) return names;
        JsonArray items = root.getAsJsonArray("items");
        if (items == null) return names;
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            JsonElement element;
            String id;
            String title;
            element = (JsonElement) iterator.next();
            if (!element.isJsonObject()) continue;
            id = jsonString(element.getAsJsonObject(), "category_id");
            title = jsonString(element.getAsJsonObject(), "category_name");
            // Entries without an id or a name are skipped; for a duplicate id, the later name
            // replaces the earlier one.
            if (id.length() == 0 || title.length() == 0) continue;
            names.put(id, title);
        }
        return names;
    }

    private static JsonObject parseObjectFile(File file) {
        JsonElement parsed;
        // The reader is closed even when parsing fails; any error, including malformed JSON,
        // returns null.
        try (FileReader reader = new FileReader(file)) {
            parsed = JsonParser.parseReader(reader);
        } catch (Throwable t) {
            return null;
        }
        if (parsed != null && parsed.isJsonObject()) {
            return parsed.getAsJsonObject();
        }
        return null;
    }

    /**
     * Returns 0 for a missing, non-numeric or non-positive value, for example "603" gives 603,
     * "603.0" gives 603 through the double path, and "-5" or "abc" give 0.
     */
    private static int parseTmdbId(JsonObject obj) {
        String raw = jsonString(obj, "tmdb");
        if (raw.length() == 0) return 0;
        try {
            int parsed = Integer.parseInt(raw);
            return parsed > 0 ? parsed : 0;
        } catch (Throwable t) {
            try {
                // The double path also accepts forms like "1e3", giving 1000; casting truncates
                // the fraction.
                int parsed = (int) Double.parseDouble(raw);
                return parsed > 0 ? parsed : 0;
            } catch (Throwable ignored) {
                return 0;
            }
        }
    }

    /**
     * Example: mode 1, list "7", category "12" gives "iptv_vod_7_12", so rows from different lists
     * get different ids.
     */
    private static String rowId(int mode, String listId, String categoryId) {
        return (mode == 1 ? "iptv_vod_" : "iptv_series_")
                + listId
                + "_"
                + categoryId;
    }
}
