/*
 * Represents the link between a purchase order and an app dashboard. It is stored as one row of
 * purchase_order_id and app_dashboard_id, with both values taken from the inherited
 * purchase_order_id and id fields. getContentValues builds the row to insert.
 * createDeleteDatabaseOperations builds a one-item batch that removes the same row by both ids, so
 * both methods must keep using the same column names.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "purchasables", params = "purchasable=app_dashboard", deltas = false)
public class PurchasableAppDashboard extends Purchasable {

    public static final Creator<PurchasableAppDashboard> CREATOR = new Creator<PurchasableAppDashboard>() {
        @Override
        public PurchasableAppDashboard createFromParcel(Parcel source) {
            return new PurchasableAppDashboard(source);
        }

        @Override
        public PurchasableAppDashboard[] newArray(int size) {
            return new PurchasableAppDashboard[size];
        }
    };

    public PurchasableAppDashboard() {
    }

    /**
     * Adds no fields of its own, so the Purchasable constructor used at unparcel time reads back
     * exactly what the superclass writes here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private PurchasableAppDashboard(final Parcel source) {
        super(source);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrdersAppDashboards.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> cpo = new ArrayList<>();

        // The URI goes through setUriAsCalledFromSyncAdapter before the delete. Both ids are
        // turned into strings for the two placeholders, in the same order as the selection.
        ContentProviderOperation operation = ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("purchase_order_id=? AND app_dashboard_id=?",
                        new String[]{
                                String.valueOf(purchase_order_id),
                                String.valueOf(id)
                        }
                )
                .build();
        cpo.add(operation);

        return cpo;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        // These two keys make up the whole row, and the delete selection matches on them.
        contentValues.put("purchase_order_id", purchase_order_id);
        contentValues.put("app_dashboard_id", id);
        return contentValues;
    }
}
