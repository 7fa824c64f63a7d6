// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that is not
// rebuilt here. It holds only the members the app calls; the stand-in
// never reports a pending purchase, so the flags are only kept.
package com.android.billingclient.api;

public final class PendingPurchasesParams {

    final boolean oneTimeProducts;
    final boolean prepaidPlans;

    private PendingPurchasesParams(Builder builder) {
        oneTimeProducts = builder.oneTimeProducts;
        prepaidPlans = builder.prepaidPlans;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean oneTimeProducts;
        private boolean prepaidPlans;

        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            oneTimeProducts = true;
            return this;
        }

        public Builder enablePrepaidPlans() {
            prepaidPlans = true;
            return this;
        }

        public PendingPurchasesParams build() {
            // Builds without enableOneTimeProducts, which the library's build() requires.
            return new PendingPurchasesParams(this);
        }
    }
}
