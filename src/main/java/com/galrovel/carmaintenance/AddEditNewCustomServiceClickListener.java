package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * Holds eight EditTexts plus options and forwards them, with the clicked view, to ServiceFunctions
 * on every click.
 */
public final class AddEditNewCustomServiceClickListener implements View.OnClickListener {
    public final ServiceFunctions functions;
    public final EditText editText1;
    public final EditText editText2;
    public final EditText editText3;
    public final EditText editText4;
    public final EditText editText5;
    public final EditText editText6;
    public final EditText editText7;
    public final EditText editText8;
    public final Context context;
    public final boolean flag1;
    public final DataHandler dataHandler;
    public final boolean flag2;
    public final int number;
    public final Dialog dialog;

    /**
     * flag1 and flag2 are both boolean, and the eight EditTexts share one type, so a swapped
     * argument compiles without error. Keep this order aligned with saveCustomService.
     */
    public AddEditNewCustomServiceClickListener(ServiceFunctions functions, EditText editText1, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, EditText editText7, EditText editText8, Context context, boolean flag1, DataHandler dataHandler, boolean flag2, int number, Dialog dialog) {
        this.functions = functions;
        this.editText1 = editText1;
        this.editText2 = editText2;
        this.editText3 = editText3;
        this.editText4 = editText4;
        this.editText5 = editText5;
        this.editText6 = editText6;
        this.editText7 = editText7;
        this.editText8 = editText8;
        this.context = context;
        this.flag1 = flag1;
        this.dataHandler = dataHandler;
        this.flag2 = flag2;
        this.number = number;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The views themselves are passed, so their text is whatever they hold when clicked.
        functions.saveCustomService(editText1, editText2, editText3, editText4, editText5, editText6, editText7, editText8, context, flag1, dataHandler, flag2, number, dialog, v);
    }
}
