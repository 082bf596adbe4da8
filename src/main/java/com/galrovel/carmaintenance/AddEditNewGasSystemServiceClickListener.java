package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

/**
 * Forwards six EditTexts, options, the dialog and the fragment manager to ServiceFunctions when
 * clicked.
 */
public final class AddEditNewGasSystemServiceClickListener implements View.OnClickListener {
    public final ServiceFunctions functions;
    public final EditText editText1;
    public final EditText editText2;
    public final EditText editText3;
    public final EditText editText4;
    public final EditText editText5;
    public final EditText editText6;
    public final Context context;
    public final boolean flag1;
    public final DataHandler dataHandler;
    public final boolean flag2;
    public final int number;
    public final Dialog dialog;
    public final FragmentManager fragmentManager;

    /**
     * flag1 and flag2 are both boolean, and the EditTexts share one type, so a swap compiles
     * silently. Keep the order matching saveGasSystemService.
     */
    public AddEditNewGasSystemServiceClickListener(ServiceFunctions functions, EditText editText1, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, Context context, boolean flag1, DataHandler dataHandler, boolean flag2, int number, Dialog dialog, FragmentManager fragmentManager) {
        this.functions = functions;
        this.editText1 = editText1;
        this.editText2 = editText2;
        this.editText3 = editText3;
        this.editText4 = editText4;
        this.editText5 = editText5;
        this.editText6 = editText6;
        this.context = context;
        this.flag1 = flag1;
        this.dataHandler = dataHandler;
        this.flag2 = flag2;
        this.number = number;
        this.dialog = dialog;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View v) {
        // Passing the EditText objects rather than strings means their contents are read at click
        // time.
        functions.saveGasSystemService(editText1, editText2, editText3, editText4, editText5, editText6, context, flag1, dataHandler, flag2, number, dialog, fragmentManager, v);
    }
}
