/*
 * Static pass-throughs to platform media-routing and back-gesture calls, plus a converter from
 * RouteListingData to a platform RouteListingPreference.
 */
package unnamed;

import android.media.MediaRoute2Info;
import android.media.MediaRouter2;
import android.media.RouteListingPreference;
import android.window.BackEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class PlatformMediaHelper {
    public static Set getDeduplicationIds(MediaRoute2Info route2Info) {
        return route2Info.getDeduplicationIds();
    }

    public static int getRouteType(MediaRoute2Info route2Info) {
        return route2Info.getType();
    }

    public static float getBackProgress(BackEvent backEvent) {
        return backEvent.getProgress();
    }

    public static void setRouteListingPreference(MediaRouter2 mediaRouter2, RouteListingPreference routeListingPreference) {
        mediaRouter2.setRouteListingPreference(routeListingPreference);
    }

    public static int getSwipeEdge(BackEvent backEvent) {
        return backEvent.getSwipeEdge();
    }

    public static RouteListingPreference toRouteListingPreference(RouteListingData routeListingData) {
        ArrayList<RouteListingPreference.Item> arrayList = new ArrayList<>();
        for (RouteListingEntry routeListingEntry : (List<RouteListingEntry>) routeListingData.entries) {
            // Each entry becomes an item keyed by its id, with no flags, no subtext, no custom
            // message and selection behavior 1; the entries keep their order.
            arrayList.add(new RouteListingPreference.Item.Builder(routeListingEntry.id).setFlags(0).setSubText(0).setCustomSubtextMessage(null).setSelectionBehavior(1).build());
        }
        // Empty entries give a preference with no items; only useSystemOrdering is taken from the
        // data, and no linked component is set.
        return new RouteListingPreference.Builder().setItems(arrayList).setLinkedItemComponentName(null).setUseSystemOrdering(routeListingData.useSystemOrdering).build();
    }

    public static float getTouchX(BackEvent backEvent) {
        return backEvent.getTouchX();
    }

    public static float getTouchY(BackEvent backEvent) {
        return backEvent.getTouchY();
    }
}
