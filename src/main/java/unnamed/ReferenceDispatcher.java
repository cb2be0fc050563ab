/*
 * A single Function1 whose kind byte, fixed at construction, selects one of thirty branches: cases
 * 0 to 28 and a default. Every branch except one casts the argument to the type its target method
 * takes and returns that method's result. A kind paired with an argument of another type fails
 * with ClassCastException. Case 25 does not delegate; it logs the argument and returns a constant.
 */
package unnamed;

import android.util.Log;

import androidx.datastore.core.CorruptionException;

import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionLoader;
import com.zenvaria.tv.core.plugin.cloudstream.ExternalExtensionRunner;
import com.zenvaria.tv.data.api.TmdbTvSeason;
import com.zenvaria.tv.data.api.TraktComment;
import com.zenvaria.tv.data.model.Review;
import com.zenvaria.tv.data.model.StreamSource;
import com.zenvaria.tv.ui.components.DragReorderState;
import com.zenvaria.tv.ui.screens.details.DetailsScreenKt;
import com.zenvaria.tv.ui.screens.details.DetailsViewModel;
import com.zenvaria.tv.ui.screens.details.EpisodePlaybackProgressKt;
import com.zenvaria.tv.ui.screens.search.DiscoverFilterPanelKt;
import com.zenvaria.tv.ui.screens.search.DiscoverFiltersKt;
import com.zenvaria.tv.ui.screens.search.FilterPanelSpec;
import com.zenvaria.tv.ui.screens.search.Genre;
import com.zenvaria.tv.ui.screens.search.PanelDropdown;
import com.zenvaria.tv.ui.screens.search.PanelEntries;
import com.zenvaria.tv.ui.screens.search.PanelOption;
import com.zenvaria.tv.ui.screens.search.PanelSection;
import com.zenvaria.tv.ui.screens.tv.EpgRefreshRequests;
import com.zenvaria.tv.ui.screens.tv.live.EnrichedChannel;
import com.zenvaria.tv.ui.screens.tv.live.EpgGridKt;
import com.zenvaria.tv.ui.screens.tv.live.EpgProgramActionsKt;
import com.zenvaria.tv.ui.screens.tv.live.FullscreenGuideOverlayKt;
import com.lagradost.cloudstream3.MainAPI;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ReferenceDispatcher implements Function1 {
   public final byte kind;

   public ReferenceDispatcher(byte kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object argument) {
      Object result;
      // Each kind value is tied to one argument type: Integer for 0 to 2 and 26 and up, Long for
      // 12, List for 17, and String for 18, 19 and 22.
      switch(this.kind) {
      case 0:
         // These three season helpers all take an Integer; a null argument reaches the helper
         // unchanged.
         result = DetailsScreenKt.seasonFromEnd((Integer)argument);
         break;
      case 1:
         result = DetailsScreenKt.seasonToStart((Integer)argument);
         break;
      case 2:
         result = DetailsScreenKt.seasonFromStart((Integer)argument);
         break;
      case 3:
         result = DetailsViewModel.c((Review)argument);
         break;
      case 4:
         result = DetailsViewModel.e((StreamSource)argument);
         break;
      case 5:
         result = DetailsViewModel.k((TraktComment)argument);
         break;
      case 6:
         result = DetailsViewModel.b((Review)argument);
         break;
      case 7:
         result = DetailsViewModel.g((TmdbTvSeason)argument);
         break;
      case 8:
         result = DetailsViewModel.a((TmdbTvSeason)argument);
         break;
      case 9:
         result = DiscoverFilterPanelKt.l((PanelDropdown)argument);
         break;
      case 10:
         result = DiscoverFilterPanelKt.k((PanelOption)argument);
         break;
      case 11:
         result = DiscoverFiltersKt.a((Genre)argument);
         break;
      case 12:
         // The argument is expected as a boxed Long.
         result = DragReorderState.a((Long)argument);
         break;
      case 13:
         result = EpgGridKt.z((EnrichedChannel)argument);
         break;
      case 14:
         result = EpgGridKt.p((EnrichedChannel)argument);
         break;
      case 15:
         result = EpgGridKt.D((EnrichedChannel)argument);
         break;
      case 16:
         result = EpgGridKt.i((EnrichedChannel)argument);
         break;
      case 17:
         result = EpgGridKt.E((List)argument);
         break;
      case 18:
         result = EpgProgramActionsKt.a((String)argument);
         break;
      case 19:
         result = EpgRefreshRequests.b((String)argument);
         break;
      case 20:
         result = EpisodePlaybackProgressKt.b((ColorStop)argument);
         break;
      case 21:
         // The argument is the MainAPI type from the cloudstream3 library.
         result = ExternalExtensionLoader.a((MainAPI)argument);
         break;
      case 22:
         result = ExternalExtensionRunner.b((String)argument);
         break;
      case 23:
         result = FilterPanelSpec.a((PanelSection)argument);
         break;
      case 24:
         // This case takes the nested PanelEntries.Dropdowns type; case 23 takes the broader
         // PanelSection.
         result = FilterPanelSpec.b((PanelEntries.Dropdowns)argument);
         break;
      case 25:
         // Logs a warning with the CorruptionException attached and returns GuideScreenKt.NONE
         // instead of rethrowing, so the caller receives a value rather than the failure.
         Log.w("FirebaseSessions", "CorruptionException in session configs DataStore", (CorruptionException)argument);
         result = GuideScreenKt.NONE;
         break;
      case 26:
         result = FullscreenGuideOverlayKt.p((Integer)argument);
         break;
      case 27:
         result = FullscreenGuideOverlayKt.f((Integer)argument);
         break;
      case 28:
         result = FullscreenGuideOverlayKt.i((Integer)argument);
         break;
      default:
         // Handles kind 29 and any other value outside 0 to 28, including negative bytes.
         result = FullscreenGuideOverlayKt.a((Integer)argument);
      }

      return result;
   }
}
