/*
 * Lists content matching the text in the search field, running the query again on every edit and
 * every resume. search() picks a query by the navigation item's destination and hands the results
 * to ResultsAdapter. It also chooses the empty-state message by whether the destination is
 * bookmarks and whether the search text is empty. ResultsAdapter shows each result's title and a
 * type label, and a tap goes to openResult, which opens topics, attachments and practice questions
 * each in their own way.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Searches the content by text, as the user types.
 * <ul>
 * <li>"search": practice questions and topics whose text matches; nothing is listed until the
 * user types, and an empty search shows the search message.</li>
 * <li>"topics" and "topic_categories": the topics of the category the navigation item carries
 * under "extra_search_category_id", or else of the category type its resource id names (all of
 * them while the search is empty).</li>
 * <li>"bookmarks": the user's bookmarked topics and attachments.</li>
 * </ul>
 * A tap opens the result. When nothing is found a message says so.
 */
public class SearchActivity extends BaseActivity {

    /**
     * Holds a copy of the latest results, replaced in full on every search.
     */
    private final ResultsAdapter mAdapter = new ResultsAdapter();
    private View mEmptyState;
    private TextView mEmptyStateTitle;
    private TextView mEmptyStateSubtitle;
    private EditText mSearchText;

    @Override
    public int getContentView() {
        return R.layout.activity_search;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        String name = mNavigationItemAsset.getName();
        // An empty item name falls back to a title chosen by destination.
        setToolbarTitle(!TextUtils.isEmpty(name) ? name : getString(getDefaultTitle()));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        RecyclerViewListDivider divider = new RecyclerViewListDivider(mContext);
        // The first row also gets a divider above it.
        divider.setFirstChildHasTopDivider(true);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(mAdapter);

        mEmptyState = findViewById(R.id.empty_state);
        mEmptyStateTitle = findViewById(R.id.blank_state_title);
        mEmptyStateSubtitle = findViewById(R.id.blank_state_subtitle);

        mSearchText = findViewById(R.id.search_text);
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change to the text, deletions included, runs the whole query again on the
                // main thread.
                search();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Searched again on every resume, so removed bookmarks and new content show.
        search();
    }

    @StringRes
    private int getDefaultTitle() {
        // String.valueOf turns a null destination into "null", which falls to the search title, so
        // the switch never receives null.
        switch (String.valueOf(mNavigationItemAsset.getNavigationDestination())) {
            case "bookmarks":
                return R.string.content_bookmarks;
            case "topics":
            case "topic_categories":
                return R.string.content_topics;
            default:
                return R.string.content_search;
        }
    }

    private void search() {
        // Surrounding spaces are trimmed, so a field holding only spaces counts as an empty
        // search.
        String searchText = mSearchText.getText().toString().trim();
        String destination = String.valueOf(mNavigationItemAsset.getNavigationDestination());

        ArrayList<BaseAsset> results = new ArrayList<>();
        switch (destination) {
            case "bookmarks":
                results.addAll(AssetHelper.loadBookmarkedAssets(mContext, searchText));
                break;
            case "topics":
            case "topic_categories":
                // Bundle.getInt returns 0 when the extra is absent.
                int categoryId = mNavigationItemAsset.getExtraBundle().getInt("extra_search_category_id");
                HashSet<Integer> categoryTypeIds = null;
                // A resource id of 0 leaves the category type set null, so no category type filter
                // is passed. Otherwise the set holds just that id.
                if (mNavigationItemAsset.getResourceId() != 0) {
                    categoryTypeIds = new HashSet<>();
                    categoryTypeIds.add(mNavigationItemAsset.getResourceId());
                }
                results.addAll(AssetHelper.searchTopics(mContext, searchText, categoryTypeIds, categoryId));
                break;
            default:
                // An empty search would match everything, so it lists nothing.
                if (!searchText.isEmpty()) {
                    // A question comes once for each of its categories; it is listed once.
                    HashSet<Integer> flashcardIds = new HashSet<>();
                    for (FlashcardAsset flashcardAsset : AssetHelper.searchFlashcards(mContext, null, searchText)) {
                        // HashSet.add returns false for an id already seen. For example, ids 4, 4,
                        // 7 give results 4 and 7, in first-seen order.
                        if (flashcardIds.add(flashcardAsset.getId())) {
                            results.add(flashcardAsset);
                        }
                    }
                    // Topics come after all questions in the list.
                    results.addAll(AssetHelper.searchTopics(mContext, searchText, null, 0));
                }
                break;
        }
        Debug.v("destination: %s, search: %s, results: %d", destination, searchText, results.size());

        mAdapter.setResults(results);

        // Any result hides the empty state. Otherwise one of three messages shows.
        if (!results.isEmpty()) {
            mEmptyState.setVisibility(View.GONE);
            return;
        }
        // The checks run in this order: an empty bookmarks search, then any other empty search
        // (topics included), then a search that found nothing.
        if ("bookmarks".equals(destination) && searchText.isEmpty()) {
            showEmptyState(R.string.content_empty_bookmarks_title, R.string.content_empty_bookmarks_description);
        } else if (searchText.isEmpty()) {
            showEmptyState(R.string.content_empty_search_title, R.string.content_empty_search_description);
        } else {
            showEmptyState(R.string.content_no_results_title, R.string.content_no_results_description);
        }
    }

