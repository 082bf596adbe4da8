/*
 * Shared steps for the Robolectric tests: they put the app's static state back, seed cars into the
 * database through DataHandler, grant a premium purchase, build MainActivity, format dates as a
 * user types them, find scheduled alarms and drain the main looper. A test calls resetApp first.
 * It then seeds data with addCar and ownPremium before startMain, so that state is in place before
 * the activity is created. idle follows every action whose effect is posted to the main looper.
 */
package com.galrovel.carmaintenance;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Shared test steps. The app keeps its state in static fields, which outlive one Robolectric test
 * in the same sandbox, so every test starts with {@link #resetApp()}.
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Sets every listed static field back to false, null or 0. Any new static field that holds
     * state across starts needs a line here, or a value from an earlier test carries over into the
     * next one.
     */
    static void resetApp() {
        MainActivity.premium = false;
        MainActivity.noAds = false;
        MainActivity.noAdsSub = false;
        MainActivity.adReward = false;
        MainActivity.firstStartSync = false;
        MainActivity.restart = false;
        MainActivity.adLock = false;
        MainActivity.userId = null;
        MainActivity.currentCar = 0;
        MainActivity.fuelLoggerActive = false;
        FragmentParts.categorySelected = 0;
        BillingClient.resetTest();
        MobileAds.resetTest();
        UserMessagingPlatform.resetTest();
        // FileProvider caches its roots per authority, and each test has a new files folder.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible sCache field fails the test instead of leaving a cache
            // that points at an earlier test's folder.
            throw new AssertionError(e);
        }
    }

    /** Stores a car the way WelcomeActivity's first start does and selects it. */
    static void addCar(String manufacturer, String model, int year, int mileage) {
        addCar(manufacturer, model, year, mileage, 0);
    }

    /** The same with an engine type (1 petrol/LPG, 2 petrol/CNG: a second tank). */
    static void addCar(String manufacturer, String model, int year, int mileage, int engineType) {
        DataHandler dataHandler = new DataHandler(RuntimeEnvironment.getApplication());
        dataHandler.open();
        // The shop and selected-car settings are written only for the first car. A later call adds
        // a car row and leaves the selected car unchanged.
        boolean first = dataHandler.checkDatabaseEmpty(DataHandler.DATABASE_TABLE_MY_CAR);
        if (first) {
            dataHandler.insertSettingShop();
            dataHandler.insertSettingSelectedCarOne();
            // The user ticked "don't show again" on the rate prompt, which otherwise pops up at
            // random (1 in 50) on a resume and would cover the dialogs a test looks at.
            dataHandler.updateRateDialogSetting(0);
        }
        // Car ids come from the table in insert order, so the first call yields car 1 and the
        // second car 2; the tests rely on this, for example when they expect currentCar to be 2.
        // All columns not passed in get the same fixed values for every test car.
        dataHandler.createEntryCar(manufacturer, model, null, year, null, mileage, "1.6", engineType, 0, null,
                100, 0, 0, null, null, null, null, null, "", null);
        dataHandler.close();
    }

    /** The billing stand-in owns a premium subscription: the test's own call, as a store would. */
    static void ownPremium() {
        // Must run before startMain so the purchase exists when MainActivity starts. It adds one
        // subscription, premium_sub_year, in the PURCHASED state.
        BillingClient.setTestPurchases(Collections.singletonList(
                new Purchase(BillingClient.ProductType.SUBS, "premium_sub_year", Purchase.PurchaseState.PURCHASED)));
    }

    static ActivityController<MainActivity> startMain() {
        // setup() drives create, start, post-create, resume and visible; idle then runs the work
        // those calls posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** A date this many days from today, as the user types it (the locale's short format). */
    static String date(int daysFromToday) {
        // Adds calendar days, so a value such as 365 rolls over month and year ends, and a
        // negative value gives a past date.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // Uses the first locale of the app's configuration, not the JVM default, so the text
        // matches what the app's screens show and parse, for example M/d/yy in an en-US
        // configuration.
        return DateFormat.getDateInstance(DateFormat.SHORT,
                RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0)).format(cal.getTime());
    }

    /** The alarm to AlertReceiver with this "id", or null. */
    static ShadowAlarmManager.ScheduledAlarm alarm(String id) {
        // Returns the first match in the order the shadow lists the alarms; the id is read from
        // the intent that the alarm's PendingIntent was built from.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // equals is called on the id argument, so an alarm whose intent has no id extra never
            // matches, and a null argument throws.
            if (id.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("id")))
                return alarm;
        }
        return null;
    }

    static void idle() {
        // Runs every task that is due on the main looper now, including tasks posted while it
        // runs; delayed tasks whose time has not come stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
