/*
 * Static pass-throughs onto MenuItem's own methods for shortcut modifiers, content description,
 * icon tint and tooltip text. Each call forwards its arguments unchanged to the item and returns
 * what the item returns. The setters return the MenuItem, so calls can be chained. All of these
 * MenuItem methods exist only from API level 26, so callers must not reach them on older devices.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.MenuItem;

public abstract class MenuItemCompat {
   public static int getAlphabeticModifiers(MenuItem item) {
      return item.getAlphabeticModifiers();
   }

   public static CharSequence getContentDescription(MenuItem item) {
      return item.getContentDescription();
   }

   public static ColorStateList getIconTintList(MenuItem item) {
      return item.getIconTintList();
   }

   public static PorterDuff.Mode getIconTintMode(MenuItem item) {
      return item.getIconTintMode();
   }

   public static int getNumericModifiers(MenuItem item) {
      return item.getNumericModifiers();
   }

   public static CharSequence getTooltipText(MenuItem item) {
      return item.getTooltipText();
   }

   public static MenuItem setAlphabeticShortcut(MenuItem item, char shortcut, int modifiers) {
      return item.setAlphabeticShortcut(shortcut, modifiers);
   }

   public static MenuItem setContentDescription(MenuItem item, CharSequence description) {
      return item.setContentDescription(description);
   }

   public static MenuItem setIconTintList(MenuItem item, ColorStateList tint) {
      return item.setIconTintList(tint);
   }

   public static MenuItem setIconTintMode(MenuItem item, PorterDuff.Mode mode) {
      return item.setIconTintMode(mode);
   }

   public static MenuItem setNumericShortcut(MenuItem item, char shortcut, int modifiers) {
      return item.setNumericShortcut(shortcut, modifiers);
   }

   /**
    * Sets both shortcuts in one call; the numeric character and modifiers come first, then the
    * alphabetic ones, in the same order MenuItem.setShortcut takes them.
    */
   public static MenuItem setShortcut(MenuItem item, char numericChar, char alphaChar, int numericModifiers, int alphaModifiers) {
      return item.setShortcut(numericChar, alphaChar, numericModifiers, alphaModifiers);
   }

   public static MenuItem setTooltipText(MenuItem item, CharSequence tooltip) {
      return item.setTooltipText(tooltip);
   }
}
