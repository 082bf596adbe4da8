/*
 * Lets the user pick a workshop location on a map, either by long-pressing a point or by searching
 * an address, and saves it for the current car. onCreate restores state, reads the intent extras
 * and wires the buttons, then asks for the map asynchronously. onMapReady installs the search
 * listener before calling setMapMarkerActivity, which can submit the stored address through that
 * listener. Both pick paths write latitude, longitude and the newLocation and byAddress flags,
 * which the Save button reads. onSaveInstanceState keeps these fields across recreation.
 */
package com.galrovel.carmaintenance;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class MapsActivity extends AppCompatActivity implements
        OnMapReadyCallback {

    GoogleMap map;
    SearchView searchView;

    /**
     * A coordinate of exactly 0 is treated as "no location picked" by the Save button and by
     * setMapMarkerActivity.
     */
    double latitude = 0;
    double longitude = 0;
    /**
     * Never written to the saved state, so after recreation it is null and setMapMarkerActivity
     * will not search it again.
     */
    String wsAddress = null;
    String wsName = null;
    boolean byAddress = false;
    String newAddress = null;
    /**
     * Becomes true only after a search hit or a long press; Save writes to the database only when
     * it is true.
     */
    boolean newLocation = false;
    boolean result = false;
    /**
     * Written as true in onSaveInstanceState, so a recreated activity skips reloading the intent
     * extras and keeps the user's pick.
     */
    boolean rotated = false;
    boolean whiteTheme = false;

    String STATE_MAP_LATITUDE = "latitude";
    String STATE_MAP_LONGITUDE = "longitude";
    String STATE_WORKSHOP_NAME = "workshop_name";
    String STATE_ROTATED = "rotated";
    String STATE_RESULT = "result";
    String STATE_NEW_LOCATION = "new_location";
    String STATE_BY_ADDRESS = "by_address";
    String STATE_NEW_ADDRESS = "new_address";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtilities utilities = new AppUtilities();
        // The returned flag is stored but not read elsewhere in this class.
        whiteTheme = utilities.setThemeApp(MapsActivity.this, true);

        setContentView(R.layout.activity_maps);

        if (savedInstanceState != null) {
            latitude = savedInstanceState.getDouble(STATE_MAP_LATITUDE, 0);
            longitude = savedInstanceState.getDouble(STATE_MAP_LONGITUDE, 0);
            wsName = savedInstanceState.getString(STATE_WORKSHOP_NAME);
            rotated = savedInstanceState.getBoolean(STATE_ROTATED);
            result = savedInstanceState.getBoolean(STATE_RESULT);
            newLocation = savedInstanceState.getBoolean(STATE_NEW_LOCATION);
            byAddress = savedInstanceState.getBoolean(STATE_BY_ADDRESS);
            newAddress = savedInstanceState.getString(STATE_NEW_ADDRESS);
        }

        // Get arguments and init views
        Bundle arguments = getIntent().getExtras();
        // Without the rotated check, the original extras would overwrite a location the user
        // picked before recreation.
        if (arguments != null && !rotated) {
            latitude = arguments.getDouble("latitude", 0);
            longitude = arguments.getDouble("longitude", 0);
            wsAddress = arguments.getString("address");
            wsName = arguments.getString("name");
            result = arguments.getBoolean("result");
        }

        // An empty or missing name falls back to the generic workshop string, which becomes the
        // marker title.
        if (wsName == null || wsName.equals("")) {
            wsName = getResources().getString(R.string.workshop);
        }

        Button bCancel = findViewById(R.id.button_maps_cancel);
        bCancel.setOnClickListener(view -> finish());

        Button bSave = findViewById(R.id.button_maps_save);
        bSave.setOnClickListener(view -> {
            // With no pick and no usable coordinates from the extras, this shows the hint toast
            // and the activity stays open.
            if (latitude != 0 && longitude != 0) {
                // Coordinates that came unchanged from the extras are not written back; only a new
                // pick reaches the database.
                if (newLocation) {
                    DataHandler dataHandler = new DataHandler(this);
                    dataHandler.open();
                    dataHandler.updateMapGeoRecord(String.valueOf(MainActivity.currentCar),
                            String.valueOf(latitude), String.valueOf(longitude));

                    // Check if address is not null and save it as the workshop address
                    if (byAddress && newAddress!= null) {
                        dataHandler.updateWorkshopAddress(String.valueOf(MainActivity.currentCar), newAddress);
                    }

                    dataHandler.close();

                    // Upload sync runs only for premium users with a known user id, after the
                    // local database writes and close.
                    if (MainActivity.premium && MainActivity.userId != null) {
                        Intent serviceIntent = new Intent(MapsActivity.this, SyncController.class);
                        serviceIntent.putExtra("action", "upload_workshop_geo_location");
                        serviceIntent.putExtra("carId", String.valueOf(MainActivity.currentCar));
                        serviceIntent.putExtra("userId", MainActivity.userId);
                        // On API 26 and later the service is started through
                        // ContextCompat.startForegroundService instead of startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(MapsActivity.this, serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }
                    }
                }
                // The coordinates are returned to the caller only when the "result" extra asked
                // for them; otherwise the activity finishes without setting a result.
                if (result) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("latitude", latitude);
                    resultIntent.putExtra("longitude", longitude);
                    setResult(RESULT_OK, resultIntent);
                }
                finish();
            } else {
                Toast.makeText(MapsActivity.this, getResources().getString(R.string.hint_pick_location_map), Toast.LENGTH_LONG).show();
            }
        });


        searchView = findViewById(R.id.map_search);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map_fragment);
        if (mapFragment != null){
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);

        // Installed before setMapMarkerActivity runs, because that method may submit wsAddress
        // through this listener.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query.length() > 0) {
                    Geocoder coder = new Geocoder(MapsActivity.this);
                    LatLng latLng = null;

                    List<Address> addressList = null;

                    try {
                        // Asks for at most one match, so the loop below runs zero or one time; an
                        // IOException leaves the list null and the map unchanged.
                        addressList = coder.getFromLocationName(query, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (addressList != null) {
                        for (Address address : addressList) {
                            latLng = new LatLng(address.getLatitude(), address.getLongitude());
                            MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(address.getAddressLine(0));
                            newAddress = address.getAddressLine(0);
                            map.clear();
                            map.addMarker(markerOptions).showInfoWindow();
                        }
                        // latLng stays null when the geocoder returns an empty list, so the camera
                        // and picked coordinates are then left as they were.
                        if (latLng != null) {
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

                            DecimalFormat decimalFormat = new DecimalFormat();
                            decimalFormat.setMaximumFractionDigits(3);
                            latitude = latLng.latitude;
                            longitude = latLng.longitude;
                            newLocation = true;
                            byAddress = true;
                        }
                    }
                }
                // Returning false lets the SearchView also perform its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Shows the stored point if there is one, or else searches the passed address.
        setMapMarkerActivity();

        map.setOnMapLongClickListener(latLng -> {
            map.clear();
            map.addMarker(new MarkerOptions().position(latLng).title(wsName)).showInfoWindow();
            latitude = latLng.latitude;
            longitude = latLng.longitude;
            newLocation = true;

            // Clear address flag
            if (byAddress){
                byAddress = false;
                newAddress = null;
            }
        });

    }

    /**
     * Needs the map, so it does nothing before onMapReady. For example, latitude 32.1 and
     * longitude 34.8 place a titled marker at zoom 16; latitude 0 falls through to the address
     * search, if wsAddress is non-empty.
     */
    private void setMapMarkerActivity(){
        if (map != null) {
            if (latitude != 0 && longitude != 0) {
                map.clear();
                MarkerOptions markerOptions = new MarkerOptions();
                LatLng latLng = new LatLng(latitude,longitude);
                map.addMarker(markerOptions.position(latLng).title(wsName)).showInfoWindow();
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            } else if (wsAddress != null && !wsAddress.equals("")){
                searchView.setQuery(wsAddress, true);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putDouble(STATE_MAP_LATITUDE, latitude);
        savedInstanceState.putDouble(STATE_MAP_LONGITUDE, longitude);
        savedInstanceState.putString(STATE_WORKSHOP_NAME, wsName);
        // Always stored as true, whatever the field holds, so any restored instance counts as
        // recreated.
        savedInstanceState.putBoolean(STATE_ROTATED, true);
        savedInstanceState.putBoolean(STATE_RESULT, result);
        savedInstanceState.putBoolean(STATE_NEW_LOCATION, newLocation);
        savedInstanceState.putBoolean(STATE_BY_ADDRESS, byAddress);
        savedInstanceState.putString(STATE_NEW_ADDRESS, newAddress);
    }

}
