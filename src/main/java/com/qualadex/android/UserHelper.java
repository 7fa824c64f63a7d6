/*
 * Reads and writes the active user's id and works out purchase-related facts about that user.
 * getUpgradeStatus holds the main logic. It walks the user's owned purchase orders to find the
 * first paid purchase and the highest order still in force, then asks which orders are offered
 * above that base. The other methods answer narrower questions: the names of owned paid orders,
 * whether a receipt is in force, whether a subscription is held, and whether a product var
 * suppresses the upgrade popup.
 */
package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.qualadex.android.model.App;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;

/**
 * The signed-in (active) user and what that user owns.
 *
 * The active user's id is kept in the default shared preferences under
 * {@link #PREFS_ACTIVE_USER}; sign-in and registration (UserUtils) set it, and the database upgrade
 * to unique user ids (DatabaseHelper) removes it. 0 means no active user.
 */
public class UserHelper {

    /**
     * Default shared preferences key of the active user's id (an int).
     */
    private static final String PREFS_ACTIVE_USER = "prefs_active_user";

    /**
     * Product var that, when true, keeps the upgrade screen from popping up on app start.
     */
    private static final String PRODUCT_VAR_DISABLE_UPGRADE_SCREEN_POPUP = "disable_upgrade_screen_popup";

    /**
     * Whether the active user can still buy something above what they own.
     */
    public static class UpgradeStatus {

        public enum Status {
            /** A purchase order above the one the user owns can be bought. */
            UPGRADE_AVAILABLE,
            /** The user owns a paid purchase order and nothing above it is offered. */
            NO_UPGRADE_AVAILABLE,
            /** The app sells nothing the user could buy. */
            NOT_UPGRADEABLE_APP
        }

        /**
         * Starts as NOT_UPGRADEABLE_APP, which is what an early return from getUpgradeStatus
         * reports.
         */
        @NonNull
        public Status status = Status.NOT_UPGRADEABLE_APP;

        /**
         * The paid purchase order the user bought first (earliest purchased_at), expired ones
         * included, with its receipt; null when the user never bought one.
         */
        @Nullable
        public PurchaseOrderAsset firstPurchaseOrder;

        @Override
        public String toString() {
            return "UpgradeStatus{status=" + status + ", firstPurchaseOrder=" + firstPurchaseOrder + "}";
        }
    }

