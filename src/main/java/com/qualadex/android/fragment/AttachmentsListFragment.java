/*
 * Lists image, audio and video attachments and opens the one tapped. onCreate updates the to-do
 * states once per fragment creation. onResume reloads the attachments on every resume, gives them
 * to the AttachmentsAdapter and shows the empty state when there are none. The adapter is a field
 * created with the fragment, so getAdapter always returns the same instance. AttachmentHolder
 * binds each row: a play icon and optional duration for audio and video, or a Glide-loaded preview
 * for images. A tap hands the attachment to Utils.openAttachment.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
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
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The attachments (images, audio and video) of the "attachments" destination: those of the
 * categories the navigation item carries under "extra_attachments_category_ids" (a category card
 * or list), or else those of the category type its resource id names. A tap opens the attachment:
 * images in the image dialog, audio and video in the player.
 */
public class AttachmentsListFragment extends ContentListFragment {

    /**
     * An Integer list of category ids. Whether it is present decides which loader onResume uses.
     */
    private static final String EXTRA_ATTACHMENTS_CATEGORY_IDS = "extra_attachments_category_ids";

    /**
     * Needs no context to build, so it can be created with the fragment, before getAdapter is
     * first called.
     */
    private final AttachmentsAdapter mAdapter = new AttachmentsAdapter();

    public static AttachmentsListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        AttachmentsListFragment fragment = new AttachmentsListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Updates the "view_asset_type" to-do items for this destination and resource id. Being in
        // onCreate, it runs once per creation, not once per resume.
        TodoListHelper.updateTodoListItemStatesForTodoItemType(activityContext, "view_asset_type",
                navigationItemAsset.getNavigationDestination(), navigationItemAsset.getResourceId());
    }

    @NonNull
    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        setToolbarTitleOrDefault(R.string.multimedia);

        // Reloaded on every resume, so a return from the player shows the current progress.
        ArrayList<Integer> categoryIds = navigationItemAsset.getExtraBundle().getIntegerArrayList(EXTRA_ATTACHMENTS_CATEGORY_IDS);
        // Example: ids [3, 7] load the supported attachments of categories 3 and 7. No ids load
        // every attachment of the category type whose id is the navigation item's resource id. The
        // result is used directly, so both loaders must return a non-null list.
        ArrayList<AttachmentAsset> attachmentAssets = categoryIds != null
                ? AssetHelper.loadSupportedAttachmentsForCategories(activityContext, categoryIds)
                : AssetHelper.loadAttachmentsForCategoryTypeId(activityContext, navigationItemAsset.getResourceId());
        Debug.v("attachments: %d", attachmentAssets.size());

        mAdapter.setItems(attachmentAssets);
        // The empty state is shown exactly when there are no rows.
        setEmptyStateVisible(attachmentAssets.isEmpty());
    }

    /**
     * One row per attachment: its preview image or a play icon, its title and, for audio and
     * video, its duration.
     */
    private class AttachmentsAdapter extends ItemsAdapter<AttachmentAsset, AttachmentsAdapter.AttachmentHolder> {

        @NonNull
        @Override
        public AttachmentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Uses the shared list_item layout, which has the icon, title and description views
            // found in the holder.
            return new AttachmentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AttachmentHolder holder, int position) {
            // mItems is the inherited list that setItems fills.
            holder.bind(mItems.get(position));
        }

        class AttachmentHolder extends RecyclerView.ViewHolder {

            private final ImageView mIcon;
            private final TextView mTitle;
            private final TextView mDescription;

            AttachmentHolder(@NonNull View itemView) {
                super(itemView);
                mIcon = itemView.findViewById(R.id.icon);
                mTitle = itemView.findViewById(R.id.title);
                mDescription = itemView.findViewById(R.id.description);
            }

            void bind(@NonNull AttachmentAsset attachmentAsset) {
                mTitle.setText(MediaHelper.getMediaTitle(attachmentAsset));

                // Cancels any Glide request still pending for a recycled row, so an earlier image
                // cannot land in the icon after it is rebound.
                Glide.with(activityContext).clear(mIcon);
                // Hidden by default so a duration bound to a recycled audio row does not stay on
                // an image row.
                mDescription.setVisibility(View.GONE);
                if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
                    mIcon.setImageResource(R.drawable.icon_play_video);
                    // A duration of zero or less counts as unknown and shows no text.
                    if (attachmentAsset.getDuration() > 0) {
                        mDescription.setText(Utils.getAttachmentDurationString(attachmentAsset.getDuration()));
                        mDescription.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Non-media attachments show their preview image, loaded by Glide straight
                    // into the icon.
                    Glide.with(activityContext).load(Utils.getImagePreviewUrl(activityContext, attachmentAsset, 0)).into(mIcon);
                }

                // The listener is set again on every bind, so it captures the attachment at this
                // position and not the one the recycled row showed before.
                itemView.setOnClickListener(view -> Utils.openAttachment(activityContext, attachmentAsset, false));
            }
        }
    }
}
