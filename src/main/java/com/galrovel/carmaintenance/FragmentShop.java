/*
 * Runs the in-app shop screen. It builds the shop buttons and a premium-plan spinner, connects a
 * Google Play BillingClient, and mirrors what the user owns into MainActivity's static flags and
 * the DataHandler database. onCreateView wires the views, then calls initializeDialog and
 * manageBilling. Once the connection is set up, getProductDetails fills the ProductDetails fields
 * and prices, and getPurchases reconciles owned subscriptions and one-time products. Button clicks
 * read those fields and call launchPurchaseFlow; the outcome comes back through
 * purchasesUpdatedListener to updatePurchaseDatabase. Clicks and billing callbacks share the
 * fragment's fields, so the purchase buttons do nothing until product details have arrived.
 */
package com.galrovel.carmaintenance;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps the billing client, product ids, cached ProductDetails and price texts in instance fields.
 * The click handlers built in onCreateView therefore see whatever the asynchronous billing
 * callbacks store later.
 */
public class FragmentShop extends Fragment {

    /**
     * Created in manageBilling. Every query, acknowledgement and billing flow below goes through
     * it, and endGoogleBillingConnection checks it for null before use.
     */
    BillingClient mBillingClient;

    /**
     * Receives the outcome of every launchBillingFlow call. It is handed to the client builder, so
     * it must be assigned before the client is built.
     */
    PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * These product ids are sent to Play and compared against each purchase's product list. The
     * switch in getProductDetails uses the same literals, so renaming an id here also needs the
     * matching case label changed.
     */
    final String product_id_ads = "remove_ads";
    final String product_id_ads_sub = "no_ads_sub_year";
    final String product_id_prem_three =  "premium_sub_three";
    final String product_id_prem_six =  "premium_sub_six";
    final String product_id_prem_year =  "premium_sub_year";


    /**
     * Info dialog built once per view by initializeDialog and reshown by the information button.
     * onDestroy dismisses it if it is still visible.
     */
    AlertDialog.Builder moreInformationBuilder;
    AlertDialog moreInformationDialog;


