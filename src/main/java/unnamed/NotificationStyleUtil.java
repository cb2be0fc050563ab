/*
 * Static helper that adds a historic message to a MessagingStyle and returns the style the
 * platform call returns.
 */
package unnamed;

import android.app.Notification;

public abstract class NotificationStyleUtil {
    public static Notification.MessagingStyle addHistoricMessage(Notification.MessagingStyle messagingStyle, Notification.MessagingStyle.Message message) {
        return messagingStyle.addHistoricMessage(message);
    }
}
