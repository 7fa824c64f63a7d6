/*
 * Shows one content source. It is loaded once in onCreate from the navigation item's resource id
 * and bound when the view is created, while the toolbar title is set on each resume. The name and
 * text views are filled only when the source was found.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentSmartView;

/**
 * A content source ("internal_content_source", resource id = the content source), opened from an
 * asset description: where a deck, topic or attachment comes from, its name over its description.
 */
public class ContentSourceFragment extends BaseFragment {

    @Nullable
    private ContentSourceAsset mContentSourceAsset;

    public static ContentSourceFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        ContentSourceFragment fragment = new ContentSourceFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded once per fragment instance, before the view exists; a recreated view reuses this
        // result.
        mContentSourceAsset = AssetHelper.loadContentSource(activityContext, navigationItemAsset.getResourceId());
        Debug.v("contentSource: %s", mContentSourceAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_content_source, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A missing source leaves both views as the layout inflated them.
        if (mContentSourceAsset != null) {
            ((TextView) view.findViewById(R.id.content_source_name)).setText(mContentSourceAsset.getName());
            ((ContentSmartView) view.findViewById(R.id.content_source_text)).setContent(mContentSourceAsset, mContentSourceAsset.getDescriptionHtml());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume, falling back to the generic content-source title when the name is
        // empty or null.
        String name = navigationItemAsset.getName();
        setToolbarTitle(!TextUtils.isEmpty(name) ? name : getString(R.string.content_content_source));
    }
}
