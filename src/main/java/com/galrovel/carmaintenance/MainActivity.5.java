package com.galrovel.carmaintenance;
import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.facebook.login.LoginManager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set to null by the sign-out paths below once Firebase reports no current user, so null is
     * read as signed out.
     */
    static String userId;
    String code, modification, engineType, turboType;
    int horsepowerInt, extraHorsepowerInt, chipInt;
    int turboTypeInt;
    /**
     * These flags are static, so every instance of this activity shares them. noAds tracks the
     * one-time remove_ads purchase and noAdsSub the yearly no-ads subscription; each is set and
     * cleared on its own.
     */
    static boolean premium, noAds, noAdsSub;

    static int currentCar;
    static boolean fuelLoggerActive;
    int fuel_level, fuel_level_second;

    // google subscriptions/purchases
    BillingClient mBillingClientMain;

    String STATE_FRAGMENT = "currentFragment", STATE_TAB = "currentTab", STATE_ROTATION = "rotation";
    String STATE_ADS = "no_ads", STATE_PREMIUM = "premium";

    int currentFragmentSelection, currentServicesTabSelection;

    String carHeadlineOne, carHeadlineTwo, carHeadlineThree;

    int year;
    File imageFileCar;
    String manufacture, model, extraHorsepower, chip, volume, horsepower, generation;
    Uri picUriCar;

    private FirebaseAuth mAuthMain;

    // activity result launchers
    ActivityResultLauncher<Intent> onActivityPickPicture;
    ActivityResultLauncher<Intent> onActivityImageCapture;
    ActivityResultLauncher<String> cameraPermissionLauncher;

    private void connectToGooglePlayBilling(Context context) {
        // Purchase updates pushed to this client are ignored. Entitlements are only read back
        // through getPurchases once setup finishes with OK.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {};

        mBillingClientMain = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // The connection is asynchronous. getPurchases runs only after setup reports OK, so the
        // queries never run on a client that is still connecting.
        mBillingClientMain.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) getPurchases(context);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // On disconnect the old client is ended and a new one is built. The new client
                // queries purchases again once its setup succeeds.
                try {
                    endGoogleBillingConnection();
                    connectToGooglePlayBilling(context);
                }
                catch(Exception e) { e.printStackTrace(); }
            }
        });
    }

    /**
     * endConnection is called only while the state is CONNECTED or CONNECTING. A null client or
     * one already disconnected or closed is left alone.
     */
    void endGoogleBillingConnection() {
        if (mBillingClientMain != null && (mBillingClientMain.getConnectionState() == BillingClient.ConnectionState.CONNECTED ||
                mBillingClientMain.getConnectionState() == BillingClient.ConnectionState.CONNECTING))
            mBillingClientMain.endConnection();
    }

    /**
     * Runs two independent async queries: subscriptions drive premium and noAdsSub, and one-time
     * products drive noAds. A disconnected or closed client reconnects instead, and the query
     * follows its setup. A client that is still CONNECTING does nothing here.
     */
    public void getPurchases(Context context) {
        if (mBillingClientMain != null) {
            if (mBillingClientMain.getConnectionState() == BillingClient.ConnectionState.CONNECTED && mBillingClientMain.isReady()) {
                QueryPurchasesParams queryPurchasesSubs =
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build();
                // A non-OK response changes nothing, so a failed query never revokes premium or ad
                // removal.
                mBillingClientMain.queryPurchasesAsync(queryPurchasesSubs, (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // An OK response with an empty list means no active subscriptions. Both
                        // subscription flags are then cleared through
                        // updatePurchaseDatabaseEmptyListSubs.
                        if (purchases.size() > 0) {
                            DataHandler db = new DataHandler(context);
                            boolean premFound = false, remFound = false;

                            for (Purchase purchase : purchases) {
                                // Only PURCHASED counts. Pending purchases are treated as not
                                // owned, so they can lead to the revoke branch below.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    List<String> skus = purchase.getProducts();
                                    if (skus.size() > 0) {
                                        for (String sku : skus) {
                                            // All three premium durations grant the same flag.
                                            // Premium is written to the database each time it is
                                            // found, while noAdsSub is written only when it
                                            // changes.
                                            if (sku.equals("premium_sub_three") || sku.equals("premium_sub_six") ||
                                                    sku.equals("premium_sub_year")) {
                                                premFound = true;
                                                premium = true;

                                                db.open();
                                                db.updatePremium(1);
                                                db.close();
                                            }
                                            else if (sku.equals("no_ads_sub_year")) {
                                                remFound = true;

                                                if (!noAdsSub) {
                                                    noAdsSub = true;

                                                    db.open();
                                                    db.updateAdsRemoved(1, true);
                                                    db.close();
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The revoke check runs after the loop, so one matching sku among
                            // several purchases is enough to keep premium.
                            if (!premFound && premium) {
                                db.open();
                                db.updatePremium(0);
                                db.close();
                                premium = false;

                                // Losing premium while signed in stops the sync service and signs
                                // out of both Facebook and Firebase. userId is cleared only if
                                // Firebase then has no current user.
                                if (userId != null) {
                                    // premium subscription canceled while logged in
                                    Intent intentBackupSync = new Intent(this, SyncController.class);
                                    intentBackupSync.putExtra("action", "stop_service");
                                    // This goes through startForegroundService on API 26+, so
                                    // SyncController has to call startForeground after receiving
                                    // this intent even for a stop action.
                                    ContextCompat.startForegroundService(this, intentBackupSync);

                                    // sign out user
                                    if (mAuthMain != null) {
                                        // clear Facebook login session
                                        LoginManager.getInstance().logOut();

                                        // sign out
                                        mAuthMain.signOut();

                                        if (mAuthMain.getCurrentUser() == null)
                                            userId = null;
                                    }
                                }
                            }
                            // Cleared only when it was set and no no_ads_sub_year sku was found,
                            // independent of premium.
                            if (!remFound && noAdsSub) {
                                db.open();
                                db.updateAdsRemoved(0, true);
                                db.close();
                                noAdsSub = false;
                            }
                        }
                        else updatePurchaseDatabaseEmptyListSubs(context);
                    }
                });
                QueryPurchasesParams queryPurchasesInApp =
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build();
                // As used in this class, the second argument of updateAdsRemoved is true for the
                // subscription flag and false for the one-time remove_ads flag.
                mBillingClientMain.queryPurchasesAsync(queryPurchasesInApp, (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (purchases.size() > 0) {
                            DataHandler db = new DataHandler(context);
                            boolean removeFound = false;

                            for (Purchase purchase : purchases) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    List<String> skus = purchase.getProducts();
                                    if (skus.size() > 0) {
                                        for (String sku : skus) {
                                            if (sku.equals("remove_ads")) {
                                                removeFound = true;
                                                if (!noAds) {
                                                    noAds = true;

                                                    db.open();
                                                    db.updateAdsRemoved(1, false);
                                                    db.close();
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Same revoke rule as the subscriptions: cleared only if it was set
                            // and remove_ads was not found.
                            if (!removeFound && noAds) {
                                db.open();
                                db.updateAdsRemoved(0, false);
                                db.close();
                                noAds = false;
                            }
                        }
                        else updatePurchaseDatabaseEmptyListInApp(context);
                    }
                });
            }
            else if (mBillingClientMain.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED ||
                    mBillingClientMain.getConnectionState() == BillingClient.ConnectionState.CLOSED)
                connectToGooglePlayBilling(context);
        }
    }

    /**
     * Called when the subscription query succeeds with an empty list. It mirrors the revoke
     * branches in getPurchases, including the sign-out when premium is lost while logged in.
     */
    private void updatePurchaseDatabaseEmptyListSubs(Context context) {
        if (premium) {
            DataHandler db = new DataHandler(context);
            db.open();
            db.updatePremium(0);
            db.close();
            premium = false;

            if (userId != null) {
                // premium subscription ended while user was logged into an account
                Intent intentBackupSync = new Intent(this, SyncController.class);
                intentBackupSync.putExtra("action", "stop_service");
                ContextCompat.startForegroundService(this, intentBackupSync);

                // sign out user
                if (mAuthMain != null) {
                    // clear Facebook login session
                    LoginManager.getInstance().logOut();

                    // sign out
                    mAuthMain.signOut();

                    if (mAuthMain.getCurrentUser() == null)
                        userId = null;
                }
            }
        }
        if (noAdsSub) {
            DataHandler db = new DataHandler(context);
            db.open();
            db.updateAdsRemoved(0, true);
            db.close();
            noAdsSub = false;
        }
    }

    /**
     * In-app counterpart of the method above. It clears only the one-time noAds flag.
     */
    private void updatePurchaseDatabaseEmptyListInApp(Context context) {
        if (noAds) {
            DataHandler db = new DataHandler(context);
            db.open();
            db.updateAdsRemoved(0, false);
            db.close();
            noAds = false;
        }
    }

    /**
     * Request code 200000 and the AlertReceiver component must match the PendingIntent in
     * setNotificationUpdateReminder for cancel to find the alarm. Extras and intent flags take no
     * part in that match.
     */
    public void stopNotificationUpdateReminder() {
        Intent intentRem = new Intent(this, AlertReceiver.class);
        PendingIntent pendingRem;
        // FLAG_IMMUTABLE exists only from API 23, and from API 31 one of IMMUTABLE or MUTABLE is
        // required.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingRem = PendingIntent.getBroadcast(this, 200000, intentRem, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            pendingRem = PendingIntent.getBroadcast(this, 200000, intentRem, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am =(AlarmManager) getSystemService(ALARM_SERVICE);
        if (am != null) am.cancel(pendingRem);
    }

    /**
     * The alarm first fires interval ms from now, then every 604800000 ms (7 × 24 × 3600 × 1000,
     * one week). For example, interval 86400000 fires at this time tomorrow and then weekly.
     * Reusing request code 200000 with FLAG_UPDATE_CURRENT replaces an earlier reminder instead of
     * adding a second one. From API 19 setRepeating is inexact, so delivery can drift.
     */
    public void setNotificationUpdateReminder(long interval, Context context) {
        long currentTime = Calendar.getInstance().getTimeInMillis(), nextTimeToSend = currentTime + interval;
        Intent intent = new Intent(context, AlertReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", "updateReminder");

        PendingIntent pendingIntent;

        AlarmManager am =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // repeats once a week
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(context, 200000, intent, PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);
                am.setRepeating(AlarmManager.RTC_WAKEUP, nextTimeToSend, 604800000L, pendingIntent);
            }
            else {
                pendingIntent = PendingIntent.getBroadcast(context, 200000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am.setRepeating(AlarmManager.RTC_WAKEUP, nextTimeToSend, 604800000L, pendingIntent);
            }
        }
    }

    /**
     * Returns ts_auto_state from the last row of getSettingAuto. It returns 0 when the cursor is
     * null or empty, or when any exception is thrown.
     */
    public int getAutoState(Context context) {
        int stateAutoState = 0;
        DataHandler db = new DataHandler(context);

        try {
            db.open();

            Cursor c = db.getSettingAuto();
            if (c != null) {
                if (c.getCount() != 0) {
                    if (c.moveToFirst()) {
                        do {
                            stateAutoState = c.getInt(c.getColumnIndexOrThrow("ts_auto_state"));
                        } while (c.moveToNext());
                    }
                }
            }

            db.close();
        }
        catch(Exception e) { e.printStackTrace(); }

        return stateAutoState;
    }

    // checks whether external storage is mounted
    public boolean sdCardIsMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * STATE_ROTATION is always written as true, so its presence marks a bundle restored after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_FRAGMENT, currentFragmentSelection);
        outState.putInt(STATE_TAB, currentServicesTabSelection);
        outState.putBoolean(STATE_ROTATION, true);
        outState.putBoolean(STATE_ADS, noAds);
        outState.putBoolean(STATE_PREMIUM, premium);

        super.onSaveInstanceState(outState);
    }

    // create request method for permissions
    private void requestPermissionCamera() {
        // Below API 23 the camera permission is granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppUtilities appUtilities = new AppUtilities();
            if (!appUtilities.checkPermissionCamera(MainActivity.this)) {
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
            }
        }
    }

    // select picture (car) from gallery
    public void getPictureFromGallery() {
        // Reset before each pick, so a value here can only come from an assignment made after this
        // call.
        picUriCar = null;

        try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");

            onActivityPickPicture.launch(i);
        }
        // if there is no gallery app
        catch (ActivityNotFoundException anf) {
            Toast.makeText(MainActivity.this, getResources().
                    getString(R.string.text_error_no_gallery_app), Toast.LENGTH_SHORT).show();
        }
    }

    public void callCamera() {
        picUriCar = null;
        imageFileCar = null;

        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        File carIcon;

        // From API 30 the app-specific pictures directory is used. Older versions write under the
        // shared external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            carIcon = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/CarMaintenance/Cars");
        else
            carIcon = new File(extStorageDirectory + "/CarMaintenance/Cars");

        // If the directories cannot be created, imageFileCar stays null and no camera intent is
        // launched.
        if (!carIcon.exists()) {
            // create the app directories to store car images and nomedia file
            if(carIcon.mkdirs()) {
                Log.i("madeDirs", "Created app directories for car images");

                // The .nomedia file is created only together with the directories, that is, on the
                // first capture.
                imageFileCar = new File(carIcon + "/temp.jpg");
                createNoMediaFile();
            }
            else Log.i("mkdirsFail", "Could not make dirs for car images");
        }
        else {
            // Every capture reuses the fixed temp.jpg. Deleting a leftover keeps an old image from
            // standing in for the new one if the camera writes nothing.
            imageFileCar = new File(carIcon + "/temp.jpg");
            if (imageFileCar.exists()) {
                if (imageFileCar.delete()) Log.d("Image Deleted", "Temporary image was deleted, because it already existed!");
            }
        }

        if (imageFileCar != null) {
            try {
                // create action element using intent & specify action we want performed, (take a picture)
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("return-data", false);

                // API 24+ needs a content uri from the FileProvider
                Uri cameraUri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) cameraUri = Uri.fromFile(imageFileCar);
                else {
                    cameraUri = FileProvider.getUriForFile(
                            MainActivity.this,
                            "com.galrovel.carmaintenance.provider",
                            imageFileCar);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

                onActivityImageCapture.launch(intent);
            }
            // if there is no camera app
            catch (ActivityNotFoundException anf) {
                Toast.makeText(MainActivity.this, getResources().
                        getString(R.string.text_error_no_camera_app), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A .nomedia file in the CarMaintenance folder stops media scanners from indexing the car
     * images beneath it. An existing file is left as it is, and a failed creation is only logged.
     */
    public void createNoMediaFile() {
        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        File nomediaFile;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            nomediaFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/CarMaintenance", ".nomedia");
        else
            nomediaFile = new File(extStorageDirectory + "/CarMaintenance", ".nomedia");

        if (!nomediaFile.exists()) {
            boolean createdNoMedia = false;
            try {
                createdNoMedia = nomediaFile.createNewFile();
            }
            catch (IOException e) { e.printStackTrace(); }

            if (createdNoMedia) Log.d("madeNoMedia", ".nomedia File Created!");
            else Log.d("failedNoMedia", ".nomedia File Not Created!");
        }
        else Log.d("failedNoMedia", ".nomedia File Already Exists!");
    }

    /**
     * Returns true only if every check passes. Otherwise it shows one snackbar for the first
     * failing field, in this order: manufacturer, model, year, mileage, volume, horsepower. Year 0
     * means unset, mileage must be above 0, and volume and horsepower are optional unless noted
     * below.
     */
    public boolean dataValid(View view, String manufact, String model, String engine_vol, int year, int mileage, int horsepower_input, int extraHorsepowerInt, int chipInt) {
        int currentYear;

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);

        boolean manufacturer_needed = false, model_needed = false, year_needed = false;
        boolean mileage_needed = false, engine_volume_needed = false, horsepower_needed = false;

        // manufacturer is needed
        if (manufact == null || manufact.length() <= 0) manufacturer_needed = true;

        // model is needed
        if (model == null || model.length() <= 0) model_needed = true;

        // year needs a valid range, 0 means no year
        if (year != 0) {
            // The accepted range is 1900 up to and including the device's current year.
            if (year < 1900 || year > currentYear) year_needed = true;
        }

        //Mileage needs a valid range
        if (mileage <= 0) mileage_needed = true;

        // engine volume needs a valid range
        if (engine_vol != null) {
            if (engine_vol.length() > 0) {
                // Must be exactly digit, dot, digit, such as "1.6" or "2.0"; "1,6", "12.0" and
                // "1.60" fail. Null or empty means unset and passes.
                if (!engine_vol.matches("^[0-9][.][0-9]$")) engine_volume_needed = true;
            }
        }

        // horsepower needs one of the following criteria: normal hp, normal hp with extra hp, normal hp with chip, normal hp with extra hp and chip
        if (extraHorsepowerInt > 0 || chipInt > 0) {
            // With extra hp or chip set, base horsepower is required and must exceed 10. With
            // neither set, 0 means unset and only 1 to 10 is rejected. For example, hp 0 with chip
            // 30 fails, and hp 0 with no extras passes.
            if (horsepower_input <= 10) horsepower_needed = true;
        }
        else {
            if (horsepower_input != 0 && horsepower_input <= 10) horsepower_needed = true;
        }

        if ( manufacturer_needed ) {
            Snackbar.make(view, getResources().getString(R.string.snackbar_invalid_manufacturer), Snackbar.LENGTH_LONG).show();
        }
        else if ( model_needed ) {
            Snackbar.make(view, getResources().getString(R.string.snackbar_invalid_model), Snackbar.LENGTH_LONG).show();
        }
        else if ( year_needed ) {
            Snackbar.make(view, getResources().getString(R.string.snackbar_invalid_year), Snackbar.LENGTH_LONG).show();
        }
        else if ( mileage_needed ) {
            Snackbar.make(view, getResources().getString(R.string.snackbar_invalid_mileage), Snackbar.LENGTH_LONG).show();
        }
        else if ( engine_volume_needed ) {
            Snackbar.make(view, getResources().getString(R.string.snackbar_invalid_volume), Snackbar.LENGTH_LONG).show();
        }
        else if ( horsepower_needed ) {
            // horsepower is needed
            Snackbar.make(view, getResources().getString(R.string.snackbar_invalid_horsepower), Snackbar.LENGTH_LONG).show();
        }
        else return true;

        return false;
    }

    /**
     * Line one adds generation only when it is non-null and year only when it is not 0.
     * turboTypeInt 1 uses R.string.turbo, while values above 1 index turbo_types at turboTypeInt -
     * 1 (2 reads element 1), so the array must hold at least turboTypeInt entries. With a turbo,
     * engineType comes before code; without one, code comes first. matches("") is true only for an
     * empty string.
     */
    public void setDrawerText() {
        // check if we have beyond just manufacturer and model
        if (generation != null) {
            if(year != 0) carHeadlineOne = manufacture + " " + model + " " + generation + " " + year;
            else carHeadlineOne = manufacture + " " + model + " " + generation;
        }
        else {
            if(year != 0) carHeadlineOne = manufacture + " " + model + " " + year;
            else carHeadlineOne = manufacture + " " + model;
        }

        // set turbo_type
        if (turboTypeInt == 1) turboType = getResources().getString(R.string.turbo);
        else if (turboTypeInt > 1) turboType = getResources().getStringArray(R.array.turbo_types)[(turboTypeInt - 1)];
        else turboType = "";
        // set carHeadlineTwo
        if (code != null && !code.matches("")) {
            // engine code is filled
            if (modification != null && !modification.matches("")) {
                // modification is filled
                if (volume != null && !volume.matches("")) {
                    // engine volume is filled
                    if (turboTypeInt > 0) carHeadlineTwo = volume + "L " + turboType + " " + engineType + " " + code + " " + modification;
                    else carHeadlineTwo = volume + "L " + code + " " + engineType + " " + modification;
                }
                else {
                    // only engine code and modification filled
                    if (turboTypeInt > 0) carHeadlineTwo = turboType + " " + engineType + " " + code + " " + modification;
                    else carHeadlineTwo = code + " " + engineType + " " + modification;
                }
            }
            else {
                // modification is not filled
                if (volume != null && !volume.matches("")) {
                    // with just volume and engine code
                    if (turboTypeInt > 0) carHeadlineTwo = volume + "L " + turboType + " " + engineType + " " + code;
                    else carHeadlineTwo = volume + "L " + code + " " + engineType;
                }
                else {
                    // with just the engine code
                    if (turboTypeInt > 0) carHeadlineTwo = turboType + " " + engineType + " " + code;
                    else carHeadlineTwo = code + " " + engineType;
                }
            }
        }
        else if (modification != null && !modification.matches("")){
            // engine code is not filled and modification is filled
            if (volume != null && !volume.matches("")) {
                // with just volume and modification
                if (turboTypeInt > 0) carHeadlineTwo = volume + "L " + turboType + " " + engineType + " " + modification;
                else carHeadlineTwo = volume + "L " + engineType + " " + modification;
            }
            else {
                // with just the modification
                if (turboTypeInt > 0) carHeadlineTwo = turboType + " " + engineType + " " + modification;
                else carHeadlineTwo = engineType + " " + modification;
            }
        }
        else {
            // engine code and modification are not filled
            if (volume != null && !volume.matches("")) {
                // with just the volume
                if (turboTypeInt > 0) carHeadlineTwo = volume + "L " + turboType + " " + engineType;
                else carHeadlineTwo = volume + "L " + engineType;
            }
            else {
                // with nothing filled but engine
                if (turboTypeInt > 0) carHeadlineTwo = turboType + " " + engineType;
                else carHeadlineTwo = engineType;
            }
        }
        // set carHeadlineThree
        if (horsepowerInt > 0) {
            // Line three depends on horsepowerInt > 0, but its text uses the string field
            // horsepower, so the two must be kept in step. For example, horsepower "150" with
            // extra 20 and chip 30 gives "150 hp + 20 hp + 30 hp" followed by the chip_bracelets
            // label, using the horsepower_short text for "hp".
            if (extraHorsepowerInt != 0) {
                extraHorsepower = String.valueOf(extraHorsepowerInt);
                if (chipInt != 0) {
                    // both extra hp and chip filled
                    chip = String.valueOf(chipInt);
                    carHeadlineThree = horsepower + " " + getString(R.string.horsepower_short)+ " + " + extraHorsepower + " " + getString(R.string.horsepower_short) + " + " + chip + " " + getString(R.string.horsepower_short) + " " + getString(R.string.chip_bracelets);
                }
                else {
                    // only extra hp filled
                    carHeadlineThree = horsepower + " " + getString(R.string.horsepower_short)+ " + " + extraHorsepower + " " + getString(R.string.horsepower_short);
                }
            }
            else {
                // Chip without extra hp: "150 hp + 30 hp" followed by the chip label. With
                // neither, only the placeholder_horsepower_short format is used.
                if (chipInt != 0) {
                    // only chip filled
                    chip = String.valueOf(chipInt);
                    carHeadlineThree = horsepower + " " + getString(R.string.horsepower_short) + " + " + chip + " " + getString(R.string.horsepower_short) + " " + getString(R.string.chip_bracelets);
                }
                else {
                    // neither extra hp or chip filled
                    carHeadlineThree = getResources().getString(R.string.placeholder_horsepower_short, horsepower);
                }
            }
        }
        else carHeadlineThree = "";
    }

    /**
     * Reads the fuel logger state for currentCar, so currentCar must be set first. Only a state of
     * 1 sets fuelLoggerActive and loads both levels. Any other state leaves fuelLoggerActive,
     * fuel_level and fuel_level_second as earlier calls left them.
     */
    public void getFuelStateAndLevel() {
        try {
            DataHandler db = new DataHandler(this);
            db.open();

            int fuelLoggerState = 0;

            Cursor c = db.getFuelLoggerStateAndCap(currentCar);
            if (c != null) {
                if (c.getCount() != 0) {
                    if (c.moveToFirst()) {
                        do {
                            // With several rows, the value from the last row wins.
                            fuelLoggerState = c.getInt(c.getColumnIndexOrThrow("fuel_logger_state"));
                        } while (c.moveToNext());
                    }
                    c.close();
                }
            }

            if (fuelLoggerState == 1) {
                fuelLoggerActive = true;

                Cursor c1 = db.getFuelLevelByCar(currentCar);
                if (c1 != null) {
                    if (c1.getCount() != 0) {
                        if (c1.moveToFirst()) {
                            do {
                                // As above, both levels come from the last row of
                                // getFuelLevelByCar.
                                fuel_level = c1.getInt(c1.getColumnIndexOrThrow("fuel_level"));
                                fuel_level_second = c1.getInt(c1.getColumnIndexOrThrow("fuel_level_second"));
                            } while (c1.moveToNext());
                        }
                        c1.close();
                    }
                }
            }

            db.close();
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}
