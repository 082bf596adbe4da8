package com.galrovel.carmaintenance;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * These fields are static, so they are shared by every MainActivity instance and survive the
     * restarts below while the process lives.
     */
    static boolean premium; //Premium state
    static String userId, absolutePath; //User id and absolute path to application files folder for API 30 or above
    static boolean restart; //Force restart state
    static int currentCar; // selected car in DB
    Locale currentLocale; //Locale used for date parsing and formatting

    public void importBackup() {
        //In case reminders were set cancel them
        stopRemindersFromPrevDb();

        if (importDatabase()) {
            //Importing reminders from DB if those already set keep them! TODO Maybe improve this
            setRemindersFromDb();

            //Create new intent for main activity so app will restart
            Intent i = new Intent(this, MainActivity.class);
            // Clearing the task leaves only the relaunched activity. finish() below closes this
            // one first.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("settingUpdate", true);

            //Initializing unzipping process
            boolean success;
            String toPath, zipPath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//API 30 or above
                toPath = getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES).getPath() + File.separator;

                zipPath = getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES).getPath() + File.separator +
                        ".cmbackupdir" + File.separator + "CarMaintenance.zip";
            } else {//Below API 30
                toPath = Environment.getExternalStorageDirectory().getPath() + File.separator;

                zipPath = Environment.getExternalStorageDirectory().getPath() + File.separator +
                        ".cmbackupdir" + File.separator + "CarMaintenance.zip";
            }
            File zipFile = new File(zipPath);
            // The images are optional. Without the zip, the database import still counts as a
            // success and no toast is shown. A failed unpack gives the "no images" message.
            if (zipFile.exists()) {
                success = unpackZipFile(zipPath, toPath);
                if (success) {
                    Toast.makeText(this, getResources().getString(
                            R.string.backup_import_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getResources().getString(
                            R.string.backup_import_success_no_images), Toast.LENGTH_LONG).show();
                }
            }
            // After an import, premium users upload the whole database, with hasPrevious set.
            if (premium && userId != null) {
                // Starting syncing process
                Intent intentBackgroundSync = new Intent(this, SyncController.class);
                intentBackgroundSync.putExtra("action",
                        "upload_entire_database");
                intentBackgroundSync.putExtra("userId", userId);
                intentBackgroundSync.putExtra("hasPrevious", true);
                // From API 26, background starts must use startForegroundService, and the service
                // then has to call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this, intentBackgroundSync);
                } else {
                    startService(intentBackgroundSync);
                }
            }

            //Restart with imported database
            finish();
            startActivity(i);

        } else {
            Toast.makeText(this, getResources().getString(
                    R.string.backup_import_fail), Toast.LENGTH_LONG).show();
        }
    }

    private boolean importDatabase() {

        try {
            File sd;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //External SD path for API 30 or above
                sd = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            } else {
                //External SD path for API 30 below
                sd = Environment.getExternalStorageDirectory();
            }
            File data = Environment.getDataDirectory();

            //Path to the application database
            if (sd != null && sd.canWrite()) {
                // java.io.File collapses the doubled slashes, so this resolves under the data
                // directory.
                File currentDB = new File(data,
                        "//data//com.galrovel.carmaintenance//databases//" + "CarMaintenanceDb");
                //Path to the backup file
                File backupDB = new File(sd,
                        "/.cmbackupdir/" + "CarMaintenanceDb");

                FileChannel src = new FileInputStream(backupDB).getChannel();
                FileChannel dst = new FileOutputStream(currentDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setRemindersFromDb() {
        DataHandler myDb;
        try {
            myDb = new DataHandler(this);
            myDb.open();
            Cursor cursor = myDb.getAllReminders(false, 0);
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) { //to go first row of database
                    do {
                        String eventName = cursor.getString(cursor.
                                getColumnIndexOrThrow("event_name"));
                        // Rows whose name equals the R.string.empty text are deleted instead of
                        // being scheduled.
                        if (!eventName.equals(
                                getResources().getString(R.string.empty))) {
                            String eventDate = cursor.getString(cursor.
                                    getColumnIndexOrThrow("event_date"));
                            int id = cursor.getInt(cursor.
                                    getColumnIndexOrThrow("_id"));
                            int remindChoice = cursor.getInt(cursor.
                                    getColumnIndexOrThrow("remind_choice"));
                            createNotifications(id, eventDate, remindChoice);
                        } else {
                            int id = cursor.getInt(cursor.
                                    getColumnIndexOrThrow("_id"));
                            myDb.deleteTableRow("reminders", id);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            myDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRemindersFromPrevDb() {
        DataHandler myDb;
        try {
            myDb = new DataHandler(this);
            myDb.open();
            Cursor cursor = myDb.getAllReminders(false, 0);
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) { //to go first row of database
                    do {
                        String eventName = cursor.getString(cursor.
                                getColumnIndexOrThrow("event_name"));
                        // Rows named with R.string.empty are left alone here. Only named reminders
                        // are cancelled.
                        if (!eventName.equals(
                                getResources().getString(R.string.empty))) {
                            int id = cursor.getInt(cursor.
                                    getColumnIndexOrThrow("_id"));
                            stopNotifications(id);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            myDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createNotifications(int id, String date, int remindChoice) {
        // 86,400,000 ms per day, so three days is 259,200,000 and a week is 604,800,000.
        long dayInMillis = TimeUnit.DAYS.toMillis(1);
        long threeDaysInMillis = 3 * dayInMillis;
        long weekInMillis = 7 * dayInMillis;

        //Returns diff from actual date to event date
        long diff = calculateDateDifferenceInMilis(date);
        //Returns diff from actual date to calculated date for one month before
        String monthBackDate = calculateMonthBack(date);
        long monthDiff = calculateDateDifferenceInMilis(monthBackDate);

        // A remindChoice outside 0–4 neither cancels nor schedules, so any existing alarm for this
        // id stays.
        switch (remindChoice) {
            case 0: //On event occur
                stopNotifications(id);
                createNotificationReminder(diff, id);
                break;
            case 1: //1 day before event
                stopNotifications(id);
                createNotificationReminder(diff - dayInMillis, id);
                break;
            case 2: //3 days before event
                stopNotifications(id);
                createNotificationReminder(diff - threeDaysInMillis, id);
                break;
            case 3: //7 days before event
                stopNotifications(id);
                createNotificationReminder(diff - weekInMillis, id);
                break;
            case 4: //One month before event
                stopNotifications(id);
                createNotificationReminder(monthDiff, id);
                break;
        }
    }

    public void stopNotifications(int id) {
        // Cancelling matches this intent against the one built in createNotificationReminder by
        // component and request code (the reminder id) only. Extras play no part in PendingIntent
        // matching, so this bare intent still finds the scheduled alarm.
        Intent intent = new Intent(this, AlertReceiver.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) //for API 23 and above add PendingIntent.FLAG_IMMUTABLE
            pendingIntent = PendingIntent.getBroadcast(this, id, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else //for API below 23 just FLAG_UPDATE_CURRENT
            pendingIntent = PendingIntent.getBroadcast(this, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        //Intent for canceling notifications so we have one scheduled notification at a time
        alarmManager.cancel(pendingIntent);
    }

    public void createNotificationReminder(long diff, int id) {
        // "now" is read again here, so the trigger is the event time plus the offset chosen in
        // createNotifications, within a few milliseconds.
        long dateTimeFuture = Calendar.getInstance().getTimeInMillis() + diff;

        Intent intent = new Intent(this, AlertReceiver.class);
        intent.putExtra("id", "reminder");
        intent.putExtra("reminderid", id);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) //for API 23 and above add PendingIntent.FLAG_IMMUTABLE
            pendingIntent = PendingIntent.getBroadcast(this, id, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = PendingIntent.getBroadcast(this, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // A trigger time already in the past fires straight away. On newer platforms, set() may
        // deliver the alarm inexactly.
        alarmManager.set(AlarmManager.RTC_WAKEUP, dateTimeFuture, pendingIntent);
    }

    public Calendar convertToCal(String date) {
        if (date != null) { //If date is set in db do this
            // Creating Date formatter, for parsing String to Date Format.
            Calendar cal;

            DateFormat formatter;
            // The SHORT style in currentLocale must match the format the dates were stored in, or
            // parsing fails.
            formatter = DateFormat.getDateInstance(DateFormat.SHORT, currentLocale);
            cal = Calendar.getInstance();

            // Parsing the given String to Date object.
            try {
                // On a parse failure the calendar keeps the current time instead of returning
                // null.
                cal.setTime(formatter.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return cal;
        }
        return null;
    }

    public String calculateMonthBack(String date) {
        DateFormat formatter;

        formatter = DateFormat.getDateInstance(DateFormat.SHORT, currentLocale);
        Calendar subtractedCal = Calendar.getInstance();
        try {
            subtractedCal.setTime(formatter.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Subtracting a month clamps to the last valid day. For example, 31 March becomes the last
        // day of February. If the date fails to parse, the month is taken from today.
        subtractedCal.add(Calendar.MONTH, -1);
        Date targetDate = new Date(subtractedCal.getTimeInMillis());

        // The result is formatted back with the same short locale format so
        // calculateDateDifferenceInMilis can parse it again.
        return formatter.format(targetDate);
    }


    public long calculateDateDifferenceInMilis(String date) {
        long threeHoursInMillis = (TimeUnit.HOURS.toMillis(3));
        // The date must not be null, because convertToCal then returns null and this call throws.
        // An unparsable date leaves dateCal at the current time, so the result is just the
        // three-hour offset.
        Calendar dateCal = convertToCal(date);
        Calendar startDate = Calendar.getInstance();

        // Below line will give difference as a long value.
        return dateCal.getTimeInMillis() - startDate.getTimeInMillis() + threeHoursInMillis;
    }

    /**
     * Uses the same per-API location as importBackup and importDatabase.
     */
    public void deleteBackupFolder() {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//API 30 or above
            dir = new File(getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES).getPath() + File.separator + ".cmbackupdir");
        } else {//Below API 30
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            dir = new File(rootPath + File.separator + ".cmbackupdir");
        }
        if (dir.isDirectory()) {
            try {
                FileUtils.deleteDirectory(dir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /// ZIP & UNZIP

    public boolean zipFileAtPath(String sourcePath, String toLocation) {
        final int bufferArraySize = 2048;
        File sourceFile = new File(sourcePath);
        try {
            BufferedInputStream sourceBufferedInputStream;
            ZipOutputStream zipOutputStream = new ZipOutputStream(
                    new BufferedOutputStream(new FileOutputStream(toLocation)));

            if (sourceFile.isDirectory() && sourceFile.getParent() != null) {
                // Entry names are relative to the folder's parent, so the folder name and a
                // leading separator are kept. Example: folder "/a/b" (parent "/a", length 2) with
                // file "/a/b/c.jpg" gives entry "/b/c.jpg".
                zipSubFolder(zipOutputStream, sourceFile, sourceFile.getParent().length());
            } else {
                byte[] dataBuffer = new byte[bufferArraySize];

                FileInputStream fileInputStream = new FileInputStream(sourcePath);
                sourceBufferedInputStream = new BufferedInputStream(fileInputStream,
                        bufferArraySize);
                // A single file is stored under its last path segment only.
                ZipEntry zipEntry = new ZipEntry(getLastPathComponent(sourcePath));
                zipOutputStream.putNextEntry(zipEntry);

                int size;
                while ((size = sourceBufferedInputStream.read(dataBuffer, 0, bufferArraySize)) != -1) {
                    zipOutputStream.write(dataBuffer, 0, size);
                }
            }
            zipOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public String getLastPathComponent(String filePath) {
        String[] segments = filePath.split("/");
        // Splitting "/" gives an empty array, and trailing slashes are dropped. Example: "a/b/"
        // gives "b".
        if (segments.length == 0)
            return "";
        return segments[segments.length - 1];
    }

    private void zipSubFolder(ZipOutputStream out, File folder,
                              int basePathLength) throws IOException {
        final int bufferArraySize = 2048;
        BufferedInputStream sourceBufferedInputStream;
        // listFiles returns null for an unreadable folder, which is then skipped silently. Empty
        // folders produce no entries.
        File[] fileList = folder.listFiles();
        if (fileList != null) {
            for (File file : fileList) {
                if (file.isDirectory()) {
                    // The same basePathLength is passed down, so nested entries stay relative to
                    // the top folder's parent.
                    zipSubFolder(out, file, basePathLength);
                } else {
                    byte[] dataBuffer = new byte[bufferArraySize];

                    String unmodifiedFilePath = file.getPath();
                    String relativePath = unmodifiedFilePath.
                            substring(basePathLength);
                    FileInputStream fileInputStream = new FileInputStream(unmodifiedFilePath);
                    sourceBufferedInputStream = new BufferedInputStream(fileInputStream,
                            bufferArraySize);
                    ZipEntry zipEntry = new ZipEntry(relativePath);
                    out.putNextEntry(zipEntry);

                    int size;
                    while ((size = sourceBufferedInputStream.read(dataBuffer, 0, bufferArraySize)) != -1) {
                        out.write(dataBuffer, 0, size);
                    }
                    sourceBufferedInputStream.close();
                }
            }
        }
    }

    public boolean unpackZipFile(String zipPath, String toPath) {
        int buffer = 1024;

        try {
            // Initialize input streams.
            FileInputStream fis = new FileInputStream(zipPath);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            byte[] data = new byte[buffer];

            AppUtilities appUtilities = new AppUtilities();
            appUtilities.createAppFolder(this);

            // The trailing separator keeps a sibling folder from passing the prefix test.
            // "/s/Pictures2/a" does not start with "/s/Pictures/", but it would start with
            // "/s/Pictures".
            String basePath = new File(toPath).getCanonicalPath() + File.separator;

            // Create files.
            while ((entry = zis.getNextEntry()) != null) {
                String name = entry.getName();
                // Entry names from zipSubFolder begin with a separator, so this joins with a
                // doubled separator. java.io.File collapses it. Example: ".../Pictures/" +
                // "/.cmbackupdir/c.jpg".
                File outFile = new File(toPath + name);
                // An entry is skipped without failing the import when its resolved path falls
                // outside the target folder. For example, "../x" under ".../Pictures/" resolves to
                // ".../x" and is not written.
                if (!outFile.getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    outFile.mkdirs();
                } else {
                    // A file entry needs its folder to exist already. If it doesn't, this throws,
                    // and the whole unpack returns false while keeping files written so far.
                    FileOutputStream fos = new FileOutputStream(outFile);
                    // Write files.
                    int count;
                    // read returns -1 at the end of the current entry, not the end of the archive.
                    while ((count = zis.read(data)) != -1) {
                        fos.write(data, 0, count);
                    }
                    fos.close();
                    zis.closeEntry();
                }
            }
            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean backupExists() {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//API 30 or above
            // On API 30 and above, absolutePath must already be set, because this branch does not
            // assign it.
            dir = new File(absolutePath + File.separator + ".cmbackupdir");
        } else {//Below API 30
            // Below API 30, this overwrites the shared static absolutePath with the external
            // storage root.
            absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            dir = new File(absolutePath + File.separator + ".cmbackupdir");
        }
        return dir.isDirectory();
    }


    private void selectCar() {
        final int carsSize;
        final List<String> carsDetailsList = new ArrayList<>();
        final List<Integer> carListId = new ArrayList<>();

        try {
            DataHandler myDb = new DataHandler(this);
            myDb.open();
            Cursor cursor = myDb.getCarsList();
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) { //to go first row of database
                    do {
                        int idCar = cursor.getInt(cursor.getColumnIndexOrThrow(
                                "_id"));
                        String manufacturer = cursor.getString(cursor.
                                getColumnIndexOrThrow("manufacturer"));
                        String model = cursor.getString(cursor.
                                getColumnIndexOrThrow("model"));
                        String year = cursor.getString(cursor.
                                getColumnIndexOrThrow("year"));
                        String liters = cursor.getString(cursor.
                                getColumnIndexOrThrow("volume"));
                        int engineTypeInt = cursor.getInt(cursor.
                                getColumnIndexOrThrow("engine_type"));
                        String[] engType = getResources().getStringArray(R.array.engine_types);
                        // engine_type is used directly as an index into R.array.engine_types. A
                        // value outside the array throws, and the catch below ends the whole read,
                        // so later cars are left out of the list.
                        String engineType = engType[engineTypeInt];
                        String power = cursor.getString(cursor.
                                getColumnIndexOrThrow("horsepower"));
                        String volume = "";
                        String mYear = "";
                        String horsePower = "";
                        // An empty value or "0" counts as unset and is left out of the label.
                        // Example: year "2010", volume "1.6", power "0" gives "<maker> <model>,
                        // 2010, 1.6L - <engine type>".
                        if (liters != null && !liters.matches("") && !liters.matches("0")) {
                            volume = ", " + liters + "L";
                        }
                        if (year != null && !year.matches("") && !year.matches("0")) {
                            mYear = ", " + year;
                        }
                        if (power != null && !power.matches("") && !power.matches("0")) {
                            horsePower = " - " + power + " " + getResources().getString(R.string.horsepower_short);
                        }

                        carsDetailsList.add(manufacturer + " " + model + mYear + volume + " - " +
                                engineType + horsePower);
                        carListId.add(idCar);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            myDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        carsSize = carsDetailsList.size();
        // Stays 0, the first car, when currentCar is not in the list.
        int checkedItem = 0; //defining checked radio button on open dialog
        for (int i = 0; i < carsSize; i++) {
            if (currentCar == carListId.get(i)) {
                checkedItem = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.select_car)).setSingleChoiceItems(
                carsDetailsList.toArray(new String[carsSize]), checkedItem, (dialog, which) -> {
                    for (int i = 0; i < carsSize; i++) {
                        if (which == i) {
                            // Picking the already selected car changes nothing and only shows a
                            // toast.
                            if (currentCar != carListId.get(i)) {//to prevent selecting same car
                                try {
                                    DataHandler myDb = new DataHandler(MainActivity.this);
                                    myDb.open();
                                    myDb.updateSettingSelectedCar(carListId.get(i));
                                    myDb.close();
                                    // The static flag is set before relaunching so the new
                                    // instance can see it.
                                    restart = true;
                                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    dialog.dismiss();
                                    MainActivity.this.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(MainActivity.this, getResources().getString(
                                        R.string.car_already_selected), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
        ).setPositiveButton(getResources().getString(R.string.add_new),
                (dialog, which) -> {
                    dialog.dismiss();
                    startWelcomeActivity(true);
                }
        ).setNegativeButton(getResources().getString(R.string.remove),
                (dialog, which) -> {
                    final List<Integer> carsToDelete = new ArrayList<>();
                    AlertDialog.Builder removeCar = new AlertDialog.Builder(MainActivity.this);
                    removeCar.setTitle(getResources().getString(R.string.remove_car))
                            .setMultiChoiceItems(carsDetailsList.toArray(new String[carsSize]), null,
                                    (dialog1, which1, isChecked) -> {
                                        if (isChecked) {
                                            carsToDelete.add(carListId.get(which1));
                                        } else {
                                            // carListId.get returns an Integer, so this calls
                                            // remove(Object) and drops that car id, not the
                                            // element at an index.
                                            carsToDelete.remove(carListId.get(which1));
                                        }
                                    }
                            )
                            .setPositiveButton(getResources().getString(R.string.remove), (dialog1, which12) -> {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                                builder1.setTitle(getResources().getString(R.string.are_you_sure))
                                        .setPositiveButton(getResources().getString(android.R.string.yes),
                                                (dialog2, which2) -> {
                                                    if (carsToDelete.size() != carsDetailsList.size()) {
                                                        if (carsToDelete.size() > 0) {
                                                            DataHandler myDb = new DataHandler(MainActivity.this);

                                                            // When the selected car is being deleted, the first
                                                            // remaining car in list order becomes the selected
                                                            // one. That happens before any rows are removed.
                                                            if (carsToDelete.contains(currentCar)) {
                                                                int i = 0;
                                                                while (carsToDelete.contains(carListId.get(i)))
                                                                    i++;
                                                                currentCar = carListId.get(i);
                                                                myDb.open();
                                                                myDb.updateSettingSelectedCar(currentCar);
                                                                myDb.close();
                                                            }
                                                            for (int i = 0; i < carsToDelete.size(); i++) {
                                                                // Inside this lambda, "this" is the enclosing
                                                                // MainActivity instance.
                                                                String imageName = getImageName(this, carsToDelete.get(i));
                                                                if (imageName != null)
                                                                    deleteImageCar(imageName);
                                                                //Deleting part images if any
                                                                deletePartImages(MainActivity.this,
                                                                        carsToDelete);
                                                                try {
                                                                    myDb.open();
                                                                    myDb.deleteCarFromDb(carsToDelete.get(i));
                                                                    myDb.close();
                                                                    if (premium && userId != null) {
                                                                        // Starting syncing process
                                                                        Intent intentBackgroundSync = new Intent(MainActivity.this, SyncController.class);
                                                                        intentBackgroundSync.putExtra("action",
                                                                                "remove_car");
                                                                        intentBackgroundSync.putExtra("userId", userId);
                                                                        intentBackgroundSync.putExtra("image_name", imageName);
                                                                        // The car id is sent with an "id" prefix, for
                                                                        // example "id7". imageName above may be null.
                                                                        intentBackgroundSync.putExtra("carId", "id" + carsToDelete.get(i));
                                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                            ContextCompat.startForegroundService(MainActivity.this, intentBackgroundSync);
                                                                        } else {
                                                                            startService(intentBackgroundSync);
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                            restart = true;
                                                            Intent intent = new Intent(MainActivity.this, MainActivity.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            dialog2.dismiss();
                                                            MainActivity.this.startActivity(intent);
                                                        } else {
                                                            Toast.makeText(MainActivity.this,
                                                                    getResources().getString(R.string.no_cars_removed),
                                                                    Toast.LENGTH_LONG).show();
                                                        }

                                                    } else {
                                                        Toast.makeText(MainActivity.this, getResources().getString(
                                                                R.string.leave_one_car), Toast.LENGTH_LONG).show();
                                                    }

                                                })
                                        .setNegativeButton(getResources().getString(android.R.string.cancel)
                                                , (dialog2, which2) -> {
                                                });
                                builder1.create().show();
                            })
                            .setNegativeButton(getResources().getText(android.R.string.cancel), (dialog1, which1) -> {
                            });
                    removeCar.create().show();

                });
        builder.create().show();
    }

    public String getImageName(Context context, int carId) {
        String imgName = null;
        DataHandler myDb = new DataHandler(context);
        try {
            myDb.open();
            Cursor cursor = myDb.getCarImage(carId);
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) { //to go first row of database
                    do {
                        // When several rows match, the last row's name wins.
                        imgName = cursor.getString(cursor.
                                getColumnIndexOrThrow(
                                        "img_name"));
                    } while (cursor.moveToNext());
                }
            }
            myDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgName;
    }

    public void deletePartImages(Context context, List<Integer> carsToDelete) {
        DataHandler myDb = new DataHandler(context);
        for (int i = 0; i < carsToDelete.size(); i++) {
            try {
                myDb.open();
                Cursor cursor = myDb.getPartImageToDelete(carsToDelete.get(i));
                if (cursor != null && cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) { //to go first row of database
                        do {
                            String partImageName = cursor.getString(cursor
                                    .getColumnIndexOrThrow(
                                            "image"));
                            // "0" marks a part without an image. Otherwise the file is
                            // "Part-<image>.jpg", for example image "12" gives "Part-12.jpg".
                            if (partImageName != null && !partImageName.matches("0")) {
                                String imageName = "Part-" + partImageName + ".jpg";
                                deleteImageCar(imageName);
                            }
                        } while (cursor.moveToNext());
                    }
                }
                myDb.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //// Contact workshop
    private void callWorkshop(Context context) {
        DataHandler myDb = new DataHandler(context);
        String mobileNumber = null;
        try {
            myDb.open();
            Cursor cursor = myDb.getWorkshopNumber(currentCar);
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) { //to go first row of database
                    do {
                        mobileNumber = cursor.getString(cursor.getColumnIndexOrThrow("ws_number"));
                        // Of several rows, the last wins. An empty number becomes null, and a null
                        // column makes matches throw, so the catch leaves mobileNumber null too.
                        // Both cases show the snackbar.
                        if (mobileNumber.matches("")) mobileNumber = null;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            myDb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mobileNumber != null) {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mobileNumber));
            startActivity(intent);
        } else {
            View rootView = findViewById(R.id.content_frame);
            if (rootView != null)
                Snackbar.make(rootView, getResources().getString(R.string.message_error_no_number_specified), Snackbar.LENGTH_LONG).show();
        }

    }
}
