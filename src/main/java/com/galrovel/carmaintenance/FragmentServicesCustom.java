/*
 * Shows the current car's custom service records in a list and offers a button to add a new one.
 * onCreateView inflates the layout, themes the header and wires the add button, then
 * initializeRecyclerView builds the adapter over the shared static list and loads it through
 * getCustomServices. getCustomServices refills that list from the database in two passes and
 * notifies the adapter. A data observer on the adapter re-runs checkAdapterEmpty on every change,
 * so the empty-state views follow the data. onResume reloads the list each time the fragment
 * returns to the foreground.
 */
package com.galrovel.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("ConstantConditions")
public class FragmentServicesCustom extends Fragment {

    /**
     * Root of the inflated layout, kept after onCreateView returns.
     */
    View rootView;


    /**
     * Builds the view tree and loads the data before returning it, so the list is populated on
     * first display.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.navigation_fragment_services_custom, container, false);

        View pageInfo = rootView.findViewById(R.id.servicesCustomViewTop);
        // The header background color depends on the app-wide theme flag held by MainActivity.
        if (MainActivity.whiteTheme)
            pageInfo.setBackgroundColor(getResources().getColor(R.color.colorComboOne));
        else
            pageInfo.setBackgroundColor(getResources().getColor(R.color.colorTextDefault));

        Button addService = rootView.findViewById(R.id.button_add_custom_service);
        addService.setOnClickListener(view -> {
            Context mContext = view.getContext();
            // The add dialog opens only when either the premium flag or the ad-reward flag is set.
            // Otherwise, if the host is a MainActivity, it is asked to show its locked-content
            // notice instead.
            if(MainActivity.premium || MainActivity.adReward) {
                new ServiceFunctions().addEditNewCustomService(mContext, false, true, null, 0);
            } else {
                if (getActivity() instanceof MainActivity)
                    ((MainActivity)getActivity()).notifyLockedContent(true);
            }
        });

        initializeRecyclerView(rootView);

        return rootView;
    }



    /*
    +*************************************************************************************************
    |  adapterCustomServices + recyclerView
    +*************************************************************************************************
     */
    static RecyclerView.Adapter<RecyclerAdapterCustomService.RecyclerViewHolderCustomService> adapterCustomServices;
    /**
     * Static, so one list backs every instance of this fragment. getCustomServices clears and
     * refills it in place rather than replacing it, and the adapter keeps pointing at the same
     * object.
     */
    static ArrayList<CustomServiceDataProvider> customServiceArrayList = new ArrayList<>();

