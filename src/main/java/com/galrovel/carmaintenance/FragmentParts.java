/*
 * Shows car parts grouped into eight category cards; tapping a card hides the grid, loads that
 * category's part records for the current car from DataHandler into partsArrayList, and lists them
 * in a RecyclerView with sort and back buttons and the activity's floating action button. The back
 * button reverses this and resets the category to 0. getParts is the single loader: it reads the
 * shared fields sortOrder, categorySelected and kilometers, rebuilds the list in place and
 * notifies the static adapter. getMeasuringUnitSetting must run before the first getParts so
 * distances get the right unit label, and initializeRecyclerView must create adapterParts before
 * any getParts call, because getParts notifies it.
 */
package com.galrovel.carmaintenance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

public class FragmentParts extends Fragment {

    /**
     * Inflated layout, assigned in onCreateView and returned from it.
     */
    View rootView;

    /**
     * Rows shown by the list. The adapter is built over this instance in initializeRecyclerView,
     * and getParts clears and refills this same object rather than assigning a new list.
     */
    ArrayList<PartsDataProvider> partsArrayList = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this fragment and holds whichever adapter
     * initializeRecyclerView created most recently. getParts, the sort dialog, onResume and
     * checkAdapterEmpty all go through it.
     */
    static RecyclerView.Adapter<RecyclerAdapterParts.RecyclerViewHolder> adapterParts;

    /**
     * Placeholder image given to any part whose image column is "0".
     */
    Uri noImage = Uri.parse("android.resource://com.galrovel.carmaintenance/drawable/no_image");

    /**
     * 0 means the category grid is showing. The card listeners set 1 to 8 in this order: engine,
     * transmission, braking system, suspension, interior, body, electronics, other. getParts
     * passes the value to the query. Because the field is static, it keeps its value across
     * fragment instances.
     */
    static int categorySelected;

    /**
     * Chooses which unit label getParts wraps around distances. Only the label changes; the stored
     * number is shown as it is. getMeasuringUnitSetting sets it to false when the stored setting
     * is nonzero.
     */
    boolean kilometers = true;

