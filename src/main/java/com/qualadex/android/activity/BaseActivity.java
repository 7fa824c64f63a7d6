/*
 * Base activity that sets up the shared screen chrome for its subclasses: the layout from
 * getContentView(), the toolbar, the snackbar messages, the fullscreen HTML5 video overlay and,
 * when the subclass opts in and the user has it enabled, an assistant backdrop under a bottom
 * sheet. In onCreate it builds a local broadcast receiver that onResume registers and onPause
 * unregisters, so it only reacts while the activity is in the foreground. That receiver, onResume
 * and onPause all drive the "app is upgrading" dialog through mContentUpdateInProgress and
 * mLoadingDialog, which are read from default shared preferences. Back presses, the toolbar Up
 * button and results from started activities are also routed here. Subclasses must supply
 * getContentView(), and supportsAiAssistant() is called before super.onCreate.
 */
package com.qualadex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.assistant.Assistant;
import com.qualadex.android.assistant.AssistantBackdropFragment;
import com.qualadex.android.dialog.LoadingDialogFragment;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.ui.CustomBaseLayout;
import com.qualadex.android.ui.CustomCoordinatorLayout;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Common class for all Activities. This class should override any commonly used UI methods, such as the loading indicators. To use this in all Activities, just extend this class, instead of the base Activity class.
 *
 */
public abstract class BaseActivity extends AppCompatActivity implements AssistantBackdropFragment.BackdropListener {

    public static final String ARGS_SPLASH_RESULTS = "args_splash_results";

    /**
     * Written only by showAppIsUpgradingDialog. It is true while either the forced content update
     * flag or the priority sync flag is set in preferences.
     */
    private boolean mContentUpdateInProgress;

    /**
     * Set to this in onCreate and null before that; the receiver, dialogs and overlays use it.
     */
    protected Context mContext;
    /**
     * Looked up from R.id.coordinator_layout. If the layout has no such view it stays null, and
     * snackbars, the video overlay and annotation overlays then do nothing.
     */
    protected CoordinatorLayout mCoordinatorLayout;
    protected MaterialToolbar mToolbar;
    /**
     * Set in setupToolbar only when the layout has an app bar; the title and home-button methods
     * skip their work while it is null.
     */
    private ActionBar mActionBar;

    /**
     * Created once in onCreate and then registered and unregistered on every resume and pause.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Non-null exactly while this activity shows the upgrading dialog. This stops it being shown
     * twice and tells the dismiss path whether there is anything to cancel.
     */
    private LoadingDialogFragment mLoadingDialog;

    /**
     * Filled from the intent's "key_assets" list, or an empty list if that list is absent, so it
     * is never null after onCreate.
     */
    protected ArrayList<Asset> mAssets;
    protected FragmentManager mFragmentManager;
    /**
     * Taken from the intent, or a new empty instance if absent, so it is never null after
     * onCreate; isUserAuthenticating reads its extra bundle.
     */
    protected NavigationItemAsset mNavigationItemAsset;

    /**
     * Stamped in onResume and handed to Analytics.flush in onPause, so each flush covers one
     * foreground period.
     */
    private long appStartTime;

    private AppBarLayout mAppBarLayout;
    /**
     * Assigned only when the assistant is supported and enabled. onBackdropClicked dereferences
     * it, so it must only be reached through the sheet handle's click listener, which is attached
     * in that same case.
     */
    private BottomSheetBehavior<View> bottomSheetBehavior;
    @Nullable
    private CustomBaseLayout mCustomBaseLayout;

