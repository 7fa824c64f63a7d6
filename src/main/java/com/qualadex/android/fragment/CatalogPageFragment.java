/*
 * Shows one catalog page and picks its single action button. Each resume loads the page for the
 * active user. When the page exists, bindPage fills the fixed content and bindAction sets the
 * button from the user's receipt. When it is missing, the whole view is hidden and the toolbar
 * falls back to the navigation item's name. The activation dialog's callback calls bindAction
 * again, so the button changes without waiting for the next resume. The analytics source carried
 * in the navigation item's extras is copied into each flow the button starts.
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
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogPageMarqueeAsset;
import com.qualadex.android.model.CatalogPageReviewAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One page of the add-on catalog ("catalog_page", resource id = the page's id): its icon, title,
 * description, marquee slides and reviews, and one action that depends on the user's add-on
 * receipt (paid first, else the free one):
 * - a receipt whose access has not started: start it (CatalogHelper's activation dialog);
 * - an unexpired receipt: open the add-on's dashboard;
 * - no receipt and a questionnaire on the page: take the questionnaire, which grants the free
 *   add-on (request 81; BaseActivity then opens the dashboard);
 * - otherwise, when the page sells its add-on: the add-on's pricing screen.
 */
public class CatalogPageFragment extends BaseFragment {

    /**
     * Extras key under which the navigation item may carry a HashMap of analytics properties.
     */
    private static final String EXTRA_ANALYTICS_SOURCE = "bundle_extra_analytics_source_catalog_home_screen";

    /**
     * Only the navigation item is stored; the page itself is looked up later by the item's
     * resource id.
     */
    public static CatalogPageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        CatalogPageFragment fragment = new CatalogPageFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The analytics source the page was opened with, passed on to what the page opens.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    private HashMap<String, String> getAnalyticsProperties() {
        // A missing key or a value of another type yields an empty map. A HashMap is copied, so
        // callers can add to the result without changing the extras.
        final Serializable source = navigationItemAsset.getExtraBundle().getSerializable(EXTRA_ANALYTICS_SOURCE);
        return source instanceof HashMap ? new HashMap<>((HashMap<String, String>) source) : new HashMap<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout holds the icon, title, description, marquees_holder, reviews_title,
        // reviews_holder and button views that bindPage and bindAction find by id.
        mainView = inflater.inflate(R.layout.fragment_catalog_page, container, false);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume, so the action follows a purchase, activation or questionnaire.
        final int userId = UserHelper.getActiveUser(activityContext);
        final CatalogPageAsset catalogPageAsset = AssetHelper.loadCatalogPageAsset(activityContext, navigationItemAsset.getResourceId(), userId, true);
        Debug.v("catalogPageAsset: %s", catalogPageAsset);
        // Without a page, the whole layout is hidden, button included. A later resume that finds
        // the page makes it visible again.
        if (catalogPageAsset == null) {
            setToolbarTitle(navigationItemAsset.getName());
            mainView.setVisibility(View.GONE);
            return;
        }
        mainView.setVisibility(View.VISIBLE);
        setToolbarTitle(catalogPageAsset.getTitle());
        bindPage(catalogPageAsset);
        bindAction(catalogPageAsset);
    }

