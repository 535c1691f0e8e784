package mani.soft.bookapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * All sorts of utility classes
 */
class AppUtils {

  /**
   * Only one toast is on screen at a time. Showing a new one cancels the last.
   */
  private static Toast lastToast;

  /**
   * Copies one stream into another and closes both afterwards.
   *
   * @param inputStream : stream to read from
   * @param outputStream : stream to write to
   * @throws IOException : on read or write failure
   */
  static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
    // Both streams are closed only after a full copy. If a read or write throws, neither is closed
    // here, so the caller must close them.
    int read;
    byte[] bytes = new byte[64];
    while ((read = inputStream.read(bytes)) != -1) {
      outputStream.write(bytes, 0, read);
    }
    outputStream.flush();
    outputStream.close();
    inputStream.close();
  }

  /**
   * @param context :
   * @return : the external pictures directory if external storage is available, otherwise internal storage
   */
  static String getStoragePath(Context context) {
    // Entry [0] is the primary external volume. It is null when that storage is unavailable, and
    // then the internal files directory is returned.
    return ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_DOWNLOADS)[0] != null
        ? ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_PICTURES)[0].toString()
        : context.getFilesDir().toString();
  }

  /**
   * @return : the telephony device id, else ANDROID_ID, or "test" without phone state permission
   */
  @SuppressLint("HardwareIds") static String getDeviceId(Context context) {
    String deviceId;
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
      final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // From Android 10 (Q) the telephony id is not available to regular apps, so ANDROID_ID is
      // used there. ANDROID_ID is also used below Q when the telephony id is null.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || mTelephony.getDeviceId() == null) {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      }
      else {
        deviceId = mTelephony.getDeviceId();
      }
    }
    else {
      // Without the permission every device returns the same constant.
      deviceId = "test";
    }
    return deviceId;
  }

  /**
   * @return : Check for Internet Connectivity
   */
  static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // This needs an active network that is both connected and available. No active network gives
    // false.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
  }

  /**
   * Marks the app as activated and notifies the user
   */
  static void activateApp(Context context) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sp.edit();
    editor.putBoolean("activated", true);
    // apply writes in the background, but reads from the same SharedPreferences see the value at
    // once.
    editor.apply();
    showToast("تشکر از بابت فعال سازی برنامه", true);
  }

  /**
   * @param message : String to display
   * @param isShort : if true short. False for long
   */
  static void showToast(String message, boolean isShort) {
    int lengthIndicator = isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
    if(lastToast != null) {
      lastToast.cancel();
    }
    // The application-wide context lets toasts be shown from any screen without holding an
    // activity.
    lastToast = Toast.makeText(BookApp.getInstance(), message, lengthIndicator);
    lastToast.show();
  }
}
