package com.galrovel.carmaintenance;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.google.firebase.auth.FirebaseAuth;
import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The main screen. It hosts the navigation drawer, swaps the content fragment per drawer
 * selection, and uses one floating button whose action depends on that selection. Many flags are
 * static and so are shared with any later instance in the same process.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    static int currentCar;
    
    static String absolutePath;
    int currentFragmentSelection, currentServicesTabSelection;
    /**
     * Static fields keep their values across finish and relaunch within the same process, which
     * the restart logic depends on.
     */
    static boolean whiteTheme, premium, isActive, restart, noAdsSub, noAds, firstStartSync;

    static boolean adReward;
    Locale currentLocale;
    boolean firstStart = false;
    
    Dialog editCarDialog;
    Uri picUriCar;
    boolean kilometers, imageAvailable, galleryMode, hadPreviousImage;
    String STATE_FRAGMENT = "currentFragment", STATE_TAB = "currentTab", STATE_ROTATION = "rotation",
            STATE_ADS = "no_ads", STATE_PREMIUM = "premium";
    String imageNameCar, manufacture, model, engineType, generation, modification, horsepower,
            extraHorsepower, comment, volume, code, chip;

    static int mileage;
    int year, engineTypeInt, turboTypeInt, fuel_level, fuel_level_second;

    static boolean fuelLoggerActive;
    boolean rotated;
    View headerView;
    ImageView carImageHeader;
    String carHeadlineOne, carHeadlineTwo, carHeadlineThree;

    private FirebaseAuth mAuthMain;

    ActivityResultLauncher<String[]> imagePicker;
    AppUtilities appUtilities;

    AlertDialog permissionDialog;
    AlertDialog.Builder permissionDialogBuilder;

    TabLayout.OnTabSelectedListener mTabListener;

    static String userId;

    AlertDialog alertConnection;
    AlertDialog.Builder noConnectionBuilder;

    /**
     * Builds the whole screen. It applies the theme, registers result launchers, restores the
     * fragment selection, and wires the FAB, drawer header, photo and mileage dialogs. On an empty
     * car table it starts the first-run flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The returned flag selects every light or dark colour branch below. This call comes
        // before setContentView, so anything it applies to the activity is in place when the
        // layout inflates.
        AppUtilities appUtil = new AppUtilities();
        whiteTheme = appUtil.setThemeApp(this, false);
        setContentView(R.layout.activity_main);
        isActive = true;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The default FirebaseApp must exist before FirebaseAppCheck.getInstance is called, so
        // initialization comes first.
        FirebaseApp.initializeApp(this);

        FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
        // The Play Integrity provider is installed before any other Firebase call in this
        // activity, so requests made later carry App Check tokens.
        firebaseAppCheck.installAppCheckProviderFactory(
                PlayIntegrityAppCheckProviderFactory.getInstance());

        appUtilities = new AppUtilities();
        currentLocale = appUtilities.getCurrentLocale(this);

        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                final DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else if (currentFragmentSelection == 3) {
                    // Inside a parts category, back returns to the category list instead of
                    // exiting. The selection is reset before the new FragmentParts is created, so
                    // that fragment starts at the top level.
                    if (FragmentParts.categorySelected != 0) {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentParts.categorySelected = 0;
                            fragmentManager.beginTransaction()
                                    .replace(R.id.content_frame, new FragmentParts())
                                    .commit();
                            getFloatingActionButton().hide();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        doubleTapToExit();
                    }
                } else if (firstStartSync && currentFragmentSelection == 5) {
                    firstStartSync = false;
                    startWelcomeActivity(false);
                } else {
                    doubleTapToExit();
                }
            }
        };

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);


        // From API 30 on, images go under the app-specific Pictures directory. Older versions use
        // the shared external storage root. The car image lookup below uses the same split.
        if (Build.VERSION.SDK_INT >= 30) {
            absolutePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        } else {
            absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        currentCar = new AppUtilities().getCurrentCar(this);
        
        checkPurchases();
        connectToGooglePlayBilling(this);

        if (premium) {
            mAuthMain = FirebaseAuth.getInstance();
            monitorAuth();
        }

        // The restored premium and noAds values are assigned only here, after the premium check
        // above has already run on the earlier value.
        if (savedInstanceState != null) {
            currentFragmentSelection = savedInstanceState.getInt(STATE_FRAGMENT);
            currentServicesTabSelection = savedInstanceState.getInt(STATE_TAB);
            rotated = savedInstanceState.getBoolean(STATE_ROTATION);
            noAds = savedInstanceState.getBoolean(STATE_ADS);
            premium = savedInstanceState.getBoolean(STATE_PREMIUM);
        } else {
            // Both selections are 1-based: fragment 1 is the details screen and tab 1 is the first
            // services tab.
            currentFragmentSelection = 1;
            currentServicesTabSelection = 1;
        }

        Bundle bundle = getIntent().getExtras();

        // The update reminder is always cleared first. It is rescheduled for 7 days (604,800,000
        // ms) unless settingAutoUpdate is true. With no extras at all it is rescheduled too.
        if (bundle != null) {
            firstStartSync = bundle.getBoolean("first_start_sync");
            final boolean update = bundle.getBoolean("settingAutoUpdate");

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


        // Activity result launchers must be registered before the activity reaches STARTED, which
        // is why this is done in onCreate rather than in the click handler.
        imagePicker = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                uri -> {
                    // A null uri means the picker was closed without a choice, and the current
                    // image is left untouched.
                    if (uri != null) {
                        picUriCar = uri;
                        performCrop();
                    }
                });



        final FragmentManager fragmentManager = getSupportFragmentManager();
        final ViewPager viewPager = findViewById(R.id.services_viewpager);

        mTabListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, new FragmentServices(), "fragment_services_first")
                            .commit();
                    // Tab positions are 0-based while currentServicesTabSelection is 1-based, so
                    // position 0 stores 1. Any position from 2 up opens the custom services
                    // fragment and stores 3.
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
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();



        // A first-start sync ignores any saved selection and always opens the sync screen. It
        // forces selection 5 so the back handler can route back to the welcome activity.
        if (!firstStartSync) {
            switch (currentFragmentSelection) {
                case 1 -> transaction.replace(R.id.content_frame, new FragmentDetails(), "fragment_details");
                case 2 -> {
                    final TabLayout tabLayoutServices = findViewById(R.id.tabLayoutServices);
                    tabLayoutServices.setVisibility(View.VISIBLE);

                    // The white theme tints the tab text, while the dark theme only recolours the
                    // selected tab indicator.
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


        noConnectionBuilder = new AlertDialog.Builder(this);
        noConnectionBuilder.setTitle(R.string.no_conntection)
                .setMessage(R.string.no_connection_text_sync)
                .setPositiveButton(getResources().getString(android.R.string.ok), (dialog, which) -> {});

        alertConnection = noConnectionBuilder.create();


        fab.setOnClickListener(v -> {
            if (currentFragmentSelection == 1) {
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
                // matches("") is true only for the empty string, so these checks prefill the field
                // only when there is real text.
                if (this.manufacture != null && !this.manufacture.matches("")) {
                    inputManufacture.setText(this.manufacture);
                    inputManufacture.requestFocus();
                    inputManufacture.setSelection(this.manufacture.length());
                }

                EditText inputModel = editCarDialog.findViewById(R.id.input_edit_model);
                if (this.model != null && !this.model.matches(""))
                    inputModel.setText(this.model);

                EditText inputYear = editCarDialog.findViewById(R.id.input_edit_year);
                // 0 is treated as unset for year and mileage, so the field stays blank instead of
                // showing 0.
                if (this.year != 0)
                    inputYear.setText(String.valueOf(year));

                final EditText inputGeneration = editCarDialog.findViewById(R.id.input_edit_generation);
                final CheckBox checkGeneration = editCarDialog.findViewById(R.id.cb_edit_generation);
                // Each optional field is tied to its checkbox. A stored value ticks the box, and
                // no value leaves the input disabled until the box is ticked.
                if (this.generation != null && !this.generation.matches("")) {
                    inputGeneration.setText(this.generation);
                    checkGeneration.setChecked(true);
                } else
                    inputGeneration.setEnabled(false);

                checkGeneration.setOnCheckedChangeListener((group, isChecked) -> inputGeneration.setEnabled(isChecked));

                choiceEngine.setSelection(engineTypeInt);

                EditText inputMileage = editCarDialog.findViewById(R.id.input_edit_mileage);
                if (mileage != 0)
                    inputMileage.setText(String.valueOf(mileage));

                EditText inputVolume = editCarDialog.findViewById(R.id.input_edit_volume);
                if (volume != null && !volume.matches(""))
                    inputVolume.setText(volume);

                EditText inputHorsepower = editCarDialog.findViewById(R.id.input_edit_horsepower);
                // A stored horsepower of "0" counts as unset, just like an empty value.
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
                    // Worked example: a stored turbo type of 2 selects spinner position 1. This
                    // only runs for non-zero values, so position -1 is never requested.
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
                buttonSave.setOnClickListener(v12 -> {
                    // Empty numeric fields are saved as 0.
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
                    // Chip and extra horsepower count only when their box is ticked and the text
                    // is non-empty. Otherwise they are saved as 0.
                    if (checkChip.isChecked() && inputChip.getText().toString().trim().length() > 0)
                        chipHorsepower = Integer.parseInt(inputChip.getText().toString().trim());

                    int extraHorsepower = 0;
                    if (checkExtraHorsepower.isChecked() && inputExtraHorsepower.getText().toString().trim().length() > 0)
                        extraHorsepower = Integer.parseInt(inputExtraHorsepower.getText().toString().trim());

                    String volume = inputVolume.getText().toString().trim();

                    // Nothing is written or synced unless dataValid accepts the input.
                    if (dataValid(v12, manufacture, model, volume, year, mileage, horsepower, extraHorsepower, chipHorsepower)) {
                        String carId = String.valueOf(currentCar);

                        // An unticked optional field is saved as null, even if its disabled input
                        // still holds text.
                        String generation = null;
                        if (checkGeneration.isChecked())
                            generation = inputGeneration.getText().toString().trim();

                        String engineCode = null;
                        if (checkCode.isChecked())
                            engineCode = inputCode.getText().toString().trim();

                        // The engine type is stored as the raw spinner position, so the order of
                        // R.array.engine_types defines the stored codes. Types 0, 1 and 2 drive
                        // the spark plug and gas menu entries and the second fuel level.
                        // Reordering the array changes what existing rows mean.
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
                            handler.updateEntryCar(carId, manufacture, model, generation, year, engineCode, mileage,
                                    volume, engineType, modification, horsepower, turboType, chipHorsepower,
                                    extraHorsepower, comment);

                            handler.close();

                            // Sync runs only for premium users with a known userId. Otherwise the
                            // change stays local.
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

                                // From API 26, a service started while the app may be in the
                                // background must be started as a foreground service. That service
                                // then has to call startForeground promptly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    ContextCompat.startForegroundService(this, intentSync);
                                else
                                    startService(intentSync);
                            }

                            editCarDialog.dismiss();

                            // restart is static, so it outlives this finished instance and is
                            // still true when the relaunched MainActivity reaches the consent
                            // check. That check is skipped after a self-restart. Clearing it
                            // elsewhere would bring the consent flow back after every car edit.
                            restart = true;
                            Intent intentRestart = new Intent(this, MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the task before the new
                            // instance starts, so the old MainActivity is not left on the back
                            // stack. The new instance reloads car data from the database in its
                            // own onCreate.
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
                                // Types 0, 1 and 2 offer spark plugs, and types 1 and 2 also offer
                                // the gas system. Any other type, or no car row, gets the base
                                // list only.
                                sparkPlugs = engineType == 0 || engineType == 1 || engineType == 2;
                                gas = engineType == 1 || engineType == 2;
                            } while (engineCursor.moveToNext());
                        }

                        engineCursor.close();
                    }

                    dataHandler.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each list is a prefix of the longest one, so a given index always names the same
                // service. The switch below relies on this: 11 is spark plugs and 12 is the gas
                // system. Those two cases are only reachable when the list is long enough to show
                // them.
                String[] menuItems;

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
                            switch (which) {
                                // Index 0 must stay the custom entry in all three lists. It is the
                                // only entry gated by premium or adReward.
                                case 0:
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
                // The current parts category is passed on, so a new part is added to the category
                // being viewed.
                Intent intentEditPart = new Intent(this, AddEditPartActivity.class);
                intentEditPart.putExtra("currentCategory", FragmentParts.categorySelected);
                startActivity(intentEditPart);


            } else if (currentFragmentSelection == 4) {
                // Adding reminders requires premium or an ad reward. Otherwise the locked-content
                // notice is shown.
                if (premium || adReward)
                    startActivity(new Intent(this, AddEditRemindersActivity.class));
                else
                    notifyLockedContent(true);
            }
        });

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The drawer stays locked closed during the first-start sync, so the user cannot navigate
        // away from the sync screen.
        if (firstStartSync)
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        headerView = navigationView.getHeaderView(0);
        carImageHeader = headerView.findViewById(R.id.nav_drawer_image_car);

        CardView cardCarPhoto = headerView.findViewById(R.id.card_car_photo);
        FloatingActionButton fabAddPhoto = headerView.findViewById(R.id.fab_add_photo);

        ImageView mileageIcon = headerView.findViewById(R.id.nav_drawer_icon_fuel);
        ImageView fuelIcon = headerView.findViewById(R.id.nav_drawer_icon_fuel_secondary);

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

        getCarData();
        getFuelStateAndLevel();
        setDrawerText();

        if (imageNameCar != null && !imageNameCar.matches("")) {

            File carFolder;

            // Car images are stored under CarMaintenance/Cars/ in that base path. The header only
            // shows an image if the file actually exists there.
            if (Build.VERSION.SDK_INT >= 30)
                carFolder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/CarMaintenance/Cars/", imageNameCar);
            else
                carFolder = new File(absolutePath + "/CarMaintenance/Cars/", imageNameCar);

            if (carFolder.exists()) {
                Uri imageUri = Uri.fromFile(carFolder);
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

                hadPreviousImage = true;
                imageAvailable = true;

                if (fabAddPhoto != null)
                    fabAddPhoto.hide();
            }
        }

        cardCarPhoto.setOnClickListener(v -> {
            if (sdCardIsMounted()) {
                AlertDialog.Builder addEditCarImageBuilder = new AlertDialog.Builder(this);
                addEditCarImageBuilder.setTitle(getResources().getString(R.string.add_photo))
                        .setItems(R.array.add_image_action_string_array, (dialog, which) -> {
                            switch (which) {
                                case 0 -> {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        AppUtilities appUtil2 = new AppUtilities();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            if (appUtil2.checkPermissionCamera(this))
                                                callCamera();
                                            else
                                                requestPermissionCamera();

                                            galleryMode = false;
                                        } else {
                                            final boolean readPermission = appUtil2.checkPermissionExternal(this);
                                            final boolean writePermission = appUtil2.checkPermissionWriteExternal(this);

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
            if (imageAvailable) {
                AlertDialog.Builder removeCarImageBuilder = new AlertDialog.Builder(this);
                removeCarImageBuilder.setMessage(getResources().getString(R.string.message_prompt_remove_image))
                        .setPositiveButton(getResources().getString(android.R.string.yes), (dialog, which) -> {
                            carImageHeader.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.welcome_logo, null));

                            if (!whiteTheme)
                                carImageHeader.setColorFilter(getResources().getColor(R.color.colorTextDefault));
                            else
                                carImageHeader.setColorFilter(getResources().getColor(R.color.colorComboOne));

                            carImageHeader.setAdjustViewBounds(true);
                            carImageHeader.setScaleType(ImageView.ScaleType.FIT_XY);

                            // imageNameCar is still needed here and by the sync intent below. It
                            // must not be set to null until both have used it.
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
                                intentDeleteCarImage.putExtra("image_name", imageNameCar);
                                intentDeleteCarImage.putExtra("userId", userId);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    ContextCompat.startForegroundService(this, intentDeleteCarImage);
                                else
                                    startService(intentDeleteCarImage);
                            }

                            imageNameCar = null;
                            imageAvailable = false;
                            FloatingActionButton fabAddPhoto1 = findViewById(R.id.fab_add_photo);

                            if (fabAddPhoto1 != null)
                                fabAddPhoto1.show();
                        })
                        .setNegativeButton(getResources().getString(android.R.string.no),
                                (dialog, which) -> Snackbar.make(v,
                                        getResources().getString(R.string.message_remove_image_cancelled),
                                        -1).show());

                AlertDialog removeCarImageDialog = removeCarImageBuilder.create();
                removeCarImageDialog.show();
            }
            // Returning false leaves the long press unconsumed, so the view may still dispatch its
            // normal click when released.
            return false;
        });

        TextView headlineOne = headerView.findViewById(R.id.nav_drawer_headline_one);
        headlineOne.setText(carHeadlineOne);
        TextView headlineTwo = headerView.findViewById(R.id.nav_drawer_headline_two);
        headlineTwo.setText(carHeadlineTwo);
        TextView headlineThree = headerView.findViewById(R.id.nav_drawer_headline_three);
        headlineThree.setText(carHeadlineThree);

        TextView mileageHeader = headerView.findViewById(R.id.nav_drawer_odometer);

        if (kilometers)
            mileageHeader.setText(getString(R.string.placeholder_kilometers_short, String.valueOf(mileage)));
        else
            mileageHeader.setText(getString(R.string.placeholder_miles_short, String.valueOf(mileage)));

        LinearLayout layoutFuelLevel = headerView.findViewById(R.id.nav_layout_fuel_level);
        TextView textFuelLevel = headerView.findViewById(R.id.nav_drawer_fuel_level);
        TextView textFuelLevelSecond = headerView.findViewById(R.id.nav_drawer_fuel_level_secondary);

        // The fuel rows in the header are shown only while the logger is active.
        if (fuelLoggerActive) {
            if (layoutFuelLevel.getVisibility() != View.VISIBLE)
                layoutFuelLevel.setVisibility(View.VISIBLE);

            textFuelLevel.setText(getString(R.string.placeholder_percent, String.valueOf(fuel_level)));

            // Types 1 and 2 carry a second fuel level. Type 2 relabels that second row as CNG.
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
            final Dialog updateMileageDialog = new Dialog(this);
            updateMileageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            updateMileageDialog.setContentView(R.layout.dialog_update_mileage);

            TextView mileageUnitUpdate = updateMileageDialog.findViewById(R.id.dialog_update_mileage_mu);

            if (!kilometers)
                mileageUnitUpdate.setText(getResources().getString(R.string.variable_acronym_miles));

            TextView dialogUpdateFuelSecond = updateMileageDialog.findViewById(R.id.dialog_update_text_fuel_second);

            if (engineTypeInt == 2) {
                dialogUpdateFuelSecond.setText(getResources().getString(R.string.cng_level_column));
            }

            final boolean hasFuelLevelSecond = engineTypeInt == 1 ||
                    engineTypeInt == 2;

            final EditText inputMileage = updateMileageDialog.findViewById(R.id.dialog_update_mileage_input);
            final EditText inputFuelLevel = updateMileageDialog.findViewById(R.id.dialog_update_fuel_level_input);
            final EditText inputFuelLevelSecond = updateMileageDialog.findViewById(R.id.dialog_update_fuel_level_input_second);

            final LinearLayout layoutFuelLevel1 = updateMileageDialog.findViewById(R.id.update_layout_fuel_level);
            final LinearLayout layoutFuelLevel2 = updateMileageDialog.findViewById(R.id.update_layout_fuel_level_second);

            Button saveMileageButton = updateMileageDialog.findViewById(R.id.dialog_update_mileage_button_save);

            final SwitchCompat activateFuelLoggerSwitch = updateMileageDialog.findViewById(R.id.dialog_update_switch_fuel_log);
            // A lambda can only capture effectively final locals, so the logger state lives in a
            // one-element array. The switch listener can then change it and the save handler can
            // read it.
            final boolean[] fuelLoggerCurrentState = new boolean[]{false};

            if (fuelLoggerActive) {
                if (activateFuelLoggerSwitch.getVisibility() != View.VISIBLE)
                    activateFuelLoggerSwitch.setVisibility(View.VISIBLE);

                fuelLoggerCurrentState[0] = true;
                activateFuelLoggerSwitch.setChecked(true);

                if (layoutFuelLevel1.getVisibility() != View.VISIBLE)
                    layoutFuelLevel1.setVisibility(View.VISIBLE);

                if (hasFuelLevelSecond && layoutFuelLevel2.getVisibility() != View.VISIBLE)
                    layoutFuelLevel2.setVisibility(View.VISIBLE);
            }

            activateFuelLoggerSwitch.setOnCheckedChangeListener((v1, isChecked) -> {
                if (isChecked) {
                    fuelLoggerCurrentState[0] = true;

                    if (layoutFuelLevel1.getVisibility() != View.VISIBLE)
                        layoutFuelLevel1.setVisibility(View.VISIBLE);

                    if (hasFuelLevelSecond && layoutFuelLevel2.getVisibility() != View.VISIBLE)
                        layoutFuelLevel2.setVisibility(View.VISIBLE);

                } else {
                    fuelLoggerCurrentState[0] = false;

                    if (layoutFuelLevel1.getVisibility() != View.GONE)
                        layoutFuelLevel1.setVisibility(View.GONE);

                    if (hasFuelLevelSecond && layoutFuelLevel2.getVisibility() != View.GONE)
                        layoutFuelLevel2.setVisibility(View.GONE);
                }
            });

            if (inputMileage != null) {
                final String currentMileage = String.valueOf(mileage);
                inputMileage.setText(currentMileage);
                inputMileage.setSelection(currentMileage.length());
            }

            if (inputFuelLevel != null) {
                inputFuelLevel.setText(String.valueOf(fuel_level));

                if (hasFuelLevelSecond && inputFuelLevelSecond != null)
                    inputFuelLevelSecond.setText(String.valueOf(fuel_level_second));
            }

            if (saveMileageButton != null) {
                saveMileageButton.setOnClickListener(v2 -> {
                    String mileageString = inputMileage.getText().toString().trim();
                    String fuelLevelString = inputFuelLevel.getText().toString().trim();

                    int tempMileage;

                    // An empty mileage field keeps the current mileage instead of writing 0. An
                    // empty fuel level field, by contrast, becomes 0.
                    if (!mileageString.matches(""))
                        tempMileage = Integer.parseInt(mileageString);
                    else
                        tempMileage = mileage;

                    int tempFuelLevel = 0;

                    if (fuelLevelString.length() >= 1)
                            tempFuelLevel = Integer.parseInt(fuelLevelString);

                    // Only levels up to 100 are written. A level above 100 shows an error and
                    // returns before dismiss, so the dialog stays open with the user's input. An
                    // empty field counts as 0 and passes.
                    if (tempFuelLevel <= 100) {
                        DataHandler handler = new DataHandler(this);
                        handler.open();
                        // Mileage is the only real value this dialog supplies. Every other
                        // argument is passed as -1 or null.
                        handler.updateCarData(String.valueOf(currentCar), -1, -1,
                                -1, null, tempMileage, -1, -1, null,
                                -1, -1, -1, null, -1);

                        if (premium && userId != null) {
                            Intent updateMileageService = new Intent(this, SyncController.class);

                            updateMileageService.putExtra("action", "sync_updated_mileage");
                            updateMileageService.putExtra("carId", String.valueOf(currentCar));
                            updateMileageService.putExtra("userId", userId);
                            updateMileageService.putExtra("mileage", tempMileage);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(this, updateMileageService);
                            } else
                                startService(updateMileageService);
                        }

                        // With the logger switched off, no levels are written and the fuel state
                        // is deactivated instead.
                        if (fuelLoggerCurrentState[0]) {
                            String secondFuelLevelString = inputFuelLevelSecond.getText().toString().trim();
                            int tempFuelLevelSecond = 0;

                            if (hasFuelLevelSecond && secondFuelLevelString.length() >= 1)
                                tempFuelLevelSecond = Integer.parseInt(secondFuelLevelString);

                            // -1 is written as the second level for every engine other than types
                            // 1 and 2. Those are the only types that show a second fuel level
                            // anywhere in this screen.
                            if (engineTypeInt != 1 && engineTypeInt != 2) {
                                tempFuelLevelSecond = -1;
                            }

                            handler.updateFuelLevel(String.valueOf(currentCar), tempFuelLevel, tempFuelLevelSecond);

                            if (premium && userId != null) {
                                Intent updateFuelLevelService = new Intent(this, SyncController.class);

                                updateFuelLevelService.putExtra("action", "sync_updated_fuel_levels");
                                updateFuelLevelService.putExtra("carId", String.valueOf(currentCar));
                                updateFuelLevelService.putExtra("userId", userId);
                                updateFuelLevelService.putExtra("fuelLevel", tempFuelLevel);
                                updateFuelLevelService.putExtra("fuelLevelSecond", tempFuelLevelSecond);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ContextCompat.startForegroundService(this, updateFuelLevelService);
                                } else
                                    startService(updateFuelLevelService);
                            }
                        } else
                            handler.deactivateFuelState(String.valueOf(currentCar), null);

                        handler.close();

                        fuel_level = tempFuelLevel;

                        if (hasFuelLevelSecond)
                            fuel_level_second = tempFuelLevelSecond;
                        else
                            fuel_level_second = -1;

                        String mileageString2;

                        if (kilometers)
                            mileageString2 = getResources().getString(R.string.placeholder_kilometers_short, String.valueOf(tempMileage));
                        else
                            mileageString2 = getResources().getString(R.string.placeholder_miles_short, String.valueOf(tempMileage));

                        mileageHeader.setText(mileageString2);

                        String fuelLevelString2 = getResources().getString(R.string.placeholder_percent, String.valueOf(tempFuelLevel));
                        textFuelLevel.setText(fuelLevelString2);

                        if (hasFuelLevelSecond) {
                            String fuelLevelStringSecond2 = getResources().getString(R.string.placeholder_percent, String.valueOf(tempFuelLevelSecond));
                            textFuelLevelSecond.setText(fuelLevelStringSecond2);
                        }

                        if (fuelLoggerCurrentState[0]) {
                            if (hasFuelLevelSecond) {
                                LinearLayout layoutFuelLevelSecondInternal = headerView.findViewById(R.id.nav_layout_fuel_level_secondary);

                                if (layoutFuelLevelSecondInternal.getVisibility() != View.VISIBLE)
                                    layoutFuelLevelSecondInternal.setVisibility(View.VISIBLE);
                            } else {
                                LinearLayout layoutFuelLevelInternal = headerView.findViewById(R.id.nav_layout_fuel_level);

                                if (layoutFuelLevelInternal.getVisibility() != View.VISIBLE)
                                    layoutFuelLevelInternal.setVisibility(View.VISIBLE);
                            }

                            fuelLoggerActive = true;
                        } else {
                            LinearLayout layoutFuelLevelInternal = headerView.findViewById(R.id.nav_layout_fuel_level);

                            if (layoutFuelLevelInternal.getVisibility() != View.GONE)
                                layoutFuelLevelInternal.setVisibility(View.GONE);

                            fuelLoggerActive = false;
                        }

                    } else if (tempFuelLevel > 100) {
                        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
                        errorBuilder.setTitle(R.string.error).setMessage(R.string.new_fuel_level_illegal_message).setPositiveButton(getResources().getString(android.R.string.ok), (dialog, which) -> { });

                        AlertDialog errorDialog = errorBuilder.create();
                        errorDialog.show();

                        return;
                    }

                    // This point is only reached after a successful save. The over-100 path has
                    // already returned.
                    updateMileageDialog.dismiss();

                    // Only the details, parts and reminders screens are refreshed. Other
                    // selections keep showing their previous data until reloaded.
                    switch (currentFragmentSelection) {
                        case 1 -> {
                            FragmentDetails fragmentDetails = (FragmentDetails) fragmentManager.findFragmentByTag("fragment_details");

                            if (fragmentDetails != null)
                                fragmentDetails.getCarDataAndUpdateLists(getApplicationContext());
                        }
                        case 3 -> FragmentParts.updateParts(this, false);
                        case 4 -> {
                            FragmentReminders fragmentReminders = (FragmentReminders) fragmentManager.findFragmentByTag("fragment_reminders");

                            if (fragmentReminders != null)
                                fragmentReminders.setHasOptionsMenu(false);

                            fab.setImageResource(R.drawable.ic_action_add);
                            FragmentReminders.updateReminders(this, true, null);
                        }
                    }
                });

                // The existing window attributes are copied first so only width and height change.
                // The dialog then spans the full screen width.
                if (updateMileageDialog.getWindow() != null && updateMileageDialog.getWindow().getAttributes() != null) {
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
        // An empty car table is treated as a first start. During a first-start sync the welcome
        // flow is skipped, because the sync screen is already showing.
        boolean databaseEmpty = dataHandler.checkDatabaseEmpty("car");
        dataHandler.close();

        if (databaseEmpty) {
            if (!firstStartSync) {
                firstStart = true;

                // Only API 23 to 29 ask for storage access before creating the app folder. API 33
                // and up ask for the notification permission instead. API 30 to 32, and anything
                // below 23, set up the folder directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    permissionDialogBuilder = new AlertDialog.Builder(this);
                    permissionDialogBuilder.setTitle(getResources().getString(R.string.title_permission))
                            .setMessage(getResources().getString(R.string.message_storage_permission))
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                final AppUtilities appUtil2 = new AppUtilities();

                                final boolean readPermission = appUtil2.checkPermissionExternal(this);
                                final boolean writePermission = appUtil2.checkPermissionWriteExternal(this);

                                if (readPermission && writePermission) {
                                    // The folder is deleted and recreated so a first start always
                                    // begins from an empty app folder.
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
                    // This registration is also still inside onCreate, as the Activity Result API
                    // requires. The app folder is set up and the welcome flow starts whether or
                    // not the permission is granted.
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
                    AppUtilities appUtil2 = new AppUtilities();
                    appUtil2.deleteAppFolder(this);
                    appUtil2.createAppFolder(this);
                    startWelcomeActivity(false);
                }

                setNotificationUpdateReminder(TimeUnit.DAYS.toMillis(7), this);
            }
        }

        navigationView.setCheckedItem(R.id.nav_details);

        // Consent is only checked for ad-supported users on a normal launch. Premium, either
        // no-ads flag, a first start, a rotation or a self-restart all skip it.
        if (!premium && !noAdsSub && !noAds && !firstStart && !rotated && !restart)
            checkForConsent(this);
    }
}
