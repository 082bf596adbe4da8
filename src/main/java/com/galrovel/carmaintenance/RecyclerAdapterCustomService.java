/*
 * Binds a list of custom service entries to RecyclerView rows and marks each one that is due for
 * service. For each entry it shows the title and the last-service distance and date. It then works
 * out the next-service distance and flags the row when that distance is below MainActivity.mileage
 * or the parsed next date has been reached. A flagged row turns the affected text orange and shows
 * a warning view. Tapping a row opens an options dialog that calls ServiceFunctions when
 * MainActivity.premium or adReward is set; otherwise it asks MainActivity to report locked
 * content. The list lives in a static field that the static holder's click handler reads by
 * adapter position.
 */
package com.galrovel.carmaintenance;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class RecyclerAdapterCustomService
        extends RecyclerView.Adapter<RecyclerAdapterCustomService.RecyclerViewHolderCustomService> {
    private final Context mContext;
    /**
     * Static so the static nested holder can reach it without an adapter reference; each
     * constructor call replaces it, so holders from any earlier adapter also read the newest list.
     */
    private static ArrayList<CustomServiceDataProvider> arrayListCustomService = new ArrayList<>();

    /**
     * Stores the caller's list itself, not a copy, so changes the caller makes to it show up in
     * getItemCount and binding.
     */
    RecyclerAdapterCustomService(Context context, ArrayList<CustomServiceDataProvider> provider) {
        arrayListCustomService = provider;
        mContext = context;
    }

    static class RecyclerViewHolderCustomService extends RecyclerView.ViewHolder {
        TextView itemTitle;
        TextView itemLastService;
        TextView itemChangeDate;
        TextView itemNextCheck;
        TextView itemCheckDate;
        TextView serviceWarning;

        RecyclerViewHolderCustomService(View itemView) {
            super(itemView);

            itemTitle = itemView.findViewById(R.id.custom_service_item_name);
            itemLastService = itemView.findViewById(R.id.custom_service_item_last_change);
            itemChangeDate = itemView.findViewById(R.id.custom_service_item_date);
            itemNextCheck = itemView.findViewById(R.id.custom_service_item_next_check);
            itemCheckDate = itemView.findViewById(R.id.custom_service_item_next_date);
            serviceWarning = itemView.findViewById(R.id.custom_service_item_service_warning);

            // One listener per holder, created when the holder is made; it looks up the item only
            // when the user picks an option, so it follows whatever entry the holder is bound to
            // at that moment.
            itemView.setOnClickListener(view -> {

                final Context context = view.getContext();

                if (MainActivity.premium || MainActivity.adReward) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.options));
                    builder.setItems(R.array.service_options, (dialog, id) -> {
                        // The position is read when the option is chosen rather than captured at
                        // bind time, so recycled holders index the right entry.
                        int i = getAdapterPosition();
                        final String serviceItem = arrayListCustomService.get(i).getItemTitle();

                        // The id is the index of the chosen entry in R.array.service_options: 0
                        // opens the edit call, 1 shows history for this position and 2 asks for
                        // confirmation before marking the item serviced.
                        switch (id) {
                            case 0:
                                new ServiceFunctions().addEditNewCustomService(context, false, false, serviceItem, 0);
                            break;
                            case 1:
                                new ServiceFunctions().showServiceHistoryCustom(context, serviceItem, arrayListCustomService, i);
                            break;
                            case 2:
                                AlertDialog.Builder mAlert = new AlertDialog.Builder(context);
                                // The yes button runs markAsServicedCustom; cancel only shows a
                                // toast and changes nothing.
                                mAlert.setMessage(context.getResources().getString(R.string.are_you_sure))
                                        .setPositiveButton(context.getResources().getString(android.R.string.yes),
                                                (dialog1, id1) -> new ServiceFunctions().markAsServicedCustom(context, serviceItem))
                                        .setNegativeButton(context.getResources().getString(android.R.string.cancel), (dialog2, id12) -> Toast.makeText(context,
                                                R.string.message_action_cancelled, Toast.LENGTH_LONG).show());
                                mAlert.create().show();
                            break;
                        }
                    });
                    builder.create().show();
                } else if (context instanceof MainActivity) ((MainActivity) context).notifyLockedContent(true);
            });
        }
    }

    @Override
    public RecyclerViewHolderCustomService onCreateViewHolder(ViewGroup parent, int viewType) {
        View customServiceItemRecyclerView = LayoutInflater.from(mContext)
                .inflate(R.layout.recycler_item_custom_service,
                        parent, false);

        return new RecyclerViewHolderCustomService(customServiceItemRecyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolderCustomService holder, int position) {
        CustomServiceDataProvider providerCustomService = arrayListCustomService.get(position);

        // Set by either the distance check or the date check below; it alone decides whether the
        // warning view is shown.
        boolean addService = false;
        final int interval = providerCustomService.getItemInterval();
        final int changeKm = providerCustomService.getItemChangeKm();
        // Example: last change at 12000 with an interval of 5000 gives a next check at 17000.
        final int nextKm = changeKm + interval;
        // Per the comment below, true selects the kilometre label; the number itself is never
        // converted, only its unit text changes.
        final boolean measurementSetting = new AppUtilities().getMeasuringUnitSetting(mContext);

        holder.itemTitle.setText(providerCustomService.getItemTitle());
        // A last-change distance of zero or less is treated as never recorded and shown as not
        // available.
        if (changeKm > 0){
            //Set measurement in kilometers
            if (measurementSetting) holder.itemLastService.setText(mContext.getResources()
                    .getString(R.string.placeholder_kilometers_short, String.valueOf(changeKm)));
            else holder.itemLastService.setText(mContext.getResources()
                    .getString(R.string.placeholder_miles_short, String.valueOf(changeKm)));
        }
        else holder.itemLastService.setText(mContext.getResources().getString(R.string.not_available));
        holder.itemChangeDate.setText(providerCustomService.getItemDate());

        final String checkDate = providerCustomService.getItemNextDate();
        // Returns null for a null date; the checks below test for null or empty before touching
        // the result, so the null never gets dereferenced.
        final Calendar cNextCheck = convertToCal(mContext, checkDate);
        final Calendar cCurrentDate = Calendar.getInstance();

        if (null == checkDate || checkDate.equals("")){
            holder.itemCheckDate.setText(mContext.getResources().getString(R.string.not_available));
        } else {
            holder.itemCheckDate.setText(checkDate);
        }
        if (interval > 0){
            if (measurementSetting) holder.itemNextCheck.setText(mContext.getResources()
                    .getString(R.string.placeholder_kilometers_short, String.valueOf(nextKm)));
            else holder.itemNextCheck.setText(mContext.getResources()
                    .getString(R.string.placeholder_miles_short, String.valueOf(nextKm)));
        } else holder.itemNextCheck.setText(mContext.getResources().getString(R.string.not_available));


        // Notify user that the next interval has been reached
        if (interval > 0){
            // Strictly less than: with a next check at 17000, a mileage of 17001 flags the row but
            // 17000 does not.
            if (nextKm < MainActivity.mileage){
                addService = true;
                holder.itemNextCheck.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
            } else {
                // Colours are reset explicitly because a recycled holder may still carry orange
                // from an earlier item.
                if (MainActivity.whiteTheme)
                    holder.itemNextCheck.setTextColor(mContext.getResources().getColor(R.color.colorComboOne));
                else holder.itemNextCheck.setTextColor(mContext.getResources().getColor(R.color.colorTextDefault));
            }
            // A short date parses to midnight of that day, which is before the current instant, so
            // a next date of today already counts as due.
            if (checkDate != null && !checkDate.equals("") && (cNextCheck.before(cCurrentDate) ||
                    cNextCheck.equals(cCurrentDate))) {
                addService = true;
                holder.itemCheckDate.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
            } else {
                if (MainActivity.whiteTheme)
                    holder.itemCheckDate.setTextColor(mContext.getResources().getColor(R.color.colorComboOne));
                else holder.itemCheckDate.setTextColor(mContext.getResources().getColor(R.color.colorTextDefault));
            }
        }
        else if (checkDate != null && !checkDate.equals("") && (cNextCheck.before(cCurrentDate) ||
                cNextCheck.equals(cCurrentDate))) {
            addService = true;
            if (MainActivity.whiteTheme) holder.itemNextCheck.setTextColor(mContext.getResources().getColor(R.color.colorComboOne));
            else holder.itemNextCheck.setTextColor(mContext.getResources().getColor(R.color.colorTextDefault));
            holder.itemCheckDate.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
        } else {
            // Neither threshold applies, so both texts get the theme colour to clear any earlier
            // orange on a recycled row.
            if (MainActivity.whiteTheme){
                holder.itemNextCheck.setTextColor(mContext.getResources().getColor(R.color.colorComboOne));
                holder.itemCheckDate.setTextColor(mContext.getResources().getColor(R.color.colorComboOne));
            } else {
                holder.itemNextCheck.setTextColor(mContext.getResources().getColor(R.color.colorTextDefault));
                holder.itemCheckDate.setTextColor(mContext.getResources().getColor(R.color.colorTextDefault));
            }
        }

        // Visibility is set in both directions because recycled holders keep the state from their
        // last item.
        if (addService){
            if (holder.serviceWarning.getVisibility() != View.VISIBLE)
                holder.serviceWarning.setVisibility(View.VISIBLE);
        } else if (holder.serviceWarning.getVisibility() != View.GONE)
            holder.serviceWarning.setVisibility(View.GONE);
    }

    /**
     * Parses a short-style date in the device's first locale. On a parse failure the stack trace
     * is printed and the calendar keeps the time it was created with. Because cNextCheck is
     * created before cCurrentDate, that time never comes after the current one, so an unparseable
     * non-empty date counts as due.
     */
    public Calendar convertToCal(Context context, String checkDate){
        if (checkDate != null){
            Calendar calLastCheck = Calendar.getInstance();
            final Locale locale;
            // The locale list API exists only from Android N; older versions fall back to the
            // single configuration locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else locale = context.getResources().getConfiguration().locale;
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
            try {
                calLastCheck.setTime(dateFormat.parse(checkDate));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            return calLastCheck;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Counts the shared static list, which the latest constructor call set.
        return arrayListCustomService.size();
    }
}
