/*
 * Shows a car's maintenance parts as a list of cards and handles taps on those cards. The adapter
 * fills each card from a shared static list of PartsDataProvider entries and colours its image and
 * warning fields by MainActivity.whiteTheme. A tap opens a detail dialog that is filled from the
 * database through DataHandler. That dialog can enlarge the photo or open AddEditPartActivity. A
 * long press asks for confirmation, then deletes the part's image file, its database row and its
 * list entry, and for premium users passes the deletion to SyncController.
 */
package com.galrovel.carmaintenance;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

class RecyclerAdapterParts extends RecyclerView.Adapter<RecyclerAdapterParts.RecyclerViewHolder> {

    /**
     * Static, so every adapter instance and every holder listener read the same list, and each new
     * adapter replaces it. Holders look up entries by adapter position, and the delete handler
     * removes entries from it directly.
     */
    private static ArrayList<PartsDataProvider> arrayListParts = new ArrayList<>();
    private final Context mContext;

    RecyclerAdapterParts(Context context, ArrayList<PartsDataProvider> list){
        // Keeps the caller's list object itself, so later changes the caller makes to it show up
        // here once the adapter is notified.
        arrayListParts = list;
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_parts, viewGroup, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder recyclerViewHolder, int position) {

        // Holders are reused for other positions, so every branch below sets colours and
        // visibility again rather than relying on what an earlier bind left.
        final PartsDataProvider part = arrayListParts.get(position);

        recyclerViewHolder.itemTextName.setText(part.getItemName());
        recyclerViewHolder.itemTextNumber.setText(part.getItemNumber());
        recyclerViewHolder.itemTextDistance.setText(part.getItemDistance());
        recyclerViewHolder.itemTextDate.setText(part.getItemDate());
        recyclerViewHolder.itemTextNextCheck.setText(part.getItemNextCheck());
        recyclerViewHolder.itemTextNextCheckDate.setText(part.getItemNextCheckDate());

        // An image-less part still reaches this call, and the no-image branch below then styles
        // the view so it reads as an empty placeholder.
        recyclerViewHolder.itemImage.setImageURI(part.getItemImage());

        // Check if the image is missing and if so, change the layout of this imageView
        if (part.getNoImageState()){
            // The dark theme (whiteTheme false) only changes the background. The light theme also
            // tints the placeholder with a colour filter.
            if (!MainActivity.whiteTheme){
                recyclerViewHolder.itemImage.setBackgroundColor(mContext.getResources().getColor(R.color.colorBackground));
            }else {
                recyclerViewHolder.itemImage.setBackgroundColor(mContext.getResources().getColor(R.color.colorDarkGray));
                recyclerViewHolder.itemImage.setColorFilter(mContext.getResources().getColor(R.color.colorComboOne));
            }
        }else{
            // Clears any tint left from a recycled holder that last showed an image-less part.
            recyclerViewHolder.itemImage.clearColorFilter();
        }


        // Warning section
        if (part.getItemWarningVisibility()){

            if (!MainActivity.whiteTheme){
                recyclerViewHolder.itemNotifyCheckPart.setVisibility(View.VISIBLE);
            }else{
                recyclerViewHolder.itemNotifyCheckPart.setVisibility(View.VISIBLE);
                recyclerViewHolder.itemNotifyCheckPart.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
            }

            if(part.getItemWarningChangeHighlight()){
                if (!MainActivity.whiteTheme){
                    recyclerViewHolder.itemTextNextCheck.setTextColor(mContext.getResources().getColor(android.R.color.holo_orange_light));
                }else{
                    recyclerViewHolder.itemTextNextCheck.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
                }
            }else if (!MainActivity.whiteTheme){
                recyclerViewHolder.itemTextNextCheck.setTextColor(mContext.getResources().getColor(R.color.colorTextDefault));
            }else{
                recyclerViewHolder.itemTextNextCheck.setTextColor(mContext.getResources().getColor(R.color.colorComboOne));
            }

            if (part.getItemWarningDateHighlight()){
                if (!MainActivity.whiteTheme){
                    recyclerViewHolder.itemTextNextCheckDate.setTextColor(mContext.getResources().getColor(android.R.color.holo_orange_light));
                }else{
                    recyclerViewHolder.itemTextNextCheckDate.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
                }
            }else if (!MainActivity.whiteTheme){
                recyclerViewHolder.itemTextNextCheckDate.setTextColor(mContext.getResources().getColor(R.color.colorTextDefault));
            }else{
                recyclerViewHolder.itemTextNextCheckDate.setTextColor(mContext.getResources().getColor(R.color.colorComboOne));
            }
        }else{
            // INVISIBLE rather than GONE keeps the label's space, so cards keep the same height
            // with or without a warning.
            recyclerViewHolder.itemNotifyCheckPart.setVisibility(View.INVISIBLE);

            // Both next-check fields go back to the default theme colour, which undoes any
            // highlight left from a recycled holder.
            if (!MainActivity.whiteTheme){
                recyclerViewHolder.itemTextNextCheck.setTextColor(mContext.getResources().getColor(R.color.colorTextDefault));
                recyclerViewHolder.itemTextNextCheckDate.setTextColor(mContext.getResources().getColor(R.color.colorTextDefault));
            }else{
                recyclerViewHolder.itemTextNextCheck.setTextColor(mContext.getResources().getColor(R.color.colorComboOne));
                recyclerViewHolder.itemTextNextCheckDate.setTextColor(mContext.getResources().getColor(R.color.colorComboOne));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared static list, so it always agrees with the indexes used in
        // onBindViewHolder and in the delete handler.
        return arrayListParts.size();
    }

    /**
     * Listeners are attached once when the holder is created, and they read the current adapter
     * position each time they fire. The fields below are per-holder state that those listeners
     * share.
     */
    static class RecyclerViewHolder extends RecyclerView.ViewHolder{

        // View Elements of the recycler Item
        ImageView itemImage;
        TextView itemTextName, itemTextNumber, itemTextDistance, itemTextDate, itemTextNextCheck,
                itemTextNextCheckDate, itemNotifyCheckPart;

        // More
        String currency;

        // Image
        Uri imageUri = null;

        // Animation
        boolean animated = false;

        // Measuring Unit
        boolean kilometers = true;

        // File management
        String absolutePath = MainActivity.absolutePath;
        /**
         * For example, with absolutePath "/x" and image reference "17", filePath plus reference
         * plus fileFormat gives "/x/CarMaintenance/PartImages/Part-17.jpg". The detail dialog
         * builds this same path.
         */
        String filePath =  absolutePath + "/CarMaintenance/PartImages/Part-";
        String fileFormat = ".jpg";


        RecyclerViewHolder(View itemView) {
            super(itemView);

            // Parts view
            itemImage = itemView.findViewById(R.id.item_image);
            itemTextName = itemView.findViewById(R.id.item_name);
            itemTextNumber = itemView.findViewById(R.id.item_number);
            itemTextDistance = itemView.findViewById(R.id.item_distance);
            itemTextDate = itemView.findViewById(R.id.item_date);
            itemTextNextCheck = itemView.findViewById(R.id.item_next);
            itemTextNextCheckDate = itemView.findViewById(R.id.item_next_date);

            // Notice text section
            itemNotifyCheckPart = itemView.findViewById(R.id.recycler_text_check_part);

            // Each tap builds a new Dialog and a new DataHandler, then fills the dialog from the
            // part's database row rather than from the list entry.
            itemView.setOnClickListener(v -> {

                // Read at tap time, not at bind time, so it matches the row's current place after
                // earlier deletions.
                int position = getAdapterPosition();

                Dialog dialog = new Dialog(itemView.getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_view_part);
                dialog.show();

                Context context = v.getContext();
                final DataHandler dataHandler = new DataHandler(context);

                final CardView cardView = dialog.findViewById(R.id.dialog_card_part_photo);
                final ImageView image = dialog.findViewById(R.id.dialog_image_part);
                final TextView partName = dialog.findViewById(R.id.dialog_part_name);
                final TextView partNumber = dialog.findViewById(R.id.dialog_part_number);
                final TextView partDate = dialog.findViewById(R.id.dialog_part_date);
                final TextView partPurchased = dialog.findViewById(R.id.dialog_part_purchased);
                final TextView partDistance = dialog.findViewById(R.id.dialog_part_distance);
                final TextView partPrice = dialog.findViewById(R.id.dialog_part_price);
                final TextView partCost = dialog.findViewById(R.id.dialog_part_cost);
                final TextView partDescription = dialog.findViewById(R.id.dialog_part_description);
                final TextView partCurrencyOne = dialog.findViewById(R.id.dialog_part_currency_one);
                final TextView partCurrencyTwo = dialog.findViewById(R.id.dialog_part_currency_two);

                // Refreshes the currency field first, because both currency labels copy it right
                // away.
                getCurrencySetting(context);
                partCurrencyOne.setText(currency);
                partCurrencyTwo.setText(currency);

                final String imagePath = absolutePath + "/CarMaintenance/PartImages/";

                // The id is taken from the list entry, and the database query and the edit intent
                // both use it.
                final String partId = arrayListParts.get(position).getId();


                // Create Animation for the card view
                final ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(cardView, "scaleX", 1.82f);
                final ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(cardView, "scaleY", 1.82f);
                final ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(cardView, "scaleX", 1f);
                final ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(cardView, "scaleY", 1f);

                scaleUpX.setDuration(300);
                scaleUpY.setDuration(300);
                scaleDownX.setDuration(300);
                scaleDownY.setDuration(300);

                // A pivot of (0, 0) makes the card grow from its top-left corner instead of its
                // centre.
                cardView.setPivotX(0);
                cardView.setPivotY(0);

                final AnimatorSet scaleUp = new AnimatorSet();
                scaleUp.play(scaleUpX).with(scaleUpY);

                final AnimatorSet scaleDown = new AnimatorSet();
                scaleDown.play(scaleDownX).with(scaleDownY);


                // Any failure while reading is only logged. The Back and Edit buttons below are
                // still wired, so the dialog can always be closed.
                try{
                    dataHandler.open();
                    final Cursor cursor = dataHandler.getPartData(partId);
                    
                    // If the query returns more than one row, each row overwrites the fields, so
                    // the last row's values are the ones shown.
                    if (cursor != null && cursor.getCount() != 0){
                        if (cursor.moveToFirst()){
                            do{

                                // Set the image
                                String imageReference = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("image")));
                                imageUri = null;
                                if(!imageReference.matches("0")){

                                    imageUri = Uri.parse(imagePath + "Part-" + imageReference + ".jpg");
                                    image.setImageURI(imageUri);

                                }else{

                                    imageUri = null;
                                    if (!MainActivity.whiteTheme){
                                        image.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundLighter));
                                    }else{
                                        image.setBackgroundColor(context.getResources().getColor(R.color.colorLightGray));
                                        image.setColorFilter(context.getResources().getColor(R.color.colorComboOne));
                                    }
                                }

                                partName.setText(cursor.getString(cursor.getColumnIndexOrThrow("part_name")));
                                partNumber.setText(cursor.getString(cursor.getColumnIndexOrThrow("factory_number")));
                                partDate.setText(cursor.getString(cursor.getColumnIndexOrThrow("changed_date")));
                                partPurchased.setText(cursor.getString(cursor.getColumnIndexOrThrow("purchase_from")));

                                // Set the correct unit representation
                                String currentKm = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("change_km")));
                                String distanceText;
                                // Read again for each dialog, so a change of the unit setting shows.
                                getMeasuringUnitSetting(context);
                                if (kilometers){
                                    distanceText = v.getResources().getString(R.string.placeholder_kilometers_short, currentKm);
                                }else{
                                    distanceText = v.getResources().getString(R.string.placeholder_miles_short, currentKm);
                                }

                                partDistance.setText(distanceText);
                                partPrice.setText(cursor.getString(cursor.getColumnIndexOrThrow("part_price")));
                                partCost.setText(cursor.getString(cursor.getColumnIndexOrThrow("change_cost")));

                                int nextCheckKm = cursor.getInt(cursor.getColumnIndexOrThrow("next_check_km"));
                                // A next-check distance of 0 means none was set, so the whole
                                // next-check row is hidden instead of showing "0".
                                if (nextCheckKm == 0){
                                    LinearLayout nextCheckContainer = dialog.findViewById(R.id.dialog_part_layout_next_check);
                                    nextCheckContainer.setVisibility(View.GONE);
                                }else{
                                    TextView nextKm = dialog.findViewById(R.id.dialog_part_next_check);
                                    String nextKmNumber = String.valueOf(nextCheckKm);
                                    if (kilometers){
                                        nextKm.setText(v.getResources().getString(R.string.placeholder_kilometers_short, nextKmNumber));
                                    }else{
                                        nextKm.setText(v.getResources().getString(R.string.placeholder_miles_short, nextKmNumber));
                                    }

                                }

                                String nextCheckDateString = cursor.getString(cursor.getColumnIndexOrThrow("next_check_date"));
                                // A null or empty date hides its row in the same way.
                                if (nextCheckDateString == null || nextCheckDateString.matches("")){
                                    LinearLayout nextCheckDateContainer = dialog.findViewById(R.id.dialog_part_layout_next_date);
                                    nextCheckDateContainer.setVisibility(View.GONE);
                                }else{
                                    TextView nextDate = dialog.findViewById(R.id.dialog_part_next_date);
                                    nextDate.setText(nextCheckDateString);
                                }

                                String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                                if (description == null || description.matches("")){
                                    partDescription.setVisibility(View.GONE);
                                }else{
                                    partDescription.setText(description);
                                }

                            }while(cursor.moveToNext());
                        }
                        // Closing the cursor before dataHandler.close() releases it ahead of the
                        // database connection.
                        cursor.close();
                    }
                    dataHandler.close();
                }catch (Exception e){
                    e.printStackTrace();
                }

