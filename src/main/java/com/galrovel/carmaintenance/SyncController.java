/*
 * Mirrors the signed-in user's local database to a cloud document store from a foreground service.
 * onStartCommand puts the service in the foreground, resolves the user id and opens a DataHandler,
 * and handleAction then turns the "action" extra into uploads of freshly read rows or removals of
 * documents and images. Rows travel as JSONObjects copied by readRows before the next DataHandler
 * call. uploadRows writes them with their image files, while downloadDatabase rebuilds the local
 * tables from the cloud while keeping row ids. The user id and the monitoring flag live in fields
 * for the life of the service, so later intents reuse them.
 */
package com.galrovel.carmaintenance;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import com.google.firebase.cloudstore.CloudStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cloud sync of a premium user. Every screen that changes data starts this service with an
 * "action" extra and the ids of the changed record; it writes those rows (and their images) of the
 * signed-in user to the cloud store, or removes them. Each record is one document at
 * users/&lt;userId&gt;/&lt;table&gt;/id&lt;_id&gt; holding the row's columns, and each image a file at
 * users/&lt;userId&gt;/images/ with the same sub path as under the app's CarMaintenance folder.
 * "monitor_database" brings the local database in step with the cloud on sign-in and
 * "stop_service" ends the service.
 */
public class SyncController extends Service {

    // Reminder notifications use their row ids, so this one stays below zero.
    private static final int NOTIFICATION_ID = -5;

    /**
     * The service tables in the order their rows are read and restored. Each has a car_id column.
     */
    private static final String[] SERVICE_TABLES = {DataHandler.DATABASE_TABLE_OIL, DataHandler.DATABASE_TABLE_AIR_FILTER,
            DataHandler.DATABASE_TABLE_FUEL_FILTER, DataHandler.DATABASE_TABLE_TIMING_BELT, DataHandler.DATABASE_TABLE_ANTIFREEZE,
            DataHandler.DATABASE_TABLE_SPARK_PLUGS, DataHandler.DATABASE_TABLE_BATTERY, DataHandler.DATABASE_TABLE_CABIN_FILTER,
            DataHandler.DATABASE_TABLE_TRANSMISSION_OIL, DataHandler.DATABASE_TABLE_GAS_SYSTEM, DataHandler.DATABASE_TABLE_FRONT_AXLE,
            DataHandler.DATABASE_TABLE_REAR_AXLE, DataHandler.DATABASE_TABLE_CUSTOM_SERVICES};

    /**
     * Every table that the cloud keeps, cars first so that a restore can select the first car.
     */
    private static final List<String> TABLES = new ArrayList<>(Arrays.asList(DataHandler.DATABASE_TABLE_MY_CAR,
            DataHandler.DATABASE_TABLE_RECYCLER_ITEMS, DataHandler.DATABASE_TABLE_REMINDERS,
            DataHandler.DATABASE_TABLE_FUEL_LOGGER, DataHandler.DATABASE_TABLE_ODOMETER));

    static {
        // Appending the 13 service tables after the five fixed ones gives 18 tables. removeCar
        // skips index 0 and so relies on the car table staying first.
        TABLES.addAll(Arrays.asList(SERVICE_TABLES));
    }

    /**
     * One CloudStore instance serves every call. All paths given to it start with "users/" plus
     * userId.
     */
    private final CloudStore cloudStore = CloudStore.getInstance();
    /**
     * Kept across intents. It is set from a "userId" extra, or else taken once from
     * MainActivity.userId.
     */
    private String userId;
    // The first monitor_database of this service run loads the data; later ones find it in step.
    private boolean monitoring;

