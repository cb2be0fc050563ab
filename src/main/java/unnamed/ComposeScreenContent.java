/*
 * Defers composing the main screen: the constructor captures every dependency and argument, and
 * invoke supplies the Composer and an int from the caller. A flavor of 0 calls mainScreenContent,
 * and any other value calls mainScreenRestartContent. Both calls receive the same captured values
 * in the same positional order. The captured values are final and passed through unchanged, so
 * each call composes with the state fixed at construction.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import com.zenvaria.tv.MainActivityKt;
import com.zenvaria.tv.data.model.MediaItem;
import com.zenvaria.tv.data.repository.AuthRepository;
import com.zenvaria.tv.data.repository.IptvRepository;
import com.zenvaria.tv.data.repository.LauncherContinueWatchingRepository;
import com.zenvaria.tv.data.repository.LauncherContinueWatchingRequest;
import com.zenvaria.tv.data.repository.ProfileManager;
import com.zenvaria.tv.data.repository.ProfileRepository;
import com.zenvaria.tv.data.repository.TraktRepository;
import com.zenvaria.tv.data.repository.WatchHistoryRepository;
import com.zenvaria.tv.data.repository.WatchlistRepository;
import com.zenvaria.tv.navigation.PendingPartnerOpenLink;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposeScreenContent implements Function2 {
    /**
     * 0 selects mainScreenContent; every other value selects mainScreenRestartContent.
     */
    public final byte flavor;
    /**
     * The repositories and profile manager are captured once and handed to whichever composable
     * flavor selects.
     */
    public final AuthRepository authRepository;
    public final ProfileRepository profileRepository;
    public final TraktRepository traktRepository;
    public final ProfileManager profileManager;
    public final WatchHistoryRepository watchHistoryRepository;
    public final WatchlistRepository watchlistRepository;
    public final IptvRepository iptvRepository;
    public final LauncherContinueWatchingRepository continueWatchingRepository;
    /**
     * flag and optionalFlag are passed through as given; optionalFlag stays boxed, so it may be
     * null.
     */
    public final boolean flag;
    public final Boolean optionalFlag;
    /**
     * Passed through to the screen composable along with the continue-watching repository.
     */
    public final LauncherContinueWatchingRequest continueWatchingRequest;
    /**
     * The NoArgAction and String fields are forwarded in the interleaved order stateA, textA,
     * stateB, textB, stateC. Swapping two of them of the same type would compile but pass the
     * wrong value.
     */
    public final NoArgAction stateA;
    public final String textA;
    public final NoArgAction stateB;
    public final String textB;
    public final NoArgAction stateC;
    /**
     * Forwarded positionally, just after stateC.
     */
    public final PendingPartnerOpenLink pendingPartnerOpenLink;
    /**
     * The two function fields and the list, media item, text and map that follow are forwarded
     * positionally, in declaration order.
     */
    public final Function2 function;
    public final Function1 function1;
    public final List items;
    public final MediaItem mediaItem;
    public final String text;
    public final Map map;
    public final NoArgAction stateD;
    /**
     * index1 to index4 are forwarded positionally as the last four captured arguments, before the
     * composer. Keep their order aligned with the parameters of both composables.
     */
    public final int index1;
    public final int index2;
    public final int index3;
    public final int index4;

    /**
     * flavor is the last parameter but is stored first; every other argument is stored unchanged
     * in the field of the same name.
     */
    public ComposeScreenContent(
            AuthRepository authRepository,
            ProfileRepository profileRepository,
            TraktRepository traktRepository,
            ProfileManager profileManager,
            WatchHistoryRepository watchHistoryRepository,
            WatchlistRepository watchlistRepository,
            IptvRepository iptvRepository,
            LauncherContinueWatchingRepository continueWatchingRepository,
            boolean flag,
            Boolean optionalFlag,
            LauncherContinueWatchingRequest continueWatchingRequest,
            NoArgAction stateA,
            String textA,
            NoArgAction stateB,
            String textB,
            NoArgAction stateC,
            PendingPartnerOpenLink pendingPartnerOpenLink,
            Function2 function,
            Function1 function1,
            List items,
            MediaItem mediaItem,
            String text,
            Map map,
            NoArgAction stateD,
            int index1,
            int index2,
            int index3,
            int index4,
            byte flavor) {
        this.flavor = flavor;
        this.authRepository = authRepository;
        this.profileRepository = profileRepository;
        this.traktRepository = traktRepository;
        this.profileManager = profileManager;
        this.watchHistoryRepository = watchHistoryRepository;
        this.watchlistRepository = watchlistRepository;
        this.iptvRepository = iptvRepository;
        this.continueWatchingRepository = continueWatchingRepository;
        this.flag = flag;
        this.optionalFlag = optionalFlag;
        this.continueWatchingRequest = continueWatchingRequest;
        this.stateA = stateA;
        this.textA = textA;
        this.stateB = stateB;
        this.textB = textB;
        this.stateC = stateC;
        this.pendingPartnerOpenLink = pendingPartnerOpenLink;
        this.function = function;
        this.function1 = function1;
        this.items = items;
        this.mediaItem = mediaItem;
        this.text = text;
        this.map = map;
        this.stateD = stateD;
        this.index1 = index1;
        this.index2 = index2;
        this.index3 = index3;
        this.index4 = index4;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // Both branches read the Composer from the first argument and an Integer from the second.
        // A null second argument fails when it is unboxed.
        switch (this.flavor) {
            case 0: {
                Composer composer = (Composer)object;
                int n = (Integer)object2;
                // The composable's return value is handed back as the result of invoke.
                return MainActivityKt.mainScreenContent(this.authRepository, this.profileRepository, this.traktRepository, this.profileManager, this.watchHistoryRepository, this.watchlistRepository, this.iptvRepository, this.continueWatchingRepository, this.flag, this.optionalFlag, this.continueWatchingRequest, this.stateA, this.textA, this.stateB, this.textB, this.stateC, this.pendingPartnerOpenLink, this.function, this.function1, this.items, this.mediaItem, this.text, this.map, this.stateD, this.index1, this.index2, this.index3, this.index4, composer, n);
            }
            default: {
                Composer composer = (Composer)object;
                int n = (Integer)object2;
                // Identical argument list to flavor 0; only the called composable differs.
                return MainActivityKt.mainScreenRestartContent(this.authRepository, this.profileRepository, this.traktRepository, this.profileManager, this.watchHistoryRepository, this.watchlistRepository, this.iptvRepository, this.continueWatchingRepository, this.flag, this.optionalFlag, this.continueWatchingRequest, this.stateA, this.textA, this.stateB, this.textB, this.stateC, this.pendingPartnerOpenLink, this.function, this.function1, this.items, this.mediaItem, this.text, this.map, this.stateD, this.index1, this.index2, this.index3, this.index4, composer, n);
            }
        }
    }
}
