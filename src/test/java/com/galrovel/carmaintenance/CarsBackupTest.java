/*
 * Robolectric tests for adding, selecting and removing cars and for the backup actions, all driven
 * through MainActivity's navigation drawer and the dialogs it opens. Each test resets static
 * state, marks external storage as mounted, seeds one car and creates the CarMaintenance folder
 * under the external Pictures folder. It then builds MainActivity and taps drawer items and dialog
 * buttons. The results are checked in the database, which is read directly through SQLite, and in
 * files, toasts, scheduled alarms and the next started activity. idle follows every UI step, so
 * posted work and dialog callbacks have run before the next assertion.
 */
package com.galrovel.carmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: add, select and remove cars; create, check, restore, delete, import and locate the backup. */
@RunWith(RobolectricTestRunner.class)
public class CarsBackupTest {

    /**
     * The application context; each test gets its own database and files folders.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        // Set before any activity starts, so code that checks the external storage state sees it
        // as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppTestSupport.addCar("Skoda", "Octavia", 2015, 120000);
        // The app folder that the first start makes.
        new File(pictures(), "CarMaintenance").mkdirs();
    }

    /**
     * Runs the menu item's action directly, as a tap on it would, without opening the drawer.
     */
    private static void drawer(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        AppTestSupport.idle();
    }

