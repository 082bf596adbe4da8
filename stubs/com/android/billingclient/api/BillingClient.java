// Stand-in for Google Play Billing's BillingClient: there is no Play Store here, so the "store" is
// this class's static state. It offers no products and holds no purchases until a test's own call
// (setTestProducts, setTestPurchases, completeTestPurchaseFlow) puts them there. Listeners are called
// on the main looper, as the real library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Static, so every client shares them, and they stay until resetTest or a setter replaces
     * them, unlike a real store.
     */
    private static final List<ProductDetails> products = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static BillingClient flowClient;
    private static ProductDetails flowProduct;

    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            // Does nothing here; the real call enables handling of pending purchases.
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        state = ConnectionState.CONNECTING;
        // The setup result is always OK and arrives on the next main-looper turn;
        // onBillingServiceDisconnected is never called here. An endConnection before that turn
        // drops the callback.
        post(() -> {
            if (state != ConnectionState.CONNECTING) return;
            state = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        state = ConnectionState.CLOSED;
    }

    public int getConnectionState() {
        return state;
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    private BillingResult result() {
        return new BillingResult(isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        BillingResult result = result();
        List<ProductDetails> found = new ArrayList<>();
        if (isReady()) {
            for (QueryProductDetailsParams.Product wanted : params.productList) {
                for (ProductDetails details : products) {
                    if (details.getProductId().equals(wanted.productId) && details.getProductType().equals(wanted.productType)) {
                        found.add(details);
                    }
                }
            }
        }
        post(() -> responseListener.onProductDetailsResponse(result, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        BillingResult result = result();
        List<Purchase> found = new ArrayList<>();
        if (isReady()) {
            for (Purchase purchase : purchases) {
                if (purchase.productType.equals(params.productType)) found.add(purchase);
            }
        }
        post(() -> responseListener.onQueryPurchasesResponse(result, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) return result();
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(details.getProductId())) {
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
            }
        }
        // Nothing is shown, and the activity and offer token are ignored; the flow stays open
        // until a test completes or cancels it, and a second launch replaces the first.
        flowClient = this;
        flowProduct = details;
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = isReady() ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
        if (isReady()) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        BillingResult result = new BillingResult(code);
        post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    // ---- Test-facing calls: only a test sets products or purchases. ----

    /** The products the store offers from now on. */
    public static void setTestProducts(List<ProductDetails> offered) {
        products.clear();
        products.addAll(offered);
    }

    /** The purchases the user owns from now on. */
    public static void setTestPurchases(List<Purchase> owned) {
        purchases.clear();
        purchases.addAll(owned);
    }

    /** The user buys the product of the last launched flow: it is owned from now on and is delivered to that client's listener. */
    public static Purchase completeTestPurchaseFlow() {
        if (flowProduct == null) throw new IllegalStateException("No purchase flow was launched");
        Purchase purchase = new Purchase(flowProduct.getProductType(), flowProduct.getProductId(), Purchase.PurchaseState.PURCHASED);
        purchases.add(purchase);
        List<Purchase> bought = new ArrayList<>();
        bought.add(purchase);
        endTestFlow(new BillingResult(BillingResponseCode.OK), bought);
        return purchase;
    }

    /** The user leaves the last launched flow without buying. */
    public static void cancelTestPurchaseFlow() {
        if (flowProduct == null) throw new IllegalStateException("No purchase flow was launched");
        endTestFlow(new BillingResult(BillingResponseCode.USER_CANCELED), null);
    }

    private static void endTestFlow(BillingResult result, List<Purchase> bought) {
        PurchasesUpdatedListener flowListener = flowClient.listener;
        flowClient = null;
        flowProduct = null;
        if (flowListener != null) post(() -> flowListener.onPurchasesUpdated(result, bought));
    }

    /** Back to an empty store: no products, no purchases, no open flow. */
    public static void resetTest() {
        products.clear();
        purchases.clear();
        flowClient = null;
        flowProduct = null;
    }
}
