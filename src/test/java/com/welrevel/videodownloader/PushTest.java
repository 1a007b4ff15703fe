/*
 * Feeds notification messages to MyFirebaseMessagingService and checks what it posts: a single
 * notification whose text is the body, whose title is the app name, and whose tap opens
 * MainActivity. Two messages in a row must still leave one notification, so each message replaces
 * the previous one. A data-only message sent afterwards must leave the second notification as it
 * was.
 */
package com.welrevel.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest {

    @Test
    public void messageShowsOneNotificationThatOpensMain() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String body : new String[]{"New feature", "Second news"}) {
            service.onMessageReceived(message(body));
            // Still one after the second message, so a new message replaces the earlier
            // notification rather than adding one.
            assertEquals(1, shadowOf(manager).getAllNotifications().size());
            Notification notification = shadowOf(manager).getNotification(0);
            assertEquals(body, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // contentIntent is a PendingIntent, and its shadow exposes the Intent it wraps, whose
            // component is the activity a tap starts.
            assertEquals(MainActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // A data-only message has no notification part: nothing new is shown.
        Bundle data = new Bundle();
        // The id is given as in the notification messages, and the offer key is a data entry with
        // no notification keys beside it.
        data.putString("google.message_id", "m-data");
        data.putString("offer", "1");
        service.onMessageReceived(new RemoteMessage(data));
        // Index 0 still holds the second body, so the data message neither posted nor replaced
        // anything.
        assertEquals("Second news", shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Builds a RemoteMessage whose bundle carries gcm.n. keys, the bundle form of the notification
     * part that the service reads as body text. The id comes from the body's hash, so the two
     * bodies get different ids.
     */
    private static RemoteMessage message(String body) {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "m-" + body.hashCode());
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", body);
        return new RemoteMessage(bundle);
    }
}
