/*
 * Checks that DataHandler creates a fresh database at schema version 11, that the car table starts
 * empty, and that a stored car reads back through getCarData with the manufacturer, year and
 * mileage it was given.
 */
package com.galrovel.carmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataHandlerTest {

    @Test
    public void freshInstallCreatesVersion11AndStoresACar() {
        DataHandler dataHandler = new DataHandler(RuntimeEnvironment.getApplication());
        dataHandler.open();
        // A fresh sandbox starts with no database file, so the car table has no rows.
        assertTrue(dataHandler.checkDatabaseEmpty(DataHandler.DATABASE_TABLE_MY_CAR));

        dataHandler.createEntryCar("Skoda", "Octavia", "III", 2015, "CJZA", 120000, "1.2", 0, 1, "",
                105, 0, 0, "", "", "", "", "", "", "");
        assertFalse(dataHandler.checkDatabaseEmpty(DataHandler.DATABASE_TABLE_MY_CAR));

        // In an empty table the first inserted row gets id 1, so getCarData(1) finds the car just
        // stored.
        Cursor cursor = dataHandler.getCarData(1);
        assertTrue(cursor.moveToFirst());
        assertEquals("Skoda", cursor.getString(cursor.getColumnIndexOrThrow(DataHandler.KEY_CAR_MANUFACTURER)));
        assertEquals(2015, cursor.getInt(cursor.getColumnIndexOrThrow(DataHandler.KEY_CAR_YEAR)));
        assertEquals(120000, cursor.getInt(cursor.getColumnIndexOrThrow(DataHandler.KEY_CAR_MILEAGE)));
        cursor.close();

        // A second, read-only connection reads the schema version that was stamped on the file,
        // which Android keeps in SQLite's user_version.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("CarMaintenanceDb").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(11, db.getVersion());
        db.close();
        dataHandler.close();
    }
}
