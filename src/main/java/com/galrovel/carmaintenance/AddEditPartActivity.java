package com.galrovel.carmaintenance;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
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
import android.widget.CheckBox;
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
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;
import java.util.Random;

/**
 * Adds or edits a part. It handles optional photo capture or picking, a square crop, and sync to
 * the cloud. In edit mode, id names the row and currentPartNum/previousPictureNum track the image
 * file.
 */
public class AddEditPartActivity extends AppCompatActivity {
    Bitmap bitmap;
    Uri picUri, tempCropUri;
    File croppedFile;
    boolean editMode;
    String id, currency;
    boolean kilometers = true;
    boolean galleryMode;
    int categorySelected = 0;
    private int currentPartNum = 0;
    private int previousPictureNum = 0;
    String absolutePath;
    boolean whiteTheme = false;
    String appPath = "/CarMaintenance";
    String imagePath = "/PartImages";
    File imageFile;
    String imageNameCrop = "tempcrop", imageName = "temp", imageFormat = ".jpg";
    String STATE_IMAGE_FILE = "imageFile", STATE_CROPPED_FILE = "croppedFile", STATE_TEMP_CROP_URI = "tempCropUri", STATE_PIC_URI = "picUri";
    ActivityResultLauncher<String[]> imagePicker; // For Gallery in Android 11+
    /**
     * These launchers are registered in field initializers so registration happens before the
     * activity is started, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> onActivityPickPicture = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent imageReturnedIntent = result.getData();
            if (imageReturnedIntent != null) {
                Uri uri = imageReturnedIntent.getData(); // Get Uri of the Image from Gallery
                if (uri != null) {
                    // Check for Gallery Bug in some Android Versions, which crashes when you try to Crop it
                    AppUtilities utils = new AppUtilities();
                    picUri = utils.checkAndFixGalleryUriBug(uri);
                    // and perform the Crop Functionality on Selected Image
                    performCrop();
                }
            }
        } else {
            // Cancelled
            if (picUri != null) {
                // Delete Image if Cancelled Selecting Picture
                AppUtilities utils = new AppUtilities();
                utils.deleteTemporaryPicture(this, 1);
            }
        }
    });
    ActivityResultLauncher<Intent> onActivityCropPicture = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
        // Check the Result Code of Crop Picture Activity
        if (result.getResultCode() == RESULT_OK) {
            try {
                // Get Bitmap of the cropped image from Gallery Uri
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), tempCropUri);
                // Show Image to User
                ImageView partImage = findViewById(R.id.add_part_image);
                partImage.clearColorFilter(); // Remove theme color tint
                partImage.setImageBitmap(bitmap); // Set image bitmap to ImageView
                partImage.setAdjustViewBounds(true); // Adjust view of Image to correct proportions
                partImage.setScaleType(ImageView.ScaleType.FIT_CENTER); // Set scale type to FIT for better precision
                // Delete Original Image file
                AppUtilities utils = new AppUtilities();
                utils.deleteTemporaryPicture(this, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Cancelled
            if (picUri != null) {
                // Delete Image if Cancelled Cropping Picture
                AppUtilities utils = new AppUtilities();
                utils.deleteTemporaryPicture(this, 1);
            }
        }
    });
    ActivityResultLauncher<Intent> onActivityImageCapture = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
        // Check the Result Code of Camera Activity
        if (result.getResultCode() == RESULT_OK && imageFile != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                picUri = Uri.fromFile(imageFile);
            } else {
                // This authority string must match the provider declaration. callCamera and
                // performCrop use the same value.
                picUri = FileProvider.getUriForFile(this, "com.galrovel.carmaintenance.provider", imageFile);
            }
            // Performs Crop
            if (picUri != null) {
                performCrop();
            }
        } else {
            // Cancelled
            if (picUri != null) {
                // Delete Image if Cancelled Taking Picture
                AppUtilities utils = new AppUtilities();
                utils.deleteTemporaryPicture(this, 1);
            }
        }
    });
    ActivityResultLauncher<String> cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), (isGranted) -> {
        if (!isGranted) {
            // Permission is not granted
            Toast.makeText(this, getResources().getString(R.string.permissions_message_camera_denied), Toast.LENGTH_SHORT).show();
        } else {
            // Permission is granted
            callCamera();
        }
    });
    /**
     * A single denied permission makes the whole request count as denied.
     */
    ActivityResultLauncher<String[]> externalStoragePermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (result) -> {
        boolean permissionGranted = true;
        for (String key : result.keySet()) {
            if (Boolean.FALSE.equals(result.get(key))) {
                permissionGranted = false;
            }
        }
        if (!permissionGranted) {
            // Permission is not granted
            Toast.makeText(this, getResources().getString(R.string.permissions_message_external_denied), Toast.LENGTH_SHORT).show();
        } else {
            // Permission is granted
            if (galleryMode) {
                // From Gallery
                getPictureFromGallery();
            } else {
                // From Camera
                requestPermissionCamera();
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set Activity Theme
        AppUtilities utils = new AppUtilities();
        // Runs before setContentView. The returned flag selects the color branches used below and
        // in the listeners.
        this.whiteTheme = utils.setThemeApp(this, true);

        setContentView(R.layout.activity_add_edit_part);

        // Get App Files Directory
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30, images go to the app-specific external pictures directory, which needs
            // no storage permission. Below 30, the public storage root is used. saveImage,
            // deleteImage, callCamera and performCrop recompute the same base per API level.
            this.absolutePath = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        } else {
            this.absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        // Read saved state - Restore State after Activity recreates, for example when changing Orientation
        if (savedInstanceState != null) {
            // Get Camera File
            String imageFilePath = savedInstanceState.getString(STATE_IMAGE_FILE);
            if (imageFilePath != null) {
                this.imageFile = new File(imageFilePath);
            }
            // Get Original Square Crop File
            String croppedFilePath = savedInstanceState.getString(STATE_CROPPED_FILE);
            if (croppedFilePath != null) {
                this.croppedFile = new File(croppedFilePath);
            }
            // Get Temporary Cropped File Uri
            String uriString = savedInstanceState.getString(STATE_TEMP_CROP_URI);
            if (uriString != null) {
                this.tempCropUri = Uri.parse(uriString);
            }
            // Get Picture Uri from Image Picker
            String uriPath = savedInstanceState.getString(STATE_PIC_URI);
            if (uriPath != null) {
                this.picUri = Uri.parse(uriPath);
            }
        }

        // Get Settings - Currency
        this.getCurrencySetting(this);
        // Get Settings - Measuring Units
        this.getMeasuringUnitSetting(this);

        // Used only on API 30 and above. A null Uri means the picker was dismissed, so nothing is
        // cropped or deleted.
        this.imagePicker = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            if (uri != null) {
                this.picUri = uri;
                this.performCrop();
            }
        });

        View dividerSpinnerTopAdd = findViewById(R.id.add_part_view_top);
        View dividerSpinnerCenterAdd = findViewById(R.id.add_part_view_mid);
        View dividerSpinnerBottomAdd = findViewById(R.id.add_part_view_bottom);

        // Set Add Part Spinner Category
        Spinner spinnerCategoryAdd = findViewById(R.id.part_spinner_category);
        ArrayAdapter<CharSequence> spinnerCategoryAdapter = ArrayAdapter.createFromResource(this, R.array.part_categories, R.layout.spinner_item_small_text);
        if (!whiteTheme) {
            spinnerCategoryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item); // Spinner Drop Down Elements
            dividerSpinnerBottomAdd.setBackgroundColor(getResources().getColor(R.color.colorTextDefault));
            dividerSpinnerCenterAdd.setBackgroundColor(getResources().getColor(R.color.colorTextDefault));
            dividerSpinnerTopAdd.setBackgroundColor(getResources().getColor(R.color.colorTextDefault));
        } else {
            // WhiteTheme Colors
            dividerSpinnerTopAdd.setBackgroundColor(getResources().getColor(R.color.colorComboOne));
            dividerSpinnerCenterAdd.setBackgroundColor(getResources().getColor(R.color.colorComboOne));
            dividerSpinnerBottomAdd.setBackgroundColor(getResources().getColor(R.color.colorComboOne));
            // Spinner Drop Down Elements
            spinnerCategoryAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        }
        spinnerCategoryAdd.setAdapter(spinnerCategoryAdapter);

