package com.zenvaria.tv.ui.screens.home;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.SnapshotIntStateKt;

import com.zenvaria.tv.data.model.Category;
import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.data.model.MediaType;
import com.zenvaria.tv.ui.components.SidebarItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Selected content-type tab on Home.
 *
 * Mode 0 means no content tab is selected and the classic Home layout renders
 * unfiltered; mode 1 shows movies only, mode 2 TV shows only.
 */
public final class HomeTabState {

    /**
     * Compose snapshot state, so composables that read the mode recompose when it changes. Starts
     * at 0, the unfiltered Home.
     */
    private static final MutableIntState modeState = SnapshotIntStateKt.mutableIntStateOf(0);

    public static int getMode() {
        return modeState.getIntValue();
    }

    /** Clamps the mode to 0..2; a change drops the cached provider rows of the new mode. */
    public static void setMode(int mode) {
        int next = mode < 0 ? 0 : (mode > 2 ? 2 : mode);
        // Re-selecting the current tab returns here, so that tab's cached provider rows are kept.
        if (modeState.getIntValue() == next) return;
        // Cleared before the value changes, so any recomposition caused by the new mode rebuilds
        // that mode's rows from disk.
        IptvVodLibrary.invalidate(next);
        modeState.setIntValue(next);
    }

    /** Sidebar entry rendered as "selected". */
    public static SidebarItem selectedItem() {
        int mode = getMode();
        if (mode == 1) return SidebarItem.MOVIES;
        if (mode == 2) return SidebarItem.TV_SHOWS;
        return SidebarItem.HOME;
    }

    /** Hides the hero logo while a content tab is active. */
    public static String clearLogoWhenFiltered(String heroLogoUrl) {
        return getMode() == 0 ? heroLogoUrl : null;
    }

    /**
     * Keeps the selected hero if it fits the active tab; otherwise picks the first
     * non-placeholder item of the tab's type from the rows.
     */
    public static MediaItem resolveHero(MediaItem selected, List heroSource) {
        if (getMode() == 0) return selected;
        // A placeholder is never kept as hero, even though matchesTarget accepts placeholders.
        if (selected != null && matchesTarget(selected) && !selected.isPlaceholder()) return selected;

        Iterator categoryIterator;
        categoryIterator = heroSource.iterator();
        while (categoryIterator.hasNext()) {
            for (MediaItem item : ((Category) categoryIterator.next()).getItems()) {
                if (item.isPlaceholder()) continue;
                if (matchesTarget(item)) return item;
            }
        }
        // Null when no row has a non-placeholder item of the tab's type.
        return null;
    }

    /**
     * Drops the live, sports and collection rows, filters the remaining rows to the
     * active tab and appends the disk-cached provider rows for it.
     */
    public static List filterCategories(List categories) {
        int mode = getMode();
        if (mode == 0) return categories;
        ArrayList result = new ArrayList();
        List items;
        Iterator iterator;
        String discriminator;
        iterator = categories.iterator();
        while (iterator.hasNext()) {
            Category category;
            category = (Category) iterator.next();
            discriminator = category.getId();
            if ("favorite_tv".equals(discriminator)
                    || "sports".equals(discriminator)) {
                continue;
            }
            if ("popular_live_tv".equals(discriminator)
                    || discriminator.startsWith("collection_row_")) {
                continue;
            }
            items = filterMediaItems(category.getItems());
            // Rows left empty by the filter are omitted; kept rows retain their id and title.
            if (!items.isEmpty()) {
                result.add(new Category(discriminator, category.getTitle(), items));
            }
        }
        return IptvVodLibrary.appendCachedRows(result, mode);
    }

    /** Keeps only items of the selected tab; returns the list unchanged in mode 0. */
    public static List filterMediaItems(List items) {
        if (getMode() == 0) return items;
        ArrayList filtered = new ArrayList();
        Iterator iterator;
        MediaItem item;
        Object obj0;
        iterator = items.iterator();
        while (iterator.hasNext()) {
            item = (MediaItem) iterator.next();
            obj0 = item;
            if (matchesTarget((MediaItem) obj0)) {
                filtered.add((MediaItem) obj0);
            }
        }
        return filtered;
    }

    private static boolean matchesTarget(MediaItem item) {
        if (getMode() == 0) return true;
        // Placeholders pass in every mode, so they stay in filtered rows.
        if (item.isPlaceholder()) return true;
        MediaType target = targetMediaType();
        Boolean onDemand;
        // An item must have the tab's media type and also be on-demand.
        if (item.getMediaType() == target) {
            onDemand = Boolean.valueOf(isOnDemand(item));
        } else {
            onDemand = Boolean.valueOf(false);
        }
        return onDemand;
    }

    private static MediaType targetMediaType() {
        int mode = getMode();
        if (mode == 1) return MediaType.MOVIE;
        if (mode == 2) return MediaType.TV;
        return null;
    }

    /** False for live channels and collections, recognised by their status prefix. */
    private static boolean isOnDemand(MediaItem item) {
        String status = item.getStatus();
        // A missing status counts as on-demand.
        return status == null
                || (!status.startsWith("live:")
                && !status.startsWith("channel:")
                && !status.startsWith("collection:"));
    }
}
