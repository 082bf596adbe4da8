/*
 * Checks the shop, purchase, rewarded-ad, consent and push-message flows through the billing, ads,
 * consent and messaging classes, set up with calls such as setTestProducts,
 * completeTestPurchaseFlow, setTestPurchases, setTestFill and requireTestConsent. Results are read
 * from MainActivity's static flags (premium, noAdsSub, adReward, adLock), the purchases row in
 * DataHandler, dialog buttons, toasts and notifications. A test that checks what is read back at
 * the next start first clears the static flag and calls startMain again, so the value has to come
 * from the store or the database. setUp resets the app, adds one car and reports a connected
 * network, which the shop needs.
 */
package com.galrovel.carmaintenance;

import static com.galrovel.carmaintenance.AppTestSupport.idle;
import static com.galrovel.carmaintenance.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        AppTestSupport.addCar("Skoda", "Octavia", 2015, 120000);
        // The shop needs a connection: a connected Wi-Fi network, as ConnectivityManager reports one.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments describe a connected Wi-Fi network of subtype 0 that is available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void offerProducts() {
        // Four subscriptions offered to the shop: the three premium terms for the spinner and the
        // ad-free one.
        BillingClient.setTestProducts(Arrays.asList(
                new ProductDetails("premium_sub_three", BillingClient.ProductType.SUBS, "Free", "€2.99"),
                new ProductDetails("premium_sub_six", BillingClient.ProductType.SUBS, "€4.99"),
                new ProductDetails("premium_sub_year", BillingClient.ProductType.SUBS, "€7.99"),
                new ProductDetails("no_ads_sub_year", BillingClient.ProductType.SUBS, "€1.99")));
    }

    private static void drawer(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static View openShop(MainActivity activity) {
        drawer(activity, R.id.nav_shop);
        // The shop fragment is found by its tag once the drawer transaction has run.
        return activity.getSupportFragmentManager().findFragmentByTag("fragment_shop").getView();
    }

    private static int shopFlag(String column) {
        DataHandler dh = new DataHandler(RuntimeEnvironment.getApplication());
        // Reads the first purchases row; the checked columns hold 1 when owned and 0 when not.
        Cursor cursor = dh.getPurchases();
        cursor.moveToFirst();
        int value = cursor.getInt(cursor.getColumnIndexOrThrow(column));
        cursor.close();
        dh.close();
        return value;
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void shopShowsThePricesTheStoreOffers() {
        offerProducts();
        MainActivity activity = startMain().get();
        View shop = openShop(activity);
        // The first, default premium choice shows €2.99; spinner position 2 switches the price to
        // the yearly €7.99.
        assertEquals("€2.99", ((TextView) shop.findViewById(R.id.premium_price)).getText().toString());
        assertEquals("€1.99", ((TextView) shop.findViewById(R.id.remove_ads_price)).getText().toString());
        ((Spinner) shop.findViewById(R.id.spinner_premium)).setSelection(2);
        idle();
        assertEquals("€7.99", ((TextView) shop.findViewById(R.id.premium_price)).getText().toString());
    }

    @Test
    public void shopWithoutProductsShowsNotAvailable() {
        MainActivity activity = startMain().get();
        View shop = openShop(activity);
        // No products were offered, so the price reads N/A.
        assertEquals("N/A", ((TextView) shop.findViewById(R.id.premium_price)).getText().toString());
    }

    @Test
    public void buyingPremiumUnlocksAndIsReadBackAtTheNextStart() {
        offerProducts();
        MainActivity activity = startMain().get();
        View shop = openShop(activity);
        shop.findViewById(R.id.button_premium).performClick();
        // Completes the purchase the button started and returns it; idle lets the app acknowledge
        // it.
        Purchase purchase = BillingClient.completeTestPurchaseFlow();
        idle();
        assertTrue(purchase.isAcknowledged());
        assertTrue(MainActivity.premium);
        assertEquals(1, shopFlag("premium"));
        // The button now reads Owned, and the add-car item opens WelcomeActivity instead of a
        // locked dialog.
        assertEquals("Owned", ((Button) shop.findViewById(R.id.button_premium)).getText().toString());
        drawer(activity, R.id.nav_add_car);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clearing the static flag makes the next start restore premium from the purchases.
        MainActivity.premium = false;
        startMain();
        assertTrue(MainActivity.premium);
        assertEquals(1, shopFlag("premium"));
    }

    @Test
    public void expiredSubscriptionClearsPremium() {
        AppTestSupport.ownPremium();
        startMain();
        assertEquals(1, shopFlag("premium"));
        // An empty purchase list at the next start clears both the flag and the stored column.
        BillingClient.setTestPurchases(Collections.emptyList());
        MainActivity.premium = false;
        startMain();
        assertFalse(MainActivity.premium);
        assertEquals(0, shopFlag("premium"));
    }

    @Test
    public void removeAdsHidesTheBanner() {
        offerProducts();
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adBannerView).getVisibility());
        View shop = openShop(activity);
        shop.findViewById(R.id.button_remove_ads).performClick();
        BillingClient.completeTestPurchaseFlow();
        idle();
        assertTrue(MainActivity.noAdsSub);
        assertEquals(1, shopFlag("ads_removed_sub"));
        // The banner is checked again after a pause and resume, where it is expected to be gone.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.adBannerView).getVisibility());
    }

    @Test
    public void lockedItemWatchAdUnlocks() {
        // A rewarded ad is available, and the negative button of the locked dialog watches it.
        RewardedAd.setTestFill(true);
        MainActivity activity = startMain().get();
        drawer(activity, R.id.nav_add_car);
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(MainActivity.adReward);
        // The reward toast shows, and the add-car item then opens WelcomeActivity.
        assertEquals(activity.getString(R.string.toast_ad_reward_received), ShadowToast.getTextOfLatestToast());
        drawer(activity, R.id.nav_add_car);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void watchAdWithoutAdShowsError() {
        // setTestFill is not called here, so watching fails with an error toast and no reward.
        MainActivity activity = startMain().get();
        drawer(activity, R.id.nav_backup);
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(MainActivity.adReward);
        assertEquals(activity.getString(R.string.error_ad_fail_try_later), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cloudSyncWithoutPurchaseShowsLockedDialog() {
        MainActivity activity = startMain().get();
        drawer(activity, R.id.nav_cloud_sync);
        AlertDialog dialog = latestAlert();
        assertTrue(dialog.isShowing());
        // The cloud-sync lock hides the negative button, so no ad is offered there.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void consentGivenStartsAds() {
        // With consent given, ads start, the banner is visible and no dialog is shown.
        UserMessagingPlatform.requireTestConsent(true);
        MainActivity activity = startMain().get();
        assertTrue(MobileAds.isTestInitialized());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adBannerView).getVisibility());
        assertTrue(activity.canShowAds(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void consentRefusedOffersAdFreeChoices() {
        // With consent refused, ads do not start and the choices dialog shows
        // dialog_ad_consent_message.
        UserMessagingPlatform.requireTestConsent(false);
        MainActivity activity = startMain().get();
        AlertDialog dialog = latestAlert();
        assertFalse(MobileAds.isTestInitialized());
        assertEquals(activity.getString(R.string.dialog_ad_consent_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // See ads: consent is asked again, and a refusal offers the choices again.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(latestAlert().isShowing());
        // Subscribe: the shop opens with the drawer locked.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentShop);
        assertTrue(MainActivity.adLock);
        // Exit closes the app. The refusal stored on the device starts no ads either.
        MainActivity other = startMain().get();
        assertFalse(MobileAds.isTestInitialized());
        latestAlert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void pushMessageNotification() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A message without title or body posts nothing; one with both posts a notification
        // carrying them.
        service.onMessageReceived(new RemoteMessage());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        service.onMessageReceived(new RemoteMessage("Winter tyres", "Time to change them"));
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Winter tyres", shadowOf(notification).getContentTitle().toString());
        assertEquals("Time to change them", shadowOf(notification).getContentText().toString());
    }
}
