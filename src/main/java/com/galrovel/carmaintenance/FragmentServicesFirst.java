/*
 * Shows one card per maintenance item for the current car: oil, air filter, fuel filter, timing
 * belt, antifreeze and, for some engine types, spark plugs. The user can act on each card.
 * onCreateView reads the unit and currency settings, then calls each load method. A load method
 * opens a DataHandler, reads that item's rows for MainActivity.currentCar and writes the last
 * change and the computed next change into the card. When the next change is due, it recolours
 * that text and reveals the warning. Mileage items compare last change plus interval with
 * MainActivity.mileage, while antifreeze compares a computed date with the current date. Each
 * control method attaches a tap listener that offers add or edit, history, or mark as serviced,
 * and a confirmed mark as serviced calls the matching load method again.
 */
package com.galrovel.carmaintenance;

import android.content.Context;
import android.database.Cursor;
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

import java.util.Calendar;

//Service Fragment
public class FragmentServicesFirst extends Fragment
{
    /**
     * Unit preference, overwritten in onCreateView. True picks the kilometre placeholder and false
     * the mile placeholder for every mileage figure. The load methods only read it, so it must be
     * set before they run.
     */
    boolean kilometers = true;
    String currency = null;
    //Services variables
    int oldMileageOil, intervalOil;
    /**
     * Each pair is overwritten by its load method with the change mileage and interval parsed from
     * each row read. After a load that returns several rows, the pair holds the last row's values.
     * Before any row is read, the ints hold Java's default of 0.
     */
    int oldMileageAir, intervalAir;
    int oldMileageFuel, intervalFuel;
    int oldMileageTiming, intervalTiming;
    /**
     * Antifreeze is tracked by date rather than mileage, so only the interval number and the
     * stored date string are kept. oldDateAf stays null until loadAntifreeze reads a row.
     */
    int intervalAf;
    String oldDateAf = null;
    int oldMileageSparks, intervalSparks;

    /**
     * Layout inflated in onCreateView. The load and control methods take a parameter of the same
     * name, which shadows this field inside them.
     */
    View rootView;

