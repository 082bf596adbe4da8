/*
 * Shows a car's odometer and fuel-level records in a RecyclerView and lets the user edit or delete
 * each one from its row. Rows come from a static list of ConsumptionDataProvider objects. The
 * constructor points that list at the caller's list, and the static view holder reads and changes
 * the same list from its click handlers. A tap opens an edit dialog filled from the database row
 * and checks the input. It then writes the record through DataHandler, updates any linked refuel
 * record's mileage, changes the list entry and redraws the row. A long tap asks for confirmation,
 * then deletes the row and any linked refuel record, and for premium users with a user id each
 * change is also sent to SyncController as a service intent.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * Binds each ConsumptionDataProvider to a row. onCreateViewHolder inflates the row layout,
 * onBindViewHolder copies the display strings and toggles the second-fuel and refuel sections, and
 * getItemCount reports the shared list's size.
 */
public class RecyclerAdapterConsumption extends RecyclerView.Adapter<RecyclerAdapterConsumption.RecyclerViewHolderConsumption> {

    /**
     * Used only to inflate rows and read string resources while binding; the click handlers take
     * their Context from the clicked view instead.
     */
    private final Context mContext;
    /**
     * Static so the static holder class below can read and change rows without a reference to the
     * adapter; every adapter instance and holder sees whichever list the most recent constructor
     * assigned.
     */
    private static ArrayList<ConsumptionDataProvider> arrayListConsumption = new ArrayList<>();