    /**
     * One-based sort choice passed to the query. The sort dialog maps list index 0 to 1, index 1
     * to 2, and so on.
     */
    int sortOrder = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view: icons and header colour by theme, unit setting, list setup with a first
     * load, then the back, sort and card listeners. Each card listener switches the screen from
     * grid mode to list mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.navigation_fragment_parts, container, false);

        Context context = rootView.getContext();

        setImages(context, rootView);

        // Must come before initializeRecyclerView below, which loads rows and formats their
        // distances using kilometers.
        getMeasuringUnitSetting(context);

        final TextView partsDetails = rootView.findViewById(R.id.text_parts_details);

        final CardView engineCard = rootView.findViewById(R.id.card_engine_parts_change);
        final CardView transmissionCard = rootView.findViewById(R.id.card_transmission_parts_change);
        final CardView brakingSystemCard = rootView.findViewById(R.id.card_braking_system_parts_change);
        final CardView suspensionCard = rootView.findViewById(R.id.card_suspension_parts_change);
        final CardView interiorCard = rootView.findViewById(R.id.card_interior_parts_change);
        final CardView bodyCard = rootView.findViewById(R.id.card_body_parts_change);
        final CardView electronicsCard = rootView.findViewById(R.id.card_electronics_parts_change);
        final CardView otherCard = rootView.findViewById(R.id.card_other_parts_change);

        final RelativeLayout recyclerViewLayout = rootView.findViewById(R.id.recyclerViewLayout);
        final LinearLayout partsButtonsLayout = rootView.findViewById(R.id.partsButtonsLayout);

        View partsViewTop = rootView.findViewById(R.id.partsViewTop);

        // Header strip colour follows the app-wide theme flag, the same flag setImages uses for
        // icon variants.
        if(MainActivity.whiteTheme) {
            partsViewTop.setBackgroundColor(this.getResources().getColor(R.color.colorComboOne));
        } else {
            partsViewTop.setBackgroundColor(this.getResources().getColor(R.color.colorTextDefault));
        }

        // Creates adapterParts and loads rows for the current value of categorySelected before any
        // listener can call getParts.
        initializeRecyclerView(rootView);

        Button buttonPartsGoBack = rootView.findViewById(R.id.button_parts_go_back);
        // Acts only while a category is open. It hides the list and buttons, restores all eight
        // cards and the details text, hides the FAB, and sets the category back to 0. The loaded
        // rows stay in partsArrayList until the next load.
        buttonPartsGoBack.setOnClickListener(view -> {
            if (categorySelected != 0) {
                // If any of the eight cards is missing from the layout, nothing happens, and
                // categorySelected is not reset either.
                if (engineCard != null && transmissionCard != null && brakingSystemCard != null && suspensionCard != null && interiorCard != null && bodyCard != null && electronicsCard != null && otherCard != null) {
                    recyclerViewLayout.setVisibility(View.GONE);

                    engineCard.setVisibility(View.VISIBLE);
                    transmissionCard.setVisibility(View.VISIBLE);
                    brakingSystemCard.setVisibility(View.VISIBLE);
                    suspensionCard.setVisibility(View.VISIBLE);
                    interiorCard.setVisibility(View.VISIBLE);
                    bodyCard.setVisibility(View.VISIBLE);
                    electronicsCard.setVisibility(View.VISIBLE);
                    otherCard.setVisibility(View.VISIBLE);

                    partsDetails.setVisibility(View.VISIBLE);
                    partsButtonsLayout.setVisibility(View.GONE);

                    // The cast assumes the host activity is MainActivity. The FAB is hidden only
                    // while the grid is showing.
                    FloatingActionButton fab = ((MainActivity) getActivity()).getFloatingActionButton();
                    if (fab !=null){
                        fab.hide();
                    }

                    categorySelected = 0;
                }
            }
        });

        // Context captured by the dialog builder and by every card listener for reloads.
        final Context contextHandler = context;

        Button buttonPartsSortBy = rootView.findViewById(R.id.button_parts_sort_by);
        // Opens a single-choice dialog. Picking an entry stores it as the new sort order, reloads
        // the rows and closes the dialog.
        buttonPartsSortBy.setOnClickListener(view -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(contextHandler);

            alertDialog.setTitle(this.getResources().getString(R.string.sort_by))
                    .setSingleChoiceItems(R.array.sort_action_strings, sortOrder -1, new DialogInterface.OnClickListener() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void onClick(DialogInterface dialog, int index) {
                            // Converts the zero-based dialog index back to the one-based order the
                            // query uses. For example, index 2 becomes sortOrder 3.
                            sortOrder = index + 1;
                            getParts(contextHandler);
                            adapterParts.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });

            alertDialog.create().show();
        });

        //Engine parts
        if (engineCard != null) {
            // Engine card opens category 1. The guard checks the other seven cards because all
            // eight are hidden below.
            engineCard.setOnClickListener(view -> {
                if (transmissionCard != null && brakingSystemCard != null && suspensionCard != null && interiorCard != null && bodyCard != null && electronicsCard != null && otherCard != null) {
                    // Must be set before getParts, since the query reads categorySelected.
                    categorySelected = 1;

                    getParts(contextHandler);

                    recyclerViewLayout.setVisibility(View.VISIBLE);

                    engineCard.setVisibility(View.GONE);
                    transmissionCard.setVisibility(View.GONE);
                    brakingSystemCard.setVisibility(View.GONE);
                    suspensionCard.setVisibility(View.GONE);
                    interiorCard.setVisibility(View.GONE);
                    bodyCard.setVisibility(View.GONE);
                    electronicsCard.setVisibility(View.GONE);
                    otherCard.setVisibility(View.GONE);

                    partsDetails.setVisibility(View.GONE);

                    // The FAB is shown only while a category list is open, and the back button
                    // hides it again.
                    FloatingActionButton fab = ((MainActivity) getActivity()).getFloatingActionButton();
                    if (fab !=null){
                        fab.show();
                    }
                    partsButtonsLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        //Transmission parts
        if (transmissionCard != null) {
            // Same switch as the engine card, for category 2.
            transmissionCard.setOnClickListener(view -> {
                if (engineCard != null && brakingSystemCard != null && suspensionCard != null && interiorCard != null && bodyCard != null && electronicsCard != null && otherCard != null) {
                    categorySelected = 2;

                    getParts(contextHandler);

                    recyclerViewLayout.setVisibility(View.VISIBLE);

                    engineCard.setVisibility(View.GONE);
                    transmissionCard.setVisibility(View.GONE);
                    brakingSystemCard.setVisibility(View.GONE);
                    suspensionCard.setVisibility(View.GONE);
                    interiorCard.setVisibility(View.GONE);
                    bodyCard.setVisibility(View.GONE);
                    electronicsCard.setVisibility(View.GONE);
                    otherCard.setVisibility(View.GONE);

                    partsDetails.setVisibility(View.GONE);

                    FloatingActionButton fab = ((MainActivity) getActivity()).getFloatingActionButton();
                    if (fab !=null){
                        fab.show();
                    }
                    partsButtonsLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        //Braking system parts
        if (brakingSystemCard != null) {
            // Same switch, for category 3.
            brakingSystemCard.setOnClickListener(view -> {
                if (engineCard != null && transmissionCard != null && suspensionCard != null && interiorCard != null && bodyCard != null && electronicsCard != null && otherCard != null) {
                    categorySelected = 3;

                    getParts(contextHandler);

                    recyclerViewLayout.setVisibility(View.VISIBLE);

                    engineCard.setVisibility(View.GONE);
                    transmissionCard.setVisibility(View.GONE);
                    brakingSystemCard.setVisibility(View.GONE);
                    suspensionCard.setVisibility(View.GONE);
                    interiorCard.setVisibility(View.GONE);
                    bodyCard.setVisibility(View.GONE);
                    electronicsCard.setVisibility(View.GONE);
                    otherCard.setVisibility(View.GONE);

                    partsDetails.setVisibility(View.GONE);

                    FloatingActionButton fab = ((MainActivity) getActivity()).getFloatingActionButton();
                    if (fab !=null){
                        fab.show();
                    }
                    partsButtonsLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        //Suspension parts
        if (suspensionCard != null) {
            // Same switch, for category 4.
            suspensionCard.setOnClickListener(view -> {
                if (engineCard != null && transmissionCard != null && brakingSystemCard != null && interiorCard != null && bodyCard != null && electronicsCard != null && otherCard != null) {
                    categorySelected = 4;

                    getParts(contextHandler);

                    recyclerViewLayout.setVisibility(View.VISIBLE);

                    engineCard.setVisibility(View.GONE);
                    transmissionCard.setVisibility(View.GONE);
                    brakingSystemCard.setVisibility(View.GONE);
                    suspensionCard.setVisibility(View.GONE);
                    interiorCard.setVisibility(View.GONE);
                    bodyCard.setVisibility(View.GONE);
                    electronicsCard.setVisibility(View.GONE);
                    otherCard.setVisibility(View.GONE);

                    partsDetails.setVisibility(View.GONE);

                    FloatingActionButton fab = ((MainActivity) getActivity()).getFloatingActionButton();
                    if (fab !=null){
                        fab.show();
                    }
                    partsButtonsLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        //Interior parts
        if (interiorCard != null) {
            // Same switch, for category 5.
            interiorCard.setOnClickListener(view -> {
                if (engineCard != null && transmissionCard != null && brakingSystemCard != null && suspensionCard != null && bodyCard != null && electronicsCard != null && otherCard != null) {
                    categorySelected = 5;

                    getParts(contextHandler);

                    recyclerViewLayout.setVisibility(View.VISIBLE);

                    engineCard.setVisibility(View.GONE);
                    transmissionCard.setVisibility(View.GONE);
                    brakingSystemCard.setVisibility(View.GONE);
                    suspensionCard.setVisibility(View.GONE);
                    interiorCard.setVisibility(View.GONE);
                    bodyCard.setVisibility(View.GONE);
                    electronicsCard.setVisibility(View.GONE);
                    otherCard.setVisibility(View.GONE);

                    partsDetails.setVisibility(View.GONE);

                    FloatingActionButton fab = ((MainActivity) getActivity()).getFloatingActionButton();
                    if (fab !=null){
                        fab.show();
                    }
                    partsButtonsLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        //Body parts
        if (bodyCard != null) {
            // Same switch, for category 6. Here the body card is hidden before the interior card,
            // which makes no visible difference.
            bodyCard.setOnClickListener(view -> {
                if (engineCard != null && transmissionCard != null && brakingSystemCard != null && suspensionCard != null && interiorCard != null && electronicsCard != null && otherCard != null) {
                    categorySelected = 6;

                    getParts(contextHandler);

                    recyclerViewLayout.setVisibility(View.VISIBLE);

                    engineCard.setVisibility(View.GONE);
                    transmissionCard.setVisibility(View.GONE);
                    brakingSystemCard.setVisibility(View.GONE);
                    suspensionCard.setVisibility(View.GONE);
                    bodyCard.setVisibility(View.GONE);
                    interiorCard.setVisibility(View.GONE);
                    electronicsCard.setVisibility(View.GONE);
                    otherCard.setVisibility(View.GONE);

                    partsDetails.setVisibility(View.GONE);

                    FloatingActionButton fab = ((MainActivity) getActivity()).getFloatingActionButton();
                    if (fab !=null){
                        fab.show();
                    }
                    partsButtonsLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        //Electronics parts
        if (electronicsCard != null) {
            // Same switch, for category 7.
            electronicsCard.setOnClickListener(view -> {
                if (engineCard != null && transmissionCard != null && brakingSystemCard != null && suspensionCard != null && interiorCard != null && bodyCard != null && otherCard != null) {
                    categorySelected = 7;

                    getParts(contextHandler);

                    recyclerViewLayout.setVisibility(View.VISIBLE);

                    engineCard.setVisibility(View.GONE);
                    transmissionCard.setVisibility(View.GONE);
                    brakingSystemCard.setVisibility(View.GONE);
                    suspensionCard.setVisibility(View.GONE);
                    interiorCard.setVisibility(View.GONE);
                    bodyCard.setVisibility(View.GONE);
                    electronicsCard.setVisibility(View.GONE);
                    otherCard.setVisibility(View.GONE);

                    partsDetails.setVisibility(View.GONE);

                    FloatingActionButton fab = ((MainActivity) getActivity()).getFloatingActionButton();
                    if (fab !=null){
                        fab.show();
                    }
                    partsButtonsLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        //Other parts
        if (otherCard != null) {
            // Same switch, for category 8.
            otherCard.setOnClickListener(view -> {
                if (engineCard != null && transmissionCard != null && brakingSystemCard != null && suspensionCard != null && interiorCard != null && bodyCard != null && electronicsCard != null) {
                    categorySelected = 8;

                    getParts(contextHandler);

                    recyclerViewLayout.setVisibility(View.VISIBLE);

                    engineCard.setVisibility(View.GONE);
                    transmissionCard.setVisibility(View.GONE);
                    brakingSystemCard.setVisibility(View.GONE);
                    suspensionCard.setVisibility(View.GONE);
                    interiorCard.setVisibility(View.GONE);
                    bodyCard.setVisibility(View.GONE);
                    electronicsCard.setVisibility(View.GONE);
                    otherCard.setVisibility(View.GONE);

                    partsDetails.setVisibility(View.GONE);

                    FloatingActionButton fab = ((MainActivity) getActivity()).getFloatingActionButton();
                    if (fab !=null){
                        fab.show();
                    }
                    partsButtonsLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        return rootView;
    }

    /**
     * Creates the adapter over partsArrayList and hooks an observer so every change notification
     * re-evaluates the empty labels. It then sets a vertical linear layout, loads rows, attaches
     * the adapter and checks emptiness once more. Calling it again replaces the static adapter.
     */
    public void initializeRecyclerView(View parentViewHolder) {
        Context context = parentViewHolder.getContext();

        RecyclerView recyclerViewParts = parentViewHolder.findViewById(R.id.RecyclerViewParts);

        adapterParts = new RecyclerAdapterParts(context, partsArrayList);
        // Every notification type the code can send ends in checkAdapterEmpty, so the empty labels
        // follow the data without each caller having to update them.
        RecyclerView.AdapterDataObserver adapterPartSwitch = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkAdapterEmpty(parentViewHolder);
            }
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                checkAdapterEmpty(parentViewHolder);
            }
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                checkAdapterEmpty(parentViewHolder);
            }
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                checkAdapterEmpty(parentViewHolder);
            }
        };
        adapterParts.registerAdapterDataObserver(adapterPartSwitch);

        LinearLayoutManager layoutManagerParts = new LinearLayoutManager(context);

        recyclerViewParts.setLayoutManager(layoutManagerParts);

        // Safe before setAdapter because adapterParts was already assigned above, and getParts
        // ends by notifying it.
        getParts(context);

        recyclerViewParts.setAdapter(adapterParts);

        checkAdapterEmpty(parentViewHolder);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void getParts(Context context){
        DataHandler db = new DataHandler(context);
        Cursor results = null;
        try{
            // The list is cleared before opening, so a failed load leaves an empty or partial list
            // rather than the previous rows.
            partsArrayList.clear();
            db.open();
            results = db.populateRecyclerView(sortOrder, categorySelected, MainActivity.currentCar);
            if(results != null) {
                if(results.getCount() != 0) {
                    //extract data
                    if(results.moveToFirst()){
                        int columnIndex;
                        String warningNextCheckText;
                        String warningNextCheckDateText;
                        int warningNextCheckInt;
                        do {
                            PartsDataProvider part = new PartsDataProvider();

                            //set id
                            columnIndex = results.getColumnIndexOrThrow("_id");
                            String keyRowId = results.getString(columnIndex);
                            part.setId(keyRowId);

                            //set name
                            columnIndex = results.getColumnIndexOrThrow("part_name");
                            String partNameText = results.getString(columnIndex);
                            part.setItemName(partNameText);

                            //set factory number
                            columnIndex = results.getColumnIndexOrThrow("factory_number");
                            String factoryNumberText = results.getString(columnIndex);
                            // A null or empty factory number is shown as the unknown-text
                            // resource.
                            if(factoryNumberText == null || factoryNumberText.matches("")) {
                                factoryNumberText = getString(R.string.unknown);
                            }
                            part.setItemNumber(factoryNumberText);

                            //set distance
                            columnIndex = results.getColumnIndexOrThrow("change_km");
                            String distanceText = results.getString(columnIndex);
                            // Example: a stored "12000" becomes the short kilometre or short mile
                            // placeholder filled with "12000", with no conversion between units.
                            if(kilometers) {
                                part.setItemDistance(context.getResources().getString(R.string.placeholder_kilometers_short, distanceText));
                            } else {
                                part.setItemDistance(context.getResources().getString(R.string.placeholder_miles_short, distanceText));
                            }

                            //set date
                            columnIndex = results.getColumnIndexOrThrow("changed_date");
                            String dateText = results.getString(columnIndex);
                            part.setItemDate(dateText);

                            //next check in
                            columnIndex = results.getColumnIndexOrThrow("next_check_km");
                            warningNextCheckText = results.getString(columnIndex);
                            // Null or "0" means no mileage-based check is set, and the
                            // not-available text is shown instead.
                            if(warningNextCheckText != null && !warningNextCheckText.matches("0")) {
                                // Parsed before the text is replaced by its formatted form below.
                                // A non-integer value throws here, and the outer catch then ends
                                // the load.
                                warningNextCheckInt = Integer.parseInt(warningNextCheckText);
                                if(kilometers) {
                                    warningNextCheckText = context.getResources().getString(R.string.placeholder_kilometers_short, warningNextCheckText);
                                } else {
                                    warningNextCheckText = context.getResources().getString(R.string.placeholder_miles_short, warningNextCheckText);
                                }
                                // Compared against the car's current mileage. For example, with
                                // next check 150000 and mileage 150200, 150000 <= 150200, so the
                                // row gets the warning and the mileage highlight. At exactly
                                // 150000 it is flagged too.
                                if (warningNextCheckInt <= MainActivity.mileage) {
                                    part.setItemWarningVisibility();
                                    part.setItemWarningChangeHighlight();
                                }
                            } else {
                                warningNextCheckText = getString(R.string.not_available);
                            }
                            part.setItemNextCheck(warningNextCheckText);

                            //next check date
                            columnIndex = results.getColumnIndexOrThrow("next_check_date");
                            warningNextCheckDateText = results.getString(columnIndex);
                            // A null or empty next-check date shows the not-available text and
                            // raises no warning.
                            if(warningNextCheckDateText == null || warningNextCheckDateText.matches("")) {
                                warningNextCheckDateText = getString(R.string.not_available);
                            } else {
                                // A short-format date parses to midnight of that day, so a check
                                // due today is already before the current time and is flagged. If
                                // parsing fails, convertToCal returns a calendar set at its own
                                // creation, which is not after currentTime, so the warning is also
                                // raised.
                                Calendar newCalendarDate = convertToCal(warningNextCheckDateText);
                                Calendar currentTime = Calendar.getInstance();

                                // Check if the stored date is on or before the current time
                                if (newCalendarDate.before(currentTime) || newCalendarDate.equals(currentTime)) {
                                    part.setItemWarningVisibility();
                                    part.setItemWarningDateHighlight();
                                }
                            }
                            part.setItemNextCheckDate(warningNextCheckDateText);

                            //image
                            columnIndex = results.getColumnIndexOrThrow("image");
                            // The image column holds "0" for no picture. A null value would throw
                            // on matches and end the load through the catch.
                            String imageNum = results.getString(columnIndex);
                            if(imageNum.matches("0")) {
                                part.setItemImage(noImage);
                                part.setNoImageState(true);
                            } else {
                                String absolutePath;
                                // On Android 11 and later the base folder comes from
                                // MainActivity.absolutePath. Earlier versions use the external
                                // storage root.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    absolutePath = MainActivity.absolutePath;
                                } else {
                                    absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                                }
                                // Example: image number 12 gives base +
                                // "/CarMaintenance/PartImages/Part-12.jpg".
                                Uri imageUriFile = Uri.parse(absolutePath + "/CarMaintenance/PartImages/Part-" + imageNum + ".jpg");
                                part.setItemImage(imageUriFile);
                                part.setNoImageState(false);
                            }

                            partsArrayList.add(part);
                        } while (results.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (results != null) {
                results.close();
            }
            db.close();
        }
        // Runs after the finally block, so the adapter, and through its observer the empty labels,
        // are refreshed even when the load failed.
        adapterParts.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        // Reloads rows each time the fragment resumes, using the current category and sort order.
        super.onResume();

        Context context = getContext();

        // getContext is null when the fragment is not attached, and then the reload is skipped.
        if (context != null) {
            getParts(context);
            adapterParts.notifyDataSetChanged();
        }
    }

    /**
     * Puts an icon on each of the eight category cards, choosing the white variants when
     * MainActivity.whiteTheme is set and the default variants otherwise.
     */
    void setImages(Context context, View rootView) {
        ImageView engineImg = rootView.findViewById(R.id.categoryImageEngine);
        ImageView transmissionImg = rootView.findViewById(R.id.categoryImageTransmission);
        ImageView brakesImg = rootView.findViewById(R.id.categoryImageBrakes);
        ImageView suspensionImg = rootView.findViewById(R.id.categoryImageSuspension);
        ImageView interiorImg = rootView.findViewById(R.id.categoryImageInterior);
        ImageView bodyImg = rootView.findViewById(R.id.categoryImageBody);
        ImageView electronicsImg = rootView.findViewById(R.id.categoryImageElectronics);
        ImageView otherImg = rootView.findViewById(R.id.categoryImageOther);

        if (MainActivity.whiteTheme) {
            engineImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_engine_white));
            transmissionImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_transmission_white));
            brakesImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_braking_system_white));
            suspensionImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_suspension_white));
            interiorImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_interior_white));
            bodyImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_body_white));
            electronicsImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_electronics_white));
            otherImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_other_white));
        } else {
            engineImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_engine));
            transmissionImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_transmission));
            brakesImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_braking_system));
            suspensionImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_suspension));
            interiorImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_interior));
            bodyImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_body));
            electronicsImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_electronics));
            otherImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_other));
        }
    }

    /**
     * Shows both empty-list labels when the adapter reports zero items and hides both otherwise.
     * It is called from the adapter observer and once after setup.
     */
    public void checkAdapterEmpty(View parentViewHolder) {
        TextView emptyView = parentViewHolder.findViewById(R.id.empty_recycler_view);
        TextView emptyViewTwo = parentViewHolder.findViewById(R.id.empty_recycler_view_second);

        if(adapterParts.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyViewTwo.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            emptyViewTwo.setVisibility(View.GONE);
        }
    }

    /**
     * Parses text in the short date style of the device's primary locale, so the same text is read
     * month-first or day-first depending on the locale. It returns null for null input. On a parse
     * error it prints the error and returns the calendar unchanged, which holds the time it was
     * created.
     */
    public Calendar convertToCal(String date) {

        if (date != null) {

            /* CALENDAR INSTANCE */
            Calendar calendar = Calendar.getInstance();

            /* CHECK DEVICE LANGUAGE IN SETTINGS TO CORRECTLY PARSE DATE */
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale);

            try {
                // Reads getResources at the start of this method, which requires the fragment to
                // be attached.
                calendar.setTime(dateFormat.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return calendar;
        }

        return null;
    }

    /**
     * Reads the measuring-unit setting and switches the unit label to miles when the stored value
     * is nonzero. Zero, no rows or a null cursor leave kilometers as it was. Errors are printed
     * and otherwise ignored.
     */
    public void getMeasuringUnitSetting(Context context) {

        DataHandler db = new DataHandler(context);

        try {
            db.open();
            int dataResult = 0;
            Cursor results = db.getSettingMeasuringUnits();
            if(results != null) {
                if(results.getCount() != 0) {
                    //extract settings
                    if(results.moveToFirst()){
                        int columnIndex;
                        // If several rows exist, the loop keeps the value from the last one.
                        do {
                            columnIndex = results.getColumnIndexOrThrow("ts_measuring_unit");
                            dataResult = results.getInt(columnIndex);
                        } while (results.moveToNext());
                    }
                }
                results.close();
            }
            db.close();
            // Only ever sets false here, so a zero setting relies on the field's default of true.
            if (dataResult != 0) {
                kilometers = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
