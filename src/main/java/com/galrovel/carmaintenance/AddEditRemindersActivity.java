/*
 * Lets the user enter or change a reminder for the current car and attach a cropped photo, then
 * stores the reminder and schedules its alarm. The photo path runs from the photo card's dialog
 * through any needed permission requests to the camera or a gallery picker. The capture or pick
 * result calls performCrop, and the crop result loads the square image into the bitmap field. Save
 * checks the fields, writes that bitmap with saveImage, stores the row with saveReminder and
 * passes the row id to createNotifications. The temporary files and Uris live in fields that
 * onSaveInstanceState writes and onCreate reads back, so a result that arrives after the activity
 * is recreated can still find them.
 */
package com.galrovel.carmaintenance;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Adds or edits a reminder of MainActivity.currentCar: name, date, description, the remind choice
 * (an index into reminder_choices) and an optional photo stored as Event-N.jpg, where N is kept in
 * remind_image and 0 means no photo. Saving schedules the reminder's alarm. In edit mode, id is the
 * row id and currentEventNum/previousPictureNum track the image file.
 */
public class AddEditRemindersActivity extends AppCompatActivity {
    /**
     * The cropped picture waiting to be saved; when it is non-null, Save writes it as a new
     * Event-N.jpg, and removing the photo resets it to null.
     */
    Bitmap bitmap;
    /**
     * picUri is the source image handed to the crop app, and tempCropUri is where the crop app
     * writes; when either is non-null, the cancel and remove paths delete the matching temporary
     * file.
     */
    Uri picUri, tempCropUri;
    File croppedFile;
    /**
     * True only when the launching intent asked for edit mode; together with a non-zero id it
     * makes Save update that row instead of inserting a new one.
     */
    boolean editMode;
    int id;
    /**
     * Tells the storage permission callback whether to go on to the gallery (true) or to the
     * camera permission step (false) once both permissions are granted.
     */
    boolean galleryMode;
    /**
     * currentEventNum is the image number that will be stored with the reminder, and
     * previousPictureNum is the number the row held when it was loaded for editing.
     */
    private int currentEventNum = 0;
    private int previousPictureNum = 0;
    /**
     * Base directory for all reminder images, set in onCreate from the API level; getEventImageDir
     * and createNoMediaFile build on it.
     */
    String absolutePath;
    /**
     * Returned by setThemeApp and used to pick tint colours and the spinner drop-down layout for
     * the light or dark theme.
     */
    boolean whiteTheme = false;
    /**
     * Locale used both to format the picked date and to parse it back in convertToCal, so the
     * stored text round-trips.
     */
    Locale currentLocale;
    String appPath = "/CarMaintenance";
    String imagePath = "/EventImages";
    /**
     * The temp.jpg file the camera writes into; the capture callback needs it to build picUri, so
     * it is kept across recreation.
     */
    File imageFile;
    String imageNameCrop = "tempcrop", imageName = "temp", imageFormat = ".jpg";
    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; a key must be the same in both or
     * that value is lost on recreation.
     */
    String STATE_IMAGE_FILE = "imageFile", STATE_CROPPED_FILE = "croppedFile", STATE_TEMP_CROP_URI = "tempCropUri", STATE_PIC_URI = "picUri";
    ActivityResultLauncher<String[]> imagePicker; // For Gallery in Android 11+
    // AppUtilities deletes temporary pictures of the EventImages folder for entity 2.
    static final int ENTITY_EVENT = 2;
    /**
     * Result of the ACTION_GET_CONTENT gallery pick started by getPictureFromGallery; a returned
     * Uri goes straight on to cropping.
     */
    ActivityResultLauncher<Intent> onActivityPickPicture = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent imageReturnedIntent = result.getData();
            if (imageReturnedIntent != null) {
                Uri uri = imageReturnedIntent.getData(); // Get Uri of the Image from Gallery
                if (uri != null) {
                    // Check for Gallery Bug in some Android Versions, which crashes when you try to Crop it
                    AppUtilities utils = new AppUtilities();
                    // The fixed Uri is stored in picUri because performCrop reads the source from
                    // that field and not from a parameter.
                    picUri = utils.checkAndFixGalleryUriBug(uri);
                    performCrop();
                }
            }
        } else {
            if (picUri != null) {
                // Delete Image if Cancelled Selecting Picture
                new AppUtilities().deleteTemporaryPicture(this, ENTITY_EVENT);
            }
        }
    });
    /**
     * Result of the crop intent; on success the cropped file behind tempCropUri becomes the
     * previewed photo.
     */
    ActivityResultLauncher<Intent> onActivityCropPicture = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
        if (result.getResultCode() == RESULT_OK) {
            try {
                // Get Bitmap of the cropped image and show it
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), tempCropUri);
                ImageView eventImage = findViewById(R.id.add_reminder_image);
                // The placeholder icon is tinted with the theme colour, so the tint has to be
                // cleared or the photo would be drawn in one colour.
                eventImage.clearColorFilter(); // Remove theme color tint
                eventImage.setImageBitmap(bitmap);
                eventImage.setAdjustViewBounds(true);
                eventImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Delete Original Image file
                new AppUtilities().deleteTemporaryPicture(this, ENTITY_EVENT);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (picUri != null) {
                // Delete Image if Cancelled Cropping Picture
                new AppUtilities().deleteTemporaryPicture(this, ENTITY_EVENT);
            }
        }
    });
    /**
     * Result of the camera intent; the picture is already in imageFile because callCamera passed
     * it as EXTRA_OUTPUT, so the returned Intent is not read.
     */
    ActivityResultLauncher<Intent> onActivityImageCapture = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
        if (result.getResultCode() == RESULT_OK && imageFile != null) {
            // Below API 24 a file Uri is used; from API 24 on a content Uri from the FileProvider
            // is used, with the same authority string as in callCamera and performCrop.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                picUri = Uri.fromFile(imageFile);
            } else {
                picUri = FileProvider.getUriForFile(this, "com.galrovel.carmaintenance.provider", imageFile);
            }
            if (picUri != null) {
                performCrop();
            }
        } else {
            if (picUri != null) {
                // Delete Image if Cancelled Taking Picture
                new AppUtilities().deleteTemporaryPicture(this, ENTITY_EVENT);
            }
        }
    });
    /**
     * Runs after the camera permission prompt; only a grant goes on to open the camera.
     */
    ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), (isGranted) -> {
        if (!isGranted) {
            Toast.makeText(this, getResources().getString(R.string.permissions_message_camera_denied), Toast.LENGTH_SHORT).show();
        } else {
            callCamera();
        }
    });
    /**
     * Every permission in the result must be granted; a single false entry shows the denial toast
     * and stops the flow.
     */
    ActivityResultLauncher<String[]> externalStoragePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (result) -> {
        boolean permissionGranted = true;
        for (String key : result.keySet()) {
            if (Boolean.FALSE.equals(result.get(key))) {
                permissionGranted = false;
            }
        }
        if (!permissionGranted) {
            Toast.makeText(this, getResources().getString(R.string.permissions_message_external_denied), Toast.LENGTH_SHORT).show();
        } else {
            // Both storage permissions are now held, so the flow resumes where the dialog choice
            // left it, as recorded in galleryMode.
            if (galleryMode) {
                getPictureFromGallery();
            } else {
                requestPermissionCamera();
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set Activity Theme before the views are inflated
        AppUtilities utils = new AppUtilities();
        // setThemeApp must run before setContentView so the inflated views use the chosen theme.
        this.whiteTheme = utils.setThemeApp(this, true);
        this.currentLocale = utils.getCurrentLocale(this);

        setContentView(R.layout.activity_add_edit_reminders);

        // The same base directory FragmentReminders and RecyclerAdapterReminders read images from
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 on, the app-specific pictures directory on external storage is used;
            // below that, images go under the root of external storage.
            this.absolutePath = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        } else {
            this.absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        // Restore State after Activity recreates, for example when changing Orientation
        if (savedInstanceState != null) {
            // Each value is restored only if it was saved, so fields with nothing saved keep their
            // null defaults.
            String imageFilePath = savedInstanceState.getString(STATE_IMAGE_FILE);
            if (imageFilePath != null) {
                this.imageFile = new File(imageFilePath);
            }
            String croppedFilePath = savedInstanceState.getString(STATE_CROPPED_FILE);
            if (croppedFilePath != null) {
                this.croppedFile = new File(croppedFilePath);
            }
            String uriString = savedInstanceState.getString(STATE_TEMP_CROP_URI);
            if (uriString != null) {
                this.tempCropUri = Uri.parse(uriString);
            }
            String uriPath = savedInstanceState.getString(STATE_PIC_URI);
            if (uriPath != null) {
                this.picUri = Uri.parse(uriPath);
            }
        }

        // Used only on API 30 and above. A null Uri means the picker was dismissed.
        this.imagePicker = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            // On a pick the document Uri becomes picUri and goes to the same crop step as the
            // camera and the older gallery path.
            if (uri != null) {
                this.picUri = uri;
                this.performCrop();
            }
        });

        // Remind choice spinner; its position is the remind_choice stored with the reminder
        Spinner spinnerChoice = findViewById(R.id.reminder_spinner_choice);
        // The order of the reminder_choices array defines the numbers 0 to 4 that
        // createNotifications turns into a notice period.
        ArrayAdapter<CharSequence> spinnerChoiceAdapter = ArrayAdapter.createFromResource(this, R.array.reminder_choices, R.layout.spinner_item_small_text);
        if (!whiteTheme) {
            spinnerChoiceAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        } else {
            spinnerChoiceAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        }
        spinnerChoice.setAdapter(spinnerChoiceAdapter);

        // The edit dialog passes the int row id and true; the FAB passes no extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the extra is absent, and 0 is treated as no row to load or
            // update.
            this.id = extras.getInt("id");
            this.editMode = extras.getBoolean("edit");
            if (editMode) {
                TextView editTitle = findViewById(R.id.add_edit_reminder_title);
                editTitle.setText(getString(R.string.edit_reminder));
            }
        }

        EditText eventDateEditText = findViewById(R.id.reminder_input_date);
        // Connects the date field to a DatePickerDialog so the date text always comes from the
        // picker in the locale's SHORT format.
        this.showDatePickerSetDate(eventDateEditText);

        // Reminder Image
        ImageView eventImage = findViewById(R.id.add_reminder_image);
        if (!whiteTheme) {
            eventImage.setColorFilter(getResources().getColor(R.color.colorTextDefault));
        } else {
            eventImage.setColorFilter(getResources().getColor(R.color.colorComboOne));
        }

        CardView addPhotoCard = findViewById(R.id.card_reminder_photo);
        if (!whiteTheme) {
            addPhotoCard.setCardBackgroundColor(getResources().getColor(R.color.colorBackgroundLighter));
        }

        // Tapping the photo card works only while external storage is mounted, because every
        // temporary and final image is written there.
        addPhotoCard.setOnClickListener(view -> {
            if (this.sdCardIsMounted()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddEditRemindersActivity.this);
                builder.setTitle(getString(R.string.add_photo))
                        .setItems(R.array.add_image_action_string_array, (dialogInterface, i) -> {
                            // The position i follows the order of add_image_action_string_array: 0
                            // opens the camera and 1 opens the gallery.
                            AppUtilities permUtils = new AppUtilities();
                            switch (i) {
                                case 0:
                                    // Camera: below API 30 the storage permissions come first
                                    this.galleryMode = false;
                                    // From API 23 up to API 29 the storage permissions are asked
                                    // first and the camera permission after them; below API 23
                                    // permissions are granted at install, so the camera opens at
                                    // once.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !(permUtils.checkPermissionExternal(this) && permUtils.checkPermissionWriteExternal(this))) {
                                            requestPermissionsExternal();
                                        } else if (permUtils.checkPermissionCamera(this)) {
                                            this.callCamera();
                                        } else {
                                            requestPermissionCamera();
                                        }
                                    } else {
                                        this.callCamera();
                                    }
                                    break;
                                case 1:
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        // Android 11+: no permission needed
                                        if (imagePicker != null) {
                                            // The OpenDocument picker needs no storage permission
                                            // and reports back through the callback registered in
                                            // onCreate.
                                            imagePicker.launch(new String[]{"image/*"});
                                        }
                                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                            && !(permUtils.checkPermissionExternal(this) && permUtils.checkPermissionWriteExternal(this))) {
                                        // galleryMode is set before the request so the permission
                                        // callback continues to getPictureFromGallery.
                                        this.galleryMode = true;
                                        this.requestPermissionsExternal();
                                    } else {
                                        this.getPictureFromGallery();
                                    }
                                    break;
                            }
                        });
                builder.create().show();
            } else {
                Snackbar.make(view, getResources().getString(R.string.message_error_no_sd_card), Snackbar.LENGTH_LONG).show();
            }
        });

        // Long click asks to remove the picture
        addPhotoCard.setOnLongClickListener(view -> {
            // The prompt is offered only when there is something to remove: a fresh crop or an
            // image number loaded from the row.
            if (this.tempCropUri != null || this.currentEventNum != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddEditRemindersActivity.this);
                builder.setMessage(getResources().getString(R.string.message_prompt_remove_image))
                        .setPositiveButton(getResources().getString(android.R.string.yes), (dialog, which) -> {
                            eventImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_add_image, null));
                            if (!whiteTheme) {
                                eventImage.setColorFilter(getResources().getColor(R.color.colorTextDefault));
                            } else {
                                eventImage.setColorFilter(getResources().getColor(R.color.colorComboOne));
                            }
                            // 0 means no image. On save in edit mode the previous file is deleted.
                            this.currentEventNum = 0;
                            // Deletes whatever temporary source or crop files are still on disk,
                            // so a later Save finds the bitmap null and stores image number 0.
                            if (this.picUri != null) {
                                new AppUtilities().deleteTemporaryPicture(this, ENTITY_EVENT);
                            }
                            if (this.tempCropUri != null) {
                                new AppUtilities().deleteTemporaryCropPicture(this, ENTITY_EVENT);
                            }
                            this.bitmap = null;
                        })
                        .setNegativeButton(getResources().getString(android.R.string.cancel), (dialog, which) -> Toast.makeText(AddEditRemindersActivity.this, getResources().getString(R.string.message_remove_image_cancelled), Toast.LENGTH_SHORT).show());
                builder.create().show();
            }
            // Returning true consumes the long press, so the normal click listener does not also
            // open the add-photo dialog.
            return true;
        });

        Button cancelButton = findViewById(R.id.button_add_reminder_cancel);
        // Cancel deletes the temporary camera and crop files and leaves the database and any saved
        // Event-N.jpg untouched.
        cancelButton.setOnClickListener(view -> {
            if (this.tempCropUri != null) {
                new AppUtilities().deleteTemporaryCropPicture(this, ENTITY_EVENT);
            }
            if (this.picUri != null) {
                new AppUtilities().deleteTemporaryPicture(this, ENTITY_EVENT);
            }
            finish();
        });

        EditText eventNameEditText = findViewById(R.id.reminder_input_name);
        EditText eventDescriptionEditText = findViewById(R.id.reminder_input_description);

        Button saveButton = findViewById(R.id.button_add_reminder_save);
        saveButton.setOnClickListener(view -> {
            // The date is checked only when the name passed, so at most one field shows an error
            // at a time.
            boolean validCatch = true;
            String eventName = eventNameEditText.getText().toString().trim();
            // After trim, a name of only spaces counts as empty
            if (eventName.matches("")) {
                validCatch = false;
                eventNameEditText.setError(getString(R.string.this_field_is_mandatory));
            }
            String eventDate = eventDateEditText.getText().toString().trim();
            if (eventDate.matches("") && validCatch) {
                validCatch = false;
                eventDateEditText.setError(getString(R.string.this_field_is_mandatory));
            }
            String eventDescription = eventDescriptionEditText.getText().toString().trim();
            // The spinner position is stored as is and later selects the notice period in
            // createNotifications.
            int remindChoice = spinnerChoice.getSelectedItemPosition();

            if (validCatch) {
                // saveImage has to run before saveReminder because it sets currentEventNum to the
                // new image number that saveReminder stores.
                if (this.bitmap != null) {
                    saveImage(this.bitmap);
                    // The cropped temp file is no longer needed once written as Event-N.jpg
                    new AppUtilities().deleteTemporaryCropPicture(this, ENTITY_EVENT);
                }
                // Passes currentEventNum, which is the loaded number, a new number from saveImage,
                // or 0 after the photo was removed.
                int rowId = this.saveReminder(eventName, eventDate, eventDescription, remindChoice, this.currentEventNum);
                // AlertReceiver treats a reminder id of 0 as none
                if (rowId != 0) {
                    createNotifications(rowId, eventDate, remindChoice);
                }
                // Back to the list, which reloads in onResume
                finish();
            }
        });

        // Loading runs after every listener is set up and fills the same views the Save handler
        // reads.
        if (this.editMode && this.id != 0) {
            this.getEditReminderData(this.id, spinnerChoice, eventNameEditText, eventDateEditText, eventDescriptionEditText);
        }
    }

    /**
     * Fills the form from the stored row and sets both image numbers; an exception, such as a
     * missing column, is only logged, which can leave the form partly filled.
     */
    public void getEditReminderData(int reminderId, Spinner spinnerChoice, EditText eventNameEditText, EditText eventDateEditText, EditText eventDescriptionEditText) {
        try {
            DataHandler dataHandler = new DataHandler(this);
            dataHandler.open();
            // An unknown id gives an empty cursor, so the form stays blank and both image numbers
            // stay 0.
            Cursor cursor = dataHandler.getReminderByRowId(reminderId);
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    // remind_image is an int, where 0 means the reminder has no picture
                    int imageNum = cursor.getInt(cursor.getColumnIndexOrThrow("remind_image"));
                    if (imageNum != 0) {
                        ImageView eventImage = findViewById(R.id.add_reminder_image);
                        eventImage.clearColorFilter();
                        // The preview is read from the same path saveImage writes to, so a number
                        // such as 42 shows Event-42.jpg from the EventImages folder.
                        eventImage.setImageURI(Uri.parse(this.absolutePath + this.appPath + this.imagePath + "/Event-" + imageNum + this.imageFormat));
                    }
                    // Both start equal; saveReminder compares them to tell a replaced or removed image
                    this.currentEventNum = imageNum;
                    this.previousPictureNum = imageNum;
                    // remind_choice is the spinner position that was saved, so it selects the same
                    // item again.
                    spinnerChoice.setSelection(cursor.getInt(cursor.getColumnIndexOrThrow("remind_choice")));
                    eventNameEditText.setText(cursor.getString(cursor.getColumnIndexOrThrow("event_name")));
                    eventDateEditText.setText(cursor.getString(cursor.getColumnIndexOrThrow("event_date")));
                    eventDescriptionEditText.setText(cursor.getString(cursor.getColumnIndexOrThrow("event_desc")));
                    // Puts the cursor at the end of the loaded name so the user can keep typing.
                    eventNameEditText.setSelection(eventNameEditText.getText().length());
                }
                cursor.close();
            }
            dataHandler.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the reminder for MainActivity.currentCar and returns its row id, or 0 if it is not
     * found after the insert.
     */
    public int saveReminder(String eventName, String eventDate, String eventDescription, int remindChoice, int eventImage) {
        // rowId stays 0 if the new row cannot be found, and the caller then schedules no alarm.
        int rowId = 0;
        DataHandler dataHandler = new DataHandler(this);
        dataHandler.open();
        if (this.editMode && this.id != 0) {
            // The old file goes only if there was one and the number changed
            if (this.previousPictureNum != 0 && this.previousPictureNum != this.currentEventNum) {
                // For example, a loaded 1234 with a new photo saved as 5678 deletes
                // Event-1234.jpg; after removal the number is 0 and the file is also deleted; if
                // nothing changed, the file is kept.
                deleteImage(this.previousPictureNum);
            }
            dataHandler.updateReminderItem(this.id, remindChoice, eventName, eventDate, eventDescription, MainActivity.currentCar, eventImage);
            // An update keeps the row id, so the alarm request code stays the same and
            // createNotifications replaces the earlier alarm.
            rowId = this.id;
        } else {
            dataHandler.createEntryReminders(remindChoice, eventName, eventDate, eventDescription, MainActivity.currentCar, eventImage);
            // The new row has the highest _id of the car's reminders
            Cursor cursor = dataHandler.getAllReminders(true, MainActivity.currentCar);
            // Scans every reminder of the car and keeps the largest _id; with ids 3, 7 and 9 the
            // result is 9.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    rowId = Math.max(rowId, cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                }
                cursor.close();
            }
        }
        dataHandler.close();
        return rowId;
    }

    /**
     * Schedules the reminder's alarm as MainActivity.createNotifications does: at 03:00 of the
     * event date, less one, three or seven days, or one month, by remindChoice 0 to 4. The old
     * alarm with the same request code (the row id) is cancelled first.
     */
    public void createNotifications(int rowId, String date, int remindChoice) {
        // offsets holds the notice for choices 0 to 3: none, one day, three days and seven days;
        // choice 4 goes back one calendar month instead.
        long dayInMillis = TimeUnit.DAYS.toMillis(1);
        long[] offsets = {0, dayInMillis, 3 * dayInMillis, 7 * dayInMillis};
        // The parsed date has a time of 00:00, so adding three hours gives 03:00 on that day
        // before the offset is taken off.
        Calendar eventCal = convertToCal(date);
        if (remindChoice == 4) {
            eventCal.add(Calendar.MONTH, -1);
        }
        // Example: choice 2 for an event on day 10 gives 03:00 on day 10 less three days, which is
        // 03:00 on day 7. An alarm time already in the past, such as choice 3 for an event
        // tomorrow, is delivered by AlarmManager right away.
        long alarmTime = eventCal.getTimeInMillis() + TimeUnit.HOURS.toMillis(3)
                - (remindChoice < 4 ? offsets[remindChoice] : 0);

        Intent intent = new Intent(this, AlertReceiver.class);
        // AlertReceiver reads these extras: the "id" value marks the alarm as a reminder and
        // "reminderid" names the row.
        intent.putExtra("id", "reminder");
        intent.putExtra("reminderid", rowId);
        PendingIntent pendingIntent;
        // From API 23 on, the PendingIntent is made immutable, which Android requires to be stated
        // from API 31. FLAG_UPDATE_CURRENT puts the current extras on the alarm with this request
        // code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(this, rowId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this, rowId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // One scheduled notification per reminder: an edit replaces the earlier alarm
        alarmManager.cancel(pendingIntent);
        // set with RTC_WAKEUP may wake the device, but from API 19 on the system may deliver the
        // alarm somewhat late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    }

    /**
     * Parses a SHORT date in the current locale; on a parse failure the calendar keeps the
     * current time.
     */
    public Calendar convertToCal(String date) {
        Calendar cal = Calendar.getInstance();
        try {
            // Uses the same SHORT style and locale as the date picker, so text written by the
            // picker parses back to the same day.
            cal.setTime(DateFormat.getDateInstance(DateFormat.SHORT, currentLocale).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    /* Show Picker for the event date, from today on */
    public void showDatePickerSetDate(EditText eventDateInput) {
        // myCal is shared by every opening of the picker, so the dialog starts on the date chosen
        // last, or today at first.
        final Calendar myCal = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            myCal.set(Calendar.YEAR, year);
            myCal.set(Calendar.MONTH, month);
            myCal.set(Calendar.DAY_OF_MONTH, day);
            // Stored as locale-formatted text, which FragmentReminders and the alarm parse back
            DateFormat formatDate = DateFormat.getDateInstance(DateFormat.SHORT, currentLocale);
            // The error is cleared after the text is set, so a "mandatory field" error left by an
            // earlier Save goes away once a date is picked.
            eventDateInput.setText(formatDate.format(myCal.getTime()));
            eventDateInput.setError(null);
        };

        eventDateInput.setOnClickListener(v -> {
            DatePickerDialog pDialog = new DatePickerDialog(
                    AddEditRemindersActivity.this, date,
                    myCal.get(Calendar.YEAR),
                    myCal.get(Calendar.MONTH),
                    myCal.get(Calendar.DAY_OF_MONTH)
            );
            // Does not allow choosing a past date
            pDialog.getDatePicker().setMinDate(System.currentTimeMillis());
            // The minimum date is the current moment, so today can be picked but no earlier day.
            pDialog.show();
        });
    }

    public boolean sdCardIsMounted() {
        // Compares the external storage state with MEDIA_MOUNTED; any other state, such as removed
        // or read-only, counts as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void requestPermissionCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks only when the camera permission is missing; the callback then opens the camera
            // if the user grants it.
            if (!new AppUtilities().checkPermissionCamera(this)) {
                cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA);
            }
        }
    }

    private void requestPermissionsExternal() {
        // Only API 23 to 29 use runtime storage permissions here; on other versions the method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.dialog_warning_permission))
                    .setPositiveButton(getString(android.R.string.yes), (dialogInterface, which) -> {
                        final String[] permissions = new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        };
                        // Both permissions are requested together, and the callback goes on only
                        // if both come back granted.
                        externalStoragePermissionLauncher.launch(permissions);
                    })
                    .setNegativeButton(getString(android.R.string.cancel), (dialog, which) ->
                            Toast.makeText(this, getResources().getString(R.string.action_was_cancelled), Toast.LENGTH_SHORT).show());
            builder.create().show();
        }
    }

    /**
     * The folder where photos, temporary shots and crops of reminders live.
     */
    File getEventImageDir() {
        // Builds absolutePath plus /CarMaintenance/EventImages; the folder may not exist yet, so
        // callers create it when needed.
        return new File(this.absolutePath + this.appPath + this.imagePath);
    }

    public void saveImage(Bitmap finalBitmap) {
        File imageDir = getEventImageDir();
        // mkdirs runs only when the folder is missing, and the log line is written only when it
        // was created.
        if (!imageDir.exists() && imageDir.mkdirs()) {
            Log.d("madeSubDir", "Sub Directory Created");
        }
        // 0 means "no image", so it is never drawn; a taken name draws again
        Random generator = new Random();
        int n;
        File file;
        do {
            // nextInt(999999) yields 0 to 999998, and the loop draws again until it gets a
            // non-zero number whose file is not taken.
            n = generator.nextInt(999999);
            file = new File(imageDir, "Event-" + n + this.imageFormat);
        } while (n == 0 || file.exists());
        // This becomes remind_image of the reminder
        currentEventNum = n;
        // The number is set before writing, so a failed write is only logged and the reminder
        // still stores that number.
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 fixes the format that the .jpg name and the preview path expect.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteImage(int eventImageNum) {
        // Uses the same Event-N.jpg naming as saveImage; a missing file only produces the "not
        // deleted" log line.
        File myFile = new File(getEventImageDir(), "Event-" + eventImageNum + this.imageFormat);
        if (myFile.delete()) {
            Log.d("deleted", "Image has been deleted!");
        } else {
            Log.d("notDeleted", "Image has not been deleted!");
        }
    }

    public void callCamera() {
        // Clearing both first means a failed directory creation leaves imageFile null, and then no
        // camera intent is sent.
        picUri = null;
        imageFile = null;
        File dir = getEventImageDir();
        if (dir.exists() || dir.mkdirs()) {
            // The .nomedia file is made once the EventImages folder exists, which also means its
            // parent app folder exists.
            createNoMediaFile();
            // Every capture writes to the same temp.jpg; an existing copy is deleted first
            imageFile = new File(dir, this.imageName + this.imageFormat);
            // An old temp.jpg is removed so the camera writes a fresh file.
            if (imageFile.exists() && imageFile.delete()) {
                Log.d("Image deleted", "Image has been deleted, because it already existed!");
            }
        } else {
            Log.i("mkdirsFail", "Could not make dirs");
        }

        if (imageFile != null) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The picture is written to the EXTRA_OUTPUT file below instead of coming back as
                // a thumbnail in the result.
                intent.putExtra("return-data", false);
                Uri image;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    image = Uri.fromFile(imageFile);
                } else {
                    image = FileProvider.getUriForFile(this, "com.galrovel.carmaintenance.provider", imageFile);
                    // Read access to the content Uri is granted to the camera app that receives
                    // the intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, image);
                // If no app can handle ACTION_IMAGE_CAPTURE, launch throws
                // ActivityNotFoundException and the catch shows a snackbar.
                onActivityImageCapture.launch(intent);
            } catch (ActivityNotFoundException anfe) {
                View myConstraint = findViewById(R.id.add_reminder_layout);
                Snackbar.make(myConstraint, R.string.failed_to_launch_camera, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    // Perform a square Crop
    public void performCrop() {
        // Reset first so a failed directory creation leaves croppedFile null and no crop intent is
        // sent.
        croppedFile = null;
        tempCropUri = null;
        File dir = getEventImageDir();
        // The crop output is placed in the same EventImages folder as the camera file.
        if (dir.exists() || dir.mkdirs()) {
            createNoMediaFile();
            // Every crop writes to the same tempcrop.jpg; an existing copy is deleted first
            croppedFile = new File(dir, this.imageNameCrop + this.imageFormat);
            if (croppedFile.exists() && croppedFile.delete()) {
                Log.d("Image deleted", "Image has been deleted, because it already existed!");
            }
        } else {
            Log.i("mkdirsFail", "Could not make dirs");
        }

        // croppedFile is non-null only after the folder exists, so the crop app always has
        // somewhere to write.
        if (croppedFile != null) {
            try {
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setDataAndType(this.picUri, "image/*");
                cropIntent.putExtra("crop", "true");
                // A 1:1 aspect ratio and a 1024 by 1024 output make every saved reminder image
                // square.
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("outputX", 1024);
                cropIntent.putExtra("outputY", 1024);
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("circleCrop", false);
                // The result is written to EXTRA_OUTPUT instead of being returned in the Intent
                cropIntent.putExtra("return-data", false);
                Uri imageCrop;
                // The output Uri follows the same rule as the input: a file Uri below API 24 and a
                // FileProvider content Uri from API 24 on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imageCrop = Uri.fromFile(croppedFile);
                } else {
                    imageCrop = FileProvider.getUriForFile(this, "com.galrovel.carmaintenance.provider", croppedFile);
                    // ClipData makes the grant flags apply to the output Uri as well
                    cropIntent.setClipData(ClipData.newRawUri("", imageCrop));
                    // The crop app has to read the source and write the output, so both read and
                    // write grants are added.
                    cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                // Kept in the field because the crop callback reads the result from tempCropUri
                // and onSaveInstanceState stores it.
                this.tempCropUri = imageCrop;
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageCrop);
                onActivityCropPicture.launch(cropIntent);
            } catch (ActivityNotFoundException anfe) {
                // A device with no app for the CROP action reaches this catch, which shows a
                // snackbar.
                View myConstraint = findViewById(R.id.add_reminder_layout);
                Snackbar.make(myConstraint, R.string.failed_to_launch_crop_app, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The .nomedia file in the app directory keeps galleries out of the image folders below it.
     */
    public void createNoMediaFile() {
        // The file sits in the CarMaintenance folder, one level above EventImages.
        File noMedia = new File(this.absolutePath + this.appPath, ".nomedia");
        if (!noMedia.exists()) {
            try {
                // createNewFile returns false if the file already exists, in which case nothing is
                // logged.
                if (noMedia.createNewFile()) {
                    Log.d("madeNoMedia", ".nomedia File Created!");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void getPictureFromGallery() {
        // Cleared before the picker opens, so a cancelled pick still has picUri null.
        picUri = null;
        try {
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            onActivityPickPicture.launch(galleryIntent);
        } catch (ActivityNotFoundException anfe) {
            // Shown when no app can handle the request.
            Toast.makeText(this, R.string.failed_to_launch_gallery, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each value is stored as a String and only when non-null, matching the null checks in
        // onCreate.
        super.onSaveInstanceState(outState);
        if (this.imageFile != null) {
            outState.putString(STATE_IMAGE_FILE, this.imageFile.toString());
        }
        if (this.croppedFile != null) {
            outState.putString(STATE_CROPPED_FILE, this.croppedFile.toString());
        }
        if (this.tempCropUri != null) {
            outState.putString(STATE_TEMP_CROP_URI, this.tempCropUri.toString());
        }
        if (this.picUri != null) {
            outState.putString(STATE_PIC_URI, this.picUri.toString());
        }
    }
}
