// Stand-in for Firebase Cloud Messaging (a hosted service, not available here): the service the app
// extends; messages and tokens reach it through the two callbacks.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
  public void onMessageReceived(RemoteMessage message) {
  }

  public void onNewToken(String token) {
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }
}
