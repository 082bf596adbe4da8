package com.galrovel.carmaintenance;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    boolean doubleBackToExitPressedOnce = false;
    static boolean premium = false;
    static boolean adReward = false;
    static String userId;
    static int currentCar;
    static int mileage;
    /*
    CAR DATA COLUMNS
    */
    String manufacture;
    String model;
    String generation;
    int year;
    String volume;
    String code;
    String engineType;
    int engineTypeInt;
    int turboTypeInt;
    String modification;
    int horsepowerInt;
    String horsepower;
    int extraHorsepowerInt;
    int chipInt;
    String imageNameCar;
    String comment;


    /**
     * Loads the row for currentCar into the fields below. Every row the cursor returns overwrites
     * the fields, so with more than one row the last row wins. Any exception is caught at the end,
     * so fields not reached yet keep their earlier values.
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
                        // engine_type is used as a position in R.array.engine_types, so the stored
                        // value must lie between 0 and the array length minus one. A value outside
                        // that range throws, and the catch below skips every field after this one.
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
                        // Only a value of 1 clears kilometers. Any other value, or no settings row
                        // at all, leaves the flag as it was, so this method never sets it back to
                        // true.
                        int tsMeasuringUnit =
                                mCursorSettings.getInt(mCursorSettings.getColumnIndexOrThrow(
                                        "ts_measuring_unit"));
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

    /**
     * Set from the measuring-unit setting in getCarData. When true, distances are in kilometers.
     */
    boolean kilometers;


    /**
     * Tracks which screen content_frame holds, so picking the same drawer item twice does not
     * replace the fragment again. Codes: 1 details, 2 services, 3 parts, 4 reminders, 5 sync, 6
     * shop, 7 fuel, 8 workshop, 0 none yet.
     */
    int currentFragmentSelection = 0;


    private void doubleTapToExit() {
        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();

            // A second back press within 2000 ms finishes the activity. After that the flag resets
            // and the next press only shows the toast again.
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    /**
     * Returning false leaves the drawer open and the item unselected; every path that reaches the
     * end closes the drawer and returns true. The call, location and directions items start
     * actions without changing currentFragmentSelection.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FloatingActionButton fab = findViewById(R.id.fab);
        TabLayout jTabLayout = findViewById(R.id.tabLayoutServices);
        // The tab strip is styled on every drawer selection, including items that never show it.
        if (whiteTheme) {
            ColorStateList tabColors = ContextCompat.getColorStateList(this, R.color.colorComboOne);
            jTabLayout.setTabTextColors(tabColors);
        } else {
            jTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorTextDefault));
        }

        if (id == R.id.nav_details) {
            if (currentFragmentSelection != 1) {
                fragmentManager.beginTransaction().replace(R.id.content_frame, new FragmentDetails(), "fragment_details").commit();
                if (fabImageAdd)
                    changeFabImage(fab, false, true);
                else if (!fab.isShown())
                    fab.show();

                if (jTabLayout.getVisibility() == View.VISIBLE)
                    jTabLayout.setVisibility(View.GONE);

                currentFragmentSelection = 1;
            }
        } else if (id == R.id.nav_service) {
            if (currentFragmentSelection != 2) {
                // Services, reminders and details share the FAB and differ only in its icon.
                // changeFabImage is called only when the icon must change; otherwise the FAB is
                // just shown again.
                if (!fabImageAdd)
                    changeFabImage(fab, true, true);
                else if (!fab.isShown())
                    fab.show();

                fragmentManager.beginTransaction().replace(R.id.content_frame, new FragmentServices(), "fragment_services").commit();
                jTabLayout.setVisibility(View.VISIBLE);

                currentFragmentSelection = 2;
            }
        } else if (id == R.id.nav_parts) {
            if (currentFragmentSelection != 3) {
                fragmentManager.beginTransaction().replace(R.id.content_frame, new FragmentParts(), "fragment_parts").commit();
                if (jTabLayout.getVisibility() == View.VISIBLE)
                    jTabLayout.setVisibility(View.GONE);

                // On parts the FAB ends up hidden either way: it gets the add icon with show set
                // to false, or it is hidden if it already has that icon.
                if (!fabImageAdd)
                    changeFabImage(fab, true, false);

                else if (fab.isShown())
                    fab.hide();

                currentFragmentSelection = 3;
            }
        } else if (id == R.id.nav_reminders) {
            if (currentFragmentSelection != 4) {
                fragmentManager.beginTransaction().replace(R.id.content_frame, new FragmentReminders(), "fragment_reminders").commit();
                if (jTabLayout.getVisibility() == View.VISIBLE)
                    jTabLayout.setVisibility(View.GONE);

                if (!fabImageAdd)
                    changeFabImage(fab, true, true);

                else if (!fab.isShown())
                    fab.show();

                currentFragmentSelection = 4;

            }
        } else if (id == R.id.nav_fuel) {
            if (currentFragmentSelection != 7) {
                if (fab.isShown())
                    fab.hide();
                fragmentManager.beginTransaction().replace(R.id.content_frame, new FragmentFuel(), "fragment_fuel").commit();
                if (jTabLayout.getVisibility() == View.VISIBLE)
                    jTabLayout.setVisibility(View.GONE);


                currentFragmentSelection = 7;
            }
        } else if (id == R.id.nav_call_workshop) {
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
                if (jTabLayout.getVisibility() == View.VISIBLE)
                    jTabLayout.setVisibility(View.GONE);


                currentFragmentSelection = 8;
            }
        } else if (id == R.id.nav_add_car) {
            // adReward unlocks the same items as premium, except cloud sync, which needs premium.
            if (premium || adReward) {
                startWelcomeActivity(true);
            } else {
                notifyLockedContent(true);
                return false;
            }
        } else if (id == R.id.nav_select_car) {
            if (premium || adReward) {
                selectCar();
            } else {
                notifyLockedContent(true);
            }
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);

        } else if (id == R.id.nav_backup) {
            if (premium || adReward) {
                // From Android 11 the backup lives in the app's own external files directory and
                // needs no storage permission. Older versions write to the root of shared storage,
                // so both read and write permission must be granted first.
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
            if (premium) {
                if (connectedToTheInternet()) {
                    if (currentFragmentSelection != 5) {
                        // Only the services screen (2) shows the tab strip, so it is hidden only
                        // when leaving that screen.
                        if (currentFragmentSelection == 2)
                            jTabLayout.setVisibility(View.GONE);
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
            if (connectedToTheInternet()) {
                if (currentFragmentSelection != 6) {
                    if (currentFragmentSelection == 2)
                        jTabLayout.setVisibility(View.GONE);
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
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Records which icon the FAB shows: true for add, false for edit. When the FAB was visible,
     * changeFabImage updates it only after its 500 ms delay, so checks made in between still see
     * the old icon.
     */
    boolean fabImageAdd = false;

    /**
     * A visible FAB is hidden first, and the icon is swapped 500 ms later, once the hide animation
     * has had time to run. A FAB that is already hidden is changed at once. show decides whether
     * it reappears.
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

    static boolean whiteTheme;

    public void showNoConnectionDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(R.string.no_conntection)
                .setMessage(R.string.no_connection_text)
                .setPositiveButton(getResources().getString(android.R.string.ok), (arg0, arg1) -> {

                });
        AlertDialog alert = builder1.create();
        alert.show();
    }


    /**
     * The addCar and userId extras are sent only when purchased is true. userId is added only when
     * it is not null.
     */
    public void startWelcomeActivity(boolean purchased) {
        Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
        if (purchased) {
            intent.putExtra("addCar", true);
            if (userId != null)
                intent.putExtra("userId", userId);

        }
        startActivity(intent);
    }

    /**
     * withWatchAd adds a button that shows the rewarded ad. Without a loaded ad it only shows an
     * error toast.
     */
    public void notifyLockedContent(boolean withWatchAd) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        if (withWatchAd) {
            builder1.setTitle(R.string.locked)
                    .setMessage(getResources().getString(R.string.locked_text_reward_ad))
                    .setPositiveButton(getResources().getString(android.R.string.ok), (arg0, arg1) -> {
                        // do nothing
                    })
                    .setNegativeButton(getResources().getString(R.string.watch_ad), (arg0, arg1) -> {
                        if (rewardedAd != null) {
                            rewardedAd.show(MainActivity.this, rewardItem -> {
                                // adReward is static, so one earned reward unlocks the gated
                                // drawer items for every instance of this activity.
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

    RewardedAd rewardedAd;

    private void manageBackup() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        // The case numbers follow the item order in R.array.backup_options: 0 checks for a backup
        // and offers restore or delete, 1 creates one, 2 imports, 3 shows where it is stored.
        // Reordering the array changes which action runs.
        builder1.setTitle(R.string.action_backup).setItems(R.array.backup_options, (dialog, which) -> {
            switch (which) {
                case 0:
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
                    // This folder is built the same way in saveDatabaseToSD and exportBackup. All
                    // three must stay in step, or the location shown will not match the real
                    // backup.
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

    /**
     * Copies the CarMaintenanceDb database file into .cmbackupdir. Returns false if the database
     * file does not exist or if any step throws, for example when the folder could not be made and
     * the output stream cannot open.
     */
    public boolean saveDatabaseToSD() {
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
                if (!directory.exists()) {
                    // The mkdir result is only logged. If the folder is still missing, the
                    // FileOutputStream below throws and the method returns false.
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
                // Copies the file in 1024-byte chunks. read returns -1 at the end of the file,
                // which ends the loop. For example, a 5000-byte database takes five reads: four
                // full chunks of 1024 (4096 bytes) and a last one of 904.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = oldDb.read(buffer)) > 0) {
                    newDb.write(buffer, 0, length);
                }
                // Both streams are closed in the finally block, which runs after this return as
                // well as after a failure.
                newDb.flush();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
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

    /**
     * First copies the database, then zips the CarMaintenance folder into
     * .cmbackupdir/CarMaintenance.zip. If the zip fails, only the partial zip is removed and the
     * database copy stays. If the database copy fails, the whole backup folder is removed and no
     * zip is attempted.
     */
    public void exportBackup() {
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
                Toast.makeText(this, getResources().getString(R.string.backup_files_failed), Toast.LENGTH_SHORT).show();
                File fdelete = new File(backupPath);
                if (fdelete.exists())
                    fdelete.delete();
            }
        } else {
            deleteBackupFolder();
            Toast.makeText(this, getResources().getString(R.string.backup_failed), Toast.LENGTH_SHORT).show();
        }

    }

}
