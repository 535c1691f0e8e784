/*
 * Drives HomeActivity's navigation drawer: the expandable menu of root entries and their children,
 * the search field that swaps the list's adapter, a choice that opens a page, a level-3 menu or a
 * PDF, and the rule that one group stays expanded. The static helpers act as a user would, and
 * MenuTest reuses them. drawerOpen() draws frames so that the slide animation ends before the
 * drawer's state is read.
 */
package mani.soft.bookapp;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer: menus from the bundled database, search, choice, groups, bookmarks footer. */
public class DrawerTest extends AppTestBase {

  /** The drawer slides while the screen is drawn: draws frames until it settles. */
  static boolean drawerOpen(HomeActivity home) {
    android.graphics.Canvas canvas = new android.graphics.Canvas();
    // 40 frames of 25 ms give 1 s of looper time, and the drawer's slide advances as each frame is
    // drawn.
    for (int frame = 0; frame < 40; frame++) {
      shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
      home.getWindow().getDecorView().draw(canvas);
    }
    return home.drawerLayout.isDrawerOpen(home.findViewById(R.id.navigation_drawer));
  }

  static ExpandableListView menu(HomeActivity home) {
    return home.findViewById(R.id.elv_menu);
  }

  /** Taps a second-level item as the user does: the group opens, then the child is clicked. */
  static void choose(HomeActivity home, int group, int child) {
    ExpandableListView list = menu(home);
    list.expandGroup(group);
    // performItemClick takes a flat position that counts group headers and visible children; with
    // group 0 expanded, child 1 is flat position 2.
    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
    list.performItemClick(null, flat, 0);
    idle();
  }

  static void search(HomeActivity home, String query) {
    EditText field = home.findViewById(R.id.et_search);
    field.setText(query);
    field.onEditorAction(EditorInfo.IME_ACTION_DONE);
  }

  static String child(ExpandableListAdapter adapter, int group, int child) {
    // Builds a fresh row with no view to reuse; the cast holds only while child rows are
    // TextViews.
    TextView row = (TextView) adapter.getChildView(group, child, false, null, null);
    return row.getText().toString();
  }

  @Test public void drawerListsRootMenusWithTheirChildren() {
    HomeActivity home = home();
    // The drawer is already open when the home screen first shows.
    assertTrue(drawerOpen(home));
    ExpandableListAdapter adapter = menu(home).getExpandableListAdapter();
    assertEquals(2, adapter.getGroupCount());
    assertEquals("قانون اساسی",
        ((TextView) adapter.getGroupView(0, false, null, null)).getText().toString());
    assertEquals(3, adapter.getChildrenCount(0));
    assertEquals("رهنمای قانون اساسی", child(adapter, 0, 2));
    assertEquals(2, adapter.getChildrenCount(1));

    // The logo toggles the drawer, and back closes it.
    home.onLogoClick(null);
    assertFalse(drawerOpen(home));
    home.onLogoClick(null);
    assertTrue(drawerOpen(home));
    home.onBackPressed();
    assertFalse(drawerOpen(home));
  }

  @Test public void searchFiltersRestoresAndReportsMisses() {
    HomeActivity home = home();
    ExpandableListAdapter full = menu(home).getExpandableListAdapter();
    // The query narrows the menu to one root with one matching child.
    search(home, "قرارداد");
    ExpandableListAdapter found = menu(home).getExpandableListAdapter();
    assertEquals(1, found.getGroupCount());
    assertEquals(1, found.getChildrenCount(0));
    assertEquals("کتاب دوم: قراردادها", child(found, 0, 0));
    // a root whose own title matches stays with all its children
    search(home, "مدنی");
    assertEquals(2, menu(home).getExpandableListAdapter().getChildrenCount(0));

    search(home, "");
    // An empty query restores the original adapter object, not a rebuilt copy.
    assertSame(full, menu(home).getExpandableListAdapter());

    search(home, "قرارداد");
    ExpandableListAdapter before = menu(home).getExpandableListAdapter();
    // A query with no match keeps the previous filtered adapter and reports the miss in a toast.
    search(home, "هیچ");
    assertSame(before, menu(home).getExpandableListAdapter());
    assertEquals("No result for هیچ", ShadowToast.getTextOfLatestToast());

    // The clear button resets both the adapter and the text.
    home.findViewById(R.id.btn_clear_search).performClick();
    assertSame(full, menu(home).getExpandableListAdapter());
    assertEquals("", ((EditText) home.findViewById(R.id.et_search)).getText().toString());
  }

  @Test public void choiceOpensPageLevelThreeOrPdf() {
    HomeActivity home = home();
    // Group 0, child 1 is a page: the encrypted c2.html opens in the reader and the drawer closes.
    choose(home, 0, 1);
    WebViewFragment reader = (WebViewFragment) shown(home);
    assertEquals("c2.html", reader.fileName);
    assertTrue(reader.encrypted);
    assertFalse(drawerOpen(home));

    // Child 0 opens a level-3 menu under id 1 with three rows.
    choose(home, 0, 0);
    MenuFragment2 level3 = (MenuFragment2) shown(home);
    assertEquals(3, level3.getArguments().getInt("level"));
    assertEquals(1, level3.getArguments().getInt("under_id"));
    assertEquals(3, level3.getView().<android.widget.ListView>findViewById(R.id.lv_menu).getCount());

    // Child 2 is a PDF: it is copied to Temp.pdf in storage and offered through a chooser with a
    // content URI and read permission.
    choose(home, 0, 2);
    Intent pdf = chosen(home);
    assertEquals("application/pdf", pdf.getType());
    assertEquals("content", pdf.getData().getScheme());
    assertTrue((pdf.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    assertTrue(new File(AppUtils.getStoragePath(home), "Temp.pdf").length() > 0);
  }

  @Test public void onlyOneGroupStaysExpanded() {
    ExpandableListView list = menu(home());
    // Expanding group 1 collapses group 0.
    list.expandGroup(0);
    list.expandGroup(1);
    assertFalse(list.isGroupExpanded(0));
    assertTrue(list.isGroupExpanded(1));
  }
}
