/*
 * Immutable holder pairing a name and a value string with an enabled flag.
 */
package unnamed;

public final class LabeledFlag {
   public final boolean enabled;
   public final String name;
   public final String value;

   public LabeledFlag(String name, String value, boolean enabled) {
      this.name = name;
      this.value = value;
      this.enabled = enabled;
   }
}
