/*
 * Adds the four values of the association row that links a topic or attachment as the B side to
 * the shared description fields. They are filled from the aliased association columns when a query
 * projects them, and stay at their defaults otherwise. The Cursor constructor lets the superclass
 * read the prefixed shared columns first, then looks up the association aliases without any
 * prefix. Parcel reading and writing follow the same superclass-first order, so the two must
 * change together. equals and hashCode fold in the superclass result, so two otherwise equal
 * assets linked with a different button text or order compare unequal.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.os.Parcel;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * Base of the description assets that can also be the B side of an asset association: topics and
 * attachments. As such they carry the association's button text, order, A side context and
 * display type, read from the aliases of {@link #ASSET_ASSOCIATION_COLUMNS}.
 */
public abstract class BaseAssociableAsset extends BaseDescriptionAsset implements AssetAssociable {

    /**
     * The columns of the association that links the asset, for the projections of the asset
     * association URIs. The aliases are the names the Cursor constructor reads.
     */
    static final String[] ASSET_ASSOCIATION_COLUMNS = new String[]{
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context",
            "asset_associations.display_type AS asset_association_display_type",
    };

    /**
     * These stay null, and the order stays 0, when the cursor did not project the association
     * columns, as in a query for the plain asset.
     */
    private String asset_association_button_text;
    private int asset_association_order;
    private String asset_association_asset_a_context;
    private String asset_association_display_type;

    public BaseAssociableAsset() {
    }

    /**
     * Reads the shared columns as {@link BaseDescriptionAsset#BaseDescriptionAsset(Cursor, String)}
     * does and the association columns, which carry no prefix.
     */
    protected BaseAssociableAsset(Cursor cursor, @NonNull String prefix) {
        super(cursor, prefix);

        int index;

        // Asset association extra columns.
        index = cursor.getColumnIndex("asset_association_button_text");
        // getColumnIndex gives -1 for an absent alias, so each of the four columns is optional and
        // is read independently of the others.
        if (index != -1) asset_association_button_text = cursor.getString(index);

        index = cursor.getColumnIndex("asset_association_order");
        // When the alias is missing the default 0 remains, so an unassociated asset reports order
        // 0.
        if (index != -1) asset_association_order = cursor.getInt(index);

        index = cursor.getColumnIndex("asset_association_asset_a_context");
        if (index != -1) asset_association_asset_a_context = cursor.getString(index);

        index = cursor.getColumnIndex("asset_association_display_type");
        if (index != -1) asset_association_display_type = cursor.getString(index);
    }

    /**
     * Reads the association fields in the order writeToParcel writes them, after the shared
     * fields.
     */
    protected BaseAssociableAsset(Parcel in) {
        super(in);
        // Must mirror writeToParcel exactly (string, int, string, string); a mismatch shifts every
        // later read, subclass fields included.
        asset_association_button_text = in.readString();
        asset_association_order = in.readInt();
        asset_association_asset_a_context = in.readString();
        asset_association_display_type = in.readString();
    }

    // region AssetAssociable

    @Override
    public int getAssetId() {
        // The id reported for the association is the asset's own id from getId.
        return getId();
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    @Override
    public void setAssetAssociationOrder(int order) {
        // Only the order and the button text have setters; the A side context and the display type
        // come only from the cursor or the parcel.
        this.asset_association_order = order;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public void setAssetAssociationButtonText(String buttonText) {
        this.asset_association_button_text = buttonText;
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    @Override
    public String getAssetAssociationDisplayType() {
        return asset_association_display_type;
    }

    // endregion

    /**
     * Writes the shared fields and the association fields; subclasses call this first and then
     * write their own fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields must be written first, because the Parcel constructor reads them
        // before these four.
        super.writeToParcel(dest, flags);
        dest.writeString(asset_association_button_text);
        dest.writeInt(asset_association_order);
        dest.writeString(asset_association_asset_a_context);
        dest.writeString(asset_association_display_type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check keeps a topic and an attachment with identical fields from comparing
        // equal.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        BaseAssociableAsset that = (BaseAssociableAsset) o;
        return asset_association_order == that.asset_association_order &&
                Objects.equals(asset_association_button_text, that.asset_association_button_text) &&
                Objects.equals(asset_association_asset_a_context, that.asset_association_asset_a_context) &&
                Objects.equals(asset_association_display_type, that.asset_association_display_type);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects always get equal hashes.
        return Objects.hash(super.hashCode(), asset_association_button_text,
                asset_association_order, asset_association_asset_a_context,
                asset_association_display_type);
    }
}
