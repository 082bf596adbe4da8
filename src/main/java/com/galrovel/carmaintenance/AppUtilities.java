/*
 * Provides shared helpers for reading settings, doing date arithmetic, managing image folders and
 * running small UI tasks. The setting readers open their own DataHandler, read the last row of one
 * settings cursor, close it and fall back to a default when the row is absent or the read throws.
 * The date helpers parse and format with the SHORT date style of the configuration's first locale,
 * so date strings must use that same style to round-trip. The folder helpers build a
 * CarMaintenance tree with Cars, PartImages and EventImages subfolders. On Android R and later the
 * tree sits under the app's external Pictures directory, and before R under the external storage
 * root.
 */
package com.galrovel.carmaintenance;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.io.FileUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

class AppUtilities {

    /**
     * Returns engine_type for the given car from the last row, or 0 when the car has no row or the
     * read fails.
     */
    int getEngineType(Context context, int carCode){
        DataHandler db = new DataHandler(context);
        int engineType = 0;
        try {
            db.open();
            Cursor c = db.getEngineType(carCode);
            if (c != null && c.getCount() != 0) {
                if (c.moveToFirst()) {
                    do {
                        engineType = c.getInt(c.getColumnIndexOrThrow("engine_type"));
                    } while (c.moveToNext());
                }
                c.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return engineType;
    }

    /**
     * Any stored value other than 0, not only 1, yields false. A failed read also falls back to
     * true.
     */
    public boolean getMeasuringUnitSetting(Context context){
        DataHandler dataHandler = new DataHandler(context);
        //Default setting is TRUE (km)
        boolean measValue;
        try {
            int measValueInt = 0;
            dataHandler.open();
            Cursor c = dataHandler.getSettingMeasuringUnits();
            if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                do {
                    measValueInt = c.getInt(c.getColumnIndexOrThrow("ts_measuring_unit"));
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
            dataHandler.close();
            //Measuring units was set, we need to check the actual value. 0 is km, 1 is mph
            measValue = measValueInt == 0;
        } catch (Exception e) {
            e.printStackTrace();
            measValue = true;
        }
        return measValue;
    }

    //Get the currency setting from the settings table.
    public String getCurrencySetting(Context context) {
        DataHandler dataHandler = new DataHandler(context);
        String currencySymbol = null;
        // Every fallback uses this symbol: currency state 0, a null custom currency, or a failed
        // read. A default locale without a country or without a currency of its own gives none.
        String currency = "";
        try {
            currency = Currency.getInstance(Locale.getDefault()).getSymbol();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int currencyState = 0;
            dataHandler.open();
            Cursor c = dataHandler.getSettingCurrency();
            // Both columns come from the same last row, so state and symbol always belong
            // together.
            if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                do {
                    currencyState = c.getInt(c.getColumnIndexOrThrow("ts_currency_state"));
                    currencySymbol = c.getString(c.getColumnIndexOrThrow("ts_currency"));
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
            dataHandler.close();
            //0 is use default system, 1 is use user set currency
            if(currencyState != 0){
                if(currencySymbol == null) {
                    currencySymbol = currency;
                }
            } else {
                currencySymbol = currency;
            }
        } catch (Exception e) {
            e.printStackTrace();
            currencySymbol = currency;
        }
        return currencySymbol;
    }

    //Gets the car ID of the currently selected car
    int getCurrentCar(Context context){
        DataHandler db = new DataHandler(context);
        // Car 1 is the fallback when the setting has no row or the read fails.
        int carCode = 1;
        try {
            db.open();
            Cursor c = db.getSettingSelectedCar();
            if (c != null && c.getCount() != 0) {
                if (c.moveToFirst()) {
                    do {
                        carCode = c.getInt(c.getColumnIndexOrThrow("selected_car"));
                    } while (c.moveToNext());
                }
                c.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carCode;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    void deleteAppFolder(Activity c){

        String filepath;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            filepath = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
            filepath += "/CarMaintenance";
        } else {
            filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
            filepath += "/CarMaintenance";
        }
        // Nothing happens when the path is missing or points to a plain file.
        File fdelete = new File(filepath);

        if (fdelete.isDirectory()) {
            //Android SDK 26+
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                try{
                    // deleteDirectory removes the whole tree and throws on failure. The exception
                    // is only printed, so part of the tree may remain.
                    FileUtils.deleteDirectory(fdelete);
                } catch(Exception e){
                    e.printStackTrace();
                }
            } else {
                try {
                    deleteRecursive(fdelete);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Helper method for the previous method
    void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete removes a directory only when it is
        // empty. A listing that returns null makes requireNonNull throw, and deleteAppFolder
        // catches that.
        if (fileOrDirectory.isDirectory()) {
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles())) {
                deleteRecursive(child);
            }
        }
        // A failed delete returns false without notice, so a parent that still holds that child
        // also stays.
        fileOrDirectory.delete();
    }

    //Convert string to calendar.
    //Requires context in order to retrieve current locale
    public Calendar convertToCal(String date, Context context){
        Calendar cal = null;
        // A null date returns null. An unparsable date leaves the calendar at the current time and
        // only prints the ParseException.
        if(date != null) {
            cal = Calendar.getInstance();
            DateFormat dateFormat;

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, context.getResources().getConfiguration().getLocales().get(0));
            } else {
                dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, context.getResources().getConfiguration().locale);
            }

            try {
                // The short style carries no time of day, so the calendar holds midnight of the
                // parsed day in the default time zone.
                cal.setTime(dateFormat.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return cal;
    }

    //Takes two dates in string format, converts them to calendars and then calculates their difference.
    //When converting to string dates requires context in order to retrieve locale
    public int calculateDateDifferenceInt(String date, String date2, Context context){

        // Both strings must be non-null, because convertToCal then returns null and
        // getTimeInMillis is called on the result.
        Calendar cal1 = convertToCal(date, context);
        Calendar cal2 = convertToCal(date2, context);

        //Calculate the difference between the dates in millis.
        long time1 = cal1.getTimeInMillis();
        long time2 = cal2.getTimeInMillis();

        // The result is positive when date2 is later and negative when it is earlier. Example: a
        // 23-hour gap across a spring clock change is 0.958 days and rounds to 1, where truncation
        // would give 0.
        long diff = time2 - time1;
        //Rounded so that daylight saving shifts do not lose a day
        long diffDays = Math.round(diff / (24 * 60 * 60 * 1000.0));
        //divide by 60 and 60 and 1000 - milliseconds -> seconds -> minutes -> hours -> days
        return (int)diffDays;
    }

    //Calculates the due date and returns a date in string format that is DUE DAYS after the provided string date.
    public String calculateDateDays(Context context, String dateStr, int dueDays){

        //Turn the string date provided into a calendar.
        DateFormat dateFormat;
        // This uses the same locale rule as convertToCal, so the output can be parsed back by that
        // method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, context.getResources().getConfiguration().getLocales().get(0));
        } else {
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, context.getResources().getConfiguration().locale);
        }
        Calendar cal2 = Calendar.getInstance();
        // If dateStr cannot be parsed, cal2 stays at the current time and the due date counts from
        // today.
        try {
            cal2.setTime(dateFormat.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //Add due days to the date.
        cal2.add(Calendar.DAY_OF_MONTH, dueDays);
        // Example: dueDays 30 moves the date thirty days forward, rolling over month and year
        // ends. A negative value moves it back.
        Date date = new Date(cal2.getTimeInMillis());
        //Format the new date.
        return dateFormat.format(date);
    }

    /**
     * The folders are made with mkdir, not mkdirs, so each parent must exist first. That is why
     * the main folder comes before the three subfolders. If the base directory is missing, every
     * mkdir returns false and nothing is logged.
     */
    void createAppFolder(Activity c){
        File dir;
        File eventDir;
        File carDir;
        File partDir;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            String filePath = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();

            dir = new File(filePath+"/CarMaintenance");
            partDir = new File(filePath+"/CarMaintenance/PartImages");
            eventDir = new File(filePath+"/CarMaintenance/EventImages");
            carDir = new File(filePath+"/CarMaintenance/Cars");

        } else {

            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();

            dir = new File(filePath+"/CarMaintenance");
            partDir = new File(filePath+"/CarMaintenance/PartImages");
            eventDir = new File(filePath+"/CarMaintenance/EventImages");
            carDir = new File(filePath+"/CarMaintenance/Cars");

        }

        //Create main directory.
        if(!dir.exists()) {
            if (dir.mkdir()) {
                Log.d("madeDir", "Directory Created!");
            }
        }

        //Create parts sub directory.
        if(!partDir.exists()) {
            if (partDir.mkdir()) {
                Log.d("madeSubDir", "Sub Directory Parts Created");
            }
        }

        //Create events sub directory.
        if(!eventDir.exists()) {
            if (eventDir.mkdir()) {
                Log.d("madeSubDir", "Sub Directory Events Created");
            }
        }

        //Create cars sub directory.
        if(!carDir.exists()) {
            if (carDir.mkdir()) {
                Log.d("madeSubDirTwo", "Sub Directory Cars Created");
            }
        }
    }

    /**
     * Deletes the temp.jpg of one section: entity 0 is Cars, 1 is PartImages and any other value
     * is EventImages. For example, entity 1 targets CarMaintenance/PartImages/temp.jpg under the
     * base path.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    void deleteTemporaryPicture(Activity c, int entity){
        //Declare variables.
        String tempPath = "/CarMaintenance";
        String entitySep;
        //Check which section we are currently in.
        if (entity == 0) {
            entitySep = "/Cars/";
        } else if (entity == 1){
            entitySep = "/PartImages/";
        } else {
            entitySep = "/EventImages/";
        }
        File tempFile;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            tempPath = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+tempPath+entitySep+"temp.jpg";
            tempFile = new File(tempPath);

        } else {
            tempPath = Environment.getExternalStorageDirectory().getAbsolutePath()+tempPath+entitySep+"temp.jpg";
            tempFile = new File(tempPath);
        }
        if(tempFile.exists()){
            //There was a temp file. Delete it.
            if(tempFile.delete()){
                Log.d("deleted", "Temporary image has been deleted!");
            } else {
                Log.d("notDeleted", "Temporary image could not been deleted!");
            }
        } else {
            Log.d("tempImageNotExist", "Temporary Image does not exist!");
        }
    }

    /**
     * Uses the same section mapping as deleteTemporaryPicture, but targets tempcrop.jpg in that
     * section's folder.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    void deleteTemporaryCropPicture(Activity c, int entity){
        String tempPath = "/CarMaintenance";
        String entitySep;
        //Check which section we are currently in.
        if (entity == 0) {
            entitySep = "/Cars/";
        } else if (entity == 1){
            entitySep = "/PartImages/";
        } else {
            entitySep = "/EventImages/";
        }

        File tempFile;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            tempPath = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+tempPath+entitySep+"tempcrop.jpg";
            tempFile = new File(tempPath);

        } else {
            tempPath = Environment.getExternalStorageDirectory().getAbsolutePath()+tempPath+entitySep+"tempcrop.jpg";
            tempFile = new File(tempPath);
        }
        if(tempFile.exists()){
            //There was a temp file. Delete it.
            if(tempFile.delete()){
                Log.d("deleted", "Temporary Crop image was deleted!");
            } else {
                Log.d("notDeleted", "Temporary Crop image was not deleted!");
            }
        } else {
            Log.d("tempImageNotExist", "Temporary Image does not exist!");
        }
    }

    //Check permissions.
    boolean checkPermissionCamera(Context context){
        // Each of these checks only reports whether the permission is currently granted; none of
        // them requests it.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    boolean checkPermissionExternal(Context context){
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    boolean checkPermissionWriteExternal(Context context){
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    //Check the setting and retrieve the selected theme
    //true is light theme, false is dark theme
    private boolean getThemeSetting(Context context) {
        // An unset "white" key counts as the dark theme.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("white", false);
    }

    /**
     * Only the light themes are applied here; for dark, the context keeps the theme it already
     * has. setTheme affects only views inflated afterwards, so callers need to call this before
     * setting their content view. The return value tells the caller which theme is active.
     */
    boolean setThemeApp(Context context, boolean actionbar) {
        boolean white = getThemeSetting(context);
        if(white) {
            if(actionbar){
                context.setTheme(R.style.AppTheme_White);
            } else {
                context.setTheme(R.style.AppTheme_White_NoActionBar);
            }
        }
        return white;
    }

    //Fixes the error when picking a file from the gallery.
    Uri checkAndFixGalleryUriBug(Uri uri){
        String fullPath = uri.toString();
        // Rewrites a media-documents URI into a media-store URI, using the id that follows the
        // encoded colon. For example, id 42 after "image%3A" maps to a media path ending in /42.
        // Other URIs are returned unchanged.
        if (fullPath.startsWith("content://com.android.providers.media.documents/document/image%3A")){
            String[] locationSplit = fullPath.split("%3A");
            return Uri.parse("content://media/external/images/media/" + locationSplit[1]);
        } else {
            return uri;
        }
    }

    void showSetCurrentDialog(Context context, EditText editText) {
        boolean measuringUnit;
        String questionStr;
        AlertDialog alertDialog;

        // The unit setting only chooses the km or miles wording; the number shown is
        // MainActivity.mileage either way.
        measuringUnit = getMeasuringUnitSetting(context);

        if (measuringUnit) {
            //kilometers
            questionStr = context.getResources().getString(R.string.set_current_question_placeholder_km, String.valueOf(MainActivity.mileage));
        } else {
            //miles
            questionStr = context.getResources().getString(R.string.set_current_question_placeholder_mi, String.valueOf(MainActivity.mileage));
        }

        AlertDialog.Builder mileageBuilder = new AlertDialog.Builder(context);

        mileageBuilder.setMessage(questionStr)
                .setPositiveButton(context.getResources().getString(android.R.string.yes), (dialog, id) -> {
                    //SET CURRENT ODOMETER
                    editText.setText(String.valueOf(MainActivity.mileage));
                    // Moves the cursor to the end of the inserted value so that typing continues
                    // after it.
                    editText.setSelection(editText.getText().length());
                })
                .setNegativeButton(context.getResources().getString(android.R.string.no), (dialog, id) -> {
                    // User has cancelled the dialog
                });

        alertDialog = mileageBuilder.create();
        alertDialog.show();
    }

    //Get the current date or time in short format
    public String getDateAndTime(boolean time, Locale locale) {
        String formattedCurrentDate;
        // time false gives the current date and true the current time, both in the short style of
        // the given locale.
        if (!time) {
            //Date
            Date date = Calendar.getInstance().getTime();
            formattedCurrentDate = DateFormat.getDateInstance(DateFormat.SHORT, locale).format(date);
        } else {
            Date date = Calendar.getInstance().getTime();
            formattedCurrentDate = DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(date);
        }
        return formattedCurrentDate;
    }

    public Locale getCurrentLocale(Context context) {
        Locale current;
        // From Android N the configuration holds a locale list, and its first entry is the primary
        // locale.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            current = context.getResources().getConfiguration().locale;
        }
        return current;
    }
}
