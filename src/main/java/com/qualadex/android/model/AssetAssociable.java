/*
 * Declares what a model must give to appear as the B side of an asset association: its own asset
 * id, plus the order, button text, A side context and display type taken from the linking row.
 * Only the order and the button text can be set.
 */
package com.qualadex.android.model;

/**
 * A model that can be shown as the B side of an asset association (a button, a tray item or an
 * embedded block next to another asset). The association fields come from the asset_associations
 * row that linked it.
 */
public interface AssetAssociable {

    /**
     * The id of the associated asset itself.
     */
    int getAssetId();

    int getAssetAssociationOrder();

    void setAssetAssociationOrder(int order);

    String getAssetAssociationButtonText();

    void setAssetAssociationButtonText(String buttonText);

    /**
     * The context on the A side, e.g. "question" or "rationale".
     */
    String getAssetAssociationAssetAContext();

    /**
     * How the association is shown, e.g. "embed_before" or "new_content"; null when not set.
     */
    String getAssetAssociationDisplayType();
}
