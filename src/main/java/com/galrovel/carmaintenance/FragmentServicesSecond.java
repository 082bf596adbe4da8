/*
 * Shows a second page of maintenance cards for the current car: battery, cabin filter,
 * transmission oil, front axle, rear axle and, for some engine types, the gas system. Each card
 * shows the last service, the next due point and a warning once that point is reached.
 * onCreateView first reads the unit and currency settings into fields. It then calls, for each
 * card, a load method that queries DataHandler, fills the card's text views and picks colors, and
 * a control method that attaches a tap menu. Mileage cards compare the last reading plus its
 * interval with MainActivity.mileage, while the battery card adds a month interval to a stored
 * date through calculateDate and compares the result with the current time. Menu actions are
 * handed to ServiceFunctions, and marking a card serviced reruns that card's load method so the
 * card refreshes at once.
 */
package com.galrovel.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Holds no state beyond the fields below. Theme, selected car and current mileage are read from
 * static fields on MainActivity each time a load method runs, so a load picks up whatever those
 * values are at that moment.
 */
public class FragmentServicesSecond extends Fragment {

    /**
     * Set once in onCreateView. The load and control methods receive the view as a parameter, and
     * the click lambdas capture that parameter rather than reading this field.
     */
    View rootView;

    /**
     * Each mileage field receives the reading parsed from the last row its load method read. It is
     * overwritten every time that method runs, including the reruns after marking a card serviced,
     * and stays zero until a row has been read.
     */
    int oldMileageCabin;
    int oldMileageTransmission;
    int oldMileageFrontAxle;
    int oldMileageRearAxle;
    int oldMileageGas;

    /**
     * These intervals are parsed from the same rows as the readings above. A stored interval of
     * zero makes the card show the not-available text instead of a next-due reading.
     */
    int intervalCabin;
    int intervalTransmission;
    int intervalFrontAxle;
    int intervalRearAxle;
    int intervalGas;

    /**
     * Filled by getCurrencySetting with either the stored currency code or the default locale's
     * currency symbol. It stays null when that method fails before assigning it.
     */
    String currency = null;
    /**
     * Decides whether every mileage card uses the kilometers or the miles placeholder string.
     * getMeasuringUnitSetting only ever sets it to false, so once switched it stays false for the
     * life of this instance.
     */
    boolean kilometers = true;

    /**
     * Month count taken from the battery row. Zero means no interval, in which case no next date
     * is computed.
     */
    int intervalBattery;

    /**
     * Last battery check date kept as the stored string. calculateDate expects this string in the
     * current locale's short date format.
     */
    String oldDateBattery = null;

