/*
 * Shows fuel records in a RecyclerView and lets each row be edited with a tap or deleted with a
 * long press. The records live in a static list that the constructor replaces. The holder's
 * listeners read and change that list by adapter position. Binding copies a record's strings
 * straight into the row's text views. A tap reloads the full record from the database by its id
 * into a dialog, checks the edited fields, writes them back, rebuilds the row's display strings
 * and asks the adapter held by FragmentRefuels to redraw that row. Edit and delete both start
 * SyncController to upload the change when the user is premium and has a user id.
 */
package com.galrovel.carmaintenance;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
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

/**
 * Adapter over the shared static record list; rows come from recycler_item_fuel_history and get no
 * extra formatting at bind time.
 */
public class RecyclerAdapterFuel extends RecyclerView.Adapter<RecyclerAdapterFuel.RecyclerViewHolderFuel> {
    /**
     * Static holder that finds the row views once and installs the edit and delete listeners;
     * being static, it reaches records only through the static list and looks each one up by the
     * holder's adapter position when the event fires.
     */
    static class RecyclerViewHolderFuel extends RecyclerView.ViewHolder {
        /**
         * Date and time text of the record that this holder last loaded into its edit dialog.
         */
        String date, time;
        TextView itemTextTotal, itemTextQuantity, itemTextPrice, itemTextTime, itemTextDate, itemTextGasStation, itemTextMileage;
        /**
         * Starts true and is rewritten by the radio group listener, which is installed only when
         * the fuel type choice is shown.
         */
        boolean mainFuelSelected = true;

