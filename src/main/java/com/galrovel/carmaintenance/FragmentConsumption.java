/*
 * Shows the current car's odometer and fuel-level records in a RecyclerView, with a hint text when
 * the list is empty. onCreateView reads the car's engine type and the unit setting first, then
 * builds the adapter and fills the shared list from the database, because every record copies
 * those flags and the unit choice as it is built. The list is rebuilt on each onResume, and an
 * adapter observer keeps the empty hint in step with each change notification.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

public class FragmentConsumption extends Fragment {

    //initialize the required variables by default, either on the fly or as per user's setup
    boolean kilometers = true, whiteTheme = false, doubleFuel = false, cngFuel = false;

    Locale currentLocale;

    /**
     * Static, so one adapter is shared by every instance of this fragment and replaced each time
     * initializeRecyclerView runs; getRecords and checkAdapterEmpty both use it and need it to be
     * set first.
     */
    static RecyclerView.Adapter<RecyclerAdapterConsumption.RecyclerViewHolderConsumption> adapterConsumption;
    /**
     * Passed to the adapter constructor; getRecords clears and refills this same list object
     * rather than replacing it.
     */
    ArrayList<ConsumptionDataProvider> consumptionArrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_consumption_history, container, false);

        Context mContext = rootView.getContext();

        // Must run before initializeRecyclerView, because getRecords copies doubleFuel and cngFuel
        // into each record it builds.
        checkDoubleFuel(mContext);

        whiteTheme = new AppUtilities().setThemeApp(mContext, true);

        View v = rootView.findViewById(R.id.fuelHistoryViewTop);
        if (whiteTheme) {
            v.setBackgroundColor(getResources().getColor(R.color.colorComboOne));
        } else {
            v.setBackgroundColor(getResources().getColor(R.color.colorTextDefault));
        }

        //check user's measuring units setting - ku = kilometers, mi= miles
        kilometers = new AppUtilities().getMeasuringUnitSetting(mContext);

        //get system locale - language and country
        getCurrentLocale();

        // Runs after the unit setting is read, so each odometer value gets the km or mi
        // placeholder chosen by that setting.
        initializeRecyclerView(rootView, mContext);

        return rootView;
    }

    /**
     * Maps the car's engine type to the two fuel flags: 1 gives doubleFuel only, 2 gives both, and
     * any other value clears both. Every row is visited and the last one decides; if no row is
     * read, the flags keep their previous values, which are false by default.
     */
    void checkDoubleFuel(Context mContext) {
        try {
            DataHandler mDataBase = new DataHandler(mContext);
            mDataBase.open();
            Cursor cursor = mDataBase.getCarEngineType(MainActivity.currentCar);
            if (cursor != null) {

                if (cursor.getCount() != 0) {
                    int engine_type;
                    if (cursor.moveToFirst()) {
                        do {
                            engine_type = cursor.getInt(cursor.getColumnIndexOrThrow("engine_type"));
                            if (engine_type == 1) {
                                doubleFuel = true;
                                cngFuel = false;
                            } else if (engine_type == 2) {
                                doubleFuel = true;
                                cngFuel = true;
                            } else {
                                doubleFuel = false;
                                cngFuel = false;
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
            mDataBase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initializeRecyclerView(final View rootView, Context mContext) {
        final RecyclerView recyclerViewConsumptionRecords = rootView.findViewById(R.id.RecyclerViewConsumptionRecords);

        // Created before getRecords runs, since getRecords calls notifyDataSetChanged on this
        // field.
        adapterConsumption = new RecyclerAdapterConsumption(mContext, consumptionArrayList);

        //check whether there are records or not and show hint in case of emptiness
        adapterConsumption.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // notifyDataSetChanged from getRecords arrives here, so the hint is updated after
            // every reload.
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

        recyclerViewConsumptionRecords.setLayoutManager(new LinearLayoutManager(mContext));

        //try and fill the arrayList with available data from the database
        getRecords(mContext);

        recyclerViewConsumptionRecords.setAdapter(adapterConsumption);
        checkAdapterEmpty(rootView);
    }

    /**
     * Rebuilds the list from the current car's odometer records, walking the cursor from the last
     * row to the first, so rows A, B, C become list entries C, B, A. Each row becomes one
     * ConsumptionDataProvider with the odometer and fuel levels formatted as text. The adapter is
     * notified even when the query fails or returns nothing, so an empty list still shows the
     * hint.
     */
    public void getRecords(Context mContext) {
        try {
            DataHandler mDataBase = new DataHandler(mContext);
            // Cleared before reading so that repeated calls, such as the one from onResume, do not
            // duplicate rows; if the database throws midway, the list keeps only the rows added
            // before the failure.
            consumptionArrayList.clear();

            mDataBase.open();

            Cursor cursor = mDataBase.getOdometerRecordsByCar(MainActivity.currentCar, false);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    if (cursor.moveToLast()) {
                        do {

                            ConsumptionDataProvider consumptionDataProvider = new ConsumptionDataProvider();

                        /*---- getting the details from the database by column names
                         ---- The following are done on the fly:
                              - odometer formatted as per user's settings with 'km' or 'mi' added
                              - fuel levels - added '%' */

                            String itemId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

                            int odometer = cursor.getInt(cursor.getColumnIndexOrThrow("mileage"));

                            int fuel_level = cursor.getInt(cursor.getColumnIndexOrThrow("fuel_level"));

                            int fuel_level_sec = cursor.getInt(cursor.getColumnIndexOrThrow("fuel_level_second"));

                            int refuel_link_rowid = cursor.getInt(cursor.getColumnIndexOrThrow("fuel_logger_row"));

                            String itemDate = cursor.getString(cursor.getColumnIndexOrThrow("odo_date"));

                            String itemTime = cursor.getString(cursor.getColumnIndexOrThrow("odo_time"));

                            String odometer_str;
                            // For example, a mileage of 12500 is passed as the text "12500" into
                            // the kilometres or the miles placeholder, depending on the setting
                            // read in onCreateView.
                            if (kilometers) {
                                odometer_str = getResources().getString(R.string.placeholder_kilometers_short, String.valueOf(odometer));
                            } else {
                                odometer_str = getResources().getString(R.string.placeholder_miles_short, String.valueOf(odometer));
                            }

                            consumptionDataProvider.setDoubleFuel(doubleFuel);
                            consumptionDataProvider.setCngFuel(cngFuel);

                            consumptionDataProvider.setItemId(itemId);

                            consumptionDataProvider.setItemOdometer(odometer_str);

                            // Both fuel levels go through the percent placeholder; the second one
                            // is formatted for every record, whatever the fuel flags say.
                            consumptionDataProvider.setItemFuelLevel(mContext.getResources().getString(R.string.placeholder_percent, String.valueOf(fuel_level)));

                            consumptionDataProvider.setItemFuelLevelSec(mContext.getResources().getString(R.string.placeholder_percent, String.valueOf(fuel_level_sec)));

                            consumptionDataProvider.setItemTime(itemTime);

                            consumptionDataProvider.setItemDate(itemDate);

                            consumptionDataProvider.setItemRefuelLinkRowId(refuel_link_rowid);

                            //add the prepared details to the arrayList
                            consumptionArrayList.add(consumptionDataProvider);

                        } while (cursor.moveToPrevious());
                    }
                }
                cursor.close();
            }
            mDataBase.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        //inform the adapter that the underlying data has changed
        adapterConsumption.notifyDataSetChanged();
    }

    /**
     * Shows the hint when the shared adapter has no items and sets it to GONE otherwise, which
     * also frees its space in the layout; the hint is looked up again in the given root view on
     * every call.
     */
    public void checkAdapterEmpty(View rootView) {
        final TextView emptyRecyclerView = rootView.findViewById(R.id.empty_recycler_view_consumption);

        if (adapterConsumption.getItemCount() == 0) {
            emptyRecyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the primary locale: from API 24 (N) on as the first entry of the locale list, below
     * that from the older single locale field.
     */
    public void getCurrentLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = getResources().getConfiguration().getLocales().get(0);
        } else {
            currentLocale = getResources().getConfiguration().locale;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // getContext returns null while the fragment is detached. Records reload on every resume,
        // including the first one right after onCreateView, so the list matches the database each
        // time the fragment returns to the foreground.
        Context context = getContext();
        if (context != null) {
            getRecords(context);
        }
    }
}