    /**
     * The order of calls here matters. Both settings are read before any load method runs because
     * the load methods format readings with the value kilometers has at the moment they execute.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.navigation_fragment_services_second, container, false);
        Context context = rootView.getContext();

        // Both settings readers open and close their own DataHandler. They catch every exception,
        // so a failure leaves the defaults, kilometers true and currency null, in place.
        getCurrencySetting(context);
        getMeasuringUnitSetting(context);


        // DATA FOR BATTERY
        loadBattery(rootView);
        // Each card is filled before its listener is attached, and the listener's mark-as-serviced
        // action calls the same load method again to refresh the card after the database changes.
        controlBattery(rootView);


        // DATA RELATED TO CABIN FILTER
        loadCabinFilter(rootView);
        controlCabinFilter(rootView);

        // DATA RELATED TO TRANSMISSION OIL
        loadTransmissionOil(rootView);
        controlTransmissionOil(rootView);


        // DATA RELATED TO FRONT AXLE
        loadFrontAxle(rootView);
        controlFrontAxle(rootView);
        // DATA RELATED TO REAR AXLE
        loadRearAxle(rootView);
        // The gas system card follows through controlGasCard, which fills and wires that card only
        // when the engine-type check passes.
        controlRearAxle(rootView);


        // DATA RELATED TO LPG/GAS SYSTEM
        controlGasCard(rootView);


        // The returned view is the same one stored in rootView and passed to every load and
        // control method above.
        return rootView;
    }

    /**
     * Fills the battery card from the current car's battery rows and stores the last check date
     * and interval in fields. The next date is the check date plus the interval in months, and the
     * card is flagged as due once the current time is past that date.
     */
    public void loadBattery(View rootView) {
        TextView textLastCheck = rootView.findViewById(R.id.text_last_check_battery);
        TextView textNextCheck = rootView.findViewById(R.id.text_next_check_battery);
        TextView statusNotification = rootView.findViewById(R.id.text_warning_service_battery);

        Context context = rootView.getContext();

        ImageView imageServiceBattery = rootView.findViewById(R.id.imageServiceBattery);
        // The icon variant is chosen by the theme flag at the time of the call, and every load
        // method repeats the same choice for its own card.
        if(MainActivity.whiteTheme) {
            imageServiceBattery.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_car_battery_white));
        }
        else {
            imageServiceBattery.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_car_battery));
        }

        String notAvailable = getResources().getString(R.string.not_available);

        // A fresh handler is opened for this query and closed at the end of the method, after the
        // cursor is closed, so no connection outlives the call.
        DataHandler dh = new DataHandler(context);
        dh.open();
        // Each row overwrites the same views and fields, so when the query yields several rows the
        // last one decides what the card shows.
        Cursor fetchBatteryService = dh.populateBatteryDialog(true, false, MainActivity.currentCar);
        if(fetchBatteryService != null) {
            if(fetchBatteryService.getCount() != 0) {
                if(fetchBatteryService.moveToFirst()) {
                    do {
                        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor
                        // lacks the named column. Nothing here catches that exception, so it
                        // propagates out of the load method.
                        String lastCheck = fetchBatteryService.getString(fetchBatteryService.getColumnIndexOrThrow("battery_check_date"));
                        textLastCheck.setText(lastCheck);
                        oldDateBattery= lastCheck;

                        int batteryInterval = fetchBatteryService.getInt(fetchBatteryService.getColumnIndexOrThrow("battery_interval"));
                        intervalBattery = batteryInterval;

                        // With a zero interval, the next-check text is set to not available and
                        // then hidden together with the warning, so the card shows only the last
                        // check date.
                        if(batteryInterval == 0) {
                            textNextCheck.setText(notAvailable);
                            if(!MainActivity.whiteTheme) {
                                textNextCheck.setTextColor(getResources().getColor(R.color.colorTextDefault));
                            }
                            textNextCheck.setVisibility(View.GONE);
                            statusNotification.setVisibility(View.GONE);
                        }
                        else {
                            textNextCheck.setVisibility(View.VISIBLE);
                            // calculateDate adds whole months. For example, a check on the
                            // fifteenth of a month with an interval of 24 gives the fifteenth of
                            // the same month two years later, formatted the same way as the input.
                            String nextCheck = calculateDate(lastCheck, batteryInterval);
                            Calendar calendarNextDateCheck = new ServiceFunctions().convertToCal(context, nextCheck);

                            // The card is overdue only when the current moment is strictly after
                            // the computed calendar. In the dark theme only the date text turns
                            // light orange, while the white theme colors both the date and the
                            // warning with colorOrange.
                            if(Calendar.getInstance().after(calendarNextDateCheck)) {
                                if(!MainActivity.whiteTheme) {
                                    textNextCheck.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
                                }
                                else {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorOrange));
                                    statusNotification.setTextColor(getResources().getColor(R.color.colorOrange));
                                }
                                statusNotification.setVisibility(View.VISIBLE);
                            }
                            else {
                                // Not due yet: the warning is hidden and the date text returns to
                                // the theme's normal color. This matters because reruns after
                                // marking serviced reuse views that may still carry the orange
                                // color.
                                statusNotification.setVisibility(View.GONE);
                                if(!MainActivity.whiteTheme) {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorTextDefault));
                                }
                                else {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorComboOne));
                                }
                            }

                            // The text shown is the same formatted string that was converted to a
                            // calendar for the due check, so the display and the comparison always
                            // agree.
                            textNextCheck.setText(nextCheck);
                        }

                    } while(fetchBatteryService.moveToNext());
                }
            }
            // The cursor is closed only when the query returned one. The handler is closed in both
            // cases.
            fetchBatteryService.close();
        }
        dh.close();
    }
    /**
     * Attaches a tap menu to the battery card whose item order must match R.array.service_options.
     * Index 0 adds a service, 1 shows the history and 2 asks for confirmation before marking the
     * battery serviced.
     */
    public void controlBattery(View rootView) {
        CardView cardBattery = rootView.findViewById(R.id.card_service_battery);
        cardBattery.setOnClickListener(view1 -> {
            Context context = rootView.getContext();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.options));
            // i is the zero-based position of the tapped item in the options array. Any index
            // beyond 2 falls through the switch and does nothing.
            builder.setItems(R.array.service_options, (dialogInterface, i) -> {
                switch (i) {
                    case 0:
                        // getActivity() returns null once the fragment is detached from its
                        // activity. In that case the add and history items silently do nothing,
                        // because they need the activity's fragment manager.
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions serviceFunctions = new ServiceFunctions();
                            // The false and 0 arguments are passed as they are to
                            // ServiceFunctions, which decides how the add dialog uses them.
                            serviceFunctions.addEditNewBatteryService(context, fragmentManager, false, 0);
                        }
                        break;
                    case 1:
                        if(getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions serviceFunctions = new ServiceFunctions();
                            serviceFunctions.showServiceHistoryBattery(context, view1, fragmentManager);
                        }
                        break;
                    case 2:
                        // Marking serviced needs no fragment manager, so this item has no activity
                        // check. It only opens a yes/cancel confirmation built on the same
                        // context.
                        AlertDialog.Builder builderBattery = new AlertDialog.Builder(context);
                        builderBattery.setMessage(context.getResources().getString(R.string.are_you_sure))
                                .setPositiveButton(context.getResources().getString(android.R.string.yes), (dialogInterface1, i1) -> {
                                    ServiceFunctions serviceFunctions = new ServiceFunctions();
                                    serviceFunctions.markAsServicedBattery(context, view1);
                                    // The card is reloaded right after markAsServicedBattery so
                                    // the new last check date and due state appear without
                                    // rebuilding the fragment.
                                    loadBattery(rootView);
                                })
                                .setNegativeButton(context.getResources().getString(android.R.string.cancel), (dialogInterface12, i12) -> Snackbar.make(view1, R.string.message_action_cancelled, Snackbar.LENGTH_LONG).show());
                        AlertDialog dialogBattery = builderBattery.create();
                        dialogBattery.show();
                        break;
                }
            });
            AlertDialog dialogServiceBattery = builder.create();
            dialogServiceBattery.show();
        });
    }

    /**
     * Fills the cabin filter card from the last row of its query. The last change reading and its
     * interval are shown in the chosen unit, and the card is flagged when the reading plus the
     * interval is at or below the car's current mileage.
     */
    public void loadCabinFilter(View rootView) {
        TextView textLastCheck = rootView.findViewById(R.id.text_last_check_cabin_filter);
        TextView textNextCheck = rootView.findViewById(R.id.text_next_check_cabin_filter);
        TextView statusNotification = rootView.findViewById(R.id.text_warning_service_cabin_filter);
        Context context = rootView.getContext();

        ImageView imageView = rootView.findViewById(R.id.imageServiceCabin);
        if(MainActivity.whiteTheme) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_cabin_filter_white));
        }
        else {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_cabin_filter));
        }

        String notAvailable = getResources().getString(R.string.not_available);

        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        Cursor fetchCabinFilter = dataHandler.populateCabinDialog(true, false, MainActivity.currentCar);
        if(fetchCabinFilter != null) {
            if(fetchCabinFilter.getCount() != 0) {
                if(fetchCabinFilter.moveToFirst()) {
                    do {
                        String lastKmCheck = fetchCabinFilter.getString(fetchCabinFilter.getColumnIndexOrThrow("cabin_filter_change_km"));
                        String interval = fetchCabinFilter.getString(fetchCabinFilter.getColumnIndexOrThrow("cabin_filter_interval"));

                        // Integer.parseInt throws NumberFormatException for a null string or any
                        // value that is not a plain decimal integer, so both columns must hold
                        // whole numbers.
                        oldMileageCabin = Integer.parseInt(lastKmCheck);
                        intervalCabin = Integer.parseInt(interval);

                        // IF KILOMETERS
                        if (kilometers) {
                            textLastCheck.setText(getResources().getString(R.string.placeholder_kilometers_short, lastKmCheck));
                        }
                        else {
                            textLastCheck.setText(getResources().getString(R.string.placeholder_miles_short, lastKmCheck));
                        }
                        // IF NO INTERVAL IS SET
                        if (interval.matches("0")) {
                            textNextCheck.setText(notAvailable);
                            // In this card the white theme resets the next-check color to
                            // colorTextDefault, while the dark theme leaves the color the view
                            // already had.
                            if (MainActivity.whiteTheme) {
                                textNextCheck.setTextColor(getResources().getColor(R.color.colorTextDefault));
                            }
                            statusNotification.setVisibility(View.GONE);
                        }
                        else {
                            // The next due reading is plain int addition of the last reading and
                            // the interval. For example, a change at 60000 with an interval of
                            // 15000 gives 75000.
                            int nextKm = Integer.parseInt(lastKmCheck) + Integer.parseInt(interval);

                            if (kilometers) {
                                textNextCheck.setText(getResources().getString(R.string.placeholder_kilometers_short, String.valueOf(nextKm)));
                            }
                            else {
                                textNextCheck.setText(getResources().getString(R.string.placeholder_miles_short, String.valueOf(nextKm)));
                            }
                            // The comparison is inclusive. With a next due reading of 75000, a
                            // current mileage of exactly 75000 already shows the warning, while
                            // 74999 does not.
                            if (nextKm <= MainActivity.mileage) {
                                if (!MainActivity.whiteTheme) {
                                    textNextCheck.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
                                }
                                else {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorOrange));
                                    statusNotification.setTextColor(getResources().getColor(R.color.colorOrange));
                                }
                                statusNotification.setVisibility(View.VISIBLE);
                            }
                            else {
                                if (!MainActivity.whiteTheme) {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorTextDefault));
                                }
                                else {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorComboOne));
                                }
                                statusNotification.setVisibility(View.GONE);
                            }
                        }
                    } while (fetchCabinFilter.moveToNext());
                }
            }
            // Closing the cursor before the handler keeps the order used by every load method in
            // this class.
            fetchCabinFilter.close();
        }
        dataHandler.close();
    }
    /**
     * Same menu pattern as the battery card, wired to the cabin filter methods of
     * ServiceFunctions. Marking serviced reloads this card only.
     */
    public void controlCabinFilter(View rootView) {
        CardView cardCabinFilter = rootView.findViewById(R.id.card_service_cabin_filter);
        cardCabinFilter.setOnClickListener(view1 -> {
            Context context = rootView.getContext();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.options));
            builder.setItems(R.array.service_options, (dialogInterface, i) -> {
                switch (i) {
                    case 0:
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions serviceFunctions = new ServiceFunctions();
                            serviceFunctions.addEditNewCabinFilterService(context, fragmentManager, false, 0);
                        }
                        break;
                    case 1:
                        if(getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions serviceFunctions = new ServiceFunctions();
                            serviceFunctions.showServiceHistoryCabinFilter(context, view1, fragmentManager);
                        }
                        break;
                    case 2:
                        AlertDialog.Builder builderCabinFilter = new AlertDialog.Builder(context);
                        builderCabinFilter.setMessage(context.getResources().getString(R.string.are_you_sure))
                                .setPositiveButton(context.getResources().getString(android.R.string.yes), (dialogInterface1, i1) -> {
                                    ServiceFunctions serviceFunctions = new ServiceFunctions();
                                    serviceFunctions.markAsServicedCabinFilter(context, view1);
                                    // The reload rereads the cabin filter rows so the new reading
                                    // and next due value replace the old ones on the card.
                                    loadCabinFilter(rootView);
                                })
                                .setNegativeButton(context.getResources().getString(android.R.string.cancel), (dialogInterface12, i12) -> Snackbar.make(view1, R.string.message_action_cancelled, Snackbar.LENGTH_LONG).show());
                        AlertDialog dialogCabinFilter = builderCabinFilter.create();
                        dialogCabinFilter.show();
                        break;
                }
            });
            AlertDialog dialogCabinExpand = builder.create();
            dialogCabinExpand.show();
        });
    }

    /**
     * Fills the transmission oil card the same way as the cabin filter card, reading the
     * transmission columns and comparing the reading plus the interval with MainActivity.mileage.
     */
    public void loadTransmissionOil(View rootView) {
        TextView textLastCheck = rootView.findViewById(R.id.text_last_check_transmission_oil);
        TextView textNextCheck = rootView.findViewById(R.id.text_next_check_transmission_oil);
        TextView statusNotification = rootView.findViewById(R.id.text_warning_service_transmission_oil);
        Context context = rootView.getContext();

        ImageView imageView = rootView.findViewById(R.id.imageServiceTransmissionOil);
        if(MainActivity.whiteTheme) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_transmission_oil_white));
        }
        else {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_transmission_oil));
        }

        String notAvailable = getResources().getString(R.string.not_available);

        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        Cursor fetchTransmissionOil = dataHandler.populateTransmissionOilDialog(true, false, MainActivity.currentCar);
        if(fetchTransmissionOil != null) {
            if(fetchTransmissionOil.getCount() != 0) {
                if(fetchTransmissionOil.moveToFirst()) {
                    do {
                        String lastKmCheck = fetchTransmissionOil.getString(fetchTransmissionOil.getColumnIndexOrThrow("transmission_oil_change_km"));
                        String interval = fetchTransmissionOil.getString(fetchTransmissionOil.getColumnIndexOrThrow("transmission_oil_interval"));

                        // These assignments run before any check on the text, so a value that is
                        // not a whole number throws here before any view is touched for this row.
                        oldMileageTransmission = Integer.parseInt(lastKmCheck);
                        intervalTransmission = Integer.parseInt(interval);

                        // IF KILOMETERS
                        if (kilometers) {
                            textLastCheck.setText(getResources().getString(R.string.placeholder_kilometers_short, lastKmCheck));
                        }
                        else {
                            textLastCheck.setText(getResources().getString(R.string.placeholder_miles_short, lastKmCheck));
                        }
                        // IF NO INTERVAL IS SET
                        if (interval.matches("0")) {
                            textNextCheck.setText(notAvailable);
                            if (MainActivity.whiteTheme) {
                                textNextCheck.setTextColor(getResources().getColor(R.color.colorTextDefault));
                            }
                            statusNotification.setVisibility(View.GONE);
                        }
                        else {
                            // Example: a change at 120000 with an interval of 60000 gives a next
                            // due reading of 180000, shown with the kilometers or miles
                            // placeholder depending on the field.
                            int nextKm = Integer.parseInt(lastKmCheck) + Integer.parseInt(interval);

                            if (kilometers) {
                                textNextCheck.setText(getResources().getString(R.string.placeholder_kilometers_short, String.valueOf(nextKm)));
                            }
                            else {
                                textNextCheck.setText(getResources().getString(R.string.placeholder_miles_short, String.valueOf(nextKm)));
                            }
                            // The card is due once the current mileage reaches the next due
                            // reading. Equality counts as due.
                            if (nextKm <= MainActivity.mileage) {
                                if (!MainActivity.whiteTheme) {
                                    textNextCheck.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
                                }
                                else {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorOrange));
                                    statusNotification.setTextColor(getResources().getColor(R.color.colorOrange));
                                }
                                statusNotification.setVisibility(View.VISIBLE);
                            }
                            else {
                                if (!MainActivity.whiteTheme) {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorTextDefault));
                                }
                                else {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorComboOne));
                                }
                                statusNotification.setVisibility(View.GONE);
                            }
                        }
                    } while (fetchTransmissionOil.moveToNext());
                }
            }
            fetchTransmissionOil.close();
        }
        dataHandler.close();

    }
    /**
     * Tap menu for the transmission oil card. Item order and behavior match the other cards, and
     * confirming the mark-as-serviced action reloads this card.
     */
    public void controlTransmissionOil(View rootView) {
        CardView cardTransmissionOil = rootView.findViewById(R.id.card_service_transmission_oil);
        cardTransmissionOil.setOnClickListener(view1 -> {
            Context context = rootView.getContext();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.options));
            builder.setItems(R.array.service_options, (dialogInterface, i) -> {
                switch (i) {
                    case 0:
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions serviceFunctions = new ServiceFunctions();
                            serviceFunctions.addEditNewTransmissionOilService(context, fragmentManager, false, 0);
                        }
                        break;
                    case 1:
                        if(getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions serviceFunctions = new ServiceFunctions();
                            serviceFunctions.showServiceHistoryTransmissionOil(context, view1, fragmentManager);
                        }
                        break;
                    case 2:
                        AlertDialog.Builder builderTransmissionOil = new AlertDialog.Builder(context);
                        builderTransmissionOil.setMessage(context.getResources().getString(R.string.are_you_sure))
                                .setPositiveButton(context.getResources().getString(android.R.string.yes), (dialogInterface1, i1) -> {
                                    ServiceFunctions serviceFunctions = new ServiceFunctions();
                                    serviceFunctions.markAsServicedTransmissionOil(context, view1);
                                    // Reloading runs inside the dialog's positive-button callback,
                                    // after markAsServicedTransmissionOil has returned.
                                    loadTransmissionOil(rootView);
                                })
                                .setNegativeButton(context.getResources().getString(android.R.string.cancel), (dialogInterface12, i12) -> Snackbar.make(view1, R.string.message_action_cancelled, Snackbar.LENGTH_LONG).show());
                        AlertDialog dialogTransmissionOil = builderTransmissionOil.create();
                        dialogTransmissionOil.show();
                        break;
                }
            });
            AlertDialog dialogTransmissionOilExpand = builder.create();
            dialogTransmissionOilExpand.show();
        });
    }

    /**
     * Fills the front axle card. Unlike the cabin, transmission and gas cards, a last reading of
     * exactly 0 shows the not-available text instead of a distance.
     */
    public void loadFrontAxle(View rootView) {
        TextView textLastCheck = rootView.findViewById(R.id.text_last_check_front_axle);
        TextView textNextCheck = rootView.findViewById(R.id.text_next_check_front_axle);
        TextView statusNotification = rootView.findViewById(R.id.text_warning_service_front_axle);
        String notAvailable = getResources().getString(R.string.not_available);
        Context context = rootView.getContext();

        ImageView imageView = rootView.findViewById(R.id.imageServiceFrontAxle);
        if(MainActivity.whiteTheme) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_front_axle_white));
        }
        else {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_front_axle));
        }

        // This handler is built from the fragment's own context rather than the view context used
        // by the other load methods.
        DataHandler dataHandler = new DataHandler(getContext());
        dataHandler.open();
        Cursor fetchFrontAxle = dataHandler.populateFrontAxleDialog(true, false, MainActivity.currentCar);
        if(fetchFrontAxle != null) {
            if(fetchFrontAxle.getCount() != 0) {
                if(fetchFrontAxle.moveToFirst()) {
                    do {
                        String lastKmCheck = fetchFrontAxle.getString(fetchFrontAxle.getColumnIndexOrThrow("front_axle_check_km"));
                        String interval = fetchFrontAxle.getString(fetchFrontAxle.getColumnIndexOrThrow("front_axle_interval"));

                        oldMileageFrontAxle = Integer.parseInt(lastKmCheck);
                        intervalFrontAxle = Integer.parseInt(interval);

                        // Only the exact string 0 counts as never checked. The parsed value still
                        // feeds the next due calculation below.
                        if (lastKmCheck.matches("0")) {
                            textLastCheck.setText(notAvailable);
                            if (!MainActivity.whiteTheme) {
                                textLastCheck.setTextColor(getResources().getColor(R.color.colorTextDefault));
                            }
                        }
                        else {
                            if (kilometers) {
                                textLastCheck.setText(getResources().getString(R.string.placeholder_kilometers_short, lastKmCheck));
                            }
                            else {
                                textLastCheck.setText(getResources().getString(R.string.placeholder_miles_short, lastKmCheck));
                            }
                        }
                        // IF NO INTERVAL IS SET
                        if (interval.matches("0")) {
                            textNextCheck.setText(notAvailable);
                            // Here the dark theme resets the next-check color to the default,
                            // which is the reverse of the cabin and transmission cards.
                            if (!MainActivity.whiteTheme) {
                                textNextCheck.setTextColor(getResources().getColor(R.color.colorTextDefault));
                            }
                            statusNotification.setVisibility(View.GONE);
                        }
                        else {
                            // With no previous check the last reading is 0, so the next due
                            // reading equals the interval. For example, 0 plus 30000 gives 30000.
                            int nextKm = Integer.parseInt(lastKmCheck) + Integer.parseInt(interval);

                            if (kilometers) {
                                textNextCheck.setText(getResources().getString(R.string.placeholder_kilometers_short, String.valueOf(nextKm)));
                            }
                            else {
                                textNextCheck.setText(getResources().getString(R.string.placeholder_miles_short, String.valueOf(nextKm)));
                            }
                            // This first block sets colors without looking at the theme. The
                            // theme-aware block just below repeats the same due test and sets the
                            // final color and visibility, so a change to how the card looks
                            // belongs in that second block.
                            if (nextKm <= MainActivity.mileage) {
                                textNextCheck.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
                                statusNotification.setVisibility(View.VISIBLE);
                            }
                            else {
                                statusNotification.setVisibility(View.GONE);
                                textNextCheck.setTextColor(getResources().getColor(R.color.colorTextDefault));
                            }


                            // The same inclusive test as above. In the white theme, a due card
                            // colors both the date text and the warning with colorOrange.
                            if (nextKm <= MainActivity.mileage) {
                                if (!MainActivity.whiteTheme) {
                                    textNextCheck.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
                                }
                                else {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorOrange));
                                    statusNotification.setTextColor(getResources().getColor(R.color.colorOrange));
                                }
                                statusNotification.setVisibility(View.VISIBLE);
                            }
                            else {
                                if (!MainActivity.whiteTheme) {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorTextDefault));
                                }
                                else {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorComboOne));
                                }
                                statusNotification.setVisibility(View.GONE);
                            }
                        }
                    } while (fetchFrontAxle.moveToNext());
                }
            }
            fetchFrontAxle.close();
        }
        dataHandler.close();
    }
    /**
     * Attaches the standard three-item menu to the front wheels card and routes each item to the
     * front axle methods of ServiceFunctions.
     */
    public void controlFrontAxle(View rootView) {
        CardView cardWheelsFront = rootView.findViewById(R.id.card_service_wheels_front);
        cardWheelsFront.setOnClickListener(view1 -> {
            Context context = rootView.getContext();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.options));
            builder.setItems(R.array.service_options, (dialogInterface, i) -> {
                switch (i) {
                    case 0:
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions serviceFunctions = new ServiceFunctions();
                            serviceFunctions.addEditNewFrontAxleService(context, fragmentManager, false, 0);
                        }
                        break;
                    case 1:
                        if(getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions serviceFunctions = new ServiceFunctions();
                            serviceFunctions.showServiceHistoryFrontAxle(context, view1, fragmentManager);
                        }
                        break;
                    case 2:
                        AlertDialog.Builder builderFrontAxle = new AlertDialog.Builder(context);
                        builderFrontAxle.setMessage(context.getResources().getString(R.string.are_you_sure))
                                .setPositiveButton(context.getResources().getString(android.R.string.yes), (dialogInterface1, i1) -> {
                                    ServiceFunctions serviceFunctions = new ServiceFunctions();
                                    serviceFunctions.markAsServicedFrontAxle(context, view1);
                                    // Reloading also refreshes the fields oldMileageFrontAxle and
                                    // intervalFrontAxle from the newest row.
                                    loadFrontAxle(rootView);
                                })
                                .setNegativeButton(context.getResources().getString(android.R.string.cancel), (dialogInterface12, i12) -> Snackbar.make(view1, R.string.message_action_cancelled, Snackbar.LENGTH_LONG).show());
                        AlertDialog dialogFrontAxle = builderFrontAxle.create();
                        dialogFrontAxle.show();
                        break;
                }
            });
            AlertDialog dialogFrontAxleExpand = builder.create();
            dialogFrontAxleExpand.show();
        });
    }

    /**
     * Fills the rear axle card with the same rules as the front axle card: a zero last reading
     * shows not available, and the due test is the reading plus the interval at or below the
     * current mileage.
     */
    public void loadRearAxle(View rootView) {
        TextView textLastCheck = rootView.findViewById(R.id.text_last_check_rear_axle);
        TextView textNextCheck = rootView.findViewById(R.id.text_next_check_rear_axle);
        TextView statusNotification = rootView.findViewById(R.id.text_warning_service_rear_axle);
        Context context = rootView.getContext();

        ImageView imageView = rootView.findViewById(R.id.imageServiceRearAxle);
        if(MainActivity.whiteTheme) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_rear_axle_white));
        }
        else {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_rear_axle));
        }

        String notAvailable = getResources().getString(R.string.not_available);

        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        Cursor fetchRearAxle = dataHandler.populateRearAxleDialog(true, false, MainActivity.currentCar);
        if(fetchRearAxle != null) {
            if(fetchRearAxle.getCount() != 0) {
                if(fetchRearAxle.moveToFirst()) {
                    do {
                        String lastKmCheck = fetchRearAxle.getString(fetchRearAxle.getColumnIndexOrThrow("rear_axle_check_km"));
                        String interval = fetchRearAxle.getString(fetchRearAxle.getColumnIndexOrThrow("rear_axle_interval"));

                        oldMileageRearAxle = Integer.parseInt(lastKmCheck);
                        intervalRearAxle = Integer.parseInt(interval);

                        // Exact match on 0 only. Any other string, including one that parses to
                        // zero, is shown as a distance.
                        if (lastKmCheck.matches("0")) {
                            textLastCheck.setText(notAvailable);
                            if (!MainActivity.whiteTheme) {
                                textLastCheck.setTextColor(getResources().getColor(R.color.colorTextDefault));
                            }
                        }
                        else {
                            if (kilometers) {
                                textLastCheck.setText(getResources().getString(R.string.placeholder_kilometers_short, lastKmCheck));
                            }
                            else {
                                textLastCheck.setText(getResources().getString(R.string.placeholder_miles_short, lastKmCheck));
                            }
                        }
                        // IF NO INTERVAL IS SET
                        if (interval.matches("0")) {
                            textNextCheck.setText(notAvailable);
                            if (!MainActivity.whiteTheme) {
                                textNextCheck.setTextColor(getResources().getColor(R.color.colorTextDefault));
                            }
                            statusNotification.setVisibility(View.GONE);
                        }
                        else {
                            // Example: a check at 45000 with an interval of 20000 gives 65000. The
                            // card becomes due once MainActivity.mileage reaches 65000.
                            int nextKm = Integer.parseInt(lastKmCheck) + Integer.parseInt(interval);

                            if (kilometers) {
                                textNextCheck.setText(getResources().getString(R.string.placeholder_kilometers_short, String.valueOf(nextKm)));
                            }
                            else {
                                textNextCheck.setText(getResources().getString(R.string.placeholder_miles_short, String.valueOf(nextKm)));
                            }
                            if (nextKm <= MainActivity.mileage) {
                                if (!MainActivity.whiteTheme) {
                                    textNextCheck.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
                                }
                                else {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorOrange));
                                    statusNotification.setTextColor(getResources().getColor(R.color.colorOrange));
                                }
                                statusNotification.setVisibility(View.VISIBLE);
                            }
                            else {
                                if (!MainActivity.whiteTheme) {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorTextDefault));
                                }
                                else {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorComboOne));
                                }
                                statusNotification.setVisibility(View.GONE);
                            }
                        }
                    } while (fetchRearAxle.moveToNext());
                }
            }
            fetchRearAxle.close();
        }
        dataHandler.close();
    }
    /**
     * Standard tap menu for the rear wheels card, with the add, history and
     * confirm-then-mark-serviced actions.
     */
    public void controlRearAxle(View rootView) {
        CardView cardWheelsRear = rootView.findViewById(R.id.card_service_wheels_rear);
        cardWheelsRear.setOnClickListener(view1 -> {
            Context context = rootView.getContext();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.options));
            builder.setItems(R.array.service_options, (dialogInterface, i) -> {
                switch (i) {
                    case 0:
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions serviceFunctions = new ServiceFunctions();
                            serviceFunctions.addEditNewRearAxleService(context, fragmentManager, false, 0);
                        }
                        break;
                    case 1:
                        if(getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions serviceFunctions = new ServiceFunctions();
                            serviceFunctions.showServiceHistoryRearAxle(context, view1, fragmentManager);
                        }
                        break;
                    case 2:
                        AlertDialog.Builder builderRearAxle = new AlertDialog.Builder(context);
                        builderRearAxle.setMessage(context.getResources().getString(R.string.are_you_sure))
                                .setPositiveButton(context.getResources().getString(android.R.string.yes), (dialogInterface1, i1) -> {
                                    ServiceFunctions serviceFunctions = new ServiceFunctions();
                                    serviceFunctions.markAsServicedRearAxle(context, view1);
                                    loadRearAxle(rootView);
                                })
                                .setNegativeButton(context.getResources().getString(android.R.string.cancel), (dialogInterface12, i12) -> Snackbar.make(view1, R.string.message_action_cancelled, Snackbar.LENGTH_LONG).show());
                        AlertDialog dialogRearAxle = builderRearAxle.create();
                        dialogRearAxle.show();
                        break;
                }
            });
            AlertDialog dialogRearAxleExpand = builder.create();
            dialogRearAxleExpand.show();
        });
    }

    /**
     * Fills the gas system card with the same distance rules as the cabin filter card. It runs
     * only when controlGasCard has passed its engine-type check, or again after the card is marked
     * serviced.
     */
    public void loadGasSystem(View rootView) {
        TextView textLastCheck = rootView.findViewById(R.id.text_last_check_gas_system);
        TextView textNextCheck = rootView.findViewById(R.id.text_next_check_gas_system);
        TextView statusNotification = rootView.findViewById(R.id.text_warning_service_gas_system);
        Context context = rootView.getContext();

        ImageView imageView = rootView.findViewById(R.id.imageServiceGas);
        if(MainActivity.whiteTheme) {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_gas_system_white));
        }
        else {
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_gas_system));
        }

        String notAvailable = getResources().getString(R.string.not_available);

        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        Cursor fetchGasSystem = dataHandler.populateGasDialog(true, false, MainActivity.currentCar);
        if(fetchGasSystem != null) {
            if(fetchGasSystem.getCount() != 0) {
                if(fetchGasSystem.moveToFirst()) {
                    do {
                        String lastKmCheck = fetchGasSystem.getString(fetchGasSystem.getColumnIndexOrThrow("gas_system_change_km"));
                        String interval = fetchGasSystem.getString(fetchGasSystem.getColumnIndexOrThrow("gas_system_interval"));

                        // Both values must be whole numbers, or parseInt throws before the card is
                        // updated for this row.
                        oldMileageGas = Integer.parseInt(lastKmCheck);
                        intervalGas = Integer.parseInt(interval);

                        // IF KILOMETERS
                        if (kilometers) {
                            textLastCheck.setText(getResources().getString(R.string.placeholder_kilometers_short, lastKmCheck));
                        }
                        else {
                            textLastCheck.setText(getResources().getString(R.string.placeholder_miles_short, lastKmCheck));
                        }
                        // IF NO INTERVAL IS SET
                        if (interval.matches("0")) {
                            textNextCheck.setText(notAvailable);
                            if (!MainActivity.whiteTheme) {
                                textNextCheck.setTextColor(getResources().getColor(R.color.colorTextDefault));
                            }
                            statusNotification.setVisibility(View.GONE);
                        }
                        else {
                            // Example: a change at 30000 with an interval of 20000 gives a next
                            // due reading of 50000.
                            int nextKm = Integer.parseInt(lastKmCheck) + Integer.parseInt(interval);

                            if (kilometers) {
                                textNextCheck.setText(getResources().getString(R.string.placeholder_kilometers_short, String.valueOf(nextKm)));
                            }
                            else {
                                textNextCheck.setText(getResources().getString(R.string.placeholder_miles_short, String.valueOf(nextKm)));
                            }
                            // Inclusive test again. A current mileage equal to the next due
                            // reading shows the warning.
                            if (nextKm <= MainActivity.mileage) {
                                if (!MainActivity.whiteTheme) {
                                    textNextCheck.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
                                }
                                else {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorOrange));
                                    statusNotification.setTextColor(getResources().getColor(R.color.colorOrange));
                                }
                                statusNotification.setVisibility(View.VISIBLE);
                            }
                            else {
                                if (!MainActivity.whiteTheme) {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorTextDefault));
                                }
                                else {
                                    textNextCheck.setTextColor(getResources().getColor(R.color.colorComboOne));
                                }
                                statusNotification.setVisibility(View.GONE);
                            }
                        }
                    } while (fetchGasSystem.moveToNext());
                }
            }
            fetchGasSystem.close();
        }
        dataHandler.close();

    }
    /**
     * Menu for the gas system card. It is attached only by controlGasCard, so a card that fails
     * the engine check never gets a listener.
     */
    public void controlGasSystem(View rootView) {
        CardView cardGasSystem = rootView.findViewById(R.id.card_service_gas_system);
        cardGasSystem.setOnClickListener(view1 -> {
            Context context = rootView.getContext();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.options));
            builder.setItems(R.array.service_options, (dialogInterface, i) -> {
                switch (i) {
                    case 0:
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions serviceFunctions = new ServiceFunctions();
                            serviceFunctions.addEditNewGasSystemService(context, fragmentManager, false, 0);
                        }
                        break;
                    case 1:
                        if(getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions serviceFunctions = new ServiceFunctions();
                            serviceFunctions.showServiceHistoryGasSystem(context, view1, fragmentManager);
                        }
                        break;
                    case 2:
                        AlertDialog.Builder builderGasSystem = new AlertDialog.Builder(context);
                        builderGasSystem.setMessage(context.getResources().getString(R.string.are_you_sure))
                                .setPositiveButton(context.getResources().getString(android.R.string.yes), (dialogInterface1, i1) -> {
                                    ServiceFunctions serviceFunctions = new ServiceFunctions();
                                    serviceFunctions.markAsServicedGasSystem(context, view1);
                                    // The reload goes through loadGasSystem directly, not
                                    // controlGasCard, so the engine type is not checked again
                                    // here.
                                    loadGasSystem(rootView);
                                })
                                .setNegativeButton(context.getResources().getString(android.R.string.cancel), (dialogInterface12, i12) -> Snackbar.make(view1, R.string.message_action_cancelled, Snackbar.LENGTH_LONG).show());
                        AlertDialog dialogGasSystem = builderGasSystem.create();
                        dialogGasSystem.show();
                        break;
                }
            });
            AlertDialog dialogGasSystemExpand = builder.create();
            dialogGasSystemExpand.show();
        });
    }
    /**
     * Reads the current car's engine type rows and, when the check passes, makes the gas card
     * visible, fills it and attaches its menu. In every other case it leaves the card as the
     * layout defines it.
     */
    public void controlGasCard(View rootView) {
        // The gas system card is shown only when the engine type read last is 1 or 2
        boolean LPGExists = false;
        Context context = rootView.getContext();
        DataHandler dataHandler = new DataHandler(context);

        CardView cardGasSystem = rootView.findViewById(R.id.card_service_gas_system);
        // Any exception inside the try is printed and the method carries on with LPGExists as last
        // assigned. A failure before the first row is read therefore leaves the card unfilled and
        // without a listener.
        try {
            dataHandler.open();
            Cursor fetchEngineType = dataHandler.getEngineType(MainActivity.currentCar);
            if(fetchEngineType != null) {
                if(fetchEngineType.getCount() != 0) {
                    if (fetchEngineType.moveToFirst()) {
                        do {
                            int engineType = fetchEngineType.getInt(fetchEngineType.getColumnIndexOrThrow("engine_type"));
                            // Each row reassigns the flag, so the decision is made by the last row
                            // the cursor returns.
                            LPGExists = engineType == 1 || engineType == 2;
                        } while (fetchEngineType.moveToNext());
                    }
                    fetchEngineType.close();
                }
            }
            dataHandler.close();
        }
        catch (Exception e) { e.printStackTrace(); }

        // The card is made visible before it is filled. When the flag is false, the card's
        // visibility is never changed here.
        if(LPGExists) {
            cardGasSystem.setVisibility(View.VISIBLE);
            loadGasSystem(rootView);
            controlGasSystem(rootView);
        }
    }

    /**
     * Reads the measuring unit setting and switches the distance labels to miles when the stored
     * value is non-zero. The value from the last row returned is the one used.
     */
    public void getMeasuringUnitSetting(Context context) {
        DataHandler dataHandler = new DataHandler(context);
        try {
            dataHandler.open();
            Cursor fetchSetting = dataHandler.getSettingMeasuringUnits();
            int measuringUnits = 0;
            if(fetchSetting != null) {
                if(fetchSetting.getCount() != 0) {
                    if(fetchSetting.moveToFirst()) {
                        do {
                            // Each iteration overwrites the value, so only the final row counts.
                            measuringUnits = fetchSetting.getInt(fetchSetting.getColumnIndexOrThrow("ts_measuring_unit"));
                        } while(fetchSetting.moveToNext());
                    }
                }
                fetchSetting.close();
            }
            dataHandler.close();
            // The decision happens only after the handler is closed. Zero, or no rows at all,
            // leaves kilometers as it was.
            if(measuringUnits != 0) {
                kilometers = false;
            }
        } catch (Exception e) {
            // On any exception, such as a missing column, kilometers keeps its previous value,
            // which is true on a fresh instance.
            e.printStackTrace();
        }
    }
    /**
     * Chooses the currency string. A non-zero state uses the stored code, and a zero state uses
     * the symbol of the default locale's currency. Values come from the last row returned.
     */
    public void getCurrencySetting(Context context) {
        DataHandler dataHandler = new DataHandler(context);
        try {
            dataHandler.open();
            Cursor getCurrencySetting = dataHandler.getSettingCurrency();
            int currencyState = 0;
            String currencyCode = null;
            if(getCurrencySetting != null) {
                if(getCurrencySetting.getCount() != 0) {
                    if(getCurrencySetting.moveToFirst()) {
                        do {
                            // State and code are read from the same row, so the pair always
                            // describes one setting row.
                            currencyState = getCurrencySetting.getInt(getCurrencySetting.getColumnIndexOrThrow("ts_currency_state"));
                            currencyCode = getCurrencySetting.getString(getCurrencySetting.getColumnIndexOrThrow("ts_currency"));
                        } while(getCurrencySetting.moveToNext());
                    }
                }
                getCurrencySetting.close();
            }
            dataHandler.close();
            // When the state is non-zero but the stored code is null, the field is left unchanged
            // rather than falling back to the locale symbol.
            if(currencyState != 0) {
                if (currencyCode != null) {
                    currency = currencyCode;
                }
            }
            else {
                // Currency.getInstance(Locale) throws IllegalArgumentException when the locale's
                // country has no supported currency code. The catch below then leaves currency
                // null.
                currency = Currency.getInstance(Locale.getDefault()).getSymbol();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns the date that lies interval months after checkDate, both written in the current
     * locale's short date style. Callers pass the stored battery check date and the battery
     * interval.
     */
    public String calculateDate(String checkDate, int interval) {
        Locale locale;
        // From API 24 the first entry of the configured locale list is used. Older versions read
        // the single locale field of the configuration.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        }
        else {
            locale = getResources().getConfiguration().locale;
        }
        // Parsing and formatting share this one formatter, so the returned string has the same
        // shape as the input and can be parsed back with the same locale.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        Calendar calendar = Calendar.getInstance();
        try {
            // DateFormat.parse throws ParseException when the start of the text does not match the
            // style. The calendar then keeps the current time, so the result counts the interval
            // from now.
            calendar.setTime(dateFormat.parse(checkDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar.add rolls the year as needed and clamps the day to the target month's length.
        // For example, the 31st plus one month into a 30-day month lands on the 30th.
        calendar.add(Calendar.MONTH, interval);
        Date date = new Date(calendar.getTimeInMillis());
        // The formatted result is what loadBattery displays and then converts back to a calendar
        // for its overdue test.
        return dateFormat.format(date);
    }
}