        RecyclerViewHolderFuel(View itemView) {
            super(itemView);

            itemTextTotal = itemView.findViewById(R.id.item_fuel_total);
            itemTextQuantity = itemView.findViewById(R.id.item_fuel_quantity);
            itemTextPrice = itemView.findViewById(R.id.item_fuel_price);
            itemTextTime = itemView.findViewById(R.id.item_fuel_time);
            itemTextDate = itemView.findViewById(R.id.item_fuel_date);
            itemTextGasStation = itemView.findViewById(R.id.item_fuel_gas_station);
            itemTextMileage = itemView.findViewById(R.id.item_fuel_mileage);

            //On item click edit fuel record
            itemView.setOnClickListener(v -> {
                // The position is read at click time because the row may have moved since it was
                // bound; NO_POSITION means the item is leaving or the layout is pending, so the
                // tap is ignored.
                final int position = getAdapterPosition();
                if(position == RecyclerView.NO_POSITION) return;
                final Dialog dialog = new Dialog(v.getContext());
                // Android requires window features to be requested before setContentView, so this
                // call must stay above the next line.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_edit_fuel_record);

                //Initialize all variables
                final Context context = v.getContext();
                final EditText dialogGasStationInput = dialog.findViewById(R.id.dialogInputTextGasStation);
                final EditText dialogPriceInput = dialog.findViewById(R.id.dialogInputTextEditPrice);
                final EditText dialogQuantityInput = dialog.findViewById(R.id.dialogInputTextEditRecord);
                final EditText dialogInputDate = dialog.findViewById(R.id.dialog_fuel_log_input_date);
                final EditText dialogInputTime = dialog.findViewById(R.id.dialog_fuel_log_input_time);
                final EditText dialogInputMileage = dialog.findViewById(R.id.dialogInputTextEditOdometer);
                final Button dialogUpdateButton = dialog.findViewById(R.id.dialog_update_fuel_record);
                final Button dialogCalculateButton = dialog.findViewById(R.id.dialog_button_calculate_cost);

                //Initialize spinner for measurement types and set adapter
                ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(context,
                        R.array.fuel_measurement_types, R.layout.spinner_item);

                //Check if custom theme option is set
                if(!MainActivity.whiteTheme) {
                    // With the custom theme (whiteTheme false) the dropdown uses the app's own
                    // item layout, otherwise the support library's plain one.
                    spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                } else {
                    spinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                }

                //Initialize spinner
                final Spinner quantitySpinner = dialog.findViewById(R.id.dialog_edit_fuel_price_spinner);
                quantitySpinner.setAdapter(spinnerAdapter);

                //Check for engine type
                AppUtilities appUtilities = new AppUtilities();
                // Engine types 1 and 2 show the fuel type choice; any other value leaves that
                // layout untouched, and the update handler then always stores fuel type 0.
                int engineType = appUtilities.getEngineType(context, MainActivity.currentCar);
                RadioGroup dialogAddRecordFuelTypeGroup = dialog.findViewById(R.id.dialog_edit_fuel_type_group);
                LinearLayout dialogAddRecordFuelTypeLayout = dialog.findViewById(R.id.dialog_layout_edit_record_fuel_type);

                //If engine is LPG or DUAL set visibility to VISIBLE
                if(engineType == 1 || engineType == 2) {
                    dialogAddRecordFuelTypeLayout.setVisibility(View.VISIBLE);

                    //If dual set Compressed Natural Gas
                    if(engineType == 2) {
                        RadioButton dialogFuelTypeRadio = dialog.findViewById(R.id.dialog_edit_fuel_radio_fuel_main);
                        // With engine type 2 the main radio is relabelled with the CNG string;
                        // with type 1 it keeps its layout text.
                        dialogFuelTypeRadio.setText(context.getResources().getString(R.string.cng));
                    }

                    //Select main fuel by default
                    dialogAddRecordFuelTypeGroup.check(R.id.dialog_edit_fuel_radio_fuel_main);
                    // Keeps mainFuelSelected in step with the group: true only while the main
                    // radio is checked.
                    dialogAddRecordFuelTypeGroup.setOnCheckedChangeListener((group, checkedId) ->
                            mainFuelSelected = checkedId == R.id.dialog_edit_fuel_radio_fuel_main);
                }

                //Load the stored record into the dialog fields
                final String recordId = arrayListFuel.get(position).getId();
                // A record with no id skips loading, so the dialog opens with empty fields.
                if(recordId != null) {
                    try {
                        final DataHandler dataHandler = new DataHandler(context);

                        //Open database connection
                        dataHandler.open();

                        //Retrieve the fuel record by row id
                        Cursor rowData = dataHandler.getFuelRecordByRowId(Integer.parseInt(recordId));

                        //If cursor not null or 0
                        if(rowData != null && rowData.getCount()!=0) {

                            //Move cursor position to first element
                            if (rowData.moveToFirst()) {

                                //Iterate the cursor object
                                do {
                                    dialogGasStationInput.setText(rowData.getString(rowData.getColumnIndexOrThrow("gas_station")));
                                    dialogPriceInput.setText(rowData.getString(rowData.getColumnIndexOrThrow("fuel_price")));
                                    dialogQuantityInput.setText(rowData.getString(rowData.getColumnIndexOrThrow("fuel_quantity")));
                                    dialogInputMileage.setText(rowData.getString(rowData.getColumnIndexOrThrow("mileage")));
                                    // The stored measure is used directly as the spinner position,
                                    // so it must be a valid index into fuel_measurement_types.
                                    quantitySpinner.setSelection(rowData.getInt(rowData.getColumnIndexOrThrow("fuel_measure")));
                                    int fuelType = rowData.getInt(rowData.getColumnIndexOrThrow("fuel_type"));

                                    //Select by fuel type saved in db
                                    if(fuelType == 0) {
                                        dialogAddRecordFuelTypeGroup.check(R.id.dialog_edit_fuel_radio_fuel_secondary);
                                    } else {
                                        dialogAddRecordFuelTypeGroup.check(R.id.dialog_edit_fuel_radio_fuel_main);
                                    }

                                    // The stored date and time text is shown as is; the pickers
                                    // below start from the current clock, not from these values.
                                    date = rowData.getString(rowData.getColumnIndexOrThrow("fuel_date"));
                                    time = rowData.getString(rowData.getColumnIndexOrThrow("fuel_time"));
                                    dialogInputDate.setText(date);
                                    dialogInputTime.setText(time);
                                } while (rowData.moveToNext());
                            }
                        }

                        //Close cursor object
                        if(rowData != null) rowData.close();

                        //Release database
                        dataHandler.close();

                    } catch (Exception e) {
                        // Any failure while loading (database, bad id, missing column) is only
                        // printed; the dialog still shows, with whatever fields were filled before
                        // the failure.
                        e.printStackTrace();
                    }
                }

                //Set locale for date and time
                final Locale locale;
                // Android N added a list of locales, and its first entry is the primary one; this
                // locale formats every number, date and time in the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = context.getResources().getConfiguration().getLocales().get(0);
                } else {
                    //noinspection deprecation
                    locale = context.getResources().getConfiguration().locale;
                }

                //On calculate cost button clicked calculate fuel total price
                dialogCalculateButton.setOnClickListener((View calculateView) -> {
                    // Both trimmed inputs must be non-empty before any parsing is tried.
                    String priceInput = dialogPriceInput.getText().toString().trim();
                    String quantityInput = dialogQuantityInput.getText().toString().trim();
                    if(!priceInput.matches("") && !quantityInput.matches("")) {
                        // The cost is computed from the raw inputs and rounded only for display.
                        // For example, 1.459 × 40 = 58.36, shown as "58.36", or "58,36" in a
                        // comma-decimal locale. The inputs themselves are parsed with a '.'
                        // separator whatever the locale, and text it refuses shows no result.
                        double calculateCost;
                        try {
                            calculateCost = Double.parseDouble(priceInput) * Double.parseDouble(quantityInput);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // The currency setting and the formatted number fill
                        // placeholder_price_and_currency; the result view is looked up again on
                        // each click.
                        String currencySetting = new AppUtilities().getCurrencySetting(context);
                        String formatNumber = String.format(locale,"%.2f", calculateCost);
                        TextView dialogCostView = dialog.findViewById(R.id.dialog_cost_result);
                        dialogCostView.setText(context.getResources().getString(R.string.placeholder_price_and_currency, formatNumber, currencySetting));
                    }
                });

                /*Date picker for fuel record*/

                //Initialize calendar instance
                final Calendar calendar = Calendar.getInstance();

                //Initialize date listener
                DatePickerDialog.OnDateSetListener date = (view, year, month, dayOfMonth) -> {
                    // The picker's zero-based month matches Calendar.MONTH, so it is passed
                    // through unchanged.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // Short date style in the dialog locale; this locale-formatted text is what
                    // the update handler later stores.
                    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);


                    dialogInputDate.setText(df.format(calendar.getTime()));
                };

                //On date click initialize and open date picker
                dialogInputDate.setOnClickListener(dateView -> {
                    // The picker opens on this calendar's date: today the first time, then the
                    // last picked date, because the listener writes into the same calendar.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(
                            context, date, calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                    //Disallow future dates
                    datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    datePickerDialog.show();
                });

                /* End Date picker for fuel record*/

                //Initialize time picker variables and time listener
                final Calendar calendarTime = Calendar.getInstance();
                // Writes into its own calendar so the time picker reopens at the last chosen time;
                // hour 14 and minute 5 display as "14:05" or "2:05 PM" depending on the locale's
                // short style.
                final TimePickerDialog.OnTimeSetListener time = (view, hourOfDay, minute) -> {
                    calendarTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendarTime.set(Calendar.MINUTE, minute);
                    DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);

                    //Display time from calendar instance
                    dialogInputTime.setText( timeFormat.format(calendarTime.getTime()));
                };

                //On time click initialize and show time picker dialog
                dialogInputTime.setOnClickListener(timeView -> {

                    //Check if 24 Hour format option is set and set true or false
                    boolean set24 = android.text.format.DateFormat.is24HourFormat(context);
                    // set24 follows the device's 12 or 24 hour setting and is read again on each
                    // open.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(
                            context, time, calendarTime.get(Calendar.HOUR_OF_DAY),
                            calendarTime.get(Calendar.MINUTE), set24);
                    timePickerDialog.show();
                });

