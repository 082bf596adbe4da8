/*
 * Forwards each click to the static ServiceFunctions.showNextAntifreezeRecord. The call receives
 * the stored cursor, ten text views, the context, the currency string and the clicked view. Unlike
 * the filter listeners, there is no kilometers flag and no next view. Nothing is kept beyond these
 * references.
 */
package com.galrovel.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

final class AntifreezeHistoryClickListener implements View.OnClickListener {
    /**
     * The same Cursor object is passed on every click, so any position change made by the called
     * method persists to the next one. This class never moves or closes it.
     */
    private final Cursor cursor;
    private final TextView brand;
    private final TextView type;
    private final Context context;
    private final TextView mixAf;
    private final TextView mixWater;
    private final TextView color;
    private final String currency;
    private final TextView price;
    private final TextView date;
    private final TextView interval;
    private final TextView quantity;
    private final TextView freezeTemp;

    /**
     * Ten parameters are TextViews, so swapping two still compiles but fills the wrong view. The
     * order must match the call in onClick.
     */
    public AntifreezeHistoryClickListener(Cursor cursor, TextView brand, TextView type, Context context,
                                          TextView mixAf, TextView mixWater, TextView color, String currency,
                                          TextView price, TextView date, TextView interval, TextView quantity,
                                          TextView freezeTemp) {
        this.cursor = cursor;
        this.brand = brand;
        this.type = type;
        this.context = context;
        this.mixAf = mixAf;
        this.mixWater = mixWater;
        this.color = color;
        this.currency = currency;
        this.price = price;
        this.date = date;
        this.interval = interval;
        this.quantity = quantity;
        this.freezeTemp = freezeTemp;
    }

    @Override
    public void onClick(View view) {
        ServiceFunctions.showNextAntifreezeRecord(cursor, brand, type, context,
                mixAf, mixWater, color, currency, price, date, interval, quantity, freezeTemp, view);
    }
}
