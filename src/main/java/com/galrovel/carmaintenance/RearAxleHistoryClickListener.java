package com.galrovel.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

/**
 * Click handler for a rear axle history row. It keeps the values captured when the row was built
 * and passes them, with the clicked view, to the static ServiceFunctions handler.
 */
final class RearAxleHistoryClickListener implements View.OnClickListener {
    private final Cursor cursor;
    private final TextView textView1;
    private final TextView textView2;
    private final Context context;
    private final boolean flag;
    private final TextView textView3;
    private final TextView textView4;
    private final TextView textView5;
    private final TextView textView6;
    private final TextView textView7;
    private final String label;
    private final TextView textView8;
    private final TextView textView9;

    /**
     * Nine parameters are TextViews, so swapping two still compiles but fills the wrong view. The
     * flag sits between context and textView3 to match the handler's parameter order.
     */
    public RearAxleHistoryClickListener(Cursor cursor, TextView textView1, TextView textView2, Context context,
                                 boolean flag, TextView textView3, TextView textView4, TextView textView5,
                                        TextView textView6, TextView textView7, String label,
                                        TextView textView8, TextView textView9) {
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
        this.label = label;
        this.textView8 = textView8;
        this.textView9 = textView9;
    }

    @Override
    public void onClick(View view) {
        // The cursor field is the same Cursor object passed in, so its position and open state
        // when the tap arrives are what the handler receives.
        ServiceFunctions.showNextRearAxleRecord(cursor, textView1, textView2, context, flag,
                textView3, textView4, textView5, textView6, textView7, label, textView8, textView9, view);
    }
}
