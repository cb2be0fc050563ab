/*
 * Packs many small two-argument callbacks into one Function2 class. The byte given at construction
 * picks the branch that invoke runs, and each branch casts the two untyped arguments to the types
 * its target expects and forwards them. Most branches build list item keys from an index and an
 * item, compare two channels, or route a UI action. Two branches build serializers for
 * parameterized types. A kind without its own case runs the settings catalog key branch.
 */
package unnamed;

import com.zenvaria.tv.data.model.CalendarRelease;
import com.zenvaria.tv.data.model.CatalogConfig;
import com.zenvaria.tv.data.model.Category;
import com.zenvaria.tv.data.model.Episode;
import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.data.model.MediaType;
import com.zenvaria.tv.data.model.StreamSource;
import com.zenvaria.tv.data.model.Subtitle;
import com.zenvaria.tv.data.repository.IptvRepository;
import com.zenvaria.tv.data.repository.PersonalListsRepository;
import com.zenvaria.tv.ui.components.ListPickerMenuKt;
import com.zenvaria.tv.ui.components.PersonModalKt;
import com.zenvaria.tv.ui.screens.home.HomeScreenKt;
import com.zenvaria.tv.ui.screens.home.NetflixHomeKt;
import com.zenvaria.tv.ui.screens.player.AudioTrackInfo;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.search.RecentSearchRowKt;
import com.zenvaria.tv.ui.screens.search.SearchScreenKt;
import com.zenvaria.tv.ui.screens.settings.SettingsScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.LiveCategoryKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTrackOption;
import com.zenvaria.tv.ui.screens.tv.live.LiveTrackPickerKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvEnhancementsKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;
import com.zenvaria.tv.ui.screens.watchlist.calendar.LibraryCalendarPaneKt;

import java.util.List;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * Two-argument callback whose target is chosen by {@link #kind}.
 */
public final class ByteSwitchFunction implements Function2 {
    /**
     * Fixed at construction. It must match the argument types the caller will pass, because the
     * casts only run inside invoke and a mismatch throws ClassCastException there, not when the
     * object is built.
     */
    public final byte kind;

    public ByteSwitchFunction(byte b) {
        this.kind = b;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Any byte without a case falls to default, including 29 and above and every negative
        // value.
        switch (this.kind) {
            case 0:
                return HomeScreenKt.inputLayerBoolItemAction((MediaItem) obj, (Boolean) obj2);
            case 1:
                String str = (String) obj;
                // The arguments are swapped for this target: the String arrives first as obj but
                // is passed second, after the Integer.
                return HomeScreenKt.inputLayerIndexAction((Integer) obj2, str);
            case 2:
                return HomeScreenKt.heroLayerAction((String) obj, (String) obj2);
            case 3:
                return HomeScreenKt.handleHomeAction((String) obj, (String) obj2);
            case 4:
                return HomeScreenKt.tvRowKey((Integer) obj, (Category) obj2);
            case 5:
                return HomeScreenKt.categoryKey((Integer) obj, (Category) obj2);
            case 6:
                return IptvRepository.indexFlagCallback((Integer) obj, (Boolean) obj2);
            case 7:
                return IptvRepository.indexFlagListener((Integer) obj, (Boolean) obj2);
            case 8:
                return LibraryCalendarPaneKt.releaseKey((Integer) obj, (CalendarRelease) obj2);
            case 9:
                return ListPickerMenuKt.choiceKey((Integer) obj, (PersonalListsRepository.Choice) obj2);
            case 10:
                // Kinds 10 and 11 take the same pair of channels and differ only in which
                // comparison they forward to, so the kind alone decides the ordering used.
                return LiveCategoryKt.compareChannels((EnrichedChannel) obj, (EnrichedChannel) obj2);
            case 11:
                return LiveCategoryKt.compareChannelOrder((EnrichedChannel) obj, (EnrichedChannel) obj2);
            case 12:
                return LiveTrackPickerKt.trackKeyOf((Integer) obj, (LiveTrackOption) obj2);
            case 13:
                return LiveTvEnhancementsKt.enhancedChannelKey((Integer) obj, (EnrichedChannel) obj2);
            case 14:
                return LiveTvScreenKt.mediaTypeAction((MediaType) obj, (Integer) obj2);
            case 15:
                return MobilePlayerPanelsKt.streamSourceKey((Integer) obj, (StreamSource) obj2);
            case 16:
                return MobilePlayerPanelsKt.episodeKey((Integer) obj, (Episode) obj2);
            case 17:
                return MobilePlayerPanelsKt.panelItemKey((Integer) obj, (PlayerPanelItem) obj2);
            case 18:
                return MobilePlayerPanelsKt.subtitleKey((Integer) obj, (Subtitle) obj2);
            case 19:
                return NetflixHomeKt.rowKey((Integer) obj, (Category) obj2);
            case 20:
                return PersonModalKt.mediaTypeAction((MediaType) obj, (Integer) obj2);
            case 21:
                return PlayerScreenKt.audioTrackKey3((Integer) obj, (AudioTrackInfo) obj2);
            case 22:
                return PlayerScreenKt.audioTrackKey2((Integer) obj, (AudioTrackInfo) obj2);
            case 23:
                return RecentSearchRowKt.recentSearchKey((Integer) obj, (String) obj2);
            case 24:
                // Counts the elements of a coroutine context.
                int intValue = (Integer) obj;
                CoroutineContext.Element element = (CoroutineContext.Element) obj2;
                // As a fold step starting from 0 over a context with three elements, this returns
                // 1, then 2, then 3.
                return intValue + 1;
            case 25:
                return SearchScreenKt.resultItemKey((Integer) obj, (MediaItem) obj2);
            case 26:
                return SearchScreenKt.mediaTypeAction((MediaType) obj, (Integer) obj2);
            case 27:
                ClassRef scope = (ClassRef) obj;
                List list = (List) obj2;
                // Looks up one serializer per type argument in the list, then asks for a
                // parameterized serializer for the class. The TypeListLambda built from the same
                // list is passed as the third argument, tagged 1 here and 2 in the next case.
                return SerializerLookup.parametrizedSerializer(scope, SerializerLookup.serializersFor(CoroutineIntrinsics.DEFAULT, list, true), new TypeListLambda(list, (byte) 1));
            case 28:
                ClassRef scope2 = (ClassRef) obj;
                List list2 = (List) obj2;
                // This is the same lookup as kind 27, with the lambda tagged 2. Afterwards the
                // found serializer is wrapped so that it also accepts null values.
                ValueSerializer p = SerializerLookup.parametrizedSerializer(scope2, SerializerLookup.serializersFor(CoroutineIntrinsics.DEFAULT, list2, true), new TypeListLambda(list2, (byte) 2));
                // A null lookup result is returned as null rather than wrapped, so callers must
                // handle a missing serializer.
                if (p != null) {
                    return MapBase.nullable(p);
                }
                return null;
            default:
                // Reached for kind 29 and for every kind that has no case of its own.
                return SettingsScreenKt.catalogKey((Integer) obj, (CatalogConfig) obj2);
        }
    }
}