    /**
     * Uses replace rather than add, so any fragment already in backdrop_container, such as one
     * restored after recreate(), is removed and one backdrop remains. The commit is asynchronous.
     */
    private void addBackdropFragment() {
        Debug.v();
        final Fragment fragment = AssistantBackdropFragment.newInstance(new NavigationItemAsset());

        // Add to container and commit
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.backdrop_container, fragment)
                .commit();
    }

    /**
     * Allows activities to decide whether they support the assistant backdrop.
     * @return true if the assistant backdrop is supported here.
     */
    public boolean supportsAiAssistant() {
        // Subclasses override this to opt in. It runs before super.onCreate, so an override must
        // not rely on fields that onCreate sets.
        return false;
    }

    /**
     * Puts the window into immersive fullscreen for video; showSystemUi undoes it when the overlay
     * is hidden.
     */
    private void hideSystemUi() {
        Debug.v();
        getWindow().getDecorView().setSystemUiVisibility(
                // Hide the navigation and status bars
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                // Allow swipe to restore system UI
                View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Returns true in SplashActivity, and in UserAccountActivity unless its navigation item's
     * extra "key_user_action" is 106. For example, a UserAccountActivity with 106 gives
     * isAuthenticationAction true and a result of false. The extra bundle is only read for
     * UserAccountActivity because of the && short-circuit.
     */
    private boolean isUserAuthenticating() {
        Debug.v();
        final boolean isSplashActivity = mContext instanceof SplashActivity;
        final boolean isUserAccountActivity = mContext instanceof UserAccountActivity;
        final boolean isAuthenticationAction = isUserAccountActivity && mNavigationItemAsset.getExtraBundle().getInt("key_user_action") == 106;

        Debug.v("Splash: %b, UserAccount: %b, Profile: %b", isSplashActivity, isUserAccountActivity, isAuthenticationAction);
        final boolean userIsAuthenticating = isSplashActivity || (isUserAccountActivity && !isAuthenticationAction);
        Debug.v("userIsAuthenticating: %b", userIsAuthenticating);
        return userIsAuthenticating;
    }

    /**
     * Static entry point so other classes can ask whether a given activity is a sign-in screen,
     * which the re-authenticate broadcast uses to avoid stacking a second sign-in.
     */
    public static boolean isActivityUserAuthenticating(BaseActivity baseActivity) {
        return baseActivity.isUserAuthenticating();
    }

    /**
     * Used when the assistant is switched off, to clear any backdrop fragment left in the
     * container, for example after recreate().
     */
    private void removeBackdropFragment() {
        Debug.v();
        final Fragment f = getSupportFragmentManager().findFragmentById(R.id.backdrop_container);
        if (f != null) {
            // Remove from container and commit
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(f)
                    .commit();
        }
    }

    /**
     * Records the new state, then shows the dialog only if none is showing yet. When the update
     * ends, it cancels only a dialog this activity itself showed, and only then restarts the
     * activity if allowRestart is set. Trace: flag true, dialog shown; a later call with false and
     * true cancels it and calls UserUtils.resetActivity. onPause passes false and false to dismiss
     * without a restart.
     */
    @SuppressLint("ApplySharedPref")
    private void showAppIsUpgradingDialog(boolean contentUpdateInProgress, boolean allowRestart) {
        Debug.v("contentUpdateInProgress: %s, allowRestart: %b", contentUpdateInProgress, allowRestart);
        mContentUpdateInProgress = contentUpdateInProgress;

        if (isUpdateInProgress()) {
            // If the loading dialog is already available, then leave it alone
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialogFragment.newInstance(getString(R.string.app_is_upgrading));
                mLoadingDialog.show(mContext);
            }
        } else {
            if (mLoadingDialog != null) {
                mLoadingDialog.cancel();
                mLoadingDialog = null;
                if (allowRestart) {
                    UserUtils.resetActivity(this);
                }
            }
        }
    }

    /**
     * Setting only LAYOUT_STABLE clears the hide-navigation, fullscreen and immersive flags set by
     * hideSystemUi.
     */
    private void showSystemUi() {
        Debug.v();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Shared preferences may have changed, update the loading dialog.
     */
    public void checkForSyncUpgradeDialogStatus() {
        // Preferences are re-read here instead of trusting broadcast extras, so a call after any
        // missed change still shows the current state. Either flag being true counts as an update
        // in progress.
        Debug.v();

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean forcedUpdate = preferences.getBoolean("SYNC_FORCED_CONTENT_UPDATE", false);
        final boolean prioritySync = preferences.getBoolean("SYNC_PRIORITY_ASSETS", false);

        showAppIsUpgradingDialog(forcedUpdate || prioritySync, true);
    }

    /**
     * Get the current asset from the view pager that is available.
     * @return current asset.
     */
    @Override
    @Nullable
    public Asset getContextAsset() {
        // Only ViewPagerActivity has a current page. The size check returns null when the index is
        // past the end; for example, 3 assets with index 3 give null, while index 2 gives the last
        // asset.
        Asset asset = null;

        // Only a view pager activity is supported at this point
        if (this instanceof ViewPagerActivity) {
            final ViewPagerActivity activity = (ViewPagerActivity) this;
            if (activity.mAssets != null && activity.mAssets.size() > activity.mCurrentIndex) {
                asset = activity.mAssets.get(activity.mCurrentIndex);
            }
        }

        return asset;
    }

    /**
     * Layout resource passed to setContentView. The ids looked up afterwards (base_layout,
     * coordinator_layout, app_bar, toolbar and the assistant views) are optional except where
     * noted.
     */
    public abstract int getContentView();

    @Nullable
    public CoordinatorLayout getCoordinatorLayout() {
        return mCoordinatorLayout;
    }

    @Nullable
    public CustomBaseLayout getCustomBaseLayout() {
        return mCustomBaseLayout;
    }

    /**
     * The overlay's tag holds the WebChromeClient callback stored by showHTML5FullscreenVideo. The
     * WebView is notified before the overlay is removed and the system bars return. It returns
     * true only if an overlay was found, which lets the back handler consume the press.
     */
    public boolean hideHTML5FullscreenVideo() {
        Debug.v();
        boolean successful = false;
        if (mCoordinatorLayout != null) {
            final View videoOverlay = mCoordinatorLayout.findViewById(R.id.video_overlay);
            if (videoOverlay != null) {
                WebChromeClient.CustomViewCallback callback = (WebChromeClient.CustomViewCallback) videoOverlay.getTag();
                callback.onCustomViewHidden();

                mCoordinatorLayout.removeView(videoOverlay);
                showSystemUi();

                successful = true;
            }
        }
        Debug.v("successful: %b", successful);
        return successful;
    }

    public void hideToolbar(boolean hidden) {
        Debug.v(hidden);
        if (mAppBarLayout != null) {
            // GONE rather than INVISIBLE, so the content takes the app bar's space.
            mAppBarLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public boolean isUpdateInProgress() {
        return mContentUpdateInProgress;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Debug.v("requestCode: %d, resultCode: %d", requestCode, resultCode);
        switch (requestCode) {
            // On RESULT_OK this opens the returned navigation item and picks the "started custom
            // quiz" event; on RESULT_CANCELED it picks the "abandoned" event. Any other result
            // code leaves the id at 0, so no event is sent. The event also needs the serialized
            // properties map in the bundle.
            case 74:
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("key_intent_extra");
                    if (bundle != null) {
                        int analyticsEventId = 0;
                        switch (resultCode) {
                            case RESULT_OK:
                                analyticsEventId = R.string.event_started_custom_quiz;
                                NavigationItemAsset navigationItemAsset = bundle.getParcelable("key_navigation_item_asset");
                                if (navigationItemAsset != null) {
                                    FragmentFactory.setFragment(this, navigationItemAsset);
                                }
                                break;

                            case RESULT_CANCELED:
                                analyticsEventId = R.string.event_abandoned_custom_quiz_creation;
                                break;
                        }

                        HashMap<String, String> analyticsProperties = (HashMap) bundle.getSerializable("key_analytics_properties");
                        if (analyticsEventId != 0 && analyticsProperties != null) {
                            Analytics.trackEvent(mContext, getString(analyticsEventId), analyticsProperties);
                        }
                    }
                }
                break;

            // Each step needs the previous one: navigation item, then its catalog page asset, then
            // the dashboard asset loaded for that page id, then the dashboard opened by id. A
            // missing link ends the chain without any message.
            case 81:
                Debug.v("Catalog Questionnaire");

                if (RESULT_OK == resultCode && null != data) {
                    final Bundle bundle = data.getBundleExtra("key_intent_extra");
                    Debug.v("bundle: %s", bundle);
                    final NavigationItemAsset navigationItemAsset = bundle.getParcelable("key_navigation_item_asset");
                    Debug.v("navigationItemAsset: %s", navigationItemAsset);
                    if (null != navigationItemAsset) {
                        final CatalogPageAsset catalogPageAsset = navigationItemAsset.getExtraBundle().getParcelable("key_extra_bundle_asset");
                        Debug.v("catalogPageAsset: %s", catalogPageAsset);
                        if (null != catalogPageAsset) {
                            BaseAsset appDashboardAsset = AssetHelper.loadCatalogAppDashboardAsset(mContext, catalogPageAsset.getId());
                            Debug.v("appDashboardAsset: %s", appDashboardAsset);
                            if (null != appDashboardAsset) {
                                CatalogHelper.openDashboard((Activity) mContext, appDashboardAsset.getId());
                            }
                        }
                    }

                }
                break;

            case 71:
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, not just this screen.
                if (resultCode == Activity.RESULT_CANCELED){
                    finishAffinity();
                }
                break;
        }
    }

    @Override
    public void onBackdropClicked() {
        Debug.v();
        // Toggles the sheet: expanded becomes collapsed, and any other state, including dragging
        // or settling, becomes expanded.
        int newBottomSheetState = BottomSheetBehavior.STATE_EXPANDED;

        // Open, or close bottom sheet if clicked
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            newBottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
        }

        bottomSheetBehavior.setState(newBottomSheetState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.v();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Decided before super.onCreate because setTheme only takes effect if it is called before
        // the activity's views are created.
        final boolean supportsAiAssistant = supportsAiAssistant();
        Debug.v("Supports Ai Assistant functionality");
        boolean isAssistantEnabled = false;
        if (supportsAiAssistant) {
            isAssistantEnabled = com.qualadex.android.assistant.Assistant.isAssistantEnabledForUser(this);
            Debug.v("isAssistantEnabled: %b", isAssistantEnabled);
            if (isAssistantEnabled) {
                setTheme(R.style.HLT_Fullscreen);
            }

            // The flag is reset to false before recreate(), so the new instance's observer does
            // not see true again and recreate in a loop.
            Assistant.SettingsViewModel.getShouldRecreate().observe(this, shouldRecreate1 -> {
                if (shouldRecreate1) {
                    Assistant.SettingsViewModel.getShouldRecreate().setValue(false);
                    recreate();
                }
            });
        }

        boolean finalIsAssistantEnabled = isAssistantEnabled;

        super.onCreate(savedInstanceState);

        Debug.v();
        // Get context
        mContext = this;

        // Get fragment manager
        mFragmentManager = getSupportFragmentManager();

        // Set content view
        setContentView(getContentView());

        // Initialize dependencies
        mCustomBaseLayout = findViewById(R.id.base_layout);
        mCoordinatorLayout = findViewById(R.id.coordinator_layout);

        // Add backdrop if supported
        if (supportsAiAssistant) {
            // The sheet's layout params get a fresh BottomSheetBehavior before
            // BottomSheetBehavior.from is called, which requires the view to already carry one.
            // The sheet starts expanded; the peek height sets the collapsed height, and because
            // the sheet is not hideable, collapsed is its lowest state.
            if (finalIsAssistantEnabled) {
                final FrameLayout bottomSheetHandle = findViewById(R.id.bottom_sheet_handle);
                bottomSheetHandle.setOnClickListener(view -> onBackdropClicked());
                bottomSheetHandle.setVisibility(View.VISIBLE);
                final View bottomSheet = findViewById(R.id.bottom_sheet);
                bottomSheet.setBackgroundResource(R.drawable.bottom_sheet_background);

                final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
                BottomSheetBehavior<View> behavior = new BottomSheetBehavior<>();
                params.setBehavior(behavior);
                bottomSheet.setLayoutParams(params);

                // Initialize the bottom sheet behavior on the sheet
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.backdrop_min_peek_height));
                bottomSheetBehavior.setHideable(false);

                bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                        Debug.v("onSlide: %s", slideOffset);
                    }

                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {

                        Debug.v("onStateChanged: %s", newState);

                        Fragment f;

                        f = getSupportFragmentManager().findFragmentById(R.id.backdrop_container);

                        // An expanded sheet is reported to the fragment as the backdrop closing,
                        // and a collapsed one as the backdrop opening; intermediate states send
                        // nothing. The cast assumes addBackdropFragment put the container's
                        // fragment there.
                        if (null != f) {
                            if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                                Debug.v("Bottom sheet expanded");
                                ((AssistantBackdropFragment) f).onBackdropClosed();
                            } else if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                                Debug.v("BBottom sheet collapsed");
                                ((AssistantBackdropFragment) f).onBackdropOpened();
                            }
                        }
                    }
                });

                // post() defers the sizing until after layout, because before that getHeight()
                // returns 0. Example: a 1800px holder with a 200px header gives a 1600px sheet.
                final CoordinatorLayout coordinatorHolderLayout = findViewById(R.id.coordinator_holder_layout);
                coordinatorHolderLayout.post(() -> {

                    // Get the header height, sheet can only open below this
                    int headerHeight = (int) getResources().getDimension(R.dimen.backdrop_peak_height);

                    // Set the sheet height to the main layout height - header height (which should be equal on both tablet and phone)
                    params.height = coordinatorHolderLayout.getHeight() - headerHeight;
                    bottomSheet.setLayoutParams(params);
                });

                addBackdropFragment();

            } else {
                removeBackdropFragment();
            }
        }

        // Get data from intent, if exists
        Bundle bundle = getIntent().getBundleExtra("key_intent_extra");
        // Both keys are optional; the two defaults below cover any absent value.
        if (bundle != null) {
            mNavigationItemAsset = bundle.getParcelable("key_navigation_item_asset");
            mAssets = bundle.getParcelableArrayList("key_assets");
        }

        // Initialize navigation item asset if not available
        if (mNavigationItemAsset == null) {
            mNavigationItemAsset = new NavigationItemAsset();
        }

        // Initialize assets if not available
        if (mAssets == null) {
            mAssets = new ArrayList<>();
        }

        // Log navigation item
        Debug.v("Navigation item: %s, assets: %s", mNavigationItemAsset, mAssets.size());

        // Setup toolbar
        setupToolbar();

        // Setup receiver
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Debug.v("Broadcast received: %s", intent);
                // A broadcast with no action is ignored.
                if (intent.getAction() != null) {
                    switch (intent.getAction()) {
                        // Both sync actions only trigger a re-read of the preference flags.
                        case "SYNC_FORCED_CONTENT_UPDATE":
                        case "SYNC_PRIORITY_ASSETS":
                            Debug.v();

                            checkForSyncUpgradeDialogStatus();

                            break;

                        // Skipped on splash and sign-in screens. Only user action 100 starts the
                        // account activity with the session-expired message. A missing extra
                        // defaults to 102, which reaches the default branch and does nothing.
                        case "com.qualadex.hesi.SYNC_AUTHENTICATE":
                            Debug.v("Re-authenticate user request.");
                            if (!isActivityUserAuthenticating((BaseActivity) mContext)) {
                                // Based on the action ask the user to sign in
                                final int userAction = intent.getIntExtra("key_user_action", 102);
                                switch (userAction) {
                                    case 100:
                                        Debug.v("Requested user sign in.");
                                        FragmentFactory.startUserAccountActivityForResults((BaseActivity) mContext, getIntent(), null, getString(R.string.ua_message_session_expired_please_sign_back_in), userAction);
                                        break;
                                    default:
                                        // Nothing at this point
                                }
                            }
                            break;

                        case "broadcast_upgrade_screen":
                            Debug.v("Broadcast upgrade screen");
                            FragmentFactory.showUpgradeScreen(mContext);
                            break;
                    }
                }
            }
        };

        // Setup back pressed handler
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                // The video overlay is closed first, so back leaves fullscreen video before any
                // navigation.
                if (hideHTML5FullscreenVideo()) {
                    // If the HTML video is showing it will be hidden here
                    return;
                }

                int count = mFragmentManager.getBackStackEntryCount();
                Debug.v("count: %d", count);
                // A single back stack entry counts as the screen's root, so back closes the
                // activity instead of popping it.
                if (count > 1) {
                    // Only concerned with popping the fragment manager back stack for now
                    mFragmentManager.popBackStackImmediate();
                } else {
                    finish();
                }
            }
        });

        // Adds no menu items. It only maps the toolbar home item to onUpPressed, so Up acts like
        // back. Passing this as the lifecycle owner ties the provider to this activity.
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                Debug.v();
                boolean handled = false;
                if (menuItem.getItemId() == android.R.id.home) {
                    handled = onUpPressed();
                }
                return handled;
            }
        }, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Undo any broadcast listeners
        if (mBroadcastReceiver != null) {
            Debug.v("Unregistering receiver");
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }

        // Hide loading dialog
        showAppIsUpgradingDialog(false, false);

        // Flush events
        Analytics.flush(this, appStartTime);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read. Push notifications are turned on only if it was
        // granted and UAirship.isFlying() reports the SDK ready.
        if (requestCode == 82 && grantResults.length > 0) {
            boolean isNotificationPermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Debug.v("Is notification permission granted: %b", isNotificationPermissionGranted);
            if (isNotificationPermissionGranted && UAirship.isFlying()) {
                // Enable push notification
                UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Store time we can use when flushing analytics data
        appStartTime = System.currentTimeMillis();

        // Listen to any broadcast that might be needed
        if (mBroadcastReceiver != null) {
            // Registers five actions; the receiver has a case for four of them.
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("SYNC_FORCED_CONTENT_UPDATE");
            intentFilter.addAction("SYNC_PRIORITY_ASSETS");
            intentFilter.addAction("com.qualadex.hesi.SYNC_UPDATE");
            intentFilter.addAction("com.qualadex.hesi.SYNC_AUTHENTICATE");
            intentFilter.addAction("broadcast_upgrade_screen");
            Debug.v("Registering receiver");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
        }

        // Check dialog status
        checkForSyncUpgradeDialogStatus();

        // Check upgrade app layout
        if (mCustomBaseLayout != null) {
            mCustomBaseLayout.checkUpgradeFAB(mContext);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so it is part of the saved state.
        outState.putInt("key_user_action", 102);
        super.onSaveInstanceState(outState);
    }

    public boolean onUpPressed() {
        // Goes through the same dispatcher as the system back button, including the video overlay
        // check, and always reports the item as handled.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * Subclasses can return false to keep the toolbar title blank; setToolbarTitle still tags the
     * screen for analytics.
     */
    public boolean displayToolbarTitle() {
        // This should be the default
        return true;
    }

    public void setHomeAsUpIndicator(@DrawableRes int resId) {
        Debug.v(resId);
        if (mActionBar != null) {
            mActionBar.setHomeAsUpIndicator(resId);
        }
    }

    public void setToolbarTitle(@Nullable String title) {
        Debug.v("title: %s", title);
        Spanned spanned = null;
        if (title != null) {
            // The title is parsed as HTML; for example, "<b>Quiz</b>" shows as a bold "Quiz" and
            // tags the screen "Quiz". A null or empty title tags nothing.
            spanned = Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT);
        }
        if (mActionBar != null) {
            mActionBar.setTitle(displayToolbarTitle() ? spanned : null);
        }
        if (!TextUtils.isEmpty(spanned)) {
            Analytics.tagScreen(String.valueOf(spanned));
        }
    }

    /**
     * Does nothing without an app bar. A null title clears the default label until a subclass sets
     * one, and the Up arrow is shown by default.
     */
    public void setupToolbar() {
        Debug.v();

        mAppBarLayout = findViewById(R.id.app_bar);

        if (mAppBarLayout != null) {
            mToolbar = findViewById(R.id.toolbar);
            if (mToolbar != null) {
                mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
            }
            setSupportActionBar(mToolbar);
            mActionBar = getSupportActionBar();
            if (mActionBar != null) {
                setToolbarTitle(null);
            }
            showHomeAsUp(true);
        }
    }

    /**
     * The overlay is shown only when the coordinator is a CustomCoordinatorLayout. The
     * viewed-annotation event always carries the annotation id and text, and also the asset id and
     * type when a syncable is given.
     */
    public void showAnnotationOverlay(@NonNull AnnotationAsset annotationAsset, @Nullable String annotatedText, @Nullable Syncable syncable) {
        Debug.v();
        if (mContext != null & mCoordinatorLayout != null & mCoordinatorLayout instanceof CustomCoordinatorLayout) {
            final CustomCoordinatorLayout coordinatorLayout = (CustomCoordinatorLayout) mCoordinatorLayout;
            coordinatorLayout.showAnnotationOverlay(annotationAsset, annotatedText);
            final HashMap<String, String> properties = new HashMap<>();
            properties.put(mContext.getString(R.string.property_annotation_id), String.valueOf(annotationAsset.getId()));
            properties.put(mContext.getString(R.string.property_annotated_text), annotatedText);
            if (syncable != null) {
                properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(syncable.getId()));
                properties.put(mContext.getString(R.string.property_asset_type), syncable.getType());
            }
            Analytics.trackEvent(mContext, mContext.getString(R.string.event_viewed_annotation), properties);
        }
    }

    public void showHTML5FullscreenVideo(@NonNull View view, WebChromeClient.CustomViewCallback callback) {
        Debug.v();
        if (mCoordinatorLayout != null) {
            // Inflated with attachToRoot false so that it can be added explicitly. The callback is
            // kept as the tag for hideHTML5FullscreenVideo. Without a coordinator layout, nothing
            // is shown and nothing is stored.
            final ViewGroup videoOverlay = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.view_video_fullscreen, mCoordinatorLayout, false);
            videoOverlay.setTag(callback);

            final ViewGroup videoHolder = videoOverlay.findViewById(R.id.video_holder);
            videoHolder.addView(view);

            mCoordinatorLayout.addView(videoOverlay);

            hideSystemUi();
        }
    }

    public void showHomeAsUp(boolean isVisible) {
        Debug.v(isVisible);
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(isVisible);
            mActionBar.setHomeButtonEnabled(isVisible);
            // The title margin is adjusted only when the toolbar has a logo: small padding next to
            // an Up arrow, extra-large padding without one.
            if (mToolbar != null && mToolbar.getLogo() != null) {
                mToolbar.setTitleMarginStart(getResources().getDimensionPixelSize(isVisible ? R.dimen.global_padding_small : R.dimen.global_padding_xlarge));
            }
        }
    }

    public void showMessage(@StringRes int id) {
        Debug.v();
        // Resolves the resource and reuses the String overload.
        showMessage(getString(id));
    }

    public void showMessage(@NonNull String messageString) {
        Debug.v();
        // A button id of 0 means the snackbar has no action.
        showMessage(messageString, 0, null);
    }

    public void showMessage(@NonNull String messageString, @StringRes int buttonId, @Nullable View.OnClickListener listener) {
        Debug.v("message: %s", messageString);
        // Without a coordinator layout, no message is shown.
        if (mCoordinatorLayout != null) {
            final Snackbar snackbar = Snackbar.make(mCoordinatorLayout, messageString, Snackbar.LENGTH_LONG);
            // Only set the action if an id has been set
            if (buttonId != 0) {
                snackbar.setAction(buttonId, listener);
            }
            snackbar.show();
        }
    }
}
