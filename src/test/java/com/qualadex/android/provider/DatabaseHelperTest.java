/*
 * Checks that DatabaseHelper's creation and upgrade paths both end in the schema that onCreate
 * builds. Schemas are compared as sorted "type name" lists read from sqlite_master. For tables
 * that upgrade steps alter, sorted column lists are compared as well, because sqlite_master names
 * alone would miss a column that was never added. The fresh-install test takes its reference from
 * onCreate run on an in-memory database. The upgrade test rolls a current database back to version
 * 113 by hand and reopens it.
 */
package com.qualadex.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualadex.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshInstallUpgradesTheSeededDatabaseToOnCreatesSchemaAndRequestsTheContentSync() {
        // The seeded database among the app's assets is of version 116.
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        // A null path gives an in-memory database with no prior version, so it holds only what
        // onCreate itself creates.
        SQLiteDatabase created = SQLiteDatabase.create(null);
        new DatabaseHelper(context).onCreate(created);

        assertEquals(117, db.getVersion());
        assertEquals(schema(created), schema(db));
        // What onCreate creates: 80 tables and 4 FTS4 tables, each with its 4 shadow tables; 160
        // indexes; 5 triggers.
        assertEquals(100, count(created, "table"));
        assertEquals(160, count(created, "index"));
        assertEquals(5, count(created, "trigger"));
        ShadowContentResolver.Status sync = TestSupport.contentSyncStatus();
        // Flagged as manual, the extra that makes the sync framework run the request regardless of
        // the sync settings.
        assertTrue(sync.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
        db.close();
    }

    @Test
    public void databaseOfVersion113IsUpgradedToTheFreshSchema() {
        // Opening a current database first records the version-117 schema and columns that the
        // rolled-back copy must return to.
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        List<String> freshSchema = schema(db);
        // These are the tables whose columns the steps from 113 to 116 change; schema() alone
        // could not see one of their columns missing.
        String[] changedTables = {"cards", "user", "app", "categories", "user_quizzes"};
        List<List<String>> freshColumns = columns(db, changedTables);

        // Back to the schema of version 113: the steps of 113 to 116 add these columns, replace the
        // user quizzes tables and add rating_states when missing.
        db.execSQL("ALTER TABLE cards DROP COLUMN config");
        for (String column : new String[]{"avatar_thumb_url", "avatar_medium_url", "avatar_original_url"}) {
            db.execSQL("ALTER TABLE user DROP COLUMN " + column);
        }
        db.execSQL("ALTER TABLE app DROP COLUMN default_custom_quiz_image_attachment_id");
        db.execSQL("ALTER TABLE categories DROP COLUMN image_attachment_id");
        db.execSQL("DROP TRIGGER user_quizzes_delete");
        db.execSQL("DROP TABLE user_quizzes_product_associations");
        db.execSQL("DROP TABLE user_quizzes");
        db.execSQL("CREATE TABLE user_quizzes (_id INTEGER PRIMARY KEY AUTOINCREMENT, quiz_name TEXT,"
                + " category_id INTEGER, review_after_finish INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0)");
        // This table is created without IF NOT EXISTS, so it is absent from the fresh schema; the
        // upgrade must therefore drop it for the schema comparison below to pass.
        db.execSQL("CREATE TABLE user_quizzes_flashcards (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " user_quiz_id INTEGER, flashcard_id INTEGER)");
        // Removing rating_states makes the upgrade take its branch for a missing table.
        db.execSQL("DROP TABLE rating_states");
        // The version is set and the database closed, so that the next helper sees 113 on open and
        // runs every upgrade step from 113 to 117.
        db.setVersion(113);
        db.close();

        db = new DatabaseHelper(context).getWritableDatabase();

        assertEquals(117, db.getVersion());
        assertEquals(freshSchema, schema(db));
        assertEquals(freshColumns, columns(db, changedTables));
        db.close();
    }

    private static int count(SQLiteDatabase db, String type) {
        // Internal sqlite_ objects and android_metadata, which Android adds to the databases it
        // opens, are left out so that only what onCreate makes is counted.
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type=?"
                + " AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", new String[]{type})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * Type and name of every table, index and trigger, sorted.
     */
    private static List<String> schema(SQLiteDatabase db) {
        List<String> schema = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT type || ' ' || name FROM sqlite_master"
                + " WHERE name NOT LIKE 'sqlite_%' ORDER BY type, name", null)) {
            while (cursor.moveToNext()) {
                schema.add(cursor.getString(0));
            }
        }
        return schema;
    }

    /**
     * The column names of each table, sorted: an added column comes last, wherever onCreate puts
     * it.
     */
    private static List<List<String>> columns(SQLiteDatabase db, String[] tables) {
        List<List<String>> tablesColumns = new ArrayList<>();
        for (String table : tables) {
            List<String> columns = new ArrayList<>();
            // table_info returns one row per column; the table names come from the fixed array and
            // are joined straight into the SQL.
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                }
            }
            // A null comparator sorts by the Strings' natural order.
            columns.sort(null);
            tablesColumns.add(columns);
        }
        return tablesColumns;
    }
}
