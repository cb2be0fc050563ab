/*
 * Wraps one layout manager and answers edge and size questions along a single axis, so layout code
 * can be written once for both directions. Every method switches on orientation: 0 works with left
 * and right margins and one set of manager members, and any other value works with top and bottom
 * margins and the other set. Decorated edges and sizes fold the view's margins into the manager's
 * results, while the bounds methods combine field n or o with the values that getStartAfterPadding
 * and getEndPadding return.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public final class OrientationHelper {
    /**
     * 0 selects the left-right branch in every method. create accepts only 0 and 1, but the public
     * constructor takes any byte and treats every non-zero value like 1.
     */
    public final byte orientation;
    public int cachedStart = Integer.MIN_VALUE;
    /**
     * Scratch rectangle shared by getChildStart and getChildEnd; each call overwrites it, so it
     * only ever holds the last child filled.
     */
    public final Rect tmpRect = new Rect();
    public final androidx.recyclerview.widget.g layoutManager;

    public OrientationHelper(androidx.recyclerview.widget.g layoutManager, byte orientation) {
        this.orientation = orientation;
        this.layoutManager = layoutManager;
    }

    /**
     * Maps 0 and 1 to helpers; any other value calls CoroutineErrors.fail and returns null if that
     * call returns.
     */
    public static OrientationHelper create(androidx.recyclerview.widget.g layoutManager, int orientation) {
        if (orientation != 0) {
            if (orientation == 1) {
                return new OrientationHelper(layoutManager, (byte) 1);
            }
            CoroutineErrors.fail("invalid orientation");
            return null;
        }
        return new OrientationHelper(layoutManager, (byte) 0);
    }

    /**
     * Adds the trailing margin to the manager's edge, so E(view) at 300 with rightMargin 16
     * returns 316.
     */
    public final int getDecoratedEnd(View view) {
        switch (this.orientation) {
            case 0:
                // The view's layout params must be RecyclerLayoutParams, as in every decorated
                // method here; any other kind makes the cast throw ClassCastException.
                ViewGroup.MarginLayoutParams marginLayoutParams = (RecyclerLayoutParams) view.getLayoutParams();
                return this.layoutManager.E(view) + marginLayoutParams.rightMargin;
            default:
                ViewGroup.MarginLayoutParams marginLayoutParams2 = (RecyclerLayoutParams) view.getLayoutParams();
                return this.layoutManager.z(view) + marginLayoutParams2.bottomMargin;
        }
    }

    /**
     * Size along this axis including both margins: D(view) 100 with margins 8 and 12 gives 120.
     */
    public final int getDecoratedMeasurement(View view) {
        switch (this.orientation) {
            case 0:
                ViewGroup.MarginLayoutParams marginLayoutParams = (RecyclerLayoutParams) view.getLayoutParams();
                return androidx.recyclerview.widget.g.D(view) + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            default:
                ViewGroup.MarginLayoutParams marginLayoutParams2 = (RecyclerLayoutParams) view.getLayoutParams();
                return androidx.recyclerview.widget.g.C(view) + marginLayoutParams2.topMargin + marginLayoutParams2.bottomMargin;
        }
    }

    /**
     * The same sum taken across the axis, so orientation 0 uses C(view) with the top and bottom
     * margins.
     */
    public final int getDecoratedMeasurementInOther(View view) {
        switch (this.orientation) {
            case 0:
                ViewGroup.MarginLayoutParams marginLayoutParams = (RecyclerLayoutParams) view.getLayoutParams();
                return androidx.recyclerview.widget.g.C(view) + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
            default:
                ViewGroup.MarginLayoutParams marginLayoutParams2 = (RecyclerLayoutParams) view.getLayoutParams();
                return androidx.recyclerview.widget.g.D(view) + marginLayoutParams2.leftMargin + marginLayoutParams2.rightMargin;
        }
    }

    /**
     * Subtracts the leading margin, mirroring getDecoratedEnd: B(view) 50 with leftMargin 10 gives
     * 40.
     */
    public final int getDecoratedStart(View view) {
        switch (this.orientation) {
            case 0:
                ViewGroup.MarginLayoutParams marginLayoutParams = (RecyclerLayoutParams) view.getLayoutParams();
                return this.layoutManager.B(view) - marginLayoutParams.leftMargin;
            default:
                ViewGroup.MarginLayoutParams marginLayoutParams2 = (RecyclerLayoutParams) view.getLayoutParams();
                return this.layoutManager.F(view) - marginLayoutParams2.topMargin;
        }
    }

    public final int getEnd() {
        switch (this.orientation) {
            case 0:
                return this.layoutManager.n;
            default:
                return this.layoutManager.o;
        }
    }

    public final int getEndAfterPadding() {
        switch (this.orientation) {
            case 0:
                androidx.recyclerview.widget.g horizontalManager = this.layoutManager;
                return horizontalManager.n - horizontalManager.J();
            default:
                androidx.recyclerview.widget.g verticalManager = this.layoutManager;
                return verticalManager.o - verticalManager.H();
        }
    }

    public final int getEndPadding() {
        switch (this.orientation) {
            case 0:
                return this.layoutManager.J();
            default:
                return this.layoutManager.H();
        }
    }

    public final int getMode() {
        switch (this.orientation) {
            case 0:
                return this.layoutManager.l;
            default:
                return this.layoutManager.m;
        }
    }

    public final int getStartAfterPadding() {
        switch (this.orientation) {
            case 0:
                return this.layoutManager.I();
            default:
                return this.layoutManager.K();
        }
    }

    /**
     * Equals getEndAfterPadding minus getStartAfterPadding, so n 1080 with I() 40 and J() 40 gives
     * 1000.
     */
    public final int getTotalSpace() {
        switch (this.orientation) {
            case 0:
                androidx.recyclerview.widget.g horizontalManager = this.layoutManager;
                return (horizontalManager.n - horizontalManager.I()) - horizontalManager.J();
            default:
                androidx.recyclerview.widget.g verticalManager = this.layoutManager;
                return (verticalManager.o - verticalManager.K()) - verticalManager.H();
        }
    }

    /**
     * Fills tmpRect through O and reads its right edge, or its bottom edge for non-zero
     * orientation; getChildStart reads left or top in the same way.
     */
    public final int getChildEnd(View view) {
        switch (this.orientation) {
            case 0:
                this.layoutManager.O(view, this.tmpRect);
                return this.tmpRect.right;
            default:
                this.layoutManager.O(view, this.tmpRect);
                return this.tmpRect.bottom;
        }
    }

    public final int getChildStart(View view) {
        switch (this.orientation) {
            case 0:
                this.layoutManager.O(view, this.tmpRect);
                return this.tmpRect.left;
            default:
                this.layoutManager.O(view, this.tmpRect);
                return this.tmpRect.top;
        }
    }

    /**
     * Hands the offset to T for orientation 0 and to U otherwise.
     */
    public final void offsetChildren(int offset) {
        switch (this.orientation) {
            case 0:
                this.layoutManager.T(offset);
                break;
            default:
                this.layoutManager.U(offset);
                break;
        }
    }
}
