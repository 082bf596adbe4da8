package com.galrovel.carmaintenance;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.auth.FirebaseAuth;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    // Receives the database download broadcast
    private final BroadcastReceiver databaseDownloadReceiver;
    /**
     * This is read in onDestroy to decide whether the sync service is stopped.
     */
    static boolean restart;

    void randomPromptRateApp() {
        // No prompt on first start, during the first sync, after a rotation, or while the shop is
        // locked open by adLock.
        if (!firstStart && !firstStartSync && !rotated && !adLock) {
            Random rand = new Random();
            // nextInt(50) returns 0 to 49, so matching 31 gives about a 1 in 50 chance on each
            // call. The value 31 is just one fixed pick.
            int randomInt = rand.nextInt(50);
            if (randomInt == 31) {
                // The default is false, so no rows, a null cursor or a database error all mean no
                // prompt.
                final boolean[] rateDialogShow = {false};

                // Check if rate dialog allowed to show or not
                DataHandler dataHandler;
                dataHandler = new DataHandler(this);
                Cursor showRateDialogCursor;

                try {
                    dataHandler.open();
                    showRateDialogCursor = dataHandler.getSettingRateDialogShow();
                    if (showRateDialogCursor != null && showRateDialogCursor.getCount() != 0) {
                        if (showRateDialogCursor.moveToFirst()) {
                            // If several rows come back, the last row's value wins.
                            do {
                                // Get value
                                int result = showRateDialogCursor.getInt(showRateDialogCursor.
                                        getColumnIndexOrThrow("rate_dialog_show"));
                                rateDialogShow[0] = (result == 1);
                            } while (showRateDialogCursor.moveToNext());
                        }
                    }
                    dataHandler.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (rateDialogShow[0]) {
                    if (reviewPromptDialogBuilder == null) {
                        reviewPromptDialogBuilder = new AlertDialog.Builder(this);
                        CharSequence[] modes = {getResources().getString(R.string.don_t_show_again)};
                        final DataHandler finalDataHandler = dataHandler;
                        reviewPromptDialogBuilder.setTitle(getResources().
                                        getString(R.string.are_you_enjoying_this_app)).
                                setMultiChoiceItems(modes, null, (dialog, which, isChecked) -> {
                                    // Store the "don't show again" choice
                                    try {
                                        finalDataHandler.open();
                                        // Checking the box stores 0 and unchecking it stores 1.
                                        // Each toggle reopens and closes the same DataHandler used
                                        // above.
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
                                    AlertDialog dialog1;
                                    builder1.setTitle(getResources().getString(R.string.dialog_tell_us_more_title))
                                            .setMessage(getResources().getString(R.string.dialog_tell_us_more_text))
                                            .setPositiveButton(getResources().getString(R.string.yes), (dialog11, which1) -> {
                                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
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
                    // This guard keeps an already visible prompt from being shown twice.
                    if (!reviewPromptDialog.isShowing()) {
                        reviewPromptDialog.show();
                    }
                    // Clearing both references on dismiss means the next prompt builds a fresh
                    // dialog, with the checkbox unchecked again.
                    reviewPromptDialog.setOnDismissListener(dialog -> {
                        reviewPromptDialogBuilder = null;
                        reviewPromptDialog = null;
                    });
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;

        randomPromptRateApp();
        getPurchases(this);
        setDrawerText();
        refreshNavigationView();
        if (premium) {
            monitorAuth();
        }
        // Hide Ads, if ads are removed and was visible
        if (bannerAdView != null && (premium || noAds || noAdsSub) && (bannerAdView.getVisibility() == View.VISIBLE)) {
            bannerAdView.setVisibility(View.GONE);
        }
        // Load a new rewarded ad only when none is cached. The load and show callbacks set
        // rewardedAd back to null after failure or dismissal, so a later resume loads again.
        if (!premium && !adReward && rewardedAd == null) {
            loadRewardedAd();
        }

        // Register database download receiver
        IntentFilter downloadDB = new IntentFilter("com.galrovel.carmaintenance.ACTION_DATABASE_DOWNLOADED");
        downloadDB.setPriority(100);
        // From API 33, a receiver registered at runtime takes an export flag.
        // RECEIVER_NOT_EXPORTED keeps outside apps from delivering this action.
        if (Build.VERSION.SDK_INT >= 33) {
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
        if (Build.VERSION.SDK_INT >= 26) {
            if (premium && userId != null) {
                // restart is static, so it survives into the destroy of a recreated activity. When
                // it is set, the sync service keeps running; otherwise it is told to stop.
                if (!restart) {
                    // Stop service
                    Intent serviceIntent = new Intent(MainActivity.this, SyncController.class);
                    serviceIntent.putExtra("action", "stop_service");
                    // On API 26+ the stop request is sent through startForegroundService, so the
                    // service is still started as a foreground service to receive it.
                    ContextCompat.startForegroundService(MainActivity.this, serviceIntent);
                }
            }
        }

        isActive = false;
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
        // Closes the billing connection so it does not outlive the activity.
        if (!(mBillingClientMain == null)) {
            mBillingClientMain.endConnection();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Registration happens in onResume and removal here. The two must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(databaseDownloadReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The auth listener is added here and removed in onStop, both only when premium is set.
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
            if (authListenerMain != null && mAuthMain != null) {
                mAuthMain.removeAuthStateListener(authListenerMain);
            }
        }
    }

    public void refreshNavigationView() {
        // Only refresh when the header views exist
        if ((carImageHeader != null) && (headerView != null)) {
            getCarData();

            // Background fuel level
            getFuelStateAndLevel();

            // set image to nav drawer header
            if ((imageNameCar != null) && (!imageNameCar.matches(""))) {
                Uri imageUri = null;
                File f;
                // Scoped storage
                if (Build.VERSION.SDK_INT >= 30) { // Android 11 or higher
                    // From Android 11, car images are read from the app-specific pictures folder;
                    // earlier versions use absolutePath. Both use the same CarMaintenance/Cars
                    // subfolder.
                    f = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/CarMaintenance/Cars/", imageNameCar);
                } else { // below Android 11
                    f = new File(absolutePath + "/CarMaintenance/Cars/", imageNameCar);
                }
                // If a name is stored but the file does not exist, the header keeps its current
                // image and add-photo button state.
                if (f.exists()) {
                    imageUri = Uri.fromFile(f);

                    carImageHeader.setImageURI(imageUri);
                    carImageHeader.setAdjustViewBounds(true);
                    carImageHeader.setScaleType(ImageView.ScaleType.FIT_XY);
                    // setForeground on an ImageView needs API 23. Below that the gradient overlay
                    // is skipped.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!whiteTheme) { // dark theme
                            carImageHeader.setForeground(ContextCompat.getDrawable(this, R.drawable.gradient_shape));
                        } else { // white theme
                            carImageHeader.setForeground(ContextCompat.getDrawable(this, R.drawable.gradient_shape_white));
                        }
                    }
                    hadPreviousImage = true;
                    imageAvailable = true;
                    FloatingActionButton addPhotoFab2 = headerView.findViewById(R.id.fab_add_photo);
                    if (addPhotoFab2 != null) {
                        addPhotoFab2.hide();
                    }
                }
            } else {
                // Use default image
                carImageHeader.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.welcome_logo, null));
                carImageHeader.setAdjustViewBounds(true);
                carImageHeader.setScaleType(ImageView.ScaleType.FIT_XY);
                FloatingActionButton addPhotoFab2 = headerView.findViewById(R.id.fab_add_photo);
                if (addPhotoFab2 != null) {
                    addPhotoFab2.show();
                }
                if (Build.VERSION.SDK_INT >= 23) {
                    carImageHeader.setForeground(null);
                }
            }

            // set car headlines
            TextView carHeadOne = headerView.findViewById(R.id.nav_drawer_headline_one);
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

                // Engine types 1 and 2 have a second fuel level: 2 is labelled CNG and 1 is
                // labelled LPG.
                if ((engineTypeInt == 1 || engineTypeInt == 2)) {
                    TextView fuelLevelSecondaryText = headerView.findViewById(R.id.nav_drawer_text_fuel_level_second);
                    if (engineTypeInt == 2) { // CNG
                        fuelLevelSecondaryText.setText(getResources().getString(R.string.cng_level_column));
                    } else { // LPG
                        fuelLevelSecondaryText.setText(getResources().getString(R.string.lpg_level_column));
                    }
                    TextView fuelLvlText2 = headerView.findViewById(R.id.nav_drawer_fuel_level_secondary);
                    fuelLvlText2.setText(getString(R.string.placeholder_percent, String.valueOf(fuel_level_second)));
                    LinearLayout layoutFuelSecondary = headerView.findViewById(R.id.nav_layout_fuel_level_secondary);
                    if (layoutFuelSecondary.getVisibility() != View.VISIBLE) {
                        layoutFuelSecondary.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Only engine types 1 and 2 hide the secondary fuel layout here. For other types
                // its visibility is left as it was.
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

            TextView odometerText = headerView.findViewById(R.id.nav_drawer_odometer);
            // mileage is shown as stored; only the unit label changes between kilometers and
            // miles.
            if (kilometers) {
                odometerText.setText(getString(R.string.placeholder_kilometers_short, String.valueOf(mileage)));
            } else {
                odometerText.setText(getString(R.string.placeholder_miles_short, String.valueOf(mileage)));
            }
        }
    }

    void showAdFreeDialog() {
        if (consentAdFreeDialogBuilder == null) {
            consentAdFreeDialogBuilder = new AlertDialog.Builder(this);
            consentAdFreeDialogBuilder
                    .setTitle(getResources().getString(R.string.dialog_ad_consent_title))
                    .setMessage(getResources().getString(R.string.dialog_ad_consent_message))
                    .setPositiveButton(getResources().getString(R.string.subscribe), (dialog, id) -> {
                        // The references are cleared only if the dialog is still showing. The next
                        // call to showAdFreeDialog then builds a new one.
                        if (consentAdFreeDialog.isShowing()) {
                            consentAdFreeDialog.dismiss();
                            consentAdFreeDialog = null;
                            consentAdFreeDialogBuilder = null;
                        }
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.content_frame, new FragmentShop());
                        ft.commit();
                        // Disable Drawer
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        if (drawer != null) {
                            // Disable the drawer handler
                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                            // adLock also stops randomPromptRateApp from showing while the drawer
                            // is locked for the shop.
                            adLock = true;
                        }
                        NavigationView navigationView = findViewById(R.id.nav_view);
                        if (navigationView != null) {
                            // Check selected navigation item
                            navigationView.setCheckedItem(R.id.nav_shop);
                        }
                        // 6 is the selection value used for the shop.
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
                        checkForConsent(this);
                    }).setNeutralButton(getResources().getString(R.string.exit), (dialog, id) -> finish()).setCancelable(false);
        }
        // Builder and dialog are cached, so repeated consent checks reuse the same dialog instead
        // of stacking copies.
        if (consentAdFreeDialog == null && consentAdFreeDialogBuilder != null) {
            consentAdFreeDialog = consentAdFreeDialogBuilder.create();
        }
        if (consentAdFreeDialog != null && !consentAdFreeDialog.isShowing()) {
            consentAdFreeDialog.show();
        }
    }

    private ConsentInformation consentInformation;
    /**
     * Once set to true it is never cleared, so the ads SDK is initialized and the first ads are
     * loaded at most once for each activity instance.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled;

    private void checkForConsent(Context context) {
        // Set tag for under age of consent. false means users are not under age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);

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
                                    if (loadAndShowError != null) {
                                        // Consent gathering failed.
                                        Log.w("FadeMove", String.format("%s: %s",
                                                loadAndShowError.getErrorCode(),
                                                loadAndShowError.getMessage()));
                                    }

                                    // When canRequestAds is false, nothing happens: no SDK start
                                    // and no ad-free dialog.
                                    if (consentInformation.canRequestAds()) {
                                        initializeMobileAdsSdk();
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
        // This block runs right away, without waiting for requestConsentInfoUpdate to call back,
        // so ads can start from consent already stored on the device. The callback may then reach
        // initializeMobileAdsSdk again, which is harmless because of the once-only guard.
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            // No consent required
            initializeMobileAdsSdk();
        } else {
            // Use the consent information already stored
            if (consentInformation.canRequestAds()) {
                initializeMobileAdsSdk();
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
            return;
        }
        MobileAds.initialize(this);
        // The SDK is initialized even for ad-free users, but no ads are loaded for them.
        if (!(premium || noAds || noAdsSub)) {
            loadInterstitialAd();
            loadBannerAd();
            loadRewardedAd();
        }
    }

    AlertDialog consentAdFreeDialog;
    AlertDialog.Builder consentAdFreeDialogBuilder;
    // Returns true if the stored TCF legitimate interest strings allow vendor 755
    // and the purposes 2, 7, 9 and 10.
    public boolean canShowAds(Context context) {
        // Consent string stored in SharedPreferences with IAB-specified names
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        String vendorConsents = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeConsents = prefs.getString("IABTCF_PurposeLegitimateInterests", "");

        // Vendor 755 must be allowed
        boolean hasConsentForAllVendors = hasAttribute(vendorConsents, 755);

        // Check bit in consent string at location (position - 1) for each purpose position.
        List<Integer> purposeConsentList = new ArrayList<>();
        purposeConsentList.add(2);
        purposeConsentList.add(7);
        purposeConsentList.add(9);
        purposeConsentList.add(10);
        return hasLegitimateInterestFor(purposeConsentList, purposeConsents, hasConsentForAllVendors);
    }

    // Returns true if the consentString contains a consented attribute at the requiredBit location (1-based)
    private boolean hasAttribute(String input, int requiredBit) {
        if (input == null) {
            return false;
        }
        // A length of less than the required bit means consent has not been given for the requiredBit.
        return input.length() >= requiredBit && input.charAt(requiredBit - 1) == '1';
    }

    // Returns true if the consentString contains consent for all hasAttributes and hasMasterConsent is true.
    // PurposeConsents are used for hasAttributes
    private boolean hasLegitimateInterestFor(List<Integer> hasAttributes, String consentString, boolean hasMasterConsent) {
        for (Integer hasAttribute : hasAttributes) {
            // If any is not consented for, immediately return as false
            if (!hasAttribute(consentString, hasAttribute)) {
                return false;
            }
        }

        // All are consented for; the vendor result decides.
        return hasMasterConsent;
    }

    RewardedAd rewardedAd;

    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(
                this, getResources().getString(R.string.reward_app_id), adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        // Set to null on dismissal or show failure, so each loaded rewarded ad is
                        // used at most once.
                        rewardedAd = ad;
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Ad dismissed
                                rewardedAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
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

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load interstitial ad and show it
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_app_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                // Ad status is checked again at load time because premium or the no-ads flags may
                // have changed while the request was in flight. If ads are still on, the
                // interstitial is shown as soon as it loads.
                if (!(premium || noAds || noAdsSub)) { // only if ads enabled
                    mInterstitialAd.show(MainActivity.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(AdMobTag, loadAdError.toString());
                mInterstitialAd = null;
            }
        });
    }

    private void loadBannerAd() {
        // Initialize banner
        bannerAdView = findViewById(R.id.adBannerView);

        // AdMob
        if (premium || noAds || noAdsSub) {
            if (bannerAdView.getVisibility() == View.VISIBLE) {
                bannerAdView.setVisibility(View.GONE);
            }
        } else {
            // Show the banner if it is hidden
            if (bannerAdView.getVisibility() == View.GONE || bannerAdView.getVisibility() == View.INVISIBLE) {
                bannerAdView.setVisibility(View.VISIBLE);
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
        }
    }

    AlertDialog.Builder reviewPromptDialogBuilder;
    AlertDialog reviewPromptDialog;

    View headerView;
    boolean firstStart = false, kilometers, imageAvailable, hadPreviousImage, rotated;
    /**
     * These flags are static, so they are shared by every MainActivity instance and keep their
     * values across activity recreation.
     */
    static boolean noAds, firstStartSync, adLock, premium, noAdsSub, adReward;
    ImageView carImageHeader;
    AlertDialog aboutDialog, permissionDialog;
    String imageNameCar;
    static String absolutePath;
    int engineTypeInt, fuel_level, fuel_level_second;
    static int mileage;
    static boolean whiteTheme, fuelLoggerActive, isActive;
    static String userId;
    private FirebaseAuth mAuthMain;
    private FirebaseAuth.AuthStateListener authListenerMain;
    String carHeadlineOne, carHeadlineTwo, carHeadlineThree;
    String AdMobTag;
    InterstitialAd mInterstitialAd;
    AdView bannerAdView;
    BillingClient mBillingClientMain;
    int currentFragmentSelection;

    // Dialogs
    Dialog editCarDialog;
}