        // Get Extra Values from Intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Categories are 1-based, with 0 meaning none chosen, while spinner positions are
            // 0-based. For example, category 3 selects position 2. The save handler adds 1 back.
            this.categorySelected = extras.getInt("currentCategory");
            this.id = extras.getString("id");
            this.editMode = extras.getBoolean("edit");
            if (editMode) {
                // Show Edit Title
                TextView editTitle = findViewById(R.id.add_edit_part_title);
                editTitle.setText(getString(R.string.edit_part));
            }
        }

        // Set Spinner Selection based on Current Category, if it's not Add Part Category
        if (!editMode) {
            if (this.categorySelected != 0) {
                spinnerCategoryAdd.setSelection(this.categorySelected - 1);
            }
        }

        // Set Currency at Price and Change Cost
        TextView addCurrPrice = findViewById(R.id.add_part_currency_price);
        TextView addCurrCost = findViewById(R.id.add_part_currency_cost);
        addCurrPrice.setText(this.currency);
        addCurrCost.setText(this.currency);

        // Set Measure of Units Value based on User Settings - Change Distance and Next Change Distance
        if (!this.kilometers) {
            TextView addPartChangeDistUnits = findViewById(R.id.add_part_change_distance_sign);
            TextView addPartNextChangeUnits = findViewById(R.id.add_part_next_change_distance_sign);
            addPartChangeDistUnits.setText(getResources().getString(R.string.variable_acronym_miles));
            addPartNextChangeUnits.setText(getResources().getString(R.string.variable_acronym_miles));
        }

        EditText nextCheckEditTextAddPart = findViewById(R.id.part_input_next_check);
        EditText nextCheckDateEditText = findViewById(R.id.part_input_next_check_date);

        // Add Event Listener for Next Check Checkbox
        CheckBox nextCheckCheckBox = findViewById(R.id.checkbox_enable_next_check);
        // Unchecking clears the field. Save reads it only while the box is checked.
        nextCheckCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            // Has been checked
            if (nextCheckCheckBox.isChecked()) {
                nextCheckEditTextAddPart.setEnabled(true);
            } else {
                // Unchecked
                nextCheckEditTextAddPart.setEnabled(false);
                nextCheckEditTextAddPart.setText("");
            }
        });

        // Add Event Listener for Next Check Date Checkbox
        CheckBox nextCheckDateCheckBox = findViewById(R.id.checkbox_enable_next_check_date);
        nextCheckDateCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            // Has been checked
            if (nextCheckDateCheckBox.isChecked()) {
                nextCheckDateEditText.setEnabled(true);
            } else {
                // Unchecked
                nextCheckDateEditText.setEnabled(false);
                nextCheckDateEditText.setText("");
            }
        });

        /* Show Date Picker Dialog for Part Change Date */
        EditText partChangeDateEditText = findViewById(R.id.part_input_date);
        // false limits the picker to today and earlier; true limits it to now and later.
        this.showDatePickerSetDate(partChangeDateEditText, false);
        /* Show Date Picker Dialog for Part Next Check Date */
        this.showDatePickerSetDate(nextCheckDateEditText, true);

        // Make changeMileage EditText Input Automatic
        EditText changeMileInput = findViewById(R.id.part_input_milestone);
        // The prompt to use the current mileage appears on focus only when adding, and only when
        // the field does not already hold that value.
        changeMileInput.setOnFocusChangeListener((view, hasFocus) -> {
            // Has been clicked
            if (hasFocus) {
                // Only when Input Field is not set to the current mileage and it's not Edit Mode
                if (!changeMileInput.getText().toString().equals(String.valueOf(MainActivity.mileage)) && !editMode) {
                    AppUtilities dialogUtils = new AppUtilities();
                    dialogUtils.showSetCurrentDialog(this, changeMileInput);
                }
            }
        });

        // Part Image
        ImageView partImage = findViewById(R.id.add_part_image);
        // Set Default Image Color
        if (!whiteTheme) {
            partImage.setColorFilter(getResources().getColor(R.color.colorTextDefault));
        } else {
            partImage.setColorFilter(getResources().getColor(R.color.colorComboOne));
        }

        // Add Click Listener for the photo card to select a picture for the part
        CardView addPhotoCard = findViewById(R.id.card_part_photo);

        // Set Custom Color Card Background only If it is Dark Theme
        if (!whiteTheme) {
            addPhotoCard.setCardBackgroundColor(getResources().getColor(R.color.colorBackgroundLighter));
        }

        addPhotoCard.setOnClickListener(view -> {
            if (this.sdCardIsMounted()) { // Only when SD Card is Mounted
                // Show Alert - Ask to Select Picture
                AlertDialog.Builder builder = new AlertDialog.Builder(AddEditPartActivity.this);
                builder.setTitle(getString(R.string.add_photo))
                        .setItems(R.array.add_image_action_string_array, (dialogInterface, i) -> {

                            switch (i) {
                                case 0:
                                    // Below API 23 permissions are granted at install, so the
                                    // camera opens directly.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        AppUtilities permUtils = new AppUtilities();
                                        // Android M Permission Check
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                            // Request Permission for Read External Storage and Write External Storage
                                            boolean readExtPermission = permUtils.checkPermissionExternal(this);
                                            boolean writeExtPermission = permUtils.checkPermissionWriteExternal(this);
                                            if (readExtPermission && writeExtPermission) {
                                                // Permissions are granted
                                                // Now check if Camera Permission is also Granted
                                                boolean cameraPermission = permUtils.checkPermissionCamera(this);
                                                if (cameraPermission) {
                                                    // Permission is granted
                                                    this.callCamera();
                                                } else {
                                                    // Permission Request for Camera
                                                    requestPermissionCamera();
                                                }
                                            } else {
                                                // Request External Storage permissions
                                                requestPermissionsExternal();
                                            }
                                            // Set after the request is launched. The permission
                                            // callback runs later, so it still sees this value.
                                            this.galleryMode = false;
                                        } else {
                                            // Android 11+ Permission Check
                                            boolean cameraPermission = permUtils.checkPermissionCamera(this);
                                            if (cameraPermission) {
                                                // Permission is granted
                                                this.callCamera();
                                            } else {
                                                // Permission Request for Camera
                                                requestPermissionCamera();
                                            }
                                            this.galleryMode = false;
                                        }
                                    } else {
                                        // On lower APIs no permission needed
                                        // No need for READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE and CAMERA permission checks
                                        this.callCamera();
                                    }
                                    break;
                                case 1:
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                            // Android M Permission Check
                                            AppUtilities permUtils = new AppUtilities();
                                            boolean readExtPermission = permUtils.checkPermissionExternal(this);
                                            boolean writeExtPermission = permUtils.checkPermissionWriteExternal(this);
                                            if (readExtPermission && writeExtPermission) {
                                                // Permissions are granted
                                                this.getPictureFromGallery();
                                            } else {
                                                // Request Read and Write External Permission
                                                this.requestPermissionsExternal();
                                                // Only the request path needs the flag; a granted
                                                // permission opens the gallery immediately.
                                                this.galleryMode = true;
                                            }
                                        } else {
                                            // Android 11+
                                            // Perform Get Picture from Gallery. No Permission needed.
                                            if (imagePicker != null) {
                                                imagePicker.launch(new String[]{"image/*"});
                                            }
                                        }
                                    } else {
                                        // On lower APIs, no permission is needed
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

        // Set long click listener - Ask for Remove Image
        addPhotoCard.setOnLongClickListener(view -> {
            // Removal is offered only when a new picture was cropped or the part already has a
            // stored image number.
            if (this.tempCropUri != null || this.currentPartNum != 0) {
                // Has selected picture
                // Show Alert Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(AddEditPartActivity.this);
                builder.setMessage(getResources().getString(R.string.message_prompt_remove_image))
                        .setPositiveButton(getResources().getString(android.R.string.yes), (dialog, which) -> {
                            // Remove Image
                            partImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_add_image, null)); // Clear the Image and Set Add Icon Image
                            // Set Default Image Color
                            if (!whiteTheme) {
                                partImage.setColorFilter(getResources().getColor(R.color.colorTextDefault));
                            } else {
                                partImage.setColorFilter(getResources().getColor(R.color.colorComboOne));
                            }
                            // 0 means no image. On save in edit mode, this makes savePart delete
                            // the previous file.
                            this.currentPartNum = 0; // Set the part image number to none
                            // Delete Images if Exist
                            if (this.picUri != null) {
                                // Delete Image
                                AppUtilities pictureUtils = new AppUtilities();
                                pictureUtils.deleteTemporaryPicture(this, 1);
                            }
                            if (this.tempCropUri != null) {
                                // Delete Temporary Cropped Picture File
                                AppUtilities cropUtils = new AppUtilities();
                                cropUtils.deleteTemporaryCropPicture(this, 1);
                            }
                            if (this.bitmap != null) {
                                this.bitmap = null;
                            }
                        })
                        .setNegativeButton(getResources().getString(android.R.string.cancel), (dialog, which) -> Toast.makeText(AddEditPartActivity.this, getResources().getString(R.string.message_remove_image_cancelled), Toast.LENGTH_SHORT).show());
                builder.create().show();
            }
            return true;
        });

        // Cancel Add Button Event
        Button cancelButton = findViewById(R.id.button_add_part_cancel);
        cancelButton.setOnClickListener(view -> {

            if (this.tempCropUri != null) {
                // Delete Temporary Cropped Picture File
                AppUtilities cropUtils = new AppUtilities();
                cropUtils.deleteTemporaryCropPicture(this, 1);
            }

            if (this.picUri != null) {
                // Delete Temp File
                AppUtilities pictureUtils = new AppUtilities();
                pictureUtils.deleteTemporaryPicture(this, 1);
            }

            finish();

        });

        // Save Add Button Event
        Button addPartSaveButton = findViewById(R.id.button_add_part_save);
        addPartSaveButton.setOnClickListener(view -> {
            boolean validCatch = true;
            // Set Initial Values
            // Add Part Name EditText
            EditText addPartName = findViewById(R.id.part_input_name);
            // Add Part Factory Number EditText
            EditText addPartFactoryNumber = findViewById(R.id.part_input_factory_number);
            // Add Part Purchased From EditText
            EditText addPartPurchaseFrom = findViewById(R.id.part_input_purchased_from);
            // Add Part Price EditText
            EditText addPartPrice = findViewById(R.id.part_input_price);
            // Add Part Change Cost EditText
            EditText addPartChangeCost = findViewById(R.id.part_input_cost);
            // Add Part Change Description EditText
            EditText addPartDescription = findViewById(R.id.part_input_description);
            // Set Part Category
            this.categorySelected = spinnerCategoryAdd.getSelectedItemPosition() + 1;
            // Get Values
            String partName = addPartName.getText().toString().trim();
            // matches("") is true only for an empty string. After trim, input of only spaces
            // counts as empty.
            if (partName.matches("")) { // Get String of EditText
                validCatch = false;
                addPartName.setError(getString(R.string.this_field_is_mandatory));
            }
            String partFactoryNum = addPartFactoryNumber.getText().toString().trim();
            String partPurchasedFrom = addPartPurchaseFrom.getText().toString().trim();
            String partPriceInput = addPartPrice.getText().toString().trim();
            // Empty price or cost is stored as 0.
            int partPrice = 0;
            if (!partPriceInput.matches("")) {
                partPrice = Integer.parseInt(partPriceInput);
            }
            String partCostInput = addPartChangeCost.getText().toString().trim();
            int partChangeCost = 0;
            if (!partCostInput.matches("")) {
                partChangeCost = Integer.parseInt(partCostInput);
            }
            // Catch changeMile
            String changeMileInCatch = changeMileInput.getText().toString().trim();
            int changeMileIn = 0;
            if (changeMileInCatch.length() == 0) {
                // Only the first failing field after the name gets an error message. The name's
                // error is set unconditionally above.
                if (validCatch) {
                    validCatch = false;
                    changeMileInput.setError(getString(R.string.this_field_is_mandatory));
                }
            } else {
                // This check is on text length. At least three characters are required, so 99 is
                // rejected and 100 is accepted.
                if (changeMileInCatch.length() > 2) {
                    changeMileIn = Integer.parseInt(changeMileInCatch);
                    // The change mileage may equal the current mileage but not exceed it.
                    if (changeMileIn <= MainActivity.mileage) {
                        // Good
                    } else {
                        if (validCatch) {
                            validCatch = false;
                            changeMileInput.setError(getString(R.string.number_entered_exceeds_current_mileage));
                        }
                    }
                } else {
                    if (validCatch) {
                        validCatch = false;
                        changeMileInput.setError(getString(R.string.please_enter_a_number_greater_than_double_nine));
                    }
                }
            }

            // Get Next Check (Distance) value only if the Checkbox is checked
            int partNextCheckMile = 0;
            if (nextCheckCheckBox.isChecked()) {
                String nextCheckMileInput = nextCheckEditTextAddPart.getText().toString().trim();
                if (!nextCheckMileInput.matches("")) { // Get String of EditText
                    partNextCheckMile = Integer.parseInt(nextCheckMileInput);
                    // The next check must not be below the current mileage; equal is allowed. An
                    // empty field leaves 0, which getEditPartData reads back as "not set".
                    if (partNextCheckMile < MainActivity.mileage && validCatch) {
                        validCatch = false;
                        nextCheckEditTextAddPart.setError(getString(R.string.number_entered_is_less_current_mileage));
                    }
                }
            }

            // Get Next Check (Date) value only if the Checkbox is checked
            String partNextCheckDate = null;
            if (nextCheckDateCheckBox.isChecked()) {
                partNextCheckDate = nextCheckDateEditText.getText().toString().trim();
            }

            String partChangeDate = partChangeDateEditText.getText().toString().trim();

            if (partChangeDate.matches("")) {
                if (validCatch) {
                    validCatch = false;
                    partChangeDateEditText.setError(getString(R.string.this_field_is_mandatory));
                }
            }
            String partDescription = addPartDescription.getText().toString().trim(); // Get description

            if (validCatch) {
                // Try to create JPG of select image and save it to memory - First Priority
                if (this.bitmap != null) {
                    saveImage(this.bitmap); // saves image
                    // Delete Temporary Crop File
                    AppUtilities cropUtils = new AppUtilities();
                    // The cropped temp file is no longer needed once its bitmap has been written
                    // as Part-N.jpg.
                    cropUtils.deleteTemporaryCropPicture(this, 1);
                }
                // Get DataHandler and save part to db
                this.savePart(
                        AddEditPartActivity.this,
                        partName,
                        this.categorySelected,
                        partFactoryNum,
                        partPurchasedFrom,
                        partPrice,
                        partChangeCost,
                        changeMileIn,
                        partNextCheckMile,
                        partChangeDate,
                        partNextCheckDate,
                        partDescription,
                        this.currentPartNum
                );
                // Reached only when validation passed. Otherwise the activity stays open with the
                // field errors shown.
                finish(); // closes the activity
            }
        });

        // Check if Edit Mode is active
        if (this.editMode && this.id != null) {
            this.getEditPartData(this.id, spinnerCategoryAdd, nextCheckEditTextAddPart, nextCheckDateEditText);
        }
    }

    public void getEditPartData(String partId, Spinner spinnerCategoryAdd, EditText nextCheckEditTextAddPart, EditText nextCheckDateEditText) {

        try {

            EditText addPartName = findViewById(R.id.part_input_name);
            EditText addPartFactoryNumber = findViewById(R.id.part_input_factory_number);
            EditText addPartPurchaseFrom = findViewById(R.id.part_input_purchased_from);
            EditText addPartPrice = findViewById(R.id.part_input_price);
            EditText addPartChangeCost = findViewById(R.id.part_input_cost);
            EditText changeMileInput = findViewById(R.id.part_input_milestone);
            EditText partChangeDateEditText = findViewById(R.id.part_input_date);
            EditText addPartDescription = findViewById(R.id.part_input_description);

            // Same base directory that saveImage writes to
            String root = this.absolutePath;
            // This literal must stay equal to appPath + imagePath, and the file name must match
            // the "Part-" + number + ".jpg" pattern used by saveImage.
            String imgPath = root + "/CarMaintenance/PartImages/";
            Uri imageUri;

            DataHandler myPartDataHandler = new DataHandler(this);
            myPartDataHandler.open();
            Cursor cursor = myPartDataHandler.getPartData(partId);
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        int imageColumnIndex = cursor.getColumnIndexOrThrow("image");
                        // The image column is an int, where 0 means the part has no picture.
                        String imageNum = String.valueOf(cursor.getInt(imageColumnIndex));
                        if (!imageNum.matches("0")) {
                            // Assign image and uri to an ImageView
                            imageUri = Uri.parse(imgPath + "Part-" + imageNum + imageFormat); // Set Uri with current path
                            ImageView mImage = findViewById(R.id.add_part_image);
                            mImage.clearColorFilter();
                            mImage.setImageURI(imageUri); // Set Image Uri to the ImageView
                        }
                        // Both numbers start equal. savePart compares them to tell whether the
                        // image was replaced or removed while editing.
                        int imageId = Integer.parseInt(imageNum); // Get image number

                        // Set current part number of image, when opened in edit mode
                        this.currentPartNum = imageId;
                        // Set previous part number of image, when opened in edit mode
                        this.previousPictureNum = imageId;

                        // The stored category is 1-based; spinner positions are 0-based.
                        spinnerCategoryAdd.setSelection(cursor.getInt(cursor.getColumnIndexOrThrow("category")) - 1);
                        addPartName.setText(cursor.getString(cursor.getColumnIndexOrThrow("part_name")));
                        addPartFactoryNumber.setText(cursor.getString(cursor.getColumnIndexOrThrow("factory_number")));
                        partChangeDateEditText.setText(cursor.getString(cursor.getColumnIndexOrThrow("changed_date")));
                        addPartPurchaseFrom.setText(cursor.getString(cursor.getColumnIndexOrThrow("purchase_from")));
                        changeMileInput.setText(cursor.getString(cursor.getColumnIndexOrThrow("change_km")));

                        int nextCheckKm = cursor.getInt(cursor.getColumnIndexOrThrow("next_check_km"));
                        // A value of 0 means no distance check was set. Checking the box fires its
                        // listener, which enables the field.
                        if (nextCheckKm != 0) {
                            nextCheckEditTextAddPart.setText(String.valueOf(nextCheckKm));
                            CheckBox nextCheckBox = findViewById(R.id.checkbox_enable_next_check);
                            nextCheckBox.setChecked(true);
                        }

                        String nextCheckKmDate = cursor.getString(cursor.getColumnIndexOrThrow("next_check_date"));
                        if (nextCheckKmDate != null && !nextCheckKmDate.matches("")) {
                            nextCheckDateEditText.setText(nextCheckKmDate);
                            CheckBox nextCheckDateBox = findViewById(R.id.checkbox_enable_next_check_date);
                            nextCheckDateBox.setChecked(true);
                        }

                        addPartPrice.setText(String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("part_price"))));
                        addPartChangeCost.setText(String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("change_cost"))));
                        addPartDescription.setText(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                        // Set cursor to the end of the text
                        addPartName.setSelection(addPartName.getText().length()); // positions this cursor to the end of entered text
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            myPartDataHandler.close();
        } catch (Exception e) {
            // Any failure here leaves the form partly filled; the user can still edit and save.
            e.printStackTrace();
        }

    }

    public boolean sdCardIsMounted() {
        // Only MEDIA_MOUNTED passes; read-only media counts as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void requestPermissionCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only ask for these permissions on runtime when running Android 6.0 or higher
            AppUtilities utils = new AppUtilities();
            boolean cameraPermission = utils.checkPermissionCamera(this);
            // With the camera permission already granted, the camera opens at once.
            if (!cameraPermission) {
                // CAMERA permission
                cameraPermissionLauncher.launch(android.Manifest.permission.CAMERA);
            } else {
                callCamera();
            }
        }
    }

    private void requestPermissionsExternal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 30 no storage permission is requested; the calling branches do not use this
            // path there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // Only ask for these permissions on runtime when running Android 6.0 or higher - only for lower than Android 11
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder
                        .setMessage(getResources().getString(R.string.dialog_warning_permission))
                        .setPositiveButton(getString(android.R.string.yes), (dialogInterface, which) -> {
                            // Request Permission for Read External Storage and Write External Storage
                            final String[] permissions = new String[]{
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            };
                            AppUtilities utils = new AppUtilities();
                            boolean readExtPermission = utils.checkPermissionExternal(AddEditPartActivity.this);
                            boolean writeExtPermission = utils.checkPermissionWriteExternal(AddEditPartActivity.this);
                            // Checked again on confirmation, because the permission state may have
                            // changed while the dialog was open.
                            if (!readExtPermission || !writeExtPermission) {
                                externalStoragePermissionLauncher.launch(permissions);
                            }
                        })
                        .setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {
                            Toast.makeText(
                                    this,
                                    getResources().getString(R.string.action_was_cancelled),
                                    Toast.LENGTH_SHORT
                            ).show();
                        })
                ;

                builder.create().show();
            }
        }
    }

    /* Show Picker for entering a date */
    public void showDatePickerSetDate(EditText partDateInput, boolean nextCheckDate) {
        // Each call has its own calendar, shared by the date listener and the click listener.
        // Reopening the dialog therefore starts at the last chosen date, or today.
        final Calendar myCal = Calendar.getInstance();
        Locale mLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // use getLocales() in API level >= Android N (24)
            mLocale = getResources().getConfiguration().getLocales().get(0);

        } else {
            // use getLocale() in API level < Android N (24)
            mLocale = getResources().getConfiguration().locale;
        }

        DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            myCal.set(Calendar.YEAR, year);
            myCal.set(Calendar.MONTH, month);
            myCal.set(Calendar.DAY_OF_MONTH, day);

            // The date is stored as locale-formatted text and shown back unchanged in edit mode.
            DateFormat formatDate = DateFormat.getDateInstance(DateFormat.SHORT, mLocale);

            partDateInput.setText(formatDate.format(myCal.getTime()));
        };

        // now add onclick
        partDateInput.setOnClickListener(v -> {
            DatePickerDialog pDialog = new DatePickerDialog(
                    AddEditPartActivity.this, date,
                    // set DatePickerDialog to point to the last chosen date (today's date by default)
                    myCal.get(Calendar.YEAR),
                    myCal.get(Calendar.MONTH),
                    myCal.get(Calendar.DAY_OF_MONTH)
            );
            if (!nextCheckDate) {
                // Does not allow choosing a future date
                pDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            } else {
                // Does not allow choosing a past date
                pDialog.getDatePicker().setMinDate(System.currentTimeMillis());
            }
            pDialog.show();
        });
    }

    public void savePart(Context context, String partName, int partCategory, String partFactoryNum, String partPurchasedFrom,
                         int partPrice, int partChangeCost, int changeMile, int partNextCheckMile, String partChangeDate,
                         String partNextCheckDate, String partDescription, int partImage) {

        DataHandler savePartHandler = new DataHandler(context);
        savePartHandler.open();
        if (this.editMode && this.id != null) {
            String previousImage = null;
            // The old file is deleted only if the part had an image and the number changed.
            // Removing the image (current 0) or picking a new one both count. For example,
            // previous 42 and current 123456 deletes Part-42.jpg and sends "42" to sync.
            if (this.previousPictureNum != 0 && this.previousPictureNum != this.currentPartNum) {
                // Delete previous image file from external storage, because it has changed
                deleteImage(this.previousPictureNum);
                // Save previous part picture number to a variable to Update it on Online Backup
                previousImage = String.valueOf(this.previousPictureNum);
            }
            savePartHandler.updateEntryPart(this.id, partName, partCategory, partFactoryNum, partPurchasedFrom, partPrice,
                    partChangeCost, changeMile, partNextCheckMile, partChangeDate, partNextCheckDate, partDescription, partImage);
            // If is premium and is already logged in
            if (MainActivity.premium && MainActivity.userId != null) {
                // Update Database to Cloud
                Intent intent = new Intent(this, SyncController.class);
                intent.putExtra("action", "update_part"); // event
                intent.putExtra("carId", String.valueOf(MainActivity.currentCar)); // pass car id
                intent.putExtra("previousImage", previousImage); // pass previous image, if it is deleted
                // Pass user data
                intent.putExtra("userId", MainActivity.userId); // user id
                intent.putExtra("partId", this.id);

                // From API 26 the service is started as a foreground service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this, intent);
                } else {
                    startService(intent);
                }
            }
        } else {
            // New parts are attached to the car currently selected in MainActivity.
            savePartHandler.createEntryPart(partName, partCategory, partFactoryNum, partPurchasedFrom, partPrice,
                    partChangeCost, changeMile, partNextCheckMile, partChangeDate, partNextCheckDate, partDescription, partImage, MainActivity.currentCar);
            // If is premium and is already logged in
            if (MainActivity.premium && MainActivity.userId != null) {
                // Update Database to Cloud
                Intent intent = new Intent(this, SyncController.class);
                intent.putExtra("action", "add_part"); // event
                intent.putExtra("carId", String.valueOf(MainActivity.currentCar)); // pass car id
                // Pass user data
                intent.putExtra("userId", MainActivity.userId); // user id

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this, intent);
                } else {
                    startService(intent);
                }
            }
        }
        savePartHandler.close();
    }


    public void saveImage(Bitmap finalBitmap) {
        File myDir;
        File imageDir;
        // Check for API 30 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Save Files to App's Specific Directory in Local Storage for Android 11 and above
            myDir = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + this.appPath);
            imageDir = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + this.appPath + this.imagePath);
        } else {
            // Save Files to Public Directory
            myDir = new File(this.absolutePath + this.appPath);
            imageDir = new File(this.absolutePath + this.appPath + this.imagePath);
        }
        // mkdir creates one level only, so the parent directory is made before the image
        // subdirectory.
        if (!myDir.exists()) {
            if (myDir.mkdir()) {
                Log.d("madeDir", "Directory Created!");
            }
        }
        if (!imageDir.exists()) {
            if (imageDir.mkdir()) {
                Log.d("madeSubDir", "Sub Directory Created");
            }
        }
        // nextInt(999999) returns 0 to 999998. Zero is rejected because an image number of 0 means
        // "no image" everywhere else in this class.
        Random generator = new Random();
        int n = 999999;
        n = generator.nextInt(n);
        while (n == 0) {
            n = generator.nextInt(999999);
        }
        String fname = "Part-" + n + ".jpg";

        File file = new File(imageDir, fname);
        // On a name clash another number is drawn until the file name is free.
        while (file.exists()) {
            n = generator.nextInt(999998) + 1;
            fname = "Part-" + n + ".jpg";
            file = new File(imageDir, fname);
        }
        // This becomes the image number stored with the part.
        currentPartNum = n;
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the same path that saveImage writes, per API level.
     */
    public void deleteImage(int partImageNum) {
        String imageDirPath = this.appPath + this.imagePath + "/";
        File myFile;
        // Check for API 30 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Get Files From App's Specific Directory in Local Storage for Android 11 and above
            myFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + imageDirPath + "Part-" + partImageNum + ".jpg");
        } else {
            // Get Files From Public Directory
            myFile = new File(this.absolutePath + imageDirPath + "Part-" + partImageNum + ".jpg");
        }
        if (myFile.delete()) {
            Log.d("deleted", "Image has been deleted!");
        } else {
            Log.d("notDeleted", "Image has not been deleted!");
        }
    }

    public void callCamera() {
        // Reset so that a failed setup does not reuse values from an earlier capture.
        picUri = null;
        imageFile = null;
        File dir;
        // Check for API 30 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Save Files to App's Specific Directory in Local Storage for Android 11 and above
            dir = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + this.appPath + this.imagePath);
        } else {
            // Save Files to Public Directory
            dir = new File(this.absolutePath + this.appPath + this.imagePath);
        }
        if (!dir.exists()) {
            if (dir.mkdirs()) {
                Log.i("madeDirs", "Dirs were created");
                // Every capture writes to the same temp.jpg; an existing copy is deleted first.
                imageFile = new File(dir + File.separator + this.imageName + this.imageFormat);
                // The .nomedia file goes in the app directory, the parent of the image directory.
                createNoMediaFile();

            } else {
                Log.i("mkdirsFail", "Could not make dirs");
            }
        } else { // If file exists
            createNoMediaFile();
            imageFile = new File(dir + File.separator + this.imageName + this.imageFormat);
            if (imageFile.exists()) {
                if (imageFile.delete()) {
                    Log.d("Image deleted", "Image has been deleted, because it already existed!");
                }
            }

        }

        if (imageFile != null) {

            try {
                // Start Camera
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Asks for a file rather than a thumbnail in the result.
                intent.putExtra("return-data", false);
                Uri image;
                // Below API 24 a file Uri is passed. From API 24 a FileProvider Uri is used, with
                // a grant for the camera app.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    image = Uri.fromFile(imageFile);
                } else {
                    image = FileProvider.getUriForFile(this, "com.galrovel.carmaintenance.provider", imageFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, image);
                onActivityImageCapture.launch(intent);
            } catch (ActivityNotFoundException anfe) {
                // display an error message
                View myConstraint = findViewById(R.id.add_part_constraint);
                if (myConstraint != null) {
                    Snackbar.make(myConstraint, R.string.failed_to_launch_camera, Snackbar.LENGTH_LONG).show();
                }
            }
        }

    }

    // Perform Crop
    public void performCrop() {
        // Reset so that a failed setup leaves no stale crop target.
        croppedFile = null;
        tempCropUri = null;
        File dir;
        // Check for API 30 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Save Files to App's Specific Directory in Local Storage for Android 11 and above
            dir = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + this.appPath + this.imagePath);
        } else {
            // Save Files to Public Directory
            dir = new File(this.absolutePath + this.appPath + this.imagePath);
        }
        if (!dir.exists()) {
            if (dir.mkdirs()) {
                Log.i("madeDirs", "Dirs were created");
                // Every crop writes to the same tempcrop.jpg; an existing copy is deleted first.
                croppedFile = new File(dir + File.separator + this.imageNameCrop + this.imageFormat);
                createNoMediaFile();

            } else {
                Log.i("mkdirsFail", "Could not make dirs");
            }
        } else { // If file exists
            createNoMediaFile();
            croppedFile = new File(dir + File.separator + this.imageNameCrop + this.imageFormat);
            if (croppedFile.exists()) {
                if (croppedFile.delete()) {
                    Log.d("Image deleted", "Image has been deleted, because it already existed!");
                }
            }
        }

        // Crop function
        if (croppedFile != null) {

            try {
                // Start Crop Intent
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                // Indicate image type and Uri
                cropIntent.setDataAndType(this.picUri, "image/*");
                // Set crop view properties
                cropIntent.putExtra("crop", "true");
                // Indicate aspect of desired crop
                cropIntent.putExtra("aspectX", 1); // x
                cropIntent.putExtra("aspectY", 1); // y
                // Indicate output X and Y
                cropIntent.putExtra("outputX", 1024);
                cropIntent.putExtra("outputY", 1024);
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("circleCrop", false);
                // The result is written to EXTRA_OUTPUT instead of being returned in the Intent.
                cropIntent.putExtra("return-data", false);
                Uri imageCrop;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    imageCrop = Uri.fromFile(croppedFile);
                } else {
                    imageCrop = FileProvider.getUriForFile(this, "com.galrovel.carmaintenance.provider", croppedFile);
                    // From API 24 the output is a content Uri. Putting it in ClipData makes the
                    // read and write grant flags below apply to it as well as to the input picture
                    // Uri. Without that, the crop app may be unable to write the result.
                    cropIntent.setClipData(ClipData.newRawUri("", imageCrop));
                    cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                // Recorded before launch so the crop result handler and onSaveInstanceState can
                // find the output.
                this.tempCropUri = imageCrop;
                // Set uri to Crop Intent
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageCrop);
                // Fire
                onActivityCropPicture.launch(cropIntent);

            } catch (ActivityNotFoundException anfe) {
                // Display an error message
                View myConstraint = findViewById(R.id.add_part_constraint);
                if (myConstraint != null) {
                    Snackbar.make(myConstraint, R.string.failed_to_launch_crop_app, Snackbar.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * The file sits in the app directory so media scanners skip it and the image folder below it.
     */
    public void createNoMediaFile() {
        // Create .nomedia files to ignore directories from Apps like Gallery etc.
        File noMedia;
        // Check for API 30 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Save Files to App's Specific Directory in Local Storage for Android 11 and above
            noMedia = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + this.appPath, ".nomedia");
        } else {
            // Save Files to Public Directory
            noMedia = new File(this.absolutePath + this.appPath, ".nomedia");
        }
        if (!noMedia.exists()) {
            boolean isCreated = false;
            try {
                isCreated = noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (isCreated) {
                Log.d("madeNoMedia", ".nomedia File Created!");
            } else {
                Log.d("failedNoMedia", ".nomedia File Not Created!");
            }
        } else {
            Log.d("failedNoMedia", ".nomedia File Already Exists!");
        }
    }

    public void getPictureFromGallery() {
        // Cleared so that a cancelled pick deletes nothing, because the cancel branch checks
        // picUri.
        picUri = null;
        try {
            // Start Gallery
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            onActivityPickPicture.launch(galleryIntent);
        } catch (ActivityNotFoundException anfe) {
            // Display an error message
            View myConstraint = findViewById(R.id.add_part_constraint);
            if (myConstraint != null) {
                Snackbar.make(myConstraint, R.string.failed_to_launch_camera, Snackbar.LENGTH_LONG).show();
            }
            Toast.makeText(this, R.string.failed_to_launch_gallery, Toast.LENGTH_SHORT).show();
        }
    }

    public void getMeasuringUnitSetting(Context context) {
        //Create a Data Handler object to communicate with Database
        int milesOn = 0;
        DataHandler myDataHandler = new DataHandler(context); // Create DataHandler
        try {
            // Before we can use DataHandler for communication, we must open Database connection
            myDataHandler.open();
            // Get current Settings - Measuring Unit
            Cursor cursor = myDataHandler.getSettingMeasuringUnits();
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        milesOn = cursor.getInt(cursor.getColumnIndexOrThrow("ts_measuring_unit"));
                    } while (cursor.moveToNext()); // Last row wins
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            // Finally close local database
            myDataHandler.close();

            // kilometers starts true and is only ever cleared; any nonzero unit setting means
            // miles.
            if (milesOn != 0) {
                kilometers = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getCurrencySetting(Context context) {
        //Create a Data Handler object to communicate with Database
        int curState = 0;
        String curTs = null;
        DataHandler myDataHandler = new DataHandler(context); // Create DataHandler
        try {
            // Before we can use DataHandler for communication, we must open Database connection
            myDataHandler.open();
            // Get current Settings - Currency
            Cursor cursor = myDataHandler.getSettingCurrency();
            if (cursor != null && cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        curState = cursor.getInt(cursor.getColumnIndexOrThrow("ts_currency_state"));
                        curTs = cursor.getString(cursor.getColumnIndexOrThrow("ts_currency"));
                    } while (cursor.moveToNext()); // Last row wins
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            // Finally close local database
            myDataHandler.close();

            // A nonzero state with a null symbol leaves currency unchanged. When the state is 0,
            // the default locale's currency symbol is used. A locale without a country makes
            // Currency.getInstance throw, which the catch below absorbs.
            if (curState != 0) {
                if (curTs != null) {
                    // Set Currency Symbol
                    this.currency = curTs;
                }
            } else {
                // Set System's Currency Symbol - Default
                Currency mCurrency = Currency.getInstance(Locale.getDefault());
                this.currency = mCurrency.getSymbol();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys are the same ones onCreate reads back. Values are stored as strings.
        super.onSaveInstanceState(outState);
        // Save Camera File
        if (this.imageFile != null) {
            outState.putString(STATE_IMAGE_FILE, this.imageFile.toString());
        }
        // Save Original Square Crop File
        if (this.croppedFile != null) {
            outState.putString(STATE_CROPPED_FILE, this.croppedFile.toString());
        }
        // Save Temp Crop Uri
        if (this.tempCropUri != null) {
            outState.putString(STATE_TEMP_CROP_URI, this.tempCropUri.toString());
        }
        // Save Picture Uri from Image Picker
        if (this.picUri != null) {
            outState.putString(STATE_PIC_URI, this.picUri.toString());
        }
    }
}
