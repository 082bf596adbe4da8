/*
 * Robolectric tests of the workshop features: saving its name, number and address, picking or
 * searching its location in MapsActivity, the map preview, and the drawer's call, location and
 * navigate items. Before every test, setUp calls AppTestSupport.resetApp and adds one car. Each
 * test opens screens through the drawer helper and reads the stored row of workshop 1 back through
 * DataHandler to check what was saved. Starting MainActivity again stands for a restart, so values
 * shown afterwards must come from storage. Every asynchronous step is followed by
 * AppTestSupport.idle before its result is read.
 */
package com.galrovel.carmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: workshop details, map preview, picking the location, and the drawer's workshop items. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WorkshopTest.GeocodingService.class)
public class WorkshopTest {

    /**
     * The device's geocoding service: Robolectric's own Geocoder shadow answers only the
     * listener form, and MapsActivity asks with the blocking one.
     */
    @Implements(Geocoder.class)
    public static class GeocodingService {
        /**
         * Starts as an empty list, so a search finds nothing until a test assigns it; setUp does
         * not reset it.
         */
        static List<Address> addresses = Collections.emptyList();

        /**
         * Answers the bounded listener form of the call at once, on the caller's thread, with the
         * whole addresses list; the name, maxResults and bounds are all ignored.
         */
        @Implementation
        protected void getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
                double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude,
                Geocoder.GeocodeListener listener) {
            listener.onGeocode(addresses);
        }
    }

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with the one car added here.
        AppTestSupport.resetApp();
        AppTestSupport.addCar("Skoda", "Octavia", 2015, 120000);
    }

    /**
     * Fires the drawer item as if it were tapped, then idles so the screen or intent it triggers
     * is in place before the caller looks for views or started activities.
     */
    private static void drawer(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        AppTestSupport.idle();
    }

    /**
     * Turns the async getMapAsync into a plain return: the lambda can assign only an element of an
     * effectively final array, and idle lets the callback run first. The result is null if the
     * callback never ran.
     */
    private static GoogleMap map(MapView mapView) {
        GoogleMap[] ready = new GoogleMap[1];
        mapView.getMapAsync(googleMap -> ready[0] = googleMap);
        AppTestSupport.idle();
        return ready[0];
    }

    /**
     * Opens a new DataHandler and returns the row of workshop 1, moved to its first row; the
     * caller closes the cursor.
     */
    private static Cursor location(MainActivity activity) {
        DataHandler dataHandler = new DataHandler(activity);
        dataHandler.open();
        Cursor cursor = dataHandler.getWorkshopAddressAndLocation(1);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Depth-first search of the whole view tree for a TextView whose text equals the given text
     * exactly; it checks that a message is on screen anywhere in the window.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void detailsAreSavedOnlyWhenChangedAndShownAfterARestart() {
        MainActivity activity = AppTestSupport.startMain().get();
        drawer(activity, R.id.nav_workshop_details);
        View save = activity.findViewById(R.id.button_workshop_save);
        // Nothing has been edited yet, so Save starts disabled.
        assertFalse(save.isEnabled());

        ((EditText) activity.findViewById(R.id.ws_input_name)).setText("Auto Novak");
        ((EditText) activity.findViewById(R.id.ws_input_number)).setText("+420123456");
        ((EditText) activity.findViewById(R.id.ws_input_address)).setText("Hlavni 1, Brno");
        assertTrue(save.isEnabled());
        save.performClick();
        // After a save the stored values are the new baseline, so Save turns off again until the
        // next edit.
        assertFalse(save.isEnabled());
        assertEquals(activity.getString(R.string.changes_saved), ShadowToast.getTextOfLatestToast());

        // A new MainActivity has to read the values back from storage, so equal texts prove that
        // they were saved.
        MainActivity restarted = AppTestSupport.startMain().get();
        drawer(restarted, R.id.nav_workshop_details);
        assertEquals("Auto Novak", ((EditText) restarted.findViewById(R.id.ws_input_name)).getText().toString());
        assertEquals("Hlavni 1, Brno", ((EditText) restarted.findViewById(R.id.ws_input_address)).getText().toString());
    }

    @Test
    public void locationPickedOnTheMapIsStoredAndPreviewed() {
        MainActivity activity = AppTestSupport.startMain().get();
        drawer(activity, R.id.nav_workshop_details);
        activity.findViewById(R.id.button_workshop_find_map).performClick();
        // Robolectric records the started activity instead of launching it, so the MapsActivity
        // below is built by hand from this same intent.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), pick.getComponent().getClassName());

        // Cancel leaves the stored location as it is; Save without a pin shows the hint.
        ActivityController<MapsActivity> maps = Robolectric.buildActivity(MapsActivity.class, pick).setup();
        maps.get().findViewById(R.id.button_maps_save).performClick();
        assertEquals(maps.get().getString(R.string.hint_pick_location_map), ShadowToast.getTextOfLatestToast());
        maps.get().findViewById(R.id.button_maps_cancel).performClick();
        assertTrue(maps.get().isFinishing());
        Cursor cursor = location(activity);
        // No location was stored before the cancel, so ws_lat is still 0.
        assertEquals(0, cursor.getDouble(cursor.getColumnIndexOrThrow("ws_lat")), 0);
        cursor.close();

        // A second MapsActivity from the same intent; idle lets the map fragment attach before it
        // is looked up.
        maps = Robolectric.buildActivity(MapsActivity.class, pick).setup();
        AppTestSupport.idle();
        SupportMapFragment fragment = (SupportMapFragment) maps.get().getSupportFragmentManager().findFragmentById(R.id.google_map_fragment);
        GoogleMap[] ready = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> ready[0] = googleMap);
        AppTestSupport.idle();
        // A long click on the test map drops the pin at 49.19, 16.6; Save then writes those to
        // ws_lat and ws_long.
        ready[0].performTestLongClick(new LatLng(49.19, 16.6));
        maps.get().findViewById(R.id.button_maps_save).performClick();
        assertTrue(maps.get().isFinishing());

        cursor = location(activity);
        // The tolerance of 1e-9 allows for the doubles' round trip through storage.
        assertEquals(49.19, cursor.getDouble(cursor.getColumnIndexOrThrow("ws_lat")), 1e-9);
        assertEquals(16.6, cursor.getDouble(cursor.getColumnIndexOrThrow("ws_long")), 1e-9);
        cursor.close();

        // Back on the workshop screen, the preview shows the marker.
        MainActivity restarted = AppTestSupport.startMain().get();
        drawer(restarted, R.id.nav_workshop_details);
        // The preview map of the restarted screen; its single test marker must sit at the stored
        // latitude.
        GoogleMap preview = map(restarted.findViewById(R.id.map_workshop));
        assertEquals(1, preview.getTestMarkers().size());
        assertEquals(49.19, preview.getTestMarkers().get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void searchingAnAddressStoresItsLocationAndAddress() {
        Address address = new Address(Locale.US);
        address.setLatitude(50.08);
        address.setLongitude(14.42);
        address.setAddressLine(0, "Vaclavske namesti 1, Praha");
        // The shadow geocoder now answers every search with this one Prague address.
        GeocodingService.addresses = Collections.singletonList(address);

        MainActivity activity = AppTestSupport.startMain().get();
        ActivityController<MapsActivity> maps = Robolectric.buildActivity(MapsActivity.class,
                new Intent(activity, MapsActivity.class)).setup();
        AppTestSupport.idle();
        ((SearchView) maps.get().findViewById(R.id.map_search)).setQuery("Vaclavske namesti", true);
        maps.get().findViewById(R.id.button_maps_save).performClick();

        Cursor cursor = location(activity);
        assertEquals(50.08, cursor.getDouble(cursor.getColumnIndexOrThrow("ws_lat")), 1e-9);
        assertEquals("Vaclavske namesti 1, Praha", cursor.getString(cursor.getColumnIndexOrThrow("ws_address")));
        cursor.close();

        // A search, then a turn of the device before Save: the new point and address are still stored.
        address.setLatitude(49.19);
        // The shadow's list holds this same Address object, so changing it makes the next search
        // return Brno; the longitude stays 14.42.
        address.setAddressLine(0, "Hlavni 1, Brno");
        maps = Robolectric.buildActivity(MapsActivity.class, new Intent(activity, MapsActivity.class)).setup();
        AppTestSupport.idle();
        ((SearchView) maps.get().findViewById(R.id.map_search)).setQuery("Hlavni 1", true);
        // Recreating the activity as on a device turn; Save afterwards can store Brno only if the
        // search result lived through it.
        maps.recreate();
        AppTestSupport.idle();
        maps.get().findViewById(R.id.button_maps_save).performClick();
        cursor = location(activity);
        assertEquals(49.19, cursor.getDouble(cursor.getColumnIndexOrThrow("ws_lat")), 1e-9);
        assertEquals("Hlavni 1, Brno", cursor.getString(cursor.getColumnIndexOrThrow("ws_address")));
        cursor.close();
    }

    @Test
    public void drawerCallsShowsAndNavigatesToTheWorkshopOrSaysWhatIsMissing() {
        MainActivity activity = AppTestSupport.startMain().get();
        drawer(activity, R.id.nav_call_workshop);
        // With no number or address stored, the drawer items show these messages instead of
        // starting an activity.
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.message_error_no_number_specified)));
        drawer(activity, R.id.nav_workshop_location);
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.message_error_no_address_specified)));

        DataHandler dataHandler = new DataHandler(activity);
        dataHandler.open();
        // Writes straight to storage without the details screen; the workshop id and the
        // coordinates are passed as strings.
        dataHandler.updateWorkshopDetails("1", "Auto Novak", "+420123456", "Hlavni 1, Brno");
        dataHandler.updateMapGeoRecord("1", "49.19", "16.6");
        dataHandler.close();

        drawer(activity, R.id.nav_call_workshop);
        // The call item opens the dialer with a tel: URI rather than placing the call.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+420123456", dial.getDataString());

        drawer(activity, R.id.nav_workshop_location);
        // The stored coordinates appear twice: as the point of the geo URI and as its query.
        assertEquals("geo:49.19,16.6?q=49.19,16.6", shadowOf(activity).getNextStartedActivity().getDataString());
        drawer(activity, R.id.nav_workshop_navigate);
        assertEquals("google.navigation:q=49.19,16.6", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
