/*
 * Runs three flows for each service of MainActivity.currentCar, each on a DataHandler made for
 * that call. The add/edit dialog prefills from the stored row when editing, checks the fields and
 * writes through createEntry or updateEntry. The history dialog's next button steps a cursor
 * through the records. Mark-as-serviced copies the newest record with today's date and the car's
 * current mileage. Save buttons use either inline lambdas or listener classes that call back into
 * the package-private save methods. Shared helpers at the end build the dialogs, read rows, check
 * input and format values.
 */
package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Add/edit, history and mark-as-serviced for the service cards of MainActivity.currentCar, and for
 * its custom services. Each save writes at once, closes its dialog and reloads the card it belongs
 * to. The service pages are children of FragmentServices (tag "fragment_services") in the
 * FragmentManager that is passed in; a page that is not shown just gets no reload.
 * Dates are text in the locale's SHORT format, as everywhere else in the app.
 */
public class ServiceFunctions {

    /*
    +*************************************************************************************************
    |  oil
    +*************************************************************************************************
     */
    public void addEditNewOilService(Context context, FragmentManager fragmentManager, boolean edit, int rowId) {
        // Every layout passed to serviceDialog must contain service_dialog_title, since its title
        // is set there without a check.
        Dialog dialog = serviceDialog(context, R.layout.dialog_add_service_oil, context.getString(R.string.oil));
        // The field order matches both the oil columns 1 to 8 that fill copies in (brand, type,
        // price, filter, filter price, date, km, interval) and the argument order of the click
        // listener. The date field starts on today.
        EditText[] fields = inputs(context, dialog, R.id.service_input_brand, R.id.service_input_type, R.id.service_input_price,
                R.id.service_input_filter, R.id.service_input_filter_price, R.id.service_input_date, R.id.service_input_km,
                R.id.service_input_interval);
        // A new record keeps the prefilled date and empty fields. An edit overwrites every field,
        // the date included, from the stored row.
        if (edit) {
            DataHandler dataHandler = new DataHandler(context);
            dataHandler.open();
            // row closes the cursor itself, so only the handler is closed here.
            fill(row(dataHandler.getOilServiceByRow(rowId)), fields);
            dataHandler.close();
        }
        // The measuring unit is read when the dialog opens, not when save is pressed, so it sets
        // the error text for every save from this dialog.
        dialog.findViewById(R.id.service_button_save).setOnClickListener(new AddEditNewOilServiceClickListener(this,
                fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], context,
                new AppUtilities().getMeasuringUnitSetting(context), edit, rowId, dialog, fragmentManager));
        dialog.show();
    }

    /**
     * Called by the oil save listener. A failed check leaves the dialog open with error marks on
     * the fields. Only a full pass writes, dismisses and reloads.
     */
    void saveOilService(EditText brand, EditText type, EditText price, EditText filter, EditText filterPrice,
                        EditText date, EditText km, EditText interval, Context context, boolean kilometers,
                        boolean edit, int rowId, Dialog dialog, FragmentManager fragmentManager, View view) {
        // The || stops at the first failure, so empty date or km skips the mileage check. Example:
        // with km 120000 and MainActivity.mileage 118000, withinMileage fails and marks km.
        if (!mandatory(context, date, km) || !withinMileage(context, kilometers, km)) return;
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // An edit keys the update by rowId as a string, while a new record is tied to
        // MainActivity.currentCar instead. Empty number fields are stored as 0 through number().
        if (edit)
            dataHandler.updateEntryOil(String.valueOf(rowId), text(brand), text(type), number(price), text(filter),
                    number(filterPrice), text(date), number(km), number(interval));
        else
            dataHandler.createEntryOil(text(brand), text(type), number(price), text(filter), number(filterPrice),
                    text(date), number(km), number(interval), MainActivity.currentCar);
        dataHandler.close();
        dialog.dismiss();
        // Only a FragmentServicesFirst page with a view is reloaded. With none shown, the new
        // record appears the next time the card loads.
        FragmentServicesFirst page = (FragmentServicesFirst) servicePage(fragmentManager, FragmentServicesFirst.class);
        if (page != null) page.loadOil(page.rootView);
    }

    /**
     * When there is history, the handler opened here stays open after the method returns, and
     * historyDialog's dismiss listener closes it with the cursor.
     */
    public void showServiceHistoryOil(Context context, View view, FragmentManager fragmentManager) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // The first flag is false here and true in markAsServicedOil, which reads only the first
        // row.
        Cursor cursor = dataHandler.populateOilDialog(false, false, MainActivity.currentCar);
        // A null or empty cursor ends the method here, after noHistory has closed the cursor and
        // the handler and shown its Snackbar.
        if (noHistory(view, dataHandler, cursor)) return;
        Dialog dialog = historyDialog(context, dataHandler, cursor, R.layout.dialog_service_history_oil, context.getString(R.string.oil));
        // The positions are chosen so that views[0] to views[8] go to the listener in its
        // parameter order: brand, type, filter, date, then price, filter price, next, km and
        // interval.
        TextView[] views = views(dialog, R.id.history_brand, R.id.history_type, R.id.history_filter, R.id.history_date,
                R.id.history_price, R.id.history_filter_price, R.id.history_next, R.id.history_km, R.id.history_interval);
        View next = dialog.findViewById(R.id.history_button_next);
        next.setOnClickListener(new ShowServiceHistoryOilClickListener(cursor, views[0], views[1], views[2], views[3], context,
                new AppUtilities().getCurrencySetting(context), views[4], views[5], views[6],
                new AppUtilities().getMeasuringUnitSetting(context), views[7], views[8]));
        // The cursor starts before its first row, so the first step shows the newest record.
        next.performClick();
        // The edit button acts on the record shown at that moment, whose _id is column 0 of the
        // cursor's current row.
        dialog.findViewById(R.id.history_button_edit).setOnClickListener(v -> {
            // The id must be read before dismiss, because dismissing closes the cursor.
            int id = cursor.getInt(0);
            dialog.dismiss();
            // The edit reopens the add dialog in edit mode, and the history is not shown again
            // after that save.
            addEditNewOilService(context, fragmentManager, true, id);
        });
        dialog.show();
    }

    /**
     * Moves the cursor one row and fills the views from it. The listener runs this once when the
     * dialog opens and again on each press, so the records cycle round.
     */
    static void showNextOilRecord(Cursor cursor, TextView brand, TextView type, TextView filter, TextView date,
                                  Context context, String currency, TextView price, TextView filterPrice,
                                  TextView next, boolean kilometers, TextView km, TextView interval, View view) {
        // After the oldest record the history starts over with the newest.
        if (!cursor.moveToNext()) cursor.moveToFirst();
        // Columns as populateOilDialog lists them: _id, brand, type, price, filter, filter price,
        // date, km, interval.
        brand.setText(cursor.getString(1));
        type.setText(cursor.getString(2));
        // Prices are read as whole numbers and joined with the currency by price().
        price.setText(price(context, currency, cursor.getInt(3)));
        filter.setText(cursor.getString(4));
        filterPrice.setText(price(context, currency, cursor.getInt(5)));
        date.setText(cursor.getString(6));
        // Example: km 100000 with interval 15000 shows a next change at 115000. An interval of 0
        // shows not_available for both interval and next.
        showMileage(context, kilometers, cursor.getInt(7), cursor.getInt(8), km, interval, next);
    }

    /**
     * Adds a record equal to the latest one except for date and mileage, so the next change moves
     * forward by the same interval. Example: the last record is at 100000 with interval 15000 and
     * the mileage is now 118000, so the new record is at 118000 and due at 133000.
     */
    public void markAsServicedOil(Context context, View view) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // With no earlier record, row returns only nulls. The text columns are then passed as null
        // and toInt turns the numbers into 0.
        String[] last = row(dataHandler.populateOilDialog(true, false, MainActivity.currentCar));
        // Indices follow the oil columns: 1 brand, 2 type, 3 price, 4 filter, 5 filter price, 8
        // interval. Date (6) and km (7) are replaced by today and MainActivity.mileage.
        dataHandler.createEntryOil(last[1], last[2], toInt(last[3]), last[4], toInt(last[5]), today(context),
                MainActivity.mileage, toInt(last[8]), MainActivity.currentCar);
        dataHandler.close();
        // No card is reloaded here. The Snackbar is shown on the view the caller passed in.
        Snackbar.make(view, R.string.saved, Snackbar.LENGTH_SHORT).show();
    }

    /*
    +*************************************************************************************************
    |  air filter
    +*************************************************************************************************
     */
    public void addEditNewAirFilterService(Context context, FragmentManager fragmentManager, boolean edit, int rowId) {
        // Air filter and the other kilometre-based parts share dialog_add_service_part, and only
        // the title changes.
        Dialog dialog = serviceDialog(context, R.layout.dialog_add_service_part, context.getString(R.string.air_filter));
        EditText[] fields = partInputs(context, dialog);
        // One handler serves the dialog's whole life. It is opened and closed again for the
        // prefill and for every save press.
        DataHandler dataHandler = new DataHandler(context);
        if (edit) {
            dataHandler.open();
            fill(row(dataHandler.getAirServiceByRow(rowId)), fields);
            dataHandler.close();
        }
        // Read once when the dialog opens and captured by the save lambda.
        boolean kilometers = new AppUtilities().getMeasuringUnitSetting(context);
        // The save runs in a lambda here rather than in a listener class, but takes the same
        // steps: check, write, dismiss, reload.
        dialog.findViewById(R.id.service_button_save).setOnClickListener(v -> {
            // fields[3] is the date and fields[4] the km, in the order partInputs gives.
            if (!mandatory(context, fields[3], fields[4]) || !withinMileage(context, kilometers, fields[4])) return;
            dataHandler.open();
            if (edit)
                dataHandler.updateEntryAir(String.valueOf(rowId), text(fields[0]), text(fields[1]), number(fields[2]), text(fields[3]),
                        number(fields[4]), number(fields[5]));
            else
                dataHandler.createEntryAir(text(fields[0]), text(fields[1]), number(fields[2]), text(fields[3]), number(fields[4]),
                        number(fields[5]), MainActivity.currentCar);
            dataHandler.close();
            dialog.dismiss();
            FragmentServicesFirst page = (FragmentServicesFirst) servicePage(fragmentManager, FragmentServicesFirst.class);
            // Only the air filter card of the shown FragmentServicesFirst page is redrawn.
            if (page != null) page.loadAirFilter(page.rootView);
        });
        dialog.show();
    }

    public void showServiceHistoryAirFilter(Context context, View view, FragmentManager fragmentManager) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // Unlike oil, the air filter history uses the shared part layout and partViews.
        Cursor cursor = dataHandler.populateAirDialog(false, false, MainActivity.currentCar);
        if (noHistory(view, dataHandler, cursor)) return;
        Dialog dialog = historyDialog(context, dataHandler, cursor, R.layout.dialog_service_history_part, context.getString(R.string.air_filter));
        TextView[] views = partViews(dialog);
        View next = dialog.findViewById(R.id.history_button_next);
        // The views go in as brand, number, date, next, then price, km and interval, matching
        // showNextAirFilterRecord's parameters.
        next.setOnClickListener(new AirFilterHistoryClickListener(cursor, views[0], views[1], views[2], views[3], context,
                new AppUtilities().getCurrencySetting(context), views[4], new AppUtilities().getMeasuringUnitSetting(context), views[5], views[6]));
        // The first click moves onto the first row, so the dialog never opens with blank views.
        next.performClick();
        // As in every history here, the edit takes the id of the record shown, and dismissing
        // closes the cursor.
        dialog.findViewById(R.id.history_button_edit).setOnClickListener(v -> {
            int id = cursor.getInt(0);
            dialog.dismiss();
            addEditNewAirFilterService(context, fragmentManager, true, id);
        });
        dialog.show();
    }

    /**
     * Gives the air filter listener its own entry point, while all kilometre-based parts share
     * showPartRecord.
     */
    static void showNextAirFilterRecord(Cursor cursor, TextView brand, TextView number, TextView date,
                                        TextView next, Context context, String currency, TextView price,
                                        boolean kilometers, TextView km, TextView interval, View view) {
        showPartRecord(cursor, brand, number, date, next, context, currency, price, kilometers, km, interval);
    }

    public void markAsServicedAirFilter(Context context, View view) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        String[] last = row(dataHandler.populateAirDialog(true, false, MainActivity.currentCar));
        // Indices follow the part columns: 1 brand, 2 number, 3 price, 6 interval. Date (4) and km
        // (5) come from today and MainActivity.mileage.
        dataHandler.createEntryAir(last[1], last[2], toInt(last[3]), today(context), MainActivity.mileage, toInt(last[6]), MainActivity.currentCar);
        dataHandler.close();
        Snackbar.make(view, R.string.saved, Snackbar.LENGTH_SHORT).show();
    }

    /*
    +*************************************************************************************************
    |  fuel filter
    +*************************************************************************************************
     */
    public void addEditNewFuelFilterService(Context context, FragmentManager fragmentManager, boolean edit, int rowId) {
        Dialog dialog = serviceDialog(context, R.layout.dialog_add_service_part, context.getString(R.string.fuel_filter));
        EditText[] fields = partInputs(context, dialog);
        // The same handler is passed to the listener, which hands it back to saveFuelFilterService
        // on every press.
        DataHandler dataHandler = new DataHandler(context);
        if (edit) {
            dataHandler.open();
            fill(row(dataHandler.getFuelServiceByRow(rowId)), fields);
            dataHandler.close();
        }
        // The listener stores the six part fields in partInputs order and passes them back
        // unchanged.
        dialog.findViewById(R.id.service_button_save).setOnClickListener(new AddFuelFilterServiceClickListener(this,
                fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], context, new AppUtilities().getMeasuringUnitSetting(context),
                dataHandler, edit, rowId, dialog, fragmentManager));
        dialog.show();
    }

    /**
     * Unlike saveOilService, this takes the dialog's handler instead of making one. It reopens the
     * handler and closes it again so that a later press can open it once more.
     */
    void saveFuelFilterService(
            EditText brand, EditText number, EditText price, EditText date, EditText km, EditText interval, Context context,
            boolean kilometers, DataHandler dataHandler, boolean edit, int rowId, Dialog dialog,
            FragmentManager fragmentManager, View view) {
        // The date and km must be filled, and the km must not pass the car's current mileage.
        if (!mandatory(context, date, km) || !withinMileage(context, kilometers, km)) return;
        dataHandler.open();
        if (edit)
            dataHandler.updateEntryFuel(String.valueOf(rowId), text(brand), text(number), number(price), text(date), number(km), number(interval));
        else
            dataHandler.createEntryFuel(text(brand), text(number), number(price), text(date), number(km), number(interval), MainActivity.currentCar);
        dataHandler.close();
        dialog.dismiss();
        FragmentServicesFirst page = (FragmentServicesFirst) servicePage(fragmentManager, FragmentServicesFirst.class);
        // Fuel filter lives on FragmentServicesFirst, so that page's fuel card is reloaded.
        if (page != null) page.loadFuelFilter(page.rootView);
    }

    public void showServiceHistoryFuelFilter(Context context, View view, FragmentManager fragmentManager) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // Reads the whole fuel filter history of the current car. The cursor stays open while the
        // dialog shows.
        Cursor cursor = dataHandler.populateFuelDialog(false, false, MainActivity.currentCar);
        if (noHistory(view, dataHandler, cursor)) return;
        Dialog dialog = historyDialog(context, dataHandler, cursor, R.layout.dialog_service_history_part, context.getString(R.string.fuel_filter));
        // The same seven part views as the other kilometre-based histories.
        TextView[] views = partViews(dialog);
        View next = dialog.findViewById(R.id.history_button_next);
        next.setOnClickListener(new FuelFilterHistoryClickListener(cursor, views[0], views[1], views[2], views[3], context,
                new AppUtilities().getCurrencySetting(context), views[4], new AppUtilities().getMeasuringUnitSetting(context), views[5], views[6]));
        // Shows the first record at once, since noHistory has ensured there is at least one row.
        next.performClick();
        dialog.findViewById(R.id.history_button_edit).setOnClickListener(v -> {
            // Read before dismiss, which closes the cursor.
            int id = cursor.getInt(0);
            dialog.dismiss();
            addEditNewFuelFilterService(context, fragmentManager, true, id);
        });
        dialog.show();
    }

    /**
     * Its listener calls this. The shared showPartRecord reads the same column order for every
     * part table.
     */
    static void showNextFuelFilterRecord(Cursor cursor, TextView brand, TextView number, TextView date,
                                         TextView next, Context context, String currency, TextView price,
                                         boolean kilometers, TextView km, TextView interval, View view) {
        showPartRecord(cursor, brand, number, date, next, context, currency, price, kilometers, km, interval);
    }

    public void markAsServicedFuelFilter(Context context, View view) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // Only the first row of this cursor is read, as the record to copy.
        String[] last = row(dataHandler.populateFuelDialog(true, false, MainActivity.currentCar));
        // Brand, number, price and interval are copied from the last record, with today's date and
        // the current mileage.
        dataHandler.createEntryFuel(last[1], last[2], toInt(last[3]), today(context), MainActivity.mileage, toInt(last[6]), MainActivity.currentCar);
        dataHandler.close();
        Snackbar.make(view, R.string.saved, Snackbar.LENGTH_SHORT).show();
    }

    /*
    +*************************************************************************************************
    |  timing belt
    +*************************************************************************************************
     */
    public void addEditNewTimingBeltService(Context context, FragmentManager fragmentManager, boolean edit, int rowId) {
        Dialog dialog = serviceDialog(context, R.layout.dialog_add_service_part, context.getString(R.string.timing_belt));
        EditText[] fields = partInputs(context, dialog);
        // Unlike oil, the handler is made even for a new record, because the save listener needs
        // it.
        DataHandler dataHandler = new DataHandler(context);
        if (edit) {
            dataHandler.open();
            // Edit mode copies brand, number, price, date, km and interval into the six fields.
            fill(row(dataHandler.getTimingServiceByRow(rowId)), fields);
            dataHandler.close();
        }
        // The unit setting goes to the listener so that the mileage error can name kilometres or
        // miles.
        dialog.findViewById(R.id.service_button_save).setOnClickListener(new AddTimingBeltServiceClickListener(this,
                fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], context, new AppUtilities().getMeasuringUnitSetting(context),
                dataHandler, edit, rowId, dialog, fragmentManager));
        dialog.show();
    }

    /**
     * Same steps as the other part saves, writing to the timing belt table.
     */
    void saveTimingBeltService(
            EditText brand, EditText number, EditText price, EditText date, EditText km, EditText interval, Context context,
            boolean kilometers, DataHandler dataHandler, boolean edit, int rowId, Dialog dialog,
            FragmentManager fragmentManager, View view) {
        // Example: with MainActivity.mileage 80000, a km of 80000 is accepted and 80001 is
        // rejected with the mileage in the error.
        if (!mandatory(context, date, km) || !withinMileage(context, kilometers, km)) return;
        dataHandler.open();
        if (edit)
            dataHandler.updateEntryTiming(String.valueOf(rowId), text(brand), text(number), number(price), text(date), number(km), number(interval));
        else
            dataHandler.createEntryTiming(text(brand), text(number), number(price), text(date), number(km), number(interval), MainActivity.currentCar);
        dataHandler.close();
        dialog.dismiss();
        FragmentServicesFirst page = (FragmentServicesFirst) servicePage(fragmentManager, FragmentServicesFirst.class);
        // The timing belt card is on FragmentServicesFirst.
        if (page != null) page.loadTimingBelt(page.rootView);
    }

    public void showServiceHistoryTimingBelt(Context context, View view, FragmentManager fragmentManager) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // The cursor and handler pass to historyDialog, which closes both when the dialog goes.
        Cursor cursor = dataHandler.populateTimingDialog(false, false, MainActivity.currentCar);
        if (noHistory(view, dataHandler, cursor)) return;
        Dialog dialog = historyDialog(context, dataHandler, cursor, R.layout.dialog_service_history_part, context.getString(R.string.timing_belt));
        TextView[] views = partViews(dialog);
        View next = dialog.findViewById(R.id.history_button_next);
        // The next button's listener calls showNextTimingBeltRecord with these views on each
        // press.
        next.setOnClickListener(new TimingBeltHistoryClickListener(cursor, views[0], views[1], views[2], views[3], context,
                new AppUtilities().getCurrencySetting(context), views[4], new AppUtilities().getMeasuringUnitSetting(context), views[5], views[6]));
        next.performClick();
        dialog.findViewById(R.id.history_button_edit).setOnClickListener(v -> {
            int id = cursor.getInt(0);
            dialog.dismiss();
            // Reopens the timing belt dialog in edit mode on the shown record.
            addEditNewTimingBeltService(context, fragmentManager, true, id);
        });
        dialog.show();
    }

    /**
     * All the part histories share showPartRecord.
     */
    static void showNextTimingBeltRecord(Cursor cursor, TextView brand, TextView number, TextView date,
                                         TextView next, Context context, String currency, TextView price,
                                         boolean kilometers, TextView km, TextView interval, View view) {
        showPartRecord(cursor, brand, number, date, next, context, currency, price, kilometers, km, interval);
    }

    public void markAsServicedTimingBelt(Context context, View view) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // With no previous timing belt record, every copied field is empty or 0 and only today and
        // the mileage are set.
        String[] last = row(dataHandler.populateTimingDialog(true, false, MainActivity.currentCar));
        dataHandler.createEntryTiming(last[1], last[2], toInt(last[3]), today(context), MainActivity.mileage, toInt(last[6]), MainActivity.currentCar);
        dataHandler.close();
        Snackbar.make(view, R.string.saved, Snackbar.LENGTH_SHORT).show();
    }

    /*
    +*************************************************************************************************
    |  antifreeze (date based: the interval is in months and no mileage is kept)
    +*************************************************************************************************
     */
    public void addEditNewAntifreezeService(Context context, FragmentManager fragmentManager, boolean edit, int rowId) {
        Dialog dialog = serviceDialog(context, R.layout.dialog_add_service_antifreeze, context.getString(R.string.antifreeze));
        // Filled from service_antifreeze_types, and the selected position is what gets stored as
        // the type.
        Spinner type = spinner(context, dialog, R.array.service_antifreeze_types);
        // Nine inputs: brand, mix af, mix water, price, color, date, interval, quantity and freeze
        // temp. The date starts on today.
        EditText[] fields = inputs(context, dialog, R.id.service_input_brand, R.id.service_input_mix_af, R.id.service_input_mix_water,
                R.id.service_input_price, R.id.service_input_color, R.id.service_input_date, R.id.service_input_interval,
                R.id.service_input_quantity, R.id.service_input_freeze_temp);
        DataHandler dataHandler = new DataHandler(context);
        if (edit) {
            dataHandler.open();
            String[] last = row(dataHandler.getAfServiceByRow(rowId));
            dataHandler.close();
            // The type (column 2) is the spinner's position.
            fill(last, fields[0], null, fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], fields[8]);
            // The stored type becomes the spinner position. A missing value turns into 0, the
            // first entry.
            type.setSelection(toInt(last[2]));
        }
        // The listener gets the spinner itself, so the type is read when save is pressed, not now.
        dialog.findViewById(R.id.service_button_save).setOnClickListener(new AddEditNewAntifreezeServiceClickListener(this,
                fields[0], type, fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], fields[8], context,
                dataHandler, edit, rowId, dialog, fragmentManager));
        dialog.show();
    }

    /**
     * Only the date is required, and no mileage check runs, since antifreeze records keep no
     * mileage.
     */
    void saveAntifreezeService(EditText brand, Spinner type, EditText mixAf, EditText mixWater, EditText price,
                               EditText color, EditText date, EditText interval, EditText quantity,
                               EditText freezeTemp, Context context, DataHandler dataHandler, boolean edit,
                               int rowId, Dialog dialog, FragmentManager fragmentManager, View view) {
        // An empty date sets the error and leaves the dialog open.
        if (!mandatory(context, date)) return;
        dataHandler.open();
        // DataHandler names its interval argument km; the months go there.
        if (edit)
            dataHandler.updateEntryAntifreeze(String.valueOf(rowId), text(brand), type.getSelectedItemPosition(), number(mixAf),
                    number(mixWater), number(price), text(color), text(date), number(interval), number(quantity), number(freezeTemp));
        else
            dataHandler.createEntryAntifreeze(text(brand), type.getSelectedItemPosition(), number(mixAf), number(mixWater),
                    number(price), text(color), text(date), number(interval), number(quantity), number(freezeTemp), MainActivity.currentCar);
        // Closed after each save so that the dialog's next save can open it again.
        dataHandler.close();
        dialog.dismiss();
        FragmentServicesFirst page = (FragmentServicesFirst) servicePage(fragmentManager, FragmentServicesFirst.class);
        // Antifreeze is on FragmentServicesFirst, next to the kilometre-based parts.
        if (page != null) page.loadAntifreeze(page.rootView);
    }

    public void showServiceHistoryAntifreeze(Context context, View view, FragmentManager fragmentManager) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // The full antifreeze history for the current car.
        Cursor cursor = dataHandler.populateAntifreezeDialog(false, false, MainActivity.currentCar);
        if (noHistory(view, dataHandler, cursor)) return;
        Dialog dialog = historyDialog(context, dataHandler, cursor, R.layout.dialog_service_history_antifreeze, context.getString(R.string.antifreeze));
        // The ten views are already in the listener's order: brand, type, mix af, mix water,
        // color, price, date, interval, quantity, freeze temp.
        TextView[] views = views(dialog, R.id.history_brand, R.id.history_type, R.id.history_mix_af, R.id.history_mix_water,
                R.id.history_color, R.id.history_price, R.id.history_date, R.id.history_interval, R.id.history_quantity,
                R.id.history_freeze_temp);
        View next = dialog.findViewById(R.id.history_button_next);
        // The listener also takes the context, because the type text and month plurals come from
        // resources.
        next.setOnClickListener(new AntifreezeHistoryClickListener(cursor, views[0], views[1], context, views[2], views[3], views[4],
                new AppUtilities().getCurrencySetting(context), views[5], views[6], views[7], views[8], views[9]));
        next.performClick();
        dialog.findViewById(R.id.history_button_edit).setOnClickListener(v -> {
            int id = cursor.getInt(0);
            dialog.dismiss();
            addEditNewAntifreezeService(context, fragmentManager, true, id);
        });
        dialog.show();
    }

    static void showNextAntifreezeRecord(Cursor cursor, TextView brand, TextView type, Context context,
                                         TextView mixAf, TextView mixWater, TextView color, String currency,
                                         TextView price, TextView date, TextView interval, TextView quantity,
                                         TextView freezeTemp, View view) {
        // After the oldest record it moves back to the first row, as the part histories do.
        if (!cursor.moveToNext()) cursor.moveToFirst();
        // Columns as populateAntifreezeDialog lists them: _id, brand, type, mix af, mix water,
        // price, color, date, interval, quantity, freeze temp.
        brand.setText(cursor.getString(1));
        // The stored type indexes service_antifreeze_types, so it must stay below that array's
        // length.
        type.setText(context.getResources().getStringArray(R.array.service_antifreeze_types)[cursor.getInt(2)]);
        mixAf.setText(cursor.getString(3));
        mixWater.setText(cursor.getString(4));
        price.setText(price(context, currency, cursor.getInt(5)));
        color.setText(cursor.getString(6));
        date.setText(cursor.getString(7));
        // The interval is a count of months shown through the plural resource, and 0 shows
        // not_available.
        interval.setText(months(context, cursor.getInt(8)));
        quantity.setText(cursor.getString(9));
        freezeTemp.setText(cursor.getString(10));
    }

    public void markAsServicedAntifreeze(Context context, View view) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        String[] last = row(dataHandler.populateAntifreezeDialog(true, false, MainActivity.currentCar));
        // Indices: 1 brand, 2 type, 3 mix af, 4 mix water, 5 price, 6 color, 8 interval, 9
        // quantity, 10 freeze temp. The date (7) becomes today, and MainActivity.mileage is not
        // used.
        dataHandler.createEntryAntifreeze(last[1], toInt(last[2]), toInt(last[3]), toInt(last[4]), toInt(last[5]), last[6],
                today(context), toInt(last[8]), toInt(last[9]), toInt(last[10]), MainActivity.currentCar);
        dataHandler.close();
        Snackbar.make(view, R.string.saved, Snackbar.LENGTH_SHORT).show();
    }

    /*
    +*************************************************************************************************
    |  spark plugs
    +*************************************************************************************************
     */
    public void addEditNewSparkPlugService(Context context, FragmentManager fragmentManager, boolean edit, int rowId) {
        Dialog dialog = serviceDialog(context, R.layout.dialog_add_service_part, context.getString(R.string.spark_plugs));
        EditText[] fields = partInputs(context, dialog);
        // Made up front so the prefill and the save listener share it.
        DataHandler dataHandler = new DataHandler(context);
        if (edit) {
            dataHandler.open();
            fill(row(dataHandler.getSparkServiceByRow(rowId)), fields);
            dataHandler.close();
        }
        // The spark plug listener carries the part fields and the handler back to
        // saveSparkPlugService.
        dialog.findViewById(R.id.service_button_save).setOnClickListener(new AddSparkPlugServiceClickListener(this,
                fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], context, new AppUtilities().getMeasuringUnitSetting(context),
                dataHandler, edit, rowId, dialog, fragmentManager));
        dialog.show();
    }

    /**
     * Same steps as the other part saves, writing to the spark plug table.
     */
    void saveSparkPlugService(
            EditText brand, EditText number, EditText price, EditText date, EditText km, EditText interval, Context context,
            boolean kilometers, DataHandler dataHandler, boolean edit, int rowId, Dialog dialog,
            FragmentManager fragmentManager, View view) {
        // Errors are shown on every failing field of one check, and the dialog stays open.
        if (!mandatory(context, date, km) || !withinMileage(context, kilometers, km)) return;
        dataHandler.open();
        if (edit)
            dataHandler.updateEntrySparks(String.valueOf(rowId), text(brand), text(number), number(price), text(date), number(km), number(interval));
        else
            dataHandler.createEntrySparks(text(brand), text(number), number(price), text(date), number(km), number(interval), MainActivity.currentCar);
        dataHandler.close();
        dialog.dismiss();
        FragmentServicesFirst page = (FragmentServicesFirst) servicePage(fragmentManager, FragmentServicesFirst.class);
        // Reloads the spark plug card if FragmentServicesFirst has a view.
        if (page != null) page.loadSparkPlugs(page.rootView);
    }

    public void showServiceHistorySparkPlugs(Context context, View view, FragmentManager fragmentManager) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // Takes every spark plug record of the current car.
        Cursor cursor = dataHandler.populateSparksDialog(false, false, MainActivity.currentCar);
        if (noHistory(view, dataHandler, cursor)) return;
        Dialog dialog = historyDialog(context, dataHandler, cursor, R.layout.dialog_service_history_part, context.getString(R.string.spark_plugs));
        TextView[] views = partViews(dialog);
        View next = dialog.findViewById(R.id.history_button_next);
        next.setOnClickListener(new SparkPlugsHistoryClickListener(cursor, views[0], views[1], views[2], views[3], context,
                new AppUtilities().getCurrencySetting(context), views[4], new AppUtilities().getMeasuringUnitSetting(context), views[5], views[6]));
        // Moves onto the first record before the dialog is shown.
        next.performClick();
        dialog.findViewById(R.id.history_button_edit).setOnClickListener(v -> {
            int id = cursor.getInt(0);
            dialog.dismiss();
            addEditNewSparkPlugService(context, fragmentManager, true, id);
        });
        dialog.show();
    }

    static void showNextSparkPlugsRecord(Cursor cursor, TextView brand, TextView number, TextView date,
                                         TextView next, Context context, String currency, TextView price,
                                         boolean kilometers, TextView km, TextView interval, View view) {
        // Spark plugs use the shared part column order.
        showPartRecord(cursor, brand, number, date, next, context, currency, price, kilometers, km, interval);
    }

    public void markAsServicedSparkPlugs(Context context, View view) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // The first row of this cursor is the record that is copied.
        String[] last = row(dataHandler.populateSparksDialog(true, false, MainActivity.currentCar));
        // The interval comes from column 6 and the mileage from MainActivity.mileage, so the next
        // change is that mileage plus the interval.
        dataHandler.createEntrySparks(last[1], last[2], toInt(last[3]), today(context), MainActivity.mileage, toInt(last[6]), MainActivity.currentCar);
        dataHandler.close();
        Snackbar.make(view, R.string.saved, Snackbar.LENGTH_SHORT).show();
    }

    /*
    +*************************************************************************************************
    |  battery (date based: the interval is in months)
    +*************************************************************************************************
     */
    public void addEditNewBatteryService(Context context, FragmentManager fragmentManager, boolean edit, int rowId) {
        Dialog dialog = serviceDialog(context, R.layout.dialog_add_service_battery, context.getString(R.string.battery));
        // Filled from service_battery_actions, and the selected position is stored as the action
        // column.
        Spinner action = spinner(context, dialog, R.array.service_battery_actions);
        // Five inputs: brand, number, date, price and interval. The action comes from the spinner.
        EditText[] fields = inputs(context, dialog, R.id.service_input_brand, R.id.service_input_number, R.id.service_input_date,
                R.id.service_input_price, R.id.service_input_interval);
        DataHandler dataHandler = new DataHandler(context);
        if (edit) {
            dataHandler.open();
            String[] last = row(dataHandler.getBatteryServiceByRow(rowId));
            dataHandler.close();
            // The action (column 4) is the spinner's position.
            fill(last, fields[0], fields[1], fields[2], null, fields[3], fields[4]);
            action.setSelection(toInt(last[4]));
        }
        dialog.findViewById(R.id.service_button_save).setOnClickListener(v -> {
            // Only the date is required. Battery records carry no mileage to check against the
            // car.
            if (!mandatory(context, fields[2])) return;
            dataHandler.open();
            if (edit)
                dataHandler.updateEntryBattery(String.valueOf(rowId), text(fields[0]), text(fields[1]), text(fields[2]),
                        action.getSelectedItemPosition(), number(fields[3]), number(fields[4]));
            else
                dataHandler.createEntryBattery(text(fields[0]), text(fields[1]), text(fields[2]), action.getSelectedItemPosition(),
                        number(fields[3]), number(fields[4]), MainActivity.currentCar);
            dataHandler.close();
            dialog.dismiss();
            // Battery is on FragmentServicesSecond, so that page is the one looked up.
            FragmentServicesSecond page = (FragmentServicesSecond) servicePage(fragmentManager, FragmentServicesSecond.class);
            if (page != null) page.loadBattery(page.rootView);
        });
        dialog.show();
    }

    public void showServiceHistoryBattery(Context context, View view, FragmentManager fragmentManager) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        Cursor cursor = dataHandler.populateBatteryDialog(false, false, MainActivity.currentCar);
        if (noHistory(view, dataHandler, cursor)) return;
        Dialog dialog = historyDialog(context, dataHandler, cursor, R.layout.dialog_service_history_battery, context.getString(R.string.battery));
        // Seven views in the listener's order: brand, number, date, interval, action, next, price.
        TextView[] views = views(dialog, R.id.history_brand, R.id.history_number, R.id.history_date, R.id.history_interval,
                R.id.history_action, R.id.history_next, R.id.history_price);
        View next = dialog.findViewById(R.id.history_button_next);
        // The dialog goes to the listener so that it can close the history after the oldest
        // record.
        next.setOnClickListener(new ShowServiceHistoryBatteryClickListener(cursor, views[0], views[1], views[2], views[3], context, views[4],
                dialog, views[5], new AppUtilities().getCurrencySetting(context), views[6]));
        // noHistory has ensured at least one row, so this first click always shows a record
        // instead of closing.
        next.performClick();
        dialog.findViewById(R.id.history_button_edit).setOnClickListener(v -> {
            int id = cursor.getInt(0);
            dialog.dismiss();
            addEditNewBatteryService(context, fragmentManager, true, id);
        });
        dialog.show();
    }

    static void showNextBatteryRecord(Cursor cursor, TextView brand, TextView number, TextView date,
                                      TextView interval, Context context, TextView action, Dialog dialog,
                                      TextView next, String currency, TextView price, View view) {
        // Unlike the other histories this one does not start over: past the oldest record it
        // closes.
        if (!cursor.moveToNext()) {
            dialog.dismiss();
            return;
        }
        // Columns as populateBatteryDialog lists them: _id, brand, number, check date, action,
        // price, interval.
        brand.setText(cursor.getString(1));
        number.setText(cursor.getString(2));
        date.setText(cursor.getString(3));
        action.setText(context.getResources().getStringArray(R.array.service_battery_actions)[cursor.getInt(4)]);
        price.setText(price(context, currency, cursor.getInt(5)));
        // The next check is the record's date moved forward by the interval in months through
        // calculateDate. Example: 15 March with 12 months gives 15 March of the next year, and 0
        // months shows not_available.
        int months = cursor.getInt(6);
        interval.setText(months(context, months));
        next.setText(months == 0 ? context.getString(R.string.not_available)
                : new ServiceFunctions().calculateDate(context, cursor.getString(3), months));
    }

    public void markAsServicedBattery(Context context, View view) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        String[] last = row(dataHandler.populateBatteryDialog(true, false, MainActivity.currentCar));
        // Indices: 1 brand, 2 number, 4 action, 5 price, 6 interval. The date (3) becomes today,
        // and the mileage is not used for the battery.
        dataHandler.createEntryBattery(last[1], last[2], today(context), toInt(last[4]), toInt(last[5]), toInt(last[6]), MainActivity.currentCar);
        dataHandler.close();
        Snackbar.make(view, R.string.saved, Snackbar.LENGTH_SHORT).show();
    }

    /*
    +*************************************************************************************************
    |  cabin filter
    +*************************************************************************************************
     */
    public void addEditNewCabinFilterService(Context context, FragmentManager fragmentManager, boolean edit, int rowId) {
        Dialog dialog = serviceDialog(context, R.layout.dialog_add_service_part, context.getString(R.string.cabin_filter));
        // The cabin filter uses the same six part fields as the other kilometre-based services.
        EditText[] fields = partInputs(context, dialog);
        DataHandler dataHandler = new DataHandler(context);
        if (edit) {
            dataHandler.open();
            fill(row(dataHandler.getCabServiceByRow(rowId)), fields);
            dataHandler.close();
        }
        // The listener passes these fields and the shared handler back to saveCabinFilterService.
        dialog.findViewById(R.id.service_button_save).setOnClickListener(new AddCabinFilterServiceClickListener(this,
                fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], context, new AppUtilities().getMeasuringUnitSetting(context),
                dataHandler, edit, rowId, dialog, fragmentManager));
        dialog.show();
    }

    /**
     * Same steps as the other part saves, writing to the cabin filter table.
     */
    void saveCabinFilterService(
            EditText brand, EditText number, EditText price, EditText date, EditText km, EditText interval, Context context,
            boolean kilometers, DataHandler dataHandler, boolean edit, int rowId, Dialog dialog,
            FragmentManager fragmentManager, View view) {
        // The date and km must be filled, and the km must not exceed MainActivity.mileage.
        if (!mandatory(context, date, km) || !withinMileage(context, kilometers, km)) return;
        dataHandler.open();
        if (edit)
            dataHandler.updateEntryCabin(String.valueOf(rowId), text(brand), text(number), number(price), text(date), number(km), number(interval));
        else
            dataHandler.createEntryCabin(text(brand), text(number), number(price), text(date), number(km), number(interval), MainActivity.currentCar);
        dataHandler.close();
        dialog.dismiss();
        FragmentServicesSecond page = (FragmentServicesSecond) servicePage(fragmentManager, FragmentServicesSecond.class);
        // The cabin filter card is on FragmentServicesSecond.
        if (page != null) page.loadCabinFilter(page.rootView);
    }

    public void showServiceHistoryCabinFilter(Context context, View view, FragmentManager fragmentManager) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // The full cabin filter history for the current car.
        Cursor cursor = dataHandler.populateCabinDialog(false, false, MainActivity.currentCar);
        if (noHistory(view, dataHandler, cursor)) return;
        Dialog dialog = historyDialog(context, dataHandler, cursor, R.layout.dialog_service_history_part, context.getString(R.string.cabin_filter));
        TextView[] views = partViews(dialog);
        View next = dialog.findViewById(R.id.history_button_next);
        next.setOnClickListener(new CabinFilterHistoryClickListener(cursor, views[0], views[1], views[2], views[3], context,
                new AppUtilities().getCurrencySetting(context), views[4], new AppUtilities().getMeasuringUnitSetting(context), views[5], views[6]));
        // Shows the first record before the dialog opens.
        next.performClick();
        dialog.findViewById(R.id.history_button_edit).setOnClickListener(v -> {
            int id = cursor.getInt(0);
            dialog.dismiss();
            addEditNewCabinFilterService(context, fragmentManager, true, id);
        });
        dialog.show();
    }

    static void showNextCabinFilterRecord(Cursor cursor, TextView brand, TextView number, TextView date,
                                          TextView next, Context context, String currency, TextView price,
                                          boolean kilometers, TextView km, TextView interval, View view) {
        // Read through the shared part column order.
        showPartRecord(cursor, brand, number, date, next, context, currency, price, kilometers, km, interval);
    }

    public void markAsServicedCabinFilter(Context context, View view) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        String[] last = row(dataHandler.populateCabinDialog(true, false, MainActivity.currentCar));
        // Copies brand, number, price and interval, with today's date and the current mileage.
        dataHandler.createEntryCabin(last[1], last[2], toInt(last[3]), today(context), MainActivity.mileage, toInt(last[6]), MainActivity.currentCar);
        dataHandler.close();
        Snackbar.make(view, R.string.saved, Snackbar.LENGTH_SHORT).show();
    }

    /*
    +*************************************************************************************************
    |  transmission oil
    +*************************************************************************************************
     */
    public void addEditNewTransmissionOilService(Context context, FragmentManager fragmentManager, boolean edit, int rowId) {
        Dialog dialog = serviceDialog(context, R.layout.dialog_add_service_part, context.getString(R.string.transmission_oil));
        // Transmission oil is treated as a plain part with the same six fields.
        EditText[] fields = partInputs(context, dialog);
        DataHandler dataHandler = new DataHandler(context);
        if (edit) {
            dataHandler.open();
            fill(row(dataHandler.getTransmissionOilServiceByRow(rowId)), fields);
            dataHandler.close();
        }
        // The listener passes the fields and the handler back to saveTransmissionOilService.
        dialog.findViewById(R.id.service_button_save).setOnClickListener(new AddEditNewTransmissionOilServiceClickListener(this,
                fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], context, new AppUtilities().getMeasuringUnitSetting(context),
                dataHandler, edit, rowId, dialog, fragmentManager));
        dialog.show();
    }

    /**
     * Same steps as the other part saves, writing to the transmission oil table.
     */
    void saveTransmissionOilService(EditText brand, EditText number, EditText price, EditText date, EditText km,
                                    EditText interval, Context context, boolean kilometers, DataHandler dataHandler,
                                    boolean edit, int rowId, Dialog dialog, FragmentManager fragmentManager, View view) {
        // A failed check keeps the dialog open with the error marks.
        if (!mandatory(context, date, km) || !withinMileage(context, kilometers, km)) return;
        dataHandler.open();
        if (edit)
            dataHandler.updateEntryTransmissionOil(String.valueOf(rowId), text(brand), text(number), number(price), text(date), number(km), number(interval));
        else
            dataHandler.createEntryTransmissionOil(text(brand), text(number), number(price), text(date), number(km), number(interval), MainActivity.currentCar);
        dataHandler.close();
        dialog.dismiss();
        FragmentServicesSecond page = (FragmentServicesSecond) servicePage(fragmentManager, FragmentServicesSecond.class);
        // The transmission oil card is on FragmentServicesSecond.
        if (page != null) page.loadTransmissionOil(page.rootView);
    }

    public void showServiceHistoryTransmissionOil(Context context, View view, FragmentManager fragmentManager) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // The full transmission oil history for the current car.
        Cursor cursor = dataHandler.populateTransmissionOilDialog(false, false, MainActivity.currentCar);
        if (noHistory(view, dataHandler, cursor)) return;
        Dialog dialog = historyDialog(context, dataHandler, cursor, R.layout.dialog_service_history_part, context.getString(R.string.transmission_oil));
        TextView[] views = partViews(dialog);
        View next = dialog.findViewById(R.id.history_button_next);
        next.setOnClickListener(new TransmissionOilHistoryClickListener(cursor, views[0], views[1], views[2], views[3], context,
                new AppUtilities().getCurrencySetting(context), views[4], new AppUtilities().getMeasuringUnitSetting(context), views[5], views[6]));
        // Moves to the first record before showing.
        next.performClick();
        dialog.findViewById(R.id.history_button_edit).setOnClickListener(v -> {
            int id = cursor.getInt(0);
            dialog.dismiss();
            addEditNewTransmissionOilService(context, fragmentManager, true, id);
        });
        dialog.show();
    }

    static void showNextTransmissionOilRecord(Cursor cursor, TextView brand, TextView number, TextView date,
                                              TextView next, Context context, String currency, TextView price,
                                              boolean kilometers, TextView km, TextView interval, View view) {
        // Uses the shared part column order.
        showPartRecord(cursor, brand, number, date, next, context, currency, price, kilometers, km, interval);
    }

    public void markAsServicedTransmissionOil(Context context, View view) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        String[] last = row(dataHandler.populateTransmissionOilDialog(true, false, MainActivity.currentCar));
        // The next change after marking is the current mileage plus the copied interval.
        dataHandler.createEntryTransmissionOil(last[1], last[2], toInt(last[3]), today(context), MainActivity.mileage, toInt(last[6]), MainActivity.currentCar);
        dataHandler.close();
        Snackbar.make(view, R.string.saved, Snackbar.LENGTH_SHORT).show();
    }

    /*
    +*************************************************************************************************
    |  front axle
    +*************************************************************************************************
     */
    public void addEditNewFrontAxleService(Context context, FragmentManager fragmentManager, boolean edit, int rowId) {
        Dialog dialog = serviceDialog(context, R.layout.dialog_add_service_axle, context.getString(R.string.front_axle));
        // Axle fields are date, km, interval, tire brand, tire km, price, size and pressure,
        // matching axle columns 1 to 8 as fill copies them.
        EditText[] fields = axleInputs(context, dialog);
        DataHandler dataHandler = new DataHandler(context);
        if (edit) {
            dataHandler.open();
            fill(row(dataHandler.getFrontServiceByRow(rowId)), fields);
            dataHandler.close();
        }
        // The listener passes all eight axle fields and the handler back to saveFrontAxleService.
        dialog.findViewById(R.id.service_button_save).setOnClickListener(new AddFrontAxleServiceClickListener(this,
                fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], context,
                new AppUtilities().getMeasuringUnitSetting(context),
                dataHandler, edit, rowId, dialog, fragmentManager));
        dialog.show();
    }

    /**
     * Unlike the part saves, the axle save checks two mileage fields.
     */
    void saveFrontAxleService(
            EditText date, EditText km, EditText interval, EditText tireBrand, EditText tireKm, EditText tirePrice,
            EditText tireSize, EditText tirePressure, Context context, boolean kilometers, DataHandler dataHandler,
            boolean edit, int rowId, Dialog dialog, FragmentManager fragmentManager, View view) {
        // Both the check km and the tire change km must not exceed the car's mileage, and each
        // failing field gets its own error.
        if (!mandatory(context, date, km) || !withinMileage(context, kilometers, km, tireKm)) return;
        dataHandler.open();
        // The argument order matches axleInputs: date first, then km, interval and the tire
        // values.
        if (edit)
            dataHandler.updateEntryFrontAxle(String.valueOf(rowId), text(date), number(km), number(interval), text(tireBrand),
                    number(tireKm), number(tirePrice), text(tireSize), text(tirePressure));
        else
            dataHandler.createEntryFrontAxle(text(date), number(km), number(interval), text(tireBrand), number(tireKm),
                    number(tirePrice), text(tireSize), text(tirePressure), MainActivity.currentCar);
        dataHandler.close();
        dialog.dismiss();
        FragmentServicesSecond page = (FragmentServicesSecond) servicePage(fragmentManager, FragmentServicesSecond.class);
        // The front axle card is on FragmentServicesSecond.
        if (page != null) page.loadFrontAxle(page.rootView);
    }

    public void showServiceHistoryFrontAxle(Context context, View view, FragmentManager fragmentManager) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // The full front axle history for the current car.
        Cursor cursor = dataHandler.populateFrontAxleDialog(false, false, MainActivity.currentCar);
        if (noHistory(view, dataHandler, cursor)) return;
        Dialog dialog = historyDialog(context, dataHandler, cursor, R.layout.dialog_service_history_axle, context.getString(R.string.front_axle));
        // Nine views: date, km, interval, next, tire brand, tire km, size, price and pressure.
        TextView[] views = axleViews(dialog);
        View next = dialog.findViewById(R.id.history_button_next);
        // The listener takes date and km, then context and unit, then the rest, and passes them on
        // in that order.
        next.setOnClickListener(new ShowServiceHistoryFrontAxleClickListener(cursor, views[0], views[1], context,
                new AppUtilities().getMeasuringUnitSetting(context), views[2], views[3], views[4], views[5], views[6],
                new AppUtilities().getCurrencySetting(context), views[7], views[8]));
        next.performClick();
        dialog.findViewById(R.id.history_button_edit).setOnClickListener(v -> {
            int id = cursor.getInt(0);
            dialog.dismiss();
            addEditNewFrontAxleService(context, fragmentManager, true, id);
        });
        dialog.show();
    }

    static void showNextFrontAxleRecord(Cursor cursor, TextView date, TextView km, Context context,
                                        boolean kilometers, TextView interval, TextView next, TextView tireBrand,
                                        TextView tireKm, TextView tireSize, String currency, TextView tirePrice,
                                        TextView tirePressure, View view) {
        // Both axles share showAxleRecord and its column order.
        showAxleRecord(cursor, date, km, context, kilometers, interval, next, tireBrand, tireKm, tireSize, currency, tirePrice, tirePressure);
    }

    public void markAsServicedFrontAxle(Context context, View view) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        String[] last = row(dataHandler.populateFrontAxleDialog(true, false, MainActivity.currentCar));
        // Date and check km are replaced. Interval (3), tire brand (4), tire km (5), tire price
        // (6), size (7) and pressure (8) are copied, so the tire change km stays the one from the
        // previous record.
        dataHandler.createEntryFrontAxle(today(context), MainActivity.mileage, toInt(last[3]), last[4], toInt(last[5]),
                toInt(last[6]), last[7], last[8], MainActivity.currentCar);
        dataHandler.close();
        Snackbar.make(view, R.string.saved, Snackbar.LENGTH_SHORT).show();
    }

    /*
    +*************************************************************************************************
    |  rear axle
    +*************************************************************************************************
     */
    public void addEditNewRearAxleService(Context context, FragmentManager fragmentManager, boolean edit, int rowId) {
        Dialog dialog = serviceDialog(context, R.layout.dialog_add_service_axle, context.getString(R.string.rear_axle));
        // The rear axle reuses the axle layout and input order of the front axle.
        EditText[] fields = axleInputs(context, dialog);
        DataHandler dataHandler = new DataHandler(context);
        if (edit) {
            dataHandler.open();
            fill(row(dataHandler.getRearServiceByRow(rowId)), fields);
            dataHandler.close();
        }
        // The listener carries all eight axle fields back to saveRearAxleService.
        dialog.findViewById(R.id.service_button_save).setOnClickListener(new AddRearAxleServiceClickListener(this,
                fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], context,
                new AppUtilities().getMeasuringUnitSetting(context),
                dataHandler, edit, rowId, dialog, fragmentManager));
        dialog.show();
    }

    /**
     * The same checks and writes as the front axle, in the rear axle table.
     */
    void saveRearAxleService(
            EditText date, EditText km, EditText interval, EditText tireBrand, EditText tireKm, EditText tirePrice,
            EditText tireSize, EditText tirePressure, Context context, boolean kilometers, DataHandler dataHandler,
            boolean edit, int rowId, Dialog dialog, FragmentManager fragmentManager, View view) {
        // The check km and the tire km are each held to the car's current mileage.
        if (!mandatory(context, date, km) || !withinMileage(context, kilometers, km, tireKm)) return;
        dataHandler.open();
        if (edit)
            dataHandler.updateEntryRearAxle(String.valueOf(rowId), text(date), number(km), number(interval), text(tireBrand),
                    number(tireKm), number(tirePrice), text(tireSize), text(tirePressure));
        else
            dataHandler.createEntryRearAxle(text(date), number(km), number(interval), text(tireBrand), number(tireKm),
                    number(tirePrice), text(tireSize), text(tirePressure), MainActivity.currentCar);
        dataHandler.close();
        dialog.dismiss();
        FragmentServicesSecond page = (FragmentServicesSecond) servicePage(fragmentManager, FragmentServicesSecond.class);
        // The rear axle card is on FragmentServicesSecond.
        if (page != null) page.loadRearAxle(page.rootView);
    }

    public void showServiceHistoryRearAxle(Context context, View view, FragmentManager fragmentManager) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // The full rear axle history for the current car.
        Cursor cursor = dataHandler.populateRearAxleDialog(false, false, MainActivity.currentCar);
        if (noHistory(view, dataHandler, cursor)) return;
        Dialog dialog = historyDialog(context, dataHandler, cursor, R.layout.dialog_service_history_axle, context.getString(R.string.rear_axle));
        TextView[] views = axleViews(dialog);
        View next = dialog.findViewById(R.id.history_button_next);
        next.setOnClickListener(new RearAxleHistoryClickListener(cursor, views[0], views[1], context,
                new AppUtilities().getMeasuringUnitSetting(context), views[2], views[3], views[4], views[5], views[6],
                new AppUtilities().getCurrencySetting(context), views[7], views[8]));
        // Moves onto the first record before the dialog shows.
        next.performClick();
        dialog.findViewById(R.id.history_button_edit).setOnClickListener(v -> {
            int id = cursor.getInt(0);
            dialog.dismiss();
            addEditNewRearAxleService(context, fragmentManager, true, id);
        });
        dialog.show();
    }

    static void showNextRearAxleRecord(Cursor cursor, TextView date, TextView km, Context context,
                                       boolean kilometers, TextView interval, TextView next, TextView tireBrand,
                                       TextView tireKm, TextView tireSize, String currency, TextView tirePrice,
                                       TextView tirePressure, View view) {
        // Shares showAxleRecord with the front axle.
        showAxleRecord(cursor, date, km, context, kilometers, interval, next, tireBrand, tireKm, tireSize, currency, tirePrice, tirePressure);
    }

    public void markAsServicedRearAxle(Context context, View view) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        String[] last = row(dataHandler.populateRearAxleDialog(true, false, MainActivity.currentCar));
        // As for the front axle, only the date and check km change, and the tire data is copied.
        dataHandler.createEntryRearAxle(today(context), MainActivity.mileage, toInt(last[3]), last[4], toInt(last[5]),
                toInt(last[6]), last[7], last[8], MainActivity.currentCar);
        dataHandler.close();
        Snackbar.make(view, R.string.saved, Snackbar.LENGTH_SHORT).show();
    }

    /*
    +*************************************************************************************************
    |  gas system
    +*************************************************************************************************
     */
    public void addEditNewGasSystemService(Context context, FragmentManager fragmentManager, boolean edit, int rowId) {
        Dialog dialog = serviceDialog(context, R.layout.dialog_add_service_part, context.getString(R.string.gas_system));
        // The gas system uses the six part fields.
        EditText[] fields = partInputs(context, dialog);
        DataHandler dataHandler = new DataHandler(context);
        if (edit) {
            dataHandler.open();
            fill(row(dataHandler.getGasServiceByRow(rowId)), fields);
            dataHandler.close();
        }
        // The listener passes the fields and the handler back to saveGasSystemService.
        dialog.findViewById(R.id.service_button_save).setOnClickListener(new AddEditNewGasSystemServiceClickListener(this,
                fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], context, new AppUtilities().getMeasuringUnitSetting(context),
                dataHandler, edit, rowId, dialog, fragmentManager));
        dialog.show();
    }

    /**
     * Same steps as the other part saves, writing to the gas system table.
     */
    void saveGasSystemService(EditText brand, EditText number, EditText price, EditText date, EditText km,
                              EditText interval, Context context, boolean kilometers, DataHandler dataHandler,
                              boolean edit, int rowId, Dialog dialog, FragmentManager fragmentManager, View view) {
        // The date and km are required, and the km may not pass the car's mileage.
        if (!mandatory(context, date, km) || !withinMileage(context, kilometers, km)) return;
        dataHandler.open();
        if (edit)
            dataHandler.updateEntryGas(String.valueOf(rowId), text(brand), text(number), number(price), text(date), number(km), number(interval));
        else
            dataHandler.createEntryGas(text(brand), text(number), number(price), text(date), number(km), number(interval), MainActivity.currentCar);
        dataHandler.close();
        dialog.dismiss();
        FragmentServicesSecond page = (FragmentServicesSecond) servicePage(fragmentManager, FragmentServicesSecond.class);
        // The gas system card is on FragmentServicesSecond.
        if (page != null) page.loadGasSystem(page.rootView);
    }

    public void showServiceHistoryGasSystem(Context context, View view, FragmentManager fragmentManager) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // The full gas system history for the current car.
        Cursor cursor = dataHandler.populateGasDialog(false, false, MainActivity.currentCar);
        if (noHistory(view, dataHandler, cursor)) return;
        Dialog dialog = historyDialog(context, dataHandler, cursor, R.layout.dialog_service_history_part, context.getString(R.string.gas_system));
        TextView[] views = partViews(dialog);
        View next = dialog.findViewById(R.id.history_button_next);
        next.setOnClickListener(new GasSystemHistoryClickListener(cursor, views[0], views[1], views[2], views[3], context,
                new AppUtilities().getCurrencySetting(context), views[4], new AppUtilities().getMeasuringUnitSetting(context), views[5], views[6]));
        // Moves onto the first record before the dialog shows.
        next.performClick();
        dialog.findViewById(R.id.history_button_edit).setOnClickListener(v -> {
            int id = cursor.getInt(0);
            dialog.dismiss();
            addEditNewGasSystemService(context, fragmentManager, true, id);
        });
        dialog.show();
    }

    static void showNextGasSystemRecord(Cursor cursor, TextView brand, TextView number, TextView date,
                                        TextView next, Context context, String currency, TextView price,
                                        boolean kilometers, TextView km, TextView interval, View view) {
        // Uses the shared part column order.
        showPartRecord(cursor, brand, number, date, next, context, currency, price, kilometers, km, interval);
    }

    public void markAsServicedGasSystem(Context context, View view) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        String[] last = row(dataHandler.populateGasDialog(true, false, MainActivity.currentCar));
        // Copies brand, number, price and interval, and sets today and the current mileage.
        dataHandler.createEntryGas(last[1], last[2], toInt(last[3]), today(context), MainActivity.mileage, toInt(last[6]), MainActivity.currentCar);
        dataHandler.close();
        Snackbar.make(view, R.string.saved, Snackbar.LENGTH_SHORT).show();
    }

    /*
    +*************************************************************************************************
    |  custom services: one title, many records. A new service asks for its title; adding to or
    |  editing an existing one keeps it.
    +*************************************************************************************************
     */
    public void addEditNewCustomService(Context context, boolean edit, boolean newService, String title, int rowId) {
        // A new service shows the generic custom title, while an existing one shows its own title.
        Dialog dialog = serviceDialog(context, R.layout.dialog_add_service_custom,
                newService ? context.getString(R.string.custom) : title);
        // The title comes first, so fill puts column 1 (title) into it, followed by brand, number,
        // price, date, next date, km and interval.
        EditText[] fields = inputs(context, dialog, R.id.service_input_title, R.id.service_input_brand, R.id.service_input_number,
                R.id.service_input_price, R.id.service_input_date, R.id.service_input_next_date, R.id.service_input_km,
                R.id.service_input_interval);
        DataHandler dataHandler = new DataHandler(context);
        if (edit) {
            dataHandler.open();
            fill(row(dataHandler.getCustomServiceByRow(rowId)), fields);
            dataHandler.close();
        }
        // For an existing service the title field is set to the given title and locked, even when
        // editing, so every record keeps one title.
        if (!newService) {
            fields[0].setText(title);
            fields[0].setEnabled(false);
        }
        // No fragment manager is passed, because custom saves reload through the activity's own
        // fragment manager.
        dialog.findViewById(R.id.service_button_save).setOnClickListener(new AddEditNewCustomServiceClickListener(this,
                fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], context,
                new AppUtilities().getMeasuringUnitSetting(context),
                dataHandler, edit, rowId, dialog));
        dialog.show();
    }

    void saveCustomService(EditText title, EditText brand, EditText number, EditText price, EditText date,
                           EditText nextDate, EditText km, EditText interval, Context context, boolean kilometers,
                           DataHandler dataHandler, boolean edit, int rowId, Dialog dialog, View view) {
        // Title and date are required. The km is checked against the mileage, and an empty km
        // passes as 0.
        if (!mandatory(context, title, date) || !withinMileage(context, kilometers, km)) return;
        dataHandler.open();
        if (edit)
            dataHandler.updateEntryCustomService(String.valueOf(rowId), text(title), text(brand), text(number), number(price),
                    text(date), text(nextDate), number(km), number(interval));
        else
            dataHandler.createEntryCustomService(text(title), text(brand), text(number), number(price), text(date),
                    text(nextDate), number(km), number(interval), MainActivity.currentCar);
        dataHandler.close();
        dialog.dismiss();
        // The custom list is reloaded instead of a service card.
        reloadCustomServices(context);
    }

    public void showServiceHistoryCustom(Context context, String title, ArrayList<CustomServiceDataProvider> services, int position) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        // The false flag asks for this title's records in history form, and markAsServicedCustom
        // passes true to get the record it copies.
        Cursor cursor = dataHandler.getEntryByTitleCustomServiceDialog(title, false, MainActivity.currentCar);
        Dialog dialog = historyDialog(context, dataHandler, cursor, R.layout.dialog_service_history_custom, title);
        TextView[] views = views(dialog, R.id.history_brand, R.id.history_number, R.id.history_date, R.id.history_next_date,
                R.id.history_price, R.id.history_next, R.id.history_km, R.id.history_interval);
        View next = dialog.findViewById(R.id.history_button_next);
        // The twelve listener arguments follow the order of the views array, with context,
        // currency and unit in between.
        next.setOnClickListener(new ShowServiceHistoryCustomClickListener(cursor, views[0], views[1], views[2], views[3], context,
                new AppUtilities().getCurrencySetting(context), views[4], views[5],
                new AppUtilities().getMeasuringUnitSetting(context), views[6], views[7]));
        // The history opens on the record the list shows for this service.
        int start = 0;
        // Scans every row for the _id the list shows. If none matches, start stays 0 and the first
        // row is shown. A later match overwrites an earlier one.
        while (cursor.moveToNext())
            if (cursor.getString(0).equals(services.get(position).getId())) start = cursor.getPosition();
        // Moving one row before the target lets the click below land on it. Example: a match at
        // position 2 moves to 1, and the click moves on to 2. With start 0 the cursor goes to -1,
        // before the first row.
        cursor.moveToPosition(start - 1);
        next.performClick();
        dialog.findViewById(R.id.history_button_edit).setOnClickListener(v -> {
            // Read before dismiss closes the cursor, and the title passes on unchanged so the edit
            // stays in the same service.
            int id = cursor.getInt(0);
            dialog.dismiss();
            addEditNewCustomService(context, true, false, title, id);
        });
        dialog.show();
    }

    static void showNextCustomRecord(Cursor cursor, TextView brand, TextView number, TextView date,
                                     TextView nextDate, Context context, String currency, TextView price,
                                     TextView next, boolean kilometers, TextView km, TextView interval, View view) {
        // After the last row it moves back to the first, so the records cycle.
        if (!cursor.moveToNext()) cursor.moveToFirst();
        // Columns as getEntryByTitleCustomServiceDialog lists them: _id, title, brand, number,
        // price, date, next check date, km, interval.
        brand.setText(cursor.getString(2));
        number.setText(cursor.getString(3));
        price.setText(price(context, currency, cursor.getInt(4)));
        date.setText(cursor.getString(5));
        String nextCheck = cursor.getString(6);
        // An empty or missing next check date shows not_available instead of a blank.
        nextDate.setText(nextCheck == null || nextCheck.isEmpty() ? context.getString(R.string.not_available) : nextCheck);
        // For custom records the km and interval are columns 7 and 8, after the two dates.
        showMileage(context, kilometers, cursor.getInt(7), cursor.getInt(8), km, interval, next);
    }

    /**
     * Copies the first row of this title's records with today's date and the current mileage, and
     * moves its next check date along with it.
     */
    public void markAsServicedCustom(Context context, String title) {
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        String[] last = row(dataHandler.getEntryByTitleCustomServiceDialog(title, true, MainActivity.currentCar));
        String today = today(context);
        // Stays empty when the copied record had no next check date.
        String nextDate = last[6];
        // A next check date keeps its distance from the change date.
        if (nextDate != null && !nextDate.isEmpty() && last[5] != null) {
            AppUtilities appUtilities = new AppUtilities();
            // The gap between the old date and its next check, as calculateDateDifferenceInt gives
            // it, is added in days to today.
            nextDate = appUtilities.calculateDateDays(context, today, appUtilities.calculateDateDifferenceInt(last[5], nextDate, context));
        }
        // Indices: 2 brand, 3 number, 4 price, 8 interval. The title comes from the argument, not
        // the row.
        dataHandler.createEntryCustomService(title, last[2], last[3], toInt(last[4]), today, nextDate, MainActivity.mileage,
                toInt(last[8]), MainActivity.currentCar);
        dataHandler.close();
        // A Toast is used because no view is passed in to anchor a Snackbar.
        Toast.makeText(context, R.string.saved, Toast.LENGTH_SHORT).show();
        // The list's caller does not reload it, so this does.
        reloadCustomServices(context);
    }

    /*
    +*************************************************************************************************
    |  dates
    +*************************************************************************************************
     */

    /**
     * Adds interval months to a date in the locale's SHORT format and returns it in that format.
     * Calendar.add clamps the day, so 31 January plus 1 month is the last day of February. A date
     * that does not parse is only logged, and today plus the interval comes back.
     */
    public String calculateDate(Context context, String date, int interval) {
        // Parsing and formatting share one formatter in the app's current locale, so the result
        // comes back in the input's format.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, new AppUtilities().getCurrentLocale(context));
        // Starts at the current moment, and keeps that value when the parse fails.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A negative interval moves the date back. An interval of 0 returns the same date,
        // reformatted.
        calendar.add(Calendar.MONTH, interval);
        return dateFormat.format(calendar.getTime());
    }

    public Calendar convertToCal(Context context, String date) {
        // Passes the date and context on in AppUtilities' argument order.
        return new AppUtilities().convertToCal(date, context);
    }

    /*
    +*************************************************************************************************
    |  shared dialog parts
    +*************************************************************************************************
     */
    private static Dialog serviceDialog(Context context, int layout, String title) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because a window feature cannot be requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        TextView titleView = dialog.findViewById(R.id.service_dialog_title);
        titleView.setText(title);
        return dialog;
    }

    /**
     * The cursor and the handler stay open while the history shows, so that its button can step
     * through the records; closing the dialog closes both.
     */
    private static Dialog historyDialog(Context context, DataHandler dataHandler, Cursor cursor, int layout, String kind) {
        // The title is service_history_title formatted with the service name.
        Dialog dialog = serviceDialog(context, layout, context.getString(R.string.service_history_title, kind));
        // Runs on every way the dialog closes, including back and the edit button, so the cursor
        // cannot be used after any dismiss.
        dialog.setOnDismissListener(d -> {
            cursor.close();
            dataHandler.close();
        });
        return dialog;
    }

    private static boolean noHistory(View view, DataHandler dataHandler, Cursor cursor) {
        // A null cursor and an empty one are treated alike.
        if (cursor != null && cursor.getCount() != 0) return false;
        if (cursor != null) cursor.close();
        dataHandler.close();
        Snackbar.make(view, R.string.service_no_history, Snackbar.LENGTH_SHORT).show();
        return true;
    }

    /**
     * A new record starts on today's date.
     */
    private static EditText[] inputs(Context context, Dialog dialog, int... ids) {
        // Views are looked up in id order, so each array index equals the argument position.
        EditText[] inputs = new EditText[ids.length];
        for (int i = 0; i < ids.length; i++) {
            inputs[i] = dialog.findViewById(ids[i]);
            // Any list that contains service_input_date starts that field on today, and an edit
            // then overwrites it through fill.
            if (ids[i] == R.id.service_input_date) inputs[i].setText(today(context));
        }
        return inputs;
    }

    /**
     * Brand, number, price, date, km and interval: the order of createEntry for the
     * kilometre-based parts.
     */
    private static EditText[] partInputs(Context context, Dialog dialog) {
        // These six positions are what the part listeners and the save lambdas use as fields[0] to
        // fields[5].
        return inputs(context, dialog, R.id.service_input_brand, R.id.service_input_number, R.id.service_input_price,
                R.id.service_input_date, R.id.service_input_km, R.id.service_input_interval);
    }

    private static EditText[] axleInputs(Context context, Dialog dialog) {
        // Date comes first here, unlike the parts, to match the axle column order.
        return inputs(context, dialog, R.id.service_input_date, R.id.service_input_km, R.id.service_input_interval,
                R.id.service_input_brand, R.id.service_input_tire_km, R.id.service_input_price, R.id.service_input_size,
                R.id.service_input_pressure);
    }

    private static TextView[] views(Dialog dialog, int... ids) {
        TextView[] views = new TextView[ids.length];
        // Every id must exist in the dialog's layout, or that slot holds null.
        for (int i = 0; i < ids.length; i++) views[i] = dialog.findViewById(ids[i]);
        return views;
    }

    private static TextView[] partViews(Dialog dialog) {
        // The order brand, number, date, next, price, km, interval is what the part history
        // listeners expect.
        return views(dialog, R.id.history_brand, R.id.history_number, R.id.history_date, R.id.history_next,
                R.id.history_price, R.id.history_km, R.id.history_interval);
    }

    private static TextView[] axleViews(Dialog dialog) {
        // Date, km, interval and next come first, then the tire values, matching the axle history
        // listeners.
        return views(dialog, R.id.history_date, R.id.history_km, R.id.history_interval, R.id.history_next,
                R.id.history_brand, R.id.history_tire_km, R.id.history_size, R.id.history_price, R.id.history_pressure);
    }

    private static Spinner spinner(Context context, Dialog dialog, int items) {
        // spinner_item draws the closed spinner, and the drop-down layout follows the theme.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, items, R.layout.spinner_item);
        adapter.setDropDownViewResource(MainActivity.whiteTheme ? R.layout.support_simple_spinner_dropdown_item
                : R.layout.spinner_dropdown_item);
        // Every layout that uses this must contain service_spinner.
        Spinner spinner = dialog.findViewById(R.id.service_spinner);
        spinner.setAdapter(adapter);
        return spinner;
    }

    /**
     * The first row of the cursor as text, column by column, and null for every column when there
     * is no row. The cursor is closed.
     */
    private static String[] row(Cursor cursor) {
        // Twelve slots bound the number of columns a cursor may have here. Antifreeze, the widest
        // table read, has eleven.
        String[] row = new String[12];
        if (cursor != null) {
            // Only the first row is copied, and later rows are left unread.
            if (cursor.moveToFirst())
                for (int i = 0; i < cursor.getColumnCount(); i++) row[i] = cursor.getString(i);
            cursor.close();
        }
        return row;
    }

    /**
     * Column 0 is the _id; the fields follow from column 1 in the order given. A null field skips
     * its column.
     */
    private static void fill(String[] row, EditText... fields) {
        // Field i takes column i+1. Example: in the battery call the fourth argument is null, so
        // column 4 is skipped and the fifth argument gets column 5.
        for (int i = 0; i < fields.length; i++)
            if (fields[i] != null) fields[i].setText(row[i + 1]);
    }

    /**
     * Every field is checked even after a failure, so all empty fields are marked at once.
     */
    private static boolean mandatory(Context context, EditText... fields) {
        boolean valid = true;
        for (EditText field : fields) {
            if (text(field).isEmpty()) {
                field.setError(context.getString(R.string.this_field_is_mandatory));
                valid = false;
            }
        }
        return valid;
    }

    /**
     * As in AddEditPartActivity a mileage may equal the car's current mileage but not exceed it.
     */
    private static boolean withinMileage(Context context, boolean kilometers, EditText... fields) {
        boolean valid = true;
        for (EditText field : fields) {
            // Example: with mileage 50000, 50000 passes and 50001 fails with 50000 in the error.
            // Empty fields count as 0 and always pass.
            if (number(field) > MainActivity.mileage) {
                field.setError(context.getString(kilometers ? R.string.snackbar_error_service_mileage_warning
                        : R.string.snackbar_error_service_mileage_warning_mi, String.valueOf(MainActivity.mileage)));
                valid = false;
            }
        }
        return valid;
    }

    private static void showPartRecord(Cursor cursor, TextView brand, TextView number, TextView date, TextView next,
                                       Context context, String currency, TextView price, boolean kilometers, TextView km,
                                       TextView interval) {
        // Moves back to the first row after the last, so pressing next keeps cycling.
        if (!cursor.moveToNext()) cursor.moveToFirst();
        // The kilometre-based parts share one column order: _id, brand, number, price, date, km,
        // interval.
        brand.setText(cursor.getString(1));
        number.setText(cursor.getString(2));
        price.setText(price(context, currency, cursor.getInt(3)));
        date.setText(cursor.getString(4));
        showMileage(context, kilometers, cursor.getInt(5), cursor.getInt(6), km, interval, next);
    }

    private static void showAxleRecord(Cursor cursor, TextView date, TextView km, Context context, boolean kilometers,
                                       TextView interval, TextView next, TextView tireBrand, TextView tireKm,
                                       TextView tireSize, String currency, TextView tirePrice, TextView tirePressure) {
        if (!cursor.moveToNext()) cursor.moveToFirst();
        // Both axles: _id, date, check km, interval, tire brand, tire change km, tire price, tire
        // size, tire pressure.
        date.setText(cursor.getString(1));
        showMileage(context, kilometers, cursor.getInt(2), cursor.getInt(3), km, interval, next);
        tireBrand.setText(cursor.getString(4));
        // The tire change km is shown in the unit but has no interval or next value of its own.
        tireKm.setText(context.getString(kilometers ? R.string.placeholder_kilometers_short : R.string.placeholder_miles_short,
                String.valueOf(cursor.getInt(5))));
        tirePrice.setText(price(context, currency, cursor.getInt(6)));
        tireSize.setText(cursor.getString(7));
        tirePressure.setText(cursor.getString(8));
    }

    /**
     * As on the cards, an interval of 0 means there is no next change.
     */
    private static void showMileage(Context context, boolean kilometers, int km, int interval, TextView kmView,
                                    TextView intervalView, TextView nextView) {
        // km, interval and next all use the same unit placeholder.
        int unit = kilometers ? R.string.placeholder_kilometers_short : R.string.placeholder_miles_short;
        String notAvailable = context.getString(R.string.not_available);
        kmView.setText(context.getString(unit, String.valueOf(km)));
        intervalView.setText(interval == 0 ? notAvailable : context.getString(unit, String.valueOf(interval)));
        // Example: km 60000 with interval 20000 shows a next change at 80000, summed as an int.
        nextView.setText(interval == 0 ? notAvailable : context.getString(unit, String.valueOf(km + interval)));
    }

    private static String months(Context context, int months) {
        // getQuantityString picks the plural form for the count and also puts the number into it.
        return months == 0 ? context.getString(R.string.not_available)
                : context.getResources().getQuantityString(R.plurals.service_months, months, months);
    }

    private static String price(Context context, String currency, int price) {
        // The placeholder takes the amount first and then the currency text.
        return context.getString(R.string.placeholder_price_and_currency, String.valueOf(price), currency);
    }

    private static String today(Context context) {
        AppUtilities appUtilities = new AppUtilities();
        // Used both to prefill date inputs and to date marked-as-serviced records, so both give
        // the same text.
        return appUtilities.getDateAndTime(false, appUtilities.getCurrentLocale(context));
    }

    private static String text(EditText editText) {
        // Trimmed, so a field holding only spaces counts as empty for mandatory.
        return editText.getText().toString().trim();
    }

    private static int number(EditText editText) {
        return toInt(text(editText));
    }

    private static int toInt(String value) {
        // null and blank become 0. Any other text must be a decimal int, or parseInt throws
        // NumberFormatException.
        return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    /**
     * The service pages are FragmentServices' children. Only a page whose view exists is given.
     */
    private static Fragment servicePage(FragmentManager fragmentManager, Class<? extends Fragment> page) {
        // The tag must match the one FragmentServices is added with. With no match, every reload
        // does nothing.
        Fragment services = fragmentManager.findFragmentByTag("fragment_services");
        // Children are read only while the parent is added, because getChildFragmentManager throws
        // on a fragment that is not attached.
        if (services != null && services.isAdded())
            for (Fragment fragment : services.getChildFragmentManager().getFragments())
                if (page.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) return fragment;
        return null;
    }

    private static void reloadCustomServices(Context context) {
        // A context that is not a FragmentActivity, such as an application context, gets no
        // reload.
        if (context instanceof FragmentActivity) {
            FragmentServicesCustom page = (FragmentServicesCustom) servicePage(
                    ((FragmentActivity) context).getSupportFragmentManager(), FragmentServicesCustom.class);
            if (page != null) page.getCustomServices(context);
        }
    }
}
