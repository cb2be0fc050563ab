/*
 * Supplies one no-argument value for each kind byte. Each static instance is built with arity 0
 * and its own kind from 0 to 23, and invoke switches on that kind to produce the value. Some kinds
 * build a new object on every call: a UUID string, a SmallList, a main-thread Handler, a
 * SecureRandom, a ValueStore or a MarkerHolder. Other kinds return a shared instance, a constant
 * or null, or they throw. The class adds no state beyond kind, so any number of callers can share
 * one instance.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.ui.unit.Dp;
import androidx.tv.material3.ColorSchemeKt;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.ServiceLoader;
import java.util.UUID;

public final class DefaultValueFactory extends ArityLambda implements NoArgAction {
    public static final DefaultValueFactory BUILT_INS_LOADER;
    public static final DefaultValueFactory BUILT_INS_MODULE;
    public static final DefaultValueFactory COLOR_PALETTE;
    public static final DefaultValueFactory DEPRECATED_MAP;
    public static final DefaultValueFactory DP_ZERO;
    public static final DefaultValueFactory UNIT_MARKER;
    public static final DefaultValueFactory DEFAULT_MARKER;
    public static final DefaultValueFactory INPUT_METHOD_HOOK;
    public static final DefaultValueFactory LAZY_MODULE;
    public static final DefaultValueFactory MAIN_HANDLER;
    public static final DefaultValueFactory NEW_VALUE_STORE;
    public static final DefaultValueFactory NEW_MARKER_HOLDER;
    public static final DefaultValueFactory NULL_DEFAULT;
    public static final DefaultValueFactory NULL_DEFAULT_ALT;
    public static final DefaultValueFactory NULL_FALLBACK;
    public static final DefaultValueFactory NULL_FALLBACK_ALT;
    public static final DefaultValueFactory OBJECT_CLASS;
    public static final DefaultValueFactory RANDOM_ID;
    public static final DefaultValueFactory SECURE_RANDOM;
    public static final DefaultValueFactory SEED_INT;
    public static final DefaultValueFactory SMALL_LIST;
    public static final DefaultValueFactory THROWING_LOCAL;
    public static final DefaultValueFactory TRUE_VALUE;
    public static final DefaultValueFactory UNIT_VALUE;
    /**
     * Set at construction and read by invoke to pick its branch; the static instances use the
     * values 0 through 23.
     */
    public final byte kind;

    static {
        // Kinds are numbered in the order written here, so changing a number moves that constant
        // to a different branch of invoke.
        SEED_INT = new DefaultValueFactory(0, (byte) 0);
        RANDOM_ID = new DefaultValueFactory(0, (byte) 1);
        SMALL_LIST = new DefaultValueFactory(0, (byte) 2);
        BUILT_INS_LOADER = new DefaultValueFactory(0, (byte) 3);
        COLOR_PALETTE = new DefaultValueFactory(0, (byte) 4);
        BUILT_INS_MODULE = new DefaultValueFactory(0, (byte) 5);
        UNIT_VALUE = new DefaultValueFactory(0, (byte) 6);
        MAIN_HANDLER = new DefaultValueFactory(0, (byte) 7);
        LAZY_MODULE = new DefaultValueFactory(0, (byte) 8);
        INPUT_METHOD_HOOK = new DefaultValueFactory(0, (byte) 9);
        DEPRECATED_MAP = new DefaultValueFactory(0, (byte) 10);
        OBJECT_CLASS = new DefaultValueFactory(0, (byte) 11);
        NULL_DEFAULT = new DefaultValueFactory(0, (byte) 12);
        NULL_DEFAULT_ALT = new DefaultValueFactory(0, (byte) 13);
        THROWING_LOCAL = new DefaultValueFactory(0, (byte) 14);
        NULL_FALLBACK = new DefaultValueFactory(0, (byte) 15);
        NULL_FALLBACK_ALT = new DefaultValueFactory(0, (byte) 16);
        TRUE_VALUE = new DefaultValueFactory(0, (byte) 17);
        SECURE_RANDOM = new DefaultValueFactory(0, (byte) 18);
        NEW_VALUE_STORE = new DefaultValueFactory(0, (byte) 19);
        DP_ZERO = new DefaultValueFactory(0, (byte) 20);
        UNIT_MARKER = new DefaultValueFactory(0, (byte) 21);
        DEFAULT_MARKER = new DefaultValueFactory(0, (byte) 22);
        NEW_MARKER_HOLDER = new DefaultValueFactory(0, (byte) 23);
    }

    /**
     * Creates a zero-arity factory with kind 24, a value that none of the static instances use;
     * the tag is not stored.
     */
    public DefaultValueFactory(FactoryTag tag) {
        super(0);
        this.kind = 24;
    }

    /**
     * Stores the kind as given and passes arity to ArityLambda; every static instance passes 0.
     */
    public DefaultValueFactory(int arity, byte b) {
        super(arity);
        this.kind = b;
    }

    @Override
    public final Object invoke() {
        byte mode = this.kind;
        s10 loader = null;
        switch (mode) {
            case 0: {
                // nextInt(2147418112) yields 0 to 2147418111, so adding 65536 gives 65536 to
                // 2147483647 and never passes Integer.MAX_VALUE.
                return RandomSource.shared.nextInt(2147418112) + 65536;
            }
            case 1:
                // A new random UUID in string form on each call.
                return UUID.randomUUID().toString();
            case 2:
                return new SmallList(10);
            case 3:
                // Looks up s10 implementations through ServiceLoader using s10's own class loader,
                // and takes the first one, or null when there are none.
                ServiceLoader serviceLoader = ServiceLoader.load(s10.class, s10.class.getClassLoader());
                s10 builtInsLoader = (s10) CollectionConverters.firstOrNull(serviceLoader);
                if (builtInsLoader != null) {
                    loader = builtInsLoader;
                } else {
                    // Reached only when ServiceLoader returned no implementation.
                    CoroutineErrors.illegalState("No BuiltInsLoader implementation was found. Please ensure that the META-INF/services/ is not stripped from your application and that the Java virtual machine is not running under a security manager");
                }
                return loader;
            case 4:
                ProvidableCompositionLocal localColorScheme = ColorSchemeKt.a;
                long primary = LightPaletteTokens.primary;
                long onPrimary = LightPaletteTokens.onPrimary;
                long primaryContainer = LightPaletteTokens.primaryContainer;
                long onPrimaryContainer = LightPaletteTokens.onPrimaryContainer;
                long inversePrimary = LightPaletteTokens.inversePrimary;
                long secondary = LightPaletteTokens.secondary;
                long onSecondary = LightPaletteTokens.onSecondary;
                long secondaryContainer = LightPaletteTokens.secondaryContainer;
                long onSecondaryContainer = LightPaletteTokens.onSecondaryContainer;
                long tertiary = LightPaletteTokens.tertiary;
                long onTertiary = LightPaletteTokens.onTertiary;
                long tertiaryContainer = LightPaletteTokens.tertiaryContainer;
                long onTertiaryContainer = LightPaletteTokens.onTertiaryContainer;
                long background = LightPaletteTokens.background;
                long onBackground = LightPaletteTokens.onBackground;
                long surface = LightPaletteTokens.surface;
                long onSurface = LightPaletteTokens.onSurface;
                long surfaceVariant = LightPaletteTokens.surfaceVariant;
                long onSurfaceVariant = LightPaletteTokens.onSurfaceVariant;
                long inverseSurface = LightPaletteTokens.inverseSurface;
                long inverseOnSurface = LightPaletteTokens.inverseOnSurface;
                long border = LightPaletteTokens.border;
                long borderVariant = LightPaletteTokens.borderVariant;
                long scrim = LightPaletteTokens.scrim;
                long error = LightPaletteTokens.error;
                long onError = LightPaletteTokens.onError;
                long errorContainer = LightPaletteTokens.errorContainer;
                long onErrorContainer = LightPaletteTokens.onErrorContainer;
                // Passes 29 light palette tokens in order, with primary given twice, as the first
                // and the twentieth argument.
                return new TvColorPalette(primary, onPrimary, primaryContainer, onPrimaryContainer, inversePrimary, secondary, onSecondary, secondaryContainer, onSecondaryContainer, tertiary, onTertiary, tertiaryContainer, onTertiaryContainer, background, onBackground, surface, onSurface, surfaceVariant, onSurfaceVariant, primary, inverseSurface, inverseOnSurface, border, borderVariant, scrim, error, onError, errorContainer, onErrorContainer);
            case 5:
                // Builds a fresh StandardBuiltIns over storage labelled DefaultBuiltIns and calls
                // initialize(false) before returning it, so each caller receives an initialized,
                // unshared instance.
                LockedStorage storage = new LockedStorage("DefaultBuiltIns");
                StandardBuiltIns builtIns = new StandardBuiltIns(storage);
                builtIns.initialize(false);
                return builtIns;
            case 6:
                return EmptyItems.instance;
            case 7:
                // A new Handler bound to the main looper on each call, so anything posted through
                // it runs on the main thread.
                return new Handler(Looper.getMainLooper());
            case 8:
                // Unlike kind 5, this returns the value held by StandardBuiltIns.lazyInstance
                // instead of building a new one.
                return (StandardBuiltIns) StandardBuiltIns.lazyInstance.getValue();
            case 9:
                // Reaches hidden InputMethodManager fields; falls back to a no-op when they are missing.
                try {
                    // All three lookups must succeed, and each field is made accessible before the
                    // cleaner receives them in the order mH, mServedView, mNextServedView; a
                    // missing field skips the rest.
                    Field mServedViewField = InputMethodManager.class.getDeclaredField("mServedView");
                    mServedViewField.setAccessible(true);
                    Field mNextServedViewField = InputMethodManager.class.getDeclaredField("mNextServedView");
                    mNextServedViewField.setAccessible(true);
                    Field mHField = InputMethodManager.class.getDeclaredField("mH");
                    mHField.setAccessible(true);
                    return new ServedViewCleaner(mHField, mServedViewField, mNextServedViewField);
                } catch (NoSuchFieldException e) {
                    return NoOpServedViewCleaner.instance;
                }
            case 10:
                // Builds a new immutable one-entry map on each call, keyed by
                // DeprecationArguments.messageKey.
                return Collections.singletonMap(DeprecationArguments.messageKey, new StringArgument("Deprecated in Java"));
            case 11:
                return Object.class;
            // Kinds 12, 13, 15 and 16 all return null.
            case 12:
            case 13:
                return null;
            case 14:
                // Kind 14 never produces a value; every call throws IllegalStateException.
                throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
            case 15: {
                return null;
            }
            case 16: {
                return null;
            }
            case 17:
                return Boolean.TRUE;
            case 18:
                int supportFlags = BitmapSupport.level;
                // Creates and discards a 1x1 ARGB_8888 bitmap and swallows any Throwable, so a
                // failure there never stops the SecureRandom from being returned.
                try {
                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                } catch (Throwable ignored) {
                }
                return new SecureRandom();
            case 19:
                return new ValueStore();
            case 20:
                // Wraps a zero Dp in its boxed form so it can be returned as an Object.
                float f = Dp.constructor_impl(0.0f);
                return Dp.box_impl(f);
            case 21:
                return UnitMarker.instance;
            case 22:
                return DefaultMarker.instance;
            case 23:
                return new MarkerHolder();
            default:
                // Any kind without a case ends here, where throw null raises a
                // NullPointerException.
                throw null;
        }
    }
}
