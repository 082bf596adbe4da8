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
public final /* synthetic */ class MainActivity$$ExternalSyntheticLambda12 implements View.OnClickListener {
    public final /* synthetic */ MainActivity f$0;
    /**
     * Because this is an array, a change made through it is seen by every holder of the same
     * array.
     */
    public final /* synthetic */ boolean[] f$1;
    public final /* synthetic */ EditText f$2;
    public final /* synthetic */ EditText f$3;
    public final /* synthetic */ EditText f$4;
    public final /* synthetic */ boolean f$5;
    public final /* synthetic */ TextView f$6;
    public final /* synthetic */ TextView f$7;
    public final /* synthetic */ TextView f$8;
    public final /* synthetic */ Dialog f$9;
    public final /* synthetic */ FloatingActionButton f$10;
    public final /* synthetic */ FragmentManager f$11;

    /**
     * Stores the arguments in the order given. That order must match the forwarding call in
     * onClick.
     */
    public /* synthetic */ MainActivity$$ExternalSyntheticLambda12(MainActivity mainActivity, boolean[] zArr, EditText editText, EditText editText2, EditText editText3, boolean z, TextView textView, TextView textView2, TextView textView3, Dialog dialog, FloatingActionButton floatingActionButton, FragmentManager fragmentManager) {
        this.f$0 = mainActivity;
        this.f$1 = zArr;
        this.f$2 = editText;
        this.f$3 = editText2;
        this.f$4 = editText3;
        this.f$5 = z;
        this.f$6 = textView;
        this.f$7 = textView2;
        this.f$8 = textView3;
        this.f$9 = dialog;
        this.f$10 = floatingActionButton;
        this.f$11 = fragmentManager;
    }

    @Override
    public final void onClick(View view) {
        // Passes the stored values in constructor order, with the clicked view last.
        this.f$0.onOdometerDialogConfirmed(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, view);
    }
}
