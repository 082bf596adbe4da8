/*
 * Stores cars, their service histories, spare parts, reminders, refuel and odometer logs, purchase
 * flags and single-row settings in one SQLite database, and gives the rest of the app typed
 * insert, update, delete and query methods over it. A private SQLiteOpenHelper subclass builds the
 * full schema on first open and migrates older files forward, gate by gate, up to
 * DATABASE_VERSION. The helper and the open SQLiteDatabase are static fields, so every DataHandler
 * instance shares them. open() must run before the first write, and each Cursor-returning method
 * closes the shared handle, reopens it and hands back a cursor that the caller must close. Per-car
 * tables tie rows to a car through a car_id column holding the car's _id, and refuel and odometer
 * rows point at each other through row-id columns.
 */
package com.galrovel.carmaintenance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds no per-instance state of its own. The constructor only replaces the shared static helper,
 * so creating a second DataHandler with another Context switches every instance to the new helper,
 * while dataBase keeps pointing at whichever handle was opened last.
 */
public class DataHandler {

    /**
     * Raising this number makes the helper call onUpgrade with the stored version on the next
     * open. A new schema change needs an upgrade gate there and the same change in create_tables
     * and reCreateTables, because a brand-new file only goes through onCreate and never runs
     * onUpgrade.
     */
    private static final int DATABASE_VERSION = 11;
    /**
     * File name the helper opens in the app's database directory. Changing it makes the helper
     * create a new, empty database under the new name instead of renaming the existing file.
     */
    private static final String DATABASE_NAME = "CarMaintenanceDb";

    /**
     * Table names. All of them except settings are package-visible, so callers can pass them to
     * getTableItemIds, getTableItemLastId, checkDatabaseEmpty and deleteTableRow. Those methods
     * put the name into the SQL as given, so an argument must be one of these constants.
     */
    static final String DATABASE_TABLE_MY_CAR = "car";
    static final String DATABASE_TABLE_FUEL_LOGGER = "fuel_logger";
    static final String DATABASE_TABLE_ODOMETER = "odometer";
    static final String DATABASE_TABLE_REMINDERS = "reminders";
    static final String DATABASE_TABLE_AIR_FILTER = "air_filter";
    static final String DATABASE_TABLE_OIL = "oil";
    static final String DATABASE_TABLE_FUEL_FILTER = "fuel_filter";
    static final String DATABASE_TABLE_TIMING_BELT = "timing_belt";
    static final String DATABASE_TABLE_ANTIFREEZE = "antifreeze";
    static final String DATABASE_TABLE_SPARK_PLUGS = "spark_plugs";
    static final String DATABASE_TABLE_BATTERY = "battery";
    static final String DATABASE_TABLE_CABIN_FILTER = "cabin_filter";
    static final String DATABASE_TABLE_TRANSMISSION_OIL = "transmission_oil";
    static final String DATABASE_TABLE_GAS_SYSTEM = "gas_system";
    static final String DATABASE_TABLE_FRONT_AXLE = "front_axle";
    static final String DATABASE_TABLE_REAR_AXLE = "rear_axle";
    static final String DATABASE_TABLE_CUSTOM_SERVICES = "custom_services";
    static final String DATABASE_TABLE_RECYCLER_ITEMS = "recycler_items";
    static final String DATABASE_TABLE_SHOP = "shop";
    /**
     * Private, unlike the other table names, so only methods in this class reach the settings
     * table. All settings live on a single row with _id 1, which every settings read and write
     * addresses.
     */
    private static final String DATABASE_TABLE_SETTINGS = "settings";

    /**
     * Primary key column of every table, declared INTEGER PRIMARY KEY AUTOINCREMENT. Ids therefore
     * only grow, and a deleted id is not handed out again. Every query here projects this column
     * first.
     */
    static final String KEY_ROWID = "_id";

    // CAR
    static final String KEY_CAR_MANUFACTURER = "manufacturer";
    static final String KEY_CAR_MODEL = "model";
    static final String KEY_CAR_GENERATION = "generation";
    static final String KEY_CAR_YEAR = "year";
    static final String KEY_CAR_ENGINE_CODE = "code";
    /**
     * The mileage column name is reused in the car, fuel_logger and odometer tables. Each table
     * has its own column under the same name, and they are kept equal only where the
     * linked-mileage methods copy values across.
     */
    static final String KEY_CAR_MILEAGE = "mileage";
    /**
     * Engine volume is a TEXT column and is passed around as a string, while year, horsepower,
     * chip and extra power are INTEGER columns.
     */
    static final String KEY_CAR_VOLUME = "volume";
    static final String KEY_CAR_ENGINE_TYPE = "engine_type";
    static final String KEY_CAR_TURBO_TYPE = "turbo_type";
    static final String KEY_CAR_MODIFICATION = "modification";
    static final String KEY_CAR_HORSEPOWER = "horsepower";
    static final String KEY_CAR_CHIP = "chip";
    static final String KEY_CAR_EXTRA_POWER = "extra_power";
    static final String KEY_CAR_WORKSHOP = "workshop";
    static final String KEY_CAR_WORKSHOP_NUMBER = "ws_number";
    static final String KEY_CAR_WORKSHOP_ADDRESS = "ws_address";
    /**
     * Workshop coordinates are TEXT columns, so they are written and read back as strings, not as
     * doubles. The upgrade gate for versions below 5 adds both columns to existing car tables.
     */
    static final String KEY_CAR_WORKSHOP_GEO_LAT = "ws_lat";
    static final String KEY_CAR_WORKSHOP_GEO_LONG = "ws_long";
    static final String KEY_CAR_COMMENT = "comment";
    /**
     * Name of the car's image, stored as TEXT on the car row and rewritten by updateCarImage or by
     * the full car update.
     */
    static final String KEY_CAR_IMAGE_NAME = "img_name";

    /**
     * Tank capacities live on the car row as INTEGER. The upgrade gates below 3 and below 11 add
     * them to older tables without a default, so upgraded rows hold NULL until a capacity is
     * written.
     */
    static final String KEY_TANK_CAPACITY = "tank_cap";
    static final String KEY_TANK_CAPACITY_SECONDARY = "tank_cap_sec";

    // SETTINGS
    static final String KEY_SETTING_TS_SELECTED_CAR = "selected_car";
    private static final String KEY_SETTING_TS_CAMERA = "ts_camera";
    static final String KEY_SETTING_TS_CURRENCY = "ts_currency";
    static final String KEY_SETTING_TS_CURRENCY_STATE = "ts_currency_state";
    static final String KEY_SETTING_TS_MEASURING_UNIT = "ts_measuring_unit";
    static final String KEY_SETTING_TS_AUTO_INTERVAL = "ts_auto_interval";
    static final String KEY_SETTING_TS_AUTO_KILOMETERS = "ts_auto_kilometers";
    static final String KEY_SETTING_TS_AUTO_CHOICE = "ts_auto_choice";
    static final String KEY_SETTING_TS_AUTO_STATE = "ts_auto_state";
    /**
     * The version 10 upgrade gate adds this column with DEFAULT 1, so existing settings rows read
     * 1 straight after the upgrade, and fresh databases get the same default from create_tables.
     */
    static final String KEY_SETTING_TS_RATE_DIALOG_SHOW = "rate_dialog_show";

    // RECYCLER
    static final String KEY_PART_CATEGORY = "category";
    static final String KEY_PART_NAME = "part_name";
    static final String KEY_PART_FACTORY_NUMBER = "factory_number";
    static final String KEY_PART_PURCHASE_FROM = "purchase_from";
    static final String KEY_PART_PRICE = "part_price";
    static final String KEY_PART_CHANGE_COST = "change_cost";
    static final String KEY_PART_CHANGE_KM = "change_km";
    /**
     * populateRecyclerView treats a next-check km of 0 or NULL as unset and drops those rows from
     * its two next-control sort orders.
     */
    static final String KEY_PART_NEXT_CHECK_KM = "next_check_km";
    static final String KEY_PART_CHANGE_DATE = "changed_date";
    static final String KEY_PART_NEXT_CHECK_DATE = "next_check_date";
    static final String KEY_PART_DESCRIPTION = "description";
    static final String KEY_PART_IMAGE = "image";

    // NOTIFICATIONS / REMINDERS
    static final String KEY_REMINDER_REMIND_CHOICE = "remind_choice";
    static final String KEY_REMINDER_EVENT_NAME = "event_name";
    static final String KEY_REMINDER_EVENT_DATE = "event_date";
    static final String KEY_REMINDER_EVENT_DESCRIPTION = "event_desc";
    static final String KEY_REMINDER_EVENT_IMAGE = "remind_image";

    /**
     * Purchase flags are INTEGER columns on the shop row with _id 1, and each defaults to 0 in a
     * freshly created shop table.
     */
    static final String KEY_PREMIUM = "premium";
    static final String KEY_ADS_REMOVED = "ads_removed";
    /**
     * The version 8 upgrade gate adds this column without a default, so an upgraded shop row reads
     * NULL here until updateAdsRemoved with subscription true writes it.
     */
    static final String KEY_ADS_REMOVED_SUB = "ads_removed_sub";

    // FUEL LOGGER
    static final String KEY_FUEL_PRICE = "fuel_price";
    /**
     * Quantity and price are TEXT columns in the current schema, and the insert and update methods
     * take them as Strings and store them as given.
     */
    static final String KEY_FUEL_QUANTITY = "fuel_quantity";
    static final String KEY_FUEL_DATE = "fuel_date";
    static final String KEY_FUEL_TIME = "fuel_time";
    static final String KEY_FUEL_TYPE = "fuel_type";
    static final String KEY_FUEL_MEASURE = "fuel_measure";
    /**
     * Fuel levels belong to odometer rows, not refuel rows. The boolean in updateOdometerFuelLevel
     * chooses between the primary and the secondary column.
     */
    static final String KEY_FUEL_LEVEL = "fuel_level";
    static final String KEY_FUEL_LEVEL_SECOND = "fuel_level_second";
    static final String KEY_FUEL_GAS_STATION = "gas_station";
    /**
     * fuel_logger_row is stored on odometer rows and holds a fuel_logger _id, while odometer_row
     * is stored on fuel_logger rows and holds an odometer _id. The schema does not enforce the
     * pair, so callers keep both sides in step with updateOdometerLink and updateFuelLoggerLink.
     */
    static final String KEY_FUEL_LOGGER_ROW = "fuel_logger_row";
    /**
     * Stored on the car table as one integer per car. Only updateFuelLoggerState writes it, and
     * only getFuelLoggerStateAndCap and getAllCarData read it.
     */
    static final String KEY_FUEL_STATE = "fuel_logger_state";
    static final String KEY_ODOMETER_ROW = "odometer_row";

    // ODOMETER
    static final String KEY_ODO_DATE = "odo_date";
    static final String KEY_ODO_TIME = "odo_time";

    // GLOBAL CAR ID
    static final String KEY_GLOBAL_CAR_ID = "car_id"; // used in all tables

    // AIR FILTER
    static final String KEY_AIR_FILTER_BRAND = "air_filter_brand";
    static final String KEY_AIR_FILTER_FACTORY_NUMBER = "air_factory_number";
    static final String KEY_AIR_FILTER_PRICE = "air_price";
    static final String KEY_AIR_FILTER_CHANGE_DATE = "air_change_date";
    static final String KEY_AIR_FILTER_CHANGE_KM = "air_change_km";
    /**
     * Each filter-style service table pairs a change date and change km with an INTEGER interval.
     * The interval is stored as given, and nothing in this class computes a due date or distance
     * from it.
     */
    static final String KEY_AIR_FILTER_INTERVAL = "air_interval";

    // OIL
    static final String KEY_OIL_BRAND = "oil_brand";
    static final String KEY_OIL_TYPE = "oil_type";
    static final String KEY_OIL_PRICE = "oil_price";
    /**
     * The oil table also holds the oil filter name and price, so an oil change and its filter
     * share one row.
     */
    static final String KEY_OIL_FILTER = "oil_filter";
    static final String KEY_OIL_FILTER_PRICE = "oil_filter_price";
    static final String KEY_OIL_CHANGE_DATE = "oil_change_date";
    static final String KEY_OIL_CHANGE_KM = "oil_change_km";
    static final String KEY_OIL_INTERVAL = "oil_interval";

    // FUEL FILTER
    static final String KEY_FUEL_FILTER_BRAND = "fuel_filter_brand";
    static final String KEY_FUEL_FILTER_FACTORY_NUMBER = "fuel_filter_factory_number";
    static final String KEY_FUEL_FILTER_PRICE = "fuel_filter_price";
    static final String KEY_FUEL_FILTER_CHANGE_DATE = "fuel_filter_change_date";
    static final String KEY_FUEL_FILTER_CHANGE_KM = "fuel_filter_change_km";
    static final String KEY_FUEL_FILTER_INTERVAL = "fuel_filter_interval";

    // TIMING BELT
    static final String KEY_TIMING_BELT_BRAND = "timing_belt_brand";
    static final String KEY_TIMING_BELT_FACTORY_NUMBER = "timing_factory_number";
    static final String KEY_TIMING_BELT_PRICE = "timing_price";
    static final String KEY_TIMING_BELT_CHANGE_DATE = "timing_change_date";
    static final String KEY_TIMING_BELT_CHANGE_KM = "timing_change_km";
    static final String KEY_TIMING_BELT_INTERVAL = "timing_interval";

    // ANTIFREEZE
    static final String KEY_ANTIFREEZE_BRAND = "antifreeze_brand";
    static final String KEY_ANTIFREEZE_TYPE = "antifreeze_type";
    /**
     * The antifreeze mix is stored as two separate integers, one for antifreeze and one for water.
     */
    static final String KEY_ANTIFREEZE_MIX_AF = "antifreeze_mix_af";
    static final String KEY_ANTIFREEZE_MIX_WATER = "antifreeze_mix_water";
    static final String KEY_ANTIFREEZE_PRICE = "antifreeze_price";
    static final String KEY_ANTIFREEZE_COLOR = "antifreeze_color";
    static final String KEY_ANTIFREEZE_CHANGE_DATE = "antifreeze_change_date";
    /**
     * The antifreeze table has no change-km column. The create and update methods store the value
     * they receive as km in this interval column.
     */
    static final String KEY_ANTIFREEZE_INTERVAL = "antifreeze_interval";
    static final String KEY_ANTIFREEZE_QUANTITY = "antifreeze_quantity";
    static final String KEY_ANTIFREEZE_FREEZE_TEMP = "antifreeze_freeze_temp";

    // SPARK PLUGS
    static final String KEY_SPARK_PLUGS_BRAND = "spark_plugs_brand";
    static final String KEY_SPARK_PLUGS_FACTORY_NUMBER = "spark_plugs_factory_number";
    static final String KEY_SPARK_PLUGS_PRICE = "spark_plugs_price";
    static final String KEY_SPARK_PLUGS_CHANGE_DATE = "spark_plugs_change_date";
    static final String KEY_SPARK_PLUGS_CHANGE_KM = "spark_plugs_change_km";
    static final String KEY_SPARK_PLUGS_INTERVAL = "spark_plugs_interval";

    // BATTERY
    static final String KEY_BATTERY_BRAND = "battery_brand";
    static final String KEY_BATTERY_FACTORY_NUMBER = "battery_factory_number";
    /**
     * Battery rows have a check date and an integer action code in place of a change-km value.
     */
    static final String KEY_BATTERY_CHECK_DATE = "battery_check_date";
    static final String KEY_BATTERY_ACTION = "battery_action";
    static final String KEY_BATTERY_PRICE = "battery_price";
    static final String KEY_BATTERY_INTERVAL = "battery_interval";

    // CABIN FILTER
    static final String KEY_CABIN_FILTER_BRAND = "cabin_filter_brand";
    static final String KEY_CABIN_FILTER_FACTORY_NUMBER = "cabin_filter_factory_number";
    static final String KEY_CABIN_FILTER_PRICE = "cabin_filter_price";
    static final String KEY_CABIN_FILTER_CHANGE_DATE = "cabin_filter_change_date";
    static final String KEY_CABIN_FILTER_CHANGE_KM = "cabin_filter_change_km";
    static final String KEY_CABIN_FILTER_INTERVAL = "cabin_filter_interval";

    // TRANSMISSION OIL
    static final String KEY_TRANSMISSION_OIL_BRAND = "transmission_oil_brand";
    static final String KEY_TRANSMISSION_OIL_FACTORY_NUMBER = "transmission_oil_factory_number";
    static final String KEY_TRANSMISSION_OIL_PRICE = "transmission_oil_price";
    static final String KEY_TRANSMISSION_OIL_CHANGE_DATE = "transmission_oil_change_date";
    static final String KEY_TRANSMISSION_OIL_CHANGE_KM = "transmission_oil_change_km";
    static final String KEY_TRANSMISSION_OIL_INTERVAL = "transmission_oil_interval";

    // GAS SYSTEM
    static final String KEY_GAS_SYSTEM_BRAND = "gas_system_brand";
    static final String KEY_GAS_SYSTEM_FACTORY_NUMBER = "gas_system_factory_number";
    static final String KEY_GAS_SYSTEM_PRICE = "gas_system_price";
    static final String KEY_GAS_SYSTEM_CHANGE_DATE = "gas_system_change_date";
    static final String KEY_GAS_SYSTEM_CHANGE_KM = "gas_system_change_km";
    static final String KEY_GAS_SYSTEM_INTERVAL = "gas_system_interval";

    // FRONT AXLE
    static final String KEY_FRONT_AXLE_DATE = "front_axle_date";
    static final String KEY_FRONT_AXLE_CHECK_KM = "front_axle_check_km";
    static final String KEY_FRONT_AXLE_INTERVAL = "front_axle_interval";
    static final String KEY_FRONT_AXLE_TIRE_BRAND = "front_axle_tire_brand";
    static final String KEY_FRONT_AXLE_TIRE_CHANGE_KM = "front_axle_tire_change_km";
    static final String KEY_FRONT_AXLE_TIRE_PRICE = "front_axle_tire_price";
    static final String KEY_FRONT_AXLE_TIRE_SIZE = "front_axle_tire_size";
    static final String KEY_FRONT_AXLE_TIRE_PRESSURE = "front_axle_tire_pressure";

    // REAR AXLE
    static final String KEY_REAR_AXLE_DATE = "rear_axle_date";
    static final String KEY_REAR_AXLE_CHECK_KM = "rear_axle_check_km";
    static final String KEY_REAR_AXLE_INTERVAL = "rear_axle_interval";
    static final String KEY_REAR_AXLE_TIRE_BRAND = "rear_axle_tire_brand";
    static final String KEY_REAR_AXLE_TIRE_CHANGE_KM = "rear_axle_tire_change_km";
    static final String KEY_REAR_AXLE_TIRE_PRICE = "rear_axle_tire_price";
    static final String KEY_REAR_AXLE_TIRE_SIZE = "rear_axle_tire_size";
    static final String KEY_REAR_AXLE_TIRE_PRESSURE = "rear_axle_tire_pressure";

    // CUSTOM SERVICES
    static final String KEY_CUSTOM_SERVICE_TITLE = "custom_service_title";
    static final String KEY_CUSTOM_SERVICE_BRAND = "custom_service_brand";
    static final String KEY_CUSTOM_SERVICE_FACTORY_NUMBER = "custom_service_factory_number";
    static final String KEY_CUSTOM_SERVICE_PRICE = "custom_service_price";
    static final String KEY_CUSTOM_SERVICE_CHANGE_DATE = "custom_service_change_date";
    /**
     * Same string as KEY_PART_NEXT_CHECK_DATE. The two constants name columns in different tables,
     * custom_services and recycler_items, so they do not clash.
     */
    static final String KEY_CUSTOM_SERVICE_NEXT_CHECK_DATE = "next_check_date";
    static final String KEY_CUSTOM_SERVICE_CHANGE_KM = "custom_service_change_km";
    static final String KEY_CUSTOM_SERVICE_INTERVAL = "custom_service_interval";

    /**
     * Static, so one helper serves every DataHandler, and each constructor call replaces it.
     */
    private static DbHelper dbhelper;
    /**
     * The one handle that every write and query goes through. open() sets it to the writable
     * database. Each Cursor method closes it and reassigns it from getReadableDatabase, which
     * normally returns the same writable database, so writes keep working after a read. It is null
     * until open() or a read method has run.
     */
    private static SQLiteDatabase dataBase;


    /**
     * Only builds the helper. No file is opened or created until open() or a read method asks the
     * helper for a database, and that is when onCreate or onUpgrade runs.
     */
    DataHandler(Context context) {
        dbhelper = new DbHelper(context);
    }

