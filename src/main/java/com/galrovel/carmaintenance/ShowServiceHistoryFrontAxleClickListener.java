package com.galrovel.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

/**
 * Static forwarder to ServiceFunctions.showNextFrontAxleRecord. The context and flag sit
 * between the second and third TextView, matching that method's parameter order.
 */
public final class ShowServiceHistoryFrontAxleClickListener implements View.OnClickListener {
    public final Cursor cursor;
    public final TextView textView1;
    public final TextView textView2;
    public final Context context;
    public final boolean flag;
    public final TextView textView3;
    public final TextView textView4;
    public final TextView textView5;
    public final TextView textView6;
    public final TextView textView7;
    public final String value;
    public final TextView textView8;
    public final TextView textView9;

    /**
     * Nine TextViews share one type, so swapping two compiles without error and hands the wrong
     * view to the handler.
     */
    public ShowServiceHistoryFrontAxleClickListener(Cursor cursor, TextView textView1, TextView textView2, Context context, boolean flag, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7, String value, TextView textView8, TextView textView9) {
        // Only the reference is kept, so the handler receives the cursor in whatever state it is
        // in at click time.
        this.cursor = cursor;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.context = context;
        this.flag = flag;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.textView6 = textView6;
        this.textView7 = textView7;
        this.value = value;
        this.textView8 = textView8;
        this.textView9 = textView9;
    }

    @Override
    public void onClick(View v) {
        ServiceFunctions.showNextFrontAxleRecord(cursor, textView1, textView2, context, flag, textView3, textView4, textView5, textView6, textView7, value, textView8, textView9, v);
    }
}
