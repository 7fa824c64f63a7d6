/*
 * Lists the active user's discussion comments, fetched from the web service each time the screen
 * resumes. loadDiscussions builds the request URL from DiscussionAsset's Api annotation, sends it
 * with the active user's asset, and parses the reply into DiscussionAsset objects. Success and
 * failure both end in showDiscussions, which replaces the adapter's items and toggles the empty
 * text. Each row shows the message as plain text over the author and opens the comment's flashcard
 * discussion on tap.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.DiscussionHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.ArrayList;

/**
 * The user's discussions ("discussions", from the profile): the discussion comments the API
 * returns for the active user (the "discussions" resource with its params, see DiscussionAsset),
 * each with its message and author. A tap opens the comment's flashcard with its discussion
 * ("internal_discussion_flashcard"). A failed request is reported as the other discussion calls
 * report it.
 */
public class DiscussionsListFragment extends ContentListFragment {

    /**
     * Base of the request URL; the resource path and params come from the annotation.
     */
    private static final String API_BASE = "https://web-service.example/api/v3/";

    private final DiscussionsAdapter mAdapter = new DiscussionsAdapter();

    public static DiscussionsListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        DiscussionsListFragment fragment = new DiscussionsListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    protected int getEmptyStateText() {
        // A discussion-specific empty text replaces the base class default.
        return R.string.content_no_discussions;
    }

    @Override
    public void onResume() {
        super.onResume();

        setToolbarTitleOrDefault(R.string.discussions);

        // Requested again on every resume; each reply replaces the whole list.
        loadDiscussions();
    }

    private void loadDiscussions() {
        Api api = DiscussionAsset.class.getAnnotation(Api.class);
        // The query string is added only when the annotation has params. For example, path
        // "discussions" with params "a=1" gives the base followed by "discussions?a=1". Empty
        // params leave no trailing question mark.
        String url = API_BASE + api.path() + (TextUtils.isEmpty(api.params()) ? "" : "?" + api.params());

        new NetworkClient.Builder(activityContext)
                .method(NetworkClient.Method.GET)
                .url(url)
                .userAsset(AssetHelper.loadUser(activityContext, UserHelper.getActiveUser(activityContext)))
                .callback(new NetworkClient.Callback() {
                    @Override
                    public void success(@NonNull Response response) {
                        ArrayList<DiscussionAsset> discussionAssets = new ArrayList<>();
                        // Content that fails to parse is logged and treated as no discussions, so
                        // the empty text shows.
                        try {
                            discussionAssets.addAll(AssetFactory.createAssetsFromResponse(DiscussionAsset.class, response.getContent()).assets);
                        } catch (Exception e) {
                            Debug.w("Error deserializing discussions");
                        }
                        Debug.v("discussions: %d", discussionAssets.size());
                        // showDiscussions checks that the fragment is still attached before
                        // touching the list.
                        showDiscussions(discussionAssets);
                    }

                    @Override
                    public void failed(@NonNull Response response) {
                        // Reported only while attached; the list is then emptied so the empty text
                        // shows.
                        if (isAdded()) {
                            DiscussionHelper.errorResponse(activityContext, response);
                            showDiscussions(new ArrayList<>());
                        }
                    }
                })
                .buildAndExecute();
    }

    private void showDiscussions(@NonNull ArrayList<DiscussionAsset> discussionAssets) {
        // The reply can arrive after the screen was closed.
        if (!isAdded() || getView() == null) {
            return;
        }
        mAdapter.setItems(discussionAssets);
        setEmptyStateVisible(discussionAssets.isEmpty());
    }

    private class DiscussionsAdapter extends ItemsAdapter<DiscussionAsset, DiscussionsAdapter.DiscussionHolder> {

        @NonNull
        @Override
        public DiscussionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DiscussionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DiscussionHolder holder, int position) {
            holder.bind(mItems.get(position));
        }

        class DiscussionHolder extends RecyclerView.ViewHolder {

            private final TextView mTitle;
            private final TextView mDescription;

            DiscussionHolder(@NonNull View itemView) {
                super(itemView);
                // The shared list_item layout has an icon these rows do not use.
                itemView.findViewById(R.id.icon).setVisibility(View.GONE);
                mTitle = itemView.findViewById(R.id.title);
                mDescription = itemView.findViewById(R.id.description);
            }

            void bind(@NonNull DiscussionAsset discussionAsset) {
                String message = discussionAsset.getMessage();
                // The message is parsed as HTML and flattened to trimmed plain text, so markup and
                // surrounding blank lines do not show. A null message clears the title.
                mTitle.setText(message != null ? Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT).toString().trim() : null);
                mDescription.setText(discussionAsset.getDisplayName());
                // Hidden when the author name is empty, so the title stands alone.
                mDescription.setVisibility(TextUtils.isEmpty(discussionAsset.getDisplayName()) ? View.GONE : View.VISIBLE);

                itemView.setOnClickListener(view -> {
                    // Built on tap, carrying only the destination and the comment's resource id,
                    // which setFragment then opens.
                    NavigationItemAsset discussionNavigationItemAsset = new NavigationItemAsset();
                    discussionNavigationItemAsset.setNavigationDestination("internal_discussion_flashcard");
                    discussionNavigationItemAsset.setResourceId(discussionAsset.getResourceId());
                    setFragment(discussionNavigationItemAsset);
                });
            }
        }
    }
}
