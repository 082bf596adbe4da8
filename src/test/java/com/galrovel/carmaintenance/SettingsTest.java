/*
 * Checks each setting by opening SettingsActivity through MainActivity's drawer, changing its
 * widgets directly and leaving with back, which saves and starts MainActivity again. openSettings
 * and leave read the intent each activity sends, assert its target and build the next activity
 * from it, so every step of the navigation is checked. Effects are then read from the shared
 * preferences, the texts shown, the alarms scheduled and the notifications posted. The
 * automatic-increase tests fire the scheduled alarm by hand through AlertReceiver and read the
 * mileage back from DataHandler. Both cars are added in setUp, so each test starts from known
 * odometers.
 */
package com.galrovel.carmaintenance;

import static com.galrovel.carmaintenance.AppTestSupport.alarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Issue 11: the settings screen from the drawer, and what the app does with each setting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * One application context used for DataHandler, the receiver, the string lookups and the
     * system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void twoCars() {
        AppTestSupport.resetApp();
        // Cars 1 and 2 with 12000 and 30000, the base values the automatic increases add to.
        AppTestSupport.addCar("Skoda", "Octavia", 2015, 12000);
        AppTestSupport.addCar("Volvo", "V70", 2005, 30000);
    }

    private static void idle() {
        AppTestSupport.idle();
    }

    /** Starts MainActivity and opens the settings from its drawer. */
    private SettingsActivity openSettings() {
        MainActivity main = AppTestSupport.startMain().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the activity's listener with the drawer's settings item. Robolectric does not
        // launch the started activity, so the intent is read and SettingsActivity is built from
        // it.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        // Back, which saves, is the way out: no Up arrow. The title is the drawer item's.
        assertEquals(0, settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(settings.getString(R.string.nav_title_settings), settings.getTitle().toString());
        return settings;
    }

    /** Leaves the settings with back and starts the MainActivity it sends. */
    private MainActivity leave(SettingsActivity settings) {
        // Back through the dispatcher runs the activity's own callback, which saves and sends
        // MainActivity.
        settings.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(settings.isFinishing());
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is built from that intent, so it sees extras such as settingAutoUpdate.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private int mileage(int carId) {
        DataHandler dataHandler = new DataHandler(app);
        dataHandler.open();
        Cursor c = dataHandler.getCarMileage(carId);
        assertTrue(c.moveToFirst());
        // Reads the column by name, so a change in column order does not affect the test.
        int value = c.getInt(c.getColumnIndexOrThrow("mileage"));
        c.close();
        dataHandler.close();
        return value;
    }

    /** Does what the system does when the alarm is due: delivers its intent to AlertReceiver. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The saved intent of the alarm's PendingIntent is handed straight to onReceive, so the
        // increase runs at once on the test thread.
        new AlertReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
    }

    /**
     * interval is a spinner position: 0 gives a daily alarm and 1 a weekly one, as the interval
     * assertions show. selectedCar true limits the increase to the selected car.
     */
    private void setAuto(SettingsActivity settings, String value, int interval, boolean selectedCar) {
        settings.switchAuto.setChecked(true);
        settings.inputAutoValue.setText(value);
        settings.choiceAutoInterval.setSelection(interval);
        settings.switchAutoSelectedCar.setChecked(selectedCar);
    }

    @Test
    public void lightThemeIsUsedByTheScreens() {
        SettingsActivity settings = openSettings();
        assertFalse(settings.switchWhite.isChecked());
        settings.switchWhite.setChecked(true);
        leave(settings);
        // The choice is stored under "white", read into MainActivity's static flag, and loaded
        // again the next time settings open.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("white", false));
        assertTrue(MainActivity.whiteTheme);
        assertTrue(openSettings().whiteTheme);
    }

    @Test
    public void milesShowInDetailsAndHeader() {
        SettingsActivity settings = openSettings();
        settings.switchMiles.setChecked(true);
        MainActivity main = leave(settings);
        // The stored 12000 is shown with the mi unit in both the car details field and the drawer
        // header.
        assertEquals("12000 mi", ((TextView) main.findViewById(R.id.field_mc_mileage)).getText().toString());
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("12000 mi", ((TextView) header.findViewById(R.id.nav_drawer_odometer)).getText().toString());
    }

    @Test
    public void customCurrencyShowsOnRefuelPrices() {
        DataHandler dataHandler = new DataHandler(app);
        dataHandler.open();
        // A fuel record for car 1, so the history list has a row with a price to show the currency
        // on.
        dataHandler.insertFuelRecord("40", "01.02.2024", "10:00", "1.5", "Shell", 12000, 0, 0, 1);
        dataHandler.close();
        SettingsActivity settings = openSettings();
        settings.switchCurrency.setChecked(true);
        settings.inputCurrency.setText("CHF");
        leave(settings);
        assertEquals("CHF", new AppUtilities().getCurrencySetting(app));
        // A device language with no country has no currency of its own; the chosen one still shows.
        Locale device = Locale.getDefault();
        // Locale.ENGLISH has no country. The finally restores the default so later tests keep
        // their locale.
        Locale.setDefault(Locale.ENGLISH);
        try {
            assertEquals("CHF", new AppUtilities().getCurrencySetting(app));
        } finally {
            Locale.setDefault(device);
        }

        FuelHistoryActivity history = Robolectric.buildActivity(FuelHistoryActivity.class).setup().get();
        idle();
        ViewGroup list = history.findViewById(R.id.RecyclerViewFuelRecords);
        // At least one row must be laid out before its text is searched.
        assertTrue(list.getChildCount() > 0);
        assertTrue(allText(list).contains("CHF"));
    }

    /**
     * Joins the texts of every TextView under view, one per line. Buttons are TextViews too, and
     * other views add nothing.
     */
    private static String allText(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(allText(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    @Test
    public void autoIncreaseOnAddsToTheSelectedCarAndNotifies() {
        SettingsActivity settings = openSettings();
        setAuto(settings, "50", 1, true);
        MainActivity main = leave(settings);
        assertTrue(main.getIntent().getBooleanExtra("settingAutoUpdate", false));
        // The automatic increase is on in MainActivity, with the state value 1.
        assertEquals(1, main.getAutoState(main));
        // The automatic increase replaces the weekly update reminder.
        assertNull(alarm("updateReminder"));

        ShadowAlarmManager.ScheduledAlarm alarm = alarm("autoUpdate");
        assertNotNull(alarm);
        // Spinner position 1 schedules the alarm every 7 days.
        assertEquals(TimeUnit.DAYS.toMillis(7), alarm.getIntervalMs());
        fire(alarm);
        // Car 1 gets 12000 + 50; car 2, not selected, stays at 30000, and notification 2 is
        // posted.
        assertEquals(12050, mileage(1));
        assertEquals(30000, mileage(2));
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2));
    }

    @Test
    public void autoIncreaseForAllCars() {
        SettingsActivity settings = openSettings();
        setAuto(settings, "100", 0, false);
        leave(settings);
        ShadowAlarmManager.ScheduledAlarm alarm = alarm("autoUpdate");
        // Spinner position 0 gives a daily alarm; with selectedCar false both cars get +100.
        assertEquals(TimeUnit.DAYS.toMillis(1), alarm.getIntervalMs());
        fire(alarm);
        assertEquals(12100, mileage(1));
        assertEquals(30100, mileage(2));
    }

    @Test
    public void autoIncreaseOffBringsTheWeeklyReminderBack() {
        SettingsActivity settings = openSettings();
        setAuto(settings, "50", 1, true);
        leave(settings);

        settings = openSettings();
        // Reopening shows the saved switch and value.
        assertTrue(settings.switchAuto.isChecked());
        assertEquals("50", settings.inputAutoValue.getText().toString());
        settings.switchAuto.setChecked(false);
        MainActivity main = leave(settings);
        // The default true makes this pass only when the extra is present and false.
        assertFalse(main.getIntent().getBooleanExtra("settingAutoUpdate", true));
        assertNull(alarm("autoUpdate"));

        // The weekly reminder alarm is back; firing it posts the reminder and leaves the mileage
        // at 12000.
        fire(alarm("updateReminder"));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(app.getString(R.string.weekly_reminder),
                shadowOf(manager.getActiveNotifications()[0].getNotification()).getContentTitle());
        assertEquals(12000, mileage(1));
    }

    @Test
    public void emptyOrNonNumericAutoValueIsRefused() {
        SettingsActivity settings = openSettings();
        // Both an empty value and a non-numeric one must be refused.
        for (String value : new String[]{"", "fifty"}) {
            setAuto(settings, value, 1, true);
            settings.getOnBackPressedDispatcher().onBackPressed();
            // A snackbar still current (from an earlier test, too) is dismissed first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(settings.getString(R.string.settings_invalid_auto_value),
                    ((TextView) settings.findViewById(R.id.snackbar_text)).getText().toString());
            // Lets the long snackbar time out, so that the next one shows at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        // Back was refused: the activity is not finishing, sent nothing, and no alarm was
        // scheduled.
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertNull(alarm("autoUpdate"));
    }
}
