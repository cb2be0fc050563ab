/*
 * Gathers many unrelated callback and adapter interfaces into one class, where each instance holds
 * a kind byte and an untyped delegate. Each interface method casts delegate to the one type it
 * needs, such as SharedPreferences, ReentrantLock, GridState, FragmentManager or an array of two
 * factories. An instance therefore works only through the methods that match what it was built
 * with, and any other call throws ClassCastException. The constructors choose the delegate. kind
 * is read only by the byte-only constructor and by toString. A single static SharedLock is created
 * when the class loads.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;

import androidx.compose.ui.layout.Remeasurement;
import androidx.compose.ui.unit.Density;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenvaria.tv.MainActivity;
import com.google.common.util.concurrent.ListenableFuture;

import j$.util.Optional;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class ObfuscatedDelegateHolder
    implements NetworkResultCallback,
    TypeProvider,
    LockHandle,
    MessageInfoFactory,
    MetadataLoader,
    ResponseCallback,
    KeyValueStore,
    LookupResolver,
    IncludeResolver,
    com.google.common.util.concurrent.a,
    ActivityResultCallback,
    FailureCallback,
    AnimateScrollScope,
    DelegateOwner,
    ResponseConverter,
    CallAdapter,
    SharedComponent,
    ManagedComponent {
    /**
     * Set by the constructor. Only the byte-only constructor and toString read it; the interface
     * methods never do.
     */
    public final byte kind;
    /**
     * The one target shared by every interface method. Its runtime type must match the method
     * called, and only removeEntry synchronizes on this holder while using it.
     */
    public Object delegate;
    public static volatile ObfuscatedDelegateHolder instance;
    public static final SharedLock instanceLock;

    /**
     * Kind 26 leaves the switch and gets an insertion-ordered LinkedHashSet, the type removeEntry
     * expects. Any other kind returns early with a CopyOnWriteArrayList.
     */
    public ObfuscatedDelegateHolder(byte b) {
        this.kind = b;
        switch (b) {
            default: {
                this.delegate = new CopyOnWriteArrayList();
                return;
            }
            case 26: 
        }
        this.delegate = new LinkedHashSet();
    }

    public ObfuscatedDelegateHolder(byte b, Object object) {
        this.kind = b;
        this.delegate = object;
    }

    public ObfuscatedDelegateHolder(byte b, boolean flag) {
        this.kind = b;
    }

    /**
     * Wraps the clip in a content-info builder for build() to finish later. From API 31 it uses
     * the platform-backed builder. Below that it uses a legacy builder that stores the clip and
     * the source narrowed to a byte.
     */
    public ObfuscatedDelegateHolder(ClipData clipData, int source) {
        this.kind = 1;
        if (Build.VERSION.SDK_INT >= 31) {
            this.delegate = new PlatformContentInfoBuilder(clipData, source);
            return;
        }
        LegacyContentInfoBuilder builder = new LegacyContentInfoBuilder();
        builder.clip = clipData;
        builder.source = (byte)source;
        this.delegate = builder;
    }

    public ObfuscatedDelegateHolder(Context context) {
        this.kind = 13;
        // Keeps the application context rather than the one passed in, so the holder does not hold
        // on to a shorter-lived context such as an activity.
        this.delegate = context.getApplicationContext();
    }

    public ObfuscatedDelegateHolder(boolean flag) {
        this.kind = 9;
        // Kind 9 wraps the initial flag in an AtomicBoolean.
        this.delegate = new AtomicBoolean(flag);
    }

    /**
     * The delegate must be an array of at least two factories. The loop returns true as soon as
     * either of the first two supports the class.
     */
    @Override
    public final boolean isSupported(Class clazz) {
        for (int i = 0; i < 2; ++i) {
            MessageInfoFactory factory = ((MessageInfoFactory[])this.delegate)[i];
            if (!factory.isSupported(clazz)) continue;
            return true;
        }
        return false;
    }

    /**
     * Returns the info from the first of the two factories that supports the class, so array order
     * sets priority. If neither does, ErrorUtils.unsupported receives a message with the class
     * name, and null is returned only if that call comes back.
     */
    @Override
    public final MessageInfo messageInfoFor(Class clazz) {
        for (int i = 0; i < 2; ++i) {
            MessageInfoFactory factory = ((MessageInfoFactory[])this.delegate)[i];
            if (!factory.isSupported(clazz)) continue;
            return factory.messageInfoFor(clazz);
        }
        ErrorUtils.unsupported("No factory is available for message type: ".concat(clazz.getName()));
        return null;
    }

    @Override
    public final void onComplete(String string, int status, IOException exception, byte[] body, Map headers) {
        ((NetworkResultHandler)this.delegate).handleResult(string, status, exception, body, headers);
    }

    /**
     * Runs the delegate Callable synchronously and wraps its value in an already-completed future.
     * Any Throwable, checked or not, leaves through rethrow unchanged and is never stored in the
     * future.
     */
    @Override
    public final ListenableFuture call() {
        try {
            return MathKt.immediateFuture(((Callable)this.delegate).call());
        }
        catch (Throwable throwable) {
            throw ObfuscatedDelegateHolder.rethrow(throwable);
        }
    }

    /**
     * Wraps the converter's result in an Optional, so a null conversion becomes an empty Optional
     * instead of null.
     */
    @Override
    public final Object convert(Object object) {
        ResponsePayload payload = (ResponsePayload)object;
        return Optional.ofNullable(((ResponseConverter)this.delegate).convert(payload));
    }

    @Override
    public final Type getType() {
        return (Type)this.delegate;
    }

    /**
     * Each call builds a new executor with no core threads and at most one worker, whose idle
     * thread ends after 15 seconds. It then hands this holder, the callback and the executor to a
     * DeferredTask that runs on that worker.
     */
    @Override
    public final void load(MetadataLoaderCallback callback) {
        NamedThreadFactory threadFactory = new NamedThreadFactory("EmojiCompatInitializer", (byte)0);
        LinkedBlockingDeque linkedBlockingDeque = new LinkedBlockingDeque();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, timeUnit, linkedBlockingDeque, threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(new DeferredTask(this, callback, threadPoolExecutor, (byte)11));
    }

    /**
     * Estimates the scroll distance by treating every line as the average visible item size plus
     * spacing. It multiplies that by the index gap from the first visible item, adds the target
     * offset clamped to one line, and subtracts the current scroll offset. Example: sizes 100 and
     * 120 with spacing 10 give lineSize 120. Targeting index 5 from first index 2 with offset -200
     * and current offset 30 gives 360 - 120 - 30 = 210.
     */
    @Override
    public final float expectedDistanceTo(int targetIndex, int targetOffset) {
        GridState state = (GridState)this.delegate;
        GridLayoutInfo layoutInfo = state.getLayoutInfo();
        List list = layoutInfo.getVisibleItemsInfo();
        int count = list.size();
        int totalSize = 0;
        for (int i = 0; i < count; ++i) {
            totalSize += ((GridItemInfo)list.get(i)).getSize();
        }
        // Integer division drops the remainder, so the average size is rounded down before the
        // spacing is added.
        int lineSize = totalSize / list.size() + layoutInfo.getMainAxisItemSpacing();
        int indexDelta = targetIndex - state.getFirstVisibleItemIndex();
        int absoluteOffset = Math.abs(targetOffset);
        int clampedOffset = Math.min(absoluteOffset, lineSize);
        int signedOffset = targetOffset < 0 ? clampedOffset * -1 : clampedOffset;
        float distance = lineSize * indexDelta;
        return distance + (float)signedOffset - (float)state.getFirstVisibleItemScrollOffset();
    }

    /**
     * Pairs each result with the oldest pending launch record, then finds the fragment by its who
     * key. If there is no pending record or no matching fragment, it only logs a warning and the
     * result is dropped.
     */
    @Override
    public final void onActivityResult(Object object) {
        ActivityResult result = (ActivityResult)object;
        FragmentManager fragmentManager = (FragmentManager)this.delegate;
        // pollFirst removes the record, so each launch record is used by at most one result.
        LaunchedFragmentInfo info = (LaunchedFragmentInfo)fragmentManager.mLaunchedFragments.pollFirst();
        if (info == null) {
            Log.w("FragmentManager", "No Activities were started for result for " + this);
            return;
        }
        String who = info.who;
        int requestCode = info.requestCode;
        Fragment fragment = fragmentManager.mFragmentStore.findFragmentByWho(who);
        if (fragment == null) {
            LogUtil.warn("Activity result delivered for unknown Fragment ", who, "FragmentManager");
            return;
        }
        fragment.onActivityResult(requestCode, result.resultCode, result.data);
    }

    @Override
    public final Density getDensity() {
        GridState state = (GridState)this.delegate;
        return state.density;
    }

    @Override
    public final int getFirstVisibleItemIndex() {
        return ((GridState)this.delegate).getFirstVisibleItemIndex();
    }

    @Override
    public final int getFirstVisibleItemScrollOffset() {
        return ((GridState)this.delegate).getFirstVisibleItemScrollOffset();
    }

    /**
     * Counts every item in the grid, not only the visible ones.
     */
    @Override
    public final int getItemCount() {
        GridState state = (GridState)this.delegate;
        return state.getLayoutInfo().getTotalItemsCount();
    }

    /**
     * Uses the last visible item. When nothing is visible it returns 0, the same value as when
     * item 0 is the last one.
     */
    @Override
    public final int getLastVisibleItemIndex() {
        GridItemInfo itemInfo = (GridItemInfo)CollectionConverters.lastOrNull((List)((GridState)this.delegate).getLayoutInfo().getVisibleItemsInfo());
        if (itemInfo != null) {
            return itemInfo.getIndex();
        }
        return 0;
    }

    /**
     * The contains check makes an absent key return null rather than the empty-string default, so
     * callers can tell a missing value from a stored empty one.
     */
    @Override
    public final String getString(String string) {
        SharedPreferences sharedPreferences = (SharedPreferences)this.delegate;
        if (sharedPreferences.contains(string)) {
            return sharedPreferences.getString(string, "");
        }
        return null;
    }

    /**
     * Jumps without animation. It records the new index and offset, forgets the remembered first
     * item key, and resets the item animator's key maps and first index. It then forces a
     * remeasure, but only when a Remeasurement is attached.
     */
    @Override
    public final void snapToItem(int index, int scrollOffset) {
        GridState state = (GridState)this.delegate;
        GridScrollPosition scrollPosition = state.scrollPosition;
        scrollPosition.requestPosition(index, scrollOffset);
        scrollPosition.lastKnownFirstItemKey = null;
        ItemPlacementAnimator animator = state.itemAnimator;
        animator.keyToItemInfoMap.clear();
        animator.keyIndexMap = KeyIndexMap.EMPTY;
        animator.firstVisibleIndex = -1;
        Remeasurement remeasurement = state.remeasurement;
        if (remeasurement != null) {
            remeasurement.forceRemeasure();
        }
    }

    /**
     * Returns the registered source for the name. Otherwise it returns a StringSourceReader built
     * from the name, a not-found message and the context, so a missing include yields a reader
     * instead of null. Example: the name common gives the message include was not found: 'common'.
     */
    @Override
    public final IncludeSource resolveInclude(String string, IncludeContext context) {
        IncludeRegistry registry = (IncludeRegistry)this.delegate;
        IncludeSource source = registry.find(string);
        if (source != null) {
            return source;
        }
        String message = MessageFormat.concat("include was not found: '", string, "'");
        SourceReaderDefaults defaults = SourceReaders.DEFAULT;
        return new StringSourceReader(string, message, context);
    }

    /**
     * Writes the entries as key=value pairs joined by the joiner's separator, with no separator
     * before the first pair or after the last; an empty iterator appends nothing. Example: entries
     * a to 1 and b to 2 with separator ", " give a=1, b=2.
     */
    public final void appendEntries(StringBuilder stringBuilder, Iterator iterator) throws IOException {
        EntryJoiner joiner = (EntryJoiner)this.delegate;
        if (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            stringBuilder.append(EntryJoiner.toText(entry.getKey()));
            stringBuilder.append((CharSequence)"=");
            stringBuilder.append(EntryJoiner.toText(entry.getValue()));
            while (iterator.hasNext()) {
                stringBuilder.append((CharSequence)joiner.separator);
                Map.Entry nextEntry = (Map.Entry)iterator.next();
                stringBuilder.append(EntryJoiner.toText(nextEntry.getKey()));
                stringBuilder.append((CharSequence)"=");
                stringBuilder.append(EntryJoiner.toText(nextEntry.getValue()));
            }
        }
    }

    /**
     * Works only when the delegate is one of the builders chosen by the ClipData constructor.
     */
    public final ContentInfo build() {
        return ((ContentInfoBuilder)this.delegate).build();
    }

    /**
     * lock and unlock forward to one ReentrantLock, so each lock must be matched by an unlock on
     * the same thread before other threads can take it.
     */
    @Override
    public final void lock() {
        ((ReentrantLock)this.delegate).lock();
    }

    /**
     * Resumes the waiting caller with the response. Failures reach the same continuation through
     * onFailure, wrapped in a CompletedExceptional.
     */
    @Override
    public final void onResponse(ApiCall apiCall, ApiResponse response) {
        ((ResumableContinuation)this.delegate).resumeWith(response);
    }

    /**
     * Scans the visible items in order for the index and returns that item's offset, or null when
     * no visible item has the index.
     */
    @Override
    public final Integer getTargetItemOffset(int index) {
        List list = ((GridState)this.delegate).getLayoutInfo().getVisibleItemsInfo();
        int count = list.size();
        int i = 0;
        Object found;
        while (true) {
            if (i >= count) {
                found = null;
                break;
            }
            found = list.get(i);
            if (((GridItemInfo)found).getIndex() == index) {
                break;
            }
            i++;
        }
        GridItemInfo itemInfo = (GridItemInfo)found;
        if (itemInfo != null) {
            return itemInfo.getOffset();
        }
        return null;
    }

    /**
     * Synchronized on this holder so that concurrent removals from the LinkedHashSet do not
     * interleave. It requires a LinkedHashSet delegate, such as the one kind 26 creates.
     */
    public final synchronized void removeEntry(RegisteredItem item) {
        ((LinkedHashSet)this.delegate).remove(item);
    }

    @Override
    public final void onFailure(Throwable throwable) {
        ResumableContinuation continuation = (ResumableContinuation)this.delegate;
        continuation.resumeWith(new CompletedExceptional(throwable));
    }

    /**
     * Returns the future at once and enqueues the call with a CallFutureCallback that holds that
     * future, so the call itself runs asynchronously.
     */
    @Override
    public final Object adapt(PendingCall call) {
        CallFuture future = new CallFuture(call);
        call.enqueue(new CallFutureCallback(future, (byte)1));
        return future;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so the
     * method returns before the value is persisted.
     */
    @Override
    public final void putString(String string, String value) {
        ((SharedPreferences)this.delegate).edit().putString(string, value).apply();
    }

    @Override
    public final int getNumOfItemsForTeleport() {
        return 100;
    }

    /**
     * Picks a bucket from the absolute hash modulo the bucket count and lets that bucket search
     * for the key. An empty table or empty bucket returns null. Example: hash -7 with 4 buckets
     * selects bucket 3.
     */
    public final TableEntry lookup(HashKey key) {
        HashBucket[] buckets = (HashBucket[])((HashTable)this.delegate).buckets;
        if (buckets.length == 0) {
            return null;
        }
        HashBucket bucket = buckets[Math.abs(key.hashCode()) % buckets.length];
        if (bucket == null) {
            return null;
        }
        return (TableEntry)bucket.find(key);
    }

    /**
     * Uses the same background apply as putString.
     */
    @Override
    public final void remove(String string) {
        ((SharedPreferences)this.delegate).edit().remove(string).apply();
    }

    /**
     * Reads several splash attributes from the activity's theme into one reused TypedValue. When
     * the post-splash theme attribute resolves to a nonzero resource id, it applies that theme to
     * the activity.
     */
    public void applySplashTheme() {
        TypedValue typedValue = new TypedValue();
        MainActivity mainActivity = (MainActivity)this.delegate;
        Resources.Theme theme = mainActivity.getTheme();
        theme.resolveAttribute(androidtvpro.arvio.tv.R.attr.windowSplashScreenBackground, typedValue, true);
        if (theme.resolveAttribute(androidtvpro.arvio.tv.R.attr.windowSplashScreenAnimatedIcon, typedValue, true)) {
            theme.getDrawable(typedValue.resourceId);
        }
        theme.resolveAttribute(androidtvpro.arvio.tv.R.attr.splashScreenIconSize, typedValue, true);
        if (theme.resolveAttribute(androidtvpro.arvio.tv.R.attr.postSplashScreenTheme, typedValue, true)) {
            int resourceId = typedValue.resourceId;
            if (resourceId != 0) {
                mainActivity.setTheme(resourceId);
            }
        }
    }

    /**
     * Passes the reference to the resolver. A null delegate goes to throwUninitialized instead,
     * and the throw null after it ends the method if that call returns.
     */
    public final ResolvedReference resolve(TypeReference reference) {
        ReferenceResolver resolver = (ReferenceResolver)this.delegate;
        if (resolver != null) {
            return resolver.resolveReference(reference);
        }
        ObjectUtils.throwUninitialized("resolver");
        throw null;
    }

    /**
     * Kind 14 shows the wrapped Callable's text. Every other kind shows the default Object text.
     */
    @Override
    public final String toString() {
        switch (this.kind) {
            default: {
                return super.toString();
            }
            case 14: 
        }
        return ((Callable)this.delegate).toString();
    }

    @Override
    public final void unlock() {
        ((ReentrantLock)this.delegate).unlock();
    }

    /**
     * Collects the scope nodes for the request key, then asks each delegating node in list order
     * and returns the first non-null result. Other node types are skipped, and null means no node
     * answered.
     */
    @Override
    public final LookupResult resolveFor(LookupRequest request) {
        ScopeTree tree = (ScopeTree)this.delegate;
        RequestKey key = request.getKey();
        ArrayList list = new ArrayList();
        ModeBase.collect(tree, key, list);
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            ScopeNode node = (ScopeNode)iterator.next();
            if (!(node instanceof DelegatingScopeNode)) continue;
            LookupResult result = ((DelegatingScopeNode)node).delegate.resolveFor(request);
            if (result == null) continue;
            return result;
        }
        return null;
    }

    // Lets a checked exception from Callable.call() pass through call() unwrapped.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to T is unchecked, so the original exception is thrown as is. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) throwable;
    }

    static {
        // Created once when the class loads and shared by every holder.
        instanceLock = new SharedLock();
    }

    /**
     * Prints one line to standard error with the record's time, source and message, then flushes
     * so it shows at once. Example: timestampNanos 1500000000 becomes 1500 ms, which is formatted
     * to the millisecond with a zone offset.
     */
    public static void logError(String string, LogRecord record) {
        StringBuilder stringBuilder = new StringBuilder();
        Date date = new Date(record.timestampNanos / 1000000L);
        stringBuilder.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(date));
        stringBuilder.append(": logging error [");
        TextAppender.appendValue(1, record.getSource(), stringBuilder);
        stringBuilder.append("]: ").append(string);
        string = stringBuilder.toString();
        System.err.println(string);
        System.err.flush();
    }
}
