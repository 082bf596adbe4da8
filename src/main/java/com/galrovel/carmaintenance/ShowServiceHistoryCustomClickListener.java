package com.galrovel.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

/**
 * Forwards a click to the static ServiceFunctions.showNextCustomRecord, passing only the
 * captured values and the clicked view.
 */
public final class ShowServiceHistoryCustomClickListener implements View.OnClickListener {
    public final Cursor cursor;
    public final TextView textView1;
    public final TextView textView2;
    public final TextView textView3;
    public final TextView textView4;
    public final Context context;
    public final String value;
    public final TextView textView5;
    public final TextView textView6;
    public final boolean flag;
    public final TextView textView7;
    public final TextView textView8;

    /**
     * Eight TextViews share one type, so their order must match the target method's, or the wrong
     * view is handed over.
     */
    public ShowServiceHistoryCustomClickListener(Cursor cursor, TextView textView1, TextView textView2, TextView textView3, TextView textView4, Context context, String value, TextView textView5, TextView textView6, boolean flag, TextView textView7, TextView textView8) {
        // The cursor is stored by reference, not copied. The handler gets its position and open
        // state as of the click.
        this.cursor = cursor;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.context = context;
        this.value = value;
        this.textView5 = textView5;
        this.textView6 = textView6;
        this.flag = flag;
        this.textView7 = textView7;
        this.textView8 = textView8;
    }

    @Override
    public void onClick(View v) {
        ServiceFunctions.showNextCustomRecord(cursor, textView1, textView2, textView3, textView4, context, value, textView5, textView6, flag, textView7, textView8, v);
    }
}
