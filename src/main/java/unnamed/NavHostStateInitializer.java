/*
 * Function whose behaviour is picked by the mode byte: mode 0 returns a new ContextBoundFunction
 * for the context, and any other mode rebuilds saved navigation state. In that mode it gets the
 * NavigationController for the context and copies from fixed bundle keys the navigator state, the
 * back stack, the destination-id-to-string map, the saved back stack entries per id and the
 * deep-link flag into the controller. The controller is returned whether or not a bundle was
 * given.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.compose.NavHostControllerKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function1;

public final class NavHostStateInitializer extends ArityLambda implements Function1 {
    public final byte mode;
    public final Context context;

    public NavHostStateInitializer(Context context, byte b) {
        super(1);
        this.mode = b;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj) {
        // Mode 0 ignores the argument; any other value treats it as a Bundle, which may be null.
        switch (this.mode) {
            case 0:
                return new ContextBoundFunction(this.context, (byte) 0);
            default:
                Bundle bundle = (Bundle) obj;
                NavigationController controller = NavHostControllerKt.a(this.context);
                LinkedHashMap linkedHashMap = controller.backStackStates;
                // With a null bundle nothing is restored and the controller is returned unchanged.
                if (bundle != null) {
                    // The bundle's class loader must be set before reading Parcelables, or the
                    // controller's own classes cannot be unmarshalled.
                    bundle.setClassLoader(controller.context.getClassLoader());
                    controller.navigatorState = bundle.getBundle("android-support-nav:controller:navigatorState");
                    controller.backStack = bundle.getParcelableArray("android-support-nav:controller:backStack");
                    // Cleared first so states from an earlier restore do not mix with the ones
                    // read below.
                    linkedHashMap.clear();
                    int[] intArray = bundle.getIntArray("android-support-nav:controller:backStackDestIds");
                    ArrayList<String> stringArrayList = bundle.getStringArrayList("android-support-nav:controller:backStackIds");
                    // Both lists are needed because they pair by position: the id at index 0 maps
                    // to the string at index 0, and so on.
                    if (intArray != null && stringArrayList != null) {
                        int i = 0;
                        for (Integer num : intArray) {
                            controller.backStackIds.put(num, stringArrayList.get(i));
                            i++;
                        }
                    }
                    // Each listed id has its own array under a key built from the id, e.g. id "x"
                    // reads "android-support-nav:controller:backStackStates:x".
                    ArrayList<String> stringArrayList2 = bundle.getStringArrayList("android-support-nav:controller:backStackStates");
                    if (stringArrayList2 != null) {
                        for (String str : stringArrayList2) {
                            Parcelable[] parcelableArray = bundle.getParcelableArray("android-support-nav:controller:backStackStates:" + str);
                            // Ids whose array is missing are skipped, leaving no map entry for
                            // them.
                            if (parcelableArray != null) {
                                DequeBuffer entries = new DequeBuffer(parcelableArray.length);
                                int i2 = 0;
                                while (i2 < parcelableArray.length) {
                                    int i3 = i2 + 1;
                                    Parcelable parcelable;
                                    try {
                                        parcelable = parcelableArray[i2];
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                        ErrorReporter.report(e.getMessage());
                                        return null;
                                    }
                                    // Entries are appended in array order, so the DequeBuffer
                                    // keeps the saved stack order.
                                    entries.addLast((BackStackEntryState) parcelable);
                                    i2 = i3;
                                }
                                linkedHashMap.put(str, entries);
                            }
                        }
                    }
                    // Bundle.getBoolean yields false when the key is absent.
                    controller.deepLinkHandled = bundle.getBoolean("android-support-nav:controller:deepLinkHandled");
                }
                return controller;
        }
    }
}
