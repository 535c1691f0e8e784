/*
 * Checks DatabaseHelper against the bundled book23.db: the file is copied on first construction,
 * an older local file (version 4) is replaced, lookups of missing ids give an empty list or null,
 * and bookmarks are unique by title. AppTestBase points the helper's path at each test's own
 * folder, so every test starts with no local file.
 */
package mani.soft.bookapp;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import mani.soft.bookapp.database.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The bundled database: copied on first use, menus by level, bookmarks. */
public class DatabaseHelperTest extends AppTestBase {

  @Test public void firstUseCopiesBundledDatabase() {
    Application app = RuntimeEnvironment.getApplication();
    assertFalse(app.getDatabasePath("book23.db").exists());
    DatabaseHelper helper = new DatabaseHelper(app);
    assertTrue(app.getDatabasePath("book23.db").exists());
    assertEquals(2, helper.getRootMenus().size());
    assertEquals("مبحث اول: حاکمیت ملی", helper.getMenuItemsAtLevel(3, 1).get(0).getTitle());
    assertEquals("guide.pdf", helper.getMenuItemsAtLevel(7, 1).get(1).getFileName());
  }

  @Test public void raisedVersionReplacesOlderLocalFile() {
    Application app = RuntimeEnvironment.getApplication();
    // Builds a stale local file whose single menu_one row differs from the bundled data; the
    // bundled counts asserted afterwards show that the file was replaced.
    SQLiteDatabase old = app.openOrCreateDatabase("book23.db", 0, null);
    old.execSQL("CREATE TABLE menu_one (id_one INTEGER, menu TEXT)");
    old.execSQL("INSERT INTO menu_one VALUES (1, 'old')");
    old.setVersion(4);
    old.close();
    DatabaseHelper helper = new DatabaseHelper(app);
    assertEquals(2, helper.getRootMenus().size());
    assertEquals(3, helper.getSecondLevelMenus(1).size());
  }

  @Test public void missingRowsGiveEmptyListOrNull() {
    DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
    assertTrue(helper.getMenuItemsAtLevel(5, 99).isEmpty());
    assertNull(helper.getSecondLevelMenus(99));
  }

  @Test public void bookmarkIsUniqueByTitle() {
    DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
    assertTrue(helper.addBookmark("ماده اول", "c4_1.html"));
    // Adding the same title a second time returns false.
    assertFalse(helper.addBookmark("ماده اول", "c4_1.html"));
    assertTrue(helper.removeBookmark("ماده اول"));
    // Removing a title that is no longer stored returns false.
    assertFalse(helper.removeBookmark("ماده اول"));
  }
}
