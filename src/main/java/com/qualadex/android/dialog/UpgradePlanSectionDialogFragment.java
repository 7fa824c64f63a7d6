/*
 * Builds a list dialog where each row stands for one way to buy the item. newInstance stores the
 * catalog pages and a base-plan flag. onCreateDialog inflates the layout into mDialogLayout, adds
 * one row per option through createItem, and wraps the result in an AlertDialog. A tap on a row
 * dismisses the dialog and then passes that row's page, or null for the base plan, to the
 * listener. The listener is a plain field, so it must be set through setOnItemSelectedNotification
 * after creation.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CatalogPageAsset;

import java.util.ArrayList;

/**
 * Lets the user choose what to buy to unlock an item that more than one plan unlocks: the base
 * plan (when it includes the item) or one of the catalog pages whose add-on does. The choice is
 * told to the OnItemSelectedNotification: the catalog page, or null for the base plan.
 */
public class UpgradePlanSectionDialogFragment extends BaseDialogFragment {

    /**
     * Holds the pages as a Parcelable ArrayList, which is why newInstance takes an ArrayList and
     * not any List.
     */
    private static final String ARGS_CATALOG_PAGES = "args_catalog_pages";
    private static final String ARGS_BASE_PLAN = "args_base_plan";

    /**
     * Told the plan the user chose.
     */
    public interface OnItemSelectedNotification {
        /**
         * @param catalogPageAsset the chosen catalog page, or null for the base plan.
         */
        void onItemSelected(@Nullable CatalogPageAsset catalogPageAsset);
    }

    /**
     * Not kept when the dialog is recreated; a choice made then is not told.
     */
    @Nullable
    private OnItemSelectedNotification mOnItemSelectedNotification;

    /**
     * basePlan false together with an empty list yields a dialog with no rows.
     */
    public static UpgradePlanSectionDialogFragment newInstance(@NonNull ArrayList<CatalogPageAsset> catalogPageAssets, boolean basePlan) {
        Debug.v("catalogPages: %d, basePlan: %b", catalogPageAssets.size(), basePlan);
        UpgradePlanSectionDialogFragment fragment = new UpgradePlanSectionDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARGS_CATALOG_PAGES, catalogPageAssets);
        args.putBoolean(ARGS_BASE_PLAN, basePlan);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnItemSelectedNotification(@Nullable OnItemSelectedNotification onItemSelectedNotification) {
        mOnItemSelectedNotification = onItemSelectedNotification;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mContext and mDialogLayout are inherited. The layout is inflated without a parent
        // because AlertDialog.Builder.setView attaches it.
        mDialogLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_upgrade_plan_section, null);

        final ViewGroup items = mDialogLayout.findViewById(R.id.items);
        final LayoutInflater inflater = LayoutInflater.from(mContext);

        // The base plan first, then the catalog pages in the order given.
        if (requireArguments().getBoolean(ARGS_BASE_PLAN)) {
            // The base-plan row passes null as its page, and that null is how the listener tells
            // it apart from a catalog page. Example: basePlan true with pages A and B gives three
            // rows in the order base plan, A, B.
            items.addView(createItem(inflater, items, getString(R.string.upgrade_base_plan),
                    getString(R.string.upgrade_base_plan_description), null));
        }
        final ArrayList<CatalogPageAsset> catalogPageAssets = requireArguments().getParcelableArrayList(ARGS_CATALOG_PAGES);
        // The null check covers arguments that carry no page list. In that case only the base-plan
        // row, if any, is shown.
        if (catalogPageAssets != null) {
            for (CatalogPageAsset catalogPageAsset : catalogPageAssets) {
                items.addView(createItem(inflater, items, catalogPageAsset.getTitle(), catalogPageAsset.getShortDescription(), catalogPageAsset));
            }
        }

        return new AlertDialog.Builder(mContext)
                .setView(mDialogLayout)
                .create();
    }

    @NonNull
    private View createItem(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @Nullable String title,
                            @Nullable String description, @Nullable CatalogPageAsset catalogPageAsset) {
        final View item = inflater.inflate(R.layout.item_upgrade_plan_section, parent, false);
        ((TextView) item.findViewById(R.id.title)).setText(title);
        final TextView descriptionView = item.findViewById(R.id.description);
        // Descriptions are rendered as legacy-mode HTML. A null description is rendered as an
        // empty string.
        descriptionView.setText(Html.fromHtml(description != null ? description : "", Html.FROM_HTML_MODE_LEGACY));
        // TextUtils.isEmpty is true for both null and "", so either case hides the description
        // view and the title stands alone.
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        item.setOnClickListener(v -> {
            Debug.v("selected: %s", catalogPageAsset);
            // The dialog is dismissed before the listener runs. dismissAllowingStateLoss does not
            // throw if the host has already saved its state.
            dismissAllowingStateLoss();
            if (mOnItemSelectedNotification != null) {
                // The row's page is captured when the row is built, so each row reports its own
                // page, or null for the base plan.
                mOnItemSelectedNotification.onItemSelected(catalogPageAsset);
            }
        });
        return item;
    }
}
