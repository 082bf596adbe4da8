/*
 * Binds a list of reminder rows to RecyclerView cards and, from each card, opens a detail dialog
 * or a delete confirmation. onBindViewHolder copies the fields of a RemindersDataProvider into the
 * card and colours the image and date by MainActivity.whiteTheme and the warning flag. The view
 * holder's click and long-click listeners find the row id in the shared static list and query
 * DataHandler for the stored reminder. On delete they remove the image file, database row, list
 * entry and scheduled alarm, then refresh FragmentReminders.adapterReminders. Unless
 * MainActivity.premium or MainActivity.adReward is set, both listeners only call
 * notifyLockedContent.
 */
package com.galrovel.carmaintenance;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;

public class RecyclerAdapterReminders extends RecyclerView.Adapter<RecyclerAdapterReminders.RecyclerViewHolderReminders> {

    private final Context mContext;
    /**
     * Static so the static nested view holder can reach it by adapter position; the constructor
     * replaces it, so every holder reads from and deletes in the list given to the most recently
     * built adapter.
     */
    private static ArrayList<RemindersDataProvider> arrayListReminders = new ArrayList<>();

    RecyclerAdapterReminders(Context context, ArrayList<RemindersDataProvider> remindersDataProviders) {
        arrayListReminders = remindersDataProviders;
        mContext = context;
    }

