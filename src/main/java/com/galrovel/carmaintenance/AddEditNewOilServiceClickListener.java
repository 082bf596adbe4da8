package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

/**
 * Unlike the other add/edit listeners, this one carries no DataHandler. It passes eight EditTexts,
 * two booleans, the rowId, dialog and fragment manager straight to ServiceFunctions.
 */
public final class AddEditNewOilServiceClickListener implements View.OnClickListener {
    public final ServiceFunctions functions;
    public final EditText brand;
    public final EditText type;
    public final EditText price;
    public final EditText filter;
    public final EditText filterPrice;
    public final EditText date;
    public final EditText km;
    public final EditText interval;
    public final Context context;
    public final boolean kilometers;
    public final boolean edit;
    public final int rowId;
    public final Dialog dialog;
    public final FragmentManager fragmentManager;

    /**
     * kilometers and edit are both boolean, so swapping them compiles silently. The order must match
     * saveOilService.
     */
    public AddEditNewOilServiceClickListener(ServiceFunctions functions, EditText brand, EditText type, EditText price, EditText filter, EditText filterPrice, EditText date, EditText km, EditText interval, Context context, boolean kilometers, boolean edit, int rowId, Dialog dialog, FragmentManager fragmentManager) {
        this.functions = functions;
        this.brand = brand;
        this.type = type;
        this.price = price;
        this.filter = filter;
        this.filterPrice = filterPrice;
        this.date = date;
        this.km = km;
        this.interval = interval;
        this.context = context;
        this.kilometers = kilometers;
        this.edit = edit;
        this.rowId = rowId;
        this.dialog = dialog;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View v) {
        // EditTexts are passed as views, so their text is read when the click happens.
        functions.saveOilService(brand, type, price, filter, filterPrice, date, km, interval, context, kilometers, edit, rowId, dialog, fragmentManager, v);
    }
}
