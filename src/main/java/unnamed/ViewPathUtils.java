/*
 * Static helpers that keep no state between calls. Most of them extend a Compose PathBuilder with
 * fixed sequences of line, close and move commands, mixing absolute and relative coordinates in
 * the order shown in each method. Some map View visibility to and from small state numbers. The
 * WithDefaults methods fill default arguments chosen by a bit mask before delegating to
 * ScrollableState or SimklApi. The rest build strings, hashes and simple float results.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.compose.foundation.MutatePriority;
import androidx.compose.foundation.gestures.ScrollableState;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.unit.Dp;

import com.zenvaria.tv.data.api.SimklApi;
import com.zenvaria.tv.data.api.SimklSyncHistoryBody;

import j$.util.Objects;

import java.io.PrintStream;
import java.util.List;

import kotlin.jvm.functions.Function2;

public abstract class ViewPathUtils
{
    /**
     * Draws three sides of a step relative to the current point: from (0,0) with 4, 2 and -4, the
     * pen visits (4,0), (4,2) and (0,2).
     */
    public static void appendHorizontalVerticalRelative(final PathBuilder pathBuilder, final float n, final float n2, final float n3) {
        pathBuilder.horizontalLineToRelative(n);
        pathBuilder.verticalLineToRelative(n2);
        pathBuilder.horizontalLineToRelative(n3);
    }
    
    /**
     * The first two segments go to an absolute x and y, and the last two are offsets from where
     * those end; from any start, 10, 5, -3 and 2 end the pen at (7,7).
     */
    public static void appendHorizontalVerticalAbsolute(final PathBuilder pathBuilder, final float n, final float n2, final float n3, final float n4) {
        pathBuilder.horizontalLineTo(n);
        pathBuilder.verticalLineTo(n2);
        pathBuilder.horizontalLineToRelative(n3);
        pathBuilder.verticalLineToRelative(n4);
    }
    
    /**
     * Same step shape as the horizontal-first variant, but it starts vertically, and all three
     * offsets are relative.
     */
    public static void appendVerticalHorizontalRelative(final PathBuilder pathBuilder, final float n, final float n2, final float n3) {
        pathBuilder.verticalLineToRelative(n);
        pathBuilder.horizontalLineToRelative(n2);
        pathBuilder.verticalLineToRelative(n3);
    }
    
    /**
     * Draws a relative diagonal, then absolute vertical and horizontal lines, then closes back to
     * the subpath's start.
     */
    public static void appendLineCloseSegment(final PathBuilder pathBuilder, final float n, final float n2, final float n3, final float n4) {
        pathBuilder.lineToRelative(n, n2);
        pathBuilder.verticalLineTo(n3);
        pathBuilder.horizontalLineTo(n4);
        pathBuilder.close();
    }
    
    /**
     * Bit 0x1 of the mask selects MutatePriority.Default; a non-null trailing object goes to
     * Failures.unsupported instead of scrolling.
     */
    public static Object scrollWithDefaults(final ScrollableState scrollableState, MutatePriority mutatePriority, final Function2 function2, final CoroutineContinuation continuation, final int n, final Object o) {
        if (o == null) {
            if ((n & 0x1) != 0x0) {
                mutatePriority = MutatePriority.Default;
            }
            return scrollableState.scroll(mutatePriority, function2, continuation);
        }
        Failures.unsupported("Super calls with default arguments not supported in this target, function: scroll");
        return null;
    }
    
    /**
     * Applies a state given by its ordinal. Ordinal 1 shows the view, 2 sets GONE and 3 sets
     * INVISIBLE, while other nonzero ordinals change nothing. Ordinal 0 removes the view from its
     * parent instead of changing its visibility.
     */
    public static final void applyVisibility(final int n, final View view) {
        final int index = EnumOrdinals.ordinal(n);
        if (index != 0) {
            if (index == 1) {
                if (androidx.fragment.app.x.F(2)) {
                    Objects.toString(view);
                }
                view.setVisibility(0);
                return;
            }
            if (index == 2) {
                if (androidx.fragment.app.x.F(2)) {
                    Objects.toString(view);
                }
                view.setVisibility(8);
                return;
            }
            if (index == 3) {
                if (androidx.fragment.app.x.F(2)) {
                    Objects.toString(view);
                }
                view.setVisibility(4);
            }
        }
        else {
            // With no parent there is nothing to detach, so the call does nothing.
            final ViewGroup viewGroup = (ViewGroup)view.getParent();
            if (viewGroup != null) {
                if (androidx.fragment.app.x.F(2)) {
                    view.toString();
                    viewGroup.toString();
                }
                viewGroup.removeView(view);
            }
        }
    }
    
    /**
     * Maps a View visibility constant to a state number: VISIBLE (0) gives 2, GONE (8) gives 3 and
     * INVISIBLE (4) gives 4. Any other value is passed to CoroutineErrors.fail with the number in
     * the message.
     */
    public static int toVisibilityState(final int n) {
        if (n != 0) {
            if (n == 4) {
                return 4;
            }
            if (n != 8) {
                CoroutineErrors.fail(MessageText.withNumber(n, "Unknown visibility "));
                return 0;
            }
            return 3;
        }
        return 2;
    }
    
    public static int getViewVisibilityState(final View view) {
        int visibilityState;
        // A visible view with alpha 0 is reported as state 4, the same as INVISIBLE.
        if (view.getAlpha() == 0.0f && view.getVisibility() == 0) {
            visibilityState = 4;
        }
        else {
            visibilityState = toVisibilityState(view.getVisibility());
        }
        return visibilityState;
    }
    
    /**
     * Mask bit 0x8, which belongs to the fourth argument, replaces the bearer with null, and the
     * other arguments pass through as given. A non-null trailing object is reported as unsupported
     * instead of calling the API.
     */
    public static Object addToHistoryWithDefaults(final SimklApi simklApi, final String s, String string, final SimklSyncHistoryBody simklSyncHistoryBody, String bearer, final CoroutineContinuation continuation, final int n, final Object o) {
        if (o == null) {
            if ((n & 0x8) != 0x0) {
                bearer = null;
            }
            return simklApi.addToHistory(s, string, simklSyncHistoryBody, bearer, continuation);
        }
        Failures.unsupported("Super calls with default arguments not supported in this target, function: addToHistory");
        return null;
    }
    
    /**
     * Each mask bit from 0x8 to 0x100 restores the default for one of the fourth to ninth
     * arguments. For example, mask 0x28 sets the fourth argument to "all" and the sixth to "full"
     * and leaves the rest as passed.
     */
    public static Object getAllItemsWithDefaults(final SimklApi simklApi, final String s, final String string, final String s2, String s3, String s4, String s5, String s6, String s7, String s8, final CoroutineContinuation continuation, final int n, final Object o) {
        if (o == null) {
            if ((n & 0x8) != 0x0) {
                s3 = "all";
            }
            if ((n & 0x10) != 0x0) {
                s4 = null;
            }
            if ((n & 0x20) != 0x0) {
                s5 = "full";
            }
            if ((n & 0x40) != 0x0) {
                s6 = "yes";
            }
            if ((n & 0x80) != 0x0) {
                s7 = "yes";
            }
            if ((n & 0x100) != 0x0) {
                s8 = "yes";
            }
            return simklApi.getAllItems(s, string, s2, s3, s4, s5, s6, s7, s8, continuation);
        }
        Failures.unsupported("Super calls with default arguments not supported in this target, function: getAllItems");
        return null;
    }
    
    /**
     * Bit 0x8 defaults the fourth argument to "full_anime_seasons", and bits 0x10, 0x20 and 0x40
     * replace the fifth to seventh arguments with "yes"; a mask of 0 passes every argument
     * through.
     */
    public static Object getAllItemsDeltaWithDefaults(final SimklApi simklApi, final String s, final String s2, final String s3, String string, final String s4, final String s5, final String s6, final CoroutineContinuation continuation, final int n, final Object o) {
        if (o == null) {
            if ((n & 0x8) != 0x0) {
                string = "full_anime_seasons";
            }
            return simklApi.getAllItemsDelta(s, s2, s3, string, ((n & 0x10) != 0x0) ? "yes" : s4, ((n & 0x20) != 0x0) ? "yes" : s5, ((n & 0x40) != 0x0) ? "yes" : s6, continuation);
        }
        Failures.unsupported("Super calls with default arguments not supported in this target, function: getAllItemsDelta");
        return null;
    }
    
    /**
     * Multiplies by the second factor, adds the offset, then scales the sum: (2*3+1)*4 = 28.
     */
    public static float scaleAndOffset(final float n, final float n2, final float n3, final float n4) {
        return (n * n2 + n3) * n4;
    }
    
    /**
     * Int arithmetic wraps on overflow; a shape hash of 10 with offset 1 and multiplier 31 gives
     * 341.
     */
    public static int combineShapeHash(final Shape shape, final int n, final int n2) {
        return (shape.hashCode() + n) * n2;
    }
    
    /**
     * Packs the class, the name and signature strings and the flags into a
     * MutablePropertyReferenceHolder, then lets the given provider turn it into a mutable property
     * handle.
     */
    public static MutablePropertyHandle provideFieldProperty(final Class clazz, final String s, final String s2, final int n, final ReflectionProvider reflectionProvider) {
        return reflectionProvider.asMutableProperty(new MutablePropertyReferenceHolder(clazz, s, s2, n));
    }
    
    /**
     * Opens a replace group keyed by n2 on the composer and returns a width-only modifier of n dp;
     * this method leaves the group open for the caller to end.
     */
    public static Modifier sizeModifier(final float n, final int n2, final Composer composer, final Modifier.Companion companion) {
        composer.startReplaceGroup(n2);
        return SizeKt.width_3ABfNKs(companion, Dp.constructor_impl(n));
    }
    
    /**
     * Starts a new path at (n, n2), moves right by n3, then draws to the absolute point (n4, n5);
     * with (1,1), 2 and (5,6), the pen passes (3,1) and ends at (5,6).
     */
    public static PathBuilder buildStartPath(final float n, final float n2, final float n3, final float n4, final float n5) {
        final PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(n, n2);
        pathBuilder.horizontalLineToRelative(n3);
        pathBuilder.lineTo(n4, n5);
        return pathBuilder;
    }
    
    /**
     * Runs the pattern's replace with s2 and s, then passes the result through TextHelpers.trim.
     */
    public static String trimDecoded(final RegexPattern regexPattern, final String s, final String s2) {
        return TextHelpers.trim(regexPattern.replace(s2, s)).toString();
    }
    
    public static String concatStrings(final String s, final String s2, final String s3, final String s4, final String s5) {
        return s + s2 + s3 + s4 + s5;
    }
    
    /**
     * A null Integer is appended as the text null, and the builder keeps both appends after the
     * call.
     */
    public static String appendAndBuild(final StringBuilder sb, final Integer n, final String s) {
        sb.append(n);
        sb.append(s);
        return sb.toString();
    }
    
    /**
     * Produces prefix, number, suffix in that order: 42 with "id=" and ";" gives "id=42;".
     */
    public static StringBuilder newLongStringBuilder(final long n, final String s, final String s2) {
        return new StringBuilder(s).append(n).append(s2);
    }
    
    /**
     * Closes the current subpath and returns the builder's whole node list, including nodes added
     * before this call.
     */
    public static List closeVerticalPathNodes(final PathBuilder pathBuilder, final float n, final float n2, final float n3) {
        pathBuilder.verticalLineToRelative(n);
        pathBuilder.horizontalLineTo(n2);
        pathBuilder.verticalLineTo(n3);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }
    
    /**
     * Like closeVerticalPathNodes, but it starts with a relative horizontal line and alternates
     * absolute vertical and horizontal lines before closing.
     */
    public static List closeHorizontalPathNodes(final PathBuilder pathBuilder, final float n, final float n2, final float n3, final float n4) {
        pathBuilder.horizontalLineToRelative(n);
        pathBuilder.verticalLineTo(n2);
        pathBuilder.horizontalLineTo(n3);
        pathBuilder.verticalLineTo(n4);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }
    
    public static void appendVerticalLineClose(final PathBuilder pathBuilder, final float n, final float n2, final float n3) {
        pathBuilder.verticalLineToRelative(n);
        pathBuilder.lineTo(n2, n3);
        pathBuilder.close();
    }
    
    /**
     * Closes the current subpath and starts a new one at (n3, n4), so the next command continues
     * from that point.
     */
    public static void appendVerticalMove(final PathBuilder pathBuilder, final float n, final float n2, final float n3, final float n4) {
        pathBuilder.verticalLineToRelative(n);
        pathBuilder.horizontalLineToRelative(n2);
        pathBuilder.close();
        pathBuilder.moveTo(n3, n4);
    }
    
    public static void printConcatenated(final String s, final String s2, final PrintStream printStream) {
        printStream.println(new StringBuilder(s).append(s2).toString());
    }
    
    public static void appendParts(final StringBuilder sb, final String s, final int n, final String s2) {
        sb.append(s);
        sb.append(n);
        sb.append(s2);
    }
    
    /**
     * Starts a new path at (n, n2), draws a relative diagonal by (n3, n4), then a relative
     * vertical line by n5; (0,0), (2,3) and 1 end the pen at (2,4).
     */
    public static PathBuilder buildLinePath(final float n, final float n2, final float n3, final float n4, final float n5) {
        final PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(n, n2);
        pathBuilder.lineToRelative(n3, n4);
        pathBuilder.verticalLineToRelative(n5);
        return pathBuilder;
    }
    
    public static List closeLinePathNodes(final PathBuilder pathBuilder, final float n, final float n2, final float n3, final float n4) {
        pathBuilder.horizontalLineToRelative(n);
        pathBuilder.verticalLineToRelative(n2);
        pathBuilder.lineTo(n3, n4);
        pathBuilder.close();
        return pathBuilder.getNodes();
    }
    
    public static void appendHorizontalClose(final PathBuilder pathBuilder, final float n, final float n2, final float n3) {
        pathBuilder.horizontalLineToRelative(n);
        pathBuilder.verticalLineTo(n2);
        pathBuilder.horizontalLineTo(n3);
        pathBuilder.close();
    }
    
    /**
     * The absolute vertical line and the close finish the current subpath before the move opens
     * the next one, whose first segment is a relative vertical line.
     */
    public static void appendVerticalMoveLine(final PathBuilder pathBuilder, final float n, final float n2, final float n3, final float n4) {
        pathBuilder.verticalLineTo(n);
        pathBuilder.close();
        pathBuilder.moveTo(n2, n3);
        pathBuilder.verticalLineToRelative(n4);
    }
    
    /**
     * Starts a new path at (n, n2), draws a relative vertical line by n3, then a relative
     * diagonal; (1,1), 2 and (3,-1) end the pen at (4,2).
     */
    public static PathBuilder buildVerticalPath(final float n, final float n2, final float n3, final float n4, final float n5) {
        final PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(n, n2);
        pathBuilder.verticalLineToRelative(n3);
        pathBuilder.lineToRelative(n4, n5);
        return pathBuilder;
    }
}
