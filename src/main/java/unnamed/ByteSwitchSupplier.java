/*
 * Bundles many zero-argument callbacks into one class. Two captured objects and a selector byte
 * are stored at construction, and invoke casts the objects and runs the branch the byte picks.
 * Most branches forward to UI helpers. Others build an enum descriptor, hand a new HTTP/2 stream
 * to the connection listener, merge the peer's HTTP/2 settings and resize stream send windows,
 * report settings to the listener, or build the alternative-name map used for JSON decoding. The
 * settings-merge branch (kind 16) schedules a new instance of kind 17 on the connection's settings
 * queue to report the merged result, so those two branches work as a pair.
 */
package unnamed;

import android.content.Context;

import androidx.compose.foundation.ScrollState;
import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.focus.FocusRequester;
import androidx.compose.ui.platform.SoftwareKeyboardController;

import com.zenvaria.tv.MainActivityKt;
import com.zenvaria.tv.data.model.Episode;
import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.data.model.Profile;
import com.zenvaria.tv.navigation.PendingPartnerOpenLink;
import com.zenvaria.tv.ui.components.AppBottomBarKt;
import com.zenvaria.tv.ui.components.BottomBarItem;
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsScreenKt;
import com.zenvaria.tv.ui.screens.collections.CollectionDetailsViewModel;
import com.zenvaria.tv.ui.screens.collections.CollectionTab;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.details.DetailsViewModel;
import com.zenvaria.tv.ui.screens.home.CategoryViewAllScreenKt;
import com.zenvaria.tv.ui.screens.home.HomeScreenKt;
import com.zenvaria.tv.ui.screens.home.HomeViewModel;
import com.zenvaria.tv.ui.screens.player.PlayerScreenKt;
import com.zenvaria.tv.ui.screens.player.common.NextEpisodePromptGate;
import com.zenvaria.tv.ui.screens.player.mobile.MobilePlayerPanelsKt;
import com.zenvaria.tv.ui.screens.profile.PinEntryDialogKt;
import com.zenvaria.tv.ui.screens.search.Decade;
import com.zenvaria.tv.ui.screens.search.DiscoverFilterActions;
import com.zenvaria.tv.ui.screens.search.DiscoverFilterSpecsKt;
import com.zenvaria.tv.ui.screens.search.Genre;
import com.zenvaria.tv.ui.screens.search.SortOption;
import com.zenvaria.tv.ui.screens.settings.CommunityAddonsBrowserKt;
import com.zenvaria.tv.ui.screens.tv.live.CategorySidebarKt;
import com.zenvaria.tv.ui.screens.tv.live.ChannelZapOrder;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvEnhancementsKt;
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreenKt;
import com.zenvaria.tv.ui.screens.tv.live.TvProviderFilter;
import com.zenvaria.tv.ui.screens.watchlist.calendar.LibraryCalendarPaneKt;
import com.zenvaria.tv.ui.screens.watchlist.calendar.ReleaseCalendarUiState;

import j$.time.LocalDate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import kotlinx.serialization.json.internal.JsonException;

/**
 * No-argument callback over two captured values; {@link #kind} selects the work done.
 */
public final class ByteSwitchSupplier implements NoArgAction {
    /**
     * Selects the invoke branch. Any value without its own case, meaning 29 and above or a
     * negative byte, runs the next-episode prompt dismissal.
     */
    public final byte kind;
    public final Object first;
    public final Object second;

    /**
     * Stores obj in second and obj2 in first, so callers pass values in the reverse order of the
     * field names. Every case reads the fields with that mapping.
     */
    public ByteSwitchSupplier(Object obj, Object obj2, byte b) {
        this.kind = b;
        this.second = obj;
        this.first = obj2;
    }

