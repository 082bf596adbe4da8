package com.galrovel.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

/**
 * Click handler for an antifreeze history row. Unlike the other history listeners it takes no
 * boolean; it forwards the captured values and the clicked view to the static handler.
 */
final class AntifreezeHistoryClickListener implements View.OnClickListener {
    private final Cursor cursor;
    private final TextView textView1;
    private final TextView textView2;
    private final Context context;
    private final TextView textView3;
    private final TextView textView4;
    private final TextView textView5;
    private final String label;
    private final TextView textView6;
    private final TextView textView7;
    private final TextView textView8;
    private final TextView textView9;
    private final TextView textView10;

    /**
     * Ten parameters are TextViews of one type, so a swapped pair still compiles and fills the
     * wrong view. Keep this order matched to the handler call in onClick.
     */
    public AntifreezeHistoryClickListener(Cursor cursor, TextView textView1, TextView textView2, Context context,
                                          TextView textView3, TextView textView4, TextView textView5, String label,
                                          TextView textView6, TextView textView7, TextView textView8, TextView textView9,
                                          TextView textView10) {
        this.cursor = cursor;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.context = context;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.label = label;
        this.textView6 = textView6;
        this.textView7 = textView7;
        this.textView8 = textView8;
        this.textView9 = textView9;
        this.textView10 = textView10;
    }

    @Override
    public void onClick(View view) {
        // Because this is a static call, no ServiceFunctions instance is held. The Cursor is
        // whatever state it is in when the tap arrives.
        ServiceFunctions.showNextAntifreezeRecord(cursor, textView1, textView2, context,
                textView3, textView4, textView5, label, textView6, textView7, textView8, textView9, textView10, view);
    }
}
