/*
 * Application subclass that, when the process starts, turns on Crashlytics collection, stores
 * itself for getInstance(), and registers a default-importance notification channel whose id and
 * name both come from notif_channel_id.
 */
package mani.soft.bookapp;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BookApp extends Application {

	private static BookApp instance;

	private void createNotificationChannel() {
		// Notification channels exist only on API 26+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String id = getString(R.string.notif_channel_id);
			NotificationChannel channel = new NotificationChannel(id, id, NotificationManager.IMPORTANCE_DEFAULT);
			// Register the channel with the system
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * Returns null until onCreate has stored the instance.
	 */
	public static BookApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

		instance = this;
		createNotificationChannel();
	}
}
