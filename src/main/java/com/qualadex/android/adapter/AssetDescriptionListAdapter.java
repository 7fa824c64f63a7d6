/*
 * The adapter keeps its own copy of the list passed to setAssetDescriptions and binds one
 * list_item row per entry through AssetDescriptionHolder. A tap hands a fresh copy of the whole
 * list, with the tapped position, to FragmentFactory.startAssetDescriptionActivity. Titles come
 * from the public static getTitle. Image previews load through Glide, and each bind clears the
 * previous request first, so a recycled row never shows its former asset's picture.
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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.Taggable;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of asset descriptions (decks, topics and attachments): the additional content of a
 * flashcard's explanation, and the asset description list screen. Each row shows the asset's
 * title, with an image attachment's preview or a play icon for audio and video; a tap opens the
 * asset description screen at that row, where the user can page through the listed assets.
 */
public class AssetDescriptionListAdapter extends RecyclerView.Adapter<AssetDescriptionListAdapter.AssetDescriptionHolder> {

    /**
     * Used for the Glide requests, for the preview URL and duration text, and for starting the
     * description screen.
     */
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Affects only audio and video rows, and only when their duration is positive.
     */
    private final boolean mShowDetails;

    /**
     * Owned by the adapter: setAssetDescriptions copies entries in, so later changes to the
     * caller's list are not shown.
     */
    private final ArrayList<AssetDescription> mAssetDescriptions = new ArrayList<>();

    /**
     * @param sourceFlashcardAsset the flashcard whose explanation lists the assets, or null for
     *                             the stand-alone list; the rows are the same either way.
     * @param showDetails          whether each row shows a second line: the duration of audio and
     *                             video attachments.
     */
    public AssetDescriptionListAdapter(@NonNull Context context, @Nullable FlashcardAsset sourceFlashcardAsset, boolean showDetails) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mShowDetails = showDetails;
    }

    /**
     * The title to show for an asset description: its display title, or else its own title (an
     * attachment's media title).
     */
    @Nullable
    public static String getTitle(@NonNull AssetDescription assetDescription) {
        // Attachments always take MediaHelper's media title and skip the display-title checks
        // below.
        if (assetDescription instanceof AttachmentAsset) {
            return MediaHelper.getMediaTitle((AttachmentAsset) assetDescription);
        }
        // Only Taggable assets have a display title; for any other asset, title starts as null.
        String title = assetDescription instanceof Taggable ? ((Taggable) assetDescription).getDisplayTitle() : null;
        // An empty display title falls back too, so a topic whose display title is empty shows its
        // own title. An asset that is neither a topic nor a deck keeps its null or empty title.
        if (TextUtils.isEmpty(title)) {
            if (assetDescription instanceof TopicAsset) {
                title = ((TopicAsset) assetDescription).getTitle();
            } else if (assetDescription instanceof DeckAsset) {
                title = ((DeckAsset) assetDescription).getTitle();
            }
        }
        return title;
    }

    /**
     * Shows the given assets, in their order; null shows none.
     */
    public void setAssetDescriptions(@Nullable List<? extends AssetDescription> assetDescriptions) {
        mAssetDescriptions.clear();
        if (assetDescriptions != null) {
            mAssetDescriptions.addAll(assetDescriptions);
        }
        // The whole list is redrawn, since entries may have been replaced, added or removed in any
        // position.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mAssetDescriptions.size();
    }

    @NonNull
    @Override
    public AssetDescriptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AssetDescriptionHolder(mLayoutInflater.inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AssetDescriptionHolder holder, int position) {
        holder.bind(mAssetDescriptions.get(position));
    }

    class AssetDescriptionHolder extends RecyclerView.ViewHolder {

        private final ImageView mIcon;
        private final TextView mTitle;
        private final TextView mDescription;

        AssetDescriptionHolder(@NonNull View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.icon);
            mTitle = itemView.findViewById(R.id.title);
            mDescription = itemView.findViewById(R.id.description);
        }

        void bind(@NonNull AssetDescription assetDescription) {
            // getTitle may return null, in which case the title view shows no text.
            mTitle.setText(getTitle(assetDescription));

            // A recycled row may still have an image request of its former asset.
            Glide.with(mContext).clear(mIcon);
            // Both views start hidden, so a row reused from an attachment shows neither for a deck
            // or a topic.
            mIcon.setVisibility(View.GONE);
            mDescription.setVisibility(View.GONE);
            if (assetDescription instanceof AttachmentAsset) {
                AttachmentAsset attachmentAsset = (AttachmentAsset) assetDescription;
                String contentType = attachmentAsset.getContentContentType();
                if (MediaHelper.isMediaTypeImage(contentType)) {
                    mIcon.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(Utils.getImagePreviewUrl(mContext, attachmentAsset, 0)).into(mIcon);
                } else if (MediaHelper.isAttachmentMediaTypeAudioVideo(contentType)) {
                    mIcon.setVisibility(View.VISIBLE);
                    mIcon.setImageResource(R.drawable.icon_play_video);
                    // A duration of 0 or less leaves the second line hidden, so such an attachment
                    // shows only its title and play icon.
                    if (mShowDetails && attachmentAsset.getDuration() > 0) {
                        mDescription.setText(Utils.getAttachmentDurationString(attachmentAsset.getDuration()));
                        mDescription.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The description screen gets the whole list, so the user can page from this row to
            // the others.
            itemView.setOnClickListener(view -> {
                // The position is read at tap time, since rows may have moved after bind;
                // NO_POSITION is ignored.
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // Passes a copy, so the description screen's list stays the same if
                    // setAssetDescriptions later changes this one.
                    FragmentFactory.startAssetDescriptionActivity(mContext, new ArrayList<>(mAssetDescriptions), position);
                }
            });
        }
    }
}
