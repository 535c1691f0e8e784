/*
 * Reads a menu tree spread over seven tables and a bookmark table from a SQLite file bundled in
 * the app's assets. The bundled file is copied into place when no local file exists, and again on
 * the next writable open after the stored version falls behind. Every public method opens the
 * database, runs one query or write, closes it and returns its result, reusing instance fields as
 * scratch state between calls.
 */
package mani.soft.bookapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import mani.soft.bookapp.BookApp;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Resolved once when the class loads, so the application instance must already exist by then.
	 */
	private static String databasePath = BookApp.getInstance()
			.getDatabasePath("book23.db").getPath();

	private SQLiteDatabase db;
	private Context context;
	private boolean upgraded = false;

	/**
	 * Overwritten by each query method; callers only see what a method returns.
	 */
	String selection;
	String[] selectionArgs;
	Cursor cursor;
	MenuItem2 currentItem = null;
	ContentValues values;
	ArrayList<MenuItem2> items;

	String idColumn = "";
	String parentColumn = "";
	String tableName = "";

	public DatabaseHelper(Context context) {
		// Raising this version makes the bundled file replace the local one, bookmarks included.
		super(context, "book23.db", null, 5);
		this.context = context;
		copyDatabaseIfMissing();
	}

	private boolean databaseExists() {
		File f = new File(databasePath);
		return f.exists();
	}

	private void copyDatabaseFromAssets() throws IOException {
		InputStream i = this.context.getAssets().open("book23.db");
		OutputStream o = new FileOutputStream(databasePath);

		// Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
		byte[] buffer = new byte[1024];
		int length;

		while ((length = i.read(buffer)) > 0) {
			o.write(buffer, 0, length);
		}
		o.flush();

		i.close();
		o.close();
	}

	// Creates the database file, then overwrites it with the bundled copy
	private void copyDatabaseIfMissing() {
		// Runs only when no file exists at the path; with onCreate empty, the tables come solely
		// from the copy, and a failed copy is only logged.
		if (!databaseExists()) {
			getWritableDatabase();
			try {
				copyDatabaseFromAssets();
			} catch (Exception e) {
				Log.i("Error Creating Database", "Look Below Log");
				e.printStackTrace();
			}
			this.close();
		}
	}

	/**
	 * Returns null, not an empty list, when no menu_two row has under_id_one equal to id; each
	 * item carries its filename column.
	 */
	public ArrayList<MenuItem2> getSecondLevelMenus(int id) {
		items = null;
		db = getWritableDatabase();
		selection = "under_id_one = ?";
		selectionArgs = new String[] { Integer.toString(id) };

		cursor = db.query("menu_two", null, selection, selectionArgs, null, null,
				null);

		if (cursor.moveToFirst()) {
			items = new ArrayList<MenuItem2>();
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				currentItem = new MenuItem2(cursor.getInt(cursor.getColumnIndex("id_two")),cursor.getString(cursor.getColumnIndex("menu")));
				currentItem.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
				items.add(currentItem);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return items;
	}

	public ArrayList<MenuItem2> getMenuItemsAtLevel(int level, int parentId) {
		idColumn = "";
		parentColumn = "";
		tableName = "";
		// Only levels 3 to 7 select a table; for example level 4 with parentId 12 reads menu_four
		// rows whose under_id_three is 12, taking each id from id_four.
		switch (level) {
		case 3:
			tableName = "menu_three";
			idColumn = "id_three";
			parentColumn = "under_id_two";
			break;
		case 4:
			tableName = "menu_four";
			idColumn = "id_four";
			parentColumn = "under_id_three";
			break;
		case 5:
			tableName = "menu_five";
			idColumn = "id_five";
			parentColumn = "under_id_four";
			break;
		case 6:
			tableName = "menu_six";
			idColumn = "id_six";
			parentColumn = "under_id_five";
			break;
		case 7:
			tableName = "menu_seven";
			idColumn = "id_seven";
			parentColumn = "under_id_six";
			break;
		}
		// Set before the query, so no matching rows gives an empty list rather than the null the
		// first two levels return.
		items = new ArrayList<MenuItem2>();
		db = this.getWritableDatabase();
		selection = parentColumn + " = ?";
		selectionArgs = new String[] { Integer.toString(parentId) };
		cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);

		if (cursor.moveToFirst()) {
			items = new ArrayList<MenuItem2>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				currentItem = new MenuItem2(cursor.getInt(cursor.getColumnIndex(idColumn)),cursor.getString(cursor.getColumnIndex("menu")));
				currentItem.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
				items.add(currentItem);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return items;
	}

	public boolean addBookmark(String menu,String filename) {
		long id = 0;
		values = new ContentValues();
		values.put("menu", menu);
		values.put("filename", filename);
		db = this.getWritableDatabase();
		// insert returns -1 when the row cannot be added, so any non-negative row id counts as
		// success.
		id = db.insert("bookmark", null, values);
		db.close();
		return id >= 0;
	}

	public boolean removeBookmark(String menu) {
		int deletedRows = 0;
		db = this.getWritableDatabase();
		selection = "menu = ?";
		selectionArgs = new String[] { menu };
		// Deletes every bookmark with this title, so duplicates go at once; true means at least
		// one row was removed.
		deletedRows = db.delete("bookmark", selection, selectionArgs);
		db.close();
		return deletedRows != 0;
	}

	/**
	 * Returns an empty list when the table has no rows.
	 */
	public ArrayList<Bookmark> getBookmarks() {
		ArrayList<Bookmark> bookmarksDb = new ArrayList<Bookmark>();
		db = this.getWritableDatabase();
		cursor = db.query("bookmark", null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Bookmark b = new Bookmark(cursor.getString(cursor.getColumnIndex("menu")),cursor.getString(cursor.getColumnIndex("filename")));
				bookmarksDb.add(b);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return bookmarksDb;
	}

	public ArrayList<MenuItem2> getRootMenus() {
	    items = null;

		db = this.getWritableDatabase();
		cursor = db.query("menu_one", null, null, null, null,null, null);

		if (cursor.moveToFirst()) {
			items = new ArrayList<MenuItem2>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Root items get no file name, so getFileName returns null for them.
				items.add(new MenuItem2(cursor.getInt(cursor.getColumnIndex("id_one")), cursor.getString(cursor.getColumnIndex("menu"))));
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return items;
	}

	/**
	 * Left empty because the schema and rows arrive with the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	// Marks the database for replacement with the bundled copy; getWritableDatabase copies it once
	// this connection is closed, since the open connection would write its stale pages over the copy.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgraded = true;
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		// The base call runs onUpgrade when the stored version is below 5, which sets the flag
		// checked here.
		SQLiteDatabase database = super.getWritableDatabase();
		if (upgraded) {
			// Cleared before reopening so one detected upgrade triggers one copy; if the copy
			// fails, the old file is reopened.
			upgraded = false;
			close();
			try {
				copyDatabaseFromAssets();
			} catch (IOException e) {
				e.printStackTrace();
			}
			database = super.getWritableDatabase();
		}
		return database;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Keeps every change in the main file with no separate write-ahead log, so overwriting
		// that file with the asset copy leaves nothing to be replayed over it.
		db.disableWriteAheadLogging();
	}

}
