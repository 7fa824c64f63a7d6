/*
 * Shared base of the order-to-asset links: it adds the order id to BaseAsset and carries it
 * through a Parcel after the base fields.
 */
package com.qualadex.android.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;

/**
 * A link between a purchase order and one asset it sells, as delivered by the purchasables
 * endpoint: id is the sold asset's id and purchase_order_id the order's. Each subclass stores the
 * pair in its own purchase_orders_&lt;asset&gt; table.
 */
public abstract class Purchasable extends BaseAsset {

    /**
     * Filled from JSON; protected so subclasses can read it when storing the pair.
     */
    @Expose
    protected int purchase_order_id;

    public Purchasable() {
    }

    /**
     * Reads purchase_order_id after the base fields, as writeToParcel writes it.
     */
    protected Purchasable(Parcel in) {
        super(in);
        purchase_order_id = in.readInt();
    }

    /**
     * Writes the order id after the base fields, the order the Parcel constructor reads them in.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(purchase_order_id);
    }
}
