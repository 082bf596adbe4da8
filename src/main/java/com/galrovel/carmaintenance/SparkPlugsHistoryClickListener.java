package com.galrovel.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

/**
 * Click handler for a spark plug history row. It forwards the captured values, plus the clicked
 * view, to the static ServiceFunctions handler.
 */
final class SparkPlugsHistoryClickListener implements View.OnClickListener {
    private final Cursor cursor;
    private final TextView textView1;
    private final TextView textView2;
    private final TextView textView3;
    private final TextView textView4;
    private final Context context;
    private final String label;
    private final TextView textView5;
    private final boolean flag;
    private final TextView textView6;
    private final TextView textView7;

    /**
     * Seven TextView parameters are positional, so reordering them compiles but changes which view
     * receives which value.
     */
    public SparkPlugsHistoryClickListener(Cursor cursor, TextView textView1, TextView textView2, TextView textView3,
                                          TextView textView4, Context context, String label, TextView textView5,
                                          boolean flag, TextView textView6, TextView textView7) {
        this.cursor = cursor;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.context = context;
        this.label = label;
        this.textView5 = textView5;
        this.flag = flag;
        this.textView6 = textView6;
        this.textView7 = textView7;
    }

    @Override
    public void onClick(View view) {
        // The Cursor is held by reference, so its position and open state at click time reach the
        // handler.
        ServiceFunctions.showNextSparkPlugsRecord(cursor, textView1, textView2, textView3, textView4,
                context, label, textView5, flag, textView6, textView7, view);
    }
}
