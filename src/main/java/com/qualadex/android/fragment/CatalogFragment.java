/*
 * Shows the add-on catalog as a flat list of pages with section headings. loadCatalogPages gathers
 * the recommended pages, stamping each with the recommended heading, followed by the pages of
 * every section. onResume reloads that list each time and hands it to CatalogAdapter. The adapter
 * turns the flat list into rows, inserting a heading row wherever the section title changes. A tap
 * on a page calls openCatalogPage, which builds a new navigation item and passes it to
 * FragmentFactory.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CatalogAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The add-on catalog ("catalog"): the pages recommended for the user's classification, then the
 * pages of each catalog section, under the section's title. A tap opens the page
 * ("catalog_page"), passing on the analytics source the catalog was opened with
 * ("bundle_extra_analytics_source_catalog_home_screen").
 */
public class CatalogFragment extends ContentListFragment {

    /**
     * Read from this screen's navigation item and copied into each page's item, so the page sees
     * the same source as the catalog.
     */
    private static final String EXTRA_ANALYTICS_SOURCE = "bundle_extra_analytics_source_catalog_home_screen";

    /**
     * One adapter for the fragment's lifetime; each resume refills it through
     * setCatalogPageAssets.
     */
    private final CatalogAdapter mAdapter = new CatalogAdapter();

    public static CatalogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        CatalogFragment fragment = new CatalogFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The pages in the order shown, each with the title of the section it is listed under; empty
     * without a user or a catalog.
     */
    @NonNull
    private ArrayList<CatalogPageAsset> loadCatalogPages() {
        final ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();
        // The user is loaded from the active user id and may be null. That case yields an empty
        // list.
        final UserAsset userAsset = AssetHelper.loadUser(activityContext, UserHelper.getActiveUser(activityContext));
        // The catalog comes from the purchase data held by the PurchaseOrderHelper instance and
        // may also be null.
        final CatalogAsset catalogAsset = PurchaseOrderHelper.getInstance(activityContext).getPurchaseData().catalogAsset;
        Debug.v("catalogAsset: %s", catalogAsset);
        // If either is missing, the list stays empty and onResume shows the empty-catalog text.
        if (userAsset != null && catalogAsset != null) {
            // The recommended pages come first, for this catalog and this user.
            for (CatalogPageAsset catalogPageAsset : AssetHelper.loadCatalogPageRecommendedAssets(activityContext, catalogAsset.getId(), userAsset.getId())) {
                // Only the recommended pages get their title set here. Section pages are added as
                // loaded and keep whatever section title they carry.
                catalogPageAsset.setSectionTitle(getString(R.string.catalog_recommended_addon));
                catalogPageAssets.add(catalogPageAsset);
            }
            // Each section's pages are appended in the order the sections are loaded. Example: 2
            // recommended pages, a section S1 with 3 pages and a section S2 with 1 page give 6
            // pages, in the order recommended, S1, S2.
            for (CatalogSectionAsset catalogSectionAsset : AssetHelper.loadCatalogSectionAssets(activityContext, catalogAsset.getId())) {
                catalogPageAssets.addAll(AssetHelper.loadCatalogPageAssets(activityContext, catalogSectionAsset.getId(), userAsset.getId()));
            }
        }
        Debug.v("catalogPages: %d", catalogPageAssets.size());
        return catalogPageAssets;
    }

    @NonNull
    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    protected int getEmptyStateText() {
        return R.string.upgrade_catalog_empty;
    }

    @Override
    protected boolean hasDividers() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar shows the navigation item's name.
        setToolbarTitle(navigationItemAsset.getName());

