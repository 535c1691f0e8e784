/*
 * Drives the app's messaging service with hand-built push messages and checks what each one posts:
 * the notification's title and text, and the Intent a tap on it fires. The notified helper
 * delivers one message and reads back the notification posted under id 1, so both messages in the
 * test are checked under that same id on one reused service.
 */
package mani.soft.bookapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A push message becomes a notification that opens the app, or the message's Url. */
public class PushTest extends AppTestBase {

  static Intent notified(BookAppFcmListenerService service, RemoteMessage message, String title) {
    service.onMessageReceived(message);
    NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = shadowOf(manager).getNotification(1);
    assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("قانون جدید", notification.extras.getString(Notification.EXTRA_TEXT));
    // Unwraps the notification's PendingIntent into the Intent Robolectric recorded, so callers
    // can see where a tap leads.
    return shadowOf(notification.contentIntent).getSavedIntent();
  }

  @Test public void pushMessageBecomesNotification() {
    BookAppFcmListenerService service = Robolectric.buildService(BookAppFcmListenerService.class).create().get();
    Intent open = notified(service, new RemoteMessage("تازه", "قانون جدید", Collections.emptyMap()), "تازه");
    // With an empty data map the tap opens HomeActivity.
    assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());

    // A "Url" entry in the data turns the tap into an ACTION_VIEW of that address.
    open = notified(service, new RemoteMessage("خبر", "قانون جدید",
        Collections.singletonMap("Url", "https://news.example/law")), "خبر");
    assertEquals(Intent.ACTION_VIEW, open.getAction());
    assertEquals("https://news.example/law", open.getDataString());
  }
}
