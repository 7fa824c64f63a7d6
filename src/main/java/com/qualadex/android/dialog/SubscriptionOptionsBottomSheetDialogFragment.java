/*
 * Shows the plan list as a bottom sheet over the upgrade screen and tells that screen when the
 * sheet closes. newInstance stores the navigation item in the arguments. On first creation only,
 * onViewCreated reads the item back and places an UpgradeOptionsFragment into the binding's
 * container through the child fragment manager. onDismiss then calls back into the host, but only
 * when the host is an UpgradeActivity.
 */
package com.qualadex.android.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.fragment.UpgradeOptionsFragment;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The subscription options ("internal_upgrade_fragment_subs_options") as a bottom sheet over the
 * upgrade activity: the sheet holds an UpgradeOptionsFragment, which lists the plans and buys them.
 */
public class SubscriptionOptionsBottomSheetDialogFragment extends BaseBottomSheetDialogFragment {

    /**
     * Argument key written by newInstance and read back in onViewCreated.
     */
    private static final String ARGS_NAVIGATION_ITEM_ASSET = "key_navigation_item_asset";

    /**
     * The item travels as a Parcelable in the arguments, so it is still there when the system
     * recreates the fragment.
     */
    public static SubscriptionOptionsBottomSheetDialogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        SubscriptionOptionsBottomSheetDialogFragment fragment = new SubscriptionOptionsBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Normal style over a dimmed screen.
        setStyle(STYLE_NORMAL, R.style.HLT_NoActionBar_SemiTransparent);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After a recreation the child fragment manager restores the options.
        if (savedInstanceState == null) {
            // A missing argument falls back to an empty NavigationItemAsset, so
            // UpgradeOptionsFragment.newInstance never gets null.
            final NavigationItemAsset navigationItemAsset = requireArguments().getParcelable(ARGS_NAVIGATION_ITEM_ASSET);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(getFragmentBottomSheetModalBinding().container.getId(),
                            UpgradeOptionsFragment.newInstance(navigationItemAsset != null ? navigationItemAsset : new NavigationItemAsset()))
                    .commit();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // The upgrade activity shows nothing else when it was opened for the options alone.
        final FragmentActivity activity = getActivity();
        // getActivity() returns null once the fragment is detached, and instanceof is false for
        // null, so a detached or foreign host gets no callback.
        if (activity instanceof UpgradeActivity) {
            ((UpgradeActivity) activity).onSubscriptionOptionsDismissed();
        }
    }
}
