package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

/**
 * Captures the form's views and options once, then hands them unchanged to ServiceFunctions each
 * time the button is clicked. The clicked view goes last.
 */
public final class AddEditNewTransmissionOilServiceClickListener implements View.OnClickListener {
    public final ServiceFunctions functions;
    public final EditText editText1;
    public final EditText editText2;
    public final EditText editText3;
    public final EditText editText4;
    public final EditText editText5;
    public final EditText editText6;
    public final Context context;
    public final boolean flag;
    public final DataHandler dataHandler;
    public final boolean flag1;
    public final int number;
    public final Dialog dialog;
    public final FragmentManager fragmentManager;

    /**
     * The six EditTexts share one type, so a swapped argument still compiles. Keep this order
     * identical to saveTransmissionOilService.
     */
    public AddEditNewTransmissionOilServiceClickListener(ServiceFunctions functions, EditText editText1, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, Context context, boolean flag, DataHandler dataHandler, boolean flag1, int number, Dialog dialog, FragmentManager fragmentManager) {
        this.functions = functions;
        this.editText1 = editText1;
        this.editText2 = editText2;
        this.editText3 = editText3;
        this.editText4 = editText4;
        this.editText5 = editText5;
        this.editText6 = editText6;
        this.context = context;
        this.flag = flag;
        this.dataHandler = dataHandler;
        this.flag1 = flag1;
        this.number = number;
        this.dialog = dialog;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View v) {
        // The EditText objects are passed rather than their text, so their current contents are
        // read at click time.
        functions.saveTransmissionOilService(editText1, editText2, editText3, editText4, editText5, editText6, context, flag, dataHandler, flag1, number, dialog, fragmentManager, v);
    }
}