    @Override
    public final Object invoke() {
        // Loop index, used only by kind 16 when walking the streams whose send window changes.
        int i = 0;
        switch (this.kind) {
            case 0:
                return AppBottomBarKt.selectBottomBarItem((Function1) this.second, (BottomBarItem) this.first);
            case 1:
                List categories = (List) this.second;
                return CategorySidebarKt.filterByQuery((String) this.first, categories);
            case 2:
                return CategoryViewAllScreenKt.loadMore((HomeViewModel) this.second, (String) this.first);
            case 3:
                return CollectionDetailsScreenKt.selectTab((CollectionDetailsViewModel) this.second, (CollectionTab) this.first);
            case 4:
                return CollectionDetailsScreenKt.openItem((Context) this.second, (MediaItem) this.first);
            case 5:
                String selection = (String) this.second;
                return CommunityAddonsBrowserKt.setSelection((MutableState) this.first, selection);
            case 6:
                return DetailsScreenKt.canScrollBackward((ScrollState) this.second, (MutableState) this.first);
            case 7:
                return DetailsScreenKt.startPlaybackThen((DetailsViewModel) this.second, (NoArgAction) this.first);
            case 8:
                return DetailsScreenKt.playNextEpisode((DetailsViewModel) this.second, (Episode) this.first);
            case 9:
                return DiscoverFilterSpecsKt.setSortOption((DiscoverFilterActions) this.second, (SortOption) this.first);
            case 10:
                return DiscoverFilterSpecsKt.setRating((Function1) this.second, (Double) this.first);
            case 11:
                return DiscoverFilterSpecsKt.toggleGenre((DiscoverFilterActions) this.second, (Genre) this.first);
            case 12:
                return DiscoverFilterSpecsKt.toggleDecade((DiscoverFilterActions) this.second, (Decade) this.first);
            case 13:
                // Builds a descriptor named by first with one slot per enum constant, adding each
                // constant's name in array order. Example: constants A and B give a two-element
                // descriptor with the names "A" then "B".
                Enum[] enumArr = ((EnumListSerializer) this.second).values;
                GeneratedTypeDescriptor enumDescriptor = new EnumEntriesDescriptor((String) this.first, enumArr.length);
                for (Enum value : enumArr) {
                    enumDescriptor.addElement(value.name(), false);
                }
                return enumDescriptor;
            case 14:
                return HomeScreenKt.openDetails((HomeController) this.second, (MediaItem) this.first);
            case 15:
                H2Connection connection = (H2Connection) this.second;
                H2Stream stream = (H2Stream) this.first;
                try {
                    // Keeps the checked exception catchable for callees that do not declare it.
                    if (false) {
                        throw (IOException) null;
                    }
                    // Hands the newly opened stream to the connection's listener.
                    connection.listener.onStream(stream);
                } catch (IOException e) {
                    // If the listener throws, the failure is logged with the connection name and
                    // only this stream is closed, with code 2. The connection itself is not failed
                    // here, and an IOException raised while closing is ignored.
                    PlatformSupport.current.log("Http2Connection.Listener failure for " + connection.connectionName, e, 4);
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        stream.close(e, 2);
                    } catch (IOException unused) {
                    }
                }
                return UnitValue.INSTANCE;
            case 16:
                ReaderCallback readerCallback = (ReaderCallback) this.second;
                H2Settings settings = (H2Settings) this.first;
                // Holds the merged settings so the scheduled kind-17 callback can read them after
                // both locks are released.
                OwnerRef ownerRef = new OwnerRef();
                H2Connection connection2 = (H2Connection) readerCallback.owner;
                long delta;
                H2Stream[] streamsToUpdate;
                // Takes the writer lock first and the connection lock inside it. Any other code
                // that takes both locks must use this same order to avoid deadlock. The writer
                // lock stays held until applySettings returns.
                synchronized (connection2.writer) {
                    synchronized (connection2) {
                        H2Settings previous = connection2.peerSettings;
                        H2Settings merged = new H2Settings();
                        int i2 = 0;
                        // Copies every setting present in the previous peer settings, where bit i
                        // of setFlags marks id i as set, for ids 0 to 9.
                        while (i2 < 10) {
                            if (((previous.setFlags & (1 << i2)) != 0 ? 1 : 0) != 0) {
                                merged.set(i2, previous.values[i2]);
                            }
                            i2++;
                        }
                        // Then overlays each setting the new frame carries, so a new value wins
                        // and an absent one keeps its old value. Example: if the previous settings
                        // set ids 4 and 7 and the new frame sets only 7, the merged result has the
                        // old 4 and the new 7.
                        for (int i3 = 0; i3 < 10; i3++) {
                            if ((settings.setFlags & (1 << i3)) != 0) {
                                merged.set(i3, settings.values[i3]);
                            }
                        }
                        ownerRef.element = merged;
                        // The change in initial window size is computed in long so the difference
                        // of two ints cannot overflow. Example: a move from 65535 to 131070 gives
                        // a delta of +65535.
                        delta = (long) merged.initialWindowSize() - previous.initialWindowSize();
                        // Streams are copied to an array only when the window changed and at least
                        // one stream exists, so they can be updated after the connection lock is
                        // released.
                        streamsToUpdate = (delta == 0L || connection2.streams.isEmpty()) ? null : (H2Stream[]) connection2.streams.values().toArray(new H2Stream[0]);
                        connection2.peerSettings = (H2Settings) ownerRef.element;
                        // Reports the settings to the listener asynchronously, as a kind-17 task
                        // on the settings queue with no delay.
                        TaskScheduling.schedule(connection2.settingsQueue, connection2.connectionName + " onSettings", 0L, new ByteSwitchSupplier(connection2, ownerRef, (byte) 17), 6);
                    }
                    try {
                        // A write failure here fails the whole connection with codes 2 and 2.
                        connection2.writer.applySettings((H2Settings) ownerRef.element);
                    } catch (IOException e2) {
                        connection2.failConnection(2, 2, e2);
                    }
                }
                // Each stream's send window shifts by delta under that stream's own lock. Waiting
                // threads are woken only when the window grows.
                if (streamsToUpdate != null) {
                    int length = streamsToUpdate.length;
                    while (i < length) {
                        H2Stream stream2 = streamsToUpdate[i];
                        synchronized (stream2) {
                            stream2.sendWindow += delta;
                            if (delta > 0L) {
                                stream2.notifyAll();
                            }
                            i++;
                        }
                    }
                }
                return UnitValue.INSTANCE;
            case 17:
                H2Connection connection3 = (H2Connection) this.second;
                OwnerRef ownerRef2 = (OwnerRef) this.first;
                // Runs on the settings queue and reads the merged settings that kind 16 stored in
                // the shared holder.
                connection3.listener.onSettings((H2Settings) ownerRef2.element);
                return UnitValue.INSTANCE;
            case 18:
                SerializerDescriptorLike typeDescriptor = (SerializerDescriptorLike) this.second;
                JsonFormat json = (JsonFormat) this.first;
                // Maps each alternative name to the index of the element that declares it, keeping
                // insertion order.
                Map namesMap = new LinkedHashMap<>();
                JsonOptions options = json.configuration;
                ObjectUtils.checkDescriptor(json, typeDescriptor);
                int count = typeDescriptor.elementCount();
                for (int index = 0; index < count; index++) {
                    Iterable annotations = typeDescriptor.elementAnnotations(index);
                    ArrayList matching = new ArrayList<>();
                    for (Object annotation : annotations) {
                        if (annotation instanceof AlternativeNames) {
                            matching.add(annotation);
                        }
                    }
                    // The element's AlternativeNames annotation is picked from the filtered list.
                    // A null result means the element is skipped.
                    AlternativeNames alternativeNames = (AlternativeNames) CollectionUtils.singleOrNull(matching);
                    if (alternativeNames != null) {
                        String[] names = alternativeNames.names();
                        if (names != null) {
                            for (String name : names) {
                                String entity;
                                // The error message says "enum value" for enum descriptors and
                                // "property" for any other kind.
                                if (ObjectUtils.areEqual(typeDescriptor.getKind(), DescriptorKinds.ENUM)) {
                                    entity = "enum value";
                                } else {
                                    entity = "property";
                                }
                                // A name already claimed, whether by another element or earlier in
                                // the same element, throws a JsonException naming both elements.
                                // Example: if elements 0 and 2 both list "id", the exception is
                                // thrown while adding "id" for element 2.
                                if (namesMap.containsKey(name)) {
                                    throw new JsonException("The suggested name '" + name + "' for " + entity + " "
                                            + typeDescriptor.elementName(index) + " is already one of the names for " + entity + " "
                                            + typeDescriptor.elementName(((Number) MapUtilsKt.getOrFail(namesMap, name)).intValue()) + " in " + typeDescriptor);
                                }
                                namesMap.put(name, index);
                            }
                        }
                    }
                }
                // When no element declares alternative names, the shared empty map is returned
                // instead of the new LinkedHashMap.
                return namesMap.isEmpty() ? EmptyMap.INSTANCE : namesMap;
            case 19:
                return LibraryCalendarPaneKt.releasesForMonth((Map) this.second, (ReleaseCalendarUiState) this.first);
            case 20:
                return LibraryCalendarPaneKt.selectDate((Function1) this.second, (LocalDate) this.first);
            case 21:
                return LiveTvEnhancementsKt.selectProviderFilter((Function1) this.second, (TvProviderFilter) this.first);
            case 22:
                return LiveTvScreenKt.updateZapOrder((ChannelZapOrder) this.second, (List) this.first);
            case 23:
                return MainActivityKt.updateProfileContext((Boolean) this.second, (Profile) this.first);
            case 24:
                // This target takes the link first and the callback second, the reverse of most
                // other branches.
                return MainActivityKt.openPartnerLink((PendingPartnerOpenLink) this.first, (Function1) this.second);
            case 25:
                return MobilePlayerPanelsKt.valueInWindow((Function1) this.second, (NoArgAction) this.first);
            case 26:
                return MobilePlayerPanelsKt.showControls((State) this.second, (MutableFloatState) this.first);
            case 27:
                return PinEntryDialogKt.focusAndShowKeyboard((FocusRequester) this.second, (SoftwareKeyboardController) this.first);
            case 28:
                return PlayerScreenKt.focusProfilePicker((FocusRequester) this.second, (State) this.first);
            default:
                return PlayerScreenKt.dismissNextEpisodePrompt((NextEpisodePromptGate) this.second, (MutableState) this.first);
        }
    }

    /**
     * Kind-24 constructor that sets the fields directly: the link goes to first and the callback
     * to second, which matches how case 24 reads them.
     */
    public ByteSwitchSupplier(PendingPartnerOpenLink pendingPartnerOpenLink, Function1 function1) {
        this.kind = (byte) 24;
        this.first = pendingPartnerOpenLink;
        this.second = function1;
    }
}
