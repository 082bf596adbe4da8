/*
 * Lists a car's refuel records in a RecyclerView and lets the user edit or delete each one in
 * place. A tap opens a dialog that loads the record's fuel_logger row and its linked odometer row
 * through DataHandler. After checking the edited input, the dialog writes both rows back, rebuilds
 * the item's display strings and asks FragmentRefuels.adapterFuel to redraw that position. A long
 * press asks for confirmation, then deletes both rows and the list item. Every holder works on the
 * one static record list set by the latest constructor call. When MainActivity.premium is set and
 * a user id exists, each change also starts SyncController with an action string describing it.
 */
package com.galrovel.carmaintenance;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class RecyclerAdapterRefuels extends RecyclerView.Adapter<RecyclerAdapterRefuels.RecyclerViewHolderRefuel> {

    /**
     * Static, so every adapter instance and every holder reads and edits the same list: the one
     * passed to the most recent constructor. Positions from getAdapterPosition index straight into
     * it, and the holders' setters and removals change it directly.
     */
    private static ArrayList<RefuelDataProvider> arrayListFuel= new ArrayList<RefuelDataProvider>();
    /**
     * Used only to inflate rows; the edit and delete dialogs take their context from the clicked
     * view instead.
     */
    private final Context mContext;


    /**
     * Keeps the caller's list object itself rather than a copy, so the edits made through the
     * setters below and the removals in the long-click handler show up in the caller's list too.
     */
    RecyclerAdapterRefuels(Context c, ArrayList<RefuelDataProvider> arrList) {
        arrayListFuel = arrList;
        mContext = c;
    }

    @NonNull
    @Override
    public RecyclerViewHolderRefuel onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        View view;
        // attachToRoot is false because RecyclerView adds the row itself. The holder built here
        // wires its click and long-click listeners once, in its constructor.
        view = layoutInflater.inflate(R.layout.recycler_item_refuel, viewGroup, false);

        return new RecyclerViewHolderRefuel(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolderRefuel recyclerViewHolder, int position) {

        RefuelDataProvider refuelDataProvider = arrayListFuel.get(position); //getting the refuel record from the ArrayList

        //filling the views with data
        recyclerViewHolder.itemTextQuantity.setText(String.valueOf(refuelDataProvider.getItemQuantity()));
        // Apart from quantity, each getter already returns display text. The update handler below
        // stores fully formatted strings here, such as a total with its currency label, so binding
        // only copies them into the views.
        recyclerViewHolder.itemTextPrice.setText(refuelDataProvider.getItemPrice());
        recyclerViewHolder.itemTextTime.setText(refuelDataProvider.getItemTime());
        recyclerViewHolder.itemTextDate.setText(refuelDataProvider.getItemDate());
        recyclerViewHolder.itemTextTotal.setText(refuelDataProvider.getItemTotal());
        recyclerViewHolder.itemTextGasStation.setText(refuelDataProvider.getItemGasStation());
        recyclerViewHolder.itemTextMileage.setText(refuelDataProvider.getItemMileage());

    }

    @Override
    public int getItemCount() {
        // Counts the shared static list, so the long-click removal must be followed by
        // notifyItemRemoved for the screen to stay in step with this count.
        return arrayListFuel.size();
    }

    /**
     * Holds one row's text views and, in its constructor, the whole edit and delete flow for
     * whichever record sits at its adapter position when it is touched.
     */
    static class RecyclerViewHolderRefuel extends RecyclerView.ViewHolder {

        TextView itemTextQuantity;
        TextView itemTextPrice;
        TextView itemTextTime;
        TextView itemTextDate;
        TextView itemTextTotal;
        TextView itemTextGasStation;
        TextView itemTextMileage;
        /**
         * Set by the fuel radio group's listener to whether the main fuel button is checked; the
         * update handler reads the radio group itself to decide the saved fuel type.
         */
        boolean mainFuelSelected = true;
        /**
         * Receive the stored fuel_date and fuel_time strings while the edit dialog loads a record,
         * and are copied into the date and time inputs.
         */
        String date,time;


        RecyclerViewHolderRefuel(@NonNull final View itemView) {

            super(itemView);

            itemTextQuantity = itemView.findViewById(R.id.item_fuel_quantity);
            itemTextPrice = itemView.findViewById(R.id.item_fuel_price);
            itemTextTime = itemView.findViewById(R.id.item_fuel_time);
            itemTextDate = itemView.findViewById(R.id.item_fuel_date);
            itemTextTotal = itemView.findViewById(R.id.item_fuel_total);
            itemTextGasStation = itemView.findViewById(R.id.item_fuel_gas_station);
            itemTextMileage = itemView.findViewById(R.id.item_fuel_mileage);

            // Listeners are attached once per holder, but the position is read at click time, so a
            // recycled holder always edits the record it currently shows.
            itemView.setOnClickListener(view ->  {
                final int position = getAdapterPosition();
                // NO_POSITION occurs while the row is being removed or re-laid out; returning here
                // avoids indexing the list with -1.
                if (position == RecyclerView.NO_POSITION) return;
                final Dialog dialog;

                dialog = new Dialog(view.getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_edit_fuel_record);

                Context c = view.getContext();

                View colorBar = dialog.findViewById(R.id.fuel_history_view);
                // whiteTheme picks the header bar colour here and, below, the spinner dropdown
                // layout and the progress dialog style.
                if (MainActivity.whiteTheme){
                    colorBar.setBackgroundColor(c.getResources().getColor(R.color.colorComboOne));
                } else {
                    colorBar.setBackgroundColor(c.getResources().getColor(R.color.colorTextDefault));
                }

                EditText dialogInputGasStation = dialog.findViewById(R.id.dialogInputTextGasStation);
                EditText dialogInputPrice = dialog.findViewById(R.id.dialogInputTextEditPrice);
                EditText dialogInputFuelQuantity = dialog.findViewById(R.id.dialogInputTextEditRecord);
                EditText dialogInputDate = dialog.findViewById(R.id.dialog_fuel_log_input_date);
                EditText dialogInputTime = dialog.findViewById(R.id.dialog_fuel_log_input_time);
                EditText dialogInputMileage = dialog.findViewById(R.id.dialogInputTextEditOdometer);
                EditText dialogInputFuelLevel = dialog.findViewById(R.id.dialogInputTextEditFuelLevel);
                Button buttonUpdate = dialog.findViewById(R.id.dialog_update_fuel_record);
                Button buttonCancel = dialog.findViewById(R.id.dialog_cancel_fuel_record);
                Button buttonCalculate = dialog.findViewById(R.id.dialog_button_calculate_cost);

                //Creating spinner and setting its array adapter
                ArrayAdapter<CharSequence> adapterSpinner = ArrayAdapter.createFromResource(c,
                        R.array.fuel_measurement_types, R.layout.spinner_item);
                if (!MainActivity.whiteTheme){
                    adapterSpinner.setDropDownViewResource(R.layout.spinner_dropdown_item);
                }else {
                    adapterSpinner.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                }
                // Spinner positions double as the stored fuel_measure value: the load sets the
                // selection from that column, and the update saves getSelectedItemPosition back.
                final Spinner spinnerFuelMeasurementType = dialog.findViewById(R.id.dialog_edit_fuel_price_spinner);
                spinnerFuelMeasurementType.setAdapter(adapterSpinner);

                AppUtilities appUtilities = new AppUtilities();
                // engineType 1 or 2 makes the fuel type choice visible, and 2 also relabels the
                // main button with the CNG string. The same value later decides whether the main
                // button saves as fuel type 1 or 2.
                final int engineType = appUtilities.getEngineType(c, MainActivity.currentCar);
                RadioGroup radioGroupFuel = dialog.findViewById(R.id.dialog_edit_fuel_type_group);
                LinearLayout layoutFuelType = dialog.findViewById(R.id.dialog_layout_edit_record_fuel_type);

                if (engineType == 1 || engineType == 2){
                    layoutFuelType.setVisibility(View.VISIBLE);
                    if (engineType == 2){
                        RadioButton radioButtonCng = dialog.findViewById(R.id.dialog_edit_fuel_radio_fuel_main);
                        radioButtonCng.setText(c.getResources().getString(R.string.cng));
                    }

                    // The main button is the default; a loaded record's fuel_type may switch it to
                    // the secondary one just below.
                    radioGroupFuel.check(R.id.dialog_edit_fuel_radio_fuel_main);

                    radioGroupFuel.setOnCheckedChangeListener((radioGroup, checkedId) -> mainFuelSelected = checkedId == R.id.dialog_edit_fuel_radio_fuel_main);

                }

                //getting values from the arraylist
                final String rowId = arrayListFuel.get(position).getId();
                // A link id above zero names the odometer row paired with this refuel; zero or
                // less means no pair, and the odometer updates on save are skipped.
                final int odometerPairRowId = arrayListFuel.get(position).getItemOdometerLinkRowId();

                // With no id nothing is loaded and the fields keep their layout defaults. A
                // non-numeric id makes parseInt throw, which the catch only prints, so the fields
                // also stay empty.
                if (rowId != null){
                    int fuelType = 0;
                    //querying the database for this single row
                    try {
                        DataHandler dataHandlerFuel = new DataHandler(c);
                        dataHandlerFuel.open();
                        //the cursor row indexes on the main fuel_logger table
                        Cursor cursor =  dataHandlerFuel.getFuelRecordByRowId(Integer.parseInt(rowId));

                        //if a value was found
                        if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()){
                            // If the cursor held several rows, each pass overwrites the fields, so
                            // the last row's values are what the dialog shows.
                            do {
                                dialogInputGasStation.setText(cursor.getString(
                                        cursor.getColumnIndexOrThrow("gas_station")));
                                dialogInputPrice.setText(cursor.getString(
                                        cursor.getColumnIndexOrThrow("fuel_price")));
                                dialogInputFuelQuantity.setText(cursor.getString(
                                        cursor.getColumnIndexOrThrow("fuel_quantity")));
                                spinnerFuelMeasurementType.setSelection(cursor.getInt(
                                        cursor.getColumnIndexOrThrow("fuel_measure")));

                                //getting the fuel_type value from the fuel_logger table
                                //need to find if the row is alternative or standard fuel
                                fuelType = cursor.getInt(cursor.getColumnIndexOrThrow("fuel_type"));
                                // Stored fuel_type 0 checks the secondary button; 1, 2 or any
                                // other value checks the main one, matching how the update handler
                                // turns the main button back into 1 or 2.
                                if (fuelType == 0){
                                    radioGroupFuel.check(R.id.dialog_edit_fuel_radio_fuel_secondary);
                                } else {
                                    radioGroupFuel.check(R.id.dialog_edit_fuel_radio_fuel_main);
                                }
                                // Stays 0 when there is no linked odometer row or its query fails.
                                // Because the update refuses levels below 5, the user must then
                                // type a level before saving.
                                int fuelLevel = 0;
                                //OTHER TABLE QUERY HERE TO GET FUEL LEVEL SEPARATED BY FUEL TYPES
                                Cursor cursorFuelLevel = null;
                                // A failure here loses only the fuel level; the outer loop still
                                // fills the mileage, date and time fields.
                                try {
                                    cursorFuelLevel = dataHandlerFuel.getOdometerFuelLevelByRow(odometerPairRowId);
                                    if (cursorFuelLevel != null && cursorFuelLevel.getCount() != 0
                                            && cursorFuelLevel.moveToFirst()) {
                                        do {
                                            //determines if the fuel level value needs to be gotten for alt or standard fuel
                                            if (fuelType == 1 || fuelType == 2) {
                                                fuelLevel = cursorFuelLevel.getInt(
                                                        cursorFuelLevel.getColumnIndexOrThrow("fuel_level_second"));
                                            } else {
                                                fuelLevel = cursorFuelLevel.getInt(
                                                        cursorFuelLevel.getColumnIndexOrThrow("fuel_level"));
                                            }
                                        } while (cursorFuelLevel.moveToNext());
                                    }
                                    if (cursorFuelLevel != null){
                                        cursorFuelLevel.close();
                                    }
                                } catch (Exception e){
                                    e.printStackTrace();
                                }

                                //setting dialog fuel level input
                                dialogInputFuelLevel.setText(String.valueOf(fuelLevel));
                                //the odometer input is another value that can be gotten from the fuel_logger table
                                dialogInputMileage.setText(cursor.getString(
                                        cursor.getColumnIndexOrThrow("mileage")));
                                date = cursor.getString(cursor.getColumnIndexOrThrow("fuel_date"));
                                time = cursor.getString(cursor.getColumnIndexOrThrow("fuel_time"));
                                dialogInputDate.setText(date);
                                dialogInputTime.setText(time);
                            } while (cursor.moveToNext());
                        }
                        // The cursor and the database are released after the loop, before the rest
                        // of the dialog is wired and shown.
                        if (cursor != null) cursor.close();
                        dataHandlerFuel.close(); //disconnecting from the database
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                //Getting the locale to use with price output
                Locale userLocale;
                // getLocales() exists from API 24; older versions fall back to the single locale
                // field. The result formats prices, quantities, dates and times throughout this
                // dialog.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    userLocale = c.getResources().getConfiguration().getLocales().get(0);
                } else {
                    userLocale = c.getResources().getConfiguration().locale;
                }

                // Shows price times quantity inside the dialog only and saves nothing. A blank
                // price or quantity leaves any earlier result on screen untouched.
                buttonCalculate.setOnClickListener(calculateView -> {
                    String price = dialogInputPrice.getText().toString().trim();
                    String quantity = dialogInputFuelQuantity.getText().toString().trim();
                    if (price.matches("") || quantity.matches("")){
                        //do nothing
                    } else {
                        // Double.parseDouble accepts only a '.' decimal separator, whatever the
                        // locale. For example, 1.459 times 40 gives 58.36. Text it refuses, such
                        // as "1,459", shows no result either.
                        double calculatedTotal;
                        try {
                            calculatedTotal = Double.parseDouble(price) * Double.parseDouble(quantity);
                        } catch (NumberFormatException e){
                            return;
                        }
                        //execute this code to obtain currency from settings
                        String currency = new AppUtilities().getCurrencySetting(c);
                        // Output follows the user locale, so a result of 58.36 prints as 58,36 in
                        // a locale whose decimal mark is a comma, even though parsing accepted
                        // only the dot.
                        String total = String.format(userLocale, "%.2f", calculatedTotal);
                        TextView dialogCostResult = dialog.findViewById(R.id.dialog_cost_result);
                        String fullPriceLabel = c.getResources().getString(R.string.placeholder_price_and_currency, total, currency);
                        dialogCostResult.setText(fullPriceLabel);
                    }
                });

                //setting up things to work with the date and time
                final Calendar myCalendarDialog = Calendar.getInstance();

                // Both pickers start from the current date and time rather than from the record's
                // stored values; each choice updates its calendar, so reopening a picker shows the
                // last pick.
                DatePickerDialog.OnDateSetListener datePickerDialogDate = (datePicker, year, monthOfYear, dayOfMonth) -> {
                    myCalendarDialog.set(Calendar.YEAR, year);
                    myCalendarDialog.set(Calendar.MONTH, monthOfYear);
                    myCalendarDialog.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    // A picked date is rewritten in the locale's short form, which may differ from
                    // the stored text loaded above; the update saves whatever text the field
                    // holds.
                    DateFormat dateFormatDialog = DateFormat.getDateInstance(DateFormat.SHORT,
                            userLocale);
                    dialogInputDate.setText(dateFormatDialog.format(myCalendarDialog.getTime()));

                };

                //creating a date picker for the date edittext
                dialogInputDate.setOnClickListener(dateView -> {

                    DatePickerDialog datePickerDialog = new DatePickerDialog(c, datePickerDialogDate, myCalendarDialog
                            .get(Calendar.YEAR), myCalendarDialog.get(Calendar.MONTH),
                            myCalendarDialog.get(Calendar.DAY_OF_MONTH));
                    // Dates after the moment the picker opens cannot be chosen.
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();

                });

                final Calendar myCalendarDialogTime = Calendar.getInstance();

                TimePickerDialog.OnTimeSetListener timePickerDialogTime = (timePicker, hourOfDay, minute) -> {
                    myCalendarDialogTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    myCalendarDialogTime.set(Calendar.MINUTE, minute);

                    DateFormat timeFormatDialog = DateFormat.getTimeInstance(DateFormat.SHORT,
                            userLocale);
                    dialogInputTime.setText(timeFormatDialog.format(myCalendarDialogTime.getTime()));

                };

                dialogInputTime.setOnClickListener(timeView -> {
                    // Follows the device's 12 or 24-hour setting for the picker's clock.
                    boolean is24HourView = android.text.format.DateFormat.is24HourFormat(c);

                    TimePickerDialog timePickerDialog;
                    timePickerDialog = new TimePickerDialog(c, timePickerDialogTime,
                            myCalendarDialogTime.get(Calendar.HOUR_OF_DAY),
                            myCalendarDialogTime.get(Calendar.MINUTE), is24HourView);
                    timePickerDialog.show();
                });


                //cancel button closes the dialog
                buttonCancel.setOnClickListener(cancelView -> dialog.dismiss());
                // Turned into a String, or null when unlinked, once here so the update handler can
                // test for a linked row without re-reading the list.
                final String finalOdometerRowId;
                if (odometerPairRowId > 0){
                    //the odometer value was stored as a link in the main table, get it
                    //and pass it to be used for updating odometer
                    finalOdometerRowId = String.valueOf(odometerPairRowId);
                } else {
                    //odometer value was not stored
                    finalOdometerRowId = null;
                }

                //setting up the update button
                buttonUpdate.setOnClickListener(updateView -> {
                    // All inputs are read at tap time, so after a refused attempt the next tap
                    // re-reads the corrected text.
                    String dialogQuantity = dialogInputFuelQuantity.getText().toString().trim();
                    String dialogGasStation = dialogInputGasStation.getText().toString().trim();
                    String dialogTime = dialogInputTime.getText().toString().trim();
                    String dialogDate = dialogInputDate.getText().toString().trim();
                    String dialogPrice = dialogInputPrice.getText().toString().trim();
                    // An empty or non-numeric level stays 0, which the range check below refuses.
                    int dialogFuelLevel = 0;
                    try {
                        dialogFuelLevel = Integer.parseInt(dialogInputFuelLevel.getText().toString().trim());
                    } catch (NumberFormatException e){
                        //nothing to do here
                    }
                    // A quantity, price or mileage that does not parse, empty included, stays -1
                    // and is refused below.
                    double quantityValue = -1, priceValue = -1;
                    try {
                        quantityValue = Double.parseDouble(dialogQuantity);
                        priceValue = Double.parseDouble(dialogPrice);
                    } catch (NumberFormatException e){
                        //nothing to do here
                    }
                    int intFuelMeasurement = spinnerFuelMeasurementType.getSelectedItemPosition(); //get intFuelMeasurement value
                    int dialogMileage = -1;
                    try {
                        dialogMileage = Integer.parseInt(dialogInputMileage.getText().toString().trim());
                    } catch (NumberFormatException e){
                        //nothing to do here
                    }

                    // The main button with engineType 1 gives 1, with engineType 2 gives 2; the
                    // secondary button or any other engine type gives 0.
                    int fuelType = 0;
                    if (engineType == 1 && radioGroupFuel.getCheckedRadioButtonId() == R.id.dialog_edit_fuel_radio_fuel_main ){
                        fuelType = 1;
                    } else
                    if (engineType == 2 && radioGroupFuel.getCheckedRadioButtonId() == R.id.dialog_edit_fuel_radio_fuel_main ){
                        fuelType = 2;
                    }

                    //getting measuring units setting for use in the add record input dialog
                    boolean measuringUnits = new AppUtilities().getMeasuringUnitSetting(c);

                    // Checks run in order and only the first failure is shown: quantity, price,
                    // fuel level 5 to 100 inclusive, a mileage, not above MainActivity.mileage,
                    // then gas station.
                    if (quantityValue < 0){
                        Snackbar.make(updateView, c.getResources()
                                .getString(R.string.error_amount), Snackbar.LENGTH_LONG).show();
                    } else {
                        //quantity is not empty, check rest of values
                        if (priceValue < 0){
                            Snackbar.make(updateView, c.getResources()
                                    .getString(R.string.error_price), Snackbar.LENGTH_LONG).show();
                        } else if (dialogFuelLevel < 5 || dialogFuelLevel > 100){
                            Snackbar.make(updateView, c.getResources()
                                    .getString(R.string.error_valid_fuel_level), Snackbar.LENGTH_LONG).show();
                        } else if (dialogMileage < 0) {
                            Snackbar.make(updateView, c.getResources()
                                    .getString(R.string.snackbar_invalid_mileage), Snackbar.LENGTH_LONG).show();
                        } else if (dialogMileage > MainActivity.mileage) {

                            // measuringUnits true picks the kilometre wording, false the miles
                            // wording, both quoting MainActivity.mileage. For example, with 12000
                            // stored, an entry of 12500 is refused while 12000 passes.
                            if (measuringUnits){
                                Snackbar.make(updateView,
                                        c.getResources().getString(R.string.snackbar_error_service_mileage_warning,
                                                String.valueOf(MainActivity.mileage)),
                                        Snackbar.LENGTH_LONG).show();
                            } else {
                                Snackbar.make(updateView,
                                        c.getResources().getString(R.string.snackbar_error_service_mileage_warning_mi,
                                                String.valueOf(MainActivity.mileage)),
                                        Snackbar.LENGTH_LONG).show();
                            }
                        } else if (dialogGasStation.matches("")) {
                            Snackbar.make(updateView, c.getResources()
                                    .getString(R.string.error_empty_gas_station), Snackbar.LENGTH_LONG).show();
                        } else {
                            //update the main table row and its linked odometer row
                            final DataHandler dataHandler = new DataHandler(c);
                            // Price and quantity are saved as the trimmed text the user typed;
                            // only the list item gets reformatted values. Open, update and close
                            // all sit in this try, so any throw skips the rest of the save.
                            try {
                                dataHandler.open();
                                dataHandler.updateFuelRecord(rowId, dialogQuantity,
                                        dialogDate, dialogTime, dialogPrice,
                                        dialogGasStation, dialogMileage, intFuelMeasurement, fuelType, MainActivity.currentCar);

                                // Chooses fuel_level_second for fuel types 1 and 2, the same split
                                // used when the level was loaded.
                                boolean fuelLevelSecond = fuelType == 1 || fuelType == 2;
                                //a linked odometer row exists
                                if (finalOdometerRowId != null) {
                                    //update odometer row - fuel level
                                    dataHandler.updateOdometerFuelLevel(fuelLevelSecond,
                                            finalOdometerRowId, dialogFuelLevel);
                                    //updating odometer row - mileage
                                    dataHandler.updateOdometerLinkedMileage(finalOdometerRowId, dialogMileage);
                                }

                                // Closed before the list item is rebuilt, which needs only
                                // resources and the already parsed inputs.
                                dataHandler.close();

                                //getting the selected fuel measurement value from the array to display in the list item
                                final String dialogFuelMeasurement, dialogFuelMeasurementShort; //oz ml cups etc

                                // Both measurement arrays are indexed by the same spinner
                                // position, so each needs at least as many entries as
                                // fuel_measurement_types. The short name follows the quantity, the
                                // full name follows the price.
                                dialogFuelMeasurementShort = c.getResources()
                                        .getStringArray(R.array.fuel_measurement_types_multiple)[intFuelMeasurement];
                                arrayListFuel.get(position).setItemGasStation(dialogGasStation);
                                arrayListFuel.get(position).setItemDate(dialogDate);
                                arrayListFuel.get(position).setItemTime(dialogTime);

                                //correcting the mileage value depending on the unit of measure
                                String newMileage;

                                // Same unit switch as the mileage warning: true shows the
                                // kilometre placeholder, false the miles one.
                                if (measuringUnits){
                                    newMileage = c.getResources().getString(R.string.placeholder_kilometers_short,
                                            String.valueOf(dialogMileage));
                                } else {
                                    newMileage = c.getResources().getString(R.string.placeholder_miles_short,
                                            String.valueOf(dialogMileage));
                                }

                                arrayListFuel.get(position).setItemMileage(newMileage);

                                //execute this code to obtain currency from settings
                                String currency = new AppUtilities().getCurrencySetting(c);

                                //adding the selected fuel measurement value to the price string
                                dialogFuelMeasurement = c.getResources()
                                        .getStringArray(R.array.fuel_measurement_types)[intFuelMeasurement];
                                // Parsing succeeded during validation, so this cannot throw. For
                                // example, a price of 1.5 formats to 1.50, is wrapped with the
                                // currency by the placeholder, and is then followed by the full
                                // measurement name.
                                String price = String.format(userLocale, "%.2f", Double.parseDouble(dialogPrice));
                                //creating full currency label
                                String fullPriceLabel = c.getResources().getString(R.string.placeholder_price_and_currency, price, currency);
                                String priceWithMeasurement = fullPriceLabel + dialogFuelMeasurement; //+ fuel measurement. dollars/gallon etc.
                                arrayListFuel.get(position).setItemPrice(priceWithMeasurement);

                                //changing the format according to the user locale
                                String quantity = String.format(userLocale, "%.2f", Double.parseDouble(dialogQuantity));
                                // Fuel types 1 and 2 append the LPG or CNG string. For example, 40
                                // with type 1 becomes 40.00, the short unit, a comma and then the
                                // LPG text.
                                if (fuelType == 1){
                                    arrayListFuel.get(position).setItemQuantity(quantity + " " + dialogFuelMeasurementShort + ", " + c.getResources().getString(R.string.lpg));
                                } else if (fuelType == 2){
                                    arrayListFuel.get(position).setItemQuantity(quantity + " " + dialogFuelMeasurementShort + ", " + c.getResources().getString(R.string.cng));
                                } else {
                                    arrayListFuel.get(position).setItemQuantity(quantity + " " + dialogFuelMeasurementShort);
                                }

                                //calculate the total and add it to the list item
                                double totalDouble = Double.parseDouble(dialogPrice) * Double.parseDouble(dialogQuantity);
                                // Same product as the Calculate button; for example, a price of 2
                                // and a quantity of 30 give 60.00 before the currency is added.
                                String total = String.format(userLocale, "%.2f", totalDouble);
                                String totalString = c.getResources().getString(R.string.placeholder_price_and_currency, total, currency);
                                arrayListFuel.get(position).setItemTotal(totalString);

                                // The redraw goes through the fragment's static adapter; if that
                                // is null, the list data still changes but no rebind is requested.
                                if (FragmentRefuels.adapterFuel != null) FragmentRefuels.adapterFuel.notifyItemChanged(position);

                                // Premium users with a user id get the upload service started. The
                                // edit dialog then closes only after a fixed 4000 ms wait behind a
                                // non-cancelable progress dialog, not when the upload finishes.
                                if (MainActivity.premium && MainActivity.userId != null){
                                    //uploading the fuel records to server
                                    Intent intentAddProvider = new Intent(c, SyncController.class);
                                    intentAddProvider.putExtra("action", "upload_fuel_logger_records");
                                    intentAddProvider.putExtra("carId", MainActivity.currentCar);
                                    intentAddProvider.putExtra("userId", MainActivity.userId);

                                    // From Android O a service started in the background must go
                                    // through startForegroundService; older versions use
                                    // startService.
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                        ContextCompat.startForegroundService(c, intentAddProvider);
                                    } else {
                                        c.startService(intentAddProvider);
                                    }

                                    final ProgressDialog progressDialog;
                                    if (!MainActivity.whiteTheme){
                                        //dark theme
                                        progressDialog = new ProgressDialog(c, R.style.MyDialogTheme);
                                    } else {
                                        //light theme
                                        progressDialog = new ProgressDialog(c);
                                    }
                                    progressDialog.setMessage(c.getResources().getString(R.string.loading));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    // The no-argument Handler binds to the current thread's
                                    // looper, here the main thread running this click, so the
                                    // delayed dismiss runs on the UI thread.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(() -> {
                                        if (progressDialog.isShowing()) progressDialog.dismiss();
                                        Toast.makeText(c, c.getResources()
                                                .getString(R.string.changes_saved), Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    }, 4000);
                                } else {
                                    Toast.makeText(c, c.getResources()
                                            .getString(R.string.changes_saved), Toast.LENGTH_LONG).show();
                                    dialog.dismiss(); //user is not premium or not logged in
                                }

                            } catch (Exception e){
                                // Any failure, including a database error, is only printed. The
                                // edit dialog stays open and no success toast appears.
                                e.printStackTrace();
                            }
                        }
                    }
                });

                //resizing the dialog window
                if (dialog.getWindow() != null && dialog.getWindow().getAttributes() != null) {
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    // Copies the current attributes so only the size changes; MATCH_PARENT makes
                    // the dialog span the screen width.
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(lp);
                }

                dialog.show();
            });

            // Returning true consumes the long press, so the tap listener does not also open the
            // edit dialog.
            itemView.setOnLongClickListener(view -> {
                //getting row position
                final int position = getAdapterPosition();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
                alertDialogBuilder.setMessage(R.string.do_you_want_to_delete_record);
                alertDialogBuilder.setPositiveButton(view.getResources().getString(android.R.string.yes),
                        (dialogInterface, i) -> {
                    try {
                        final Context context = view.getContext();
                        DataHandler dataHandlerSingleView = new DataHandler(context);
                        dataHandlerSingleView.open();
                        //delete the record and its linked odometer row

                        String rowId = arrayListFuel.get(position).getId();

                        // The row id and the odometer link are read before remove(position),
                        // because after removal that index points at the next record.
                        dataHandlerSingleView.deleteTableRow("fuel_logger", Integer.parseInt(rowId));

                        int rowIdOdometer = 0;
                        String stringRowIdOdometer = null;
                        rowIdOdometer = arrayListFuel.get(position).getItemOdometerLinkRowId();
                        // Only a positive link has an odometer row to delete; its id is kept as
                        // text for the sync request.
                        if (rowIdOdometer > 0){
                            dataHandlerSingleView.deleteTableRow("odometer", rowIdOdometer);
                            stringRowIdOdometer = String.valueOf(rowIdOdometer);
                        }

                        // The item leaves the list only after both deletes succeed; if one throws,
                        // the list and the screen keep it.
                        arrayListFuel.remove(position); //removing item from the array
                        dataHandlerSingleView.close();
                        //notifying adapter that data is removed
                        if (FragmentRefuels.adapterFuel != null) FragmentRefuels.adapterFuel.notifyItemRemoved(position);

                        // The cloud delete carries the record id and, when there was a linked
                        // odometer row, a flag plus that row's id.
                        if (MainActivity.premium && MainActivity.userId != null){
                            //removing fuel record from the cloud if user is premium
                            Intent intentDeleteProvider = new Intent(context, SyncController.class);
                            intentDeleteProvider.putExtra("action", "remove_fuel_record");
                            intentDeleteProvider.putExtra("carId", MainActivity.currentCar);
                            intentDeleteProvider.putExtra("recordId", rowId);

                            if (rowIdOdometer > 0){
                                //if rowIdOdometer is bigger than 0, a linked odometer row exists
                                intentDeleteProvider.putExtra("linkDeleteOdometer", true);
                                intentDeleteProvider.putExtra("linkExtraOdometer", stringRowIdOdometer);
                            }

                            intentDeleteProvider.putExtra("userId", MainActivity.userId);

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(context, intentDeleteProvider);
                            } else {
                                context.startService(intentDeleteProvider);
                            }
                        }

                        // Shown only when every step above ran without throwing.
                        Snackbar.make(view, R.string.event_deleted_successfully,
                                Snackbar.LENGTH_LONG).show();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                });
                // Choosing no deletes nothing; it only reports that the action was cancelled.
                alertDialogBuilder.setNegativeButton(view.getResources().getString(android.R.string.no),
                        (dialogInterface, i) -> Snackbar.make(view, R.string.action_was_cancelled,
                                Snackbar.LENGTH_SHORT).show());

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                return true;
            });

        }
    }

}
