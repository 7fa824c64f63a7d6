/*
 * Shows the catalog pages of one dashboard widget in a RecyclerView. Each page is a card with an
 * optional section label, a title, an HTML short description and a remotely loaded icon. The
 * widget asset is fixed at construction, while the page list arrives later through updateData,
 * which redraws all rows. On each bind the adapter hands the holder the context, the widget and
 * the page at that position. The holder fills its views and sets up a card click that opens the
 * page through FragmentFactory, with the widget recorded as the analytics source.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetCatalogAdapter extends RecyclerView.Adapter<WidgetCatalogAdapter.CatalogWidgetItemHolder> {

    private final Context mContext;
    private final DashboardWidgetAsset mDashboardWidgetAsset;
    private final LayoutInflater mLayoutInflater;
    /**
     * Null until updateData is first called; getItemCount reports 0 in that case.
     */
    private ArrayList<CatalogPageAsset> mCatalogPageAssets;

    public WidgetCatalogAdapter(@NonNull Context context, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        super();
        Debug.v();
        mContext = context;
        mDashboardWidgetAsset = dashboardWidgetAsset;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mCatalogPageAssets == null ? 0 : mCatalogPageAssets.size();
    }

    /**
     * Data updated, notify our recycler view to refresh everything.
     *
     * @param catalogPageAssets the page assets list
     */
    public void updateData(@NonNull ArrayList<CatalogPageAsset> catalogPageAssets) {
        Debug.v();
        mCatalogPageAssets = catalogPageAssets;
        notifyDataSetChanged();
    }

    /**
     * The contract the holder implements, so the adapter can pass everything a row needs at bind
     * time.
     */
    public interface DataBinder {
        void bind(@NonNull Context context, @NonNull DashboardWidgetAsset dashboardWidgetAsset, @NonNull CatalogPageAsset catalogPageAsset);
    }

    @Override
    public void onBindViewHolder(@NonNull CatalogWidgetItemHolder holder, int position) {
        Debug.v();
        holder.bind(mContext, mDashboardWidgetAsset, mCatalogPageAssets.get(position));
    }

    @NonNull
    @Override
    public CatalogWidgetItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Debug.v();
        return new CatalogWidgetItemHolder(mLayoutInflater.inflate(R.layout.item_catalog_widget, parent, false));
    }

    /**
     * Static, so it holds no reference to the adapter; all row data arrives through bind.
     */
    public static class CatalogWidgetItemHolder extends RecyclerView.ViewHolder implements DataBinder {
        @NonNull CardView card;
        @NonNull TextView label;
        @NonNull ImageView icon;
        @NonNull TextView title;
        @NonNull TextView description;

        public CatalogWidgetItemHolder(@NonNull View itemView) {
            super(itemView);
            Debug.v();

            // find views
            card = itemView.findViewById(R.id.card_view);
            label = itemView.findViewById(R.id.label);
            // Hidden until bind finds a non-empty section title.
            label.setVisibility(View.GONE);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
        }

        @Override
        public void bind(@NonNull Context context, @NonNull DashboardWidgetAsset dashboardWidgetAsset, @NonNull CatalogPageAsset catalogPageAsset) {
            Debug.v();

            // Both branches set visibility because a recycled holder may still show the label of
            // the page it held before.
            if (!TextUtils.isEmpty(catalogPageAsset.getSectionTitle())) {
                label.setText(catalogPageAsset.getSectionTitle());
                label.setVisibility(View.VISIBLE);
            } else {
                label.setVisibility(View.GONE);
            }
            title.setText(catalogPageAsset.getTitle());
            // A null short description becomes an empty string before Html.fromHtml parses it in
            // legacy mode.
            description.setText(Html.fromHtml(catalogPageAsset.getShortDescription() == null ? "" : catalogPageAsset.getShortDescription(),
                    Html.FROM_HTML_MODE_LEGACY));

            // Cancels any pending Glide load for this recycled view and clears its image first.
            // This way a page without an icon URL shows no icon, and an earlier request cannot
            // fill the new row.
            Glide.with(context).clear(icon);
            icon.setImageDrawable(null);
            if (!TextUtils.isEmpty(catalogPageAsset.getIconUrl())) {
                Glide.with(context).load(catalogPageAsset.getIconUrl()).into(icon);
            }

            // The click builds a NavigationItemAsset for the catalog_page destination with this
            // page's id. It stores the widget's id, name and type as a serializable map under a
            // fixed extra key, then opens the screen; the context must be an Activity for the
            // cast.
            card.setOnClickListener(view -> {
                Debug.v();
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("catalog_page");
                navigationItemAsset.setResourceId(catalogPageAsset.getId());
                HashMap<String, String> properties = new HashMap<>();
                properties.put(context.getString(R.string.property_source_id), String.valueOf(dashboardWidgetAsset.getId()));
                properties.put(context.getString(R.string.property_source_name), dashboardWidgetAsset.getName());
                properties.put(context.getString(R.string.property_source_type), dashboardWidgetAsset.getType());
                navigationItemAsset.getExtraBundle().putSerializable("bundle_extra_analytics_source_catalog_home_screen", properties);
                FragmentFactory.setFragment((Activity) context, navigationItemAsset);
            });
        }
    }
}
