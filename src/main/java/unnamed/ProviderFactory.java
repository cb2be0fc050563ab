/*
 * Provider whose get result depends on the mode byte and the source object. Modes 0 to 2 expect
 * the source to be another ProviderFactory wrapping a Context.
 */
package unnamed;

import android.content.Context;

public final class ProviderFactory implements ProviderFactory2, ValueSource {
    public final byte mode;
    public final Object source;

    public ProviderFactory(byte b, Object obj) {
        this.mode = b;
        this.source = obj;
    }

    @Override
    public final Object get() {
        switch (this.mode) {
            case 0:
                // The source must be a ProviderFactory whose own source is a Context, or these
                // casts throw ClassCastException.
                Context context = (Context) ((ProviderFactory) this.source).source;
                ModeHandler first = new ModeHandler((byte) 14);
                ModeHandler second = new ModeHandler((byte) 11);
                ModeBundle bundle = new ModeBundle((byte) 9, context, first, second, false);
                return bundle;
            case 1:
                String packageName = ((Context) ((ProviderFactory) this.source).source).getPackageName();
                // A null package name is reported through Diagnostics and null is returned.
                if (packageName != null) {
                    return packageName;
                }
                Diagnostics.report("Cannot return null from a non-@Nullable @Provides method");
                return null;
            case 2:
                Context context2 = (Context) ((ProviderFactory) this.source).source;
                // The int comes from the shared ModeBase.integerProvider each time, so every call
                // builds a new EventStore.
                int intValue = ((Integer) ModeBase.integerProvider.get()).intValue();
                EventStore eventStore = new EventStore(context2, intValue, "com.google.android.datatransport.events");
                return eventStore;
            // Any mode above 2 returns the source object itself.
            default:
                return this.source;
        }
    }
}
