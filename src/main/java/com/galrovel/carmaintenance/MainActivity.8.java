package com.galrovel.carmaintenance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import java.io.File;
import java.io.FileOutputStream;

@SuppressWarnings("BlockingMethodInNonBlockingContext")
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so it is shared by all instances and keeps its value across activity recreation.
     */
    static int currentCar; // The car id of the currently selected car.
    static boolean syncPaused;

    Uri picUriCar;
    Uri tempCropUriCar;

    static String absolutePath;

    private FirebaseAuth.AuthStateListener authListenerMain;

    static Intent service;

    static String userId;

    static boolean premium;
    static boolean noAds;
    static boolean noAdsSub;

    ActivityResultLauncher<String[]> externalStoragePermissionLauncher;
    ActivityResultLauncher<String[]> externalStorageBackupPermissionLauncher;

    ActivityResultLauncher<Intent> onActivityCropPicture;

    AlertDialog alertConnection;

    /**
     * Get the directions to the workshop from the user's current location.
     *
     * @noinspection MagicNumber
     */
    private void getDirectionsWorkshop(Context context) {
        double ws_lat = 0.0;
        double ws_long = 0.0;
        String ws_address = null;

        DataHandler datahandler = new DataHandler(context);
        Cursor cursor;
        try {
            datahandler.open();
            cursor = datahandler.getWorkshopAddressAndLocation(currentCar);
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    // Every row overwrites the previous values, so with more than one row the last
                    // row wins.
                    do {
                        ws_address = cursor.getString(cursor.getColumnIndexOrThrow("ws_address"));
                        // An empty address becomes null so the address branch below is skipped and
                        // the no-address message is shown instead of a navigation query with no
                        // destination.
                        if (ws_address.matches("")) {
                            ws_address = null;
                        }
                        ws_lat = cursor.getDouble(cursor.getColumnIndexOrThrow("ws_lat"));
                        ws_long = cursor.getDouble(cursor.getColumnIndexOrThrow("ws_long"));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            datahandler.close();
        } catch (Exception e) {
            // On a failed read the fields keep whatever was read so far, or their defaults, and
            // the method carries on with them.
            e.printStackTrace();
        }
        // A coordinate of exactly 0 counts as unset, so both latitude and longitude must be
        // non-zero before the stored location is used. Otherwise the address text is used, and
        // with neither the no-address message is shown.
        if (ws_lat != 0 && ws_long != 0) {
            // No package is set, so any app that handles the google.navigation scheme may open it.
            // With none installed, startActivity throws ActivityNotFoundException.
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + ws_lat + "," + ws_long);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            try {
                startActivity(mapIntent);
            }catch (ActivityNotFoundException e) {
                final View contentView = findViewById(R.id.content_frame);
                if(contentView != null) {
                    Snackbar.make(contentView, getResources().getString(R.string.message_error_failed_to_launch_navigation), Snackbar.LENGTH_LONG).show();
                }
            }
        } else if (ws_address != null) {
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + ws_address);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            try {
                startActivity(mapIntent);
            }catch (ActivityNotFoundException e) {
                final View contentView = findViewById(R.id.content_frame);
                if(contentView != null) {
                    Snackbar.make(contentView, getResources().getString(R.string.message_error_failed_to_launch_navigation), Snackbar.LENGTH_LONG).show();
                }
            }
        } else {
            // The workshop address and location could not be found, so we are unable to show the location.
            final View contentView = findViewById(R.id.content_frame);
            if(contentView != null) {
                Snackbar.make(contentView, getResources().getString(R.string.message_error_no_address_specified), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * View the workshop's address that was set, or if there is a location set for this address, then show the location on google maps.
     *
     * @noinspection MagicNumber
     */
    @SuppressLint("QueryPermissionsNeeded")
    private void viewLocationWorkshop(Context context) {
        double ws_lat = 0.0;
        double ws_long = 0.0;
        String ws_address = null;

        DataHandler datahandler = new DataHandler(context);
        Cursor cursor;
        try {
            datahandler.open();
            cursor = datahandler.getWorkshopAddressAndLocation(currentCar);
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        ws_address = cursor.getString(cursor.getColumnIndexOrThrow("ws_address"));
                        if (ws_address.matches("")) {
                            ws_address = null;
                        }
                        ws_lat = cursor.getDouble(cursor.getColumnIndexOrThrow("ws_lat"));
                        ws_long = cursor.getDouble(cursor.getColumnIndexOrThrow("ws_long"));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            datahandler.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ws_lat != 0 && ws_long != 0) {
            // The setPackage call below limits this to Google Maps. If Google Maps is missing, the
            // catch shows the Maps-specific error.
            Uri gmmIntentUri = Uri.parse("geo:" + ws_lat + "," + ws_long + "?q=" + ws_lat + "," + ws_long);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            try {
                startActivity(mapIntent);
            }catch (ActivityNotFoundException e) {
                final View contentView = findViewById(R.id.content_frame);
                if(contentView != null) {
                    Snackbar.make(contentView, getResources().getString(R.string.message_error_failed_to_launch_gmaps), Snackbar.LENGTH_LONG).show();
                }
            }
        } else if (ws_address != null) {
            // geo:0,0 with a q parameter makes Maps search for the address text rather than centre
            // on a point.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + ws_address);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            try {
                startActivity(mapIntent);
            }catch (ActivityNotFoundException e) {
                final View contentView = findViewById(R.id.content_frame);
                if(contentView != null) {
                    Snackbar.make(contentView, getResources().getString(R.string.message_error_failed_to_launch_gmaps), Snackbar.LENGTH_LONG).show();
                }
            }
        } else {
            // The workshop address and location could not be found, so we are unable to show the location.
            final View contentView = findViewById(R.id.content_frame);
            if(contentView != null) {
                Snackbar.make(contentView, getResources().getString(R.string.message_error_no_address_specified), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Request permissions to access external storage that might be needed.
     * <p>
     * We need the Read and Write External Storage permissions.
     *
     * @param isBackup Set to true to request through the backup permission launcher,
     *                 and set to false to request through the regular permission launcher.
     * @param showExplanation Set to true if you want to show the user a dialog with an explanation
     *                        for why the permission needs to be allowed. False if you do not want
     *                        this dialog box shown and want the permission to prompt immediately.
     */
    private void requestPermissionsExternal(boolean isBackup, boolean showExplanation) {

        final boolean backup;
        backup = isBackup;

        // The prompt is shown only on API 23 to 29. Below 23 permissions are granted at install.
        // From 30 on, the car image code uses the app-specific pictures directory, which needs no
        // storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (showExplanation) {
                MainActivity activity = this;
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(getResources().getString(R.string.dialog_warning_permission))
                        .setPositiveButton(getString(android.R.string.yes), (dialogInterface, i) -> askForPermission(activity, backup))
                        .setNegativeButton(getString(android.R.string.cancel), (dialogInterface, i) -> Toast.makeText(MainActivity.this, getResources().getString(R.string.action_was_cancelled), Toast.LENGTH_SHORT).show());
                AlertDialog alert = dialog.create();
                alert.show();
            } else {
                Context activity = this;
                askForPermission(activity, isBackup);
            }
        }
    }

    /**
     * Method for actually asking for the permission, launched only if the read or write permission is missing.
     *
     * @param context The current context from where the permission was called from.
     * @param isBackup Set to true to request through the backup permission launcher,
     * and set to false to request through the regular permission launcher.
     */
    private void askForPermission(Context context, boolean isBackup) {

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        AppUtilities appUtilities = new AppUtilities();
        boolean needPermissionRead = appUtilities.checkPermissionExternal(context);
        boolean needPermissionWrite = appUtilities.checkPermissionWriteExternal(context);

        // Both permissions are requested together whenever either check returns false. The result
        // goes to the launcher chosen by isBackup.
        if (!needPermissionRead || !needPermissionWrite) {
            if (!isBackup) {
                externalStoragePermissionLauncher.launch(permissions);
            } else {
                externalStorageBackupPermissionLauncher.launch(permissions);
            }
        }
    }

    /**
     * Monitor the current status of the user's authentication state.
     * <p>
     *     Handle the background sync service start as needed depending if the user is authenticated or not.
     * </p>
     */
    private void monitorAuth() {
        // The listener is only assigned here. FirebaseAuth calls it only once it has been added
        // with addAuthStateListener.
        authListenerMain = firebaseAuth -> {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            if (user != null) {
                // userId must be set before the intent is built so the service receives the
                // current uid.
                getUserId(user);
                // While offline, the connection dialog is shown instead of starting sync. It is
                // shown only if it exists and is not already on screen.
                if (!connectedToTheInternet()) {
                    if (alertConnection != null) {
                        if (!alertConnection.isShowing()) {
                            alertConnection.show();
                        }
                    }
                } else if (!isServiceRunning() && !syncPaused) {
                    // Start the sync service.
                    service = new Intent(MainActivity.this, SyncController.class);
                    service.putExtra("action", "monitor_database");
                    service.putExtra("userId", userId);
                    // From API 26, ContextCompat.startForegroundService is used, so the service
                    // must call startForeground shortly after it starts. Inside the lambda, this
                    // is MainActivity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Start the sync service, but this time it runs in the foreground.
                        ContextCompat.startForegroundService(this, service);
                    } else {
                        startService(service);
                    }
                }
            } else {
                // Signing out pauses sync. This listener never sets syncPaused back to false.
                syncPaused = true;
                getUserId(null);
            }
        };
    }

    private void getUserId(FirebaseUser user) {
        if(user != null) {
            userId = user.getUid();
        } else {
            userId = null;
        }
    }

    /**
     * Check to see if the user owns a "Remove Ads" purchase, a "Remove Ads" subscription or premium.
     */
    public void checkPurchases() {
        try {
            DataHandler datahandler = new DataHandler(this);
            datahandler.open();
            Cursor cursor = datahandler.getPurchases();
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    // The flags are only ever set to true here, so a 0 in the table leaves an
                    // earlier true in place. Only the first row is read.
                    if (cursor.getInt(cursor.getColumnIndexOrThrow("ads_removed")) == 1) {
                        noAds = true;
                    }
                    if (cursor.getInt(cursor.getColumnIndexOrThrow("ads_removed_sub")) == 1) {
                        noAdsSub = true;
                    }
                    if (cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1) {
                        premium = true;
                    }
                }
            }
            datahandler.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an activity that allows the user to crop an image into a new size.
     */
    public void performCrop() {
        // Call the standard crop action intent (the user device may not support it).
        File storageFolderCars = null;
        File tempImageCar;
        File file;
        // Cleared first so a Uri from an earlier crop is not used if this one does not start.
        tempCropUriCar = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30 and up use the app-specific pictures directory. Older versions use the shared
            // external storage root.
            storageFolderCars = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/CarMaintenance/Cars");
        } else {
            file = Environment.getExternalStorageDirectory();
            // This local shadows the static absolutePath, which is not updated here.
            String absolutePath = file.getAbsolutePath();
            storageFolderCars = new File(absolutePath + "/CarMaintenance/Cars");
        }
        if (storageFolderCars.exists()) {
            // An old temp file is deleted so the crop app writes a fresh one. If the delete fails
            // the crop still goes ahead.
            tempImageCar = new File(storageFolderCars + "/tempcrop.jpg");
            if (tempImageCar.exists()) {
                if(tempImageCar.delete()) {
                    Log.d("Image deleted", "Temporary crop image was deleted, because it already existed!");
                } else {
                    Log.d("Image not deleted", "Temporary crop image failed to delete!");
                }
            }
        } else {
            // If the folder cannot be made, tempImageCar stays null and no crop is started and no
            // message is shown.
            if (storageFolderCars.mkdirs()) {
                Log.i("madeDirs", "Cars dirs were created");
                tempImageCar = new File (storageFolderCars + "/tempcrop.jpg");
                // The .nomedia file is created only when the folder is newly made.
                createNoMediaFile();
            } else {
                tempImageCar = null;
                Log.i("mkdirsFail", "Could not make cars dirs");
            }
        }
        if (tempImageCar != null) {
            try {
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                // indicate image type and Uri
                cropIntent.setDataAndType(picUriCar, "image/*");
                // set crop properties
                cropIntent.putExtra("crop", "true");
                // indicate aspect of 2:1
                cropIntent.putExtra("aspectX", 2);
                // A 2:1 aspect matches the 1024 by 512 output size set below.
                cropIntent.putExtra("aspectY", 1);
                // indicate output X and Y
                cropIntent.putExtra("outputX", 1024);
                cropIntent.putExtra("outputY", 512);
                // scale, and write the result to the output Uri instead of returning the data
                cropIntent.putExtra("scale", true);
                // The crop result is written to the output Uri rather than returned as a bitmap in
                // the result intent.
                cropIntent.putExtra("return-data", false);
                // Uri
                Uri tempImageCarUri;
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    tempImageCarUri = Uri.fromFile(tempImageCar);
                } else {
                    tempImageCarUri = FileProvider.getUriForFile(this, "com.galrovel.carmaintenance.provider", tempImageCar);
                    // URI grant flags cover only the data and ClipData Uris, not extras. The
                    // ClipData makes the read and write grants apply to the output Uri.
                    cropIntent.setClipData(ClipData.newRawUri("", tempImageCarUri));
                    cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                // Kept so the crop result handler can find the cropped image.
                tempCropUriCar = tempImageCarUri;
                cropIntent.putExtra("output", tempImageCarUri);
                // Start the activity - the result is handled by the crop picture launcher.
                onActivityCropPicture.launch(cropIntent);
            } catch (ActivityNotFoundException errorPic) {
                // Display an error message.
                Toast toast = Toast.makeText(this, getResources().getString(R.string.text_error_no_crop_app), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Save the selected image of the car into the car images folder.
     *
     * @param bitmap bitmap of image to be saved to the car images folder inside of the app subdirectory.
     * @param fileName Name of the file to be created for the car image.
     */
    public void saveImageCar(Bitmap bitmap, String fileName) {
        File imageFile;
        String extStorageDirectory;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            extStorageDirectory = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        } else {
            File file = Environment.getExternalStorageDirectory();
            extStorageDirectory = file.getAbsolutePath();
        }
        // mkdir creates one level only, so the parent folder must be made before the Cars folder.
        File subDirectory = new File(extStorageDirectory + "/CarMaintenance");
        File carsSubDirectory = new File(extStorageDirectory + "/CarMaintenance/Cars");
        boolean suc;
        if (!subDirectory.exists()) {
            suc = subDirectory.mkdir();
            if (suc) {
                Log.d("madeDir","Directory Created!");
            }
        }
        if (!carsSubDirectory.exists()) {
            suc = carsSubDirectory.mkdir();
            if (suc) {
                Log.d("madeSubDir","Sub Directory Created");
            }
        }
        imageFile = new File(carsSubDirectory, fileName);
        // Delete already existing image.
        if (imageFile.exists()) {
            if(imageFile.delete()) {
                Log.d("Image deleted", "Car image has been deleted, because it already existed. A new one will be created in it's place.");
            }
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            // Always JPEG at quality 90, whatever extension fileName has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete an image from the car images folder.
     *
     * @param imageName Name of the file of the image for the car to delete.
     */
    public void deleteImageCar(String imageName) {
        File file;
        File imageFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/CarMaintenance/Cars/" + imageName);
        } else {
            // Before API 30 this relies on the static absolutePath having been set. While it is
            // null, the path starts with the text "null" and no file is found.
            imageFile = new File(absolutePath + "/CarMaintenance/Cars/" + imageName);
            file = imageFile;
        }
        if (file.exists()) {
            if (file.delete()) {
                Log.d("deleted", "Car image has been deleted!");
            } else {
                Log.d("notDeleted", "Car image has not been deleted!");
            }
        } else {
            Log.d("tempImageNotExist", "Car Image does not exist!");
        }
    }

    /**
     * This method determines if the user is connected to the Internet, by checking against the connectivity manager service.
     *
     * @return <code>true</code> if the user is connected to the Internet, and <code>false</code> if the user is not connected to the Internet.
     */
    private boolean connectedToTheInternet() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // The network must be both available and connected.
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    /**
     * Check to see if the sync controller service is running or not.
     * @noinspection deprecation
     * @return  Return true if the sync controller service is running, and false if it is not running.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE means no limit. From API 26 getRunningServices returns only this app's
        // own services, which is all this check needs.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SyncController.class.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null if the current layout has no such view.
     */
    public TabLayout getTabLayout() {
        return findViewById(R.id.tabLayoutServices);
    }

    /**
     * Returns null if the current layout has no such view.
     */
    public FloatingActionButton getFloatingActionButton() {
        return findViewById(R.id.fab);
    }
}