                //On update button clicked
                dialogUpdateButton.setOnClickListener((View updateView) -> {

                    //Initialize input text content
                    String dialogQuantity = dialogQuantityInput.getText().toString().trim();
                    String dialogGasStationName = dialogGasStationInput.getText().toString().trim();
                    String dialogInputTimeSet = dialogInputTime.getText().toString().trim();
                    String dialogInputDateSet = dialogInputDate.getText().toString().trim();
                    String dialogPrice = dialogPriceInput.getText().toString().trim();
                    // This spinner position indexes both unit arrays below, and it is also stored
                    // as the record's measure.
                    int dialogMeasurementPosition = quantitySpinner.getSelectedItemPosition();
                    // A quantity, price or mileage that does not parse, empty included, stays -1
                    // and is refused by the checks below.
                    double quantityValue = -1, priceValue = -1;
                    try {
                        quantityValue = Double.parseDouble(dialogQuantity);
                        priceValue = Double.parseDouble(dialogPrice);
                    } catch (NumberFormatException e) {
                        //nothing to do here
                    }
                    // Mileage must be a whole number: "1234.5" makes Integer.parseInt throw, so it
                    // stays -1 and is refused as invalid.
                    int dialogMileageInput = -1;
                    try {
                        dialogMileageInput = Integer.parseInt(dialogInputMileage.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        //nothing to do here
                    }
                    // Fuel type is 1 only for engine type 1 and 2 only for engine type 2, each
                    // with the main radio checked; every other combination, including a hidden
                    // choice, stays 0.
                    int fuelType = 0;

                    //If LPG Selected fuelType = 1, if CNG fuelType = 2, else 0
                    if(engineType == 1 && dialogAddRecordFuelTypeGroup.getCheckedRadioButtonId() == R.id.dialog_edit_fuel_radio_fuel_main) {
                        fuelType = 1;
                    } else if(engineType == 2 && dialogAddRecordFuelTypeGroup.getCheckedRadioButtonId() == R.id.dialog_edit_fuel_radio_fuel_main) {
                        fuelType = 2;
                    }

                    //Retrieve measurement unit setting
                    boolean measurementUnit = new AppUtilities().getMeasuringUnitSetting(context);

                    //Check for fuel quantity
                    if(quantityValue >= 0) {

                        //Check for Fuel price
                        if(priceValue >= 0) {
                            // Checks run in order: quantity, price, mileage, station. The first
                            // one that fails shows its snackbar and nothing is saved. Zero passes
                            // for quantity and price.
                            if(dialogMileageInput < 0) {
                                Snackbar.make(updateView, context.getResources().getString(R.string.snackbar_invalid_mileage), Snackbar.LENGTH_LONG).show();
                            } else if(dialogMileageInput > MainActivity.mileage) {
                                if(measurementUnit) {
                                    Snackbar.make(updateView, context.getResources().getString(R.string.snackbar_error_service_mileage_warning,
                                            String.valueOf(MainActivity.mileage)), Snackbar.LENGTH_LONG).show();
                                } else {
                                    Snackbar.make(updateView, context.getResources().getString(R.string.snackbar_error_service_mileage_warning_mi,
                                            String.valueOf(MainActivity.mileage)), Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                //Check for Gas station name
                                if (!dialogGasStationName.matches("")) {

                                    final DataHandler dataHandlerUpdate = new DataHandler(context);
                                    // Any exception from here on, including while rebuilding the
                                    // row strings, is only printed, and the dialog stays open
                                    // without a confirmation.
                                    try {

                                        //Open database connection
                                        dataHandlerUpdate.open();

                                        //Update record
                                        dataHandlerUpdate.updateFuelRecord(recordId, dialogQuantity, dialogInputDateSet,
                                                dialogInputTimeSet, dialogPrice, dialogGasStationName,
                                                dialogMileageInput, dialogMeasurementPosition, fuelType, MainActivity.currentCar);

                                        //Close database connection
                                        dataHandlerUpdate.close();

                                        String[] unitTypesArray;
                                        // Plural unit names, indexed by the same spinner position
                                        // as fuel_measurement_types below, so both arrays must
                                        // list their units in the same order.
                                        unitTypesArray = context.getResources().getStringArray(R.array.fuel_measurement_types_multiple);

                                        String unitType = unitTypesArray[dialogMeasurementPosition];

                                        //Update recycler view GAS STATION NAME
                                        arrayListFuel.get(position).setItemGasStation(dialogGasStationName );

                                        //Update recycler view DATE
                                        arrayListFuel.get(position).setItemDate(dialogInputDateSet);

                                        //Update recycler view TIME
                                        arrayListFuel.get(position).setItemTime(dialogInputTimeSet);

                                        //Update recycler view MILEAGE
                                        String mileage;
                                        // The mileage is shown with the km or mi placeholder
                                        // chosen by the measuring unit setting.
                                        if(measurementUnit) {
                                            mileage = context.getResources().getString(R.string.placeholder_kilometers_short, String.valueOf(dialogMileageInput));
                                        } else {
                                            mileage = context.getResources().getString(R.string.placeholder_miles_short, String.valueOf(dialogMileageInput));
                                        }
                                        arrayListFuel.get(position).setItemMileage(mileage);

                                        //Update recycler view FUEL PRICE
                                        String currencySetting = new AppUtilities().getCurrencySetting(context);

                                        String pricePerUnitType = context.getResources().getStringArray(R.array.fuel_measurement_types)[dialogMeasurementPosition];

                                        // This parse cannot fail here, since the same text already
                                        // passed the price check above.
                                        double price = Double.parseDouble(dialogPrice);
                                        String formatPrice = String.format(locale,"%.2f", price);
                                        String newPrice = context.getResources().getString(R.string.placeholder_price_and_currency,formatPrice, currencySetting);
                                        // The per-unit label from fuel_measurement_types is
                                        // appended right after the formatted price and currency.
                                        String updateItem = newPrice + pricePerUnitType;
                                        arrayListFuel.get(position).setItemPrice(updateItem);

                                        //Update recycler view FUEL QUANTITY
                                        double quantity = Double.parseDouble(dialogQuantity);
                                        String formatQuantity = String.format(locale,"%.2f", quantity);
                                        // Quantity 40 with fuel type 1 becomes "40.00 ", then the
                                        // plural unit name, then ", " and the LPG string; type 2
                                        // adds the CNG string instead, and type 0 adds no suffix.
                                        if(fuelType == 1) {
                                            arrayListFuel.get(position).setItemQuantity(formatQuantity + " " + unitType + ", " + context.getResources().getString(R.string.lpg));
                                        } else if(fuelType == 2) {
                                            arrayListFuel.get(position).setItemQuantity(formatQuantity + " " + unitType + ", " + context.getResources().getString(R.string.cng));
                                        } else {
                                            arrayListFuel.get(position).setItemQuantity(formatQuantity + " " + unitType);
                                        }

                                        //Update recycler view FUEL TOTAL
                                        double total = price * quantity;
                                        String itemTotal = String.format(locale,"%.2f", total);
                                        String totalCost = context.getResources().getString(R.string.placeholder_price_and_currency, itemTotal, currencySetting);
                                        arrayListFuel.get(position).setItemTotal(totalCost);

                                        // The redraw goes through the adapter held by
                                        // FragmentRefuels; if it is null, the list still changes
                                        // but the row only shows it when it is next bound.
                                        if(FragmentRefuels.adapterFuel != null) {
                                            FragmentRefuels.adapterFuel.notifyItemChanged(position);
                                        }

                                        //If premium and user id, sync records
                                        if (MainActivity.premium && MainActivity.userId != null) {

                                            // The extras tell the sync service what to upload and
                                            // for which car and user; the car id is sent as a
                                            // string.
                                            Intent intent = new Intent(context, SyncController.class);
                                            intent.putExtra("action", "upload_fuel_logger_records");
                                            intent.putExtra("carId", String.valueOf(MainActivity.currentCar));
                                            intent.putExtra("userId", MainActivity.userId);
                                            // Android O and later start the service through
                                            // startForegroundService; older versions use a plain
                                            // startService.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                ContextCompat.startForegroundService(context, intent);
                                            } else {
                                                context.startService(intent);
                                            }

                                            ProgressDialog progressDialog;

                                            // The custom dialog theme is used unless the white
                                            // theme is set.
                                            if(!MainActivity.whiteTheme) {
                                                progressDialog = new ProgressDialog(context, R.style.MyDialogTheme);
                                            } else {
                                                progressDialog = new ProgressDialog(context);
                                            }

                                            //Display progress bar for 4 seconds
                                            progressDialog.setMessage(context.getResources().getString(R.string.loading));
                                            progressDialog.setCancelable(false);
                                            progressDialog.show();
                                            // A fixed 4000 ms wait, not tied to when the sync
                                            // finishes; after it, the progress dialog closes, the
                                            // confirmation toast shows and the edit dialog is
                                            // dismissed.
                                            new android.os.Handler().postDelayed(
                                                    () -> {
                                                        if (progressDialog.isShowing()) {
                                                            progressDialog.dismiss();
                                                        }
                                                        Toast.makeText(context, context.getResources().getString(R.string.changes_saved), Toast.LENGTH_LONG).show();
                                                        dialog.dismiss();
                                                    }, 4000);

                                        } else {
                                            // Without sync, the confirmation and the dismissal
                                            // happen at once.
                                            Toast.makeText(context, context.getResources().getString(R.string.changes_saved), Toast.LENGTH_LONG).show();
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    Snackbar.make(updateView, context.getResources().getString(R.string.error_empty_gas_station), Snackbar.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            Snackbar.make(updateView, context.getResources().getString(R.string.error_price), Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(updateView, context.getResources().getString(R.string.error_amount), Snackbar.LENGTH_LONG).show();
                    }
                });

                //Show modal view for editing fuel record
                if(dialog.getWindow() != null && dialog.getWindow().getAttributes() != null) {
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    // The current attributes are copied first so that only width and height
                    // change: full screen width, height fitted to the content.
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(lp);
                }

                //Display dialog
                dialog.show();
            });

            //On option item long click, delete fuel record
            itemView.setOnLongClickListener(v -> {
                // Read at press time and captured by the confirm handler, which runs later with
                // this same position.
                final int position = getAdapterPosition();
                AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
                alert.setMessage(R.string.do_you_want_to_delete_record)
                        .setPositiveButton(v.getResources().getString(android.R.string.yes), (dialog, which) -> {
                            try {
                                Context context = v.getContext();
                                DataHandler dataHandler = new DataHandler(context);
                                dataHandler.open();
                                // The id is read before the item is removed from the list;
                                // deleteTableRow then removes that row from the fuel_logger table.
                                String id = arrayListFuel.get(position).getId();

                                dataHandler.deleteTableRow("fuel_logger", Integer.parseInt(id));

                                //Remove adapter item (zero index based)
                                arrayListFuel.remove(position);
                                dataHandler.close();
                                if(FragmentRefuels.adapterFuel != null) {
                                    // Called after the list removal so that RecyclerView shifts
                                    // the later rows up by one.
                                    FragmentRefuels.adapterFuel.notifyItemRemoved(position);
                                }

                                //If premium and user id, sync records
                                if (MainActivity.premium && MainActivity.userId != null) {

                                    // The record id goes with the removal so the sync service
                                    // knows which record to drop.
                                    Intent intent = new Intent(context, SyncController.class);
                                    intent.putExtra("action", "remove_fuel_record");
                                    intent.putExtra("carId", String.valueOf(MainActivity.currentCar));
                                    intent.putExtra("recordId", id);
                                    intent.putExtra("userId", MainActivity.userId);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        ContextCompat.startForegroundService(context, intent);
                                    } else {
                                        context.startService(intent);
                                    }
                                }

                                // The snackbar is anchored on the row's view, which is still
                                // attached when the confirm button fires.
                                Snackbar.make(v, R.string.event_deleted_successfully, Snackbar.LENGTH_LONG).show();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }).setNegativeButton(v.getResources().getString(android.R.string.no), (dialog, id) -> Snackbar.make(v, R.string.action_was_cancelled, Snackbar.LENGTH_SHORT).show());
                // Create and show the AlertDialog
                alert.create().show();

                // Returning true consumes the long press, so the tap listener does not also open
                // the edit dialog.
                return true;
            });
        }
    }

    /**
     * Shared by every adapter instance and by the static holder; each constructor call replaces
     * it, so the most recently built adapter decides which list all holders read and edit.
     */
    private static ArrayList<FuelDataProvider> arrayListFuel = new ArrayList<>();
    /**
     * Used only to inflate row views.
     */
    private final Context mContext;

    /**
     * Keeps the caller's list by reference, so edits and removals made by the holders change the
     * caller's list as well.
     */
    RecyclerAdapterFuel(Context context, ArrayList<FuelDataProvider> array) {
        arrayListFuel = array;
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerViewHolderFuel onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed
        // only so the row's layout params are resolved.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_fuel_history, parent, false);
        return new RecyclerViewHolderFuel(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolderFuel holder, int position) {
        // Binding does no formatting: the strings were already built by whoever filled the list,
        // or by the edit handler.
        final FuelDataProvider fuelDataProvider = arrayListFuel.get(position);

        //Bind item values from current position in array
        holder.itemTextQuantity.setText(String.valueOf(fuelDataProvider.getItemQuantity()));
        holder.itemTextPrice.setText(fuelDataProvider.getItemPrice());
        holder.itemTextTime.setText(fuelDataProvider.getItemTime());
        holder.itemTextDate.setText(fuelDataProvider.getItemDate());
        holder.itemTextTotal.setText(fuelDataProvider.getItemTotal());
        holder.itemTextGasStation.setText(fuelDataProvider.getItemGasStation());
        holder.itemTextMileage.setText(fuelDataProvider.getItemMileage());
    }

    @Override
    public int getItemCount() {
        // Counts the shared static list, so it follows whichever list the last constructor call
        // passed in.
        return arrayListFuel.size();
    }
}
