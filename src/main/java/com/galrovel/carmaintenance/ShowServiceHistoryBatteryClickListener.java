/*
 * Holds a Cursor, the battery history dialog's TextViews, the dialog and a currency string. On
 * each click it passes them, with the clicked view, to ServiceFunctions.showNextBatteryRecord in
 * constructor order.
 */
package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

/**
 * Forwards a click to the static ServiceFunctions.showNextBatteryRecord, so no
 * ServiceFunctions instance is held.
 */
public final class ShowServiceHistoryBatteryClickListener implements View.OnClickListener {
    /**
     * The same Cursor object is passed on every click, so any position the callee moves it to
     * carries over to the next click.
     */
    public final Cursor cursor;
    public final TextView brand;
    public final TextView number;
    public final TextView date;
    public final TextView interval;
    public final Context context;
    public final TextView action;
    public final Dialog dialog;
    public final TextView next;
    /**
     * A plain string captured once, so changes made elsewhere after construction are not seen by
     * this listener.
     */
    public final String currency;
    public final TextView price;

    public ShowServiceHistoryBatteryClickListener(Cursor cursor, TextView brand, TextView number, TextView date, TextView interval, Context context, TextView action, Dialog dialog, TextView next, String currency, TextView price) {
        this.cursor = cursor;
        this.brand = brand;
        this.number = number;
        this.date = date;
        this.interval = interval;
        this.context = context;
        this.action = action;
        this.dialog = dialog;
        this.next = next;
        this.currency = currency;
        this.price = price;
    }

    @Override
    public void onClick(View v) {
        ServiceFunctions.showNextBatteryRecord(cursor, brand, number, date, interval, context, action, dialog, next, currency, price, v);
    }
}