    /**
     * Inflates the layout, reads the settings, fills every card and then wires the tap listeners.
     * The settings must be read first because every load method reads kilometers while formatting
     * its text.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.navigation_fragment_services, container,false);
        Context context = rootView.getContext();

        //Fetch user preferences
        currency = new AppUtilities().getCurrencySetting(context);
        kilometers = new AppUtilities().getMeasuringUnitSetting(context);


        // Runs before the other loads so that the spark plug card is shown, filled and given a
        // listener only for engine types 0, 1 and 2. For any other type, this call neither loads
        // the card nor attaches a listener.
        controlSparksCard(rootView); //ControlSparksCard() will first check the engine type of the car
        // Each load reads the database once and sets the texts, colours and warning visibility of
        // one card. The same methods are called again after their item is marked as serviced.
        loadOil(rootView);
        loadAirFilter(rootView);
        loadFuelFilter(rootView);
        loadTimingBelt(rootView);
        loadAntifreeze(rootView);

        // The listeners only run later, on a tap, so they can be attached after the cards are
        // filled. None of them reads the service fields.
        controlOil(rootView);
        controlAirFilter(rootView);
        controlFuelFilter(rootView);
        controlTimingBelt(rootView);
        controlAntifreeze(rootView);
        
        return rootView;
    }

    /**
     * Fills the oil card. Example: a row with oil_change_km 50000 and oil_interval 10000 shows
     * 50000 as the last change and 60000 as the next. If MainActivity.mileage is 60000 or more,
     * the next value turns orange and the warning appears. An interval of 0 shows the not
     * available text instead of a next value.
     */
    public void loadOil(View rootView)
    {
        TextView textLastOil = rootView.findViewById(R.id.text_last_change_oil_km);
        TextView textNextOil = rootView.findViewById(R.id.text_next_change_oil_km);
        TextView textWarningOil = rootView.findViewById(R.id.text_warning_service_oil);

        Context context = rootView.getContext();

        ImageView oilImage = rootView.findViewById(R.id.serviceOilIcon);

        // The icon variant follows the theme flag in MainActivity. It is set again on every call,
        // including reloads after marking as serviced.
        if (MainActivity.whiteTheme)
            oilImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_oil_white));
        else
            oilImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_oil));

        // Shown instead of a next-change figure when the stored interval is the text 0.
        String oilNotavailmsg = getResources().getString(R.string.not_available);

        DataHandler oildb = new DataHandler(context);
        oildb.open();
        // Returns rows for the current car only. The two boolean flags are the same fixed values
        // passed by every load method in this class.
        Cursor allOil = oildb.populateOilDialog(true, false, MainActivity.currentCar);
        if (allOil != null)
        {
            // A cursor with no rows leaves the card texts as the layout or a previous load set
            // them. The cursor is still closed below.
            if (allOil.getCount() != 0) //If there are any service entries
            {
                if (allOil.moveToFirst())
                {
                    // Every row overwrites the same views and fields, so when several rows come
                    // back, the last row read is what stays on screen.
                    do
                    {
                        //Get last oil change mileage and next change interval
                        String oilLastChangeKm = allOil.getString(allOil.getColumnIndexOrThrow("oil_change_km"));
                        String oilChangeInterval = allOil.getString(allOil.getColumnIndexOrThrow("oil_interval"));
                        // parseInt throws NumberFormatException for text that is not a plain whole
                        // number. The exception propagates out of this method and, on first
                        // display, out of onCreateView.
                        oldMileageOil = Integer.parseInt(oilLastChangeKm);
                        intervalOil = Integer.parseInt(oilChangeInterval);

                        if (kilometers) //Depending on measurement unit display miles or kilometers
                            textLastOil.setText(getResources().getString(R.string.placeholder_kilometers_short, oilLastChangeKm));
                        else
                            textLastOil.setText(getResources().getString(R.string.placeholder_miles_short, oilLastChangeKm));

                        // matches tests the whole string against the pattern, so only the exact
                        // text 0 takes this branch. Text such as 00 parses to 0, goes to the else
                        // branch and shows a next change equal to the last change.
                        if (oilChangeInterval.matches("0")) {
                            textNextOil.setText(oilNotavailmsg);

                            // In the white theme the colour is not touched here. The text keeps
                            // whatever colour the layout or an earlier load gave it.
                            if (!MainActivity.whiteTheme)
                                textNextOil.setTextColor(getResources().getColor(R.color.colorTextDefault));

                            textWarningOil.setVisibility(View.GONE);
                        } else //If interval is more than 0 (last changed + interval = next change...)
                            {
                            // Example: 50000 + 10000 gives 60000. The sum is plain int arithmetic,
                            // so a total above Integer.MAX_VALUE wraps to a negative number, which
                            // then compares as already reached.
                            int result = Integer.parseInt(oilLastChangeKm) + Integer.parseInt(oilChangeInterval);

                            if (kilometers)
                                textNextOil.setText(getResources().getString(R.string.placeholder_kilometers_short, String.valueOf(result)));
                            else
                                textNextOil.setText(getResources().getString(R.string.placeholder_miles_short, String.valueOf(result)));

                            // Equality counts as due. With an odometer of exactly 60000 and a next
                            // change of 60000, the warning shows.
                            if (result <= MainActivity.mileage) //If next change is not after current mileage
                            {
                                // In the dark theme only the next-change text is recoloured and
                                // the warning keeps its layout colour. In the white theme both
                                // turn orange.
                                if (!MainActivity.whiteTheme) {
                                    textNextOil.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
                                } else {
                                    textNextOil.setTextColor(getResources().getColor(R.color.colorOrange));
                                    textWarningOil.setTextColor(getResources().getColor(R.color.colorOrange));
                                }

                                textWarningOil.setVisibility(View.VISIBLE);
                            } else {
                                // Resetting the colour here means a card that was overdue before a
                                // reload returns to its normal colour once the new row is no
                                // longer due.
                                if (!MainActivity.whiteTheme) {
                                    textNextOil.setTextColor(getResources().getColor(R.color.colorTextDefault));
                                } else {
                                    textNextOil.setTextColor(getResources().getColor(R.color.colorComboOne));
                                }

                                textWarningOil.setVisibility(View.GONE);
                            }
                        }
                    } while (allOil.moveToNext());
                }
            }
            // Closed only inside the null check, since a null cursor has nothing to close. The
            // DataHandler below is closed in both cases.
            allOil.close();
        }
        oildb.close();
    }

    /**
     * Attaches a tap listener to the oil card that opens a list dialog built from
     * R.array.service_options. The index of the chosen item selects the action, and any index
     * other than 0 to 2 does nothing.
     */
    public void controlOil(View rootView)
    {
        CardView oilCard = rootView.findViewById(R.id.card_service_oil);
        oilCard.setOnClickListener(view1 ->
        {
            // The context is taken at tap time from the view captured by the lambda, not from the
            // fragment.
            Context context = rootView.getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.options));
            builder.setItems(R.array.service_options, (dialog, which) ->
            {
                switch (which)
                {
                    case 0: //Add/Edit
                        // getActivity returns null once the fragment is detached from its
                        // activity. In that case the chosen option silently does nothing.
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions oilFunctions = new ServiceFunctions();
                            // Passes the fixed values false and 0. Every card's add or edit call
                            // in this class uses these same values.
                            oilFunctions.addEditNewOilService(context, fragmentManager, false, 0);
                        }
                        break;
                    case 1: //View History
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions oilFunctions = new ServiceFunctions();
                            // The tapped card view is passed along with the fragment manager,
                            // presumably so the history display can anchor messages on it.
                            oilFunctions.showServiceHistoryOil(context, view1, fragmentManager);
                        }
                        break;
                    case 2: //Mark as Serviced
                        // This branch has no activity check because it needs only the context and
                        // the tapped view.
                        AlertDialog.Builder confirmAction = new AlertDialog.Builder(context);
                        confirmAction.setMessage(context.getResources().getString(R.string.are_you_sure))
                                .setPositiveButton(context.getResources().getString(android.R.string.yes), (dialog1, which1) ->
                                {
                                    ServiceFunctions markServiceOilAsDone = new ServiceFunctions();
                                    markServiceOilAsDone.markAsServicedOil(context, view1);
                                    // Runs after markAsServicedOil returns and reloads only the
                                    // oil card, so the new row's values and warning state appear
                                    // without rebuilding the fragment.
                                    loadOil(rootView);
                                }).setNegativeButton(context.getResources().getString(android.R.string.cancel), (dialog12, which12) ->
                                {
                                    // Cancel writes nothing and only reports back through a short
                                    // Snackbar anchored on the tapped card.
                                    Snackbar.make(view1, R.string.message_action_cancelled, Snackbar.LENGTH_SHORT).show();
                                });
                        AlertDialog alert = confirmAction.create();
                        alert.show();
                        break;
                }
            });
            builder.create().show();
        });
    }

    /**
     * Fills the air filter card in the same way as loadOil, using the air_change_km and
     * air_interval columns. Example: a last change at 30000 with an interval of 15000 gives 45000.
     * At a mileage of 44999 the card stays in its normal colour, and at 45000 the warning appears.
     */
    public void loadAirFilter(View rootView)
    {
        TextView textLastAir = rootView.findViewById(R.id.text_last_change_air_km);
        TextView textNextAir = rootView.findViewById(R.id.text_next_change_air_km);
        TextView textWarningAir = rootView.findViewById(R.id.text_warning_service_air);
        Context context = rootView.getContext();

        ImageView filterImage = rootView.findViewById(R.id.serviceImageAir);

        if (MainActivity.whiteTheme)
            filterImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_air_white));
        else
            filterImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_air));

        // Used only when the stored interval is the text 0.
        String notavailmsg = getResources().getString(R.string.not_available);

        DataHandler airdb = new DataHandler(context);
        airdb.open();
        // Rows for MainActivity.currentCar, read with the same fixed flags as the other cards.
        Cursor allAir = airdb.populateAirDialog(true, false, MainActivity.currentCar);
        if (allAir != null)
        {
            if (allAir.getCount() != 0) //If there are any air filter entries
            {
                // moveToFirst returns false only when there is no row, so after the count check
                // this guard adds only a second test for emptiness.
                if (allAir.moveToFirst())
                {
                    do
                    {
                        //Get last air change km and interval, etc.
                        String lastAirKm = allAir.getString(allAir.getColumnIndexOrThrow("air_change_km"));
                        String lastAirInterval = allAir.getString(allAir.getColumnIndexOrThrow("air_interval"));
                        // parseInt throws NumberFormatException on text that is not a plain whole
                        // number, ending the load with that exception.
                        oldMileageAir = Integer.parseInt(lastAirKm);
                        intervalAir = Integer.parseInt(lastAirInterval);

                        if (kilometers)
                            textLastAir.setText(getResources().getString(R.string.placeholder_kilometers_short, lastAirKm));
                        else
                            textLastAir.setText(getResources().getString(R.string.placeholder_miles_short, lastAirKm));


                        // Only the exact string 0 counts as no interval, because matches tests the
                        // whole string.
                        if (lastAirInterval.matches("0")) {
                            textNextAir.setText(notavailmsg);

                            if (!MainActivity.whiteTheme)
                                textNextAir.setTextColor(getResources().getColor(R.color.colorTextDefault));

                            textWarningAir.setVisibility(View.GONE);
                        } else //If interval is available
                        {
                            //Display next air filter change km
                            int result = Integer.parseInt(lastAirKm) + Integer.parseInt(lastAirInterval);

                            // The next value is formatted with the same unit placeholder as the
                            // last change, so both figures always share a unit.
                            if (kilometers)
                                textNextAir.setText(getResources().getString(R.string.placeholder_kilometers_short, String.valueOf(result)));
                            else
                                textNextAir.setText(getResources().getString(R.string.placeholder_miles_short, String.valueOf(result)));

                            // The comparison includes equality, so reaching the exact next-change
                            // figure already counts as due.
                            if (result <= MainActivity.mileage) //If current mileage has reached the next air km change
                            {
                                // In the dark theme only the next-change text becomes light
                                // orange. In the white theme both that text and the warning become
                                // orange.
                                if (!MainActivity.whiteTheme) {
                                    textNextAir.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
                                } else {
                                    textNextAir.setTextColor(getResources().getColor(R.color.colorOrange));
                                    textWarningAir.setTextColor(getResources().getColor(R.color.colorOrange));
                                }

                                textWarningAir.setVisibility(View.VISIBLE);
                            } else {
                                // The normal colour is restored explicitly so that a reload after
                                // servicing clears an earlier orange state.
                                if (!MainActivity.whiteTheme) {
                                    textNextAir.setTextColor(getResources().getColor(R.color.colorTextDefault));
                                } else {
                                    textNextAir.setTextColor(getResources().getColor(R.color.colorComboOne));
                                }

                                textWarningAir.setVisibility(View.GONE);
                            }
                        }
                    } while (allAir.moveToNext());
                }
            }
            // The cursor is closed only when one was returned. The DataHandler is closed
            // afterwards in every case.
            allAir.close();
        }
        airdb.close();
    }

    /**
     * Wires the air filter card to the same three-item options dialog as the oil card, calling the
     * air filter methods of ServiceFunctions. A confirmed mark as serviced reloads only this card.
     */
    public void controlAirFilter(View rootView)
    {
        CardView airFilterCard = rootView.findViewById(R.id.card_service_air_filter);
        airFilterCard.setOnClickListener(view12 ->
        {
            Context context = rootView.getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.options));
            builder.setItems(R.array.service_options, (dialog, which) ->
            {
                switch (which)
                {
                    case 0: //Add/Edit
                        // Add or edit is skipped when the fragment has no activity, because the
                        // fragment manager comes from it.
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions airFunctions = new ServiceFunctions();
                            airFunctions.addEditNewAirFilterService(context, fragmentManager, false, 0);
                        }
                        break;
                    case 1: //View History
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions airFunctions = new ServiceFunctions();
                            airFunctions.showServiceHistoryAirFilter(context, view12, fragmentManager);
                        }
                        break;
                    case 2: //Mark as Serviced
                        AlertDialog.Builder confirmAction = new AlertDialog.Builder(context);
                        confirmAction.setMessage(context.getResources().getString(R.string.are_you_sure))
                                .setPositiveButton(context.getResources().getString(android.R.string.yes), (dialog12, which1) ->
                                {
                                    ServiceFunctions markServiceAirAsDone = new ServiceFunctions();
                                    // The mark is written first, and the reload that follows reads
                                    // it back from the database.
                                    markServiceAirAsDone.markAsServicedAirFilter(context, view12);
                                    loadAirFilter(rootView);
                                }).setNegativeButton(context.getResources().getString(android.R.string.cancel), (dialog1, which12) ->
                        {
                            // Cancelling only shows a short Snackbar on the tapped card.
                            Snackbar.make(view12, R.string.message_action_cancelled, Snackbar.LENGTH_SHORT).show();
                        });
                        AlertDialog alert = confirmAction.create();
                        alert.show();
                        break;
                }
            });
            builder.create().show();
        });
    }
    
    /**
     * Fills the fuel filter card from the fuel_filter_change_km and fuel_filter_interval columns,
     * following the same steps as loadOil. Example: 20000 + 40000 gives a next change of 60000,
     * which shows as due at a mileage of 60000 or more.
     */
    public void loadFuelFilter(View rootView)
    {
        TextView textLastFuel = rootView.findViewById(R.id.text_last_change_fuel_km);
        TextView textNextFuel = rootView.findViewById(R.id.text_next_change_fuel_km);
        TextView textWarningFuel = rootView.findViewById(R.id.text_warning_service_fuel);
        Context context = rootView.getContext();

        ImageView fuelImage = rootView.findViewById(R.id.serviceImageFuel);

        if (MainActivity.whiteTheme)
            fuelImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_fuel_white));
        else
            fuelImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_fuel));

        // Shown instead of a next-change figure when the interval text is exactly 0.
        String notAvailable = getResources().getString(R.string.not_available);

        DataHandler fueldb = new DataHandler(context);
        fueldb.open();
        // Rows for the current car only, with the fixed flags every load method uses.
        Cursor allFuel = fueldb.populateFuelDialog(true, false, MainActivity.currentCar);
        if (allFuel != null)
        {
            if (allFuel.getCount() != 0) //If there are any fuel entries
            {
                // Guarded by the count check above, so an empty result skips straight to closing.
                if (allFuel.moveToFirst())
                {
                    do
                    {
                        //Get last change km and available interval
                        String lastFuelKm = allFuel.getString(allFuel.getColumnIndexOrThrow("fuel_filter_change_km"));
                        String fuelInterval = allFuel.getString(allFuel.getColumnIndexOrThrow("fuel_filter_interval"));
                        oldMileageFuel = Integer.parseInt(lastFuelKm);
                        // Both values are kept in fields as well as shown. With several rows, the
                        // fields end up holding the last row's numbers.
                        intervalFuel = Integer.parseInt(fuelInterval);

                        if (kilometers)
                            textLastFuel.setText(getResources().getString(R.string.placeholder_kilometers_short, lastFuelKm));
                        else
                            textLastFuel.setText(getResources().getString(R.string.placeholder_miles_short, lastFuelKm));

                        // A 0 interval hides the warning, so a card that was overdue before a
                        // reload loses the warning once the interval is cleared.
                        if (fuelInterval.matches("0")) {
                            textNextFuel.setText(notAvailable);

                            if (!MainActivity.whiteTheme)
                                textNextFuel.setTextColor(getResources().getColor(R.color.colorTextDefault));

                            textWarningFuel.setVisibility(View.GONE);
                        } else //If interval available, add last change km + interval to display the next change km
                        {
                            // The int sum wraps past Integer.MAX_VALUE, giving a negative next
                            // change that compares as already reached.
                            int result = Integer.parseInt(lastFuelKm) + Integer.parseInt(fuelInterval);

                            if (kilometers)
                                textNextFuel.setText(getResources().getString(R.string.placeholder_kilometers_short, String.valueOf(result)));
                            else
                                textNextFuel.setText(getResources().getString(R.string.placeholder_miles_short, String.valueOf(result)));

                            // Uses MainActivity.mileage as the current odometer reading, in
                            // whichever unit the stored values use.
                            if (result <= MainActivity.mileage) //If current mileage has reached the next change
                            {
                                if (!MainActivity.whiteTheme) {
                                    textNextFuel.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
                                } else {
                                    textNextFuel.setTextColor(getResources().getColor(R.color.colorOrange));
                                    textWarningFuel.setTextColor(getResources().getColor(R.color.colorOrange));
                                }

                                textWarningFuel.setVisibility(View.VISIBLE);
                            } else {
                                if (!MainActivity.whiteTheme) {
                                    // Resets the colour to normal for the not-yet-due case. The
                                    // white and dark themes use different colours.
                                    textNextFuel.setTextColor(getResources().getColor(R.color.colorTextDefault));
                                } else {
                                    textNextFuel.setTextColor(getResources().getColor(R.color.colorComboOne));
                                }

                                textWarningFuel.setVisibility(View.GONE);
                            }
                        }
                    } while (allFuel.moveToNext());
                }
            }
            // Only a non-null cursor is closed here, and the DataHandler is closed next whatever
            // the query returned.
            allFuel.close();
        }
        fueldb.close();
    }

    /**
     * Attaches the options dialog to the fuel filter card. Index 0 adds or edits, index 1 shows
     * history and index 2 asks for confirmation before marking as serviced.
     */
    public void controlFuelFilter(View rootView)
    {
        CardView fuelCard = rootView.findViewById(R.id.card_service_fuel_filter);
        fuelCard.setOnClickListener(view13 ->
        {
            Context context = rootView.getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.options));
            builder.setItems(R.array.service_options, (dialog, which) -> {
                switch (which) {
                    case 0: //Add/Edit
                        // The option is ignored when getActivity is null, since the fragment
                        // manager comes from the activity.
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions fuelFunctions = new ServiceFunctions();
                            fuelFunctions.addEditNewFuelFilterService(context, fragmentManager, false, 0);
                        }
                        break;
                    case 1: //View History
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions fuelFunctions = new ServiceFunctions();
                            fuelFunctions.showServiceHistoryFuelFilter(context, view13, fragmentManager);
                        }
                        break;
                    case 2: //Mark as Serviced
                        AlertDialog.Builder confirmAction = new AlertDialog.Builder(context);
                        confirmAction.setMessage(context.getResources().getString(R.string.are_you_sure))
                                .setPositiveButton(context.getResources().getString(android.R.string.yes), (dialog1, which1) -> {
                                    ServiceFunctions markServiceFuelAsDone = new ServiceFunctions();
                                    markServiceFuelAsDone.markAsServicedFuelFilter(context, view13);
                                    // Refreshes only the fuel filter card after the mark is
                                    // written, leaving the other cards as they were.
                                    loadFuelFilter(rootView);
                                }).setNegativeButton(context.getResources().getString(android.R.string.cancel), (dialog12, which12) ->
                        {
                            // Cancellation only produces a short Snackbar on the tapped card.
                            Snackbar.make(view13, R.string.message_action_cancelled, Snackbar.LENGTH_SHORT).show();
                        });
                        AlertDialog alert = confirmAction.create();
                        alert.show();
                        break;
                }
            });
            builder.create().show();
        });
    }
    
    /**
     * Fills the timing belt card from the timing_change_km and timing_interval columns, following
     * the same steps as loadOil. Example: 0 + 100000 gives a next change of 100000, which is due
     * once MainActivity.mileage reaches 100000.
     */
    public void loadTimingBelt(View rootView)
    {
        TextView textLastTiming = rootView.findViewById(R.id.text_last_change_timing_km);
        TextView textNextTiming = rootView.findViewById(R.id.text_next_change_timing_km);
        TextView textWarningTiming = rootView.findViewById(R.id.text_warning_service_timing);
        Context context = rootView.getContext();

        ImageView timingImage = rootView.findViewById(R.id.serviceImageTiming);

        if (MainActivity.whiteTheme)
            timingImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_timing_belt_white));
        else
            timingImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_timing_belt));

        // Shown in place of the next change when the interval text is exactly 0.
        String notAvail = getResources().getString(R.string.not_available);

        DataHandler timingdb = new DataHandler(context);
        timingdb.open();
        // Rows for MainActivity.currentCar, read with the same fixed flags as the other cards.
        Cursor allTiming = timingdb.populateTimingDialog(true, false, MainActivity.currentCar);
        if (allTiming != null) {
            // With zero rows nothing is written to the card. The cursor is still closed below.
            if (allTiming.getCount() != 0)
            {
                if (allTiming.moveToFirst())
                {
                    do
                    {
                        String lastTiming = allTiming.getString(allTiming.getColumnIndexOrThrow("timing_change_km"));
                        String interTiming = allTiming.getString(allTiming.getColumnIndexOrThrow("timing_interval"));
                        // parseInt throws NumberFormatException on text that is not a plain whole
                        // number, and the exception ends this load.
                        oldMileageTiming = Integer.parseInt(lastTiming);
                        intervalTiming = Integer.parseInt(interTiming);

                        if (kilometers)
                            textLastTiming.setText(getResources().getString(R.string.placeholder_kilometers_short, lastTiming));
                        else
                            textLastTiming.setText(getResources().getString(R.string.placeholder_miles_short, lastTiming));

                        // The string test means 00 is treated as a real interval of zero, so the
                        // next change equals the last change.
                        if (interTiming.matches("0")) {
                            textNextTiming.setText(notAvail);

                            if (!MainActivity.whiteTheme)
                                textNextTiming.setTextColor(getResources().getColor(R.color.colorTextDefault));

                            textWarningTiming.setVisibility(View.GONE);
                        } else {
                            // Example: 120000 + 60000 gives 180000. int overflow past
                            // Integer.MAX_VALUE wraps negative and then counts as due.
                            int result = Integer.parseInt(lastTiming) + Integer.parseInt(interTiming);

                            if (kilometers)
                                textNextTiming.setText(getResources().getString(R.string.placeholder_kilometers_short, String.valueOf(result)));
                            else
                                textNextTiming.setText(getResources().getString(R.string.placeholder_miles_short, String.valueOf(result)));

                            // Less than or equal, so reaching the exact figure already raises the
                            // warning.
                            if (result <= MainActivity.mileage) {
                                if (!MainActivity.whiteTheme)
                                    textNextTiming.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
                                else {
                                    textNextTiming.setTextColor(getResources().getColor(R.color.colorOrange));
                                    textWarningTiming.setTextColor(getResources().getColor(R.color.colorOrange));
                                }

                                textWarningTiming.setVisibility(View.VISIBLE);
                            } else {
                                // The normal colour depends on the theme, and it is set explicitly
                                // so that an earlier orange state is cleared.
                                if (!MainActivity.whiteTheme)
                                    textNextTiming.setTextColor(getResources().getColor(R.color.colorTextDefault));
                                else {
                                    textNextTiming.setTextColor(getResources().getColor(R.color.colorComboOne));
                                }

                                textWarningTiming.setVisibility(View.GONE);
                            }
                        }
                    } while (allTiming.moveToNext());
                }
            }
            // The cursor is closed inside the null check, and the DataHandler is closed after it
            // in every case.
            allTiming.close();
        }
        timingdb.close();
    }

    /**
     * Attaches the options dialog to the timing belt card, calling the timing belt methods of
     * ServiceFunctions. A confirmed mark as serviced reloads only this card.
     */
    public void controlTimingBelt(View rootView)
    {
        CardView timingCard = rootView.findViewById(R.id.card_service_timing_belt);
        timingCard.setOnClickListener(view14 ->
        {
            Context context = rootView.getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.options));
            builder.setItems(R.array.service_options, (dialog, which) ->
            {
                switch (which)
                {
                    case 0: //Add/Edit
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions timingFunctions = new ServiceFunctions();
                            // Add or edit with the same fixed false and 0 as the other cards, run
                            // only while the fragment has an activity.
                            timingFunctions.addEditNewTimingBeltService(context, fragmentManager, false, 0);
                        }
                        break;
                    case 1: //View History
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions timingFunctions = new ServiceFunctions();
                            timingFunctions.showServiceHistoryTimingBelt(context, view14, fragmentManager);
                        }
                        break;
                    case 2: //Mark as Serviced
                        AlertDialog.Builder confirmAction = new AlertDialog.Builder(context);
                        confirmAction.setMessage(context.getResources().getString(R.string.are_you_sure))
                                .setPositiveButton(context.getResources().getString(android.R.string.yes), (dialog1, which1) ->
                                {
                                    ServiceFunctions markServiceTimingAsDone = new ServiceFunctions();
                                    markServiceTimingAsDone.markAsServicedTimingBelt(context, view14);
                                    // Runs after markAsServicedTimingBelt, so the reload picks up
                                    // the row it wrote.
                                    loadTimingBelt(rootView);
                                }).setNegativeButton(context.getResources().getString(android.R.string.cancel), (dialog12, which12) ->
                        {
                            // Cancelling only shows a short Snackbar on the tapped card.
                            Snackbar.make(view14, R.string.message_action_cancelled, Snackbar.LENGTH_SHORT).show();
                        });
                        AlertDialog alert = confirmAction.create();
                        alert.show();
                        break;
                }
            });
            builder.create().show();
        });
    }
    
    /**
     * Fills the antifreeze card, which is date based rather than mileage based. The last change
     * date is shown as stored. When the interval is not zero, ServiceFunctions.calculateDate turns
     * the date and interval into the next change date, and that date is compared with the device's
     * current date and time. An interval of 0 shows the not available text and hides the warning.
     */
    public void loadAntifreeze(View rootView)
    {
        TextView textLastAf = rootView.findViewById(R.id.text_last_change_af_date);
        TextView textNextAf = rootView.findViewById(R.id.text_next_change_af_date);
        TextView textWarningAf = rootView.findViewById(R.id.text_warning_service_af);
        Context context = rootView.getContext();

        ImageView antifreezeImage = rootView.findViewById(R.id.serviceImageAntifreeze);

        if (MainActivity.whiteTheme)
            antifreezeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_antifreeze_white));
        else
            antifreezeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_antifreeze));

        // Shown instead of a next date when the interval is 0.
        String naAvailMsg = getResources().getString(R.string.not_available);

        DataHandler db = new DataHandler(context);
        db.open();
        // Rows for the current car only, read with the same fixed flags as the mileage cards.
        Cursor allAf = db.populateAntifreezeDialog(true, false, MainActivity.currentCar);
        if (allAf != null)
        {
            if (allAf.getCount() != 0)
            {
                if (allAf.moveToFirst())
                {
                    do {
                        // The stored date string goes to the card unchanged, with no unit
                        // placeholder, and is also kept in oldDateAf.
                        String dateAf = allAf.getString(allAf.getColumnIndexOrThrow("antifreeze_change_date"));
                        textLastAf.setText(dateAf);
                        oldDateAf = dateAf;

                        // getInt reads the interval as a number, so the zero test below is numeric
                        // rather than the string match used by the mileage cards.
                        int interAf = allAf.getInt(allAf.getColumnIndexOrThrow("antifreeze_interval"));
                        intervalAf = interAf;

                        // Zero means no interval is set, so no next date is computed and no
                        // warning is shown.
                        if (interAf == 0)
                        {
                            textNextAf.setText(naAvailMsg);

                            if (!MainActivity.whiteTheme)
                                textNextAf.setTextColor(getResources().getColor(R.color.colorTextDefault));

                            textWarningAf.setVisibility(View.GONE);
                        }
                        else
                        {
                            //The antifreeze interval is date based, so the next change date is calculated from the last date
                            String nextAfDate = new ServiceFunctions().calculateDate(context, dateAf, interAf);
                            // The string returned by calculateDate is parsed back into a Calendar
                            // only for the comparison. The string itself is what is displayed.
                            Calendar nextCal = new AppUtilities().convertToCal(nextAfDate, context);
                            // The current date and time on the device at the moment of loading.
                            Calendar currentCal = Calendar.getInstance();

                            //If current date is after the next change date, then it is overdue
                            if ( currentCal.after(nextCal))
                            {
                                // Reached only when the current moment is strictly later than the
                                // computed next change, since after excludes equality.
                                if (!MainActivity.whiteTheme)
                                    textNextAf.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
                                else {
                                    textNextAf.setTextColor(getResources().getColor(R.color.colorOrange));
                                    textWarningAf.setTextColor(getResources().getColor(R.color.colorOrange));
                                }

                                textWarningAf.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                // Not overdue, so the warning is hidden and the normal colour for
                                // the theme is restored.
                                textWarningAf.setVisibility(View.GONE);

                                if (!MainActivity.whiteTheme)
                                    textNextAf.setTextColor(getResources().getColor(R.color.colorTextDefault));
                                else
                                    textNextAf.setTextColor(getResources().getColor(R.color.colorComboOne));
                            }

                            // Set after the colour in both branches. Here the next date is the
                            // string from calculateDate, not a sum.
                            textNextAf.setText(nextAfDate);
                        }
                    } while (allAf.moveToNext());
                }
            }
            // The cursor is closed only when the query returned one. The DataHandler is closed
            // next in every case.
            allAf.close();
        }
        db.close();
    }

    /**
     * Attaches the options dialog to the antifreeze card, calling the antifreeze methods of
     * ServiceFunctions. A confirmed mark as serviced reloads only this card.
     */
    public void controlAntifreeze(View rootView)
    {
        CardView afCard = rootView.findViewById(R.id.card_service_antifreeze);
        afCard.setOnClickListener(view15 ->
        {
            Context context = rootView.getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.options));
            builder.setItems(R.array.service_options, (dialog, which) -> {
                switch (which) {
                    case 0: //Add/Edit
                        // Skipped when getActivity is null, because the fragment manager comes
                        // from the activity.
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions afFunctions = new ServiceFunctions();
                            afFunctions.addEditNewAntifreezeService(context, fragmentManager, false, 0);
                        }
                        break;
                    case 1: //View History
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions afFunctions = new ServiceFunctions();
                            afFunctions.showServiceHistoryAntifreeze(context, view15, fragmentManager);
                        }
                        break;
                    case 2: //Mark as Serviced
                        AlertDialog.Builder confirmAction = new AlertDialog.Builder(context);
                        confirmAction.setMessage(context.getResources().getString(R.string.are_you_sure))
                                .setPositiveButton(context.getResources().getString(android.R.string.yes), (dialog1, which1) -> {
                                    ServiceFunctions markServiceAfAsDone = new ServiceFunctions();
                                    markServiceAfAsDone.markAsServicedAntifreeze(context, view15);
                                    // The reload recomputes the next date and the overdue state
                                    // from the row just written.
                                    loadAntifreeze(rootView);
                                }).setNegativeButton(context.getResources().getString(android.R.string.cancel), (dialog12, which12) ->
                        {
                            // Cancelling only shows a short Snackbar anchored on the tapped card.
                            Snackbar.make(view15, R.string.message_action_cancelled, Snackbar.LENGTH_SHORT).show();
                        });
                        AlertDialog alert = confirmAction.create();
                        alert.show();
                        break;
                }
            });
            builder.create().show();
        });
    }

    /**
     * Decides from the engine type of the current car whether the spark plug card appears. Types
     * 0, 1 and 2 make it visible, fill it and attach its listener. Any other value leaves the
     * card's visibility as the layout set it and skips both calls, so the card then has no tap
     * listener.
     */
    public void controlSparksCard(View rootView)
    {
        Context context = rootView.getContext();
        CardView sparksCard = rootView.findViewById(R.id.card_service_spark_plugs);
        
        boolean proceed = false;
        //Depending on the engine type, the Spark plugs card is displayed or not
        int carType = new AppUtilities().getEngineType(context, MainActivity.currentCar);
        
        // Three separate checks with the same outcome. Together they accept exactly the values 0,
        // 1 and 2.
        if (carType == 0)
            proceed = true;
        else if (carType == 1)
            proceed = true;
        else if (carType == 2)
            proceed = true;

        if (proceed) { //If any of the above return true, then card should be displayed and logic implemented
            // Made visible explicitly before it is filled, so its texts are set on a shown card.
            sparksCard.setVisibility(View.VISIBLE);

            // Loading and listener setup happen only here, which is why onCreateView does not call
            // these two methods directly.
            loadSparkPlugs(rootView);
            controlSparks(rootView);
        }
    }

    /**
     * Fills the spark plug card from the spark_plugs_change_km and spark_plugs_interval columns,
     * following the same steps as loadOil. Example: 30000 + 30000 gives 60000, which is due at a
     * mileage of 60000 or more. It is called only by controlSparksCard and after the card is
     * marked as serviced.
     */
    public void loadSparkPlugs(View rootView)
    {
        TextView textLastSparks = rootView.findViewById(R.id.text_last_change_sparks_km);
        TextView textNextSparks = rootView.findViewById(R.id.text_next_change_sparks_km);
        TextView textWarningSparks = rootView.findViewById(R.id.text_warning_service_sparks);
        Context context = rootView.getContext();

        ImageView sparksImage = rootView.findViewById(R.id.serviceImageSparks);

        if (MainActivity.whiteTheme)
            sparksImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sparkplugs_white));
        else
            sparksImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_sparkplugs));

        // Shown instead of a next-change figure when the interval text is exactly 0.
        String notAvailable = getResources().getString(R.string.not_available);

        DataHandler sparkdb = new DataHandler(context);
        sparkdb.open();
        // Rows for MainActivity.currentCar, read with the same fixed flags as the other cards.
        Cursor allSpark = sparkdb.populateSparksDialog(true, false, MainActivity.currentCar);
        if (allSpark != null)
        {
            if (allSpark.getCount() != 0)
            {
                if (allSpark.moveToFirst())
                {
                    do {
                        String lastSparks = allSpark.getString(allSpark.getColumnIndexOrThrow("spark_plugs_change_km"));
                        String interSparks = allSpark.getString(allSpark.getColumnIndexOrThrow("spark_plugs_interval"));
                        oldMileageSparks = Integer.parseInt(lastSparks);
                        // parseInt throws NumberFormatException on text that is not a plain whole
                        // number. With several rows, these fields keep the last row's values.
                        intervalSparks = Integer.parseInt(interSparks);

                        if (kilometers)
                            textLastSparks.setText(getResources().getString(R.string.placeholder_kilometers_short, lastSparks));
                        else
                            textLastSparks.setText(getResources().getString(R.string.placeholder_miles_short, lastSparks));

                        // Only the exact string 0 takes this branch, because matches tests the
                        // whole string.
                        if (interSparks.matches("0")) {
                            textNextSparks.setText(notAvailable);

                            if (!MainActivity.whiteTheme)
                                textNextSparks.setTextColor(getResources().getColor(R.color.colorTextDefault));

                            textWarningSparks.setVisibility(View.GONE);
                        } else {
                            // A plain int sum, so a total above Integer.MAX_VALUE wraps to a
                            // negative value that compares as reached.
                            int result = Integer.parseInt(lastSparks) + Integer.parseInt(interSparks);

                            if (kilometers)
                                textNextSparks.setText(getResources().getString(R.string.placeholder_kilometers_short, String.valueOf(result)));
                            else
                                textNextSparks.setText(getResources().getString(R.string.placeholder_miles_short, String.valueOf(result)));

                            // Equality counts as due, so the warning shows once the odometer
                            // reaches the exact next-change figure.
                            if (result <= MainActivity.mileage) {

                                if (!MainActivity.whiteTheme)
                                    textNextSparks.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
                                else {
                                    textNextSparks.setTextColor(getResources().getColor(R.color.colorOrange));
                                    textWarningSparks.setTextColor(getResources().getColor(R.color.colorOrange));
                                }

                                textWarningSparks.setVisibility(View.VISIBLE);
                            } else {
                                // The normal colour is restored for the theme so that a reload
                                // clears an earlier orange state.
                                if (!MainActivity.whiteTheme)
                                    textNextSparks.setTextColor(getResources().getColor(R.color.colorTextDefault));
                                else {
                                    textNextSparks.setTextColor(getResources().getColor(R.color.colorComboOne));
                                }

                                textWarningSparks.setVisibility(View.GONE);
                            }
                        }
                    } while (allSpark.moveToNext());
                }
            }
            // Closed only when a cursor was returned. The DataHandler is closed afterwards in
            // every case.
            allSpark.close();
        }
        sparkdb.close();
    }

    /**
     * Attached only by controlSparksCard, so the listener exists only for the engine types that
     * show the card. It offers the same three options as the other cards.
     */
    public void controlSparks(View rootView)
    {
        CardView sparksCard = rootView.findViewById(R.id.card_service_spark_plugs);
        sparksCard.setOnClickListener(view16 ->
        {
            Context context = rootView.getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.options));
            builder.setItems(R.array.service_options, (dialog, which) -> {
                switch (which) {
                    case 0: //Add/Edit
                        // The option is ignored when the fragment has no activity to supply a
                        // fragment manager.
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions sparkFunctions = new ServiceFunctions();
                            sparkFunctions.addEditNewSparkPlugService(context, fragmentManager, false, 0);
                        }
                        break;
                    case 1: //View History
                        if (getActivity() != null) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            ServiceFunctions sparkFunctions = new ServiceFunctions();
                            sparkFunctions.showServiceHistorySparkPlugs(context, view16, fragmentManager);
                        }
                        break;
                    case 2: //Mark as Serviced
                        AlertDialog.Builder confirmAction = new AlertDialog.Builder(context);
                        confirmAction.setMessage(context.getResources().getString(R.string.are_you_sure))
                                .setPositiveButton(context.getResources().getString(android.R.string.yes), (dialog1, which1) -> {
                                    ServiceFunctions markServiceSparksAsDone = new ServiceFunctions();
                                    markServiceSparksAsDone.markAsServicedSparkPlugs(context, view16);
                                    // Reloads only the spark plug card after the mark is written,
                                    // so its texts and warning reflect the new row.
                                    loadSparkPlugs(rootView);
                                }).setNegativeButton(context.getResources().getString(android.R.string.cancel), (dialog12, which12) ->
                        {
                            // Cancellation writes nothing and only shows a short Snackbar on the
                            // tapped card.
                            Snackbar.make(view16, R.string.message_action_cancelled, Snackbar.LENGTH_SHORT).show();
                        });
                        AlertDialog alert = confirmAction.create();
                        alert.show();
                        break;
                }
            });
            builder.create().show();
        });
    }
}
