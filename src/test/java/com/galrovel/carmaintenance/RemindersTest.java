/*
 * Robolectric tests for the reminders screen. Each test seeds a car at 120000 km and opens
 * Reminders from MainActivity's drawer, optionally with premium owned and notifications allowed,
 * then works through AddEditRemindersActivity, the list dialogs and the alarms a save schedules.
 * Outcomes come from DataHandler rows, event image files, the PendingIntents held by the shadow
 * AlarmManager and the shadow NotificationManager. tearDown destroys the activity and resets the
 * app again, so alarms, files and static fields left by one test do not reach the next. Alarm
 * times are checked as the event date at 03:00, moved back by the offset the spinner choice
 * selects.
 */
package com.galrovel.carmaintenance;

import static com.galrovel.carmaintenance.AppTestSupport.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        reset();
        AppTestSupport.addCar("Skoda", "Octavia", 2015, 120000);
    }

    @After
    public void tearDown() throws Exception {
        // The controller is null when a test failed before startReminders ran.
        if (controller != null) controller.pause().stop().destroy();
        reset();
    }

    private static void reset() {
        AppTestSupport.resetApp();
    }

    private static void idle() {
        AppTestSupport.idle();
    }

    /** Starts the app (premium bought through the billing stand-in, if asked) and opens Reminders from the drawer. */
    private MainActivity startReminders(boolean premium, boolean notificationsAllowed) {
        if (premium) AppTestSupport.ownPremium();
        // The permission is granted before launch, because MainActivity checks it on start.
        // premiumIsAskedForNotificationPermission withholds it to get the prompt.
        if (notificationsAllowed) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        controller = AppTestSupport.startMain();
        MainActivity main = controller.get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_reminders, 0);
        idle();
        return main;
    }

    private AddEditRemindersActivity startedEditor(MainActivity main) {
        // Reads the activity's own started-activity queue; the class assert fails if some other
        // activity came first.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddEditRemindersActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddEditRemindersActivity.class, intent).setup().get();
    }

    private AddEditRemindersActivity openAdd(MainActivity main) {
        main.findViewById(R.id.fab).performClick();
        idle();
        return startedEditor(main);
    }

    /**
     * The date is typed as text rather than picked, so it must be in the format the editor parses.
     * choice is the spinner index for when to remind.
     */
    private static void fill(Activity act, String name, String date, int choice) {
        ((EditText) act.findViewById(R.id.reminder_input_name)).setText(name);
        ((EditText) act.findViewById(R.id.reminder_input_date)).setText(date);
        ((Spinner) act.findViewById(R.id.reminder_spinner_choice)).setSelection(choice);
        act.findViewById(R.id.button_add_reminder_save).performClick();
        idle();
    }

    /** Back on the list: MainActivity resumes and the fragment reloads. */
    private RecyclerView backToList(MainActivity main) {
        // Pausing and resuming MainActivity reloads the fragment's list.
        controller.pause().resume();
        idle();
        RecyclerView list = main.findViewById(R.id.RecyclerViewReminders);
        // The raw ints pass as measure specs whose mode bits are zero, which means unspecified.
        // layout then fixes the bounds, so view holders get bound.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Camera (item 0) or gallery (item 1), then the crop app writes its square picture: the photo is shown. */
    private void pickPhoto(AddEditRemindersActivity act, int item) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        act.findViewById(R.id.card_reminder_photo).performClick();
        idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        idle();
        ShadowActivity shadow = shadowOf(act);
        Intent source = shadow.getNextStartedActivityForResult().intent;
        assertEquals(item == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_OPEN_DOCUMENT, source.getAction());
        // Camera and gallery are both answered with the same content URI; either way the editor
        // goes on to a crop request.
        shadow.receiveResult(source, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result is written straight to the editor's croppedFile, which the editor then
        // reads after the OK below.
        try (FileOutputStream out = new FileOutputStream(act.croppedFile)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        idle();
        assertNotNull(act.bitmap);
    }

    /**
     * Keeps only alarms whose PendingIntent has id "reminder", a reminderid equal to the row id
     * and the same request code. One reminder with one alarm gives a list of size 1.
     */
    private static List<ShadowAlarmManager.ScheduledAlarm> reminderAlarms(int rowId) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("reminder".equals(intent.getStringExtra("id")) && intent.getIntExtra("reminderid", 0) == rowId
                    && shadowOf(alarm.operation).getRequestCode() == rowId) {
                found.add(alarm);
            }
        }
        return found;
    }

    private Cursor reminder(int rowId) {
        DataHandler dh = new DataHandler(app);
        dh.open();
        Cursor c = dh.getReminderByRowId(rowId);
        // Returns the cursor on the first row, or null when the row does not exist.
        return c.moveToFirst() ? c : null;
    }

    private static File eventImage(Cursor c) {
        // The file name comes from the row's remind_image number under MainActivity.absolutePath.
        return new File(MainActivity.absolutePath + "/CarMaintenance/EventImages/Event-"
                + c.getInt(c.getColumnIndexOrThrow("remind_image")) + ".jpg");
    }

    private static long midnight(String date) throws Exception {
        Calendar cal = Calendar.getInstance();
        // Parses the same short locale date fill types. The result has no time part, so it is that
        // day's local midnight.
        cal.setTime(DateFormat.getDateInstance(DateFormat.SHORT,
                RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0)).parse(date));
        return cal.getTimeInMillis();
    }

    @Test
    public void addTwoRemindersOneWithPhoto() throws Exception {
        MainActivity main = startReminders(true, true);

        AddEditRemindersActivity first = openAdd(main);
        // Only the first reminder gets a photo, chosen from the gallery.
        pickPhoto(first, 1);
        fill(first, "Oil change", date(10), 0);
        assertTrue(first.isFinishing());

        AddEditRemindersActivity second = openAdd(main);
        fill(second, "Insurance", date(20), 1);
        assertTrue(second.isFinishing());

        // Rows 1 and 2 follow the order the reminders were saved.
        Cursor c = reminder(1);
        assertEquals("Oil change", c.getString(c.getColumnIndexOrThrow("event_name")));
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("car_id")));
        assertTrue(eventImage(c).isFile());
        c = reminder(2);
        assertEquals("Insurance", c.getString(c.getColumnIndexOrThrow("event_name")));
        // Without a photo the image number stays 0.
        assertEquals(0, c.getInt(c.getColumnIndexOrThrow("remind_image")));
        // Each saved reminder has exactly one alarm keyed by its row id.
        assertEquals(1, reminderAlarms(1).size());
        assertEquals(1, reminderAlarms(2).size());
        assertEquals(2, backToList(main).getAdapter().getItemCount());
    }

    @Test
    public void listShowsRemindersWithDueOnesMarked() {
        DataHandler dh = new DataHandler(app);
        dh.open();
        // The first argument is the remind choice; index 3 of reminder_choices is what the Tyres
        // row must show.
        dh.createEntryReminders(0, "Inspection", date(-2), "", 1, 0);
        dh.createEntryReminders(3, "Tyres", date(30), "Winter set", 1, 0);
        dh.close();
        MainActivity main = startReminders(true, true);
        RecyclerView list = backToList(main);

        assertEquals(2, list.getAdapter().getItemCount());
        TextView dueDate = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_date);
        TextView laterDate = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_date);
        TextView laterMode = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_mode);
        assertEquals(date(-2), dueDate.getText().toString());
        // The overdue date, two days back, is drawn in orange; the future one keeps the default
        // color.
        assertEquals(main.getResources().getColor(android.R.color.holo_orange_light), dueDate.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.colorTextDefault), laterDate.getCurrentTextColor());
        assertEquals(main.getResources().getStringArray(R.array.reminder_choices)[3], laterMode.getText().toString());
    }

    @Test
    public void emptyNameIsRefused() {
        MainActivity main = startReminders(true, true);
        AddEditRemindersActivity add = openAdd(main);
        // A name of only spaces counts as empty and blocks the save.
        fill(add, "   ", date(5), 0);

        assertFalse(add.isFinishing());
        assertEquals(add.getString(R.string.this_field_is_mandatory),
                ((EditText) add.findViewById(R.id.reminder_input_name)).getError().toString());
        // The refused save wrote no row.
        assertNull(reminder(1));
    }

    @Test
    public void viewAndEditReminder() throws Exception {
        MainActivity main = startReminders(true, true);
        fill(openAdd(main), "Oil change", date(10), 0);
        RecyclerView list = backToList(main);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Dialog view = ShadowDialog.getLatestDialog();
        assertEquals("Oil change", ((TextView) view.findViewById(R.id.dialog_event_name)).getText().toString());
        view.findViewById(R.id.dialog_event_button_edit).performClick();
        idle();

        AddEditRemindersActivity edit = startedEditor(main);
        EditText name = edit.findViewById(R.id.reminder_input_name);
        assertEquals("Oil change", name.getText().toString());
        // The editor opened from the dialog shows the edit title.
        assertEquals(edit.getString(R.string.edit_reminder),
                ((TextView) edit.findViewById(R.id.add_edit_reminder_title)).getText().toString());
        fill(edit, "Oil and filter", date(12), 1);

        Cursor c = reminder(1);
        assertEquals("Oil and filter", c.getString(c.getColumnIndexOrThrow("event_name")));
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("remind_choice")));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = reminderAlarms(1);
        // Still one alarm after the edit, so the new alarm replaced the old one instead of being
        // added.
        assertEquals(1, alarms.size());
        // Choice 1 fires one day early at 03:00. For a date 12 days out that is midnight of day
        // 12, plus 3 hours, minus 24 hours.
        assertEquals(midnight(date(12)) + TimeUnit.HOURS.toMillis(3) - TimeUnit.DAYS.toMillis(1), alarms.get(0).triggerAtTime);
    }

    @Test
    public void deleteReminderRemovesImageAndAlarm() throws Exception {
        MainActivity main = startReminders(true, true);
        AddEditRemindersActivity add = openAdd(main);
        pickPhoto(add, 0);
        fill(add, "Oil change", date(10), 0);
        // The image file name is read from the stored row before the delete.
        File image = eventImage(reminder(1));
        assertTrue(image.isFile());
        RecyclerView list = backToList(main);

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(reminder(1));
        assertFalse(image.exists());
        // Deleting cancels the reminder's alarm as well as the row and the image.
        assertTrue(reminderAlarms(1).isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void alarmPostsNotificationWithNameAndCar() {
        MainActivity main = startReminders(true, true);
        // Dated today with choice 0, so its alarm can be fired at once.
        fill(openAdd(main), "Oil change", date(0), 0);

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarmManager).fireAlarm(reminderAlarms(1).get(0));
        // The weekly update reminder, which also uses id 1, comes after it and replaces nothing.
        shadowOf(alarmManager).fireAlarm(AppTestSupport.alarm("updateReminder"));
        idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both notifications stay active, because the reminder is posted under the "reminder" tag.
        assertEquals(2, nm.getActiveNotifications().length);
        Notification notification = shadowOf(nm).getNotification("reminder", 1);
        // The title joins the reminder name and the car's make and model with " - ".
        assertEquals("Oil change - Skoda Octavia", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_reminder_text), notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void premiumIsAskedForNotificationPermission() {
        // Premium without the notification permission: the prompt shows on start.
        MainActivity main = startReminders(true, false);

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(main.getString(R.string.dialog_notifications_text),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the prompt makes the activity request POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void lockedWithoutPremiumUntilRewardedAdIsWatched() {
        DataHandler dh = new DataHandler(app);
        dh.open();
        dh.createEntryReminders(0, "Inspection", date(3), "", 1, 0);
        dh.close();
        // The rewarded ad gets its test fill before launch, so the locked dialog can offer it.
        RewardedAd.setTestFill(true);
        MainActivity main = startReminders(false, false);
        // No permission prompt without premium
        assertNull(ShadowDialog.getLatestDialog());

        // Without premium or a reward, tapping a row shows the locked dialog instead of the
        // reminder.
        backToList(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        AlertDialog locked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.locked_text_reward_ad),
                ((TextView) locked.findViewById(android.R.id.message)).getText().toString());
        main.findViewById(R.id.fab).performClick();
        idle();
        // The FAB starts no editor while the screen is locked.
        assertNull(shadowOf(main).getNextStartedActivity());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // The latest locked dialog's negative button grants the reward, which adReward turning
        // true shows.
        idle();
        assertTrue(MainActivity.adReward);
        // openAdd asserts the editor now starts, so the reward unlocked adding.
        openAdd(main);
    }

    @Test
    public void alarmTimeFollowsTheRemindChoice() throws Exception {
        MainActivity main = startReminders(true, true);
        // Choices 2, 4 and 3 go into rows 1, 2 and 3, all for the same date 40 days ahead, so even
        // the month-early alarm is still about ten days away.
        fill(openAdd(main), "Service", date(40), 2);
        fill(openAdd(main), "Registration", date(40), 4);
        fill(openAdd(main), "Wash", date(40), 3);

        long eventAt3 = midnight(date(40)) + TimeUnit.HOURS.toMillis(3);
        // Choice 2 is three days early, at 03:00 of the event date minus 72 hours.
        assertEquals(eventAt3 - TimeUnit.DAYS.toMillis(3), reminderAlarms(1).get(0).triggerAtTime);
        Calendar monthBack = Calendar.getInstance();
        monthBack.setTimeInMillis(midnight(date(40)));
        // Choice 4 moves back one calendar month with Calendar, so month length counts, and 03:00
        // is added after the move.
        monthBack.add(Calendar.MONTH, -1);
        assertEquals(monthBack.getTimeInMillis() + TimeUnit.HOURS.toMillis(3), reminderAlarms(2).get(0).triggerAtTime);
        // Choice 3 is seven days early.
        assertEquals(eventAt3 - TimeUnit.DAYS.toMillis(7), reminderAlarms(3).get(0).triggerAtTime);
    }
}