    /**
     * Dismisses the info dialog if it is still showing, so it is not left attached after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        //moreInformationDialog dismiss -> info tooltip
        if (moreInformationDialog != null && moreInformationDialog.isShowing()) {

            moreInformationDialog.dismiss();

        }
    }

    /**
     * Inflates the shop layout, applies the light-theme variants and attaches every listener.
     * initializeDialog and manageBilling run last, so later billing callbacks find the views and
     * handlers in place. The same rootView goes to the billing code, which looks up buttons and
     * price texts in it by id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.navigation_fragment_shop, container, false);
        // The listeners below capture this context and reuse it for strings, dialogs and date
        // formatting.
        Context context = rootView.getContext();

        Button removeAdsButton = rootView.findViewById(R.id.button_remove_ads);
        Button premiumButton = rootView.findViewById(R.id.button_premium);
        Button informationButton = rootView.findViewById(R.id.button_information);
        TextView premiumPriceText = rootView.findViewById(R.id.premium_price);
        TextView premiumFreeTrialDate = rootView.findViewById(R.id.premium_free_trial_date);
        Spinner spinner = rootView.findViewById(R.id.spinner_premium);
        // Spinner entries come from the premium_sub_options array. onItemSelected maps positions
        // 0, 1 and 2 to the three premium plans.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.premium_sub_options, R.layout.spinner_item_small_text);

        // The dark theme uses the app's own dropdown row layout; the light theme uses the
        // AppCompat default.
        if(!MainActivity.whiteTheme) {

            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        } else {

            adapter.setDropDownViewResource(androidx.appcompat.R.layout.support_simple_spinner_dropdown_item);

        }

        spinner.setAdapter(adapter);

        // The light theme tints all three buttons dark gray and swaps both shop icons for their
        // white variants.
        if(MainActivity.whiteTheme) {

            removeAdsButton.setBackgroundTintList(AppCompatResources.getColorStateList(removeAdsButton.getContext(), R.color.colorDarkGray));
            premiumButton.setBackgroundTintList(AppCompatResources.getColorStateList(removeAdsButton.getContext(), R.color.colorDarkGray));
            informationButton.setBackgroundTintList(AppCompatResources.getColorStateList(removeAdsButton.getContext(), R.color.colorDarkGray));

            ImageView imageViewRemoveAds = rootView.findViewById(R.id.shopImageAds);
            imageViewRemoveAds.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_remove_ads_white));

            ImageView imageViewPremium = rootView.findViewById(R.id.shopImagePremium);
            imageViewPremium.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_more_cars_white));

        }

        // Shows the dialog made by initializeDialog. The null check covers a click before the
        // dialog exists, and the isShowing check prevents showing it twice.
        informationButton.setOnClickListener(v -> {

            if (moreInformationDialog != null && !moreInformationDialog.isShowing()) {

                moreInformationDialog.show();

            }


        });


        // Each position sets three things together: the trial-date text, selectedSubscription
        // (position plus one), and the price text from premiumPrice at the same index. While that
        // price is still null, the not-available string is shown instead. For example, position 1
        // sets selectedSubscription to 2 and reads premiumPrice[1].
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // selected item is position

                switch(position) {
                    case 0:

                        // The three cases pass 3, 7 and 20 as validMonths. The date text returned
                        // by calculateTrialDate is shown as is.
                        String trialExpireDateThreeMonth = calculateTrialDate(context, 3);
                        premiumFreeTrialDate.setText(trialExpireDateThreeMonth);

                        // The value 1 makes launchPremiumBillingFlow use detailsPremiumThree.
                        selectedSubscription = 1;

                        // premiumPrice entries stay null until getProductDetails stores a price
                        // above zero for that plan.
                        if(premiumPrice[0] != null) {

                            premiumPriceText.setText(premiumPrice[0]);

                        } else {

                            premiumPriceText.setText(context.getResources().getString(R.string.not_available_short));

                        }

                        break;

                    case 1:
                        String trialExpireDateSixMonth = calculateTrialDate(context, 7);
                        premiumFreeTrialDate.setText(trialExpireDateSixMonth);


                        // The value 2 makes launchPremiumBillingFlow use detailsPremiumSix.
                        selectedSubscription = 2;

                        if(premiumPrice[1] != null) {

                            premiumPriceText.setText(premiumPrice[1]);

                        } else {

                            premiumPriceText.setText(context.getResources().getString(R.string.not_available_short));

                        }

                        break;

                    case 2:

                        String trialExpireDateMonthyear = calculateTrialDate(context, 20);
                        premiumFreeTrialDate.setText(trialExpireDateMonthyear);


                        // The value 3 makes launchPremiumBillingFlow use detailsPremiumYear.
                        selectedSubscription = 3;

                        if(premiumPrice[2] != null) {

                            premiumPriceText.setText(premiumPrice[2]);

                        } else {

                            premiumPriceText.setText(context.getResources().getString(R.string.not_available_short));

                        }

                        break;

                }

            }

            // Clearing the selection changes nothing; selectedSubscription keeps its last value.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Premium users cannot start the remove-ads purchase. updatePurchaseDatabase disables the
        // same button when premium is bought during this session.
        if(MainActivity.premium){

            removeAdsButton.setEnabled(false);

        }

        // Launches the no-ads subscription, not the one-time product. The click does nothing until
        // getProductDetails has stored detailsNoAdsSub, or while the fragment has no activity.
        removeAdsButton.setOnClickListener( v -> {

            //no_ads_sub_year
            if(detailsNoAdsSub != null){

                FragmentActivity activity = getActivity();

                if(activity != null) {

                    launchPurchaseFlow(detailsNoAdsSub, activity);

                }

            }
        });

        // If the no-ads subscription is active, the user first sees a non-cancelable warning whose
        // OK button continues to the premium flow. Otherwise the flow starts at once. Either way
        // the plan comes from selectedSubscription.
        premiumButton.setOnClickListener( v-> {

            //Warn if NoAdsSub active
            if(MainActivity.noAdsSub) {

                Context buttonContext = v.getContext();

                activeNoAdsSubDialogBuilder = new AlertDialog.Builder(buttonContext);
                activeNoAdsSubDialogBuilder.setTitle(buttonContext.getResources().getString(R.string.warning_active_noads_sub))
                    .setMessage(buttonContext.getResources().getString(R.string.text_warning_active_ads_sub))

                    .setPositiveButton(buttonContext.getResources().getString(android.R.string.ok), (dialog, which) -> {

                        //go to purchase flow
                        launchPremiumBillingFlow();

                    })
                    .setCancelable(false);

                // A new dialog is created on each click and kept in the field, replacing the
                // previous one.
                activeNoAdsSubDialog = activeNoAdsSubDialogBuilder.create();

                if(!activeNoAdsSubDialog.isShowing()) {

                    activeNoAdsSubDialog.show();

                }

            } else {

                //premium sub months

                launchPremiumBillingFlow();

            }

        });

        // Builds the info dialog, then creates the billing client and starts the connection. That
        // connection fills prices and ownership into rootView asynchronously, after this method
        // has already returned the view.
        initializeDialog(context);
        manageBilling(rootView, context);
        return rootView;
    }

    /**
     * Warning dialog shown when a user who holds the no-ads subscription taps the premium button.
     */
    AlertDialog activeNoAdsSubDialog;
    AlertDialog.Builder activeNoAdsSubDialogBuilder;


