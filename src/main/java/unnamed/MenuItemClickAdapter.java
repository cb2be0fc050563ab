/*
 * Adapts a MenuItem click listener in one of two modes. Mode 0 calls the Method in target on the
 * listener object with the clicked item. Mode 1 passes the item through the o14 wrapper's f and
 * forwards it to a wrapped listener.
 */
package unnamed;

import android.view.MenuItem;

import java.lang.reflect.Method;

public final class MenuItemClickAdapter implements MenuItem.OnMenuItemClickListener {
    /**
     * A parameter list of just MenuItem, matching the one-item argument array used in mode 0.
     */
    public static final Class[] METHOD_PARAMS = {MenuItem.class};
    public final byte mode;
    public Object target;
    public Object listener;

    /**
     * Leaves target and listener null, so both must be set before a click arrives.
     */
    public MenuItemClickAdapter() {
        this.mode = (byte) 0;
    }

    @Override // android.view.MenuItem.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        boolean z = false;
        switch (this.mode) {
            case 0:
                Method method = (Method) this.target;
                try {
                    // A boolean method's own result is returned, and any other return type counts
                    // as handled (true). A null Boolean or any thrown exception goes to pd2.i and
                    // gives false.
                    if (method.getReturnType() == Boolean.TYPE) {
                        Object obj = this.listener;
                        z = ((Boolean) method.invoke(obj, new Object[]{menuItem})).booleanValue();
                    } else {
                        Object obj2 = this.listener;
                        method.invoke(obj2, new Object[]{menuItem});
                        z = true;
                    }
                } catch (Exception e) {
                    pd2.i(e);
                }
                return z;
            default:
                return ((MenuItem.OnMenuItemClickListener) this.listener).onMenuItemClick(((o14) this.target).f(menuItem));
        }
    }

    public MenuItemClickAdapter(o14 wrapper, MenuItem.OnMenuItemClickListener onMenuItemClickListener) {
        this.mode = (byte) 1;
        this.target = wrapper;
        this.listener = onMenuItemClickListener;
    }
}
