/*
 * Forwards a click on the gas-system add/edit dialog to saveGasSystemService on the held
 * ServiceFunctions instance. It passes every captured widget, flag and collaborator, followed by
 * the clicked view. The six EditTexts are live references, so the save call can see their current
 * text rather than the text at construction.
 */
package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

public final class AddEditNewGasSystemServiceClickListener implements View.OnClickListener {
    public final ServiceFunctions functions;
    public final EditText brand;
    public final EditText number;
    public final EditText price;
    public final EditText date;
    public final EditText km;
    public final EditText interval;
    public final Context context;
    public final boolean kilometers;
    public final DataHandler dataHandler;
    /**
     * Fixed per instance together with rowId, so switching between adding and editing requires
     * building a new listener.
     */
    public final boolean edit;
    public final int rowId;
    public final Dialog dialog;
    public final FragmentManager fragmentManager;

    /**
     * kilometers and edit are both boolean, and the EditTexts share one type, so a swap compiles
     * silently. Keep the order matching saveGasSystemService.
     */
    public AddEditNewGasSystemServiceClickListener(ServiceFunctions functions, EditText brand, EditText number, EditText price, EditText date, EditText km, EditText interval, Context context, boolean kilometers, DataHandler dataHandler, boolean edit, int rowId, Dialog dialog, FragmentManager fragmentManager) {
        this.functions = functions;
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
    public void onClick(View v) {
        // The sequence matches the constructor without functions, then v. kilometers comes before
        // dataHandler and edit comes after it, which keeps the two booleans apart.
        functions.saveGasSystemService(brand, number, price, date, km, interval, context, kilometers, dataHandler, edit, rowId, dialog, fragmentManager, v);
    }
}
