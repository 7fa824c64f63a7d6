package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MessageHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.TrialCountDownTimer;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.ui.CustomCoordinatorLayout;
import com.qualadex.android.viewmodel.DashboardWidgetViewModel;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Fragment class for container that holds dashboard widget views.
 */
public class DashboardWidgetFragment extends BaseFragment implements CustomCoordinatorLayout.ViewActions {
    /**
     * Created in onCreate and observed with this fragment as lifecycle owner, so createWidgets
     * runs each time the loaded widget list is published, even when no view exists yet.
     */
    private DashboardWidgetViewModel mDashboardWidgetViewModel;

    private CustomCoordinatorLayout mCustomCoordinatorLayout;

    private View mDashboardWidgetsHolder;
    private View mCatalogBannerContainer;
    private ImageView mMessagesIcon;
    /**
     * Holds at most one running countdown at a time; onPause and displayCatalogBanner(false)
     * cancel it so it stops updating a hidden banner.
     */
    private CountDownTimer mCatalogBannerCountDownTimer;

    /**
     * Builds the fragment with its navigation item stored as an argument; the model's loadData
     * reads the widget list from these same arguments.
     */
    public static DashboardWidgetFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        // Create new fragment
        DashboardWidgetFragment fragment = new DashboardWidgetFragment();
        // Put fragment arguments
        Bundle arguments = new Bundle();
        // The key must match what BaseFragment and the view model read back, or
        // navigationItemAsset stays unset and onResume fails on getName().
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gather a data model from the fragment arguments
        mDashboardWidgetViewModel = DashboardWidgetViewModel.getFactory().create(DashboardWidgetViewModel.class,
                DashboardWidgetViewModel.creationExtras(new DashboardWidgetViewModel.RepositoryImpl()));
        // Observing before loadData makes sure the first published list reaches createWidgets
        // instead of being missed.
        mDashboardWidgetViewModel.getData().observe(this, this::createWidgets);
        mDashboardWidgetViewModel.loadData(activityContext, getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();
        // Kept in mainView because setupToolbar looks up the title, messages and settings views
        // through it rather than through the view passed to onViewCreated.
        mainView = inflater.inflate(R.layout.fragment_dashboard_widget, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mCustomCoordinatorLayout = view.findViewById(R.id.floating_action_menu_view);
        mCatalogBannerContainer = view.findViewById(R.id.catalog_banner);
        mDashboardWidgetsHolder = view.findViewById(R.id.dashboard_widgets_holder);

        // Must run after onCreateView has set mainView, and before onResume, which uses
        // mMessagesIcon in reloadMessages.
        setupToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        // Reload banners
        reloadBanners();
        // Reload messages
        reloadMessages();
        // Apply padding if rate limit enable
        mDashboardWidgetsHolder.setPaddingRelative(0, 0, 0,
                RateLimitHelper.getRateLimitEnabled() ?
                        getResources().getDimensionPixelSize(R.dimen.rate_limit_extra_bottom_padding_home) :
                        0);
        // Analytics
        HashMap<String, String> properties = new HashMap<>();
        // Fires on every resume, so returning to this dashboard logs another view event.
        properties.put(getString(R.string.property_nav_item_name), navigationItemAsset.getName());
        Analytics.trackEvent(activityContext, getString(R.string.event_viewed_dashboard), properties);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A countdown started in checkCatalogBannerVisibility would otherwise keep ticking in the
        // background; onResume restarts it through reloadBanners.
        if (mCatalogBannerCountDownTimer != null) {
            mCatalogBannerCountDownTimer.cancel();
        }
    }

    private void reloadBanners() {
        Debug.v();

        // The navigation item's resource id is the dashboard id matched against each catalog
        // order's app dashboard ids.
        checkCatalogBannerVisibility(navigationItemAsset.getResourceId());
    }

    /**
     * Picks one banner for this dashboard: unrealized receipt, expired receipt, or expiring soon,
     * in that order. When none applies it hides the banner, but only while a catalog asset exists;
     * otherwise the banner is left as it is.
     */
    private void checkCatalogBannerVisibility(final int dashboard_id) {
        Debug.v("dashboard_id: %d", dashboard_id);

        if (PurchaseOrderHelper.getInstance(activityContext).getPurchaseData().catalogAsset != null) {
            // Find the corresponding CatalogPurchaseOrderAsset.
            PurchaseOrderAsset tempPurchaseOrderAsset = null;
            // The first order listing this dashboard id wins; later matches are ignored.
            for (PurchaseOrderAsset purchaseOrderAsset : PurchaseOrderHelper.getInstance(activityContext).getPurchaseData().catalogPurchaseOrderAssets) {
                int[] appDashboardIds = purchaseOrderAsset.getAppDashboardIds();
                Debug.v("appDashboardIds: %s", Arrays.toString(appDashboardIds));
                boolean containsId = ArrayUtils.contains(appDashboardIds, dashboard_id);
                Debug.v("containsId: %b", containsId);
                if (containsId) {
                    // Found!
                    tempPurchaseOrderAsset = purchaseOrderAsset;
                    break;
                }
            }
            final PurchaseOrderAsset finalPurchaseOrderAsset = tempPurchaseOrderAsset;
            Debug.v("finalPurchaseOrderAsset: %s", finalPurchaseOrderAsset);
            if (finalPurchaseOrderAsset != null) {
                // get the corresponding purchase receipt asset
                final PurchaseReceiptAsset purchaseReceiptAsset = AssetHelper.loadPurchaseReceiptCatalog(activityContext, finalPurchaseOrderAsset.getId(), false);
                Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);
                if (purchaseReceiptAsset != null) {
                    // get the corresponding catalog page asset
                    final CatalogPageAsset catalogPageAsset = AssetHelper.loadCatalogPageAssetByPurchaseOrder(activityContext, finalPurchaseOrderAsset.getId());
                    Debug.v("catalogPageAsset: %s", catalogPageAsset);
                    if (catalogPageAsset != null) {
                        final long nowMillis = System.currentTimeMillis();
                        final Date nowDate = new Date(nowMillis);
                        final Date expirationDate = new Date(purchaseReceiptAsset.getExpiresAt());
                        // An expiry exactly equal to now counts as not expired and falls through
                        // to the extend rule.
                        final boolean isExpired = expirationDate.before(nowDate);
                        Debug.v("isExpired: %b", isExpired);

                        if (purchaseReceiptAsset.isUnrealized()) {
                            // Rule #1 - Unrealized
                            Debug.v("Unrealized purchase receipt");

                            // need to find the products expiration days, because this is unrealized add-on
                            PurchaseOrderAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrder(activityContext.getContentResolver(),
                                    purchaseReceiptAsset.getPurchaseOrderId());
                            if (purchaseOrderAsset != null) {
                                // The day count comes from the order loaded by the receipt's own
                                // order id, which may differ from the matched order.
                                final CharSequence unrealizedBannerText = activityContext.getString(R.string.catalog_want_to_start_your_x_day_access, purchaseOrderAsset.getDaysUntilExpiration());
                                final String unrealizedBannerButtonText = activityContext.getString(R.string.catalog_im_ready);
                                // Update the catalog banner.
                                updateCatalogBannerContent(catalogPageAsset, purchaseReceiptAsset, unrealizedBannerText, unrealizedBannerButtonText);
                                // Returning skips the hide call below; if the order is not found
                                // the code drops through and hides the banner.
                                return;
                            }
                        } else {
                            if (isExpired) {
                                // Rule #2 - Receipt expires date is before today's date
                                if (!TextUtils.isEmpty(finalPurchaseOrderAsset.getExpiredBannerTextTemplate())) {
                                    // Whole days past expiry plus one, so it counts from 1. For
                                    // example, 30 hours after expiry gives 1 + 1 = 2 days.
                                    final int days = (int) TimeUnit.DAYS.convert(nowDate.getTime() - expirationDate.getTime(), TimeUnit.MILLISECONDS) + 1;
                                    Debug.v("days: %s", days);
                                    final CharSequence expiredText = CatalogHelper.getCatalogSubstitutedString(catalogPageAsset,
                                            finalPurchaseOrderAsset.getExpiredBannerTextTemplate(),
                                            activityContext.getString(R.string.addon_banner_days, days));
                                    final String expiredButtonText = finalPurchaseOrderAsset.getExpiredBannerActionText();
                                    // Update the catalog banner.
                                    updateCatalogBannerContent(catalogPageAsset, purchaseReceiptAsset, expiredText, expiredButtonText);
                                    return;
                                }
                            } else {
                                // Rule #3 - Expires Date is after today
                                if (!TextUtils.isEmpty(finalPurchaseOrderAsset.getExtendBannerTextTemplate())) {
                                    // Whole days left plus one. For example, 30 hours left gives 1
                                    // + 1 = 2 days and the static text; under 24 hours gives 1 and
                                    // switches to the countdown.
                                    final int days = (int) TimeUnit.DAYS.convert(expirationDate.getTime() - nowDate.getTime(), TimeUnit.MILLISECONDS) + 1;
                                    Debug.v("days: %s", days);
                                    // The banner appears only once the remaining days fall within
                                    // the order's extend window; outside it, control falls through
                                    // and hides the banner.
                                    if (days <= finalPurchaseOrderAsset.getExtendBannerShowDays()) {
                                        // Two or more days shows a fixed day count; the last day
                                        // shows a live hours, minutes and seconds timer.
                                        if (days > 1) {
                                            // Static format - x days remaining
                                            Debug.v("static format - x days remaining");
                                            final CharSequence extendText = CatalogHelper.getCatalogSubstitutedString(catalogPageAsset, finalPurchaseOrderAsset.getExtendBannerTextTemplate(),
                                                    activityContext.getString(R.string.addon_banner_days, days));
                                            final String extendButtonText = finalPurchaseOrderAsset.getExtendBannerActionText();
                                            updateCatalogBannerContent(catalogPageAsset, purchaseReceiptAsset, extendText, extendButtonText);
                                        } else {
                                            // Countdown format - hours, mins, secs format
                                            Debug.v("countdown format - hours, mins, secs format");
                                            // Create a timer for updating the countdown banner.
                                            mCatalogBannerCountDownTimer = new TrialCountDownTimer(purchaseReceiptAsset.getExpiresAt() - nowMillis) {
                                                // Called on every tick and rebuilds the whole
                                                // banner, click listener included, with the current
                                                // time left.
                                                @Override
                                                public void updateTimerView(@NonNull final TimeHolder timeHolder) {
                                                    // Update the banner.
                                                    final CharSequence timerText = CatalogHelper.getCatalogSubstitutedString(catalogPageAsset, finalPurchaseOrderAsset.getExtendBannerTextTemplate(),
                                                            activityContext.getString(R.string.addon_banner_timer, timeHolder.hours, timeHolder.minutes, timeHolder.seconds));
                                                    final String timerButtonText = finalPurchaseOrderAsset.getExtendBannerActionText();
                                                    updateCatalogBannerContent(catalogPageAsset, purchaseReceiptAsset, timerText, timerButtonText);
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // When the timer ends, the receipt has expired, so
                                                    // running the check again moves the banner on to the
                                                    // expired rule or hides it.
                                                    Debug.v("AddOn time is up");
                                                    // Start the check on the catalog (expired) banner.
                                                    checkCatalogBannerVisibility(dashboard_id);
                                                }
                                            };
                                            // Kick off the timer.
                                            mCatalogBannerCountDownTimer.start();
                                        }
                                        // Covers both formats; it sits inside the show-days check,
                                        // so only banners actually shown skip the hide call.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // No rule applies, hide the catalog banner.
            displayCatalogBanner(false);
        }
    }

    private void reloadMessages() {
        Debug.v();
        MessageHelper.loadMessages(activityContext, (messages, hasUnread) -> {
            Debug.v("hasUnreadMessages: %b", hasUnread);
            // Runs from a callback that may arrive later; it depends on mMessagesIcon having been
            // set in setupToolbar.
            mMessagesIcon.setImageResource(hasUnread ? R.drawable.ic_messages_unread : R.drawable.ic_messages);
        });
    }

    /**
     * Adds one child fragment per known widget type, in list order, into the widgets holder;
     * unknown or null types are skipped. When widget fragments already sit in the holder, for
     * example after a restore, none are added again.
     */
    private void createWidgets(@NonNull List<DashboardWidgetAsset> dashboardWidgets) {
        Debug.v("dashboardWidgets: %s", dashboardWidgets);
        final boolean widgetsPresent = getChildFragmentManager().findFragmentById(R.id.dashboard_widgets_holder) != null;
        for (DashboardWidgetAsset dashboardWidgetAsset : dashboardWidgets) {
            String widgetType = dashboardWidgetAsset.getWidgetType();
            Debug.v("widgetType: %s", widgetType);
            if (widgetType != null) {
                BaseFragment fragment;
                switch (widgetType) {
                    case "showcase":
                    case "block":
                    case "carousel_deck":
                        fragment = WidgetDeckFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "checklist":
                        fragment = WidgetChecklistFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "performance_overall":
                        fragment = WidgetPerformanceOverall.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "performance_category":
                        fragment = WidgetPerformanceCategory.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "upgrade":
                        fragment = WidgetUpgradeFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "tiles":
                        fragment = WidgetTilesFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "resume":
                        fragment = WidgetResumeFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "possibility_of_passing":
                        fragment = WidgetPossibilityOfPassingFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "social_proof":
                        fragment = WidgetSocialProofFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "today":
                        fragment = WidgetActivityTrackerFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "todo_list":
                        fragment = WidgetTodoListFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "carousel":
                        fragment = WidgetCarouselFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "rate_limit":
                        fragment = WidgetRateLimitFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "catalog":
                        fragment = WidgetCatalogFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "custom_quiz":
                        fragment = WidgetCustomQuizFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "performance_questions_answered":
                        fragment = WidgetPerformanceQuestionsAnswered.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "start":
                        fragment = WidgetStartFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "question_of_the_day":
                        fragment = WidgetQuestionOfTheDayFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "countdown":
                        fragment = WidgetCountdownFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "streak_and_goal":
                        fragment = WidgetStreakAndGoalFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    case "media_library":
                        fragment = WidgetMediaLibraryFragment.newInstance(navigationItemAsset, dashboardWidgetAsset);
                        break;
                    // The missing break is deliberate: search sets up the floating button and then
                    // falls into default, so no child fragment is added.
                    case "search":
                        // Setup search widget
                        setupSearchWidget();
                        // Break out
                    default:
                        fragment = null;
                        break;
                }
                if (fragment != null && !widgetsPresent) {
                    getChildFragmentManager()
                            .beginTransaction()
                            .add(R.id.dashboard_widgets_holder, fragment, null)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    private void setupSearchWidget() {
        Debug.v();
        // Setup floating actions
        if (mCustomCoordinatorLayout != null) {
            // With a null layout, for example when the data arrives before onViewCreated, the
            // search button is silently not set up.
            mCustomCoordinatorLayout.setupMenu(1, null, this);
            mCustomCoordinatorLayout.setFabIcon(R.drawable.icon_search, Utils.getSearchWidgetColor(activityContext));
        }
    }

    private void setupToolbar() {
        Debug.v();

        // Set title
        ((TextView) mainView.findViewById(R.id.dashboard_title))
                .setText(navigationItemAsset.getName());
        // Set messages button
        final boolean showAirshipMessagesButton = AssetHelper.loadProductVar(activityContext, activityContext.getString(R.string.show_airship_messages_button), false);
        Debug.v("showAirshipMessagesButton: %b", showAirshipMessagesButton);
        // Reference messages button ImageView and assign to member variable
        mMessagesIcon = mainView.findViewById(R.id.dashboard_icon_messages);
        // Check product variable boolean
        if (showAirshipMessagesButton) {
            // Setup messages button
            mMessagesIcon.setVisibility(View.VISIBLE);
            mMessagesIcon.setOnClickListener(v -> {
                Debug.v();
                // Create message navigation item asset
                NavigationItemAsset messageNavigationItemAsset = new NavigationItemAsset();
                messageNavigationItemAsset.setNavigationDestination("messages");
                // Set fragment
                FragmentFactory.setFragment((Activity) activityContext, messageNavigationItemAsset);
            });
        } else {
            mMessagesIcon.setVisibility(View.GONE);
            // Clearing the listener keeps the hidden icon from navigating.
            mMessagesIcon.setOnClickListener(null);
        }
        // Set settings button
        mainView.findViewById(R.id.dashboard_icon_settings).setOnClickListener(v -> {
            Debug.v();
            // Create navigation item asset
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            // Set the navigation destination.
            navigationItemAsset.setNavigationDestination("user_account");
            // Add the user action.
            navigationItemAsset.getExtraBundle().putInt("key_user_action", 106);
            // Start settings fragment
            FragmentFactory.setFragment((Activity) activityContext, navigationItemAsset);
        });
    }

    /**
     * Fills in and shows the banner. The click listener captures this receipt and text, so every
     * call replaces the listener with current values. If the container is missing, nothing is
     * shown and nothing is hidden.
     */
    private void updateCatalogBannerContent(@NonNull final CatalogPageAsset catalogPageAsset,
                                            @NonNull final PurchaseReceiptAsset purchaseReceiptAsset,
                                            @NonNull final CharSequence string,
                                            @Nullable final String actionText) {
        Debug.v();
        // Check if container available.
        if (mCatalogBannerContainer != null) {
            // Update the text in banner.
            final TextView textTextView = mCatalogBannerContainer.findViewById(R.id.text);
            textTextView.setText(string);
            // Update the action button text.
            final TextView actionTextTextView = mCatalogBannerContainer.findViewById(R.id.action_text);
            final int paintFlags = actionTextTextView.getPaintFlags();
            // OR-ing keeps any flags already set and adds underline; calling it again is harmless.
            actionTextTextView.setPaintFlags(paintFlags | Paint.UNDERLINE_TEXT_FLAG);
            actionTextTextView.setText(actionText);
            mCatalogBannerContainer.setOnClickListener(v -> {
                Debug.v();
                final HashMap<String, String> properties = new HashMap<>();
                properties.put(getString(R.string.property_source_id), String.valueOf(navigationItemAsset.getResourceId()));
                properties.put(getString(R.string.property_source_name), navigationItemAsset.getName());
                properties.put(getString(R.string.property_source_type), navigationItemAsset.getNavigationDestination());
                // Unrealized receipts open an activation dialog instead of the upgrade page, and
                // the time-left and link properties are left out.
                if (purchaseReceiptAsset.isUnrealized()) {
                    CatalogHelper.displayActivatePurchaseReceiptDialog(activityContext,
                            purchaseReceiptAsset,
                            new HashMap<>(properties),
                            saved -> {
                                // Only continue if the receipt was saved.
                                if (Boolean.TRUE.equals(saved)) {
                                    // Deep link to the product's root dashboard.
                                    CatalogHelper.openDashboard((Activity) activityContext, navigationItemAsset.getResourceId());
                                }
                            });
                } else {
                    final Intent openPageIntent = CatalogHelper.openCatalogUpgradeScreen(activityContext, catalogPageAsset, 1);
                    // The deep link is built from the navigation item the upgrade screen's intent carries.
                    final Uri deeplinkUri = Utils.createDeeplinkUri(openPageIntent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET));
                    long bannerTimeSeconds = 0;
                    // Check if the receipt is still active.
                    final long millisUntilFinished = purchaseReceiptAsset.getExpiresAt() - System.currentTimeMillis();
                    // Past expiry, the time left is reported as 0 rather than a negative number.
                    if (millisUntilFinished > 0) {
                        // Get the number of seconds left in the time remaining.
                        bannerTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                    }
                    properties.put(getString(R.string.property_time_left_on_banner), String.valueOf(bannerTimeSeconds));
                    properties.put(getString(R.string.property_link_link_destination), deeplinkUri.toString());
                }
                properties.put(getString(R.string.property_text), string.toString());
                Analytics.trackEvent(activityContext, getString(R.string.event_selected_banner), properties);
            });
            // Make the banner visible.
            displayCatalogBanner(true);
        }
    }

    private void displayCatalogBanner(final boolean display) {
        Debug.v();
        if (display) {
            // Has no null check here, unlike updateCatalogBannerContent, so a call before
            // onViewCreated would fail.
            mCatalogBannerContainer.setVisibility(View.VISIBLE);
        } else {
            mCatalogBannerContainer.setVisibility(View.GONE);
            // Stop the timer.
            if (mCatalogBannerCountDownTimer != null) {
                // Hiding the banner also stops any countdown, so onFinish does not bring back a
                // banner that was hidden.
                mCatalogBannerCountDownTimer.cancel();
            }
        }
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
    }

    @Override
    public void onButtonPrimaryClick() {
        Debug.v();
        // Open search
        Utils.openSearchViaWidget(activityContext);
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable asset) {
        Debug.v();
    }

    @Override
    public void onButtonAssetTrayClick() {
        Debug.v();
    }

    @Override
    public void sendMenuAnalytics(int eventResId) {
        Debug.v();
    }
}
