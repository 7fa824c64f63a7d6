/*
 * Database and API model for an app dashboard and its list of linked dashboard widgets. Rows are
 * read back through the Cursor constructor, using columns from getProjection, whose two computed
 * columns report whether the active user holds a currently valid free or premium purchase receipt
 * for the dashboard. For writing, getContentValues maps the fields to columns, and the
 * create-operations methods build content-provider batches through the sync-adapter URI, inserting
 * the dashboard row and then one join row per widget link. The nested class holds one
 * dashboard-to-widget link with Gson-exposed fields.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@SuppressWarnings({"unused", "WeakerAccess"})
@Api(path = "app_dashboards", deltas = false)
public class AppDashboardAsset extends BaseAsset {

    // Each exposed scalar field is written to a column of the same name; the widget list instead
    // goes to its own join table.
    @Expose
    private boolean hidden_show_on_purchase;

    @Expose
    private String name;
    @Expose
    private String platform;
    @Expose
    private String user_classification;
    @Expose
    private ArrayList<AppDashboardDashboardWidget> app_dashboards_dashboard_widgets;

    public static final String KEY_DASHBOARD_NAME = "key_dashboard_name";

    public static final Parcelable.Creator<AppDashboardAsset> CREATOR = new Parcelable.Creator<AppDashboardAsset>() {
        public AppDashboardAsset createFromParcel(Parcel in) {
            return new AppDashboardAsset(in);
        }

        public AppDashboardAsset[] newArray(int size) {
            return new AppDashboardAsset[size];
        }
    };

    // Builds one projection column: an EXISTS subquery yielding 1 or 0, aliased
    // purchase_order_free when isFree is true and purchase_order_premium_purchased otherwise. It
    // matches receipts of the given user whose purchase order is linked to the outer
    // app_dashboards row through purchase_orders_app_dashboards and whose is_free flag equals
    // isFree.
    private static String getPurchasableInfoQuery(@NonNull String nowTimeMillis, @NonNull String userId, boolean isFree) {
        // Validity window example: with now at 1000, a receipt with starts_at 500 and expires_at 0
        // counts, since 0 means no expiry, while expires_at 900 or starts_at 1200 does not. Both
        // arguments are concatenated into the SQL text, so they must already be plain numbers.
        return "(SELECT EXISTS (SELECT 1 FROM" +
                " purchase_receipts" +
                " LEFT OUTER JOIN purchase_orders" +
                " ON purchase_receipts.purchase_order_id=purchase_orders.id" +
                " LEFT OUTER JOIN purchase_orders_app_dashboards" +
                " ON purchase_receipts.purchase_order_id=purchase_orders_app_dashboards.purchase_order_id" +
                " WHERE (purchase_orders_app_dashboards.app_dashboard_id=app_dashboards.id)" +
                " AND (" +
                "purchase_receipts" + "." + "starts_at" + "<=" + nowTimeMillis + " AND" +
                " ("+ "purchase_receipts" + "." + "expires_at" + "=0 OR " + "purchase_receipts" + "." + "expires_at" + ">" + nowTimeMillis + ")"+
                ")" +
                " AND (" + "purchase_receipts" + "." + "user_id" + "=" + userId + ")" +
                " AND (" + "purchase_orders" + "." + "is_free" + "=" + (isFree ? "1" : "0") + ")" +
                ")) " + (isFree ? "purchase_order_free" : "purchase_order_premium_purchased");
    }

    // Columns are qualified by table name, and the current time is read once so both computed
    // columns test the same instant.
    public static String[] getProjection(@NonNull Context context) {
        String userId = String.valueOf(UserHelper.getActiveUser(context));
        String nowTimeMillis = String.valueOf(System.currentTimeMillis());
        return new String[] {
                "app_dashboards" + "." + "id",
                "app_dashboards" + "." + "name",
                "app_dashboards" + "." + "platform",
                "app_dashboards" + "." + "user_classification",
                "app_dashboards" + "." + "hidden_show_on_purchase",
                getPurchasableInfoQuery(nowTimeMillis, userId, true),
                getPurchasableInfoQuery(nowTimeMillis, userId, false),
        };
    }

    public AppDashboardAsset() {
        super();
    }

    // Reads only the columns that are present: getColumnIndex returns -1 for a missing column,
    // which leaves the field at its default, so cursors from narrower projections still work. The
    // two computed purchase columns are not read here.
    public AppDashboardAsset(Cursor cursor) {
        super(cursor);

        // Update all fields by retrieving Cursor data
        int columnIndex;

        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("platform");
        if (columnIndex != -1) {
            platform = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("user_classification");
        if (columnIndex != -1) {
            user_classification = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("hidden_show_on_purchase");
        if (columnIndex != -1) {
            // The flag is stored as an integer, and only 1 counts as true.
            hidden_show_on_purchase = cursor.getInt(columnIndex) == 1;
        }
    }

    private AppDashboardAsset(Parcel in) {
        super(in);
    }

    public boolean getHiddenShowOnPurchase() {
        return hidden_show_on_purchase;
    }

    public String getName() {
        return name;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUserClassification() {
        return user_classification;
    }

    public void setAppDashboardDashboardWidgets(@NonNull ArrayList<AppDashboardDashboardWidget> appDashboardDashboardWidgets) {
        app_dashboards_dashboard_widgets = appDashboardDashboardWidgets;
    }

    public ArrayList<AppDashboardDashboardWidget> getAppDashboardsDashboardWidgets() {
        return app_dashboards_dashboard_widgets;
    }

    public void setHiddenShowOnPurchase(boolean hiddenShowOnPurchase) {
        hidden_show_on_purchase = hiddenShowOnPurchase;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUserClassification(String userClassification) {
        this.user_classification = userClassification;
    }

    // Writes only the base part, matching the Parcel constructor, which reads only through super.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AppDashboards.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds this class's columns on top of the base values; the widget links are written by
        // createInsertDatabaseOperations instead.
        ContentValues values = super.getContentValues();

        values.put("name", name);
        values.put("platform", platform);
        values.put("user_classification", user_classification);
        values.put("hidden_show_on_purchase", hidden_show_on_purchase);

        return values;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operationArrayList = new ArrayList<>();

        // A single delete of this dashboard's row by id, sent through the sync-adapter URI.
        operationArrayList.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id" + "=?", new String[]{String.valueOf(id)})
                .build());

        return operationArrayList;
    }

    // The dashboard insert comes first, then one insert per widget link keyed by this dashboard's
    // id; with three links of which one is deleted, the batch holds three operations. A null list
    // yields only the dashboard insert.
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operationArrayList = new ArrayList<>();

        // Insert
        operationArrayList.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        if (app_dashboards_dashboard_widgets != null) {
            for (AppDashboardDashboardWidget appDashboardDashboardWidget : app_dashboards_dashboard_widgets) {
                // Links flagged deleted are left out of the batch.
                if (!appDashboardDashboardWidget.isDeleted()) {
                    operationArrayList.add(ContentProviderOperation
                            .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI))
                            .withValues(appDashboardDashboardWidget.getContentValues(id))
                            .build());
                }
            }
        }

        return operationArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AppDashboardAsset that = (AppDashboardAsset) o;
        // The widget list takes part too; its entries compare with Object.equals, because the
        // nested class does not override it, so two lists match only when they hold the same link
        // objects.
        return hidden_show_on_purchase == that.hidden_show_on_purchase &&
                Objects.equals(name, that.name) &&
                Objects.equals(platform, that.platform) &&
                Objects.equals(user_classification, that.user_classification) &&
                Objects.equals(app_dashboards_dashboard_widgets, that.app_dashboards_dashboard_widgets);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, which keeps the two consistent.
        return Objects.hash(super.hashCode(), name, platform, user_classification, hidden_show_on_purchase, app_dashboards_dashboard_widgets);
    }

    /*
     * Classes
     */
    public static class AppDashboardDashboardWidget {
        @Expose
        private boolean deleted;
        /**
         * Read from the JSON key order and written to the sort_order column.
         */
        @Expose
        private int order;
        @Expose
        private int dashboard_widget_id;
        @Expose
        private boolean hidden;

        public boolean isDeleted() {
            return deleted;
        }

        public int getSortOrder() {
            return order;
        }

        public int getDashboardWidgetId() {
            return dashboard_widget_id;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        public void setSortOrder(int order) {
            this.order = order;
        }

        public void setDashboardWidgetId(int dashboardWidgetId) {
            this.dashboard_widget_id = dashboardWidgetId;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        /**
         * Builds one join row linking this widget to the given dashboard id; the deleted flag is
         * not written, and createInsertDatabaseOperations skips deleted links before calling this.
         */
        public ContentValues getContentValues(int appDashboardId) {
            ContentValues values = new ContentValues();

            values.put("app_dashboard_id", appDashboardId);
            values.put("dashboard_widget_id", dashboard_widget_id);
            values.put("sort_order", order);
            values.put("hidden", hidden);

            return values;
        }
    }
}
