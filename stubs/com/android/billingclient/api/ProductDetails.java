// Stand-in for Google Play Billing's ProductDetails: a product the store offers. Only a test
// creates one (BillingClient.setTestProducts). A subscription has one offer whose pricing phases
// carry the given formatted prices in order; an in-app product has no subscription offers.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProductDetails {

    private final String productId;
    private final String productType;
    private final List<SubscriptionOfferDetails> offers;

    /** Test-facing: e.g. new ProductDetails("premium_sub_year", BillingClient.ProductType.SUBS, "Free", "€9.99"). */
    public ProductDetails(String productId, String productType, String... formattedPrices) {
        this.productId = productId;
        this.productType = productType;
        List<PricingPhase> phases = new ArrayList<>();
        for (String price : formattedPrices) phases.add(new PricingPhase(price));
        // The single offer's token is the product id plus "-offer". An in-app product gets null
        // offers, as in the real class, but it carries no one-time price at all here.
        offers = BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails(productId + "-offer", new PricingPhases(phases)))
                : null;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
