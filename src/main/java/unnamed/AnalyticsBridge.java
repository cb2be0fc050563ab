/*
 * Forwards analytics calls to a TaskQueue by posting one task object per call. Calls that only
 * write (logging, default parameters, listener changes, setting a conditional property) post and
 * return at once. Calls that read create a ResultHolder, hand it to the posted task, then block on
 * awaitResult with a per-call timeout of 50 ms to 10 s. Several of them turn a missing or wrongly
 * typed answer into a default. generateEventId is the one call that skips posting and asks the
 * queue directly.
 */
package unnamed;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AnalyticsBridge implements AnalyticsListener {
   public final TaskQueue executor;

   public AnalyticsBridge(TaskQueue executor) {
      this.executor = executor;
   }

   @Override
   public final void logEvent(String origin, String name, Bundle params) {
      TaskQueue queue = this.executor;
      queue.post(new LogEventTask(queue, origin, name, params, true));
   }

   @Override
   public final void setDefaultEventParameters(Bundle params) {
      TaskQueue queue = this.executor;
      queue.post(new SetDefaultParamsTask(queue, params, (byte)0));
   }

   @Override
   public final void unregisterListener(String name) {
      TaskQueue queue = this.executor;
      // ListenerTask also backs registerListener below; the trailing byte (1 here, 0 there) is the
      // only thing that tells unregister from register.
      queue.post(new ListenerTask(queue, name, (byte)1));
   }

   @Override
   public final void registerListener(String name) {
      TaskQueue queue = this.executor;
      queue.post(new ListenerTask(queue, name, (byte)0));
   }

   @Override
   public final Map getUserProperties(String origin, String propertyName, boolean includeInternal) {
      ResultHolder result = new ResultHolder();
      TaskQueue queue = this.executor;
      // LogEventTask is reused through its overload that takes a ResultHolder, which carries the
      // answer back to this thread.
      queue.post(new LogEventTask(queue, origin, propertyName, includeInternal, result));
      // Blocks this thread for at most 5000 ms; a null or empty bundle leads to the shared
      // immutable empty map rather than null.
      Bundle bundle = result.awaitResult(5000L);
      Map properties;
      if(bundle != null && bundle.size() != 0) {
         int size = bundle.size();
         // Sized from the bundle's key count, which is an upper bound because some values may be
         // skipped below.
         properties = new HashMap(size);
         Iterator keys = bundle.keySet().iterator();

         while(keys.hasNext()) {
            String key = (String)keys.next();
            Object value = bundle.get(key);
            // Only Double, Long and String values are copied; any other value type is dropped
            // without notice, so a bundle {a=7L, b=true} yields {a=7}.
            if(value instanceof Double || value instanceof Long || value instanceof String) {
               properties.put(key, value);
            }
         }

         return properties;
      } else {
         properties = Collections.EMPTY_MAP;
         return properties;
      }
   }

   @Override
   public final void setConditionalUserProperty(String origin, String name, Bundle params) {
      TaskQueue queue = this.executor;
      queue.post(new ConditionalPropertyTask(queue, origin, name, params, (byte)0));
   }

   @Override
   public final List getConditionalUserProperties(String origin, String name) {
      ResultHolder result = new ResultHolder();
      TaskQueue queue = this.executor;
      queue.post(new ConditionalPropertyTask(queue, origin, name, result, (byte)1));
      // castResult checks the answer against List; a null answer becomes the empty list, so
      // callers never receive null.
      List list = (List)ResultHolder.castResult(result.awaitResult(5000L), List.class);
      List properties;
      if(list == null) {
         properties = Collections.EMPTY_LIST;
      } else {
         properties = list;
      }

      return properties;
   }

   @Override
   public final String getAppInstanceId() {
      ResultHolder result = new ResultHolder();
      TaskQueue queue = this.executor;
      queue.post(new StringQueryTask(queue, result, (byte)3, false));
      return (String)ResultHolder.castResult(result.awaitResult(500L), String.class);
   }

   @Override
   public final String getCurrentScreenName() {
      ResultHolder result = new ResultHolder();
      TaskQueue queue = this.executor;
      queue.post(new StringQueryTask(queue, result, (byte)4, false));
      return (String)ResultHolder.castResult(result.awaitResult(500L), String.class);
   }

   @Override
   public final String getCurrentScreenClass() {
      ResultHolder result = new ResultHolder();
      TaskQueue queue = this.executor;
      queue.post(new StringQueryTask(queue, result, (byte)1));
      // Waits only 50 ms, far shorter than the 500 ms used by the other string getters, so a slow
      // queue makes this return whatever castResult yields for an absent answer.
      return (String)ResultHolder.castResult(result.awaitResult(50L), String.class);
   }

   @Override
   public final String getGmpAppId() {
      ResultHolder result = new ResultHolder();
      TaskQueue queue = this.executor;
      queue.post(new StringQueryTask(queue, result, (byte)0));
      return (String)ResultHolder.castResult(result.awaitResult(500L), String.class);
   }

   @Override
   public final long generateEventId() {
      // Runs synchronously on the caller's thread; no task is posted.
      return this.executor.nextId();
   }

   @Override
   public final int getMaxUserProperties(String origin) {
      ResultHolder result = new ResultHolder();
      TaskQueue queue = this.executor;
      queue.post(new MaxPropertiesTask(queue, origin, result, (byte)1));
      // The longest wait in this class, up to 10 s.
      Integer maxValue = (Integer)ResultHolder.castResult(result.awaitResult(10000L), Integer.class);
      int max;
      if(maxValue == null) {
         // Falls back to 25 when no Integer arrives in time or the answer has another type.
         max = 25;
      } else {
         max = ((Integer)maxValue).intValue();
      }

      return max;
   }
}
