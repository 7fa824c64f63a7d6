/*
 * The adapter binds straight from the deck's card list, read once in the constructor. It holds the
 * navigation item, the deck and the widget only to build the analytics properties of a tap. Each
 * bind derives the label, icon, count and lock from the card's asset, and a null asset gives an
 * unlocked card with no label or icon. A tap opens the card through Utils.openCardAsset and then
 * sends the viewed-widget event with properties naming the dashboard, widget, deck and asset.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cards of one deck in a deck dashboard widget. Each card shows its title, its asset's label
 * and icon, how many items it holds and a lock when its asset is sold by purchase orders and not
 * owned; a tap opens the card's asset.
 */
public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final NavigationItemAsset mNavigationItemAsset;
    private final DeckAsset mDeckAsset;
    private final DashboardWidgetAsset mDashboardWidgetAsset;
    private final ArrayList<CardAsset> mCardAssets;

    public CardsAdapter(@NonNull Context context,
                        @NonNull NavigationItemAsset navigationItemAsset,
                        @NonNull DeckAsset deckAsset,
                        @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;
        mDeckAsset = deckAsset;
        mDashboardWidgetAsset = dashboardWidgetAsset;
        // A null card list from the deck gives an adapter with no items.
        mCardAssets = deckAsset.getCards() != null ? deckAsset.getCards() : new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return mCardAssets.size();
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardHolder(mLayoutInflater.inflate(R.layout.item_widget_deck_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        holder.bind();
    }

    public class CardHolder extends RecyclerView.ViewHolder {

        private final TextView mTitleView;
        private final TextView mLabelView;
        private final TextView mCountView;
        private final ImageView mIconView;
        private final View mLockView;

        CardHolder(@NonNull View itemView) {
            super(itemView);
            mTitleView = itemView.findViewById(R.id.card_title);
            mLabelView = itemView.findViewById(R.id.card_label);
            mCountView = itemView.findViewById(R.id.card_value);
            mIconView = itemView.findViewById(R.id.card_image);
            mLockView = itemView.findViewById(R.id.lock_icon);
        }

        void bind() {
            // The card is looked up by the holder's binding position, so bind must run while the
            // holder is bound to this adapter.
            final CardAsset cardAsset = mCardAssets.get(getBindingAdapterPosition());
            final BaseAsset asset = cardAsset.getAsset();

            mTitleView.setText(cardAsset.getTitle());

            String label = asset != null ? asset.getCardLabel() : null;
            mLabelView.setText(label);
            // Hidden when the label is empty or null, so a card whose asset is null shows no label
            // row.
            mLabelView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);

            // 0 means no icon: setImageResource(0) leaves the view without an image, and the view
            // is then hidden.
            int icon = asset != null ? asset.getIcon() : 0;
            mIconView.setImageResource(icon);
            mIconView.setVisibility(icon != 0 ? View.VISIBLE : View.GONE);

            int totalItems = cardAsset.getTotalItems();
            // A count of 0 or less hides the line. Otherwise the string gets the count and the
            // singular or plural name, so 1 gives the singular and 12 the plural.
            if (totalItems > 0) {
                mCountView.setText(mContext.getString(R.string.category_status, totalItems,
                        totalItems == 1 ? cardAsset.getDisplayNameSingular() : cardAsset.getDisplayNamePlural()));
                mCountView.setVisibility(View.VISIBLE);
            } else {
                mCountView.setVisibility(View.GONE);
            }

            // No purchase order sells a deck or a category type, so those never lock.
            boolean locked = asset != null && !(asset instanceof DeckAsset || asset instanceof CategoryTypeAsset)
                    && !(asset.isPurchaseOrderFree(mContext) || asset.isPurchaseOrderPremiumPurchased());
            // A null asset never locks, and neither does one that is free under purchase orders or
            // bought as premium.
            mLockView.setVisibility(locked ? View.VISIBLE : View.GONE);

            // The title also serves as the accessibility label of the whole card.
            itemView.setContentDescription(cardAsset.getTitle());
            // cardAsset is captured at bind time, so the tap opens the card this holder showed
            // when it was last bound.
            itemView.setOnClickListener(view -> {
                Debug.v("cardAsset: %s", cardAsset);
                Utils.openCardAsset(mContext, cardAsset);

                HashMap<String, String> properties = new HashMap<>();
                // Every value is a String, so ids pass through String.valueOf; the keys are read
                // from string resources on each tap.
                properties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getResourceId()));
                properties.put(mContext.getString(R.string.property_dashboard_title), mNavigationItemAsset.getName());
                properties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
                properties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
                properties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
                properties.put(mContext.getString(R.string.property_deck_id), String.valueOf(mDeckAsset.getId()));
                properties.put(mContext.getString(R.string.property_deck_title), mDeckAsset.getTitle());
                properties.put(mContext.getString(R.string.property_deck_type), mDeckAsset.getDeckType());
                properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(cardAsset.getAssetId()));
                properties.put(mContext.getString(R.string.property_asset_type), cardAsset.getAssetType());
                properties.put(mContext.getString(R.string.property_asset_title), cardAsset.getTitle());

                // Sent on every tap, including taps on locked cards.
                Analytics.trackEvent(mContext, mContext.getString(R.string.event_viewed_widget), properties);
            });
        }
    }
}
