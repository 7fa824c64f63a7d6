/*
 * Represents the link between a purchase order and an attachment, stored as a row of
 * purchase_order_id and attachment_id. The values come from the inherited purchase_order_id and id
 * fields. getContentValues builds that row for insertion. createDeleteDatabaseOperations returns a
 * single-operation list that deletes the row matching both ids, so both methods rely on the same
 * column names and the same pair of fields.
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

@Api(path = "purchasables", params = "purchasable=attachment", deltas = false)
public class PurchasableAttachment extends Purchasable {

    public static final Creator<PurchasableAttachment> CREATOR = new Creator<PurchasableAttachment>() {
        @Override
        public PurchasableAttachment createFromParcel(Parcel source) {
            return new PurchasableAttachment(source);
        }

        @Override
        public PurchasableAttachment[] newArray(int size) {
            return new PurchasableAttachment[size];
        }
    };

    public PurchasableAttachment() {
    }

    /**
     * Writes only what Purchasable writes, which matches the private Parcel constructor delegating
     * wholly to super.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private PurchasableAttachment(final Parcel source) {
        super(source);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrdersAttachments.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> cpo = new ArrayList<>();

        // setUriAsCalledFromSyncAdapter wraps the table URI. The selection arguments follow the
        // placeholder order: purchase order id first, then attachment id.
        ContentProviderOperation operation = ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("purchase_order_id=? AND attachment_id=?",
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
        // The same column pair used by the delete selection. A rename must change both places.
        contentValues.put("purchase_order_id", purchase_order_id);
        contentValues.put("attachment_id", id);
        return contentValues;
    }
}
