/*
 * Implements a one-argument function whose behaviour is chosen by the kind byte. It works on up to
 * three captured objects, stateA, stateB and stateC, whose types depend on kind; invoke casts them
 * back for the chosen case. The cases that receive a DisposableEffectScope register a callback or
 * observer and return an object built around what they registered. The other cases write
 * MutableState values, pick a ContentTransform, fire a trigger or launch a scroll job. The
 * constructor arguments must match the types the chosen case casts to, or invoke fails with a
 * ClassCastException.
 */
package unnamed;

import androidx.compose.animation.AnimatedContentTransitionScope;
import androidx.compose.animation.ContentTransform;
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.snapshots.SnapshotStateList;
import androidx.compose.ui.focus.FocusState;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.IntSize;

import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

/**
 * Any kind outside 0 to 10 falls through the switch to the layout-size case at the end of invoke.
 */
public final class AnimationCallbackHolder extends ArityLambda implements Function1 {
    public final Object stateA;
    public final Object stateB;
    public final Object stateC;
    public final byte kind;

    /**
     * Always builds kind 3, which only uses the trigger. nodeState and flag are not stored.
     */
    public AnimationCallbackHolder(OwnerNode ownerNode, NodeState nodeState, Trigger trigger, List list, boolean flag) {
        super(1);
        this.kind = 3;
        this.stateA = trigger;
        this.stateB = list;
        this.stateC = ownerNode;
    }

    /**
     * The DeviceHelper goes into stateB, not stateA, so o and o1 land in stateA and stateC. This
     * matches the lifecycle cases 0, 5, 6, 7 and 10, which read the helper from stateB.
     */
    public AnimationCallbackHolder(DeviceHelper deviceHelper, Object o, Object o1, byte kind) {
        super(1);
        this.kind = kind;
        this.stateB = deviceHelper;
        this.stateA = o;
        this.stateC = o1;
    }

    /**
     * Stores the three objects positionally, so the caller must order them the way the chosen case
     * reads them.
     */
    public AnimationCallbackHolder(Object o, Object o1, Object o2, byte kind) {
        super(1);
        this.kind = kind;
        this.stateA = o;
        this.stateB = o1;
        this.stateC = o2;
    }

