// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that is not
// rebuilt here. It holds only the members the app calls. The stand-in
// reports no purchase unless a test built one with the public constructor and gave it to
// BillingClient.setTestPurchases or setTestPurchaseFlowResult.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final List<String> products;
    private final String purchaseToken;
    private final String orderId;
    private final long purchaseTime;
    private final int purchaseState;
    /**
     * Set by BillingClient.acknowledgePurchase.
     */
    volatile boolean acknowledged;

    /**
     * @param purchaseTime  milliseconds since the epoch.
     * @param purchaseState one of {@link PurchaseState}.
     */
    public Purchase(List<String> products, String purchaseToken, String orderId, long purchaseTime,
                    int purchaseState, boolean acknowledged) {
        this.products = new ArrayList<>(products);
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        // Reads the current flag, which can change on this same object after it was handed out; a
        // library Purchase keeps the acknowledged value it was parsed with.
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase{products=" + products + ", orderId=" + orderId + ", purchaseTime=" + purchaseTime
                + ", purchaseState=" + purchaseState + ", acknowledged=" + acknowledged + "}";
    }
}