    private void initializeRecyclerView(View view) {
        Context mContext = view.getContext();

        final RecyclerView recyclerView = view.findViewById(R.id.RecyclerViewCustomServices);
        adapterCustomServices = new RecyclerAdapterCustomService(mContext, customServiceArrayList);
        // Each data-change callback re-checks emptiness against this same root view, so the
        // placeholder texts and button update whenever the list is reloaded.
        adapterCustomServices.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkAdapterEmpty(view);
            }
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                checkAdapterEmpty(view);
            }
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                checkAdapterEmpty(view);
            }
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                checkAdapterEmpty(view);
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);

        // The observer is already registered at this point, so the notifyDataSetChanged at the end
        // of the load also runs checkAdapterEmpty.
        getCustomServices(mContext);

        recyclerView.setAdapter(adapterCustomServices);

        // Sets the initial visibility from the loaded item count.
        checkAdapterEmpty(view);
    }

    private void checkAdapterEmpty(View view) {
        TextView emptyRecyclerView = view.findViewById(R.id.empty_recycler_view_custom_service);
        TextView emptyRecyclerViewSecond = view.findViewById(R.id.empty_recycler_view_second_custom_service);
        Button button = view.findViewById(R.id.button_add_custom_service);

        // With zero items, both placeholder texts and the add button are shown. With one or more
        // items, all three are hidden.
        if (adapterCustomServices.getItemCount() == 0) {
            emptyRecyclerView.setVisibility(View.VISIBLE);
            emptyRecyclerViewSecond.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
        } else {
            emptyRecyclerView.setVisibility(View.GONE);
            emptyRecyclerViewSecond.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }
    }



    /*
    +*************************************************************************************************
    |  loads custom services
    +*************************************************************************************************
     */
    void getCustomServices(Context context) {
        // Any exception is only printed; the list keeps whatever rows were added before the
        // failure, and the adapter is still notified below.
        try {
            ArrayList<String> cacheCustomCategory = new ArrayList<>();
            CustomServiceDataProvider customServiceDataProvider;

            DataHandler myDb = new DataHandler(context);
            // Emptied before the queries run, so a reload never duplicates earlier entries.
            customServiceArrayList.clear();
            myDb.open();

            Cursor cursor = myDb.getAllTitlesCustomRecycler(MainActivity.currentCar);

            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String itemTitle = cursor.getString(cursor.getColumnIndexOrThrow("custom_service_title"));
                        // The first pass collects distinct titles in first-seen order. For
                        // example, rows titled A, B, A give the list [A, B].
                        if (!cacheCustomCategory.contains(itemTitle))
                            cacheCustomCategory.add(itemTitle);
                    } while (cursor.moveToNext());
                }
            }
            if (cursor != null)
                cursor.close();

            // The second pass queries the rows for each title in turn, so the final list is
            // grouped by title in the order collected above.
            for(String cacheCustomInfo: cacheCustomCategory) {
                cursor = myDb.getEntryByTitleCustomServiceDialog(cacheCustomInfo, true, MainActivity.currentCar);

                if (cursor != null && cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            customServiceDataProvider = new CustomServiceDataProvider();
                            customServiceDataProvider.setId(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                            customServiceDataProvider.setItemTitle(cursor.getString(cursor.getColumnIndexOrThrow("custom_service_title")));
                            customServiceDataProvider.setItemChangeKm(cursor.getInt(cursor.getColumnIndexOrThrow("custom_service_change_km")));
                            customServiceDataProvider.setItemDate(cursor.getString(cursor.getColumnIndexOrThrow("custom_service_change_date")));
                            customServiceDataProvider.setItemInterval(cursor.getInt(cursor.getColumnIndexOrThrow("custom_service_interval")));
                            customServiceDataProvider.setItemNextDate(cursor.getString(cursor.getColumnIndexOrThrow("next_check_date")));
                            customServiceArrayList.add(customServiceDataProvider);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }

            myDb.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on both success and failure, so the views always reflect the current contents of
        // the list.
        adapterCustomServices.notifyDataSetChanged();
    }




/*
+*************************************************************************************************
|  parses a short date string in the current locale into a Calendar
+*************************************************************************************************
 */
    public Calendar convertToCal(String date) {
        // A null input gives null rather than a Calendar.
        if (date != null) {
            final Calendar calendar = Calendar.getInstance();
            DateFormat formatter;
            Locale locale;
            // Android 7.0 (API 24, Build.VERSION_CODES.N) and later expose a list of locales, and
            // the first one is used. Earlier versions use the single configuration locale.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                locale = getResources().getConfiguration().getLocales().get(0);
            else
                locale = getResources().getConfiguration().locale;

            // The SHORT style must match how the stored date strings were written in this locale,
            // or the parse fails.
            formatter = DateFormat.getDateInstance(DateFormat.SHORT, locale);
            try {
                // If parsing fails, the exception is only printed and the calendar keeps the
                // current time set by Calendar.getInstance.
                calendar.setTime(formatter.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The caller cannot tell a parsed date from the current-time fallback.
            return calendar;
        }
        return null;
    }



    /*
    +*************************************************************************************************
    |  onResume
    +*************************************************************************************************
     */
    @Override
    public void onResume() {
        super.onResume();
        Context mContext = getContext();
        if(mContext != null) {
            // Reloads from the database on every resume, for the car currently selected in
            // MainActivity.
            getCustomServices(mContext);
            adapterCustomServices.notifyDataSetChanged();
        }

    }
}
