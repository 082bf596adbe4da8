/*
 * Shows and edits the workshop name, phone number and address saved for the current car, with a
 * read-only map marker at its saved coordinates. onCreateView loads the saved values into the
 * fields through DataHandler and attaches watchers that enable the save button whenever a field
 * differs from its saved value. It also starts the MapView, whose onMapReady callback places the
 * marker and wires the pick button to MapsActivity. Saving writes the trimmed text back, starts
 * SyncController for premium users with a user id, and makes the saved text the new baseline.
 * Every resume after the first reloads details and coordinates, and the MapView receives the
 * fragment's lifecycle calls.
 */
package com.galrovel.carmaintenance;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class FragmentWorkshop extends Fragment implements OnMapReadyCallback {

    View rootView;
    private EditText inputWsName, inputWsNumber, inputWsAddress;
    private MapView workshopMap;
    private GoogleMap map;
    private Button pickButton;
    private TextView noLocationText;
    /**
     * A value of 0 means no stored location: setMapMarker and the pick button treat the position
     * as unset when either coordinate is 0.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Lets onResume skip a reload on the first resume, because onCreateView has just loaded the
     * same data.
     */
    boolean firstStart = true;

    /**
     * Baseline values as last read from the database or written by save; the watchers compare each
     * field against these.
     */
    private String workshopName, phoneNumber, workshopAddress;

    /**
     * Latest text of each field, recorded by its watcher; null until that field has been filled
     * from the database or edited.
     */
    private String currentName, currentNumber, currentAddress;

    private Button wsdSave;

    private final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.navigation_fragment_workshop, container, false);
        Context mContext = rootView.getContext();

        inputWsName = rootView.findViewById(R.id.ws_input_name);
        inputWsNumber = rootView.findViewById(R.id.ws_input_number);
        inputWsAddress = rootView.findViewById(R.id.ws_input_address);
        pickButton = rootView.findViewById(R.id.button_workshop_find_map);
        noLocationText = rootView.findViewById(R.id.text_no_location);
        wsdSave = rootView.findViewById(R.id.button_workshop_save);

        View topWsView = rootView.findViewById(R.id.workshopViewTop);
        View bottomWsView = rootView.findViewById(R.id.workshopViewBottom);
        TextView wsHeader = rootView.findViewById(R.id.header_fragment_location_workshop);
        // getCompoundDrawables returns four slots (start, top, end, bottom); the loop keeps the
        // last non-null one, so a header with a single icon yields that icon.
        Drawable[] hDrawables = wsHeader.getCompoundDrawables();

        Drawable hImage = null;
        for (Drawable hDrawable : hDrawables) {
            if (hDrawable != null) {
                hImage = hDrawable;
            }
        }

        //Theme setup
        if (!MainActivity.whiteTheme) {
            // SRC_IN keeps the icon's shape and alpha but paints it entirely in the theme colour.
            topWsView.setBackgroundColor(getResources().getColor(R.color.colorTextDefault));
            bottomWsView.setBackgroundColor(getResources().getColor(R.color.colorTextDefault));
            if (hImage != null)
                hImage.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorTextDefault), PorterDuff.Mode.SRC_IN));
        } else {
            topWsView.setBackgroundColor(getResources().getColor(R.color.colorComboOne));
            bottomWsView.setBackgroundColor(getResources().getColor(R.color.colorComboOne));
            if (hImage != null)
                hImage.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorComboOne), PorterDuff.Mode.SRC_IN));
        }

        //Workshop address listener
        inputWsAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any difference from the saved address enables save; matching it disables save
                // only when name and number also match. Example: saved "A", "1", "X"; typing "X2"
                // enables save, and deleting back to "X" disables it only if currentName is "A"
                // and currentNumber is "1". If either is still null, the button keeps its state.
                if (!s.toString().equals(workshopAddress)) {
                    wsdSave.setEnabled(true);
                } else {
                    if (currentName != null && currentName.equals(workshopName) && currentNumber != null && currentNumber.equals(phoneNumber))
                        wsdSave.setEnabled(false);
                }
                // Recorded after the comparison, so the other two watchers see this field's latest
                // text when they run.
                currentAddress = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //Workshop name listener
        inputWsName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the address watcher, with name as the field under edit.
                if (!s.toString().equals(workshopName)) {
                    wsdSave.setEnabled(true);
                } else {
                    if (currentAddress != null && currentAddress.equals(workshopAddress) && currentNumber != null && currentNumber.equals(phoneNumber))
                        wsdSave.setEnabled(false);
                }
                currentName = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Workshop phone number listener
        inputWsNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule again, with the phone number as the field under edit.
                if (!s.toString().equals(phoneNumber)) {
                    wsdSave.setEnabled(true);
                } else {
                    if (currentName != null && currentName.equals(workshopName) && currentAddress != null && currentAddress.equals(workshopAddress))
                        wsdSave.setEnabled(false);
                }
                currentNumber = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs after the watchers are attached, so each setText inside it fires a watcher. That
        // watcher takes the else branch because the text equals the value just loaded, and it
        // records the current value.
        getWorkshopDetails(mContext);

        inputWsName.requestFocus();
        // Puts the cursor after the loaded name instead of at its start.
        inputWsName.setSelection(inputWsName.getText().toString().length());

        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            // MapView state written by onSaveInstanceState under this key is handed back to
            // MapView.onCreate; on a fresh start it is null.
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }

        // Coordinates are loaded before getMapAsync so that onMapReady can place the marker at
        // once.
        getMapCoordinates(mContext);
        workshopMap = rootView.findViewById(R.id.map_workshop);
        workshopMap.onCreate(mapViewBundle);
        workshopMap.getMapAsync(this);

        wsdSave.setOnClickListener(view -> {

            Context context = mContext;
            String carId = String.valueOf(MainActivity.currentCar);

            // The trimmed text becomes the new baseline that the watchers compare against.
            workshopName = inputWsName.getText().toString().trim();
            phoneNumber = inputWsNumber.getText().toString().trim();
            workshopAddress = inputWsAddress.getText().toString().trim();

            try {
                DataHandler dataHandler = new DataHandler(context);
                dataHandler.open();
                dataHandler.updateWorkshopDetails(carId, workshopName, phoneNumber, workshopAddress);
                dataHandler.close();

                // Uploading happens only for premium users with a user id. From API 26 the service
                // is started as a foreground service, which requires SyncController to call
                // startForeground soon after it starts.
                if (MainActivity.premium && MainActivity.userId != null) {
                    Intent serviceIntent = new Intent(context, SyncController.class);
                    serviceIntent.putExtra("action", "upload_workshop");
                    serviceIntent.putExtra("carId", String.valueOf(MainActivity.currentCar));
                    serviceIntent.putExtra("userId", MainActivity.userId);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(context, serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }
                }

                // Refreshes the marker title with the newly saved name; coordinates are not
                // changed by this save.
                setMapMarker();
                wsdSave.setEnabled(false);
                Toast.makeText(context, context.getResources().getString(R.string.changes_saved), Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        return rootView;
    }

    /**
     * The map is a preview: scroll, zoom and rotate gestures are off and only the zoom buttons
     * work. The pick button gets its listener only here, so taps before the map is ready do
     * nothing.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setScrollGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);

        setMapMarker();

        pickButton.setOnClickListener(view -> {
            Context context = view.getContext();
            Intent intent = new Intent(context, MapsActivity.class);

            // Coordinates are passed only when both are non-zero, matching the unset rule used by
            // setMapMarker.
            if (latitude != 0 && longitude != 0) {
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
            }

            // The address sent is the unsaved text in the field, while the name is the saved value
            // or the default workshop string.
            if (currentAddress != null && !currentAddress.equals("")) {
                intent.putExtra("address", currentAddress);
            }
            if (workshopName != null && !workshopName.equals("")) {
                intent.putExtra("name", workshopName);
            }

            startActivity(intent);
        });
    }

    /**
     * Reads the workshop row for the current car; if the cursor has several rows, the last row's
     * values win. An empty name leaves the field untouched and sets workshopName to the default
     * workshop string, which then serves as marker title and pick extra. An empty number or
     * address leaves that field and its current value untouched. Failures are only logged.
     */
    public void getWorkshopDetails(Context mContext) {
        DataHandler dataHandler = new DataHandler(mContext);

        try {
            dataHandler.open();
            Cursor c = dataHandler.getWorkshopDetails(MainActivity.currentCar);
            if (c != null && c.getCount() != 0) {
                if (c.moveToFirst()) {
                    do {
                        workshopName = c.getString(c.getColumnIndexOrThrow("workshop"));
                        // matches("") is a regex over the whole string, so it is true only for the
                        // empty string.
                        if (workshopName != null && !workshopName.matches("")) {
                            currentName = workshopName;
                            inputWsName.setText(currentName);
                        } else
                            workshopName = mContext.getResources().getString(R.string.workshop);

                        phoneNumber = c.getString(c.getColumnIndexOrThrow("ws_number"));
                        if (phoneNumber != null && !phoneNumber.matches("")) {
                            currentNumber = phoneNumber;
                            inputWsNumber.setText(currentNumber);
                        }

                        workshopAddress = c.getString(c.getColumnIndexOrThrow("ws_address"));
                        if (workshopAddress != null && !workshopAddress.matches("")) {
                            currentAddress = workshopAddress;
                            inputWsAddress.setText(currentAddress);
                        }

                    } while (c.moveToNext());
                }
                c.close();
            }
            dataHandler.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overwrites latitude and longitude with the last row returned; with no rows or on failure,
     * the previous values stay.
     */
    public void getMapCoordinates(Context mContext) {
        DataHandler dataHandler = new DataHandler(mContext);
        try {
            dataHandler.open();
            Cursor c = dataHandler.getMapCoordinates(MainActivity.currentCar);
            if (c != null && c.getCount() != 0) {
                if (c.moveToFirst()) {
                    do {
                        latitude = c.getDouble(c.getColumnIndexOrThrow("ws_lat"));
                        longitude = c.getDouble(c.getColumnIndexOrThrow("ws_long"));
                    } while (c.moveToNext());
                }
                c.close();
            }
            dataHandler.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing until the map is ready and both coordinates are non-zero. clear() removes the
     * previous marker so that repeated calls after save or resume leave a single one, and zoom 16
     * frames the spot at street level. The no-location text is hidden here and is never shown
     * again.
     */
    public void setMapMarker() {
        if (map != null && latitude != 0 && longitude != 0) {
            map.clear();
            MarkerOptions markerOptions = new MarkerOptions();
            LatLng pos = new LatLng(latitude, longitude);
            map.addMarker(markerOptions.position(pos).title(workshopName)).showInfoWindow();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 16f));
            noLocationText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // MapView does not follow the fragment lifecycle by itself, so each fragment callback
        // forwards to it.
        workshopMap.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        workshopMap.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        workshopMap.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, such as a return from MapsActivity, reload the stored details and
        // coordinates and redraw the marker before the map resumes.
        if (!firstStart) {
            Context context = getContext();
            if (context != null) {
                getWorkshopDetails(context);
                getMapCoordinates(context);
                setMapMarker();
            }
        } else {
            firstStart = false;
        }
        workshopMap.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        workshopMap.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        workshopMap.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reuses a nested bundle if one is already present, otherwise adds a new one, so the
        // MapView always has a bundle to write into.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }

        workshopMap.onSaveInstanceState(mapViewBundle);
    }

}
