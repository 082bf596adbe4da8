/*
 * Holds the custom-service dialog's eight input fields, the distance-unit flag and the edit
 * target. On each click it forwards them, with the clicked view, to saveCustomService on the held
 * ServiceFunctions instance. Unlike the antifreeze, gas-system and transmission listeners, it
 * carries no FragmentManager, so the save call made from here receives none.
 */
package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

public final class AddEditNewCustomServiceClickListener implements View.OnClickListener {
    public final ServiceFunctions functions;
    public final EditText title;
    public final EditText brand;
    public final EditText number;
    public final EditText price;
    public final EditText date;
    public final EditText nextDate;
    public final EditText km;
    public final EditText interval;
    public final Context context;
    /**
     * Set once per listener, so a dialog whose unit setting changes after the listener is built
     * still forwards the captured value.
     */
    public final boolean kilometers;
    public final DataHandler dataHandler;
    public final boolean edit;
    public final int rowId;
    public final Dialog dialog;

    /**
     * kilometers and edit are both boolean, and the eight EditTexts share one type, so a swapped
     * argument compiles without error. Keep this order aligned with saveCustomService.
     */
    public AddEditNewCustomServiceClickListener(ServiceFunctions functions, EditText title, EditText brand, EditText number, EditText price, EditText date, EditText nextDate, EditText km, EditText interval, Context context, boolean kilometers, DataHandler dataHandler, boolean edit, int rowId, Dialog dialog) {
        this.functions = functions;
        this.title = title;
        this.brand = brand;
        this.number = number;
        this.price = price;
        this.date = date;
        this.nextDate = nextDate;
        this.km = km;
        this.interval = interval;
        this.context = context;
        this.kilometers = kilometers;
        this.dataHandler = dataHandler;
        this.edit = edit;
        this.rowId = rowId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Arguments follow the constructor order without functions, with the clicked view last.
        functions.saveCustomService(title, brand, number, price, date, nextDate, km, interval, context, kilometers, dataHandler, edit, rowId, dialog, v);
    }
}
