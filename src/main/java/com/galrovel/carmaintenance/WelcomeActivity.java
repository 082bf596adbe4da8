/*
 * Gathers a new car from the form fields and checks them with MainActivity.dataValid. It then
 * stores the car through DataHandler, reads back its id and makes it the selected car in the
 * settings, all before MainActivity is restarted. On a first start the settings rows are inserted
 * before the car row, since later updates depend on them. State is shared with MainActivity only
 * through its static fields: premium is read here, and restart is written for the new MainActivity
 * to read. When a signed-in premium user adds a car, SyncController receives it as a service
 * intent.
 */
package com.galrovel.carmaintenance;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;



/**
 * Enters a car: the first car on a first start, or another one with the "addCar" extra. The new
 * car becomes the selected car and MainActivity starts again on its details screen. On a first
 * start a premium user may instead restore the data from the cloud (extra "first_start_sync").
 */
public class WelcomeActivity extends AppCompatActivity {

    /**
     * Holds the result of setThemeApp, which picks the dropdown layout used by both spinners.
     */
    boolean whiteTheme = false;
    /**
     * Stays false when the intent has no extras, so a plain launch counts as a first start. It
     * decides the back action, the restore button, the settings inserts, the cloud sync and
     * MainActivity.restart.
     */
    boolean addCar = false;
    /**
     * Stays null without extras, and then the cloud sync in saveCar is skipped.
     */
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtilities appUtilities = new AppUtilities();
        // Called before setContentView so the layout is inflated after it runs.
        whiteTheme = appUtilities.setThemeApp(this, true);
        setContentView(R.layout.activity_welcome);

        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            // Bundle.getBoolean returns false for a missing key, so extras without "addCar" still
            // mean a first start.
            addCar = arguments.getBoolean("addCar");
            userId = arguments.getString("userId");
        }

        ArrayAdapter<CharSequence> adapterEngine = ArrayAdapter.createFromResource(
                this, R.array.engine_types, R.layout.spinner_item_small_text);
        ArrayAdapter<CharSequence> adapterTurbo = ArrayAdapter.createFromResource(
                this, R.array.turbo_types, R.layout.spinner_item_small_text);
        if (!whiteTheme) {
            adapterEngine.setDropDownViewResource(R.layout.spinner_dropdown_item);
            adapterTurbo.setDropDownViewResource(R.layout.spinner_dropdown_item);
        } else {
            adapterEngine.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            adapterTurbo.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        }

        final Spinner choiceEngine = findViewById(R.id.choice_welcome_engine_type);
        final Spinner choiceTurbo = findViewById(R.id.choice_welcome_turbo_type);
        choiceEngine.setAdapter(adapterEngine);
        choiceTurbo.setAdapter(adapterTurbo);

        // As in the edit dialog, the turbo type counts only when its box is ticked.
        final CheckBox checkTurbo = findViewById(R.id.cb_welcome_turbo_type);
        // The spinner stays disabled until a checked change from the box turns it on.
        choiceTurbo.setEnabled(false);
        checkTurbo.setOnCheckedChangeListener((group, isChecked) -> choiceTurbo.setEnabled(isChecked));

        // Only a first start offers the cloud restore, and only to a premium user.
        Button buttonRestore = findViewById(R.id.button_welcome_restore);
        if (!addCar && MainActivity.premium) {
            buttonRestore.setVisibility(View.VISIBLE);
            buttonRestore.setOnClickListener(v -> {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("first_start_sync", true);
                // CLEAR_TASK with NEW_TASK drops every activity in the task, so MainActivity
                // starts alone and sees the sync extra.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                startActivity(intent);
            });
        }

        Button buttonSave = findViewById(R.id.button_welcome_save);
        buttonSave.setOnClickListener(v -> saveCar(v, choiceEngine, choiceTurbo, checkTurbo));

        // Without a car there is nothing to show, so back on a first start leaves the app.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When adding a car, back only closes this screen and returns to the activity
                // below it.
                if (addCar) {
                    finish();
                } else {
                    finishAffinity();
                }
            }
        });
    }

    /**
     * Reads the fields the way the edit car dialog does (empty numbers are 0, empty optional texts
     * are null), stores the car and selects it, then restarts MainActivity.
     */
    private void saveCar(View view, Spinner choiceEngine, Spinner choiceTurbo, CheckBox checkTurbo) {
        String manufacture = getInput(R.id.input_welcome_manufacture);
        String model = getInput(R.id.input_welcome_model);
        String volume = getInput(R.id.input_welcome_volume);
        // Blank fields become 0 before validation, so dataValid sees 0 rather than an empty
        // string.
        int year = getNumber(R.id.input_welcome_year);
        int mileage = getNumber(R.id.input_welcome_mileage);
        int horsepower = getNumber(R.id.input_welcome_horsepower);
        int chipHorsepower = getNumber(R.id.input_welcome_chip);
        int extraHorsepower = getNumber(R.id.input_welcome_extra_hp);

        // When validation fails the method returns, leaving the form open with its input.
        if (!MainActivity.dataValid(view, manufacture, model, volume, year, mileage, horsepower, extraHorsepower, chipHorsepower))
            return;

        String generation = emptyToNull(getInput(R.id.input_welcome_generation));
        String engineCode = emptyToNull(getInput(R.id.input_welcome_engine_code));
        String modification = emptyToNull(getInput(R.id.input_welcome_modification));
        String comment = getInput(R.id.input_welcome_comment);
        // Stored as the spinner position, like the edit dialog; turbo 0 means none.
        int engineType = choiceEngine.getSelectedItemPosition();
        // Example: with the box ticked and spinner position 2 this is 3; with the box unticked it
        // is 0 whatever the spinner shows.
        int turboType = 0;
        if (checkTurbo.isChecked())
            turboType = choiceTurbo.getSelectedItemPosition() + 1;

        // Keeps the value 1 if the cursor is null or empty, or if an exception happens before the
        // id is read.
        int carId = 1;
        try {
            DataHandler handler = new DataHandler(this);
            handler.open();
            // A first start creates the shop row and settings row 1 that the getters read.
            if (!addCar) {
                handler.insertSettingShop();
                handler.insertSettingSelectedCarOne();
            }
            handler.createEntryCar(manufacture, model, generation, year, engineCode, mileage, volume,
                    engineType, turboType, modification, horsepower, chipHorsepower, extraHorsepower,
                    null, null, null, null, null, comment, null);
            // Read right after the insert, so the new row's _id becomes the selected car.
            Cursor cursor = handler.getLastCar();
            if (cursor != null) {
                if (cursor.moveToFirst())
                    carId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                cursor.close();
            }
            handler.close();
            handler.open();
            handler.updateSettingSelectedCar(carId);
            handler.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A car added by a signed-in premium user is sent to the cloud like an edited one.
        if (addCar && MainActivity.premium && userId != null) {
            Intent intentSync = new Intent(this, SyncController.class);
            intentSync.putExtra("action", "update_car_data");
            intentSync.putExtra("userId", userId);
            // SyncController receives the id as a string, while the other numbers go as ints.
            intentSync.putExtra("carId", String.valueOf(carId));
            intentSync.putExtra("manufacture", manufacture);
            intentSync.putExtra("model", model);
            intentSync.putExtra("generation", generation);
            intentSync.putExtra("year", year);
            intentSync.putExtra("engine_code", engineCode);
            intentSync.putExtra("mileage", mileage);
            intentSync.putExtra("volume", volume);
            intentSync.putExtra("engine_type", engineType);
            intentSync.putExtra("modification", modification);
            intentSync.putExtra("horsepower", horsepower);
            intentSync.putExtra("turbo_type", turboType);
            intentSync.putExtra("chip_hp", chipHorsepower);
            intentSync.putExtra("extra_hp", extraHorsepower);
            intentSync.putExtra("comment", comment);
            // From API 26 (O) a background start must use startForegroundService. Older versions
            // use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ContextCompat.startForegroundService(this, intentSync);
            else
                startService(intentSync);
        }

        // The new MainActivity opens on the details screen of the selected car.
        MainActivity.restart = addCar;
        // Flags as for the restore button: the stack is cleared, so back from the new MainActivity
        // does not return here.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
    }

    private String getInput(int id) {
        EditText input = findViewById(id);
        // Trimmed, so input that is only spaces counts as empty.
        return input.getText().toString().trim();
    }

    private int getNumber(int id) {
        String text = getInput(id);
        // matches("") is true only for the empty string. Example: "  42 " is trimmed to "42" and
        // gives 42, while non-digit text makes parseInt throw NumberFormatException, which this
        // method does not catch.
        return text.matches("") ? 0 : Integer.parseInt(text);
    }

    private String emptyToNull(String text) {
        // Turns a blank optional field into null, the same empty value the editing flow uses.
        return text.matches("") ? null : text;
    }
}
