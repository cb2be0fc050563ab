/*
 * Four-argument composable content that captures a profile, three callbacks, an update callback
 * and a target, then casts its arguments to AnimatedContentScope, RouteEntry, Composer and Integer
 * and forwards them with the captured values to one of three AppNavigationKt route functions.
 * Three constructors fix the kind; the first two fill the same fields and differ only in parameter
 * order. The target's runtime type must match the cast in the branch its kind selects.
 */
package unnamed;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;

import com.zenvaria.tv.data.model.Profile;
import com.zenvaria.tv.navigation.AppNavigationKt;
import com.zenvaria.tv.ui.screens.watchlist.calendar.ReleaseCalendarViewModel;

import kotlin.jvm.functions.Function1;

public final class NavigationLambda implements ComposableContent {
    public final byte kind;
    public final Profile profile;
    public final NoArgAction onNavigate;
    public final Function1 onBack;
    public final UpdateCallback viewModelState;
    public final NoArgAction onSelect;
    /**
     * Holds a Function1 for kinds 0 and 1 and a ReleaseCalendarViewModel for kind 2, hence typed
     * Object.
     */
    public final Object target;

    /**
     * Overload resolution picks this one when a Profile comes first and a Function1 third; sets
     * kind 0.
     */
    public NavigationLambda(Profile profile, NoArgAction onNavigate, Function1 onBack,
                            UpdateCallback viewModelState, NoArgAction onSelect, Function1 target) {
        this.kind = 0;
        this.profile = profile;
        this.onNavigate = onNavigate;
        this.onBack = onBack;
        this.viewModelState = viewModelState;
        this.onSelect = onSelect;
        this.target = target;
    }

    /**
     * A NoArgAction first and an UpdateCallback third select this overload, giving kind 1; the
     * stored fields match those of kind 0, only the branch differs.
     */
    public NavigationLambda(NoArgAction onNavigate, Profile profile, UpdateCallback viewModelState,
                            Function1 onBack, NoArgAction onSelect, Function1 target) {
        this.kind = 1;
        this.onNavigate = onNavigate;
        this.profile = profile;
        this.viewModelState = viewModelState;
        this.onBack = onBack;
        this.onSelect = onSelect;
        this.target = target;
    }

    /**
     * A ReleaseCalendarViewModel in first position selects kind 2.
     */
    public NavigationLambda(ReleaseCalendarViewModel target, Profile profile,
                            UpdateCallback viewModelState, NoArgAction onNavigate,
                            Function1 onBack, NoArgAction onSelect) {
        this.kind = 2;
        this.target = target;
        this.profile = profile;
        this.viewModelState = viewModelState;
        this.onNavigate = onNavigate;
        this.onBack = onBack;
        this.onSelect = onSelect;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        // Every branch passes the captured fields in the same order; only the callee and the
        // target cast change.
        switch (this.kind) {
            case 0:
                AnimatedContentScope AnimatedComposable = (AnimatedContentScope) obj;
                RouteEntry it = (RouteEntry) obj2;
                Composer composer = (Composer) obj3;
                int intValue = ((Integer) obj4).intValue();
                return AppNavigationKt.profileRouteContent(this.onNavigate, this.profile, this.viewModelState,
                        this.onBack, this.onSelect, (Function1) this.target,
                        AnimatedComposable, it, composer, intValue);
            case 1:
                AnimatedContentScope AnimatedComposable2 = (AnimatedContentScope) obj;
                RouteEntry it2 = (RouteEntry) obj2;
                Composer composer2 = (Composer) obj3;
                int intValue2 = ((Integer) obj4).intValue();
                return AppNavigationKt.navigationRouteContent(this.onNavigate, this.profile, this.viewModelState,
                        this.onBack, this.onSelect, (Function1) this.target,
                        AnimatedComposable2, it2, composer2, intValue2);
            // Reached only by kind 2, as no constructor sets another value.
            default:
                AnimatedContentScope AnimatedComposable3 = (AnimatedContentScope) obj;
                RouteEntry navBackStackEntry = (RouteEntry) obj2;
                Composer composer3 = (Composer) obj3;
                int intValue3 = ((Integer) obj4).intValue();
                return AppNavigationKt.releaseCalendarRouteContent((ReleaseCalendarViewModel) this.target, this.profile,
                        this.viewModelState, this.onNavigate, this.onBack, this.onSelect,
                        AnimatedComposable3, navBackStackEntry, composer3, intValue3);
        }
    }
}