    /**
     * Inner helper that builds the current schema through the outer create_tables on first
     * creation, and moves a stored database forward through cumulative version gates in onUpgrade.
     */
    private class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // A null CursorFactory gives the default cursors. The version passed here is compared
            // with the one stored in the file to decide between onCreate, onUpgrade or neither.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only for a brand-new database file and must produce the complete current
            // schema, because no upgrade gate runs for that file afterwards.
            create_tables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The gates below are cumulative. Each "oldVersion < n" block adds what version n
            // needs, so a file at version 6 runs the blocks for 7, 8, 9, 10 and 11 in that order.
            // When the versions are equal or reversed, nothing runs.
            if (newVersion > oldVersion) {
                // Adds the reminder description and image columns. Reminders that already existed
                // get NULL in both.
                if (oldVersion < 2) {
                    db.execSQL("ALTER TABLE reminders ADD COLUMN " + KEY_REMINDER_EVENT_DESCRIPTION + " TEXT");
                    db.execSQL("ALTER TABLE reminders ADD COLUMN " + KEY_REMINDER_EVENT_IMAGE + " INTEGER");
                }
                // Adds the fuel-state and tank-capacity columns to car and creates fuel_logger.
                // fuel_type and odometer_row are added by the later gates for 6 and 11.
                if (oldVersion < 3) {
                    db.execSQL("ALTER TABLE car ADD COLUMN " + KEY_FUEL_STATE + " INTEGER");
                    db.execSQL("ALTER TABLE car ADD COLUMN " + KEY_TANK_CAPACITY + " INTEGER");
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_FUEL_LOGGER + " ("
                            + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + KEY_FUEL_QUANTITY + " INTEGER, "
                            + KEY_FUEL_DATE + " TEXT, "
                            + KEY_FUEL_TIME + " TEXT, "
                            + KEY_FUEL_PRICE + " TEXT, "
                            + KEY_FUEL_MEASURE + " INTEGER, "
                            + KEY_CAR_MILEAGE + " INTEGER, "
                            + KEY_FUEL_GAS_STATION + " TEXT, "
                            + KEY_GLOBAL_CAR_ID + " INTEGER" + ");");
                }
                // Runs only when the stored version is exactly 3, and rebuilds fuel_logger so that
                // quantity becomes TEXT. SQLite cannot change a column's type in place, so the
                // table is renamed, recreated, refilled and the old copy dropped.
                if (oldVersion == 3) {
                    db.execSQL("ALTER TABLE fuel_logger RENAME TO fuel_logger_old;");
                    db.execSQL("CREATE TABLE fuel_logger ("
                            + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + KEY_FUEL_QUANTITY + " TEXT, "
                            + KEY_FUEL_DATE + " TEXT, "
                            + KEY_FUEL_TIME + " TEXT, "
                            + KEY_FUEL_PRICE + " TEXT, "
                            + KEY_FUEL_MEASURE + " INTEGER, "
                            + KEY_CAR_MILEAGE + " INTEGER, "
                            + KEY_FUEL_GAS_STATION + " TEXT, "
                            + KEY_GLOBAL_CAR_ID + " INTEGER" + ");");
                    // SELECT * copies by position, so the old table must have exactly these nine
                    // columns in this order: _id, quantity, date, time, price, measure, mileage,
                    // station, car_id. Copying _id keeps every existing refuel id unchanged.
                    db.execSQL("INSERT INTO fuel_logger("
                            + KEY_ROWID + " , "
                            + KEY_FUEL_QUANTITY + " , "
                            + KEY_FUEL_DATE + " , "
                            + KEY_FUEL_TIME + " , "
                            + KEY_FUEL_PRICE + " , "
                            + KEY_FUEL_MEASURE + " , "
                            + KEY_CAR_MILEAGE + " , "
                            + KEY_FUEL_GAS_STATION + " , "
                            + KEY_GLOBAL_CAR_ID + ")"
                            + " SELECT * FROM fuel_logger_old");
                    db.execSQL("DROP TABLE fuel_logger_old");
                }
                // Adds workshop latitude and longitude to car as TEXT. Existing cars get NULL
                // coordinates.
                if (oldVersion < 5) {
                    db.execSQL("ALTER TABLE car ADD COLUMN " + KEY_CAR_WORKSHOP_GEO_LAT + " TEXT");
                    db.execSQL("ALTER TABLE car ADD COLUMN " + KEY_CAR_WORKSHOP_GEO_LONG + " TEXT");
                }
                // Adds fuel_type to fuel_logger without a default, so refuels recorded before this
                // gate read NULL for it.
                if (oldVersion < 6) {
                    db.execSQL("ALTER TABLE fuel_logger ADD COLUMN " + KEY_FUEL_TYPE + " INTEGER");
                }
                // Creates the transmission-oil service table with car_id defaulting to 1, like the
                // other service tables. IF NOT EXISTS makes the step do nothing when the table is
                // already present.
                if (oldVersion < 7) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_TRANSMISSION_OIL + " ("
                            + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + KEY_TRANSMISSION_OIL_BRAND + " TEXT, "
                            + KEY_TRANSMISSION_OIL_FACTORY_NUMBER + " TEXT, "
                            + KEY_TRANSMISSION_OIL_PRICE + " INTEGER, "
                            + KEY_TRANSMISSION_OIL_CHANGE_DATE + " TEXT, "
                            + KEY_TRANSMISSION_OIL_CHANGE_KM + " INTEGER, "
                            + KEY_TRANSMISSION_OIL_INTERVAL + " INTEGER, "
                            + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");
                }
                // Adds the subscription ad flag to shop. The existing shop row reads NULL there
                // until updateAdsRemoved with subscription true runs.
                if (oldVersion < 8) {
                    db.execSQL("ALTER TABLE shop ADD COLUMN " + KEY_ADS_REMOVED_SUB + " INTEGER");
                }
                // Creates custom_services. Unlike the fixed service tables, it has a free title
                // and a next check date, and rows are grouped by title within a car.
                if (oldVersion < 9) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_CUSTOM_SERVICES + " ("
                            + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + KEY_CUSTOM_SERVICE_TITLE + " TEXT, "
                            + KEY_CUSTOM_SERVICE_BRAND + " TEXT, "
                            + KEY_CUSTOM_SERVICE_FACTORY_NUMBER + " TEXT, "
                            + KEY_CUSTOM_SERVICE_PRICE + " INTEGER, "
                            + KEY_CUSTOM_SERVICE_CHANGE_DATE + " TEXT, "
                            + KEY_CUSTOM_SERVICE_NEXT_CHECK_DATE + " TEXT, "
                            + KEY_CUSTOM_SERVICE_CHANGE_KM + " INTEGER, "
                            + KEY_CUSTOM_SERVICE_INTERVAL + " INTEGER, "
                            + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");
                }
                // The DEFAULT 1 fills the new column on the existing settings row, so the rate
                // dialog flag reads 1 after the upgrade.
                if (oldVersion < 10) {
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_SETTINGS + " ADD COLUMN " + KEY_SETTING_TS_RATE_DIALOG_SHOW + " INTEGER DEFAULT 1");
                }
                // Version 11 adds odometer readings. It creates the odometer table, adds the
                // back-link column to fuel_logger and the second tank capacity to car, then gives
                // every existing refuel its own odometer row so the two histories start out
                // linked.
                if (oldVersion < 11) {
                    // create odometer table
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_ODOMETER + " ("
                            + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + KEY_CAR_MILEAGE + " INTEGER, "
                            + KEY_ODO_DATE + " TEXT, "
                            + KEY_ODO_TIME + " TEXT, "
                            + KEY_FUEL_LEVEL + " INTEGER, "
                            + KEY_FUEL_LEVEL_SECOND + " INTEGER, "
                            + KEY_FUEL_LOGGER_ROW + " INTEGER, "
                            + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

                    // add odometer_row record in fuel_logger
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_FUEL_LOGGER + " ADD COLUMN " + KEY_ODOMETER_ROW + " INTEGER");

                    // add secondary tank capacity in car table
                    db.execSQL("ALTER TABLE " + DATABASE_TABLE_MY_CAR + " ADD COLUMN " + KEY_TANK_CAPACITY_SECONDARY + " INTEGER");

                    // update odometer with existing fuel_logger data
                    Cursor c = db.rawQuery("SELECT * FROM " + DATABASE_TABLE_FUEL_LOGGER, null);
                    // Stands in for the _id each new odometer row will get. It relies on the
                    // odometer table being empty before the loop, so AUTOINCREMENT hands out 1, 2,
                    // 3 in insert order. For example, refuels with _id 4, 7 and 9 produce odometer
                    // rows 1, 2 and 3, and refuel 7 gets odometer_row 2.
                    int fuelLoggerNewRecordId = 0;
                    // An empty fuel_logger skips the loop and leaves the new odometer table empty.
                    if (c.moveToFirst()) {
                        do {
                            ++fuelLoggerNewRecordId;
                            int fuelLoggerRow, globalCarId, fuelLoggerMileage;
                            String odoDate, odoTime;
                            try {
                                // getColumnIndexOrThrow throws IllegalArgumentException when a
                                // column is missing. That exception, like any other failure inside
                                // the try, is caught below, printed, and the loop goes on to the
                                // next row.
                                fuelLoggerRow = c.getInt(c.getColumnIndexOrThrow(DataHandler.KEY_ROWID));
                                globalCarId = c.getInt(c.getColumnIndexOrThrow(DataHandler.KEY_GLOBAL_CAR_ID));
                                fuelLoggerMileage = c.getInt(c.getColumnIndexOrThrow(DataHandler.KEY_CAR_MILEAGE));
                                odoDate = c.getString(c.getColumnIndexOrThrow(DataHandler.KEY_FUEL_DATE));
                                odoTime = c.getString(c.getColumnIndexOrThrow(DataHandler.KEY_FUEL_TIME));

                                // add old fuel_logger record to new odometer table with reference
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(DataHandler.KEY_CAR_MILEAGE, fuelLoggerMileage);
                                contentValues.put(DataHandler.KEY_ODO_DATE, odoDate);
                                contentValues.put(DataHandler.KEY_ODO_TIME, odoTime);
                                // Migrated readings have no recorded fuel level, so both levels
                                // start at 0.
                                contentValues.put(DataHandler.KEY_FUEL_LEVEL, 0);
                                contentValues.put(DataHandler.KEY_FUEL_LEVEL_SECOND, 0);
                                // Points the new odometer row back at the refuel it was copied
                                // from, which completes the odometer side of the link.
                                contentValues.put(DataHandler.KEY_FUEL_LOGGER_ROW, fuelLoggerRow);
                                contentValues.put(DataHandler.KEY_GLOBAL_CAR_ID, globalCarId);

                                // Uses the db handed to onUpgrade rather than the static handle,
                                // because the upgrade runs inside the helper's own open call.
                                db.insert(DataHandler.DATABASE_TABLE_ODOMETER, null, contentValues);

                                //link to odometer
                                ContentValues cvIdLink = new ContentValues();
                                // Stores the counted odometer _id on the refuel row, which is
                                // matched by its own _id through a bound argument.
                                cvIdLink.put(DataHandler.KEY_ODOMETER_ROW, fuelLoggerNewRecordId);
                                db.update(DataHandler.DATABASE_TABLE_FUEL_LOGGER, cvIdLink, DataHandler.KEY_ROWID
                                        + " = ?", new String[]{String.valueOf(fuelLoggerRow)});
                            } catch (Exception e) {
                                // A failing row is only logged, so the remaining rows and the rest
                                // of the upgrade still run.
                                e.printStackTrace();
                            }
                        } while (c.moveToNext());
                    }
                    // Closes only the cursor over fuel_logger. The database stays open for the
                    // helper to finish the upgrade and record the new version.
                    c.close();
                }
            }
        }
    }

    // add odometer item
    void insertOdometerRecord(int mileage, String date, String time, int levelOne, int levelTwo, int carId) {
        // Adds a reading with fuel_logger_row unset (NULL), so the row starts unlinked until
        // updateOdometerLink sets it. It writes through the shared handle, which must already be
        // open, and returns nothing, so getLastOdometerRowIdByCar is how the new _id can be read
        // back.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CAR_MILEAGE, mileage); // 1
        cv.put(KEY_ODO_DATE, date); // 2
        cv.put(KEY_ODO_TIME, time); // 3
        cv.put(KEY_FUEL_LEVEL, levelOne); // 4
        cv.put(KEY_FUEL_LEVEL_SECOND, levelTwo); // 5
        cv.put(KEY_GLOBAL_CAR_ID, carId); //6
        dataBase.insert(DATABASE_TABLE_ODOMETER, null, cv);
    }

    // update primary or secondary fuel level of an odometer record
    void updateOdometerFuelLevel(boolean secondary, String rowId, int level) {
        // Only one level column goes into the values, so the other column keeps its stored value.
        // rowId is placed into the WHERE text as given and must be a numeric odometer _id.
        ContentValues cv = new ContentValues();
        if (!secondary) {
            cv.put(KEY_FUEL_LEVEL, level);
        } else {
            cv.put(KEY_FUEL_LEVEL_SECOND, level);
        }
        dataBase.update(DATABASE_TABLE_ODOMETER, cv, KEY_ROWID + "=" + rowId, null);
    }

    // link odometer record to fuel logger record
    void updateOdometerLink(String odometerItemId, int fuelLoggerItemId) {
        // Sets one half of the two-way link, so the odometer row now names the refuel. The refuel
        // side needs a matching updateFuelLoggerLink call, or the pair stays one-sided.
        ContentValues cv = new ContentValues();
        cv.put(DataHandler.KEY_FUEL_LOGGER_ROW, fuelLoggerItemId);
        dataBase.update(DataHandler.DATABASE_TABLE_ODOMETER, cv, KEY_ROWID + "=" + odometerItemId, null);
    }

    // link fuel logger record to odometer record
    void updateFuelLoggerLink(String fuelLoggerItemId, int odometerItemId) {
        // The other half of the link stores the odometer _id on the refuel row. No other column of
        // the refuel row changes.
        ContentValues cv = new ContentValues();
        cv.put(DataHandler.KEY_ODOMETER_ROW, odometerItemId);
        dataBase.update(DataHandler.DATABASE_TABLE_FUEL_LOGGER, cv, KEY_ROWID + "=" + fuelLoggerItemId, null);
    }

    // update mileage of a linked fuel logger record
    void updateRefuelLinkedMileage(String fuelLoggerItemId, int mileage) {
        // Copies a mileage onto the named refuel row, so a reading edited on one side can be made
        // to match on the linked side. The row is picked by _id alone, and car_id is not checked.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CAR_MILEAGE, mileage);
        dataBase.update(DATABASE_TABLE_FUEL_LOGGER, cv, KEY_ROWID + "=" + fuelLoggerItemId, null);
    }

    // update mileage of a linked odometer record
    void updateOdometerLinkedMileage(String odometerItemId, int odometerItemMileage) {
        // Works in the opposite direction to updateRefuelLinkedMileage. Only the mileage of the
        // named odometer row changes, and its fuel levels and link stay as stored.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CAR_MILEAGE, odometerItemMileage);
        dataBase.update(DATABASE_TABLE_ODOMETER, cv, KEY_ROWID + "=" + odometerItemId, null);
    }

    // older odometer item edited
    void updateOdometerRecord(String rowId, int mileage, String date, String time, int levelOne, int levelTwo, int carId) {
        // Rewrites every column of the reading except fuel_logger_row, so an existing link
        // survives the edit. Passing a different carId moves the reading to that car.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CAR_MILEAGE, mileage); // 1
        cv.put(KEY_ODO_DATE, date); // 2
        cv.put(KEY_ODO_TIME, time); // 3
        cv.put(KEY_FUEL_LEVEL, levelOne); // 4
        cv.put(KEY_FUEL_LEVEL_SECOND, levelTwo); // 5
        cv.put(KEY_GLOBAL_CAR_ID, carId); // 6
        dataBase.update(DATABASE_TABLE_ODOMETER, cv, KEY_ROWID + "=" + rowId, null);
    }

    // latest fuel levels of a car
    Cursor getFuelLevelByCar(int carId) {
        // Returns at most one row, the car's reading with the highest _id. That is the most
        // recently inserted reading, not the one with the highest mileage or the latest date. An
        // empty cursor means the car has no readings, and null means the query threw.
        Cursor cursor;
        try {
            // Close-then-reopen step shared by every Cursor method here. The static handle is
            // closed if it is open and then replaced by a fresh one from the helper.
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_FUEL_LEVEL, KEY_FUEL_LEVEL_SECOND};
            // getReadableDatabase normally returns the helper's writable database, so write
            // methods called after this keep working through the reassigned handle.
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_ODOMETER, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(carId)}, null, null, KEY_ROWID + " DESC", "1");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    // fuel levels of a single odometer record
    Cursor getOdometerFuelLevelByRow(int rowId) {
        // Matches the odometer _id through a bound argument. car_id is projected as well, so the
        // caller learns which car the reading belongs to. A missing id gives an empty cursor.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_FUEL_LEVEL, KEY_FUEL_LEVEL_SECOND, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_ODOMETER, columns, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getOdometerRecordByRow(int rowId) {
        // Full odometer row by _id, including fuel_logger_row, which a caller can use to find the
        // paired refuel and keep its mileage in step.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_FUEL_LEVEL, KEY_FUEL_LEVEL_SECOND, KEY_CAR_MILEAGE, KEY_ODO_DATE, KEY_ODO_TIME, KEY_FUEL_LOGGER_ROW, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_ODOMETER, columns, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getLastOdometerRowIdByCar(int carId) {
        // Projects only the _id of the car's newest reading by insertion order, so right after
        // insertOdometerRecord it returns the id of the row just added for that car.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_ODOMETER, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(carId)}, null, null, KEY_ROWID + " DESC", "1");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getOdometerRecordsByCar(int carId, boolean forAllCars) {
        // When forAllCars is true, carId is ignored and readings of every car come back. Neither
        // branch sets ORDER BY, so the row order is whatever SQLite returns.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CAR_MILEAGE, KEY_ODO_DATE, KEY_ODO_TIME, KEY_FUEL_LEVEL, KEY_FUEL_LEVEL_SECOND, KEY_FUEL_LOGGER_ROW, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = !forAllCars ? dataBase.query(DATABASE_TABLE_ODOMETER, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(carId)}, null, null, null)
                    : dataBase.query(DATABASE_TABLE_ODOMETER, columns, null, null, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void updateRateDialogSetting(int value) {
        // Writes to the single settings row. If the row with _id 1 has not been inserted yet, the
        // update matches nothing and changes nothing.
        ContentValues cv = new ContentValues();
        cv.put(KEY_SETTING_TS_RATE_DIALOG_SHOW, value);
        dataBase.update(DATABASE_TABLE_SETTINGS, cv, KEY_ROWID + "=1", null);
    }

    void updateMapGeoRecord(String carId, String lat, String longitude) {
        // Stores the coordinates as the given strings on the car row. carId is placed into the
        // WHERE text and must be a numeric car _id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CAR_WORKSHOP_GEO_LAT, lat);
        cv.put(KEY_CAR_WORKSHOP_GEO_LONG, longitude);
        dataBase.update(DATABASE_TABLE_MY_CAR, cv, KEY_ROWID + "=" + carId, null);
    }

    Cursor getMapCoordinates(int carId) {
        // Coordinates come back as TEXT, the form they were stored in, and as NULL for a car where
        // they were never written.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CAR_WORKSHOP_GEO_LAT, KEY_CAR_WORKSHOP_GEO_LONG};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_MY_CAR, columns, KEY_ROWID + "=?", new String[]{String.valueOf(carId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void updateFuelLoggerState(int carId, int value) {
        // Writes the car's fuel_logger_state integer on its car row. No other column changes.
        ContentValues cv = new ContentValues();
        cv.put(KEY_FUEL_STATE, value);
        dataBase.update(DATABASE_TABLE_MY_CAR, cv, KEY_ROWID + "=" + String.valueOf(carId), null);
    }

    void updateFuelTankCap(int carId, int tankValue, boolean secondary) {
        // Writes one tank capacity, chosen by the secondary flag, and leaves the other capacity
        // untouched.
        ContentValues cv = new ContentValues();
        if (!secondary) {
            cv.put(KEY_TANK_CAPACITY, tankValue);
        } else {
            cv.put(KEY_TANK_CAPACITY_SECONDARY, tankValue);
        }
        dataBase.update(DATABASE_TABLE_MY_CAR, cv, KEY_ROWID + "=" + carId, null);
    }

    void updateFuelRecord(String singleRecordId, String fuelValue, String date, String time, String price, String station, int putMileage, int putMeasurement, int fuelType, int idCar) {
        // Rewrites all nine refuel data columns of one row, car_id included, but not odometer_row,
        // so the link to an odometer reading is kept.
        ContentValues cv = new ContentValues();
        cv.put(KEY_FUEL_QUANTITY, fuelValue);
        cv.put(KEY_FUEL_DATE, date);
        cv.put(KEY_FUEL_TIME, time);
        cv.put(KEY_FUEL_MEASURE, putMeasurement);
        cv.put(KEY_FUEL_TYPE, fuelType);
        cv.put(KEY_CAR_MILEAGE, putMileage);
        cv.put(KEY_FUEL_PRICE, price);
        cv.put(KEY_FUEL_GAS_STATION, station);
        cv.put(KEY_GLOBAL_CAR_ID, idCar);
        dataBase.update(DATABASE_TABLE_FUEL_LOGGER, cv, KEY_ROWID + "=" + singleRecordId, null);
    }

    void insertFuelRecord(String fuelValue, String date, String time, String price, String station, int putMileage, int putMeasurement, int fuelType, int idCar) {
        // New refuel rows start with odometer_row NULL, and the link is set afterwards through
        // updateFuelLoggerLink. Quantity and price are stored as the strings given.
        ContentValues cv = new ContentValues();
        cv.put(KEY_FUEL_QUANTITY, fuelValue);
        cv.put(KEY_FUEL_DATE, date);
        cv.put(KEY_FUEL_TIME, time);
        cv.put(KEY_FUEL_MEASURE, putMeasurement);
        cv.put(KEY_FUEL_TYPE, fuelType);
        cv.put(KEY_CAR_MILEAGE, putMileage);
        cv.put(KEY_FUEL_PRICE, price);
        cv.put(KEY_FUEL_GAS_STATION, station);
        cv.put(KEY_GLOBAL_CAR_ID, idCar);
        dataBase.insert(DATABASE_TABLE_FUEL_LOGGER, null, cv);
    }

    void updateItemsFuelLogSync(String rowId, String fuelValue, String date, String time, String price, String station, int mileage, int fuelMeasure, int fuelType, int globalCarId) {
        // Writes the same columns as updateFuelRecord, keyed by _id, and likewise leaves
        // odometer_row as stored.
        ContentValues cv = new ContentValues();
        cv.put(KEY_FUEL_QUANTITY, fuelValue);
        cv.put(KEY_FUEL_DATE, date);
        cv.put(KEY_FUEL_TIME, time);
        cv.put(KEY_FUEL_MEASURE, fuelMeasure);
        cv.put(KEY_FUEL_TYPE, fuelType);
        cv.put(KEY_CAR_MILEAGE, mileage);
        cv.put(KEY_FUEL_PRICE, price);
        cv.put(KEY_FUEL_GAS_STATION, station);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.update(DATABASE_TABLE_FUEL_LOGGER, cv, KEY_ROWID + "=" + rowId, null);
    }

    Cursor getFuelLoggerStateAndCap(int globalCarId) {
        // Reads the car's fuel state and both tank capacities from its car row in one query. On
        // upgraded rows, values that were never written hold NULL.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_FUEL_STATE, KEY_TANK_CAPACITY, KEY_TANK_CAPACITY_SECONDARY};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_MY_CAR, columns, KEY_ROWID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getFuelRecordByRowId(int rowId) {
        // Returns one refuel row by _id, including odometer_row so the paired reading can be
        // found. The id is bound rather than spliced into the text.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String selection = KEY_ROWID + "=?";
            String[] selectionArgs = {String.valueOf(rowId)};
            String[] columns = {KEY_ROWID, KEY_FUEL_QUANTITY, KEY_FUEL_DATE, KEY_FUEL_TIME,
                    KEY_FUEL_MEASURE, KEY_FUEL_TYPE, KEY_CAR_MILEAGE, KEY_FUEL_GAS_STATION, KEY_FUEL_PRICE, KEY_ODOMETER_ROW, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_FUEL_LOGGER, columns, selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getFuelRecordsByCar(boolean forAllCars, boolean forBackup, int globalCarId) {
        // forBackup narrows the projection to _id, date and car_id, and forAllCars drops the car
        // filter. The two flags combine freely, so both true yields those three columns for every
        // refuel of every car.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns;
            if (!forBackup) {
                columns = new String[]{KEY_ROWID, KEY_FUEL_QUANTITY, KEY_FUEL_DATE, KEY_FUEL_TIME, KEY_FUEL_MEASURE, KEY_FUEL_TYPE, KEY_CAR_MILEAGE, KEY_FUEL_GAS_STATION, KEY_FUEL_PRICE, KEY_ODOMETER_ROW, KEY_GLOBAL_CAR_ID};
            } else {
                columns = new String[]{KEY_ROWID, KEY_FUEL_DATE, KEY_GLOBAL_CAR_ID};
            }
            dataBase = dbhelper.getReadableDatabase();
            if (!forAllCars) {
                cursor = dataBase.query(DATABASE_TABLE_FUEL_LOGGER, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, null);
            } else {
                cursor = dataBase.query(DATABASE_TABLE_FUEL_LOGGER, columns, null, null, null, null, null);
            }
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void updateAdsRemoved(int value, boolean subscription) {
        // subscription picks which of the two ad flags on shop row 1 receives the value, and the
        // other flag keeps what it had.
        ContentValues cv = new ContentValues();
        if (subscription) {
            cv.put(KEY_ADS_REMOVED_SUB, value);
        } else {
            cv.put(KEY_ADS_REMOVED, value);
        }
        dataBase.update(DATABASE_TABLE_SHOP, cv, KEY_ROWID + "=1", null);
    }

    void updatePremium(int value) {
        // Writes only the premium flag on shop row 1.
        ContentValues cv = new ContentValues();
        cv.put(KEY_PREMIUM, value);
        dataBase.update(DATABASE_TABLE_SHOP, cv, KEY_ROWID + "=1", null);
    }

    void insertSettingShop() {
        // Creates the shop row. On an empty shop table, AUTOINCREMENT gives it _id 1, the row
        // every purchase read and write targets. A second call would add a row with _id 2 that no
        // method reads.
        ContentValues cv = new ContentValues();
        cv.put(KEY_ADS_REMOVED, 0);
        cv.put(KEY_ADS_REMOVED_SUB, 0);
        cv.put(KEY_PREMIUM, 0);
        dataBase.insert(DATABASE_TABLE_SHOP, null, cv);
    }

    void insertSettingSelectedCarOne() {
        // Creates the settings row with car 1 selected. Columns not given take their declared
        // defaults (auto state 0, auto interval 0, auto choice 1, rate dialog 1) or NULL. It must
        // be the first settings row inserted to receive _id 1.
        ContentValues cv = new ContentValues();
        cv.put(KEY_SETTING_TS_SELECTED_CAR, 1);
        dataBase.insert(DATABASE_TABLE_SETTINGS, null, cv);
    }

    Cursor getPurchases() {
        // Reads the three purchase flags from shop row 1. An empty cursor means insertSettingShop
        // has not run yet.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_ADS_REMOVED, KEY_ADS_REMOVED_SUB, KEY_PREMIUM};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_SHOP, columns, KEY_ROWID + "=?", new String[]{"1"}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getSettingRateDialogShow() {
        // The rate-dialog flag reads 1 on a fresh or upgraded settings row until
        // updateRateDialogSetting changes it.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_SETTING_TS_RATE_DIALOG_SHOW};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_SETTINGS, columns, KEY_ROWID + "=?", new String[]{"1"}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getSettingCurrency() {
        // Returns the custom-currency state and text together, as updateSettingCustomCurrency
        // writes them together. Both are NULL until first written, since neither column has a
        // default.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_SETTING_TS_CURRENCY_STATE, KEY_SETTING_TS_CURRENCY};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_SETTINGS, columns, KEY_ROWID + "=?", new String[]{"1"}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getSettingMeasuringUnits() {
        // Measuring unit from settings row 1. It has no default, so it reads NULL until
        // updateSettingMeasuringUnits stores a value.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_SETTING_TS_MEASURING_UNIT};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_SETTINGS, columns, KEY_ROWID + "=?", new String[]{"1"}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getSettingSelectedCar() {
        // Selected car id from settings row 1. It reads 1 after insertSettingSelectedCarOne even
        // if no car with _id 1 exists.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_SETTING_TS_SELECTED_CAR};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_SETTINGS, columns, KEY_ROWID + "=?", new String[]{"1"}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void updateSettingMeasuringUnits(int value) {
        // Changes only the measuring-unit column of settings row 1.
        ContentValues cv = new ContentValues();
        cv.put(KEY_SETTING_TS_MEASURING_UNIT, value);
        dataBase.update(DATABASE_TABLE_SETTINGS, cv, KEY_ROWID + "=1", null);
    }

    void updateSettingCustomCurrency(int state, String currency) {
        // State and currency text are written in one update, so they never end up half-changed on
        // settings row 1.
        ContentValues cv = new ContentValues();
        cv.put(KEY_SETTING_TS_CURRENCY_STATE, state);
        cv.put(KEY_SETTING_TS_CURRENCY, currency);
        dataBase.update(DATABASE_TABLE_SETTINGS, cv, KEY_ROWID + "=1", null);
    }

    void createEntryCar(String ts_manufacturer, String ts_model, String ts_generation, int ts_year, String ts_code,
                        int ts_mileage, String ts_volume, int ts_engine_type, int ts_turbo_type, String ts_modification,
                        int ts_horsepower, int ts_chip, int ts_extra_power, String ts_workshop, String ts_workshop_number, String ts_workshop_address,
                        String ts_workshop_geo_lat, String ts_workshop_geo_long, String ts_comment, String imgName) {
        // Inserts a car without fuel state or tank capacities, so those columns start NULL until
        // updateFuelTankCap and updateFuelLoggerState fill them. The new _id can be read back with
        // getLastCar.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CAR_MANUFACTURER, ts_manufacturer);
        cv.put(KEY_CAR_MODEL, ts_model);
        cv.put(KEY_CAR_GENERATION, ts_generation);
        cv.put(KEY_CAR_YEAR, ts_year);
        cv.put(KEY_CAR_ENGINE_CODE, ts_code);
        cv.put(KEY_CAR_MILEAGE, ts_mileage);
        cv.put(KEY_CAR_VOLUME, ts_volume);
        cv.put(KEY_CAR_ENGINE_TYPE, ts_engine_type);
        cv.put(KEY_CAR_TURBO_TYPE, ts_turbo_type);
        cv.put(KEY_CAR_MODIFICATION, ts_modification);
        cv.put(KEY_CAR_HORSEPOWER, ts_horsepower);
        cv.put(KEY_CAR_CHIP, ts_chip);
        cv.put(KEY_CAR_EXTRA_POWER, ts_extra_power);
        cv.put(KEY_CAR_WORKSHOP, ts_workshop);
        cv.put(KEY_CAR_WORKSHOP_NUMBER, ts_workshop_number);
        cv.put(KEY_CAR_WORKSHOP_ADDRESS, ts_workshop_address);
        cv.put(KEY_CAR_WORKSHOP_GEO_LAT, ts_workshop_geo_lat);
        cv.put(KEY_CAR_WORKSHOP_GEO_LONG, ts_workshop_geo_long);
        cv.put(KEY_CAR_COMMENT, ts_comment);
        cv.put(KEY_CAR_IMAGE_NAME, imgName);
        dataBase.insert(DATABASE_TABLE_MY_CAR, null, cv);
    }

    /**
     * This is the full rewrite of a car row, including workshop, coordinates, both tank capacities
     * and image name. carId must be the numeric car _id.
     */
    void updateEntryCarSync(String carId, String ts_manufacturer, String ts_model, String ts_generation, int ts_year,
                            String ts_code, int ts_mileage, String ts_volume, int ts_engine_type,
                            String ts_modification, int ts_horsepower, int ts_turbo_type, int ts_chip, int ts_extra_power, String ts_comment, String ts_workshop,
                            String ts_workshop_number, String ts_workshop_address, String ts_workshop_geo_lat, String ts_workshop_geo_long,
                            int globalTankCap, int globalTankCapSecondary, String imgName) {
        // Each value is written by column name, so the order of the puts does not matter.
        // fuel_logger_state is the only car column this leaves as stored.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CAR_MANUFACTURER, ts_manufacturer);
        cv.put(KEY_CAR_MODEL, ts_model);
        cv.put(KEY_CAR_GENERATION, ts_generation);
        cv.put(KEY_CAR_YEAR, ts_year);
        cv.put(KEY_CAR_ENGINE_CODE, ts_code);
        cv.put(KEY_CAR_MILEAGE, ts_mileage);
        cv.put(KEY_CAR_VOLUME, ts_volume);
        cv.put(KEY_CAR_ENGINE_TYPE, ts_engine_type);
        cv.put(KEY_CAR_MODIFICATION, ts_modification);
        cv.put(KEY_CAR_HORSEPOWER, ts_horsepower);
        cv.put(KEY_CAR_CHIP, ts_chip);
        cv.put(KEY_CAR_EXTRA_POWER, ts_extra_power);
        cv.put(KEY_CAR_TURBO_TYPE, ts_turbo_type);
        cv.put(KEY_CAR_WORKSHOP, ts_workshop);
        cv.put(KEY_CAR_WORKSHOP_ADDRESS, ts_workshop_address);
        cv.put(KEY_CAR_WORKSHOP_NUMBER, ts_workshop_number);
        cv.put(KEY_CAR_WORKSHOP_GEO_LAT, ts_workshop_geo_lat);
        cv.put(KEY_CAR_WORKSHOP_GEO_LONG, ts_workshop_geo_long);
        cv.put(KEY_CAR_COMMENT, ts_comment);
        cv.put(KEY_TANK_CAPACITY, globalTankCap);
        cv.put(KEY_TANK_CAPACITY_SECONDARY, globalTankCapSecondary);
        cv.put(KEY_CAR_IMAGE_NAME, imgName);
        dataBase.update(DATABASE_TABLE_MY_CAR, cv, KEY_ROWID + "=" + carId, null);
    }

    void updateEntryCar(String carId, String ts_manufacturer, String ts_model, String ts_generation, int ts_year,
                        String ts_code, int ts_mileage, String ts_volume, int ts_engine_type,
                        String ts_modification, int ts_horsepower, int ts_turbo_type, int ts_chip, int ts_extra_power, String ts_comment) {
        // Edits the car's specifications only. Workshop data, coordinates, tank capacities, image
        // name and fuel state keep their stored values. carId is placed into the WHERE text and
        // must be numeric.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CAR_MANUFACTURER, ts_manufacturer);
        cv.put(KEY_CAR_MODEL, ts_model);
        cv.put(KEY_CAR_GENERATION, ts_generation);
        cv.put(KEY_CAR_YEAR, ts_year);
        cv.put(KEY_CAR_ENGINE_CODE, ts_code);
        cv.put(KEY_CAR_MILEAGE, ts_mileage);
        cv.put(KEY_CAR_VOLUME, ts_volume);
        cv.put(KEY_CAR_ENGINE_TYPE, ts_engine_type);
        cv.put(KEY_CAR_MODIFICATION, ts_modification);
        cv.put(KEY_CAR_HORSEPOWER, ts_horsepower);
        cv.put(KEY_CAR_CHIP, ts_chip);
        cv.put(KEY_CAR_EXTRA_POWER, ts_extra_power);
        cv.put(KEY_CAR_TURBO_TYPE, ts_turbo_type);
        cv.put(KEY_CAR_COMMENT, ts_comment);
        dataBase.update(DATABASE_TABLE_MY_CAR, cv, KEY_ROWID + "=" + carId, null);
    }

    void updateCarMileage(int newMileageValue, int carId) {
        // Overwrites the car row's mileage with the given value without comparing it to the old
        // one, so a lower number is accepted as it is.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CAR_MILEAGE, newMileageValue);
        dataBase.update(DATABASE_TABLE_MY_CAR, cv, KEY_ROWID + "=" + String.valueOf(carId), null);
    }

    Cursor getCarMileage(int carId) {
        // Returns the car row's mileage by _id. It is kept separately from the odometer and refuel
        // mileages, and nothing here syncs them.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CAR_MILEAGE};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_MY_CAR, columns, KEY_ROWID + "=?", new String[]{String.valueOf(carId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void updateCarImage(String imgName, int carId) {
        // Replaces the stored image name of the car and nothing else.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CAR_IMAGE_NAME, imgName);
        dataBase.update(DATABASE_TABLE_MY_CAR, cv, KEY_ROWID + "=" + String.valueOf(carId), null);
    }

    Cursor getCarData(int globalCarId) {
        // Returns the full car profile by _id, except fuel_logger_state, which
        // getFuelLoggerStateAndCap and getAllCarData return.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CAR_MANUFACTURER, KEY_CAR_MODEL, KEY_CAR_GENERATION, KEY_CAR_YEAR, KEY_CAR_ENGINE_CODE,
                    KEY_CAR_MILEAGE, KEY_CAR_VOLUME, KEY_CAR_ENGINE_TYPE, KEY_CAR_TURBO_TYPE, KEY_CAR_MODIFICATION, KEY_CAR_HORSEPOWER, KEY_CAR_CHIP,
                    KEY_CAR_EXTRA_POWER, KEY_CAR_WORKSHOP, KEY_CAR_WORKSHOP_NUMBER, KEY_CAR_WORKSHOP_ADDRESS, KEY_CAR_WORKSHOP_GEO_LAT, KEY_CAR_WORKSHOP_GEO_LONG, KEY_CAR_COMMENT, KEY_TANK_CAPACITY, KEY_TANK_CAPACITY_SECONDARY, KEY_CAR_IMAGE_NAME};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_MY_CAR, columns, KEY_ROWID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getCarEngineType(int globalCarId) {
        // Reads only the engine-type integer for one car. It gives the same row as getEngineType.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CAR_ENGINE_TYPE};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_MY_CAR, columns, KEY_ROWID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getCarIdByRowReminders(int rowId) {
        // Reads a reminder's car_id by the reminder's own _id, so a caller that holds only the
        // reminder id can find its car.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_REMINDERS, columns, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getTableItemIds(String table) {
        // The table name goes straight into the query, so it must be one of the table constants.
        // Every _id in the table is returned, with no ORDER BY.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(table, columns, null, null, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getTableItemLastId(String table) {
        // Returns the highest _id in the given table. Because ids come from AUTOINCREMENT, that is
        // the last inserted row still present. An empty table gives an empty cursor.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(table, columns, null, null, null, null, KEY_ROWID + " DESC", "1");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getAllCars() {
        // Summary columns of every car, oldest _id first. It runs the same query as getCarsList.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CAR_MANUFACTURER, KEY_CAR_MODEL, KEY_CAR_YEAR, KEY_CAR_VOLUME, KEY_CAR_ENGINE_TYPE, KEY_CAR_HORSEPOWER};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_MY_CAR, columns, null, null, null, null, KEY_ROWID + " ASC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getAllCarData() {
        // Every car column, fuel state included, for all cars ordered by _id ascending. The caller
        // gets whole rows of every car in one cursor.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CAR_MANUFACTURER, KEY_CAR_MODEL, KEY_CAR_GENERATION, KEY_CAR_YEAR, KEY_CAR_ENGINE_CODE,
                    KEY_CAR_MILEAGE, KEY_CAR_VOLUME, KEY_CAR_ENGINE_TYPE, KEY_CAR_TURBO_TYPE, KEY_CAR_MODIFICATION, KEY_CAR_HORSEPOWER, KEY_CAR_CHIP,
                    KEY_CAR_EXTRA_POWER, KEY_CAR_WORKSHOP, KEY_CAR_WORKSHOP_NUMBER, KEY_CAR_WORKSHOP_ADDRESS, KEY_CAR_WORKSHOP_GEO_LAT,
                    KEY_CAR_WORKSHOP_GEO_LONG, KEY_CAR_COMMENT, KEY_CAR_IMAGE_NAME, KEY_FUEL_STATE, KEY_TANK_CAPACITY, KEY_TANK_CAPACITY_SECONDARY};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_MY_CAR, columns, null, null, null, null, KEY_ROWID + " ASC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void updateSettingAuto(int value) {
        // This and the three writers below each change one auto-setting column of settings row 1
        // and nothing else.
        ContentValues cv = new ContentValues();
        cv.put(KEY_SETTING_TS_AUTO_STATE, value);
        dataBase.update(DATABASE_TABLE_SETTINGS, cv, KEY_ROWID + "=1", null);
    }

    void updateSelectionAuto(int value) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_SETTING_TS_AUTO_INTERVAL, value);
        dataBase.update(DATABASE_TABLE_SETTINGS, cv, KEY_ROWID + "=1", null);
    }

    void updateAutoValue(int value) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_SETTING_TS_AUTO_KILOMETERS, value);
        dataBase.update(DATABASE_TABLE_SETTINGS, cv, KEY_ROWID + "=1", null);
    }

    void updateAutoChoice(int value) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_SETTING_TS_AUTO_CHOICE, value);
        dataBase.update(DATABASE_TABLE_SETTINGS, cv, KEY_ROWID + "=1", null);
    }

    Cursor getAutoValue() {
        // Auto kilometres has no default, so this reads NULL until updateAutoValue has written it.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_SETTING_TS_AUTO_KILOMETERS};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_SETTINGS, columns, KEY_ROWID + "=?", new String[]{"1"}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getChoiceAuto() {
        // Auto choice defaults to 1 in the settings table, so it reads 1 before any write.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_SETTING_TS_AUTO_CHOICE};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_SETTINGS, columns, KEY_ROWID + "=?", new String[]{"1"}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getWorkshopNumber(int idCar) {
        // Only the workshop phone number for the car, read by _id.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CAR_WORKSHOP_NUMBER};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_MY_CAR, columns, KEY_ROWID + "=?", new String[]{String.valueOf(idCar)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getWorkshopAddressAndLocation(int idCar) {
        // Returns the workshop address and both coordinates, so a caller can show the address and
        // place it on a map from one row.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CAR_WORKSHOP_ADDRESS, KEY_CAR_WORKSHOP_GEO_LAT, KEY_CAR_WORKSHOP_GEO_LONG};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_MY_CAR, columns, KEY_ROWID + "=?", new String[]{String.valueOf(idCar)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getWorkshopDetails(int idCar) {
        // Returns the name, number and address of the workshop, the three values
        // updateWorkshopDetails writes.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CAR_WORKSHOP, KEY_CAR_WORKSHOP_NUMBER, KEY_CAR_WORKSHOP_ADDRESS};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_MY_CAR, columns, KEY_ROWID + "=?", new String[]{String.valueOf(idCar)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * carId is spliced into the WHERE text and must be a numeric car _id.
     */
    void updateWorkshopAddress(String carId, String address) {
        // Only the address changes. The coordinates stay as stored and are not derived from the
        // new address.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CAR_WORKSHOP_ADDRESS, address);
        dataBase.update(DATABASE_TABLE_MY_CAR, cv, KEY_ROWID + "=" + carId, null);
    }

    void updateWorkshopDetails(String globalCarId, String wsName, String wsNumber, String wsAddress) {
        // Writes the name, number and address together but leaves the coordinates alone.
        // globalCarId is placed into the WHERE text and must be numeric.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CAR_WORKSHOP, wsName);
        cv.put(KEY_CAR_WORKSHOP_NUMBER, wsNumber);
        cv.put(KEY_CAR_WORKSHOP_ADDRESS, wsAddress);
        dataBase.update(DATABASE_TABLE_MY_CAR, cv, KEY_ROWID + "=" + globalCarId, null);
    }

    Cursor getEngineType(int idCar) {
        // Same projection and filter as getCarEngineType: the engine type of one car by _id.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CAR_ENGINE_TYPE};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_MY_CAR, columns, KEY_ROWID + "=?", new String[]{String.valueOf(idCar)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    boolean checkDatabaseEmpty(String table) {
        // Uses the shared handle as it is, without the close-and-reopen step, so it needs an open
        // handle from open() or an earlier read. The table name goes into the SQL text and must be
        // a table constant.
        Cursor cursor = dataBase.rawQuery("SELECT * FROM " + table, null);
        // Only checks whether a first row exists and reads none of its values. Returns true for an
        // empty table and false otherwise, closing the cursor on both paths.
        if (cursor.moveToFirst()) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    Cursor populateRecyclerView(int sortChoice, int defaultCat, int idCar) {
        // Lists one car's parts in one category, ordered by sortChoice. Values 2 to 11 pick a
        // column and a direction, while 1 and any value without a case keep insertion order by
        // _id.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_PART_CATEGORY, KEY_PART_NAME, KEY_PART_FACTORY_NUMBER, KEY_PART_PURCHASE_FROM, KEY_PART_PRICE, KEY_PART_CHANGE_COST, KEY_PART_CHANGE_KM,
                    KEY_PART_NEXT_CHECK_KM, KEY_PART_CHANGE_DATE, KEY_PART_NEXT_CHECK_DATE, KEY_PART_DESCRIPTION, KEY_PART_IMAGE};
            // The two placeholders are bound in the order car_id, category, matching selectionArgs
            // below. Every sort case reuses that array, because the extra filter in cases 10 and
            // 11 has no placeholder.
            String selection = KEY_GLOBAL_CAR_ID + "=? AND " + KEY_PART_CATEGORY + "=?";
            String[] selectionArgs = {String.valueOf(idCar), String.valueOf(defaultCat)};
            String orderBy = KEY_ROWID + " ASC";
            switch (sortChoice) {
                case 2:
                    // Alphabetical A-Z
                    orderBy = KEY_PART_NAME + " ASC";
                    break;
                case 3:
                    // Alphabetical Z-A
                    orderBy = KEY_PART_NAME + " DESC";
                    break;
                case 4:
                    // Price 1-9
                    orderBy = KEY_PART_PRICE + " ASC";
                    // Part price is an INTEGER column written from an int, so this order is
                    // numeric, and 900 sorts before 1500.
                    break;
                case 5:
                    // Price 9-1
                    orderBy = KEY_PART_PRICE + " DESC";
                    break;
                case 6:
                    // Installation cost 1-9
                    orderBy = KEY_PART_CHANGE_COST + " ASC";
                    break;
                case 7:
                    // Installation cost 9-1
                    orderBy = KEY_PART_CHANGE_COST + " DESC";
                    break;
                case 8:
                    // KM passed at installation 1-9
                    orderBy = KEY_PART_CHANGE_KM + " ASC";
                    break;
                case 9:
                    // KM passed at installation 9-1
                    orderBy = KEY_PART_CHANGE_KM + " DESC";
                    break;
                case 10:
                    // The next control 1-9
                    orderBy = KEY_PART_NEXT_CHECK_KM + " ASC";
                    // The next-control sorts also drop parts whose next_check_km is 0 or NULL,
                    // because NULL > 0 is not true in SQL. For example, parts with 0, 15000 and
                    // 9000 come back as 9000 then 15000, and the 0 row is left out.
                    selection = KEY_GLOBAL_CAR_ID + "=? AND " + KEY_PART_CATEGORY + "=? AND " + KEY_PART_NEXT_CHECK_KM + ">0";
                    break;
                case 11:
                    // The next control 9-1
                    orderBy = KEY_PART_NEXT_CHECK_KM + " DESC";
                    // Same filter as the ascending case, with the order reversed.
                    selection = KEY_GLOBAL_CAR_ID + "=? AND " + KEY_PART_CATEGORY + "=? AND " + KEY_PART_NEXT_CHECK_KM + ">0";
                    break;
            }
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_RECYCLER_ITEMS, columns, selection, selectionArgs, null, null, orderBy);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getPartsByCar(int globalCarId) {
        // All categories for one car with no ORDER BY. car_id is not projected, since every row
        // shares the requested one.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_PART_CATEGORY, KEY_PART_NAME, KEY_PART_FACTORY_NUMBER, KEY_PART_PURCHASE_FROM, KEY_PART_PRICE, KEY_PART_CHANGE_COST, KEY_PART_CHANGE_KM, KEY_PART_NEXT_CHECK_KM,
                    KEY_PART_CHANGE_DATE, KEY_PART_NEXT_CHECK_DATE, KEY_PART_DESCRIPTION, KEY_PART_IMAGE};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_RECYCLER_ITEMS, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getAllParts() {
        // Every part of every car, with car_id projected so the rows can be told apart by car.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_PART_CATEGORY, KEY_PART_NAME, KEY_PART_FACTORY_NUMBER, KEY_PART_PURCHASE_FROM, KEY_PART_PRICE, KEY_PART_CHANGE_COST, KEY_PART_CHANGE_KM, KEY_PART_NEXT_CHECK_KM,
                    KEY_PART_CHANGE_DATE, KEY_PART_NEXT_CHECK_DATE, KEY_PART_DESCRIPTION, KEY_PART_IMAGE, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_RECYCLER_ITEMS, columns, null, null, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getPartByRowId(int recyclerClickItemId) {
        // One part by its int _id, with car_id included. The String-keyed getPartData returns the
        // same columns without car_id.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_PART_CATEGORY, KEY_PART_NAME, KEY_PART_FACTORY_NUMBER, KEY_PART_PURCHASE_FROM, KEY_PART_PRICE, KEY_PART_CHANGE_COST, KEY_PART_CHANGE_KM, KEY_PART_NEXT_CHECK_KM,
                    KEY_PART_CHANGE_DATE, KEY_PART_NEXT_CHECK_DATE, KEY_PART_DESCRIPTION, KEY_PART_IMAGE, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_RECYCLER_ITEMS, columns, KEY_ROWID + "=?", new String[]{String.valueOf(recyclerClickItemId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * This has no car_id parameter, so the row keeps the car it already belongs to. rowId must be
     * the numeric _id.
     */
    void updateEntryOil(String rowId, String ts_oil_brand, String ts_oil_type,
                        int ts_oil_price, String ts_oil_filter, int ts_oil_filter_price, String ts_oil_change_date, int ts_oil_change_km, int ts_oil_interval) {
        // All eight oil fields are rewritten, so the caller passes unchanged values too. rowId is
        // placed into the WHERE text as given.
        ContentValues cv = new ContentValues();
        cv.put(KEY_OIL_BRAND, ts_oil_brand);
        cv.put(KEY_OIL_TYPE, ts_oil_type);
        cv.put(KEY_OIL_PRICE, ts_oil_price);
        cv.put(KEY_OIL_FILTER, ts_oil_filter);
        cv.put(KEY_OIL_FILTER_PRICE, ts_oil_filter_price);
        cv.put(KEY_OIL_CHANGE_DATE, ts_oil_change_date);
        cv.put(KEY_OIL_CHANGE_KM, ts_oil_change_km);
        cv.put(KEY_OIL_INTERVAL, ts_oil_interval);
        dataBase.update(DATABASE_TABLE_OIL, cv, KEY_ROWID + "=" + rowId, null);
    }

    void updateEntryOilSync(String rowId, String ts_oil_brand, String ts_oil_type,
                            int ts_oil_price, String ts_oil_filter, int ts_oil_filter_price, String ts_oil_change_date, int ts_oil_change_km, int ts_oil_interval, int globalCarId) {
        // Same fields as updateEntryOil plus car_id, so this variant can move an oil record to
        // another car.
        ContentValues cv = new ContentValues();
        cv.put(KEY_OIL_BRAND, ts_oil_brand);
        cv.put(KEY_OIL_TYPE, ts_oil_type);
        cv.put(KEY_OIL_PRICE, ts_oil_price);
        cv.put(KEY_OIL_FILTER, ts_oil_filter);
        cv.put(KEY_OIL_FILTER_PRICE, ts_oil_filter_price);
        cv.put(KEY_OIL_CHANGE_DATE, ts_oil_change_date);
        cv.put(KEY_OIL_CHANGE_KM, ts_oil_change_km);
        cv.put(KEY_OIL_INTERVAL, ts_oil_interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.update(DATABASE_TABLE_OIL, cv, KEY_ROWID + "=" + rowId, null);
    }

    void createEntryOil(String ts_oil_brand, String ts_oil_type, int ts_oil_price,
                        String ts_oil_filter, int ts_oil_filter_price, String ts_oil_change_date, int ts_oil_change_km,
                        int ts_oil_interval, int idCar) {
        // Adds a new oil row. Being the car's highest _id, it is the row populateOilDialog returns
        // next when getMaxIdRecord is true for that car.
        ContentValues cv = new ContentValues();
        cv.put(KEY_OIL_BRAND, ts_oil_brand);
        cv.put(KEY_OIL_TYPE, ts_oil_type);
        cv.put(KEY_OIL_PRICE, ts_oil_price);
        cv.put(KEY_OIL_FILTER, ts_oil_filter);
        cv.put(KEY_OIL_FILTER_PRICE, ts_oil_filter_price);
        cv.put(KEY_OIL_CHANGE_DATE, ts_oil_change_date);
        cv.put(KEY_OIL_CHANGE_KM, ts_oil_change_km);
        cv.put(KEY_OIL_INTERVAL, ts_oil_interval);
        cv.put(KEY_GLOBAL_CAR_ID, idCar);
        dataBase.insert(DATABASE_TABLE_OIL, null, cv);
    }

    /**
     * With getMaxIdRecord true, this returns only the car's newest row and allCars is ignored.
     * Otherwise allCars true returns rows of every car and false filters by globalCarId. Both are
     * ordered newest _id first.
     */
    Cursor populateOilDialog(boolean getMaxIdRecord, boolean allCars, int globalCarId) {
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_OIL_BRAND, KEY_OIL_TYPE, KEY_OIL_PRICE, KEY_OIL_FILTER, KEY_OIL_FILTER_PRICE,
                    KEY_OIL_CHANGE_DATE, KEY_OIL_CHANGE_KM, KEY_OIL_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            // getMaxIdRecord is tested first. For example, the arguments (true, true, 3) return
            // one row for car 3, not rows of all cars.
            cursor = getMaxIdRecord ? dataBase.query(DATABASE_TABLE_OIL, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC", "1")
                    : allCars ? dataBase.query(DATABASE_TABLE_OIL, columns, null, null, null, null, KEY_ROWID + " DESC")
                    : dataBase.query(DATABASE_TABLE_OIL, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * The argument is matched against _id, not car_id. It yields at most one row.
     */
    Cursor getOilServiceByRow(int rowId) {
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_OIL_BRAND, KEY_OIL_TYPE, KEY_OIL_PRICE, KEY_OIL_FILTER, KEY_OIL_FILTER_PRICE,
                    KEY_OIL_CHANGE_DATE, KEY_OIL_CHANGE_KM, KEY_OIL_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            // The id is bound, not spliced. car_id is projected so the caller learns which car the
            // record belongs to.
            cursor = dataBase.query(DATABASE_TABLE_OIL, columns, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void updateEntryFuel(String rowId, String brand, String partNumber, int price, String date, int km, int interval) {
        // Leaves car_id as stored, while the Sync variant below also rewrites it. rowId must be a
        // numeric fuel-filter _id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_FUEL_FILTER_BRAND, brand);
        cv.put(KEY_FUEL_FILTER_FACTORY_NUMBER, partNumber);
        cv.put(KEY_FUEL_FILTER_PRICE, price);
        cv.put(KEY_FUEL_FILTER_CHANGE_DATE, date);
        cv.put(KEY_FUEL_FILTER_CHANGE_KM, km);
        cv.put(KEY_FUEL_FILTER_INTERVAL, interval);
        dataBase.update(DATABASE_TABLE_FUEL_FILTER, cv, KEY_ROWID + "=" + rowId, null);
    }

    void updateEntryFuelSync(String rowId, String brand, String partNumber, int price, String date, int km, int interval, int globalCarId) {
        // Writes the full fuel-filter row, car_id included, matched only by _id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_FUEL_FILTER_BRAND, brand);
        cv.put(KEY_FUEL_FILTER_FACTORY_NUMBER, partNumber);
        cv.put(KEY_FUEL_FILTER_PRICE, price);
        cv.put(KEY_FUEL_FILTER_CHANGE_DATE, date);
        cv.put(KEY_FUEL_FILTER_CHANGE_KM, km);
        cv.put(KEY_FUEL_FILTER_INTERVAL, interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.update(DATABASE_TABLE_FUEL_FILTER, cv, KEY_ROWID + "=" + rowId, null);
    }

    void createEntryFuel(String brand, String partNumber, int price, String date, int km, int interval, int globalCarId) {
        // New fuel-filter record for the given car. Its _id becomes that car's newest for
        // populateFuelDialog.
        ContentValues cv = new ContentValues();
        cv.put(KEY_FUEL_FILTER_BRAND, brand);
        cv.put(KEY_FUEL_FILTER_FACTORY_NUMBER, partNumber);
        cv.put(KEY_FUEL_FILTER_PRICE, price);
        cv.put(KEY_FUEL_FILTER_CHANGE_DATE, date);
        cv.put(KEY_FUEL_FILTER_CHANGE_KM, km);
        cv.put(KEY_FUEL_FILTER_INTERVAL, interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.insert(DATABASE_TABLE_FUEL_FILTER, null, cv);
    }

    Cursor populateFuelDialog(boolean getMaxIdRecord, boolean allCars, int globalCarId) {
        // Same three-way choice as populateOilDialog over the fuel-filter table: the car's newest
        // row, every row of every car, or every row of the car, each with the newest _id first.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_FUEL_FILTER_BRAND, KEY_FUEL_FILTER_FACTORY_NUMBER, KEY_FUEL_FILTER_PRICE, KEY_FUEL_FILTER_CHANGE_DATE, KEY_FUEL_FILTER_CHANGE_KM, KEY_FUEL_FILTER_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = getMaxIdRecord ? dataBase.query(DATABASE_TABLE_FUEL_FILTER, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC", "1")
                    : allCars ? dataBase.query(DATABASE_TABLE_FUEL_FILTER, columns, null, null, null, null, KEY_ROWID + " DESC")
                    : dataBase.query(DATABASE_TABLE_FUEL_FILTER, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getFuelServiceByRow(int rowId) {
        // One fuel-filter row by its _id, with car_id, or an empty cursor if the id is gone.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_FUEL_FILTER_BRAND, KEY_FUEL_FILTER_FACTORY_NUMBER, KEY_FUEL_FILTER_PRICE, KEY_FUEL_FILTER_CHANGE_DATE, KEY_FUEL_FILTER_CHANGE_KM, KEY_FUEL_FILTER_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_FUEL_FILTER, columns, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void updateEntryTiming(String rowId, String brand, String partNumber, int price, String date, int km, int interval) {
        // Rewrites the six timing-belt fields of one row and keeps its car_id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_TIMING_BELT_BRAND, brand);
        cv.put(KEY_TIMING_BELT_FACTORY_NUMBER, partNumber);
        cv.put(KEY_TIMING_BELT_PRICE, price);
        cv.put(KEY_TIMING_BELT_CHANGE_DATE, date);
        cv.put(KEY_TIMING_BELT_CHANGE_KM, km);
        cv.put(KEY_TIMING_BELT_INTERVAL, interval);
        dataBase.update(DATABASE_TABLE_TIMING_BELT, cv, KEY_ROWID + "=" + rowId, null);
    }

    void updateEntryTimingSync(String rowId, String brand, String partNumber, int price, String date, int km, int interval, int globalCarId) {
        // Rewrites the same six fields plus car_id, so the record can change car.
        ContentValues cv = new ContentValues();
        cv.put(KEY_TIMING_BELT_BRAND, brand);
        cv.put(KEY_TIMING_BELT_FACTORY_NUMBER, partNumber);
        cv.put(KEY_TIMING_BELT_PRICE, price);
        cv.put(KEY_TIMING_BELT_CHANGE_DATE, date);
        cv.put(KEY_TIMING_BELT_CHANGE_KM, km);
        cv.put(KEY_TIMING_BELT_INTERVAL, interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.update(DATABASE_TABLE_TIMING_BELT, cv, KEY_ROWID + "=" + rowId, null);
    }

    void createEntryTiming(String timing_belt_brand, String timing_factory_number, int timing_price, String timing_change_date, int timing_change_km, int timing_interval, int globalCarId) {
        // Inserts a timing-belt record. The parameter names mirror the column names one to one.
        ContentValues cv = new ContentValues();
        cv.put(KEY_TIMING_BELT_BRAND, timing_belt_brand);
        cv.put(KEY_TIMING_BELT_FACTORY_NUMBER, timing_factory_number);
        cv.put(KEY_TIMING_BELT_PRICE, timing_price);
        cv.put(KEY_TIMING_BELT_CHANGE_DATE, timing_change_date);
        cv.put(KEY_TIMING_BELT_CHANGE_KM, timing_change_km);
        cv.put(KEY_TIMING_BELT_INTERVAL, timing_interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.insert(DATABASE_TABLE_TIMING_BELT, null, cv);
    }

    Cursor populateTimingDialog(boolean getMaxIdRecord, boolean allCars, int globalCarId) {
        // When getMaxIdRecord is true, LIMIT 1 leaves only the car's latest timing-belt record.
        // Otherwise allCars decides between all cars and this one, newest first either way.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_TIMING_BELT_BRAND, KEY_TIMING_BELT_FACTORY_NUMBER, KEY_TIMING_BELT_PRICE, KEY_TIMING_BELT_CHANGE_DATE, KEY_TIMING_BELT_CHANGE_KM, KEY_TIMING_BELT_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = getMaxIdRecord ? dataBase.query(DATABASE_TABLE_TIMING_BELT, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC", "1")
                    : allCars ? dataBase.query(DATABASE_TABLE_TIMING_BELT, columns, null, null, null, null, KEY_ROWID + " DESC")
                    : dataBase.query(DATABASE_TABLE_TIMING_BELT, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getTimingServiceByRow(int rowId) {
        // Zero or one timing-belt row, matched on _id through a bound argument.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_TIMING_BELT_BRAND, KEY_TIMING_BELT_FACTORY_NUMBER, KEY_TIMING_BELT_PRICE, KEY_TIMING_BELT_CHANGE_DATE, KEY_TIMING_BELT_CHANGE_KM, KEY_TIMING_BELT_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_TIMING_BELT, columns, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void updateEntryAntifreeze(String rowId, String brand, int type, int mix_af, int mix_water, int price, String color, String date, int km, int quantity, int freeze_temp) {
        // The km parameter is stored in the interval column, since antifreeze rows have no
        // change-km column. car_id keeps its stored value.
        ContentValues cv = new ContentValues();
        cv.put(KEY_ANTIFREEZE_BRAND, brand);
        cv.put(KEY_ANTIFREEZE_TYPE, type);
        cv.put(KEY_ANTIFREEZE_MIX_AF, mix_af);
        cv.put(KEY_ANTIFREEZE_MIX_WATER, mix_water);
        cv.put(KEY_ANTIFREEZE_PRICE, price);
        cv.put(KEY_ANTIFREEZE_COLOR, color);
        cv.put(KEY_ANTIFREEZE_CHANGE_DATE, date);
        cv.put(KEY_ANTIFREEZE_INTERVAL, km);
        cv.put(KEY_ANTIFREEZE_QUANTITY, quantity);
        cv.put(KEY_ANTIFREEZE_FREEZE_TEMP, freeze_temp);
        dataBase.update(DATABASE_TABLE_ANTIFREEZE, cv, KEY_ROWID + "=" + rowId, null);
    }

    void updateEntryAntifreezeSync(String rowId, String brand, int type, int mix_af, int mix_water, int price, String color, String date, int km, int quantity, int freeze_temp, int globalCarId) {
        // Writes all ten antifreeze fields and car_id, with km again going into the interval
        // column.
        ContentValues cv = new ContentValues();
        cv.put(KEY_ANTIFREEZE_BRAND, brand);
        cv.put(KEY_ANTIFREEZE_TYPE, type);
        cv.put(KEY_ANTIFREEZE_MIX_AF, mix_af);
        cv.put(KEY_ANTIFREEZE_MIX_WATER, mix_water);
        cv.put(KEY_ANTIFREEZE_PRICE, price);
        cv.put(KEY_ANTIFREEZE_COLOR, color);
        cv.put(KEY_ANTIFREEZE_CHANGE_DATE, date);
        cv.put(KEY_ANTIFREEZE_INTERVAL, km);
        cv.put(KEY_ANTIFREEZE_QUANTITY, quantity);
        cv.put(KEY_ANTIFREEZE_FREEZE_TEMP, freeze_temp);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.update(DATABASE_TABLE_ANTIFREEZE, cv, KEY_ROWID + "=" + rowId, null);
    }

    void createEntryAntifreeze(String brand, int type, int mix_af, int mix_water, int price, String color, String date, int km, int quantity, int freeze_temp, int globalCarId) {
        // Inserts an antifreeze record. The value passed as km becomes the row's interval, and
        // quantity and freeze temperature are stored as integers.
        ContentValues cv = new ContentValues();
        cv.put(KEY_ANTIFREEZE_BRAND, brand);
        cv.put(KEY_ANTIFREEZE_TYPE, type);
        cv.put(KEY_ANTIFREEZE_MIX_AF, mix_af);
        cv.put(KEY_ANTIFREEZE_MIX_WATER, mix_water);
        cv.put(KEY_ANTIFREEZE_PRICE, price);
        cv.put(KEY_ANTIFREEZE_COLOR, color);
        cv.put(KEY_ANTIFREEZE_CHANGE_DATE, date);
        cv.put(KEY_ANTIFREEZE_INTERVAL, km);
        cv.put(KEY_ANTIFREEZE_QUANTITY, quantity);
        cv.put(KEY_ANTIFREEZE_FREEZE_TEMP, freeze_temp);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.insert(DATABASE_TABLE_ANTIFREEZE, null, cv);
    }

    Cursor populateAntifreezeDialog(boolean getMaxIdRecord, boolean allCars, int globalCarId) {
        // Projects all eleven antifreeze columns plus car_id. The selection follows the same
        // getMaxIdRecord, then allCars, precedence as the other service dialogs.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_ANTIFREEZE_BRAND, KEY_ANTIFREEZE_TYPE, KEY_ANTIFREEZE_MIX_AF, KEY_ANTIFREEZE_MIX_WATER, KEY_ANTIFREEZE_PRICE, KEY_ANTIFREEZE_COLOR,
                    KEY_ANTIFREEZE_CHANGE_DATE, KEY_ANTIFREEZE_INTERVAL, KEY_ANTIFREEZE_QUANTITY, KEY_ANTIFREEZE_FREEZE_TEMP, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = getMaxIdRecord ? dataBase.query(DATABASE_TABLE_ANTIFREEZE, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC", "1")
                    : allCars ? dataBase.query(DATABASE_TABLE_ANTIFREEZE, columns, null, null, null, null, KEY_ROWID + " DESC")
                    : dataBase.query(DATABASE_TABLE_ANTIFREEZE, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getAfServiceByRow(int rowId) {
        // One antifreeze row by _id. The interval column holds whatever was passed as km on save.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_ANTIFREEZE_BRAND, KEY_ANTIFREEZE_TYPE, KEY_ANTIFREEZE_MIX_AF, KEY_ANTIFREEZE_MIX_WATER, KEY_ANTIFREEZE_PRICE, KEY_ANTIFREEZE_COLOR,
                    KEY_ANTIFREEZE_CHANGE_DATE, KEY_ANTIFREEZE_INTERVAL, KEY_ANTIFREEZE_QUANTITY, KEY_ANTIFREEZE_FREEZE_TEMP, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_ANTIFREEZE, columns, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void updateEntrySparks(String rowId, String brand, String partNumber, int price, String date, int km, int interval) {
        // Updates the spark-plug fields and leaves car_id untouched. rowId must be numeric.
        ContentValues cv = new ContentValues();
        cv.put(KEY_SPARK_PLUGS_BRAND, brand);
        cv.put(KEY_SPARK_PLUGS_FACTORY_NUMBER, partNumber);
        cv.put(KEY_SPARK_PLUGS_PRICE, price);
        cv.put(KEY_SPARK_PLUGS_CHANGE_DATE, date);
        cv.put(KEY_SPARK_PLUGS_CHANGE_KM, km);
        cv.put(KEY_SPARK_PLUGS_INTERVAL, interval);
        dataBase.update(DATABASE_TABLE_SPARK_PLUGS, cv, KEY_ROWID + "=" + rowId, null);
    }

    void updateEntrySparksSync(String rowId, String brand, String partNumber, int price, String date, int km, int interval, int globalCarId) {
        // Spark-plug update that also reassigns car_id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_SPARK_PLUGS_BRAND, brand);
        cv.put(KEY_SPARK_PLUGS_FACTORY_NUMBER, partNumber);
        cv.put(KEY_SPARK_PLUGS_PRICE, price);
        cv.put(KEY_SPARK_PLUGS_CHANGE_DATE, date);
        cv.put(KEY_SPARK_PLUGS_CHANGE_KM, km);
        cv.put(KEY_SPARK_PLUGS_INTERVAL, interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.update(DATABASE_TABLE_SPARK_PLUGS, cv, KEY_ROWID + "=" + rowId, null);
    }

    void createEntrySparks(String spark_plugs_brand, String spark_plugs_factory_number, int spark_plugs_price, String spark_plugs_change_date,
                           int spark_plugs_change_km, int spark_plugs_interval, int globalCarId) {
        // Inserts a spark-plug record for globalCarId. Price, km and interval are integers, and
        // the date is stored as text.
        ContentValues cv = new ContentValues();
        cv.put(KEY_SPARK_PLUGS_BRAND, spark_plugs_brand);
        cv.put(KEY_SPARK_PLUGS_FACTORY_NUMBER, spark_plugs_factory_number);
        cv.put(KEY_SPARK_PLUGS_PRICE, spark_plugs_price);
        cv.put(KEY_SPARK_PLUGS_CHANGE_DATE, spark_plugs_change_date);
        cv.put(KEY_SPARK_PLUGS_CHANGE_KM, spark_plugs_change_km);
        cv.put(KEY_SPARK_PLUGS_INTERVAL, spark_plugs_interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.insert(DATABASE_TABLE_SPARK_PLUGS, null, cv);
    }

    Cursor populateSparksDialog(boolean getMaxIdRecord, boolean allCars, int globalCarId) {
        // Spark-plug rows ordered newest _id first. When getMaxIdRecord is true, only the car's
        // latest comes back, whatever allCars says.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_SPARK_PLUGS_BRAND, KEY_SPARK_PLUGS_FACTORY_NUMBER, KEY_SPARK_PLUGS_PRICE, KEY_SPARK_PLUGS_CHANGE_DATE, KEY_SPARK_PLUGS_CHANGE_KM, KEY_SPARK_PLUGS_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = getMaxIdRecord ? dataBase.query(DATABASE_TABLE_SPARK_PLUGS, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC", "1")
                    : allCars ? dataBase.query(DATABASE_TABLE_SPARK_PLUGS, columns, null, null, null, null, KEY_ROWID + " DESC")
                    : dataBase.query(DATABASE_TABLE_SPARK_PLUGS, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getSparkServiceByRow(int rowId) {
        // Single spark-plug record by _id, with car_id.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_SPARK_PLUGS_BRAND, KEY_SPARK_PLUGS_FACTORY_NUMBER, KEY_SPARK_PLUGS_PRICE, KEY_SPARK_PLUGS_CHANGE_DATE, KEY_SPARK_PLUGS_CHANGE_KM, KEY_SPARK_PLUGS_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_SPARK_PLUGS, columns, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void updateEntryAir(String rowId, String brand, String partNumber, int price, String date, int km, int interval) {
        // Rewrites the six air-filter fields of the row and keeps its car_id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_AIR_FILTER_BRAND, brand);
        cv.put(KEY_AIR_FILTER_FACTORY_NUMBER, partNumber);
        cv.put(KEY_AIR_FILTER_PRICE, price);
        cv.put(KEY_AIR_FILTER_CHANGE_DATE, date);
        cv.put(KEY_AIR_FILTER_CHANGE_KM, km);
        cv.put(KEY_AIR_FILTER_INTERVAL, interval);
        dataBase.update(DATABASE_TABLE_AIR_FILTER, cv, KEY_ROWID + "=" + rowId, null);
    }

    void updateEntryAirSync(String rowId, String brand, String partNumber, int price, String date, int km, int interval, int globalCarId) {
        // Air-filter update that also writes car_id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_AIR_FILTER_BRAND, brand);
        cv.put(KEY_AIR_FILTER_FACTORY_NUMBER, partNumber);
        cv.put(KEY_AIR_FILTER_PRICE, price);
        cv.put(KEY_AIR_FILTER_CHANGE_DATE, date);
        cv.put(KEY_AIR_FILTER_CHANGE_KM, km);
        cv.put(KEY_AIR_FILTER_INTERVAL, interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.update(DATABASE_TABLE_AIR_FILTER, cv, KEY_ROWID + "=" + rowId, null);
    }

    void createEntryAir(String air_filter_brand, String air_factory_number, int air_price, String air_change_date, int air_change_km,
                        int air_interval, int globalCarId) {
        // Adds an air-filter record. It becomes the car's newest air-filter entry by _id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_AIR_FILTER_BRAND, air_filter_brand);
        cv.put(KEY_AIR_FILTER_FACTORY_NUMBER, air_factory_number);
        cv.put(KEY_AIR_FILTER_PRICE, air_price);
        cv.put(KEY_AIR_FILTER_CHANGE_DATE, air_change_date);
        cv.put(KEY_AIR_FILTER_CHANGE_KM, air_change_km);
        cv.put(KEY_AIR_FILTER_INTERVAL, air_interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.insert(DATABASE_TABLE_AIR_FILTER, null, cv);
    }

    Cursor populateAirDialog(boolean getMaxIdRecord, boolean allCars, int globalCarId) {
        Cursor cursor;
        // A car with no air-filter rows gives an empty cursor in both car-filtered branches, and
        // null only comes back if the query throws.
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_AIR_FILTER_BRAND, KEY_AIR_FILTER_FACTORY_NUMBER, KEY_AIR_FILTER_PRICE, KEY_AIR_FILTER_CHANGE_DATE,
                    KEY_AIR_FILTER_CHANGE_KM, KEY_AIR_FILTER_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = getMaxIdRecord ? dataBase.query(DATABASE_TABLE_AIR_FILTER, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC", "1")
                    : allCars ? dataBase.query(DATABASE_TABLE_AIR_FILTER, columns, null, null, null, null, KEY_ROWID + " DESC")
                    : dataBase.query(DATABASE_TABLE_AIR_FILTER, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getAirServiceByRow(int rowId) {
        // One air-filter row by _id through a bound argument.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_AIR_FILTER_BRAND, KEY_AIR_FILTER_FACTORY_NUMBER, KEY_AIR_FILTER_PRICE, KEY_AIR_FILTER_CHANGE_DATE,
                    KEY_AIR_FILTER_CHANGE_KM, KEY_AIR_FILTER_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_AIR_FILTER, columns, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void createEntryBattery(String battery_brand, String battery_factory_number, String battery_check_date,
                            int battery_action, int battery_price, int battery_interval, int globalCarId) {
        // Battery rows store a check date and an integer action with price and interval, instead
        // of change km.
        ContentValues cv = new ContentValues();
        cv.put(KEY_BATTERY_BRAND, battery_brand);
        cv.put(KEY_BATTERY_FACTORY_NUMBER, battery_factory_number);
        cv.put(KEY_BATTERY_CHECK_DATE, battery_check_date);
        cv.put(KEY_BATTERY_ACTION, battery_action);
        cv.put(KEY_BATTERY_PRICE, battery_price);
        cv.put(KEY_BATTERY_INTERVAL, battery_interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.insert(DATABASE_TABLE_BATTERY, null, cv);
    }

    void updateEntryBattery(String rowId, String battery_brand, String battery_factory_number, String battery_check_date,
                            int battery_action, int battery_price, int battery_interval) {
        // Updates the battery fields except car_id, matching the row by _id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_BATTERY_BRAND, battery_brand);
        cv.put(KEY_BATTERY_FACTORY_NUMBER, battery_factory_number);
        cv.put(KEY_BATTERY_CHECK_DATE, battery_check_date);
        cv.put(KEY_BATTERY_ACTION, battery_action);
        cv.put(KEY_BATTERY_PRICE, battery_price);
        cv.put(KEY_BATTERY_INTERVAL, battery_interval);
        dataBase.update(DATABASE_TABLE_BATTERY, cv, KEY_ROWID + "=" + rowId, null);
    }

    void updateEntryBatterySync(String rowId, String battery_brand, String battery_factory_number, String battery_check_date,
                                int battery_action, int battery_price, int battery_interval, int globalCarId) {
        // Battery update that also writes car_id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_BATTERY_BRAND, battery_brand);
        cv.put(KEY_BATTERY_FACTORY_NUMBER, battery_factory_number);
        cv.put(KEY_BATTERY_CHECK_DATE, battery_check_date);
        cv.put(KEY_BATTERY_ACTION, battery_action);
        cv.put(KEY_BATTERY_PRICE, battery_price);
        cv.put(KEY_BATTERY_INTERVAL, battery_interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.update(DATABASE_TABLE_BATTERY, cv, KEY_ROWID + "=" + rowId, null);
    }

    Cursor populateBatteryDialog(boolean getMaxIdRecord, boolean allCars, int globalCarId) {
        // Battery records newest first. The car filter is applied unless allCars is true and
        // getMaxIdRecord is false.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_BATTERY_BRAND, KEY_BATTERY_FACTORY_NUMBER, KEY_BATTERY_CHECK_DATE,
                    KEY_BATTERY_ACTION, KEY_BATTERY_PRICE, KEY_BATTERY_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = getMaxIdRecord ? dataBase.query(DATABASE_TABLE_BATTERY, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC", "1")
                    : allCars ? dataBase.query(DATABASE_TABLE_BATTERY, columns, null, null, null, null, KEY_ROWID + " DESC")
                    : dataBase.query(DATABASE_TABLE_BATTERY, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getBatteryServiceByRow(int rowId) {
        // Single battery row by _id, including the action code and car_id.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_BATTERY_BRAND, KEY_BATTERY_FACTORY_NUMBER, KEY_BATTERY_CHECK_DATE, KEY_BATTERY_ACTION,
                    KEY_BATTERY_PRICE, KEY_BATTERY_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_BATTERY, columns, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void updateEntryCabin(String rowId, String brand, String partNumber, int price, String date, int km, int interval) {
        // Cabin-filter update that keeps the row's car_id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CABIN_FILTER_BRAND, brand);
        cv.put(KEY_CABIN_FILTER_FACTORY_NUMBER, partNumber);
        cv.put(KEY_CABIN_FILTER_PRICE, price);
        cv.put(KEY_CABIN_FILTER_CHANGE_DATE, date);
        cv.put(KEY_CABIN_FILTER_CHANGE_KM, km);
        cv.put(KEY_CABIN_FILTER_INTERVAL, interval);
        dataBase.update(DATABASE_TABLE_CABIN_FILTER, cv, KEY_ROWID + "=" + rowId, null);
    }

    void updateEntryCabinSync(String rowId, String brand, String partNumber, int price, String date, int km, int interval, int globalCarId) {
        // Cabin-filter update including car_id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CABIN_FILTER_BRAND, brand);
        cv.put(KEY_CABIN_FILTER_FACTORY_NUMBER, partNumber);
        cv.put(KEY_CABIN_FILTER_PRICE, price);
        cv.put(KEY_CABIN_FILTER_CHANGE_DATE, date);
        cv.put(KEY_CABIN_FILTER_CHANGE_KM, km);
        cv.put(KEY_CABIN_FILTER_INTERVAL, interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.update(DATABASE_TABLE_CABIN_FILTER, cv, KEY_ROWID + "=" + rowId, null);
    }

    void createEntryCabin(String cabin_filter_brand, String cabin_filter_factory_number, int cabin_filter_price, String cabin_filter_change_date,
                          int cabin_filter_change_km, int cabin_filter_interval, int globalCarId) {
        // Inserts a cabin-filter record for the car.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CABIN_FILTER_BRAND, cabin_filter_brand);
        cv.put(KEY_CABIN_FILTER_FACTORY_NUMBER, cabin_filter_factory_number);
        cv.put(KEY_CABIN_FILTER_PRICE, cabin_filter_price);
        cv.put(KEY_CABIN_FILTER_CHANGE_DATE, cabin_filter_change_date);
        cv.put(KEY_CABIN_FILTER_CHANGE_KM, cabin_filter_change_km);
        cv.put(KEY_CABIN_FILTER_INTERVAL, cabin_filter_interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.insert(DATABASE_TABLE_CABIN_FILTER, null, cv);
    }

    Cursor populateCabinDialog(boolean getMaxIdRecord, boolean allCars, int globalCarId) {
        // Same three-way selection as the other service dialogs, applied to the cabin-filter
        // table.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CABIN_FILTER_BRAND, KEY_CABIN_FILTER_FACTORY_NUMBER, KEY_CABIN_FILTER_PRICE, KEY_CABIN_FILTER_CHANGE_DATE, KEY_CABIN_FILTER_CHANGE_KM, KEY_CABIN_FILTER_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = getMaxIdRecord ? dataBase.query(DATABASE_TABLE_CABIN_FILTER, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC", "1")
                    : allCars ? dataBase.query(DATABASE_TABLE_CABIN_FILTER, columns, null, null, null, null, KEY_ROWID + " DESC")
                    : dataBase.query(DATABASE_TABLE_CABIN_FILTER, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getCabServiceByRow(int rowId) {
        // One cabin-filter row by _id, with car_id.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CABIN_FILTER_BRAND, KEY_CABIN_FILTER_FACTORY_NUMBER, KEY_CABIN_FILTER_PRICE, KEY_CABIN_FILTER_CHANGE_DATE, KEY_CABIN_FILTER_CHANGE_KM, KEY_CABIN_FILTER_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_CABIN_FILTER, columns, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor populateTransmissionOilDialog(boolean getMaxIdRecord, boolean allCars, int globalCarId) {
        // Transmission-oil records newest first. Upgraded databases got this table from the
        // version 7 gate, so it can be empty while older tables have history.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_TRANSMISSION_OIL_BRAND, KEY_TRANSMISSION_OIL_FACTORY_NUMBER, KEY_TRANSMISSION_OIL_PRICE, KEY_TRANSMISSION_OIL_CHANGE_DATE, KEY_TRANSMISSION_OIL_CHANGE_KM, KEY_TRANSMISSION_OIL_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = getMaxIdRecord ? dataBase.query(DATABASE_TABLE_TRANSMISSION_OIL, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC", "1")
                    : allCars ? dataBase.query(DATABASE_TABLE_TRANSMISSION_OIL, columns, null, null, null, null, KEY_ROWID + " DESC")
                    : dataBase.query(DATABASE_TABLE_TRANSMISSION_OIL, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getTransmissionOilServiceByRow(int rowId) {
        // One transmission-oil row by _id, or an empty cursor.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_TRANSMISSION_OIL_BRAND, KEY_TRANSMISSION_OIL_FACTORY_NUMBER, KEY_TRANSMISSION_OIL_PRICE, KEY_TRANSMISSION_OIL_CHANGE_DATE, KEY_TRANSMISSION_OIL_CHANGE_KM, KEY_TRANSMISSION_OIL_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_TRANSMISSION_OIL, columns, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void createEntryTransmissionOil(String transmission_oil_brand, String transmission_oil_factory_number, int transmission_oil_price, String transmission_oil_change_date,
                                    int transmission_oil_change_km, int transmission_oil_interval, int globalCarId) {
        // Inserts a transmission-oil record for globalCarId.
        ContentValues cv = new ContentValues();
        cv.put(KEY_TRANSMISSION_OIL_BRAND, transmission_oil_brand);
        cv.put(KEY_TRANSMISSION_OIL_FACTORY_NUMBER, transmission_oil_factory_number);
        cv.put(KEY_TRANSMISSION_OIL_PRICE, transmission_oil_price);
        cv.put(KEY_TRANSMISSION_OIL_CHANGE_DATE, transmission_oil_change_date);
        cv.put(KEY_TRANSMISSION_OIL_CHANGE_KM, transmission_oil_change_km);
        cv.put(KEY_TRANSMISSION_OIL_INTERVAL, transmission_oil_interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.insert(DATABASE_TABLE_TRANSMISSION_OIL, null, cv);
    }

    void updateEntryTransmissionOil(String rowId, String transmission_oil_brand, String transmission_oil_factory_number,
                                    int transmission_oil_price, String transmission_oil_change_date, int transmission_oil_change_km, int transmission_oil_interval) {
        // Rewrites the six transmission-oil fields and keeps car_id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_TRANSMISSION_OIL_BRAND, transmission_oil_brand);
        cv.put(KEY_TRANSMISSION_OIL_FACTORY_NUMBER, transmission_oil_factory_number);
        cv.put(KEY_TRANSMISSION_OIL_PRICE, transmission_oil_price);
        cv.put(KEY_TRANSMISSION_OIL_CHANGE_DATE, transmission_oil_change_date);
        cv.put(KEY_TRANSMISSION_OIL_CHANGE_KM, transmission_oil_change_km);
        cv.put(KEY_TRANSMISSION_OIL_INTERVAL, transmission_oil_interval);
        dataBase.update(DATABASE_TABLE_TRANSMISSION_OIL, cv, KEY_ROWID + "=" + rowId, null);
    }

    void updateEntryTransmissionOilSync(String rowId, String transmission_oil_brand, String transmission_oil_factory_number,
                                        int transmission_oil_price, String transmission_oil_change_date, int transmission_oil_change_km, int transmission_oil_interval, int globalCarId) {
        // Transmission-oil update that also reassigns car_id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_TRANSMISSION_OIL_BRAND, transmission_oil_brand);
        cv.put(KEY_TRANSMISSION_OIL_FACTORY_NUMBER, transmission_oil_factory_number);
        cv.put(KEY_TRANSMISSION_OIL_PRICE, transmission_oil_price);
        cv.put(KEY_TRANSMISSION_OIL_CHANGE_DATE, transmission_oil_change_date);
        cv.put(KEY_TRANSMISSION_OIL_CHANGE_KM, transmission_oil_change_km);
        cv.put(KEY_TRANSMISSION_OIL_INTERVAL, transmission_oil_interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.update(DATABASE_TABLE_TRANSMISSION_OIL, cv, KEY_ROWID + "=" + rowId, null);
    }

    void updateEntryGas(String rowId, String brand, String factoryNumber, int price, String changeDate, int changeKm, int interval) {
        // Gas-system update by _id that leaves car_id as stored.
        ContentValues cv = new ContentValues();
        cv.put(KEY_GAS_SYSTEM_BRAND, brand);
        cv.put(KEY_GAS_SYSTEM_FACTORY_NUMBER, factoryNumber);
        cv.put(KEY_GAS_SYSTEM_PRICE, price);
        cv.put(KEY_GAS_SYSTEM_CHANGE_DATE, changeDate);
        cv.put(KEY_GAS_SYSTEM_CHANGE_KM, changeKm);
        cv.put(KEY_GAS_SYSTEM_INTERVAL, interval);
        dataBase.update(DATABASE_TABLE_GAS_SYSTEM, cv, KEY_ROWID + "=" + rowId, null);
    }

    void updateEntryGasSync(String rowId, String brand, String factoryNumber, int price, String changeDate, int changeKm, int interval, int globalCarId) {
        // Gas-system update that writes car_id as well.
        ContentValues cv = new ContentValues();
        cv.put(KEY_GAS_SYSTEM_BRAND, brand);
        cv.put(KEY_GAS_SYSTEM_FACTORY_NUMBER, factoryNumber);
        cv.put(KEY_GAS_SYSTEM_PRICE, price);
        cv.put(KEY_GAS_SYSTEM_CHANGE_DATE, changeDate);
        cv.put(KEY_GAS_SYSTEM_CHANGE_KM, changeKm);
        cv.put(KEY_GAS_SYSTEM_INTERVAL, interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.update(DATABASE_TABLE_GAS_SYSTEM, cv, KEY_ROWID + "=" + rowId, null);
    }

    void createEntryGas(String brand, String partNumber, int price, String date, int km, int interval, int globalCarId) {
        // Inserts a gas-system record. The partNumber parameter fills the factory-number column.
        ContentValues cv = new ContentValues();
        cv.put(KEY_GAS_SYSTEM_BRAND, brand);
        cv.put(KEY_GAS_SYSTEM_FACTORY_NUMBER, partNumber);
        cv.put(KEY_GAS_SYSTEM_PRICE, price);
        cv.put(KEY_GAS_SYSTEM_CHANGE_DATE, date);
        cv.put(KEY_GAS_SYSTEM_CHANGE_KM, km);
        cv.put(KEY_GAS_SYSTEM_INTERVAL, interval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.insert(DATABASE_TABLE_GAS_SYSTEM, null, cv);
    }

    Cursor populateGasDialog(boolean getMaxIdRecord, boolean allCars, int globalCarId) {
        // Gas-system rows, newest _id first, chosen by the same flag precedence as the other
        // service dialogs.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_GAS_SYSTEM_BRAND, KEY_GAS_SYSTEM_FACTORY_NUMBER, KEY_GAS_SYSTEM_PRICE, KEY_GAS_SYSTEM_CHANGE_DATE, KEY_GAS_SYSTEM_CHANGE_KM, KEY_GAS_SYSTEM_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = getMaxIdRecord ? dataBase.query(DATABASE_TABLE_GAS_SYSTEM, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC", "1")
                    : allCars ? dataBase.query(DATABASE_TABLE_GAS_SYSTEM, columns, null, null, null, null, KEY_ROWID + " DESC")
                    : dataBase.query(DATABASE_TABLE_GAS_SYSTEM, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getGasServiceByRow(int rowId) {
        // One gas-system row by _id, with car_id.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_GAS_SYSTEM_BRAND, KEY_GAS_SYSTEM_FACTORY_NUMBER, KEY_GAS_SYSTEM_PRICE, KEY_GAS_SYSTEM_CHANGE_DATE, KEY_GAS_SYSTEM_CHANGE_KM, KEY_GAS_SYSTEM_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_GAS_SYSTEM, columns, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void updateEntryFrontAxle(String rowId, String front_axle_date, int front_axle_check_km, int front_axle_interval,
                              String front_axle_tire_brand, int front_axle_tire_change_km, int front_axle_tire_price, String front_axle_tire_size, String front_axle_tire_pressure) {
        // Rewrites the front-axle check and tire fields, matched by _id, without touching car_id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_FRONT_AXLE_DATE, front_axle_date);
        cv.put(KEY_FRONT_AXLE_CHECK_KM, front_axle_check_km);
        cv.put(KEY_FRONT_AXLE_INTERVAL, front_axle_interval);
        cv.put(KEY_FRONT_AXLE_TIRE_BRAND, front_axle_tire_brand);
        cv.put(KEY_FRONT_AXLE_TIRE_CHANGE_KM, front_axle_tire_change_km);
        cv.put(KEY_FRONT_AXLE_TIRE_PRICE, front_axle_tire_price);
        cv.put(KEY_FRONT_AXLE_TIRE_SIZE, front_axle_tire_size);
        cv.put(KEY_FRONT_AXLE_TIRE_PRESSURE, front_axle_tire_pressure);
        dataBase.update(DATABASE_TABLE_FRONT_AXLE, cv, KEY_ROWID + "=" + rowId, null);
    }

    void updateEntryFrontAxleSync(String rowId, String front_axle_date, int front_axle_check_km, int front_axle_interval,
                                  String front_axle_tire_brand, int front_axle_tire_change_km, int front_axle_tire_price, String front_axle_tire_size, String front_axle_tire_pressure,
                                  int globalCarId) {
        // Front-axle update including car_id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_FRONT_AXLE_DATE, front_axle_date);
        cv.put(KEY_FRONT_AXLE_CHECK_KM, front_axle_check_km);
        cv.put(KEY_FRONT_AXLE_INTERVAL, front_axle_interval);
        cv.put(KEY_FRONT_AXLE_TIRE_BRAND, front_axle_tire_brand);
        cv.put(KEY_FRONT_AXLE_TIRE_CHANGE_KM, front_axle_tire_change_km);
        cv.put(KEY_FRONT_AXLE_TIRE_PRICE, front_axle_tire_price);
        cv.put(KEY_FRONT_AXLE_TIRE_SIZE, front_axle_tire_size);
        cv.put(KEY_FRONT_AXLE_TIRE_PRESSURE, front_axle_tire_pressure);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.update(DATABASE_TABLE_FRONT_AXLE, cv, KEY_ROWID + "=" + rowId, null);
    }

    void createEntryFrontAxle(String front_axle_date, int front_axle_check_km, int front_axle_interval, String front_axle_tire_brand,
                              int front_axle_tire_change_km, int front_axle_tire_price, String front_axle_tire_size, String front_axle_tire_pressure, int globalCarId) {
        // Inserts a front-axle record. Tire size and pressure go in as text, and the km values and
        // price as integers.
        ContentValues cv = new ContentValues();
        cv.put(KEY_FRONT_AXLE_DATE, front_axle_date);
        cv.put(KEY_FRONT_AXLE_CHECK_KM, front_axle_check_km);
        cv.put(KEY_FRONT_AXLE_INTERVAL, front_axle_interval);
        cv.put(KEY_FRONT_AXLE_TIRE_BRAND, front_axle_tire_brand);
        cv.put(KEY_FRONT_AXLE_TIRE_CHANGE_KM, front_axle_tire_change_km);
        cv.put(KEY_FRONT_AXLE_TIRE_PRICE, front_axle_tire_price);
        cv.put(KEY_FRONT_AXLE_TIRE_SIZE, front_axle_tire_size);
        cv.put(KEY_FRONT_AXLE_TIRE_PRESSURE, front_axle_tire_pressure);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.insert(DATABASE_TABLE_FRONT_AXLE, null, cv);
    }

    Cursor populateFrontAxleDialog(boolean getMaxIdRecord, boolean allCars, int globalCarId) {
        // Front-axle records newest first. With getMaxIdRecord true, only the car's latest check
        // is returned.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_FRONT_AXLE_DATE, KEY_FRONT_AXLE_CHECK_KM, KEY_FRONT_AXLE_INTERVAL, KEY_FRONT_AXLE_TIRE_BRAND,
                    KEY_FRONT_AXLE_TIRE_CHANGE_KM, KEY_FRONT_AXLE_TIRE_PRICE, KEY_FRONT_AXLE_TIRE_SIZE, KEY_FRONT_AXLE_TIRE_PRESSURE, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = getMaxIdRecord ? dataBase.query(DATABASE_TABLE_FRONT_AXLE, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC", "1")
                    : allCars ? dataBase.query(DATABASE_TABLE_FRONT_AXLE, columns, null, null, null, null, KEY_ROWID + " DESC")
                    : dataBase.query(DATABASE_TABLE_FRONT_AXLE, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getFrontServiceByRow(int rowId) {
        // One front-axle row by _id.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_FRONT_AXLE_DATE, KEY_FRONT_AXLE_CHECK_KM, KEY_FRONT_AXLE_INTERVAL, KEY_FRONT_AXLE_TIRE_BRAND,
                    KEY_FRONT_AXLE_TIRE_CHANGE_KM, KEY_FRONT_AXLE_TIRE_PRICE, KEY_FRONT_AXLE_TIRE_SIZE, KEY_FRONT_AXLE_TIRE_PRESSURE, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_FRONT_AXLE, columns, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void updateEntryRearAxle(String rowId, String rear_axle_date, int rear_axle_check_km, int rear_axle_interval,
                             String rear_axle_tire_brand, int rear_axle_tire_change_km, int rear_axle_tire_price, String rear_axle_tire_size, String rear_axle_tire_pressure) {
        // Rear-axle counterpart of updateEntryFrontAxle, writing the same kinds of fields to the
        // rear_axle table and keeping car_id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_REAR_AXLE_DATE, rear_axle_date);
        cv.put(KEY_REAR_AXLE_CHECK_KM, rear_axle_check_km);
        cv.put(KEY_REAR_AXLE_INTERVAL, rear_axle_interval);
        cv.put(KEY_REAR_AXLE_TIRE_BRAND, rear_axle_tire_brand);
        cv.put(KEY_REAR_AXLE_TIRE_CHANGE_KM, rear_axle_tire_change_km);
        cv.put(KEY_REAR_AXLE_TIRE_PRICE, rear_axle_tire_price);
        cv.put(KEY_REAR_AXLE_TIRE_SIZE, rear_axle_tire_size);
        cv.put(KEY_REAR_AXLE_TIRE_PRESSURE, rear_axle_tire_pressure);
        dataBase.update(DATABASE_TABLE_REAR_AXLE, cv, KEY_ROWID + "=" + rowId, null);
    }

    void updateEntryRearAxleSync(String rowId, String rear_axle_date, int rear_axle_check_km, int rear_axle_interval,
                                 String rear_axle_tire_brand, int rear_axle_tire_change_km, int rear_axle_tire_price, String rear_axle_tire_size, String rear_axle_tire_pressure, int globalCarId) {
        // Rear-axle update including car_id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_REAR_AXLE_DATE, rear_axle_date);
        cv.put(KEY_REAR_AXLE_CHECK_KM, rear_axle_check_km);
        cv.put(KEY_REAR_AXLE_INTERVAL, rear_axle_interval);
        cv.put(KEY_REAR_AXLE_TIRE_BRAND, rear_axle_tire_brand);
        cv.put(KEY_REAR_AXLE_TIRE_CHANGE_KM, rear_axle_tire_change_km);
        cv.put(KEY_REAR_AXLE_TIRE_PRICE, rear_axle_tire_price);
        cv.put(KEY_REAR_AXLE_TIRE_SIZE, rear_axle_tire_size);
        cv.put(KEY_REAR_AXLE_TIRE_PRESSURE, rear_axle_tire_pressure);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.update(DATABASE_TABLE_REAR_AXLE, cv, KEY_ROWID + "=" + rowId, null);
    }

    void createEntryRearAxle(String rear_axle_date, int rear_axle_check_km, int rear_axle_interval, String rear_axle_tire_brand,
                             int rear_axle_tire_change_km, int rear_axle_tire_price, String rear_axle_tire_size, String rear_axle_tire_pressure, int globalCarId) {
        // Inserts a rear-axle record for the car.
        ContentValues cv = new ContentValues();
        cv.put(KEY_REAR_AXLE_DATE, rear_axle_date);
        cv.put(KEY_REAR_AXLE_CHECK_KM, rear_axle_check_km);
        cv.put(KEY_REAR_AXLE_INTERVAL, rear_axle_interval);
        cv.put(KEY_REAR_AXLE_TIRE_BRAND, rear_axle_tire_brand);
        cv.put(KEY_REAR_AXLE_TIRE_CHANGE_KM, rear_axle_tire_change_km);
        cv.put(KEY_REAR_AXLE_TIRE_PRICE, rear_axle_tire_price);
        cv.put(KEY_REAR_AXLE_TIRE_SIZE, rear_axle_tire_size);
        cv.put(KEY_REAR_AXLE_TIRE_PRESSURE, rear_axle_tire_pressure);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.insert(DATABASE_TABLE_REAR_AXLE, null, cv);
    }

    Cursor populateRearAxleDialog(boolean getMaxIdRecord, boolean allCars, int globalCarId) {
        // Rear-axle records newest first, filtered by car unless allCars applies.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_REAR_AXLE_DATE, KEY_REAR_AXLE_CHECK_KM, KEY_REAR_AXLE_INTERVAL, KEY_REAR_AXLE_TIRE_BRAND,
                    KEY_REAR_AXLE_TIRE_CHANGE_KM, KEY_REAR_AXLE_TIRE_PRICE, KEY_REAR_AXLE_TIRE_SIZE, KEY_REAR_AXLE_TIRE_PRESSURE, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = getMaxIdRecord ? dataBase.query(DATABASE_TABLE_REAR_AXLE, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC", "1")
                    : allCars ? dataBase.query(DATABASE_TABLE_REAR_AXLE, columns, null, null, null, null, KEY_ROWID + " DESC")
                    : dataBase.query(DATABASE_TABLE_REAR_AXLE, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getRearServiceByRow(int rowId) {
        // One rear-axle row by _id.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_REAR_AXLE_DATE, KEY_REAR_AXLE_CHECK_KM, KEY_REAR_AXLE_INTERVAL, KEY_REAR_AXLE_TIRE_BRAND,
                    KEY_REAR_AXLE_TIRE_CHANGE_KM, KEY_REAR_AXLE_TIRE_PRICE, KEY_REAR_AXLE_TIRE_SIZE, KEY_REAR_AXLE_TIRE_PRESSURE, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_REAR_AXLE, columns, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getAllTitlesCustomRecycler(int globalCarId) {
        // Returns every custom-service row of the car sorted by title, so a title recorded several
        // times appears once per record. No DISTINCT is applied.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CUSTOM_SERVICE_TITLE, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_CUSTOM_SERVICES, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_CUSTOM_SERVICE_TITLE + " ASC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * This matches on title within the given car. With maxId true, only the newest record for
     * that title is returned.
     */
    Cursor getEntryByTitleCustomServiceDialog(String customServiceTitle, boolean maxId, int carId) {
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CUSTOM_SERVICE_TITLE, KEY_CUSTOM_SERVICE_BRAND, KEY_CUSTOM_SERVICE_FACTORY_NUMBER, KEY_CUSTOM_SERVICE_PRICE,
                    KEY_CUSTOM_SERVICE_CHANGE_DATE, KEY_CUSTOM_SERVICE_NEXT_CHECK_DATE, KEY_CUSTOM_SERVICE_CHANGE_KM, KEY_CUSTOM_SERVICE_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            String selection = KEY_CUSTOM_SERVICE_TITLE + "=? AND " + KEY_GLOBAL_CAR_ID + "=?";
            String[] selectionArgs = {customServiceTitle, String.valueOf(carId)};
            // Title matching uses "=", which is an exact, case-sensitive comparison under SQLite's
            // default collation, so "Brakes" and "brakes" are separate groups.
            cursor = maxId ? dataBase.query(DATABASE_TABLE_CUSTOM_SERVICES, columns, selection, selectionArgs, null, null, KEY_ROWID + " DESC", "1")
                    : dataBase.query(DATABASE_TABLE_CUSTOM_SERVICES, columns, selection, selectionArgs, null, null, KEY_ROWID + " DESC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor populateCustomDialog(boolean getMaxIdRecord, boolean allCars, int globalCarId) {
        // Custom-service rows of any title, newest _id first. With getMaxIdRecord true, this is
        // the car's single latest record whatever its title.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CUSTOM_SERVICE_TITLE, KEY_CUSTOM_SERVICE_BRAND, KEY_CUSTOM_SERVICE_FACTORY_NUMBER, KEY_CUSTOM_SERVICE_PRICE,
                    KEY_CUSTOM_SERVICE_CHANGE_DATE, KEY_CUSTOM_SERVICE_NEXT_CHECK_DATE, KEY_CUSTOM_SERVICE_CHANGE_KM, KEY_CUSTOM_SERVICE_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = getMaxIdRecord ? dataBase.query(DATABASE_TABLE_CUSTOM_SERVICES, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC", "1")
                    : allCars ? dataBase.query(DATABASE_TABLE_CUSTOM_SERVICES, columns, null, null, null, null, KEY_ROWID + " DESC")
                    : dataBase.query(DATABASE_TABLE_CUSTOM_SERVICES, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, KEY_ROWID + " DESC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getCustomServiceByRow(int rowId) {
        // One custom-service row by _id, including its title and next check date.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CUSTOM_SERVICE_TITLE, KEY_CUSTOM_SERVICE_BRAND, KEY_CUSTOM_SERVICE_FACTORY_NUMBER, KEY_CUSTOM_SERVICE_PRICE,
                    KEY_CUSTOM_SERVICE_CHANGE_DATE, KEY_CUSTOM_SERVICE_NEXT_CHECK_DATE, KEY_CUSTOM_SERVICE_CHANGE_KM, KEY_CUSTOM_SERVICE_INTERVAL, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_CUSTOM_SERVICES, columns, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void createEntryCustomService(String title, String customServiceBrand, String customFactoryNumber,
                                  int customServicePrice, String customServiceChangeDate, String customServiceNextCheckDate,
                                  int customServiceChangeKm, int customServiceInterval, int globalCarId) {
        // Inserts a custom-service record. The title given here is what later groups it in
        // getAllTitlesCustomRecycler and getEntryByTitleCustomServiceDialog.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CUSTOM_SERVICE_TITLE, title);
        cv.put(KEY_CUSTOM_SERVICE_BRAND, customServiceBrand);
        cv.put(KEY_CUSTOM_SERVICE_FACTORY_NUMBER, customFactoryNumber);
        cv.put(KEY_CUSTOM_SERVICE_PRICE, customServicePrice);
        cv.put(KEY_CUSTOM_SERVICE_CHANGE_DATE, customServiceChangeDate);
        cv.put(KEY_CUSTOM_SERVICE_NEXT_CHECK_DATE, customServiceNextCheckDate);
        cv.put(KEY_CUSTOM_SERVICE_CHANGE_KM, customServiceChangeKm);
        cv.put(KEY_CUSTOM_SERVICE_INTERVAL, customServiceInterval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.insert(DATABASE_TABLE_CUSTOM_SERVICES, null, cv);
    }

    void updateEntryCustomService(String rowId, String title, String customServiceBrand, String customFactoryNumber,
                                  int customServicePrice, String customServiceChangeDate, String customServiceNextCheckDate,
                                  int customServiceChangeKm, int customServiceInterval) {
        // Rewrites all custom-service fields except car_id, title included, so an edit can move
        // the record to another title group.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CUSTOM_SERVICE_TITLE, title);
        cv.put(KEY_CUSTOM_SERVICE_BRAND, customServiceBrand);
        cv.put(KEY_CUSTOM_SERVICE_FACTORY_NUMBER, customFactoryNumber);
        cv.put(KEY_CUSTOM_SERVICE_PRICE, customServicePrice);
        cv.put(KEY_CUSTOM_SERVICE_CHANGE_DATE, customServiceChangeDate);
        cv.put(KEY_CUSTOM_SERVICE_NEXT_CHECK_DATE, customServiceNextCheckDate);
        cv.put(KEY_CUSTOM_SERVICE_CHANGE_KM, customServiceChangeKm);
        cv.put(KEY_CUSTOM_SERVICE_INTERVAL, customServiceInterval);
        dataBase.update(DATABASE_TABLE_CUSTOM_SERVICES, cv, KEY_ROWID + "=" + rowId, null);
    }

    void updateEntryCustomServiceSync(String rowId, String title, String customServiceBrand, String customFactoryNumber,
                                      int customServicePrice, String customServiceChangeDate, String customServiceNextCheckDate,
                                      int customServiceChangeKm, int customServiceInterval, int globalCarId) {
        // Custom-service update that also writes car_id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_CUSTOM_SERVICE_TITLE, title);
        cv.put(KEY_CUSTOM_SERVICE_BRAND, customServiceBrand);
        cv.put(KEY_CUSTOM_SERVICE_FACTORY_NUMBER, customFactoryNumber);
        cv.put(KEY_CUSTOM_SERVICE_PRICE, customServicePrice);
        cv.put(KEY_CUSTOM_SERVICE_CHANGE_DATE, customServiceChangeDate);
        cv.put(KEY_CUSTOM_SERVICE_NEXT_CHECK_DATE, customServiceNextCheckDate);
        cv.put(KEY_CUSTOM_SERVICE_CHANGE_KM, customServiceChangeKm);
        cv.put(KEY_CUSTOM_SERVICE_INTERVAL, customServiceInterval);
        cv.put(KEY_GLOBAL_CAR_ID, globalCarId);
        dataBase.update(DATABASE_TABLE_CUSTOM_SERVICES, cv, KEY_ROWID + "=" + rowId, null);
    }

    /**
     * This rewrites every part column except car_id. rowId must be the numeric _id.
     */
    void updateEntryPart(String rowId, String ts_part_name, int ts_part_category, String ts_part_factory_number, String ts_part_purchase_from,
                         int ts_part_part_price, int ts_part_change_cost, int ts_part_change_km, int ts_part_next_check_km,
                         String ts_part_change_date, String ts_part_next_check_date, String ts_part_description, int ts_part_image) {
        // Category is part of the rewrite, so an edit can move the part into another category list
        // of populateRecyclerView.
        ContentValues cv = new ContentValues();
        cv.put(KEY_PART_NAME, ts_part_name);
        cv.put(KEY_PART_CATEGORY, ts_part_category);
        cv.put(KEY_PART_FACTORY_NUMBER, ts_part_factory_number);
        cv.put(KEY_PART_PURCHASE_FROM, ts_part_purchase_from);
        cv.put(KEY_PART_PRICE, ts_part_part_price);
        cv.put(KEY_PART_CHANGE_COST, ts_part_change_cost);
        cv.put(KEY_PART_CHANGE_KM, ts_part_change_km);
        cv.put(KEY_PART_NEXT_CHECK_KM, ts_part_next_check_km);
        cv.put(KEY_PART_CHANGE_DATE, ts_part_change_date);
        cv.put(KEY_PART_NEXT_CHECK_DATE, ts_part_next_check_date);
        cv.put(KEY_PART_DESCRIPTION, ts_part_description);
        cv.put(KEY_PART_IMAGE, ts_part_image);
        dataBase.update(DATABASE_TABLE_RECYCLER_ITEMS, cv, KEY_ROWID + "=" + rowId, null);
    }

    void updateEntryPartSync(String rowId, String ts_part_name, int ts_part_category, String ts_part_factory_number, String ts_part_purchase_from,
                             int ts_part_part_price, int ts_part_change_cost, int ts_part_change_km, int ts_part_next_check_km,
                             String ts_part_change_date, String ts_part_next_check_date, String ts_part_description, int ts_part_image, int ts_global_car_id) {
        // Same as updateEntryPart but also rewrites car_id, which can move the part to another
        // car.
        ContentValues cv = new ContentValues();
        cv.put(KEY_PART_NAME, ts_part_name);
        cv.put(KEY_PART_CATEGORY, ts_part_category);
        cv.put(KEY_PART_FACTORY_NUMBER, ts_part_factory_number);
        cv.put(KEY_PART_PURCHASE_FROM, ts_part_purchase_from);
        cv.put(KEY_PART_PRICE, ts_part_part_price);
        cv.put(KEY_PART_CHANGE_COST, ts_part_change_cost);
        cv.put(KEY_PART_CHANGE_KM, ts_part_change_km);
        cv.put(KEY_PART_NEXT_CHECK_KM, ts_part_next_check_km);
        cv.put(KEY_PART_CHANGE_DATE, ts_part_change_date);
        cv.put(KEY_PART_NEXT_CHECK_DATE, ts_part_next_check_date);
        cv.put(KEY_PART_DESCRIPTION, ts_part_description);
        cv.put(KEY_PART_IMAGE, ts_part_image);
        cv.put(KEY_GLOBAL_CAR_ID, ts_global_car_id);
        dataBase.update(DATABASE_TABLE_RECYCLER_ITEMS, cv, KEY_ROWID + "=" + rowId, null);
    }

    void createEntryPart(String name, int category, String factory_number, String purchase_from, int part_price,
                         int change_cost, int change_km, int next_check_km, String change_date,
                         String next_check_date, String description, int image, int car_id) {
        // Inserts a part with every column set, category and car_id included, so the table
        // defaults of 8 and 1 do not apply here.
        ContentValues cv = new ContentValues();
        cv.put(KEY_PART_NAME, name);
        cv.put(KEY_PART_CATEGORY, category);
        cv.put(KEY_PART_FACTORY_NUMBER, factory_number);
        cv.put(KEY_PART_PURCHASE_FROM, purchase_from);
        cv.put(KEY_PART_PRICE, part_price);
        cv.put(KEY_PART_CHANGE_COST, change_cost);
        cv.put(KEY_PART_CHANGE_KM, change_km);
        cv.put(KEY_PART_NEXT_CHECK_KM, next_check_km);
        cv.put(KEY_PART_CHANGE_DATE, change_date);
        cv.put(KEY_PART_NEXT_CHECK_DATE, next_check_date);
        cv.put(KEY_PART_DESCRIPTION, description);
        cv.put(KEY_PART_IMAGE, image);
        cv.put(KEY_GLOBAL_CAR_ID, car_id);
        dataBase.insert(DATABASE_TABLE_RECYCLER_ITEMS, null, cv);
    }

    Cursor getPartData(String recyclerClickItemId) {
        // Takes the id as a String and binds it as given. It returns the part columns without
        // car_id.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_PART_CATEGORY, KEY_PART_NAME, KEY_PART_FACTORY_NUMBER, KEY_PART_PURCHASE_FROM, KEY_PART_PRICE, KEY_PART_CHANGE_COST, KEY_PART_CHANGE_KM, KEY_PART_NEXT_CHECK_KM,
                    KEY_PART_CHANGE_DATE, KEY_PART_NEXT_CHECK_DATE, KEY_PART_DESCRIPTION, KEY_PART_IMAGE};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_RECYCLER_ITEMS, columns, KEY_ROWID + "=?", new String[]{recyclerClickItemId}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getPartImageAndCarId(String partId) {
        // Returns only the part's image value and car_id, by a bound String id.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_PART_IMAGE, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_RECYCLER_ITEMS, columns, KEY_ROWID + "=?", new String[]{partId}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getEventImageAndCarId(String eventId) {
        // Reminder counterpart of getPartImageAndCarId: the image and car_id of one reminder.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_REMINDER_EVENT_IMAGE, KEY_GLOBAL_CAR_ID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_REMINDERS, columns, KEY_ROWID + "=?", new String[]{eventId}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * partId is spliced into the WHERE text and must be a numeric _id.
     */
    void deletePart(String partId) {
        // Only the database row is removed. If the part's image value is still needed, read it
        // first, for example with getPartImageAndCarId.
        dataBase.delete(DATABASE_TABLE_RECYCLER_ITEMS, KEY_ROWID + "=" + partId, null);
    }

    void updateReminderItem(int reminderId, int remindChoice, String reminderName, String reminderDate, String reminderDescription, int car_id, int image_id) {
        // The WHERE matches both _id and car_id, and car_id is also the value written. A reminder
        // stored under another car matches nothing, so this cannot move a reminder between cars.
        // Both ints are placed into the text.
        ContentValues cv = new ContentValues();
        cv.put(KEY_REMINDER_REMIND_CHOICE, remindChoice);
        cv.put(KEY_REMINDER_EVENT_NAME, reminderName);
        cv.put(KEY_REMINDER_EVENT_DATE, reminderDate);
        cv.put(KEY_REMINDER_EVENT_DESCRIPTION, reminderDescription);
        cv.put(KEY_GLOBAL_CAR_ID, car_id);
        cv.put(KEY_REMINDER_EVENT_IMAGE, image_id);
        dataBase.update(DATABASE_TABLE_REMINDERS, cv, KEY_ROWID + "=" + reminderId + " AND " + KEY_GLOBAL_CAR_ID + "=" + car_id, null);
    }

    void updateItemsRemindersSync(String rowId, int remindChoice, String reminderName, String reminderDate, String reminderDescription, int car_id, int image_id) {
        // Matches on _id alone, so unlike updateReminderItem it can change a reminder's car_id.
        ContentValues cv = new ContentValues();
        cv.put(KEY_REMINDER_REMIND_CHOICE, remindChoice);
        cv.put(KEY_REMINDER_EVENT_NAME, reminderName);
        cv.put(KEY_REMINDER_EVENT_DATE, reminderDate);
        cv.put(KEY_REMINDER_EVENT_DESCRIPTION, reminderDescription);
        cv.put(KEY_GLOBAL_CAR_ID, car_id);
        cv.put(KEY_REMINDER_EVENT_IMAGE, image_id);
        dataBase.update(DATABASE_TABLE_REMINDERS, cv, KEY_ROWID + "=" + rowId, null);
    }

    void createItemsRemindersSync(int remindChoice, String reminderName, String reminderDate, String reminderDescription, int car_id, int image_id) {
        // Writes the same six columns as createEntryReminders to a new reminders row.
        ContentValues cv = new ContentValues();
        cv.put(KEY_REMINDER_REMIND_CHOICE, remindChoice);
        cv.put(KEY_REMINDER_EVENT_NAME, reminderName);
        cv.put(KEY_REMINDER_EVENT_DATE, reminderDate);
        cv.put(KEY_REMINDER_EVENT_DESCRIPTION, reminderDescription);
        cv.put(KEY_GLOBAL_CAR_ID, car_id);
        cv.put(KEY_REMINDER_EVENT_IMAGE, image_id);
        dataBase.insert(DATABASE_TABLE_REMINDERS, null, cv);
    }

    void createEntryReminders(int remindChoice, String reminderName, String reminderDate, String reminderDescription, int car_id, int image_id) {
        // Inserts a reminder. reminders.car_id has no default, so the car_id value passed here is
        // what ties the reminder to a car.
        ContentValues cv = new ContentValues();
        cv.put(KEY_REMINDER_REMIND_CHOICE, remindChoice);
        cv.put(KEY_REMINDER_EVENT_NAME, reminderName);
        cv.put(KEY_REMINDER_EVENT_DATE, reminderDate);
        cv.put(KEY_REMINDER_EVENT_DESCRIPTION, reminderDescription);
        cv.put(KEY_GLOBAL_CAR_ID, car_id);
        cv.put(KEY_REMINDER_EVENT_IMAGE, image_id);
        dataBase.insert(DATABASE_TABLE_REMINDERS, null, cv);
    }

    Cursor getReminderSpecificItemName(int itemID) {
        // The reminder name alone, by _id.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_REMINDER_EVENT_NAME};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_REMINDERS, columns, KEY_ROWID + "=?", new String[]{String.valueOf(itemID)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getAllReminders(boolean byCar, int globalCarId) {
        // When byCar is true, the projection leaves out car_id, so a caller must not look that
        // column up on the returned cursor. When byCar is false, car_id is included and every
        // reminder is returned.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            dataBase = dbhelper.getReadableDatabase();
            if (byCar) {
                String[] columns = {KEY_ROWID, KEY_REMINDER_EVENT_NAME, KEY_REMINDER_EVENT_DATE, KEY_REMINDER_REMIND_CHOICE,
                        KEY_REMINDER_EVENT_DESCRIPTION, KEY_REMINDER_EVENT_IMAGE};
                cursor = dataBase.query(DATABASE_TABLE_REMINDERS, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(globalCarId)}, null, null, null);
            } else {
                String[] columns = {KEY_ROWID, KEY_REMINDER_EVENT_NAME, KEY_REMINDER_EVENT_DATE, KEY_REMINDER_REMIND_CHOICE, KEY_REMINDER_EVENT_DESCRIPTION, KEY_GLOBAL_CAR_ID, KEY_REMINDER_EVENT_IMAGE};
                cursor = dataBase.query(DATABASE_TABLE_REMINDERS, columns, null, null, null, null, null);
            }
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * This matches on _id, not on a list position.
     */
    Cursor getReminderByRowId(int rowId) {
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String selection = KEY_ROWID + "=?";
            String[] selectionArgs = {String.valueOf(rowId)};
            String[] columns = {KEY_ROWID, KEY_REMINDER_EVENT_NAME, KEY_REMINDER_EVENT_DATE,
                    KEY_REMINDER_REMIND_CHOICE, KEY_REMINDER_EVENT_DESCRIPTION, KEY_GLOBAL_CAR_ID, KEY_REMINDER_EVENT_IMAGE};
            dataBase = dbhelper.getReadableDatabase();
            // Bound _id match, returning the full reminder row with car_id.
            cursor = dataBase.query(DATABASE_TABLE_REMINDERS, columns, selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getSelectionAuto() {
        // Auto interval defaults to 0 in the settings table, so this reads 0 before any update.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_SETTING_TS_AUTO_INTERVAL};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_SETTINGS, columns, KEY_ROWID + "=?", new String[]{"1"}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getSettingAuto() {
        // Auto state defaults to 0, so this reads 0 before updateSettingAuto runs.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_SETTING_TS_AUTO_STATE};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_SETTINGS, columns, KEY_ROWID + "=?", new String[]{"1"}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getCarsList() {
        // Car summaries ordered by _id, the same columns as getAllCars.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CAR_MANUFACTURER, KEY_CAR_MODEL, KEY_CAR_YEAR, KEY_CAR_VOLUME, KEY_CAR_ENGINE_TYPE, KEY_CAR_HORSEPOWER};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_MY_CAR, columns, null, null, null, null, KEY_ROWID + " ASC");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void updateSettingSelectedCar(int carId) {
        // Changes only the selected car on settings row 1 and does not check that the id exists in
        // car.
        ContentValues cv = new ContentValues();
        cv.put(KEY_SETTING_TS_SELECTED_CAR, carId);
        dataBase.update(DATABASE_TABLE_SETTINGS, cv, KEY_ROWID + "=1", null);
    }

    Cursor getCarImage(int carId) {
        // Reads the image name of one car by _id.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_CAR_IMAGE_NAME};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_MY_CAR, columns, KEY_ROWID + "=?", new String[]{String.valueOf(carId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getPartImageToDelete(int adapterCarId) {
        // Every part image of one car, matched on car_id, so a caller can handle all of a car's
        // part images at once.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_PART_IMAGE};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_RECYCLER_ITEMS, columns, KEY_GLOBAL_CAR_ID + "=?", new String[]{String.valueOf(adapterCarId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getPartImage(int recyclerClickItemId) {
        // The image column of one part by its _id.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_PART_IMAGE};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_RECYCLER_ITEMS, columns, KEY_ROWID + "=?", new String[]{String.valueOf(recyclerClickItemId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    Cursor getEventImage(int recyclerEventClickItemId) {
        // The image column of one reminder by its _id.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID, KEY_REMINDER_EVENT_IMAGE};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_REMINDERS, columns, KEY_ROWID + "=?", new String[]{String.valueOf(recyclerEventClickItemId)}, null, null, null);
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void deleteCarFromDb(int carId) {
        // Removes the car row and then every row carrying its car_id in the seventeen dependent
        // tables. Settings and shop are left alone, so selected_car may still name the deleted car
        // until the caller changes it.
        String id = String.valueOf(carId);
        // The id is spliced into the WHERE clauses below as a bare integer string, or bound.
        dataBase.delete(DATABASE_TABLE_MY_CAR, KEY_ROWID + "=" + id, null);
        // delete recycler for found car
        dataBase.delete(DATABASE_TABLE_RECYCLER_ITEMS, KEY_GLOBAL_CAR_ID + "=" + id, null);
        // delete items in full service for found car
        dataBase.delete(DATABASE_TABLE_AIR_FILTER, KEY_GLOBAL_CAR_ID + "=" + id, null);
        // Each delete runs on its own. A table with no rows for this car_id simply deletes
        // nothing.
        dataBase.delete(DATABASE_TABLE_OIL, KEY_GLOBAL_CAR_ID + "=" + id, null);
        dataBase.delete(DATABASE_TABLE_FUEL_FILTER, KEY_GLOBAL_CAR_ID + "=" + id, null);
        dataBase.delete(DATABASE_TABLE_TIMING_BELT, KEY_GLOBAL_CAR_ID + "=" + id, null);
        dataBase.delete(DATABASE_TABLE_ANTIFREEZE, KEY_GLOBAL_CAR_ID + "=" + id, null);
        dataBase.delete(DATABASE_TABLE_SPARK_PLUGS, KEY_GLOBAL_CAR_ID + "=" + id, null);
        dataBase.delete(DATABASE_TABLE_BATTERY, KEY_GLOBAL_CAR_ID + "=" + id, null);
        dataBase.delete(DATABASE_TABLE_CABIN_FILTER, KEY_GLOBAL_CAR_ID + "=" + id, null);
        dataBase.delete(DATABASE_TABLE_TRANSMISSION_OIL, KEY_GLOBAL_CAR_ID + "=" + id, null);
        dataBase.delete(DATABASE_TABLE_GAS_SYSTEM, KEY_GLOBAL_CAR_ID + "=" + id, null);
        dataBase.delete(DATABASE_TABLE_FRONT_AXLE, KEY_GLOBAL_CAR_ID + "=" + id, null);
        dataBase.delete(DATABASE_TABLE_REAR_AXLE, KEY_GLOBAL_CAR_ID + "=" + id, null);
        // delete items in reminders for found car
        dataBase.delete(DATABASE_TABLE_REMINDERS, KEY_GLOBAL_CAR_ID + "=" + id, null);
        // delete refuel history
        dataBase.delete(DATABASE_TABLE_FUEL_LOGGER, KEY_GLOBAL_CAR_ID + "=" + id, null);
        // delete odometer readings and custom services
        dataBase.delete(DATABASE_TABLE_ODOMETER, KEY_GLOBAL_CAR_ID + "=?", new String[]{id});
        // After this last delete, only the settings table can still hold the deleted id, as
        // selected_car.
        dataBase.delete(DATABASE_TABLE_CUSTOM_SERVICES, KEY_GLOBAL_CAR_ID + "=?", new String[]{id});
    }

    Cursor getLastCar() {
        // Returns the highest car _id, which is the most recently added car still present. Ids are
        // not reused, so after deleting the newest car this returns an older one. An empty cursor
        // means there are no cars.
        Cursor cursor;
        try {
            if (dataBase != null && dataBase.isOpen()) {
                dataBase.close();
            }
            String[] columns = {KEY_ROWID};
            dataBase = dbhelper.getReadableDatabase();
            cursor = dataBase.query(DATABASE_TABLE_MY_CAR, columns, null, null, null, null, KEY_ROWID + " DESC", "1");
        } catch (Exception e) {
            cursor = null;
            e.printStackTrace();
        }

        return cursor;
    }

    void reCreateTables() {
        // Drops and recreates eighteen tables with the same definitions as create_tables, erasing
        // all of their data. Settings and shop are neither dropped nor recreated, so purchase
        // flags and settings survive. Runs on the shared handle, which must be open.
        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_MY_CAR + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_MY_CAR + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CAR_MANUFACTURER + " TEXT, "
                + KEY_CAR_MODEL + " TEXT, "
                + KEY_CAR_GENERATION + " TEXT, "
                + KEY_CAR_YEAR + " INTEGER, "
                + KEY_CAR_ENGINE_CODE + " TEXT, "
                + KEY_CAR_MILEAGE + " INTEGER, "
                + KEY_CAR_VOLUME + " TEXT, "
                + KEY_CAR_ENGINE_TYPE + " INTEGER, "
                + KEY_CAR_TURBO_TYPE + " INTEGER, "
                + KEY_CAR_MODIFICATION + " TEXT, "
                + KEY_CAR_HORSEPOWER + " INTEGER, "
                + KEY_CAR_CHIP + " INTEGER, "
                + KEY_CAR_EXTRA_POWER + " INTEGER, "
                + KEY_CAR_WORKSHOP + " TEXT, "
                + KEY_CAR_WORKSHOP_NUMBER + " TEXT, "
                + KEY_CAR_WORKSHOP_ADDRESS + " TEXT, "
                + KEY_CAR_WORKSHOP_GEO_LAT + " TEXT, "
                + KEY_CAR_WORKSHOP_GEO_LONG + " TEXT, "
                + KEY_CAR_COMMENT + " TEXT, "
                + KEY_CAR_IMAGE_NAME + " TEXT, "
                + KEY_FUEL_STATE + " INTEGER, "
                + KEY_TANK_CAPACITY + " INTEGER, "
                + KEY_TANK_CAPACITY_SECONDARY + " INTEGER" + ");");

        // Each service table is dropped before being recreated, so IF NOT EXISTS always finds the
        // name free.
        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_OIL + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_OIL + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_OIL_BRAND + " TEXT, "
                + KEY_OIL_TYPE + " TEXT, "
                + KEY_OIL_PRICE + " INTEGER, "
                + KEY_OIL_FILTER + " TEXT, "
                + KEY_OIL_FILTER_PRICE + " INTEGER, "
                + KEY_OIL_CHANGE_DATE + " TEXT, "
                + KEY_OIL_CHANGE_KM + " INTEGER, "
                + KEY_OIL_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_AIR_FILTER + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_AIR_FILTER + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_AIR_FILTER_BRAND + " TEXT, "
                + KEY_AIR_FILTER_FACTORY_NUMBER + " TEXT, "
                + KEY_AIR_FILTER_PRICE + " INTEGER, "
                + KEY_AIR_FILTER_CHANGE_DATE + " TEXT, "
                + KEY_AIR_FILTER_CHANGE_KM + " INTEGER, "
                + KEY_AIR_FILTER_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FUEL_FILTER + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_FUEL_FILTER + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_FUEL_FILTER_BRAND + " TEXT, "
                + KEY_FUEL_FILTER_FACTORY_NUMBER + " TEXT, "
                + KEY_FUEL_FILTER_PRICE + " INTEGER, "
                + KEY_FUEL_FILTER_CHANGE_DATE + " TEXT, "
                + KEY_FUEL_FILTER_CHANGE_KM + " INTEGER, "
                + KEY_FUEL_FILTER_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_TIMING_BELT + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_TIMING_BELT + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_TIMING_BELT_BRAND + " TEXT, "
                + KEY_TIMING_BELT_FACTORY_NUMBER + " TEXT, "
                + KEY_TIMING_BELT_PRICE + " INTEGER, "
                + KEY_TIMING_BELT_CHANGE_DATE + " TEXT, "
                + KEY_TIMING_BELT_CHANGE_KM + " INTEGER, "
                + KEY_TIMING_BELT_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ANTIFREEZE + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_ANTIFREEZE + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ANTIFREEZE_BRAND + " TEXT, "
                + KEY_ANTIFREEZE_TYPE + " INTEGER, "
                + KEY_ANTIFREEZE_MIX_AF + " INTEGER, "
                + KEY_ANTIFREEZE_MIX_WATER + " INTEGER, "
                + KEY_ANTIFREEZE_PRICE + " INTEGER, "
                + KEY_ANTIFREEZE_QUANTITY + " INTEGER, "
                + KEY_ANTIFREEZE_FREEZE_TEMP + " INTEGER, "
                + KEY_ANTIFREEZE_COLOR + " TEXT, "
                + KEY_ANTIFREEZE_CHANGE_DATE + " TEXT, "
                + KEY_ANTIFREEZE_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SPARK_PLUGS + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_SPARK_PLUGS + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_SPARK_PLUGS_BRAND + " TEXT, "
                + KEY_SPARK_PLUGS_FACTORY_NUMBER + " TEXT, "
                + KEY_SPARK_PLUGS_PRICE + " INTEGER, "
                + KEY_SPARK_PLUGS_CHANGE_DATE + " TEXT, "
                + KEY_SPARK_PLUGS_CHANGE_KM + " INTEGER, "
                + KEY_SPARK_PLUGS_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BATTERY + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_BATTERY + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_BATTERY_BRAND + " TEXT, "
                + KEY_BATTERY_FACTORY_NUMBER + " TEXT, "
                + KEY_BATTERY_CHECK_DATE + " TEXT, "
                + KEY_BATTERY_ACTION + " INTEGER, "
                + KEY_BATTERY_PRICE + " INTEGER, "
                + KEY_BATTERY_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_CABIN_FILTER + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_CABIN_FILTER + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CABIN_FILTER_BRAND + " TEXT, "
                + KEY_CABIN_FILTER_FACTORY_NUMBER + " TEXT, "
                + KEY_CABIN_FILTER_PRICE + " INTEGER, "
                + KEY_CABIN_FILTER_CHANGE_DATE + " TEXT, "
                + KEY_CABIN_FILTER_CHANGE_KM + " INTEGER, "
                + KEY_CABIN_FILTER_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_GAS_SYSTEM + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_GAS_SYSTEM + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_GAS_SYSTEM_BRAND + " TEXT, "
                + KEY_GAS_SYSTEM_FACTORY_NUMBER + " TEXT, "
                + KEY_GAS_SYSTEM_PRICE + " INTEGER, "
                + KEY_GAS_SYSTEM_CHANGE_DATE + " TEXT, "
                + KEY_GAS_SYSTEM_CHANGE_KM + " INTEGER, "
                + KEY_GAS_SYSTEM_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_TRANSMISSION_OIL + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_TRANSMISSION_OIL + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_TRANSMISSION_OIL_BRAND + " TEXT, "
                + KEY_TRANSMISSION_OIL_FACTORY_NUMBER + " TEXT, "
                + KEY_TRANSMISSION_OIL_PRICE + " INTEGER, "
                + KEY_TRANSMISSION_OIL_CHANGE_DATE + " TEXT, "
                + KEY_TRANSMISSION_OIL_CHANGE_KM + " INTEGER, "
                + KEY_TRANSMISSION_OIL_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FRONT_AXLE + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_FRONT_AXLE + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_FRONT_AXLE_DATE + " TEXT, "
                + KEY_FRONT_AXLE_CHECK_KM + " INTEGER, "
                + KEY_FRONT_AXLE_INTERVAL + " INTEGER, "
                + KEY_FRONT_AXLE_TIRE_BRAND + " TEXT, "
                + KEY_FRONT_AXLE_TIRE_CHANGE_KM + " INTEGER, "
                + KEY_FRONT_AXLE_TIRE_PRICE + " INTEGER, "
                + KEY_FRONT_AXLE_TIRE_SIZE + " TEXT, "
                + KEY_FRONT_AXLE_TIRE_PRESSURE + " TEXT, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_REAR_AXLE + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_REAR_AXLE + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_REAR_AXLE_DATE + " TEXT, "
                + KEY_REAR_AXLE_CHECK_KM + " INTEGER, "
                + KEY_REAR_AXLE_INTERVAL + " INTEGER, "
                + KEY_REAR_AXLE_TIRE_BRAND + " TEXT, "
                + KEY_REAR_AXLE_TIRE_CHANGE_KM + " INTEGER, "
                + KEY_REAR_AXLE_TIRE_PRICE + " INTEGER, "
                + KEY_REAR_AXLE_TIRE_SIZE + " TEXT, "
                + KEY_REAR_AXLE_TIRE_PRESSURE + " TEXT, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_CUSTOM_SERVICES + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_CUSTOM_SERVICES + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CUSTOM_SERVICE_TITLE + " TEXT, "
                + KEY_CUSTOM_SERVICE_BRAND + " TEXT, "
                + KEY_CUSTOM_SERVICE_FACTORY_NUMBER + " TEXT, "
                + KEY_CUSTOM_SERVICE_PRICE + " INTEGER, "
                + KEY_CUSTOM_SERVICE_CHANGE_DATE + " TEXT, "
                + KEY_CUSTOM_SERVICE_NEXT_CHECK_DATE + " TEXT, "
                + KEY_CUSTOM_SERVICE_CHANGE_KM + " INTEGER, "
                + KEY_CUSTOM_SERVICE_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        // recycler_items comes back with category DEFAULT 8 and car_id DEFAULT 1, as in
        // create_tables.
        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_RECYCLER_ITEMS + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_RECYCLER_ITEMS + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_PART_NAME + " TEXT, "
                + KEY_PART_FACTORY_NUMBER + " TEXT, "
                + KEY_PART_PURCHASE_FROM + " TEXT, "
                + KEY_PART_PRICE + " INTEGER, "
                + KEY_PART_CHANGE_COST + " INTEGER, "
                + KEY_PART_CHANGE_KM + " INTEGER, "
                + KEY_PART_NEXT_CHECK_KM + " INTEGER, "
                + KEY_PART_CHANGE_DATE + " TEXT, "
                + KEY_PART_NEXT_CHECK_DATE + " TEXT, "
                + KEY_PART_DESCRIPTION + " TEXT, "
                + KEY_PART_IMAGE + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1, "
                + KEY_PART_CATEGORY + " INTEGER DEFAULT 8" + ");");

        // reminders and fuel_logger come back with a car_id that has no default, as in
        // create_tables.
        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_REMINDERS + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_REMINDERS + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_REMINDER_EVENT_NAME + " TEXT, "
                + KEY_REMINDER_EVENT_DATE + " TEXT, "
                + KEY_REMINDER_EVENT_DESCRIPTION + " TEXT, "
                + KEY_REMINDER_REMIND_CHOICE + " INTEGER, "
                + KEY_REMINDER_EVENT_IMAGE + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER" + ");");

        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FUEL_LOGGER + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_FUEL_LOGGER + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_FUEL_QUANTITY + " TEXT, "
                + KEY_FUEL_DATE + " TEXT, "
                + KEY_FUEL_TIME + " TEXT, "
                + KEY_FUEL_PRICE + " TEXT, "
                + KEY_FUEL_MEASURE + " INTEGER, "
                + KEY_FUEL_TYPE + " INTEGER, "
                + KEY_CAR_MILEAGE + " INTEGER, "
                + KEY_FUEL_GAS_STATION + " TEXT, "
                + KEY_ODOMETER_ROW + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER" + ");");

        // The odometer table is recreated empty, so every fuel_logger link is lost along with the
        // refuel rows dropped just before.
        dataBase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ODOMETER + ";");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_ODOMETER + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CAR_MILEAGE + " INTEGER, "
                + KEY_ODO_DATE + " TEXT, "
                + KEY_ODO_TIME + " TEXT, "
                + KEY_FUEL_LEVEL + " INTEGER, "
                + KEY_FUEL_LEVEL_SECOND + " INTEGER, "
                + KEY_FUEL_LOGGER_ROW + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");
    }

    /**
     * The table name must be one of the DATABASE_TABLE_ constants. A rowId with no matching _id
     * deletes nothing.
     */
    void deleteTableRow(String table, int rowId) {
        // rowId is an int, so the WHERE text is always a plain number.
        dataBase.delete(table, KEY_ROWID + "=" + rowId, null);
    }

    private void create_tables(SQLiteDatabase db) {
        // Builds all twenty tables of the current schema on the db passed in by onCreate, not on
        // the static handle, because onCreate runs while the helper is still opening the file.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_MY_CAR + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CAR_MANUFACTURER + " TEXT, "
                + KEY_CAR_MODEL + " TEXT, "
                + KEY_CAR_GENERATION + " TEXT, "
                + KEY_CAR_YEAR + " INTEGER, "
                + KEY_CAR_ENGINE_CODE + " TEXT, "
                + KEY_CAR_MILEAGE + " INTEGER, "
                + KEY_CAR_VOLUME + " TEXT, "
                + KEY_CAR_ENGINE_TYPE + " INTEGER, "
                + KEY_CAR_TURBO_TYPE + " INTEGER, "
                + KEY_CAR_MODIFICATION + " TEXT, "
                + KEY_CAR_HORSEPOWER + " INTEGER, "
                + KEY_CAR_CHIP + " INTEGER, "
                + KEY_CAR_EXTRA_POWER + " INTEGER, "
                + KEY_CAR_WORKSHOP + " TEXT, "
                + KEY_CAR_WORKSHOP_NUMBER + " TEXT, "
                + KEY_CAR_WORKSHOP_ADDRESS + " TEXT, "
                + KEY_CAR_WORKSHOP_GEO_LAT + " TEXT, "
                + KEY_CAR_WORKSHOP_GEO_LONG + " TEXT, "
                + KEY_CAR_COMMENT + " TEXT, "
                + KEY_CAR_IMAGE_NAME + " TEXT, "
                + KEY_FUEL_STATE + " INTEGER, "
                + KEY_TANK_CAPACITY + " INTEGER, "
                + KEY_TANK_CAPACITY_SECONDARY + " INTEGER" + ");");

        // Settings defaults: auto state 0, auto interval 0, auto choice 1 and rate dialog 1. The
        // remaining settings columns start NULL until written.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_SETTINGS + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_SETTING_TS_CURRENCY_STATE + " INTEGER, "
                + KEY_SETTING_TS_CURRENCY + " TEXT, "
                + KEY_SETTING_TS_MEASURING_UNIT + " INTEGER, "
                + KEY_SETTING_TS_CAMERA + " INTEGER, "
                + KEY_SETTING_TS_AUTO_STATE + " INTEGER DEFAULT 0, "
                + KEY_SETTING_TS_AUTO_KILOMETERS + " INTEGER, "
                + KEY_SETTING_TS_AUTO_INTERVAL + " INTEGER DEFAULT 0, "
                + KEY_SETTING_TS_AUTO_CHOICE + " INTEGER DEFAULT 1, "
                + KEY_SETTING_TS_RATE_DIALOG_SHOW + " INTEGER DEFAULT 1, "
                + KEY_SETTING_TS_SELECTED_CAR + " INTEGER" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_OIL + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_OIL_BRAND + " TEXT, "
                + KEY_OIL_TYPE + " TEXT, "
                + KEY_OIL_PRICE + " INTEGER, "
                + KEY_OIL_FILTER + " TEXT, "
                + KEY_OIL_FILTER_PRICE + " INTEGER, "
                + KEY_OIL_CHANGE_DATE + " TEXT, "
                + KEY_OIL_CHANGE_KM + " INTEGER, "
                + KEY_OIL_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_AIR_FILTER + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_AIR_FILTER_BRAND + " TEXT, "
                + KEY_AIR_FILTER_FACTORY_NUMBER + " TEXT, "
                + KEY_AIR_FILTER_PRICE + " INTEGER, "
                + KEY_AIR_FILTER_CHANGE_DATE + " TEXT, "
                + KEY_AIR_FILTER_CHANGE_KM + " INTEGER, "
                + KEY_AIR_FILTER_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_FUEL_FILTER + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_FUEL_FILTER_BRAND + " TEXT, "
                + KEY_FUEL_FILTER_FACTORY_NUMBER + " TEXT, "
                + KEY_FUEL_FILTER_PRICE + " INTEGER, "
                + KEY_FUEL_FILTER_CHANGE_DATE + " TEXT, "
                + KEY_FUEL_FILTER_CHANGE_KM + " INTEGER, "
                + KEY_FUEL_FILTER_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_TIMING_BELT + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_TIMING_BELT_BRAND + " TEXT, "
                + KEY_TIMING_BELT_FACTORY_NUMBER + " TEXT, "
                + KEY_TIMING_BELT_PRICE + " INTEGER, "
                + KEY_TIMING_BELT_CHANGE_DATE + " TEXT, "
                + KEY_TIMING_BELT_CHANGE_KM + " INTEGER, "
                + KEY_TIMING_BELT_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_ANTIFREEZE + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ANTIFREEZE_BRAND + " TEXT, "
                + KEY_ANTIFREEZE_TYPE + " INTEGER, "
                + KEY_ANTIFREEZE_MIX_AF + " INTEGER, "
                + KEY_ANTIFREEZE_MIX_WATER + " INTEGER, "
                + KEY_ANTIFREEZE_PRICE + " INTEGER, "
                + KEY_ANTIFREEZE_QUANTITY + " INTEGER, "
                + KEY_ANTIFREEZE_FREEZE_TEMP + " INTEGER, "
                + KEY_ANTIFREEZE_COLOR + " TEXT, "
                + KEY_ANTIFREEZE_CHANGE_DATE + " TEXT, "
                + KEY_ANTIFREEZE_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_SPARK_PLUGS + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_SPARK_PLUGS_BRAND + " TEXT, "
                + KEY_SPARK_PLUGS_FACTORY_NUMBER + " TEXT, "
                + KEY_SPARK_PLUGS_PRICE + " INTEGER, "
                + KEY_SPARK_PLUGS_CHANGE_DATE + " TEXT, "
                + KEY_SPARK_PLUGS_CHANGE_KM + " INTEGER, "
                + KEY_SPARK_PLUGS_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_BATTERY + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_BATTERY_BRAND + " TEXT, "
                + KEY_BATTERY_FACTORY_NUMBER + " TEXT, "
                + KEY_BATTERY_CHECK_DATE + " TEXT, "
                + KEY_BATTERY_ACTION + " INTEGER, "
                + KEY_BATTERY_PRICE + " INTEGER, "
                + KEY_BATTERY_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_CABIN_FILTER + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CABIN_FILTER_BRAND + " TEXT, "
                + KEY_CABIN_FILTER_FACTORY_NUMBER + " TEXT, "
                + KEY_CABIN_FILTER_PRICE + " INTEGER, "
                + KEY_CABIN_FILTER_CHANGE_DATE + " TEXT, "
                + KEY_CABIN_FILTER_CHANGE_KM + " INTEGER, "
                + KEY_CABIN_FILTER_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_TRANSMISSION_OIL + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_TRANSMISSION_OIL_BRAND + " TEXT, "
                + KEY_TRANSMISSION_OIL_FACTORY_NUMBER + " TEXT, "
                + KEY_TRANSMISSION_OIL_PRICE + " INTEGER, "
                + KEY_TRANSMISSION_OIL_CHANGE_DATE + " TEXT, "
                + KEY_TRANSMISSION_OIL_CHANGE_KM + " INTEGER, "
                + KEY_TRANSMISSION_OIL_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_GAS_SYSTEM + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_GAS_SYSTEM_BRAND + " TEXT, "
                + KEY_GAS_SYSTEM_FACTORY_NUMBER + " TEXT, "
                + KEY_GAS_SYSTEM_PRICE + " INTEGER, "
                + KEY_GAS_SYSTEM_CHANGE_DATE + " TEXT, "
                + KEY_GAS_SYSTEM_CHANGE_KM + " INTEGER, "
                + KEY_GAS_SYSTEM_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_FRONT_AXLE + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_FRONT_AXLE_DATE + " TEXT, "
                + KEY_FRONT_AXLE_CHECK_KM + " INTEGER, "
                + KEY_FRONT_AXLE_INTERVAL + " INTEGER, "
                + KEY_FRONT_AXLE_TIRE_BRAND + " TEXT, "
                + KEY_FRONT_AXLE_TIRE_CHANGE_KM + " INTEGER, "
                + KEY_FRONT_AXLE_TIRE_PRICE + " INTEGER, "
                + KEY_FRONT_AXLE_TIRE_SIZE + " TEXT, "
                + KEY_FRONT_AXLE_TIRE_PRESSURE + " TEXT, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_REAR_AXLE + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_REAR_AXLE_DATE + " TEXT, "
                + KEY_REAR_AXLE_CHECK_KM + " INTEGER, "
                + KEY_REAR_AXLE_INTERVAL + " INTEGER, "
                + KEY_REAR_AXLE_TIRE_BRAND + " TEXT, "
                + KEY_REAR_AXLE_TIRE_CHANGE_KM + " INTEGER, "
                + KEY_REAR_AXLE_TIRE_PRICE + " INTEGER, "
                + KEY_REAR_AXLE_TIRE_SIZE + " TEXT, "
                + KEY_REAR_AXLE_TIRE_PRESSURE + " TEXT, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_CUSTOM_SERVICES + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CUSTOM_SERVICE_TITLE + " TEXT, "
                + KEY_CUSTOM_SERVICE_BRAND + " TEXT, "
                + KEY_CUSTOM_SERVICE_FACTORY_NUMBER + " TEXT, "
                + KEY_CUSTOM_SERVICE_PRICE + " INTEGER, "
                + KEY_CUSTOM_SERVICE_CHANGE_DATE + " TEXT, "
                + KEY_CUSTOM_SERVICE_NEXT_CHECK_DATE + " TEXT, "
                + KEY_CUSTOM_SERVICE_CHANGE_KM + " INTEGER, "
                + KEY_CUSTOM_SERVICE_INTERVAL + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");

        // Category defaults to 8 and car_id to 1 whenever an insert leaves them out.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_RECYCLER_ITEMS + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_PART_NAME + " TEXT, "
                + KEY_PART_FACTORY_NUMBER + " TEXT, "
                + KEY_PART_PURCHASE_FROM + " TEXT, "
                + KEY_PART_PRICE + " INTEGER, "
                + KEY_PART_CHANGE_COST + " INTEGER, "
                + KEY_PART_CHANGE_KM + " INTEGER, "
                + KEY_PART_NEXT_CHECK_KM + " INTEGER, "
                + KEY_PART_CHANGE_DATE + " TEXT, "
                + KEY_PART_NEXT_CHECK_DATE + " TEXT, "
                + KEY_PART_DESCRIPTION + " TEXT, "
                + KEY_PART_IMAGE + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1, "
                + KEY_PART_CATEGORY + " INTEGER DEFAULT 8" + ");");

        // Reminder car_id has no default, so an insert that leaves it out stores NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_REMINDERS + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_REMINDER_EVENT_NAME + " TEXT, "
                + KEY_REMINDER_EVENT_DATE + " TEXT, "
                + KEY_REMINDER_EVENT_DESCRIPTION + " TEXT, "
                + KEY_REMINDER_REMIND_CHOICE + " INTEGER, "
                + KEY_REMINDER_EVENT_IMAGE + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER" + ");");

        // All three purchase flags default to 0, so a shop row inserted without values reads as
        // nothing purchased.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_SHOP + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ADS_REMOVED + " INTEGER DEFAULT 0, "
                + KEY_ADS_REMOVED_SUB + " INTEGER DEFAULT 0, "
                + KEY_PREMIUM + " INTEGER DEFAULT 0" + ");");

        // Current refuel layout, with quantity and price as TEXT, plus fuel_type and odometer_row,
        // matching what the upgrade gates produce for version 11.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_FUEL_LOGGER + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_FUEL_QUANTITY + " TEXT, "
                + KEY_FUEL_DATE + " TEXT, "
                + KEY_FUEL_TIME + " TEXT, "
                + KEY_FUEL_PRICE + " TEXT, "
                + KEY_FUEL_MEASURE + " INTEGER, "
                + KEY_FUEL_TYPE + " INTEGER, "
                + KEY_CAR_MILEAGE + " INTEGER, "
                + KEY_FUEL_GAS_STATION + " TEXT, "
                + KEY_ODOMETER_ROW + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER" + ");");

        // Odometer car_id defaults to 1, unlike fuel_logger's.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_ODOMETER + " ("
                + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_CAR_MILEAGE + " INTEGER, "
                + KEY_ODO_DATE + " TEXT, "
                + KEY_ODO_TIME + " TEXT, "
                + KEY_FUEL_LEVEL + " INTEGER, "
                + KEY_FUEL_LEVEL_SECOND + " INTEGER, "
                + KEY_FUEL_LOGGER_ROW + " INTEGER, "
                + KEY_GLOBAL_CAR_ID + " INTEGER DEFAULT 1" + ");");
    }

    public void open() {
        // Creates or upgrades the file if needed, through onCreate or onUpgrade, and stores the
        // writable handle that every write method uses. Call it before the first write.
        dataBase = dbhelper.getWritableDatabase();
    }

    void close() {
        // Closes the helper's database. dataBase still refers to the closed handle, so open() or a
        // read method must run before the next write.
        dbhelper.close();
    }
}
