/*
 * Lists the current car's reminders and asks for notification permission where it applies.
 * getReminders reads every reminder row. Rows whose name equals the empty placeholder string are
 * deleted from the database. The other rows are turned into list items: the date is compared with
 * now to flag due events, the stored reminder index is mapped to a label, and a stored image
 * number is mapped to a file path. As in the refuel list, an observer on the shared adapter
 * toggles two empty-state labels, and onResume reloads through the saved rootView. On Android 13
 * and later, premium users are shown an explanatory dialog before the POST_NOTIFICATIONS request.
 */
package com.galrovel.carmaintenance;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FragmentReminders extends Fragment {

    /**
     * Static and shared, so getReminders and checkAdapterEmpty depend on initializeRecyclerView
     * having assigned it first.
     */
    static RecyclerView.Adapter<RecyclerAdapterReminders.RecyclerViewHolderReminders> adapterReminders;
    ArrayList<RemindersDataProvider> remindersArrayList = new ArrayList<>();
    /**
     * A resource Uri for the bundled placeholder drawable, given to reminders that have no stored
     * image.
     */
    Uri noImage = Uri.parse("android.resource://com.galrovel.carmaintenance/drawable/no_image");
    /**
     * Stays null until onCreateView; onResume checks it before reloading.
     */
    View rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.navigation_fragment_reminders, container, false);
        View remindersTop = rootView.findViewById(R.id.remindersViewTop);

        if(MainActivity.whiteTheme) {
            remindersTop.setBackgroundColor(getResources().getColor(R.color.colorComboOne));
        }
        else {
            remindersTop.setBackgroundColor(getResources().getColor(R.color.colorTextDefault));
        }

        initializeRecyclerView(rootView);

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), and the check is
        // also limited to premium users.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && MainActivity.premium) {
            controlNotificationPermission(rootView.getContext());
        }

        return rootView;
    }

    /**
     * Registers the result callback, then shows the dialog only while the permission is not
     * granted. OK launches the system request, whose result produces a granted or denied toast;
     * Cancel shows the denied toast without asking the system.
     */
    public void controlNotificationPermission(Context context) {
        // Register the launcher for permissions and assign callback to handle permission request
        ActivityResultLauncher<String> requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                    if (!isGranted) {
                        Toast.makeText(context, context.getResources().getString(R.string.permission_denied_notifications), Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(context, context.getResources().getString(R.string.permission_granted), Toast.LENGTH_LONG).show();
                    }
                });

        // Determine if the device has already granted access to notification runtime permission
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Permission not granted yet: explain and ask for it
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.title_permission))
                    .setMessage(context.getResources().getString(R.string.dialog_notifications_text))
                    .setPositiveButton(context.getResources().getString(android.R.string.ok), (dialogInterface, which) -> {
                        // Do request permission operation
                        requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                    })
                    .setNegativeButton(context.getResources().getString(android.R.string.cancel), (dialog, which) -> {
                        // Cancelling operation
                        Toast.makeText(context, context.getResources().getString(R.string.permission_denied_notifications), Toast.LENGTH_LONG).show();
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
    }

    /**
     * Same wiring as the refuel list: every adapter change re-checks the empty labels, and rows
     * are loaded before the adapter is attached.
     */
    private void initializeRecyclerView(final View rootView) {

        final Context context = rootView.getContext();
        final RecyclerView recyclerView = rootView.findViewById(R.id.RecyclerViewReminders);
        adapterReminders = new RecyclerAdapterReminders(context, remindersArrayList);
        adapterReminders.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkAdapterEmpty(rootView);
            }
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                checkAdapterEmpty(rootView);
            }
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                checkAdapterEmpty(rootView);
            }
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                checkAdapterEmpty(rootView);
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);
        getReminders(context);
        recyclerView.setAdapter(adapterReminders);
        checkAdapterEmpty(rootView);
    }

    void getReminders(Context context) {

        DataHandler dh = new DataHandler(context);
        Cursor c = null;
        try {

            remindersArrayList.clear();
            dh.open();

            // The true flag is passed through to DataHandler unchanged.
            c = dh.getAllReminders(true, MainActivity.currentCar);
            if (c != null && c.getCount() != 0) {
                if (c.moveToFirst()) {
                    do {
                        String name = c.getString(c.getColumnIndexOrThrow("event_name"));
                        // A row whose name equals the R.string.empty resource is deleted from the
                        // reminders table rather than shown. A null name throws here, and the
                        // outer catch stops loading with the rows read so far.
                        if (!name.equals(context.getResources().getString(R.string.empty))) {
                            RemindersDataProvider rdp = new RemindersDataProvider();
                            rdp.setId(c.getString(c.getColumnIndexOrThrow("_id")));
                            rdp.setItemName(name);
                            String date = c.getString(c.getColumnIndexOrThrow("event_date"));
                            rdp.setItemDate(date);
                            Calendar eventDate = convertToCal(date);
                            Calendar currentDate = Calendar.getInstance();
                            // The parsed date carries a midnight time, so an event dated today is
                            // already before the current instant and is flagged. An unparsable
                            // date keeps the time at which it was parsed, which is not after
                            // currentDate, so it is flagged too. A null date makes convertToCal
                            // return null, which throws here and ends loading.
                            if (eventDate.before(currentDate) || eventDate.equals(currentDate)) {
                                rdp.setItemWarningEventDate();
                            }
                            String alarm = c.getString(c.getColumnIndexOrThrow("remind_choice"));
                            String description = c.getString(c.getColumnIndexOrThrow("event_desc"));
                            // matches("") is true only for the empty string, so both a null and an
                            // empty description show the not-available text.
                            if (description != null && !description.matches("")) {
                                rdp.setItemDescription(description);
                            }
                            else {
                                rdp.setItemDescription(context.getResources().getString(R.string.not_available));
                            }
                            if (alarm != null && !alarm.matches("")) {
                                String[] remindChoices = context.getResources().getStringArray(R.array.reminder_choices);
                                // remind_choice holds an index as text: "2" selects the third
                                // label of reminder_choices. A non-numeric or out-of-range value
                                // throws and ends loading.
                                alarm = remindChoices[Integer.parseInt(alarm)];
                                rdp.setItemMode(alarm);
                            }
                            String imagePath = c.getString(c.getColumnIndexOrThrow("remind_image"));
                            // "0" marks a reminder without an image. Any other value becomes the
                            // file name, so 12 gives
                            // <root>/CarMaintenance/EventImages/Event-12.jpg. The root is
                            // MainActivity.absolutePath on API 30 and later, and the external
                            // storage directory before that.
                            if (imagePath != null && !imagePath.matches("0")) {
                                String storageDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                        ? MainActivity.absolutePath
                                        : Environment.getExternalStorageDirectory().getAbsolutePath();
                                Uri uri = Uri.parse(storageDir + "/CarMaintenance/EventImages/Event-" + imagePath + ".jpg");
                                rdp.setItemImage(uri);
                                rdp.setNoImageState(false);
                            }
                            else {
                                rdp.setItemImage(noImage);
                                rdp.setNoImageState(true);
                            }
                            remindersArrayList.add(rdp);
                        }
                        else {
                            // The row is deleted while the cursor is still being read; the loop
                            // continues with the next row.
                            dh.deleteTableRow("reminders", c.getInt(c.getColumnIndexOrThrow("_id")));
                        }
                    }
                    while (c.moveToNext());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (c != null) {
                c.close();
            }
            dh.close();
        }

        // Runs after the cursor and database are closed, and also after a failure, so the empty
        // labels always reflect what was loaded.
        adapterReminders.notifyDataSetChanged();
    }

    /**
     * Parses with the short date style of the first configured locale, so the stored text must
     * match that locale's format. A null input returns null. On a ParseException the calendar
     * keeps the current time instead of the event date.
     */
    public Calendar convertToCal(String date) {

        if (date != null) {
            Calendar eventDate = Calendar.getInstance();
            Locale currentLocale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                currentLocale = getResources().getConfiguration().getLocales().get(0);
            } else {
                //noinspection deprecation
                currentLocale = getResources().getConfiguration().locale;
            }
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, currentLocale);
            try {
                eventDate.setTime(df.parse(date));
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
            return eventDate;
        }
        else {
            return null;
        }
    }

    private void checkAdapterEmpty(View rootView){

        TextView empty = rootView.findViewById(R.id.empty_recycler_view);
        TextView empty2 = rootView.findViewById(R.id.empty_recycler_view_second);

        // Both empty-state labels are toggled together on the adapter's item count.
        if(adapterReminders.getItemCount() == 0){
            empty.setVisibility(View.VISIBLE);
            empty2.setVisibility(View.VISIBLE);
        }
        else{
            empty.setVisibility(View.GONE);
            empty2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // refresh the fragment
        if (rootView != null) {
            final Context context = rootView.getContext();
            getReminders(context);
        }
    }

}
