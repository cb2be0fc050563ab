/*
 * Immutable set of eight Border values, one per drawer item state: default, focused, pressed,
 * selected, disabled and three combined states. The set is compared and hashed as a value.
 */
package unnamed;

public final class NavigationDrawerItemBorder {
    public final Border border;
    public final Border disabledBorder;
    public final Border focusedBorder;
    public final Border focusedDisabledBorder;
    public final Border focusedSelectedBorder;
    public final Border pressedBorder;
    public final Border pressedSelectedBorder;
    public final Border selectedBorder;

    /**
     * The arguments run default, focused, pressed, selected, disabled, focusedSelected,
     * focusedDisabled, pressedSelected; the types cannot catch two swapped arguments because all
     * are Border.
     */
    public NavigationDrawerItemBorder(Border border, Border border2, Border border3, Border border4, Border border5, Border border6, Border border7, Border border8) {
        this.border = border;
        this.focusedBorder = border2;
        this.pressedBorder = border3;
        this.selectedBorder = border4;
        this.disabledBorder = border5;
        this.focusedSelectedBorder = border6;
        this.focusedDisabledBorder = border7;
        this.pressedSelectedBorder = border8;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact class rather than instanceof; null and other types give false.
        if (obj != null && NavigationDrawerItemBorder.class == obj.getClass()) {
            NavigationDrawerItemBorder navigationDrawerItemBorder = (NavigationDrawerItemBorder) obj;
            // Returns false at the first differing field, checked in constructor order.
            if (!ValueHelpers.areEqual(this.border, navigationDrawerItemBorder.border) || !ValueHelpers.areEqual(this.focusedBorder, navigationDrawerItemBorder.focusedBorder) || !ValueHelpers.areEqual(this.pressedBorder, navigationDrawerItemBorder.pressedBorder) || !ValueHelpers.areEqual(this.selectedBorder, navigationDrawerItemBorder.selectedBorder) || !ValueHelpers.areEqual(this.disabledBorder, navigationDrawerItemBorder.disabledBorder) || !ValueHelpers.areEqual(this.focusedSelectedBorder, navigationDrawerItemBorder.focusedSelectedBorder) || !ValueHelpers.areEqual(this.focusedDisabledBorder, navigationDrawerItemBorder.focusedDisabledBorder) || !ValueHelpers.areEqual(this.pressedSelectedBorder, navigationDrawerItemBorder.pressedSelectedBorder)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starts from border times 31 and folds each later field through BorderHashing.combine in
        // constructor order, then adds the pressedSelectedBorder hash. border and
        // pressedSelectedBorder are dereferenced directly, so a null in either throws
        // NullPointerException here.
        return this.pressedSelectedBorder.hashCode() + BorderHashing.combine(this.focusedDisabledBorder, BorderHashing.combine(this.focusedSelectedBorder, BorderHashing.combine(this.disabledBorder, BorderHashing.combine(this.selectedBorder, BorderHashing.combine(this.pressedBorder, BorderHashing.combine(this.focusedBorder, this.border.hashCode() * 31, 31), 31), 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        // Fields are printed in constructor order, giving text such as
        // NavigationDrawerItemBorder(border=..., focusedBorder=..., ...,
        // pressedSelectedBorder=...).
        Border border = this.border;
        Border border2 = this.focusedBorder;
        Border border3 = this.pressedBorder;
        Border border4 = this.selectedBorder;
        Border border5 = this.disabledBorder;
        Border border6 = this.focusedSelectedBorder;
        Border border7 = this.focusedDisabledBorder;
        Border border8 = this.pressedSelectedBorder;
        StringBuilder sb = new StringBuilder();
        sb.append("NavigationDrawerItemBorder(border=");
        sb.append(border);
        sb.append(", focusedBorder=");
        sb.append(border2);
        sb.append(", pressedBorder=");
        sb.append(border3);
        sb.append(", selectedBorder=");
        sb.append(border4);
        sb.append(", disabledBorder=");
        sb.append(border5);
        sb.append(", focusedSelectedBorder=");
        sb.append(border6);
        sb.append(", focusedDisabledBorder=");
        sb.append(border7);
        sb.append(", pressedSelectedBorder=");
        sb.append(border8);
        sb.append(')');
        return sb.toString();
    }
}
