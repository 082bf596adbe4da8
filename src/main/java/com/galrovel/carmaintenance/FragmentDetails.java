/*
 * Shows the current car's stored details in fixed text views of the my-car layout. onCreateView
 * first reads the measuring unit setting, because the mileage text depends on it, then loads the
 * car row and fills the views. onResume repeats the load using the view and database handle kept
 * from onCreateView. Values that are null or empty, and for some numeric fields "0", are not
 * written, so those views keep whatever text the layout gives them.
 */
package com.galrovel.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FragmentDetails extends Fragment {

    /**
     * Created once in onCreateView and reused by every later reload in onResume.
     */
    DataHandler dataBase;
    View rootView;

    //initialize the required variables by default, either on the fly or as per user's setup
    boolean kilometers = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.navigation_fragment_my_car, container, false);

        Context mContext = rootView.getContext();

        //check user's measuring units setting - ku = kilometers, mi= miles
        getMeasuringUnitSetting(mContext);

        dataBase = new DataHandler(mContext);

        //get car data from the database and fill in the fragment's views
        getCarDataMyCar(dataBase, rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both fields are set in onCreateView; the check skips the reload if the view was never
        // created.
        if (rootView != null && dataBase != null) {
            getCarDataMyCar(dataBase, rootView);
        }
    }

    /**
     * Reads the car's row into local strings, then writes only the usable ones into the views. If
     * the cursor holds several rows, the last one wins. If reading throws, the values read before
     * the failure are still shown and the rest keep the layout's text.
     */
    void getCarDataMyCar(DataHandler mDataBase, View rootView) {

        String manufacture_str = null, model_str = null, year_str = null,
                generation_str = null, mileage_str = null, engine_type_str = null, volume_str = null, horsepower_str = null,
                code_str = null, modification_str = null, turbo_type_str = null, chip_str = null, xtra_hp_str = null, comment_str = null;
        int engine_type, turbo_type;

        try {
            Cursor cursor = mDataBase.getCarData(MainActivity.currentCar);

            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            manufacture_str = cursor.getString(cursor.getColumnIndexOrThrow("manufacturer"));
                            model_str = cursor.getString(cursor.getColumnIndexOrThrow("model"));
                            year_str = cursor.getString(cursor.getColumnIndexOrThrow("year"));
                            generation_str = cursor.getString(cursor.getColumnIndexOrThrow("generation"));
                            mileage_str = cursor.getString(cursor.getColumnIndexOrThrow("mileage"));
                            engine_type = cursor.getInt(cursor.getColumnIndexOrThrow("engine_type"));
                            // The engine type is used directly as an index into the engine_types
                            // array, so type 0 maps to its first entry.
                            engine_type_str = getResources().getStringArray(R.array.engine_types)[engine_type];
                            volume_str = cursor.getString(cursor.getColumnIndexOrThrow("volume"));
                            // Read as an int and then turned into text, so the empty check below
                            // never matches and only the "0" check can hide it.
                            horsepower_str = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("horsepower")));
                            code_str = cursor.getString(cursor.getColumnIndexOrThrow("code"));
                            modification_str = cursor.getString(cursor.getColumnIndexOrThrow("modification"));
                            turbo_type = cursor.getInt(cursor.getColumnIndexOrThrow("turbo_type"));
                            // Turbo type 0 yields no text; any positive value is shifted down by
                            // one, so type 1 picks the first entry of turbo_types.
                            if (turbo_type > 0) {
                                turbo_type_str = getResources().getStringArray(R.array.turbo_types)[turbo_type - 1];
                            }
                            chip_str = cursor.getString(cursor.getColumnIndexOrThrow("chip"));
                            xtra_hp_str = cursor.getString(cursor.getColumnIndexOrThrow("extra_power"));
                            comment_str = cursor.getString(cursor.getColumnIndexOrThrow("comment"));

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
            mDataBase.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView manufacture_view = rootView.findViewById(R.id.field_mc_manufacture);
        TextView model_view = rootView.findViewById(R.id.field_mc_model);
        TextView year_view = rootView.findViewById(R.id.field_mc_year);
        TextView generation_view = rootView.findViewById(R.id.field_mc_generation);
        TextView mileage_view = rootView.findViewById(R.id.field_mc_mileage);
        TextView engine_type_view = rootView.findViewById(R.id.field_mc_engine_type);
        TextView volume_view = rootView.findViewById(R.id.field_mc_engine_volume);
        TextView horsepower_view = rootView.findViewById(R.id.field_mc_engine_horsepower);
        TextView code_view = rootView.findViewById(R.id.field_mc_engine_code);
        TextView modification_view = rootView.findViewById(R.id.field_mc_engine_modification);
        TextView turbo_type_view = rootView.findViewById(R.id.field_mc_engine_turbo);
        TextView chip_view = rootView.findViewById(R.id.field_mc_engine_chip);
        TextView xtra_hp_view = rootView.findViewById(R.id.field_mc_engine_extra_hp);
        TextView comment_view = rootView.findViewById(R.id.field_mc_comment);

        // Each guard leaves the layout's text untouched when the value is null or empty;
        // matches("") is true only for an empty string.
        if (manufacture_str != null && !manufacture_str.matches("")) {
            manufacture_view.setText(manufacture_str);
        }

        if (model_str != null && !model_str.matches("")) {
            model_view.setText(model_str);
        }

        // Year, horsepower, chip and extra power also treat "0" as not set.
        if (year_str != null && !year_str.matches("") && !year_str.matches("0")) {
            year_view.setText(year_str);
        }

        if (generation_str != null && !generation_str.matches("")) {
            generation_view.setText(generation_str);
        }

        if (mileage_str != null && !mileage_str.matches("")) {
            //show the mileage in the user's preferred measuring units (ku or mi)
            if (kilometers) {
                // For example, a mileage of "80000" goes into the kilometres placeholder when
                // kilometers is true, and into the miles placeholder otherwise.
                mileage_view.setText(getString(R.string.placeholder_kilometers_short, mileage_str));
            } else {
                mileage_view.setText(getString(R.string.placeholder_miles_short, mileage_str));
            }
        }

        if (engine_type_str != null && !engine_type_str.matches("")) {
            engine_type_view.setText(engine_type_str);
        }

        if (volume_str != null && !volume_str.matches("")) {
            // Volume gets a literal " L" suffix rather than a string resource.
            volume_view.setText(volume_str + " L");
        }

        if (horsepower_str != null && !horsepower_str.matches("") && !horsepower_str.matches("0")) {
            horsepower_view.setText(getString(R.string.placeholder_horsepower_short, horsepower_str));
        }

        if (code_str != null && !code_str.matches("")) {
            code_view.setText(code_str);
        }

        if (modification_str != null && !modification_str.matches("")) {
            modification_view.setText(modification_str);
        }

        if (turbo_type_str != null && !turbo_type_str.matches("")) {
            turbo_type_view.setText(turbo_type_str);
        }

        if (chip_str != null && !chip_str.matches("") && !chip_str.matches("0")) {
            // Chip and extra power are shown with the same horsepower placeholder that horsepower
            // itself uses.
            chip_view.setText(getString(R.string.placeholder_horsepower_short, chip_str));
        }

        if (xtra_hp_str != null && !xtra_hp_str.matches("") && !xtra_hp_str.matches("0")) {
            xtra_hp_view.setText(getString(R.string.placeholder_horsepower_short, xtra_hp_str));
        }

        if (comment_str != null && !comment_str.matches("")) {
            comment_view.setText(comment_str);
        }
    }

    /**
     * Reads the unit setting rows; the last row's ts_measuring_unit wins, and any non-zero value
     * switches the display to miles. With no rows, or if the database throws before the check,
     * measuring_units stays 0 and kilometers keeps its current value.
     */
    public void getMeasuringUnitSetting(Context mContext) {
        DataHandler mDataBase = new DataHandler(mContext);

        int measuring_units = 0; // 0 - Kilometers (ku), otherwise Miles (mi)
        try {
            mDataBase.open();
            Cursor cursor = mDataBase.getSettingMeasuringUnits();
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            measuring_units = cursor.getInt(cursor.getColumnIndexOrThrow("ts_measuring_unit"));
                        } while (cursor.moveToNext());
                    }
                }
                cursor.close();
            }
            mDataBase.close();

            if (measuring_units != 0) {
                kilometers = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
