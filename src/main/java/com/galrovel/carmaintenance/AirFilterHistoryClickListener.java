/*
 * Forwards each click to the static ServiceFunctions.showNextAirFilterRecord, so no
 * ServiceFunctions instance is needed. The call receives the stored cursor, seven text views, the
 * context, the currency string, the kilometers flag and the clicked view. The listener keeps no
 * state beyond these references.
 */
package com.galrovel.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

final class AirFilterHistoryClickListener implements View.OnClickListener {
    /**
     * The same Cursor object goes to every call, so any position change the called method makes
     * carries over to the next click. Nothing in this class moves or closes it.
     */
    private final Cursor cursor;
    private final TextView brand;
    private final TextView number;
    private final TextView date;
    private final TextView next;
    private final Context context;
    private final String currency;
    private final TextView price;
    private final boolean kilometers;
    private final TextView km;
    private final TextView interval;

    public AirFilterHistoryClickListener(Cursor cursor, TextView brand, TextView number, TextView date,
                                         TextView next, Context context, String currency, TextView price,
                                         boolean kilometers, TextView km, TextView interval) {
        this.cursor = cursor;
        this.brand = brand;
        this.number = number;
        this.date = date;
        this.next = next;
        this.context = context;
        this.currency = currency;
        this.price = price;
        this.kilometers = kilometers;
        this.km = km;
        this.interval = interval;
    }

    @Override
    public void onClick(View view) {
        ServiceFunctions.showNextAirFilterRecord(cursor, brand, number, date, next,
                context, currency, price, kilometers, km, interval, view);
    }
}