    //Constructor
    RecyclerAdapterConsumption(Context context, ArrayList<ConsumptionDataProvider> dataProviderArrayList) {
        // Keeps the caller's list reference, so later changes to that list, by the caller or by
        // the click handlers, appear here once the adapter is notified.
        arrayListConsumption = dataProviderArrayList;
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerAdapterConsumption.RecyclerViewHolderConsumption onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the row's layout params are resolved against it.
        v = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_consumption, parent, false);
        return new RecyclerAdapterConsumption.RecyclerViewHolderConsumption(v);
    }

    /**
     * Recycled holders keep the visibility left by their previous row, so each section below is
     * set explicitly in both directions rather than only shown when needed.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerAdapterConsumption.RecyclerViewHolderConsumption holder, int position) {

        //Setting data to TextViews in each row
        ConsumptionDataProvider dataProvider = arrayListConsumption.get(position);

        //Check for second fuel option (Dual fuel cars)
        if (dataProvider.isDoubleFuel()) {

            // A dual-fuel record labels its second column CNG when isCngFuel is true and LPG
            // otherwise.
            if (dataProvider.isCngFuel())
                holder.textFuelSecond.setText(mContext.getResources().getString(R.string.cng_level_column));
            else
                holder.textFuelSecond.setText(mContext.getResources().getString(R.string.lpg_level_column));

            // Visibility is written only when it differs from the wanted value, which avoids a
            // needless layout pass on rebinding.
            if (holder.secondFuelLayout.getVisibility() != View.VISIBLE)
                holder.secondFuelLayout.setVisibility(View.VISIBLE);

        } else if (holder.secondFuelLayout.getVisibility() != View.GONE)
            holder.secondFuelLayout.setVisibility(View.GONE);           //Hide second fuel layout

        //Check linked refuel record
        if (dataProvider.getItemRefuelLinkRowId() > 0) {

            // A linked refuel row id above zero marks a record tied to a fuel log entry; zero or a
            // negative id hides the marker.
            if (holder.layoutRefuel.getVisibility() != View.VISIBLE)
                holder.layoutRefuel.setVisibility(View.VISIBLE);            //Show it

        } else if (holder.layoutRefuel.getVisibility() != View.GONE)
            holder.layoutRefuel.setVisibility(View.GONE);                  //Hide if there is no linked refuel record

        //Fill views with data
        holder.itemTextOdometer.setText(dataProvider.getItemOdometer());
        // The provider already holds display text, such as the percent strings built from
        // placeholder_percent on save, so nothing is formatted here.
        holder.itemFuelLevel.setText(dataProvider.getItemFuelLevel());
        holder.itemFuelLevelSec.setText(dataProvider.getItemFuelLevelSec());
        holder.itemTextTime.setText(dataProvider.getItemTime());
        holder.itemTextDate.setText(dataProvider.getItemDate());

    }

    @Override
    public int getItemCount() {
        // Counts the shared static list, so the count follows whichever list the latest
        // constructor assigned.
        return arrayListConsumption.size();
    }

    /**
     * Holds one row's views and owns both click handlers; being static, it reaches the data only
     * through the static list and FragmentConsumption's static adapter field.
     */
    static class RecyclerViewHolderConsumption extends RecyclerView.ViewHolder {

        TextView itemTextOdometer, itemFuelLevel, itemFuelLevelSec, itemTextTime, itemTextDate, textFuelSecond;
        /**
         * layoutRefuel marks a record linked to a refuel entry; secondFuelLayout holds the second
         * fuel level for dual-fuel cars.
         */
        LinearLayout layoutRefuel, secondFuelLayout;

        RecyclerViewHolderConsumption(View itemView) {
            // Views are looked up once per holder here and reused on every bind, so
            // onBindViewHolder only sets text and visibility.
            super(itemView);

            //Row views
            itemTextOdometer = itemView.findViewById(R.id.item_consumption_odometer_text);
            itemFuelLevel = itemView.findViewById(R.id.item_consumption_fuel_level_text);
            itemFuelLevelSec = itemView.findViewById(R.id.item_consumption_fuel_level_sec);
            itemTextTime = itemView.findViewById(R.id.item_consumption_time);
            itemTextDate = itemView.findViewById(R.id.item_consumption_date);
            layoutRefuel = itemView.findViewById(R.id.item_layout_consumption_refuel);

            //Fuel Second
            secondFuelLayout = itemView.findViewById(R.id.item_consumption_layout_fuel_second);
            // textFuelSecond is the label of the second fuel column, switched between CNG and LPG
            // during binding.
            textFuelSecond = itemView.findViewById(R.id.item_consumption_fuel_level_sec_text);

            //Click event
            itemView.setOnClickListener(v -> {

                // The position is read at click time, not bind time, so it reflects insertions,
                // moves and removals made after the row was bound.
                int index = getAdapterPosition();       //Get clicked RecyclerView item position
                // NO_POSITION means the holder is no longer tied to an adapter item, for example
                // while its removal is pending, so the click is ignored.
                if (index == RecyclerView.NO_POSITION) return;

                //Update record dialog
                final Dialog dialogOdoUpdate = new Dialog(v.getContext());
                // requestWindowFeature must come before setContentView; Dialog throws if a feature
                // is requested after content is added.
                dialogOdoUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogOdoUpdate.setContentView(R.layout.dialog_edit_consumption_record);
                // The clicked view's Context is used for resources, the database, the pickers and
                // the sync service throughout this dialog.
                Context dialogContext = v.getContext();

                //Check second fuel
                LinearLayout fuelSecondLayout = dialogOdoUpdate.findViewById(R.id.update_layout_fuel_level_second);

                // For a dual-fuel record the second fuel row is shown; its label is set to CNG
                // only when isCngFuel is true, otherwise the layout's own text stays.
                if (arrayListConsumption.get(index).isDoubleFuel()) {

                    //Update second fuel TextView
                    if (arrayListConsumption.get(index).isCngFuel())
                        ((TextView) dialogOdoUpdate.findViewById(R.id.dialog_uc_fuel_level_sec_text)).setText(dialogContext.getResources().getString(R.string.cng_level_column));

                    //Show second fuel
                    if (fuelSecondLayout.getVisibility() != View.VISIBLE)
                        fuelSecondLayout.setVisibility(View.VISIBLE);

                } else {
                    // Single-fuel records hide the second fuel row, but its EditText is still
                    // filled from the database below and read again on save.
                    if (fuelSecondLayout.getVisibility() != View.GONE)
                        fuelSecondLayout.setVisibility(View.GONE);
                }

                //Text fields
                final EditText dialogMileage = dialogOdoUpdate.findViewById(R.id.dialog_uc_mileage_input);
                // All fields are final locals so the picker and Save lambdas below can capture
                // them.
                final EditText dialogFuelLevel = dialogOdoUpdate.findViewById(R.id.dialog_uc_fuel_level_input);
                final EditText dialogFuelLevelSec = dialogOdoUpdate.findViewById(R.id.dialog_uc_fuel_level_input_second);
                final EditText dialogDate = dialogOdoUpdate.findViewById(R.id.dialog_uc_input_date);
                final EditText dialogTime = dialogOdoUpdate.findViewById(R.id.dialog_uc_input_time);

                //Save button
                Button btnDialog = dialogOdoUpdate.findViewById(R.id.dialog_uc_button_save);

                //Read text with SQL query based on clicked item RowID
                String recordId = arrayListConsumption.get(index).getItemId();

                // The provider's id string is parsed to an int for the query; a null id skips
                // loading and the dialog opens with empty fields.
                if (recordId != null) {

                    // Any failure while loading, such as a non-numeric id or a column missing from
                    // the cursor, is caught below and leaves the fields as filled so far.
                    try {
                        // This DataHandler is opened and closed just for the read; the save and
                        // delete handlers open their own.
                        DataHandler handler = new DataHandler(dialogContext);
                        handler.open();

                        //Get desired row
                        Cursor cursor = handler.getOdometerRecordByRow(Integer.parseInt(recordId));

                        // A null or empty cursor leaves all fields blank, but the dialog still
                        // opens.
                        if (cursor != null && cursor.getCount() != 0) {

                            //Fill in text fields
                            if (cursor.moveToFirst()) {

                                // Each row overwrites the same fields, so if the query returned
                                // several rows the last one is what the dialog shows.
                                do {

                                    //Move EditText cursor to the end
                                    String mile = cursor.getString(cursor.getColumnIndexOrThrow("mileage"));
                                    dialogMileage.setText(mile);
                                    // Setting the selection at the string's length places the text
                                    // cursor after the last digit, ready for editing.
                                    dialogMileage.setSelection(mile.length());

                                    dialogFuelLevel.setText(cursor.getString(cursor.getColumnIndexOrThrow("fuel_level")));
                                    // The second fuel level is loaded even for single-fuel
                                    // records, whose second row is hidden.
                                    dialogFuelLevelSec.setText(cursor.getString(cursor.getColumnIndexOrThrow("fuel_level_second")));

                                    String date = cursor.getString(cursor.getColumnIndexOrThrow("odo_date"));
                                    String time = cursor.getString(cursor.getColumnIndexOrThrow("odo_time"));

                                    // Stored date and time strings are shown as they are; only a
                                    // picker choice replaces them with freshly formatted text.
                                    dialogDate.setText(date);
                                    dialogTime.setText(time);

                                } while (cursor.moveToNext());
                            }
                        }

                        // Closing the cursor releases its data window before the database
                        // connection itself is closed.
                        if (cursor != null) cursor.close();

                        handler.close();

                    } catch (Exception e) {
                        // Errors are only printed; the dialog still opens with whatever was filled
                        // in.
                        e.printStackTrace();
                    }
                }

                //Locale
                Locale locale;

                // Configuration.getLocales exists from API 24 (N); older devices use the single,
                // deprecated locale field. The chosen locale formats the picker results.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    locale = dialogContext.getResources().getConfiguration().getLocales().get(0);
                else
                    locale = dialogContext.getResources().getConfiguration().locale;

                // Starts at the current moment, not the stored date, so the first date picker
                // opens on today; the listener writes into this same Calendar, so later opens
                // start from the last pick.
                final Calendar calendar = Calendar.getInstance();

                //Date picker
                DatePickerDialog.OnDateSetListener date = (DatePicker view, int year, int monthOfYear, int dayOfMonth) -> {
                    // monthOfYear is zero-based like Calendar.MONTH, so it is stored without
                    // adjustment.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    //Set locale short date to TextView
                    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
                    // The SHORT style gives the locale's compact numeric date, and this text is
                    // what Save later writes to the database.
                    dialogDate.setText(dateFormat.format(calendar.getTime()));
                };

                //Open Date Picker on EditText click
                dialogDate.setOnClickListener(dateView -> {

                    // A new picker is built on every tap from the Calendar's current year, month
                    // and day.
                    DatePickerDialog selectedDate = new DatePickerDialog(dialogContext, date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                    //Show dialog
                    selectedDate.getDatePicker().setMaxDate(System.currentTimeMillis());     //Disable future dates
                    selectedDate.show();
                });

                //Time picker
                final Calendar calendarTime = Calendar.getInstance();
                // calendarTime is separate from the date Calendar and also starts at the current
                // time; each pick updates its hour and minute, so the next picker opens there.
                TimePickerDialog.OnTimeSetListener time = (view, hourOfDay, minute) -> {
                    calendarTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendarTime.set(Calendar.MINUTE, minute);

                    // Only hour and minute were set, and the SHORT time style shows just those, in
                    // the dialog locale's format.
                    DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
                    dialogTime.setText(timeFormat.format(calendarTime.getTime()));
                };

                //Open Time Picker on EditText click
                dialogTime.setOnClickListener(timeView -> {

                    // The picker's 12- or 24-hour mode follows the device's system setting, which
                    // can differ from the locale format used for the field's text.
                    boolean clock24 = android.text.format.DateFormat.is24HourFormat(dialogContext);
                    new TimePickerDialog(dialogContext, time, calendarTime.get(Calendar.HOUR_OF_DAY), calendarTime.get(Calendar.MINUTE), clock24).show();
                });

                //Action for Save button
                btnDialog.setOnClickListener(saveView -> {

                    //Invalid input indicator
                    boolean inputStatus;

                    //Getting input
                    String mileageString = dialogMileage.getText().toString().trim();
                    String fuelLevelString = dialogFuelLevel.getText().toString().trim();
                    // Defaults to "0" so the parse below yields zero when the second fuel field is
                    // not found in the layout.
                    String fuelLevelSecString = "0";
                    if (dialogFuelLevelSec != null) {
                        fuelLevelSecString = dialogFuelLevelSec.getText().toString().trim();
                        dialogFuelLevelSec.setError(null);
                    }

                    // Errors from an earlier press are cleared first so only the problem found on
                    // this press is shown.
                    dialogMileage.setError(null);
                    dialogFuelLevel.setError(null);

                    //Values
                    int mileageValue = 0, fuelLevelValue, fuelSecValue;
                    // A non-numeric or empty mileage leaves mileageValue at 0, which the mileage
                    // == 0 check below reports as invalid.
                    try {
                        mileageValue = Integer.parseInt(mileageString);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        // An unreadable fuel level becomes 0 and passes validation, so an empty
                        // field is saved as 0 percent.
                        fuelLevelValue = Integer.parseInt(fuelLevelString);
                    } catch (NumberFormatException e) {
                        fuelLevelValue = 0;
                        e.printStackTrace();
                    }
                    try {
                        // Same fallback for the second fuel level: unreadable text becomes 0.
                        fuelSecValue = Integer.parseInt(fuelLevelSecString);
                    } catch (NumberFormatException e) {
                        fuelSecValue = 0;
                        e.printStackTrace();
                    }

                    //Setting Measuring Unit
                    boolean measuringUnit = new AppUtilities().getMeasuringUnitSetting(dialogContext);

                    //Prevent user from entering too large mileage (bugged mileage input)
                    if (mileageValue > MainActivity.mileage) {
                        // Mileage is compared with MainActivity.mileage, the car's current total.
                        // A true measuring-unit setting labels the error in km, false in mi. With
                        // a total of 15000, entering 15200 fails here while 14800 moves on to the
                        // next check.
                        if (measuringUnit)
                            dialogMileage.setError("Cannot be larger than current mileage: " + MainActivity.mileage + " km");
                        else
                            dialogMileage.setError("Cannot be larger than current mileage: " + MainActivity.mileage + " mi");

                        // Checks run in order and stop at the first failure, so only one field
                        // shows an error per press; mileage 0 with fuel 150 reports just the
                        // mileage.
                        inputStatus = false;
                    } else if (mileageValue == 0) {
                        dialogMileage.setError(dialogContext.getResources().getString(R.string.snackbar_invalid_mileage));
                        inputStatus = false;
                    } else if (fuelLevelValue > 100) {
                        // Fuel levels are percentages, so a value above 100 is rejected while 100
                        // itself passes.
                        dialogFuelLevel.setError(dialogContext.getResources().getString(R.string.error_valid_fuel_level));
                        inputStatus = false;
                    } else if (dialogFuelLevelSec != null && fuelSecValue > 100) {
                        // The second level is checked only when its field exists, matching the "0"
                        // default used when it does not.
                        dialogFuelLevelSec.setError(dialogContext.getResources().getString(R.string.error_valid_fuel_level));
                        inputStatus = false;
                    } else
                        inputStatus = true;     //Passed validation

                    // Invalid input leaves the dialog open with its error shown and writes
                    // nothing.
                    if (inputStatus) {

                        // Date and time are saved as the displayed text, whether it was loaded
                        // from the database or set by a picker.
                        String dialogDateString = dialogDate.getText().toString().trim();
                        String dialogTimeString = dialogTime.getText().toString().trim();

                        try {

                            //Access instance of the database
                            DataHandler handler = new DataHandler(dialogContext);
                            // The odometer row is rewritten with the parsed values and
                            // MainActivity.currentCar as the car.
                            handler.open();

                            //Update database query
                            handler.updateOdometerRecord(recordId, mileageValue, dialogDateString, dialogTimeString, fuelLevelValue, fuelSecValue, MainActivity.currentCar);

                            // A linked refuel row id above zero means a refuel entry carries this
                            // mileage too, so it is updated with the new value to keep both in
                            // step.
                            int refuelLink = arrayListConsumption.get(index).getItemRefuelLinkRowId();
                            String refuelLinkId = null;

                            //Update linked refuel record
                            if (refuelLink > 0) {
                                refuelLinkId = String.valueOf(refuelLink);
                                handler.updateRefuelLinkedMileage(refuelLinkId, mileageValue);
                            }

                            // The connection is closed before the list and UI are updated, since
                            // no further queries follow.
                            handler.close();

                            //Format total mileage with the measuring unit
                            String odometerText;
                            // The row text uses the trimmed input string rather than the parsed
                            // number, wrapped in the km or mi placeholder to match how rows are
                            // displayed.
                            if (measuringUnit)
                                odometerText = dialogContext.getResources().getString(R.string.placeholder_kilometers_short, mileageString);
                            else
                                odometerText = dialogContext.getResources().getString(R.string.placeholder_miles_short, mileageString);


                            //Set data to data provider object
                            arrayListConsumption.get(index).setItemOdometer(odometerText);
                            // Both fuel levels go through placeholder_percent, so a value of 45
                            // becomes the same percent text the list shows.
                            arrayListConsumption.get(index).setItemFuelLevel(dialogContext.getResources().getString(R.string.placeholder_percent, String.valueOf(fuelLevelValue)));
                            arrayListConsumption.get(index).setItemFuelLevelSec(dialogContext.getResources().getString(R.string.placeholder_percent, String.valueOf(fuelSecValue)));
                            arrayListConsumption.get(index).setItemTime(dialogTimeString);
                            // The holder has no adapter reference, so after these setters the row
                            // is redrawn through FragmentConsumption's static adapter; if that
                            // field is null the entry is still changed but the row shows it only
                            // when next bound.
                            arrayListConsumption.get(index).setItemDate(dialogDateString);


                            //Refresh the updated row
                            if (FragmentConsumption.adapterConsumption != null)
                                FragmentConsumption.adapterConsumption.notifyItemChanged(index);


                            // Cloud sync runs only for premium users with a known user id;
                            // otherwise the dialog closes at once.
                            if (MainActivity.premium && MainActivity.userId != null) {

                                //Upload to Cloud
                                Intent intent = new Intent(dialogContext, SyncController.class);
                                intent.putExtra("action", "upload_odometer_records");
                                intent.putExtra("carId", MainActivity.currentCar);
                                // These extras carry the action, the car, the user, and whether a
                                // linked refuel record changed too.
                                intent.putExtra("fuelLogLink", refuelLink > 0);      //If true, then update refuel record on Cloud
                                intent.putExtra("userId", MainActivity.userId);
                                //Start as a Foreground Service on Android O and above
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    ContextCompat.startForegroundService(dialogContext, intent);
                                else
                                    dialogContext.startService(intent);

                                //Animate loading for couple of seconds
                                ProgressDialog progressDialog;

                                // The dark dialog style is used unless the white theme is active.
                                if (!MainActivity.whiteTheme)
                                    progressDialog = new ProgressDialog(dialogContext, R.style.MyDialogTheme);
                                else
                                    progressDialog = new ProgressDialog(dialogContext);

                                progressDialog.setMessage(dialogContext.getResources().getString(R.string.loading));
                                // Not cancelable, so the user cannot dismiss the loading indicator
                                // during the wait.
                                progressDialog.setCancelable(false);
                                // The edit dialog stays open underneath until the task posted
                                // below closes it after a fixed 4000 ms, independent of the
                                // service's progress.
                                progressDialog.show();

                                //Hide ProgressDialog after couple of seconds
                                new android.os.Handler().postDelayed(() -> {

                                    //Close the ProgressDialog if still showing on screen
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    // The toast and dismissal run inside the posted task, about
                                    // four seconds after Save.
                                    Toast.makeText(dialogContext, dialogContext.getResources().getString(R.string.changes_saved), Toast.LENGTH_LONG).show();

                                    //Close the update dialog
                                    dialogOdoUpdate.dismiss();
                                }, 4000);

                            } else {
                                // Without sync, the confirmation and dismissal happen immediately.
                                Toast.makeText(dialogContext, dialogContext.getResources().getString(R.string.changes_saved), Toast.LENGTH_LONG).show();

                                //Close the update dialog
                                dialogOdoUpdate.dismiss();
                            }

                        } catch (Exception e) {
                            // A failure is only printed; the dialog stays open, and the list is
                            // unchanged if the failure came before the setters.
                            e.printStackTrace();
                        }

                    }

                });   //Action for Save button END


                // The current window attributes are copied and only width and height replaced, so
                // the dialog spans the screen width, wraps its content height and keeps its other
                // theme values.
                if (dialogOdoUpdate.getWindow() != null && dialogOdoUpdate.getWindow().getAttributes() != null) {
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialogOdoUpdate.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogOdoUpdate.getWindow().setAttributes(lp);
                }

                //Show update dialog
                dialogOdoUpdate.show();
            });


            //Long click event
            itemView.setOnLongClickListener(v -> {
                // Captured once at the long press and reused inside the confirmation callback.
                final int index = getAdapterPosition();

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

                // Deletion runs only on the positive button; the negative button just reports the
                // cancellation.
                builder.setMessage(R.string.do_you_want_to_delete_record)
                       .setPositiveButton(v.getResources().getString(android.R.string.yes), (dialogInterface, which) -> {

                            //Execute the action
                            try {
                                String recordId, refuelRecordId = null;
                                Context dialogContext = v.getContext();

                                DataHandler handler = new DataHandler(dialogContext);
                                // A fresh handler is opened for the delete and closed after both
                                // rows are removed.
                                handler.open();

                                //Read text with SQL query based on click position and remove desired item (row)
                                recordId = arrayListConsumption.get(index).getItemId();
                                // Removes the odometer row by the provider's id string parsed to
                                // an int.
                                handler.deleteTableRow("odometer", Integer.parseInt(recordId));

                                int refuelLinkRow = arrayListConsumption.get(index).getItemRefuelLinkRowId();

                                //Delete linked refuel record
                                if (refuelLinkRow > 0) {
                                    refuelRecordId = String.valueOf(refuelLinkRow);
                                    // A linked refuel entry is deleted together with its odometer
                                    // record.
                                    handler.deleteTableRow("fuel_logger", refuelLinkRow);
                                }

                                // The entry is removed from the list before notifyItemRemoved, so
                                // the adapter's count already matches when RecyclerView applies
                                // the removal.
                                arrayListConsumption.remove(index);

                                handler.close();        //Close database connection

                                //Refresh Odometer summary
                                if (FragmentConsumption.adapterConsumption != null)
                                    FragmentConsumption.adapterConsumption.notifyItemRemoved(index);

                                //Remove the item from Cloud also
                                if (MainActivity.premium && MainActivity.userId != null) {

                                    // The cloud removal carries the record id and, when one was
                                    // deleted, the linked refuel id with linkDeleteFuelLog set.
                                    Intent intent = new Intent(dialogContext, SyncController.class);
                                    intent.putExtra("action", "remove_odometer_record");
                                    intent.putExtra("carId", MainActivity.currentCar);
                                    //Determine whether to remove Refuel record or not
                                    if (refuelRecordId != null) {
                                        intent.putExtra("linkDeleteFuelLog", true);
                                        intent.putExtra("linkExtraFuelLog", refuelRecordId);
                                    }
                                    intent.putExtra("recordId", recordId);
                                    intent.putExtra("userId", MainActivity.userId);
                                    //Start as a Foreground Service on Android O and above
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                        ContextCompat.startForegroundService(dialogContext, intent);
                                    else
                                        dialogContext.startService(intent);
                                }

                                //Notify user about action
                                Snackbar.make(v, R.string.event_deleted_successfully, Snackbar.LENGTH_LONG).show();

                            } catch (Exception e) {
                                // Failures are only printed, and no success Snackbar is shown.
                                e.printStackTrace();
                            }
                        })
                       .setNegativeButton(v.getResources().getString(android.R.string.no), (dialogInterface, which) -> {
                            //Notify user about action
                            Snackbar.make(v, R.string.action_was_cancelled, Snackbar.LENGTH_SHORT).show();
                        });


                AlertDialog alert = builder.create();
                alert.show();

                // Returning true consumes the long press, so the tap handler does not also open
                // the edit dialog.
                return true;
            });
        }
    }

}
