// Stand-in for Firebase Crashlytics (a hosted service, not available here): nothing is sent.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public void setCrashlyticsCollectionEnabled(boolean enabled) {
  }
}