        // Reloaded on every resume, so pages unlocked meanwhile show their new state.
        final ArrayList<CatalogPageAsset> catalogPageAssets = loadCatalogPages();
        mAdapter.setCatalogPageAssets(catalogPageAssets);
        setEmptyStateVisible(catalogPageAssets.isEmpty());
    }

    /**
     * Opens the page, with the analytics source of the catalog.
     */
    private void openCatalogPage(@NonNull CatalogPageAsset catalogPageAsset) {
        Debug.v("catalogPageAsset: %s", catalogPageAsset);
        // A fresh navigation item for the page: destination "catalog_page", the page title as its
        // name and the page id as its resource id.
        final NavigationItemAsset pageNavigationItemAsset = new NavigationItemAsset();
        pageNavigationItemAsset.setNavigationDestination("catalog_page");
        pageNavigationItemAsset.setName(catalogPageAsset.getTitle());
        pageNavigationItemAsset.setResourceId(catalogPageAsset.getId());
        // Copied only when present, so a catalog opened without a source opens its pages without
        // one.
        final Serializable source = navigationItemAsset.getExtraBundle().getSerializable(EXTRA_ANALYTICS_SOURCE);
        if (source != null) {
            pageNavigationItemAsset.getExtraBundle().putSerializable(EXTRA_ANALYTICS_SOURCE, source);
        }
        // activityContext is cast to Activity, so the host must be an Activity.
        FragmentFactory.setFragment((Activity) activityContext, pageNavigationItemAsset);
    }

    /**
     * A page row (icon, title, short description), under a heading row where the section changes.
     */
    private class CatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Any row that is not a CatalogPageAsset gets the section type, so a heading is the
         * fallback.
         */
        private static final int VIEW_TYPE_SECTION = 0;
        private static final int VIEW_TYPE_PAGE = 1;

        /**
         * A section title (String) or a page (CatalogPageAsset) per row.
         */
        private final ArrayList<Object> mRows = new ArrayList<>();

        /**
         * Rebuilds every row. Example: titles R, R, A, B give the rows heading R, p1, p2, heading
         * A, p3, heading B, p4. A page with an empty title gets no heading but still resets the
         * tracked title, so R, null, R give heading R, p1, p2, heading R, p3.
         */
        void setCatalogPageAssets(@NonNull ArrayList<CatalogPageAsset> catalogPageAssets) {
            mRows.clear();
            String sectionTitle = null;
            for (CatalogPageAsset catalogPageAsset : catalogPageAssets) {
                if (!TextUtils.isEmpty(catalogPageAsset.getSectionTitle()) && !Objects.equals(sectionTitle, catalogPageAsset.getSectionTitle())) {
                    mRows.add(catalogPageAsset.getSectionTitle());
                }
                sectionTitle = catalogPageAsset.getSectionTitle();
                mRows.add(catalogPageAsset);
            }
            // The whole row list was rebuilt, so every position is rebound.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return mRows.get(position) instanceof CatalogPageAsset ? VIEW_TYPE_PAGE : VIEW_TYPE_SECTION;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == VIEW_TYPE_PAGE) {
                return new PageHolder(inflater.inflate(R.layout.list_item, parent, false));
            }
            return new SectionHolder(inflater.inflate(R.layout.item_section_header, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Object row = mRows.get(position);
            // The holder type follows getItemViewType for the same position, so both casts match
            // the row.
            if (holder instanceof PageHolder) {
                ((PageHolder) holder).bind((CatalogPageAsset) row);
            } else {
                ((SectionHolder) holder).mTitle.setText((String) row);
            }
        }

        class SectionHolder extends RecyclerView.ViewHolder {

            private final TextView mTitle;

            SectionHolder(@NonNull View itemView) {
                super(itemView);
                mTitle = itemView.findViewById(R.id.title);
            }
        }

        class PageHolder extends RecyclerView.ViewHolder {

            private final ImageView mIcon;
            private final TextView mTitle;
            private final TextView mDescription;

            PageHolder(@NonNull View itemView) {
                super(itemView);
                mIcon = itemView.findViewById(R.id.icon);
                mTitle = itemView.findViewById(R.id.title);
                mDescription = itemView.findViewById(R.id.description);
            }

            void bind(@NonNull CatalogPageAsset catalogPageAsset) {
                mTitle.setText(catalogPageAsset.getTitle());

                final String shortDescription = catalogPageAsset.getShortDescription();
                // The short description is legacy-mode HTML. A null description renders as an
                // empty string and its view is hidden.
                mDescription.setText(Html.fromHtml(shortDescription != null ? shortDescription : "", Html.FROM_HTML_MODE_LEGACY));
                mDescription.setVisibility(TextUtils.isEmpty(shortDescription) ? View.GONE : View.VISIBLE);

                // A recycled row drops the icon of the page it showed before.
                Glide.with(activityContext).clear(mIcon);
                // With the drawable cleared, a page with no icon URL shows a blank icon.
                mIcon.setImageDrawable(null);
                if (!TextUtils.isEmpty(catalogPageAsset.getIconUrl())) {
                    Glide.with(activityContext).load(catalogPageAsset.getIconUrl()).into(mIcon);
                }

                // Set on every bind so a recycled row opens the page it now shows.
                itemView.setOnClickListener(v -> openCatalogPage(catalogPageAsset));
            }
        }
    }
}