                Button buttonBack = dialog.findViewById(R.id.dialog_part_button_back);
                buttonBack.setOnClickListener(v1 -> dialog.dismiss());

                Button buttonEdit = dialog.findViewById(R.id.dialog_part_button_edit);
                // The extras pass the part id plus an edit flag, so the opened activity loads this
                // part instead of starting a new one. Dismissing the dialog keeps it from staying
                // behind the activity.
                buttonEdit.setOnClickListener(v12 -> {
                    Intent editPartIntent = new Intent(context, AddEditPartActivity.class);
                    editPartIntent.putExtra("id", partId);
                    editPartIntent.putExtra("edit", true);
                    context.startActivity(editPartIntent);
                    dialog.dismiss();
                });

                // If there is no image, just make sure to not set a clickListener
                if (imageUri == null){
                    cardView.setClickable(false);
                }else{
                    cardView.setClickable(true);
                    cardView.setOnClickListener(clickedCard -> {

                        // The animated field switches between enlarging and shrinking on each tap.
                        // bringToFront and requestLayout let the enlarged card draw over the
                        // dialog's other views.
                        if(!animated){
                            clickedCard.getParent().requestLayout();
                            cardView.bringToFront();
                            image.bringToFront();
                            scaleUp.start();
                            animated = true;
                        }else{
                            scaleDown.start();
                            animated = false;
                        }
                    });

                    // The flag belongs to the holder and outlives the dialog. Resetting it on
                    // dismiss means the first tap in the next dialog, whose card starts at normal
                    // size, enlarges it.
                    dialog.setOnDismissListener(dialog1 -> animated = false);
                }
            });


            // A long press confirms first and deletes only after the positive button is pressed.
            itemView.setOnLongClickListener(v -> {

                int position = getAdapterPosition();

                AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
                builder.setMessage(R.string.do_you_want_to_delete_this_part)
                        .setPositiveButton(itemView.getResources().getString(android.R.string.yes), (dialog, which) -> {
                            try{
                                // Handle the data that correspond to this part entry
                                Context context = itemView.getContext();
                                final DataHandler dataHandler = new DataHandler(context);
                                dataHandler.open();

                                String imageReference = null;
                                String carId = null;

                                // The id is read before the entry is removed from the list, since
                                // the sync intent still needs it afterwards.
                                final String partId = arrayListParts.get(position).getId();

                                // Fetch the image reference and the car id of this part
                                Cursor cursorImage = dataHandler.getPartImageAndCarId(partId);

                                // If there are several rows, the last one's image and car id are
                                // used. If no row is found, both stay null, so no file is deleted
                                // and no sync is started.
                                if(cursorImage != null && cursorImage.getCount() != 0){
                                    if (cursorImage.moveToFirst()){
                                        do{

                                            imageReference = cursorImage.getString(cursorImage.getColumnIndexOrThrow("image"));
                                            carId = cursorImage.getString(cursorImage.getColumnIndexOrThrow("car_id"));

                                        }while(cursorImage.moveToNext());
                                    }
                                }
                                if (cursorImage != null){
                                    cursorImage.close();
                                }

                                // Delete the image file
                                if(imageReference == null || imageReference.matches("0")){
                                    Log.i("noImage", "No image was deleted!");
                                }else{

                                    // This builds the same path the dialog displayed, for example
                                    // filePath + "17" + ".jpg". A failed delete is not logged and
                                    // does not stop the row from being removed.
                                    final String pathToImage = filePath + imageReference + fileFormat;
                                    final File file = new File(pathToImage);

                                    if(file.delete()){
                                        Log.i("Image", "Image Deleted");
                                    }
                                }

                                // Now let's delete the part entry
                                dataHandler.deletePart(partId);
                                arrayListParts.remove(position);
                                dataHandler.close();
                                // The refresh goes through the adapter held by FragmentParts,
                                // which is the one the RecyclerView shows.
                                FragmentParts.adapterParts.notifyDataSetChanged();

                                // Premium feature: pass the part deletion on to the sync service
                                // Parameters: action(part), carId, partId, image
                                if (MainActivity.premium && MainActivity.userId != null && carId != null){
                                    Intent intent = new Intent(context, SyncController.class);
                                    intent.putExtra("action", "remove_part");
                                    intent.putExtra("carId", carId);
                                    intent.putExtra("partId", partId);
                                    intent.putExtra("image_name", imageReference);
                                    intent.putExtra("userId", MainActivity.userId);

                                    // From Android O on, a background app must start the service
                                    // as a foreground service; older versions use a plain
                                    // startService.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                        ContextCompat.startForegroundService(context, intent);
                                    }else{
                                        context.startService(intent);
                                    }
                                }

                                Snackbar.make(itemView, R.string.part_was_deleted_successfully, Snackbar.LENGTH_LONG).show();

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        })
                        .setNegativeButton(itemView.getResources().getString(android.R.string.no), (dialog, which) -> Snackbar.make(itemView, R.string.action_was_cancelled, Snackbar.LENGTH_SHORT).show());
                builder.create().show();
                // Returning true consumes the long press, so the normal click listener does not
                // also open the detail dialog.
                return true;
            });
        }


        /**
         * Sets the holder's currency field from the settings row; the method returns nothing.
         */
        public void getCurrencySetting(Context context){
            final DataHandler dataHandler = new DataHandler(context);

            String storedCurrency = null;
            int currencyState = 0;

            try{
                dataHandler.open();
                Cursor cursor = dataHandler.getSettingCurrency();
                if (cursor != null && cursor.getCount() !=0){
                    if (cursor.moveToFirst()){
                        do{
                            currencyState = cursor.getInt(cursor.getColumnIndexOrThrow("ts_currency_state"));
                            storedCurrency = cursor.getString(cursor.getColumnIndexOrThrow("ts_currency"));
                        }while(cursor.moveToNext());
                    }
                }
                if (cursor != null){
                    cursor.close();
                }
                dataHandler.close();

                // A state of 0, or no settings row at all, uses the symbol for the device locale's
                // currency. Currency.getInstance throws for a locale without a supported country,
                // and the catch then leaves the currency field unchanged.
                if (currencyState == 0){
                    currency = Currency.getInstance(Locale.getDefault()).getSymbol();
                }else{
                    // A non-zero state with no stored value also leaves the currency field as it
                    // was, which is null before the first successful read.
                    if (storedCurrency != null){
                        currency = storedCurrency;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        /**
         * Updates the kilometers field from the stored unit setting. Each detail dialog calls it
         * before it formats any distance.
         */
        public void getMeasuringUnitSetting(Context context){

            final DataHandler dataHandler = new DataHandler(context);

            int unitState = 0;

            try{
                dataHandler.open();
                Cursor cursor = dataHandler.getSettingMeasuringUnits();
                // If there are several rows, the last row's value wins. If the read fails, the
                // catch leaves kilometers unchanged.
                if (cursor != null && cursor.getCount() !=0){
                    if (cursor.moveToFirst()){
                        do{
                            unitState = cursor.getInt(cursor.getColumnIndexOrThrow("ts_measuring_unit"));
                        }while(cursor.moveToNext());
                    }
                }
                if (cursor != null){
                    cursor.close();
                }
                dataHandler.close();

                // Any non-zero ts_measuring_unit means miles, and 0 or a missing row means
                // kilometers.
                if (unitState != 0){
                    kilometers = false;
                }else{
                    kilometers = true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
