package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

/**
 * Unlike the other add/edit listeners, this one carries no DataHandler. It passes eight EditTexts,
 * two booleans, the number, dialog and fragment manager straight to ServiceFunctions.
 */
public final class AddEditNewOilServiceClickListener implements View.OnClickListener {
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
    public final boolean flag2;
    public final int number;
    public final Dialog dialog;
    public final FragmentManager fragmentManager;

    /**
     * flag1 and flag2 are both boolean, so swapping them compiles silently. The order must match
     * saveOilService.
     */
    public AddEditNewOilServiceClickListener(ServiceFunctions functions, EditText editText1, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, EditText editText7, EditText editText8, Context context, boolean flag1, boolean flag2, int number, Dialog dialog, FragmentManager fragmentManager) {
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
        this.flag2 = flag2;
        this.number = number;
        this.dialog = dialog;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View v) {
        // EditTexts are passed as views, so their text is read when the click happens.
        functions.saveOilService(editText1, editText2, editText3, editText4, editText5, editText6, editText7, editText8, context, flag1, flag2, number, dialog, fragmentManager, v);
    }
}
