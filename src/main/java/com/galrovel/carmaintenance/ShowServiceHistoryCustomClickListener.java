/*
 * Captures a Cursor, the custom-service history TextViews, a currency string and the distance-unit
 * flag. On each click it passes them to ServiceFunctions.showNextCustomRecord in constructor
 * order, with the clicked view last.
 */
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
    /**
     * Shared across clicks rather than copied, so the cursor position left by one call is where
     * the next call starts.
     */
    public final Cursor cursor;
    public final TextView brand;
    public final TextView number;
    public final TextView date;
    public final TextView nextDate;
    public final Context context;
    public final String currency;
    public final TextView price;
    public final TextView next;
    /**
     * Forwarded unchanged; the listener itself does not branch on it.
     */
    public final boolean kilometers;
    public final TextView km;
    public final TextView interval;

    public ShowServiceHistoryCustomClickListener(Cursor cursor, TextView brand, TextView number, TextView date, TextView nextDate, Context context, String currency, TextView price, TextView next, boolean kilometers, TextView km, TextView interval) {
        this.cursor = cursor;
        this.brand = brand;
        this.number = number;
        this.date = date;
        this.nextDate = nextDate;
        this.context = context;
        this.currency = currency;
        this.price = price;
        this.next = next;
        this.kilometers = kilometers;
        this.km = km;
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        ServiceFunctions.showNextCustomRecord(cursor, brand, number, date, nextDate, context, currency, price, next, kilometers, km, interval, v);
    }
}
