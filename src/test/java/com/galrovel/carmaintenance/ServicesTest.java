/*
 * Drives the services screen under Robolectric by tapping cards, picking entries in the dialogs
 * they open, filling fields and checking the texts that result. Each test starts from a reset app
 * with one car whose odometer reads 50000, and opens the screen through the drawer. The helpers
 * always act on the dialog shown most recently: cardOption taps a card and then pickItem chooses a
 * list entry, fill types numbers into EditTexts, and click presses a button. Each of these ends
 * with idle, so the next step sees the finished dialog. Stored rows are checked through
 * DataHandler. Records a test needs are seeded before openServices, so the screen reads them when
 * it starts.
 */
package com.galrovel.carmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 4: the service cards, the FAB's picker and the custom services, through ServiceFunctions. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Set only by openServices, so page, cardOption and the activity lookups need that call first.
     */
    private MainActivity activity;
    /**
     * Created here but not opened: every use opens it and closes it again, and count does the
     * closing.
     */
    private DataHandler db;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        // The only car, id 1 in every query below; 50000 is the mileage that "mark as serviced"
        // copies and the upper limit the air-filter test crosses with 50001.
        AppTestSupport.addCar("Skoda", "Octavia", 2015, 50000);
        db = new DataHandler(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        AppTestSupport.idle();
    }

    /** Starts the app and opens the services screen from the drawer. */
    private void openServices() {
        activity = AppTestSupport.startMain().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_service, 0);
        // Runs the queued main-looper work, so the fragment transaction has finished before page
        // looks for the tabs.
        idle();
    }

    private View page(Class<?> kind) {
        // Searches the child fragments of the "fragment_services" container and returns the view
        // of the first one of the requested class; tests select and idle a tab before asking for a
        // page other than the first.
        for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag("fragment_services").getChildFragmentManager().getFragments())
            if (kind.isInstance(f)) return f.getView();
        // Fails the test when no shown page has the requested class.
        throw new AssertionError(kind + " not shown");
    }

    private void pickItem(int position) {
        // Assumes the latest dialog is an AlertDialog with a list, which is what the card, the FAB
        // and the custom-service items open.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick runs the list's item listener for that position, the same as tapping
        // the row.
        shadowOf(dialog.getListView()).performItemClick(position);
        idle();
    }

    /** Taps a card and picks an option: 0 add, 1 history, 2 mark as serviced. */
    private void cardOption(View page, int card, int option) {
        page.findViewById(card).performClick();
        idle();
        pickItem(option);
    }

    /**
     * Takes id and value pairs: fill(km, 45000, interval, 10000) sets two fields, and a negative
     * value leaves its field empty, which is how -1 tests the mandatory check. An odd number of
     * arguments would throw on the index i + 1.
     */
    private Dialog fill(int... idsAndValues) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < idsAndValues.length; i += 2)
            ((EditText) dialog.findViewById(idsAndValues[i])).setText(idsAndValues[i + 1] < 0 ? "" : String.valueOf(idsAndValues[i + 1]));
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Closes both the cursor and db, so the caller opens db just before the query it hands in.
     */
    private int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        db.close();
        return n;
    }

    private void addOil(int km, int interval) {
        db.open();
        // Seeds an oil record for car 1 whose mileage and interval vary by test; the other values
        // are fixed and are later checked for being copied (brand in column 1).
        db.createEntryOil("Castrol", "5W30", 40, "MANN", 10, "1/15/24", km, interval, 1);
        db.close();
    }

    @Test
    public void oilAddedFromItsCardShowsLastAndNextChange() {
        openServices();
        View engine = page(FragmentServicesFirst.class);
        // Option 0 opens the add dialog for the oil card.
        cardOption(engine, R.id.card_service_oil, 0);
        Dialog dialog = fill(R.id.service_input_km, 45000, R.id.service_input_interval, 10000);
        click(dialog, R.id.service_button_save);

        // A valid save closes the dialog. The next change is 45000 + 10000 = 55000.
        assertFalse(dialog.isShowing());
        assertEquals("45000 km", text(engine, R.id.text_last_change_oil_km));
        assertEquals("55000 km", text(engine, R.id.text_next_change_oil_km));
    }

    @Test
    public void oilHistoryStepsThroughTwoRecordsAndEditsTheShownOne() {
        // Two records are seeded before the screen opens, so the history starts with both.
        addOil(30000, 10000);
        addOil(40000, 10000);
        openServices();
        View engine = page(FragmentServicesFirst.class);
        cardOption(engine, R.id.card_service_oil, 1);
        Dialog history = ShadowDialog.getLatestDialog();
        // The history starts at the newest record, 40000. Next steps back to 30000, and from the
        // oldest it wraps around to 40000 again.
        assertEquals("40000 km", text(history.getWindow().getDecorView(), R.id.history_km));
        click(history, R.id.history_button_next);
        assertEquals("30000 km", text(history.getWindow().getDecorView(), R.id.history_km));
        click(history, R.id.history_button_next);
        assertEquals("40000 km", text(history.getWindow().getDecorView(), R.id.history_km));

        // Edit closes the history and opens the input dialog for the shown record; only km is
        // changed here.
        click(history, R.id.history_button_edit);
        assertFalse(history.isShowing());
        Dialog edit = fill(R.id.service_input_km, 41000);
        click(edit, R.id.service_button_save);

        assertEquals("41000 km", text(engine, R.id.text_last_change_oil_km));
        db.open();
        // Still two rows after the edit, so saving an edit updated the 40000 record in place
        // instead of adding a third.
        assertEquals(2, count(db.populateOilDialog(false, false, 1)));
    }

    @Test
    public void oilMarkedAsServicedCopiesTheNewestAtTodayAndTheMileage() {
        addOil(40000, 10000);
        openServices();
        View engine = page(FragmentServicesFirst.class);
        // Option 2 asks for confirmation, and the positive button confirms.
        cardOption(engine, R.id.card_service_oil, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The new record takes the odometer (50000) and keeps the interval of the newest one
        // (10000), so the next change is 60000.
        assertEquals("50000 km", text(engine, R.id.text_last_change_oil_km));
        assertEquals("60000 km", text(engine, R.id.text_next_change_oil_km));
        db.open();
        // With true as the first flag, the first row is the newest, the copy just made.
        Cursor newest = db.populateOilDialog(true, false, 1);
        assertTrue(newest.moveToFirst());
        assertEquals("Castrol", newest.getString(1));
        // The date in column 6 is today in the format AppUtilities gives for Locale.US, not the
        // seeded date.
        assertEquals(new AppUtilities().getDateAndTime(false, java.util.Locale.US), newest.getString(6));
        newest.close();
        db.close();
    }

    @Test
    public void fabPickerAddsOilToTheEngineCard() {
        openServices();
        // The FAB opens a picker of service kinds; position 1 leads to the oil dialog, as the
        // engine card's result shows.
        activity.findViewById(R.id.fab).performClick();
        idle();
        pickItem(1);
        Dialog dialog = fill(R.id.service_input_km, 48000, R.id.service_input_interval, 15000);
        click(dialog, R.id.service_button_save);

        // 48000 + 15000 = 63000.
        assertEquals("63000 km", text(page(FragmentServicesFirst.class), R.id.text_next_change_oil_km));
    }

    @Test
    public void batteryIsDateBasedAndShowsItsNextCheck() {
        openServices();
        // Tab 1 holds FragmentServicesSecond, the page with the battery card.
        activity.getTabLayout().getTabAt(1).select();
        idle();
        View other = page(FragmentServicesSecond.class);
        cardOption(other, R.id.card_service_battery, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.service_input_date)).setText("1/15/24");
        // For the battery the interval counts months: 1/15/24 plus 12 gives 1/15/25.
        fill(R.id.service_input_interval, 12);
        click(dialog, R.id.service_button_save);

        assertEquals("1/15/24", text(other, R.id.text_last_check_battery));
        assertEquals("1/15/25", text(other, R.id.text_next_check_battery));
    }

    @Test
    public void customServiceAddedListedWithHistoryAndMarkedAsServiced() {
        // Another car keeps a service of the same title, which this car's list and history leave out.
        AppTestSupport.addCar("Audi", "A4", 2018, 90000);
        // Record for car 2, last argument, with the title this test adds for car 1.
        db.open();
        db.createEntryCustomService("Brake fluid", "ATE", "", 15, "1/1/25", "", 90000, 0, 2);
        db.close();
        // Without premium or a reward the add button shows the locked dialog instead, as the next
        // test checks.
        AppTestSupport.ownPremium();
        openServices();
        activity.getTabLayout().getTabAt(2).select();
        idle();
        View custom = page(FragmentServicesCustom.class);
        custom.findViewById(R.id.button_add_custom_service).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.service_input_title)).setText("Brake fluid");
        fill(R.id.service_input_km, 42000);
        click(dialog, R.id.service_button_save);

        RecyclerView list = custom.findViewById(R.id.RecyclerViewCustomServices);
        // One item, because car 2's record of the same title is left out.
        assertEquals(1, list.getAdapter().getItemCount());
        View item = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Brake fluid", text(item, R.id.custom_service_item_name));

        item.performClick();
        idle();
        // Entry 1 of the item's options opens its history, which shows the 42000 just saved.
        pickItem(1);
        Dialog history = ShadowDialog.getLatestDialog();
        assertEquals("42000 km", text(history.getWindow().getDecorView(), R.id.history_km));
        // Dismissed, so the next dialog opened by the item becomes the latest one.
        history.dismiss();

        // The item view is looked up again before the second tap.
        list.getLayoutManager().findViewByPosition(0).performClick();
        idle();
        pickItem(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Marking as serviced sets the item's change km to the odometer, 50000, read from the
        // fragment's static list.
        assertEquals(50000, FragmentServicesCustom.customServiceArrayList.get(0).getItemChangeKm());
        db.open();
        // Car 1 now has the original and the serviced copy; car 2's row is not counted.
        assertEquals(2, count(db.getEntryByTitleCustomServiceDialog("Brake fluid", false, 1)));
    }

    @Test
    public void customServicesAreLockedWithoutPremiumOrReward() {
        openServices();
        activity.getTabLayout().getTabAt(2).select();
        idle();
        page(FragmentServicesCustom.class).findViewById(R.id.button_add_custom_service).performClick();
        idle();
        Dialog locked = ShadowDialog.getLatestDialog();
        // With neither premium nor a reward, the add button shows locked_text_reward_ad as the
        // alert's message.
        assertEquals(activity.getString(R.string.locked_text_reward_ad), text(locked.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void emptyMandatoryFieldIsRefused() {
        openServices();
        cardOption(page(FragmentServicesFirst.class), R.id.card_service_oil, 0);
        Dialog dialog = fill(R.id.service_input_km, -1);
        click(dialog, R.id.service_button_save);

        // The dialog stays open with the mandatory-field error on km, and no oil row is stored.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.this_field_is_mandatory),
                ((EditText) dialog.findViewById(R.id.service_input_km)).getError().toString());
        db.open();
        assertEquals(0, count(db.populateOilDialog(false, false, 1)));
    }

    @Test
    public void mileageBeyondTheOdometerIsRefused() {
        openServices();
        cardOption(page(FragmentServicesFirst.class), R.id.card_service_air_filter, 0);
        // One km above the car's odometer of 50000; any error text on the field counts.
        Dialog dialog = fill(R.id.service_input_km, 50001);
        click(dialog, R.id.service_button_save);

        assertTrue(dialog.isShowing());
        assertNotNull(((EditText) dialog.findViewById(R.id.service_input_km)).getError());
        db.open();
        assertEquals(0, count(db.populateAirDialog(false, false, 1)));
    }

    @Test
    public void calculateDateAddsMonthsAndClampsTheDay() {
        ServiceFunctions functions = new ServiceFunctions();
        // One month from 1/31/24 clamps to 2/29/24, the last day of the leap February; twelve
        // months gives 1/31/25 unchanged.
        assertEquals("2/29/24", functions.calculateDate(RuntimeEnvironment.getApplication(), "1/31/24", 1));
        assertEquals("1/31/25", functions.calculateDate(RuntimeEnvironment.getApplication(), "1/31/24", 12));
    }
}