    /**
     * @return the id of the signed-in user, or 0 when nobody is signed in.
     */
    public static int getActiveUser(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFS_ACTIVE_USER, 0);
    }

    /**
     * Makes the given user the active one. It is written synchronously, because the provider and
     * the syncs read it right after sign-in.
     */
    @SuppressLint("ApplySharedPref")
    public static void setActiveUser(@NonNull Context context, int userId) {
        Debug.v("userId: %d", userId);
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(PREFS_ACTIVE_USER, userId)
                .commit();
    }

    /**
     * Works out whether an upgrade is available to the active user, from the purchase orders of
     * the app's purchase order type that the user owns and their receipts. A receipt of a paid
     * purchase order that has expired does not count as owned; a free purchase order counts as
     * long as it has a receipt.
     *
     * The highest counted order (by sort order), or the free order when none counts, is the base:
     * when a purchase order above it is offered on mobile an upgrade is available.
     */
    @NonNull
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context) {
        UpgradeStatus upgradeStatus = new UpgradeStatus();

        String purchaseOrderTypeName = App.getInstance(context).getPurchaseOrderTypeName();
        Debug.v("purchaseOrderTypeName: %s", purchaseOrderTypeName);
        if (TextUtils.isEmpty(purchaseOrderTypeName)) {
            // Without a purchase order type the app sells nothing.
            return upgradeStatus;
        }

        ContentResolver contentResolver = context.getContentResolver();
        // In milliseconds, to match the comparison in isPurchaseReceiptActive.
        long now = System.currentTimeMillis();

        // Expired receipts are loaded too, so the first purchase is found even when it lapsed.
        PurchaseOrderAsset highestOwned = null;
        ArrayList<PurchaseOrderAsset> ownedPurchaseOrders = AssetHelper.loadPurchaseOrdersOwned(
                contentResolver, purchaseOrderTypeName, true, true, false, false, false);
        for (PurchaseOrderAsset purchaseOrderAsset : ownedPurchaseOrders) {
            PurchaseReceiptAsset purchaseReceiptAsset = purchaseOrderAsset.getPurchaseReceipt();
            if (!purchaseOrderAsset.isFree()) {
                // Every paid order with a receipt, expired or not, competes for
                // firstPurchaseOrder. Only a strictly earlier purchased_at replaces the current
                // one, so on a tie the order met first stays. firstPurchaseOrder is only ever set
                // with a receipt, so reading its receipt here does not meet null.
                if (purchaseReceiptAsset != null
                        && (upgradeStatus.firstPurchaseOrder == null
                        || purchaseReceiptAsset.getPurchasedAt() < upgradeStatus.firstPurchaseOrder.getPurchaseReceipt().getPurchasedAt())) {
                    upgradeStatus.firstPurchaseOrder = purchaseOrderAsset;
                }
                // An expired paid receipt does not count.
                if (purchaseReceiptAsset == null || !isPurchaseReceiptActive(purchaseReceiptAsset, now)) {
                    continue;
                }
            }
            // The list is in ascending sort order, so the last counted order is the highest.
            highestOwned = purchaseOrderAsset;
        }
        Debug.v("highestOwned: %s", highestOwned);

        // Example: a user whose only paid order has expired but who owns the free order gets the
        // free order as highestOwned. A user who owns neither has no highestOwned, so the free
        // order is loaded as the base.
        PurchaseOrderAsset basePurchaseOrder = highestOwned != null
                ? highestOwned
                : AssetHelper.loadPurchaseOrderFree(contentResolver);

        if (basePurchaseOrder == null) {
            // No free order to start from: an upgrade is available when any paid order exists.
            upgradeStatus.status = UpgradeStatus.Status.NOT_UPGRADEABLE_APP;
            for (PurchaseOrderAsset purchaseOrderAsset : AssetHelper.loadAllPurchaseOrders(contentResolver, purchaseOrderTypeName)) {
                if (!purchaseOrderAsset.isFree()) {
                    upgradeStatus.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
                    break;
                }
            }
        } else if (!AssetHelper.loadPurchaseOrdersAvailable(contentResolver, null, purchaseOrderTypeName,
                basePurchaseOrder, false, false).isEmpty()) {
            upgradeStatus.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
        } else if (highestOwned != null && !highestOwned.isFree()) {
            upgradeStatus.status = UpgradeStatus.Status.NO_UPGRADE_AVAILABLE;
        } else {
            // A free user with nothing offered above the free order.
            upgradeStatus.status = UpgradeStatus.Status.NOT_UPGRADEABLE_APP;
        }

        Debug.v("upgradeStatus: %s", upgradeStatus);
        return upgradeStatus;
    }

    /**
     * The names of the paid purchase orders the user owns (unexpired), comma separated, or an empty
     * string.
     */
    @NonNull
    public static String getOwnedPackagesString(@NonNull Context context, @NonNull UserAsset userAsset) {
        // The loader's flags decide which receipts count here. Free and unnamed orders are left
        // out, and an empty list joins to an empty string.
        ArrayList<String> names = new ArrayList<>();
        for (PurchaseOrderAsset purchaseOrderAsset : AssetHelper.loadPurchaseOrdersOwned(
                context.getContentResolver(), userAsset, null, false, false, false, false, false)) {
            if (!purchaseOrderAsset.isFree() && !TextUtils.isEmpty(purchaseOrderAsset.getName())) {
                names.add(purchaseOrderAsset.getName());
            }
        }
        return TextUtils.join(", ", names);
    }

    /**
     * Whether the receipt is in force at the given time: it never expires (expires_at 0) or it
     * expires after that time.
     *
     * @param time milliseconds since the epoch.
     */
    public static boolean isPurchaseReceiptActive(@NonNull PurchaseReceiptAsset purchaseReceiptAsset, long time) {
        long expiresAt = purchaseReceiptAsset.getExpiresAt();
        // Example: expires_at 0 is active at any time. An expires_at equal to the given time is
        // already expired, because the test is strictly greater.
        return expiresAt == 0 || expiresAt > time;
    }

    /**
     * Whether the active user holds an unexpired paid subscription.
     */
    public static boolean isSubscriptionUser(@NonNull Context context) {
        return SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(context) != null;
    }

    /**
     * Whether the product var turns off the upgrade screen that pops up on app start.
     */
    public static boolean isUpgradeScreenPopupDisabled(@NonNull Context context) {
        // When the product var is unset, false is used, so the popup stays on.
        return AssetHelper.loadProductVar(context, PRODUCT_VAR_DISABLE_UPGRADE_SCREEN_POPUP, false);
    }
}
