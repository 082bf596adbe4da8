/*
 * Captures the odometer dialog's state when the dialog is built and, on a click, forwards all of
 * it with the clicked view to MainActivity.onOdometerDialogConfirmed, which does the work. The
 * listener has no logic of its own. Every field is final and set once, so the call always refers
 * to the views and dialog that existed at construction.
 */
package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Click listener that holds twelve values and hands them, plus the clicked view, to a MainActivity
 * method.
 */
public final class OdometerDialogConfirmClickListener implements View.OnClickListener {
    /**
     * Receives the forwarded call. The listener keeps a reference to it for as long as the
     * listener itself is held.
     */
    public final MainActivity mainActivity;
    /**
     * Because this is an array, a change made through it is seen by every holder of the same
     * array.
     */
    public final boolean[] odoFuelLoggerActiveArray;
    public final EditText etOdometer;
    public final EditText etFuel1;
    public final EditText etFuel2;
    /**
     * A plain boolean copied at construction, so a later change to the tank setting does not reach
     * this listener.
     */
    public final boolean secondTank;
    public final TextView tvOdometer;
    public final TextView tvFuel1;
    public final TextView tvFuel2;
    /**
     * Passed through unchanged with the other views, and any closing or updating is left to
     * MainActivity.
     */
    public final Dialog odometerDialog;
    public final FloatingActionButton fab;
    public final FragmentManager fragmentManager;

    /**
     * Stores the arguments in the order given. That order must match the forwarding call in
     * onClick.
     */
    public OdometerDialogConfirmClickListener(MainActivity mainActivity, boolean[] odoFuelLoggerActiveArray, EditText etOdometer, EditText etFuel1, EditText etFuel2, boolean secondTank, TextView tvOdometer, TextView tvFuel1, TextView tvFuel2, Dialog odometerDialog, FloatingActionButton fab, FragmentManager fragmentManager) {
        this.mainActivity = mainActivity;
        this.odoFuelLoggerActiveArray = odoFuelLoggerActiveArray;
        this.etOdometer = etOdometer;
        this.etFuel1 = etFuel1;
        this.etFuel2 = etFuel2;
        this.secondTank = secondTank;
        this.tvOdometer = tvOdometer;
        this.tvFuel1 = tvFuel1;
        this.tvFuel2 = tvFuel2;
        this.odometerDialog = odometerDialog;
        this.fab = fab;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void onClick(View view) {
        // Passes the stored values in constructor order, with the clicked view last.
        this.mainActivity.onOdometerDialogConfirmed(this.odoFuelLoggerActiveArray, this.etOdometer, this.etFuel1, this.etFuel2, this.secondTank, this.tvOdometer, this.tvFuel1, this.tvFuel2, this.odometerDialog, this.fab, this.fragmentManager, view);
    }
}