    /**
     * The most recently shown dialog. The cast fails with ClassCastException if that dialog is not
     * an androidx AlertDialog.
     */
    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int button) {
        latest().getButton(button).performClick();
        AppTestSupport.idle();
    }

    /**
     * Taps the row at this position in the latest dialog's list; this works for plain and
     * single-choice lists alike.
     */
    private static void pick(int position) {
        shadowOf(latest().getListView()).performItemClick(position);
        AppTestSupport.idle();
    }

    /**
     * The backup dialog's rows, as these tests use them: 0 checks for a backup, 1 creates one, 2
     * imports one, 3 shows where it is kept.
     */
    private static void backupMenu(MainActivity activity, int option) {
        drawer(activity, R.id.nav_backup);
        pick(option);
    }

    private static String manufacturer(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.field_mc_manufacture)).getText().toString();
    }

    /**
     * The drawer header's first headline; the tests expect it to contain the selected car's
     * manufacturer.
     */
    private static String headline(MainActivity activity) {
        return ((TextView) ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.nav_drawer_headline_one)).getText().toString();
    }

    /** The restart the app asks for: the intent MainActivity started, run as the next screen. */
    private static MainActivity restarted(MainActivity activity) {
        // Takes the started intent off the shadow's queue, so a second call returns the next one,
        // or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppTestSupport.idle();
        return main;
    }

    private long count(String table, String where) {
        // A separate read-only connection to the same file, so it counts only what the app has
        // written. where is a raw SQL filter such as "car_id=1", and null counts every row.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("CarMaintenanceDb").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        long rows = DatabaseUtils.queryNumEntries(db, table, where);
        db.close();
        return rows;
    }

    private File pictures() {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Writes a real 8x8 JPEG, so code that decodes, zips or deletes images finds a valid file;
     * parent folders are created first.
     */
    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A car's services, part with image, reminder, refuel and odometer reading, as their screens store them. */
    private void addRowsFor(int car, String reminderDate) {
        DataHandler data = new DataHandler(context);
        data.open();
        data.createEntryOil("Castrol", "5W30", 40, "Mann", 10, "1/1/25", 100000, 15000, car);
        // car * 10 gives 10 for car 1 and 20 for car 2, the same numbers as the Part-10.jpg and
        // Part-20.jpg files the removal test expects to be deleted and kept.
        data.createEntryPart("Brake pad", 1, "", "", 30, 10, 100000, 0, "1/1/25", "", "", car * 10, car);
        // The date is stored as it is passed in; the tests that count alarms pass a date in the
        // future.
        data.createEntryReminders(0, "Inspection", reminderDate, "", car, 0);
        data.insertFuelRecord("40", "1/1/25", "10:00", "60", "", 100000, 0, 0, car);
        data.insertOdometerRecord(100000, "1/1/25", "10:00", 50, 0, car);
        data.createEntryCustomService("Wipers", "Bosch", "", 20, "1/1/25", "", 100000, 0, car);
        data.close();
    }

    @Test
    public void addSecondCarFromTheDrawerSelectsIt() {
        AppTestSupport.ownPremium();
        MainActivity activity = AppTestSupport.startMain().get();
        drawer(activity, R.id.nav_add_car);
        // Adding a car starts WelcomeActivity with the addCar extra set, which the assertion below
        // checks.
        Intent welcome = shadowOf(activity).getNextStartedActivity();
        assertTrue(welcome.getBooleanExtra("addCar", false));

        // Built from the very intent MainActivity started, so WelcomeActivity receives the addCar
        // extra.
        WelcomeActivity add = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        ((EditText) add.findViewById(R.id.input_welcome_manufacture)).setText("Audi");
        ((EditText) add.findViewById(R.id.input_welcome_model)).setText("A4");
        ((EditText) add.findViewById(R.id.input_welcome_mileage)).setText("50000");
        add.findViewById(R.id.button_welcome_save).performClick();
        // Saving writes the row at once, before the next activity is built.
        assertEquals(2, count(DataHandler.DATABASE_TABLE_MY_CAR, null));

        // The activity WelcomeActivity starts after saving is run as the next screen.
        Intent next = shadowOf(add).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppTestSupport.idle();
        // The new car has id 2 and is the selected one. currentCar is static, so only resetApp in
        // setUp makes this value free of leftovers from other tests.
        assertEquals(2, MainActivity.currentCar);
        assertEquals("Audi", manufacturer(main));
        assertTrue(headline(main).contains("Audi"));
    }

    @Test
    public void selectCarListsBothAndSwitchesDetailsAndHeader() {
        AppTestSupport.addCar("Audi", "A4", 2018, 50000);
        DataHandler data = new DataHandler(context);
        data.open();
        data.updateFuelLoggerState(1, 1);
        data.close();
        AppTestSupport.ownPremium();
        MainActivity activity = AppTestSupport.startMain().get();
        assertEquals("Skoda", manufacturer(activity));

        drawer(activity, R.id.nav_select_car);
        // Both seeded cars are listed, with the first car at position 0.
        assertEquals(2, latest().getListView().getCount());
        pick(0);
        assertEquals(activity.getString(R.string.car_already_selected), ShadowToast.getTextOfLatestToast());
        // Picking the other car asks MainActivity to restart, which restarted() runs below.
        pick(1);

        MainActivity main = restarted(activity);
        assertEquals(2, MainActivity.currentCar);
        assertEquals("Audi", manufacturer(main));
        assertTrue(headline(main).contains("Audi"));
        // The first car's fuel logger is on, the second one's is off: no fuel level in the header.
        assertEquals(View.GONE, ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.nav_layout_fuel_level).getVisibility());
    }

    @Test
    public void removeSelectedCarTakesItsRowsAndImagesAndSelectsTheOther() throws Exception {
        AppTestSupport.addCar("Audi", "A4", 2018, 50000);
        addRowsFor(1, "1/1/30");
        addRowsFor(2, "1/1/30");
        File partImage = picture(new File(pictures(), "CarMaintenance/PartImages/Part-10.jpg"));
        File otherPartImage = picture(new File(pictures(), "CarMaintenance/PartImages/Part-20.jpg"));
        AppTestSupport.ownPremium();
        MainActivity activity = AppTestSupport.startMain().get();
        // The car photo is taken after the start (the header's decoder is not the subject here).
        File carImage = picture(new File(pictures(), "CarMaintenance/Cars/Car-1.jpg"));
        DataHandler data = new DataHandler(context);
        data.open();
        // Links the file to car 1 by its name, so removing the car can find the image and delete
        // it.
        data.updateCarImage("Car-1.jpg", 1);
        data.close();
        // Schedules alarms for every reminder now in the database, so the count taken next
        // includes both cars' reminders.
        activity.setRemindersFromDb();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        int scheduled = alarms.getScheduledAlarms().size();

        drawer(activity, R.id.nav_select_car);
        // In the car list, the negative button leads to removal. Row 0, the selected first car, is
        // then ticked, and the two positive clicks confirm the ticked list and the dialog that
        // follows.
        click(AlertDialog.BUTTON_NEGATIVE);
        pick(0);
        click(AlertDialog.BUTTON_POSITIVE);
        click(AlertDialog.BUTTON_POSITIVE);

        assertEquals(1, count(DataHandler.DATABASE_TABLE_MY_CAR, null));
        for (String table : new String[]{DataHandler.DATABASE_TABLE_OIL, DataHandler.DATABASE_TABLE_RECYCLER_ITEMS,
                DataHandler.DATABASE_TABLE_REMINDERS, DataHandler.DATABASE_TABLE_FUEL_LOGGER,
                DataHandler.DATABASE_TABLE_ODOMETER, DataHandler.DATABASE_TABLE_CUSTOM_SERVICES}) {
            // Car 1's row is gone from every table while car 2's single row stays, so rows are
            // removed by car_id and not by emptying a table.
            assertEquals(table, 0, count(table, "car_id=1"));
            assertEquals(table, 1, count(table, "car_id=2"));
        }
        assertFalse(carImage.exists());
        assertFalse(partImage.exists());
        // Images are removed only for the removed car; car 2's part image stays.
        assertTrue(otherPartImage.exists());
        // The removed car's reminder alarm is cancelled with it.
        assertEquals(scheduled - 1, alarms.getScheduledAlarms().size());
        MainActivity main = restarted(activity);
        // Removing the selected car switches the selection to the remaining one, id 2.
        assertEquals(2, MainActivity.currentCar);
        assertEquals("Audi", manufacturer(main));
    }

    @Test
    public void theLastCarCannotBeRemovedAndNothingTickedRemovesNothing() {
        AppTestSupport.ownPremium();
        MainActivity activity = AppTestSupport.startMain().get();
        drawer(activity, R.id.nav_select_car);
        click(AlertDialog.BUTTON_NEGATIVE);
        // Confirming with no row ticked removes nothing and shows the no-cars-removed toast.
        click(AlertDialog.BUTTON_POSITIVE);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.no_cars_removed), ShadowToast.getTextOfLatestToast());

        drawer(activity, R.id.nav_select_car);
        click(AlertDialog.BUTTON_NEGATIVE);
        pick(0);
        click(AlertDialog.BUTTON_POSITIVE);
        click(AlertDialog.BUTTON_POSITIVE);
        // With only one car left, ticking it is refused with the leave-one-car toast.
        assertEquals(activity.getString(R.string.leave_one_car), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(DataHandler.DATABASE_TABLE_MY_CAR, null));
        // Neither attempt started an activity, so the app did not restart.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void createBackupWritesTheDatabaseAndTheZippedFolder() throws Exception {
        picture(new File(pictures(), "CarMaintenance/PartImages/Part-10.jpg"));
        AppTestSupport.ownPremium();
        MainActivity activity = AppTestSupport.startMain().get();
        backupMenu(activity, 1);

        assertEquals(activity.getString(R.string.backup_successful), ShadowToast.getTextOfLatestToast());
        // The backup folder is a dot-named folder inside the external Pictures folder, beside
        // CarMaintenance.
        File folder = new File(pictures(), ".cmbackupdir");
        // Matching byte lengths show that the database file was copied whole.
        assertEquals(context.getDatabasePath("CarMaintenanceDb").length(), new File(folder, "CarMaintenanceDb").length());
        try (ZipFile zip = new ZipFile(new File(folder, "CarMaintenance.zip"))) {
            // Entry names start with a slash and keep the path below the Pictures folder.
            assertNotNull(zip.getEntry("/CarMaintenance/PartImages/Part-10.jpg"));
        }
    }

    @Test
    public void checkThenRestoreBringsTheDataAndTheReminderAlarmsBack() {
        // A reminder a year ahead, so bringing it back schedules an alarm.
        addRowsFor(1, AppTestSupport.date(365));
        AppTestSupport.ownPremium();
        MainActivity activity = AppTestSupport.startMain().get();
        // The backup taken now holds one car and its reminder.
        backupMenu(activity, 1);

        // After the backup the data changes: a second car is added and reminder row 1 is deleted,
        // so the restore has something to undo.
        AppTestSupport.addCar("Audi", "A4", 2018, 50000);
        DataHandler data = new DataHandler(context);
        data.open();
        data.deleteTableRow(DataHandler.DATABASE_TABLE_REMINDERS, 1);
        data.close();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The restore should add exactly one alarm to this count, for the reminder it brings back.
        int before = alarms.getScheduledAlarms().size();

        backupMenu(activity, 0);
        assertEquals(activity.getString(R.string.backup_exists), ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
        // When a backup exists, positive leads to the restore and the second positive confirms it.
        click(AlertDialog.BUTTON_POSITIVE);
        click(AlertDialog.BUTTON_POSITIVE);

        // The second car is gone, so the restore replaces the database instead of merging into it.
        assertEquals(1, count(DataHandler.DATABASE_TABLE_MY_CAR, null));
        assertEquals(1, count(DataHandler.DATABASE_TABLE_REMINDERS, "car_id=1"));
        assertEquals(before + 1, alarms.getScheduledAlarms().size());
        // A successful restore finishes MainActivity and starts it again.
        assertTrue(activity.isFinishing());
        MainActivity main = restarted(activity);
        assertEquals("Skoda", manufacturer(main));
    }

    @Test
    public void checkThenDeleteRemovesTheBackup() {
        AppTestSupport.ownPremium();
        MainActivity activity = AppTestSupport.startMain().get();
        backupMenu(activity, 1);
        File folder = new File(pictures(), ".cmbackupdir");
        assertTrue(folder.isDirectory());

        backupMenu(activity, 0);
        // In the check dialog, negative chooses delete and positive confirms.
        click(AlertDialog.BUTTON_NEGATIVE);
        click(AlertDialog.BUTTON_POSITIVE);
        // The whole folder goes, not only the files in it.
        assertFalse(folder.exists());
        assertEquals(activity.getString(R.string.backup_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importBringsBackTheDatabaseAndTheImages() throws Exception {
        File partImage = picture(new File(pictures(), "CarMaintenance/PartImages/Part-10.jpg"));
        AppTestSupport.ownPremium();
        MainActivity activity = AppTestSupport.startMain().get();
        backupMenu(activity, 1);
        // The live data now differs from the backup: the database has a second car and the part
        // image is deleted.
        AppTestSupport.addCar("Audi", "A4", 2018, 50000);
        assertTrue(partImage.delete());

        backupMenu(activity, 2);
        // Confirming the import brings back both the database and the zipped images.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.backup_import_success), ShadowToast.getTextOfLatestToast());
        assertTrue(partImage.exists());
        assertEquals(1, count(DataHandler.DATABASE_TABLE_MY_CAR, null));
        // The restart schedules the weekly update reminder again, as every start does.
        restarted(activity);
        // updateReminder is the id extra of that weekly alarm.
        assertNotNull(AppTestSupport.alarm("updateReminder"));
    }

    @Test
    public void locationShowsTheBackupFolder() {
        AppTestSupport.ownPremium();
        MainActivity activity = AppTestSupport.startMain().get();
        backupMenu(activity, 3);
        String message = ((TextView) latest().findViewById(android.R.id.message)).getText().toString();
        // The message shows the full path of the backup folder.
        assertTrue(message.contains(new File(pictures(), ".cmbackupdir").getPath()));
    }

    @Test
    public void checkWithoutBackupOffersToCreateOne() {
        AppTestSupport.ownPremium();
        MainActivity activity = AppTestSupport.startMain().get();
        backupMenu(activity, 0);
        assertEquals(activity.getString(R.string.backup_does_not_exist_create_now), ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
        // With no backup, positive creates one at once.
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(pictures(), ".cmbackupdir/CarMaintenanceDb").exists());
    }

    @Test
    public void importWithoutBackupFailsAndKeepsTheData() {
        AppTestSupport.ownPremium();
        MainActivity activity = AppTestSupport.startMain().get();
        backupMenu(activity, 2);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.backup_import_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(DataHandler.DATABASE_TABLE_MY_CAR, null));
        // A failed import leaves the activity running; only a successful one restarts it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutPremiumTheItemsAreLockedUntilARewardedAdIsWatched() {
        // Lets rewarded ads load in this test, so the ad offer in the locked dialog can be taken.
        RewardedAd.setTestFill(true);
        MainActivity activity = AppTestSupport.startMain().get();
        // Without ownPremium, each of these items opens the locked dialog instead of acting.
        for (int item : new int[]{R.id.nav_add_car, R.id.nav_select_car, R.id.nav_backup}) {
            drawer(activity, item);
            assertEquals(activity.getString(R.string.locked), ((TextView) latest().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        }
        // None of the three taps started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The negative button of the last locked dialog takes the ad offer; the reward sets the
        // static adReward flag, after which adding a car goes through to WelcomeActivity.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(MainActivity.adReward);
        drawer(activity, R.id.nav_add_car);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
