/*
 * Robolectric tests that drive the fuel screen of MainActivity through its views: each test resets
 * the app, adds a car, opens the fuel fragment from the drawer, types into fields and clicks
 * buttons, then checks field errors, stored rows read through DataHandler, graph series and the
 * drawer header. The helpers share the main and root fields that openFuel sets, so type, error and
 * click work only after openFuel has run. A refuel is stored only after this order of steps:
 * logger switch on, tank capacity set, fields filled, add clicked, confirmation dialog accepted.
 * Premium tests also drain the queue of started services to see which sync actions the screen
 * asked for.
 */
package com.galrovel.carmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.Series;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FuelTest {

    /**
     * The activity from the latest openFuel; each call replaces it, and the header asserts read
     * its headerView.
     */
    private MainActivity main;
    /**
     * View of the fragment tagged "fragment_fuel", reassigned by every openFuel so later lookups
     * act on the newest fragment.
     */
    private View root;

    @Before
    public void setUp() {
        // Runs before every test; each test then adds its own car, and every query here reads car
        // id 1, the first car added.
        AppTestSupport.resetApp();
    }

    /** Starts the app and opens Fuel from the drawer. */
    private void openFuel() {
        main = AppTestSupport.startMain().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The selection handler is called directly with the menu item, the same path a tap in the
        // drawer takes.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_fuel));
        // The fragment transaction must run before the tag lookup below, or findFragmentByTag
        // returns null and getView throws.
        AppTestSupport.idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("fragment_fuel");
        root = fragment.getView();
    }

    /**
     * Looks the field up inside the fuel fragment rather than the activity, so it needs openFuel
     * first.
     */
    private void type(int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Returns the error text that validation placed on the field, or null when none was set.
     */
    private CharSequence error(int id) {
        return ((EditText) root.findViewById(id)).getError();
    }

    /**
     * Idling after the click lets posted work such as dialogs and fragment refreshes run before
     * the caller asserts.
     */
    private void click(int id) {
        root.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    /**
     * Accepts the most recent dialog; the cast requires it to be an androidx AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    /**
     * All five fields are set on every call, so a refused attempt's values never leak into the
     * next one.
     */
    private void fillRefuel(String quantity, String price, String mileage, String level, String station) {
        type(R.id.inputTextAddRecord, quantity);
        type(R.id.inputTextAddPrice, price);
        type(R.id.inputTextCarMileage, mileage);
        type(R.id.inputTextFuelLevel, level);
        type(R.id.inputTextGasStation, station);
    }

    /** Logger on, a 50 l tank, and one refuel of 40 l at 1.5 (120500 km, 90 %). */
    private void loggerWithOneRefuel() {
        // Needs a car already added; afterwards one fuel row and one odometer row exist, the
        // refuel totalling 40 × 1.5 = 60.
        openFuel();
        click(R.id.switch_fuel_log);
        type(R.id.inputTextTankCap, "50");
        click(R.id.set_tank_cap);
        fillRefuel("40", "1.5", "120500", "90", "Shell");
        click(R.id.add_fuel_record);
        confirm();
    }

    /**
     * Formats the resource with the given arguments so asserts compare the exact message the app
     * shows.
     */
    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Opens and closes its own DataHandler on every call; the flag picks the odometer query or the
     * fuel query, both for car id 1.
     */
    private static int count(boolean odometer) {
        DataHandler dataHandler = new DataHandler(RuntimeEnvironment.getApplication());
        dataHandler.open();
        Cursor cursor = odometer ? dataHandler.getOdometerRecordsByCar(1, false) : dataHandler.getFuelRecordsByCar(false, false, 1);
        int count = cursor.getCount();
        cursor.close();
        dataHandler.close();
        return count;
    }

    /**
     * The cursor is returned already moved to its first row and is left open for the caller to
     * read.
     */
    private static Cursor car() {
        DataHandler dataHandler = new DataHandler(RuntimeEnvironment.getApplication());
        dataHandler.open();
        Cursor cursor = dataHandler.getFuelLoggerStateAndCap(1);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Series are indexed in the order the graph holds them; 0 and 1 are used below.
     */
    private static double highestY(GraphView graph, int series) {
        return ((Series<?>) graph.getSeries().get(series)).getHighestValueY();
    }

    /**
     * Owns premium through the billing stand-in and signs in through the auth stand-in; a first
     * run of the app stores premium, so the next start watches the signed-in user.
     */
    private static void premiumUser() {
        AppTestSupport.addCar("Dacia", "Logan", 2015, 120000);
        AppTestSupport.ownPremium();
        // Running the whole lifecycle once lets the first start store premium before any sign-in
        // exists.
        AppTestSupport.startMain().pause().stop().destroy();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("driver@example.com", "secret12");
    }

    /** The sync actions started since the last call, each checked for the signed-in user. */
    private static List<String> syncActions() {
        // Each call empties the queue of started services, so calling it and ignoring the result
        // discards earlier actions.
        List<String> actions = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Every started service must be SyncController and carry the current
            // MainActivity.userId, or the test fails here.
            assertEquals(SyncController.class.getName(), intent.getComponent().getClassName());
            assertEquals(MainActivity.userId, intent.getStringExtra("userId"));
            actions.add(intent.getStringExtra("action"));
        }
        return actions;
    }

    /**
     * The started activity is not launched automatically; it is built from the captured intent so
     * its extras reach FuelHistoryActivity.
     */
    private FuelHistoryActivity openHistory() {
        click(R.id.button_view_history);
        Intent intent = shadowOf(main).getNextStartedActivity();
        FuelHistoryActivity history = Robolectric.buildActivity(FuelHistoryActivity.class, intent).setup().get();
        AppTestSupport.idle();
        return history;
    }

    @Test
    public void switchTheLoggerOnShowsTheFuelLevelInTheDrawerAndOffHidesIt() {
        AppTestSupport.addCar("Dacia", "Logan", 2015, 120000);
        openFuel();
        assertFalse(root.findViewById(R.id.inputTextAddRecord).isEnabled());

        click(R.id.switch_fuel_log);
        Cursor car = car();
        assertEquals(1, car.getInt(car.getColumnIndexOrThrow("fuel_logger_state")));
        assertTrue(root.findViewById(R.id.inputTextAddRecord).isEnabled());
        assertEquals(View.VISIBLE, main.headerView.findViewById(R.id.nav_layout_fuel_level).getVisibility());

        click(R.id.switch_fuel_log);
        car = car();
        assertEquals(0, car.getInt(car.getColumnIndexOrThrow("fuel_logger_state")));
        assertFalse(root.findViewById(R.id.inputTextAddRecord).isEnabled());
        assertEquals(View.GONE, main.headerView.findViewById(R.id.nav_layout_fuel_level).getVisibility());
    }

    @Test
    public void tankCapacitiesOfAnLpgCarAndAnLpgRefuelKeepThePetrolLevel() {
        // The extra argument gives a car for which the secondary tank-capacity row is shown.
        AppTestSupport.addCar("Dacia", "Logan", 2015, 120000, 1);
        openFuel();
        click(R.id.switch_fuel_log);
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_tank_cap_secondary).getVisibility());
        type(R.id.inputTextTankCap, "50");
        click(R.id.set_tank_cap);
        type(R.id.inputTextTankCapSec, "60");
        click(R.id.set_tank_cap_sec);
        Cursor car = car();
        // Each capacity button stores only its own field: 50 in tank_cap and 60 in tank_cap_sec.
        assertEquals(50, car.getInt(car.getColumnIndexOrThrow("tank_cap")));
        assertEquals(60, car.getInt(car.getColumnIndexOrThrow("tank_cap_sec")));

        // The LPG button is checked: 55 fits the 60 l LPG tank though not the 50 l petrol tank.
        fillRefuel("55", "0.8", "121000", "80", "Shell");
        click(R.id.add_fuel_record);
        confirm();
        DataHandler dataHandler = new DataHandler(main);
        dataHandler.open();
        Cursor levels = dataHandler.getFuelLevelByCar(1);
        levels.moveToFirst();
        // Only the LPG level takes the refuel's 80 %; the petrol level stays 0.
        assertEquals(0, levels.getInt(levels.getColumnIndexOrThrow("fuel_level")));
        assertEquals(80, levels.getInt(levels.getColumnIndexOrThrow("fuel_level_second")));
        dataHandler.close();

        // The capacities come back when the screen opens again.
        openFuel();
        // Reopening builds a new fragment, so the value comes from storage and not from the old
        // view.
        assertEquals("60", ((EditText) root.findViewById(R.id.inputTextTankCapSec)).getText().toString());
    }

    @Test
    public void calculateTheCost() {
        AppTestSupport.addCar("Dacia", "Logan", 2015, 120000);
        openFuel();
        click(R.id.switch_fuel_log);
        type(R.id.inputTextAddRecord, "40");
        type(R.id.inputTextAddPrice, "1.85");
        click(R.id.button_calculate_cost);
        // 40 × 1.85 = 74.00; startsWith is used because more text follows the amount.
        assertTrue(((TextView) root.findViewById(R.id.cost_result)).getText().toString().startsWith("74.00 "));

        // A comma decimal, which the parser refuses, shows no cost.
        type(R.id.inputTextAddPrice, "1,85");
        click(R.id.button_calculate_cost);
        // On a refused price the result falls back to the hint text.
        assertEquals(string(R.string.hint_cost), ((TextView) root.findViewById(R.id.cost_result)).getText().toString());
    }

    @Test
    public void twoRefuelsMoveTheMileageTheOdometerRowsAndTheGraphs() {
        AppTestSupport.addCar("Dacia", "Logan", 2015, 120000);
        loggerWithOneRefuel();
        fillRefuel("20", "1.5", "121000", "60", "Shell");
        click(R.id.add_fuel_record);
        confirm();

        // The second refuel's odometer value becomes the app-wide mileage.
        assertEquals(121000, MainActivity.mileage);
        // Each refuel stores one fuel row and one odometer row, hence two of each.
        assertEquals(2, count(false));
        assertEquals(2, count(true));
        GraphView refuels = root.findViewById(R.id.graph_fuel);
        assertEquals(View.VISIBLE, refuels.getVisibility());
        assertEquals(60, highestY(refuels, 0), 0);      // today's sum: 40 + 20
        GraphView consumption = root.findViewById(R.id.graph_fuel_consumption);
        // The first consumption series peaks at the latest reading, 121000.
        assertEquals(121000, highestY(consumption, 0), 0);
        // The header shows the latest refuel's level, 60.
        assertEquals("60%", ((TextView) main.headerView.findViewById(R.id.nav_drawer_fuel_level)).getText().toString());
    }

    @Test
    public void refuelsAreRefusedWithTheCodesMessages() {
        // Each step fills the fields that earlier checks need, so exactly one check fails per
        // attempt.
        AppTestSupport.addCar("Dacia", "Logan", 2015, 120000);
        openFuel();
        click(R.id.switch_fuel_log);
        fillRefuel("40", "1.5", "120500", "90", "Shell");
        click(R.id.add_fuel_record);
        // A missing tank capacity is reported before any other field is checked.
        assertEquals(string(R.string.error_empty_tank_cap), error(R.id.inputTextTankCap));

        type(R.id.inputTextTankCap, "50");
        click(R.id.set_tank_cap);
        type(R.id.inputTextAddRecord, "55");
        click(R.id.add_fuel_record);
        // 55 l exceeds the 50 l capacity just set.
        assertEquals(string(R.string.error_tank_cap), error(R.id.inputTextAddRecord));

        fillRefuel("40", "1.5", "120500", "90", "");
        click(R.id.add_fuel_record);
        assertEquals(string(R.string.error_empty_gas_station), error(R.id.inputTextGasStation));

        fillRefuel("40", "1.5", "119999", "90", "Shell");
        click(R.id.add_fuel_record);
        // A reading below the current 120000 is refused, with the current value placed in the
        // message.
        assertEquals(string(R.string.message_error_odometer_update, "120000"), error(R.id.inputTextCarMileage));

        // Both a value below and one above the accepted range get the same message.
        for (String level : new String[]{"4", "101"}) {
            fillRefuel("40", "1.5", "120500", level, "Shell");
            click(R.id.add_fuel_record);
            assertEquals(string(R.string.error_valid_percent), error(R.id.inputTextFuelLevel));
        }

        // Comma decimals are refused for the amount and for the price, each with its own message.
        fillRefuel("40,5", "1.5", "120500", "90", "Shell");
        click(R.id.add_fuel_record);
        assertEquals(string(R.string.error_amount), error(R.id.inputTextAddRecord));
        fillRefuel("40", "1,5", "120500", "90", "Shell");
        click(R.id.add_fuel_record);
        assertEquals(string(R.string.error_price), error(R.id.inputTextAddPrice));
        // After all the refusals nothing was stored in either table.
        assertEquals(0, count(false));
        assertEquals(0, count(true));
    }

    @Test
    public void consumptionGraphMapsTheLevelOntoTheOdometerAxis() {
        AppTestSupport.addCar("Dacia", "Logan", 2015, 120000);
        loggerWithOneRefuel();
        GraphView consumption = root.findViewById(R.id.graph_fuel_consumption);
        // Axis 120000..121000 from the 120500 reading; 90 % on the refuel day is 120000 + 900.
        assertEquals(120000, consumption.getViewport().getMinY(false), 0);
        assertEquals(121000, consumption.getViewport().getMaxY(false), 0);
        // Series 0 holds the odometer reading itself.
        assertEquals(120500, highestY(consumption, 0), 0);
        // Series 1 is the level mapped onto the axis: 0.9 × (121000 − 120000) = 900 above the
        // minimum.
        assertEquals(120900, highestY(consumption, 1), 0);
    }

    @Test
    public void premiumChangesOnTheFuelScreenStartTheSync() {
        premiumUser();
        loggerWithOneRefuel();
        List<String> actions = syncActions();
        // The sync actions only start when premium is set and a user is signed in.
        assertTrue(MainActivity.premium && MainActivity.userId != null);
        // contains is used, so neither the order nor any other action is checked.
        assertTrue(actions.contains("update_fuel_logger_state"));
        assertTrue(actions.contains("update_tank_capacity"));
        assertTrue(actions.contains("upload_fuel_logger_records"));
    }

    @Test
    public void refuelHistoryListsEditsAndDeletes() {
        premiumUser();
        loggerWithOneRefuel();
        FuelHistoryActivity history = openHistory();
        // Drops the actions from the setup so the later asserts see only those caused by the edit
        // and the delete.
        syncActions();
        RecyclerView list = history.findViewById(R.id.RecyclerViewFuelRecords);
        View item = list.getChildAt(0);
        assertTrue(((TextView) item.findViewById(R.id.item_fuel_price)).getText().toString().startsWith("1.50 "));
        // Total is quantity times price: 40 × 1.50 = 60.00.
        assertTrue(((TextView) item.findViewById(R.id.item_fuel_total)).getText().toString().startsWith("60.00 "));
        // The quantity is shown with two decimals and the unit.
        assertEquals("40.00 litres", ((TextView) item.findViewById(R.id.item_fuel_quantity)).getText().toString());

        item.performClick();
        AppTestSupport.idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("90", ((EditText) edit.findViewById(R.id.dialogInputTextEditFuelLevel)).getText().toString());
        ((EditText) edit.findViewById(R.id.dialogInputTextEditRecord)).setText("30");
        ((EditText) edit.findViewById(R.id.dialogInputTextEditFuelLevel)).setText("70");
        edit.findViewById(R.id.dialog_update_fuel_record).performClick();
        // Advances the looper clock five seconds so delayed work posted by Update runs before the
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(edit.isShowing());
        // 30 × 1.5 = 45.00 after the edit.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.item_fuel_total)).getText().toString().startsWith("45.00 "));
        DataHandler dataHandler = new DataHandler(history);
        dataHandler.open();
        Cursor levels = dataHandler.getFuelLevelByCar(1);
        levels.moveToFirst();
        // The edited level is written to the car's stored fuel level.
        assertEquals(70, levels.getInt(levels.getColumnIndexOrThrow("fuel_level")));
        dataHandler.close();
        // Equality here: the edit starts exactly one sync action.
        assertEquals(List.of("upload_fuel_logger_records"), syncActions());

        // A long press asks for confirmation, which confirm accepts.
        list.getChildAt(0).performLongClick();
        AppTestSupport.idle();
        confirm();
        assertEquals(0, count(false));
        assertEquals(0, count(true));      // its odometer row went too
        assertEquals(0, list.getAdapter().getItemCount());
        // The delete starts only the remove action.
        assertEquals(List.of("remove_fuel_record"), syncActions());
    }

    /** Presses Update in the refuel edit dialog; the snackbar's text, or null when none shows. */
    private static String update(Dialog edit) {
        // A snackbar still current is dismissed first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        edit.findViewById(R.id.dialog_update_fuel_record).performClick();
        // One second is enough for the snackbar to show; it is found inside the dialog's view
        // tree.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView snackbar = edit.findViewById(R.id.snackbar_text);
        return snackbar == null ? null : snackbar.getText().toString();
    }

    @Test
    public void refuelEditKeepsTheStoredUnitAndRefusesWhatDoesNotParse() {
        AppTestSupport.addCar("Dacia", "Logan", 2015, 120000);
        openFuel();
        click(R.id.switch_fuel_log);
        type(R.id.inputTextTankCap, "50");
        click(R.id.set_tank_cap);
        ((Spinner) root.findViewById(R.id.add_fuel_price_spinner)).setSelection(1);      // US gallons
        fillRefuel("10", "4.5", "120500", "90", "Shell");
        click(R.id.add_fuel_record);
        confirm();
        FuelHistoryActivity history = openHistory();
        ((RecyclerView) history.findViewById(R.id.RecyclerViewFuelRecords)).getChildAt(0).performClick();
        AppTestSupport.idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText price = edit.findViewById(R.id.dialogInputTextEditPrice);
        EditText mileage = edit.findViewById(R.id.dialogInputTextEditOdometer);

        // A comma decimal: Calculate shows no cost, Update stores nothing.
        price.setText("4,5");
        TextView cost = edit.findViewById(R.id.dialog_cost_result);
        // Whatever the cost field shows now is the baseline that Calculate must leave unchanged.
        String noCost = cost.getText().toString();
        edit.findViewById(R.id.dialog_button_calculate_cost).performClick();
        assertEquals(noCost, cost.getText().toString());
        // Update reports the price error in a snackbar rather than on the field.
        assertEquals(string(R.string.error_price), update(edit));
        price.setText("4.6");
        mileage.setText("");
        // Price is checked before mileage: with a good price the empty mileage is reported next.
        assertEquals(string(R.string.snackbar_invalid_mileage), update(edit));
        assertTrue(edit.isShowing());
        DataHandler dataHandler = new DataHandler(history);
        dataHandler.open();
        Cursor refuel = dataHandler.getFuelRecordsByCar(false, false, 1);
        refuel.moveToFirst();
        // Neither refused Update wrote anything; the stored price is still the original.
        assertEquals("4.5", refuel.getString(refuel.getColumnIndexOrThrow("fuel_price")));
        dataHandler.close();

        // Update with the unit spinner untouched keeps the stored unit.
        mileage.setText("120500");
        // The snackbar text is not needed this time; only the dialog closing and the stored row
        // matter.
        update(edit);
        assertFalse(edit.isShowing());
        dataHandler.open();
        refuel = dataHandler.getFuelRecordsByCar(false, false, 1);
        refuel.moveToFirst();
        assertEquals("4.6", refuel.getString(refuel.getColumnIndexOrThrow("fuel_price")));
        // 1 matches the spinner index chosen when the refuel was added.
        assertEquals(1, refuel.getInt(refuel.getColumnIndexOrThrow("fuel_measure")));
        dataHandler.close();
    }

    @Test
    public void consumptionHistoryEditsAndDeletesAReading() {
        premiumUser();
        loggerWithOneRefuel();
        FuelHistoryActivity history = openHistory();
        // Clears the actions from the setup, as in the refuel history test.
        syncActions();
        ((ViewPager) history.findViewById(R.id.fuel_history_viewpager)).setCurrentItem(1);
        AppTestSupport.idle();
        RecyclerView list = history.findViewById(R.id.RecyclerViewConsumptionRecords);
        View item = list.getChildAt(0);
        // The reading stored by the refuel appears with the unit.
        assertEquals("120500 km", ((TextView) item.findViewById(R.id.item_consumption_odometer_text)).getText().toString());

        item.performClick();
        AppTestSupport.idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialog_uc_mileage_input)).setText("120400");
        edit.findViewById(R.id.dialog_uc_button_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(edit.isShowing());
        assertEquals("120400 km", ((TextView) list.getChildAt(0).findViewById(R.id.item_consumption_odometer_text)).getText().toString());
        DataHandler dataHandler = new DataHandler(history);
        dataHandler.open();
        Cursor refuel = dataHandler.getFuelRecordsByCar(false, false, 1);
        refuel.moveToFirst();
        assertEquals(120400, refuel.getInt(refuel.getColumnIndexOrThrow("mileage")));     // the linked refuel follows
        dataHandler.close();
        // Editing a reading starts only the odometer upload.
        assertEquals(List.of("upload_odometer_records"), syncActions());

        list.getChildAt(0).performLongClick();
        AppTestSupport.idle();
        confirm();
        // Deleting the reading also removes its refuel, so both tables are empty.
        assertEquals(0, count(true));
        assertEquals(0, count(false));
        assertEquals(List.of("remove_odometer_record"), syncActions());
    }
}
