/*
 * Represents the link between a purchase order and a category, stored as a row of
 * purchase_order_id and category_id. Both values come from inherited fields. getContentValues
 * gives the row to insert. createDeleteDatabaseOperations gives a one-element batch that deletes
 * the row by both ids, so the selection columns and the inserted columns have to stay the same.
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

@Api(path = "purchasables", params = "purchasable=category", deltas = false)
public class PurchasableCategory extends Purchasable {

    public static final Creator<PurchasableCategory> CREATOR = new Creator<PurchasableCategory>() {
        @Override
        public PurchasableCategory createFromParcel(Parcel source) {
            return new PurchasableCategory(source);
        }

        @Override
        public PurchasableCategory[] newArray(int size) {
            return new PurchasableCategory[size];
        }
    };

    public PurchasableCategory() {
    }

    /**
     * No extra state is written. Parceling round-trips only what Purchasable writes and its Parcel
     * constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private PurchasableCategory(final Parcel source) {
        super(source);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrdersCategories.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> cpo = new ArrayList<>();

        // Both placeholders are filled with String.valueOf of the ids, in the selection's order.
        // The URI is first passed through setUriAsCalledFromSyncAdapter.
        ContentProviderOperation operation = ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("purchase_order_id=? AND category_id=?",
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
        // Matches the two columns in the delete selection above.
        contentValues.put("purchase_order_id", purchase_order_id);
        contentValues.put("category_id", id);
        return contentValues;
    }
}
