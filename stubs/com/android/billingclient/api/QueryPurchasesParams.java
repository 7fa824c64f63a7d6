// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that is not
// rebuilt here. It holds only the members the app calls: the product
// type ("inapp" or "subs") whose purchases are asked for.
package com.android.billingclient.api;

public final class QueryPurchasesParams {

    final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            // Builds with no type set; the library's build() throws IllegalArgumentException.
            return new QueryPurchasesParams(productType);
        }
    }
}
