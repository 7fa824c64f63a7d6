/*
 * Rebuilds a wrapping row of buttons each time setAssociations is called. The given associations
 * are filtered down to topics and attachments in the requested context that have button text and
 * are not embedded before the content. They are sorted by their order, and each becomes an
 * inflated button whose tap calls open. open either starts the attachment's media or builds a
 * topic navigation item and hands it to FragmentFactory for the view's activity.
 */
package com.qualadex.android.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Buttons to the topics and attachments associated with an asset in one context (e.g. a
 * question's "question" context), wrapped over as many lines as needed, in association order. A
 * tap opens the topic, or plays or shows the attachment. Associations shown another way (embedded
 * before the content) are left out; with none left the layout is hidden.
 */
public class AssetAssociationFlexboxLayout extends FlexboxLayout {

    public AssetAssociationFlexboxLayout(@NonNull Context context) {
        this(context, null);
    }

    public AssetAssociationFlexboxLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexWrap.WRAP);
        // Hidden until setAssociations finds something to show, so an empty layout takes no space.
        setVisibility(GONE);
    }

    /**
     * @param associables    the associations of the asset.
     * @param context        the association context to show, e.g. "question".
     * @param sourceAssetId  the id of the asset they are associated with.
     * @param sourceCategory the category the asset is shown in, or null.
     */
    public void setAssociations(@Nullable List<AssetAssociable> associables, @NonNull String context, int sourceAssetId, @Nullable CategoryAsset sourceCategory) {
        Debug.v("context: %s, sourceAssetId: %d", context, sourceAssetId);
        // Clears the buttons of any earlier call, so repeated calls do not pile them up.
        removeAllViews();

        final ArrayList<AssetAssociable> shown = new ArrayList<>();
        // A null list shows nothing and hides the layout.
        if (associables != null) {
            for (AssetAssociable associable : associables) {
                // Context and display type compare ignoring case, so "Question" matches
                // "question".
                if (context.equalsIgnoreCase(associable.getAssetAssociationAssetAContext())
                        && !"embed_before".equalsIgnoreCase(associable.getAssetAssociationDisplayType())
                        && !TextUtils.isEmpty(associable.getAssetAssociationButtonText())
                        && (associable instanceof TopicAsset || associable instanceof AttachmentAsset)) {
                    shown.add(associable);
                }
            }
        }
        // The sort is stable, so associations with equal order keep the order they came in.
        shown.sort(Comparator.comparingInt(AssetAssociable::getAssetAssociationOrder));

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        for (AssetAssociable associable : shown) {
            // Inflated with this layout as parent but not attached, so the button gets flexbox
            // layout params; addView attaches it.
            final Button button = (Button) inflater.inflate(R.layout.asset_association_button, this, false);
            button.setText(associable.getAssetAssociationButtonText());
            // The listener keeps this association and source category, so a tap uses the values of
            // the call that built the button.
            button.setOnClickListener(v -> open(associable, sourceCategory));
            addView(button);
        }
        setVisibility(shown.isEmpty() ? GONE : VISIBLE);
    }

    private void open(@NonNull AssetAssociable associable, @Nullable CategoryAsset sourceCategory) {
        Debug.v("associable: %s", associable);
        if (associable instanceof AttachmentAsset) {
            MediaHelper.startMediaAttachments(getContext(), (AttachmentAsset) associable, null);
        } else if (associable instanceof TopicAsset) {
            // When no activity can be found from the view's context, a topic tap does nothing.
            final Activity activity = Utils.getActivity(getContext());
            if (activity != null) {
                final TopicAsset topicAsset = (TopicAsset) associable;
                final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("topic");
                navigationItemAsset.setResourceId(topicAsset.getId());
                // The topic itself and the source category, possibly null, go along in the extra
                // bundle.
                navigationItemAsset.getExtraBundle().putParcelable("key_extra_bundle_asset", topicAsset);
                navigationItemAsset.getExtraBundle().putParcelable("key_source_category", sourceCategory);
                FragmentFactory.setFragment(activity, navigationItemAsset);
            }
        }
    }
}
