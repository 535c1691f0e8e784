/*
 * Turns each incoming Firebase Cloud Messaging message into a notification on the channel that
 * BookApp registers. The title and body come from the notification payload and the link from the
 * data key "Url". Tapping the notification opens that link with ACTION_VIEW, or HomeActivity when
 * there is no link. onNewToken only logs the new token.
 */
package mani.soft.bookapp;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class BookAppFcmListenerService extends FirebaseMessagingService {

	private String title;
	private String body;
	private String url;

	private void showNotification(String title, String message, String url) {

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

		PendingIntent resultPendingIntent;

		// A null or empty url sends the tap to the home screen.
		if (url == null || url.equalsIgnoreCase("")) {
			// Creates an intent for the Notification
			Intent notificationIntent = new Intent(this, HomeActivity.class);
			// Creates the PendingIntent
			resultPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		} else {
			// open the given URL
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			resultPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		}

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this, getString(R.string.notif_channel_id))
						.setSmallIcon(R.drawable.ic_launcher)
						.setColor(Color.WHITE)
						.setContentTitle(title)
						.setContentText(message);
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(message);
		mBuilder.setStyle(bigTextStyle);
		mBuilder.setAutoCancel(true);

		mBuilder.setContentIntent(resultPendingIntent);

		// A fixed id means each new notification replaces the one shown before.
		int mNotificationId = 1;
		notificationManager.notify(mNotificationId, mBuilder.build());
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {

		if (message != null) {
			RemoteMessage.Notification notification = message.getNotification();
			// Reset so that a data-only message gets a null title and text instead of the previous
			// message's.
			title = null;
			body = null;
			if (notification != null) {
				title = notification.getTitle();
				body = notification.getBody();
			}

			Map<String, String> data = message.getData();
			if (data != null) {
				// A missing "Url" key yields null, which opens HomeActivity on tap.
				url = data.get("Url");
			}

			showNotification(title, body, url);
		}
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		Log.d("FCM", "Token: " + token);
	}
}
