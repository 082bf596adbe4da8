/*
 * Drives the fuel logging screen for the car in MainActivity.currentCar. It covers a per-car
 * on/off switch, tank capacity inputs, a form that saves a refuel record together with an odometer
 * reading, a cost calculator and two graphs covering the last seven days. onCreateView reads the
 * settings and the logger state, then controlViews wires every widget and builds both graphs;
 * onResume reloads the last tank levels and rebuilds the graphs on later resumes. Every read and
 * write goes through DataHandler, and changes are also sent to SyncController when
 * MainActivity.premium is set and a userId exists. The graph builders share state through fields,
 * so their call order matters.
 */
package com.galrovel.carmaintenance;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentFuel extends Fragment{

    AppUtilities appUtilities;
    Locale currentLocale;
    AlertDialog.Builder areYouSureDialogBuilder;
    AlertDialog areYouSureDialog;
    /**
     * Bundle key under which onSaveInstanceState stores offAtStart and onCreateView reads it back.
     */
    String STATE_OFF_AT_START = "off_at_start";
    /**
     * Capacity strings last read from or written to the database for the main and secondary tank.
     * The capacity TextWatchers compare the typed text against them, and the add record button
     * parses the one for the tank being filled. null means no capacity row was found for the car.
     */
    String fuelTankCapacity;
    String fuelTankCapacitySec;
    /**
     * 1 when logging is on for the current car, 0 when off. The graph data getters return null
     * while it is 0, so it has to be set to 1 before graphs are rebuilt after the switch is turned
     * on.
     */
    int fuelLoggerState;
    /**
     * Read per car from AppUtilities. 1 and 2 are the two dual-fuel cases (titled LPG and CNG on
     * the graphs), 3 gives the primary fuel level line the diesel title, and any value other than
     * 1 or 2 takes the single-fuel paths.
     */
    int engineType;
    /**
     * Largest one-day refuel total seen by getFuelLogDataGraph; setGraphViewBounds sizes the
     * refuel graph's Y axis from it. Nothing here ever lowers it.
     */
    int maxFuel = 0;
    /**
     * Lowest and highest odometer readings of the shown week, written by the odometer pass of
     * getFuelConsumptionData and read by calculateGraphConsumptionYBounds. If a week has no
     * readings they keep the values from an earlier call.
     */
    int minMileage = 0,
            maxMileage = 0;
    /**
     * Y range of the consumption graph. The viewport uses it, and fuel level percentages are
     * mapped into it so that they share one axis with the mileage line.
     */
    int minYConsumption = 0,
            maxYConsumption = 0;
    /**
     * Last known level of each tank in percent, loaded on every resume and updated after each
     * saved record. When a refuel covers one tank, the other tank's value is carried into the new
     * odometer row.
     */
    int prevFuelLevel = 0,
            prevFuelLevelSec = 0;
    String currency;
    String lastFuelPrice;           //last fuel price, gas station, measuring units options should be preserved to
    String lastGasStation;          //help speed up the form filling process for the user
    int lastFuelMeasure;
    /**
     * dataAvailable and dataAvailableConsumption record whether the last graph build found refuel
     * or odometer data, and the switch listener uses them to pick what to show. postFirstResume
     * lets onResume skip the rebuild that onCreateView has just done. mainFuelSelected follows the
     * fuel type radio group.
     */
    boolean mainFuelSelected = true,
            dataAvailable = false,
            dataAvailableConsumption = false,
            postFirstResume = false,
            bigScreen = false;
    LinearLayout layoutSecondTankCap,
                 layoutHistoryButton;
    TextView noHistory,
             textHintGraphRefuel,
             textHintGraphConsumption;
    GraphView graphView,
              graphViewConsumption;
    LineGraphSeries<DataPoint> series,
                               seriesConsumption;
    boolean offAtStart;             //if the fuel log was turned off when the user came to the screen
    boolean kilometers = true;      //which units to use as display distance

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.navigation_fragment_fuel, container, false);
        // The screen size test below sets bigScreen only when the size class equals LARGE; any
        // other class, XLARGE included, leaves it false and the graphs keep their default line
        // thickness.
        final Context context = root.getContext();

        //check the screen layout size
        if (((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE)){
            //large screen
            bigScreen = true;
        }

        // The locale, engine type and distance unit are read once here for the life of the view.
        // The day strings that the graphs use to match stored dates are formatted with this
        // locale.
        appUtilities = new AppUtilities();
        currentLocale = appUtilities.getCurrentLocale(context);

        //check the engine type
        engineType = appUtilities.getEngineType(context, MainActivity.currentCar);

        //check what units to use when displaying distances
        kilometers = appUtilities.getMeasuringUnitSetting(context);


        //check the fuel logger state
        fuelLoggerState = getFuelLoggerState(context);


        // The secondary capacity row is revealed below only for dual-fuel engines; controlViews
        // later reads and fills its input whatever its visibility.
        layoutSecondTankCap = root.findViewById(R.id.layout_tank_cap_secondary);

        //if miles are the current measuring unit, change the default label
        TextView textMileageMeasuringUnits = root.findViewById(R.id.text_mileage_measuring_units);
        // Only the miles case changes the label; kilometers keep the text set in the layout.
        if (!kilometers) textMileageMeasuringUnits.setText(context.getResources().getString(R.string.variable_acronym_miles));


        //if it is a dual fuel car, reveal the second tank capacity layout
        if (engineType == 1 || engineType == 2){
            // Engine types 1 and 2 are the dual-fuel ones, so only they need the second tank
            // capacity.
            if (layoutSecondTankCap.getVisibility() != View.VISIBLE) layoutSecondTankCap.setVisibility(View.VISIBLE);
        }

        if (savedInstanceState != null){
            offAtStart = savedInstanceState.getBoolean(STATE_OFF_AT_START);
        }

        // controlViews also builds both graphs, which is why onResume skips its first rebuild.
        controlViews(root, context);        //manage the gui

        return root;
    }

    /**
     * Walks every row the car's fuel level query returns and keeps the values of the last one, so
     * the row order from DataHandler decides which reading counts. With no rows the fields keep
     * what they held, which is 0 until a record is saved in this instance.
     */
    void getPreviousFuelLevels(Context context, int carItem){
        //retrieve the last fuel levels of both tanks
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        Cursor oCursor = dataHandler.getFuelLevelByCar(carItem);
        if (oCursor != null && oCursor.getCount() != 0){
            if (oCursor.moveToFirst()){
                do {
                    prevFuelLevel = oCursor.getInt(oCursor.getColumnIndexOrThrow("fuel_level"));
                    prevFuelLevelSec = oCursor.getInt(oCursor.getColumnIndexOrThrow("fuel_level_second"));
                }while (oCursor.moveToNext());
            }
        }
        if (oCursor != null) oCursor.close();
        dataHandler.close();
    }

    /**
     * Finds each widget, sets its starting state from fuelLoggerState and attaches the listeners
     * for the switch, capacity fields, quantity and price fields, cost calculator, add record
     * button and history link. It also builds both graphs, the consumption graph first, so that
     * setGraphView sees an up-to-date dataAvailableConsumption.
     */
    public void controlViews(View root, Context context){

        final SwitchCompat fuelLogSwitch = root.findViewById(R.id.switch_fuel_log);
        Button setTankCapButton = root.findViewById(R.id.set_tank_cap);
        Button setTankCapSecondaryButton = root.findViewById(R.id.set_tank_cap_sec);
        Button addRecordButton = root.findViewById(R.id.add_fuel_record);
        Button calculateButton = root.findViewById(R.id.button_calculate_cost);
        Button viewHistoryButton = root.findViewById(R.id.button_view_history);

        final EditText inputTextTankCap = root.findViewById(R.id.inputTextTankCap);
        final EditText inputTextTankCapacitySec = root.findViewById(R.id.inputTextTankCapSec);
        final EditText inputTextLiters = root.findViewById(R.id.inputTextAddRecord);
        final EditText inputTextMileage = root.findViewById(R.id.inputTextCarMileage);
        final EditText inputTextFuelLevel = root.findViewById(R.id.inputTextFuelLevel);
        final EditText inputTextPricePerLiter = root.findViewById(R.id.inputTextAddPrice);
        final EditText inputTextGasStation = root.findViewById(R.id.inputTextGasStation);

        // For engine type 2 the secondary capacity label reads as CNG; the main fuel radio button
        // below gets the same text.
        if (engineType == 2) {
            //swap the text of the second fuel type label
            TextView textTankCapacitySecondary = root.findViewById(R.id.text_fuel_capacity_second);
            textTankCapacitySecondary.setText(context.getResources().getString(R.string.cng_capacity_column));
        }

        // Runs only on gaining focus and only when the field does not already hold
        // MainActivity.mileage, so a field that already shows the current reading opens no dialog.
        inputTextMileage.setOnFocusChangeListener((v, hasFocus) -> {
            //set mileage to current mileage reading shortcut
            if (hasFocus && !inputTextMileage.getText().toString().equals(String.valueOf(MainActivity.mileage))){
                new AppUtilities().showSetCurrentDialog(context, inputTextMileage);
            }
        });

        RadioGroup radioGroupFuelType = root.findViewById(R.id.add_fuel_type_group);
        LinearLayout layoutAddRecordFuelType = root.findViewById(R.id.layout_add_record_fuel_type);
        // The fuel type choice is offered only for dual-fuel engines; for other engines the radio
        // group stays hidden and every record is saved as fuel type 0.
        if (engineType == 1 || engineType == 2){
            //reveal the radio buttons for the fuel type selection to enable the dual fuel fill ups
            layoutAddRecordFuelType.setVisibility(View.VISIBLE);
            if (engineType == 2) {
                RadioButton radioButton = root.findViewById(R.id.add_fuel_radio_fuel_main);
                radioButton.setText(context.getResources().getString(R.string.cng));
            }

            if (radioGroupFuelType != null) {
                // The main fuel button starts checked, which the add record button maps to fuel
                // type 1 or 2.
                radioGroupFuelType.check(R.id.add_fuel_radio_fuel_main);
                radioGroupFuelType.setOnCheckedChangeListener((group, checkedId) -> {
                    //determine the radio button selected
                    mainFuelSelected = checkedId == R.id.add_fuel_radio_fuel_main;
                });
            }
        }

        layoutHistoryButton = root.findViewById(R.id.layout_view_history);
        graphView = root.findViewById(R.id.graph_fuel);
        graphViewConsumption = root.findViewById(R.id.graph_fuel_consumption);
        noHistory = root.findViewById(R.id.textViewNoFuelHistory);
        textHintGraphRefuel = root.findViewById(R.id.textHintGraphRefuel);
        textHintGraphConsumption = root.findViewById(R.id.textHintGraphConsumption);
        final TextView costResult = root.findViewById(R.id.cost_result);

        // The dropdown layout depends on the theme. The selected position is saved as the
        // fuel_measure of each record and restored from lastFuelMeasure, so the array order must
        // stay stable.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.fuel_measurement_types,
                R.layout.spinner_item);
        if (!MainActivity.whiteTheme) adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        else adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        Spinner pricePerLiterTypeSpinner = root.findViewById(R.id.add_fuel_price_spinner);
        pricePerLiterTypeSpinner.setAdapter(adapter);

        //disable some buttons
        setTankCapButton.setEnabled(false);
        // All four action buttons start disabled; the TextWatchers below enable them once the
        // input they need is present.
        setTankCapSecondaryButton.setEnabled(false);
        addRecordButton.setEnabled(false);

        calculateButton.setEnabled(false);

        //if fuel logger isn't already enabled, disable all elements (controls)
        if (fuelLoggerState == 0){

            // Marks that the graphs were built while logging was off, when the data getters return
            // null, so the switch listener knows it must build them once logging is turned on.
            offAtStart = true;

            inputTextTankCap.setEnabled(false);
            inputTextTankCapacitySec.setEnabled(false);
            inputTextLiters.setEnabled(false);
            inputTextMileage.setEnabled(false);
            inputTextFuelLevel.setEnabled(false);
            pricePerLiterTypeSpinner.setEnabled(false);
            inputTextPricePerLiter.setEnabled(false);
            inputTextGasStation.setEnabled(false);
            if (radioGroupFuelType != null) {
                for (int i = 0; i < radioGroupFuelType.getChildCount(); i++) {
                    radioGroupFuelType.getChildAt(i).setEnabled(false);
                }
            }
            //hide the view history button
            layoutHistoryButton.setVisibility(View.GONE);

            // Graphs, hints and the history button are hidden and the no history text is shown,
            // the same result the graph builders give when they find no data.
            graphView.setVisibility(View.GONE);
            graphViewConsumption.setVisibility(View.GONE);

            textHintGraphRefuel.setVisibility(View.GONE);
            textHintGraphConsumption.setVisibility(View.GONE);
            noHistory.setVisibility(View.VISIBLE);

        }else{

            // Logging is already on, so the graphs built at the end of this method hold real data
            // and need no later rebuild.
            offAtStart = false;

            //set the currency to use from here on
            currency = appUtilities.getCurrencySetting(context);
            // Loads the last price, measure and gas station before the form is filled just below.
            getLastFuelPriceAndMeasure(context);

            //set correct default values, if there are the ones saved to db
            fuelLogSwitch.setChecked(true);
            // The capacities are filled before the TextWatchers are attached further down, so
            // these setText calls do not enable the set buttons.
            fuelTankCapacity = getFuelTankCapacity(context, false);
            if (fuelTankCapacity != null){
                inputTextTankCap.setText(fuelTankCapacity);
                inputTextTankCap.setSelection(fuelTankCapacity.length());
            }

            fuelTankCapacitySec = getFuelTankCapacity(context, true);
            if (fuelTankCapacitySec != null){
                inputTextTankCapacitySec.setText(fuelTankCapacitySec);
                inputTextTankCapacitySec.setSelection(fuelTankCapacitySec.length());
            }

            // The price and measure are restored together, and only when a previous record exists;
            // the gas station is restored on its own.
            if (lastFuelPrice != null){
                inputTextPricePerLiter.setText(lastFuelPrice);
                pricePerLiterTypeSpinner.setSelection(lastFuelMeasure);
            }
            if (lastGasStation != null) inputTextGasStation.setText(lastGasStation);

            if (radioGroupFuelType != null) {
                for (int i = 0; i < radioGroupFuelType.getChildCount(); i++) {
                    radioGroupFuelType.getChildAt(i).setEnabled(true);
                }
            }
        }

        // Turning the switch on saves state 1 and sets fuelLoggerState before any graph is
        // rebuilt, so the data getters stop returning null, then refills and enables the form.
        // Turning it off saves state 0, then clears and disables the form and hides the graphs.
        fuelLogSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked){
                //if checked, enable all widgets
                toggleFuelLogger(context, 1);
                fuelLoggerState = 1;
                //update navigation drawer menu
                MainActivity.fuelLoggerActive = true;
                // Only a MainActivity host gets its navigation drawer refreshed; any other host is
                // left alone.
                if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).refreshNavigationView();

                //set the currency to use from here on
                currency = appUtilities.getCurrencySetting(context);
                // The currency and last record values are reloaded on every switch-on, so a change
                // made while logging was off is picked up.
                getLastFuelPriceAndMeasure(context);

                inputTextTankCap.setEnabled(true);
                inputTextTankCapacitySec.setEnabled(true);
                inputTextLiters.setEnabled(true);
                inputTextMileage.setEnabled(true);
                inputTextFuelLevel.setEnabled(true);
                pricePerLiterTypeSpinner.setEnabled(true);
                inputTextPricePerLiter.setEnabled(true);
                inputTextGasStation.setEnabled(true);

                // fuelTankCapacity is assigned before setText, so the watcher sees equal strings
                // and keeps the set button disabled after the refill.
                fuelTankCapacity = getFuelTankCapacity(context, false);
                if (fuelTankCapacity != null){
                    inputTextTankCap.setText(fuelTankCapacity);
                    inputTextTankCap.setSelection(fuelTankCapacity.length());
                }
                fuelTankCapacitySec = getFuelTankCapacity(context, true);
                if (fuelTankCapacitySec != null){
                    inputTextTankCapacitySec.setText(fuelTankCapacitySec);
                    inputTextTankCapacitySec.setSelection(fuelTankCapacitySec.length());
                }

                if (lastFuelPrice != null){
                    inputTextPricePerLiter.setText(lastFuelPrice);
                    pricePerLiterTypeSpinner.setSelection(lastFuelMeasure);
                }
                if (lastGasStation != null) inputTextGasStation.setText(lastGasStation);

                if (radioGroupFuelType != null) {
                    for (int i = 0; i < radioGroupFuelType.getChildCount(); i++) {
                        radioGroupFuelType.getChildAt(i).setEnabled(true);
                    }
                }

                // If consumption data was found at start, the graph only needs showing. If logging
                // was off at start, the graph was never filled, so it is built now, and the build
                // itself hides it again when no odometer data exists.
                if (dataAvailableConsumption) {
                    graphViewConsumption.setVisibility(View.VISIBLE);
                    textHintGraphConsumption.setVisibility(View.VISIBLE);
                }
                else if (offAtStart) {
                    //if at start the fuel logger feature was off, (the graph for consumption wasn't set)
                    //show it, for it is now available - but since no data is available yet show hint
                    graphViewConsumption.setVisibility(View.VISIBLE);
                    textHintGraphConsumption.setVisibility(View.VISIBLE);
                    setGraphViewConsumption(context);
                }
                // The refuel graph follows the same pattern. With data it is only shown; if
                // logging was off at start it is built now, and offAtStart is cleared so that a
                // later switch-on does not build it again. With no refuel data but consumption
                // data, only the history button comes back.
                if (dataAvailable) {
                    //show the view history button
                    layoutHistoryButton.setVisibility(View.VISIBLE);
                    //show the graph that displays when a vehicle was refueled
                    graphView.setVisibility(View.VISIBLE);
                    textHintGraphRefuel.setVisibility(View.VISIBLE);
                    noHistory.setVisibility(View.GONE);
                    //just when the fuel logger goes from disabled to enabled, the graph must be generated
                    //that's why the offAtStart comes into play
                    offAtStart = false;
                }
                else if (offAtStart){
                    //show view history button if it's hidden
                    if (layoutHistoryButton.getVisibility() != View.VISIBLE) layoutHistoryButton.setVisibility(View.VISIBLE);
                    //make "no history" text invisible
                    if (noHistory.getVisibility() != View.GONE) noHistory.setVisibility(View.GONE);
                    //since at start there was no fuel logger record, the graph wasn't set
                    //show it, for it is now available - but display instruction
                    if (graphView.getVisibility() != View.VISIBLE) graphView.setVisibility(View.VISIBLE);
                    if (textHintGraphRefuel.getVisibility() != View.VISIBLE) textHintGraphRefuel.setVisibility(View.VISIBLE);

                    //just when the fuel logger goes from disabled to enabled, the graph must be generated
                    //that's why the offAtStart comes into play
                    offAtStart = false;

                    setGraphView(context);

                }else if (dataAvailableConsumption){
                    //show the view history button
                    if (layoutHistoryButton.getVisibility() != View.VISIBLE) layoutHistoryButton.setVisibility(View.VISIBLE);
                    if (noHistory.getVisibility() != View.GONE) noHistory.setVisibility(View.GONE);
                }

            }else{  //when the user disables fuel logger from the ui, clear all fields and disable almost all of the widgets
                // State 0 goes to the database first; every input is then cleared and disabled.
                // Clearing the capacity fields fires their watchers, which leave the set buttons
                // disabled too.
                toggleFuelLogger(context, 0);
                fuelLoggerState = 0;
                //update navigation drawer menu
                MainActivity.fuelLoggerActive = false;
                if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).refreshNavigationView();

                inputTextTankCap.setText("");
                inputTextTankCap.setEnabled(false);
                inputTextTankCapacitySec.setText("");
                inputTextTankCapacitySec.setEnabled(false);
                inputTextLiters.setText("");
                inputTextLiters.setEnabled(false);
                inputTextMileage.setEnabled(false);
                inputTextMileage.setText("");
                inputTextFuelLevel.setEnabled(false);
                inputTextFuelLevel.setText("");

                setTankCapButton.setEnabled(false);
                inputTextPricePerLiter.setText("");
                inputTextPricePerLiter.setEnabled(false);
                inputTextGasStation.setText("");
                inputTextGasStation.setEnabled(false);
                setTankCapSecondaryButton.setEnabled(false);
                addRecordButton.setEnabled(false);
                calculateButton.setEnabled(false);
                pricePerLiterTypeSpinner.setEnabled(false);
                if (radioGroupFuelType != null) {
                    for (int i = 0; i < radioGroupFuelType.getChildCount(); i++) {
                        radioGroupFuelType.getChildAt(i).setEnabled(false);
                    }
                }

                // Every graph, hint and the history button is hidden and the no history text is
                // shown, whatever data exists.
                if (layoutHistoryButton.getVisibility() != View.GONE) {
                    layoutHistoryButton.setVisibility(View.GONE);
                }
                if (graphView.getVisibility() != View.GONE) graphView.setVisibility(View.GONE);
                if (graphViewConsumption.getVisibility() != View.GONE) graphViewConsumption.setVisibility(View.GONE);
                if (textHintGraphRefuel.getVisibility() != View.GONE) textHintGraphRefuel.setVisibility(View.GONE);
                if (textHintGraphConsumption.getVisibility() != View.GONE) textHintGraphConsumption.setVisibility(View.GONE);

                if (noHistory.getVisibility() != View.VISIBLE) noHistory.setVisibility(View.VISIBLE);

            }
        });

        // Enables setTankCapButton only for non-blank text that differs from the saved capacity.
        // With 50 saved, typing 50 keeps it off and 55 turns it on. The comparison uses the
        // untrimmed text.
        TextWatcher tankCapWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //activate the set tank capacity button only if the user inputs usable value and if the current
                //value differs from the previously saved one
                setTankCapButton.setEnabled(!s.toString().trim().matches("") && !s.toString().equals(fuelTankCapacity));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        inputTextTankCap.addTextChangedListener(tankCapWatcher);

        TextWatcher tankCapSecondaryWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the main capacity watcher, checked against fuelTankCapacitySec.
                setTankCapSecondaryButton.setEnabled(!s.toString().trim().matches("") && !s.toString().equals(fuelTankCapacitySec));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        inputTextTankCapacitySec.addTextChangedListener(tankCapSecondaryWatcher);

        // The liters and price watchers both require both fields to be non-empty before enabling
        // add and calculate, so an edit to either one re-checks the other. Any edit also puts a
        // hint back into the cost result, so an old total does not stay on screen.
        TextWatcher textWatcherAddRecord = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0 && inputTextPricePerLiter.getText().toString().trim().length() > 0){
                    //enable add record button only if price per liter and liters textviews have valid values
                    addRecordButton.setEnabled(true);
                    calculateButton.setEnabled(true);
                }else{
                    addRecordButton.setEnabled(false);
                    calculateButton.setEnabled(false);
                }

                //reset the calculation result
                String result = context.getResources().getString(R.string.hint_price);
                // The current result is replaced only when it differs from the hint.
                if (!costResult.getText().toString().trim().matches(result)) costResult.setText(result);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        inputTextLiters.addTextChangedListener(textWatcherAddRecord);

        TextWatcher textWatcherPrice = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //reset the calculation result
                String result = context.getResources().getString(R.string.hint_cost);
                if (!costResult.getText().toString().trim().matches(result)) costResult.setText(result);

                if (s.toString().length() > 0 && inputTextLiters.getText().toString().trim().length() > 0){
                    //enable add record button only if price per liter and liters textviews have valid values
                    addRecordButton.setEnabled(true);
                    calculateButton.setEnabled(true);
                }else{
                    addRecordButton.setEnabled(false);
                    calculateButton.setEnabled(false);
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        inputTextPricePerLiter.addTextChangedListener(textWatcherPrice);

        //set fuel tank capacity click listener
        setTankCapButton.setOnClickListener(v -> {
            // The trimmed text is parsed as a whole number and saved. The text then becomes the
            // new comparison base, so the watcher keeps the button off until the text changes
            // again.
            final String newTankCapString = inputTextTankCap.getText().toString().trim();
            if (!newTankCapString.matches("")) {
                setTankCap(context, Integer.parseInt(newTankCapString), false);
                fuelTankCapacity = newTankCapString;
                //disable the button
                setTankCapButton.setEnabled(false);
                // The toast is shown after setTankCap returns, which catches its own errors, so it
                // appears even when the write failed.
                Toast.makeText(context, context.getResources().getString(R.string.fuel_tank_cap_updated), Toast.LENGTH_SHORT).show();
            }
        });

        //set fuel tank capacity secondary click listener
        setTankCapSecondaryButton.setOnClickListener(v -> {
            final String newTankCapString = inputTextTankCapacitySec.getText().toString().trim();
            if (!newTankCapString.matches("")) {
                // The secondary capacity is stored through the same path with the secondary flag
                // set.
                setTankCap(context, Integer.parseInt(newTankCapString), true);
                fuelTankCapacitySec = newTankCapString;
                //disable the button
                setTankCapSecondaryButton.setEnabled(false);
                Toast.makeText(context, context.getResources().getString(R.string.fuel_tank_cap_updated), Toast.LENGTH_SHORT).show();
            }
        });

        //calculate the fuel cost for the current fill up record
        calculateButton.setOnClickListener(v -> {
            String pricePerLiter = inputTextPricePerLiter.getText().toString().trim();
            if (!pricePerLiter.matches("")) {
                String liters = inputTextLiters.getText().toString().trim();
                // Quantity times unit price rounded to two decimals in the app locale. For
                // example, 1.85 and 40 give 74.00 (74,00 in comma-decimal locales). Text the
                // parser refuses, such as "1,85", shows no result.
                double totalPrice;
                try {
                    totalPrice = Double.parseDouble(pricePerLiter) * Double.parseDouble(liters);
                } catch (NumberFormatException e) {
                    return;
                }
                String price = String.format(currentLocale, "%.2f", totalPrice);
                // currency is the setting loaded when logging was turned on, or when the view was
                // created with logging already on.
                costResult.setText(context.getResources().getString(R.string.placeholder_price_and_currency, price, currency));
            }
        });

        //here generate the graph views
        setGraphViewConsumption(context);
        // The consumption graph is built before the refuel graph because setGraphView reads
        // dataAvailableConsumption to decide whether to hide the history button and show the no
        // history text.
        setGraphView(context);

        //add fuel record click listener
        addRecordButton.setOnClickListener(v -> {
            // An empty or invalid mileage stays 0, which then fails the odometer check below
            // whenever MainActivity.mileage is above 0.
            int carMileage = 0;
            try {
                carMileage = Integer.parseInt(inputTextMileage.getText().toString().trim());
            } catch (NumberFormatException e) {
                //keep zero if the mileage isn't a valid number
            }

            String pricePerLiter = inputTextPricePerLiter.getText().toString().trim();
            String fuelQuantity = inputTextLiters.getText().toString().trim();
            String gasStation = inputTextGasStation.getText().toString().trim();
            // The spinner position is saved with the record as its measuring unit.
            int measuringUnits = pricePerLiterTypeSpinner.getSelectedItemPosition();
            // A quantity or price that does not parse, such as "40,5", stays -1 and is refused
            // below.
            double quantityValue = -1, priceValue = -1;
            // If the quantity fails to parse, the price is not parsed either and also stays -1,
            // but the quantity error is the one shown.
            try {
                quantityValue = Double.parseDouble(fuelQuantity);
                priceValue = Double.parseDouble(pricePerLiter);
            } catch (NumberFormatException e) {
                //keep -1 if the quantity or price isn't a valid number
            }

            //determine the fuel type
            int fuelType;
            // With the main button checked, engine type 1 records fuel type 1 and engine type 2
            // records fuel type 2; every other case, single-fuel cars included, records 0. Types 1
            // and 2 are handled below as the secondary tank.
            if (engineType == 1 && radioGroupFuelType != null && radioGroupFuelType.getCheckedRadioButtonId() == R.id.add_fuel_radio_fuel_main) fuelType = 1;
            else if (engineType == 2 && radioGroupFuelType != null && radioGroupFuelType.getCheckedRadioButtonId() == R.id.add_fuel_radio_fuel_main) fuelType = 2;
            else fuelType = 0;

            double carFuelTankCap = 0;  //the tank capacity
            int fuelLevelInput = 0;     //the entered fuel level of the used tank (percentage)
            int carFuelLevel = 0;       //the fuel level of the gasoline tank (percentage)
            int carFuelLevelSec = 0;    //the fuel level of the secondary tank (percentage)
            boolean checksPass = false; //flag to decide if all checks pass or not

            // The tank being filled supplies the capacity limit and takes the entered level, while
            // the other tank keeps its previous level, because each odometer row stores both. For
            // example, filling the secondary tank with prevFuelLevel 40 and 90 entered saves
            // levels 40 and 90.
            if (fuelType == 1 || fuelType == 2) {
                //used the secondary tank
                if (fuelTankCapacitySec != null && !fuelTankCapacitySec.matches("")) {
                    //tank capacity is defined at the ui and the secondary tank is used
                    carFuelTankCap = Double.parseDouble(fuelTankCapacitySec);
                    try {
                        // A blank or invalid level becomes 0, which the 5 to 100 range check below
                        // refuses.
                        fuelLevelInput = Integer.parseInt(inputTextFuelLevel.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        fuelLevelInput = 0;
                    }
                    checksPass = true;
                    carFuelLevel = prevFuelLevel;
                    carFuelLevelSec = fuelLevelInput;
                }else{
                    //tank capacity is not defined
                    inputTextTankCapacitySec.setError(context.getResources().getString(R.string.error_empty_tank_cap));
                }
            }
            else {      //used the gasoline tank
                // When the needed capacity is missing, the error goes on that capacity field and
                // checksPass stays false, so nothing is saved.
                if (fuelTankCapacity != null && !fuelTankCapacity.matches("")) {
                    //tank capacity is defined at the ui
                    carFuelTankCap = Double.parseDouble(fuelTankCapacity);
                    try {
                        fuelLevelInput = Integer.parseInt(inputTextFuelLevel.getText().toString().trim());     //in percent
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        fuelLevelInput = 0;
                    }
                    checksPass = true;
                    carFuelLevelSec = prevFuelLevelSec;
                    carFuelLevel = fuelLevelInput;
                }else{
                    //tank capacity is not defined
                    inputTextTankCap.setError(context.getResources().getString(R.string.error_empty_tank_cap));
                }
            }

            // The errors are cleared first. Then only the first failing rule gets a message, in
            // this order: quantity, price, quantity above the tank capacity, empty gas station,
            // mileage below the car's current mileage, and a level outside 5 to 100. For example,
            // a 50 litre tank with 55 entered is refused at the capacity rule.
            if (checksPass){
                //the tank capacity of the used tank is defined, continue

                inputTextLiters.setError(null);
                inputTextPricePerLiter.setError(null);
                inputTextGasStation.setError(null);
                inputTextMileage.setError(null);
                inputTextFuelLevel.setError(null);

                if (quantityValue < 0) {
                    inputTextLiters.setError(context.getResources().getString(R.string.error_amount));
                }
                else if (priceValue < 0) {
                    inputTextPricePerLiter.setError(context.getResources().getString(R.string.error_price));
                }
                else if (carFuelTankCap < quantityValue) {
                    //fuel quantity can't be more than the fuel tank capacity
                    inputTextLiters.setError(context.getResources().getString(R.string.error_tank_cap));
                }
                else if (gasStation.matches("")) {
                    inputTextGasStation.setError(context.getResources().getString(R.string.error_empty_gas_station));
                }
                else if (carMileage < MainActivity.mileage) {
                    inputTextMileage.setError(context.getResources().getString(R.string.message_error_odometer_update, String.valueOf(MainActivity.mileage)));
                }
                else if (fuelLevelInput > 100 || fuelLevelInput < 5){
                    inputTextFuelLevel.setError(getResources().getString(R.string.error_valid_percent));
                }
                else {

                    // Saving happens only after the confirmation dialog in addFuel; the spinner is
                    // passed so the saved measure can be remembered.
                    addFuel(context, pricePerLiterTypeSpinner, fuelType, fuelQuantity, pricePerLiter, gasStation, measuringUnits, carFuelLevel, carFuelLevelSec, carMileage);
                }
            }
        });

        //fire the activity that displays all the fuel history items
        viewHistoryButton.setOnClickListener(v -> {
            Intent intent = new Intent(context, FuelHistoryActivity.class);
            startActivity(intent);
        });

    }

    /**
     * Builds the consumption graph from three passes of getFuelConsumptionData. The odometer pass
     * comes first and sets minMileage and maxMileage. The primary fuel level pass then computes
     * the Y bounds from them and scales levels into that range. For dual-fuel engines, the
     * secondary level pass reuses those bounds. Only the odometer pass decides whether the graph
     * counts as having data.
     */
    public void setGraphViewConsumption(Context context){

        //populate the line chart - the representative one for normal and dual fuel vehicles
        graphViewConsumption.removeAllSeries();
        DataPoint[] dataPointsOdometer = getFuelConsumptionData(context, false, false);

        if (dataPointsOdometer != null && dataPointsOdometer.length > 0){
            dataAvailableConsumption = true;

            //continue with the calculations
            DataPoint[] dataPointsPrimaryFuelFuelLevel = getFuelConsumptionData(context, true, false);
            // Stays null for single-fuel engines, so only the odometer and primary level lines are
            // drawn.
            DataPoint[] dataPointsSecondaryFuelFuelLevel = null;

            if (engineType == 1 || engineType == 2){
                //get additional levels
                dataPointsSecondaryFuelFuelLevel = getFuelConsumptionData(context, true, true);
            }

            // The odometer line is added first, so it is present whatever level data follows.
            seriesConsumption = new LineGraphSeries<>(dataPointsOdometer);
            seriesConsumption.setTitle(context.getResources().getString(R.string.odometer));
            seriesConsumption.setAnimated(true);
            if (bigScreen) {
                //for tablets or other bigger screen devices
                seriesConsumption.setThickness(4);
                seriesConsumption.setDataPointsRadius(6f);
            }
            if (!MainActivity.whiteTheme) seriesConsumption.setColor(context.getResources().getColor(R.color.colorMileageOne));
            graphViewConsumption.addSeries(seriesConsumption);      //add odometer line
            //now, continue on adding the fuel level lines, if any
            if (dataPointsPrimaryFuelFuelLevel != null && dataPointsPrimaryFuelFuelLevel.length > 0){
                LineGraphSeries<DataPoint> seriesPrimaryFuelLevel = new LineGraphSeries<>(dataPointsPrimaryFuelFuelLevel);
                // Engine type 3 titles the primary level line with the diesel string; every other
                // engine uses the petrol string.
                if (engineType == 3) seriesPrimaryFuelLevel.setTitle(getString(R.string.diesel_percent));
                else seriesPrimaryFuelLevel.setTitle(context.getResources().getString(R.string.petrol_percent));
                seriesPrimaryFuelLevel.setAnimated(true);
                LineGraphSeries<DataPoint> seriesSecondaryFuelFuelLevel = null;
                if (dataPointsSecondaryFuelFuelLevel != null && dataPointsSecondaryFuelFuelLevel.length > 0) {
                    seriesSecondaryFuelFuelLevel = new LineGraphSeries<>(dataPointsSecondaryFuelFuelLevel);
                    if (engineType == 1) seriesSecondaryFuelFuelLevel.setTitle(context.getResources().getString(R.string.lpg_percent));
                    else if (engineType == 2) seriesSecondaryFuelFuelLevel.setTitle(context.getResources().getString(R.string.cng_percent));
                    seriesSecondaryFuelFuelLevel.setAnimated(true);
                    if (!MainActivity.whiteTheme) seriesSecondaryFuelFuelLevel.setColor(context.getResources().getColor(R.color.colorLpgTwo));
                    else seriesSecondaryFuelFuelLevel.setColor(context.getResources().getColor(R.color.colorLpgOne));
                    graphViewConsumption.addSeries(seriesSecondaryFuelFuelLevel);
                }
                graphViewConsumption.addSeries(seriesPrimaryFuelLevel);
                if (!MainActivity.whiteTheme) seriesPrimaryFuelLevel.setColor(context.getResources().getColor(R.color.colorFuelTwo));
                else seriesPrimaryFuelLevel.setColor(context.getResources().getColor(R.color.colorFuelOne));
                graphViewConsumption.getLegendRenderer().setVisible(true);
                if (!MainActivity.whiteTheme) graphViewConsumption.getLegendRenderer().setTextColor(context.getResources().getColor(R.color.colorTextDefault));
                graphViewConsumption.getLegendRenderer().setFixedPosition(0, 0);
                graphViewConsumption.getGridLabelRenderer().setNumHorizontalLabels(7);
            }else if (dataPointsSecondaryFuelFuelLevel != null && dataPointsSecondaryFuelFuelLevel.length > 0){
                LineGraphSeries<DataPoint> seriesSecondaryFuelFuelLevel = new LineGraphSeries<>(dataPointsSecondaryFuelFuelLevel);
                if (engineType == 1) seriesSecondaryFuelFuelLevel.setTitle(context.getResources().getString(R.string.lpg_percent));
                else if (engineType == 2) seriesSecondaryFuelFuelLevel.setTitle(context.getResources().getString(R.string.cng_percent));
                seriesSecondaryFuelFuelLevel.setAnimated(true);
                if (!MainActivity.whiteTheme) seriesSecondaryFuelFuelLevel.setColor(context.getResources().getColor(R.color.colorLpgTwo));
                else seriesSecondaryFuelFuelLevel.setColor(context.getResources().getColor(R.color.colorLpgOne));
                graphViewConsumption.getLegendRenderer().setVisible(true);
                graphViewConsumption.getLegendRenderer().setFixedPosition(0, 0);
                graphViewConsumption.addSeries(seriesSecondaryFuelFuelLevel);
                graphViewConsumption.getGridLabelRenderer().setNumHorizontalLabels(7);
            }
            // The bounds are applied after the series are added; they come from the fields set
            // during the passes above.
            setGraphViewBoundsConsumption(graphViewConsumption);
            if (graphViewConsumption != null && graphViewConsumption.getVisibility() != View.VISIBLE) graphViewConsumption.setVisibility(View.VISIBLE);
            if (textHintGraphConsumption != null && textHintGraphConsumption.getVisibility() != View.VISIBLE) textHintGraphConsumption.setVisibility(View.VISIBLE);

        }else{
            // Without odometer readings the graph and its hint are hidden; setGraphView reads this
            // flag next.
            dataAvailableConsumption = false;
            if (graphViewConsumption != null && graphViewConsumption.getVisibility() != View.GONE) graphViewConsumption.setVisibility(View.GONE);
            if (textHintGraphConsumption != null && textHintGraphConsumption.getVisibility() != View.GONE) textHintGraphConsumption.setVisibility(View.GONE);

        }

    }


    /**
     * Builds the refuel graph for the past seven days. Dual-fuel cars get bars for fuel type 0
     * records and a line for fuel types 1 and 2, while other cars get a single line of fuel type 0
     * records. When data exists it also reveals the history button and hides the no history text.
     * With none, those two change only if the consumption graph also had no data.
     */
    public void setGraphView(Context context){

        //populate the line and vertical bar chart - the representative one for normal and dual fuel vehicles
        graphView.removeAllSeries();
        BarGraphSeries<DataPoint> seriesBar;
        DataPoint[] dataPointsLineGraph = null;
        DataPoint[] dataPointsBarGraph = null;

        // Two queries are made here: the line pass passes primaryFuelType true, which selects fuel
        // types 1 and 2, and the bar pass selects type 0.
        if (engineType == 1 || engineType == 2){
            //for dual fuel cars

            dataPointsLineGraph = getFuelLogDataGraph(context, true, true);
            dataPointsBarGraph = getFuelLogDataGraph(context, true, false);

            // When the line has data, the bars join it only if they have data as well. When only
            // bar data exists, the branch below shows the bars alone.
            if (dataPointsLineGraph != null && dataPointsLineGraph.length > 0) {
                dataAvailable = true;

                series = new LineGraphSeries<>(dataPointsLineGraph);
                series.setDrawDataPoints(true);
                series.setAnimated(true);
                // The line is titled LPG for engine type 1 and CNG for engine type 2.
                if (engineType == 1) {
                    series.setTitle(context.getResources().getString(R.string.lpg));
                }
                else if (engineType == 2) series.setTitle(context.getResources().getString(R.string.cng));
                if (bigScreen) {
                    //for tablets or other big screen devices
                    series.setThickness(4);
                    series.setDataPointsRadius(6f);
                }
                if (!MainActivity.whiteTheme) series.setColor(context.getResources().getColor(R.color.colorMileageOne));

                //continue on
                if (dataPointsBarGraph != null && dataPointsBarGraph.length > 0) {
                    seriesBar = new BarGraphSeries<>(dataPointsBarGraph);
                    seriesBar.setTitle(context.getResources().getString(R.string.petrol));

                    seriesBar.setSpacing(70);
                    if (!MainActivity.whiteTheme) seriesBar.setColor(context.getResources().getColor(R.color.colorFuelTwo));
                    else seriesBar.setColor(context.getResources().getColor(R.color.colorFuelOne));
                    seriesBar.setAnimated(true);

                    // The bars are added before the line series.
                    graphView.addSeries(seriesBar);
                }

                graphView.getLegendRenderer().setFixedPosition(0, 0);
                graphView.getLegendRenderer().setVisible(true);

                if (!MainActivity.whiteTheme) graphView.getLegendRenderer().setTextColor(context.getResources().getColor(R.color.colorTextDefault));

                //add the alternative fuel line graph series (LPG or CNG)
                graphView.addSeries(series);

                //finally set the viewport bounds
                setGraphViewBounds(graphView);

                if (layoutHistoryButton != null && layoutHistoryButton.getVisibility() != View.VISIBLE) layoutHistoryButton.setVisibility(View.VISIBLE);
                if (textHintGraphRefuel != null && textHintGraphRefuel.getVisibility() != View.VISIBLE) textHintGraphRefuel.setVisibility(View.VISIBLE);
                if (graphView != null && graphView.getVisibility() != View.VISIBLE) graphView.setVisibility(View.VISIBLE);
                if (noHistory != null && noHistory.getVisibility() != View.GONE) noHistory.setVisibility(View.GONE);

            }
            else if (dataPointsBarGraph != null && dataPointsBarGraph.length > 0) {
                // The bars alone count as data, so the history button and graph are shown just as
                // in the line case.
                dataAvailable = true;
                seriesBar = new BarGraphSeries<>(dataPointsBarGraph);
                seriesBar.setTitle(context.getResources().getString(R.string.petrol));

                seriesBar.setSpacing(70);
                seriesBar.setAnimated(true);
                if (!MainActivity.whiteTheme) seriesBar.setColor(context.getResources().getColor(R.color.colorFuelTwo));
                else seriesBar.setColor(context.getResources().getColor(R.color.colorFuelOne));

                graphView.getLegendRenderer().setFixedPosition(0, 0);
                graphView.getLegendRenderer().setVisible(true);

                if (!MainActivity.whiteTheme) graphView.getLegendRenderer().setTextColor(context.getResources().getColor(R.color.colorTextDefault));

                graphView.addSeries(seriesBar);

                setGraphViewBounds(graphView);

                if (layoutHistoryButton != null && layoutHistoryButton.getVisibility() != View.VISIBLE) layoutHistoryButton.setVisibility(View.VISIBLE);
                if (graphView != null && graphView.getVisibility() != View.VISIBLE) graphView.setVisibility(View.VISIBLE);
                if (textHintGraphRefuel != null && textHintGraphRefuel.getVisibility() != View.VISIBLE) textHintGraphRefuel.setVisibility(View.VISIBLE);
                if (noHistory != null && noHistory.getVisibility() != View.GONE) noHistory.setVisibility(View.GONE);

            }else{
                // Without refuel data the graph and its hint are hidden. The history button and no
                // history text change only when dataAvailableConsumption is false as well.
                dataAvailable = false;
                if (textHintGraphRefuel != null && textHintGraphRefuel.getVisibility() != View.GONE) textHintGraphRefuel.setVisibility(View.GONE);
                if (graphView != null && graphView.getVisibility() != View.GONE) graphView.setVisibility(View.GONE);
                if (!dataAvailableConsumption) {
                    if (layoutHistoryButton != null && layoutHistoryButton.getVisibility() != View.GONE) {
                        layoutHistoryButton.setVisibility(View.GONE);
                    }
                    if (noHistory != null && noHistory.getVisibility() != View.VISIBLE) noHistory.setVisibility(View.VISIBLE);
                }

            }

        }else {
            //for normal vehicles

            dataPointsLineGraph = getFuelLogDataGraph(context, false, false);

            // A single-fuel car draws only the fuel type 0 line, with no title set.
            if (dataPointsLineGraph != null && dataPointsLineGraph.length > 0){
                dataAvailable = true;
                series = new LineGraphSeries<>(dataPointsLineGraph);
                series.setDrawDataPoints(true);

                if (bigScreen) {
                    //for tablets or other big screen devices
                    series.setThickness(4);
                    series.setDataPointsRadius(6f);
                }
                if (!MainActivity.whiteTheme) series.setColor(context.getResources().getColor(R.color.colorMileageOne));

                graphView.addSeries(series);

                //finally set the viewport bounds
                setGraphViewBounds(graphView);

                if (layoutHistoryButton != null && layoutHistoryButton.getVisibility() != View.VISIBLE) layoutHistoryButton.setVisibility(View.VISIBLE);
                if (textHintGraphRefuel != null && textHintGraphRefuel.getVisibility() != View.VISIBLE) textHintGraphRefuel.setVisibility(View.VISIBLE);
                if (graphView != null && graphView.getVisibility() != View.VISIBLE) graphView.setVisibility(View.VISIBLE);
                if (noHistory != null && noHistory.getVisibility() != View.GONE) noHistory.setVisibility(View.GONE);

            }else{
                dataAvailable = false;
                if (textHintGraphRefuel != null && textHintGraphRefuel.getVisibility() != View.GONE) textHintGraphRefuel.setVisibility(View.GONE);
                if (graphView != null && graphView.getVisibility() != View.GONE) graphView.setVisibility(View.GONE);
                if (!dataAvailableConsumption) {
                    if (layoutHistoryButton != null && layoutHistoryButton.getVisibility() != View.GONE) {
                        layoutHistoryButton.setVisibility(View.GONE);
                    }
                    if (noHistory != null && noHistory.getVisibility() != View.VISIBLE) noHistory.setVisibility(View.VISIBLE);
                }

            }

        }

    }

    /**
     * Reads the last row of the car's fuel record query into the three last values. With no rows
     * the fields keep their previous values, which start as null and 0.
     */
    public void getLastFuelPriceAndMeasure(Context context){

        //get the last fuel record from the list and retrieve the needed values
        DataHandler dataHandler = new DataHandler(context);
        Cursor oCursor;
        try{
            dataHandler.open();
            oCursor = dataHandler.getFuelRecordsByCar(false, false, MainActivity.currentCar);
            if (oCursor != null && oCursor.getCount() != 0){
                if (oCursor.moveToLast() && oCursor.isLast()){
                    lastFuelPrice = oCursor.getString(oCursor.getColumnIndexOrThrow("fuel_price"));
                    lastGasStation = oCursor.getString(oCursor.getColumnIndexOrThrow("gas_station"));
                    lastFuelMeasure = oCursor.getInt(oCursor.getColumnIndexOrThrow("fuel_measure"));
                }
            }
            if (oCursor != null) oCursor.close();
            dataHandler.close();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns seven points, one per day from six days ago (index 0) to today (index 6), each
     * holding that day's summed refuel quantity. It returns null when logging is off, when no
     * record matches the filter, or when building fails. dualFuel together with primaryFuelType
     * selects fuel types 1 and 2; dualFuel alone selects type 0; a single-fuel car also takes only
     * type 0.
     */
    public DataPoint[] getFuelLogDataGraph(Context context, boolean dualFuel, boolean primaryFuelType){

        if (fuelLoggerState != 0) {

            ArrayList<Integer> fuelQuantity = new ArrayList<>();
            ArrayList<String> dateOfRefuel = new ArrayList<>();

            //retrieve the data for the fuel log data points
            DataHandler dataHandler = new DataHandler(context);
            try {
                dataHandler.open();
                // Quantities are read with getInt, so the graph works in whole units.
                Cursor oCursor = dataHandler.getFuelRecordsByCar(false, false, MainActivity.currentCar);
                if (oCursor != null && oCursor.getCount() != 0) {
                    if (oCursor.moveToFirst()) {
                        do {
                            int quantity = oCursor.getInt(oCursor.getColumnIndexOrThrow("fuel_quantity"));
                            String date = oCursor.getString(oCursor.getColumnIndexOrThrow("fuel_date"));
                            int fuelType = oCursor.getInt(oCursor.getColumnIndexOrThrow("fuel_type"));
                            if ((dualFuel && primaryFuelType) && (fuelType == 1 || fuelType == 2)){
                                //if the car is a dual fuel and the target fuel type is the secondary (e.g. LPG for Petrol/LPG), store the record
                                //if fuel type is different from 0 it means it is secondary (1 for LPG / 2 for CNG))
                                fuelQuantity.add(quantity);
                                dateOfRefuel.add(date);
                            }
                            else if ((dualFuel && !primaryFuelType) && (fuelType == 0)) {
                                //if the car is a dual fuel and the target fuel is the primary one (e.g. Petrol for Petrol/LPG)
                                //store the record
                                fuelQuantity.add(quantity);
                                dateOfRefuel.add(date);
                            }
                            else if ((!dualFuel) && (fuelType == 0)) {
                                //if the car is not a dual fuel, proceed and store the record on the correct array
                                fuelQuantity.add(quantity);
                                dateOfRefuel.add(date);
                            }
                        } while (oCursor.moveToNext());
                    }
                }
                if (oCursor != null) oCursor.close();
                dataHandler.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both lists grow together, so an empty one means no record matched the filter.
            if (!fuelQuantity.isEmpty() && !dateOfRefuel.isEmpty()){
                try {
                    DataPoint[] dataPoint = new DataPoint[7];
                    ArrayList<Date> dateArrayList = new ArrayList<>(7);
                    ArrayList<Integer> quantityArrayList = new ArrayList<>(7);
                    int sum;
                    Calendar calendar;

                    //check every day of the week from today and back
                    for (int i = 6; i >= 0; i--) {
                        //get current date time
                        calendar = Calendar.getInstance();
                        // Each day is turned into the SHORT date string of currentLocale and
                        // compared as text against the stored fuel_date, so a record only lands on
                        // a day when it was saved in that same format.
                        calendar.add(Calendar.DATE, -i);
                        Date dateObj = calendar.getTime();

                        String date = DateFormat.getDateInstance(DateFormat.SHORT, currentLocale).format(calendar.getTime());

                        dateArrayList.add(dateObj);

                        // A day needs at least one record whose date equals the day string; the
                        // sum then adds every record whose date contains that string. For example,
                        // records of 30 and 15 on the same day give a point of 45. Days with no
                        // match get 0.
                        if (dateOfRefuel.contains(date)) {
                            sum = 0;
                            //if a date is equal to any day add the fuel logger quantity
                            for (int z = 0; z < dateOfRefuel.size(); z++) {
                                //sum all the fuel quantities from many of the same records (if any)
                                if (dateOfRefuel.get(z).contains(date)){
                                    sum = sum + fuelQuantity.get(z);
                                }
                            }
                            // maxFuel is compared against totals from every call, dual-fuel bars
                            // and lines alike, and is never lowered here.
                            if (sum > maxFuel){
                                maxFuel = sum;
                            }
                            quantityArrayList.add(sum);
                        }
                        else {
                            //add zero
                            quantityArrayList.add(0);
                        }
                    }
                    //add the datapoints for the graph
                    for (int y = 0; y < 7; y++) {
                        // The dates become the X values, so the points fall inside the week set by
                        // setGraphViewBounds.
                        dataPoint[y] = new DataPoint(dateArrayList.get(y), quantityArrayList.get(y));
                    }
                    return dataPoint;

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }else return null;

        }else return null;

    }

    /**
     * Returns seven daily points for the past week from the car's odometer rows. With fuelLevel
     * false each point is the day's highest mileage. Otherwise it is a tank level in percent,
     * scaled into the current Y bounds and read from fuel_level_second when LpgOrCng is set.
     * Refuel dates decide which of a day's levels is shown. It returns null when logging is off,
     * no odometer rows exist, or building fails.
     */
    public DataPoint[] getFuelConsumptionData(Context context, boolean fuelLevel, boolean LpgOrCng){

        if (fuelLoggerState != 0) {
            ArrayList<Integer> quantityList = new ArrayList<>();
            ArrayList<String> dateList = new ArrayList<>();
            ArrayList<String> refuelDateList = new ArrayList<>();

            DataHandler dataHandler = new DataHandler(context);
            try {
                dataHandler.open();

                //get the refuel records first
                Cursor oCursorFuelRecord = dataHandler.getFuelRecordsByCar(false, true, MainActivity.currentCar);
                // Only the refuel dates are collected; they are matched as text against each
                // formatted day below.
                if (oCursorFuelRecord != null && oCursorFuelRecord.getCount() != 0) {
                    //get the refueling dates
                    if (oCursorFuelRecord.moveToFirst()) {
                        do {
                            String refueledDate = oCursorFuelRecord.getString(oCursorFuelRecord.getColumnIndexOrThrow("fuel_date"));
                            refuelDateList.add(refueledDate);
                        } while (oCursorFuelRecord.moveToNext());
                    }
                }
                if (oCursorFuelRecord != null) oCursorFuelRecord.close();

                // The rows are kept in cursor order, and the carry-forward logic below reads
                // quantityBeforeEntries from that order.
                Cursor oCursor = dataHandler.getOdometerRecordsByCar(MainActivity.currentCar, false);       //get all odometer readings
                if (oCursor != null && oCursor.getCount() != 0) {
                    if (oCursor.moveToFirst()) {
                        do {
                            int mileage = oCursor.getInt(oCursor.getColumnIndexOrThrow("mileage"));
                            int fuelQuantity;
                            if (!LpgOrCng) fuelQuantity = oCursor.getInt(oCursor.getColumnIndexOrThrow("fuel_level"));
                            else fuelQuantity = oCursor.getInt(oCursor.getColumnIndexOrThrow("fuel_level_second"));

                            String readingDate = oCursor.getString(oCursor.getColumnIndexOrThrow("odo_date"));
                            if (!fuelLevel) {
                                //for the odometer readings
                                quantityList.add(mileage);
                                dateList.add(readingDate);
                            }
                            else {
                                quantityList.add(fuelQuantity);
                                dateList.add(readingDate);
                            }

                        } while (oCursor.moveToNext());
                    }
                }
                if (oCursor != null) oCursor.close();
                dataHandler.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            //handle the data for the consumption graph dataPoints (line)
            if (!quantityList.isEmpty() && !dateList.isEmpty()){
                try {
                    DataPoint[] dataPoints = new DataPoint[7];          //the points that are going to be used to show consumption values
                    ArrayList<Date> dateArrayList = new ArrayList<>(7);
                    ArrayList<Integer> quantityArrayList = new ArrayList<>(7);
                    ArrayList<Integer> previousZeroValues = new ArrayList<>();
                    Calendar calendar;
                    int quantityBeforeEntries = 0,                      //the last value found before the first entry of the week
                            quantityPrevious = 0,                       //the previous value found
                            quantityMax = 0,                            //the maximum value found in the week
                            quantityLast = 0,                           //the last fuel level found in the week
                            mileageMin = 0;                             //the minimum mileage found in the week
                    boolean entriesFound = false;                       //if an entry of the week has been found yet

                    if (fuelLevel && !LpgOrCng)                         //we calculate the bounds only for the gasoline levels, in order to be faster
                        calculateGraphConsumptionYBounds();

                    // i runs from 6 down to 0, so list index 6 - i is 0 for six days ago and 6 for
                    // today.
                    for (int i = 6; i >= 0; i--) {
                        //get current date time
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, -i);
                        Date dateObj = calendar.getTime();

                        String date = DateFormat.getDateInstance(DateFormat.SHORT, currentLocale).format(calendar.getTime());

                        dateArrayList.add(dateObj);

                        if (!fuelLevel) {

                            // For mileage, the day's point is its highest reading, and
                            // quantityPrevious only takes values that raise that maximum, so it
                            // carries the maximum into following empty days. The same loop updates
                            // the week's maxMileage and minMileage fields. Rows that come before
                            // the first matching row in list order leave their value in
                            // quantityBeforeEntries.
                            if (dateList.contains(date)) {
                                int dayMax = 0;
                                for (int z = 0; z < dateList.size(); z++){
                                    if (dateList.get(z).equals(date)) {
                                        entriesFound = true;

                                        //keep the highest reading of the day
                                        if (quantityList.get(z) > dayMax) {
                                            quantityPrevious = quantityList.get(z);
                                            dayMax = quantityPrevious;
                                        }
                                        if (quantityList.get(z) > quantityMax) {
                                            quantityMax = quantityList.get(z);
                                            maxMileage = quantityMax;
                                        }
                                        // Checking mileageMin for 0 lets the first reading of the
                                        // week become the minimum.
                                        if (mileageMin == 0 || quantityList.get(z) < mileageMin) {
                                            mileageMin = quantityList.get(z);
                                            minMileage = mileageMin;
                                        }

                                    }
                                    else if (!entriesFound) quantityBeforeEntries = quantityList.get(z);
                                }
                                quantityArrayList.add(dayMax);
                            }
                            else {
                                // Days before any reading are remembered by index and later
                                // overwritten with quantityBeforeEntries, so the line starts at
                                // the last reading before the week instead of at 0.
                                if (quantityPrevious == 0) previousZeroValues.add(Math.abs(6 - i));
                                quantityArrayList.add(quantityPrevious);
                            }
                        }
                        else {

                            //check if the vehicle was refueled on this day
                            boolean refueledOnDate = refuelDateList.contains(date);
                            // On a day with readings, the highest level is shown when the car was
                            // refueled that day and a level above zero was read; otherwise dayMin
                            // is shown. dayMin starts at 0, so a 0 reading gives way to the next
                            // reading of the same day.
                            if (dateList.contains(date)) {
                                int dayMin = 0,
                                        dayMax = 0;
                                boolean positiveLevelFound = false;
                                for (int z = 0; z < dateList.size(); z++) {
                                    if (dateList.get(z).equals(date)) {
                                        entriesFound = true;
                                        quantityPrevious = quantityList.get(z);
                                        if (quantityList.get(z) > dayMax) {
                                            dayMax = quantityList.get(z);
                                            if (dayMax > 0 || dayMax > quantityLast) positiveLevelFound = true;
                                        }
                                        if (quantityList.get(z) > quantityMax) quantityMax = quantityList.get(z);
                                        if (dayMin == 0 || quantityList.get(z) < dayMin) dayMin = quantityList.get(z);
                                        quantityLast = quantityList.get(z);
                                    }
                                    else if (!entriesFound) quantityBeforeEntries = quantityList.get(z);
                                }

                                // Levels map linearly into the Y range. With bounds 120000 to
                                // 124000, a level of 80 becomes 120000 + 80 * 4000 / 100 = 123200.
                                // The multiplication runs before the integer division.
                                if (refueledOnDate && positiveLevelFound) {
                                    //calculate using the fuel quantity percent (e.g. 80 -> 80%, 35 -> 35%)
                                    quantityArrayList.add(minYConsumption + dayMax * (maxYConsumption - minYConsumption) / 100);
                                } else {
                                    quantityArrayList.add(minYConsumption + dayMin * (maxYConsumption - minYConsumption) / 100);
                                }

                            }else {
                                //there are no entries for this date --> repeat the previous one
                                if (quantityPrevious == 0) previousZeroValues.add(Math.abs(6 - i));
                                // An empty day repeats quantityPrevious, the last matching row of
                                // the latest day with readings, scaled the same way.
                                quantityArrayList.add(minYConsumption + (maxYConsumption - minYConsumption) * quantityPrevious / 100);
                            }
                        }
                    }
                    //check and assign the correct values for any previous zero point (before we have any entries)
                    for (int x = 0; x < previousZeroValues.size(); x++){
                        // Fills the leading empty days recorded above with the reading from before
                        // the week, as a raw mileage or as a scaled level.
                        if (!fuelLevel) quantityArrayList.set(previousZeroValues.get(x), quantityBeforeEntries);
                        else quantityArrayList.set(previousZeroValues.get(x), minYConsumption + (maxYConsumption - minYConsumption) * quantityBeforeEntries / 100);
                    }
                    //put the items to the datapoint collection
                    for (int y = 0; y < 7; y++) {
                        // Every one of the seven slots has a value by now, so each DataPoint gets
                        // one.
                        dataPoints[y] = new DataPoint(dateArrayList.get(y), quantityArrayList.get(y));
                    }
                    return dataPoints;

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }else return null;

        }else return null;
    }

    /**
     * Keeps the fuel_logger_state of the last row returned for the current car. No row, or any
     * exception, gives 0, and the screen then starts with logging off.
     */
    public int getFuelLoggerState(Context context){

        int enabled = 0;
        DataHandler dataHandler = new DataHandler(context);
        try{
            dataHandler.open();
            //return the current fuel logger status based on the selected car
            //0 --> disabled / 1 --> enabled
            Cursor oCursor;
            oCursor = dataHandler.getFuelLoggerStateAndCap(MainActivity.currentCar);
            if (oCursor != null && oCursor.getCount() != 0){
                if (oCursor.moveToFirst()){
                    do {
                        enabled = oCursor.getInt(oCursor.getColumnIndexOrThrow("fuel_logger_state"));
                    }while (oCursor.moveToNext());
                }
                oCursor.close();
            }
            dataHandler.close();

        }catch (Exception e){
            e.printStackTrace();
            enabled = 0;
        }
        return enabled;
    }

    /**
     * Returns tank_cap or tank_cap_sec of the last row for the current car as text. It returns
     * null when no row exists, and the form then leaves the field empty; it returns "0" when
     * reading fails.
     */
    public String getFuelTankCapacity(Context context, boolean getSecondary){

        String fuelTankCap = null;
        DataHandler dataHandler = new DataHandler(context);
        try{
            dataHandler.open();
            //return the current fuel tank capacity based on the selected car
            Cursor oCursor;
            oCursor = dataHandler.getFuelLoggerStateAndCap(MainActivity.currentCar);
            if (oCursor != null && oCursor.getCount() != 0){
                if (oCursor.moveToFirst()){
                    do {
                        if (!getSecondary) fuelTankCap = oCursor.getString(oCursor.getColumnIndexOrThrow("tank_cap"));
                        else fuelTankCap = oCursor.getString(oCursor.getColumnIndexOrThrow("tank_cap_sec"));
                    }while (oCursor.moveToNext());
                }
                oCursor.close();
            }
            dataHandler.close();

        }catch (Exception e){
            e.printStackTrace();
            fuelTankCap = "0";
        }
        return fuelTankCap;
    }

    /**
     * Writes mode (1 on, 0 off) for the current car locally. Then, for premium users with a
     * userId, it starts SyncController with the action update_fuel_logger_state and the car id as
     * a string.
     */
    public void toggleFuelLogger(Context context, int mode){

        //change the fuel logger state and update the selected car's db entry
        DataHandler dataHandler = new DataHandler(context);
        try{

            dataHandler.open();
            dataHandler.updateFuelLoggerState(MainActivity.currentCar, mode);       //update selected car entry
            dataHandler.close();

            //if premium and signed in upload the changes to the remote database
            if (MainActivity.premium && MainActivity.userId != null) {
                Intent uploadIntent = new Intent(context, SyncController.class);
                uploadIntent.putExtra("action", "update_fuel_logger_state");
                uploadIntent.putExtra("carId", String.valueOf(MainActivity.currentCar));
                uploadIntent.putExtra("state", mode);
                uploadIntent.putExtra("userId", MainActivity.userId);
                // On API level O and later the service is started with startForegroundService,
                // because apps in the background may not start plain services there; older levels
                // use startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, uploadIntent);
                }else {
                    context.startService(uploadIntent);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Stores the whole-number capacity for the main or secondary tank. It then sends the premium
     * sync request with the action update_tank_capacity and the secondary flag; the capacity value
     * itself is not put in the intent.
     */
    public void setTankCap(Context context, int fuelTankCapacity, boolean secondary){

        //set the fuel tank capacity
        DataHandler dataHandler = new DataHandler(context);
        try{
            dataHandler.open();
            //update the selected car with the user's tank capacity
            dataHandler.updateFuelTankCap(MainActivity.currentCar, fuelTankCapacity, secondary);
            dataHandler.close();

            //if premium and signed in upload the changes to the remote database
            if (MainActivity.premium && MainActivity.userId != null) {
                Intent uploadIntent = new Intent(context, SyncController.class);
                uploadIntent.putExtra("action", "update_tank_capacity");
                uploadIntent.putExtra("carId", String.valueOf(MainActivity.currentCar));
                uploadIntent.putExtra("userId", MainActivity.userId);
                uploadIntent.putExtra("secondary", secondary);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, uploadIntent);
                }else {
                    context.startService(uploadIntent);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shows a confirmation dialog, and only its positive button saves. The save inserts the fuel
     * record and then an odometer row holding the mileage and both tank levels, and links the two
     * rows through the newest id of each table. It then sets the car mileage to the entered value,
     * queues a premium sync, remembers the price, measure and station for the next form, and
     * rebuilds both graphs.
     */
    public void addFuel(Context context, Spinner pricePerLiterTypeSpinner, int fuelType, String fuelQuantity, String pricePerLiter,
                        String gasStation, int measuringUnits, int fuelLevel, int fuelLevelSecondary, int mileage){

        areYouSureDialogBuilder = new AlertDialog.Builder(context);
        areYouSureDialogBuilder.setTitle(context.getResources().getString(R.string.are_you_sure));
        areYouSureDialogBuilder.setMessage(context.getResources().getString(R.string.dialog_add_fuel_record));
        areYouSureDialogBuilder.setPositiveButton(android.R.string.yes, (dialog, which) -> {

            DataHandler dataHandler = new DataHandler(context);
            int odometerTableItemId = -1,           //helper variables used by the updateOdometer/FuelLoggerReferences() function
                    fuelLoggerTableItemId = -1;
            String date,
                    dateNormal;
            try{
                // Two date strings are taken from AppUtilities, one with the flag false and one
                // with it true, and both are stored in each of the two rows.
                date = appUtilities.getDateAndTime(false, currentLocale);
                dateNormal = appUtilities.getDateAndTime(true, currentLocale);

                // The fuel record goes in before the odometer row; the link step below looks up
                // the newest id of each table.
                dataHandler.open();
                //insert the entry first into the fuelLogger table
                dataHandler.insertFuelRecord(fuelQuantity, date, dateNormal, pricePerLiter, gasStation, mileage, measuringUnits, fuelType, MainActivity.currentCar);

                //now add a new entry to the odometer table for this car (use the input as a new odometer reading)
                dataHandler.insertOdometerRecord(mileage, date, dateNormal, fuelLevel, fuelLevelSecondary, MainActivity.currentCar);
                //update the fuel level datum
                prevFuelLevel = fuelLevel;
                // The previous levels are updated right after the inserts, so the next record
                // carries forward the levels just saved.
                prevFuelLevelSec = fuelLevelSecondary;
            }catch (Exception e){
                // If either insert fails, nothing below runs, so no link, mileage change, sync or
                // graph rebuild follows.
                e.printStackTrace();
                return;
            }

            //add a cross-reference to the two tables as regards to the fuel logger and odometer record
            try{
                dataHandler.open();
                //find the inserted odometer entry
                Cursor oCursorOdometer;
                // The link assumes the last row of each table is the one just inserted. If a
                // lookup finds nothing, its id stays -1 and that -1 is written as the link.
                oCursorOdometer = dataHandler.getTableItemLastId("odometer");
                if (oCursorOdometer != null && oCursorOdometer.getCount() != 0){
                    if (oCursorOdometer.moveToLast() && oCursorOdometer.isLast()){
                        odometerTableItemId = oCursorOdometer.getInt(oCursorOdometer.getColumnIndexOrThrow("_id"));
                    }
                    oCursorOdometer.close();
                }

                //find the inserted fuelLogger entry
                Cursor oCursorFuelLogger;
                oCursorFuelLogger = dataHandler.getTableItemLastId("fuel_logger");
                if (oCursorFuelLogger != null && oCursorFuelLogger.getCount() != 0){
                    if (oCursorFuelLogger.moveToLast() && oCursorFuelLogger.isLast()){
                        fuelLoggerTableItemId = oCursorFuelLogger.getInt(oCursorFuelLogger.getColumnIndexOrThrow("_id"));
                    }
                    oCursorFuelLogger.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                //now perform the above mentioned column updates
                dataHandler.updateOdometerLink(String.valueOf(odometerTableItemId), fuelLoggerTableItemId);
                dataHandler.updateFuelLoggerLink(String.valueOf(fuelLoggerTableItemId), odometerTableItemId);

                //set current car mileage to the user entered one
                dataHandler.updateCarMileage(mileage, MainActivity.currentCar);
                //set the global mileage object
                MainActivity.mileage = mileage;
                //set the updated mileage to the navigation drawer menu
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).refreshNavigationView();
                }

                // The handler is closed only after the links and mileage are written.
                dataHandler.close();

                //if premium and signed in upload the changes to the remote database
                if (MainActivity.premium && MainActivity.userId != null) {
                    Intent uploadIntent = new Intent(context, SyncController.class);
                    uploadIntent.putExtra("action", "upload_fuel_logger_records");
                    uploadIntent.putExtra("carId", MainActivity.currentCar);
                    uploadIntent.putExtra("userId", MainActivity.userId);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(context, uploadIntent);
                    }else {
                        context.startService(uploadIntent);
                    }
                }

                //update the last fuel price and measuring unit and gas station
                lastFuelPrice = pricePerLiter;
                lastFuelMeasure = pricePerLiterTypeSpinner.getSelectedItemPosition();
                lastGasStation = gasStation;
                //regenerate the graph views to reflect the changes
                Toast.makeText(context, context.getResources().getString(R.string.saved), Toast.LENGTH_LONG).show();
                // The refuel graph is rebuilt before the consumption graph here, so its choice
                // about the history button uses dataAvailableConsumption from the previous
                // consumption build.
                setGraphView(context);
                setGraphViewConsumption(context);

            }catch (Exception e){
                e.printStackTrace();
            }
            });
            // Cancel, or backing out of the cancelable dialog, closes it without saving.
            areYouSureDialogBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {});
            areYouSureDialogBuilder.setCancelable(true);

            // The dialog is kept in a field so that onDestroy can dismiss it.
            areYouSureDialog = areYouSureDialogBuilder.create();
            if (areYouSureDialog != null && !areYouSureDialog.isShowing()){
                areYouSureDialog.show();
            }

    }

    /**
     * Derives the consumption Y range from the week's maxMileage and minMileage, falling back to
     * MainActivity.mileage for either one that is 0. The top starts at the hundred-thousand
     * bracket below the maximum (0 under 100000) and grows by 1000, or by 500 when the maximum is
     * 50000 or less, until it passes the maximum. The bottom starts at the bracket below the
     * minimum and grows until it is within one step below the minimum.
     */
    public void calculateGraphConsumptionYBounds(){

        int step;
        minYConsumption = 0;
        maxYConsumption = 0;

        if (maxMileage == 0) maxMileage = MainActivity.mileage;
        if (maxMileage >= 100000 && maxMileage < 200000) maxYConsumption = 100000;
        else if (maxMileage >= 200000 && maxMileage < 300000) maxYConsumption = 200000;
        else if (maxMileage >= 300000 && maxMileage < 400000) maxYConsumption = 300000;
        else if (maxMileage >= 400000 && maxMileage < 500000) maxYConsumption = 400000;
        else if (maxMileage >= 500000 && maxMileage < 600000) maxYConsumption = 500000;
        else if (maxMileage >= 600000 && maxMileage < 700000) maxYConsumption = 600000;
        else if (maxMileage >= 700000 && maxMileage < 800000) maxYConsumption = 700000;
        else if (maxMileage >= 800000 && maxMileage < 900000) maxYConsumption = 800000;
        else if (maxMileage >= 900000 && maxMileage < 1000000) maxYConsumption = 900000;
        else if (maxMileage >= 1000000 && maxMileage < 1100000) maxYConsumption = 1000000;

        if (maxMileage > 50000) step = 1000;
        else step = 500;

        // For example, a maxMileage of 123456 starts at 100000 and steps by 1000 to 124000, while
        // 42300 starts at 0 and steps by 500 to 42500. A mileage of 0 steps once, to 500.
        while (maxMileage >= maxYConsumption){
            maxYConsumption = maxYConsumption + step;
        }

        if (maxYConsumption == 0) maxYConsumption = step;

        if (minMileage == 0) minMileage = MainActivity.mileage;

        // The bottom's step is 500 above 50000 and 100 above 5000; at 5000 or less it keeps the
        // step chosen for the top.
        if (minMileage > 50000) step = 500;
        else if (minMileage > 5000) step = 100;

        if (minMileage >= 100000 && minMileage < 200000) minYConsumption = 100000;
        else if (minMileage >= 200000 && minMileage < 300000) minYConsumption = 200000;
        else if (minMileage >= 300000 && minMileage < 400000) minYConsumption = 300000;
        else if (minMileage >= 400000 && minMileage < 500000) minYConsumption = 400000;
        else if (minMileage >= 500000 && minMileage < 600000) minYConsumption = 500000;
        else if (minMileage >= 600000 && minMileage < 700000) minYConsumption = 600000;
        else if (minMileage >= 700000 && minMileage < 800000) minYConsumption = 700000;
        else if (minMileage >= 800000 && minMileage < 900000) minYConsumption = 800000;
        else if (minMileage >= 900000 && minMileage < 1000000) minYConsumption = 900000;
        else if (minMileage >= 1000000 && minMileage < 1100000) minYConsumption = 1000000;

        // For example, a minMileage of 120300 starts at 100000 and steps by 500 while below
        // 119800, ending at 120000. Mileages of 1100000 and over start both bounds at 0 and reach
        // them by stepping alone.
        while (minYConsumption < minMileage - step){
            minYConsumption = minYConsumption + step;
        }

    }

    /**
     * Fixes the X axis to the span from six days ago to now, matching the seven daily points, and
     * the Y axis to minYConsumption through maxYConsumption. The X labels show the two-digit day
     * of the month in currentLocale.
     */
    public void setGraphViewBoundsConsumption(GraphView graph){

        //set datesToDisplay to last week
        Calendar cal = Calendar.getInstance();
        Date currentDate = cal.getTime();
        cal.add(Calendar.DATE, -6);
        Date weekAgoDate = cal.getTime();

        //set number of grid labels on X axis
        graph.getGridLabelRenderer().setNumHorizontalLabels(7);     //force minimum 7 labels

        //set maximum and minimum number of grid labels on Y axis
        graph.getGridLabelRenderer().setNumVerticalLabels(5);     //force 5 Y labels

        //set datesToDisplay to the last week
        graph.getViewport().setMinX(weekAgoDate.getTime());
        graph.getViewport().setMaxX(currentDate.getTime());
        graph.getViewport().setXAxisBoundsManual(true);

        //set minimum Y of the graph
        graph.getViewport().setMinY(0);
        graph.getViewport().setMaxY(maxYConsumption);
        // This second setMinY replaces the 0 set just above.
        graph.getViewport().setMinY(minYConsumption);
        graph.getViewport().setYAxisBoundsManual(true);

        graph.getGridLabelRenderer().setHumanRounding(false);           //display dates with no rounding

        if (!MainActivity.whiteTheme){
            graph.getGridLabelRenderer().setGridColor(getResources().getColor(R.color.colorTextHint));
            graph.getGridLabelRenderer().setHorizontalLabelsColor(getResources().getColor(R.color.colorTextDefault));
            graph.getGridLabelRenderer().setVerticalLabelsColor(getResources().getColor(R.color.colorTextDefault));
        }

        // Each X value is a millisecond time taken from the DataPoint dates; the Y labels keep the
        // library's default format.
        graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {        //fix x and y axis formatting (dates)
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    // transform number to day of month
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd", currentLocale);
                    Date date = new Date((long)value);
                    return simpleDateFormat.format(date);
                }else {
                    return super.formatLabel(value, false);
                }
            }
        });

    }

    /**
     * Uses the same week-long X axis as the consumption graph, with a Y axis from 0 up to maxFuel
     * rounded up to the next step.
     */
    public void setGraphViewBounds(GraphView graph){

        //set datesToDisplay to last week
        Calendar cal = Calendar.getInstance();
        Date currentDate = cal.getTime();
        cal.add(Calendar.DATE, -6);
        Date weekAgoDate = cal.getTime();

        //set manual Y axis bounds to make graph max enough to copy the Y labels
        int step;
        // The step is 10 for a maxFuel up to 20, else 20. A maxFuel of 15 gives 20 and 47 gives
        // 60; 0 leaves the loop at 0, so the top becomes 10.
        if (maxFuel <= 20) step = 10;
        else step = 20;

        int maxY = 0;
        while (maxFuel > maxY) {
            maxY += step;
        }
        if (maxY == 0) maxY = step;

        //set number of grid labels on X axis
        graph.getGridLabelRenderer().setNumHorizontalLabels(7);     //force minimum 7 labels

        //set maximum and minimum number of grid labels on Y axis
        graph.getGridLabelRenderer().setNumVerticalLabels(5);     //usually 5

        //set datesToDisplay to the last week
        graph.getViewport().setMinX(weekAgoDate.getTime());
        graph.getViewport().setMaxX(currentDate.getTime());
        graph.getViewport().setXAxisBoundsManual(true);

        //set minimum Y of the graph
        graph.getViewport().setMinY(0);
        graph.getViewport().setMaxY(maxY);
        graph.getViewport().setYAxisBoundsManual(true);

        graph.getGridLabelRenderer().setHumanRounding(false);           //display dates with no rounding

        if (!MainActivity.whiteTheme){
            graph.getGridLabelRenderer().setGridColor(getResources().getColor(R.color.colorTextHint));
            graph.getGridLabelRenderer().setHorizontalLabelsColor(getResources().getColor(R.color.colorTextDefault));
            graph.getGridLabelRenderer().setVerticalLabelsColor(getResources().getColor(R.color.colorTextDefault));
        }

        // X labels are formatted as the day of the month, as in the consumption graph.
        graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {        //fix x and y axis formatting (dates)
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    // transform number to day of month
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd", currentLocale);
                    Date date = new Date((long)value);
                    return simpleDateFormat.format(date);
                }else {
                    return super.formatLabel(value, false);
                }
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keeps offAtStart across recreation under STATE_OFF_AT_START.
        savedInstanceState.putBoolean(STATE_OFF_AT_START, offAtStart);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getContext();
        if (context != null){
            // The previous tank levels are reloaded on every resume, so a new record carries the
            // other tank's latest stored level.
            getPreviousFuelLevels(context, MainActivity.currentCar);
            // The graphs are rebuilt only from the second resume on, since controlViews built them
            // together with the view.
            if (postFirstResume) {
                //the graphs are already generated when the view is created,
                //hence regenerate them only from the second time onResume() is called onward
                setGraphViewConsumption(context);
                setGraphView(context);
                // onDataChanged redraws both graphs after their series and bounds were replaced.
                graphView.onDataChanged(false, false);
                graphViewConsumption.onDataChanged(false, false);
            }
        }

        if (!postFirstResume) postFirstResume = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses a confirmation dialog that is still showing when the fragment is destroyed.
        if (areYouSureDialog != null && areYouSureDialog.isShowing()){
            areYouSureDialog.dismiss();
        }

    }
}
