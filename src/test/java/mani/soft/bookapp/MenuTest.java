/*
 * Walks the deeper menus shown by MenuFragment2, the highlight of the last choice on each level,
 * the activation dialog that guards a locked group, and bookmarks. list(), tap() and background()
 * work on the ListView of whichever fragment is in the container, so they need idle() to have
 * committed the latest transaction first. tap() builds a row view and clicks it, passing the
 * position as the id too.
 */
package mani.soft.bookapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import mani.soft.bookapp.database.Bookmark;
import mani.soft.bookapp.database.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deeper menus (levels 3 to 7), the activation dialog, bookmarks. */
public class MenuTest extends AppTestBase {

  static ListView list(HomeActivity home) {
    return shown(home).getView().findViewById(R.id.lv_menu);
  }

  static void tap(HomeActivity home, int position) {
    ListView list = list(home);
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    idle();
  }

  static int background(HomeActivity home, int position) {
    ListView list = list(home);
    View row = list.getAdapter().getView(position, null, list);
    // The cast holds only while menu rows have a plain color background.
    return ((ColorDrawable) row.getBackground()).getColor();
  }

  @Test public void submenusGoDownToLevelSevenAndFilesOpen() {
    HomeActivity home = home();
    DrawerTest.choose(home, 0, 0);
    // Each tap on row 0 goes one level deeper, from 3 down to 7, and the tap at level 7 opens a
    // page.
    for (int level = 3; level <= 7; level++) {
      MenuFragment2 menu = (MenuFragment2) shown(home);
      assertEquals(level, menu.getArguments().getInt("level"));
      assertTrue(list(home).getCount() >= 2);
      tap(home, 0);
    }
    WebViewFragment reader = (WebViewFragment) shown(home);
    assertEquals("c7_1.html", reader.fileName);

    home.fragmentManager.popBackStack();
    idle();
    // Back at level 7, row 1 is a file offered through the app's own provider authority.
    tap(home, 1);
    Intent pdf = chosen(home);
    assertEquals("content", pdf.getData().getScheme());
    assertEquals("mani.soft.bookapp.provider", pdf.getData().getAuthority());
  }

  @Test public void lastChoicePerLevelIsHighlighted() {
    HomeActivity home = home();
    DrawerTest.choose(home, 0, 0);
    // After row 1 is tapped and the page is left, lastMenuIndex is 1 and that row alone is drawn
    // light gray.
    tap(home, 1);
    home.fragmentManager.popBackStack();
    idle();
    assertEquals(1, home.lastMenuIndex);
    assertEquals(Color.LTGRAY, background(home, 1));
    assertEquals(Color.WHITE, background(home, 0));
    // Tapping row 0 moves the highlight off row 1 and leaves lastSectionIndex at -1.
    tap(home, 0);
    assertEquals(Color.WHITE, background(home, 1));
    assertEquals(-1, home.lastSectionIndex);
  }

  @Test public void lockedGroupShowsActivationDialogAndOpensNothing() {
    HomeActivity home = home();
    // Group 1 is locked: a tap keeps the same fragment and shows the activation dialog instead.
    DrawerTest.choose(home, 1, 0);
    MenuFragment2 level3 = (MenuFragment2) shown(home);
    tap(home, 0);
    assertSame(level3, shown(home));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof AlertDialog && dialog.isShowing());

    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals("https://docs.lawlibrary.example/info.html", chosen(home).getDataString());
    home.showActivationDialog();
    idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(ActivationActivity.class.getName(),
        shadowOf(home).getNextStartedActivity().getComponent().getClassName());
  }

  @Test public void bookmarksAreAddedRemovedListedAndOpened() {
    HomeActivity home = home();
    DrawerTest.choose(home, 0, 1);
    // Selecting item id 0 from the options panel toggles the bookmark for the page shown: the
    // first selection adds it, the second removes it.
    MenuItem bookmark = new RoboMenuItem(0);
    home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, bookmark);
    // A new helper reads what was actually stored.
    ArrayList<Bookmark> stored = new DatabaseHelper(home).getBookmarks();
    assertEquals(1, stored.size());
    assertEquals("فصل دوم: حقوق اساسی اتباع", stored.get(0).getTitle());
    assertEquals("c2.html", stored.get(0).getFileName());
    home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, bookmark);
    assertTrue(new DatabaseHelper(home).getBookmarks().isEmpty());
    assertEquals(" صفحه منتخب حذف گردید", ShadowToast.getTextOfLatestToast());

    android.webkit.WebView page = ((WebViewFragment) shown(home)).webView;
    // Long-pressing the page stores the bookmark again, so the bookmarks list later has one row.
    shadowOf(page).getOnLongClickListener().onLongClick(page);
    home.fragmentManager.popBackStack();
    idle();
    ListView drawer = DrawerTest.menu(home);
    // Clicks the view of the drawer's last row, the bookmarks footer, rather than calling
    // performItemClick.
    drawer.getAdapter().getView(drawer.getCount() - 1, null, drawer).performClick();
    idle();
    // Bookmarks are listed in a MenuFragment, and tapping the row opens the saved page.
    assertTrue(shown(home) instanceof MenuFragment);
    assertEquals(1, list(home).getCount());
    assertEquals("فصل دوم: حقوق اساسی اتباع",
        ((TextView) list(home).getAdapter().getView(0, null, list(home))).getText().toString());
    tap(home, 0);
    assertEquals("c2.html", ((WebViewFragment) shown(home)).fileName);
    assertFalse(home.isFinishing());
  }
}
