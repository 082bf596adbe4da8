/*
 * Runs the home screen for the selected car. It reads that car's row and settings from DataHandler
 * into fields, shows them in the drawer header, and swaps fragments into content_frame as drawer
 * items are picked. Edits made here, such as car details, odometer, image, car removal and backup
 * import, go to the local database first. Then, when premium is set and a signed-in userId exists,
 * the activity sends an action Intent to SyncController. Purchase flags start from the local
 * purchases row and are later corrected by asynchronous Play Billing queries, and the consent and
 * ad SDKs start only when no purchase removes ads. Static fields such as currentCar, mileage,
 * premium and restart carry state into the fresh instance the activity starts when it restarts
 * itself.
 */
package com.galrovel.carmaintenance;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.io.FileUtils;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The main screen. It owns the car image flow (pick or capture, crop, save, store the name, notify
 * sync) and the permission prompts that start it.
 * It also hosts the navigation drawer, swaps the content fragment per drawer
 * selection, and uses one floating button whose action depends on that selection. Many flags are
 * static and so are shared with any later instance in the same process.
 */
@SuppressWarnings("BlockingMethodInNonBlockingContext")
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate and used there to read currentLocale. The other methods create their own
     * AppUtilities instances locally.
     */
    AppUtilities appUtilities;
    /**
     * Holds the cropped picture read back from tempCropUriCar. saveImageCar compresses it to a
     * JPEG file, and the drawer header also shows it directly.
     */
    Bitmap bitmapCar;
    Uri picUriCar; // URI of the image from camera or gallery
    /**
     * Output URI that performCrop hands to the crop app and that the crop result handler reads
     * back. It is kept in the saved instance state because the activity may be recreated while the
     * crop app is in front.
     */
    Uri tempCropUriCar;
    /**
     * The temp.jpg file the camera app writes into. callCamera sets it, and the capture result
     * handler turns it into picUriCar, so it too is saved across recreation.
     */
    File imageFileCar;
    /**
     * Set by the first back press in doubleTapToExit and cleared 2000 ms later. A second press
     * inside that window finishes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Last Intent used to start SyncController with the monitor_database action. It is static, so
     * it outlives this instance.
     */
    static Intent service;
    /**
     * Becomes true in onCreate only when the car table is empty and the start is not a sync first
     * start. It sends the storage permission result to the welcome flow, and it holds back the
     * consent check and the rating prompt.
     */
    boolean firstStart = false;
    /**
     * The loaded rewarded ad, or null while none is ready. Its callbacks reset it to null after it
     * is dismissed or fails to show, so that onResume loads a new one.
     */
    RewardedAd rewardedAd;
    /**
     * The banner view, looked up by loadBannerAd. onResume hides it once any purchase flag that
     * removes ads is true.
     */
    AdView bannerAdView;
    /**
     * Kept only between load and show; loadInterstitialAd shows it as soon as it arrives unless a
     * purchase removes ads.
     */
    InterstitialAd mInterstitialAd;
    /**
     * These flags are static, so they are shared by every instance and outlive an activity
     * recreation within the same process.
     * Static fields keep their values across finish and relaunch within the same process, which
     * the restart logic depends on. restart is read in onDestroy to decide whether the sync
     * service is stopped.
     * noAds tracks the one-time remove_ads purchase and noAdsSub the yearly no-ads subscription;
     * each is set and cleared on its own.
     */
    static boolean whiteTheme, premium, noAds, noAdsSub, adReward, firstStartSync, syncPaused, restart;
    /**
     * Records which icon changeFabImage last put on the main floating button: true for the add
     * icon, false for the edit icon. onNavigationItemSelected reads it to decide whether the icon
     * must be swapped.
     */
    boolean fabImageAdd = false;
    /**
     * Per instance: the first yes in showSupportDialog tries the in-app review and sets this, so
     * later yes answers open the store page directly.
     */
    boolean secondTryToRate = false;
    /**
     * Assigned by checkForConsent. The see ads button of showAdFreeDialog resets it, which works
     * because only checkForConsent ever opens that dialog.
     */
    private ConsentInformation consentInformation;
    Locale currentLocale; //Locale used for date parsing and formatting
    /**
     * Keys shared by onSaveInstanceState and the restore block in onCreate. If a key changes on
     * one side only, the restore silently gets defaults (0, false or null).
     */
    String STATE_FRAGMENT = "currentFragment", STATE_TAB = "currentTab", STATE_ROTATION = "rotation",
            STATE_ADS = "no_ads", STATE_PREMIUM = "premium", STATE_IMAGE_FILE = "image_file",
            STATE_CROP_URI = "crop_uri";
    /**
     * currentFragmentSelection tracks which screen content_frame holds, so picking the same
     * drawer item twice does not replace the fragment again. Codes: 1 details, 2 services, 3
     * parts, 4 reminders, 5 sync, 6 shop, 7 fuel, 8 workshop, 0 none yet.
     */
    int currentFragmentSelection, currentServicesTabSelection;
    /**
     * Fuel percentages from the last odometer record of currentCar, loaded by getFuelStateAndLevel
     * only while the fuel logger is on. For a single-tank car, onOdometerDialogConfirmed stores -1
     * in fuel_level_second.
     */
    int fuel_level, fuel_level_second;
    /**
     * fuelLoggerActive mirrors the logger state of the current car. isActive is true from onCreate
     * and onResume until onDestroy. adLock is set when the ad-free dialog sends the user to the
     * shop, and it then keeps randomPromptRateApp quiet.
     */
    static boolean fuelLoggerActive, isActive, adLock;
    /**
     * Product identifiers of the one-time and subscription purchases. getPurchases compares
     * purchase products against the same strings written as literals.
     */
    final String
            product_id_ads = "remove_ads",
            product_id_ads_sub = "no_ads_sub_year",
            product_id_prem_three = "premium_sub_three",
            product_id_prem_six = "premium_sub_six",
            product_id_prem_year = "premium_sub_year";
    /**
     * The three drawer header lines. setDrawerText builds them from the car fields, and onCreate
     * and refreshNavigationView write them into the header text views.
     */
    String
            carHeadlineOne,
            carHeadlineTwo,
            carHeadlineThree;
    /**
     * Kept as fields so that onDestroy can dismiss the about and permission dialogs, and so that
     * showAdFreeDialog and randomPromptRateApp can avoid showing a second copy.
     */
    AlertDialog aboutDialog, alertConnection, consentAdFreeDialog, permissionDialog, reviewPromptDialog;
    ImageView carImageHeader;
    AlertDialog.Builder aboutDialogBuilder, noConnectionBuilder, consentAdFreeDialogBuilder,
            permissionDialogBuilder, reviewPromptDialogBuilder;
    /**
     * The edit car dialog opened by the floating button on the details screen. It is rebuilt on
     * each click, and onDestroy dismisses it if it is still showing.
     */
    Dialog editCarDialog;
    /**
     * Obtained in onCreate only when premium is already true, or later through
     * monitorAuthAfterPurchase. Every read of it in this class is null-checked, so an instance
     * without premium never touches Firebase Auth.
     */
    private FirebaseAuth mAuthMain;
    /**
     * The navigation header view, which holds the car image, the headlines, the odometer and the
     * fuel rows. refreshNavigationView does nothing until both it and carImageHeader are set.
     */
    View headerView;
    /**
     * OpenDocument launcher used on API 30 and above. Its URI goes straight into picUriCar and
     * performCrop, without the URI adjustment that onActivityPickPicture applies.
     */
    ActivityResultLauncher<String[]> imagePicker;
    /**
     * Tab listener for the services screen. Besides moving the ViewPager, each selection replaces
     * content_frame and stores the tab number.
     */
    TabLayout.OnTabSelectedListener mTabListener;
    // Billing
    BillingClient mBillingClientMain; // For Billing
    /**
     * Starts true, and getCarData sets it to false when the measuring unit setting is 1. No code
     * in this class sets it back, so the unit stays for the life of the instance.
     */
    boolean kilometers = true;
    /**
     * Created by monitorAuth. onStart attaches it and onStop detaches it, both only for premium
     * users.
     */
    private FirebaseAuth.AuthStateListener authListenerMain;
    /**
     * Guards initializeMobileAdsSdk. getAndSet(true) returns false only on the first call, so the
     * SDK is initialised and the ads loaded once per instance, even though checkForConsent can
     * reach that method from its stored status and again from its update callback.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Log tag used when an interstitial fails to load.
     */
    String AdMobTag  = "Admob";
    /**
     * userId is set to null by the sign-out paths below once Firebase reports no current user,
     * so null is read as signed out.
     */
    static String userId, absolutePath; //User id and absolute path to application files folder for API 30 or above
    /*
    CAR DATA COLUMNS
    */
    String code, manufacture, model, generation, modification, engineType,
            horsepower, extraHorsepower, turboType, volume, comment,
            chip, imageNameCar;
    /**
     * Odometer value of currentCar. It is static, so it survives a restart of this activity.
     * getCarData reloads it from the car row, and onOdometerDialogConfirmed raises it after a
     * save.
     */
    static int mileage;
    /**
     * Numeric forms of the car columns. engineTypeInt indexes R.array.engine_types. turboTypeInt 0
     * means none, and a value n above 0 maps to turbo_types[n - 1].
     */
    int year, horsepowerInt, extraHorsepowerInt, turboTypeInt, engineTypeInt, chipInt;
    static int currentCar; // The car id of the currently selected car.
    /**
     * True while a car image file is shown in the header. The long-press removal dialog appears
     * only then.
     */
    boolean imageAvailable = false;
    /**
     * Remembers whether the storage permission request came from the gallery action or the camera
     * action, so that externalStoragePermissionLauncher resumes the right one.
     */
    boolean galleryMode = false;
    /**
     * Tells the crop handler that an older image file exists and must be deleted once the new one
     * is saved.
     */
    boolean hadPreviousImage = false;
    /**
     * Restored as true from any saved state. It holds back the consent check and the rating prompt
     * after a recreation.
     */
    boolean rotated = false;
    // Create a BroadcastReceiver to listen for the database downloaded event
    private final BroadcastReceiver databaseDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the broadcast is received, load the views
            if (intent.getAction() != null && intent.getAction()
                    .equals("com.galrovel.carmaintenance.ACTION_DATABASE_DOWNLOADED")) {
                // A receiver registered with registerReceiver and no handler runs on the main
                // thread, so the refresh can touch views directly.
                refreshViewsSync();
            }
        }
    };

    // Modern ActivityResultLauncher for picking picture
    ActivityResultLauncher<Intent> onActivityPickPicture = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Only an OK result with a non-null data URI moves on to cropping. Any other
                // result, when an earlier picUriCar is still set, removes the temporary picture
                // through deleteTemporaryPicture.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent resultIntent = result.getData();
                    if (resultIntent != null) {
                        Uri data = resultIntent.getData();
                        if (data != null) {
                            AppUtilities appUtilities = new AppUtilities();
                            // The URI returned by the AppUtilities helper, not the raw one,
                            // becomes picUriCar, which performCrop hands to the crop app as its
                            // input.
                            picUriCar = appUtilities.checkAndFixGalleryUriBug(data);
                            performCrop();
                        }
                    }
                } else if (picUriCar != null) {
                    AppUtilities appUtilities = new AppUtilities();
                    appUtilities.deleteTemporaryPicture(this, 0);
                }
            }
    );

    // Modern ActivityResultLauncher for crop image
    ActivityResultLauncher<Intent> onActivityCropPicture = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A non-OK result, such as a cancelled crop, skips saving and only cleans up the
                // temporary picture when a source URI exists.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    try {
                        // Find the navigation view
                        NavigationView navigationView = this.findViewById(R.id.nav_view);
                        // Find the header view
                        View headerView = navigationView.getHeaderView(0);
                        // The header may be missing in some layouts; without it nothing is saved
                        // and a toast reports the view could not be found.
                        if (headerView != null) {
                            ImageView carImageHeader = headerView.findViewById(R.id.nav_drawer_image_car);
                            // Get the cropped bitmap
                            bitmapCar = MediaStore.Images.Media.getBitmap(getContentResolver(), tempCropUriCar);
                            // Delete the temporary picture and create a unique image name
                            AppUtilities appUtilities = new AppUtilities();
                            // The temporary source picture is removed once the crop output has
                            // been read into memory, before the JPEG is written.
                            appUtilities.deleteTemporaryPicture(this, 0);
                            // nextInt(999999) gives 0 to 999998, and the loop below rejects 0, so
                            // the suffix is 1 to 999998. With manufacture Make, model Model, year
                            // 2015, mileage 120000 and suffix 48213, the file becomes
                            // Make_Model_2015_120000_48213.jpg.
                            Random ran = new Random();
                            int imageNameSuffix = ran.nextInt(999999);
                            while (imageNameSuffix == 0) {
                                imageNameSuffix = ran.nextInt(999999);
                            }
                            // Set Final Image Name
                            String nameImage = this.manufacture + "_" + this.model + "_"
                                    + this.year + "_" + mileage + "_" + imageNameSuffix + ".jpg";
                            // If a bitmap was taken
                            if (bitmapCar != null) {
                                // Save Cropped Image
                                saveImageCar(bitmapCar, nameImage);
                                // The crop output file is deleted only after saveImageCar has
                                // written the JPEG copy. bitmapCar is already in memory and no
                                // longer needs it.
                                appUtilities.deleteTemporaryCropPicture(this, 0);
                                // Same folder saveImageCar writes to: absolutePath was set in
                                // onCreate to the pictures directory on API 30 and above and to
                                // the storage root below, matching saveImageCar's own branches.
                                File file = new File(absolutePath + "/CarMaintenance/Cars/", nameImage);
                                // Set image if the save process is complete and file exists
                                if (file.exists()) {
                                    // Everything from here on happens only when the new file is on
                                    // disk: the header image, the database row, deleting the old
                                    // file and the sync. A failed save leaves the old image and
                                    // row unchanged.
                                    carImageHeader.setImageBitmap(bitmapCar);
                                    carImageHeader.setAdjustViewBounds(true);
                                    carImageHeader.setScaleType(ImageView.ScaleType.FIT_XY);
                                    // The car row gets the new name before the old file is
                                    // deleted, so the row never points at an image that has
                                    // already been removed.
                                    DataHandler dh = new DataHandler(this);
                                    dh.open();
                                    dh.updateCarImage(nameImage, currentCar);
                                    dh.close();
                                    // Delete Previous Image
                                    boolean nameImageIsTheSame = false;
                                    // If the random suffix reproduces the stored name, the file
                                    // just written is the current image. Deleting imageNameCar
                                    // would then delete the new picture, and this equality check
                                    // prevents that.
                                    if (imageNameCar != null) {
                                        nameImageIsTheSame = nameImage.equals(imageNameCar);
                                    }
                                    String oldImageName = null;
                                    if (hadPreviousImage && !nameImageIsTheSame) {
                                        deleteImageCar(this.imageNameCar);
                                        // Sent to SyncController as previous_image_name. It stays
                                        // null when no older file was deleted.
                                        oldImageName = this.imageNameCar;
                                    }
                                    // From now on the new name is the one a later crop compares
                                    // against and a long-press removal deletes.
                                    imageNameCar = nameImage;
                                    // Set new gradient shape background
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // The placeholder logo carries a theme colour filter. It
                                        // must be cleared, or the photo would be tinted as well.
                                        carImageHeader.clearColorFilter();
                                        if (!whiteTheme) {
                                            carImageHeader.setForeground(ContextCompat.getDrawable(this, R.drawable.gradient_shape));
                                        } else {
                                            carImageHeader.setForeground(ContextCompat.getDrawable(this, R.drawable.gradient_shape_white));
                                        }
                                    }
                                    // Both flags now hold: the long press may remove this image,
                                    // and the next crop must delete it.
                                    imageAvailable = true;
                                    hadPreviousImage = true;
                                    // Hide FAB
                                    FloatingActionButton fabImage = this.findViewById(R.id.fab_add_photo);
                                    if (fabImage != null) {
                                        // The add-photo button is only offered while no image
                                        // exists.
                                        fabImage.hide();
                                    }
                                    // Sync is told only for premium users with a signed-in userId.
                                    // Everyone else keeps the change locally only.
                                    if (premium && userId != null) {
                                        // Notify SyncController that the image is changed
                                        Intent serviceIntent = new Intent(this, SyncController.class);
                                        serviceIntent.putExtra("action", "update_car_image");
                                        serviceIntent.putExtra("carId", String.valueOf(currentCar));
                                        serviceIntent.putExtra("userId", userId);
                                        serviceIntent.putExtra("image_name", nameImage);
                                        serviceIntent.putExtra("previous_image_name", oldImageName);
                                        // From API 26 a service started this way must go through
                                        // startForegroundService. Older versions use plain
                                        // startService.
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                            ContextCompat.startForegroundService(this, serviceIntent);
                                        } else {
                                            startService(serviceIntent);
                                        }
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.message_could_not_find_view), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        // A failed bitmap read stops the whole flow here, before anything is saved
                        // or deleted.
                        e.printStackTrace();
                    }
                } else if (picUriCar != null) {
                    AppUtilities appUtilities = new AppUtilities();
                    // Cancelled crop: only the temporary source picture is removed, and the header
                    // keeps its current image.
                    appUtilities.deleteTemporaryPicture(this, 0);
                }
            }
    );

    // Modern ActivityResultLauncher for camera intent
    ActivityResultLauncher<Intent> onActivityImageCapture = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // For API >= 24 we need getUriForFile instead of file:// URI
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        // Below API 24 a file URI may be passed on. From API 24 it must be a
                        // content URI from the FileProvider, whose authority string has to match
                        // the provider declared for this app.
                        picUriCar = Uri.fromFile(imageFileCar);
                    } else {
                        picUriCar = FileProvider.getUriForFile(MainActivity.this,
                                "com.galrovel.carmaintenance.provider", imageFileCar);
                    }
                    if (picUriCar != null) {
                        // The rebuilt URI is handed to performCrop. This is why imageFileCar is
                        // kept in the saved state.
                        performCrop();
                    }
                } else if (picUriCar != null) {
                    AppUtilities appUtilities = new AppUtilities();
                    // Cancelled capture: the temporary picture is removed when a URI exists.
                    appUtilities.deleteTemporaryPicture(this, 0);
                }
            }
    );

    // Modern ActivityResultLauncher for camera permission
    ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (!isGranted) {
                    // A denial only shows a toast and stops the photo flow. A grant goes straight
                    // to callCamera.
                    Toast.makeText(this, getResources().getString(R.string.permissions_message_camera_denied), Toast.LENGTH_SHORT).show();
                } else {
                    callCamera();
                }
            }
    );

    // Modern ActivityResultLauncher for external storage permissions
    ActivityResultLauncher<String[]> externalStoragePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            isGranted -> {
                boolean allGranted = true;
                for (String permission : isGranted.keySet()) {
                    if (Boolean.FALSE.equals(isGranted.get(permission))) {
                        // allGranted turns false as soon as any requested permission came back
                        // denied.
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    // Outside the first start, the user was adding a car photo. galleryMode picks
                    // gallery or camera, and the camera goes through its own permission request.
                    if (!firstStart) {
                        if (!galleryMode) {
                            requestPermissionCamera();
                        } else {
                            getPictureFromGallery();
                        }
                    } else {
                        AppUtilities appUtilities = new AppUtilities();
                        // At the first start, the grant is used to rebuild the app folder from
                        // scratch before the welcome screen opens.
                        appUtilities.deleteAppFolder(MainActivity.this); // Making sure the folder was deleted
                        appUtilities.createAppFolder(MainActivity.this);
                        startWelcomeActivity(false);
                    }
                } else {
                    if (!firstStart) {
                        // Outside the first start, a denial ends the photo flow with a toast.
                        Toast.makeText(this, getResources().getString(R.string.permissions_message_external_denied), Toast.LENGTH_LONG).show();
                    } else {
                        // At the first start, a denial still continues to the welcome screen, only
                        // without the folder setup.
                        startWelcomeActivity(false);
                    }
                }
            }
    );

    // Modern ActivityResultLauncher for external storage permissions (backup)
    ActivityResultLauncher<String[]> externalStorageBackupPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            isGranted -> {
                boolean allGranted = true;
                for (String permission : isGranted.keySet()) {
                    if (Boolean.FALSE.equals(isGranted.get(permission))) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    // The backup menu opens only once both storage permissions are granted. A
                    // denial ends with a toast.
                    manageBackup();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.permissions_message_external_denied), Toast.LENGTH_LONG).show();
                }
            }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtilities appUtil = new AppUtilities();
        // setThemeApp returns whether the white theme is active. Every later theming branch in
        // this class reads the static whiteTheme set here.
        whiteTheme = appUtil.setThemeApp(this, false);
        setContentView(R.layout.activity_main);
        // isActive is static, so it reflects the most recent instance.
        isActive = true;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Firebase is initialised before FirebaseAppCheck.getInstance is requested. The Play
        // Integrity provider factory is installed right after, so later Firebase requests can
        // carry App Check tokens.
        FirebaseApp.initializeApp(this);

        FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
        firebaseAppCheck.installAppCheckProviderFactory(
                PlayIntegrityAppCheckProviderFactory.getInstance());

        appUtilities = new AppUtilities();
        // currentLocale drives the SHORT date parsing and formatting in the reminder date helpers
        // and the odometer record dates.
        currentLocale = appUtilities.getCurrentLocale(this);

        // Checks run in order. An open drawer closes first. On the parts screen inside a category,
        // back returns to the category list. During a sync first start, back leaves for the
        // welcome screen. Otherwise doubleTapToExit applies.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                final DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else if (currentFragmentSelection == 3) {
                    if (FragmentParts.categorySelected != 0) {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            // Zeroed before the replace, so the next back press on this screen
                            // falls through to doubleTapToExit instead of coming here again.
                            FragmentParts.categorySelected = 0;
                            fragmentManager.beginTransaction()
                                    .replace(R.id.content_frame, new FragmentParts(), "fragment_parts")
                                    .commit();
                            // The add button is hidden for the category list.
                            getFloatingActionButton().hide();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        doubleTapToExit();
                    }
                } else if (firstStartSync && currentFragmentSelection == 5) {
                    // Cleared before leaving, so a later back press in this instance reaches
                    // doubleTapToExit.
                    firstStartSync = false;
                    startWelcomeActivity(false);
                } else {
                    doubleTapToExit();
                }
            }
        };

        // Registered with this activity as owner, so the callback follows its lifecycle.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above, car images and backups live in the app's own pictures
            // directory. Below that they live under the storage root. Many file paths in this
            // class build on absolutePath.
            absolutePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        } else {
            absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        // Must be set before getCarData and getFuelStateAndLevel run further down, since both
        // query by currentCar.
        currentCar = new AppUtilities().getCurrentCar(this);
        
        // checkPurchases sets the flags from the local database synchronously, so the branches
        // below see them at once. connectToGooglePlayBilling later corrects them when Play Billing
        // answers.
        checkPurchases();
        connectToGooglePlayBilling(this);

        // Auth monitoring is set up here only for premium users. onStart then attaches the
        // listener.
        if (premium) {
            mAuthMain = FirebaseAuth.getInstance();
            monitorAuth();
        }

        if (savedInstanceState != null) {
            // Restoring premium and noAds from the bundle overrides what checkPurchases just read,
            // so a recreation keeps the values the previous instance last held.
            currentFragmentSelection = savedInstanceState.getInt(STATE_FRAGMENT);
            currentServicesTabSelection = savedInstanceState.getInt(STATE_TAB);
            // Always true when a bundle exists, since onSaveInstanceState writes true.
            rotated = savedInstanceState.getBoolean(STATE_ROTATION);
            noAds = savedInstanceState.getBoolean(STATE_ADS);
            premium = savedInstanceState.getBoolean(STATE_PREMIUM);
            imageFileCar = (File) savedInstanceState.getSerializable(STATE_IMAGE_FILE);
            tempCropUriCar = savedInstanceState.getParcelable(STATE_CROP_URI);
        } else {
            // A fresh start opens the details screen with the first services tab preselected.
            currentFragmentSelection = 1;
            currentServicesTabSelection = 1;
        }

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // A true value forces the sync screen below, locks the drawer closed, and makes back
            // return to the welcome screen.
            firstStartSync = bundle.getBoolean("first_start_sync");
            final boolean update = bundle.getBoolean("settingAutoUpdate");

            // Every path first cancels the weekly update alarm. It is re-armed for seven days from
            // now unless settingAutoUpdate is true.
            if (update) {
                stopNotificationUpdateReminder();
            } else {
                stopNotificationUpdateReminder();
                setNotificationUpdateReminder(TimeUnit.DAYS.toMillis(7), this);
            }
        } else {
            stopNotificationUpdateReminder();
            setNotificationUpdateReminder(TimeUnit.DAYS.toMillis(7), this);
        }


        // registerForActivityResult has to be called before the activity is started, which calling
        // it in onCreate satisfies.
        imagePicker = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                uri -> {
                    if (uri != null) {
                        picUriCar = uri;
                        performCrop();
                    }
                });



        final FragmentManager fragmentManager = getSupportFragmentManager();
        final ViewPager viewPager = findViewById(R.id.services_viewpager);

        // Each tab replaces content_frame with its own fragment and tag and records the tab as 1,
        // 2 or 3. refreshViewsSync later picks the fragment to reload by that number and tag.
        mTabListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, new FragmentServices(), "fragment_services_first")
                            .commit();
                    currentServicesTabSelection = 1;
                } else if (tab.getPosition() == 1) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, new FragmentServicesSecond(), "fragment_services_second")
                            .commit();
                    currentServicesTabSelection = 2;
                } else {
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, new FragmentServicesCustom(), "fragment_services_custom")
                            .commit();
                    currentServicesTabSelection = 3;
                }
            }
        };
        FloatingActionButton fab = findViewById(R.id.fab);
        // One transaction is built for whichever screen applies and is committed once below.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();



        // A sync first start always opens the sync screen, overriding any restored selection, and
        // records it as 5.
        if (!firstStartSync) {
            // Restores the screen held in currentFragmentSelection. Only screens 1 and 4 leave the
            // button visible, and screen 4 with the add icon.
            switch (currentFragmentSelection) {
                case 1 -> transaction.replace(R.id.content_frame, new FragmentDetails(), "fragment_details");
                case 2 -> {
                    final TabLayout tabLayoutServices = findViewById(R.id.tabLayoutServices);
                    // The tab bar is shown only for the services screen, and its colours follow
                    // the theme.
                    tabLayoutServices.setVisibility(View.VISIBLE);

                    if (whiteTheme) {
                        tabLayoutServices.setTabTextColors(ContextCompat.getColorStateList(this, R.color.colorComboOne));
                    } else {
                        tabLayoutServices.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorTextDefault));
                    }

                    transaction.replace(R.id.content_frame, new FragmentServices(), "fragment_services");
                    fab.hide();
                }
                case 3 -> {
                    transaction.replace(R.id.content_frame, new FragmentParts(), "fragment_parts");
                    fab.setImageResource(R.drawable.ic_action_add);
                    fab.hide();
                }
                case 4 -> {
                    transaction.replace(R.id.content_frame, new FragmentReminders(), "fragment_reminders");
                    fab.setImageResource(R.drawable.ic_action_add);
                }
                case 5 -> {
                    transaction.replace(R.id.content_frame, new FragmentSync(), "fragment_sync");
                    fab.hide();
                }
                case 6 -> {
                    transaction.replace(R.id.content_frame, new FragmentShop(), "fragment_shop");
                    fab.hide();
                }
                case 7 -> {
                    transaction.replace(R.id.content_frame, new FragmentFuel(), "fragment_fuel");
                    fab.hide();
                }
                case 8 -> {
                    transaction.replace(R.id.content_frame, new FragmentWorkshop(), "fragment_workshop");
                    fab.hide();
                }
            }
        } else {
            transaction.replace(R.id.content_frame, new FragmentSync(), "fragment_sync");
            fab.hide();
            currentFragmentSelection = 5;
        }

        transaction.commit();


        // Built once here and shown by the auth listener when a signed-in premium user has no
        // connection, and only if it is not already showing.
        noConnectionBuilder = new AlertDialog.Builder(this);
        noConnectionBuilder.setTitle(R.string.no_conntection)
                .setMessage(R.string.no_connection_text_sync)
                .setPositiveButton(getResources().getString(android.R.string.ok), (dialog, which) -> {});

        alertConnection = noConnectionBuilder.create();


        // What the button does depends on currentFragmentSelection: 1 edits the car, 2 adds a
        // service, 3 adds a part, 4 adds a reminder.
        fab.setOnClickListener(v -> {
            if (currentFragmentSelection == 1) {
                // A new dialog is built on every click and kept in editCarDialog, so that
                // onDestroy can dismiss it.
                editCarDialog = new Dialog(this);
                editCarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                editCarDialog.setContentView(R.layout.dialog_edit_car);
                editCarDialog.show();

                View editCarTopDivider = editCarDialog.findViewById(R.id.editCarViewTop);
                View editCarBottomDivider = editCarDialog.findViewById(R.id.editCarViewBottom);
                ArrayAdapter<CharSequence> adapterEngine = ArrayAdapter.createFromResource(
                        this, R.array.engine_types, R.layout.spinner_item_small_text);
                ArrayAdapter<CharSequence> adapterTurbo = ArrayAdapter.createFromResource(
                        this, R.array.turbo_types, R.layout.spinner_item_small_text);

                // Divider colours and dropdown layouts follow the theme.
                if (!whiteTheme) {
                    editCarTopDivider.setBackgroundColor(getResources().getColor(R.color.colorTextDefault));
                    editCarBottomDivider.setBackgroundColor(getResources().getColor(R.color.colorTextDefault));
                    adapterEngine.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    adapterTurbo.setDropDownViewResource(R.layout.spinner_dropdown_item);
                } else {
                    editCarTopDivider.setBackgroundColor(getResources().getColor(R.color.colorComboOne));
                    editCarBottomDivider.setBackgroundColor(getResources().getColor(R.color.colorComboOne));
                    adapterEngine.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                    adapterTurbo.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                }

                final Spinner choiceEngine = editCarDialog.findViewById(R.id.choice_edit_engine_type);
                final Spinner choiceTurbo = editCarDialog.findViewById(R.id.choice_edit_turbo_type);

                choiceEngine.setAdapter(adapterEngine);
                choiceTurbo.setAdapter(adapterTurbo);

                EditText inputManufacture = editCarDialog.findViewById(R.id.input_edit_manufacture);
                // Each text field is prefilled only from a non-empty stored value. Focus goes to
                // the manufacturer with the cursor at its end.
                if (this.manufacture != null && !this.manufacture.matches("")) {
                    inputManufacture.setText(this.manufacture);
                    inputManufacture.requestFocus();
                    inputManufacture.setSelection(this.manufacture.length());
                }

                EditText inputModel = editCarDialog.findViewById(R.id.input_edit_model);
                if (this.model != null && !this.model.matches(""))
                    inputModel.setText(this.model);

                EditText inputYear = editCarDialog.findViewById(R.id.input_edit_year);
                // 0 means no value for year and mileage, so a 0 leaves the field blank.
                if (this.year != 0)
                    inputYear.setText(String.valueOf(year));

                final EditText inputGeneration = editCarDialog.findViewById(R.id.input_edit_generation);
                // Generation, engine code, modification, turbo, chip and extra horsepower each
                // pair a check box with an input. The input is enabled only while its box is
                // checked, and the save handler reads it only when checked, storing null or 0
                // otherwise.
                final CheckBox checkGeneration = editCarDialog.findViewById(R.id.cb_edit_generation);
                if (this.generation != null && !this.generation.matches("")) {
                    inputGeneration.setText(this.generation);
                    checkGeneration.setChecked(true);
                } else
                    inputGeneration.setEnabled(false);

                checkGeneration.setOnCheckedChangeListener((group, isChecked) -> inputGeneration.setEnabled(isChecked));

                // The engine type is stored as the spinner position, so the saved int selects the
                // same entry again.
                choiceEngine.setSelection(engineTypeInt);

                EditText inputMileage = editCarDialog.findViewById(R.id.input_edit_mileage);
                if (mileage != 0)
                    inputMileage.setText(String.valueOf(mileage));

                EditText inputVolume = editCarDialog.findViewById(R.id.input_edit_volume);
                if (volume != null && !volume.matches(""))
                    inputVolume.setText(volume);

                EditText inputHorsepower = editCarDialog.findViewById(R.id.input_edit_horsepower);
                // horsepower holds String.valueOf(horsepowerInt), so a missing value arrives as
                // "0" and is shown as blank.
                if (horsepower != null && !horsepower.matches("") && !horsepower.matches("0"))
                    inputHorsepower.setText(horsepower);

                final CheckBox checkCode = editCarDialog.findViewById(R.id.cb_edit_engine_code);
                final EditText inputCode = editCarDialog.findViewById(R.id.input_edit_engine_code);
                if (code != null && !code.matches("")) {
                    inputCode.setText(code);
                    checkCode.setChecked(true);
                } else
                    inputCode.setEnabled(false);

                checkCode.setOnCheckedChangeListener((group, isChecked) -> inputCode.setEnabled(isChecked));

                final CheckBox checkModification = editCarDialog.findViewById(R.id.cb_edit_modification);
                final EditText inputModification = editCarDialog.findViewById(R.id.input_edit_modification);
                if (modification != null && !modification.matches("")) {
                    inputModification.setText(modification);
                    checkModification.setChecked(true);
                } else
                    inputModification.setEnabled(false);

                checkModification.setOnCheckedChangeListener((group, isChecked) -> inputModification.setEnabled(isChecked));

                final CheckBox checkTurbo = editCarDialog.findViewById(R.id.cb_edit_turbo_type);
                // The spinner lists only real turbo types, while 0 in the data means "none"
                if (turboTypeInt != 0) {
                    // Example: a stored turbo type 3 selects spinner position 2, and the save
                    // handler writes position 2 back as 2 + 1 = 3.
                    choiceTurbo.setSelection(turboTypeInt - 1);
                    checkTurbo.setChecked(true);
                } else
                    choiceTurbo.setEnabled(false);

                checkTurbo.setOnCheckedChangeListener((group, isChecked) -> choiceTurbo.setEnabled(isChecked));

                final CheckBox checkChip = editCarDialog.findViewById(R.id.cb_edit_chip);
                final EditText inputChip = editCarDialog.findViewById(R.id.input_edit_chip);
                if (chip != null && !chip.matches("")) {
                    inputChip.setText(chip);
                    checkChip.setChecked(true);
                } else
                    inputChip.setEnabled(false);

                checkChip.setOnCheckedChangeListener((group, isChecked) -> inputChip.setEnabled(isChecked));

                final CheckBox checkExtraHorsepower = editCarDialog.findViewById(R.id.cb_edit_extra_hp);
                final EditText inputExtraHorsepower = editCarDialog.findViewById(R.id.input_edit_extra_hp);
                if (extraHorsepower != null && !extraHorsepower.matches("")) {
                    inputExtraHorsepower.setText(extraHorsepower);
                    checkExtraHorsepower.setChecked(true);
                } else
                    inputExtraHorsepower.setEnabled(false);

                checkExtraHorsepower.setOnCheckedChangeListener((group, isChecked) -> inputExtraHorsepower.setEnabled(isChecked));

                EditText inputComment = editCarDialog.findViewById(R.id.input_edit_comment);
                if (comment != null && !comment.matches(""))
                    inputComment.setText(comment);

                Button buttonBack = editCarDialog.findViewById(R.id.button_edit_back);
                buttonBack.setOnClickListener(v1 -> editCarDialog.dismiss());

                Button buttonSave = editCarDialog.findViewById(R.id.button_edit_save);
                // Inputs are parsed before validation. An empty year, mileage or horsepower
                // becomes 0, which dataValid then judges: year 0 passes, mileage 0 fails.
                buttonSave.setOnClickListener(v12 -> {
                    String manufacture = inputManufacture.getText().toString().trim();
                    String model = inputModel.getText().toString().trim();

                    int year = 0;
                    String strYear = inputYear.getText().toString().trim();
                    if (!strYear.matches("")) {
                        year = Integer.parseInt(strYear);
                    }

                    int mileage = 0;
                    String strMileage = inputMileage.getText().toString().trim();
                    if (!strMileage.matches(""))
                        mileage = Integer.parseInt(strMileage);

                    int horsepower = 0;
                    String horsepowerString = inputHorsepower.getText().toString().trim();
                    if (!horsepowerString.matches(""))
                        horsepower = Integer.parseInt(horsepowerString);

                    int chipHorsepower = 0;
                    // Chip and extra horsepower count only when their box is checked and the field
                    // holds text. Otherwise they stay 0.
                    if (checkChip.isChecked() && inputChip.getText().toString().trim().length() > 0)
                        chipHorsepower = Integer.parseInt(inputChip.getText().toString().trim());

                    int extraHorsepower = 0;
                    if (checkExtraHorsepower.isChecked() && inputExtraHorsepower.getText().toString().trim().length() > 0)
                        extraHorsepower = Integer.parseInt(inputExtraHorsepower.getText().toString().trim());

                    String volume = inputVolume.getText().toString().trim();

                    // dataValid shows its own Snackbar on the first failing field and returns
                    // false. Nothing is written in that case.
                    if (dataValid(v12, manufacture, model, volume, year, mileage, horsepower, extraHorsepower, chipHorsepower)) {
                        // The car id is sent to SyncController as a string.
                        String carId = String.valueOf(currentCar);

                        String generation = null;
                        if (checkGeneration.isChecked())
                            generation = inputGeneration.getText().toString().trim();

                        String engineCode = null;
                        if (checkCode.isChecked())
                            engineCode = inputCode.getText().toString().trim();

                        // Stored as the spinner position, the same number getCarData later uses to
                        // index engine_types.
                        int engineType = choiceEngine.getSelectedItemPosition();

                        String modification = null;
                        if (checkModification.isChecked())
                            modification = inputModification.getText().toString().trim();

                        int turboType = 0;
                        if (checkTurbo.isChecked())
                            turboType = choiceTurbo.getSelectedItemPosition() + 1;

                        String comment = inputComment.getText().toString().trim();

                        try {
                            final DataHandler handler = new DataHandler(this);
                            handler.open();
                            // The local row is updated first. The sync intent below carries the
                            // same values.
                            handler.updateEntryCar(carId, manufacture, model, generation, year, engineCode, mileage,
                                    volume, engineType, modification, horsepower, turboType, chipHorsepower,
                                    extraHorsepower, comment);

                            handler.close();

                            if (premium && userId != null) {
                                Intent intentSync = new Intent(this, SyncController.class);

                                intentSync.putExtra("action", "update_car_data");
                                intentSync.putExtra("userId", userId);
                                intentSync.putExtra("carId", carId);
                                intentSync.putExtra("manufacture", manufacture);
                                intentSync.putExtra("model", model);
                                intentSync.putExtra("generation", generation);
                                intentSync.putExtra("year", year);
                                intentSync.putExtra("engine_code", engineCode);
                                intentSync.putExtra("mileage", mileage);
                                intentSync.putExtra("volume", volume);
                                intentSync.putExtra("engine_type", engineType);
                                intentSync.putExtra("modification", modification);
                                intentSync.putExtra("horsepower", horsepower);
                                intentSync.putExtra("turbo_type", turboType);
                                intentSync.putExtra("chip_hp", chipHorsepower);
                                intentSync.putExtra("extra_hp", extraHorsepower);
                                intentSync.putExtra("comment", comment);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    ContextCompat.startForegroundService(this, intentSync);
                                else
                                    startService(intentSync);
                            }

                            editCarDialog.dismiss();

                            // restart is set before finishing, so onDestroy leaves the sync
                            // service running and the new instance skips the consent check.
                            // NEW_TASK with CLEAR_TASK replaces this task with a fresh
                            // MainActivity that reloads the edited car.
                            restart = true;
                            Intent intentRestart = new Intent(this, MainActivity.class);
                            intentRestart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            finish();
                            startActivity(intentRestart);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            } else if (currentFragmentSelection == 2) {
                boolean sparkPlugs = false;
                boolean gas = false;

                DataHandler dataHandler = new DataHandler(this);

                try {
                    dataHandler.open();
                    Cursor engineCursor = dataHandler.getEngineType(currentCar);

                    if (engineCursor != null && engineCursor.getCount() != 0) {
                        // The last row read decides which extra service types are offered
                        if (engineCursor.moveToFirst()) {
                            do {
                                int engineType = engineCursor.getInt(engineCursor.getColumnIndexOrThrow("engine_type"));
                                // Engine types 0, 1 and 2 get spark plugs, and types 1 and 2 also
                                // get the gas system entry. The three menus share their first
                                // eleven entries, so a position always means the same service.
                                sparkPlugs = engineType == 0 || engineType == 1 || engineType == 2;
                                gas = engineType == 1 || engineType == 2;
                            } while (engineCursor.moveToNext());
                        }
                    }
                    // An empty cursor leaves both flags false, so only the eleven common entries
                    // are offered.
                    if (engineCursor != null)
                        engineCursor.close();

                    dataHandler.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String[] menuItems;

                // The longest list is picked first, since gas being true implies sparkPlugs is
                // true as well.
                if (gas) {
                    menuItems = new String[]{
                            getResources().getString(R.string.custom),
                            getResources().getString(R.string.oil),
                            getResources().getString(R.string.air_filter),
                            getResources().getString(R.string.fuel_filter),
                            getResources().getString(R.string.timing_belt),
                            getResources().getString(R.string.antifreeze),
                            getResources().getString(R.string.battery),
                            getResources().getString(R.string.cabin_filter),
                            getResources().getString(R.string.transmission_oil),
                            getResources().getString(R.string.front_axle),
                            getResources().getString(R.string.rear_axle),
                            getResources().getString(R.string.spark_plugs),
                            getResources().getString(R.string.gas_system)
                    };
                } else if (sparkPlugs) {
                    menuItems = new String[]{
                            getResources().getString(R.string.custom),
                            getResources().getString(R.string.oil),
                            getResources().getString(R.string.air_filter),
                            getResources().getString(R.string.fuel_filter),
                            getResources().getString(R.string.timing_belt),
                            getResources().getString(R.string.antifreeze),
                            getResources().getString(R.string.battery),
                            getResources().getString(R.string.cabin_filter),
                            getResources().getString(R.string.transmission_oil),
                            getResources().getString(R.string.front_axle),
                            getResources().getString(R.string.rear_axle),
                            getResources().getString(R.string.spark_plugs)
                    };
                } else {
                    menuItems = new String[]{
                            getResources().getString(R.string.custom),
                            getResources().getString(R.string.oil),
                            getResources().getString(R.string.air_filter),
                            getResources().getString(R.string.fuel_filter),
                            getResources().getString(R.string.timing_belt),
                            getResources().getString(R.string.antifreeze),
                            getResources().getString(R.string.battery),
                            getResources().getString(R.string.cabin_filter),
                            getResources().getString(R.string.transmission_oil),
                            getResources().getString(R.string.front_axle),
                            getResources().getString(R.string.rear_axle)
                    };
                }

                final FragmentManager serviceFragmentManager = fragmentManager;

                AlertDialog.Builder newServiceBuilder = new AlertDialog.Builder(this);
                newServiceBuilder.setTitle(R.string.new_service)
                        .setItems(menuItems, (dialog, which) -> {
                            // which is the position in menuItems. Positions 11 and 12 exist only
                            // in the longer lists, so they can only be picked for engines that
                            // offer them.
                            switch (which) {
                                case 0:
                                    // Custom services need premium or a rewarded ad watched in
                                    // this process. Otherwise the locked dialog offers the ad.
                                    if (premium || adReward)
                                        new ServiceFunctions().
                                                addEditNewCustomService(this, false, true, null, 0);
                                    else
                                        notifyLockedContent(true);
                                    break;
                                case 1:
                                    new ServiceFunctions().addEditNewOilService(this, serviceFragmentManager,false, 0);
                                    break;
                                case 2:
                                    new ServiceFunctions().addEditNewAirFilterService(this, serviceFragmentManager,false, 0);
                                    break;
                                case 3:
                                    new ServiceFunctions().addEditNewFuelFilterService(this, serviceFragmentManager, false, 0);
                                    break;
                                case 4:
                                    new ServiceFunctions().addEditNewTimingBeltService(this, serviceFragmentManager, false, 0);
                                    break;
                                case 5:
                                    new ServiceFunctions().addEditNewAntifreezeService(this, serviceFragmentManager, false, 0);
                                    break;
                                case 6:
                                    new ServiceFunctions().addEditNewBatteryService(this, serviceFragmentManager, false, 0);
                                    break;
                                case 7:
                                    new ServiceFunctions().addEditNewCabinFilterService(this, serviceFragmentManager, false, 0);
                                    break;
                                case 8:
                                    new ServiceFunctions().addEditNewTransmissionOilService(this, serviceFragmentManager, false, 0);
                                    break;
                                case 9:
                                    new ServiceFunctions().addEditNewFrontAxleService(this, serviceFragmentManager, false, 0);
                                    break;
                                case 10:
                                    new ServiceFunctions().addEditNewRearAxleService(this, serviceFragmentManager, false, 0);
                                    break;
                                case 11:
                                    new ServiceFunctions().addEditNewSparkPlugService(this, serviceFragmentManager, false, 0);
                                    break;
                                case 12:
                                    new ServiceFunctions().addEditNewGasSystemService(this, serviceFragmentManager, false, 0);
                                    break;
                            }
                        });

                AlertDialog newServiceDialog = newServiceBuilder.create();
                newServiceDialog.show();

            } else if (currentFragmentSelection == 3) {
                Intent intentEditPart = new Intent(this, AddEditPartActivity.class);
                // The new part opens in the category currently selected on the parts screen, 0
                // when none is.
                intentEditPart.putExtra("currentCategory", FragmentParts.categorySelected);
                startActivity(intentEditPart);


            } else if (currentFragmentSelection == 4) {
                // Reminders are gated like custom services: premium, or adReward from a rewarded
                // ad.
                if (premium || adReward)
                    startActivity(new Intent(this, AddEditRemindersActivity.class));
                else
                    notifyLockedContent(true);
            }
        });

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // The toggle ties the toolbar's hamburger icon to the drawer. syncState matches the icon
        // to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // During a sync first start the drawer stays closed, so the user cannot leave the sync
        // screen by the drawer.
        if (firstStartSync)
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        headerView = navigationView.getHeaderView(0);
        // Kept as a field. The crop handler, the long-press removal and refreshNavigationView all
        // write to this view.
        carImageHeader = headerView.findViewById(R.id.nav_drawer_image_car);

        CardView cardCarPhoto = headerView.findViewById(R.id.card_car_photo);
        FloatingActionButton fabAddPhoto = headerView.findViewById(R.id.fab_add_photo);

        ImageView mileageIcon = headerView.findViewById(R.id.nav_drawer_icon_fuel);
        ImageView fuelIcon = headerView.findViewById(R.id.nav_drawer_icon_fuel_secondary);

        // Dark theme: grey-on-dark tints. White theme: the combo colour on light grey. The
        // placeholder image is tinted too, and a loaded photo clears that tint.
        if (!whiteTheme) {
            headerView.setBackgroundColor(getResources().getColor(R.color.colorBackground));

            if (fabAddPhoto != null)
                fabAddPhoto.setColorFilter(getResources().getColor(R.color.colorTextDefault));

            carImageHeader.setColorFilter(getResources().getColor(R.color.colorTextDefault));
            cardCarPhoto.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            mileageIcon.setColorFilter(getResources().getColor(R.color.colorTextDefault));
            fuelIcon.setColorFilter(getResources().getColor(R.color.colorTextDefault));

        } else {
            headerView.setBackgroundColor(getResources().getColor(R.color.colorVeryLightGray));

            if (fabAddPhoto != null)
                fabAddPhoto.setColorFilter(Color.WHITE);

            carImageHeader.setColorFilter(getResources().getColor(R.color.colorComboOne));
            cardCarPhoto.setBackgroundColor(getResources().getColor(R.color.colorVeryLightGray));
            mileageIcon.setColorFilter(getResources().getColor(R.color.colorComboOne));
            fuelIcon.setColorFilter(getResources().getColor(R.color.colorComboOne));

        }

        // Order matters: getCarData fills the car fields and imageNameCar, getFuelStateAndLevel
        // needs only currentCar, and setDrawerText builds the headlines from the fields getCarData
        // has just set.
        getCarData();
        getFuelStateAndLevel();
        setDrawerText();

        if (imageNameCar != null && !imageNameCar.matches("")) {

            File carImageFile;

            // Both branches reach the same folder, since absolutePath was set to the pictures
            // directory on API 30 and above earlier in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                carImageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/CarMaintenance/Cars/", imageNameCar);
            else
                carImageFile = new File(absolutePath + "/CarMaintenance/Cars/", imageNameCar);

            // A missing file leaves the placeholder logo and the add-photo button in place.
            // imageAvailable stays false, so a long press does nothing.
            if (carImageFile.exists()) {
                Uri imageUri = Uri.fromFile(carImageFile);
                carImageHeader.clearColorFilter();
                carImageHeader.setImageURI(imageUri);
                carImageHeader.setAdjustViewBounds(true);
                carImageHeader.setScaleType(ImageView.ScaleType.FIT_XY);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!whiteTheme)
                        carImageHeader.setForeground(ContextCompat.getDrawable(this, R.drawable.gradient_shape));
                    else
                        carImageHeader.setForeground(ContextCompat.getDrawable(this, R.drawable.gradient_shape_white));
                }

                // Marks that an image file exists, so the next crop deletes it after saving its
                // replacement.
                hadPreviousImage = true;
                imageAvailable = true;

                if (fabAddPhoto != null)
                    fabAddPhoto.hide();
            }
        }

        cardCarPhoto.setOnClickListener(v -> {
            // Needs mounted external storage. Camera and gallery take different permission paths
            // by API level: below 23 there is no runtime request, 23 to 29 need read and write
            // storage first, and 30 and above need only the camera permission for the camera and
            // nothing for the document picker.
            if (sdCardIsMounted()) {
                AlertDialog.Builder addEditCarImageBuilder = new AlertDialog.Builder(this);
                addEditCarImageBuilder.setTitle(getResources().getString(R.string.add_photo))
                        .setItems(R.array.add_image_action_string_array, (dialog, which) -> {
                            switch (which) {
                                case 0 -> {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        AppUtilities appUtil2 = new AppUtilities();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            // On API 30 and above only the camera permission
                                            // matters, since the files go into the app's own
                                            // directory.
                                            if (appUtil2.checkPermissionCamera(this))
                                                callCamera();
                                            else
                                                requestPermissionCamera();

                                            galleryMode = false;
                                        } else {
                                            final boolean readPermission = appUtil2.checkPermissionExternal(this);
                                            final boolean writePermission = appUtil2.checkPermissionWriteExternal(this);

                                            // On API 23 to 29 both storage permissions are needed
                                            // before the camera. Otherwise the explained request
                                            // runs, and its result resumes with the camera because
                                            // galleryMode is false.
                                            if (readPermission && writePermission) {
                                                if (appUtil2.checkPermissionCamera(this))
                                                    callCamera();
                                                else
                                                    requestPermissionCamera();
                                            } else
                                                requestPermissionsExternal(false, true);

                                            galleryMode = false;
                                        }
                                    } else
                                        callCamera();
                                }
                                case 1 -> {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            // The document picker needs no storage permission.
                                            if (imagePicker != null)
                                                imagePicker.launch(new String[]{"image/*"});
                                        } else {
                                            AppUtilities appUtil2 = new AppUtilities();
                                            final boolean readPermission = appUtil2.checkPermissionExternal(this);
                                            final boolean writePermission = appUtil2.checkPermissionWriteExternal(this);

                                            if (readPermission && writePermission)
                                                getPictureFromGallery();
                                            else {
                                                requestPermissionsExternal(false, true);
                                                // Setting galleryMode right after the request still
                                                // comes before the result, which arrives
                                                // asynchronously after the explanation dialog and
                                                // the system prompt.
                                                galleryMode = true;
                                            }
                                        }
                                    } else
                                        getPictureFromGallery();
                                }
                            }
                        });

                AlertDialog addEditCarImageDialog = addEditCarImageBuilder.create();
                addEditCarImageDialog.show();
            } else
                Snackbar.make(v, getResources().getString(R.string.message_error_no_sd_card),
                        Snackbar.LENGTH_LONG).show();
        });

        cardCarPhoto.setOnLongClickListener(v -> {
            // The removal prompt opens only when a photo is shown.
            if (imageAvailable) {
                AlertDialog.Builder removeCarImageBuilder = new AlertDialog.Builder(this);
                removeCarImageBuilder.setMessage(getResources().getString(R.string.message_prompt_remove_image))
                        .setPositiveButton(getResources().getString(android.R.string.yes), (dialog, which) -> {
                            // Restores the placeholder logo and its theme tint, reversing what a
                            // loaded photo sets.
                            carImageHeader.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.welcome_logo, null));

                            if (!whiteTheme)
                                carImageHeader.setColorFilter(getResources().getColor(R.color.colorTextDefault));
                            else
                                carImageHeader.setColorFilter(getResources().getColor(R.color.colorComboOne));

                            carImageHeader.setAdjustViewBounds(true);
                            carImageHeader.setScaleType(ImageView.ScaleType.FIT_XY);

                            // The file is deleted and the row's image name cleared before sync is
                            // told.
                            deleteImageCar(imageNameCar);

                            DataHandler handler = new DataHandler(this);
                            handler.open();
                            handler.updateCarImage(null, currentCar);
                            handler.close();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                carImageHeader.setForeground(null);

                            if (premium && userId != null) {
                                Intent intentDeleteCarImage = new Intent(this, SyncController.class);
                                intentDeleteCarImage.putExtra("action", "remove_car_image");
                                intentDeleteCarImage.putExtra("carId", String.valueOf(currentCar));
                                // imageNameCar still holds the removed name here. It is nulled
                                // only after the sync intent is built, so the service learns which
                                // image to drop.
                                intentDeleteCarImage.putExtra("image_name", imageNameCar);
                                intentDeleteCarImage.putExtra("userId", userId);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    ContextCompat.startForegroundService(this, intentDeleteCarImage);
                                else
                                    startService(intentDeleteCarImage);
                            }

                            imageNameCar = null;
                            // With the flag cleared, further long presses fall through to the
                            // click and open the add-photo dialog.
                            imageAvailable = false;
                            FloatingActionButton addPhotoFab = findViewById(R.id.fab_add_photo);

                            if (addPhotoFab != null)
                                addPhotoFab.show();
                        })
                        .setNegativeButton(getResources().getString(android.R.string.no),
                                (dialog, which) -> Snackbar.make(v,
                                        getResources().getString(R.string.message_remove_image_cancelled),
                                        Snackbar.LENGTH_SHORT).show());

                AlertDialog removeCarImageDialog = removeCarImageBuilder.create();
                removeCarImageDialog.show();
            }
            // With an image the long press is consumed, so the click does not also open the add
            // photo dialog on release.
            return imageAvailable;
        });

        TextView headlineOne = headerView.findViewById(R.id.nav_drawer_headline_one);
        // The headline fields were filled by setDrawerText just above.
        headlineOne.setText(carHeadlineOne);
        TextView headlineTwo = headerView.findViewById(R.id.nav_drawer_headline_two);
        headlineTwo.setText(carHeadlineTwo);
        TextView headlineThree = headerView.findViewById(R.id.nav_drawer_headline_three);
        headlineThree.setText(carHeadlineThree);

        TextView mileageHeader = headerView.findViewById(R.id.nav_drawer_odometer);

        // Unit label follows the measuring unit setting that getCarData read.
        if (kilometers)
            mileageHeader.setText(getString(R.string.placeholder_kilometers_short, String.valueOf(mileage)));
        else
            mileageHeader.setText(getString(R.string.placeholder_miles_short, String.valueOf(mileage)));

        LinearLayout layoutFuelLevel = headerView.findViewById(R.id.nav_layout_fuel_level);
        TextView textFuelLevel = headerView.findViewById(R.id.nav_drawer_fuel_level);
        TextView textFuelLevelSecond = headerView.findViewById(R.id.nav_drawer_fuel_level_secondary);

        // The fuel rows are shown only while the logger is on for this car.
        if (fuelLoggerActive) {
            if (layoutFuelLevel.getVisibility() != View.VISIBLE)
                layoutFuelLevel.setVisibility(View.VISIBLE);

            textFuelLevel.setText(getString(R.string.placeholder_percent, String.valueOf(fuel_level)));

            // Engine types 1 and 2 have a second tank. Type 2 relabels the second row as CNG, and
            // type 1 keeps the layout's own label.
            if (engineTypeInt == 1 || engineTypeInt == 2) {
                if (engineTypeInt == 2) {
                    TextView textFuelLevelSecondActual = headerView.findViewById(R.id.nav_drawer_text_fuel_level_second);
                    textFuelLevelSecondActual.setText(getResources().getString(R.string.cng_level_column));
                }

                textFuelLevelSecond.setText(getString(R.string.placeholder_percent, String.valueOf(fuel_level_second)));

                LinearLayout layoutFuelLevelSecond = headerView.findViewById(R.id.nav_layout_fuel_level_secondary);
                if (layoutFuelLevelSecond.getVisibility() != View.VISIBLE)
                    layoutFuelLevelSecond.setVisibility(View.VISIBLE);
            }

        } else {
            // With the logger off, both fuel rows are hidden, including the second one for
            // two-tank engines.
            if (engineTypeInt == 1 || engineTypeInt == 2) {
                LinearLayout layoutFuelLevelSecond = headerView.findViewById(R.id.nav_layout_fuel_level_secondary);

                if (layoutFuelLevelSecond.getVisibility() != View.GONE)
                    layoutFuelLevelSecond.setVisibility(View.GONE);
            }

            if (layoutFuelLevel.getVisibility() != View.GONE)
                layoutFuelLevel.setVisibility(View.GONE);
        }

        Button updateMileageButton = headerView.findViewById(R.id.nav_drawer_button_update);
        updateMileageButton.setOnClickListener(v -> {
            // A fresh dialog is built on every press of the update button.
            final Dialog updateMileageDialog = new Dialog(this);
            updateMileageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            updateMileageDialog.setContentView(R.layout.dialog_update_mileage);

            TextView mileageUnitUpdate = updateMileageDialog.findViewById(R.id.dialog_update_mileage_mu);

            // The unit text is changed only for miles, so kilometres rely on the layout's default.
            if (!kilometers)
                mileageUnitUpdate.setText(getResources().getString(R.string.variable_acronym_miles));

            TextView dialogUpdateFuelSecond = updateMileageDialog.findViewById(R.id.dialog_update_text_fuel_second);

            if (engineTypeInt == 2) {
                dialogUpdateFuelSecond.setText(getResources().getString(R.string.cng_level_column));
            }

            // Two-tank engines show and validate a second fuel level.
            final boolean hasFuelLevelSecond = engineTypeInt == 1 ||
                    engineTypeInt == 2;

            final EditText inputMileage = updateMileageDialog.findViewById(R.id.dialog_update_mileage_input);
            final EditText inputFuelLevel = updateMileageDialog.findViewById(R.id.dialog_update_fuel_level_input);
            final EditText inputFuelLevelSecond = updateMileageDialog.findViewById(R.id.dialog_update_fuel_level_input_second);

            final LinearLayout dialogLayoutFuelLevel = updateMileageDialog.findViewById(R.id.update_layout_fuel_level);
            final LinearLayout dialogLayoutFuelLevelSecond = updateMileageDialog.findViewById(R.id.update_layout_fuel_level_second);

            Button saveMileageButton = updateMileageDialog.findViewById(R.id.dialog_update_mileage_button_save);

            final SwitchCompat activateFuelLoggerSwitch = updateMileageDialog.findViewById(R.id.dialog_update_switch_fuel_log);
            // A one-element array lets the switch listener below change the state that the confirm
            // listener reads, since lambdas can capture only effectively final locals.
            final boolean[] fuelLoggerCurrentState = new boolean[]{false};

            // When the logger is already on, the switch is forced visible and checked and the fuel
            // rows are shown. Otherwise the layout's own visibility applies.
            if (fuelLoggerActive) {
                if (activateFuelLoggerSwitch.getVisibility() != View.VISIBLE)
                    activateFuelLoggerSwitch.setVisibility(View.VISIBLE);

                fuelLoggerCurrentState[0] = true;
                activateFuelLoggerSwitch.setChecked(true);

                if (dialogLayoutFuelLevel.getVisibility() != View.VISIBLE)
                    dialogLayoutFuelLevel.setVisibility(View.VISIBLE);

                if (hasFuelLevelSecond && dialogLayoutFuelLevelSecond.getVisibility() != View.VISIBLE)
                    dialogLayoutFuelLevelSecond.setVisibility(View.VISIBLE);
            }

            // Turning the switch off hides the fuel rows and makes the confirm step store the
            // mileage alone.
            activateFuelLoggerSwitch.setOnCheckedChangeListener((v1, isChecked) -> {
                if (isChecked) {
                    fuelLoggerCurrentState[0] = true;

                    if (dialogLayoutFuelLevel.getVisibility() != View.VISIBLE)
                        dialogLayoutFuelLevel.setVisibility(View.VISIBLE);

                    if (hasFuelLevelSecond && dialogLayoutFuelLevelSecond.getVisibility() != View.VISIBLE)
                        dialogLayoutFuelLevelSecond.setVisibility(View.VISIBLE);

                } else {
                    fuelLoggerCurrentState[0] = false;

                    if (dialogLayoutFuelLevel.getVisibility() != View.GONE)
                        dialogLayoutFuelLevel.setVisibility(View.GONE);

                    if (hasFuelLevelSecond && dialogLayoutFuelLevelSecond.getVisibility() != View.GONE)
                        dialogLayoutFuelLevelSecond.setVisibility(View.GONE);
                }
            });

            if (inputMileage != null) {
                final String currentMileage = String.valueOf(mileage);
                // Prefilled with the current mileage and the cursor at its end, since a new value
                // must be higher.
                inputMileage.setText(currentMileage);
                inputMileage.setSelection(currentMileage.length());
            }

            if (inputFuelLevel != null) {
                // Prefilled with the stored levels. The validation then requires lower values, or
                // at least one changed level for two tanks.
                inputFuelLevel.setText(String.valueOf(fuel_level));

                if (hasFuelLevelSecond && inputFuelLevelSecond != null)
                    inputFuelLevelSecond.setText(String.valueOf(fuel_level_second));
            }

            if (saveMileageButton != null) {
                // The confirm listener gets the dialog's inputs, the logger state array, and the
                // header views to update after a save.
                saveMileageButton.setOnClickListener(new OdometerDialogConfirmClickListener(this, fuelLoggerCurrentState, inputMileage, inputFuelLevel, inputFuelLevelSecond, hasFuelLevelSecond, mileageHeader, textFuelLevel, textFuelLevelSecond, updateMileageDialog, fab, fragmentManager));

                if (updateMileageDialog.getWindow() != null && updateMileageDialog.getWindow().getAttributes() != null) {
                    // Copies the window's current attributes before widening, so only width and
                    // height change. This happens before show.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(updateMileageDialog.getWindow().getAttributes());
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    updateMileageDialog.getWindow().setAttributes(params);
                }

                updateMileageDialog.show();
            }
        });

        DataHandler dataHandler = new DataHandler(this);
        dataHandler.open();
        // An empty car table means a first start. It is checked after the UI is built, so the
        // welcome flow can start on top of this screen.
        boolean databaseEmpty = dataHandler.checkDatabaseEmpty("car");
        dataHandler.close();

        if (databaseEmpty) {
            if (!firstStartSync) {
                firstStart = true;

                // API 23 to 29 need storage permission for the app folder. API 33 and above ask
                // for notifications instead. Every other level goes straight to the folder setup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    permissionDialogBuilder = new AlertDialog.Builder(this);
                    permissionDialogBuilder.setTitle(getResources().getString(R.string.title_permission))
                            .setMessage(getResources().getString(R.string.message_storage_permission))
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                // The dialog cannot be cancelled, so the user must press OK. With
                                // both permissions present the folder is rebuilt at once;
                                // otherwise the request runs without a second explanation.
                                final AppUtilities appUtil2 = new AppUtilities();

                                final boolean readPermission = appUtil2.checkPermissionExternal(this);
                                final boolean writePermission = appUtil2.checkPermissionWriteExternal(this);

                                if (readPermission && writePermission) {
                                    appUtil2.deleteAppFolder(this);
                                    appUtil2.createAppFolder(this);
                                    startWelcomeActivity(false);
                                } else {
                                    requestPermissionsExternal(false, false);
                                }
                            })
                            .setCancelable(false);

                    permissionDialog = permissionDialogBuilder.create();

                    if (!permissionDialog.isShowing())
                        permissionDialog.show();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Registering is still allowed here because onCreate has not returned. Whether
                    // granted or not, the result continues into the folder setup and the welcome
                    // screen.
                    final ActivityResultLauncher<String> requestPermissionLauncher =
                            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                                if (!isGranted) {
                                    Toast.makeText(this,
                                            getResources().getString(R.string.permission_denied_notifications),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(this, getResources().getString(R.string.permission_granted),
                                            Toast.LENGTH_LONG).show();
                                }

                                final AppUtilities appUtil2 = new AppUtilities();
                                appUtil2.deleteAppFolder(this);
                                appUtil2.createAppFolder(this);
                                startWelcomeActivity(false);
                            });

                    // A notification permission that is already granted skips the prompt and goes
                    // straight to the folder setup.
                    final boolean notificationPermission = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;

                    if (!notificationPermission) {
                        permissionDialogBuilder = new AlertDialog.Builder(this);
                        permissionDialogBuilder.setTitle(getResources().getString(R.string.title_permission))
                                .setMessage(getResources().getString(R.string.message_permission_notifications_first_start))
                                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS))
                                .setCancelable(false);

                        permissionDialog = permissionDialogBuilder.create();

                        if (!permissionDialog.isShowing())
                            permissionDialog.show();
                    } else {
                        AppUtilities appUtil2 = new AppUtilities();
                        appUtil2.deleteAppFolder(this);
                        appUtil2.createAppFolder(this);
                        startWelcomeActivity(false);
                    }
                } else {
                    // Below API 23, and on 30 to 32, no prompt is needed before rebuilding the
                    // folder.
                    AppUtilities appUtil2 = new AppUtilities();
                    appUtil2.deleteAppFolder(this);
                    appUtil2.createAppFolder(this);
                    startWelcomeActivity(false);
                }

                // Arms the weekly update alarm for the new install. It uses the same PendingIntent
                // as the other calls, so it replaces any earlier alarm.
                setNotificationUpdateReminder(TimeUnit.DAYS.toMillis(7), this);
            }
        }

        // The details item is marked as checked in the drawer.
        navigationView.setCheckedItem(R.id.nav_details);

        // The consent check, and with it any ads, runs only with no ad-removing purchase, outside
        // the first start, and not after a recreation or a self-restart.
        if (!premium && !noAdsSub && !noAds && !firstStart && !rotated && !restart)
            checkForConsent(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returns whatever the superclass decides after the menu is inflated.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        if (item.getItemId() == R.id.menu_facebook) {
            intent = new Intent(Intent.ACTION_VIEW);
            // An fb: link opens in the Facebook app when it is installed. If no activity handles
            // it, the same intent is retried with the web page.
            intent.setData(Uri.parse(getFacebookPageURL("samplePage")));

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                intent.setData(Uri.parse("https://www.facebook.com/samplePage"));
                startActivity(intent);
                e.printStackTrace();
            }
        }
        if (item.getItemId() == R.id.menu_support_app) {
            showSupportDialog();
        }
        if (item.getItemId() == R.id.menu_more_apps) {
            try {
                // The market: scheme opens the Play Store app. The web URL is the fallback when no
                // app handles it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SamplePublisher")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SamplePublisher")));
            }

        }
        if (item.getItemId() == R.id.menu_about) {
            showAboutDialog();
        }
        // Returns true for every item, handled or not.
        return true;
    }

    public void showSupportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.support_this_app)).setMessage(getResources().getString(R.string.message_support_app))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    if (!secondTryToRate) {
                        //first try: remember it so the next one goes straight to the store
                        secondTryToRate = true;
                        //rate app in-app with Play Core
                        ReviewManager manager = ReviewManagerFactory.create(this);
                        // requestReviewFlow and launchReviewFlow are asynchronous Play Core tasks.
                        // A successful flow does not tell whether a review card was actually
                        // shown, so the Snackbar offers the store page as a second way.
                        Task<ReviewInfo> request = manager.requestReviewFlow();
                        request.addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                //received
                                ReviewInfo reviewInfo = task.getResult();
                                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                                flow.addOnCompleteListener(task1 -> {
                                    if (!task1.isSuccessful()) {
                                        //Error
                                        Toast.makeText(this, getResources().getString(R.string.error_rate_inapp_launch_gp), Toast.LENGTH_LONG).show();
                                        // A failed launch falls back to the store page.
                                        goToAppGooglePlay();
                                    } else {
                                        //manual instructions
                                        try {
                                            View view = findViewById(R.id.content_frame);
                                            if (view != null) {
                                                Snackbar snackbar = Snackbar.make(view, getResources().getString(R.string.nothing_happened_question), Snackbar.LENGTH_LONG);
                                                snackbar.setAction(getResources().getString(R.string.press_here), v -> goToAppGooglePlay());
                                                // setDuration overrides LENGTH_LONG with 5000 ms to
                                                // give time for the action button.
                                                snackbar.setDuration(5000);
                                                snackbar.show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // The failure listener also sends the user to the store page after
                                // a toast.
                                flow.addOnFailureListener(error -> {
                                    //Error
                                    Toast.makeText(this, getResources().getString(R.string.error_rate_inapp_launch_gp), Toast.LENGTH_LONG).show();
                                    goToAppGooglePlay();
                                });
                            } else {
                                //Error
                                Toast.makeText(this, getResources().getString(R.string.error_rate_inapp_launch_gp), Toast.LENGTH_LONG).show();
                                goToAppGooglePlay();
                            }
                        });
                        // A failed review request also ends on the store page.
                        request.addOnFailureListener(error -> {
                            //Error
                            Toast.makeText(this, getResources().getString(R.string.error_rate_inapp_launch_gp), Toast.LENGTH_LONG).show();
                            goToAppGooglePlay();
                        });
                    } else {
                        //open the store page directly
                        goToAppGooglePlay();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                });
        builder.create().show();
    }

    /**
     * Tries the market: scheme for the Play Store app, and falls back to the https URL when no app
     * handles it.
     */
    void goToAppGooglePlay() {
        final String appPackageName = this.getPackageName();
        try {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Chooses the link by installed Facebook app version: 3002850 and above get the facewebmodal
     * link, older versions the profile link, and a missing app the plain web URL.
     */
    public String getFacebookPageURL(String facebookPageTitle) {
        String FACEBOOK_URL = "https://www.facebook.com/" + facebookPageTitle;
        PackageManager packageManager = getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else {
                return "fb://profile/" + facebookPageTitle;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL;
        }
    }

    public void showAboutDialog() {
        PackageInfo packageInfo = null;

        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The version name comes from this package's PackageInfo. If the lookup fails, an error
        // toast appears instead of the dialog.
        if (packageInfo != null) {
            String versionName = packageInfo.versionName;

            aboutDialogBuilder = new AlertDialog.Builder(this);
            aboutDialogBuilder.setTitle(getResources().getString(R.string.about))
                    .setMessage(getString(R.string.app_name) + " - v" + versionName + " by SamplePublisher")
                    .setPositiveButton(R.string.back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            aboutDialogBuilder.setCancelable(false);
            aboutDialog = aboutDialogBuilder.create();

            if (!aboutDialog.isShowing()) {
                aboutDialog.show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_package_name), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validates and stores the odometer dialog. With the logger on for the car and in the dialog,
     * mileage and fuel are checked together and an odometer record is inserted; otherwise only the
     * mileage changes. After a save the visible screen is reloaded, and the weekly update reminder
     * is re-armed when the auto setting is 0.
     */
    void onOdometerDialogConfirmed(boolean[] odoFuelLoggerActiveArray, EditText etOdometer, EditText etFuel1, EditText etFuel2,
                                   boolean secondTank, TextView tvOdometer, TextView tvFuel1, TextView tvFuel2, Dialog odometerDialog, FloatingActionButton fab,
                                   FragmentManager fragmentManager, View clickedView) {
        //check if usage log for fuel is active
        //last validation before update
        boolean success = false;
        // Both the car's logger and the dialog switch must be on. A switch turned off in the
        // dialog takes the mileage-only branch.
        if (fuelLoggerActive && odoFuelLoggerActiveArray[0]) {
            //check if edit text's fields are present
            if (etOdometer != null && etFuel1 != null) {
                String newMileage = etOdometer.getText().toString().trim();
                String newFuel1 = etFuel1.getText().toString().trim();
                // Without a second input field, the second level reads as "0".
                String newFuel2 = "0";
                if (etFuel2 != null) {
                    newFuel2 = etFuel2.getText().toString().trim();
                }

                // Unparseable text stays 0 for mileage and first fuel level, which the checks
                // below then judge.
                int newMileageParsed = 0;
                try {
                    newMileageParsed = Integer.parseInt(newMileage);
                } catch (NumberFormatException e) {
                    //ignore
                }
                int newFuelParsed = 0;
                try {
                    newFuelParsed = Integer.parseInt(newFuel1);
                } catch (NumberFormatException e) {
                    //ignore
                }
                // -1 marks a car with no second tank. It is what gets stored and kept in
                // fuel_level_second for such cars.
                int newFuelParsed2 = -1;
                if (secondTank) {
                    newFuelParsed2 = 0;
                    try {
                        newFuelParsed2 = Integer.parseInt(newFuel2);
                    } catch (NumberFormatException e) {
                        //ignore
                    }
                }

                //Integer input validation
                boolean valuesValid = false;
                // valuesValid is true when the values passed. Only the mileage check can set it
                // true, and every later failed check sets it false. The save below runs only while
                // it is still true, so an entry not greater than the stored mileage always blocks
                // it. That includes unparseable text, which is read as 0.
                if (newMileageParsed <= mileage) {
                    valuesValid = false;
                    etOdometer.setError(getResources().getString(R.string.message_error_odometer_update, String.valueOf(mileage)));
                } else {
                    valuesValid = true;
                }
                // Single tank: the new level must be at most 100 and strictly below the stored
                // one, so stored 60 accepts 45 but rejects 60 or 70. Two tanks: the levels may not
                // both be unchanged and neither may rise, so stored 60/40 accepts 60/30 but
                // rejects 60/40 or 65/30.
                if (newFuelParsed > 100) {
                    valuesValid = false;
                    etFuel1.setError(getResources().getString(R.string.error_valid_percent));
                } else {
                    if (secondTank) {
                        if (newFuelParsed == fuel_level && newFuelParsed2 == fuel_level_second) {
                            valuesValid = false;
                            etFuel1.setError(getResources().getString(R.string.error_update_fuel_level));
                        } else {
                            if (newFuelParsed > fuel_level) {
                                valuesValid = false;
                                etFuel1.setError(getResources().getString(R.string.error_smaller_percent_or_refuel));
                            }
                            if (newFuelParsed2 > fuel_level_second) {
                                // A rise in the second level fails only when its field exists to
                                // show the error.
                                if (etFuel2 != null) {
                                    valuesValid = false;
                                    etFuel2.setError(getResources().getString(R.string.error_smaller_percent_or_refuel));
                                }
                            }
                        }

                    } else {
                        if (newFuelParsed >= fuel_level) {
                            valuesValid = false;
                            etFuel1.setError(getResources().getString(R.string.error_smaller_percent_or_refuel));
                        }
                    }
                }
                // Reached with true only when the mileage rose and no fuel check failed.
                if (valuesValid) {
                    //all values are valid
                    try {
                        AppUtilities appUtilities = new AppUtilities();
                        // Date alone and date with time, both formatted for currentLocale, go into
                        // the odometer record.
                        String nowDateEntry = appUtilities.getDateAndTime(false, currentLocale);
                        String nowDateTimeEntry = appUtilities.getDateAndTime(true, currentLocale);
                        DataHandler dataHandler = new DataHandler(this);
                        dataHandler.open();
                        //update and insert
                        dataHandler.updateCarMileage(newMileageParsed, currentCar);
                        // The mileage update and the odometer record are written in one open/close
                        // session. The in-memory fields change only after both succeed, so an
                        // exception leaves them and the dialog as they were.
                        dataHandler.insertOdometerRecord(newMileageParsed, nowDateEntry, nowDateTimeEntry, newFuelParsed, newFuelParsed2, currentCar);
                        dataHandler.close();
                        mileage = newMileageParsed;
                        fuel_level = newFuelParsed;
                        fuel_level_second = newFuelParsed2;
                        if (kilometers) {
                            tvOdometer.setText(getString(R.string.placeholder_kilometers_short, String.valueOf(newMileageParsed)));
                        } else {
                            tvOdometer.setText(getString(R.string.placeholder_miles_short, String.valueOf(newMileageParsed)));
                        }
                        tvFuel1.setText(getString(R.string.placeholder_percent, String.valueOf(fuel_level)));
                        // For a single tank this shows -1, in the second row that stays hidden for
                        // such engines.
                        tvFuel2.setText(getString(R.string.placeholder_percent, String.valueOf(fuel_level_second)));

                        // Uploads the odometer records and the new mileage. The car id goes as an
                        // int here.
                        if (premium && userId != null) {
                            Intent intent;
                            intent = new Intent(this, SyncController.class);
                            intent.putExtra("action", "upload_odometer_records");
                            intent.putExtra("carId", currentCar);
                            intent.putExtra("updateMileage", true);
                            intent.putExtra("new_mileage", newMileageParsed);
                            intent.putExtra("userId", userId);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(this, intent);
                            } else {
                                this.startService(intent);
                            }
                        }

                        // The Snackbar is anchored on the header view, which stays on screen under
                        // the dialog.
                        Snackbar.make(headerView, getResources().getString(R.string.message_success_odometer_update),
                                Snackbar.LENGTH_LONG).show();
                        success = true;
                        // The dialog closes only on success. A failed check keeps it open with the
                        // error shown on the field.
                        odometerDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            //user wants just to update odometer, does not need fuel values
            if (etOdometer != null) {
                String newMileage = etOdometer.getText().toString().trim();

                // Empty or non-numeric text leaves 0, and, as with the logger on, a reading not
                // greater than the stored mileage is refused.
                int newMileageParsed = 0;
                try {
                    newMileageParsed = Integer.parseInt(newMileage);
                } catch (NumberFormatException e) {
                    //ignore
                }
                if (newMileageParsed <= mileage) {
                    etOdometer.setError(getResources().getString(R.string.message_error_odometer_update, String.valueOf(mileage)));
                    return;
                }

                // Mileage only: no odometer record is inserted and the fuel fields are untouched.
                try {
                    DataHandler dataHandler = new DataHandler(this);
                    dataHandler.open();
                    dataHandler.updateCarMileage(newMileageParsed, currentCar);
                    dataHandler.close();
                    mileage = newMileageParsed;
                    if (kilometers) {
                        tvOdometer.setText(getString(R.string.placeholder_kilometers_short, String.valueOf(newMileageParsed)));
                    } else {
                        tvOdometer.setText(getString(R.string.placeholder_miles_short, String.valueOf(newMileageParsed)));
                    }
                    if (premium && userId != null) {
                        Intent intent;
                        intent = new Intent(this, SyncController.class);
                        // A different sync action from the logger path, since no odometer records
                        // were written.
                        intent.putExtra("action", "update_car_mileage");
                        intent.putExtra("new_mileage", newMileageParsed);
                        intent.putExtra("carId", currentCar);
                        intent.putExtra("userId", userId);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(this, intent);
                        } else {
                            this.startService(intent);
                        }
                    }

                    Snackbar.make(headerView, getResources().getString(R.string.message_success_odometer_update),
                            Snackbar.LENGTH_LONG).show();
                    success = true;
                    odometerDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (success) {
            //details update
            if (currentFragmentSelection == 1) {
                // After a save, the details, services and parts screens are rebuilt by replacing
                // their fragment. The fuel screen is updated in place through its graph and its
                // previous levels.
                try {
                    //force reload of the details fragment
                    getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new FragmentDetails(), "fragment_details").commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //services update
            if (currentFragmentSelection == 2) {
                try {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, new FragmentServices(), "fragment_services").commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //parts update
            if (currentFragmentSelection == 3) {
                try {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, new FragmentParts(), "fragment_parts").commit();
                    // The parts screen starts on its category list, where the add button is
                    // hidden.
                    if (fab.isShown()){
                        fab.hide();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //fuel update
            //check if fragment can be queried for save data (fuel logger is active)
            if (currentFragmentSelection == 7) {
                try {
                    FragmentFuel fragmentFuel;
                    // Found through the FragmentManager passed in, by the same tag
                    // onNavigationItemSelected uses.
                    fragmentFuel = (FragmentFuel) fragmentManager.findFragmentByTag("fragment_fuel");
                    if (fragmentFuel != null) {
                        fragmentFuel.setGraphViewConsumption(this);
                        fragmentFuel.prevFuelLevel = fuel_level;
                        fragmentFuel.prevFuelLevelSec = fuel_level_second;
                    }
                    if (fab.isShown()){
                        fab.hide();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //restart the weekly update reminder
            if (getAutoState(this) == 0) {
                // Re-armed only while getAutoState returns 0, pushing the next weekly reminder to
                // seven days after this update.
                long timeUpdateMilis = TimeUnit.DAYS.toMillis(7);
                stopNotificationUpdateReminder();
                setNotificationUpdateReminder(timeUpdateMilis, this);
            }
        }
    }


    /**
     * Called by the download broadcast. It reloads the drawer, then asks only the fragment on
     * screen to reload, found by its tag. A fragment or root view that does not exist yet is
     * skipped.
     */
    private void refreshViewsSync() {
        Toast.makeText(this, getResources().getString(R.string.sync_database_reloaded), Toast.LENGTH_SHORT).show();
        //refresh drawer
        refreshNavigationView();
        // 0 means no screen has been chosen, so there is nothing to reload.
        if (currentFragmentSelection != 0) {
            //force update of the currently shown fragment
            FragmentManager fragmentManager = getSupportFragmentManager();

            switch (currentFragmentSelection) {
                case 1:
                    //fragment details
                    FragmentDetails fragmentDetails = (FragmentDetails) fragmentManager.findFragmentByTag("fragment_details");
                    // Reloads through the fragment's own database handle and root view, both
                    // checked first.
                    if (fragmentDetails != null && fragmentDetails.dataBase != null && fragmentDetails.rootView != null) {
                        //force update car data
                        fragmentDetails.getCarDataMyCar(fragmentDetails.dataBase, fragmentDetails.rootView);
                    }
                    break;

                // The services screen reloads only the tab recorded in
                // currentServicesTabSelection, under the tag the tab listener used.
                case 2:
                    //check the tab selected in services section
                    switch (currentServicesTabSelection) {
                        case 1:
                            FragmentServicesFirst fragmentServicesFirst = (FragmentServicesFirst) fragmentManager.findFragmentByTag("fragment_services_first");
                            if (fragmentServicesFirst != null && fragmentServicesFirst.rootView != null) {
                                //force update services data
                                fragmentServicesFirst.loadOil(fragmentServicesFirst.rootView);
                                fragmentServicesFirst.loadAirFilter(fragmentServicesFirst.rootView);
                                fragmentServicesFirst.loadFuelFilter(fragmentServicesFirst.rootView);
                                fragmentServicesFirst.loadTimingBelt(fragmentServicesFirst.rootView);
                                fragmentServicesFirst.loadAntifreeze(fragmentServicesFirst.rootView);
                                fragmentServicesFirst.controlSparksCard(fragmentServicesFirst.rootView);
                            }
                            break;
                        case 2:
                            FragmentServicesSecond fragmentServicesSecond = (FragmentServicesSecond) fragmentManager.findFragmentByTag("fragment_services_second");
                            if (fragmentServicesSecond != null && fragmentServicesSecond.rootView != null) {
                                //force update services data
                                fragmentServicesSecond.loadBattery(fragmentServicesSecond.rootView);
                                fragmentServicesSecond.loadCabinFilter(fragmentServicesSecond.rootView);
                                fragmentServicesSecond.loadTransmissionOil(fragmentServicesSecond.rootView);
                                fragmentServicesSecond.loadFrontAxle(fragmentServicesSecond.rootView);
                                fragmentServicesSecond.loadRearAxle(fragmentServicesSecond.rootView);
                                fragmentServicesSecond.controlGasCard(fragmentServicesSecond.rootView);
                            }
                            break;
                        case 3:
                            FragmentServicesCustom fragmentServicesCustom = (FragmentServicesCustom) fragmentManager.findFragmentByTag("fragment_services_custom");
                            if (fragmentServicesCustom != null && fragmentServicesCustom.rootView != null) {
                                //force update services data
                                fragmentServicesCustom.getCustomServices(fragmentServicesCustom.rootView.getContext());
                            }
                            break;
                    }
                    break;
                case 3: {
                    //fragment parts
                    FragmentParts fragmentParts = (FragmentParts) fragmentManager.findFragmentByTag("fragment_parts");
                    if (fragmentParts != null && fragmentParts.rootView != null) {
                        //force update parts data
                        Context context = fragmentParts.rootView.getContext();
                        fragmentParts.getParts(context);
                    }
                    break;
                }
                case 4: {
                    //fragment reminders
                    FragmentReminders fragmentReminders = (FragmentReminders) fragmentManager.findFragmentByTag("fragment_reminders");
                    if (fragmentReminders != null && fragmentReminders.rootView != null) {
                        //force update reminder data
                        Context context = fragmentReminders.rootView.getContext();
                        fragmentReminders.getReminders(context);
                    }
                    break;
                }
                case 5:
                    //fragment sync
                    FragmentSync fragmentSync = (FragmentSync) fragmentManager.findFragmentByTag("fragment_sync");
                    // On the sync screen nothing is reloaded. A progress dialog still showing from
                    // the download is closed.
                    if (fragmentSync != null) {
                        //close a still visible sync progress dialog
                        if (fragmentSync.progressDialog != null) {
                            if (fragmentSync.progressDialog.isShowing())
                                fragmentSync.progressDialog.dismiss();
                        }
                    }
                    break;
                case 7:
                    //fragment fuel
                    FragmentFuel fragmentFuel = (FragmentFuel) fragmentManager.findFragmentByTag("fragment_fuel");
                    if (fragmentFuel != null) {
                        fragmentFuel.onResume();
                    }
                    break;
                // Workshop details are reread and the map marker is set again from the new
                // coordinates.
                case 8: {
                    //fragment workshop
                    FragmentWorkshop fragmentWorkshop = (FragmentWorkshop) fragmentManager.findFragmentByTag("fragment_workshop");
                    if (fragmentWorkshop != null && fragmentWorkshop.rootView != null) {
                        Context context = fragmentWorkshop.rootView.getContext();
                        fragmentWorkshop.getWorkshopDetails(context);
                        fragmentWorkshop.getMapCoordinates(context);
                        fragmentWorkshop.setMapMarker();
                    }
                    break;
                }
            }
        }

    }

    /**
     * Called from onResume. It is skipped during a first start, a sync first start, after a
     * recreation, or while adLock holds. Otherwise nextInt(50) gives 0 to 49, so the value 31 lets
     * about one resume in fifty continue to the database setting.
     */
    void randomPromptRateApp() {
        if (!firstStart && !firstStartSync && !rotated && !adLock) {
            Random rand = new Random();
            int randomInt = rand.nextInt(50);
            if (randomInt == 31) {
                final boolean[] rateDialogShow = {false};

                // Check if rate dialog allowed to show or not
                DataHandler dataHandler;
                dataHandler = new DataHandler(this);
                Cursor showRateDialogCursor;

                try {
                    dataHandler.open();
                    showRateDialogCursor = dataHandler.getSettingRateDialogShow();
                    // rate_dialog_show from the last row decides: 1 allows the prompt, and any
                    // other value or an empty table keeps it off.
                    if (showRateDialogCursor != null && showRateDialogCursor.getCount() != 0) {
                        if (showRateDialogCursor.moveToFirst()) {
                            do {
                                // Get value
                                int result = showRateDialogCursor.getInt(showRateDialogCursor.
                                        getColumnIndexOrThrow("rate_dialog_show"));
                                rateDialogShow[0] = (result == 1);
                            } while (showRateDialogCursor.moveToNext());
                        }
                    }
                    if (showRateDialogCursor != null)
                        showRateDialogCursor.close();
                    dataHandler.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (rateDialogShow[0]) {
                    // The builder and dialog are kept until dismissal, so a second call while one
                    // is open does not stack another copy.
                    if (reviewPromptDialogBuilder == null) {
                        reviewPromptDialogBuilder = new AlertDialog.Builder(this);
                        CharSequence[] modes = {getResources().getString(R.string.don_t_show_again)};
                        final DataHandler finalDataHandler = dataHandler;
                        reviewPromptDialogBuilder.setTitle(getResources().
                                        getString(R.string.are_you_enjoying_this_app)).
                                setMultiChoiceItems(modes, null, (dialog, which, isChecked) -> {
                                    // Store the "don't show again" choice
                                    try {
                                        // Ticking or unticking don't show again writes the setting
                                        // at once, before any button is pressed.
                                        finalDataHandler.open();
                                        if (isChecked) {
                                            // Don't show dialog anymore
                                            finalDataHandler.updateRateDialogSetting(0);
                                        } else {
                                            // Show dialog
                                            finalDataHandler.updateRateDialogSetting(1);
                                        }
                                        finalDataHandler.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                })
                                .setPositiveButton(getResources().getString(R.string.yes), (dialog, id) -> showSupportDialog())
                                .setNegativeButton(getResources().getString(R.string.no), (dialog, id) -> {
                                    // Build alert dialog
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                                    // A no answer leads to a second dialog offering to write to
                                    // support. Its yes opens an email chooser.
                                    AlertDialog dialog1;
                                    builder1.setTitle(getResources().getString(R.string.dialog_tell_us_more_title))
                                            .setMessage(getResources().getString(R.string.dialog_tell_us_more_text))
                                            .setPositiveButton(getResources().getString(R.string.yes), (dialog11, which1) -> {
                                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                                // The mailto: data limits the chooser to email apps.
                                                emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                                                // email adress
                                                String[] emailAddress = {"support@mail.example"};
                                                emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
                                                // subject
                                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                                startActivity(Intent.createChooser(emailIntent, "Email via..."));
                                            }).setNegativeButton(getResources().getString(R.string.no), (dialog12, which12) -> {
                                            })
                                    ; // Cancel option
                                    // Create the AlertDialog object and show it
                                    dialog1 = builder1.create();
                                    dialog1.show();
                                })
                                .setNeutralButton(android.R.string.cancel, (dialog, id) -> {
                                    // Do nothing
                                });
                    }
                    if (reviewPromptDialog == null) {
                        reviewPromptDialog = reviewPromptDialogBuilder.create();
                    }
                    if (!reviewPromptDialog.isShowing()) {
                        reviewPromptDialog.show();
                    }
                    // On dismiss both are dropped, so the next prompt builds a fresh dialog with
                    // the check box unticked.
                    reviewPromptDialog.setOnDismissListener(dialog -> {
                        reviewPromptDialogBuilder = null;
                        reviewPromptDialog = null;
                    });
                }
            }
        }
    }

    /**
     * Runs on every return to the screen: the rating prompt roll, the purchase query, the drawer
     * refresh, and the receiver registration that onPause undoes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;

        randomPromptRateApp();
        // Picks up purchases made while the screen was away, for example in the shop or the Play
        // Store.
        getPurchases(this);
        setDrawerText();
        refreshNavigationView();
        if (premium) {
            // Replaces authListenerMain with a fresh listener for premium users.
            monitorAuth();
        }
        // Hide Ads, if ads are removed and was visible
        if (bannerAdView != null && (premium || noAds || noAdsSub) && (bannerAdView.getVisibility() == View.VISIBLE)) {
            bannerAdView.setVisibility(View.GONE);
        }
        if (!premium && !adReward && rewardedAd == null) {
            // A rewarded ad is preloaded only while features are still locked and none is ready.
            loadRewardedAd();
        }

        // Register database download receiver
        IntentFilter downloadDB = new IntentFilter("com.galrovel.carmaintenance.ACTION_DATABASE_DOWNLOADED");
        // Registered here and unregistered in onPause, so database downloads refresh the views
        // only while the screen is in front. From API 33 a runtime receiver must declare whether
        // it is exported, and RECEIVER_NOT_EXPORTED keeps other apps from delivering this action.
        downloadDB.setPriority(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(databaseDownloadReceiver,
                    downloadDB, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(databaseDownloadReceiver,
                    downloadDB);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop foreground sync service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // restart marks a deliberate self-restart. Without it, the sync service of a premium
            // signed-in user is told to stop when the activity goes away. Below API 26 nothing is
            // sent.
            if (premium && userId != null) {
                if (!restart) {
                    // Stop service
                    Intent serviceIntent = new Intent(MainActivity.this, SyncController.class);
                    serviceIntent.putExtra("action", "stop_service");
                    ContextCompat.startForegroundService(MainActivity.this, serviceIntent);
                }
            }
        }

        isActive = false;
        // Dialogs still showing are dismissed, so their windows do not outlive the activity.
        if (aboutDialog != null) {
            if (aboutDialog.isShowing()) {
                aboutDialog.dismiss();
            }
        }
        if (editCarDialog != null) {
            if (editCarDialog.isShowing()) {
                editCarDialog.dismiss();
            }
        }
        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
        }
        if (!(mBillingClientMain == null)) {
            // Ends the Play Billing connection that connectToGooglePlayBilling opened.
            mBillingClientMain.endConnection();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume.
        unregisterReceiver(databaseDownloadReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is attached only for premium users once Firebase Auth has been obtained.
        // getUserId refreshes userId from the current user right away instead of waiting for the
        // listener's first call.
        if (premium) {
            if (mAuthMain != null) {
                mAuthMain.addAuthStateListener(authListenerMain);
                getUserId(mAuthMain.getCurrentUser());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (premium) {
            // Detaches the same field that onStart attached, for premium users only.
            if (authListenerMain != null && mAuthMain != null) {
                mAuthMain.removeAuthStateListener(authListenerMain);
            }
        }
    }

    public void refreshNavigationView() {
        // Only refresh when the header views exist
        if ((carImageHeader != null) && (headerView != null)) {
            // Rereads the car row and the fuel state, so changes from other screens or a sync
            // appear in the header.
            getCarData();

            // Background fuel level
            getFuelStateAndLevel();

            // set image to nav drawer header
            if ((imageNameCar != null) && (!imageNameCar.matches(""))) {
                Uri imageUri = null;
                File f;
                // Scoped storage
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // Android 11 or higher
                    f = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/CarMaintenance/Cars/", imageNameCar);
                } else { // below Android 11
                    f = new File(absolutePath + "/CarMaintenance/Cars/", imageNameCar);
                }
                // A name whose file is missing changes nothing, so the header keeps what it showed
                // before.
                if (f.exists()) {
                    imageUri = Uri.fromFile(f);

                    carImageHeader.setImageURI(imageUri);
                    carImageHeader.setAdjustViewBounds(true);
                    carImageHeader.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!whiteTheme) { // dark theme
                            carImageHeader.setForeground(ContextCompat.getDrawable(this, R.drawable.gradient_shape));
                        } else { // white theme
                            carImageHeader.setForeground(ContextCompat.getDrawable(this, R.drawable.gradient_shape_white));
                        }
                    }
                    // Same bookkeeping as the crop handler: a later crop deletes this file, and a
                    // long press may remove it.
                    hadPreviousImage = true;
                    imageAvailable = true;
                    FloatingActionButton addPhotoFab = headerView.findViewById(R.id.fab_add_photo);
                    if (addPhotoFab != null) {
                        addPhotoFab.hide();
                    }
                }
            } else {
                // Use default image
                carImageHeader.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.welcome_logo, null));
                // Without an image name, the placeholder logo returns, the add-photo button shows,
                // and the gradient overlay is removed.
                carImageHeader.setAdjustViewBounds(true);
                carImageHeader.setScaleType(ImageView.ScaleType.FIT_XY);
                FloatingActionButton addPhotoFab = headerView.findViewById(R.id.fab_add_photo);
                if (addPhotoFab != null) {
                    addPhotoFab.show();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    carImageHeader.setForeground(null);
                }
            }

            // set car headlines
            TextView carHeadOne = headerView.findViewById(R.id.nav_drawer_headline_one);
            // Headlines come from the fields as last built by setDrawerText. refreshNavigationView
            // itself does not call setDrawerText.
            carHeadOne.setText(carHeadlineOne);
            TextView carHeadTwo = headerView.findViewById(R.id.nav_drawer_headline_two);
            carHeadTwo.setText(carHeadlineTwo);
            TextView carHeadThree = headerView.findViewById(R.id.nav_drawer_headline_three);
            carHeadThree.setText(carHeadlineThree);

            LinearLayout layoutFuel = headerView.findViewById(R.id.nav_layout_fuel_level);
            // show fuel level
            if (fuelLoggerActive) {
                if (layoutFuel.getVisibility() != View.VISIBLE) {
                    layoutFuel.setVisibility(View.VISIBLE);
                }
                TextView fuelLvlText = headerView.findViewById(R.id.nav_drawer_fuel_level);
                fuelLvlText.setText(getString(R.string.placeholder_percent, String.valueOf(fuel_level)));

                // Here the second row label is set for both engine types: CNG for 2 and LPG for 1.
                if ((engineTypeInt == 1 || engineTypeInt == 2)) {
                    TextView fuelLevelSecondaryText = headerView.findViewById(R.id.nav_drawer_text_fuel_level_second);
                    if (engineTypeInt == 2) { // CNG
                        fuelLevelSecondaryText.setText(getResources().getString(R.string.cng_level_column));
                    } else { // LPG
                        fuelLevelSecondaryText.setText(getResources().getString(R.string.lpg_level_column));
                    }
                    TextView fuelLvlTextSecond = headerView.findViewById(R.id.nav_drawer_fuel_level_secondary);
                    fuelLvlTextSecond.setText(getString(R.string.placeholder_percent, String.valueOf(fuel_level_second)));
                    LinearLayout layoutFuelSecondary = headerView.findViewById(R.id.nav_layout_fuel_level_secondary);
                    if (layoutFuelSecondary.getVisibility() != View.VISIBLE) {
                        layoutFuelSecondary.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With the logger off, both fuel rows are hidden, and the second one only exists
                // in use for two-tank engines.
                if ((engineTypeInt == 1 || engineTypeInt == 2)) {
                    // Second layout always hide
                    LinearLayout layoutFuelSecondary = headerView.findViewById(R.id.nav_layout_fuel_level_secondary);
                    if (layoutFuelSecondary.getVisibility() != View.GONE) {
                        layoutFuelSecondary.setVisibility(View.GONE);
                    }
                }
                if (layoutFuel.getVisibility() != View.GONE) {
                    layoutFuel.setVisibility(View.GONE);
                }
            }

            // Odometer text uses the unit that getCarData last read.
            TextView odometerText = headerView.findViewById(R.id.nav_drawer_odometer);
            if (kilometers) {
                odometerText.setText(getString(R.string.placeholder_kilometers_short, String.valueOf(mileage)));
            } else {
                odometerText.setText(getString(R.string.placeholder_miles_short, String.valueOf(mileage)));
            }
        }
    }

    /**
     * Offered when consent allows ad requests but canShowAds rejects the stored consent strings.
     * It cannot be cancelled, so the user must subscribe, see ads or exit.
     */
    void showAdFreeDialog() {
        if (consentAdFreeDialogBuilder == null) {
            consentAdFreeDialogBuilder = new AlertDialog.Builder(this);
            consentAdFreeDialogBuilder
                    .setTitle(getResources().getString(R.string.dialog_ad_consent_title))
                    .setMessage(getResources().getString(R.string.dialog_ad_consent_message))
                    .setPositiveButton(getResources().getString(R.string.subscribe), (dialog, id) -> {
                        // Dismisses the dialog and drops it and its builder, so a later call
                        // builds them again.
                        if (consentAdFreeDialog.isShowing()) {
                            consentAdFreeDialog.dismiss();
                            consentAdFreeDialog = null;
                            consentAdFreeDialogBuilder = null;
                        }
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        // The shop opens without a tag, so refreshViewsSync has nothing to look up
                        // on screen 6.
                        ft.replace(R.id.content_frame, new FragmentShop());
                        ft.commit();
                        // Disable Drawer
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        if (drawer != null) {
                            // Disable the drawer handler
                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                            // The drawer stays locked closed, so the shop is the only way forward,
                            // and adLock also holds back the rating prompt.
                            adLock = true;
                        }
                        NavigationView navigationView = findViewById(R.id.nav_view);
                        if (navigationView != null) {
                            // Check selected navigation item
                            navigationView.setCheckedItem(R.id.nav_shop);
                        }
                        currentFragmentSelection = 6; // Shop
                        FloatingActionButton addCarFab = findViewById(R.id.fab);
                        if (addCarFab != null) {
                            if (addCarFab.isShown()) {
                                addCarFab.hide();
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.see_ads), (dialog, id) -> {
                        // Reset consent and ask again
                        consentInformation.reset();
                        // checkForConsent runs again after the reset, which shows the consent form
                        // anew.
                        checkForConsent(this);
                    }).setNeutralButton(getResources().getString(R.string.exit), (dialog, id) -> finish()).setCancelable(false);
        }
        // Built once and reused, and shown only when not already on screen.
        if (consentAdFreeDialog == null && consentAdFreeDialogBuilder != null) {
            consentAdFreeDialog = consentAdFreeDialogBuilder.create();
        }
        if (consentAdFreeDialog != null && !consentAdFreeDialog.isShowing()) {
            consentAdFreeDialog.show();
        }
    }

    private void checkForConsent(Context context) {
        // Set tag for under age of consent. false means users are not under age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Stored before the update request, since the status checks below read it straight away.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        // The update runs asynchronously. Its callback either initialises ads directly when
        // consent is not required, or first shows the consent form if needed.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    // The consent information state was updated.
                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                        // No consent required
                        initializeMobileAdsSdk();
                    } else {
                        // Check Layer One consent or ask for Consent
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                this,
                                loadAndShowError -> {
                                    // A failed form is only logged. The canRequestAds check below
                                    // still decides with whatever consent is stored.
                                    if (loadAndShowError != null) {
                                        // Consent gathering failed.
                                        Log.w("FadeMove", String.format("%s: %s",
                                                loadAndShowError.getErrorCode(),
                                                loadAndShowError.getMessage()));
                                    }

                                    if (consentInformation.canRequestAds()) {
                                        // Consent allows ad requests, yet ads load only when
                                        // canShowAds accepts the stored TCF strings. Otherwise the
                                        // ad-free dialog is offered.
                                        if (canShowAds(context)) {
                                            initializeMobileAdsSdk();
                                        } else {
                                            // Ask for ad free solution/deny consent
                                            showAdFreeDialog();
                                        }
                                    }
                                }
                        );
                    }
                },
                requestConsentError -> {
                    // Consent information can't be updated.
                    Log.w("FadeMove", String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });
        // This runs at once with the stored status, before the update callback, so a returning
        // user with earlier consent gets ads without waiting. The AtomicBoolean in
        // initializeMobileAdsSdk keeps the later callback from initialising a second time.
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            // No consent required
            initializeMobileAdsSdk();
        } else {
            // Use the consent information already stored
            if (consentInformation.canRequestAds()) {
                if (canShowAds(context)) {
                    initializeMobileAdsSdk();
                } else {
                    // Ask for ad free solution/deny consent
                    showAdFreeDialog();
                }
            }
        }
    }

    private void initializeMobileAdsSdk() {
        // Initialize only once
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            // Every later call returns here, so ads load at most once per instance.
            return;
        }
        MobileAds.initialize(this);
        // The SDK is initialised even with an ad-removing purchase, but nothing is loaded then.
        if (!(premium || noAds || noAdsSub)) {
            loadInterstitialAd();
            loadBannerAd();
            loadRewardedAd();
        }
    }
    // Returns true if the stored TCF legitimate interest strings allow vendor 755
    // and the purposes 2, 7, 9 and 10.
    public boolean canShowAds(Context context) {
        // Consent string stored in SharedPreferences with IAB-specified names
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // The stored IAB TCF values are strings of '0' and '1', one character per id counted from
        // 1. A missing key gives an empty string, which fails every check.
        String vendorConsents = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeConsents = prefs.getString("IABTCF_PurposeLegitimateInterests", "");

        // Vendor 755 must be allowed
        boolean hasVendorConsent = hasAttribute(vendorConsents, 755);

        // Check bit in consent string at location (position - 1) for each purpose position.
        List<Integer> purposeConsentList = new ArrayList<>();
        purposeConsentList.add(2);
        purposeConsentList.add(7);
        purposeConsentList.add(9);
        purposeConsentList.add(10);
        // Example: purpose string "0100001011" has '1' at positions 2, 7, 9 and 10, so the result
        // then depends only on the vendor check.
        return hasLegitimateInterestFor(purposeConsentList, purposeConsents, hasVendorConsent);
    }

    // Returns true if the consentString contains a consented attribute at the requiredBit location (1-based)
    private boolean hasAttribute(String input, int requiredBit) {
        // Example: input "0100001011" with requiredBit 7 reads charAt(6), which is '1'. With
        // requiredBit 11, the length of 10 is too short and the result is false.
        if (input == null) {
            return false;
        }
        // A length of less than the required bit means consent has not been given for the requiredBit.
        return input.length() >= requiredBit && input.charAt(requiredBit - 1) == '1';
    }

    // Returns true if the consentString contains consent for all purposes and hasMasterConsent is true.
    // PurposeConsents are checked for the purposes
    private boolean hasLegitimateInterestFor(List<Integer> purposes, String consentString, boolean hasMasterConsent) {
        // Stops at the first purpose not marked '1'. The vendor result counts only when every
        // listed purpose passes.
        for (Integer purpose : purposes) {
            // If any is not consented for, immediately return as false
            if (!hasAttribute(consentString, purpose)) {
                return false;
            }
        }

        // All are consented for; the vendor result decides.
        return hasMasterConsent;
    }

    private void loadRewardedAd() {
        // A new request is built for each load. A failed load leaves rewardedAd null until the
        // next onResume tries again.
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(
                this, getResources().getString(R.string.reward_app_id), adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // null tells onResume and notifyLockedContent that no ad is ready.
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        // Stored first so that notifyLockedContent can show it. The callbacks
                        // below clear it once it is used up.
                        rewardedAd = ad;
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Ad dismissed
                                rewardedAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A failed show drops the ad, so onResume loads a new one.
                                rewardedAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Shown
                            }

                            @Override
                            public void onAdImpression() {
                            }

                            @Override
                            public void onAdClicked() {
                                // Clicked
                            }
                        });
                    }
                });
    }

    /**
     * The ad is shown as soon as it loads. The purchase flags are checked again first, so a
     * purchase recognised during the load prevents the show.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load interstitial ad and show it
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_app_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Kept in the field even when not shown.
                mInterstitialAd = interstitialAd;
                if (!(premium || noAds || noAdsSub)) { // only if ads enabled
                    mInterstitialAd.show(MainActivity.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(AdMobTag, loadAdError.toString());
                // The failure is logged under AdMobTag and the field cleared.
                mInterstitialAd = null;
            }
        });
    }

    private void loadBannerAd() {
        // Initialize banner
        bannerAdView = findViewById(R.id.adBannerView);

        // AdMob
        if (premium || noAds || noAdsSub) {
            // With any ad-removing purchase the banner is only hidden, and no request is made.
            if (bannerAdView.getVisibility() == View.VISIBLE) {
                bannerAdView.setVisibility(View.GONE);
            }
        } else {
            // Show the banner if it is hidden
            if (bannerAdView.getVisibility() == View.GONE || bannerAdView.getVisibility() == View.INVISIBLE) {
                bannerAdView.setVisibility(View.VISIBLE);
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            // A banner is requested only when no purchase removes ads, after it was made visible.
            bannerAdView.loadAd(adRequest);
        }
    }

    /**
     * Each call builds a new client, replacing mBillingClientMain. The purchase listener ignores
     * updates, so the purchase state here comes only from getPurchases, which runs once setup
     * finishes with OK.
     */
    private void connectToGooglePlayBilling(Context context) {
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {};

        mBillingClientMain = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        mBillingClientMain.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Only an OK setup triggers the query. Other codes leave the flags as
                // checkPurchases read them.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) getPurchases(context);
            }

            @Override
            public void onBillingServiceDisconnected() {
                try {
                    // On disconnect, the old client is ended if still connected or connecting, and
                    // a fresh one is built and connected.
                    endGoogleBillingConnection();
                    connectToGooglePlayBilling(context);
                }
                catch(Exception e) { e.printStackTrace(); }
            }
        });
    }

    void endGoogleBillingConnection() {
        // endConnection is called only on a client that is connected or connecting.
        if (mBillingClientMain != null && (mBillingClientMain.getConnectionState() == BillingClient.ConnectionState.CONNECTED ||
                mBillingClientMain.getConnectionState() == BillingClient.ConnectionState.CONNECTING))
            mBillingClientMain.endConnection();
    }

    /**
     * Syncs the purchase flags with Play Billing in two independent asynchronous queries, one for
     * subscriptions and one for one-time products. Each query both raises and clears its flags and
     * writes them to the purchases table.
     */
    public void getPurchases(Context context) {
        if (mBillingClientMain != null) {
            // Queries run only on a client that is connected and ready. A disconnected or closed
            // client is reconnected instead, and its setup callback calls this method again. While
            // the client is still connecting nothing happens here, since that setup callback will
            // query.
            if (mBillingClientMain.getConnectionState() == BillingClient.ConnectionState.CONNECTED && mBillingClientMain.isReady()) {
                QueryPurchasesParams queryPurchasesSubs =
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build();
                mBillingClientMain.queryPurchasesAsync(queryPurchasesSubs, (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // An OK response with an empty list means no active subscriptions, which
                        // updatePurchaseDatabaseEmptyListSubs handles. A non-OK response changes
                        // nothing.
                        if (purchases.size() > 0) {
                            DataHandler db = new DataHandler(context);
                            boolean premFound = false, remFound = false;

                            for (Purchase purchase : purchases) {
                                // Only PURCHASED entries count. A pending purchase neither grants
                                // nor keeps a flag.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    List<String> skus = purchase.getProducts();
                                    if (skus.size() > 0) {
                                        for (String sku : skus) {
                                            // Any of the three premium terms grants premium. The
                                            // row is written for every match, even when the flag
                                            // is already set.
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

                                                // The row is written only when the flag changes.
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

                            // No premium product among the subscriptions while the flag is on
                            // means the subscription ended, so the flag and the row drop to 0.
                            if (!premFound && premium) {
                                db.open();
                                db.updatePremium(0);
                                db.close();
                                premium = false;

                                // A signed-in user loses sync: the service is told to stop, then
                                // the Facebook session and the Firebase session are closed.
                                if (userId != null) {
                                    // premium subscription canceled while logged in
                                    Intent intentBackupSync = new Intent(this, SyncController.class);
                                    intentBackupSync.putExtra("action", "stop_service");
                                    ContextCompat.startForegroundService(this, intentBackupSync);

                                    // sign out user
                                    if (mAuthMain != null) {
                                        // clear Facebook login session
                                        LoginManager.getInstance().logOut();

                                        // sign out
                                        mAuthMain.signOut();

                                        // userId is cleared only once Firebase reports no current
                                        // user, which the rest of the class reads as signed out.
                                        if (mAuthMain.getCurrentUser() == null)
                                            userId = null;
                                    }
                                }
                            }
                            // The no-ads subscription is cleared the same way, independently of
                            // premium.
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
                // One-time products are checked separately. Only remove_ads matters here, and it
                // drives noAds, not noAdsSub.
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
                                                // Written only on change, like the subscription
                                                // flag.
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

                            // A query that no longer returns remove_ads as PURCHASED clears the
                            // one-time no-ads flag.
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
     * Called when the subscription query returned an empty list. It clears premium and the no-ads
     * subscription, with the same sign-out and sync stop as the main query.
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
     * Called when the one-time query returned an empty list. It clears only the one-time no-ads
     * flag.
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
     * Cancels through an equal PendingIntent: the same request code 200000 and the same
     * AlertReceiver component. PendingIntent matching ignores extras, so this matches the intent
     * armed with the updateReminder extra.
     */
    public void stopNotificationUpdateReminder() {
        Intent intentRem = new Intent(this, AlertReceiver.class);
        PendingIntent pendingRem;
        // FLAG_IMMUTABLE exists only from API 23, hence the branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingRem = PendingIntent.getBroadcast(this, 200000, intentRem, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            pendingRem = PendingIntent.getBroadcast(this, 200000, intentRem, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am =(AlarmManager) getSystemService(ALARM_SERVICE);
        // AlarmManager may be null, and then there is nothing to cancel.
        if (am != null) am.cancel(pendingRem);
    }

    /**
     * interval sets only the first firing, so TimeUnit.DAYS.toMillis(7) puts it one week from now.
     * Repeats then come every 604800000 ms (7 × 24 × 3600 × 1000) whatever interval was passed.
     * Arming with an equal PendingIntent replaces an earlier alarm.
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
                // RTC_WAKEUP wakes the device at the wall-clock time. Repeating alarms may be
                // delivered inexactly on newer versions.
                am.setRepeating(AlarmManager.RTC_WAKEUP, nextTimeToSend, 604800000L, pendingIntent);
            }
            else {
                pendingIntent = PendingIntent.getBroadcast(context, 200000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am.setRepeating(AlarmManager.RTC_WAKEUP, nextTimeToSend, 604800000L, pendingIntent);
            }
        }
    }

    /**
     * Returns ts_auto_state from the last settings row, or 0 when there is no row or the read
     * fails.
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
        // Only MEDIA_MOUNTED counts. A read-only or missing volume blocks the photo actions.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_FRAGMENT, currentFragmentSelection);
        outState.putInt(STATE_TAB, currentServicesTabSelection);
        // Always true, so any instance built from saved state counts as rotated.
        outState.putBoolean(STATE_ROTATION, true);
        outState.putBoolean(STATE_ADS, noAds);
        outState.putBoolean(STATE_PREMIUM, premium);
        // The camera and crop results may come back to a recreated activity.
        outState.putSerializable(STATE_IMAGE_FILE, imageFileCar);
        outState.putParcelable(STATE_CROP_URI, tempCropUriCar);

        // The superclass runs last, after the custom keys are added.
        super.onSaveInstanceState(outState);
    }

    // create request method for permissions
    private void requestPermissionCamera() {
        // Below API 23, and when the permission is already granted, this does nothing. A grant
        // through the launcher continues to callCamera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppUtilities appUtilities = new AppUtilities();
            if (!appUtilities.checkPermissionCamera(MainActivity.this)) {
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
            }
        }
    }

    // select picture (car) from gallery
    public void getPictureFromGallery() {
        // Cleared first, so a cancelled pick finds no URI and skips the temporary picture cleanup.
        picUriCar = null;

        try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");

            // The result goes to onActivityPickPicture. With no app for ACTION_GET_CONTENT a toast
            // appears instead.
            onActivityPickPicture.launch(i);
        }
        // if there is no gallery app
        catch (ActivityNotFoundException anf) {
            Toast.makeText(MainActivity.this, getResources().
                    getString(R.string.text_error_no_gallery_app), Toast.LENGTH_SHORT).show();
        }
    }

    public void callCamera() {
        // Both are cleared, so a failed folder setup below leaves nothing from an earlier capture.
        picUriCar = null;
        imageFileCar = null;

        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        File carImageFolder;

        // On API 30 and above the folder sits in the app's pictures directory. Below that it sits
        // under the storage root, like absolutePath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            carImageFolder = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/CarMaintenance/Cars");
        else
            carImageFolder = new File(extStorageDirectory + "/CarMaintenance/Cars");

        // A newly created folder also gets the .nomedia file. If mkdirs fails, imageFileCar stays
        // null and no camera starts.
        if (!carImageFolder.exists()) {
            // create the app directories to store car images and nomedia file
            if(carImageFolder.mkdirs()) {
                Log.i("madeDirs", "Created app directories for car images");

                imageFileCar = new File(carImageFolder + "/temp.jpg");
                createNoMediaFile();
            }
            else Log.i("mkdirsFail", "Could not make dirs for car images");
        }
        else {
            imageFileCar = new File(carImageFolder + "/temp.jpg");
            // An old temp.jpg is removed first, so the camera writes a new file.
            if (imageFileCar.exists()) {
                if (imageFileCar.delete()) Log.d("Image Deleted", "Temporary image was deleted, because it already existed!");
            }
        }

        if (imageFileCar != null) {
            try {
                // create action element using intent & specify action we want performed, (take a picture)
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Asks the camera app to write to EXTRA_OUTPUT instead of returning the image
                // data.
                intent.putExtra("return-data", false);

                // API 24+ needs a content uri from the FileProvider
                Uri cameraUri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) cameraUri = Uri.fromFile(imageFileCar);
                else {
                    cameraUri = FileProvider.getUriForFile(
                            MainActivity.this,
                            "com.galrovel.carmaintenance.provider",
                            imageFileCar);
                    // The grant lets the camera app use the content URI. Below API 24 a file URI
                    // is passed and needs no grant.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

                // The capture result handler rebuilds the URI from imageFileCar, which is why that
                // field is saved in state.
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
     * Creates .nomedia in the CarMaintenance folder, the parent of Cars, which keeps the media
     * scanner from indexing the pictures there.
     */
    public void createNoMediaFile() {
        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        File nomediaFile;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            nomediaFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/CarMaintenance", ".nomedia");
        else
            nomediaFile = new File(extStorageDirectory + "/CarMaintenance", ".nomedia");

        // Created once. An existing file or a failed creation is only logged.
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
     * Returns true when the car form passes. Only the first failing field, in the order
     * manufacturer, model, year, mileage, volume, horsepower, gets a Snackbar on the view.
     */
    public static boolean dataValid(View view, String manufact, String model, String engine_vol, int year, int mileage, int horsepower_input, int extraHorsepowerInt, int chipInt) {
        int currentYear;

        Calendar calendar = Calendar.getInstance();
        // The upper year bound follows the device clock.
        currentYear = calendar.get(Calendar.YEAR);

        boolean manufacturer_needed = false, model_needed = false, year_needed = false;
        boolean mileage_needed = false, engine_volume_needed = false, horsepower_needed = false;

        // manufacturer is needed
        if (manufact == null || manufact.length() <= 0) manufacturer_needed = true;

        // model is needed
        if (model == null || model.length() <= 0) model_needed = true;

        // year needs a valid range, 0 means no year
        if (year != 0) {
            // 0 means no year and passes. Any other year must lie between 1900 and the current
            // year.
            if (year < 1900 || year > currentYear) year_needed = true;
        }

        //Mileage needs a valid range
        if (mileage <= 0) mileage_needed = true;

        // engine volume needs a valid range
        if (engine_vol != null) {
            if (engine_vol.length() > 0) {
                // Exactly one digit, a dot and one digit: "1.6" passes, while "2", "1.60" and
                // "10.0" fail. An empty volume is allowed.
                if (!engine_vol.matches("^[0-9][.][0-9]$")) engine_volume_needed = true;
            }
        }

        // horsepower needs one of the following criteria: normal hp, normal hp with extra hp, normal hp with chip, normal hp with extra hp and chip
        if (extraHorsepowerInt > 0 || chipInt > 0) {
            // With extra horsepower or a chip, base horsepower above 10 is required. Without them,
            // 0 is allowed, but 1 to 10 fail. So 10 always fails and 11 always passes.
            if (horsepower_input <= 10) horsepower_needed = true;
        }
        else {
            if (horsepower_input != 0 && horsepower_input <= 10) horsepower_needed = true;
        }

        // The branches are exclusive, so one message at most is shown per call.
        if ( manufacturer_needed ) {
            Snackbar.make(view, view.getResources().getString(R.string.snackbar_invalid_manufacturer), Snackbar.LENGTH_LONG).show();
        }
        else if ( model_needed ) {
            Snackbar.make(view, view.getResources().getString(R.string.snackbar_invalid_model), Snackbar.LENGTH_LONG).show();
        }
        else if ( year_needed ) {
            Snackbar.make(view, view.getResources().getString(R.string.snackbar_invalid_year), Snackbar.LENGTH_LONG).show();
        }
        else if ( mileage_needed ) {
            Snackbar.make(view, view.getResources().getString(R.string.snackbar_invalid_mileage), Snackbar.LENGTH_LONG).show();
        }
        else if ( engine_volume_needed ) {
            Snackbar.make(view, view.getResources().getString(R.string.snackbar_invalid_volume), Snackbar.LENGTH_LONG).show();
        }
        else if ( horsepower_needed ) {
            // horsepower is needed
            Snackbar.make(view, view.getResources().getString(R.string.snackbar_invalid_horsepower), Snackbar.LENGTH_LONG).show();
        }
        else return true;

        // Reached only after a failing check has shown its message.
        return false;
    }

    /**
     * Builds the three headlines from the car fields. Line one joins make, model, and generation
     * and year when present. Line two joins volume, turbo, engine type, code and modification,
     * with the engine type before the code when there is a turbo and after it otherwise. Type 1
     * uses R.string.turbo, and higher types use turbo_types[n - 1]. Example: volume 1.5, no turbo,
     * code K9K, modification dCi gives "1.5L K9K <engine> dCi".
     */
    public void setDrawerText() {
        // check if we have beyond just manufacturer and model
        if (generation != null) {
            // Example: Make, Model, generation II, year 2015 gives "Make Model II 2015". Year 0 is
            // left out.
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
            // Line three needs horsepower above 0, otherwise it is empty. Example: 150 with extra
            // 20 and chip 30 gives "150 hp + 20 hp + 30 hp" followed by the chip label.
            if (extraHorsepowerInt != 0) {
                // The extra and chip strings are rebuilt here from their int fields, overwriting
                // what getCarData left.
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
                // With only a chip, the extra part is left out.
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
     * Reads the fuel logger state for currentCar, so currentCar must be set first. fuelLoggerActive
     * follows that car's state, and only a state of 1 loads both levels. Any other state leaves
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
                            // With several rows, the last one read decides the state.
                            fuelLoggerState = c.getInt(c.getColumnIndexOrThrow("fuel_logger_state"));
                        } while (c.moveToNext());
                    }
                    c.close();
                }
            }

            // Assigned on every call, so a car without the logger turns the header fuel rows off.
            fuelLoggerActive = fuelLoggerState == 1;
            if (fuelLoggerActive) {

                Cursor c1 = db.getFuelLevelByCar(currentCar);
                if (c1 != null) {
                    if (c1.getCount() != 0) {
                        if (c1.moveToFirst()) {
                            do {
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

    /**
     * Copies the current car's row into the fields. With several rows the last one wins, and with
     * none the fields keep earlier values.
     */
    public void getCarData() {
        DataHandler mDbHandler = new DataHandler(this);
        try {
            mDbHandler.open();
            Cursor mCursor = mDbHandler.getCarData(currentCar);
            if (mCursor != null && mCursor.getCount() != 0) {
                if (mCursor.moveToFirst()) {
                    do {
                        manufacture = mCursor.getString(
                                mCursor.getColumnIndexOrThrow("manufacturer"));
                        model = mCursor.getString(
                                mCursor.getColumnIndexOrThrow("model"));
                        generation = mCursor.getString(
                                mCursor.getColumnIndexOrThrow("generation"));
                        year = mCursor.getInt(
                                mCursor.getColumnIndexOrThrow("year"));
                        volume = mCursor.getString(
                                mCursor.getColumnIndexOrThrow("volume"));
                        code = mCursor.getString(
                                mCursor.getColumnIndexOrThrow("code"));
                        engineTypeInt = mCursor.getInt(
                                mCursor.getColumnIndexOrThrow("engine_type"));
                        String[] engineArray = getResources().getStringArray(R.array.engine_types);
                        // engine_type indexes R.array.engine_types directly, the same position the
                        // edit dialog saves.
                        engineType = engineArray[engineTypeInt];
                        turboTypeInt = mCursor.getInt(
                                mCursor.getColumnIndexOrThrow("turbo_type"));
                        modification = mCursor.getString(
                                mCursor.getColumnIndexOrThrow("modification"));
                        horsepowerInt = mCursor.getInt(
                                mCursor.getColumnIndexOrThrow("horsepower"));
                        extraHorsepowerInt = mCursor.getInt(
                                mCursor.getColumnIndexOrThrow("extra_power"));
                        chipInt = mCursor.getInt(
                                mCursor.getColumnIndexOrThrow("chip"));
                        // horsepower is always the text of horsepowerInt, so a missing value
                        // becomes "0".
                        horsepower = String.valueOf(horsepowerInt);
                        imageNameCar = mCursor.getString(
                                mCursor.getColumnIndexOrThrow("img_name"));
                        mileage = mCursor.getInt(
                                mCursor.getColumnIndexOrThrow("mileage"));
                        comment = mCursor.getString(
                                mCursor.getColumnIndexOrThrow("comment"));
                    } while (mCursor.moveToNext());
                }
                mCursor.close();
            }
            Cursor mCursorSettings = mDbHandler.getSettingMeasuringUnits();
            if (mCursorSettings != null && mCursorSettings.getCount() != 0) {
                if (mCursorSettings.moveToFirst()) {
                    do {
                        int tsMeasuringUnit =
                                mCursorSettings.getInt(mCursorSettings.getColumnIndexOrThrow(
                                        "ts_measuring_unit"));
                        // Only value 1 switches to miles. Other values leave kilometers as it was.
                        if (tsMeasuringUnit == 1)
                            kilometers = false;
                    } while (mCursorSettings.moveToNext());
                }
                mCursorSettings.close();
            }
            mDbHandler.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void doubleTapToExit() {
        // The second press inside 2000 ms finishes the activity.
        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();

            // The Handler posts to this thread's looper and clears the flag after 2000 ms.
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Picking the screen that is already shown does nothing, thanks to the
        // currentFragmentSelection checks. Returning false keeps the drawer open and the item
        // unchecked.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FloatingActionButton fab = findViewById(R.id.fab);
        TabLayout tabLayoutServices = findViewById(R.id.tabLayoutServices);
        // Tab colours are themed here on every selection, since the services item may show the
        // bar.
        if (whiteTheme) {
            ColorStateList tabColors = ContextCompat.getColorStateList(this, R.color.colorComboOne);
            tabLayoutServices.setTabTextColors(tabColors);
        } else {
            tabLayoutServices.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorTextDefault));
        }

        if (id == R.id.nav_details) {
            if (currentFragmentSelection != 1) {
                fragmentManager.beginTransaction().replace(R.id.content_frame, new FragmentDetails(), "fragment_details").commit();
                // The details screen wants the edit icon. When the add icon is on, changeFabImage
                // swaps it back and shows the button.
                if (fabImageAdd)
                    changeFabImage(fab, false, true);
                else if (!fab.isShown())
                    fab.show();

                if (tabLayoutServices.getVisibility() == View.VISIBLE)
                    tabLayoutServices.setVisibility(View.GONE);

                currentFragmentSelection = 1;
            }
        } else if (id == R.id.nav_service) {
            if (currentFragmentSelection != 2) {
                // Services need the add icon and a visible button.
                if (!fabImageAdd)
                    changeFabImage(fab, true, true);
                else if (!fab.isShown())
                    fab.show();

                fragmentManager.beginTransaction().replace(R.id.content_frame, new FragmentServices(), "fragment_services").commit();
                tabLayoutServices.setVisibility(View.VISIBLE);

                currentFragmentSelection = 2;
            }
        } else if (id == R.id.nav_parts) {
            if (currentFragmentSelection != 3) {
                fragmentManager.beginTransaction().replace(R.id.content_frame, new FragmentParts(), "fragment_parts").commit();
                if (tabLayoutServices.getVisibility() == View.VISIBLE)
                    tabLayoutServices.setVisibility(View.GONE);

                // The parts screen starts with the button hidden. Only its icon is set to add.
                if (!fabImageAdd)
                    changeFabImage(fab, true, false);

                else if (fab.isShown())
                    fab.hide();

                currentFragmentSelection = 3;
            }
        } else if (id == R.id.nav_reminders) {
            if (currentFragmentSelection != 4) {
                fragmentManager.beginTransaction().replace(R.id.content_frame, new FragmentReminders(), "fragment_reminders").commit();
                if (tabLayoutServices.getVisibility() == View.VISIBLE)
                    tabLayoutServices.setVisibility(View.GONE);

                // Reminders use the add icon with the button visible.
                if (!fabImageAdd)
                    changeFabImage(fab, true, true);

                else if (!fab.isShown())
                    fab.show();

                currentFragmentSelection = 4;

            }
        } else if (id == R.id.nav_fuel) {
            if (currentFragmentSelection != 7) {
                // The fuel and workshop screens have no button action, so it is hidden.
                if (fab.isShown())
                    fab.hide();
                fragmentManager.beginTransaction().replace(R.id.content_frame, new FragmentFuel(), "fragment_fuel").commit();
                if (tabLayoutServices.getVisibility() == View.VISIBLE)
                    tabLayoutServices.setVisibility(View.GONE);


                currentFragmentSelection = 7;
            }
        } else if (id == R.id.nav_call_workshop) {
            // Calling, locating and navigating to the workshop launch other apps. The screen and
            // selection stay as they are.
            callWorkshop(this);

        } else if (id == R.id.nav_workshop_location) {
            viewLocationWorkshop(this);
        } else if (id == R.id.nav_workshop_navigate) {
            getDirectionsWorkshop(this);
        } else if (id == R.id.nav_workshop_details) {
            if (currentFragmentSelection != 8) {
                if (fab.isShown())
                    fab.hide();
                fragmentManager.beginTransaction().replace(R.id.content_frame, new FragmentWorkshop(), "fragment_workshop").commit();
                if (tabLayoutServices.getVisibility() == View.VISIBLE)
                    tabLayoutServices.setVisibility(View.GONE);


                currentFragmentSelection = 8;
            }
        } else if (id == R.id.nav_add_car) {
            if (premium || adReward) {
                // Adding a car needs premium or a rewarded ad. The welcome flow then runs in add
                // mode.
                startWelcomeActivity(true);
            } else {
                notifyLockedContent(true);
                // Returning false keeps the drawer open behind the locked dialog.
                return false;
            }
        } else if (id == R.id.nav_select_car) {
            if (premium || adReward) {
                // Switching cars has the same gate, but here the drawer still closes behind the
                // locked dialog.
                selectCar();
            } else {
                notifyLockedContent(true);
            }
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_backup) {
            if (premium || adReward) {
                // From API 30 backups live in the app's own directory, so no permission is asked.
                // Below that both storage permissions are needed, and a missing one starts the
                // explained request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    manageBackup();
                } else {
                    AppUtilities appUtilities = new AppUtilities();
                    boolean permissionExternal = appUtilities.checkPermissionExternal(this);
                    boolean permissionWriteExternal = appUtilities.checkPermissionWriteExternal(this);
                    if (permissionExternal && permissionWriteExternal) {
                        manageBackup();
                    } else {
                        requestPermissionsExternal(true, true);
                    }
                }
            } else {
                notifyLockedContent(true);
                return false;
            }
        } else if (id == R.id.nav_cloud_sync) {
            // Cloud sync needs premium and a connection. The locked dialog here offers no rewarded
            // ad.
            if (premium) {
                if (connectedToTheInternet()) {
                    if (currentFragmentSelection != 5) {
                        if (currentFragmentSelection == 2)
                            tabLayoutServices.setVisibility(View.GONE);
                        if (fab.isShown())
                            fab.hide();
                        fragmentManager.beginTransaction().replace(R.id.content_frame, new FragmentSync(), "fragment_sync").commit();
                        currentFragmentSelection = 5;
                    }
                } else {
                    showNoConnectionDialog();
                    return false;
                }

            } else {
                notifyLockedContent(false);
                return false;
            }
        } else if (id == R.id.nav_shop) {
            // The shop needs a connection but no purchase.
            if (connectedToTheInternet()) {
                if (currentFragmentSelection != 6) {
                    if (currentFragmentSelection == 2)
                        tabLayoutServices.setVisibility(View.GONE);
                    if (fab.isShown())
                        fab.hide();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, new FragmentShop(), "fragment_shop").commit();
                    currentFragmentSelection = 6;
                }
            } else {
                showNoConnectionDialog();
                return false;
            }
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Reached only for handled items that return true, which also marks the item as checked.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * When the button is visible, it is hidden first and the icon swapped 500 ms later, so the
     * hide animation finishes before the new icon appears. fabImageAdd changes only at the swap.
     * show decides whether the button comes back.
     */
    void changeFabImage(FloatingActionButton fab, boolean add, boolean show) {
        if (fab.isShown()) {
            fab.hide();
            new Handler().postDelayed(() -> {
                if (add) {
                    fab.setImageResource(R.drawable.ic_action_add);
                    fabImageAdd = true;
                } else {
                    fab.setImageResource(R.drawable.ic_action_edit);
                    fabImageAdd = false;
                }
                if (show)
                    fab.show();

            }, 500);
        } else {
            // A hidden button gets its new icon at once.
            if (add) {
                fab.setImageResource(R.drawable.ic_action_add);
                fabImageAdd = true;
            } else {
                fab.setImageResource(R.drawable.ic_action_edit);
                fabImageAdd = false;
            }
            if (show)
                fab.show();
        }
    }

    public void showNoConnectionDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(R.string.no_conntection)
                .setMessage(R.string.no_connection_text)
                .setPositiveButton(getResources().getString(android.R.string.ok), (arg0, arg1) -> {

                });
        AlertDialog alert = builder1.create();
        alert.show();
    }


    public void startWelcomeActivity(boolean purchased) {
        Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
        // purchased marks the add-car flow. The userId goes along only when a user is signed in.
        if (purchased) {
            intent.putExtra("addCar", true);
            if (userId != null)
                intent.putExtra("userId", userId);

        }
        startActivity(intent);
    }

    public void notifyLockedContent(boolean withWatchAd) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        // withWatchAd adds a button that shows the rewarded ad. Without a loaded ad a toast asks
        // to try later.
        if (withWatchAd) {
            builder1.setTitle(R.string.locked)
                    .setMessage(getResources().getString(R.string.locked_text_reward_ad))
                    .setPositiveButton(getResources().getString(android.R.string.ok), (arg0, arg1) -> {
                        // do nothing
                    })
                    .setNegativeButton(getResources().getString(R.string.watch_ad), (arg0, arg1) -> {
                        if (rewardedAd != null) {
                            rewardedAd.show(MainActivity.this, rewardItem -> {
                                // adReward is static, so one rewarded view unlocks the gated
                                // features for the rest of the process.
                                adReward = true;
                                Toast.makeText(this, getResources().getString(R.string.toast_ad_reward_received), Toast.LENGTH_LONG).show();

                            });
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.error_ad_fail_try_later), Toast.LENGTH_LONG).show();
                        }
                    });

        } else {
            builder1.setTitle(R.string.locked)
                    .setMessage(getResources().getString(R.string.locked_text))
                    .setPositiveButton(getResources().getString(android.R.string.ok), (arg0, arg1) -> {

                    });
        }
        AlertDialog alert = builder1.create();
        alert.show();
    }

    private void manageBackup() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        // Backup options by position: 0 checks for a backup and offers import or delete, 1 creates
        // one, 2 imports, 3 shows the folder path.
        builder1.setTitle(R.string.action_backup).setItems(R.array.backup_options, (dialog, which) -> {
            switch (which) {
                case 0:
                    // An existing backup offers import behind a second confirmation, or deletion.
                    // Without one, the user is offered to create it.
                    if (backupExists()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getResources().getString(R.string.result))
                                .setMessage(getResources().getString(R.string.backup_exists))
                                .setPositiveButton(getResources().getString(android.R.string.ok), (dia, arg1) -> {
                                    AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
                                    builder3.setTitle(getResources().getString(R.string.are_you_sure))
                                            .setMessage(getResources().getString(R.string.backup_overwrite_import))
                                            .setPositiveButton(android.R.string.ok, (dialog2, which2) -> importBackup())
                                            .setNegativeButton(android.R.string.cancel, (dialog2, which2) -> {

                                            });
                                    AlertDialog alertDialog3 = builder3.create();
                                    alertDialog3.show();
                                })
                                .setNegativeButton(getResources().getString(R.string.delete), (dialog1, which1) -> {
                                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                                    builder2.setTitle(getResources().getString(R.string.are_you_sure))
                                            .setMessage(getResources().getString(R.string.backup_prompt_delete))
                                            .setPositiveButton(getResources().getString(android.R.string.yes), (dialog12, which12) -> {
                                                // Deletes the whole backup folder, database copy and
                                                // image zip together.
                                                deleteBackupFolder();
                                                Toast.makeText(this, getResources().getString(R.string.backup_deleted), Toast.LENGTH_SHORT).show();
                                            })
                                            .setNegativeButton(getResources().getString(android.R.string.cancel), (dialog12, which12) -> {

                                            });

                                    AlertDialog alertDialog2 = builder2.create();
                                    alertDialog2.show();
                                })
                                .setNeutralButton(getResources().getString(android.R.string.cancel), (dialog1, which1) -> {
                                    // do nothing
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getResources().getString(R.string.result))
                                .setMessage(getResources().getString(R.string.backup_does_not_exist_create_now))
                                .setPositiveButton(getResources().getString(android.R.string.yes), (dialog1, which1) -> exportBackup())
                                .setNegativeButton(getResources().getString(android.R.string.no), (dialog1, which1) -> {

                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    break;
                case 1:
                    // Creates the backup right away when none exists. Otherwise the old folder is
                    // deleted first, after confirmation.
                    if (!backupExists()) {
                        exportBackup();
                    } else {
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                        builder2.setMessage(getString(R.string.backup_exists_overwrite))
                                .setPositiveButton(getString(android.R.string.yes), (dialog13, which13) -> {
                                    deleteBackupFolder();
                                    exportBackup();
                                })
                                .setNegativeButton(getString(android.R.string.cancel), (dialog13, which13) -> Toast.makeText(this, getResources().getString(R.string.action_was_cancelled), Toast.LENGTH_SHORT).show());
                        AlertDialog alertDialog2 = builder2.create();
                        alertDialog2.show();
                    }
                    break;
                case 2:
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
                    // Import always asks first, since it overwrites the current database.
                    builder3.setTitle(getResources().getString(R.string.are_you_sure))
                            .setMessage(getResources().getString(R.string.backup_overwrite_import))
                            .setPositiveButton(android.R.string.yes, (dialog15, which15) -> importBackup())
                            .setNegativeButton(android.R.string.cancel, (dialog14, which14) -> {

                            });
                    AlertDialog alertDialog3 = builder3.create();
                    alertDialog3.show();
                    break;
                case 3:
                    String path = "";
                    // The path mirrors the folder that saveDatabaseToSD writes to.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator + ".cmbackupdir";
                    else
                        path = Environment.getExternalStorageDirectory().getPath() + File.separator + ".cmbackupdir";

                    AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
                    builder4.setTitle(getResources().getString(R.string.database_location))
                            .setMessage(getResources().getString(R.string.text_database_location) + path + getResources().getString(R.string.text_database_location_second))
                            .setPositiveButton(android.R.string.yes, (dialog16, which16) -> {

                            });
                    AlertDialog alertDialog4 = builder4.create();
                    alertDialog4.show();
                    break;
            }

        });
        AlertDialog alert = builder1.create();
        alert.show();

    }

    public boolean saveDatabaseToSD() {
        // Copies the live database file into .cmbackupdir/CarMaintenanceDb. It returns false when
        // the database file is missing or the copy fails.
        String DB_PATH = getDatabasePath("CarMaintenanceDb").getPath();
        File f = new File(DB_PATH);
        Log.d("testing", " testing db path " + DB_PATH);
        Log.d("testing", " testing db exist " + f.exists());
        if (f.exists()) {
            OutputStream newDb = null;
            InputStream oldDb = null;
            try {
                String backupDirectoryPath = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    backupDirectoryPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator + ".cmbackupdir";
                else
                    backupDirectoryPath = Environment.getExternalStorageDirectory().getPath() + File.separator + ".cmbackupdir";
                File directory = new File(backupDirectoryPath);
                // mkdir creates one level only, so the parent directory must already exist. A
                // failure is only logged, and the FileOutputStream below then fails and returns
                // false.
                if (!directory.exists()) {
                    if (directory.mkdir()) {
                        Log.d("tag", "Directory created!");
                    } else {
                        Log.d("tag", "Directory not created!");
                    }
                } else {
                    if (!directory.isDirectory()) {
                        if (directory.mkdir()) {
                            Log.d("tag", "Directory created!");
                        } else {
                            Log.d("tag", "Directory not created!");
                        }
                    }
                }

                newDb = new FileOutputStream(directory.getAbsolutePath() + "/" + "CarMaintenanceDb");
                oldDb = new FileInputStream(DB_PATH);
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks. read blocks until at least one byte is available, or
                // returns -1 at the end, so > 0 ends the loop exactly at end of file.
                while ((length = oldDb.read(buffer)) > 0) {
                    newDb.write(buffer, 0, length);
                }
                newDb.flush();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Both streams are closed whichever way the try ends.
                try {
                    if (newDb != null) newDb.close();
                    if (oldDb != null) oldDb.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return false;
    }

    public void exportBackup() {
        // The database copy comes first. Then the CarMaintenance folder with its images is zipped
        // to CarMaintenance.zip in the same backup folder.
        if (saveDatabaseToSD()) {
            String backupPath = "", sourcePath = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                backupPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator + ".cmbackupdir" + File.separator + "CarMaintenance.zip";
                sourcePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator + "CarMaintenance";
            } else {
                backupPath = Environment.getExternalStorageDirectory().getPath() + File.separator + ".cmbackupdir" + File.separator + "CarMaintenance.zip";
                sourcePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "CarMaintenance";
            }
            if (zipFileAtPath(sourcePath, backupPath))
                Toast.makeText(this, getResources().getString(R.string.backup_successful), Toast.LENGTH_SHORT).show();
            else {
                // A failed zip removes only the partial zip. The database copy stays.
                Toast.makeText(this, getResources().getString(R.string.backup_files_failed), Toast.LENGTH_SHORT).show();
                File fdelete = new File(backupPath);
                if (fdelete.exists())
                    fdelete.delete();
            }
        } else {
            // A failed database copy removes the whole backup folder.
            deleteBackupFolder();
            Toast.makeText(this, getResources().getString(R.string.backup_failed), Toast.LENGTH_SHORT).show();
        }

    }

    public void importBackup() {
        //In case reminders were set cancel them
        stopRemindersFromPrevDb();

        // Order matters: the alarms of the current database's reminders were cancelled first,
        // while their ids were still readable. After the copy, setRemindersFromDb arms the
        // reminders of the imported database.
        if (importDatabase()) {
            //Importing reminders from DB if those already set keep them! TODO Maybe improve this
            setRemindersFromDb();

            //Create new intent for main activity so app will restart
            Intent i = new Intent(this, MainActivity.class);
            // The restart intent clears the task, so every screen reopens on the imported data.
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
                // The images unpack into the parent of CarMaintenance, since the zip entries start
                // with that folder's name.
                toPath = Environment.getExternalStorageDirectory().getPath() + File.separator;

                zipPath = Environment.getExternalStorageDirectory().getPath() + File.separator +
                        ".cmbackupdir" + File.separator + "CarMaintenance.zip";
            }
            File zipFile = new File(zipPath);
            // Without a zip the database is still imported, and no image message is shown.
            if (zipFile.exists()) {
                success = unpackZipFile(zipPath, toPath);
                if (success) {
                    Toast.makeText(this, getResources().getString(
                            R.string.backup_import_success), Toast.LENGTH_LONG).show();
                } else {
                    // A failed unpack still counts as an import, only without images.
                    Toast.makeText(this, getResources().getString(
                            R.string.backup_import_success_no_images), Toast.LENGTH_LONG).show();
                }
            }
            // A signed-in premium user uploads the whole imported database to sync.
            if (premium && userId != null) {
                // Starting syncing process
                Intent intentBackgroundSync = new Intent(this, SyncController.class);
                intentBackgroundSync.putExtra("action",
                        "upload_entire_database");
                intentBackgroundSync.putExtra("userId", userId);
                intentBackgroundSync.putExtra("hasPrevious", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this, intentBackgroundSync);
                } else {
                    startService(intentBackgroundSync);
                }
            }

            //Restart with imported database
            finish();
            // finish precedes the restart, and restart is not set, so onDestroy may stop the sync
            // service just started.
            startActivity(i);

        } else {
            Toast.makeText(this, getResources().getString(
                    R.string.backup_import_fail), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies .cmbackupdir/CarMaintenanceDb over the live database file. It returns false when the
     * storage root is missing or not writable, or when the copy throws.
     */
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
                // The same database file that saveDatabaseToSD copies out.
                File currentDB = getDatabasePath("CarMaintenanceDb");
                //Path to the backup file
                File backupDB = new File(sd,
                        "/.cmbackupdir/" + "CarMaintenanceDb");

                // transferFrom copies up to src.size() bytes from position 0 into the destination
                // file.
                FileChannel src = new FileInputStream(backupDB).getChannel();
                FileChannel dst = new FileOutputStream(currentDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Arms an alarm for each reminder in the now-current database. Rows whose event name equals
     * R.string.empty are deleted instead of scheduled.
     */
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
                        // A real event name gets its alarm from its date and remind choice.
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
                            // Rows holding only the empty marker are removed.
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

    /**
     * Cancels the alarm of every real reminder in the current database, using the row id as
     * request code.
     */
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

    /**
     * Turns the event date and remind choice into one alarm. Choices 0 to 3 fire at the event, or
     * 1, 3 or 7 days before it. Choice 4 fires a calendar month before. Other values arm nothing
     * and keep any existing alarm. Example: an event 10 days ahead with choice 2 gives diff ≈ 10 d
     * + 3 h minus 3 d, so the alarm fires about 7 days and 3 hours from now.
     */
    public void createNotifications(int id, String date, int remindChoice) {
        long dayInMillis = TimeUnit.DAYS.toMillis(1);
        long threeDaysInMillis = 3 * dayInMillis;
        long weekInMillis = 7 * dayInMillis;

        //Returns diff from actual date to event date
        long diff = calculateDateDifferenceInMilis(date);
        //Returns diff from actual date to calculated date for one month before
        String monthBackDate = calculateMonthBack(date);
        // Computed for every choice, though only choice 4 uses it.
        long monthDiff = calculateDateDifferenceInMilis(monthBackDate);

        switch (remindChoice) {
            case 0: //On event occur
                // Each case first cancels the earlier alarm for this id, then arms the new one.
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

    /**
     * The reminder id is the request code, so each reminder owns one alarm. Matching ignores the
     * extras that createNotificationReminder adds.
     */
    public void stopNotifications(int id) {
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
        // diff is relative to now. A negative diff gives a past time, and AlarmManager delivers
        // such an alarm right away.
        long dateTimeFuture = Calendar.getInstance().getTimeInMillis() + diff;

        Intent intent = new Intent(this, AlertReceiver.class);
        intent.putExtra("id", "reminder");
        // The reminder id goes along, so the receiver can tell which reminder fired.
        intent.putExtra("reminderid", id);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) //for API 23 and above add PendingIntent.FLAG_IMMUTABLE
            pendingIntent = PendingIntent.getBroadcast(this, id, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
            pendingIntent = PendingIntent.getBroadcast(this, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // A one-shot alarm with set. A later call with the same id replaces it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, dateTimeFuture, pendingIntent);
    }

    public Calendar convertToCal(String date) {
        if (date != null) { //If date is set in db do this
            // Creating Date formatter, for parsing String to Date Format.
            Calendar cal;

            DateFormat formatter;
            // The SHORT date style of currentLocale must match the format the reminder dates were
            // stored in. A parse failure keeps the current time in cal.
            formatter = DateFormat.getDateInstance(DateFormat.SHORT, currentLocale);
            cal = Calendar.getInstance();

            // Parsing the given String to Date object.
            try {
                cal.setTime(formatter.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return cal;
        }
        // A null date gives null.
        return null;
    }

    public String calculateMonthBack(String date) {
        DateFormat formatter;

        // Parses with the same SHORT style and formats the result back with it. If parsing fails,
        // the month is taken back from now.
        formatter = DateFormat.getDateInstance(DateFormat.SHORT, currentLocale);
        Calendar subtractedCal = Calendar.getInstance();
        try {
            subtractedCal.setTime(formatter.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar clamps the day: day 31 of a month whose previous month has 30 days becomes day
        // 30.
        subtractedCal.add(Calendar.MONTH, -1);
        Date targetDate = new Date(subtractedCal.getTimeInMillis());

        return formatter.format(targetDate);
    }


    public long calculateDateDifferenceInMilis(String date) {
        // Three hours are added to every difference. Example: event date tomorrow and now 20:00:
        // midnight tomorrow is 4 h away, plus 3 h gives 7 h, so an on-event alarm fires at 03:00
        // on the event day.
        long threeHoursInMillis = (TimeUnit.HOURS.toMillis(3));
        Calendar dateCal = convertToCal(date);
        Calendar startDate = Calendar.getInstance();

        // Below line will give difference as a long value.
        return dateCal.getTimeInMillis() - startDate.getTimeInMillis() + threeHoursInMillis;
    }

    public void deleteBackupFolder() {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//API 30 or above
            dir = new File(getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES).getPath() + File.separator + ".cmbackupdir");
        } else {//Below API 30
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            dir = new File(rootPath + File.separator + ".cmbackupdir");
        }
        // Deleted recursively with its contents. A missing folder is skipped.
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
        // Zips a folder with every file beneath it, or a single file under its own name. It
        // returns false on any exception.
        final int bufferArraySize = 2048;
        File sourceFile = new File(sourcePath);
        try {
            BufferedInputStream sourceBufferedInputStream;
            ZipOutputStream zipOutputStream = new ZipOutputStream(
                    new BufferedOutputStream(new FileOutputStream(toLocation)));

            // Entry names are paths relative to the source's parent. Example: source
            // /x/CarMaintenance has parent /x of length 2, so /x/CarMaintenance/Cars/a.jpg becomes
            // /CarMaintenance/Cars/a.jpg.
            if (sourceFile.isDirectory() && sourceFile.getParent() != null) {
                zipSubFolder(zipOutputStream, sourceFile, sourceFile.getParent().length());
            } else {
                byte[] dataBuffer = new byte[bufferArraySize];

                FileInputStream fileInputStream = new FileInputStream(sourcePath);
                sourceBufferedInputStream = new BufferedInputStream(fileInputStream,
                        bufferArraySize);
                // A single file is stored under its last path component.
                ZipEntry zipEntry = new ZipEntry(getLastPathComponent(sourcePath));
                zipOutputStream.putNextEntry(zipEntry);

                int size;
                while ((size = sourceBufferedInputStream.read(dataBuffer, 0, bufferArraySize)) != -1) {
                    zipOutputStream.write(dataBuffer, 0, size);
                }
                sourceBufferedInputStream.close();
            }
            zipOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public String getLastPathComponent(String filePath) {
        // "a/b/c.jpg" gives "c.jpg". A trailing slash is dropped by split, so "a/b/" gives "b". A
        // path made only of slashes splits into an empty array, hence "".
        String[] segments = filePath.split("/");
        if (segments.length == 0)
            return "";
        return segments[segments.length - 1];
    }

    /**
     * Recurses into subfolders and adds only files, so the zip holds file entries and no directory
     * entries.
     */
    private void zipSubFolder(ZipOutputStream out, File folder,
                              int basePathLength) throws IOException {
        final int bufferArraySize = 2048;
        BufferedInputStream sourceBufferedInputStream;
        File[] fileList = folder.listFiles();
        if (fileList != null) {
            for (File file : fileList) {
                if (file.isDirectory()) {
                    zipSubFolder(out, file, basePathLength);
                } else {
                    byte[] dataBuffer = new byte[bufferArraySize];

                    String unmodifiedFilePath = file.getPath();
                    // Cuts the shared base length, so every entry keeps its path below the
                    // source's parent, beginning with the separator.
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

    /**
     * Extracts the backup zip below toPath. It returns false on any IOException, including a file
     * whose parent folder does not exist.
     */
    public boolean unpackZipFile(String zipPath, String toPath) {
        int bufferSize = 1024;

        try {
            // Initialize input streams.
            FileInputStream fis = new FileInputStream(zipPath);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            byte[] data = new byte[bufferSize];

            AppUtilities appUtilities = new AppUtilities();
            // Builds the app folder first, since file entries come without directory entries.
            appUtilities.createAppFolder(this);

            // Canonical form of the target with a trailing separator, for the containment check
            // below.
            String basePath = new File(toPath).getCanonicalPath() + File.separator;

            // Create files.
            while ((entry = zis.getNextEntry()) != null) {
                String name = entry.getName();
                File outFile = new File(toPath + name);
                // The canonical path collapses doubled separators and "..", so an entry that
                // resolves outside toPath is skipped. A leading separator, as zipSubFolder writes,
                // still resolves inside.
                if (!outFile.getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    outFile.mkdirs();
                } else {
                    FileOutputStream fos = new FileOutputStream(outFile);
                    // Write files.
                    int count;
                    while ((count = zis.read(data)) != -1) {
                        fos.write(data, 0, count);
                    }
                    fos.close();
                    // Each file's entry is closed after it is written.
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
            // absolutePath from onCreate points at the pictures directory on API 30 and above.
            // Below that it is set again to the storage root here.
            dir = new File(absolutePath + File.separator + ".cmbackupdir");
        } else {//Below API 30
            absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            dir = new File(absolutePath + File.separator + ".cmbackupdir");
        }
        return dir.isDirectory();
    }


    /**
     * Lists all cars in a single-choice dialog. Choosing another car stores it and restarts the
     * activity. The buttons add a car or remove checked ones.
     */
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
                        String engineType = engType[engineTypeInt];
                        String power = cursor.getString(cursor.
                                getColumnIndexOrThrow("horsepower"));
                        String volume = "";
                        String mYear = "";
                        String horsePower = "";
                        if (liters != null && !liters.matches("") && !liters.matches("0")) {
                            volume = ", " + liters + "L";
                        }
                        if (year != null && !year.matches("") && !year.matches("0")) {
                            mYear = ", " + year;
                        }
                        if (power != null && !power.matches("") && !power.matches("0")) {
                            horsePower = " - " + power + " " + getResources().getString(R.string.horsepower_short);
                        }

                        // Example label: "Make Model, 2015, 1.6L - <engine> - 110 <hp>". Year,
                        // volume and power are left out when empty or "0".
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
        // Defaults to the first entry when the current car is not in the list.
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
                            // Choosing the car already in use only shows a toast.
                            if (currentCar != carListId.get(i)) {//to prevent selecting same car
                                try {
                                    DataHandler myDb = new DataHandler(MainActivity.this);
                                    myDb.open();
                                    myDb.updateSettingSelectedCar(carListId.get(i));
                                    myDb.close();
                                    // restart keeps onDestroy from stopping sync. NEW_TASK with
                                    // CLEAR_TASK replaces this task, so the new instance loads the
                                    // chosen car.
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
                    // Adding goes to the welcome flow in add mode, with no premium check here.
                    startWelcomeActivity(true);
                }
        ).setNegativeButton(getResources().getString(R.string.remove),
                (dialog, which) -> {
                    // Holds the ids checked in the remove dialog. Unticking removes the Integer
                    // object, not the index.
                    final List<Integer> carsToDelete = new ArrayList<>();
                    AlertDialog.Builder removeCar = new AlertDialog.Builder(MainActivity.this);
                    removeCar.setTitle(getResources().getString(R.string.remove_car))
                            .setMultiChoiceItems(carsDetailsList.toArray(new String[carsSize]), null,
                                    (dialog1, which1, isChecked) -> {
                                        if (isChecked) {
                                            carsToDelete.add(carListId.get(which1));
                                        } else {
                                            carsToDelete.remove(carListId.get(which1));
                                        }
                                    }
                            )
                            .setPositiveButton(getResources().getString(R.string.remove), (dialog1, which12) -> {
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                                builder1.setTitle(getResources().getString(R.string.are_you_sure))
                                        .setPositiveButton(getResources().getString(android.R.string.yes),
                                                (dialog2, which2) -> {
                                                    // At least one car must remain, so removing every
                                                    // car is refused.
                                                    if (carsToDelete.size() != carsDetailsList.size()) {
                                                        if (carsToDelete.size() > 0) {
                                                            DataHandler myDb = new DataHandler(MainActivity.this);

                                                            // If the current car is removed, the first unchecked
                                                            // car in list order becomes current. Example: ids
                                                            // [3, 5, 8], current 3, removing [3, 5]: i moves
                                                            // past 3 and 5 and stops at 8. The size check above
                                                            // ensures a stop.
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
                                                                // The image name is read before the row is deleted.
                                                                // It is also sent to sync.
                                                                String imageName = getImageName(this, carsToDelete.get(i));
                                                                if (imageName != null)
                                                                    deleteImageCar(imageName);
                                                                //Deleting part images if any
                                                                deletePartImages(MainActivity.this,
                                                                        carsToDelete);
                                                                try {
                                                                    // Its reminders' alarms go with the rows.
                                                                    Cursor reminders = myDb.getAllReminders(true, carsToDelete.get(i));
                                                                    while (reminders != null && reminders.moveToNext())
                                                                        stopNotifications(reminders.getInt(reminders.getColumnIndexOrThrow("_id")));
                                                                    if (reminders != null) reminders.close();
                                                                    myDb.open();
                                                                    // Deleting the row comes after its reminders' alarms
                                                                    // are cancelled, while their ids can still be read.
                                                                    myDb.deleteCarFromDb(carsToDelete.get(i));
                                                                    myDb.close();
                                                                    if (premium && userId != null) {
                                                                        // Starting syncing process
                                                                        Intent intentBackgroundSync = new Intent(MainActivity.this, SyncController.class);
                                                                        intentBackgroundSync.putExtra("action",
                                                                                "remove_car");
                                                                        intentBackgroundSync.putExtra("userId", userId);
                                                                        intentBackgroundSync.putExtra("image_name", imageName);
                                                                        // Sync identifies the car with an "id" prefix, so
                                                                        // car 8 is sent as "id8".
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
                                                            // The restart loads whichever car is now current.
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

    /**
     * Returns img_name of the last matching row, or null when none is found or the read fails.
     */
    public String getImageName(Context context, int carId) {
        String imgName = null;
        DataHandler myDb = new DataHandler(context);
        try {
            myDb.open();
            Cursor cursor = myDb.getCarImage(carId);
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) { //to go first row of database
                    do {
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

    /**
     * Deletes the part images of the given cars. Names are "Part-" plus the image column plus
     * ".jpg", and "0" or null means no image.
     */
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
                            if (partImageName != null && !partImageName.matches("0")) {
                                String imageName = "Part-" + partImageName + ".jpg";
                                // Relies on absolutePath as set in onCreate, the same root the
                                // Cars folder uses.
                                new File(absolutePath + "/CarMaintenance/PartImages/" + imageName).delete();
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
        // Reads the workshop number of the current car. An empty string counts as no number.
        DataHandler myDb = new DataHandler(context);
        String mobileNumber = null;
        try {
            myDb.open();
            Cursor cursor = myDb.getWorkshopNumber(currentCar);
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) { //to go first row of database
                    do {
                        mobileNumber = cursor.getString(cursor.getColumnIndexOrThrow("ws_number"));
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

    /**
     * Get the directions to the workshop from the user's current location.
     *
     * @noinspection MagicNumber
     */
    private void getDirectionsWorkshop(Context context) {
        // Coordinates win over the address. A latitude or longitude of exactly 0 counts as unset,
        // so only the address is tried then.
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
            // The google.navigation: scheme asks a navigation app for directions to the point.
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
            // Without coordinates, the stored address text is used as the navigation query.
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
        // Same lookup as getDirectionsWorkshop, but shows the place instead of starting
        // navigation.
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
            // The geo: URI centres on the point and also drops a pin there through q.
            Uri gmmIntentUri = Uri.parse("geo:" + ws_lat + "," + ws_long + "?q=" + ws_lat + "," + ws_long);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Bound to the Google Maps package. Without it installed, the launch fails into the
            // Snackbar below.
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
            // geo:0,0 with q searches for the address text instead of a point.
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

        // Acts only on API 23 to 29. On other levels nothing is requested, and the calling flow
        // waits for no result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (showExplanation) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(getResources().getString(R.string.dialog_warning_permission))
                        .setPositiveButton(getString(android.R.string.yes), (dialogInterface, i) -> askForPermission(this, isBackup))
                        .setNegativeButton(getString(android.R.string.cancel), (dialogInterface, i) -> Toast.makeText(MainActivity.this, getResources().getString(R.string.action_was_cancelled), Toast.LENGTH_SHORT).show());
                AlertDialog alert = dialog.create();
                alert.show();
            } else {
                askForPermission(this, isBackup);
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

        // Both storage permissions go in one request, and the launcher's result checks them
        // together.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        AppUtilities appUtilities = new AppUtilities();
        boolean hasPermissionRead = appUtilities.checkPermissionExternal(context);
        boolean hasPermissionWrite = appUtilities.checkPermissionWriteExternal(context);

        // Nothing is launched when both are already granted.
        if (!hasPermissionRead || !hasPermissionWrite) {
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
        // Only builds the listener. onStart and monitorAuthAfterPurchase attach it to Firebase
        // Auth.
        authListenerMain = firebaseAuth -> {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            if (user != null) {
                getUserId(user);
                // A signed-in user without a connection gets the no-connection dialog, and sync is
                // not started.
                if (!connectedToTheInternet()) {
                    if (alertConnection != null) {
                        if (!alertConnection.isShowing()) {
                            alertConnection.show();
                        }
                    }
                } else if (!isServiceRunning() && !syncPaused) {
                    // Start the sync service.
                    service = new Intent(MainActivity.this, SyncController.class);
                    // Starts sync only when the service is not running already and syncPaused is
                    // false.
                    service.putExtra("action", "monitor_database");
                    service.putExtra("userId", userId);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Start the sync service, but this time it runs in the foreground.
                        ContextCompat.startForegroundService(this, service);
                    } else {
                        startService(service);
                    }
                }
            } else {
                // Signing out pauses sync through the static flag and clears userId.
                syncPaused = true;
                getUserId(null);
            }
        };
    }

    /**
     * onCreate sets up the auth listener only for a user who already had premium. A user who
     * bought it since gets it here, at the sign-in on the sync screen; onStart and onStop then
     * add and remove it as for everyone else.
     */
    void monitorAuthAfterPurchase() {
        // Guarded by the null check, so a second call attaches no second listener.
        if (mAuthMain == null) {
            mAuthMain = FirebaseAuth.getInstance();
            monitorAuth();
            mAuthMain.addAuthStateListener(authListenerMain);
        }
    }

    private void getUserId(FirebaseUser user) {
        // userId holds the Firebase uid while signed in, and null otherwise.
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
        // Only raises flags: a column equal to 1 sets its flag, while 0 leaves a flag as earlier
        // code left it. Only the first row is read.
        try {
            DataHandler datahandler = new DataHandler(this);
            datahandler.open();
            Cursor cursor = datahandler.getPurchases();
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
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
        // Cleared first, so a failure below leaves no stale output URI for the crop handler.
        tempCropUriCar = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            storageFolderCars = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/CarMaintenance/Cars");
        } else {
            file = Environment.getExternalStorageDirectory();
            String absolutePath = file.getAbsolutePath();
            storageFolderCars = new File(absolutePath + "/CarMaintenance/Cars");
        }
        if (storageFolderCars.exists()) {
            // An existing tempcrop.jpg is removed, so the crop app writes a new file.
            tempImageCar = new File(storageFolderCars + "/tempcrop.jpg");
            if (tempImageCar.exists()) {
                if(tempImageCar.delete()) {
                    Log.d("Image deleted", "Temporary crop image was deleted, because it already existed!");
                } else {
                    Log.d("Image not deleted", "Temporary crop image failed to delete!");
                }
            }
        } else {
            if (storageFolderCars.mkdirs()) {
                Log.i("madeDirs", "Cars dirs were created");
                tempImageCar = new File (storageFolderCars + "/tempcrop.jpg");
                createNoMediaFile();
            } else {
                // If the folder cannot be created, no crop app is started.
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
                // A 2:1 aspect with a 1024 × 512 output matches the header's wide image.
                cropIntent.putExtra("aspectY", 1);
                // indicate output X and Y
                cropIntent.putExtra("outputX", 1024);
                cropIntent.putExtra("outputY", 512);
                // scale, and write the result to the output Uri instead of returning the data
                cropIntent.putExtra("scale", true);
                // The crop app writes to the output URI rather than returning a bitmap in the
                // result.
                cropIntent.putExtra("return-data", false);
                // Uri
                Uri tempImageCarUri;
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    tempImageCarUri = Uri.fromFile(tempImageCar);
                } else {
                    tempImageCarUri = FileProvider.getUriForFile(this, "com.galrovel.carmaintenance.provider", tempImageCar);
                    // The ClipData together with the flags grants the crop app read and write
                    // access to the FileProvider URI on API 24 and above.
                    cropIntent.setClipData(ClipData.newRawUri("", tempImageCarUri));
                    cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                // Stored for the crop result handler, which reads the bitmap back from it.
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
        File subDirectory = new File(extStorageDirectory + "/CarMaintenance");
        File carsSubDirectory = new File(extStorageDirectory + "/CarMaintenance/Cars");
        boolean suc;
        // mkdir creates one level at a time, so the parent folder is made before Cars.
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
            // A file of the same name is replaced.
            if(imageFile.delete()) {
                Log.d("Image deleted", "Car image has been deleted, because it already existed. A new one will be created in it's place.");
            }
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            // JPEG at quality 90. A failing write is only logged, and the crop handler then finds
            // no file and changes nothing.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above the path is built from the pictures directory, below that from
            // absolutePath, matching where saveImageCar writes.
            file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/CarMaintenance/Cars/" + imageName);
        } else {
            file = new File(absolutePath + "/CarMaintenance/Cars/" + imageName);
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
        // Needs an active network that is both available and connected.
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    /**
     * Check to see if the sync controller service is running or not.
     * @noinspection deprecation
     * @return  Return true if the sync controller service is running, and false if it is not running.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Since API 26, getRunningServices still lists the caller's own services, which is all
        // this check needs.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SyncController.class.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives other classes access to the services tab bar in the activity layout.
     */
    public TabLayout getTabLayout() {
        return findViewById(R.id.tabLayoutServices);
    }

    /**
     * Gives other classes, and the back handler, the main floating button.
     */
    public FloatingActionButton getFloatingActionButton() {
        return findViewById(R.id.fab);
    }
}
