/*
 * Holds one messaging-style notification message: its text, arrival time, optional sender,
 * optional data type and URI, and an extras Bundle. It converts to and from arrays of Bundles and
 * to the platform Notification.MessagingStyle.Message. toBundleArray and fromBundleArray use the
 * same keys. The sender is stored as a Person parcelable from API 28 on, and as a nested Bundle
 * before that. Reading is lenient: an entry is skipped if it is not a Bundle, lacks text or time,
 * or raises ClassCastException, and the rest of the array is still read.
 */
package unnamed;

import android.app.Notification;
import android.app.Person;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Representation of a single message under a messaging style.
 */
public final class NotificationMessage {
    public final CharSequence text;
    public final long timestamp;
    public final MessageSender sender;
    /**
     * Paired with dataUri. Reading restores the two only when both keys exist, and
     * toFrameworkMessage sets data only when type is non-null.
     */
    public String type;
    public Uri dataUri;
    /**
     * Each message owns its extras Bundle; fromBundleArray copies stored extras into it rather
     * than replacing it.
     */
    public final Bundle extras = new Bundle();

    /**
     * Constructor
     *
     * @param text      A {@link CharSequence} to be displayed as the message content
     * @param timestamp Time at which this message arrived.
     * @param sender    A {@link MessageSender} or {@code null}.
     */
    public NotificationMessage(
            CharSequence text,
            long timestamp,
            MessageSender sender) {
        this.text = text;
        this.timestamp = timestamp;
        this.sender = sender;
    }

    /**
     * Returns the messages as a bundle array.
     */
    public static Bundle[] toBundleArray(ArrayList<NotificationMessage> messages) {
        Bundle[] bundles = new Bundle[messages.size()];
        final int N = messages.size();
        for (int i = 0; i < N; i++) {
            NotificationMessage message = messages.get(i);
            MessageSender sender = message.sender;

            Bundle m = new Bundle();
            if (message.text != null) {
                // A null text is not written, so fromBundleArray later drops that message because
                // "text" is missing.
                m.putCharSequence("text", message.text);
            }
            m.putLong("time", message.timestamp);
            if (sender != null) {
                // The plain name is written beside the richer form, so fromBundleArray can still
                // build a name-only sender when it cannot read either richer form.
                m.putCharSequence("sender", sender.name);
                if (Build.VERSION.SDK_INT >= 28) {
                    m.putParcelable("sender_person",
                            MessagingApi28.toParcelable(PersonCompat.toPerson(sender)));
                } else {
                    m.putBundle("person", sender.toBundle());
                }
            }
            if (message.type != null) {
                m.putString("type", message.type);
            }
            if (message.dataUri != null) {
                m.putParcelable("uri", message.dataUri);
            }
            m.putBundle("extras", message.extras);
            bundles[i] = m;
        }
        return bundles;
    }

    public static ArrayList<NotificationMessage> fromBundleArray(Parcelable[] bundles) {
        ArrayList<NotificationMessage> messages = new ArrayList<>(bundles.length);
        for (int i = 0; i < bundles.length; i++) {
            Parcelable bundle = bundles[i];
            if (bundle instanceof Bundle) {
                Bundle bd = (Bundle) bundle;
                NotificationMessage m = null;
                try {
                    if (bd.containsKey("text") && bd.containsKey("time")) {
                        final MessageSender sender;
                        // A nested "person" Bundle takes precedence over "sender_person", which is
                        // read only on API 28 or later. Otherwise the message gets a name-only
                        // sender or no sender.
                        if (bd.containsKey("person")) {
                            sender = MessageSender.fromBundle(bd.getBundle("person"));
                        } else if (bd.containsKey("sender_person")
                                && Build.VERSION.SDK_INT >= 28) {
                            sender = PersonCompat.fromPerson(
                                    (Person) bd.getParcelable("sender_person"));
                        } else if (bd.containsKey("sender")) {
                            CharSequence name = bd.getCharSequence("sender");
                            sender = new MessageSender();
                            sender.name = name;
                            sender.uri = null;
                            sender.key = null;
                            sender.icon = null;
                            sender.bot = false;
                            sender.important = false;
                        } else {
                            sender = null;
                        }
                        NotificationMessage created = new NotificationMessage(
                                bd.getCharSequence("text"),
                                bd.getLong("time"),
                                sender);

                        // Both keys are required, so a message saved with a type but a null URI
                        // comes back with neither.
                        if (bd.containsKey("type")
                                && bd.containsKey("uri")) {
                            String dataMimeType = bd.getString("type");
                            Uri dataUri = (Uri) bd.getParcelable("uri");
                            created.type = dataMimeType;
                            created.dataUri = dataUri;
                        }
                        if (bd.containsKey("extras")) {
                            created.extras.putAll(bd.getBundle("extras"));
                        }
                        m = created;
                    }
                } catch (ClassCastException cce) {
                    // Invalid bundle, skip message
                }

                if (m != null) {
                    messages.add(m);
                }
            }
        }
        return messages;
    }
    
    public final Notification.MessagingStyle.Message toFrameworkMessage() {
        final Notification.MessagingStyle.Message frameworkMessage;
        // API 28 and later pass a full Person; earlier releases pass only the sender's name, so
        // the other sender fields are not carried over.
        if (Build.VERSION.SDK_INT >= 28) {
            frameworkMessage = MessagingApi28.newMessage(
                    text, timestamp, sender != null ? PersonCompat.toPerson(sender) : null);
        } else {
            frameworkMessage = MessagingApi.newMessage(
                    text, timestamp, sender != null ? sender.name : null);
        }
        if (type != null) {
            MessagingApi.setData(frameworkMessage, type, dataUri);
        }
        return frameworkMessage;
    }
}
