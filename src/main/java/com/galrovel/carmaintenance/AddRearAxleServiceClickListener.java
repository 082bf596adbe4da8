/*
 * Turns a click into a single call to saveRearAxleService on the given ServiceFunctions instance.
 * It passes the stored references plus the clicked view, with no reading or checking of its own.
 * The eight inputs are held as EditText references, so the called method reads their contents at
 * click time. The layout is identical to the front axle listener; only the target method differs.
 */
package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

final class AddRearAxleServiceClickListener implements View.OnClickListener {
    private final ServiceFunctions serviceFunctions;
    private final EditText date;
    private final EditText km;
    private final EditText interval;
    private final EditText tireBrand;
    private final EditText tireKm;
    private final EditText tirePrice;
    private final EditText tireSize;
    private final EditText tirePressure;
    private final Context context;
    private final boolean kilometers;
    private final DataHandler dataHandler;
    private final boolean edit;
    private final int rowId;
    private final Dialog dialog;
    private final FragmentManager fragmentManager;

    /**
     * Eight parameters are EditTexts, and kilometers and edit are both booleans split by
     * dataHandler, so a swapped pair still compiles. Date, km and interval lead, followed by the
     * five tire inputs, in the same order onClick passes them on.
     */
    public AddRearAxleServiceClickListener(ServiceFunctions serviceFunctions, EditText date, EditText km,
                                           EditText interval, EditText tireBrand, EditText tireKm, EditText tirePrice,
                                           EditText tireSize, EditText tirePressure, Context context, boolean kilometers,
                                           DataHandler dataHandler, boolean edit, int rowId, Dialog dialog,
                                           FragmentManager fragmentManager) {
        this.serviceFunctions = serviceFunctions;
        this.date = date;
        this.km = km;
        this.interval = interval;
        this.tireBrand = tireBrand;
        this.tireKm = tireKm;
        this.tirePrice = tirePrice;
        this.tireSize = tireSize;
        this.tirePressure = tirePressure;
        this.context = context;
        this.kilometers = kilometers;
        this.dataHandler = dataHandler;
        this.edit = edit;
        this.rowId = rowId;
        this.dialog = dialog;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View view) {
        // Fields are final, so rowId, dialog and both flags keep the values they had when the
        // dialog was built.
        serviceFunctions.saveRearAxleService(
                date, km, interval, tireBrand, tireKm, tirePrice, tireSize, tirePressure, context, kilometers,
                dataHandler, edit, rowId, dialog, fragmentManager, view);
    }
}
