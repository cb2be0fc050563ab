/*
 * Holds one analytics event time and a small selector. When a listener set fires it, it passes the
 * event time and the listener to one of five static DefaultAnalyticsCollector methods, chosen by
 * that selector.
 */
package unnamed;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEvent implements ListenerSet.Event {
   /**
    * Values 0 through 3 each pick their own collector method, and any other value falls through to
    * the default branch.
    */
   public final byte kind;
   public final AnalyticsListener.EventTime eventTime;

   public AnalyticsEvent(AnalyticsListener.EventTime eventTime, byte kind) {
      this.kind = kind;
      this.eventTime = eventTime;
   }

   @Override
   public final void invoke(Object arg) {
      byte kind = this.kind;
      AnalyticsListener.EventTime eventTime = this.eventTime;
      AnalyticsListener listener = (AnalyticsListener)arg;
      switch(kind) {
      case 0:
         DefaultAnalyticsCollector.b0(eventTime, listener);
         break;
      case 1:
         DefaultAnalyticsCollector.n(eventTime, listener);
         break;
      case 2:
         DefaultAnalyticsCollector.f0(eventTime, listener);
         break;
      case 3:
         DefaultAnalyticsCollector.s0(eventTime, listener);
         break;
      default:
         DefaultAnalyticsCollector.W(eventTime, listener);
      }

   }
}