    @Override
    public final Object invoke(Object object) {
        boolean bl;
        OpenState closed = OpenState.Closed;
        Boolean result = null;
        // Returned by the cases that produce no value (8, 9 and the default).
        UnitValue unit = UnitValue.INSTANCE;
        switch (this.kind) {
            case 0: {
                CallbackDispatcher dispatcher = (CallbackDispatcher)this.stateA;
                DeviceHelper deviceHelper = (DeviceHelper)this.stateB;
                DisposableEffectScope disposableEffectScope = (DisposableEffectScope)object;
                LifecycleCallback callback = (LifecycleCallback)this.stateC;
                // Registers the callback with the dispatcher under the helper. The scope argument
                // itself is never used.
                dispatcher.addCallback(deviceHelper, callback);
                // Returns a disposer wrapping the same callback instance that was just registered.
                return new CallbackDisposer((byte)1, callback);
            }
            case 1: {
                AnimatedContentTransitionScope animatedContentTransitionScope = (AnimatedContentTransitionScope)object;
                bl = (boolean)((TransitionToggle)this.stateA).enabled;
                // Reads the toggle on every call, so flipping enabled switches between the
                // transform in stateB (enabled) and the one in stateC, without rebuilding this
                // holder.
                return bl ? (ContentTransform)this.stateB : (ContentTransform)this.stateC;
            }
            case 2: {
                DisposableEffectScope disposableEffectScope = (DisposableEffectScope)object;
                SnapshotStateList stateList = (SnapshotStateList)this.stateA;
                ActionViewDraggingCallback actionViewDraggingCallback = (ActionViewDraggingCallback)this.stateB;
                Object contents = this.stateC;
                ActionViewDraggingCallback actionViewDraggingCallback2 = actionViewDraggingCallback;
                // The callback is added to the snapshot list before the dispose action is built,
                // so the list already holds it when the action is handed back.
                stateList.add(actionViewDraggingCallback2);
                EntryHost entryHost = (EntryHost)contents;
                return new DisposeAction(entryHost, actionViewDraggingCallback2, stateList, (byte)0);
            }
            case 3: {
                CallbackArgument argument = (CallbackArgument)object;
                ((Trigger)this.stateA).fire();
                return null;
            }
            case 4: {
                int n = ((Number)object).intValue();
                // The provider is fetched again on each call, so the bounds check uses the current
                // item count.
                LazyLayoutItemProvider lazyLayoutItemProvider = (LazyLayoutItemProvider)((NoArgAction)this.stateA).invoke();
                // Valid indices are 0 up to count minus one. For example, with 5 items index 4
                // launches a scroll, while index 5 or -1 goes to the failure branch.
                if (n >= 0 && n < lazyLayoutItemProvider.getItemCount()) {
                    // Starts the scroll asynchronously in the given scope and reports TRUE at
                    // once, without waiting for the scroll to finish.
                    CoroutineBuilders.asyncDefault((CoroutineScope)this.stateB, null, null, new ScrollToIndexJob((LazyScrollState)this.stateC, n, null), 3);
                    result = Boolean.TRUE;
                } else {
                    // The message is built from the index and the item count. If
                    // preconditionFailed returns rather than throws, invoke returns null.
                    Failures.preconditionFailed(TextJoin.wrapInt(n, "Can't scroll to index ", ", it is out of bounds [0, "), lazyLayoutItemProvider.getItemCount(), 41);
                }
                return result;
            }
            case 5: {
                Ref ref = (Ref)this.stateA;
                State state = (State)this.stateC;
                // A new observer is created per call, and the returned removal is built around
                // that same instance.
                StateObserver lifecycleEventObserver = new StateObserver(ref, state, (byte)4);
                DisposableEffectScope disposableEffectScope = (DisposableEffectScope)object;
                DeviceHelper deviceHelper = (DeviceHelper)this.stateB;
                deviceHelper.getLifecycle().addObserver(lifecycleEventObserver);
                return new ObserverRemoval(deviceHelper, lifecycleEventObserver, (byte)1);
            }
            case 6: {
                DisposableEffectScope disposableEffectScope = (DisposableEffectScope)object;
                // A fresh OwnerRef per effect is shared by the bridge and the dispose action.
                OwnerRef ownerRef = new OwnerRef();
                LifecycleEventHandler eventHandler = (LifecycleEventHandler)this.stateA;
                Object contents = this.stateC;
                LifecycleBridge bridge = new LifecycleBridge(eventHandler, ownerRef, (Function1)contents, (byte)0);
                DeviceHelper deviceHelper = (DeviceHelper)this.stateB;
                deviceHelper.getLifecycle().addObserver(bridge);
                return new DisposeAction(deviceHelper, bridge, ownerRef, (byte)1);
            }
            case 7: {
                DisposableEffectScope disposableEffectScope = (DisposableEffectScope)object;
                OwnerRef ownerRef = new OwnerRef();
                LifecycleStateHandler stateHandler = (LifecycleStateHandler)this.stateA;
                Object contents = this.stateC;
                // Same shape as case 6, but built from a state handler. It uses bridge mode 1 and
                // dispose kind 2 instead of 0 and 1.
                LifecycleBridge bridge = new LifecycleBridge(stateHandler, ownerRef, (Function1)contents, (byte)1);
                DeviceHelper deviceHelper = (DeviceHelper)this.stateB;
                deviceHelper.getLifecycle().addObserver(bridge);
                return new DisposeAction(deviceHelper, bridge, ownerRef, (byte)2);
            }
            case 8: {
                FocusState focusState = (FocusState)object;
                Object contents = this.stateB;
                MutableState mutableState = (MutableState)contents;
                // The latest focus state is always recorded, even when the gate in stateC is
                // false.
                mutableState.setValue(focusState);
                mutableState = (MutableState)this.stateC;
                // Only while the stateC flag is true does focus drive the holder: gaining focus
                // sets Open, and losing it sets Closed.
                if (((Boolean)mutableState.getValue()).booleanValue()) {
                    OpenStateHolder holder = (OpenStateHolder)this.stateA;
                    OpenState openState = focusState.getHasFocus() ? OpenState.Open : closed;
                    OpenState nextState = openState;
                    MutableState mutableState2 = holder.state;
                    mutableState2.setValue(nextState);
                }
                return unit;
            }
            case 9: {
                long l = ((IntSize)object).unbox_impl();
                Object object2 = this.stateA;
                MutableState mutableState = (MutableState)object2;
                Object object3 = mutableState.getValue();
                // The width is captured only once: while the stored value is still null and the
                // holder is Closed. Later size changes leave it untouched.
                if (object3 == null && ((OpenStateHolder)this.stateB).currentState() == closed) {
                    // Converts the pixel width to Dp through the captured Density before boxing it
                    // into the state.
                    mutableState.setValue(Dp.box_impl(((Density)this.stateC).toDp_u2uoSUM(IntSize.getWidth_impl(l))));
                }
                return unit;
            }
            case 10: {
                CallbackDispatcher dispatcher = (CallbackDispatcher)this.stateA;
                DeviceHelper deviceHelper = (DeviceHelper)this.stateB;
                DisposableEffectScope disposableEffectScope = (DisposableEffectScope)object;
                OwnedCallback callback = (OwnedCallback)this.stateC;
                dispatcher.addCallback(deviceHelper, callback);
                return new CallbackDisposer((byte)2, callback);
            }
        }
        LayoutCoordinates layoutCoordinates = (LayoutCoordinates)object;
        Density density = (Density)this.stateA;
        MutableState mutableState = (MutableState)this.stateB;
        MutableState mutableState3 = (MutableState)this.stateC;
        // Width and height are both read from the current layout size and written as Dp into
        // stateB and stateC.
        mutableState.setValue(Dp.box_impl(density.toDp_u2uoSUM(IntSize.getWidth_impl(layoutCoordinates.getSize_YbymL2g()))));
        mutableState3.setValue(Dp.box_impl(density.toDp_u2uoSUM(IntSize.getHeight_impl(layoutCoordinates.getSize_YbymL2g()))));
        return unit;
    }
}