    /**
     * The holders are emptied first because this runs on every resume and would otherwise append
     * the marquees and reviews again each time.
     */
    private void bindPage(@NonNull CatalogPageAsset catalogPageAsset) {
        final ImageView icon = mainView.findViewById(R.id.icon);
        // An empty or null icon URL hides the icon. Otherwise Glide loads it, tied to this
        // fragment's lifecycle.
        if (!TextUtils.isEmpty(catalogPageAsset.getIconUrl())) {
            icon.setVisibility(View.VISIBLE);
            Glide.with(this).load(catalogPageAsset.getIconUrl()).into(icon);
        } else {
            icon.setVisibility(View.GONE);
        }

        ((TextView) mainView.findViewById(R.id.title)).setText(catalogPageAsset.getTitle());

        final TextView description = mainView.findViewById(R.id.description);
        // The full description wins when non-empty, else the short one. For example, description
        // "" and short "<b>New</b>" shows the bold short text. When both are empty, empty HTML is
        // set and the view is hidden.
        final String descriptionHtml = !TextUtils.isEmpty(catalogPageAsset.getDescription())
                ? catalogPageAsset.getDescription() : catalogPageAsset.getShortDescription();
        description.setText(Html.fromHtml(descriptionHtml != null ? descriptionHtml : "", Html.FROM_HTML_MODE_LEGACY));
        description.setVisibility(TextUtils.isEmpty(descriptionHtml) ? View.GONE : View.VISIBLE);

        final LayoutInflater inflater = LayoutInflater.from(activityContext);

        final ViewGroup marqueesHolder = mainView.findViewById(R.id.marquees_holder);
        marqueesHolder.removeAllViews();
        if (catalogPageAsset.getMarqueeAssets() != null) {
            for (CatalogPageMarqueeAsset marqueeAsset : catalogPageAsset.getMarqueeAssets()) {
                marqueesHolder.addView(createTextRow(inflater, marqueesHolder, marqueeAsset.getTitle(), marqueeAsset.getDescription()));
            }
        }
        // Visibility follows the rows actually added, so a null or empty marquee list hides the
        // holder.
        marqueesHolder.setVisibility(marqueesHolder.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        final ViewGroup reviewsHolder = mainView.findViewById(R.id.reviews_holder);
        reviewsHolder.removeAllViews();
        if (catalogPageAsset.getReviewAssets() != null) {
            for (CatalogPageReviewAsset reviewAsset : catalogPageAsset.getReviewAssets()) {
                // A review without a by-line shows only its text. With one, the text and by-line
                // are joined through the upgrade_review_x_by_x format string.
                final String text = TextUtils.isEmpty(reviewAsset.getByLine())
                        ? reviewAsset.getReviewText()
                        : getString(R.string.upgrade_review_x_by_x, reviewAsset.getReviewText(), reviewAsset.getByLine());
                reviewsHolder.addView(createTextRow(inflater, reviewsHolder, reviewAsset.getTitle(), text));
            }
        }
        // The reviews heading is shown and hidden together with its holder.
        mainView.findViewById(R.id.reviews_title).setVisibility(reviewsHolder.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        reviewsHolder.setVisibility(reviewsHolder.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A title over a line of text (HTML).
     */
    @NonNull
    private View createTextRow(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @Nullable String title, @Nullable String text) {
        final View row = inflater.inflate(R.layout.item_section_header, parent, false);
        final TextView titleView = row.findViewById(R.id.title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        final TextView textView = row.findViewById(R.id.description);
        // Null text is parsed as an empty string, and the view is then hidden, so a row may show
        // only its title or only its text.
        textView.setText(Html.fromHtml(text != null ? text : "", Html.FROM_HTML_MODE_LEGACY));
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return row;
    }

    /**
     * The branches are tried in order, so an unrealized receipt wins over an active one. The
     * questionnaire is offered only when there is no receipt at all. A receipt that is neither
     * unrealized nor active falls through to the purchase branch, or hides the button.
     */
    private void bindAction(@NonNull CatalogPageAsset catalogPageAsset) {
        final TextView button = mainView.findViewById(R.id.button);
        final Activity activity = (Activity) activityContext;

        // The second lookup, with true, runs only when the first returns null, so the first
        // lookup's receipt takes precedence.
        PurchaseReceiptAsset purchaseReceiptAsset = AssetHelper.loadPurchaseReceiptCatalog(activityContext, catalogPageAsset.getPurchaseOrderId(), false);
        if (purchaseReceiptAsset == null) {
            purchaseReceiptAsset = AssetHelper.loadPurchaseReceiptCatalog(activityContext, catalogPageAsset.getPurchaseOrderId(), true);
        }
        Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);

        // Made visible first because an earlier bind may have hidden it; the branches with no
        // action hide it again.
        button.setVisibility(View.VISIBLE);
        if (purchaseReceiptAsset != null && purchaseReceiptAsset.isUnrealized()) {
            // Copied to a final local so the lambda can capture it, since the outer variable is
            // reassigned above and is not effectively final.
            final PurchaseReceiptAsset unrealizedPurchaseReceiptAsset = purchaseReceiptAsset;
            button.setText(R.string.catalog_im_ready);
            button.setOnClickListener(v -> CatalogHelper.displayActivatePurchaseReceiptDialog(activityContext,
                    unrealizedPurchaseReceiptAsset, getAnalyticsProperties(), saved -> {
                        // The dialog reports back later. The rebind is skipped when the fragment
                        // is no longer resumed, because onResume binds again anyway.
                        if (saved && isResumed()) {
                            bindAction(catalogPageAsset);
                        }
                    }));
        } else if (purchaseReceiptAsset != null && UserHelper.isPurchaseReceiptActive(purchaseReceiptAsset, System.currentTimeMillis())) {
            // An active receipt still needs the add-on's dashboard asset, looked up by the page
            // id. Without it the button is hidden.
            final AppDashboardAsset appDashboardAsset = AssetHelper.loadCatalogAppDashboardAsset(activityContext, catalogPageAsset.getId());
            Debug.v("appDashboardAsset: %s", appDashboardAsset);
            if (appDashboardAsset != null) {
                button.setText(R.string.upgrade_open);
                button.setOnClickListener(v -> CatalogHelper.openDashboard(activity, appDashboardAsset.getId()));
            } else {
                button.setVisibility(View.GONE);
            }
        } else if (purchaseReceiptAsset == null && catalogPageAsset.getQuestionnaireId() > 0) {
            button.setText(R.string.upgrade_get_started);
            button.setOnClickListener(v -> FragmentFactory.startCatalogQuestionnaireForResults(activity, catalogPageAsset, getAnalyticsProperties()));
        } else if (catalogPageAsset.isPurchaseEnabled()) {
            button.setText(R.string.unlock);
            button.setOnClickListener(v -> CatalogHelper.openCatalogUpgradeScreen(activityContext, catalogPageAsset, 0));
        } else {
            button.setVisibility(View.GONE);
        }
    }
}