    /**
     * The service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every sender uses startForegroundService from API 26, so startForeground has to be
        // called for every intent, a stop included.
        startForeground(NOTIFICATION_ID, buildNotification());

        // A missing action counts as a stop. The notification posted just above is removed before
        // stopSelf ends the service.
        String action = intent != null ? intent.getStringExtra("action") : null;
        if (action == null || action.equals("stop_service")) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
            stopSelf();
            return START_NOT_STICKY;
        }
        // stop_service and a few senders pass no user; the last one known is kept.
        if (intent.getStringExtra("userId") != null)
            userId = intent.getStringExtra("userId");
        else if (userId == null)
            userId = MainActivity.userId;
        // With no user from either source nothing is synced, and the service stays in the
        // foreground.
        if (userId == null)
            return START_NOT_STICKY;

        // A new handler is opened for each intent and closed after it, also when handleAction
        // throws. A failing cloud or database call is printed and the rest of that action is
        // skipped, with no retry.
        DataHandler handler = new DataHandler(this);
        try {
            handler.open();
            handleAction(handler, action, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.close();
        return START_NOT_STICKY;
    }

    private void handleAction(DataHandler handler, String action, Intent intent) throws IOException {
        // Read once for all cases, giving -1 when absent or unreadable. uploadRows treats -1 as
        // every row, so a car action without carId writes all cars.
        int carId = getIntExtra(intent, "carId");
        switch (action) {
            case "monitor_database":
                // Later monitor_database intents in the same service run do nothing, not even the
                // broadcast.
                if (!monitoring) {
                    monitoring = true;
                    // Only an install with no car yet (a fresh install restoring its data) gets
                    // the cloud's data; otherwise the cloud gets the local database in place of
                    // what it held, so nothing made on this install is lost.
                    if (handler.checkDatabaseEmpty(DataHandler.DATABASE_TABLE_MY_CAR)
                            && !cloudStore.listDocuments(userPath(DataHandler.DATABASE_TABLE_MY_CAR)).isEmpty()) {
                        downloadDatabase(handler);
                    } else {
                        // The tree is removed before the upload so that documents of rows deleted
                        // locally do not survive in the cloud.
                        cloudStore.remove("users/" + userId);
                        uploadDatabase(handler);
                    }

                    // The broadcast is limited to this app's package and follows either branch,
                    // telling listeners that local data and cloud now match.
                    Intent downloaded = new Intent("com.galrovel.carmaintenance.ACTION_DATABASE_DOWNLOADED");
                    downloaded.setPackage(getPackageName());
                    sendBroadcast(downloaded);
                }
                break;
            case "upload_entire_database":
                // After a backup import the cloud still holds the data that was replaced.
                if (intent.getBooleanExtra("hasPrevious", false))
                    cloudStore.remove("users/" + userId);
                uploadDatabase(handler);
                break;
            case "update_car_data":
            case "update_car_mileage":
            case "sync_updated_mileage":
            case "update_fuel_logger_state":
            case "update_tank_capacity":
            case "upload_workshop":
            case "upload_workshop_geo_location":
                // Each of these actions rewrites the whole car document from the current local
                // row, so any changed column travels. Only the row whose _id is carId is written.
                uploadRows(DataHandler.DATABASE_TABLE_MY_CAR, handler.getAllCarData(), carId);
                break;
            case "update_car_image":
            case "remove_car_image":
                // readRows drops a NULL image column, so imageOf returns null for a car without an
                // image and no file is uploaded.
                uploadRows(DataHandler.DATABASE_TABLE_MY_CAR, handler.getAllCarData(), carId);
                // A new image is uploaded with the row; the one it replaced is removed.
                String oldImage = intent.getStringExtra(action.equals("update_car_image") ? "previous_image_name" : "image_name");
                // update_car_image reads the old name from "previous_image_name" and
                // remove_car_image from "image_name". If the needed extra is missing, no cloud
                // file is removed.
                if (oldImage != null)
                    cloudStore.remove(userImagePath("Cars/" + oldImage));
                break;
            case "upload_odometer_records":
                // The car's whole odometer history is written again, with -1 letting every row of
                // the car's cursor through. Fuel records and the car row follow only when the
                // sender sets the flags.
                uploadRows(DataHandler.DATABASE_TABLE_ODOMETER, handler.getOdometerRecordsByCar(carId, false), -1);
                if (intent.getBooleanExtra("fuelLogLink", false))
                    uploadRows(DataHandler.DATABASE_TABLE_FUEL_LOGGER, handler.getFuelRecordsByCar(false, false, carId), -1);
                if (intent.getBooleanExtra("updateMileage", false))
                    uploadRows(DataHandler.DATABASE_TABLE_MY_CAR, handler.getAllCarData(), carId);
                break;
            case "sync_updated_fuel_levels":
                // Fuel levels live in odometer rows, so only that table is written.
                uploadRows(DataHandler.DATABASE_TABLE_ODOMETER, handler.getOdometerRecordsByCar(carId, false), -1);
                break;
            case "upload_fuel_logger_records":
                // A refuel also writes an odometer record and the car's mileage.
                uploadRows(DataHandler.DATABASE_TABLE_FUEL_LOGGER, handler.getFuelRecordsByCar(false, false, carId), -1);
                uploadRows(DataHandler.DATABASE_TABLE_ODOMETER, handler.getOdometerRecordsByCar(carId, false), -1);
                uploadRows(DataHandler.DATABASE_TABLE_MY_CAR, handler.getAllCarData(), carId);
                break;
            case "remove_odometer_record":
                // Removals go by document path alone: "id" plus the record id from the extra. The
                // linked fuel record is removed through its own id extra.
                cloudStore.remove(userPath(DataHandler.DATABASE_TABLE_ODOMETER) + "/id" + getIntExtra(intent, "recordId"));
                if (intent.getBooleanExtra("linkDeleteFuelLog", false))
                    cloudStore.remove(userPath(DataHandler.DATABASE_TABLE_FUEL_LOGGER) + "/id" + getIntExtra(intent, "linkExtraFuelLog"));
                break;
            case "remove_fuel_record":
                cloudStore.remove(userPath(DataHandler.DATABASE_TABLE_FUEL_LOGGER) + "/id" + getIntExtra(intent, "recordId"));
                if (intent.getBooleanExtra("linkDeleteOdometer", false))
                    cloudStore.remove(userPath(DataHandler.DATABASE_TABLE_ODOMETER) + "/id" + getIntExtra(intent, "linkExtraOdometer"));
                break;
            case "add_part": {
                // The new part is the newest row of its table.
                List<JSONObject> last = readRows(handler.getTableItemLastId(DataHandler.DATABASE_TABLE_RECYCLER_ITEMS));
                if (!last.isEmpty())
                    uploadRows(DataHandler.DATABASE_TABLE_RECYCLER_ITEMS, handler.getPartByRowId(last.get(0).optInt(DataHandler.KEY_ROWID)), -1);
                break;
            }
            case "update_part":
                uploadRows(DataHandler.DATABASE_TABLE_RECYCLER_ITEMS, handler.getPartByRowId(getIntExtra(intent, "partId")), -1);
                if (intent.getStringExtra("previousImage") != null)
                    cloudStore.remove(userImagePath("PartImages/Part-" + intent.getStringExtra("previousImage") + ".jpg"));
                break;
            case "remove_part":
                cloudStore.remove(userPath(DataHandler.DATABASE_TABLE_RECYCLER_ITEMS) + "/id" + getIntExtra(intent, "partId"));
                // The part's image number arrives as a string, and "0" or null skips the removal.
                removeImage("PartImages/Part-", intent.getStringExtra("image_name"));
                break;
            case "remove_event":
                cloudStore.remove(userPath(DataHandler.DATABASE_TABLE_REMINDERS) + "/id" + getIntExtra(intent, "eventId"));
                removeImage("EventImages/Event-", intent.getStringExtra("image_name"));
                break;
            case "remove_car":
                // removeCar finds the car's records by reading the cloud documents, not the local
                // database.
                removeCar(carId, intent.getStringExtra("image_name"));
                break;
        }
    }

    /**
     * Reads an id extra that some senders put as an int and others as a String, the car id of
     * remove_car as "id" + number.
     */
    static int getIntExtra(Intent intent, String key) {
        // Bundle.get returns whatever type the sender put, so int and String extras are both read
        // through String.valueOf.
        Bundle extras = intent.getExtras();
        Object value = extras != null ? extras.get(key) : null;
        if (value == null)
            return -1;
        // For example, an Integer 7 gives 7, "id12" gives 12 and " 5 " trims to 5. A key holding
        // "car3", or no key at all, gives -1.
        String text = String.valueOf(value).trim();
        if (text.startsWith("id"))
            text = text.substring(2);
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Callers append "/id" plus the _id to address a single record, as in
     * users/<userId>/<table>/id12.
     */
    private String userPath(String table) {
        return "users/" + userId + "/" + table;
    }

    private String userImagePath(String image) {
        return "users/" + userId + "/images/" + image;
    }

    /**
     * The image files live under the same folder as the screens use: the app's pictures folder
     * from API 30, the external storage root before.
     */
    private File localImage(String image) {
        String root;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 the app's external pictures folder is used, which needs no storage
            // permission.
            root = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        } else {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // For example, "Cars/x.jpg" becomes <root>/CarMaintenance/Cars/x.jpg, the same relative
        // path as under the cloud's images folder.
        return new File(root + "/CarMaintenance/" + image);
    }

    /**
     * The image file of a row, as a path under the CarMaintenance folder, or null if it has none.
     * Parts and reminders store a number (0 for none), cars the file name.
     */
    private static String imageOf(String table, JSONObject row) {
        // optInt gives 0 for a missing column, so a part or reminder without an image number maps
        // to null. For example, part image 42 gives "PartImages/Part-42.jpg". A car has its column
        // only when it was not NULL.
        switch (table) {
            case DataHandler.DATABASE_TABLE_MY_CAR:
                return row.has(DataHandler.KEY_CAR_IMAGE_NAME) ? "Cars/" + row.optString(DataHandler.KEY_CAR_IMAGE_NAME) : null;
            case DataHandler.DATABASE_TABLE_RECYCLER_ITEMS:
                return row.optInt(DataHandler.KEY_PART_IMAGE) != 0 ? "PartImages/Part-" + row.optInt(DataHandler.KEY_PART_IMAGE) + ".jpg" : null;
            case DataHandler.DATABASE_TABLE_REMINDERS:
                return row.optInt(DataHandler.KEY_REMINDER_EVENT_IMAGE) != 0 ? "EventImages/Event-" + row.optInt(DataHandler.KEY_REMINDER_EVENT_IMAGE) + ".jpg" : null;
        }
        return null;
    }

    private void removeImage(String prefix, String imageName) {
        // Null or "0" means the record had no image.
        if (imageName != null && !imageName.equals("0"))
            cloudStore.remove(userImagePath(prefix + imageName + ".jpg"));
    }

    /**
     * Copies every row of the cursor into a list, so the next DataHandler read (which closes the
     * database the cursor came from) cannot cut it short. NULL columns are left out.
     */
    static List<JSONObject> readRows(Cursor cursor) {
        // An empty or null cursor gives an empty list, never null, so callers can loop without a
        // check.
        List<JSONObject> rows = new ArrayList<>();
        if (cursor == null)
            return rows;
        try {
            if (cursor.moveToFirst()) {
                do {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Integer columns are stored as Long and real columns as Double. BLOB and
                        // NULL columns are not copied, so text() and has() later treat them as
                        // absent.
                        if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER)
                            row.put(cursor.getColumnName(i), cursor.getLong(i));
                        else if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT)
                            row.put(cursor.getColumnName(i), cursor.getDouble(i));
                        else if (cursor.getType(i) == Cursor.FIELD_TYPE_STRING)
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    rows.add(row);
                } while (cursor.moveToNext());
            }
        } catch (JSONException e) {
            // A JSONException stops the copy and keeps the rows read so far. The cursor is closed
            // either way.
            e.printStackTrace();
        }
        // The cursor is always closed here, so callers must not use it after passing it in.
        cursor.close();
        return rows;
    }

    /**
     * Writes the rows of the cursor (only the row with _id onlyId when it is not -1) and their
     * image files to the cloud.
     */
    private void uploadRows(String table, Cursor cursor, int onlyId) throws IOException {
        // All rows are copied before filtering, so onlyId still reads the whole cursor.
        for (JSONObject row : readRows(cursor)) {
            int id = row.optInt(DataHandler.KEY_ROWID);
            if (onlyId != -1 && id != onlyId)
                continue;
            // For example, _id 12 is written as ".../<table>/id12". A row without _id is written
            // as id0.
            cloudStore.putDocument(userPath(table) + "/id" + id, row);
            String image = imageOf(table, row);
            // The image is uploaded only when the file exists locally; otherwise only the document
            // is written.
            if (image != null && localImage(image).isFile())
                cloudStore.putFile(userImagePath(image), localImage(image));
        }
    }

    /**
     * Writes the whole local database to the cloud. The service tables are read row by row
     * through their ids.
     */
    private void uploadDatabase(DataHandler handler) throws IOException {
        uploadRows(DataHandler.DATABASE_TABLE_MY_CAR, handler.getAllCarData(), -1);
        uploadRows(DataHandler.DATABASE_TABLE_RECYCLER_ITEMS, handler.getAllParts(), -1);
        uploadRows(DataHandler.DATABASE_TABLE_REMINDERS, handler.getAllReminders(false, 0), -1);
        uploadRows(DataHandler.DATABASE_TABLE_FUEL_LOGGER, handler.getFuelRecordsByCar(true, false, 0), -1);
        uploadRows(DataHandler.DATABASE_TABLE_ODOMETER, handler.getOdometerRecordsByCar(0, true), -1);
        for (String table : SERVICE_TABLES) {
            // The ids are copied before the loop because each per-row getter is a new DataHandler
            // read, which would cut a still-open id cursor short.
            for (JSONObject item : readRows(handler.getTableItemIds(table))) {
                int id = item.optInt(DataHandler.KEY_ROWID);
                Cursor cursor = null;
                switch (table) {
                    case DataHandler.DATABASE_TABLE_OIL: cursor = handler.getOilServiceByRow(id); break;
                    case DataHandler.DATABASE_TABLE_AIR_FILTER: cursor = handler.getAirServiceByRow(id); break;
                    case DataHandler.DATABASE_TABLE_FUEL_FILTER: cursor = handler.getFuelServiceByRow(id); break;
                    case DataHandler.DATABASE_TABLE_TIMING_BELT: cursor = handler.getTimingServiceByRow(id); break;
                    case DataHandler.DATABASE_TABLE_ANTIFREEZE: cursor = handler.getAfServiceByRow(id); break;
                    case DataHandler.DATABASE_TABLE_SPARK_PLUGS: cursor = handler.getSparkServiceByRow(id); break;
                    case DataHandler.DATABASE_TABLE_BATTERY: cursor = handler.getBatteryServiceByRow(id); break;
                    case DataHandler.DATABASE_TABLE_CABIN_FILTER: cursor = handler.getCabServiceByRow(id); break;
                    case DataHandler.DATABASE_TABLE_TRANSMISSION_OIL: cursor = handler.getTransmissionOilServiceByRow(id); break;
                    case DataHandler.DATABASE_TABLE_GAS_SYSTEM: cursor = handler.getGasServiceByRow(id); break;
                    case DataHandler.DATABASE_TABLE_FRONT_AXLE: cursor = handler.getFrontServiceByRow(id); break;
                    case DataHandler.DATABASE_TABLE_REAR_AXLE: cursor = handler.getRearServiceByRow(id); break;
                    case DataHandler.DATABASE_TABLE_CUSTOM_SERVICES: cursor = handler.getCustomServiceByRow(id); break;
                }
                // A table without a matching case leaves cursor null, which readRows turns into no
                // rows.
                uploadRows(table, cursor, -1);
            }
        }
    }

    /**
     * Removes the car's document, every record that belongs to it and their images.
     */
    private void removeCar(int carId, String imageName) throws IOException {
        // The car document and its image are removed first, by id and file name alone.
        cloudStore.remove(userPath(DataHandler.DATABASE_TABLE_MY_CAR) + "/id" + carId);
        if (imageName != null)
            cloudStore.remove(userImagePath("Cars/" + imageName));
        // Every document of the other 17 tables is fetched and its car_id compared, one request
        // per document. Rows without car_id read as 0 and never match a positive id.
        for (String table : TABLES.subList(1, TABLES.size())) {
            for (String name : cloudStore.listDocuments(userPath(table))) {
                JSONObject row = cloudStore.getDocument(userPath(table) + "/" + name);
                if (row != null && row.optInt(DataHandler.KEY_GLOBAL_CAR_ID) == carId) {
                    cloudStore.remove(userPath(table) + "/" + name);
                    String image = imageOf(table, row);
                    if (image != null)
                        cloudStore.remove(userImagePath(image));
                }
            }
        }
    }

    /**
     * Replaces the local tables (settings and shop stay) with the user's cloud data. Rows keep
     * their ids, so car ids, links and the selected car still match: an id missing in the cloud
     * is taken by a row that is deleted again at once.
     */
    private void downloadDatabase(DataHandler handler) throws IOException {
        // Both checks run before reCreateTables. At the end they decide whether the settings row
        // and the shop row must be inserted.
        boolean noSettings = handler.checkDatabaseEmpty("settings");
        boolean noShop = handler.checkDatabaseEmpty(DataHandler.DATABASE_TABLE_SHOP);
        // From here on, rows are inserted into the rebuilt tables in TABLES order, cars first.
        handler.reCreateTables();

        int firstCar = -1;
        for (String table : TABLES) {
            List<JSONObject> rows = new ArrayList<>();
            // Each document is fetched on its own. A null document is skipped, so its id becomes a
            // gap that the loop below fills and deletes.
            for (String name : cloudStore.listDocuments(userPath(table))) {
                JSONObject row = cloudStore.getDocument(userPath(table) + "/" + name);
                if (row != null)
                    rows.add(row);
            }
            // Sorting by _id makes the inserts run in ascending id order, which the gap filling
            // needs.
            rows.sort((a, b) -> Integer.compare(a.optInt(DataHandler.KEY_ROWID), b.optInt(DataHandler.KEY_ROWID)));

            // For example, cloud ids 2 and 5 give a filler at 1 that is deleted, then 2 inserted,
            // fillers 3 and 4 deleted, and 5 inserted. The filler copies the next real row's data.
            // This needs the table never to hand out a deleted id again, as with SQLite
            // AUTOINCREMENT; with plain rowids the next insert would take the deleted id.
            int nextId = 1;
            for (JSONObject row : rows) {
                int id = row.optInt(DataHandler.KEY_ROWID);
                while (nextId < id) {
                    createRow(handler, table, row, nextId);
                    handler.deleteTableRow(table, nextId);
                    nextId++;
                }
                createRow(handler, table, row, id);
                nextId = id + 1;
                // Rows come sorted and cars come first, so firstCar is the smallest car id.
                if (firstCar == -1 && table.equals(DataHandler.DATABASE_TABLE_MY_CAR))
                    firstCar = id;

                String image = imageOf(table, row);
                // Only real rows fetch their image; fillers are deleted before reaching this
                // point.
                if (image != null)
                    cloudStore.getFile(userImagePath(image), localImage(image));
            }
        }

        // A fresh install has neither the settings row nor the shop row yet.
        if (noSettings && firstCar != -1) {
            // The settings row is inserted first, then its selected car is set to firstCar. With
            // no car in the cloud, no settings row is made here.
            handler.insertSettingSelectedCarOne();
            handler.updateSettingSelectedCar(firstCar);
        }
        if (noShop)
            handler.insertSettingShop();
    }

    /**
     * Gives null for a column that readRows left out because it was NULL, so such text columns go
     * back in as null rather than as optString's fallback.
     */
    private static String text(JSONObject row, String key) {
        return row.has(key) ? row.optString(key) : null;
    }

    /**
     * Inserts one cloud row into its table; it gets the next free id, which is id.
     */
    private static void createRow(DataHandler handler, String table, JSONObject r, int id) {
        // Read for every table, though car rows do not use it. A missing car_id gives 0.
        int carId = r.optInt(DataHandler.KEY_GLOBAL_CAR_ID);
        switch (table) {
            case DataHandler.DATABASE_TABLE_MY_CAR:
                // Numeric columns read with optInt become 0 when the cloud row lacks them.
                handler.createEntryCar(text(r, DataHandler.KEY_CAR_MANUFACTURER), text(r, DataHandler.KEY_CAR_MODEL),
                        text(r, DataHandler.KEY_CAR_GENERATION), r.optInt(DataHandler.KEY_CAR_YEAR), text(r, DataHandler.KEY_CAR_ENGINE_CODE),
                        r.optInt(DataHandler.KEY_CAR_MILEAGE), text(r, DataHandler.KEY_CAR_VOLUME), r.optInt(DataHandler.KEY_CAR_ENGINE_TYPE),
                        r.optInt(DataHandler.KEY_CAR_TURBO_TYPE), text(r, DataHandler.KEY_CAR_MODIFICATION), r.optInt(DataHandler.KEY_CAR_HORSEPOWER),
                        r.optInt(DataHandler.KEY_CAR_CHIP), r.optInt(DataHandler.KEY_CAR_EXTRA_POWER), text(r, DataHandler.KEY_CAR_WORKSHOP),
                        text(r, DataHandler.KEY_CAR_WORKSHOP_NUMBER), text(r, DataHandler.KEY_CAR_WORKSHOP_ADDRESS),
                        text(r, DataHandler.KEY_CAR_WORKSHOP_GEO_LAT), text(r, DataHandler.KEY_CAR_WORKSHOP_GEO_LONG),
                        text(r, DataHandler.KEY_CAR_COMMENT), text(r, DataHandler.KEY_CAR_IMAGE_NAME));
                // The fuel logger columns are not part of a new car.
                if (r.has(DataHandler.KEY_TANK_CAPACITY))
                    handler.updateFuelTankCap(id, r.optInt(DataHandler.KEY_TANK_CAPACITY), false);
                // Each update runs only when its column was stored, so a car without it keeps
                // whatever createEntryCar set. A filler row also gets these updates before it is
                // deleted.
                if (r.has(DataHandler.KEY_TANK_CAPACITY_SECONDARY))
                    handler.updateFuelTankCap(id, r.optInt(DataHandler.KEY_TANK_CAPACITY_SECONDARY), true);
                if (r.has(DataHandler.KEY_FUEL_STATE))
                    handler.updateFuelLoggerState(id, r.optInt(DataHandler.KEY_FUEL_STATE));
                break;
            case DataHandler.DATABASE_TABLE_RECYCLER_ITEMS:
                handler.createEntryPart(text(r, DataHandler.KEY_PART_NAME), r.optInt(DataHandler.KEY_PART_CATEGORY),
                        text(r, DataHandler.KEY_PART_FACTORY_NUMBER), text(r, DataHandler.KEY_PART_PURCHASE_FROM), r.optInt(DataHandler.KEY_PART_PRICE),
                        r.optInt(DataHandler.KEY_PART_CHANGE_COST), r.optInt(DataHandler.KEY_PART_CHANGE_KM), r.optInt(DataHandler.KEY_PART_NEXT_CHECK_KM),
                        text(r, DataHandler.KEY_PART_CHANGE_DATE), text(r, DataHandler.KEY_PART_NEXT_CHECK_DATE),
                        text(r, DataHandler.KEY_PART_DESCRIPTION), r.optInt(DataHandler.KEY_PART_IMAGE), carId);
                break;
            case DataHandler.DATABASE_TABLE_REMINDERS:
                handler.createItemsRemindersSync(r.optInt(DataHandler.KEY_REMINDER_REMIND_CHOICE), text(r, DataHandler.KEY_REMINDER_EVENT_NAME),
                        text(r, DataHandler.KEY_REMINDER_EVENT_DATE), text(r, DataHandler.KEY_REMINDER_EVENT_DESCRIPTION), carId,
                        r.optInt(DataHandler.KEY_REMINDER_EVENT_IMAGE));
                break;
            case DataHandler.DATABASE_TABLE_FUEL_LOGGER:
                handler.insertFuelRecord(text(r, DataHandler.KEY_FUEL_QUANTITY), text(r, DataHandler.KEY_FUEL_DATE), text(r, DataHandler.KEY_FUEL_TIME),
                        text(r, DataHandler.KEY_FUEL_PRICE), text(r, DataHandler.KEY_FUEL_GAS_STATION), r.optInt(DataHandler.KEY_CAR_MILEAGE),
                        r.optInt(DataHandler.KEY_FUEL_MEASURE), r.optInt(DataHandler.KEY_FUEL_TYPE), carId);
                // The link stores the partner odometer row's id. Because ids are kept, it stays
                // correct even though fuel records are restored before odometer records.
                if (r.has(DataHandler.KEY_ODOMETER_ROW))
                    handler.updateFuelLoggerLink(String.valueOf(id), r.optInt(DataHandler.KEY_ODOMETER_ROW));
                break;
            case DataHandler.DATABASE_TABLE_ODOMETER:
                handler.insertOdometerRecord(r.optInt(DataHandler.KEY_CAR_MILEAGE), text(r, DataHandler.KEY_ODO_DATE), text(r, DataHandler.KEY_ODO_TIME),
                        r.optInt(DataHandler.KEY_FUEL_LEVEL), r.optInt(DataHandler.KEY_FUEL_LEVEL_SECOND), carId);
                // The same holds the other way: the fuel record this points to already has its
                // original id.
                if (r.has(DataHandler.KEY_FUEL_LOGGER_ROW))
                    handler.updateOdometerLink(String.valueOf(id), r.optInt(DataHandler.KEY_FUEL_LOGGER_ROW));
                break;
            case DataHandler.DATABASE_TABLE_OIL:
                handler.createEntryOil(text(r, DataHandler.KEY_OIL_BRAND), text(r, DataHandler.KEY_OIL_TYPE), r.optInt(DataHandler.KEY_OIL_PRICE),
                        text(r, DataHandler.KEY_OIL_FILTER), r.optInt(DataHandler.KEY_OIL_FILTER_PRICE), text(r, DataHandler.KEY_OIL_CHANGE_DATE),
                        r.optInt(DataHandler.KEY_OIL_CHANGE_KM), r.optInt(DataHandler.KEY_OIL_INTERVAL), carId);
                break;
            case DataHandler.DATABASE_TABLE_AIR_FILTER:
                handler.createEntryAir(text(r, DataHandler.KEY_AIR_FILTER_BRAND), text(r, DataHandler.KEY_AIR_FILTER_FACTORY_NUMBER),
                        r.optInt(DataHandler.KEY_AIR_FILTER_PRICE), text(r, DataHandler.KEY_AIR_FILTER_CHANGE_DATE),
                        r.optInt(DataHandler.KEY_AIR_FILTER_CHANGE_KM), r.optInt(DataHandler.KEY_AIR_FILTER_INTERVAL), carId);
                break;
            case DataHandler.DATABASE_TABLE_FUEL_FILTER:
                handler.createEntryFuel(text(r, DataHandler.KEY_FUEL_FILTER_BRAND), text(r, DataHandler.KEY_FUEL_FILTER_FACTORY_NUMBER),
                        r.optInt(DataHandler.KEY_FUEL_FILTER_PRICE), text(r, DataHandler.KEY_FUEL_FILTER_CHANGE_DATE),
                        r.optInt(DataHandler.KEY_FUEL_FILTER_CHANGE_KM), r.optInt(DataHandler.KEY_FUEL_FILTER_INTERVAL), carId);
                break;
            case DataHandler.DATABASE_TABLE_TIMING_BELT:
                handler.createEntryTiming(text(r, DataHandler.KEY_TIMING_BELT_BRAND), text(r, DataHandler.KEY_TIMING_BELT_FACTORY_NUMBER),
                        r.optInt(DataHandler.KEY_TIMING_BELT_PRICE), text(r, DataHandler.KEY_TIMING_BELT_CHANGE_DATE),
                        r.optInt(DataHandler.KEY_TIMING_BELT_CHANGE_KM), r.optInt(DataHandler.KEY_TIMING_BELT_INTERVAL), carId);
                break;
            case DataHandler.DATABASE_TABLE_ANTIFREEZE:
                // createEntryAntifreeze stores its km argument in the interval column.
                handler.createEntryAntifreeze(text(r, DataHandler.KEY_ANTIFREEZE_BRAND), r.optInt(DataHandler.KEY_ANTIFREEZE_TYPE),
                        r.optInt(DataHandler.KEY_ANTIFREEZE_MIX_AF), r.optInt(DataHandler.KEY_ANTIFREEZE_MIX_WATER), r.optInt(DataHandler.KEY_ANTIFREEZE_PRICE),
                        text(r, DataHandler.KEY_ANTIFREEZE_COLOR), text(r, DataHandler.KEY_ANTIFREEZE_CHANGE_DATE), r.optInt(DataHandler.KEY_ANTIFREEZE_INTERVAL),
                        r.optInt(DataHandler.KEY_ANTIFREEZE_QUANTITY), r.optInt(DataHandler.KEY_ANTIFREEZE_FREEZE_TEMP), carId);
                break;
            case DataHandler.DATABASE_TABLE_SPARK_PLUGS:
                handler.createEntrySparks(text(r, DataHandler.KEY_SPARK_PLUGS_BRAND), text(r, DataHandler.KEY_SPARK_PLUGS_FACTORY_NUMBER),
                        r.optInt(DataHandler.KEY_SPARK_PLUGS_PRICE), text(r, DataHandler.KEY_SPARK_PLUGS_CHANGE_DATE),
                        r.optInt(DataHandler.KEY_SPARK_PLUGS_CHANGE_KM), r.optInt(DataHandler.KEY_SPARK_PLUGS_INTERVAL), carId);
                break;
            case DataHandler.DATABASE_TABLE_BATTERY:
                handler.createEntryBattery(text(r, DataHandler.KEY_BATTERY_BRAND), text(r, DataHandler.KEY_BATTERY_FACTORY_NUMBER),
                        text(r, DataHandler.KEY_BATTERY_CHECK_DATE), r.optInt(DataHandler.KEY_BATTERY_ACTION), r.optInt(DataHandler.KEY_BATTERY_PRICE),
                        r.optInt(DataHandler.KEY_BATTERY_INTERVAL), carId);
                break;
            case DataHandler.DATABASE_TABLE_CABIN_FILTER:
                handler.createEntryCabin(text(r, DataHandler.KEY_CABIN_FILTER_BRAND), text(r, DataHandler.KEY_CABIN_FILTER_FACTORY_NUMBER),
                        r.optInt(DataHandler.KEY_CABIN_FILTER_PRICE), text(r, DataHandler.KEY_CABIN_FILTER_CHANGE_DATE),
                        r.optInt(DataHandler.KEY_CABIN_FILTER_CHANGE_KM), r.optInt(DataHandler.KEY_CABIN_FILTER_INTERVAL), carId);
                break;
            case DataHandler.DATABASE_TABLE_TRANSMISSION_OIL:
                handler.createEntryTransmissionOil(text(r, DataHandler.KEY_TRANSMISSION_OIL_BRAND), text(r, DataHandler.KEY_TRANSMISSION_OIL_FACTORY_NUMBER),
                        r.optInt(DataHandler.KEY_TRANSMISSION_OIL_PRICE), text(r, DataHandler.KEY_TRANSMISSION_OIL_CHANGE_DATE),
                        r.optInt(DataHandler.KEY_TRANSMISSION_OIL_CHANGE_KM), r.optInt(DataHandler.KEY_TRANSMISSION_OIL_INTERVAL), carId);
                break;
            case DataHandler.DATABASE_TABLE_GAS_SYSTEM:
                handler.createEntryGas(text(r, DataHandler.KEY_GAS_SYSTEM_BRAND), text(r, DataHandler.KEY_GAS_SYSTEM_FACTORY_NUMBER),
                        r.optInt(DataHandler.KEY_GAS_SYSTEM_PRICE), text(r, DataHandler.KEY_GAS_SYSTEM_CHANGE_DATE),
                        r.optInt(DataHandler.KEY_GAS_SYSTEM_CHANGE_KM), r.optInt(DataHandler.KEY_GAS_SYSTEM_INTERVAL), carId);
                break;
            case DataHandler.DATABASE_TABLE_FRONT_AXLE:
                handler.createEntryFrontAxle(text(r, DataHandler.KEY_FRONT_AXLE_DATE), r.optInt(DataHandler.KEY_FRONT_AXLE_CHECK_KM),
                        r.optInt(DataHandler.KEY_FRONT_AXLE_INTERVAL), text(r, DataHandler.KEY_FRONT_AXLE_TIRE_BRAND),
                        r.optInt(DataHandler.KEY_FRONT_AXLE_TIRE_CHANGE_KM), r.optInt(DataHandler.KEY_FRONT_AXLE_TIRE_PRICE),
                        text(r, DataHandler.KEY_FRONT_AXLE_TIRE_SIZE), text(r, DataHandler.KEY_FRONT_AXLE_TIRE_PRESSURE), carId);
                break;
            case DataHandler.DATABASE_TABLE_REAR_AXLE:
                handler.createEntryRearAxle(text(r, DataHandler.KEY_REAR_AXLE_DATE), r.optInt(DataHandler.KEY_REAR_AXLE_CHECK_KM),
                        r.optInt(DataHandler.KEY_REAR_AXLE_INTERVAL), text(r, DataHandler.KEY_REAR_AXLE_TIRE_BRAND),
                        r.optInt(DataHandler.KEY_REAR_AXLE_TIRE_CHANGE_KM), r.optInt(DataHandler.KEY_REAR_AXLE_TIRE_PRICE),
                        text(r, DataHandler.KEY_REAR_AXLE_TIRE_SIZE), text(r, DataHandler.KEY_REAR_AXLE_TIRE_PRESSURE), carId);
                break;
            case DataHandler.DATABASE_TABLE_CUSTOM_SERVICES:
                handler.createEntryCustomService(text(r, DataHandler.KEY_CUSTOM_SERVICE_TITLE), text(r, DataHandler.KEY_CUSTOM_SERVICE_BRAND),
                        text(r, DataHandler.KEY_CUSTOM_SERVICE_FACTORY_NUMBER), r.optInt(DataHandler.KEY_CUSTOM_SERVICE_PRICE),
                        text(r, DataHandler.KEY_CUSTOM_SERVICE_CHANGE_DATE), text(r, DataHandler.KEY_CUSTOM_SERVICE_NEXT_CHECK_DATE),
                        r.optInt(DataHandler.KEY_CUSTOM_SERVICE_CHANGE_KM), r.optInt(DataHandler.KEY_CUSTOM_SERVICE_INTERVAL), carId);
                break;
        }
    }

    /**
     * The channel is created on every call. Creating an existing channel again does not reset the
     * user's settings for it.
     */
    private android.app.Notification buildNotification() {
        String channelId = getResources().getString(R.string.channel_sync);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId,
                    getResources().getString(R.string.channel_title_sync), NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
        // setOngoing keeps the notification from being swiped away while the service runs.
        return new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_car)
                .setContentTitle(getResources().getString(R.string.sync_notification_title))
                .setContentText(getResources().getString(R.string.sync_notification_text))
                .setOngoing(true)
                .build();
    }
}
