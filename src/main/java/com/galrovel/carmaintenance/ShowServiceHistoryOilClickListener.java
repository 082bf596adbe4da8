package com.galrovel.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

/**
 * Forwards a click to the static ServiceFunctions.showNextOilRecord. The boolean falls
 * after the seventh TextView, mirroring that method's parameters.
 */
public final class ShowServiceHistoryOilClickListener implements View.OnClickListener {
    public final Cursor cursor;
    public final TextView textView1;
    public final TextView textView2;
    public final TextView textView3;
    public final TextView textView4;
    public final Context context;
    public final String value;
    public final TextView textView5;
    public final TextView textView6;
    public final TextView textView7;
    public final boolean flag;
    public final TextView textView8;
    public final TextView textView9;

    /**
     * Nine TextViews share a type, so any swap compiles. Keep this order aligned with the target
     * method.
     */
    public ShowServiceHistoryOilClickListener(Cursor cursor, TextView textView1, TextView textView2, TextView textView3, TextView textView4, Context context, String value, TextView textView5, TextView textView6, TextView textView7, boolean flag, TextView textView8, TextView textView9) {
        // The cursor is held by reference, so the handler gets its state when the click happens,
        // not its state now.
        this.cursor = cursor;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.context = context;
        this.value = value;
        this.textView5 = textView5;
        this.textView6 = textView6;
        this.textView7 = textView7;
        this.flag = flag;
        this.textView8 = textView8;
        this.textView9 = textView9;
    }

    @Override
    public void onClick(View v) {
        ServiceFunctions.showNextOilRecord(cursor, textView1, textView2, textView3, textView4, context, value, textView5, textView6, textView7, flag, textView8, textView9, v);
    }
}
