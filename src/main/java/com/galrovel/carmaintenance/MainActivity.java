package com.galrovel.carmaintenance;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.auth.FirebaseAuth;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The main screen. It owns the car image flow (pick or capture, crop, save, store the name, notify
 * sync) and the permission prompts that start it.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    AppUtilities appUtilities;
    Bitmap bitmapCar;
    Uri picUriCar; // URI of the image from camera or gallery
    Uri tempCropUriCar;
    File imageFileCar;
    boolean doubleBackToExitPressedOnce = false;
    static Intent service;
    boolean firstStart = false;
    RewardedAd rewardedAd;
    AdView bannerAdView;
    InterstitialAd mInterstitialAd;
    /**
     * These flags are static, so they are shared by every instance and outlive an activity
     * recreation within the same process.
     */
    static boolean whiteTheme, premium, noAds, noAdsSub, adReward, firstStartSync, syncPaused, restart;
    boolean fabImageAdd = false;
    boolean secondTryToRate = false;
    private ConsentInformation consentInformation;
    Locale currentLocale;
    String STATE_FRAGMENT = "currentFragment", STATE_TAB = "currentTab", STATE_ROTATION = "rotation",
            STATE_ADS = "no_ads", STATE_PREMIUM = "premium";
    int currentFragmentSelection, currentServicesTabSelection;
    int fuel_level, fuel_level_second;
    static boolean fuelLoggerActive, isActive, adLock;
    final String
            product_id_ads = "remove_ads",
            product_id_ads_sub = "no_ads_sub_year",
            product_id_prem_three = "premium_sub_three",
            product_id_prem_six = "premium_sub_six",
            product_id_prem_year = "premium_sub_year";
    String
            carHeadlineOne,
            carHeadlineTwo,
            carHeadlineThree;
    AlertDialog aboutDialog, alertConnection, consentAdFreeDialog, permissionDialog, reviewPromptDialog;
    ImageView carImageHeader;
    AlertDialog.Builder aboutDialogBuilder, noConnectionBuilder, consentAdFreeDialogBuilder,
            permissionDialogBuilder, reviewPromptDialogBuilder;
    Dialog editCarDialog;
    private FirebaseAuth mAuthMain;
    View headerView;
    ActivityResultLauncher<String[]> imagePicker;
    TabLayout.OnTabSelectedListener mTabListener;
    // Billing
    BillingClient mBillingClientMain; // For Billing
    boolean kilometers = true;
    private FirebaseAuth.AuthStateListener authListenerMain;
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    String AdMobTag  = "Admob";
    static String userId, absolutePath;
    String code, manufacture, model, generation, modification, engineType,
            horsepower, extraHorsepower, turboType, volume, comment,
            chip, imageNameCar;
    static int mileage;
    int year, horsepowerInt, extraHorsepowerInt, turboTypeInt, engineTypeInt, chipInt;
    static int currentCar;
    boolean imageAvailable = false;
    boolean galleryMode = false;
    boolean hadPreviousImage = false;
    boolean rotated = false;
    // Create a BroadcastReceiver to listen for the database downloaded event
    private final BroadcastReceiver databaseDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the broadcast is received, load the views
            if (intent.getAction() != null && intent.getAction()
                    .equals("com.galrovel.carmaintenance.ACTION_DATABASE_DOWNLOADED")) {
                refreshViewsSync();
            }
        }
    };

    // Modern ActivityResultLauncher for picking picture
    ActivityResultLauncher<Intent> onActivityPickPicture = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent resultIntent = result.getData();
                    if (resultIntent != null) {
                        Uri data = resultIntent.getData();
                        if (data != null) {
                            AppUtilities appUtilities = new AppUtilities();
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
                if (result.getResultCode() == Activity.RESULT_OK) {
                    try {
                        // Find the navigation view
                        NavigationView navigationView = this.findViewById(R.id.nav_view);
                        // Find the header view
                        View headerView = navigationView.getHeaderView(0);
                        // If the drawer header is missing, the crop result is dropped and its
                        // temporary files stay.
                        if (headerView != null) {
                            ImageView carImageHeader = headerView.findViewById(R.id.nav_drawer_image_car);
                            // Get the cropped bitmap
                            bitmapCar = MediaStore.Images.Media.getBitmap(getContentResolver(), tempCropUriCar);
                            // Delete the temporary picture and create a unique image name
                            AppUtilities appUtilities = new AppUtilities();
                            // The camera or gallery temp file can go as soon as the bitmap is in
                            // memory, but the crop temp file is kept until the save below has
                            // finished.
                            appUtilities.deleteTemporaryPicture(this, 0);
                            Random ran = new Random();
                            // nextInt(999999) returns 0 to 998998 inclusive, and the loop below
                            // rejects 0, so the suffix is always between 1 and 999998.
                            int existsImageName = ran.nextInt(999999);
                            while (existsImageName == 0) {
                                existsImageName = ran.nextInt(999999);
                            }
                            // Set Final Image Name
                            String nameImage = this.manufacture + "_" + this.model + "_"
                                    + this.year + "_" + mileage + "_" + existsImageName + ".jpg";
                            // If a bitmap was taken
                            if (bitmapCar != null) {
                                // Save Cropped Image
                                saveImageCar(bitmapCar, nameImage);
                                appUtilities.deleteTemporaryCropPicture(this, 0);
                                // The database and header are only updated if the file really
                                // landed on disk; if the save failed, the stored image name and
                                // the header stay as they were.
                                File file = new File(absolutePath + "/CarMaintenance/Cars/", nameImage);
                                // Set image if the save process is complete and file exists
                                if (file.exists()) {
                                    carImageHeader.setImageBitmap(bitmapCar);
                                    carImageHeader.setAdjustViewBounds(true);
                                    carImageHeader.setScaleType(ImageView.ScaleType.FIT_XY);
                                    DataHandler dh = new DataHandler(this);
                                    dh.open();
                                    dh.updateCarImage(nameImage, currentCar);
                                    dh.close();
                                    // Delete Previous Image
                                    boolean nameImageIsTheSame = false;
                                    if (imageNameCar != null) {
                                        // matches() treats the stored name as a regular expression
                                        // that must cover the whole new name.
                                        nameImageIsTheSame = nameImage.matches(imageNameCar);
                                    }
                                    String oldImageName = null;
                                    // The old file is removed only when there was one and the name
                                    // changed. oldImageName stays null otherwise, and the sync
                                    // request then carries a null previous name.
                                    if (hadPreviousImage && !nameImageIsTheSame) {
                                        deleteImageCar(this.imageNameCar);
                                        // This must be read before imageNameCar is overwritten
                                        // below, or the sync request would get the new name twice.
                                        oldImageName = this.imageNameCar;
                                    }
                                    imageNameCar = nameImage;
                                    // Set new gradient shape background
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        carImageHeader.clearColorFilter();
                                        if (!whiteTheme) {
                                            carImageHeader.setForeground(ContextCompat.getDrawable(this, R.drawable.gradient_shape));
                                        } else {
                                            carImageHeader.setForeground(ContextCompat.getDrawable(this, R.drawable.gradient_shape_white));
                                        }
                                    }
                                    imageAvailable = true;
                                    hadPreviousImage = true;
                                    // Hide FAB
                                    FloatingActionButton fabImage = this.findViewById(R.id.fab_add_photo);
                                    if (fabImage != null) {
                                        fabImage.hide();
                                    }
                                    // Only premium users with a known user id get the image change
                                    // pushed to the sync service.
                                    if (premium && userId != null) {
                                        // Notify SyncController that the image is changed
                                        Intent serviceIntent = new Intent(this, SyncController.class);
                                        serviceIntent.putExtra("action", "update_car_image");
                                        serviceIntent.putExtra("carId", String.valueOf(currentCar));
                                        serviceIntent.putExtra("userId", userId);
                                        serviceIntent.putExtra("image_name", nameImage);
                                        serviceIntent.putExtra("previous_image_name", oldImageName);
                                        // From Android O a background app may not start a plain
                                        // service, so the foreground variant is used there.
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
                        e.printStackTrace();
                    }
                } else if (picUriCar != null) {
                    AppUtilities appUtilities = new AppUtilities();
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
                        picUriCar = Uri.fromFile(imageFileCar);
                    } else {
                        // The authority string must match the FileProvider declared for the app,
                        // or getUriForFile throws.
                        picUriCar = FileProvider.getUriForFile(MainActivity.this,
                                "com.galrovel.carmaintenance.provider", imageFileCar);
                    }
                    if (picUriCar != null) {
                        performCrop();
                    }
                } else if (picUriCar != null) {
                    AppUtilities appUtilities = new AppUtilities();
                    appUtilities.deleteTemporaryPicture(this, 0);
                }
            }
    );

    // Modern ActivityResultLauncher for camera permission
    ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (!isGranted) {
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
                // A permission missing from the map counts as granted, so an empty result also
                // leaves allGranted true.
                boolean allGranted = true;
                for (String permission : isGranted.keySet()) {
                    if (Boolean.FALSE.equals(isGranted.get(permission))) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    // Outside the first start, the grant resumes whichever image source the user
                    // chose before the request.
                    if (!firstStart) {
                        if (!galleryMode) {
                            requestPermissionCamera();
                        } else {
                            getPictureFromGallery();
                        }
                    } else {
                        AppUtilities appUtilities = new AppUtilities();
                        // Deleting first means the folder is always rebuilt from empty on first
                        // start.
                        appUtilities.deleteAppFolder(MainActivity.this); // Making sure the folder was deleted
                        appUtilities.createAppFolder(MainActivity.this);
                        startWelcomeActivity(false);
                    }
                } else {
                    if (!firstStart) {
                        Toast.makeText(this, getResources().getString(R.string.permissions_message_external_denied), Toast.LENGTH_LONG).show();
                    } else {
                        // On first start a denial still moves on to the welcome screen, just
                        // without creating the app folder.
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
                // The backup only runs when every requested storage permission came back granted.
                if (allGranted) {
                    manageBackup();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.permissions_message_external_denied), Toast.LENGTH_LONG).show();
                }
            }
    );

}
