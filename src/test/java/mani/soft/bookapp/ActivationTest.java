/*
 * Tests activation: the key check in ActivationActivity, the unlock flow in HomeActivity that asks
 * for READ_PHONE_STATE before it contacts the server, and AppUtils.getDeviceId. Each test runs
 * against an HTTP server from LicenceServer on port 8089, started before the test and stopped
 * after it. Replies come back on another thread, so await() keeps idling the main looper until a
 * condition holds. noNetwork() clears the active network through the Robolectric shadow so the
 * offline branches can be checked.
 */
package mani.soft.bookapp;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import licence.LicenceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activation against the licence server stand-in, the unlock icon, the device id. */
public class ActivationTest extends AppTestBase {
  private HttpServer server;

  @Before public void startLicenceServer() throws Exception {
    server = LicenceServer.start(8089);
  }

  @After public void stopLicenceServer() {
    // A delay of 0 stops the server at once and frees port 8089 for the next test's start.
    server.stop(0);
  }

  /** The server answers on another thread: runs the main looper until {@code done}. */
  static void await(BooleanSupplier done) throws InterruptedException {
    // At most 200 rounds, each of them idling the looper and sleeping 25 ms (about 5 s of real
    // time); the assertion after the loop fails if the condition never held.
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      idle();
      Thread.sleep(25);
    }
    assertTrue(done.getAsBoolean());
  }

  static void noNetwork() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
  }

  @Test public void activationChecksKeyAndNetworkAndIsRefused() throws Exception {
    ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class).setup().get();
    // With the key field empty, the refusal toast comes before any network call.
    activation.onValidate(null);
    assertEquals("لطفا سریال نمبر درست را وارد کنید", ShadowToast.getTextOfLatestToast());

    ((EditText) activation.findViewById(R.id.et_key)).setText("1234-5678");
    activation.onValidate(null);
    // The refusal for a wrong key arrives only after the server round trip, so the test waits for
    // it.
    await(() -> "سریال نمبر درست نیست".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(PreferenceManager.getDefaultSharedPreferences(activation).getBoolean("activated", false));
    assertFalse(activation.isFinishing());

    // Offline, the toast is shown at once, without waiting.
    noNetwork();
    activation.onValidate(null);
    assertEquals("عدم اتصال", ShadowToast.getTextOfLatestToast());
  }

  @Test public void unlockAsksPermissionThenServerThenOpensActivation() throws Exception {
    HomeActivity home = home();
    home.findViewById(R.id.itemUnlock).performClick();
    assertEquals(1001, shadowOf(home).getLastRequestedPermission().requestCode);
    // Takes the permission dialog's entry off the queue, so the later peek finds the next activity
    // started.
    shadowOf(home).getNextStartedActivity(); // the permission dialog
    String[] permission = {Manifest.permission.READ_PHONE_STATE};
    home.onRequestPermissionsResult(1001, permission, new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals("بدون دست رسی لازم برنامه فعال نمی گردد", ShadowToast.getTextOfLatestToast());

    // The permission is granted on the application as well as reported as granted to the callback.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    home.onRequestPermissionsResult(1001, permission, new int[] {PackageManager.PERMISSION_GRANTED});
    await(() -> shadowOf(home).peekNextStartedActivity() != null);
    assertEquals(ActivationActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    // Reaching the activation screen does not unlock the app.
    assertTrue(home.isLocked());

    noNetwork();
    home.onUnlock(null);
    assertEquals("لطفا اتصال انترنت خویش را بررسی کنید", ShadowToast.getTextOfLatestToast());
  }

  @Test public void deviceIdNeedsPhoneStatePermission() {
    Application app = RuntimeEnvironment.getApplication();
    // Without the permission the id is "test"; once it is granted, the id set in ANDROID_ID is
    // returned.
    assertEquals("test", AppUtils.getDeviceId(app));
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    assertEquals("a1b2c3", AppUtils.getDeviceId(app));
  }
}
