/*
 * Forwards each click to the static ServiceFunctions.showNextRearAxleRecord, so no
 * ServiceFunctions instance is needed. The call receives the stored cursor, nine text views, the
 * context, the kilometers flag, the currency string and the clicked view. Unlike the filter
 * listeners, there are no brand, number or price views; the tire views take their place. Nothing
 * is kept beyond these references.
 */
package com.galrovel.carmaintenance;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

final class RearAxleHistoryClickListener implements View.OnClickListener {
    /**
     * The same Cursor object is passed on every click, so any position change the called method
     * makes carries over to the next click. This class never moves or closes it.
     */
    private final Cursor cursor;
    private final TextView date;
    private final TextView km;
    private final Context context;
    private final boolean kilometers;
    private final TextView interval;
    private final TextView next;
    private final TextView tireBrand;
    private final TextView tireKm;
    private final TextView tireSize;
    private final String currency;
    private final TextView tirePrice;
    private final TextView tirePressure;

    /**
     * Nine parameters are TextViews, so swapping two still compiles but fills the wrong view. The
     * kilometers flag sits between context and interval to match the handler's parameter order.
     */
    public RearAxleHistoryClickListener(Cursor cursor, TextView date, TextView km, Context context,
                                        boolean kilometers, TextView interval, TextView next, TextView tireBrand,
                                        TextView tireKm, TextView tireSize, String currency,
                                        TextView tirePrice, TextView tirePressure) {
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
    public void onClick(View view) {
        // The arguments follow the field order one for one, with currency as the only String,
        // sitting between tireSize and tirePrice. The clicked view is appended last.
        ServiceFunctions.showNextRearAxleRecord(cursor, date, km, context, kilometers,
                interval, next, tireBrand, tireKm, tireSize, currency, tirePrice, tirePressure, view);
    }
}