    private void showEmptyState(@StringRes int title, @StringRes int subtitle) {
        mEmptyStateTitle.setText(title);
        mEmptyStateSubtitle.setText(subtitle);
        mEmptyState.setVisibility(View.VISIBLE);
    }

    @Nullable
    private static CharSequence getResultTitle(@NonNull BaseAsset asset) {
        if (asset instanceof TopicAsset) {
            return ((TopicAsset) asset).getTitle();
        } else if (asset instanceof AttachmentAsset) {
            return MediaHelper.getMediaTitle((AttachmentAsset) asset);
        } else if (asset instanceof FlashcardAsset) {
            String question = ((FlashcardAsset) asset).getQuestion();
            // The question HTML is reduced to plain text and trimmed. A null question gives a null
            // title.
            return question != null ? Html.fromHtml(question, Html.FROM_HTML_MODE_COMPACT).toString().trim() : null;
        }
        return null;
    }

    /**
     * Results of any other type do nothing when tapped.
     */
    private void openResult(@NonNull BaseAsset asset) {
        if (asset instanceof TopicAsset) {
            Utils.openTopicAsset(mContext, (TopicAsset) asset);
        } else if (asset instanceof AttachmentAsset) {
            Utils.openAttachment(mContext, (AttachmentAsset) asset, false);
        } else if (asset instanceof FlashcardAsset) {
            Utils.openFlashcardAsset(mContext, (FlashcardAsset) asset);
        }
    }

    private class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ResultHolder> {

        private final ArrayList<BaseAsset> mResults = new ArrayList<>();

        /**
         * Copies the results into the adapter's own list, so later changes to the passed list do
         * not reach the display.
         */
        void setResults(@NonNull ArrayList<BaseAsset> results) {
            mResults.clear();
            mResults.addAll(results);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mResults.size();
        }

        @NonNull
        @Override
        public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
            holder.bind(mResults.get(position));
        }

        class ResultHolder extends RecyclerView.ViewHolder {

            private final ImageView mIcon;
            private final TextView mTitle;
            private final TextView mDescription;

            ResultHolder(@NonNull View itemView) {
                super(itemView);
                mIcon = itemView.findViewById(R.id.icon);
                mTitle = itemView.findViewById(R.id.title);
                mDescription = itemView.findViewById(R.id.description);
            }

            void bind(@NonNull BaseAsset asset) {
                // Rows never show an icon.
                mIcon.setVisibility(View.GONE);
                mTitle.setText(getResultTitle(asset));
                // Questions and topics get their own labels. Everything else, attachments
                // included, is labelled multimedia.
                mDescription.setText(asset instanceof FlashcardAsset ? R.string.practice_questions
                        : asset instanceof TopicAsset ? R.string.content_topic : R.string.multimedia);
                mDescription.setVisibility(View.VISIBLE);
                // Set on every bind, since recycled holders are rebound to other results.
                itemView.setOnClickListener(view -> openResult(asset));
            }
        }
    }
}
