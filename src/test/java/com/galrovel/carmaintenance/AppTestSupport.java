package com.galrovel.carmaintenance;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared test steps. The app keeps its state in static fields, which outlive one Robolectric test
 * in the same sandbox, so every test starts with {@link #resetApp()}.
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static void resetApp() {
        MainActivity.premium = false;
        MainActivity.noAds = false;
        MainActivity.noAdsSub = false;
        MainActivity.adReward = false;
        MainActivity.firstStartSync = false;
        MainActivity.restart = false;
        MainActivity.userId = null;
        MainActivity.currentCar = 0;
        FragmentParts.categorySelected = 0;
        BillingClient.resetTest();
        MobileAds.resetTest();
        UserMessagingPlatform.resetTest();
    }

    /** Stores a car the way WelcomeActivity's first start does and selects it. */
    static void addCar(String manufacturer, String model, int year, int mileage) {
        DataHandler dataHandler = new DataHandler(RuntimeEnvironment.getApplication());
        dataHandler.open();
        boolean first = dataHandler.checkDatabaseEmpty(DataHandler.DATABASE_TABLE_MY_CAR);
        if (first) {
            dataHandler.insertSettingShop();
            dataHandler.insertSettingSelectedCarOne();
        }
        dataHandler.createEntryCar(manufacturer, model, null, year, null, mileage, "1.6", 0, 0, null,
                100, 0, 0, null, null, null, null, null, "", null);
        dataHandler.close();
    }

    /** The billing stand-in owns a premium subscription: the test's own call, as a store would. */
    static void ownPremium() {
        BillingClient.setTestPurchases(Collections.singletonList(
                new Purchase(BillingClient.ProductType.SUBS, "premium_sub_year", Purchase.PurchaseState.PURCHASED)));
    }

    static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
