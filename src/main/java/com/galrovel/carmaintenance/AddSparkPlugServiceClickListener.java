/*
 * Turns a click into a single call to saveSparkPlugService on the ServiceFunctions instance it was
 * given. Every reference captured at construction is handed over, followed by the clicked view.
 * The listener reads no text and checks nothing, so all parsing, validation and storing happen in
 * that method. The six inputs are EditText references, so their contents are read at click time
 * rather than at construction.
 */
package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

final class AddSparkPlugServiceClickListener implements View.OnClickListener {
    private final ServiceFunctions serviceFunctions;
    private final EditText brand;
    private final EditText number;
    private final EditText price;
    private final EditText date;
    private final EditText km;
    private final EditText interval;
    private final Context context;
    private final boolean kilometers;
    private final DataHandler dataHandler;
    private final boolean edit;
    private final int rowId;
    private final Dialog dialog;
    private final FragmentManager fragmentManager;

    /**
     * Six parameters share the EditText type and two are booleans, so a swapped pair still
     * compiles. The order must match the argument order used in onClick.
     */
    public AddSparkPlugServiceClickListener(ServiceFunctions serviceFunctions, EditText brand,
                                            EditText number, EditText price, EditText date,
                                            EditText km, EditText interval, Context context, boolean kilometers,
                                            DataHandler dataHandler, boolean edit, int rowId, Dialog dialog,
                                            FragmentManager fragmentManager) {
        this.serviceFunctions = serviceFunctions;
        this.brand = brand;
        this.number = number;
        this.price = price;
        this.date = date;
        this.km = km;
        this.interval = interval;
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
        // Fields are final, so rowId, dialog and flags keep the values they had when the dialog
        // was built.
        serviceFunctions.saveSparkPlugService(
                brand, number, price, date, km, interval, context, kilometers, dataHandler, edit,
                rowId, dialog, fragmentManager, view);
    }
}
