package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

/**
 * Forwards a click to the static ServiceFunctions.showNextBatteryRecord, so no
 * ServiceFunctions instance is held.
 */
public final class ShowServiceHistoryBatteryClickListener implements View.OnClickListener {
    /**
     * Only the reference is stored, not a copy. The handler sees the cursor's position and open
     * state at click time, not at construction.
     */
    public final Cursor cursor;
    public final TextView textView1;
    public final TextView textView2;
    public final TextView textView3;
    public final TextView textView4;
    public final Context context;
    public final TextView textView5;
    public final Dialog dialog;
    public final TextView textView6;
    public final String value;
    public final TextView textView7;

    public ShowServiceHistoryBatteryClickListener(Cursor cursor, TextView textView1, TextView textView2, TextView textView3, TextView textView4, Context context, TextView textView5, Dialog dialog, TextView textView6, String value, TextView textView7) {
        this.cursor = cursor;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.context = context;
        this.textView5 = textView5;
        this.dialog = dialog;
        this.textView6 = textView6;
        this.value = value;
        this.textView7 = textView7;
    }

    @Override
    public void onClick(View v) {
        ServiceFunctions.showNextBatteryRecord(cursor, textView1, textView2, textView3, textView4, context, textView5, dialog, textView6, value, textView7, v);
    }
}