    /**
     * Formats today's date as a short date in the first configured locale. API 24 and above read
     * it from getLocales; older versions use the locale field. The formatted string and
     * validMonths are then passed to AppUtilities.calculateDateDays, whose result is returned
     * unchanged.
     */
    String calculateTrialDate(Context context, int validMonths) {

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale);
        String currentDate = dateFormat.format(Calendar.getInstance().getTime());

        AppUtilities appUtilities = new AppUtilities();
        return appUtilities.calculateDateDays(context, currentDate, validMonths);

    }

    /**
     * Picks the ProductDetails that matches selectedSubscription: 1 for detailsPremiumThree, 2 for
     * detailsPremiumSix, 3 for detailsPremiumYear. If those details have not loaded, or the
     * fragment has no activity, nothing launches and the user sees no message.
     */
    void launchPremiumBillingFlow(){

        if(selectedSubscription == 1 && detailsPremiumThree != null){

            FragmentActivity activity = getActivity();

            if(activity != null) {

                launchPurchaseFlow(detailsPremiumThree, activity);

            }

        } else if(selectedSubscription == 2 && detailsPremiumSix != null){

            FragmentActivity activity = getActivity();

            if(activity != null) {

                launchPurchaseFlow(detailsPremiumSix, activity);

            }

        } else if(selectedSubscription == 3 && detailsPremiumYear != null){

            FragmentActivity activity = getActivity();

            if(activity != null) {

                launchPurchaseFlow(detailsPremiumYear, activity);

            }

        }

    }


    /**
     * Defaults to 1 to match spinner position 0. Only the values 1 to 3 lead to a purchase flow.
     */
    int selectedSubscription = 1;

    /**
     * Builds the info dialog anew on each view creation. The OK handler is empty because
     * AlertDialog closes itself after a button click.
     */
    void initializeDialog(Context context) {

        moreInformationBuilder = new AlertDialog.Builder(context);

        moreInformationBuilder.setTitle(context.getResources().getString(R.string.learn_more))
                .setMessage(context.getResources().getString(R.string.dialog_information_message))

                .setPositiveButton(context.getResources().getString(android.R.string.ok), (dialog, which) -> {

                    //OK

                });

        moreInformationDialog = moreInformationBuilder.create();

    }

    /**
     * Builds the purchases listener and the client, then connects. The listener acts only on an OK
     * result with a non-null list, so canceled or failed flows are ignored. For each completed
     * purchase it sends an acknowledgement and, without waiting for the reply, records ownership
     * through updatePurchaseDatabase.
     */
    void manageBilling(View rootView, Context context) {

        purchasesUpdatedListener =
                (billingResult, purchases) -> {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchases != null) {

                        for (Purchase purchase : purchases) {

                            // Only completed purchases are processed; pending ones fall through
                            // without any update.
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                                //Acknowledge non-consumable
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();

                                // The acknowledgement runs asynchronously. Its result is only
                                // logged on success, and a failure is not retried here.
                                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {

                                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                        Log.d("Purchase: ", "Acknowledged");

                                    }
                                });

                                //Updated User's Purchase State
                                List<String> productIds = purchase.getProducts();

                                // Both calls get the same id list. Each call sets every owned item
                                // it recognizes; the flag only decides which group is reset when
                                // absent. Trace for a purchase of premium_sub_three alone: the
                                // first call sets premium and resets the one-time no-ads row if
                                // noAds is set. The second call sets premium again and resets the
                                // no-ads subscription row if noAdsSub is set.
                                if(productIds.size() > 0) {

                                    //Update InApp Purchases - check for removed ads
                                    updatePurchaseDatabase(rootView, context, productIds, true);
                                    //Update Sub Purchases - check for premium purchase
                                    updatePurchaseDatabase(rootView, context, productIds, false);

                                }

                            }

                        }

                    }

                };

        // Start Billing Client Connection
        mBillingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // The client above is built with the listener attached and pending purchases enabled. Only
        // after that does the connection start.
        connectToGooglePlayBilling(rootView, context);

    }

    /**
     * On a successful setup it loads product details and purchases. When the service drops, it
     * ends the old connection and calls itself again, so each drop leads to another reconnect. A
     * setup that finishes with a non-OK code does nothing further.
     */
    private void connectToGooglePlayBilling(View rootView, Context context) {

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    getProductDetails(rootView);
                    // Runs right after the details query is sent. The two queries complete
                    // independently, so ownership may appear before or after the prices.
                    getPurchases(rootView, context);

                }

            }

            @Override
            public void onBillingServiceDisconnected() {

                // Any exception from ending or restarting the connection is printed and swallowed,
                // and no further retry is scheduled.
                try {

                    //reconnect
                    endGoogleBillingConnection();
                    connectToGooglePlayBilling(rootView, context);

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }
        });

    }

    /**
     * Ends the connection only when the client exists and is connected or connecting; otherwise it
     * does nothing.
     */
    void endGoogleBillingConnection() {

        if(mBillingClient != null) {

            if(mBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED | mBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {

                mBillingClient.endConnection();

            }

        }

    }

    /**
     * Reconciles ownership with Play through two async queries, one for subscriptions and one for
     * one-time products. Each query sets MainActivity flags and database rows for owned ids and
     * marks the matching button as owned. It then resets rows for items that were not returned. If
     * the client is not ready and is disconnected or closed, it reconnects; that connection calls
     * this method again on success.
     */
    private void getPurchases(View rootView, Context context) {

        if(mBillingClient != null) {
            if (mBillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED && mBillingClient.isReady()) {
                //check subs
                mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                        (billingResult, purchases) -> {

                            // An empty list skips the whole block. Flags and rows are therefore
                            // reset only when at least one subscription comes back.
                            if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && purchases.size() > 0) {

                                //No Ads Sub and Premium
                                DataHandler dh = new DataHandler(context);

                                // These record what this query saw, so the checks after the loop
                                // can tell a subscription no longer returned from one still held.
                                boolean premiumSubIsAvailable = false;
                                boolean noAsSubIsAvailable = false;

                                for (Purchase purchase : purchases) {

                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                                        List<String> productIds = purchase.getProducts();

                                        for (String productId : productIds) {

                                            // Any of the three premium ids counts as premium, and
                                            // each match rewrites the premium row.
                                            if(/* Premium */productId.equals(product_id_prem_three) || productId.equals(product_id_prem_six) || productId.equals(product_id_prem_year)) {

                                                //Update Premium
                                                MainActivity.premium = true;

                                                dh.open();
                                                dh.updatePremium(1);
                                                dh.close();

                                                premiumSubIsAvailable = true;

                                                //Update Buy Button to OWNED
                                                Button premiumButton = rootView.findViewById(R.id.button_premium);

                                                if(premiumButton != null) {

                                                    // Below API 26 the button change is posted to the
                                                    // main looper; at 26 and above it is made directly
                                                    // in the callback.
                                                    if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {

                                                        new Handler(Looper.getMainLooper()).post(() -> {

                                                            premiumButton.setText(context.getResources().getString(R.string.owned));
                                                            premiumButton.setEnabled(false);

                                                        });

                                                    } else {

                                                        premiumButton.setText(context.getResources().getString(R.string.owned));
                                                        premiumButton.setEnabled(false);

                                                    }

                                                }

                                            } else if(/* NoAdsSub */productId.equals(product_id_ads_sub)){


                                                // The no-ads subscription is written only when the
                                                // flag changes from false to true, unlike premium,
                                                // which is rewritten on every match.
                                                if(!MainActivity.noAdsSub) {

                                                    //Update NO Ads Sub
                                                    MainActivity.noAdsSub = true;

                                                    dh.open();
                                                    dh.updateAdsRemoved(1, true);
                                                    dh.close();

                                                }

                                                noAsSubIsAvailable = true;

                                            }

                                        }

                                    }

                                }

                                //Update premium in database = false because it is no longer available
                                if(!premiumSubIsAvailable && MainActivity.premium) {

                                    // Reached when premium was set but no premium purchase came
                                    // back. Both the row and the static flag are reset.
                                    dh.open();
                                    dh.updatePremium(0);
                                    dh.close();

                                    MainActivity.premium = false;

                                }

                                // Same reset for the no-ads subscription: reached when the flag is
                                // set but its id was not among the purchased products.
                                if(!noAsSubIsAvailable && MainActivity.noAdsSub) {

                                    dh.open();
                                    dh.updateAdsRemoved(0, true);
                                    dh.close();

                                    MainActivity.noAdsSub = false;

                                }


                            }

                        }
                );

                //check inapps
                mBillingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        (billingResult, purchases) -> {

                            // One-time products follow the same pattern, and only the remove_ads
                            // id is recognized. An empty list again skips the reset.
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases.size() > 0) {

                                //Update Remove Ads (inapp)
                                DataHandler dh = new DataHandler(context);

                                boolean removeAdsIsAvailable = false;

                                for(Purchase purchase : purchases){

                                    if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                                        List<String> productIds = purchase.getProducts();

                                        if(productIds.size() > 0) {

                                            for (String productId : productIds) {

                                                if(/* NoAds */productId.equals(product_id_ads)){

                                                    //Update NoAds
                                                    MainActivity.noAds = true;

                                                    dh.open();
                                                    dh.updateAdsRemoved(1, false);
                                                    dh.close();

                                                    //Update Buy Button to OWNED
                                                    Button removeAdsButton = rootView.findViewById(R.id.button_remove_ads);

                                                    // Below API 26 the change is posted to the main
                                                    // looper and takes its string from the fragment's
                                                    // resources; otherwise it uses the captured context.
                                                    if(removeAdsButton != null) {

                                                        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {


                                                            new Handler(Looper.getMainLooper()).post(() -> {

                                                                removeAdsButton.setText(getResources().getString(R.string.owned));
                                                                removeAdsButton.setEnabled(false);

                                                            });

                                                        } else {

                                                            removeAdsButton.setText(context.getResources().getString(R.string.owned));
                                                            removeAdsButton.setEnabled(false);

                                                        }

                                                    }

                                                    removeAdsIsAvailable = true;
                                                }

                                            }

                                        }

                                    }

                                }

                                //Update noAds in database = false because it is no longer available
                                if(!removeAdsIsAvailable && MainActivity.noAds) {

                                    // Runs when noAds was set but no remove_ads purchase was
                                    // returned in a non-empty list.
                                    dh.open();
                                    dh.updateAdsRemoved(0, false);
                                    dh.close();

                                }

                            }

                        }
                );

            } else {

                //Disconnected
                if(mBillingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED || mBillingClient.getConnectionState() == BillingClient.ConnectionState.CLOSED) {

                    // This new connection calls getPurchases again once setup succeeds, so a
                    // single call is enough to recover from a closed client.
                    connectToGooglePlayBilling(rootView, context);

                }

            }

        }

    }

    /**
     * Null until getProductDetails stores them, and only for products whose parsed price is above
     * zero. The purchase buttons check for null before launching.
     */
    ProductDetails detailsNoAdsSub, detailsPremiumSix, detailsPremiumYear, detailsPremiumThree;

    /**
     * Indexes 0, 1 and 2 hold the price text for the three, six and year plans, matching spinner
     * positions 0 to 2.
     */
    String[]premiumPrice = new String[3];
    /**
     * Formatted price of the no-ads subscription, stored together with its on-screen text.
     */
    String adsPriceSub;


    /**
     * Queries the four subscription products in one request. For each returned product it reads
     * the first offer's first pricing phase, or the second phase when the first has no numeric
     * price. It stores the details and price text only when that price is above zero. Below API 26
     * the handling is posted to the main looper; otherwise it runs in the callback. Both branches
     * hold identical logic, so any edit must be made in both.
     */
    private void getProductDetails(View rootView) {

        //QUERY PRODUCT DETAILS
        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(

                        ImmutableList.of(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(product_id_prem_year)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build(),
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(product_id_prem_six)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build(),
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(product_id_prem_three)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build(),
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(product_id_ads_sub)
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build()
                        )).build();

        // In-app product params are built but not queried
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(

                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(product_id_ads)
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build())

                        )
                        .build();


        //SUBS **********
        mBillingClient.queryProductDetailsAsync(
                productDetailsParams,
                (billingResult, productDetailsList) -> {

                    // A non-OK result leaves every details field null, so the purchase buttons
                    // stay inactive.
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                            for(ProductDetails productDetails : productDetailsList) {

                                List<ProductDetails.SubscriptionOfferDetails> subOffers = productDetails.getSubscriptionOfferDetails();
                                if(subOffers != null && subOffers.size() > 0) {
                                    String productId = productDetails.getProductId();
                                    String formattedPrice = subOffers.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                    double priceNumber = 0;
                                    // Keeps digits and commas, then turns the comma into a decimal
                                    // point: "4,99 €" becomes "4.99". With a dot separator,
                                    // "$4.99" becomes "499", which is still above zero. The number
                                    // only gates storage; the displayed text is the unchanged
                                    // formattedPrice.
                                    String formattedPriceString = formattedPrice.replaceAll("[^0-9,]", "").replace(',','.');

                                    try {

                                        priceNumber = Double.parseDouble(formattedPriceString);

                                    } catch (NumberFormatException e) {

                                        // First phase has no numeric price (e.g. a free trial), use the next phase
                                        formattedPrice = subOffers.get(0).getPricingPhases().getPricingPhaseList().get(1).getFormattedPrice();

                                        // Same cleanup on the second phase. If this also fails to
                                        // parse, priceNumber stays 0 and the product is skipped.
                                        formattedPriceString = formattedPrice.replaceAll("[^0-9,]", "").replace(',','.');


                                        try {

                                            priceNumber = Double.parseDouble(formattedPriceString);

                                        } catch (NumberFormatException ignored) {
                                        }

                                    }

                                    // A zero or unparsed price leaves the product unset, so its
                                    // button does nothing.
                                    if(priceNumber > 0) {

                                        switch(productId){
                                            // Only the three-month price is written to the shared
                                            // price text here, matching the default selection of
                                            // 1. The other plans reach that text when the spinner
                                            // selects them.
                                            case "premium_sub_three":

                                                detailsPremiumThree = productDetails;

                                                premiumPrice[0] = formattedPrice;

                                                //Set Premium Price
                                                TextView premiumPriceTv = rootView.findViewById(R.id.premium_price);
                                                if(premiumPriceTv != null) {

                                                    premiumPriceTv.setText(formattedPrice);

                                                }

                                                break;

                                            case "premium_sub_six":

                                                detailsPremiumSix = productDetails;

                                                premiumPrice[1] = formattedPrice;

                                                break;

                                            case "premium_sub_year":

                                                detailsPremiumYear = productDetails;

                                                premiumPrice[2] = formattedPrice;

                                                break;

                                            // Also fills the remove-ads price text, since the
                                            // remove-ads button launches this subscription.
                                            case "no_ads_sub_year":

                                                detailsNoAdsSub = productDetails;

                                                adsPriceSub = formattedPrice;

                                                //Set Ads Price
                                                TextView adsPriceSubTv = rootView.findViewById(R.id.remove_ads_price);
                                                if(adsPriceSubTv != null) {

                                                    adsPriceSubTv.setText(formattedPrice);

                                                }

                                                break;


                                        }

                                    }

                                }

                            }


                        } else {

                            // Pre-API-26 path with the same parsing and storage, posted so the
                            // views are changed on the main thread.
                            new Handler(Looper.getMainLooper()).post(() -> {

                                for(ProductDetails productDetails : productDetailsList) {

                                    List<ProductDetails.SubscriptionOfferDetails> subOffers = productDetails.getSubscriptionOfferDetails();
                                    if(subOffers != null && subOffers.size() > 0) {
                                        String productId = productDetails.getProductId();
                                        String formattedPrice = subOffers.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                        double priceNumber = 0;
                                        // Same digit-and-comma cleanup as the other branch: "4,99
                                        // €" gives 4.99.
                                        String formattedPriceString = formattedPrice.replaceAll("[^0-9,]", "").replace(',','.');

                                        try {

                                            priceNumber = Double.parseDouble(formattedPriceString);

                                        } catch (NumberFormatException e) {

                                            // First phase has no numeric price (e.g. a free trial), use the next phase
                                            formattedPrice = subOffers.get(0).getPricingPhases().getPricingPhaseList().get(1).getFormattedPrice();

                                            // Same fallback to the second pricing phase; a second
                                            // failure leaves priceNumber at 0.
                                            formattedPriceString = formattedPrice.replaceAll("[^0-9,]", "").replace(',','.');


                                            try {

                                                priceNumber = Double.parseDouble(formattedPriceString);

                                            } catch (NumberFormatException ignored) {
                                            }

                                        }

                                        // A zero or unparsed price leaves the product unset,
                                        // exactly as in the other branch.
                                        if(priceNumber > 0) {

                                            switch(productId){
                                                case "premium_sub_three":

                                                    detailsPremiumThree = productDetails;

                                                    premiumPrice[0] = formattedPrice;

                                                    //Set Premium Price
                                                    TextView premiumPriceTv = rootView.findViewById(R.id.premium_price);
                                                    if(premiumPriceTv != null) {

                                                        premiumPriceTv.setText(formattedPrice);

                                                    }

                                                    break;

                                                case "premium_sub_six":

                                                    detailsPremiumSix = productDetails;

                                                    premiumPrice[1] = formattedPrice;

                                                    break;

                                                case "premium_sub_year":

                                                    detailsPremiumYear = productDetails;

                                                    premiumPrice[2] = formattedPrice;

                                                    break;

                                                case "no_ads_sub_year":

                                                    detailsNoAdsSub = productDetails;

                                                    adsPriceSub = formattedPrice;

                                                    //Set Ads Price
                                                    TextView adsPriceSubTv = rootView.findViewById(R.id.remove_ads_price);
                                                    if(adsPriceSubTv != null) {

                                                        adsPriceSubTv.setText(formattedPrice);

                                                    }

                                                    break;


                                            }

                                        }

                                    }

                                }

                            });

                        }

                    }

                });

    }

    /**
     * Launches with the first subscription offer's token. A product without subscription offers
     * gets a null list and returns without launching. The BillingResult returned by
     * launchBillingFlow is not checked here.
     */
    void launchPurchaseFlow(ProductDetails productDetails, Activity activity){

        // Get the list of offer details
        List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();

        if(offerDetails != null) {

            // Get the first offer token
            String offerToken = offerDetails.get(0).getOfferToken();

            // Create the ProductDetailsParams object
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    ImmutableList.of(

                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(offerToken)
                                    .build()
                    );

            // Create the BillingFlowParams object
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // Launch the billing flow, the result is handled by the purchases updated listener
            mBillingClient.launchBillingFlow(activity, billingFlowParams);

        }

    }



    /**
     * Applies one purchase's product ids. Each recognized id sets its MainActivity flag and
     * database row, marks its button as owned, and unlocks the drawer if adLock was set. forInApps
     * then picks the reset pass. true resets the one-time no-ads row when remove_ads is absent.
     * false resets the premium and no-ads subscription rows when their ids are absent.
     */
    private void updatePurchaseDatabase(View rootView, Context context, List<String> productIds, boolean forInApps) {

        DataHandler dh = new DataHandler(context);

        // Each flag records whether this id list contained that product, for the reset checks
        // after the loop.
        boolean premiumPurchase = false;
        boolean noAdsIncluded = false;
        boolean noAdsSubIsAvailable = false;

        for(String productId : productIds) {

            if (/* Premium */productId.equals(product_id_prem_three) || productId.equals(product_id_prem_six) || productId.equals(product_id_prem_year)) {

                //Update Premium
                MainActivity.premium = true;

                dh.open();
                dh.updatePremium(1);
                dh.close();

                premiumPurchase = true;

                //Update Buy Button to OWNED
                Button premiumButton = rootView.findViewById(R.id.button_premium);

                if (premiumButton != null) {

                    if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {

                        new Handler(Looper.getMainLooper()).post(() -> {

                            premiumButton.setText(context.getResources().getString(R.string.owned));
                            premiumButton.setEnabled(false);

                        });


                    } else {

                        premiumButton.setText(context.getResources().getString(R.string.owned));
                        premiumButton.setEnabled(false);

                    }

                }

                //Disable Remove Ads It is obsolete
                Button removeAdsButton = rootView.findViewById(R.id.button_remove_ads);
                // Premium makes the remove-ads purchase unneeded, so that button is disabled
                // without the owned text.
                if (removeAdsButton != null) {

                    removeAdsButton.setEnabled(false);

                }

                // When adLock had locked the drawer, any ad-removing purchase unlocks it and
                // clears the flag. Later ids in the list then skip this step.
                if(MainActivity.adLock && getActivity() != null) {

                    DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                    MainActivity.adLock = false;

                }

            } else if(/* NoAdsSub */productId.equals(product_id_ads_sub)) {

                //Update NoAds Sub
                MainActivity.noAdsSub = true;

                dh.open();
                dh.updateAdsRemoved(1, true);
                dh.close();

                noAdsSubIsAvailable = true;

                //Update Buy Button to OWNED
                Button removeAdsSubButton = rootView.findViewById(R.id.button_remove_ads);

                if (removeAdsSubButton != null) {

                    if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {

                        new Handler(Looper.getMainLooper()).post(() -> {
                            removeAdsSubButton.setText(getResources().getString(R.string.owned));
                            removeAdsSubButton.setEnabled(false);

                        });

                    } else {

                        removeAdsSubButton.setText(context.getResources().getString(R.string.owned));
                        removeAdsSubButton.setEnabled(false);

                    }

                }

                // Same drawer unlock as for premium, applied for the no-ads subscription.
                if(MainActivity.adLock && getActivity() != null) {

                    DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                    MainActivity.adLock = false;

                }

            } else if (/* NoAds */productId.equals(product_id_ads)) {

                // This flag alone protects the one-time no-ads row from the reset in the forInApps
                // pass.
                noAdsIncluded = true;

                MainActivity.noAds = true;

                dh.open();
                dh.updateAdsRemoved(1, false);
                dh.close();

                //Update Buy Button to OWNED
                Button removeAdsButton = rootView.findViewById(R.id.button_remove_ads);

                if (removeAdsButton != null) {

                    if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {

                        new Handler(Looper.getMainLooper()).post(() -> {

                            removeAdsButton.setText(getResources().getString(R.string.owned));
                            removeAdsButton.setEnabled(false);

                        });


                    } else {

                        removeAdsButton.setText(context.getResources().getString(R.string.owned));
                        removeAdsButton.setEnabled(false);

                    }

                }

                // Same drawer unlock, applied for the one-time remove_ads product.
                if(MainActivity.adLock && getActivity() != null) {

                    DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                    MainActivity.adLock = false;

                }

            }

        }

        // Subscription pass. Trace for a purchase of remove_ads alone: premiumPurchase and
        // noAdsSubIsAvailable stay false. So this resets the premium row if premium is set, and
        // the no-ads subscription row if noAdsSub is set.
        if(!forInApps) {

            //Update premium in database = false because it is no longer available
            if (!premiumPurchase && MainActivity.premium) {

                dh.open();
                dh.updatePremium(0);
                dh.close();

            }

            //Update  NoAdsSub into database = false because it is no longer available
            if (!noAdsSubIsAvailable && MainActivity.noAdsSub) {

                dh.open();
                dh.updateAdsRemoved(0, true);
                dh.close();

            }

        }


        // One-time pass. Trace for a subscription purchase: noAdsIncluded stays false, so this
        // resets the no-ads row whenever noAds is set.
        if(forInApps) {

            //Update NoAds into database = false because it is no longer available
            if (!noAdsIncluded && MainActivity.noAds) {

                dh.open();
                dh.updateAdsRemoved(0, false);
                dh.close();

            }

        }

    }



}
