package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

/**
 * Save handler for the rear axle add/edit dialog. It takes eight input fields rather than six and
 * passes them, with the captured settings, to the given ServiceFunctions instance.
 */
final class AddRearAxleServiceClickListener implements View.OnClickListener {
    private final ServiceFunctions serviceFunctions;
    private final EditText editText1;
    private final EditText editText2;
    private final EditText editText3;
    private final EditText editText4;
    private final EditText editText5;
    private final EditText editText6;
    private final EditText editText7;
    private final EditText editText8;
    private final Context context;
    private final boolean flag;
    private final DataHandler dataHandler;
    private final boolean flag2;
    private final int index;
    private final Dialog dialog;
    private final FragmentManager fragmentManager;

    /**
     * serviceFunctions must not be null, because onClick calls through it and the failure would
     * only show when the button is tapped. The eight EditTexts share one type, so a swapped pair
     * compiles but saves values into the wrong fields.
     */
    public AddRearAxleServiceClickListener(ServiceFunctions serviceFunctions, EditText editText1, EditText editText2,
                                           EditText editText3, EditText editText4, EditText editText5, EditText editText6,
                                           EditText editText7, EditText editText8, Context context, boolean flag,
                                           DataHandler dataHandler, boolean flag2, int index, Dialog dialog,
                                           FragmentManager fragmentManager) {
        this.serviceFunctions = serviceFunctions;
        this.editText1 = editText1;
        this.editText2 = editText2;
        this.editText3 = editText3;
        this.editText4 = editText4;
        this.editText5 = editText5;
        this.editText6 = editText6;
        this.editText7 = editText7;
        this.editText8 = editText8;
        this.context = context;
        this.flag = flag;
        this.dataHandler = dataHandler;
        this.flag2 = flag2;
        this.index = index;
        this.dialog = dialog;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View view) {
        // Fields are final, so index, dialog and both flags keep the values they had when the
        // dialog was built.
        serviceFunctions.saveRearAxleService(
                editText1, editText2, editText3, editText4, editText5, editText6, editText7, editText8, context, flag,
                dataHandler, flag2, index, dialog, fragmentManager, view);
    }
}
