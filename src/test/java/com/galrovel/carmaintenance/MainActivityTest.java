/*
 * Robolectric tests of what MainActivity does itself: the start screen and drawer navigation, the
 * car edit dialog, the odometer update dialog in the drawer header, choosing a car photo from the
 * gallery or camera with a crop step, and the options menu and back handling. setUp resets the app
 * and adds one car, id 1, so every test begins on the details screen with mileage 120000. Stored
 * results are checked through fresh DataHandler instances. The photo tests answer each
 * activity-for-result request by hand, writing the JPEG files the app expects in its pictures
 * folder before passing back RESULT_OK.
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
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: MainActivity's own jobs, from the start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        // The only car, read everywhere as id 1; 120000 is the mileage the odometer tests compare
        // against.
        AppTestSupport.addCar("Skoda", "Octavia", 2015, 120000);
    }

    /**
     * The drawer's first header view holds the odometer, update button and car photo.
     */
    private static View header(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    /**
     * Returns an opened handler; the caller owns it and closes what it reads.
     */
    private static DataHandler openData(Activity activity) {
        DataHandler dataHandler = new DataHandler(activity);
        dataHandler.open();
        return dataHandler;
    }

    @Test
    public void laterStartShowsDetailsHeaderAndDrawerSwitchesScreens() {
        MainActivity activity = AppTestSupport.startMain().get();
        // With a car stored the start opens no other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_details"));
        assertEquals("Skoda", ((TextView) activity.findViewById(R.id.field_mc_manufacture)).getText().toString());
        // The header shows the stored mileage with its unit.
        assertEquals("120000 km", ((TextView) header(activity).findViewById(R.id.nav_drawer_odometer)).getText().toString());

        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // performIdentifierAction calls the item listener the same way a tap does.
        navigationView.getMenu().performIdentifierAction(R.id.nav_parts, 0);
        AppTestSupport.idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_parts"));
    }

    @Test
    public void editCarRefusesAnEmptyManufacturerAndSavesAGoodOne() {
        MainActivity activity = AppTestSupport.startMain().get();
        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText manufacturer = dialog.findViewById(R.id.input_edit_manufacture);
        // The dialog opens filled with the stored values.
        assertEquals("Skoda", manufacturer.getText().toString());

        manufacturer.setText("");
        dialog.findViewById(R.id.button_edit_save).performClick();
        // An empty manufacturer keeps the dialog open.
        assertTrue(dialog.isShowing());

        manufacturer.setText("Seat");
        ((EditText) dialog.findViewById(R.id.input_edit_year)).setText("2016");
        dialog.findViewById(R.id.button_edit_save).performClick();
        AppTestSupport.idle();

        Cursor car = openData(activity).getCarData(1);
        assertTrue(car.moveToFirst());
        assertEquals("Seat", car.getString(car.getColumnIndexOrThrow("manufacturer")));
        assertEquals(2016, car.getInt(car.getColumnIndexOrThrow("year")));
        car.close();
        // The screen restarts and shows the new values.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MainActivity restarted = AppTestSupport.startMain().get();
        assertEquals("Seat", ((TextView) restarted.findViewById(R.id.field_mc_manufacture)).getText().toString());
    }

    @Test
    public void odometerUpdateRefusesBadValuesAndWritesAGoodOne() {
        // A plain Activity serves as context so the database is seeded before MainActivity starts:
        // logger on and one reading of 120000 at level 80.
        DataHandler dataHandler = openData(org.robolectric.Robolectric.buildActivity(Activity.class).get());
        dataHandler.updateFuelLoggerState(1, 1);
        dataHandler.insertOdometerRecord(120000, "1/1/26", "1/1/26 10:00", 80, -1, 1);
        dataHandler.close();
        MainActivity activity = AppTestSupport.startMain().get();

        header(activity).findViewById(R.id.nav_drawer_button_update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText odometer = dialog.findViewById(R.id.dialog_update_mileage_input);
        EditText fuel = dialog.findViewById(R.id.dialog_update_fuel_level_input);
        Button save = dialog.findViewById(R.id.dialog_update_mileage_button_save);

        odometer.setText("119000");
        fuel.setText("50");
        save.performClick();
        // 119000 is below the stored 120000, so the reading gets an error.
        assertNotNull(odometer.getError());
        assertTrue(dialog.isShowing());

        odometer.setText("121000");
        fuel.setText("150");
        save.performClick();
        // With a good reading, 150 % is refused on the fuel field.
        assertNotNull(fuel.getError());
        assertTrue(dialog.isShowing());

        fuel.setText("40");
        save.performClick();
        AppTestSupport.idle();
        assertFalse(dialog.isShowing());
        assertEquals("121000 km", ((TextView) header(activity).findViewById(R.id.nav_drawer_odometer)).getText().toString());
        Cursor odometerRows = openData(activity).getOdometerRecordsByCar(1, false);
        // The seeded reading plus the new one.
        assertEquals(2, odometerRows.getCount());
        odometerRows.close();
        Cursor car = openData(activity).getCarData(1);
        car.moveToFirst();
        // A saved reading also updates the car's mileage.
        assertEquals(121000, car.getInt(car.getColumnIndexOrThrow("mileage")));
        car.close();
    }

    @Test
    public void odometerUpdateWithTheFuelLoggerOffRefusesAnEmptyReading() {
        MainActivity activity = AppTestSupport.startMain().get();
        header(activity).findViewById(R.id.nav_drawer_button_update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText odometer = dialog.findViewById(R.id.dialog_update_mileage_input);
        odometer.setText("");
        dialog.findViewById(R.id.dialog_update_mileage_button_save).performClick();
        // With the logger off only the reading is validated, and an empty one is refused.
        assertNotNull(odometer.getError());
        assertTrue(dialog.isShowing());
        Cursor car = openData(activity).getCarData(1);
        car.moveToFirst();
        // The refused save left the mileage at 120000.
        assertEquals(120000, car.getInt(car.getColumnIndexOrThrow("mileage")));
        car.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the header decodes the stored photo file
    public void carPhotoFromTheGalleryIsCroppedSavedShownAndRemovedOnLongPress() throws Exception {
        // A mounted state lets the app use its external pictures folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = AppTestSupport.startMain().get();
        header(activity).findViewById(R.id.card_car_photo).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the choice list is the gallery, per the test name.
        shadowOf(choice.getListView()).performItemClick(1);
        AppTestSupport.idle();

        // The document picker answers with a picture.
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        writePicture(picture);
        // The picker request is captured and answered with a file URI to the written picture.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppTestSupport.idle();

        // The crop app writes its output where the crop intent asks for it.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop output folder; the test writes tempcrop.jpg there itself.
        File cars = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CarMaintenance/Cars");
        writePicture(new File(cars, "tempcrop.jpg"));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        AppTestSupport.idle();

        Cursor car = openData(activity).getCarData(1);
        car.moveToFirst();
        String imageName = car.getString(car.getColumnIndexOrThrow(DataHandler.KEY_CAR_IMAGE_NAME));
        car.close();
        // The saved photo's name is stored on the car and a file with that name exists.
        assertNotNull(imageName);
        assertTrue(new File(cars, imageName).exists());
        // A later start shows it in the header.
        activity = AppTestSupport.startMain().get();
        assertNotNull(((android.widget.ImageView) header(activity).findViewById(R.id.nav_drawer_image_car)).getDrawable());

        header(activity).findViewById(R.id.card_car_photo).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertFalse(new File(cars, imageName).exists());
        car = openData(activity).getCarData(1);
        car.moveToFirst();
        assertNull(car.getString(car.getColumnIndexOrThrow(DataHandler.KEY_CAR_IMAGE_NAME)));
        car.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop result is decoded
    public void carPhotoFromTheCameraComesBackToATurnedScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the permission already granted no permission prompt comes up before the camera
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> controller = AppTestSupport.startMain();
        header(controller.get()).findViewById(R.id.card_car_photo).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        AppTestSupport.idle();
        File cars = new File(controller.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CarMaintenance/Cars");

        // The screen turns while the camera app, and then the crop app, is open.
        for (String output : new String[]{"temp.jpg", "tempcrop.jpg"}) {
            // Each request is captured before recreate, then its result is sent to the new
            // activity's registry under the same request code, so both steps must survive the
            // recreation.
            ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
            controller.recreate();
            // The output each step expects is written before its result arrives.
            writePicture(new File(cars, output));
            controller.get().getActivityResultRegistry().dispatchResult(started.requestCode, Activity.RESULT_OK, new Intent());
            AppTestSupport.idle();
        }
        Cursor car = openData(controller.get()).getCarData(1);
        car.moveToFirst();
        assertTrue(new File(cars, car.getString(car.getColumnIndexOrThrow(DataHandler.KEY_CAR_IMAGE_NAME))).exists());
        car.close();
    }

    @Test
    public void optionsMenuAboutFacebookSupportAndDoubleBackToExit() {
        MainActivity activity = AppTestSupport.startMain().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = about.findViewById(android.R.id.message);
        // The About message includes the app's version name.
        assertTrue(message.getText().toString().contains(BuildConfig.VERSION_NAME));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_facebook));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // No Play Store here: the in-app review fails and the store page opens instead.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_support_app));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals(activity.getString(R.string.error_rate_inapp_launch_gp), ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // The first back shows a toast and keeps the activity; the second finishes it.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(activity.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Creates the parent folders and writes a 40 × 20 bitmap as a JPEG at quality 90, giving the
     * decoder a real image.
     */
    private static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
