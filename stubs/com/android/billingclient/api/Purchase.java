// Stand-in for Google Play Billing's Purchase: one owned product. Only a test creates one
// (BillingClient.setTestPurchases) or buys one (BillingClient.completeTestPurchaseFlow).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Purchase {

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    final String productType;
    private final String productId;
    private final int purchaseState;
    /**
     * A new random token for each object, not one issued by a store.
     */
    private final String purchaseToken = UUID.randomUUID().toString();
    boolean acknowledged;

    /** Test-facing: productType is BillingClient.ProductType.SUBS or INAPP. */
    public Purchase(String productType, String productId, int purchaseState) {
        this.productType = productType;
        this.productId = productId;
        this.purchaseState = purchaseState;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
