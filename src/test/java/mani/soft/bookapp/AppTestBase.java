package mani.soft.bookapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import mani.soft.bookapp.database.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts each test on a new device, as the app's process starts: the helpers the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

  /**
   * DatabaseHelper and FileProvider keep the paths of the process in static fields; a test is a new
   * process, with new folders.
   */
  @Before public void newProcess() throws Exception {
    Field path = DatabaseHelper.class.getDeclaredField("databasePath");
    path.setAccessible(true);
    path.set(null, RuntimeEnvironment.getApplication().getDatabasePath("book23.db").getPath());
    Field roots = FileProvider.class.getDeclaredField("sCache");
    roots.setAccessible(true);
    ((Map<?, ?>) roots.get(null)).clear();
  }

  /** HomeActivity as the launcher starts it, after the agreement was accepted once. */
  static HomeActivity home() {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .edit().putBoolean("isAgreed", true).commit();
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    idle();
    return home;
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  static Fragment shown(HomeActivity home) {
    return home.fragmentManager.findFragmentById(R.id.container);
  }

  /** The intent inside the chooser that the activity started last. */
  static Intent chosen(Activity activity) {
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

}
