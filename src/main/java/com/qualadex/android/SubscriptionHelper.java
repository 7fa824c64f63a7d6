/*
 * Turns Play Billing product details and stored purchase records into subscription text and
 * actions for the UI. The nested Details class reads a ProductDetails once and picks out its base,
 * trial and intro pricing phases. The text builders then read those three fields, and several of
 * them share getSubscriptionPeriod to map an ISO 8601 billing period to a localized phrase.
 * setRenewingBillingDescription chains these builders into one auto-renew notice with a tappable
 * span that calls openManageSubscriptionScreen. Two lookups choose a purchase order to show: the
 * owned paid subscription with the latest expiry, or a preferred order for the user's
 * classification.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.CustomClickableSpan;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateFormatUtils;

public class SubscriptionHelper {

    /**
     * Base Google Play subscription-management URL. It already carries a query string, so any
     * extra parameter must start with an ampersand.
     */
    private static final String GOOGLE_PLAY_MANAGE_SUBSCRIPTION_DEEPLINK =
            "https://play.google.com/store/account/subscriptions?package=com.qualadex.hesi";

    /**
     * Uses a positional placeholder filled by String.format in openManageSubscriptionScreen. The
     * leading ampersand relies on the base URL already having a query.
     */
    private static final String SKU_PARAM = "&sku=%1$s";

    @Nullable
    public static PurchaseOrderAsset getCurrentlySubscribedPurchaseOrder(
            @NonNull Context context) {
        PurchaseOrderAsset subscribedPurchaseOrder = null;
        // Loads the owned purchase orders whose type string is "Subscription"; the boolean flags
        // are passed through to AssetHelper unchanged.
        List<PurchaseOrderAsset> purchaseOrderAssets =
                AssetHelper.loadPurchaseOrdersOwned(
                        context.getContentResolver(),
                        "Subscription",
                        false,
                        true,
                        false,
                        false,
                        false);
        for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrderAssets) {
            // Free orders and orders without a receipt are never chosen, so a non-null result
            // always has a receipt.
            if (!purchaseOrderAsset.isFree()) {
                PurchaseReceiptAsset purchaseReceiptAsset = purchaseOrderAsset.getPurchaseReceipt();
                // Keeps the order whose receipt expires latest. The current best had a non-null
                // receipt when it was picked, so its receipt can be dereferenced here. With
                // expiries 100 then 200, the second order replaces the first. On a tie the
                // comparison is strict, so the earlier order stays.
                if (purchaseReceiptAsset != null &&
                    (subscribedPurchaseOrder == null ||
                     subscribedPurchaseOrder.getPurchaseReceipt().getExpiresAt() < purchaseReceiptAsset.getExpiresAt())) {
                    subscribedPurchaseOrder = purchaseOrderAsset;
                }
            }
        }
        return subscribedPurchaseOrder;
    }

    @Nullable
    public static String getExpiresAtString(
            @NonNull Context context,
            @Nullable PurchaseReceiptAsset purchaseReceiptAsset) {
        // Default short date pattern of two-digit month, day and year; the three-argument overload
        // below does the work.
        return getExpiresAtString(context, purchaseReceiptAsset, "MM/dd/yy");
    }

    @Nullable
    public static PurchaseOrderAsset getPreferredPurchaseOrderAsset(
            @NonNull Context context,
            @NonNull UserAsset userAsset) {
        Debug.v();
        PurchaseOrderAsset purchaseOrderAsset = null;
        // A product variable can switch the preferred-order lookup off entirely, and then the
        // method returns null.
        boolean disablePreferredSubsScreen =
                AssetHelper.loadProductVar(context, context.getString(R.string.disable_preferred_subs_screen), false);
        Debug.v("disablePreferredSubsScreen: %b", disablePreferredSubsScreen);
        if (!disablePreferredSubsScreen) {
            ClassificationAsset classificationAsset = AssetHelper.loadClassification(context, userAsset.getClassificationId());
            Debug.v("classificationAsset: %s", classificationAsset);
            Integer preferredPurchaseOrderId = 0;
            if (classificationAsset != null) {
                Integer initialValue = classificationAsset.getPreferredPurchaseOrderId();
                // The classification's own preferred id is passed as the default, and the returned
                // map is read back with the same stringified classification id. If the key is
                // absent the id becomes null and no order is loaded.
                Map<String, Integer> mapping = ApptimizeHelper.getPreferredPOIds(context, String.valueOf(classificationAsset.getId()), initialValue);
                preferredPurchaseOrderId = mapping.get(String.valueOf(classificationAsset.getId()));
            }
            // When there is no classification, the id keeps its initial 0 and is still passed to
            // loadPurchaseOrder.
            if (preferredPurchaseOrderId != null) {
                purchaseOrderAsset = AssetHelper.loadPurchaseOrder(
                        context.getContentResolver(),
                        preferredPurchaseOrderId);
            }
        }
        return purchaseOrderAsset;
    }

    /**
     * Returns text only when the offer has both a base plan and a paid intro phase, and null
     * otherwise.
     */
    @Nullable
    public static String getSubscriptionIntroPeriodText(@NonNull Context context, @NonNull Details details, boolean showMoreDetails) {
        String subscriptionIntroPeriodText = null;
        if (details.basePlanPricingPhase != null &&
                details.introPricingPhase != null) {
            String introPricingPhasePeriod = getSubscriptionPeriod(context, details.introPricingPhase, false);

            String introPriceText = context.getString(
                    R.string.subscription_terms_intro_price,
                    details.introPricingPhase.getFormattedPrice(),
                    introPricingPhasePeriod);

            String basePricePeriod = getSubscriptionPeriod(context, details.basePlanPricingPhase, false);

            String basePriceText = context.getString(
                    R.string.subscription_terms,
                    details.basePlanPricingPhase.getFormattedPrice(),
                    basePricePeriod);

            String afterIntroPriceText = context.getString(
                    R.string.subscription_terms_after_intro_price,
                    basePriceText);

            // Nests the strings in steps: the intro price with its period, the base terms wrapped
            // in the after-intro phrase, and then both combined. showMoreDetails selects the
            // multiline layout of the combined string.
            subscriptionIntroPeriodText = context.getString(
                    showMoreDetails ? R.string.subscription_terms_intro_price_combined_multiline : R.string.subscription_terms_intro_price_combined,
                    introPriceText,
                    afterIntroPriceText);
        }
        return subscriptionIntroPeriodText;
    }

    /**
     * Maps a billing period to a localized phrase such as per week. Only P1W, P1M, P3M, P6M and
     * P1Y are recognized; any other value returns null. isOneTimeSub switches week, month and year
     * to the single-period wording. Three and six months use the same count-formatted string
     * either way.
     */
    @Nullable
    public static String getSubscriptionPeriod(@NonNull Context context, @NonNull ProductDetails.PricingPhase pricingPhase, boolean isOneTimeSub) {
        String pricingText = null;
        // Empty or null periods skip the switch and return null.
        if (!TextUtils.isEmpty(pricingPhase.getBillingPeriod())) {
            switch (pricingPhase.getBillingPeriod()) {
                case "P1W":
                    pricingText = context.getString(isOneTimeSub ? R.string.price_per_1_week : R.string.price_per_week);
                    break;
                case "P1M":
                    pricingText = context.getString(isOneTimeSub ? R.string.price_per_1_month : R.string.price_per_month);
                    break;
                case "P3M":
                    pricingText = context.getString(R.string.price_per_x_months, 3);
                    break;
                case "P6M":
                    pricingText = context.getString(R.string.price_per_x_months, 6);
                    break;
                case "P1Y":
                    pricingText = context.getString(isOneTimeSub ? R.string.price_per_1_year : R.string.price_per_year);
                    break;
            }
        }
        return pricingText;
    }

    /**
     * Builds a price-and-cadence line from the base plan alone; trial and intro phases are not
     * consulted.
     */
    @Nullable
    public static String getSubscriptionPeriodText(@NonNull Context context, @NonNull Details details) {
        Debug.v();
        String subscriptionText = null;
        if (details.basePlanPricingPhase != null) {
            boolean isOneTimePurchase = isNonRenewingSubscription(details.basePlanPricingPhase);
            // Starts empty rather than null, so an unrecognized period still produces a billed
            // line with a blank cadence part.
            String pricingText = "";
            switch (details.basePlanPricingPhase.getBillingPeriod()) {
                case "P1W":
                    pricingText = context.getString(isOneTimePurchase ? R.string.price_per_1_week : R.string.weekly);
                    break;
                case "P1M":
                    pricingText = context.getString(isOneTimePurchase ? R.string.price_per_1_month : R.string.monthly);
                    break;
                case "P3M":
                    pricingText = context.getString(isOneTimePurchase ? R.string.price_per_x_months : R.string.every_x_months, 3);
                    break;
                case "P6M":
                    pricingText = context.getString(isOneTimePurchase ? R.string.price_per_x_months : R.string.every_x_months, 6);
                    break;
                case "P1Y":
                    pricingText = context.getString(isOneTimePurchase ? R.string.price_per_1_year : R.string.yearly);
                    break;
            }

            // Non-renewing plans use the billed-for wording paired with the single-period phrases;
            // renewing plans pair billed wording with weekly, monthly or every-x-months.
            subscriptionText = context.getString(
                    isOneTimePurchase ? R.string.x_billed_for_y : R.string.x_billed_y,
                    details.basePlanPricingPhase.getFormattedPrice(),
                    pricingText);
        }
        return subscriptionText;
    }

    /**
     * Produces text only when the base period is one getSubscriptionPeriod recognizes and the
     * trial phase yields a non-zero day count. For example, a seven-day trial phase on a P1M base
     * produces the days-free-then-price-per-month string.
     */
    @Nullable
    public static String getSubscriptionTrialPeriodText(@NonNull Context context, @NonNull Details details, boolean isAltTextStyle) {
        Debug.v();
        String subscriptionTrialPeriodText = null;
        if (details.basePlanPricingPhase != null) {
            String subscriptionPeriod = getSubscriptionPeriod(context, details.basePlanPricingPhase, false);
            int trialDays = getTrialDays(details.trialPricingPhase);
            // A missing trial phase gives 0 days, so this check also covers offers without a
            // trial.
            if (subscriptionPeriod != null && trialDays != 0) {
                subscriptionTrialPeriodText = context.getString(
                        isAltTextStyle ? R.string.x_days_free_then_x_x_alt : R.string.x_days_free_then_x_x,
                        trialDays,
                        details.basePlanPricingPhase.getFormattedPrice(),
                        subscriptionPeriod);
            }
        }
        return subscriptionTrialPeriodText;
    }

    /**
     * Converts the trial phase's billing period to a day count through TimePeriod. A null phase
     * gives 0, which callers treat as no trial.
     */
    public static int getTrialDays(ProductDetails.PricingPhase trialPricePhase) {
        int days = 0;
        if (trialPricePhase != null) {
            TimePeriod timePeriod = TimePeriod.parse(trialPricePhase.getBillingPeriod());
            days = timePeriod.getDays();
        }
        return days;
    }

    /**
     * True only for a phase whose recurrence mode is non-recurring; a null phase counts as
     * renewing.
     */
    public static boolean isNonRenewingSubscription(ProductDetails.PricingPhase pricingPhase) {
        if (pricingPhase != null) {
            int recurrenceMode = pricingPhase.getRecurrenceMode();
            return (recurrenceMode == ProductDetails.RecurrenceMode.NON_RECURRING);
        }
        return false;
    }

    /**
     * Opens the Play subscription page in whatever app handles a VIEW intent for the URL. When a
     * sku is given, the page is narrowed to that product.
     */
    public static void openManageSubscriptionScreen(@NonNull Context context, @Nullable String sku) {
        Debug.v();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);

        String url = GOOGLE_PLAY_MANAGE_SUBSCRIPTION_DEEPLINK;

        if (sku != null) {
            // Appends the sku parameter only when one is given; a null sku leaves the general
            // subscriptions page.
            url += String.format(SKU_PARAM, sku);
        }

        Uri uri = Uri.parse(url);
        browserIntent.setData(uri);

        // Launching only when some activity resolves the intent avoids an
        // ActivityNotFoundException on devices without a handler. In that case the tap does
        // nothing visible.
        if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(browserIntent);
        }

        // The analytics event is recorded whether or not an activity was started.
        Analytics.trackEvent(context, context.getString(R.string.event_selected_manage_subscriptions));
    }

    /**
     * Builds the full billing notice for a renewing plan and sets it on the TextView. Nothing is
     * set when the offer has no base plan.
     */
    public static void setRenewingBillingDescription(@NonNull Context context, @NonNull TextView billingDescription, @NonNull final Details details) {
        if (details.basePlanPricingPhase != null) {
            boolean hasIntroductoryPrice = (details.introPricingPhase != null);
            boolean hasTrialPrice = (details.trialPricingPhase != null);

            String description = context.getString(
                    R.string.subscription_terms,
                    details.basePlanPricingPhase.getFormattedPrice(),
                    SubscriptionHelper.getSubscriptionPeriod(context, details.basePlanPricingPhase, false));

            // An intro price replaces the base terms entirely, because the intro text already
            // contains them. A trial only wraps the base terms with the day count. When both
            // exist, the intro wording wins.
            if (hasIntroductoryPrice) {
                description = SubscriptionHelper.getSubscriptionIntroPeriodText(context, details, false);
            } else if (hasTrialPrice) {
                int trialDays = SubscriptionHelper.getTrialDays(details.trialPricingPhase);
                description = context.getString(R.string.subscription_terms_trial, trialDays, description);
            }

            // The manage-subscription phrase has to be inserted into the final string before the
            // link span is placed, because the span position is found by searching this string.
            description = context.getString(R.string.subscription_will_auto_renew, description, context.getString(R.string.manage_your_subscription));

            SpannableString billingDescriptionWithHyperlink = new SpannableString(description);
            CustomClickableSpan customClickableSpan = new CustomClickableSpan(
                    context,
                    R.color.mastery_blue_500,
                    v -> openManageSubscriptionScreen(context, null));
            String linkText = context.getString(R.string.manage_your_subscription);
            // indexOf finds the first occurrence, so if the same phrase appears earlier in the
            // description, the span lands there.
            int linkTextStartIndex = description.indexOf(linkText);
            int linkTextEndIndex = linkTextStartIndex + linkText.length();
            billingDescriptionWithHyperlink.setSpan(customClickableSpan, linkTextStartIndex, linkTextEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod, the TextView would not route taps to the clickable span.
            billingDescription.setMovementMethod(LinkMovementMethod.getInstance());
            billingDescription.setText(billingDescriptionWithHyperlink);
        }
    }

    /**
     * Formats the receipt's expiry, read as epoch milliseconds in the default time zone, with the
     * given pattern. Auto-renewing receipts use the renews wording and others the expires wording.
     */
    @Nullable
    public static String getExpiresAtString(
            @NonNull Context context,
            @Nullable PurchaseReceiptAsset purchaseReceiptAsset,
            @NonNull String dateFormat) {
        Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);
        String expiresAtString = null;
        // An expiry of 0 is treated as no date, and the method returns null just as it does for a
        // missing receipt.
        if (purchaseReceiptAsset != null && purchaseReceiptAsset.getExpiresAt() != 0) {
            long expiresAt = purchaseReceiptAsset.getExpiresAt();
            expiresAtString = context.getString(
                    purchaseReceiptAsset.isAutoRenew() ? R.string.renews_x : R.string.expires_x,
                    DateFormatUtils.format(expiresAt, dateFormat));
        }
        return expiresAtString;
    }

    /**
     * Holds the three pricing phases picked from one product's subscription offers. Any of them
     * may be null, and the text builders check the fields before use.
     */
    public static class Details {
        public PricingPhase trialPricingPhase;
        public PricingPhase introPricingPhase;
        public PricingPhase basePlanPricingPhase;

        public Details(ProductDetails productDetails) {
            basePlanPricingPhase = getBasePlanPricingPhase(productDetails);
            // Trial and intro phases are looked up only when a base plan exists. Otherwise all
            // three fields stay null, and callers can check basePlanPricingPhase alone.
            if (basePlanPricingPhase != null) {
                trialPricingPhase = getTrialPricingPhase(productDetails);
                introPricingPhase = getIntroPricingPhase(productDetails);
            }
        }

        // The base plan is the offer made of a single pricing phase.
        @Nullable
        private PricingPhase getBasePlanPricingPhase(ProductDetails productDetails) {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails != null ? productDetails.getSubscriptionOfferDetails() : null;
            if (subscriptionOfferDetails != null) {
                for (ProductDetails.SubscriptionOfferDetails details : subscriptionOfferDetails) {
                    List<PricingPhase> pricingPhaseList = details.getPricingPhases().getPricingPhaseList();
                    // Offers are scanned in list order, and the first one with exactly one phase
                    // wins.
                    if (pricingPhaseList.size() == 1) {
                        return pricingPhaseList.get(0);
                    }
                }
            }
            return null;
        }

        // A paid, finite-recurring phase within a multi-phase offer.
        @Nullable
        private PricingPhase getIntroPricingPhase(ProductDetails productDetails) {
            if (productDetails != null && productDetails.getSubscriptionOfferDetails() != null) {
                for (ProductDetails.SubscriptionOfferDetails details : productDetails.getSubscriptionOfferDetails()) {
                    // Only offers with more than one phase are searched, so a single-phase base
                    // plan is never returned as an intro price. The first phase that matches
                    // across all offers is returned.
                    if (details.getPricingPhases().getPricingPhaseList().size() > 1) {
                        for (PricingPhase pricingPhase : details.getPricingPhases().getPricingPhaseList()) {
                            if (pricingPhase.getPriceAmountMicros() > 0 && pricingPhase.getRecurrenceMode() == 2) {
                                return pricingPhase;
                            }
                        }
                    }
                }
            }
            return null;
        }

        // A free phase within a multi-phase offer.
        @Nullable
        private PricingPhase getTrialPricingPhase(ProductDetails productDetails) {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails != null ? productDetails.getSubscriptionOfferDetails() : null;
            if (subscriptionOfferDetails != null) {
                for (ProductDetails.SubscriptionOfferDetails details : subscriptionOfferDetails) {
                    List<PricingPhase> pricingPhaseList = details.getPricingPhases().getPricingPhaseList();
                    // Any zero-priced phase in a multi-phase offer counts as the trial; the first
                    // one found in list order is returned.
                    if (pricingPhaseList.size() > 1) {
                        for (PricingPhase pricingPhase : pricingPhaseList) {
                            if (pricingPhase.getPriceAmountMicros() == 0) {
                                return pricingPhase;
                            }
                        }
                    }
                }
            }
            return null;
        }
    }
}
