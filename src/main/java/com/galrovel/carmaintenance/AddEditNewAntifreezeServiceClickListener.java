/*
 * Captures the antifreeze dialog's input widgets and collaborators at construction. On each click
 * it hands all of them, plus the clicked view, to saveAntifreezeService on the held
 * ServiceFunctions instance. Nothing is computed or validated here. The Spinner and EditTexts are
 * passed as live widgets, so whatever the save method reads from them reflects their contents at
 * click time.
 */
package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;

public final class AddEditNewAntifreezeServiceClickListener implements View.OnClickListener {
    public final ServiceFunctions functions;
    public final EditText brand;
    public final Spinner type;
    public final EditText mixAf;
    public final EditText mixWater;
    public final EditText price;
    public final EditText color;
    public final EditText date;
    public final EditText interval;
    public final EditText quantity;
    public final EditText freezeTemp;
    public final Context context;
    public final DataHandler dataHandler;
    /**
     * Fixed at construction, so one listener always forwards the same edit flag. Switching between
     * adding and editing needs a separate listener instance.
     */
    public final boolean edit;
    /**
     * Forwarded alongside edit on every click, whether edit is true or false.
     */
    public final int rowId;
    public final Dialog dialog;
    public final FragmentManager fragmentManager;

    /**
     * Nine EditTexts share one type, so reordering them here or at the call site compiles
     * silently. The sequence must match saveAntifreezeService, with the Spinner
     * second.
     */
    public AddEditNewAntifreezeServiceClickListener(ServiceFunctions functions, EditText brand, Spinner type, EditText mixAf, EditText mixWater, EditText price, EditText color, EditText date, EditText interval, EditText quantity, EditText freezeTemp, Context context, DataHandler dataHandler, boolean edit, int rowId, Dialog dialog, FragmentManager fragmentManager) {
        this.functions = functions;
        this.brand = brand;
        this.type = type;
        this.mixAf = mixAf;
        this.mixWater = mixWater;
        this.price = price;
        this.color = color;
        this.date = date;
        this.interval = interval;
        this.quantity = quantity;
        this.freezeTemp = freezeTemp;
        this.context = context;
        this.dataHandler = dataHandler;
        this.edit = edit;
        this.rowId = rowId;
        this.dialog = dialog;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View v) {
        // Arguments follow the constructor's order without functions, with the clicked view
        // appended last.
        functions.saveAntifreezeService(brand, type, mixAf, mixWater, price, color, date, interval, quantity, freezeTemp, context, dataHandler, edit, rowId, dialog, fragmentManager, v);
    }
}
