/*
 * Robolectric tests that drive the parts screen end to end. Each test resets the app, seeds one
 * car at 100000 km, opens the Parts fragment from MainActivity's drawer and taps a category card,
 * then works through real views, list dialogs and the AddEditPartActivity the fragment starts.
 * Results are read three ways: from the database through DataHandler, from laid-out RecyclerView
 * rows, and from the activities and services recorded by Robolectric's shadows. Order matters
 * here. The editor must be built from the intent the fragment started, and MainActivity must be
 * paused and resumed after the editor closes before any row is inspected. Tests that check a sync
 * service intent start signed in, so the intent carries a user id.
 */
package com.galrovel.carmaintenance;

import static com.galrovel.carmaintenance.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /**
     * The Robolectric application, whose shadow queues hold every started activity and service;
     * its content resolver and external files directory are also used below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by openParts or openPartsSignedIn, so backToMain and syncIntent must run after one
     * of them.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        // The 100000 km mileage is the limit that emptyNameAndChangeKmBeyondMileageAreRefused
        // exceeds by one, and the level the next-check warning in
        // addPartThroughFabShowsItWithWarnings is measured against.
        AppTestSupport.addCar("Skoda", "Octavia", 2015, 100000);
    }

    /** Starts MainActivity, opens Parts from the drawer and taps a category card. */
    private FragmentParts openParts(int cardId) {
        main = AppTestSupport.startMain();
        return showParts(cardId);
    }

    /** A premium user signed in earlier (billing and auth stand-ins) starts the app again. */
    private FragmentParts openPartsSignedIn(int cardId) {
        // Premium is owned before the first launch. That launch is fully torn down, a user is
        // created, and the app starts again; the assert proves the second launch picked up a user
        // id for the sync intents.
        AppTestSupport.ownPremium();
        AppTestSupport.startMain().pause().stop().destroy();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("parts@example.com", "secret1");
        main = AppTestSupport.startMain();
        assertNotNull(MainActivity.userId);
        return showParts(cardId);
    }

    private FragmentParts showParts(int cardId) {
        MainActivity activity = main.get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The drawer listener is called directly instead of tapping the drawer row, so no drawer
        // animation has to settle.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_parts));
        idle();
        // The fragment is found by its tag; if navigation did not add it, the cast or the next
        // line fails at once.
        FragmentParts fragment = (FragmentParts) activity.getSupportFragmentManager().findFragmentByTag("fragment_parts");
        // The card click sets the static category and swaps in the list; idle lets the posted UI
        // work run.
        fragment.requireView().findViewById(cardId).performClick();
        idle();
        return fragment;
    }

    /**
     * Inserts a part row directly, with a fixed factory number, shop, cost and date. The image
     * number is the same one savedImage turns into a file name.
     */
    private static void part(String name, int category, int price, int changeKm, int nextKm, int image) {
        DataHandler db = new DataHandler(RuntimeEnvironment.getApplication());
        db.open();
        db.createEntryPart(name, category, "F-1", "Shop", price, 10, changeKm, nextKm, "1/2/24", null, "", image, 1);
        db.close();
    }

    private static int partCount() {
        DataHandler db = new DataHandler(RuntimeEnvironment.getApplication());
        db.open();
        // Uses the same query as storedImage, so the count matches what the braking list reads.
        // Cursor and database are closed before the count returns.
        Cursor c = db.populateRecyclerView(1, 3, 1);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /** The row views of the list, laid out as on screen. */
    private static View row(FragmentParts fragment, int position) {
        RecyclerView list = fragment.requireView().findViewById(R.id.RecyclerViewParts);
        // A RecyclerView creates no view holders until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition returns null. It is repeated on every call so rows
        // reloaded after resume are bound too.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Position must fall within the rows that fit the 480 by 1600 area, or the holder is null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void clickListItem(int position) {
        ListView listView = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the item in the latest AlertDialog list with a fresh item view, passing the
        // position as both position and id.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The FAB (or the row dialog's edit button) started AddEditPartActivity: run it with that intent. */
    private AddEditPartActivity startedEditor() {
        // Takes the next activity the application started; the class assert fails if anything else
        // was started first.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AddEditPartActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the editor through create, start and resume with the same intent, so its
        // extras are present, as when editing.
        AddEditPartActivity editor = Robolectric.buildActivity(AddEditPartActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Taps a date field and accepts the picker's date (today). */
    private static void pickDate(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills name and change km, picks today as the change date and saves. */
    private static void fillAndSave(AddEditPartActivity editor, String name, String changeKm) {
        type(editor, R.id.part_input_name, name);
        type(editor, R.id.part_input_milestone, changeKm);
        pickDate(editor, R.id.part_input_date);
        editor.findViewById(R.id.button_add_part_save).performClick();
        idle();
    }

    /** Back in MainActivity after the editor closed: its fragment reloads on resume. */
    private void backToMain() {
        // Pausing and resuming MainActivity makes the fragment reload its list from the database.
        main.pause().resume();
        idle();
    }

    private Intent syncIntent(String action) {
        Intent intent;
        // Drains the started-service queue up to the first intent with the wanted action. Intents
        // skipped on the way are consumed, and null comes back when none match.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getStringExtra("action"))) {
                assertEquals(SyncController.class.getName(), intent.getComponent().getClassName());
                // Each sync request must carry the signed-in user's id.
                assertEquals(MainActivity.userId, intent.getStringExtra("userId"));
                return intent;
            }
        }
        return null;
    }

    @Test
    public void categoryShowsListAndFabAndBackReturnsToCategories() {
        FragmentParts fragment = openParts(R.id.card_braking_system_parts_change);
        View root = fragment.requireView();
        // The braking card selects category 3. The FAB is shown only while a category is open, and
        // the empty view shows because no parts were seeded.
        assertEquals(3, FragmentParts.categorySelected);
        assertTrue(main.get().getFloatingActionButton().isShown());
        assertEquals(View.VISIBLE, root.findViewById(R.id.recyclerViewLayout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_recycler_view).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.card_engine_parts_change).getVisibility());

        root.findViewById(R.id.button_parts_go_back).performClick();
        idle();
        assertEquals(0, FragmentParts.categorySelected);
        assertEquals(View.VISIBLE, root.findViewById(R.id.card_engine_parts_change).getVisibility());
        assertFalse(main.get().getFloatingActionButton().isShown());

        // The system back inside a category returns to the categories too.
        root.findViewById(R.id.card_other_parts_change).performClick();
        // The system back must be taken by the fragment. The isFinishing check proves MainActivity
        // did not close.
        main.get().getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(0, FragmentParts.categorySelected);
        assertFalse(main.get().isFinishing());
        // The new categories screen keeps its tag, so a sync download finds it to refresh.
        FragmentParts categories = (FragmentParts) main.get().getSupportFragmentManager().findFragmentByTag("fragment_parts");
        assertEquals(View.VISIBLE, categories.requireView().findViewById(R.id.card_other_parts_change).getVisibility());
    }

    @Test
    public void addPartThroughFabShowsItWithWarnings() {
        FragmentParts fragment = openPartsSignedIn(R.id.card_braking_system_parts_change);
        main.get().getFloatingActionButton().performClick();
        AddEditPartActivity editor = startedEditor();
        // The editor opens preset to the open category: category 3 lands on spinner position 2.
        assertEquals(2, ((Spinner) editor.findViewById(R.id.part_spinner_category)).getSelectedItemPosition());

        type(editor, R.id.part_input_factory_number, "BP-77");
        type(editor, R.id.part_input_purchased_from, "Parts shop");
        type(editor, R.id.part_input_price, "40");
        type(editor, R.id.part_input_cost, "25");
        type(editor, R.id.part_input_description, "Front pads");
        // The next-check fields are enabled by their checkboxes before values go in.
        editor.findViewById(R.id.checkbox_enable_next_check).performClick();
        type(editor, R.id.part_input_next_check, "100000");
        editor.findViewById(R.id.checkbox_enable_next_check_date).performClick();
        pickDate(editor, R.id.part_input_next_check_date);
        // 95000 km is below the car's 100000, so this save passes validation.
        fillAndSave(editor, "Brake pads", "95000");
        assertTrue(editor.isFinishing());
        assertNotNull(syncIntent("add_part"));

        backToMain();
        View row = row(fragment, 0);
        assertEquals("Brake pads", text(row, R.id.item_name));
        assertEquals("BP-77", text(row, R.id.item_number));
        assertEquals("95000 km", text(row, R.id.item_distance));
        // The next check is at 100000 km, the car's current mileage, and dated today, so the
        // warning label shows. In viewAndEditPart, 120000 leaves it invisible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.recycler_text_check_part).getVisibility());
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.empty_recycler_view).getVisibility());
    }

    @Test
    public void emptyNameAndChangeKmBeyondMileageAreRefused() {
        openParts(R.id.card_braking_system_parts_change);
        main.get().getFloatingActionButton().performClick();
        AddEditPartActivity editor = startedEditor();

        // A name of only spaces counts as empty, so the name is trimmed before the mandatory
        // check.
        fillAndSave(editor, "  ", "95000");
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.this_field_is_mandatory), ((EditText) editor.findViewById(R.id.part_input_name)).getError().toString());

        // 100001 is one more than the seeded mileage, so it is refused.
        fillAndSave(editor, "Disc", "100001");
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.number_entered_exceeds_current_mileage), ((EditText) editor.findViewById(R.id.part_input_milestone)).getError().toString());
        // Neither refused attempt wrote a row.
        assertEquals(0, partCount());
    }

    @Test
    public void sortOrdersTheList() {
        // Prices 30, 10 and 20: sorting by lowest price must give Alpha, Charlie, Bravo.
        part("Bravo", 3, 30, 90000, 0, 0);
        part("Alpha", 3, 10, 80000, 0, 0);
        part("Charlie", 3, 20, 70000, 0, 0);
        FragmentParts fragment = openParts(R.id.card_braking_system_parts_change);
        // With the default order Bravo comes first. It is both the first inserted and the one with
        // the highest change km.
        assertEquals("Bravo", text(row(fragment, 0), R.id.item_name));

        fragment.requireView().findViewById(R.id.button_parts_sort_by).performClick();
        clickListItem(2); // Name (Z to A)
        assertEquals("Charlie", text(row(fragment, 0), R.id.item_name));
        assertEquals("Alpha", text(row(fragment, 2), R.id.item_name));

        fragment.requireView().findViewById(R.id.button_parts_sort_by).performClick();
        clickListItem(3); // Price (lowest first)
        assertEquals("Alpha", text(row(fragment, 0), R.id.item_name));
        assertEquals("Bravo", text(row(fragment, 2), R.id.item_name));
    }

    @Test
    public void viewAndEditPart() {
        // The next check at 120000 km is above the car's 100000, so the row's warning label stays
        // invisible.
        part("Pads", 3, 30, 90000, 120000, 0);
        FragmentParts fragment = openPartsSignedIn(R.id.card_braking_system_parts_change);
        assertEquals(View.INVISIBLE, row(fragment, 0).findViewById(R.id.recycler_text_check_part).getVisibility());

        row(fragment, 0).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The part dialog's fields are searched under its content view.
        assertEquals("Pads", text(dialog.findViewById(android.R.id.content), R.id.dialog_part_name));
        dialog.findViewById(R.id.dialog_part_button_edit).performClick();
        AddEditPartActivity editor = startedEditor();
        assertEquals("Pads", ((EditText) editor.findViewById(R.id.part_input_name)).getText().toString());
        assertEquals("120000", ((EditText) editor.findViewById(R.id.part_input_next_check)).getText().toString());

        type(editor, R.id.part_input_name, "Ceramic pads");
        // Saved without picking a date again; the editor keeps the stored values apart from the
        // new name.
        editor.findViewById(R.id.button_add_part_save).performClick();
        idle();
        assertTrue(editor.isFinishing());
        // An edit sends update_part rather than add_part.
        assertNotNull(syncIntent("update_part"));

        backToMain();
        assertEquals("Ceramic pads", text(row(fragment, 0), R.id.item_name));
    }

    /** Writes a small real bitmap where another app was asked to put its picture. */
    private void writePicture(Uri output) throws Exception {
        // A real 8 by 8 JPEG, so the editor can decode whatever it reads back.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The crop app writes its square to EXTRA_OUTPUT and answers OK. */
    private void crop(AddEditPartActivity editor) throws Exception {
        // The crop request comes from the editor's own started-for-result queue.
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        writePicture(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // OK is returned with no data, so the editor must read the crop from the EXTRA_OUTPUT it
        // chose.
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, null);
        idle();
    }

    private File savedImage(int number) {
        // The image number stored with the part names the file under the app's external pictures
        // directory.
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CarMaintenance/PartImages/Part-" + number + ".jpg");
    }

    private int storedImage() {
        DataHandler db = new DataHandler(app);
        db.open();
        // Reads the image column of the first row; the tests calling this store a single part.
        Cursor c = db.populateRecyclerView(1, 3, 1);
        c.moveToFirst();
        int image = c.getInt(c.getColumnIndexOrThrow("image"));
        c.close();
        db.close();
        return image;
    }

    @Test
    public void photoFromCameraIsCroppedStoredAndShown() throws Exception {
        // External storage is marked mounted so the editor can write to its pictures directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FragmentParts fragment = openParts(R.id.card_braking_system_parts_change);
        main.get().getFloatingActionButton().performClick();
        AddEditPartActivity editor = startedEditor();
        // The camera permission is granted before choosing item 0, so the camera is started rather
        // than a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        editor.findViewById(R.id.card_part_photo).performClick();
        clickListItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture is written where the camera intent asked for it, then OK is returned, which
        // leads the editor on to the crop step.
        writePicture(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        crop(editor);
        assertNotNull(editor.bitmap);

        fillAndSave(editor, "Caliper", "99000");
        int image = storedImage();
        // A stored number other than 0 shows a photo was saved with the part.
        assertTrue(image != 0);
        assertTrue(savedImage(image).exists());
        backToMain();
        // After reload, the list item points at the same saved file.
        assertEquals(savedImage(image).getPath(), fragment.partsArrayList.get(0).getItemImage().getPath());
    }

    @Test
    public void photoFromGalleryAndLongPressRemovesIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FragmentParts fragment = openParts(R.id.card_braking_system_parts_change);
        main.get().getFloatingActionButton().performClick();
        AddEditPartActivity editor = startedEditor();
        File picked = new File(app.getExternalFilesDir(null), "picked.jpg");
        // A real file in the external files directory plays the document the gallery returns.
        writePicture(Uri.fromFile(picked));

        editor.findViewById(R.id.card_part_photo).performClick();
        clickListItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
        // The gallery answers with the picked file's URI as the result data.
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        crop(editor);
        fillAndSave(editor, "Disc", "99000");
        int image = storedImage();
        assertTrue(savedImage(image).exists());

        // Edit the part: a long press on its photo removes it, and saving deletes the file.
        backToMain();
        row(fragment, 0).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_part_button_edit).performClick();
        editor = startedEditor();
        // A long press on the photo asks to remove it. Only the later save clears the stored
        // number and deletes the file.
        editor.findViewById(R.id.card_part_photo).performLongClick();
        confirm();
        editor.findViewById(R.id.button_add_part_save).performClick();
        idle();
        assertEquals(0, storedImage());
        assertFalse(savedImage(image).exists());
    }

    @Test
    public void longPressOnRowDeletesPartAndImage() throws Exception {
        // The image file is created beforehand and tied to the part through number 4242, so the
        // delete can be seen removing it.
        File image = savedImage(4242);
        image.getParentFile().mkdirs();
        assertTrue(image.createNewFile());
        part("Drum", 3, 30, 90000, 0, 4242);
        FragmentParts fragment = openPartsSignedIn(R.id.card_braking_system_parts_change);

        row(fragment, 0).performLongClick();
        confirm();
        assertEquals(0, partCount());
        assertFalse(image.exists());
        assertEquals(0, fragment.partsArrayList.size());
        Intent sync = syncIntent("remove_part");
        // The remove request names the image by its number as a string.
        assertEquals("4242", sync.getStringExtra("image_name"));
    }
}