    @Override
    public RecyclerViewHolderReminders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // attachToRoot is false because RecyclerView attaches the item view itself; parent is
        // passed only so the layout params are resolved.
        view = LayoutInflater.from(mContext).inflate(R.layout.recycler_item_reminders, parent, false);
        return new RecyclerViewHolderReminders(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolderReminders viewHolderReminders, int itemPosition) {

        // itemPosition indexes the shared list directly, so the list and the adapter's notified
        // count must agree; the delete handler removes the entry before calling
        // notifyDataSetChanged.
        RemindersDataProvider currentItemReminders = arrayListReminders.get(itemPosition);
        viewHolderReminders.itemTextName.setText(currentItemReminders.getItemName());
        viewHolderReminders.itemTextDate.setText(currentItemReminders.getItemDate());
        viewHolderReminders.itemTextMode.setText(currentItemReminders.getItemMode());
        viewHolderReminders.itemTextDescription.setText(currentItemReminders.getItemDescription());
        viewHolderReminders.itemImage.setImageURI(currentItemReminders.getItemImage());
        // No-image rows get a theme background, plus a tint filter when whiteTheme is set; rows
        // with an image clear any filter left over from a recycled no-image card.
        if (currentItemReminders.getNoImageState()) {
            if (!MainActivity.whiteTheme) {
                viewHolderReminders.itemImage.setBackgroundColor(mContext.getResources().getColor(R.color.colorBackground));
            } else {
                viewHolderReminders.itemImage.setBackgroundColor(mContext.getResources().getColor(R.color.colorDarkGray));
                viewHolderReminders.itemImage.setColorFilter(mContext.getResources().getColor(R.color.colorComboOne));
            }
        } else viewHolderReminders.itemImage.clearColorFilter();
        // Reminders flagged by setItemWarningEventDate show their date in orange (colorOrange or
        // holo_orange_light by theme); the else branch also resets the colour on a recycled card
        // that was previously flagged.
        if (currentItemReminders.getItemWarningEventDate()) {
            if (MainActivity.whiteTheme) {
                viewHolderReminders.itemTextDate.setTextColor(mContext.getResources().getColor(R.color.colorOrange));
            } else {
                viewHolderReminders.itemTextDate.setTextColor(mContext.getResources().getColor(android.R.color.holo_orange_light));
            }
        } else {
            if (MainActivity.whiteTheme) {
                viewHolderReminders.itemTextDate.setTextColor(mContext.getResources().getColor(R.color.colorComboOne));
            } else {
                viewHolderReminders.itemTextDate.setTextColor(mContext.getResources().getColor(R.color.colorTextDefault));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the static list, so removals made by the delete handler show up here once
        // notifyDataSetChanged runs.
        return arrayListReminders.size();
    }

    /**
     * Holds the card's views and builds image paths from MainActivity.absolutePath; its listeners
     * use getAdapterPosition to pick the current RemindersDataProvider out of the static list.
     */
    static class RecyclerViewHolderReminders extends RecyclerView.ViewHolder {

        ImageView itemImage;
        TextView itemTextName, itemTextDate, itemTextMode, itemTextDescription;
        /**
         * Set while the detail dialog loads and read afterwards to decide whether the photo card
         * can be tapped; as a field it is shared by every dialog opened from this holder.
         */
        Uri imageUri = null;
        String absolutePath = MainActivity.absolutePath;
        /**
         * Read once when the holder is built; for a stored image name "7" the file is absolutePath
         * + "/CarMaintenance/EventImages/Event-7.jpg".
         */
        String filePath = absolutePath + "/CarMaintenance/EventImages/" + "Event-";
        String fileFormat = ".jpg";

        RecyclerViewHolderReminders(View view) {
            super(view);
            itemImage = view.findViewById(R.id.item_image);
            itemTextName = view.findViewById(R.id.item_name);
            itemTextDate = view.findViewById(R.id.item_date);
            itemTextMode = view.findViewById(R.id.item_mode);
            itemTextDescription = view.findViewById(R.id.item_description);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Context context = view.getContext();

                    if (MainActivity.premium || MainActivity.adReward) {

                        // The position is read at click time rather than bind time, so it reflects
                        // moves since the card was bound.
                        int position = getAdapterPosition();
                        final Dialog dialogViewEvent = new Dialog(context);
                        dialogViewEvent.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogViewEvent.setContentView(R.layout.dialog_view_event);
                        // The dialog is shown before its views are filled, so if loading fails
                        // below it stays open with the layout's default content.
                        dialogViewEvent.show();

                        final DataHandler viewEventDataHandler = new DataHandler(context);
                        final CardView cardViewEventImage = dialogViewEvent.findViewById(R.id.dialog_card_event_photo);
                        final ImageView imageViewPhoto = dialogViewEvent.findViewById(R.id.dialog_image_event);
                        final TextView textViewEventName = dialogViewEvent.findViewById(R.id.dialog_event_name);
                        final TextView textViewEventDate = dialogViewEvent.findViewById(R.id.dialog_event_date);
                        final TextView textViewEventRemindMe = dialogViewEvent.findViewById(R.id.dialog_event_remind_me);
                        final TextView textViewEventDescription = dialogViewEvent.findViewById(R.id.dialog_event_description);
                        final String folderPath = absolutePath + "/CarMaintenance/EventImages/";

                        // The list holds ids as Strings; parsing happens outside the try, so a
                        // non-numeric id throws NumberFormatException here.
                        final int eventRowId = Integer.parseInt(arrayListReminders.get(position).getId());

                        ObjectAnimator animationCardEventPhotoSizeX = ObjectAnimator.ofFloat(cardViewEventImage, "scaleX", 1.82f);
                        ObjectAnimator animationCardEventPhotoSizeY = ObjectAnimator.ofFloat(cardViewEventImage, "scaleY", 1.82f);
                        ObjectAnimator animationCardEventPhotoSizeXReverse = ObjectAnimator.ofFloat(cardViewEventImage, "scaleX", 1f);
                        ObjectAnimator animationCardEventPhotoSizeYReverse = ObjectAnimator.ofFloat(cardViewEventImage, "scaleY", 1f);

                        animationCardEventPhotoSizeX.setDuration(300);
                        animationCardEventPhotoSizeY.setDuration(300);
                        animationCardEventPhotoSizeXReverse.setDuration(300);
                        animationCardEventPhotoSizeYReverse.setDuration(300);

                        cardViewEventImage.setPivotX(0);
                        cardViewEventImage.setPivotY(0);
                        AnimatorSet animationCardEventPhotoToBigSize = new AnimatorSet();
                        animationCardEventPhotoToBigSize.play(animationCardEventPhotoSizeX).with(animationCardEventPhotoSizeY);

                        AnimatorSet animationCardEventPhotoToNormalSize = new AnimatorSet();
                        animationCardEventPhotoToNormalSize.play(animationCardEventPhotoSizeXReverse).with(animationCardEventPhotoSizeYReverse);

                        // Load information into Dialog from database
                        try {
                            viewEventDataHandler.open();
                            Cursor dialogEventCursor = viewEventDataHandler.getReminderByRowId(eventRowId);
                            // The loop fills the views once per returned row, so with several rows
                            // the last one wins; a null or empty cursor leaves the views unfilled
                            // and imageUri unchanged.
                            if (dialogEventCursor != null && dialogEventCursor.getCount() != 0) {
                                if (dialogEventCursor.moveToFirst()) {
                                    do {
                                        String eventPhotoName = dialogEventCursor.getString(dialogEventCursor.getColumnIndexOrThrow("remind_image"));

                                        // A null or "0" image name means no photo: imageUri is
                                        // cleared and the placeholder is styled by theme.
                                        // Otherwise a name "12" gives folderPath + "Event-12.jpg",
                                        // which is both shown and kept for the tap handler.
                                        if (eventPhotoName == null || eventPhotoName.matches("0")) {
                                            imageUri = null;
                                            if (MainActivity.whiteTheme) {
                                                imageViewPhoto.setBackgroundColor(context.getResources().getColor(R.color.colorLightGray));
                                                imageViewPhoto.setColorFilter(context.getResources().getColor(R.color.colorComboOne));
                                            } else {
                                                imageViewPhoto.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundLighter));
                                            }
                                        } else {
                                            imageUri = Uri.parse(folderPath + "Event-" + eventPhotoName + ".jpg");
                                            imageViewPhoto.setImageURI(imageUri);
                                        }

                                        String eventName = dialogEventCursor.getString(dialogEventCursor.getColumnIndexOrThrow("event_name"));
                                        String eventDate = dialogEventCursor.getString(dialogEventCursor.getColumnIndexOrThrow("event_date"));
                                        int remindMeChoice = dialogEventCursor.getInt(dialogEventCursor.getColumnIndexOrThrow("remind_choice"));
                                        // remind_choice is an index into the reminder_choices
                                        // string array; a value outside its range throws, the
                                        // catch below prints it, and the remaining fields stay
                                        // unset.
                                        String remindMeChoiceInfo = context.getResources().getStringArray(R.array.reminder_choices)[remindMeChoice];
                                        String eventDescription = dialogEventCursor.getString(dialogEventCursor.getColumnIndexOrThrow("event_desc"));

                                        textViewEventName.setText(eventName);
                                        textViewEventDate.setText(eventDate);
                                        textViewEventRemindMe.setText(remindMeChoiceInfo);

                                        // A null or empty description leaves whatever text the
                                        // layout gives that view.
                                        if (eventDescription != null && !eventDescription.matches("")) {
                                            textViewEventDescription.setText(eventDescription);
                                        }

                                    } while (dialogEventCursor.moveToNext());
                                }
                                dialogEventCursor.close();
                            }
                            viewEventDataHandler.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Close Dialog button
                        Button viewEventBackBtn = dialogViewEvent.findViewById(R.id.dialog_event_button_back);
                        viewEventBackBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogViewEvent.dismiss();
                            }
                        });
                        // Edit Event button
                        Button dialogEditEventButton = dialogViewEvent.findViewById(R.id.dialog_event_button_edit);
                        dialogEditEventButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the editor for this row by passing the int row id under
                                // "id" with "edit" set to true, then dismisses the dialog.
                                Intent editEventIntent = new Intent(context, AddEditRemindersActivity.class);
                                editEventIntent.putExtra("id", eventRowId);
                                editEventIntent.putExtra("edit", true);
                                context.startActivity(editEventIntent);
                                dialogViewEvent.dismiss();
                            }
                        });
                        // The photo card is tappable only when a file URI was built above; the tap
                        // passes the plain path string to viewImage, which turns it into a
                        // FileProvider URI.
                        if (imageUri != null) {
                            cardViewEventImage.setClickable(true);
                            cardViewEventImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String eventPhotoUri = imageUri.toString();
                                    viewImage(context, eventPhotoUri);
                                }
                            });
                        } else cardViewEventImage.setClickable(false);
                    } else {
                        // Without premium or adReward nothing opens; a MainActivity context is
                        // told through notifyLockedContent(true), and any other context type is
                        // ignored.
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).notifyLockedContent(true);
                        }
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {

                    Context context = v.getContext();

                    if (MainActivity.premium || MainActivity.adReward) {

                        // Captured when the confirmation opens, so pressing Yes removes whatever
                        // entry sits at this index at that moment.
                        final int position = getAdapterPosition();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                        alertDialogBuilder.setMessage(R.string.do_you_want_to_delete_this_event)
                                .setPositiveButton(v.getResources().getString(android.R.string.yes),
                                        (dialog, which) -> {
                                            String image_name;
                                            String carRowId, itemRowId;
                                            try {
                                                DataHandler dataHandler = new DataHandler(context);
                                                dataHandler.open();
                                                Cursor cursor;
                                                // Reads the image name and owning car id for the
                                                // row; when no row comes back both stay null, so no
                                                // file is deleted and no sync request is sent, but
                                                // the row delete below still runs.
                                                itemRowId = arrayListReminders.get(position).getId();
                                                cursor = dataHandler.getEventImageAndCarId(itemRowId);
                                                if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                                                    do {
                                                        image_name = cursor.getString(cursor.getColumnIndexOrThrow("remind_image"));
                                                        carRowId = cursor.getString(cursor.getColumnIndexOrThrow("car_id"));
                                                    }
                                                    while (cursor.moveToNext());
                                                } else {
                                                    image_name = null;
                                                    carRowId = null;
                                                }
                                                if (cursor != null) {
                                                    cursor.close();
                                                }
                                                if (image_name == null || image_name.matches("0")) {
                                                    Log.i("noImage", "No image was deleted!");
                                                } else {
                                                    File image = new File(filePath + image_name + fileFormat);
                                                    // A false result, such as for a missing file, is
                                                    // simply not logged; the database delete continues
                                                    // either way.
                                                    boolean deleted = image.delete();
                                                    if (deleted) {
                                                        Log.i("Image", "Image Deleted");
                                                    }
                                                }
                                                // The order is database row, list entry, scheduled
                                                // alarm, then notifyDataSetChanged on the fragment's
                                                // static adapter, so the RecyclerView is told about
                                                // the change only after the list has shrunk.
                                                dataHandler.deleteTableRow("reminders", Integer.parseInt(itemRowId));
                                                arrayListReminders.remove(position);

                                                dataHandler.close();

                                                stopNotifications(context, Integer.parseInt(itemRowId));

                                                FragmentReminders.adapterReminders.notifyDataSetChanged();

                                                // Only with premium, a known userId and a car id is
                                                // SyncController started, carrying action
                                                // "remove_event" with the car id, event id, image
                                                // name and userId. From Android O,
                                                // startForegroundService is used because background
                                                // service starts are restricted there.
                                                if (MainActivity.premium && MainActivity.userId != null && carRowId != null) {
                                                    Intent removeEventIntent = new Intent(context, SyncController.class);
                                                    removeEventIntent.putExtra("action", "remove_event");
                                                    removeEventIntent.putExtra("carId", carRowId);
                                                    removeEventIntent.putExtra("eventId", itemRowId);
                                                    removeEventIntent.putExtra("image_name", image_name);
                                                    removeEventIntent.putExtra("userId", MainActivity.userId);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                        ContextCompat.startForegroundService(context, removeEventIntent);
                                                    } else {
                                                        context.startService(removeEventIntent);
                                                    }
                                                }
                                                Snackbar.make(v, R.string.event_deleted_successfully, Snackbar.LENGTH_LONG).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        })
                                .setNegativeButton(v.getResources().getString(android.R.string.no),
                                        (dialog, which) -> Snackbar.make(v, R.string.action_was_cancelled, Snackbar.LENGTH_SHORT).show());
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).notifyLockedContent(true);
                        }
                    }
                    // Returning true consumes the long press, so the click listener does not fire
                    // as well.
                    return true;
                }
            });
        }

        /**
         * Opens the image at a plain file path in an external viewer by wrapping the file in a
         * content URI from this app's FileProvider.
         */
        void viewImage(Context context, String path) {

            File image = new File(path);
            Intent openFile = new Intent();
            openFile.setAction(Intent.ACTION_VIEW);
            // getUriForFile throws IllegalArgumentException when the file is not under a path
            // configured for this authority in the manifest's provider entry.
            Uri fileContentUri = FileProvider.getUriForFile(
                    context,
                    "com.galrovel.carmaintenance.provider",
                    image
            );
            // Grants the receiving viewer read access to the content URI; without it the viewer
            // cannot open the file.
            openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openFile.setDataAndType(fileContentUri, "image/*");
            context.startActivity(openFile);
        }

        /**
         * Cancels a reminder's alarm by rebuilding its PendingIntent. AlarmManager.cancel matches
         * only an alarm whose intent is equal by filterEquals, here an explicit AlertReceiver
         * intent, and whose request code is the same. The reminder's row id must therefore be the
         * request code used when it was scheduled.
         */
        void stopNotifications(Context context, int notificationId) {

            int requestCode = notificationId;

            Intent intent = new Intent(context, AlertReceiver.class);
            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from API 23, so older versions build the intent with
            // FLAG_UPDATE_CURRENT alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }
}
