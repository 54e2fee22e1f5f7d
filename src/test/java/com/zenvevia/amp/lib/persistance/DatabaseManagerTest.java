/*
 * Checks how DatabaseManager and PbnDatabaseManager hand out file-backed databases and how
 * DatabaseService reads and writes them. The main database is cached and replaced when the
 * AppDomainId preference changes, while the user database survives the switch. Each test deletes
 * the files it creates so that later tests open fresh ones. Helpers build ContentValues rows and
 * count a table's rows through a query cursor, and getSqlProperty is checked for its fallback to
 * zero.
 */
package com.zenvevia.amp.lib.persistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvevia.amp.lib.R;
import com.zenvevia.amp.pbn.persistance.PbnDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.ResultSet;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
	/**
	 * All database files and preferences live under the Robolectric application's context.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * DatabaseManager keys its main database on this preference, so it must be written before the
	 * first getMainDatabase call.
	 */
	private void setAppDomain(String id) {
		context.getSharedPreferences("PreviewPrefs", 0).edit().putString("AppDomainId", id).commit();
	}

	private static ContentValues item(int id, String name) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("Name", name);
		return values;
	}

	/**
	 * A null selection reads the whole table, and the cursor is closed before returning so
	 * repeated counts don't leave cursors open.
	 */
	private static int rows(DatabaseService database, String table) {
		Cursor cursor = database.query(table, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void mainAndUserDatabasesLiveInFilesAndTheMainOneIsNewForANewAppDomain() throws Exception {
		setAppDomain("412");
		DatabaseService main = DatabaseManager.getMainDatabase();
		DatabaseService user = DatabaseManager.getUserDatabase();
		assertEquals("content", main.getDatabaseName());
		assertEquals("user_content", user.getDatabaseName());
		assertTrue(context.getDatabasePath("content").exists());
		// Asking again for the same domain returns the cached instance.
		assertSame(main, DatabaseManager.getMainDatabase());

		main.insert("Item", item(1, "Home"));
		main.insert("ItemExtraProperties", "PropertyName", "headertype");
		// Fills in ItemId and Value on the row found by PropertyName, so the headertype property
		// now belongs to item 1.
		main.update("ItemExtraProperties", values("ItemId", "1", "Value", "image"), "PropertyName = ?", "headertype");
		// insertOrUpdate overwrites row 1, renaming Home to Start, and adds row 2, so the ordered
		// query below sees exactly these two rows.
		main.insertOrUpdate("Item", item(1, "Start"));
		main.insertOrUpdate("Item", item(2, "Parks"));
		main.insert("AppDomainSettings", values("Name", "RootItemId", "Value", "1"));
		assertEquals("image", main.getItemExtraProperty(1, "headertype"));
		// Item 2 has no headertype, so the supplied default comes back.
		assertEquals("none", main.getItemExtraProperty(2, "headertype", "none"));
		assertEquals("image", main.getItemExtraProperties(1).get("headertype"));
		assertEquals("1", main.getAppDomainSetting("RootItemId"));
		assertNull(main.getAppDomainSetting("Missing"));
		ResultSet names = main.rawQueryWithResultSet("SELECT Name FROM Item ORDER BY _id");
		assertTrue(names.next());
		assertEquals("Start", names.getString(1));
		assertTrue(names.next());
		assertFalse(names.next());

		// Switching the domain id makes the next getMainDatabase open a new, empty main database
		// and record 413 as the last domain started.
		setAppDomain("413");
		DatabaseService newMain = DatabaseManager.getMainDatabase();
		assertNotSame(main, newMain);
		assertEquals(0, rows(newMain, "Item"));
		assertSame(user, DatabaseManager.getUserDatabase());
		assertEquals(413, DatabaseServiceImpl.lastDomainStarted.get());

		// Deleting removes the files, so later tests start from empty databases.
		newMain.deleteDatabase();
		DatabaseManager.getUserDatabase().deleteDatabase();
		assertFalse(context.getDatabasePath("content").exists());
		assertFalse(context.getDatabasePath("user_content").exists());
	}

	@Test
	public void theParksDatabasesAreTwoMoreFilesThatResetRemoves() {
		setAppDomain("412");
		DatabaseService pbnMain = PbnDatabaseManager.getPbnMainDatabase();
		DatabaseService pbnUser = PbnDatabaseManager.getPbnUserDatabase();
		assertEquals("pbn_content", pbnMain.getDatabaseName());
		assertEquals("pbn_user_content", pbnUser.getDatabaseName());
		pbnMain.deleteDatabase();
		pbnUser.deleteDatabase();
		assertFalse(context.getDatabasePath("pbn_content").exists());
		assertFalse(context.getDatabasePath("pbn_user_content").exists());
		// a deleted database opens anew when asked for again
		assertEquals(0, rows(PbnDatabaseManager.getPbnMainDatabase(), "Item"));
		// Deleted again so that no pbn_content file outlives this test.
		PbnDatabaseManager.getPbnMainDatabase().deleteDatabase();
	}

	@Test
	public void aMissingOrBadSqlPropertyReadsAsZero() {
		// The bundled sql resource's version property reads as 1, while the missing key and
		// sql.main.1 both fall back to 0 instead of throwing.
		assertEquals(1, DatabaseManager.getSqlProperty(R.raw.sql, DatabaseManager.SQL_VERSION_PROPERTY));
		assertEquals(0, DatabaseManager.getSqlProperty(R.raw.sql, "sql.missing"));
		assertEquals(0, DatabaseManager.getSqlProperty(R.raw.sql, "sql.main.1"));
	}

	/**
	 * Takes alternating names and values, so values("ItemId", "1", "Value", "image") yields
	 * ItemId=1 and Value=image; an odd count throws ArrayIndexOutOfBoundsException when it reaches
	 * the last name.
	 */
	private static ContentValues values(String... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return values;
	}
}
