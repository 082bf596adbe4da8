/*
 * Carries a Cursor, the oil history TextViews, a currency string and the distance-unit flag. On
 * each click it hands them, with the clicked view, to ServiceFunctions.showNextOilRecord without
 * reading or changing any of them.
 */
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
    /**
     * One Cursor reference is passed on every click, so whatever row the callee leaves it on is
     * the starting point for the next click.
     */
    public final Cursor cursor;
    public final TextView brand;
    public final TextView type;
    public final TextView filter;
    public final TextView date;
    public final Context context;
    public final String currency;
    public final TextView price;
    public final TextView filterPrice;
    public final TextView next;
    public final boolean kilometers;
    public final TextView km;
    public final TextView interval;

    public ShowServiceHistoryOilClickListener(Cursor cursor, TextView brand, TextView type, TextView filter, TextView date, Context context, String currency, TextView price, TextView filterPrice, TextView next, boolean kilometers, TextView km, TextView interval) {
        this.cursor = cursor;
        this.brand = brand;
        this.type = type;
        this.filter = filter;
        this.date = date;
        this.context = context;
        this.currency = currency;
        this.price = price;
        this.filterPrice = filterPrice;
        this.next = next;
        this.kilometers = kilometers;
        this.km = km;
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        // Arguments keep the constructor order exactly, with v appended. price and filterPrice are
        // adjacent TextViews, so a swap there would still compile.
        ServiceFunctions.showNextOilRecord(cursor, brand, type, filter, date, context, currency, price, filterPrice, next, kilometers, km, interval, v);
    }
}
