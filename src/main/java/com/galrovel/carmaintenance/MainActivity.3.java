package com.galrovel.carmaintenance;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * These statics are shared by all instances. mileage is the baseline for the odometer check
     * and changes only after a successful save.
     */
    static int mileage;
    static int currentCar;
    static String userId;
    static boolean fuelLoggerActive = false;
    static boolean premium;

    AlertDialog aboutDialog;
    AlertDialog.Builder aboutDialogBuilder;

    int currentFragmentSelection;
    int currentServicesTabSelection;

    View headerView;
    boolean kilometers;
    /**
     * fuel_level_second is -1 after an odometer save for a car without a second tank.
     */
    int fuel_level, fuel_level_second;
    Locale currentLocale;
    boolean secondTryToRate = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        if (item.getItemId() == R.id.menu_facebook) {
            intent = new Intent(Intent.ACTION_VIEW);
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
                // Without a store app, this falls back to the web search page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SamplePublisher")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SamplePublisher")));
            }

        }
        if (item.getItemId() == R.id.menu_about) {
            showAboutDialog();
        }
        // Returns true for every item, so the click is consumed even for ids not handled here.
        return true;
    }

    public void showSupportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.support_this_app)).setMessage(getResources().getString(R.string.message_support_app))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    // This is an instance field, so it starts false again when the activity is
                    // recreated. Within one instance the in-app flow is tried once, and every
                    // later Yes opens the store.
                    if (!secondTryToRate) {
                        //first try: remember it so the next one goes straight to the store
                        secondTryToRate = true;
                        //rate app in-app with Play Core
                        ReviewManager manager = ReviewManagerFactory.create(this);
                        Task<ReviewInfo> request = manager.requestReviewFlow();
                        request.addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                //received
                                ReviewInfo reviewInfo = task.getResult();
                                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                                // A successful launchReviewFlow does not mean the review card was
                                // shown, since Play may skip it without an error. That is why the
                                // snackbar offers the store page.
                                flow.addOnCompleteListener(task1 -> {
                                    if (!task1.isSuccessful()) {
                                        //Error
                                        Toast.makeText(this, getResources().getString(R.string.error_rate_inapp_launch_gp), Toast.LENGTH_LONG).show();
                                        goToAppGooglePlay();
                                    } else {
                                        //manual instructions
                                        try {
                                            // content_frame may be absent from the current layout,
                                            // and then no hint is shown.
                                            View view = findViewById(R.id.content_frame);
                                            if (view != null) {
                                                Snackbar snackbar = Snackbar.make(view, getResources().getString(R.string.nothing_happened_question), Snackbar.LENGTH_LONG);
                                                snackbar.setAction(getResources().getString(R.string.press_here), v -> goToAppGooglePlay());
                                                // 5000 ms keeps the action reachable longer than
                                                // LENGTH_LONG.
                                                snackbar.setDuration(5000);
                                                snackbar.show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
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

    void goToAppGooglePlay() {
        final String appPackageName = this.getPackageName();
        try {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public String getFacebookPageURL(String facebookPageTitle) {
        String FACEBOOK_URL = "https://www.facebook.com/" + facebookPageTitle;
        PackageManager packageManager = getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            // Facebook app builds at or above this versionCode get the facewebmodal link with the
            // full web URL, and older builds get the profile link. Without the app the plain web
            // URL is returned.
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

        // packageInfo stays null only when the app's own package is not found, and then a toast
        // replaces the dialog.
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
            // Not cancelable, so only the Back button closes it.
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
     * Handles the odometer dialog's confirm. It writes the new mileage, plus a fuel record when
     * the logger is on, then syncs, dismisses the dialog and reloads the shown fragment. On a
     * validation error the dialog stays open with errors on the fields.
     */
    void onOdometerDialogConfirmed(boolean[] odoFuelLoggerActiveArray, EditText etOdometer, EditText etFuel1, EditText etFuel2,
                                   boolean secondTank, TextView tvOdometer, TextView tvFuel1, TextView tvFuel2, Dialog odometerDialog, FloatingActionButton fab,
                                   FragmentManager fragmentManager, View rootViewDetailsFragment) {
        //check if usage log for fuel is active
        //last validation before update
        boolean success = false;
        // Fuel levels are read and checked only when the logger is on both globally and for this
        // dialog. Otherwise only the odometer is written.
        if (fuelLoggerActive && odoFuelLoggerActiveArray[0]) {
            //check if edit text's fields are present
            if (etOdometer != null && etFuel1 != null) {
                String newMileage = etOdometer.getText().toString().trim();
                String newFuel1 = etFuel1.getText().toString().trim();
                String newFuel2 = "0";
                if (etFuel2 != null) {
                    newFuel2 = etFuel2.getText().toString().trim();
                }

                // Empty or non-numeric text leaves 0.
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
                // -1 marks a car without a second tank. It is stored in the record and in
                // fuel_level_second, and tvFuel2 shows it as is.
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
                boolean errorAvailable = false;
                // errorAvailable is true when the values passed. Only the mileage check can set it
                // true, and every later failed check sets it false. The save below runs only while
                // it is still true, so an entry not greater than the stored mileage always blocks
                // it. That includes unparseable text, which is read as 0.
                if (newMileageParsed <= mileage) {
                    errorAvailable = false;
                    etOdometer.setError(getResources().getString(R.string.message_error_odometer_update, String.valueOf(mileage)));
                } else {
                    errorAvailable = true;
                }
                // A level over 100 fails, and then the tank comparisons below are skipped.
                if (newFuelParsed > 100) {
                    errorAvailable = false;
                    etFuel1.setError(getResources().getString(R.string.error_valid_percent));
                } else {
                    if (secondTank) {
                        if (newFuelParsed == fuel_level && newFuelParsed2 == fuel_level_second) {
                            errorAvailable = false;
                            etFuel1.setError(getResources().getString(R.string.error_update_fuel_level));
                        } else {
                            // With two tanks, both levels equal to the stored ones is refused, and
                            // neither level may rise. So one tank can stay as it is while the
                            // other drops. Example: with 60 and 50 stored, entering 60 and 40
                            // passes, 60 and 50 fails, and 65 and 40 fails.
                            if (newFuelParsed > fuel_level) {
                                errorAvailable = false;
                                etFuel1.setError(getResources().getString(R.string.error_smaller_percent_or_refuel));
                            }
                            if (newFuelParsed2 > fuel_level_second) {
                                if (etFuel2 != null) {
                                    errorAvailable = false;
                                    etFuel2.setError(getResources().getString(R.string.error_smaller_percent_or_refuel));
                                }
                            }
                        }

                    } else {
                        // With one tank the level must fall strictly. Example: with 60 stored,
                        // entering 40 passes, while 60 or 70 fails with the refuel hint.
                        if (newFuelParsed >= fuel_level) {
                            errorAvailable = false;
                            etFuel1.setError(getResources().getString(R.string.error_smaller_percent_or_refuel));
                        }
                    }
                }
                if (errorAvailable) {
                    //all values are valid
                    try {
                        AppUtilities appUtilities = new AppUtilities();
                        String nowDateEntry = appUtilities.getDateAndTime(false, currentLocale);
                        String nowDateTimeEntry = appUtilities.getDateAndTime(true, currentLocale);
                        DataHandler dataHandler = new DataHandler(this);
                        // Mileage is updated before the record is inserted. If a call here throws,
                        // the fields below keep their old values, success stays false and the
                        // dialog stays open.
                        dataHandler.open();
                        //update and insert
                        dataHandler.updateCarMileage(newMileageParsed, currentCar);
                        dataHandler.insertOdometerRecord(newMileageParsed, nowDateEntry, nowDateTimeEntry, newFuelParsed, newFuelParsed2, currentCar);
                        dataHandler.close();
                        // These become the baseline that the next confirmation is checked against.
                        mileage = newMileageParsed;
                        fuel_level = newFuelParsed;
                        fuel_level_second = newFuelParsed2;
                        if (kilometers) {
                            tvOdometer.setText(getString(R.string.placeholder_kilometers_short, String.valueOf(newMileageParsed)));
                        } else {
                            tvOdometer.setText(getString(R.string.placeholder_miles_short, String.valueOf(newMileageParsed)));
                        }
                        tvFuel1.setText(getString(R.string.placeholder_percent, String.valueOf(fuel_level)));
                        tvFuel2.setText(getString(R.string.placeholder_percent, String.valueOf(fuel_level_second)));

                        // Only premium users with a known userId send the change to
                        // SyncController.
                        if (premium && userId != null) {
                            Intent intent;
                            intent = new Intent(this, SyncController.class);
                            intent.putExtra("action", "upload_odometer_records");
                            intent.putExtra("carId", currentCar);
                            intent.putExtra("updateMileage", true);
                            intent.putExtra("new_mileage", newMileageParsed);
                            intent.putExtra("userId", userId);

                            // From Android 8 a background app cannot start a plain service, so the
                            // foreground variant is used. The service then has to call
                            // startForeground promptly.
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
        } else {
            //user wants just to update odometer, does not need fuel values
            if (etOdometer != null) {
                String newMileage = etOdometer.getText().toString().trim();

                // Empty or non-numeric text leaves 0, and this branch writes the parsed value as
                // given.
                int newMileageParsed = 0;
                try {
                    newMileageParsed = Integer.parseInt(newMileage);
                } catch (NumberFormatException e) {
                    //ignore
                }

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

        // Fragments are reloaded only after a write reached the database. On a validation error or
        // an exception the current screen is left as it is.
        if (success) {
            //details update
            if (currentFragmentSelection == 1) {
                // Replacing with a new instance makes it read the new mileage. The tag must match
                // the one looked up with findFragmentByTag.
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
                    // Looked up in the passed fragmentManager. If nothing is found, the graph and
                    // levels are not refreshed.
                    fragmentFuel = (FragmentFuel) fragmentManager.findFragmentByTag("fragment_fuel");
                    if (fragmentFuel != null) {
                        fragmentFuel.setGraphViewConsumption(this);
                        // The fuel screen compares the next entry against these, so they are
                        // copied from the values just saved.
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
                // 7 days is 604,800,000 ms. The old reminder is stopped before the new one is set,
                // and this runs only when getAutoState returns 0.
                long timeUpdateMilis = TimeUnit.DAYS.toMillis(7);
                stopNotificationUpdateReminder();
                setNotificationUpdateReminder(timeUpdateMilis, this);
            }
        }
    }


    /**
     * Runs after a sync reloaded the database. It refreshes the drawer and reloads the visible
     * fragment in place, found by tag, without replacing it.
     */
    private void refreshViewsSync() {
        Toast.makeText(this, getResources().getString(R.string.sync_database_reloaded), Toast.LENGTH_SHORT).show();
        //refresh drawer
        refreshNavigationView();
        // 0 means there is no fragment to refresh. Values without a case, such as 6, get only the
        // drawer refresh.
        if (currentFragmentSelection != 0) {
            //force update of the currently shown fragment
            FragmentManager fragmentManager = getSupportFragmentManager();

            switch (currentFragmentSelection) {
                case 1:
                    //fragment details
                    FragmentDetails fragment1 = (FragmentDetails) fragmentManager.findFragmentByTag("fragment_details");
                    // Each fragment is reloaded only when it is found by its tag and its views
                    // exist, since the loaders work on its rootView.
                    if (fragment1 != null && fragment1.dataBase != null && fragment1.rootView != null) {
                        //force update car data
                        fragment1.getCarDataMyCar(fragment1.dataBase, fragment1.rootView);
                    }
                    break;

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
                    FragmentParts fragment3 = (FragmentParts) fragmentManager.findFragmentByTag("fragment_parts");
                    if (fragment3 != null && fragment3.rootView != null) {
                        //force update parts data
                        Context context = fragment3.rootView.getContext();
                        fragment3.getParts(context);
                    }
                    break;
                }
                case 4: {
                    //fragment reminders
                    FragmentReminders fragment4 = (FragmentReminders) fragmentManager.findFragmentByTag("fragment_reminders");
                    if (fragment4 != null && fragment4.rootView != null) {
                        //force update reminder data
                        Context context = fragment4.rootView.getContext();
                        fragment4.getReminders(context);
                    }
                    break;
                }
                case 5:
                    //fragment sync
                    FragmentSync fragment5 = (FragmentSync) fragmentManager.findFragmentByTag("fragment_sync");
                    if (fragment5 != null) {
                        //close a still visible sync progress dialog
                        if (fragment5.progressDialog != null) {
                            if (fragment5.progressDialog.isShowing())
                                fragment5.progressDialog.dismiss();
                        }
                    }
                    break;
                case 7:
                    //fragment fuel
                    FragmentFuel fragmentFuel = (FragmentFuel) fragmentManager.findFragmentByTag("fragment_fuel");
                    if (fragmentFuel != null) {
                        // onResume is called directly to rerun its loading code, outside the
                        // normal lifecycle.
                        fragmentFuel.onResume();
                    }
                    break;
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

}
