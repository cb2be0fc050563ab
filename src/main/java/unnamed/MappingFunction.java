/*
 * Serves many stateless single-argument callbacks through one Function1, chosen by a kind byte
 * fixed at construction. Kinds 0 to 28 cast the argument, forward it to a static helper and return
 * its result. Any other kind renders a type projection as text. Variance 0 renders as a star;
 * otherwise the projected type's text is used as is or prefixed with in or out, depending on the
 * variance ordinal. The KotlinTypeRef constructor ignores its argument and only selects that
 * rendering branch.
 */
package unnamed;

import com.zenvaria.tv.data.api.TmdbApiKt;
import com.zenvaria.tv.data.api.TmdbVideo;
import com.zenvaria.tv.data.repository.IptvPlaylistEntry;
import com.zenvaria.tv.data.repository.StalkerPortalEntry;
import com.zenvaria.tv.data.repository.TraktDeviceActivationKt;
import com.zenvaria.tv.data.repository.TraktRepository;
import com.zenvaria.tv.data.telegram.TelegramRepository;
import com.zenvaria.tv.data.telegram.TelegramSearchMatcher;
import com.zenvaria.tv.ui.components.ToastKt;
import com.zenvaria.tv.ui.components.TrailerPlayerKt;
import com.zenvaria.tv.ui.screens.player.tv.TvPlayerControlsKt;
import com.zenvaria.tv.ui.screens.tv.TvScreenKt;
import com.zenvaria.tv.ui.screens.tv.TvViewModel;
import com.zenvaria.tv.ui.screens.tv.TvViewModelKt;
import com.zenvaria.tv.ui.screens.tv.live.GroupCount;

import java.io.File;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class MappingFunction implements Function1 {
   /**
    * The only state, and invoke only reads it, so an instance behaves the same on every call.
    */
   public final byte kind;

   public MappingFunction(byte kind) {
      this.kind = kind;
   }

   /**
    * Sets kind 29, the first value past the explicit cases, so invoke takes the
    * projection-rendering default. typeRef is not stored.
    */
   public MappingFunction(KotlinTypeRef typeRef) {
      this.kind = 29;
   }

   /**
    * Casts arg per kind, so a wrong argument type throws ClassCastException.
    */
   @Override
   public final Object invoke(Object arg) {
      Object result;
      switch (this.kind) {
         case 0:
            result = TelegramRepository.fromFile((File)arg);
            break;
         case 1:
            result = TelegramSearchMatcher.matchEntry((ProgramScheduler)arg);
            break;
         case 2:
            result = TmdbApiKt.mapVideo((TmdbVideo)arg);
            break;
         case 3:
            result = ToastKt.keepInt((Integer)arg);
            break;
         case 4:
            result = ToastKt.keepIndex((Integer)arg);
            break;
         case 5:
            result = TrailerPlayerKt.consumeBoolean((Boolean)arg);
            break;
         case 6:
            result = TraktDeviceActivationKt.onActivationError((Throwable)arg);
            break;
         case 7:
            result = TraktRepository.mapItem((ColorStop)arg);
            break;
         case 8:
            result = TraktRepository.mapEntry((Map.Entry)arg);
            break;
         case 9:
            result = TvPlayerControlsKt.onToggle((Boolean)arg);
            break;
         case 10:
            result = TvScreenKt.onIndexSelected((Integer)arg);
            break;
         case 11:
            result = TvScreenKt.onIndexFocused((Integer)arg);
            break;
         case 12:
            result = TvScreenKt.onGroupSelected((String)arg);
            break;
         case 13:
            result = TvScreenKt.onChannelSelected((String)arg);
            break;
         case 14:
            result = TvScreenKt.onCategorySelected((String)arg);
            break;
         case 15:
            result = TvScreenKt.onQueryChanged((String)arg);
            break;
         case 16:
            result = TvScreenKt.onFilterSelected((String)arg);
            break;
         case 17:
            result = TvScreenKt.onPageSelected((Integer)arg);
            break;
         case 18:
            result = TvViewModel.mapName((String)arg);
            break;
         case 19:
            result = TvViewModel.mapGroup((String)arg);
            break;
         case 20:
            result = TvViewModel.mapCategory((String)arg);
            break;
         case 21:
            result = TvViewModel.mapTitle((String)arg);
            break;
         case 22:
            result = TvViewModel.mapGroupCount((GroupCount)arg);
            break;
         case 23:
            result = TvViewModel.mapKey((String)arg);
            break;
         case 24:
            result = TvViewModel.mapLabel((String)arg);
            break;
         case 25:
            result = TvViewModel.mapId((String)arg);
            break;
         case 26:
            result = TvViewModel.mapUrl((String)arg);
            break;
         case 27:
            result = TvViewModelKt.playlistEntryId((IptvPlaylistEntry)arg);
            break;
         case 28:
            result = TvViewModelKt.portalEntryId((StalkerPortalEntry)arg);
            break;
         // Reached by kind 29 and by any other kind outside 0 to 28.
         default:
            TypeProjection projection = (TypeProjection)arg;
            // Variance 0 yields "*" without reading projection.type at all.
            if (projection.variance == 0) {
               result = "*";
            } else {
               TypeRef type = projection.type;
               KotlinTypeRef kotlinType;
               // Only a KotlinTypeRef is rendered through render(true). Any other TypeRef,
               // including null, falls back to String.valueOf, which yields "null" for null.
               if (type instanceof KotlinTypeRef) {
                  kotlinType = (KotlinTypeRef)type;
               } else {
                  kotlinType = null;
               }

               String rendered;
               if (kotlinType != null) {
                  rendered = kotlinType.render(true);
               } else {
                  rendered = String.valueOf(type);
               }

               // The ordinal picks the prefix: 0 leaves the rendered type bare, 1 prepends "in "
               // and 2 prepends "out ". For example, a type rendered as List<Int> with ordinal 2
               // yields "out List<Int>".
               switch (VarianceUtil.ordinalOf(projection.variance)) {
                  case 0:
                     result = rendered;
                     break;
                  case 1:
                     result = "in ".concat(rendered);
                     break;
                  case 2:
                     result = "out ".concat(rendered);
                     break;
                  default:
                     // Any other ordinal calls IllegalStateThrower.fail. The null assignment after
                     // it only satisfies Java's definite-assignment rule for result.
                     IllegalStateThrower.fail();
                     result = null;
               }
            }
      }

      return result;
   }
}
