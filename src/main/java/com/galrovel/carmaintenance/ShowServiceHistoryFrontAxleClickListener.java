/*
 * Keeps a Cursor and the front-axle history TextViews, including the tire brand, distance, size,
 * price and pressure views, plus a currency string and unit flag. On each click it forwards them,
 * with the clicked view, to showNextFrontAxleRecord.
 */
package com.galrovel.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

/**
 * Static forwarder to ServiceFunctions.showNextFrontAxleRecord. The context and kilometers sit
 * between the second and third TextView, matching that method's parameter order.
 */
public final class ShowServiceHistoryFrontAxleClickListener implements View.OnClickListener {
    /**
     * The one Cursor object is reused on every click, so position changes made by the callee
     * persist from one click to the next.
     */
    public final Cursor cursor;
    public final TextView date;
    public final TextView km;
    public final Context context;
    public final boolean kilometers;
    public final TextView interval;
    public final TextView next;
    public final TextView tireBrand;
    public final TextView tireKm;
    public final TextView tireSize;
    /**
     * Captured as text at construction, unlike the views, whose contents stay live.
     */
    public final String currency;
    public final TextView tirePrice;
    public final TextView tirePressure;

    public ShowServiceHistoryFrontAxleClickListener(Cursor cursor, TextView date, TextView km, Context context, boolean kilometers, TextView interval, TextView next, TextView tireBrand, TextView tireKm, TextView tireSize, String currency, TextView tirePrice, TextView tirePressure) {
        this.cursor = cursor;
        this.date = date;
        this.km = km;
        this.context = context;
        this.kilometers = kilometers;
        this.interval = interval;
        this.next = next;
        this.tireBrand = tireBrand;
        this.tireKm = tireKm;
        this.tireSize = tireSize;
        this.currency = currency;
        this.tirePrice = tirePrice;
        this.tirePressure = tirePressure;
    }

    @Override
    public void onClick(View v) {
        // No ServiceFunctions instance is held; the call goes through the class.
        ServiceFunctions.showNextFrontAxleRecord(cursor, date, km, context, kilometers, interval, next, tireBrand, tireKm, tireSize, currency, tirePrice, tirePressure, v);
    }
}
