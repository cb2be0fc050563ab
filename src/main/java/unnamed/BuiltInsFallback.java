/*
 * Singleton built-ins whose default profile is DefaultProfiles.DEFAULT; the shared instance is
 * built and initialized once in the static block.
 */
package unnamed;

public final class BuiltInsFallback extends BuiltInsBase {
   public static final BuiltInsFallback INSTANCE;

   @Override
   public final PlatformProfile getDefaultProfile() {
      return DefaultProfiles.DEFAULT;
   }

   public BuiltInsFallback(ProfileInstallerConfig installer) {
      super(installer);
   }

   static {
      BuiltInsFallback profile = new BuiltInsFallback(new ProfileInstallerConfig("FallbackBuiltIns"));
      // initialize runs before INSTANCE is assigned.
      profile.initialize(true);
      INSTANCE = profile;

   }
}
