/*
 * Runs cloud sync end to end under Robolectric: a seeded database, a premium MainActivity, sign-in
 * through FragmentSync, and the intents sent to SyncController, all checked against the documents
 * and files that CloudStore holds under users/<userId>/. Most tests follow one order: seed the
 * data, start with premium, open the sync screen, sign in, run the started services, then act
 * through the UI and run the services again before reading the cloud. setUp gives the cloud and
 * auth directories fresh temporary folders and resets app-wide static state, so no account, cloud
 * data or premium carries over from an earlier test. The service field keeps one SyncController
 * across runs until a test clears it.
 */
package com.galrovel.carmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.cloudstore.CloudStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Each test gets a new directory, deleted afterwards, which holds both the cloud and the auth
     * data.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    /**
     * Built from the first intent that runStartedServices sees and reused after that, so state
     * inside the service lasts between runs; tests set it back to null to model a new process.
     */
    private SyncController service;
    /**
     * Only startPremium assigns this, and laterStartKeepsWhatWasMadeWhileSignedIn destroys it to
     * model the next start of the app.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Both directories sit under the per-test folder, so whatever is written through these
        // properties cannot reach another test.
        System.setProperty("carmaintenance.cloud.dir", folder.newFolder("cloud").getPath());
        System.setProperty("firebase.auth.dir", folder.newFolder("auth").getPath());
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.resetApp();
        // syncPaused is static, so it survives from one test to the next in the same JVM unless it
        // is cleared here.
        MainActivity.syncPaused = false;
    }

    @After
    public void tearDown() {
        // Clearing the properties keeps later code from pointing at folders that TemporaryFolder
        // has already deleted.
        System.clearProperty("carmaintenance.cloud.dir");
        System.clearProperty("firebase.auth.dir");
    }

    private static void idle() {
        AppTestSupport.idle();
    }

    /** A car with a service, two parts (the first deleted, the second with a photo), a reminder and a refuel. */
    private void seedDatabase() throws IOException {
        // The handler is closed before the app starts, so MainActivity opens its own connection to
        // the seeded file.
        DataHandler h = new DataHandler(app);
        h.open();
        h.insertSettingShop();
        h.insertSettingSelectedCarOne();
        h.updateRateDialogSetting(0);
        h.createEntryCar("Skoda", "Octavia", "III", 2015, "CJZA", 120000, "1.2", 0, 0, "", 105, 0, 0,
                "Garage", "555", "Main St", null, null, "", null);
        h.updateFuelTankCap(1, 50, false);
        h.updateFuelLoggerState(1, 1);
        h.createEntryOil("Castrol", "5W-30", 40, "MANN", 10, "01.02.2024", 110000, 15000, 1);
        h.createEntryPart("Old", 1, "", "", 0, 0, 100000, 0, "01.01.2023", null, "", 0, 1);
        // The 7 given to Brake pads matches the Part-7.jpg name that partPhoto uses, and the
        // upload and removal tests expect that photo to travel with this part.
        h.createEntryPart("Brake pads", 1, "BP-1", "Shop", 50, 20, 100000, 0, "01.01.2024", null, "", 7, 1);
        // Once Old is deleted, row 1 is missing and Brake pads stays at row 2, which the first
        // upload test checks by expecting recycler_items/id1 to be absent.
        h.deletePart("1");
        h.createEntryReminders(1, "Inspection", "01.06.2030", "", 1, 0);
        h.insertFuelRecord("40", "01.03.2024", "10:00", "1.5", "Station", 115000, 0, 0, 1);
        h.insertOdometerRecord(115000, "01.03.2024", "10:00", 80, -1, 1);
        // Links refuel 1 and odometer record 1 in both directions; the upload and restore tests
        // read row 1 back from each side of that link.
        h.updateFuelLoggerLink("1", 1);
        h.updateOdometerLink("1", 1);
        h.close();
        // The photo only has to exist: its three bytes are never compared, only whether a copy is
        // there.
        File photo = partPhoto();
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
    }

    private File partPhoto() {
        // Seeding, deletion and restore all check this same path, so it has to stay in step with
        // the part photo directory that the app uses.
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CarMaintenance/PartImages/Part-7.jpg");
    }

    /** Premium comes from the billing stand-in; the first start stores it, the second opens with it. */
    private MainActivity startPremium() {
        AppTestSupport.ownPremium();
        // The first start stores premium, and its activity is then torn down completely.
        ActivityController<MainActivity> first = AppTestSupport.startMain();
        assertTrue(MainActivity.premium);
        first.pause().stop().destroy();
        // A fresh activity then reads the stored premium at start-up; main keeps its controller so
        // that a test can destroy it later.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main.get();
    }

    private FragmentSync openSync(MainActivity activity) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Selects the drawer item directly; when premium is missing no sync fragment is added, and
        // the lookup returns null, which withoutPremiumTheSyncItemStaysLocked relies on.
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_cloud_sync));
        idle();
        return (FragmentSync) activity.getSupportFragmentManager().findFragmentByTag("fragment_sync");
    }

    /**
     * The button id decides between creating the account and signing into it; every call uses the
     * same email, so an account created with secret1 can be signed into again later.
     */
    private void signIn(FragmentSync fragment, String password, int button) {
        ((EditText) fragment.rootView.findViewById(R.id.input_sync_email)).setText("ann@example.com");
        ((EditText) fragment.rootView.findViewById(R.id.input_sync_password)).setText(password);
        // Sign-in is synchronous in these tests, so after idle the user, userId and visible layout
        // already show the result.
        fragment.rootView.findViewById(button).performClick();
        idle();
    }

    /** Runs the intents sent to SyncController, as Android would, in one service instance. */
    private void runStartedServices() {
        // Idling first lets queued main-thread work post its startService calls before the queue
        // is drained.
        idle();
        Intent intent;
        // The queue is read until it is empty, so intents started while an earlier one is handled
        // are run by the same loop, in order.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(SyncController.class.getName(), intent.getComponent().getClassName());
            if (service == null)
                service = Robolectric.buildService(SyncController.class, intent).create().get();
            // Every intent goes to the one instance with start id 1, as though Android had
            // delivered it.
            service.onStartCommand(intent, 0, 1);
            // Every action except stop_service has to leave the service in the foreground with a
            // notification.
            if (!"stop_service".equals(intent.getStringExtra("action")))
                assertNotNull(shadowOf(service).getLastForegroundNotification());
        }
        idle();
    }

    /** A premium user with the seeded data, signed in with a new account, whose monitor has run. */
    private MainActivity signedInWithUpload() throws IOException {
        seedDatabase();
        MainActivity activity = startPremium();
        FragmentSync fragment = openSync(activity);
        signIn(fragment, "secret1", R.id.button_sync_create_account);
        runStartedServices();
        return activity;
    }

    private JSONObject cloud(String tableAndId) throws IOException {
        // tableAndId takes the form table/id<row>, for example car/id1; the result is null when no
        // document exists, which the deletion checks depend on.
        return CloudStore.getInstance().getDocument("users/" + MainActivity.userId + "/" + tableAndId);
    }

    @Test
    public void signInRefusesWrongPasswordAndAcceptsRightOne() throws Exception {
        MainActivity activity = startPremium();
        FragmentSync fragment = openSync(activity);
        signIn(fragment, "secret1", R.id.button_sync_create_account);
        // Signing out and then clearing the started services removes the monitor intent that
        // account creation queued, so that later null and next-service checks see only the two
        // sign-ins below.
        fragment.rootView.findViewById(R.id.button_sync_sign_out).performClick();
        idle();
        shadowOf(app).clearStartedServices();

        // A wrong password must leave no user, no userId and the sign-in layout on screen, and
        // must start no service.
        signIn(fragment, "wrong", R.id.button_sync_sign_in);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(MainActivity.userId);
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.layout_sync_sign_in).getVisibility());
        assertNull(shadowOf(app).getNextStartedService());

        signIn(fragment, "secret1", R.id.button_sync_sign_in);
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), MainActivity.userId);
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.layout_sync_account).getVisibility());
        assertTrue(((TextView) fragment.rootView.findViewById(R.id.text_sync_user)).getText().toString().contains("ann@example.com"));
        // The right password starts exactly one monitor_database intent, and the progress dialog
        // stays open until the sync reports back.
        Intent monitor = shadowOf(app).getNextStartedService();
        assertEquals("monitor_database", monitor.getStringExtra("action"));
        assertTrue(fragment.progressDialog.isShowing());
    }

    @Test
    public void firstSignInUploadsTheWholeDatabase() throws Exception {
        MainActivity activity = signedInWithUpload();
        assertEquals("Skoda", cloud("car/id1").getString(DataHandler.KEY_CAR_MANUFACTURER));
        assertEquals(50, cloud("car/id1").getInt(DataHandler.KEY_TANK_CAPACITY));
        assertEquals("Castrol", cloud("oil/id1").getString(DataHandler.KEY_OIL_BRAND));
        assertEquals("Brake pads", cloud("recycler_items/id2").getString(DataHandler.KEY_PART_NAME));
        assertNull(cloud("recycler_items/id1"));
        assertEquals("Inspection", cloud("reminders/id1").getString(DataHandler.KEY_REMINDER_EVENT_NAME));
        assertEquals("40", cloud("fuel_logger/id1").getString(DataHandler.KEY_FUEL_QUANTITY));
        // The 1 is the fuel logger row that seedDatabase linked to odometer record 1.
        assertEquals(1, cloud("odometer/id1").getInt(DataHandler.KEY_FUEL_LOGGER_ROW));
        // getFile copies the stored image into a local file and returns whether one existed.
        assertTrue(CloudStore.getInstance().getFile("users/" + MainActivity.userId + "/images/PartImages/Part-7.jpg",
                new File(folder.getRoot(), "copy.jpg")));
        // The broadcast reached MainActivity, whose refreshViewsSync closed the progress dialog.
        FragmentSync fragment = (FragmentSync) activity.getSupportFragmentManager().findFragmentByTag("fragment_sync");
        assertFalse(fragment.progressDialog.isShowing());
    }

    @Test
    public void mileagePartAndRefuelReachTheCloud() throws Exception {
        MainActivity activity = signedInWithUpload();

        // Mileage through the drawer header's update dialog.
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // The header dialog saves mileage and fuel level; because seedDatabase created odometer
        // id1, this new reading becomes odometer/id2.
        navigationView.getHeaderView(0).findViewById(R.id.nav_drawer_button_update).performClick();
        Dialog mileageDialog = ShadowDialog.getLatestDialog();
        ((EditText) mileageDialog.findViewById(R.id.dialog_update_mileage_input)).setText("121000");
        ((EditText) mileageDialog.findViewById(R.id.dialog_update_fuel_level_input)).setText("70");
        mileageDialog.findViewById(R.id.dialog_update_mileage_button_save).performClick();
        // Each user action queues its own sync intent, so the services are run after every step
        // and not only once at the end.
        runStartedServices();
        assertEquals(121000, cloud("car/id1").getInt(DataHandler.KEY_CAR_MILEAGE));
        assertEquals(70, cloud("odometer/id2").getInt(DataHandler.KEY_FUEL_LEVEL));

        // A new part through AddEditPartActivity.
        AddEditPartActivity partActivity = Robolectric.buildActivity(AddEditPartActivity.class).setup().get();
        ((EditText) partActivity.findViewById(R.id.part_input_name)).setText("Oil filter");
        ((EditText) partActivity.findViewById(R.id.part_input_milestone)).setText("120500");
        ((EditText) partActivity.findViewById(R.id.part_input_date)).setText("02.03.2024");
        // Rows 1 and 2 were used when seeding, even though row 1 was deleted, so the new part
        // becomes recycler_items/id3.
        partActivity.findViewById(R.id.button_add_part_save).performClick();
        runStartedServices();
        assertEquals("Oil filter", cloud("recycler_items/id3").getString(DataHandler.KEY_PART_NAME));

        // A refuel on the fuel screen.
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_fuel));
        idle();
        View fuel = activity.getSupportFragmentManager().findFragmentByTag("fragment_fuel").getView();
        ((EditText) fuel.findViewById(R.id.inputTextAddRecord)).setText("30");
        ((EditText) fuel.findViewById(R.id.inputTextCarMileage)).setText("121500");
        ((EditText) fuel.findViewById(R.id.inputTextFuelLevel)).setText("90");
        ((EditText) fuel.findViewById(R.id.inputTextAddPrice)).setText("1.6");
        ((EditText) fuel.findViewById(R.id.inputTextGasStation)).setText("Shell");
        fuel.findViewById(R.id.add_fuel_record).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runStartedServices();
        assertEquals("Shell", cloud("fuel_logger/id2").getString(DataHandler.KEY_FUEL_GAS_STATION));
        // The refuel adds fuel_logger/id2 and odometer/id3 linked to it, and its mileage of 121500
        // replaces the 121000 set above on the car.
        assertEquals(2, cloud("odometer/id3").getInt(DataHandler.KEY_FUEL_LOGGER_ROW));
        assertEquals(121500, cloud("car/id1").getInt(DataHandler.KEY_CAR_MILEAGE));
    }

    @Test
    public void removedPartLeavesTheCloud() throws Exception {
        MainActivity activity = signedInWithUpload();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_parts));
        idle();
        View parts = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        // The engine parts card opens the list that holds Brake pads, the only part left.
        parts.findViewById(R.id.card_engine_parts_change).performClick();
        idle();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.RecyclerViewParts);
        // A RecyclerView has no view holders until it has been measured and laid out, and
        // Robolectric does neither here, so the lookup below would return null without these two
        // calls.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // A long click on the only row asks whether to delete it, and the positive button
        // confirms.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runStartedServices();
        assertNull(cloud("recycler_items/id2"));
        // Removing the part also deletes its photo in the cloud, while the car document stays.
        assertFalse(CloudStore.getInstance().getFile("users/" + MainActivity.userId + "/images/PartImages/Part-7.jpg",
                new File(folder.getRoot(), "copy.jpg")));
        assertNotNull(cloud("car/id1"));
    }

    @Test
    public void freshInstallSignsInAndGetsTheDataBack() throws Exception {
        MainActivity old = signedInWithUpload();
        // Kept so that the later sign-in can be shown to reach the same account and therefore the
        // same cloud path.
        String userId = MainActivity.userId;
        // A fresh install: no database, no photos, no session, no process state.
        old.getSupportFragmentManager().findFragmentByTag("fragment_sync").getView()
                .findViewById(R.id.button_sync_sign_out).performClick();
        idle();
        shadowOf(app).clearStartedServices();
        service = null;
        // The database, the part photo and static state are wiped; premium is owned again after
        // the reset so that the new start can offer the restore.
        app.deleteDatabase("CarMaintenanceDb");
        assertTrue(partPhoto().delete());
        AppTestSupport.resetApp();
        AppTestSupport.ownPremium();

        // The first start finds no car and leads to WelcomeActivity, whose restore button
        // opens MainActivity on the sync screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.button_welcome_restore).performClick();
        Intent restore = shadowOf(welcome).getNextStartedActivity();
        // The restore button sets first_start_sync, which makes MainActivity open on the sync
        // screen.
        assertTrue(restore.getBooleanExtra("first_start_sync", false));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, restore).setup().get();
        idle();
        FragmentSync fragment = (FragmentSync) activity.getSupportFragmentManager().findFragmentByTag("fragment_sync");
        signIn(fragment, "secret1", R.id.button_sync_sign_in);
        // The same email and password give the same uid, so the data under the old users/<uid>
        // path is found.
        assertEquals(userId, MainActivity.userId);
        runStartedServices();

        DataHandler h = new DataHandler(app);
        h.open();
        Cursor car = h.getCarData(1);
        assertTrue(car.moveToFirst());
        assertEquals("Octavia", car.getString(car.getColumnIndexOrThrow(DataHandler.KEY_CAR_MODEL)));
        car.close();
        // readRows returns one entry per cursor row, so these sizes count the restored rows for
        // each table.
        assertEquals(1, SyncController.readRows(h.populateOilDialog(false, false, 1)).size());
        assertEquals("Brake pads", SyncController.readRows(h.getPartByRowId(2)).get(0).getString(DataHandler.KEY_PART_NAME));
        assertEquals(1, SyncController.readRows(h.getAllReminders(false, 0)).size());
        // The fuel record still points at odometer row 1, so the link survives the round trip.
        assertEquals(1, SyncController.readRows(h.getFuelRecordByRowId(1)).get(0).getInt(DataHandler.KEY_ODOMETER_ROW));
        assertEquals(1, SyncController.readRows(h.getOdometerRecordsByCar(1, false)).size());
        h.close();
        assertTrue(partPhoto().isFile());
        // The broadcast closed the progress dialog, and the first-start sync restarted MainActivity.
        assertFalse(fragment.progressDialog.isShowing());
        // After the restore the first-start flag is cleared and MainActivity starts itself again.
        assertFalse(MainActivity.firstStartSync);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartKeepsWhatWasMadeWhileSignedIn() throws Exception {
        MainActivity activity = signedInWithUpload();
        // An oil record from its card on the services screen.
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_service));
        idle();
        activity.findViewById(R.id.card_service_oil).performClick();
        idle();
        // The first entry of the oil card's list dialog opens the form in which the oil change is
        // entered.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        idle();
        Dialog oil = ShadowDialog.getLatestDialog();
        ((EditText) oil.findViewById(R.id.service_input_km)).setText("119000");
        oil.findViewById(R.id.service_button_save).performClick();
        // A reminder in AddEditRemindersActivity.
        AddEditRemindersActivity reminder = Robolectric.buildActivity(AddEditRemindersActivity.class).setup().get();
        ((EditText) reminder.findViewById(R.id.reminder_input_name)).setText("Tyres");
        ((EditText) reminder.findViewById(R.id.reminder_input_date)).setText(AppTestSupport.date(30));
        reminder.findViewById(R.id.button_add_reminder_save).performClick();
        runStartedServices();

        // The next start: onDestroy stops the service, and the new MainActivity monitors again.
        main.pause().stop().destroy();
        runStartedServices();
        service = null;
        // The new MainActivity starts the monitor again, and that run must keep the oil record and
        // the reminder made while signed in, so each table ends with 2 rows locally and an id2 in
        // the cloud.
        Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices();

        DataHandler h = new DataHandler(app);
        h.open();
        assertEquals(2, SyncController.readRows(h.populateOilDialog(false, false, 1)).size());
        assertEquals(2, SyncController.readRows(h.getAllReminders(false, 0)).size());
        h.close();
        assertEquals(119000, cloud("oil/id2").getInt(DataHandler.KEY_OIL_CHANGE_KM));
        assertEquals("Tyres", cloud("reminders/id2").getString(DataHandler.KEY_REMINDER_EVENT_NAME));
    }

    @Test
    public void signInAfterAnInAppPurchaseStartsTheSync() throws Exception {
        seedDatabase();
        // One subscription product is offered, and completeTestPurchaseFlow finishes the purchase
        // without a billing screen.
        BillingClient.setTestProducts(Collections.singletonList(
                new ProductDetails("premium_sub_three", BillingClient.ProductType.SUBS, "€2.99")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_shop));
        idle();
        activity.findViewById(R.id.button_premium).performClick();
        BillingClient.completeTestPurchaseFlow();
        idle();
        assertTrue(MainActivity.premium);

        FragmentSync fragment = openSync(activity);
        signIn(fragment, "secret1", R.id.button_sync_create_account);
        // The account is created only after the purchase, and it still has to receive the whole
        // seeded database.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), MainActivity.userId);
        runStartedServices();
        assertEquals("Skoda", cloud("car/id1").getString(DataHandler.KEY_CAR_MANUFACTURER));
        assertFalse(fragment.progressDialog.isShowing());
    }

    /** The dark theme's progress dialog, drawn: its text must read clearly on its background. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void darkProgressDialogTextReadsOnItsBackground() throws Exception {
        FragmentSync fragment = openSync(startPremium());
        signIn(fragment, "secret1", R.id.button_sync_create_account);
        View decor = fragment.progressDialog.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the dialog has to be showing
        // already, which the synchronous sign-in ensures.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The background is the colour that most pixels have.
        Map<Integer, Integer> counts = new HashMap<>();
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                counts.merge(bitmap.getPixel(x, y), 1, Integer::sum);
        // The colour with the highest pixel count is taken as the background, for example the fill
        // that covers most of the dialog around the short message.
        int background = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
        int text = ((TextView) decor.findViewById(android.R.id.message)).getCurrentTextColor();
        // 4.5 is the lowest contrast ratio between text and background that the test accepts.
        assertTrue(ColorUtils.calculateContrast(text, background) >= 4.5);
    }

    @Test
    public void signOutStopsTheService() throws Exception {
        MainActivity activity = signedInWithUpload();
        FragmentSync fragment = (FragmentSync) activity.getSupportFragmentManager().findFragmentByTag("fragment_sync");
        // Sign-out queues stop_service, and the service then has to stop itself.
        fragment.rootView.findViewById(R.id.button_sync_sign_out).performClick();
        runStartedServices();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(MainActivity.userId);
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.layout_sync_sign_in).getVisibility());
    }

    @Test
    public void withoutPremiumTheSyncItemStaysLocked() throws Exception {
        seedDatabase();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Without premium no sync fragment appears, and a dialog is shown in its place.
        assertNull(openSync(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void carIdIsReadAsIntAsStringAndWithIdPrefix() throws Exception {
        // The service built during setup stays in place, so later start ids 2, 3 and 4 follow the
        // 1 that runStartedServices used.
        signedInWithUpload();
        DataHandler h = new DataHandler(app);
        h.open();
        h.updateCarMileage(130000, 1);
        h.close();
        // The local mileage changes first, because the service reads the value from the database
        // and not from the intent.
        Intent asInt = new Intent(app, SyncController.class).putExtra("action", "update_car_mileage")
                .putExtra("carId", 1).putExtra("userId", MainActivity.userId);
        service.onStartCommand(asInt, 0, 2);
        assertEquals(130000, cloud("car/id1").getInt(DataHandler.KEY_CAR_MILEAGE));

        h.open();
        h.updateFuelTankCap(1, 60, false);
        h.close();
        // Here carId is the string "1" instead of an int, and it has to reach the same car.
        Intent asString = new Intent(app, SyncController.class).putExtra("action", "update_tank_capacity")
                .putExtra("carId", "1").putExtra("userId", MainActivity.userId);
        service.onStartCommand(asString, 0, 3);
        assertEquals(60, cloud("car/id1").getInt(DataHandler.KEY_TANK_CAPACITY));

        // With the id prefix, "id1" removes the car together with its oil and fuel logger
        // documents.
        Intent removeCar = new Intent(app, SyncController.class).putExtra("action", "remove_car")
                .putExtra("carId", "id1").putExtra("userId", MainActivity.userId);
        service.onStartCommand(removeCar, 0, 4);
        assertNull(cloud("car/id1"));
        assertNull(cloud("oil/id1"));
        assertNull(cloud("fuel_logger/id1"));
    }

    @Test
    public void uploadAfterBackupImportDropsWhatTheCloudHeldBefore() throws Exception {
        signedInWithUpload();
        DataHandler h = new DataHandler(app);
        h.open();
        h.deletePart("2");
        h.close();
        // With hasPrevious set, cloud documents that no longer exist locally are dropped, so part
        // 2, deleted above, leaves the cloud while the car stays.
        Intent upload = new Intent(app, SyncController.class).putExtra("action", "upload_entire_database")
                .putExtra("userId", MainActivity.userId).putExtra("hasPrevious", true);
        service.onStartCommand(upload, 0, 2);
        assertNull(cloud("recycler_items/id2"));
        assertEquals("Skoda", cloud("car/id1").getString(DataHandler.KEY_CAR_MANUFACTURER));
    }
}
