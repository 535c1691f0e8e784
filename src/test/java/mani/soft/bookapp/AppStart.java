/*
 * Starts HomeActivity as the launcher does, with native graphics on a 360x640dp xhdpi screen. It
 * draws the decor view into an ARGB_8888 bitmap of its laid-out size, saves it as
 * target/screen.png and prints the absolute path. It asserts nothing, so it fails only if
 * start-up, drawing or writing throws.
 */
package mani.soft.bookapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The host's part: starts the app as the launcher does and draws its first screen into a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
  @Test public void start() throws Exception {
    HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    View screen = activity.getWindow().getDecorView();
    // The decor view has a size only after setup() has laid it out; createBitmap throws on a width
    // or height of 0.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    File png = new File("target/screen.png").getAbsoluteFile();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen: " + png);
  }
}
