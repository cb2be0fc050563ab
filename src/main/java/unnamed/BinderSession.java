/*
 * Final subclass of BinderBase that passes its binder, descriptor and flag straight to the
 * superclass constructor.
 */
package unnamed;

import android.os.IBinder;

public final class BinderSession extends BinderBase {
   public BinderSession(IBinder binder, String descriptor, byte flag) {
      super(binder, descriptor, flag);
   }
}
