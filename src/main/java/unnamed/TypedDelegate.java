/*
 * Adapts one target object to many callback and helper interfaces. The byte kind, fixed at
 * construction, tells which role target plays, and each method casts target to the type it
 * expects. The roles include protobuf field writers that forward to CodedOutput when kind is 5 and
 * to LiteCodedOutput otherwise, lazy-grid scroll helpers over a LazyGridController, and
 * RecyclerView and focus-grid layout callbacks. Others are a regular-expression compiler that
 * appends ProgramInstruction nodes to a ProgramHolder, a rope balancer over a Stack, and
 * single-call adapters for providers, handlers, permissions, insets and logging. Constructors set
 * kind and target together, so calling a method meant for another role makes its cast fail. The
 * regex methods rely on the default constructor having reserved instruction 0, which fragments use
 * as the no-match start.
 */
package unnamed;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.compose.ui.layout.Remeasurement;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.IntOffset;
import androidx.compose.ui.unit.IntSize;
import androidx.datastore.core.CorruptionException;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.cast.zzxo;

import j$.util.concurrent.ConcurrentHashMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

/**
 * Multi-purpose delegate; {@link #kind} selects which role the {@link #target} plays.
 */
public final class TypedDelegate implements ResultSink, InstallDiagnostics, TransformSource, InsetsListener, FieldWriter,
        EventLogger, NeighborProvider, GenericTypeHolder, LiteFieldWriter, CompleterResolver, ConnectionCallback,
        CorruptionRecovery, ChildBoundsCallback, CancelListener, GridItemProvider, PermissionResultCallback,
        ProviderQuery, LazyScrollScope, TaskScheduler, ChildRemover, RopeBalancer, ControlSource {

    /**
     * Role tag set by the constructors. The protobuf write methods branch on it, sending value 5
     * to CodedOutput and any other value to LiteCodedOutput; other methods ignore it and only cast
     * target.
     */
    public final byte kind;
    /**
     * Object the current role works on. It is not final because some constructors assign it inside
     * a switch on kind, and each method's cast assumes the matching constructor was used.
     */
    public Object target;

    /**
     * Fallback message-info factory used by the kind-6 constructor when the descriptor-based
     * factory cannot be obtained by reflection.
     */
    public static final InfoFactorySource defaultFactory = new InfoFactorySource((byte) 1);
    /**
     * Second entry of the factory chain built by the kind-9 constructor, placed after
     * LiteInfoSource.sharedFactory.
     */
    public static final LiteInfoSource fallbackFactory = new LiteInfoSource((byte) 19);
    /**
     * Range pair used by compile for the any-character node; rune compares an incoming array
     * against these same values to choose opcode 10.
     */
    public static final int[] anyCharRanges = {0, 1114111};
    /**
     * Two range pairs that leave out the single rune 10 between them; compile uses it for the
     * any-but-newline node, and rune matches it to choose opcode 11.
     */
    public static final int[] anyButNewlineRanges = {0, 9, 11, 1114111};

    /**
     * Hands the corruption exception to the Function1 target and returns whatever value that
     * function produces.
     */
    @Override
    public final Object handleCorruption(CorruptionException exception) { return ((Function1) this.target).invoke(exception); }

    @Override
    public final Density getDensity() { return ((LazyGridController) this.target).density; }

    @Override
    public final int getFirstVisibleItemIndex() { return ((LazyGridController) this.target).getFirstVisibleIndex(); }

    @Override
    public final int getFirstVisibleItemScrollOffset() { return ((LazyGridController) this.target).scrollPosition.scrollOffset.getIntValue(); }

    /**
     * Jumps the grid to a new first visible item. It requests the index and offset, clears the
     * remembered lastKey, empties the line cache and resets its current value to
     * EmptyValues.EMPTY. It then forces a remeasure, but only when a Remeasurement is attached.
     */
    @Override
    public final void resetLayoutState(int index, int offset) {
        LazyGridController state = (LazyGridController) target;
        ScrollPosition position = state.scrollPosition;
        position.requestPosition(index, offset);
        position.lastKey = null;
        LineCache cache = state.lineCache;
        cache.entries.clear();
        cache.current = EmptyValues.EMPTY;
        Remeasurement remeasurement = state.remeasurement;
        if (remeasurement != null) { remeasurement.forceRemeasure(); }
    }

    /**
     * On success, asks the RemoteClient for its remote service with a null first argument and the
     * client's own scopes. On failure, forwards the status to the failure listener if one is set;
     * otherwise the failure is dropped.
     */
    @Override
    public final void onConnectionResult(ConnectionStatus connectionResult) {
        if (connectionResult.isSuccess()) {
            ((RemoteClient) target).getRemoteService(null, ((RemoteClient) target).getScopes());
        } else if (((RemoteClient) target).getFailureListener() != null) {
            ((RemoteClient) target).getFailureListener().onConnectionFailed(connectionResult);
        }
    }

    @Override
    public final int getItemCount() { return ((LazyGridController) target).getLayoutInfo().getTotalItemsCount(); }

    /**
     * Takes the last entry of the visible items. It returns 0 when nothing is visible, which
     * callers cannot tell apart from item 0 being the last visible item.
     */
    @Override
    public final int getLastVisibleItemIndex() {
        GridItemInfo item = (GridItemInfo) CollectionSupport.lastOrNull(((LazyGridController) target).getLayoutInfo().getVisibleItemsInfo());
        return item != null ? item.getIndex() : 0;
    }

    /**
     * Maps the install result code to its constant name for the error log and stores the code as
     * the receiver's result code. Code 9 and any code above 11 get an empty name.
     */
    @Override
    public final void onInstallResult(int i, Serializable serializable) {
        String str;
        switch (i) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                str = "";
        }
        // Only these three codes are logged as errors, and for them serializable is cast to
        // Throwable, so callers must pass a Throwable or null with these codes.
        if (i == 6 || i == 7 || i == 8) {
            Log.e("ProfileInstaller", str, (Throwable) serializable);
        }
        ((ProfileInstallReceiver) target).setResultCode(i);
    }

    /**
     * Two-level lookup in the ConcurrentHashMap target: first by data version, then by class
     * descriptor inside the inner map. The result is null when either level has no entry.
     */
    public final Object lookupByKey(VersionKey dataVersion, DescriptorKey classDescriptor) {
        Map sclass = (Map) ((ConcurrentHashMap) target).get(dataVersion);
        Object memoizedServiceDescriptor = sclass != null ? sclass.get(classDescriptor) : null;
        if (memoizedServiceDescriptor == null) return null;
        return memoizedServiceDescriptor;
    }

    /**
     * Queries the provider client with the fixed selection "query = ?" and the caller's arguments,
     * with no sort order and no cancellation signal. It returns null when the client could not be
     * acquired, and also when the remote call throws RemoteException, which is logged as a
     * warning.
     */
    @Override
    public final Cursor queryProvider(Uri uri, String[] projection, String[] selectionArgs) {
        ContentProviderClient client = (ContentProviderClient) this.target;
        if (client == null) return null;

        try {
            return client.query(uri, projection, "query = ?", selectionArgs, null, null);
        } catch (RemoteException e) {
            Log.w("FontsProvider", "Unable to query the content provider", e);
        }
        return null;
    }

    /**
     * Estimates the pixel distance needed to bring the item whose index is passed as direction
     * into view at targetSegmentOffset. The estimate uses the average line size of the visible
     * items, not the real sizes of lines that are not laid out.
     */
    @Override
    public final float computeScrollOffset(int direction, int targetSegmentOffset) {
        LazyGridController state = (LazyGridController) target;
        int totalSpan = state.slotsPerLine.getIntValue();
        GridLayoutInfo layoutInfo = state.getLayoutInfo();
        boolean vertical = state.isVertical;

        List visibleItemsInfo = layoutInfo.getVisibleItemsInfo();

        // Maps a visible-item position to its line index; consecutive items that share an index
        // form one line.
        LineIndexFunction laneForVisible = new LineIndexFunction(vertical, visibleItemsInfo);

        int size = visibleItemsInfo.size();
        int totalSegmentSize = 0;
        int segmentCount = 0;
        int i = 0;

        while (i < size) {
            int lane = ((Number) laneForVisible.invoke(i)).intValue();
            if (lane == -1) {
                i++;
                continue;
            }

            int segmentSize = 0;
            while (i < visibleItemsInfo.size() && ((Number) laneForVisible.invoke(Integer.valueOf(i))).intValue() == lane) {
                int itemSize = vertical ? IntSize.getHeight_impl(((GridItemInfo) visibleItemsInfo.get(i)).getSize_YbymL2g()) : IntSize.getWidth_impl(((GridItemInfo) visibleItemsInfo.get(i)).getSize_YbymL2g());
                segmentSize = Math.max(segmentSize, itemSize);
                i++;
            }
            totalSegmentSize += segmentSize;
            segmentCount++;
        }

        // Integer average, so the example above gives 110 / 2 = 55. The main-axis spacing is then
        // added to get the stride from one line to the next.
        int avgItemSize = totalSegmentSize / segmentCount;
        int avgItemSizePlusSpacing = avgItemSize + layoutInfo.getMainAxisItemSpacing();

        // The sign is +1 when the target index is at or after the first visible index and -1 when
        // it is before it. Adding sign * (slots - 1) before dividing rounds the line count away
        // from zero. Example: 3 slots, first visible 0 and target 7 give (7 + 2) / 3 = 3; first
        // visible 9 and target 2 give (-7 - 2) / 3 = -3.
        int positionsBeforeViewport = (direction < state.getFirstVisibleIndex() ? 1 : 0) == 0 ? 1 : -1;
        int spannedSegments = (direction - state.getFirstVisibleIndex()) + positionsBeforeViewport * (totalSpan - 1);
        int numSegments = spannedSegments / totalSpan;

        // Limits the requested offset within the line to one stride and keeps its sign: with a
        // stride of 110, an offset of -150 becomes -110.
        int minOffset = Math.min(Math.abs(targetSegmentOffset), avgItemSizePlusSpacing);
        int offset = targetSegmentOffset < 0 ? -1 * minOffset : minOffset;

        // Lines times stride, plus the clamped offset, minus how far the first visible item is
        // already scrolled. Example: 3 * 110 + 50 - 20 = 360.
        return (float) (numSegments * avgItemSizePlusSpacing) + offset - state.scrollPosition.scrollOffset.getIntValue();
    }

    /**
     * Runs the default grid scroll with listener as the scroll action. If the call suspended, it
     * returns the COROUTINE_SUSPENDED marker so the caller's continuation resumes later; otherwise
     * it returns the unit value.
     */
    public final Object runSuspending(ScrollAction listener, ContinuationRef continuation) {
        Object result = ScrollSupport.scrollDefault((LazyGridController) target, null, listener, continuation, 1, null);
        return result == SuspendState.COROUTINE_SUSPENDED ? result : UnitRef.VALUE;
    }

    @Override
    public final Function3 getFoldFunction() { return TrailingTransform.INSTANCE; }

    /**
     * When RecyclerView.G yields a non-null holder for the view, that holder's onLeftHiddenState
     * is called with the RecyclerView target; views without a holder are ignored.
     */
    public final void notifyViewDetached(View view) {
        androidx.recyclerview.widget.i childViewHolder = RecyclerView.G(view);
        if (childViewHolder != null) {
            childViewHolder.onLeftHiddenState((RecyclerView) target);
        }
    }

    /**
     * Removes pending posts of this exact Runnable instance from the Handler target; it undoes
     * executeTask for the same instance.
     */
    public final void cancelTask(Runnable action) {
        ((Handler) target).removeCallbacks(action);
    }

    /**
     * Builds a selector from the target list of category strings, putting the same list both in
     * the bundle under "controlCategories" and on the selector. A null target yields
     * ControlSelector.EMPTY.
     */
    public final ControlSelector getControlCategories() {
        if ((ArrayList) target == null)
            return ControlSelector.EMPTY;

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("controlCategories", (ArrayList) this.target);
        return new ControlSelector(bundle, (ArrayList) target);
    }

    @Override
    public final int getScrollPercent() { return ((LazyGridController) target).slotsPerLine.getIntValue() * 100; }

    /**
     * Writes each entry of list as a repeated field under the same field number through the lite
     * output. A RawStringList is read with getRaw, so entries stored as LiteBytes are written as
     * bytes without being converted to String. Any other list must hold only Strings, or the cast
     * throws.
     */
    public final void writeStringList(int fieldNumber, List list) throws zzxo {
        LiteCodedOutput output = (LiteCodedOutput) target;
        // Entries of a raw list may be strings or byte values.
        if (list instanceof RawStringList) {
            RawStringList rawList = (RawStringList) list;
            for (int i = 0; i < list.size(); ++i) {
                Object object = rawList.getRaw(i);
                if (object instanceof String) {
                    output.writeString(fieldNumber, (String) object);
                } else {
                    output.writeBytes(fieldNumber, (LiteBytes) object);
                }
            }
        } else {
            for (int i = 0; i < list.size(); ++i) {
                output.writeString(fieldNumber, (String) list.get(i));
            }
        }
    }

    /**
     * Writes every element as its own bytes field under number; each element must be a LiteBytes.
     */
    public final void writeBytesList(int number, List values) throws zzxo {
        for (int i = 0; i < values.size(); ++i) {
            ((LiteCodedOutput) target).writeBytes(number, (LiteBytes) values.get(i));
        }
    }

    @Override
    public final Function3 getReducer() { return null; }

    @Override
    public final Object getWrapped() { return (TransformTarget) target; }

    /**
     * Collects the class descriptors that are direct supertypes of node. Each supertype's
     * declaration is read through getOriginal, and types with no declaration or with a classifier
     * that is not a ClassDescriptorRef are skipped. The DescriptorMapper may replace a descriptor;
     * when it returns null, the original descriptor is kept. The result is a new list in supertype
     * order.
     */
    @Override
    public final Iterable resolveParentList(Object node) {
        DescriptorMapper factory = (DescriptorMapper) target;

        Iterable values = (Iterable) ((ClassDescriptorRef) node).getTypeConstructor().getSupertypes();
        ArrayList list = new ArrayList();
        for (Object next : values) {
            ClassifierRef declaration = ((KotlinTypeRef) next).getConstructor().getDeclaration();

            ClassifierRef original = declaration != null ? declaration.getOriginal() : null;
            ClassDescriptorRef k = original instanceof ClassDescriptorRef ? (ClassDescriptorRef) original : null;

            ClassDescriptorRef kRawDescriptor = null;
            if (k != null) {
                kRawDescriptor = factory.map(k);
                if (kRawDescriptor == null) {
                    kRawDescriptor = k;
                }
            }
            if (kRawDescriptor != null) {
                list.add(kRawDescriptor);
            }
        }
        return list;
    }

    @Override
    public final void onCancel() {
        ((androidx.fragment.app.d0) target).a();
    }

    @Override
    public final Type getGenericType() {
        return ((Type) target);
    }

    /**
     * Adds a piece to the rope-building stack while keeping neighbouring trees within the length
     * bins of MIN_LENGTH_BY_DEPTH. Balanced pieces are merged with smaller trees at the top of the
     * stack. Unbalanced RopeSequence pieces are split into their halves, which are pushed in turn,
     * and any other ByteSequence type is rejected.
     */
    public final void pushByteString(ByteSequence byteString) {
        if (byteString.isBalanced()) {
            // Merge the new piece with the smaller trees on the stack so that tree depth stays balanced.
            int size = byteString.size();
            int[] depthBins = RopeSequence.MIN_LENGTH_BY_DEPTH;
            // When size is not found, binarySearch returns -(insertion point) - 1, and the two
            // steps below turn that into insertion point - 1, the last bin whose minimum is below
            // size. Example: a raw result of -5 becomes 3. An exact hit keeps its own index.
            int depthBin = Arrays.binarySearch(depthBins, size);
            if (depthBin < 0) {
                depthBin++;
                depthBin = -depthBin - 1;
            }
            int binEnd = depthBins[depthBin + 1];
            Stack stack = (Stack) target;
            // Merging happens only when the top tree is shorter than the next bin's minimum;
            // otherwise the new piece is pushed as a tree of its own.
            if (!stack.isEmpty() && ((ByteSequence) stack.peek()).size() < binEnd) {
                int binStart = depthBins[depthBin];
                ByteSequence newTree = (ByteSequence) stack.pop();
                // Earlier trees shorter than this piece's bin minimum are joined in front of the
                // popped tree. Each popped tree becomes the left child, so byte order is
                // preserved.
                while (!stack.isEmpty() && ((ByteSequence) stack.peek()).size() < binStart) {
                    ByteSequence leftTree = (ByteSequence) stack.pop();
                    newTree = new RopeSequence(leftTree, newTree);
                }
                RopeSequence rope = new RopeSequence(newTree, byteString);
                // After the join, the stack top keeps being absorbed while it is shorter than the
                // minimum of the bin just above the rope's own bin. The bin is recomputed from the
                // rope's growing totalLength on every round.
                while (!stack.isEmpty()) {
                    int[] bins = RopeSequence.MIN_LENGTH_BY_DEPTH;
                    int ropeBin = Arrays.binarySearch(bins, rope.totalLength);
                    if (ropeBin < 0) {
                        ropeBin++;
                        ropeBin = -ropeBin - 1;
                    }
                    ropeBin++;
                    int nextBinEnd = bins[ropeBin];
                    if (((ByteSequence) stack.peek()).size() >= nextBinEnd) {
                        break;
                    }
                    ByteSequence leftTree = (ByteSequence) stack.pop();
                    rope = new RopeSequence(leftTree, rope);
                }
                stack.push(rope);
                return;
            }
            stack.push(byteString);
            return;
        }
        // The left half is pushed before the right so that the bytes keep their order on the
        // stack.
        if (byteString instanceof RopeSequence) {
            RopeSequence rope = (RopeSequence) byteString;
            pushByteString(rope.left);
            pushByteString(rope.right);
            return;
        }
        String bytesClassName = String.valueOf(byteString.getClass());
        Failures.reject(StringSupport.concat(new StringBuilder(bytesClassName.length() + 49), "Has a new type of ByteString been created? Found ", bytesClassName));
    }

    public final int getChildCount() {
        FocusGridLayoutManager layout = (FocusGridLayoutManager) target;
        return layout.state.b() + layout.positionDelta;
    }

    @Override
    public final View getChildView(int i) {
        return ((androidx.recyclerview.widget.g) target).v(i);
    }

    @Override
    public final int getViewTopMargin(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerChildParams) view.getLayoutParams();
        return ((androidx.recyclerview.widget.g) target).F(view) - layoutParams.topMargin;
    }

    @Override
    public final int getViewBottomMargin(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerChildParams) view.getLayoutParams();
        return ((androidx.recyclerview.widget.g) target).z(view) + layoutParams.bottomMargin;
    }

    @Override
    public final int getParentStart() {
        return ((androidx.recyclerview.widget.g) target).K();
    }

    /**
     * The index is shifted by positionDelta before the child lookup. When bit 0x40000 of flags is
     * set, the child's end edge from the orientation helper is returned; otherwise its start edge
     * is returned.
     */
    public final int getItemOffset(int index) {
        FocusGridLayoutManager layout = (FocusGridLayoutManager) target;
        View view = layout.r(index - layout.positionDelta);
        return (layout.flags & 0x40000) != 0 ? layout.orientationHelper.getEnd(view) : layout.orientationHelper.getStart(view);
    }

    /**
     * Passes the child and the shared static tempRect to layout.A, then returns the rect's width
     * when the layout is not vertical and its height otherwise. tempRect is overwritten by every
     * call.
     */
    public final int getItemSize(int position) {
        FocusGridLayoutManager layout = (FocusGridLayoutManager) target;
        View view = layout.r(position - layout.positionDelta);
        Rect barRect = FocusGridLayoutManager.tempRect;
        layout.A(view, barRect);
        return (!layout.vertical) ? barRect.width() : barRect.height();
    }

    /**
     * The removal path depends on the low two bits of flags: value 1 goes through z0 with the
     * recycler, the value from a.G and the view; any other value goes through u0.
     */
    public final void recycleChildAt(int index) {
        FocusGridLayoutManager layout = (FocusGridLayoutManager) target;
        View view = layout.r(index - layout.positionDelta);
        androidx.recyclerview.widget.h recycler = layout.recycler;
        if ((layout.flags & 3) == 1) {
            layout.z0(recycler, layout.a.G(view), view);
        } else {
            layout.u0(view, recycler);
        }
    }

    /**
     * Before removing the child at index, tells the adapter that the holder left the window and
     * clears any running animation. The adapter is told only when both adapter and holder exist.
     * removeViewAt is called even when no child exists at that index.
     */
    public final void removeChildAt(int index) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        View childAt = recyclerView.getChildAt(index);
        if (childAt != null) {
            androidx.recyclerview.widget.i holder = RecyclerView.G(childAt);
            androidx.recyclerview.widget.e adapter = recyclerView.J;
            if (adapter != null && holder != null) {
                adapter.onViewDetachedFromWindow(holder);
            }
            childAt.clearAnimation();
        }
        recyclerView.removeViewAt(index);
    }

    /**
     * Lays out one focus-grid child, given its main-axis length end, its lane and a main-axis
     * start. A start of Integer.MIN_VALUE or Integer.MAX_VALUE is replaced by the start padding
     * edge, or by the size minus the end padding when the flow is reversed. Reversed flow places
     * the child ending at that edge. Example: start 100 and length 40 give 100..140 normally and
     * 60..100 reversed.
     */
    public final void layoutChild(int viewIndex, int end, int laneSize, int mainAxisOffset, Object child) {
        FocusGridLayoutManager layout = (FocusGridLayoutManager) target;
        AlignmentState alignment = layout.windowAlignment;
        View view = (View) child;
        if (mainAxisOffset == Integer.MIN_VALUE || mainAxisOffset == Integer.MAX_VALUE) {
            if (!layout.grid.reversedFlow) {
                mainAxisOffset = ((AxisAlignment) alignment.mainAxis).paddingMin;
            } else {
                AxisAlignment mainAxis = (AxisAlignment) alignment.mainAxis;
                mainAxisOffset = mainAxis.size - mainAxis.paddingMax;
            }
        }
        int bottom;
        int top;
        if (!layout.grid.reversedFlow) {
            bottom = end + mainAxisOffset;
            top = mainAxisOffset;
        } else {
            top = mainAxisOffset - end;
            bottom = mainAxisOffset;
        }
        // The secondary-axis start is the lane's row start plus the secondary-axis start padding,
        // minus the current secondary scroll offset.
        int left = layout.getRowStartSecondary(laneSize) + ((AxisAlignment) alignment.secondAxis).paddingMin - layout.secondaryScrollOffset;
        ChildStateStore childStates = layout.childrenStates;
        // Saved view state is keyed by the child index as a string and removed when it is taken,
        // so it is restored at most once.
        if ((StateCache) childStates.states != null) {
            String viewIndexS = Integer.toString(viewIndex);
            SparseArray sparseArray = (SparseArray) ((StateCache) childStates.states).remove(viewIndexS);
            if (sparseArray != null) {
                view.restoreHierarchyState(sparseArray);
            }
        }
        layout.layoutChild(view, laneSize, top, bottom, left);
        if (!layout.state.g) {
            layout.updateScrollLimits();
        }
        // Pending selection moves are handled only when the low two bits of flags are not 1.
        // Staggered moves are first consumed through processSelectionMoves. The scroller then aims
        // at the focus position and calls e() when no moves remain, or when moves are forward and
        // the last item was created. For backward moves it does so only if the adapter is empty or
        // C(0) is non-null.
        if ((layout.flags & 3) != 1) {
            PendingMoveScroller scroller = layout.pendingMoveScroller;
            if (scroller != null) {
                FocusGridLayoutManager owner = scroller.owner;
                if (scroller.staggerMoves) {
                    int moves = scroller.pendingMoves;
                    if (moves != 0) {
                        scroller.pendingMoves = owner.processSelectionMoves(moves, true);
                    }
                }
                int moves = scroller.pendingMoves;
                if (moves != 0 && (moves <= 0 || !owner.hasCreatedLastItem())) {
                    if (scroller.pendingMoves < 0) {
                        RecyclerView recyclerView = owner.b;
                        androidx.recyclerview.widget.e adapter;
                        if (recyclerView != null) {
                            adapter = recyclerView.getAdapter();
                        } else {
                            adapter = null;
                        }
                        if ((adapter != null ? adapter.getItemCount() : 0) == 0 || owner.gridView.C(0) != null) {
                            scroller.a = owner.focusPosition;
                            scroller.e();
                        }
                    }
                } else {
                    scroller.a = owner.focusPosition;
                    scroller.e();
                }
            }
        }
        // The child-laid-out listener is notified only after the child has been placed and the
        // scroll limits have had their chance to update.
        if (layout.childLaidOutListener != null) {
            androidx.recyclerview.widget.i vh = layout.gridView.F(view);
            ChildLaidOutCallback listener = layout.childLaidOutListener;
            if (vh != null) {
                vh.getItemId();
            }
            listener.onChildLaidOut();
        }
    }

    /**
     * Gets the view for index, shifted by positionDelta. Unless its holder is marked removed, it
     * attaches the view, applies the child visibility, consumes pending moves, dispatches
     * selection and measures it. The view goes into outTarget[0] in every case. The return value
     * is its decorated main-axis size including margins: the width when the layout is not
     * vertical, the height otherwise.
     */
    public final int bindAndAttach(int index, boolean isBelow, Object[] outTarget, boolean isBelow2) {
        FocusGridLayoutManager layout = (FocusGridLayoutManager) target;
        View view = layout.getViewForPosition(index - layout.positionDelta);

        if (!((GridLayoutParams) view.getLayoutParams()).viewHolder.isRemoved()) {
            // The two flags only choose the arguments passed to layout.a: index -1 when isBelow
            // and 0 otherwise, with isBelow2 passed as the boolean.
            if (isBelow2) {
                if (isBelow) {
                    layout.a(view, -1, true);
                } else {
                    layout.a(view, 0, true);
                }
            } else if (isBelow) {
                layout.a(view, -1, false);
            } else {
                layout.a(view, 0, false);
            }

            if (layout.childVisibility != -1) { view.setVisibility(layout.childVisibility); }

            // Consume pending moves towards views that are now attached.
            PendingMoveScroller k = layout.pendingMoveScroller;
            if (k != null) {
                FocusGridLayoutManager parentLayoutManager = k.owner;
                // Only non-staggered moves are consumed here. The walk starts one numRows step
                // from the focus position in the move direction. Each visible child there that
                // qualifies (when P() is true it must also contain something focusable) takes the
                // focus position and uses up one move. The walk stops when the moves run out or no
                // child exists at the next position. Example: focus 4, 3 rows and 2 forward moves
                // make positions 7 and then 10 the focus.
                if (!k.staggerMoves && k.pendingMoves != 0) {
                    int origPos = parentLayoutManager.focusPosition;
                    int targetPos =
                            k.pendingMoves > 0 ? origPos + parentLayoutManager.numRows : origPos - parentLayoutManager.numRows;
                    View targetReplacement = null;
                    while (k.pendingMoves != 0) {
                        View v = k.b.K.r(targetPos);
                        if (v == null) break;
                        if (v.getVisibility() == View.VISIBLE) {
                            if (!parentLayoutManager.P() || v.hasFocusable()) {
                                parentLayoutManager.focusPosition = targetPos;
                                if (k.pendingMoves > 0) {
                                    k.pendingMoves--;
                                } else {
                                    k.pendingMoves++;
                                }
                                targetReplacement = v;
                            }
                        }
                        targetPos =
                                k.pendingMoves > 0
                                        ? targetPos + parentLayoutManager.numRows
                                        : targetPos - parentLayoutManager.numRows;
                    }
                    // Bit 0x20 is set only for the duration of requestFocus and cleared straight
                    // after it.
                    if (targetReplacement != null && parentLayoutManager.P()) {
                        parentLayoutManager.flags |= 0x20;
                        targetReplacement.requestFocus();
                        parentLayoutManager.flags &= ~0x20;
                    }
                }
            }

            // When the low two bits of flags are not 1, selection is dispatched only for the focus
            // position and only when no move scroller is pending. When they are 1 and bit 4 is
            // clear, two cases apply. With bit 16 clear, the focus position is dispatched as it
            // is. With bit 16 set, the first attached index at or after the focus position that
            // contains something focusable takes the focus, clears bit 16 and is dispatched.
            int flags = layout.flags;
            if ((flags & 3) != 1) {
                if (index == layout.focusPosition && layout.pendingMoveScroller == null) {
                    layout.dispatchChildSelected();
                }
            } else if ((flags & 4) == 0) {
                int defFocusPosition = layout.focusPosition;
                if ((flags & 16) == 0) {
                    if (index == defFocusPosition) {
                        layout.dispatchChildSelected();
                    }
                } else if (index >= defFocusPosition && view.hasFocusable()) {
                    layout.focusPosition = index;
                    layout.flags &= ~16;
                    layout.dispatchChildSelected();
                }
            }

            layout.measureChild(view);
        }
        outTarget[0] = view;
        return !layout.vertical ? FocusGridLayoutManager.getDecoratedWidthWithMargin(view) : FocusGridLayoutManager.getDecoratedHeightWithMargin(view);
    }

    /**
     * Calls writeFixed32 on CodedOutput when kind is 5 and on LiteCodedOutput otherwise. The typed
     * write methods below use the same two-way switch, and each emits through the output method
     * named in its own branches.
     */
    public final void writeInt32(int fieldNumber, int value) throws IOException {
        switch (kind) {
            case 5:
                ((CodedOutput) target).writeFixed32(fieldNumber, value);
                break;
            default:
                ((LiteCodedOutput) target).writeFixed32(fieldNumber, value);
        }
    }

    /**
     * Emits value through writeUInt64 on the output chosen by kind.
     */
    public final void writeInt64(int fieldNumber, long value) throws IOException {
        switch (kind) {
            case 5:
                ((CodedOutput) target).writeUInt64(fieldNumber, value);
                break;
            default:
                ((LiteCodedOutput) target).writeUInt64(fieldNumber, value);
        }
    }

    public final void writeFixed64(int index, long value) throws IOException {
        switch (kind) {
            case 5:
                ((CodedOutput) target).writeFixed64(index, value);
                break;
            default:
                ((LiteCodedOutput) target).writeFixed64(index, value);
        }
    }

    /**
     * Encodes the float as its raw IEEE-754 bit pattern, which keeps NaN payloads, and writes
     * those 32 bits through writeFixed32.
     */
    public final void writeFloat(float value, int fieldNumber) throws IOException {
        switch (kind) {
            case 5:
                ((CodedOutput) target).writeFixed32(fieldNumber, Float.floatToRawIntBits(value));
                break;
            default:
                ((LiteCodedOutput) target).writeFixed32(fieldNumber, Float.floatToRawIntBits(value));
        }
    }

    public final void writeFixed32(int index, int value) throws IOException {
        switch (kind) {
            case 5:
                ((CodedOutput) target).writeInt32(index, value);
                break;
            default:
                ((LiteCodedOutput) target).writeInt32(index, value);
        }
    }

    /**
     * Same as writeFloat, with the 64-bit raw pattern of the double going to writeFixed64.
     */
    public final void writeDouble(int fieldNumber, double value) throws IOException {
        switch (kind) {
            case 5:
                ((CodedOutput) target).writeFixed64(fieldNumber, Double.doubleToRawLongBits(value));
                break;
            default:
                ((LiteCodedOutput) target).writeFixed64(fieldNumber, Double.doubleToRawLongBits(value));
        }
    }

    public final void writeSFixed64(int i, long l) throws IOException {
        switch (kind) {
            case 5:
                ((CodedOutput) target).writeUInt64(i, l);
                break;
            default:
                ((LiteCodedOutput) target).writeUInt64(i, l);
        }
    }

    public final void writeSFixed32(int fieldNumber, int value) throws IOException {
        switch (kind) {
            case 5:
                ((CodedOutput) target).writeInt32(fieldNumber, value);
                break;
            default:
                ((LiteCodedOutput) target).writeInt32(fieldNumber, value);
        }
    }

    public final void writeSInt32(int fieldNumber, int value) throws IOException {
        switch (kind) {
            case 5:
                ((CodedOutput) target).writeFixed32(fieldNumber, value);
                break;
            default:
                ((LiteCodedOutput) target).writeFixed32(fieldNumber, value);
        }
    }

    @Override
    public final int getRemainingSpace() {
        return ((androidx.recyclerview.widget.g) target).o - ((androidx.recyclerview.widget.g) target).H();
    }

    /**
     * The CodedOutput path delegates. The lite path writes the tag itself: index << 3 leaves the
     * wire-type bits at 0, the varint type, and it then stores a single byte, 1 for true and 0 for
     * false, straight into the buffer.
     */
    public final void writeBool(int index, boolean value) throws IOException {
        switch (kind) {
            case 5:
                ((CodedOutput) target).writeBool(index, value);
                break;
            default:
                LiteCodedOutput output = (LiteCodedOutput) target;
                output.writeUInt32NoTag(index << 3);
                int position = output.position;
                try {
                    byte[] bytes = output.buffer;
                    bytes[position] = value ? (byte) 1 : (byte) 0;
                } catch (IndexOutOfBoundsException e) {
                    throw new zzxo(position + 1, output.limit, 1, e);
                }
                output.position = position + 1;
        }
    }

    /**
     * Needs a CodedOutput target, as set by the kind-5 constructor; the message bytes go out as
     * one length-delimited field.
     */
    public final void writeMessage(int fieldNumber, MessageBytes value) throws IOException {
        ((CodedOutput) target).writeBytes(fieldNumber, value);
    }

    /**
     * Searches the visible items one by one for index. It returns that item's main-axis
     * coordinate, y when vertical and x otherwise, or null when the item is not visible.
     */
    @Override
    public final Integer getOffsetForIndex(int index) {
        LazyGridController state = (LazyGridController) target;
        List visibleItemsInfo = state.getLayoutInfo().getVisibleItemsInfo();
        int size = visibleItemsInfo.size();
        GridItemInfo item = null;
        for (int i = 0; i < size; i++) {
            Object next = visibleItemsInfo.get(i);
            if (((GridItemInfo) next).getIndex() == index) {
                item = (GridItemInfo) next;
                break;
            }
        }
        if (item != null) {
            return state.isVertical ? IntOffset.getY_impl(item.getOffset_nOcc_ac()) : IntOffset.getX_impl(item.getOffset_nOcc_ac());
        }
        return null;
    }

    @Override
    public final Function3 getTransform() { return LeadingTransform.INSTANCE; }

    /**
     * Writes each element as its own field under fieldNumber; the elements must be MessageBytes
     * and the target must be a CodedOutput.
     */
    public final void writeMessageList(int fieldNumber, List values) throws IOException {
        for (int i = 0; i < values.size(); ++i) {
            ((CodedOutput) target).writeBytes(fieldNumber, (MessageBytes) values.get(i));
        }
    }

    /**
     * Full-runtime counterpart of writeStringList. A RawBytesList may mix Strings and
     * MessageBytes, and each entry is written with the matching method; any other list is treated
     * as Strings only.
     */
    public final void writeStringListLite(int fieldNumber, List list) throws IOException {
        CodedOutput output = (CodedOutput) target;
        if (list instanceof RawBytesList) {
            RawBytesList rawList = (RawBytesList) list;
            for (int i = 0; i < list.size(); ++i) {
                Object raw = rawList.getRaw(i);
                if (raw instanceof String) {
                    output.writeString(fieldNumber, (String) raw);
                } else {
                    output.writeBytes(fieldNumber, (MessageBytes) raw);
                }
            }
        } else {
            for (int i = 0; i < list.size(); ++i) {
                output.writeString(fieldNumber, (String) list.get(i));
            }
        }
    }

    /**
     * Posts task to the Handler target after delayMs milliseconds; cancelTask removes it again
     * when given the same Runnable instance.
     */
    public final void executeTask(long delayMs, Runnable task) {
        ((Handler) target).postDelayed(task, delayMs);
    }

    public final void writeUInt64(int index, long value) throws IOException {
        switch (kind) {
            case 5:
                ((CodedOutput) target).writeFixed64(index, value);
                break;
            default:
                ((LiteCodedOutput) target).writeFixed64(index, value);
        }
    }

    public final void writeBytes(int fieldNumber, LiteBytes value) throws zzxo {
        ((LiteCodedOutput) target).writeBytes(fieldNumber, value);
    }

    public final void writeUInt32(int fieldNumber, int value) throws IOException {
        switch (kind) {
            case 5:
                ((CodedOutput) target).writeUInt32(fieldNumber, value);
                break;
            default:
                ((LiteCodedOutput) target).writeUInt32(fieldNumber, value);
        }
    }

    /**
     * Zigzag maps signed values to unsigned ones so that small magnitudes stay short as varints.
     * (v << 1) ^ (v >> 31) maps 0 to 0, -1 to 1, 1 to 2 and -2 to 3.
     */
    public final void writeZigzagInt32(int index, int value) throws IOException {
        switch (kind) {
            case 5:
                ((CodedOutput) target).writeUInt32(index, (value << 1) ^ (value >> 31));
                break;
            default:
                ((LiteCodedOutput) target).writeUInt32(index, (value << 1) ^ (value >> 31));
        }
    }

    public final void resumeWithException(Exception exception) {
        ((ResultCompleter) target).completeExceptionally(exception);
    }

    public final void resumeWith(Object response) {
        ((ResultCompleter) target).complete(response);
    }

    /**
     * 64-bit zigzag: the arithmetic shift by 63 spreads the sign bit across the word, so -1
     * becomes 1 and 2 becomes 4 before the varint write.
     */
    public final void writeZigzagInt64(int index, long value) throws IOException {
        long result = (value << 1) ^ (value >> 63);
        switch (kind) {
            case 5:
                ((CodedOutput) target).writeUInt64(index, result);
                break;
            default:
                ((LiteCodedOutput) target).writeUInt64(index, result);
        }
    }

    /**
     * Writes an embedded message with a length prefix. The tag uses wire type 2, and the size from
     * getSerializedSize is written before the body, so that size must equal what schema.writeTo
     * emits through this adapter.
     */
    public final void writeMessageField(int fieldNumber, Object schemaOrMessage, LiteSchema schema) throws IOException {
        LiteCodedOutput output = (LiteCodedOutput) target;
        LiteMessage message = (LiteMessage) schemaOrMessage;
        output.writeTag(fieldNumber, 2);
        output.writeUInt32NoTag(message.getSerializedSize(schema));
        schema.writeTo(message, this);
    }

    /**
     * Group encoding: wire type 3 opens and wire type 4 closes the group under the same field
     * number. The body is written in between, with no length prefix.
     */
    public final void writeMessageWithTags(int fieldNumber, Object message, LiteSchema schema) throws IOException {
        LiteCodedOutput writer = (LiteCodedOutput) target;
        LiteMessage liteMessage = (LiteMessage) message;
        writer.writeTag(fieldNumber, 3);
        schema.writeTo(liteMessage, this);
        writer.writeTag(fieldNumber, 4);
    }

    /**
     * Same length-prefixed layout as writeMessageField, but for a full-runtime CodedOutput target.
     */
    public final void writeGroupField(int fieldNumber, Object schemaOrMessage, MessageSchema schema) throws IOException {
        CodedOutput writer = (CodedOutput) target;
        MessageBase message = (MessageBase) schemaOrMessage;
        writer.writeTag(fieldNumber, 2);
        writer.writeUInt32NoTag(message.getSerializedSize(schema));
        schema.writeTo(message, this);
    }

    /**
     * Group form of writeGroupField: start tag, then the body through this adapter, then end tag.
     */
    public final void writeGroupWithTags(int fieldNumber, Object schemaOrMessage, MessageSchema schema) throws IOException {
        CodedOutput writer = (CodedOutput) target;
        MessageBase message = (MessageBase) schemaOrMessage;
        writer.writeTag(fieldNumber, 3);
        schema.writeTo(message, this);
        writer.writeTag(fieldNumber, 4);
    }

    /**
     * Turns the permission map into the parallel arrays that onRequestPermissionsResult takes.
     * Keys come from keySet and flags from values() of the same map, so their order lines up; true
     * becomes 0 and false becomes -1, the platform's granted and denied codes. The request is
     * taken with pollFirst from manager.D. If that yields nothing, or its who matches no fragment,
     * the result is dropped with a warning.
     */
    @Override
    public final void onPermissionsResult(Object o) {
        Map result = (Map) o;
        androidx.fragment.app.x manager = (androidx.fragment.app.x) this.target;
        String[] keySet = (String[]) result.keySet().toArray(new String[0]);
        ArrayList<Boolean> booleanValues = new ArrayList<Boolean>(result.values());

        int[] grantResults = new int[booleanValues.size()];
        for (int i = 0; i < booleanValues.size(); ++i) {
            if (booleanValues.get(i).booleanValue()) {
                grantResults[i] = 0;
            } else {
                grantResults[i] = -1;
            }
        }

        PermissionRequest request = (PermissionRequest) manager.D.pollFirst();
        if (request == null) {
            Log.w("FragmentManager", "No permissions were requested for " + this);
        } else {
            String who = request.who;
            int requestCode = request.requestCode;
            androidx.fragment.app.l fragment = manager.c.c(who);
            if (fragment == null) {
                LogSupport.warnWith("Permission request result delivered for unknown Fragment ", who, "FragmentManager");
            } else {
                fragment.onRequestPermissionsResult(requestCode, keySet, grantResults);
            }
        }
    }

    /**
     * Fits the action-mode view and a status-guard view to the incoming system window insets, may
     * consume the top inset, then lets the view apply the result. bottomInsetForLayoutParams keeps
     * the original top inset, and bottomInsetForApply holds the top inset to pass on; they differ
     * only when the top inset was consumed.
     */
    @Override
    public final InsetsCompatWrapper onApplyWindowInsets(View view, InsetsCompatWrapper windowInsets) {
        InsetsCompatWrapper compat2 = windowInsets;
        InsetsImpl impl = windowInsets.impl;
        int bottomInsetForLayoutParams = impl.getSystemWindowInsets().top;

        DecorDelegate owner = ((DecorDelegate) target);

        Context context = owner.context;
        int bottomInsetForApply = impl.getSystemWindowInsets().top;
        boolean shouldShowTopDecor;
        if (owner.actionModeView != null && owner.actionModeView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) owner.actionModeView.getLayoutParams();
            boolean updateLayoutParams;

            // A shown action-mode view gets margins equal to the insets left over after
            // computeFitSystemWindows, which is called reflectively on the sub-decor when the
            // method was found. For a hidden view, only a non-zero top margin is reset to 0.
            if (owner.actionModeView.isShown()) {
                if (owner.baseInsetsRect == null) {
                    owner.baseInsetsRect = new Rect();
                    owner.contentInsetsRect = new Rect();
                }

                Rect mBaseInnerInsets = owner.baseInsetsRect;
                Rect mContentInsets = owner.contentInsetsRect;

                mBaseInnerInsets.set(impl.getSystemWindowInsets().left, impl.getSystemWindowInsets().top, impl.getSystemWindowInsets().right, impl.getSystemWindowInsets().bottom);
                ViewGroup contentView = owner.subDecor;

                Method mComputeFitSystemWindowsMethod = ViewReflection.computeFitSystemWindows;
                if (mComputeFitSystemWindowsMethod != null) {
                    try {
                        mComputeFitSystemWindowsMethod.invoke(contentView, mBaseInnerInsets, mContentInsets);
                    } catch (Exception e) {
                        // Reflection failures leave the insets as they are.
                    }
                }

                int newTopMargin = mBaseInnerInsets.top;
                int newLeftMargin = mBaseInnerInsets.left;
                int newRightMargin = mBaseInnerInsets.right;

                ViewGroup wrapper = owner.subDecor;
                WeakHashMap viewState = ViewCompatState.tagMap;
                // The guard's left and right margins come from the root window insets of the
                // sub-decor, or are 0 when none are available.
                InsetsCompatWrapper rootInsets = RootInsetsReader.getRootInsets(wrapper);

                int newLeft;
                int newRight;
                if (rootInsets == null) {
                    newLeft = 0;
                    newRight = 0;
                } else {
                    InsetsImpl rootImpl = rootInsets.impl;
                    newLeft = rootImpl.getSystemWindowInsets().left;
                    newRight = rootImpl.getSystemWindowInsets().right;
                }

                // The layout params are reapplied only when a margin actually changed, so an
                // unchanged inset does not request a new layout.
                if (mlp.topMargin == newTopMargin && mlp.leftMargin == newLeftMargin && mlp.rightMargin == newRightMargin) {
                    updateLayoutParams = false;
                } else {
                    mlp.topMargin = newTopMargin;
                    mlp.leftMargin = newLeftMargin;
                    mlp.rightMargin = newRightMargin;
                    updateLayoutParams = true;
                }

                // The guard is created, hidden, only once a positive top margin appears. After
                // that it is resized in place when its height or side margins differ.
                if (newTopMargin > 0 && owner.statusGuard == null) {
                    owner.statusGuard = new View(context);
                    owner.statusGuard.setVisibility(View.GONE);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, mlp.topMargin,
                            Gravity.TOP | Gravity.LEFT);
                    lp.leftMargin = newLeft;
                    lp.rightMargin = newRight;
                    owner.subDecor.addView(owner.statusGuard, -1, lp);
                } else if (owner.statusGuard != null) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) owner.statusGuard.getLayoutParams();
                    if (lp.height != mlp.topMargin || lp.leftMargin != newLeft || lp.rightMargin != newRight) {
                        lp.height = mlp.topMargin;
                        lp.leftMargin = newLeft;
                        lp.rightMargin = newRight;
                        owner.statusGuard.setLayoutParams(lp);
                    }
                }
                shouldShowTopDecor = owner.statusGuard != null;
                // The background colour is set only while the guard is not yet visible; the light
                // variant is used when the window's light-status-bar flag is set.
                if (shouldShowTopDecor && owner.statusGuard.getVisibility() != View.VISIBLE) {
                    View v = owner.statusGuard;
                    int color;
                    int windowSystemUiVisibility = v.getWindowSystemUiVisibility();
                    if ((windowSystemUiVisibility
                            & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) {
                        color = ColorSupport.getColor(context, androidtvpro.arvio.tv.R.color.abc_decor_view_status_guard_light);
                    } else {
                        color = ColorSupport.getColor(context, androidtvpro.arvio.tv.R.color.abc_decor_view_status_guard);
                    }
                    v.setBackgroundColor(color);
                }
                // The top inset is consumed only for non-overlay action modes
                if (!owner.overlayActionMode && shouldShowTopDecor) {
                    bottomInsetForApply = 0;
                }
            } else if (mlp.topMargin != 0) {
                mlp.topMargin = 0;
                updateLayoutParams = true;
                shouldShowTopDecor = false;
            } else {
                shouldShowTopDecor = false;
                updateLayoutParams = false;
            }

            if (updateLayoutParams) {
                owner.actionModeView.setLayoutParams(mlp);
            }
        } else {
            shouldShowTopDecor = false;
        }

        // Guard visibility follows shouldShowTopDecor, so the guard is hidden when the action-mode
        // view is missing, is hidden itself, or produced no guard.
        if (owner.statusGuard != null) {
            owner.statusGuard.setVisibility(shouldShowTopDecor ? View.VISIBLE : View.GONE);
        }

        // When the top inset was consumed, the insets are rebuilt with a builder chosen by API
        // level (30, 29 or older). Left, right and bottom are kept and top is set to 0.
        if (bottomInsetForLayoutParams != bottomInsetForApply) {
            int left = impl.getSystemWindowInsets().left;
            int right = impl.getSystemWindowInsets().right;
            int bottom = impl.getSystemWindowInsets().bottom;
            int sdk = Build.VERSION.SDK_INT;
            InsetsBuilderImpl builder;
            if (sdk >= 30) {
                builder = new InsetsBuilderApi30(windowInsets);
            } else if (sdk >= 29) {
                builder = new InsetsBuilderApi29(windowInsets);
            } else {
                builder = new InsetsBuilderBase(windowInsets);
            }
            builder.setSystemWindowInsets(InsetValues.of(left, bottomInsetForApply, right, bottom));
            compat2 = builder.build();
        }

        WeakHashMap compatState = ViewCompatState.tagMap;
        // Hands the platform insets to the view's own handling, and rebuilds the compat wrapper
        // only if the view returns something different. When the conversion to platform insets
        // gives null, this step is skipped.
        WindowInsets platformInsets = compat2.toWindowInsets();
        if (platformInsets != null) {
            WindowInsets appliedInsets = ViewInsetsSupport.onApplyWindowInsets(view, platformInsets);
            if (!appliedInsets.equals(platformInsets)) {
                compat2 = InsetsCompatWrapper.toInsetsCompat(view, appliedInsets);
            }
        }
        return compat2;
    }

    /**
     * Wraps the completer in a new future and registers a CompleterTask built on that future as
     * the completer's cancellation listener, before returning the future.
     */
    @Override
    public final Object attachCompleter(FutureCompleter completer) {
        CompleterFuture future = new CompleterFuture(completer);
        completer.addCancellationListener(new CompleterTask(future, (byte) 0));
        return future;
    }

    /**
     * Releases the provider client. The AutoCloseable and ExecutorService type checks come first,
     * and release() is called only when neither matches. A null client does nothing, and any
     * Throwable, checked or not, is rethrown unchanged through sneakyThrow.
     */
    @Override
    public final void close() {
        try {
            ContentProviderClient client = (ContentProviderClient) this.target;
            if (client != null) {
                if (client instanceof AutoCloseable) {
                    ((AutoCloseable) client).close();
                    return;
                }
                if (client instanceof ExecutorService) {
                    ExecutorSupport.shutdownAndAwait((ExecutorService) client);
                    return;
                }
                client.release();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Emits an empty-width node with opcode 4 whose condition bits are op. Its out field, encoded
     * as index << 1, is left dangling for the next fragment to patch.
     */
    public final ProgramFragment emptyWidth(int op) {
        ProgramFragment fragment = allocateNode(4);
        ProgramHolder program = (ProgramHolder) this.target;
        int index = fragment.start;
        ((ProgramInstruction[]) program.instructions)[index].arg = op;
        fragment.out = index << 1;
        return fragment;
    }

    /**
     * Turns body into a repeat. A new alternation node branches to body.start and to the exit, and
     * body's dangling outputs are patched back to that node. When greedy, out points into the body
     * so the loop is tried first, and arg is left dangling (low bit 1); non-greedy swaps the two.
     * Example: a greedy alternation at index 5 gives the out list 11.
     */
    public final ProgramFragment loop(ProgramFragment body, boolean nongreedy) {
        ProgramFragment alt = allocateNode(1);
        ProgramHolder program = (ProgramHolder) this.target;
        int index = alt.start;
        ProgramInstruction instruction = ((ProgramInstruction[]) program.instructions)[index];
        if (nongreedy) {
            instruction.arg = body.start;
            alt.out = index << 1;
        } else {
            instruction.out = body.start;
            alt.out = index << 1 | 1;
        }
        program.patch(body.out, index);
        return alt;
    }

    /**
     * Appends a new instruction with opcode op, doubling the array when it is full: 10 slots
     * become 20 on the 11th node. The returned fragment starts at the new index, has an empty out
     * list and is marked nullable until a caller clears that.
     */
    public final ProgramFragment allocateNode(int op) {
        ProgramHolder program = (ProgramHolder) this.target;
        int count = program.count;
        ProgramInstruction[] instructions = (ProgramInstruction[]) program.instructions;
        if (count >= instructions.length) {
            instructions = Arrays.copyOf(instructions, instructions.length << 1);
            program.instructions = instructions;
        }
        int index = program.count;
        ProgramInstruction instruction = new ProgramInstruction();
        instruction.op = (byte) op;
        instructions[index] = instruction;
        program.count = index + 1;
        return new ProgramFragment(index, 0, true);
    }

    /**
     * Opcode 7 node that consumes no input; its out field is the fragment's only dangling exit.
     */
    public final ProgramFragment nop() {
        ProgramFragment fragment = allocateNode(7);
        fragment.out = fragment.start << 1;
        return fragment;
    }

    /**
     * Emits a node that matches runes, given as range pairs or a single rune. Case folding, bit 1
     * of flags, is kept only for a single rune whose simpleFold differs from itself. The fragment
     * is marked not nullable because it consumes input.
     */
    public final ProgramFragment rune(int flags, int[] runes) {
        ProgramFragment fragment = allocateNode(8);
        fragment.nullable = false;
        ProgramHolder program = (ProgramHolder) this.target;
        int index = fragment.start;
        ProgramInstruction instruction = ((ProgramInstruction[]) program.instructions)[index];
        instruction.runes = runes;
        int foldFlags = flags & 1;
        if (runes.length != 1 || UnicodeSupport.simpleFold(runes[0]) == runes[0]) {
            foldFlags = 0;
        }
        instruction.arg = foldFlags;
        fragment.out = index << 1;
        // Specialised opcodes for single runes and the "any char" ranges.
        if ((foldFlags & 1) == 0 && runes.length == 1 || runes.length == 2 && runes[0] == runes[1]) {
            instruction.op = 9;
            return fragment;
        }
        if (runes.length == 2 && runes[0] == 0 && runes[1] == 1114111) {
            instruction.op = 10;
            return fragment;
        }
        if (runes.length == 4 && runes[0] == 0 && runes[1] == 9 && runes[2] == 11 && runes[3] == 1114111) {
            instruction.op = 11;
        }
        return fragment;
    }

    /**
     * Emits a capture node for slot arg and raises captureCount to arg + 1 when needed. Group 3
     * uses slots 6 and 7, which leaves captureCount at least 8.
     */
    public final ProgramFragment capture(int arg) {
        ProgramFragment fragment = allocateNode(3);
        int index = fragment.start;
        fragment.out = index << 1;
        ProgramHolder program = (ProgramHolder) this.target;
        ((ProgramInstruction[]) program.instructions)[index].arg = arg;
        int captureCount = program.captureCount;
        int needed = arg + 1;
        if (captureCount < needed) {
            program.captureCount = needed;
        }
        return fragment;
    }

    /**
     * Chains first into second by patching first's dangling outputs to second.start. A fragment
     * starting at 0 is the no-match marker, because the constructor reserves instruction 0, and it
     * makes the whole result no-match. The result is nullable only if both parts are.
     */
    public final ProgramFragment concat(ProgramFragment first, ProgramFragment second) {
        int start = first.start;
        if (start != 0) {
            int secondStart = second.start;
            if (secondStart != 0) {
                ((ProgramHolder) target).patch(first.out, secondStart);
                return new ProgramFragment(start, second.out, first.nullable && second.nullable);
            }
        }
        return new ProgramFragment(0, 0, false);
    }

    /**
     * Turns a parse node into a program fragment recursively, switching on the ordinal of node.op.
     * Sub-fragments are joined with concat, loop and alternation nodes, all in the one instruction
     * array of the target.
     */
    public final ProgramFragment compile(RegexNode node) {
        ProgramHolder program = (ProgramHolder) this.target;
        int op = OpOrdinals.ordinalOf(node.op);
        ProgramFragment result = null;
        switch (op) {
            // Ordinal 0 gives the no-match fragment and ordinal 1 an empty match.
            case 0:
                return new ProgramFragment(0, 0, false);
            case 1:
                return nop();
            // Each rune of the literal gets its own node so that folding is decided per rune; an
            // empty rune list matches the empty string.
            case 2: {
                int[] runes = node.runes;
                if (runes.length == 0) {
                    return nop();
                }
                for (int i = 0; i < runes.length; i++) {
                    ProgramFragment single = rune(node.flags, new int[] {runes[i]});
                    if (result == null) {
                        result = single;
                    } else {
                        result = concat(result, single);
                    }
                }
                return result;
            }
            case 3:
                return rune(node.flags, node.runes);
            case 4:
                return rune(0, anyButNewlineRanges);
            case 5:
                return rune(0, anyCharRanges);
            case 6:
                return emptyWidth(1);
            case 7:
                return emptyWidth(2);
            case 8:
                return emptyWidth(4);
            case 9:
                return emptyWidth(8);
            case 10:
                return emptyWidth(16);
            case 11:
                return emptyWidth(32);
            case 12: {
                // Capture slots are 2 * cap for the opening node and 2 * cap + 1 for the closing
                // node around the body.
                ProgramFragment open = capture(node.cap << 1);
                ProgramFragment body = compile(node.subs[0]);
                ProgramFragment close = capture(node.cap << 1 | 1);
                return concat(concat(open, body), close);
            }
            case 13: {
                ProgramFragment sub = compile(node.subs[0]);
                // Bit 0x20 of node.flags makes the repetition non-greedy.
                boolean nongreedy = (node.flags & 0x20) != 0;
                if (sub.nullable) {
                    // A nullable body is wrapped in an extra alternation so the loop cannot spin on empty input.
                    int start = sub.start;
                    int loopOut = loop(sub, nongreedy).out;
                    ProgramFragment alt = allocateNode(1);
                    int altIndex = alt.start;
                    ProgramInstruction instruction = ((ProgramInstruction[]) program.instructions)[altIndex];
                    int out;
                    if (nongreedy) {
                        instruction.arg = start;
                        out = altIndex << 1;
                        alt.out = out;
                    } else {
                        instruction.out = start;
                        out = altIndex << 1 | 1;
                        alt.out = out;
                    }
                    // The extra alternation's dangling branch and the loop's exit are merged into
                    // one out list, so both paths continue into whatever follows.
                    alt.out = program.append(out, loopOut);
                    return alt;
                }
                return loop(sub, nongreedy);
            }
            // One or more: the entry point is the body itself, and the loop node after it supplies
            // the exit; nullability is taken from the body.
            case 14: {
                ProgramFragment sub = compile(node.subs[0]);
                boolean nongreedy = (node.flags & 0x20) != 0;
                return new ProgramFragment(sub.start, loop(sub, nongreedy).out, sub.nullable);
            }
            // Optional: an alternation chooses between running the body and skipping it. The skip
            // branch and the body's exits are joined into one out list, and greedy tries the body
            // first.
            case 15: {
                ProgramFragment sub = compile(node.subs[0]);
                boolean nongreedy = (node.flags & 0x20) != 0;
                ProgramFragment alt = allocateNode(1);
                ProgramHolder current = (ProgramHolder) this.target;
                int altIndex = alt.start;
                ProgramInstruction instruction = ((ProgramInstruction[]) current.instructions)[altIndex];
                int out;
                if (nongreedy) {
                    instruction.arg = sub.start;
                    out = altIndex << 1;
                    alt.out = out;
                } else {
                    instruction.out = sub.start;
                    out = altIndex << 1 | 1;
                    alt.out = out;
                }
                alt.out = current.append(out, sub.out);
                return alt;
            }
            // Sequence: sub-fragments are concatenated from left to right; an empty sequence
            // matches the empty string.
            case 17: {
                RegexNode[] subs = node.subs;
                if (subs.length == 0) {
                    return nop();
                }
                for (int i = 0; i < subs.length; i++) {
                    ProgramFragment part = compile(subs[i]);
                    if (result != null) {
                        part = concat(result, part);
                    }
                    result = part;
                }
                return result;
            }
            // Alternation: each new branch is joined to the result so far through a fresh
            // alternation node, whose out goes to the earlier branches and whose arg goes to the
            // new one. No-match branches drop out: a no-match result so far is replaced, and a
            // no-match new part leaves the result unchanged.
            case 18: {
                RegexNode[] subs = node.subs;
                if (subs.length == 0) {
                    return nop();
                }
                for (RegexNode sub : subs) {
                    ProgramFragment part = compile(sub);
                    int start;
                    if (result != null && (start = result.start) != 0) {
                        if (part.start != 0) {
                            ProgramFragment alt = allocateNode(1);
                            ProgramInstruction instruction = ((ProgramInstruction[]) program.instructions)[alt.start];
                            instruction.out = start;
                            instruction.arg = part.start;
                            alt.out = program.append(result.out, part.out);
                            alt.nullable = result.nullable || part.nullable;
                            result = alt;
                        }
                    } else {
                        result = part;
                    }
                }
                return result;
            }
            default:
                Failures.fail("regexp: unhandled case in compile");
                return null;
        }
    }

    /**
     * Uses kind 5 for the full-runtime output and sets the writer's adapter field to this
     * instance, so writer and adapter reference each other.
     */
    public TypedDelegate(CodedOutput writer) {
        kind = 5;
        target = writer;
        writer.adapter = this;
    }

    /**
     * Lite counterpart with kind 8; the write methods treat any kind other than 5 as a
     * LiteCodedOutput target.
     */
    public TypedDelegate(LiteCodedOutput writer) {
        kind = 8;
        Charset charset = LiteEncoding.charset;
        target = writer;
        writer.adapter = this;
    }

    public TypedDelegate(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * kind 15 wraps the TextView in a new TextViewHelper.
     */
    public TypedDelegate(TextView textView) {
        this.kind = 15;
        this.target = new TextViewHelper(textView);
    }

    /**
     * kind 28 stores only the focused target; getTransform and getFoldFunction return the leading
     * and trailing singletons directly instead of reading stored copies.
     */
    public TypedDelegate(TransformTarget focused, TransformOptions options) {
        this.kind = 28;
        LeadingTransform leading = LeadingTransform.INSTANCE;
        TrailingTransform trailing = TrailingTransform.INSTANCE;
        this.target = focused;
    }

    /**
     * kind 19 wraps the stream in a StreamReader using TextCharsets.DEFAULT.
     */
    public TypedDelegate(InputStream targetStream) {
        this.kind = 19;
        this.target = new StreamReader(targetStream, TextCharsets.DEFAULT);
    }

    /**
     * kind 2 acquires an unstable provider client for uri. The result may be null, a case that
     * queryProvider and close both handle.
     */
    public TypedDelegate(Context context, Uri uri) {
        this.kind = 2;
        this.target = context.getContentResolver().acquireUnstableContentProviderClient(uri);
    }

    /**
     * Builds a role from kind alone; any kind not listed falls to the default branch, which
     * creates an empty regex program.
     */
    public TypedDelegate(byte kind) {
        this.kind = kind;

        switch (kind) {
            case 6: {
                InfoFactory protoMessageFactory;
                // Prefer the descriptor-based factory when full protobuf is on the classpath.
                try {
                    protoMessageFactory = (InfoFactory) Class.forName("com.google.protobuf.DescriptorMessageInfoFactory")
                            .getDeclaredMethod("getInstance").invoke(null);
                } catch (Exception e) {
                    protoMessageFactory = defaultFactory;
                }

                // The generated-code factory is placed ahead of the reflective or fallback one in
                // the composite.
                InfoFactory[] messageInfoFactories = {InfoFactorySource.generatedFactory, protoMessageFactory};
                CompositeInfoFactory delegateFactory = new CompositeInfoFactory(messageInfoFactories);
                Charset charset = ProtoEncoding.charset;
                target = delegateFactory;
                return;
            }
            case 9: {
                Object partialMessage = LiteFactoryChain.marker;
                int runtimeLevel = LiteRuntime.level;
                LiteInfoFactory[] fallbackGeneratedFactories = {LiteInfoSource.sharedFactory, fallbackFactory};
                LiteFactoryChain factoryChain = new LiteFactoryChain((byte) 9, fallbackGeneratedFactories);
                Charset charset = LiteEncoding.charset;
                target = factoryChain;
                return;
            }
            // kind 13 stores the Handler from HandlerSupport.createAsync on the main Looper, which
            // executeTask and cancelTask later use.
            case 13:
                this.target = HandlerSupport.createAsync(Looper.getMainLooper());
                return;
            case 14:
                // Initial capacity 16 for the two-level map read by lookupByKey.
                this.target = new ConcurrentHashMap<>(16);
                return;
            case 17:
                target = null;
                return;
            // kind 23 leaves target at its default of null.
            case 23:
                return;
            case 27:
                // Empty stack that pushByteString fills.
                target = new Stack<>();
                return;
            default: {
                // The program starts with 10 instruction slots and captureCount 2. allocateNode(5)
                // then takes index 0, so no real fragment starts at 0; concat and the regex
                // compile treat a start of 0 as no-match.
                ProgramHolder program = new ProgramHolder((byte) 4);
                program.instructions = new ProgramInstruction[10];
                program.count = 0;
                program.captureCount = 2;
                this.target = program;
                this.allocateNode(5);
                return;
            }
        }
    }

    /**
     * Drops events whose appId is null or empty, logging a warning only when the service runtime
     * exists; checkReady is called on the logger before it is used. Other events are handed to the
     * service scheduler as a DeferredTask tagged 14.
     */
    @Override
    public final void logEvent(String appId, String name, Bundle params) {
        boolean empty = TextUtils.isEmpty(appId);
        MeasurementService service = (MeasurementService) target;
        if (empty) {
            ServiceRuntime runtime = service.runtime;
            if (runtime != null) {
                ServiceLogger logger = runtime.logger;
                ServiceRuntime.checkReady(logger);
                logger.warning.log(name, "AppId not known when logging event");
            }
            return;
        }
        service.getScheduler().post(new DeferredTask(this, appId, name, params, (byte) 14));
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
