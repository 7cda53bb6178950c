/*
 * Opens the shipped database through databse1 and checks its lookups, counts and updates against
 * the rows in that file, reading values back with AppRun's raw SQL where no getter is used. opened
 * calls database() and then open(), the order each test uses. AppRun deletes the file before each
 * test, so changes made in one test don't reach the next.
 */
package com.example.myh;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class Databse1Test extends AppRun {

    static databse1 opened() {
        databse1 db = new databse1(RuntimeEnvironment.getApplication());
        db.database();
        db.open();
        return db;
    }

    @Test
    public void lookupsByRowJabeidStageIdAndDateRangeReadTheShippedSchema() {
        databse1 db = opened();
        assertEquals("1", db.Display5(2, 5));
        assertEquals("60", db.Display55(7, 5));
        // The array lists column indexes, and values come back in that order; a row id with no row
        // gives an empty list.
        assertEquals(List.of("3", "1"), db.getMultipleColumnValues(2, new int[]{0, 4}));
        assertTrue(db.getMultipleColumnValues(11, new int[]{0}).isEmpty());
        assertEquals("9", db.Display(1, 0, 112));
        assertEquals("6", db.DisplayByJoz5(1, 0, 2));
        assertEquals("2026-12-01 10:00:00", db.Display10(0, 2, 7));
        assertEquals("الإخلاص", db.Display1(0, 1, 8));
        assertEquals("112", db.Display1(0, 4, 8));
        assertEquals("و هیچ کس همتای او نیست", db.Display2(0, 2, 11));
        assertEquals("8", db.Display23Gozashte2(1, 0, 4, "2026-12-01 00:00:00", "2026-12-02 00:00:00"));
        // No matching row gives null rather than a value, here for stage 2 and for a ten-minute
        // window.
        assertNull(db.Display23Gozashte2(2, 0, 4, "2026-12-01 00:00:00", "2026-12-02 00:00:00"));
        assertNull(db.Display23Gozashte2(0, 0, 2, "2026-12-01 09:00:00", "2026-12-01 09:10:00"));
        db.close();
    }

    @Test
    public void countsAndSumsFollowTheirColumnsAndDateRanges() {
        databse1 db = opened();
        assertEquals(12, db.jabesum());
        assertEquals("4", db.jabecountjoz5(1));
        assertEquals(5, db.countRowsByCondition("BKALM", "0"));
        assertEquals(2, db.count2ston("joz5", "1", "BKALM", "0"));
        assertEquals(2, db.DisplayTedademoroornashdebeinTarikh2(2, "2026-12-01 00:00:00", "2026-12-02 00:00:00"));
        // Moving the start of the range from midnight to 09:00 leaves out one of the two rows.
        assertEquals(1, db.DisplayTedademoroornashdebeinTarikh2(2, "2026-12-01 09:00:00", "2026-12-02 00:00:00"));
        assertEquals(1, db.DisplayTedademoroornashdebeinTarikh223(0, "2026-11-30 00:00:00", "2026-12-01 00:00:00"));
        db.close();
    }

    @Test
    public void updatesWriteTheirColumnsAndStageResetEmptiesAStage() {
        databse1 db = opened();
        db.updarang2(3, 7);
        db.updateTarikh(3, "2027-01-02 03:04:05");
        db.updak(3, 2);
        db.upbk4(3, 1);
        db.updajoz5(3, 6);
        db.updateRating(3, 4);
        // One concatenated query checks all six columns written by the calls above.
        assertEquals("7|2027-01-02 03:04:05|2|1|6|4", sql("select bk2 || '|' || KALM || '|' || BKALM || '|' || bk4 || '|' || joz5 || '|' || joz6 from users where id = 3"));
        db.updateBkalm(4, 3);
        assertEquals("3", sql("select BKALM from users where id = 4"));
        assertEquals(1, db.DisplayTedademoroornashdebeinTarikh223(0, NshanhTest.date(0), NshanhTest.date(1)));
        // After the reset, stage 2 counts 0 and stage 0 counts 4.
        db.resetLeitnerStage(2);
        assertEquals("0", db.jabecountjoz5(2));
        assertEquals("4", db.jabecountjoz5(0));
        db.close();
    }
}
