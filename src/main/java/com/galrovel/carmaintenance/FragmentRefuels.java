/*
 * Shows the current car's refuel records as a list of formatted rows. onCreateView tints the
 * header for the theme, then reads the distance unit, the display locale and the currency symbol.
 * These must be set before initializeRecyclerView, because getRecords formats every price,
 * quantity and mileage string from them. getRecords rebuilds the list that backs the adapter and
 * then notifies the adapter, and an observer on the adapter shows or hides the empty-state text
 * after each change. onResume runs getRecords again so the list picks up records changed while the
 * fragment was in the background.
 */
package com.galrovel.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class FragmentRefuels extends Fragment {

    /**
     * Defaults stay in force until onCreateView reads the settings: kilometre labels and the dark
     * header colour.
     */
    boolean kilometers = true, whiteTheme = false;
    /**
     * Static, so it refers to whichever instance built it last; getRecords and checkAdapterEmpty
     * both dereference it, so initializeRecyclerView must run before either.
     */
    static RecyclerView.Adapter<RecyclerAdapterRefuels.RecyclerViewHolderRefuel> adapterFuel;
    /**
     * getRecords refills this same list object in place, which is why the adapter built from it
     * shows new rows without being recreated.
     */
    ArrayList<RefuelDataProvider> fuelArrayList = new ArrayList<>();
    Locale currentLocale;
    String currency;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_refuel_history, container, false);
        final Context context = view.getContext();

        // The boolean returned here picks the header colour below; it is also kept in whiteTheme.
        whiteTheme = new AppUtilities().setThemeApp(context, true);

        final View fuelHistoryTop = view.findViewById(R.id.fuelHistoryViewTop);

        if(whiteTheme) {
            fuelHistoryTop.setBackgroundColor(getResources().getColor(R.color.colorComboOne));
        }
        else {
            fuelHistoryTop.setBackgroundColor(getResources().getColor(R.color.colorTextDefault));
        }

        // Decides whether mileage gets the kilometre or the mile placeholder in getRecords.
        kilometers = new AppUtilities().getMeasuringUnitSetting(context);
        // Both calls must come before initializeRecyclerView, because getRecords uses
        // currentLocale and currency in every formatted string.
        getCurrentLocale();
        getCurrencySetting(context);

        initializeRecyclerView(view, context);

        return view;
    }

    public void initializeRecyclerView(final View rootView, final Context context) {

        final RecyclerView recyclerView = rootView.findViewById(R.id.RecyclerViewFuelRecords);
        adapterFuel = new RecyclerAdapterRefuels(context, fuelArrayList);
        // Every kind of change notification re-runs checkAdapterEmpty; getRecords ends with
        // notifyDataSetChanged, so in practice the onChanged path is taken.
        adapterFuel.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkAdapterEmpty(rootView);
            }
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                checkAdapterEmpty(rootView);
            }
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                checkAdapterEmpty(rootView);
            }
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                checkAdapterEmpty(rootView);
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);
        getRecords(context);
        recyclerView.setAdapter(adapterFuel);
        checkAdapterEmpty(rootView);
    }

    /**
     * Rebuilds fuelArrayList from the database. The list is cleared first, so any exception leaves
     * it empty or partly filled, and the adapter is notified either way. The cursor and the
     * database are closed either way too.
     */
    public void getRecords(Context context) {

        DataHandler dh = new DataHandler(context);
        Cursor c = null;
        try {
            fuelArrayList.clear();
            dh.open();

            // The two false flags are passed through unchanged to DataHandler; their meaning is
            // not visible here.
            c = dh.getFuelRecordsByCar(false, false, MainActivity.currentCar);
            if (c != null && c.getCount() != 0) {
                // The loop starts at the last row and steps back with moveToPrevious, so the list
                // is in reverse cursor order: rows A, B, C arrive as C, B, A.
                if (c.moveToLast()) {
                    do {
                        RefuelDataProvider rdp = new RefuelDataProvider();
                        rdp.setId(c.getString(c.getColumnIndexOrThrow("_id")));
                        // Price and quantity are read as strings and parsed; a non-numeric value
                        // throws, the outer catch ends the loop, and the rows added so far remain.
                        double quantity = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("fuel_quantity")));
                        double price = Double.parseDouble(c.getString(c.getColumnIndexOrThrow("fuel_price")));
                        String date = c.getString(c.getColumnIndexOrThrow("fuel_date"));
                        String time = c.getString(c.getColumnIndexOrThrow("fuel_time"));
                        String gasStation = c.getString(c.getColumnIndexOrThrow("gas_station"));
                        int unitMeasurement = c.getInt(c.getColumnIndexOrThrow("fuel_measure"));
                        int fuelType = c.getInt(c.getColumnIndexOrThrow("fuel_type"));
                        String mileage = c.getString(c.getColumnIndexOrThrow("mileage"));
                        // Both arrays are indexed by fuel_measure, so a stored value outside their
                        // range also ends loading through the outer catch.
                        String[] unitTypesArray = getResources().getStringArray(R.array.fuel_measurement_types_multiple);
                        String[] unitTypes = getResources().getStringArray(R.array.fuel_measurement_types);
                        String unitType = unitTypesArray[unitMeasurement];
                        String pricePerUnitType = unitTypes[unitMeasurement];

                        String priceText = String.format(currentLocale, "%.2f", price);
                        String pricePerUnitString = getResources().getString(R.string.placeholder_price_and_currency, priceText, currency) + pricePerUnitType;
                        // The total is the unit price times the quantity, rounded to two decimals:
                        // a price of 1.459 and a quantity of 40 give 58.36, while the unit price
                        // shows as 1.46.
                        String totalPriceText = String.format(currentLocale, "%.2f", (price * quantity));
                        String totalPriceString = getResources().getString(R.string.placeholder_price_and_currency, totalPriceText, currency);
                        // Formatting with currentLocale gives the locale's decimal separator, for
                        // example 40,00 instead of 40.00.
                        String quantityString = String.format(currentLocale, "%.2f", quantity) + " " + unitType;
                        // fuel_type 1 appends the LPG label and 2 the CNG label; any other value
                        // leaves only the quantity and unit.
                        if(fuelType == 1) {
                            quantityString = quantityString + ", " + getResources().getString(R.string.lpg);
                        }
                        else if(fuelType == 2) {
                            quantityString = quantityString + ", " + getResources().getString(R.string.cng);
                        }

                        if (kilometers) {
                            mileage = getResources().getString(R.string.placeholder_kilometers_short, mileage);
                        }
                        else {
                            mileage = getResources().getString(R.string.placeholder_miles_short, mileage);
                        }

                        int odometerRowId;
                        // The odometer_row column may be absent from this cursor;
                        // getColumnIndexOrThrow then throws, and the row is still added, with link
                        // id 0.
                        try {
                            odometerRowId = c.getInt(c.getColumnIndexOrThrow("odometer_row"));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            odometerRowId = 0;
                        }

                        rdp.setItemOdometerLinkRowId(odometerRowId);
                        rdp.setItemQuantity(quantityString);
                        rdp.setItemPrice(pricePerUnitString);
                        rdp.setItemTotal(totalPriceString);
                        rdp.setItemTime(time);
                        rdp.setItemDate(date);
                        rdp.setItemGasStation(gasStation);
                        rdp.setItemMileage(mileage);
                        fuelArrayList.add(rdp);
                    }
                    while (c.moveToPrevious());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (c != null) c.close();
            dh.close();
        }

        // Placed after the finally block, so the adapter redraws, and the empty label updates,
        // even when loading failed partway.
        adapterFuel.notifyDataSetChanged();
    }

    /**
     * On API 24 and later the first locale of the configured list is used; older releases have
     * only the single deprecated locale field.
     */
    public void getCurrentLocale() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            currentLocale = getResources().getConfiguration().getLocales().get(0);
        }
        else{
            //noinspection deprecation
            currentLocale = getResources().getConfiguration().locale;
        }
    }

    /**
     * Only the last row read counts, since the loop overwrites both values. State 0 means the
     * symbol of the default locale's currency; otherwise the stored text is used if it is not
     * null. Currency.getInstance throws for a locale without a supported country, and the catch
     * then leaves currency unchanged.
     */
    @SuppressWarnings("ConstantConditions")
    public void getCurrencySetting(Context context) {

        DataHandler dh = new DataHandler(context);
        int currencyState = 0;
        Cursor c;
        String currencyType = null;

        try {
            dh.open();

            c = dh.getSettingCurrency();
            if (c != null && c.getCount() != 0) {
                if (c.moveToFirst()) {
                    do {
                        currencyState = c.getInt(c.getColumnIndexOrThrow("ts_currency_state"));
                        currencyType = c.getString(c.getColumnIndexOrThrow("ts_currency"));
                    }
                    while (c.moveToNext());
                }
            }
            if (c != null) c.close();

            dh.close();

            // If the state is nonzero and no currency text was stored, currency keeps its previous
            // value, which is null on first load.
            if(currencyState == 0) {
                Currency cur = Currency.getInstance(Locale.getDefault());
                currency = cur.getSymbol();
            }
            else if(currencyType != null) {
                currency = currencyType;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkAdapterEmpty(View rootView){

        TextView empty = rootView.findViewById(R.id.empty_recycler_view);

        // The empty label is visible only at zero items and is removed from layout otherwise.
        if(adapterFuel.getItemCount() == 0){
            empty.setVisibility(View.VISIBLE);
        }
        else{
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // getContext returns null once the fragment is detached, and the refresh is skipped in
        // that case.
        final Context context = getContext();

        // refresh the fragment
        if (context != null) {
            getRecords(context);
        }
    }

}
