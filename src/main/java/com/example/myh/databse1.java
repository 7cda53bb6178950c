/*
 * Copies a prebuilt SQLite database out of the app's assets and wraps reads and writes on its
 * tables users, users2, users3 and daily_stats. A caller runs database() so the asset is copied
 * when checkdb() finds no file, then open() to set the shared mydb handle that every query and
 * update uses, and close() at the end. Most reads build a cursor, move to a row position and
 * return one column as a string or a count. Writes change single columns of the users row with a
 * given id, and updateDailyStats adds session totals per date and stage.
 */
package com.example.myh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class databse1 extends SQLiteOpenHelper {
    private final Context mycontext;
    public final String path = "data/data/com.example.myh/databases/";
    public final String Name = "dbtest.db";

    public databse1(Context context) {
        super(context, "dbtest", null, 1);
        mycontext = context;
    }

    /**
     * Left empty because the schema and data come from the copied asset, so the helper itself
     * creates no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Left empty, so with version fixed at 1 no migration runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
    }

    /**
     * When the file is absent, getReadableDatabase makes the helper create the databases directory
     * and an empty file first, so copydatabase can then overwrite it with the asset. An
     * IOException during the copy deletes the partial file and is thrown on as an SQLException.
     */
    public void database() {
        boolean b = checkdb();
        if (b) {
        } else {
            this.getReadableDatabase();
            try {
                copydatabase();
            } catch (IOException e) {
                new File(path + Name).delete();
                throw new SQLException("Error copying database", e);
            }
        }
    }
    /**
     * Null until open() runs; close() and every query below dereference it, so they all need
     * open() first.
     */
    public SQLiteDatabase mydb;

    /**
     * Opens read-write; the fields path and Name must match where copydatabase wrote the
     * file. Every query method below needs open() to have run first, since mydb starts null.
     */
    public void open() {
        mydb = SQLiteDatabase.openDatabase(path + Name, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void close() {
        mydb.close();
    }

    /**
     * Opening read-only at the fixed path is used as an existence test; any SQLException counts as
     * absent. The opened handle is closed again at once.
     */
    public boolean checkdb() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(path + Name, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLException ignored) {}
        if (db != null) db.close();
        return db != null;
    }

    public void copydatabase() throws IOException {
        OutputStream myOutput = new FileOutputStream(path + Name);
        // Copies in 10000-byte chunks until read returns 0 or -1; a 25000-byte asset is written as
        // 10000, 10000 and 5000 bytes.
        byte[] buffer = new byte[10000];
        int length;
        InputStream myInput = mycontext.getAssets().open("dbtest");
        while ((length = myInput.read(buffer)) > 0)
            myOutput.write(buffer, 0, length);
        myInput.close();
        myOutput.flush();
        myOutput.close();
    }

    /**
     * rowHal is one-based over the whole users table in the order the query returns rows, so
     * rowHal 1 reads position 0; outside 1..count the cursor sits on no row and getString throws.
     */
    public String Display5(int rowHal, int filedaa) {
        Cursor cur = mydb.query("users", null, null, null, null, null, null);
        cur.moveToPosition(rowHal - 1);
        String mastor = cur.getString(filedaa);
        cur.close();
        return mastor;
    }

    /**
     * Gives the same result as Display5 for the same arguments.
     */
    public String Display55(int rowHal, int filedaa) {
        Cursor cur = mydb.query("users", null, null, null, null, null, null);
        cur.moveToPosition(rowHal - 1);
        String mastor = cur.getString(filedaa);
        cur.close();
        return mastor;
    }

    /**
     * Unlike Display5, rowHal here is zero-based, and an out-of-range row yields an empty list
     * instead of throwing; rowHal 0 with indexes {1, 3} returns columns 1 and 3 of the first row.
     */
    public List<String> getMultipleColumnValues(int rowHal, int[] fileIndexes) {
        List<String> results = new ArrayList<>();
        Cursor cur = mydb.query("users", null, null, null, null, null, null);
        if (cur.moveToPosition(rowHal)) {
            for (int filedaa : fileIndexes) {
                String value = cur.getString(filedaa);
                results.add(value);
            }
        }
        cur.close();
        return results;
    }

    /**
     * rowHal is a zero-based position among only the rows whose jabeid equals shso.
     */
    public String Display(int rowHal, int filedaa, int shso) {
        Cursor cur = mydb.rawQuery("select * from users where jabeid =" + shso, null);
        cur.moveToPosition(rowHal);
        String mastor = cur.getString(filedaa);
        cur.close();
        return mastor;
    }

    /**
     * Same pattern as Display, filtering on joz5 instead of jabeid.
     */
    public String DisplayByJoz5(int rowHal, int filedaa, int shso) {
        Cursor cur = mydb.rawQuery("select * from users where joz5 =" + shso, null);
        cur.moveToPosition(rowHal);
        String mastor = cur.getString(filedaa);
        cur.close();
        return mastor;
    }

    /**
     * OFFSET carries rowHal, so the database returns at most one row and moveToFirst is enough;
     * rowHal 2 gives the third matching row. BETWEEN includes both bounds, empty KALM values are
     * skipped, and null is returned when no row qualifies.
     */
    public String Display23Gozashte2(int rowHal, int filedaa, int shso, String Tarikhe1, String Tarikhe2) {
        String mastor = null;
        Cursor cur = null;

        String sqlQuery = "SELECT * FROM users WHERE joz5 = ? AND KALM != '' AND KALM BETWEEN ? AND ? LIMIT 1 OFFSET ?";

        String[] selectionArgs = {
                String.valueOf(shso),
                Tarikhe1,
                Tarikhe2,
                String.valueOf(rowHal)
        };

        try {
            cur = mydb.rawQuery(sqlQuery, selectionArgs);

            if (cur != null && cur.moveToFirst()) {
                mastor = cur.getString(filedaa);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return mastor;
    }

    /**
     * Adds BKALM over every users row and returns the total as an int.
     */
    public int jabesum() {
        Cursor cur = mydb.rawQuery("select sum(BKALM) from users", null);
        cur.moveToPosition(0);
        int jabeid = cur.getInt(0);
        cur.close();
        return jabeid;
    }

    /**
     * rowHal is a zero-based position among the rows whose id equals id2.
     */
    public String Display10(int rowHal, int filedaa, int id2) {
        Cursor cur = mydb.rawQuery("select * from users where id =" + id2, null);

        cur.moveToPosition(rowHal);
        String mastor = cur.getString(filedaa);
        cur.close();
        return mastor;
    }

    /**
     * Same lookup on users2, keyed by id2.
     */
    public String Display1(int rowHal, int filedaa, int id2) {
        Cursor cur = mydb.rawQuery("select * from users2 where id2 =" + id2, null);

        cur.moveToPosition(rowHal);
        String mastor = cur.getString(filedaa);
        cur.close();
        return mastor;
    }

    /**
     * Same lookup on users3, keyed by id3.
     */
    public String Display2(int rowHal, int filedaa, int id3) {
        Cursor cur = mydb.rawQuery("select * from users3 where id3 =" + id3, null);

        cur.moveToPosition(rowHal);
        String mastor = cur.getString(filedaa);
        cur.close();
        return mastor;
    }


    /**
     * Counts the same row set that Display23Gozashte2 pages through, so for equal arguments the
     * valid rowHal values there run from 0 to this count minus 1.
     */
    public int DisplayTedademoroornashdebeinTarikh2(int jabeid, String Tarikhe1, String Tarikhe2) {
        Cursor cur = mydb.rawQuery("select count(*) from users where KALM != '' AND KALM between ? AND ? And joz5 =" + jabeid,
                new String[]{String.valueOf(Tarikhe1), String.valueOf(Tarikhe2)});
        cur.moveToPosition(0);
        int mastor = cur.getInt(0);
        cur.close();
        return mastor;
    }

    /**
     * Sets bk2 on the row whose id matches; when no row matches, nothing changes and no error is
     * raised.
     */
    public void updarang2(int id, int shso) {
        ContentValues cv = new ContentValues();
        cv.put("bk2", shso);
        mydb.update("users", cv, "id" + "=" + id, null);
    }

    public void updateTarikh(int id, String tarikh) {
        ContentValues cv = new ContentValues();
        cv.put("KALM", tarikh);
        mydb.update("users", cv, "id" + "=" + id, null);
    }

    /**
     * SQLite column names ignore case, so this writes the same BKALM column that jabesum adds up,
     * but unlike updateBkalm it leaves bn1 untouched.
     */
    public void updak(int id, int jabe2) {
        ContentValues cv = new ContentValues();
        cv.put("bkalm", jabe2);
        mydb.update("users", cv, "id" + "=" + id, null);
    }

    public void upbk4(int id, int jabe2) {
        ContentValues cv = new ContentValues();
        cv.put("bk4", jabe2);
        mydb.update("users", cv, "id" + "=" + id, null);
    }

    /**
     * Same counting shape as DisplayTedademoroornashdebeinTarikh2, but the range applies to bn1,
     * the timestamp updateBkalm writes as yyyy-MM-dd HH:mm:ss, and the group column is bk5.
     */
    public int DisplayTedademoroornashdebeinTarikh223(int jabeid, String Tarikhe1, String Tarikhe2) {
        Cursor cur = mydb.rawQuery("select count(*) from users where bn1 != '' AND bn1 between ? AND ? And bk5 =" + jabeid,
                new String[]{String.valueOf(Tarikhe1), String.valueOf(Tarikhe2)});
        cur.moveToPosition(0);
        int mastor = cur.getInt(0);
        cur.close();
        return mastor;
    }

    /**
     * joz5 is the group column that resetLeitnerStage clears and that Display23Gozashte2 and the
     * joz5 counts filter on.
     */
    public void updajoz5(int id, int jabe) {
        ContentValues cv = new ContentValues();
        cv.put("joz5", jabe);
        mydb.update("users", cv, "id" + "=" + id, null);
    }

    /**
     * Returns the number of matching rows as a decimal string, so seven rows give "7"; the
     * moveToPosition call has no effect on getCount.
     */
    public String jabecountjoz5(int shso) {
        Cursor cur = mydb.rawQuery("select * from users where joz5 =" + shso, null);
        cur.moveToPosition(0);
        String jabeid = cur.getCount() + "";

        cur.close();
        return jabeid;
    }
    /**
     * Counts the number of rows where a column matches a value.
     * @param columnName The column to check (e.g., "bkalm")
     * @param value The value to count (e.g., "0")
     * @return The count of matching rows.
     */
    public int countRowsByCondition(String columnName, String value) {
        // SQL query to count rows matching the condition
        String sql = "SELECT COUNT(*) FROM users WHERE " + columnName + " = ?";
        Cursor cursor = mydb.rawQuery(sql, new String[]{value});
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }
    /**
     * Both values are bound as arguments, but the column names go into the SQL text, so they must
     * name real users columns or rawQuery throws.
     */
    public int count2ston(String column1, String value1, String column2, String value2) {
        String sql = "SELECT COUNT(*) FROM users WHERE " + column1 + " = ? AND " + column2 + " = ?";

        Cursor cursor = mydb.rawQuery(sql, new String[]{value1, value2});
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }
    /**
     * Moves every row in the given stage back to joz5 0; exceptions are printed and swallowed, so
     * the caller gets no signal of failure.
     */
    public void resetLeitnerStage(int stageNumber) {
        try {
            // Set 'joz5' (Box) to 0 for any Ayah currently in 'stageNumber'
            String sql = "UPDATE users SET joz5 = 0 WHERE joz5 = ?";
            mydb.execSQL(sql, new String[]{String.valueOf(stageNumber)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Updates first and inserts only when nothing changed, so each date and stage pair keeps one
     * accumulating row. A first session of 120 s, 5 correct, 2 wrong inserts those values; a
     * second of 60, 3, 1 on the same day brings the row to 180, 8, 3.
     */
    public void updateDailyStats(String date, int stage, long sessionDurationSec, int sessionCorrect, int sessionWrong) {
        try {
            ContentValues cv = new ContentValues();

            // Add the session values to the row for this Date + Stage
            String updateSql = "UPDATE daily_stats SET " +
                    "duration = duration + " + sessionDurationSec + ", " +
                    "correct = correct + " + sessionCorrect + ", " +
                    "wrong = wrong + " + sessionWrong + " " +
                    "WHERE date = ? AND stage = " + stage;

            mydb.execSQL(updateSql, new Object[]{String.valueOf(date)});

            // If no rows were updated (because it didn't exist), Insert new
            Cursor c = mydb.rawQuery("SELECT changes()", null);
            if (c != null && c.moveToFirst()) {
                if (c.getInt(0) == 0) {
                    String insertSql = "INSERT INTO daily_stats (date, stage, duration, correct, wrong) VALUES (" +
                            "?, " + stage + ", " +
                            sessionDurationSec + ", " +
                            sessionCorrect + ", " +
                            sessionWrong + ")";
                    mydb.execSQL(insertSql, new Object[]{String.valueOf(date)});
                }
                c.close();
            }

        } catch (Exception e) {
            Log.e("DB", "Error updating daily stats", e);
        }
    }

    /**
     * Filled only by getAllVersesWithStatus. gridText joins sname and shaye with a newline,
     * fullAye comes from aye, translation from users3.tar, and rating from joz6.
     */
    public static class VerseModel {
        public int id;
        public String gridText;
        public String fullAye;
        public String translation;
        public String bn1;
        public int bkalm;
        public int teka;
        public int rating;

        public VerseModel(int id, String gridText, String fullAye, String translation, String bn1, int bkalm, int teka, int rating) {
            this.id = id;
            this.gridText = gridText;
            this.fullAye = fullAye;
            this.translation = translation;
            this.bn1 = bn1;
            this.bkalm = bkalm;
            this.teka = teka;
            this.rating = rating;
        }
    }

    /**
     * The inner JOIN keeps only users2 rows that have a users row with the same id, while the LEFT
     * JOIN leaves the translation null when users3 has no match. The getX indexes below follow the
     * select list order, so changing one means changing the other. An empty result gives an empty
     * list.
     */
    public ArrayList<VerseModel> getAllVersesWithStatus() {
        ArrayList<VerseModel> list = new ArrayList<>();

        // Rating comes from 'u1.joz6', defaulting to 0
        String sql = "SELECT u2.id2, u2.sname, u2.shaye, u2.aye, u1.BKALM, u2.teka, " +
                "COALESCE(u1.joz6, 0), " + // <--- Get Rating
                "u3.tar, u1.bn1 " +
                "FROM users2 u2 " +
                "JOIN users u1 ON u2.id2 = u1.id " +
                "LEFT JOIN users3 u3 ON u2.id2 = u3.id3";

        Cursor cursor = mydb.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(0);
                String sname = cursor.getString(1);
                String shaye = cursor.getString(2);
                String aye = cursor.getString(3);
                int bkalm = cursor.getInt(4);
                int teka = cursor.getInt(5);
                int rating = cursor.getInt(6); // <--- Index 6
                String trans = cursor.getString(7);
                String bn1 = cursor.getString(8);

                String gridDisplay = sname + "\n" + shaye;

                list.add(new VerseModel(id, gridDisplay, aye, trans, bn1, bkalm, teka, rating));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
    public void updateBkalm(int id, int bkalm) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("BKALM", bkalm);

            // Record the time of this change in 'bn1'
            String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

            cv.put("bn1", currentDate);
            mydb.update("users", cv, "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stored in joz6, which getAllVersesWithStatus reads back with COALESCE, so rows never rated
     * show 0.
     */
    public void updateRating(int id, int rating) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("joz6", rating);
            mydb.update("users", cv, "id=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
