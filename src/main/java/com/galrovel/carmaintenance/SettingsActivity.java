/*
 * Shows the app settings and stores them when the user leaves. onCreate fills the switches, fields
 * and interval spinner from SharedPreferences and from one DataHandler read of the settings row.
 * It also keeps the old automatic-increase state and interval in fields. Back is routed to
 * saveSettings, which checks the distance and writes the theme to SharedPreferences and the rest
 * through DataHandler. It then compares the new increase settings with the kept ones to decide
 * whether the "autoUpdate" alarm must be scheduled again, and finally clears the task and starts
 * MainActivity.
 */
package com.galrovel.carmaintenance;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * The settings the app reads: light theme (default SharedPreferences key "white"), km or miles,
 * the currency (the locale's or a custom symbol) and the automatic mileage increase. They are
 * stored when the user leaves, and MainActivity then starts again with "settingAutoUpdate".
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Holds the flag returned by AppUtilities.setThemeApp. It picks the spinner dropdown layout
     * and the first state of the theme switch.
     */
    boolean whiteTheme = false;
    // The automatic increase as stored when the screen opened.
    int autoState, autoInterval;
    SwitchCompat switchWhite, switchMiles, switchCurrency, switchAuto, switchAutoSelectedCar;
    EditText inputCurrency, inputAutoValue;
    Spinner choiceAutoInterval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtilities appUtilities = new AppUtilities();
        // The theme is applied before setContentView so the inflated views take it.
        whiteTheme = appUtilities.setThemeApp(this, true);
        setContentView(R.layout.activity_settings);

        switchWhite = findViewById(R.id.switch_settings_white);
        switchMiles = findViewById(R.id.switch_settings_miles);
        switchCurrency = findViewById(R.id.switch_settings_currency);
        inputCurrency = findViewById(R.id.input_settings_currency);
        switchAuto = findViewById(R.id.switch_settings_auto);
        inputAutoValue = findViewById(R.id.input_settings_auto_value);
        choiceAutoInterval = findViewById(R.id.choice_settings_auto_interval);
        switchAutoSelectedCar = findViewById(R.id.switch_settings_auto_selected_car);

        ArrayAdapter<CharSequence> adapterInterval = ArrayAdapter.createFromResource(
                this, R.array.settings_auto_intervals, R.layout.spinner_item_small_text);
        // Without the light theme the app's own dropdown layout is used; with it, the AppCompat
        // default.
        if (!whiteTheme)
            adapterInterval.setDropDownViewResource(R.layout.spinner_dropdown_item);
        else
            adapterInterval.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        choiceAutoInterval.setAdapter(adapterInterval);

        switchWhite.setChecked(whiteTheme);
        switchMiles.setChecked(!appUtilities.getMeasuringUnitSetting(this));

        // Every settings getter reads settings row 1 and reopens the database itself.
        DataHandler dataHandler = new DataHandler(this);
        // Any read failure is printed and leaves the remaining controls at their layout defaults.
        // The back callback is still registered because it sits after the try.
        try {
            dataHandler.open();
            Cursor c = dataHandler.getSettingCurrency();
            if (c != null && c.moveToFirst()) {
                switchCurrency.setChecked(c.getInt(c.getColumnIndexOrThrow("ts_currency_state")) != 0);
                inputCurrency.setText(c.getString(c.getColumnIndexOrThrow("ts_currency")));
            }
            // readInt closes each cursor and falls back to the given default. With no row the
            // increase reads as off, the interval as position 0 and the distance as 0.
            autoState = readInt(dataHandler.getSettingAuto(), "ts_auto_state", 0);
            autoInterval = readInt(dataHandler.getSelectionAuto(), "ts_auto_interval", 0);
            int autoValue = readInt(dataHandler.getAutoValue(), "ts_auto_kilometers", 0);
            // Default 1 means a missing choice shows the selected-car switch on.
            int autoChoice = readInt(dataHandler.getChoiceAuto(), "ts_auto_choice", 1);
            dataHandler.close();

            switchAuto.setChecked(autoState == 1);
            // A stored distance of 0 leaves the field empty rather than showing "0".
            if (autoValue != 0)
                inputAutoValue.setText(String.valueOf(autoValue));
            choiceAutoInterval.setSelection(autoInterval);
            switchAutoSelectedCar.setChecked(autoChoice == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback consumes every back press and never finishes the activity by itself;
        // closing happens only inside saveSettings.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                saveSettings();
            }
        });
    }

    /**
     * Reads one int from the first row and always closes the cursor it got. A null cursor, no row
     * or a NULL column returns defaultValue; for example, readInt(c, "ts_auto_choice", 1) on an
     * empty table gives 1.
     */
    private int readInt(Cursor c, String column, int defaultValue) {
        int value = defaultValue;
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(c.getColumnIndexOrThrow(column)))
                value = c.getInt(c.getColumnIndexOrThrow(column));
            c.close();
        }
        return value;
    }

    /**
     * With the automatic increase on, its distance must be a whole number above 0, or nothing is
     * stored and the screen stays. Otherwise everything is stored, the "autoUpdate" alarm is set
     * or cancelled, and MainActivity starts again.
     */
    void saveSettings() {
        boolean auto = switchAuto.isChecked();
        String autoText = inputAutoValue.getText().toString().trim();
        // Only one to nine digits count, so parseInt cannot overflow (at most 999999999). "30"
        // gives 30, while "abc", "-5" or a ten-digit entry give 0, which is rejected while the
        // increase is on.
        int autoValue = autoText.matches("[0-9]{1,9}") ? Integer.parseInt(autoText) : 0;
        if (auto && autoValue <= 0) {
            Snackbar.make(inputAutoValue, getResources().getString(R.string.settings_invalid_auto_value), Snackbar.LENGTH_LONG).show();
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // apply updates the in-memory preferences at once, so the restarted MainActivity already
        // reads the new theme.
        prefs.edit().putBoolean("white", switchWhite.isChecked()).apply();

        String currency = inputCurrency.getText().toString().trim();
        int interval = choiceAutoInterval.getSelectedItemPosition();

        DataHandler dataHandler = new DataHandler(this);
        dataHandler.open();
        // 0 is km and 1 is miles; currency state 1 uses the custom symbol.
        dataHandler.updateSettingMeasuringUnits(switchMiles.isChecked() ? 1 : 0);
        // A blank field stores null and sets the custom state to 0, even with the switch on.
        dataHandler.updateSettingCustomCurrency(switchCurrency.isChecked() && !currency.matches("") ? 1 : 0,
                currency.matches("") ? null : currency);
        dataHandler.updateSettingAuto(auto ? 1 : 0);
        // When the field is empty or invalid and the increase is off, the distance stored earlier
        // is kept.
        if (autoValue > 0)
            dataHandler.updateAutoValue(autoValue);
        dataHandler.updateSelectionAuto(interval);
        // AlertReceiver adds the distance to the selected car for choice 1, to all cars otherwise.
        dataHandler.updateAutoChoice(switchAutoSelectedCar.isChecked() ? 1 : 0);
        dataHandler.close();

        // The alarm is set again only when it was off or its interval changed, so that a visit
        // here does not push the next increase back.
        if (!auto || autoState != 1 || interval != autoInterval)
            setAutoUpdateAlarm(auto, interval);

        // The automatic increase replaces the weekly update reminder, see MainActivity.onCreate.
        MainActivity.restart = true;
        // NEW_TASK with CLEAR_TASK removes this screen and the old MainActivity, leaving the
        // restarted MainActivity alone in the task.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("settingAutoUpdate", auto);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
    }

    /**
     * Interval position 0 is a day, 1 a week and 2 a month (30 days). Request code 100000 keeps
     * this alarm apart from the weekly reminder (200000).
     */
    private void setAutoUpdateAlarm(boolean on, int interval) {
        // The same component and request code on both paths give the same PendingIntent, so cancel
        // finds the alarm an earlier set scheduled. FLAG_UPDATE_CURRENT replaces the extras of an
        // existing one.
        Intent intent = new Intent(this, AlertReceiver.class);
        intent.putExtra("id", "autoUpdate");
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getBroadcast(this, 100000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getBroadcast(this, 100000, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Without an AlarmManager nothing is set or cancelled.
        if (am == null)
            return;
        if (!on) {
            am.cancel(pendingIntent);
        } else {
            // For example, position 1 gives 7 days, which is 604800000 ms. The first firing comes
            // one interval from now and then every interval. From API 19 setRepeating is inexact,
            // so firings may drift.
            long[] days = {1, 7, 30};
            long repeat = TimeUnit.DAYS.toMillis(days[interval]);
            am.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + repeat, repeat, pendingIntent);
        }
    }
}
