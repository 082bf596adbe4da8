package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;

/**
 * Captures the form's views, including a Spinner between the first and second EditText, and
 * forwards them to ServiceFunctions on click.
 */
public final class AddEditNewAntifreezeServiceClickListener implements View.OnClickListener {
    public final ServiceFunctions functions;
    public final EditText editText1;
    public final Spinner spinner;
    public final EditText editText2;
    public final EditText editText3;
    public final EditText editText4;
    public final EditText editText5;
    public final EditText editText6;
    public final EditText editText7;
    public final EditText editText8;
    public final EditText editText9;
    public final Context context;
    public final DataHandler dataHandler;
    public final boolean flag;
    public final int number;
    public final Dialog dialog;
    public final FragmentManager fragmentManager;

    /**
     * Nine EditTexts share one type, so reordering them here or at the call site compiles
     * silently. The sequence must match saveAntifreezeService, with the Spinner
     * second.
     */
    public AddEditNewAntifreezeServiceClickListener(ServiceFunctions functions, EditText editText1, Spinner spinner, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, EditText editText7, EditText editText8, EditText editText9, Context context, DataHandler dataHandler, boolean flag, int number, Dialog dialog, FragmentManager fragmentManager) {
        this.functions = functions;
        this.editText1 = editText1;
        this.spinner = spinner;
        this.editText2 = editText2;
        this.editText3 = editText3;
        this.editText4 = editText4;
        this.editText5 = editText5;
        this.editText6 = editText6;
        this.editText7 = editText7;
        this.editText8 = editText8;
        this.editText9 = editText9;
        this.context = context;
        this.dataHandler = dataHandler;
        this.flag = flag;
        this.number = number;
        this.dialog = dialog;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View v) {
        // The views are passed, not their text, so the handler reads whatever is entered at the
        // moment of the click.
        functions.saveAntifreezeService(editText1, spinner, editText2, editText3, editText4, editText5, editText6, editText7, editText8, editText9, context, dataHandler, flag, number, dialog, fragmentManager, v);
    }
}
