/*
 * Handles the alarms the app broadcasts to itself and turns each one into a notification, choosing
 * the work by the intent's "id" extra. An "autoUpdate" broadcast first adds the stored automatic
 * distance to the selected car's odometer or to every car's, then posts a notification.
 * "updateReminder" posts the weekly reminder. "reminder" looks up the reminder's event and car
 * names to title its notification. The reader helpers each query DataHandler, keep the value from
 * the last row, close the cursor and fall back to a default when the row is missing or the read
 * throws. Notification ids 1 and 2, plus the "reminder" tag, keep the three kinds from replacing
 * one another.
 */
package com.galrovel.carmaintenance;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class AlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored. The three id checks are separate ifs, but a given
        // id can match at most one of them.
        if(intent.getExtras() != null){
            String id = intent.getStringExtra("id");
            if (id != null) {
                if ("autoUpdate".equals(id)) {
                    String title = context.getString(R.string.odometer_updated);
                    String text = context.getString(R.string.notification_auto_add_text);
                    String ticker = context.getString(R.string.odometer_updated);
                    doAutoUpdate(context, title, text, ticker);
                }

                if ("updateReminder".equals(id)) {
                    String title = context.getString(R.string.weekly_reminder);
                    String text = context.getString(R.string.notification_weekly_reminder);
                    String ticker = context.getString(R.string.weekly_reminder);
                    createNotificationWeekly(context, title, text, ticker);
                }

                if ("reminder".equals(id)) {
                    // A missing "reminderid" extra reads as 0, which counts as no reminder, so
                    // nothing is posted.
                    int reminderId = intent.getIntExtra("reminderid", 0);
                    if (reminderId != 0) {
                        String text = context.getString(R.string.notification_reminder_text);
                        String ticker = context.getString(R.string.notification_reminder_ticker);
                        createNotificationReminder(context, reminderId, text, ticker);
                    }
                }
            }
        }
    }

    public void doAutoUpdate(Context context, String title, String text, String ticker){

        // With this fixed id, each auto update replaces the previous auto-update notification
        // instead of stacking a new one.
        int notificationId = 2;
        PendingIntent pIntent;

        // From Android R the PendingIntent is marked immutable and refreshes an existing one;
        // earlier versions pass no flags. Request code 100000 keeps it apart from the weekly
        // PendingIntent, which uses 200000 for the same MainActivity intent.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R){
            Intent intentNew = new Intent(context, MainActivity.class);
            pIntent = PendingIntent.getActivity(context, 100000,
                    intentNew, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            Intent intentNew = new Intent(context, MainActivity.class);
            pIntent = PendingIntent.getActivity(context, 100000, intentNew, 0);
        }

        // This handle stays open through all the mileage reads and writes below and is closed
        // before the notification is built.
        DataHandler dataHandler = new DataHandler(context);

        dataHandler.open();
        int autoChoice = getAutoChoice(context);
        // Choice 1 updates only the selected car. Any other value, including the 0 returned when
        // no setting row exists, updates every car. Example: a stored mileage of 12000 plus an
        // auto distance of 150 writes 12150.
        if(autoChoice==1) {
            int selectedCar = getCurrentCar(context);
            int updatedMileage = getCarMileage(dataHandler, selectedCar) + getAutoDistance(dataHandler);
            dataHandler.updateCarMileage(updatedMileage, selectedCar);
        } else {
            // Ids are collected first and the car cursor is closed before the update loop runs.
            List<Integer> carIds = new ArrayList<>();
            try {
                Cursor c = dataHandler.getAllCars();
                if (c != null && c.getCount() != 0) {
                    if (c.moveToFirst()) {
                        do {
                            int carCode = c.getInt(c.getColumnIndexOrThrow("_id"));
                            carIds.add(carCode);
                        } while (c.moveToNext());
                    }
                    c.close();
                }
                for (int i = 0; i < carIds.size(); i++) {
                    // Every car gets the same increment, which is read again from the settings on
                    // each pass.
                    int updatedMileage = getCarMileage(dataHandler, carIds.get(i)) + getAutoDistance(dataHandler);
                    dataHandler.updateCarMileage(updatedMileage, carIds.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dataHandler.close();

        // The same channel id is used for the builder and for the channel created below on Android
        // O and later, so the notification lands in that channel.
        String channelId = context.getResources().getString(R.string.channel_auto_update);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setContentIntent(pIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text));
        mBuilder.setSmallIcon(R.drawable.ic_car);
        mBuilder.setContentIntent(pIntent);

        // DEFAULT_ALL asks for the default sound, vibration and lights; on O and later the
        // channel's own settings govern these instead.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating the channel on every run is allowed. If a channel with this id already exists,
        // Android keeps the importance and settings it already has.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //Create the channel for the notification
            // The user-visible name of the channel.
            CharSequence name = context.getResources().getString(R.string.channel_title_auto_update);

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
            mBuilder.setChannelId(channelId);
        }

        if (mNotificationManager != null) {
            mNotificationManager.notify(notificationId, mBuilder.build());
        }
    }

    /**
     * Returns ts_auto_kilometers from the last row, or 0 when there is no row or the read throws.
     * It uses the caller's already opened DataHandler and does not close it.
     */
    public int getAutoDistance(DataHandler dataHandler){
        int autoDistance = 0;
        try {
            Cursor c = dataHandler.getAutoValue();
            if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                do {
                    autoDistance = c.getInt(c.getColumnIndexOrThrow("ts_auto_kilometers"));
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return autoDistance;
    }

    /**
     * Opens and closes its own DataHandler and returns ts_auto_choice from the last row, or 0 when
     * the row is absent or the read fails.
     */
    public int getAutoChoice(Context context) {
        int choiceValue = 0;
        DataHandler dbHelper = new DataHandler(context);
        try {
            dbHelper.open();
            Cursor c = dbHelper.getChoiceAuto();
            if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                do {
                    choiceValue = c.getInt(c.getColumnIndexOrThrow("ts_auto_choice"));
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return choiceValue;
    }

    /**
     * Returns the selected_car setting from the last row, defaulting to car 1 when no row exists
     * or the read throws.
     */
    public int getCurrentCar(Context context){
        DataHandler db = new DataHandler(context);
        int carCode = 1;
        try {
            db.open();
            Cursor c = db.getSettingSelectedCar();
            if (c == null || c.getCount() == 0) {
                //No car selected yet, default car is 1
                carCode = 1;
            } else if (c.moveToFirst()) {
                do {
                    carCode = c.getInt(c.getColumnIndexOrThrow("selected_car"));
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carCode;
    }

    /**
     * Returns the given car's mileage from the last row, or 0 when the car has no row. In that
     * case the auto update starts from 0.
     */
    public int getCarMileage(DataHandler dataHandler, int carCode){
        int carKilometers = 0;
        try {
            Cursor c = dataHandler.getCarMileage(carCode);
            if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                do {
                    carKilometers = c.getInt(c.getColumnIndexOrThrow("mileage"));
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carKilometers;
    }

    //Weekly reminder notification.
    public void createNotificationWeekly(Context context, String title, String text, String ticker) {
        // With this fixed id, each weekly reminder replaces the previous one.
        int notificationId = 1;
        PendingIntent contentIntent;
        // This channel id is written here as a literal, while the other two channels read their
        // ids from string resources.
        String channelId = "com.galrovel.carmaintenance.weekly_reminder";

        // FLAG_IMMUTABLE exists from API 23, so it is added only from M onward.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            Intent intentNew = new Intent(context, MainActivity.class);
            contentIntent = PendingIntent.getActivity(context, 200000,
                    intentNew, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            Intent intentNew = new Intent(context, MainActivity.class);
            contentIntent = PendingIntent.getActivity(context, 200000,
                    intentNew, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // On O and later the platform Notification.Builder is used with the tap intent and colour.
        // The notification is posted only when the manager was obtained.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //Create the channel for the notification
            NotificationChannel mChannel;

            // The user-visible name of the channel.
            CharSequence name = context.getResources().getString(R.string.channel_title_weekly_reminder);

            int importance = NotificationManager.IMPORTANCE_HIGH;
            mChannel = new NotificationChannel(channelId, name, importance);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);

                Notification.Builder notification = new Notification.Builder(context, channelId)
                        .setContentIntent(contentIntent)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setTicker(ticker)
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .setSmallIcon(R.drawable.ic_car);

                notification.setChannelId(channelId);

                mNotificationManager.notify(notificationId, notification.build());
            }
        } else {
            // Before O, NotificationCompat ignores the channel id. This branch sets no content
            // intent, so contentIntent only takes effect on O and later.
            Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_car)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();
            if (mNotificationManager != null) {
                mNotificationManager.notify(notificationId, notification);
            }
        }

    }

    /**
     * The reminder id serves as both the PendingIntent request code and the notification id, under
     * the tag "reminder" that keeps reminders 1 and 2 apart from the weekly (1) and auto-update (2)
     * notifications. Each reminder gets its own entry, and a repeat of the same reminder replaces
     * its earlier notification.
     */
    public void createNotificationReminder(Context context, int reminderId, String text, String ticker) {
        NotificationCompat.Builder mBuilder;
        PendingIntent contentIntent;
        String channelId;

        // The name lookup needs an open DataHandler, and it is closed again before the
        // notification is built.
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.open();
        String eventName = getReminderEventName(reminderId, dataHandler);
        dataHandler.close();

        // FLAG_UPDATE_CURRENT refreshes only a PendingIntent with the same request code, so
        // reminders with different ids do not overwrite each other's tap intent.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            Intent intentNew = new Intent(context, MainActivity.class);
            contentIntent = PendingIntent.getActivity(context, reminderId,
                intentNew, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            Intent intentNew = new Intent(context, MainActivity.class);
            contentIntent = PendingIntent.getActivity(context, reminderId,
                intentNew, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The reminders channel takes its id from its own string resource, and the channel title
        // below comes from another.
        channelId = context.getResources().getString(R.string.channel_reminders);

        mBuilder = new NotificationCompat.Builder(context, channelId)
                .setContentIntent(contentIntent)
                .setContentTitle(eventName)
                .setContentText(text)
                .setTicker(ticker)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text));

        mBuilder.setSmallIcon(R.drawable.ic_car);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //Create the channel for the notification
            NotificationChannel mChannel;

            // The user-visible name of the channel.
            CharSequence name = context.getResources().getString(R.string.channel_title_reminders);

            int importance = NotificationManager.IMPORTANCE_HIGH;
            mChannel = new NotificationChannel(channelId, name, importance);

            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
            mBuilder.setChannelId(channelId);
        }

        if (mNotificationManager != null) {
            mNotificationManager.notify("reminder", reminderId, mBuilder.build());
        }
    }

    /**
     * Builds the title as "event - car", for example "Oil change - Make Model". It returns "???"
     * when the reminder has no event_name row, and the car part can itself be "???". Only the last
     * row's event_name is kept.
     */
    public String getReminderEventName(int reminderId, DataHandler dataHandler){
        String eventName = null;
        Cursor c = dataHandler.getReminderSpecificItemName(reminderId);
        if (c != null && c.getCount() != 0 && c.moveToFirst()) {
            do {
                eventName = c.getString(c.getColumnIndexOrThrow("event_name"));
            } while (c.moveToNext());
        }
        String carName;
        if(eventName != null){
            carName = getReminderCarName(reminderId, dataHandler);
            eventName = eventName + " - " + carName;
        } else {
            eventName = "???";
        }
        return eventName;
    }

    /**
     * Looks up the reminder's car_id, then that car's manufacturer and model, keeping the last row
     * of each cursor. It returns "???" when the id stays 0 or either field is null.
     */
    public String getReminderCarName(int reminderId, DataHandler dataHandler){
        String carName = "???";
        String manufacturer = null;
        String model = null;
        int carId = 0;

        Cursor c = dataHandler.getCarIdByRowReminders(reminderId);
        if (c != null && c.getCount() != 0 && c.moveToFirst()) {
            do {
                carId = c.getInt(c.getColumnIndexOrThrow("car_id"));
            } while (c.moveToNext());
        }
        // A car id of 0 is treated as not found, since the initial value is kept when the reminder
        // has no row.
        if(carId != 0){
            Cursor carCursor = dataHandler.getCarData(carId);
            if (carCursor != null && carCursor.getCount() != 0 && carCursor.moveToFirst()) {
                do {
                    manufacturer = carCursor.getString(carCursor.getColumnIndexOrThrow("manufacturer"));
                    model = carCursor.getString(carCursor.getColumnIndexOrThrow("model"));
                } while (carCursor.moveToNext());
            }
            if(manufacturer != null && model != null){
                carName = manufacturer + " " + model;
            }
        }
        return carName;
    }
}
