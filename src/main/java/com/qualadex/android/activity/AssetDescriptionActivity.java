/*
 * Copies the asset descriptions out of the navigation item's extra bundle into mAssetDescriptions
 * and shows one ViewPager2 page per entry; with no entries the activity finishes before building
 * anything. A page-change callback keeps the toolbar title on the selected entry. The pager
 * adapter's holders are recycled across pages, so each bind first resets the shared views and then
 * fills only the parts for its asset type. Tapping the content source name opens the
 * "internal_content_source" destination for that source's id through FragmentFactory.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.AssetDescriptionListAdapter;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

/**
 * The asset descriptions ("internal_asset_description"): the decks, topics and attachments the
 * navigation item carries under "key_asset_descriptions", one page each, starting at "key_index";
 * the user swipes to the previous and next ones. A page shows the asset's title and description,
 * an image attachment's preview and the content source; a deck lists its cards, each opening its
 * asset, and a topic or attachment has a button that opens it.
 */
public class AssetDescriptionActivity extends BaseActivity {

    /**
     * Shared by onCreate, the page callback and the adapter; it is filled once before the adapter
     * is set and is not changed afterwards, so pager positions always index it.
     */
    private final ArrayList<AssetDescription> mAssetDescriptions = new ArrayList<>();

    @Override
    public int getContentView() {
        return R.layout.activity_asset_description;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
        ArrayList<AssetDescription> assetDescriptions = extraBundle.getParcelableArrayList("key_asset_descriptions");
        // A missing list leaves mAssetDescriptions empty, and the check below then closes the
        // screen.
        if (assetDescriptions != null) {
            mAssetDescriptions.addAll(assetDescriptions);
        }
        Debug.v("assetDescriptions: %d", mAssetDescriptions.size());
        // With no entries there is no page to show; the return skips setting up the pager.
        if (mAssetDescriptions.isEmpty()) {
            finish();
            return;
        }

        ViewPager2 viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new AssetDescriptionPagerAdapter());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The title comes from the same helper the page uses for its heading, so the
                // toolbar and the page agree.
                setToolbarTitle(AssetDescriptionListAdapter.getTitle(mAssetDescriptions.get(position)));
            }
        });
        // A recreated pager restores its own page.
        if (savedInstanceState == null) {
            // Clamps the requested index into 0..size-1: with 3 entries, key_index 5 becomes 2 and
            // -1 becomes 0; a missing key reads as 0. Passing false jumps straight to the page
            // without scrolling through the ones in between.
            int index = Math.max(0, Math.min(extraBundle.getInt("key_index"), mAssetDescriptions.size() - 1));
            viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * Dispatches on the three supported asset types; any other AssetDescription gets null, which
     * is handed to the description view unchanged.
     */
    @Nullable
    private static String getDisplayDescription(@NonNull AssetDescription assetDescription) {
        if (assetDescription instanceof DeckAsset) {
            return ((DeckAsset) assetDescription).getDisplayDescription();
        } else if (assetDescription instanceof TopicAsset) {
            return ((TopicAsset) assetDescription).getDisplayDescription();
        } else if (assetDescription instanceof AttachmentAsset) {
            return ((AttachmentAsset) assetDescription).getDisplayDescription();
        }
        return null;
    }

    /**
     * Uses the same dispatch as the description; any other type returns 0, which bind treats as
     * having no source and so hides the name.
     */
    private static int getContentSourceId(@NonNull AssetDescription assetDescription) {
        if (assetDescription instanceof DeckAsset) {
            return ((DeckAsset) assetDescription).getContentSourceId();
        } else if (assetDescription instanceof TopicAsset) {
            return ((TopicAsset) assetDescription).getContentSourceId();
        } else if (assetDescription instanceof AttachmentAsset) {
            return ((AttachmentAsset) assetDescription).getContentSourceId();
        }
        return 0;
    }

    /**
     * Builds a one-off navigation item that carries only the destination and the source id, and
     * hands it to FragmentFactory to show.
     */
    private void openContentSource(int contentSourceId) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_content_source");
        navigationItemAsset.setResourceId(contentSourceId);
        FragmentFactory.setFragment(this, navigationItemAsset);
    }

    private class AssetDescriptionPagerAdapter extends RecyclerView.Adapter<AssetDescriptionPagerAdapter.PageHolder> {

        @Override
        public int getItemCount() {
            return mAssetDescriptions.size();
        }

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_asset_description, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            // The position indexes mAssetDescriptions directly, because getItemCount returns its
            // size.
            holder.bind(mAssetDescriptions.get(position));
        }

        class PageHolder extends RecyclerView.ViewHolder {

            private final ImageView mImage;
            private final TextView mTitle;
            private final ContentSmartView mDescription;
            private final TextView mContentSource;
            private final ViewGroup mCardsHolder;
            private final View mOpenButton;

            PageHolder(@NonNull View itemView) {
                super(itemView);
                mImage = itemView.findViewById(R.id.asset_image);
                mTitle = itemView.findViewById(R.id.asset_title);
                mDescription = itemView.findViewById(R.id.asset_description);
                mContentSource = itemView.findViewById(R.id.content_source_name);
                mCardsHolder = itemView.findViewById(R.id.cards_holder);
                mOpenButton = itemView.findViewById(R.id.button_open);
            }

            void bind(@NonNull AssetDescription assetDescription) {
                mTitle.setText(AssetDescriptionListAdapter.getTitle(assetDescription));
                mDescription.setContent(assetDescription, getDisplayDescription(assetDescription));

                int contentSourceId = getContentSourceId(assetDescription);
                // Only a positive id shows the source name; 0 or a negative id hides it. The
                // listener is still set, but a hidden view receives no taps.
                mContentSource.setVisibility(contentSourceId > 0 ? View.VISIBLE : View.GONE);
                // contentSourceId is captured on each bind, so a recycled holder's listener always
                // opens the current page's source.
                mContentSource.setOnClickListener(view -> openContentSource(contentSourceId));

                // A holder may last have shown another page, so its pending image load is cleared
                // and the image, card rows and open button are reset before the branches below
                // show what this asset needs. Without this reset, a topic page could keep a deck's
                // card rows or an attachment's image.
                Glide.with(mContext).clear(mImage);
                mImage.setVisibility(View.GONE);
                mCardsHolder.removeAllViews();
                mOpenButton.setVisibility(View.GONE);

                if (assetDescription instanceof DeckAsset) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    // The deck's cards are loaded by its id from local storage on every bind, and
                    // their result is used directly.
                    for (CardAsset cardAsset : AssetHelper.loadCardAssets(mContext, ((DeckAsset) assetDescription).getId())) {
                        // Rows are inflated against mCardsHolder for their layout params but not
                        // attached, then added one by one in the loader's order.
                        View row = inflater.inflate(R.layout.list_item, mCardsHolder, false);
                        row.findViewById(R.id.icon).setVisibility(View.GONE);
                        ((TextView) row.findViewById(R.id.title)).setText(cardAsset.getTitle());
                        // Each row's lambda captures its own cardAsset, so every row opens its own
                        // card.
                        row.setOnClickListener(view -> Utils.openCardAsset(mContext, cardAsset));
                        mCardsHolder.addView(row);
                    }
                } else if (assetDescription instanceof TopicAsset) {
                    TopicAsset topicAsset = (TopicAsset) assetDescription;
                    mOpenButton.setVisibility(View.VISIBLE);
                    mOpenButton.setOnClickListener(view -> Utils.openTopicAsset(mContext, topicAsset));
                } else if (assetDescription instanceof AttachmentAsset) {
                    AttachmentAsset attachmentAsset = (AttachmentAsset) assetDescription;
                    // Only image content types get a preview; other attachments show just the open
                    // button.
                    if (MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType())) {
                        mImage.setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(Utils.getImagePreviewUrl(mContext, attachmentAsset, 1)).into(mImage);
                    }
                    mOpenButton.setVisibility(View.VISIBLE);
                    mOpenButton.setOnClickListener(view -> Utils.openAttachment(mContext, attachmentAsset, false));
                }
            }
        }
    }
}
