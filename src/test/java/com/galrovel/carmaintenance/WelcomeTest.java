/*
 * Drives the first-start and add-car flows of WelcomeActivity under Robolectric, starting each
 * activity from the intent the previous one launched so that every hand-off and its extras are
 * checked on the way. firstStart goes through the notification prompt on MainActivity's first
 * launch and returns the WelcomeActivity it opens; enterCar fills the form and saves it. The tests
 * then check MainActivity's details card, the current car, the database and whether the restore
 * button is offered.
 */
package com.galrovel.carmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Issue 3 job 2: the first start adds a car through WelcomeActivity, and "addCar" adds another. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Before
    public void reset() {
        // Resets shared static state before each test, so no car or premium carries over from an
        // earlier one.
        AppTestSupport.resetApp();
    }

    private static void idle() {
        AppTestSupport.idle();
    }

    /**
     * Checks that the launched intent targets the expected class before building the activity, so
     * a wrong hand-off fails here and not later.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** A fresh install: the notification prompt, then WelcomeActivity without "addCar". */
    private static WelcomeActivity firstStart() {
        MainActivity main = AppTestSupport.startMain().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The permission is granted before the prompt is confirmed, so that confirming leads
        // straight on to WelcomeActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent welcome = shadowOf(main).getNextStartedActivity();
        // The missing addCar extra marks this as the first-start path, not an added car.
        assertFalse(welcome.hasExtra("addCar"));
        return start(WelcomeActivity.class, welcome);
    }

    private static void enter(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void enterCar(WelcomeActivity welcome, String manufacturer, String year) {
        enter(welcome, R.id.input_welcome_manufacture, manufacturer);
        enter(welcome, R.id.input_welcome_model, "Octavia");
        enter(welcome, R.id.input_welcome_year, year);
        enter(welcome, R.id.input_welcome_mileage, "120000");
        enter(welcome, R.id.input_welcome_volume, "1.6");
        // Saving validates the form; on invalid input the activity stays open and shows a
        // snackbar.
        welcome.findViewById(R.id.button_welcome_save).performClick();
        idle();
    }

    private static String detailsManufacturer(MainActivity main) {
        return ((TextView) main.findViewById(R.id.field_mc_manufacture)).getText().toString();
    }

    @Test
    public void firstStartAddsTheCarAndOpensItsDetails() {
        WelcomeActivity welcome = firstStart();
        assertEquals(View.GONE, welcome.findViewById(R.id.button_welcome_restore).getVisibility());

        enterCar(welcome, "Skoda", "2015");
        // A valid save finishes the welcome screen and starts MainActivity.
        assertTrue(welcome.isFinishing());
        MainActivity main = start(MainActivity.class, shadowOf(welcome).getNextStartedActivity());

        assertEquals("Skoda", detailsManufacturer(main));
        // The first car gets row 1 and becomes the current car.
        assertEquals(1, new AppUtilities().getCurrentCar(main));
        DataHandler dataHandler = new DataHandler(main);
        dataHandler.open();
        android.database.Cursor shop = dataHandler.getPurchases();
        // The first start leaves exactly one row in the purchases table.
        assertEquals(1, shop.getCount());
        shop.close();
        dataHandler.close();
        // A car exists now, so no second welcome screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void addCarFromTheDrawerSelectsTheNewCar() {
        AppTestSupport.addCar("Skoda", "Octavia", 2015, 120000);
        AppTestSupport.ownPremium();
        MainActivity main = AppTestSupport.startMain().get();
        assertTrue(MainActivity.premium);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_add_car));
        WelcomeActivity welcome = start(WelcomeActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(welcome.getIntent().getBooleanExtra("addCar", false));
        assertEquals(View.GONE, welcome.findViewById(R.id.button_welcome_restore).getVisibility());

        // An empty year is accepted here, unlike 1850 and 2999 in
        // emptyManufacturerAndBadYearAreRefused.
        enterCar(welcome, "Volvo", "");
        MainActivity restarted = start(MainActivity.class, shadowOf(welcome).getNextStartedActivity());
        assertEquals("Volvo", detailsManufacturer(restarted));
        // The second car gets row 2, and adding it selects it.
        assertEquals(2, MainActivity.currentCar);
    }

    @Test
    public void emptyManufacturerAndBadYearAreRefused() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Each case gives a manufacturer, a year and the snackbar text expected for it.
        String[][] cases = {{"", "2015", welcome.getString(R.string.snackbar_invalid_manufacturer)},
                {"Skoda", "1850", welcome.getString(R.string.snackbar_invalid_year)},
                {"Skoda", "2999", welcome.getString(R.string.snackbar_invalid_year)}};
        for (String[] c : cases) {
            enterCar(welcome, c[0], c[1]);
            // A snackbar still current (from an earlier test, too) is dismissed first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(c[2], ((TextView) welcome.findViewById(R.id.snackbar_text)).getText().toString());
            // Lets the long snackbar time out, so that the next one shows at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        // None of the three cases may save a car or leave the screen.
        assertFalse(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        DataHandler dataHandler = new DataHandler(welcome);
        dataHandler.open();
        assertTrue(dataHandler.checkDatabaseEmpty(DataHandler.DATABASE_TABLE_MY_CAR));
        dataHandler.close();
    }

    @Test
    public void premiumFirstStartOffersTheCloudRestoreAndBackReturns() {
        AppTestSupport.ownPremium();
        WelcomeActivity welcome = firstStart();
        View restore = welcome.findViewById(R.id.button_welcome_restore);
        assertEquals(View.VISIBLE, restore.getVisibility());

        // The restore button opens MainActivity on the sync screen with first_start_sync set.
        restore.performClick();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("first_start_sync", false));
        MainActivity main = start(MainActivity.class, intent);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("fragment_sync"));

        // Going back from that sync screen returns to WelcomeActivity and does not leave the app.
        main.getOnBackPressedDispatcher().onBackPressed();
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), back.getComponent().getClassName());
    }
}
