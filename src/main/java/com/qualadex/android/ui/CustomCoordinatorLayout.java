/*
 * Builds a screen's bottom menu, floating action button, optional asset tray and full-screen
 * overlays inside a CoordinatorLayout. setupMenu must run first. It stores the ViewActions
 * callback, inflates one menu layout, splits navigation items between a bottom bar and a dimmed
 * overflow card, and caches the buttons that other methods touch. setSyncableAsset then loads
 * bookmark, note and tray data for the shown item, and syncUi lets the host hand in its own
 * bookmark and note indicator views. Clicks go back to the host through ViewActions, and the
 * nested ScrollBehavior hides the menu layout on forward scrolls and brings it back on backward
 * ones.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.NoteDialogFragment;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Most view fields are cached from the layout that setupMenu inflates and stay null when that
 * layout lacks the view; the bookmark and note indicators come from syncUi instead.
 */
public class CustomCoordinatorLayout extends CoordinatorLayout {
  /**
   * Tags stored on each menu item's icon view; setupMenuItemIcon reads them to decide whether a
   * missing icon falls back to the default drawable.
   */
  private static final int                     ICON_TAG_NAVIGATION         = 1;
  private static final int                     ICON_TAG_OVERFLOW           = 2;
  /**
   * Largest item count the bottom bar shows directly; with more items the bar keeps one slot fewer
   * and adds a more button.
   */
  private static final int                     MAX_ICONS_IN_NAV            = 3;
  /**
   * Upward fling speed, in pixels per second, above which a fling on the tray content switches the
   * tray to full screen.
   */
  private static final float                   FLING_VELOCITY_THRESHOLD    = 6000;

  /**
   * Extras-bundle key under which setupMenu stores the navigation group name on each item it
   * builds.
   */
  public static final String KEY_MENU_NAME                                 = "key_menu_name";

  /**
   * Menu handlers cast this to Activity and FragmentActivity, so those paths need the layout to be
   * created with an activity context.
   */
  private final Context                        mContext;

  /**
   * One instance shared by the FAB and the bar's more button. It reads mMenuType at click time, so
   * its behaviour follows the latest setupMenu call.
   */
  private final OnClickListener mMenuClickListener;
  /**
   * Every menu item view built by setupMenu, whether in the bar or in the overflow; setItemState
   * scans this list by destination.
   */
  private final ArrayList<View>                mMenuItems                  = new ArrayList<>();

  private ViewActions                          mViewActions;

  /**
   * Asset tray container; its tag holds an AssetTrayState string that toggleAssetTray reads to
   * choose between opening and closing.
   */
  private View                                 mAssetTrayLayout;
  private LinearLayout                         mMenuNavigationItemsLayout;
  /**
   * CardView inside the overlay that holds the vertical overflow list below it.
   */
  private CardView                             mMenuOverflowHolder;
  private LinearLayout                         mMenuOverflowItemsLayout;
  private BookmarkState                        mBookmarkState;
  private NoteState                            mNoteState;
  private Syncable                             mSyncable;
  private BaseAsset                            mSourceAsset;
  private CategoryAsset                        mCategoryAsset;

  /**
   * Replaced wholesale by updateAssetTray; openAssetTray builds one button per entry.
   */
  private ArrayList<AssetAssociable>           mAssetTrayAssets            = new ArrayList<>();
  /**
   * Button to select when the tray next opens; tray taps update it, and updateAssetTray resets it
   * to 0 whenever the list changes.
   */
  private int                                  mAssetTraySelectedAssetIndex = 0;

  /**
   * Dimmed full-screen layer that holds the overflow card. setupMenu creates it only when some
   * items overflow, so menu open and close leave it alone otherwise.
   */
  @Nullable
  private FrameLayout                          mOverlay;
  /**
   * Host-supplied indicator registered through syncUi; it is shown only while a bookmark exists
   * and the menu type is not NAVIGATION.
   */
  @Nullable
  private View                                 mImageBookmark;
  /**
   * Host-supplied note indicator from syncUi; it is shown only while a note state exists and the
   * menu type is not NAVIGATION.
   */
  @Nullable
  private View                                 mImageNote;
  @Nullable
  private ImageButton                          mImageButtonFab;
  @Nullable
  private ImageButton                          mImageButtonPrimary;
  @Nullable
  private Button                               mImageButtonSecondary;
  @Nullable
  private ImageButton                          mImageButtonAssetTray;

  /**
   * One of MenuType, set by setupMenu; it stays 0 until then, which matches no MenuType constant.
   */
  private int                                  mMenuType;
  /**
   * Found by id across this whole layout after inflation; setToolbarVisibility ignores calls while
   * it is null.
   */
  private View                                 mToolbarLayout;

  /**
   * setClipChildren(false) lets children draw outside their own bounds. The shared click listener
   * is built here: in FAB mode it forwards straight to the primary action, and in other modes it
   * toggles the overflow overlay, logging an analytics event on open.
   */
  public CustomCoordinatorLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    Debug.v();
    mContext = context;
    setClipChildren(false);
    mMenuClickListener = (View view) -> {
      Debug.v();
      if (mMenuType == MenuType.FAB) {
        mViewActions.onButtonPrimaryClick();
      } else {
        if (mOverlay != null) {
          // The overlay's visibility is the menu's open state: visible means open.
          if (mOverlay.getVisibility() == View.VISIBLE) {
            closeMenu();
          } else {
            openMenu();
            Analytics.trackEvent(view.getContext(), view.getContext().getString(R.string.event_viewed_floating_action_screen));
          }
        }
      }
    };
  }

  /**
   * Fades a view in. The view becomes VISIBLE only when the animation starts, so callers can leave
   * it GONE until then; clearAnimation first stops any animation still running on it.
   */
  private void animateIn(final View view) {
    Debug.v();
    view.clearAnimation();
    final Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_alpha_in);
    fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        view.setVisibility(VISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
      }
    });
    view.startAnimation(fadeInAnimation);
  }

  /**
   * Switches the tray between its full-screen and normal layouts. Going full screen sets the
   * height to this layout's height; leaving full screen does not change the height, so callers set
   * it themselves, as the collapse listener and the drag handler do. Full screen hides the
   * toolbar, the tab strip and its background, and shows the title, divider and collapse graphic.
   */
  private void assetTrayFullscreenMode(boolean fullscreen) {
    Debug.v("fullscreenMode: %b", fullscreen);
    /** Expanding asset tray */
    if (fullscreen) {
      ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
      layoutParams.height = getAssetTrayFullHeight();
      mAssetTrayLayout.setLayoutParams(layoutParams);
    }
    /** Toolbar */
    setToolbarVisibility(fullscreen ? GONE : VISIBLE);
    /** Title */
    ContentSmartView view = mAssetTrayLayout.findViewById(R.id.view_topic_title);
    view.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
    /** Divider */
    mAssetTrayLayout.findViewById(R.id.view_topic_divider).setVisibility(fullscreen ? View.VISIBLE : View.GONE);
    /** Collapse graphic */
    View graphicCollapse = mAssetTrayLayout.findViewById(R.id.graphic_collapse);
    graphicCollapse.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
    // Replaced on each call; collapsing returns the tray to its opened height and then leaves full
    // screen.
    graphicCollapse.setOnClickListener((View view1) ->{
      Debug.v();
      ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
      layoutParams.height = getAssetTrayOpenedHeight();
      mAssetTrayLayout.setLayoutParams(layoutParams);
      assetTrayFullscreenMode(false);
    });
    /** Asset tray bar */
    mAssetTrayLayout.findViewById(R.id.asset_tray).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
    mAssetTrayLayout.findViewById(R.id.asset_tray_bar_bg_1).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
  }

  /**
   * Snaps the tray to its closed height without animation and marks it closed. The overflow menu
   * is closed even when no tray exists.
   */
  private void closeAssetTray() {
    Debug.v();
    if (mImageButtonAssetTray != null && mAssetTrayLayout != null) {
      Debug.v("Asset Tray - Closing");
      ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
      layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_closed);
      mAssetTrayLayout.setLayoutParams(layoutParams);
      updateAssetTrayButton(false);
    }
    closeMenu();
  }

  /**
   * Puts back the FAB's open-menu icon and hides the overlay; when no overlay was created, only
   * the icon step runs.
   */
  private void closeMenu() {
    Debug.v();
    setupFabAsOpenMenu();
    if (mOverlay != null) {
      mOverlay.setVisibility(View.GONE);
    }
  }

  /**
   * Builds a hidden, full-size dimming layer; the menu overflow and each annotation overlay use
   * one.
   */
  private FrameLayout createOverlay() {
    FrameLayout overlay = new FrameLayout(mContext);
    overlay.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    overlay.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black_60_transparent));
    overlay.setVisibility(GONE);
    return overlay;
  }

  private int getAssetTrayClosedHeight() {
    return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_closed);
  }

  /**
   * Before the first layout pass getHeight returns 0, so full screen would then mean zero height.
   */
  private int getAssetTrayFullHeight() {
    // Using the layout's own height makes the full height cover the visible screen in either orientation.
    return getHeight();
  }

  /**
   * End value of the opening animation and the height the collapse graphic returns to.
   */
  private int getAssetTrayOpenedHeight() {
    return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_opened);
  }

  /**
   * Minimum tray height while it is resized by dragging.
   */
  private int getAssetTrayZoneLower() {
    return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_zone_lower);
  }

  /**
   * Raw screen Y above which (nearer the top) a drag on the handle switches the tray to full
   * screen.
   */
  private int getAssetTrayZoneUpper() {
    return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_zone_upper);
  }

  /**
   * Returns null for resource id 0 or when no drawable loads. mutate() gives this drawable its own
   * state, so the tint filter does not spread to other drawables loaded from the same resource.
   */
  @Nullable
  private Drawable getDrawableAndStyleFromResourceId(@DrawableRes int resourceId) {
    Drawable drawable = null;
    if (resourceId != 0) {
      drawable = ContextCompat.getDrawable(mContext, resourceId);
      if (drawable != null) {
        drawable.mutate();
        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.text_tertiary), PorterDuff.Mode.SRC_ATOP));
      }
    }
    return drawable;
  }

  /**
   * Looks up a drawable named nav_icon_ followed by the id; for example, id 12 gives nav_icon_12.
   * When the id is 0 or no such name exists, the default icon is used only if defaultIcon is true;
   * otherwise null is returned.
   */
  private Drawable getDrawableFromNavigationItemIconId(int navigationItemIconId, boolean defaultIcon) {
    int iconResourceId = 0;
    if (navigationItemIconId != 0) {
      iconResourceId = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + navigationItemIconId);
    }
    if (iconResourceId == 0 && defaultIcon) {
      iconResourceId = R.drawable.icon_btn_default;
    }
    if (iconResourceId != 0) {
      return getDrawableAndStyleFromResourceId(iconResourceId);
    }
    return null;
  }

  /**
   * Topic titles name the note dialog; any other item, or none, gives null.
   */
  @Nullable
  private String getScreenName() {
    if (mSyncable instanceof TopicAsset) {
      return ((TopicAsset)mSyncable).getTitle();
    }
    return null;
  }

  /**
   * Items that are free or already purchased run their destination, and any other item opens the
   * upgrade screen instead. Known destination strings are handled here, and the rest go to
   * FragmentFactory. The host is told about the tapped item through ViewActions after either
   * branch.
   */
  private void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
    Debug.v("navigationItemAsset: %s", navigationItemAsset);
    boolean isEnabled = navigationItemAsset.isPurchaseOrderFree(mContext) || navigationItemAsset.isPurchaseOrderPremiumPurchased();
    if (isEnabled) {
      String destination = navigationItemAsset.getNavigationDestination();
      switch (destination) {
        case "create_bookmark": {
          if (mSyncable != null && mBookmarkState != null) {
            // The last argument is true while the current bookmark is not marked deleted. The
            // returned state then drives the item's text, icon and indicator through
            // updateBookmarkState.
            BookmarkState bookmarkState = AssetHelper.updateBookmarkState(mContext, mSyncable, null, mSourceAsset, mCategoryAsset, !mBookmarkState.isDeleted());
            updateBookmarkState(bookmarkState);
          }
          break;
        }
        case "create_note":
          showNote();
          break;
        case "suggest_topic": {
          // The URL comes from a product variable, with null as the fallback value.
          String url = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.suggest_url), null);
          Utils.openUrlInCustomTabs(mContext, url, mContext.getString(R.string.value_topic));
          break;
        }
        case "email": {
          Activity activity = Utils.getActivity(mContext);
          if (activity != null) {
            // Topics get a prefilled subject and body that carry the product name and topic id,
            // plus an analytics event; other items open a blank support email.
            if (mSyncable instanceof TopicAsset) {
              new Utils.SupportEmailIntentBuilder(activity)
                      .setSubject(activity.getString(R.string.improve_this_topic_subject, App.getInstance(activity).getProductName(), mSyncable.getId()))
                      .setBody(activity.getString(R.string.improve_this_topic_body, mSyncable.getId()))
                      .startIntent();

              mViewActions.sendMenuAnalytics(R.string.event_improved_asset);
            } else {
              new Utils.SupportEmailIntentBuilder(activity)
                      .startIntent();
            }
          }
          break;
        }
        default:
          // This cast requires mContext to be an Activity.
          FragmentFactory.setFragment((Activity)mContext, navigationItemAsset);
      }
    } else {
      // A throwaway item with only the upgrade destination set, so the paywall screen opens in
      // place of the locked one.
      NavigationItemAsset upgradeNavigationItemAsset = new NavigationItemAsset();
      upgradeNavigationItemAsset.setNavigationDestination("upgrade");
      FragmentFactory.setFragment((Activity)mContext, upgradeNavigationItemAsset);
    }
    mViewActions.onMenuItemSelected(navigationItemAsset);
  }

  /**
   * Animates the tray from its closed height to its opened height, then rebuilds one button per
   * tray asset and selects the one at mAssetTraySelectedAssetIndex. The tray is left alone when
   * the button or layout is missing, but the overflow menu is closed either way.
   */
  private void openAssetTray() {
    Debug.v();
    if (mImageButtonAssetTray != null && mAssetTrayLayout != null) {
      Debug.v("Asset Tray - Opening");
      updateAssetTrayButton(true);

      /** Expand asset tray */
      ValueAnimator valueAnimator = ValueAnimator.ofInt(getAssetTrayClosedHeight(), getAssetTrayOpenedHeight());
      // Each frame writes the animated height back through setLayoutParams, which requests a new
      // layout at that height.
      valueAnimator.addUpdateListener((ValueAnimator animation) -> {
        ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
        layoutParams.height = (int) animation.getAnimatedValue();
        mAssetTrayLayout.setLayoutParams(layoutParams);
      });
      valueAnimator.setInterpolator(new DecelerateInterpolator());
      valueAnimator.setDuration(mContext.getResources().getInteger(R.integer.animation_duration));
      valueAnimator.start();

      /** Add content */
      ViewGroup assetTrayButtonsHolder = mAssetTrayLayout.findViewById(R.id.asset_tray_buttons_holder);
      // Buttons are rebuilt on every open so they match the current asset list, and the strip
      // scrolls back to its start.
      assetTrayButtonsHolder.removeAllViews();
      HorizontalScrollView horizontalScrollView = mAssetTrayLayout.findViewById(R.id.asset_tray);
      horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
      if (mAssetTrayAssets.size() > 0) {
        for (int i = 0; i < mAssetTrayAssets.size(); i++) {
          AssetAssociable assetTrayAsset = mAssetTrayAssets.get(i);
          Button assetButton = (Button) LayoutInflater.from(mContext).inflate(R.layout.asset_tray_button, assetTrayButtonsHolder, false);
          assetButton.setTag(assetTrayAsset);
          assetButton.setText(assetTrayAsset.getAssetAssociationButtonText());
          assetButton.setTypeface(assetButton.getTypeface(), Typeface.NORMAL);
          assetButton.setOnClickListener((View view) -> {
            Debug.v("button clicked: %s", view);
            // Walks every button so the tapped one turns bold and loads its content while the
            // others turn normal. The tapped index is stored so a later reopen selects it again.
            for (int j = 0; j < assetTrayButtonsHolder.getChildCount(); j++) {
              Button button = (Button)assetTrayButtonsHolder.getChildAt(j);
              boolean selected = button == view;
              if (selected) {
                mAssetTraySelectedAssetIndex = j;
              }
              setSelectedAssetTrayAsset(horizontalScrollView, button, selected);
            }
          });
          assetTrayButtonsHolder.addView(assetButton);
        }
        // The stored index comes from the list that is shown now, because updateAssetTray resets
        // it to 0 whenever the list is replaced.
        setSelectedAssetTrayAsset(horizontalScrollView, (Button) assetTrayButtonsHolder.getChildAt(mAssetTraySelectedAssetIndex),true);
      }
    }
    closeMenu();
  }

  /**
   * Swaps the FAB to its close icon and fades the overlay in; when a tray exists, the overflow
   * list gets bottom padding equal to the tray's current height.
   */
  private void openMenu() {
    Debug.v();
    setupFabAsCloseMenu();
    if (mAssetTrayLayout != null) {
      mMenuOverflowItemsLayout.setPaddingRelative(0, 0, 0, mAssetTrayLayout.getHeight());
    }
    if (mOverlay != null) {
      animateIn(mOverlay);
    }
  }

  /**
   * Installs the drag-handle and content-fling listeners. It runs each time a topic is selected
   * and replaces the listeners on the same views.
   */
  @SuppressLint("ClickableViewAccessibility")
  private void setInitialAssetTrayFullScreenAction() {
    Debug.v();
    mAssetTrayLayout.findViewById(R.id.drag_view).setOnTouchListener((view, motionEvent) -> {
      // A move whose raw screen Y is above the upper zone line goes full screen. Otherwise the
      // height changes by the move's Y within the handle, with the lower zone as the floor. For
      // example, at height 600 a move at local Y -40 gives 640, a move at Y 30 gives 570, and any
      // result below the floor is raised to it.
      if (MotionEvent.ACTION_MOVE == motionEvent.getAction()) {
        int rawY = (int) motionEvent.getRawY();
        if (rawY < getAssetTrayZoneUpper()) {
          Debug.v("Asset tray entering to full screen");
          assetTrayFullscreenMode(true);
          updateAssetTrayButton(true);
        } else {
          Debug.v("Asset tray resizing on drag");
          assetTrayFullscreenMode(false);
          ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
          int minHeight = getAssetTrayZoneLower();
          int resizedHeight = (int)(layoutParams.height - motionEvent.getY());
          Debug.v("minHeight: %d", minHeight);
          Debug.v("resizedHeight: %d", resizedHeight);
          layoutParams.height = resizedHeight >= minHeight ? resizedHeight : minHeight;
          mAssetTrayLayout.setLayoutParams(layoutParams);
          updateAssetTrayButton(true);
        }
      }
      // Returning true consumes the down event, so the handle keeps getting the move events that
      // follow.
      return true;
    });

    /** Content drag listener */
    View renderedView = ((ContentSmartView) (mAssetTrayLayout.findViewById(R.id.view_topic_content))).getRenderedView();
    if (renderedView != null) {
      GestureDetector gDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          Debug.v("onFling velocity: %s", velocityY);
          // Upward flings report a negative velocityY, so it is negated; for example, -7000
          // becomes 7000, which is above 6000, so the tray goes full screen.
          if ((-velocityY) > FLING_VELOCITY_THRESHOLD) {
            setAssetTrayFullscreen(CustomCoordinatorLayout.this,true);
          }
          return true;
        }
      });
      // Returning false leaves the events to the rendered content, so it still scrolls while the
      // detector only watches for flings.
      renderedView.setOnTouchListener((View view, MotionEvent event) -> {
        gDetector.onTouchEvent(event);
        return false;
      });
    }
  }

  /**
   * Refreshes the text and icon of each menu item whose tagged asset has this destination; nothing
   * changes when no item matches.
   */
  private void setItemState(String destination, boolean active) {
    Debug.v("destination: %s, active: %b", destination, active);
    for (View menuItem : mMenuItems) {
      if (((NavigationItemAsset)menuItem.getTag()).getNavigationDestination().equals(destination)) {
        setupMenuItemText(menuItem, active);
        setupMenuItemIcon(menuItem, active);
      }
    }
  }

  /**
   * Sets the button bold or normal. For a selected topic it also fills the tray's title and
   * content views and centres the button in the strip, where the scroll target is the button
   * centre minus half this layout's width: a 200 px button at x 500 in a 1080 px layout scrolls to
   * 60. Other assets only change the typeface.
   */
  private void setSelectedAssetTrayAsset(@NonNull HorizontalScrollView horizontalScrollView, @NonNull Button assetButton, boolean selected) {
    Debug.v("selected: %b", selected);
    assetButton.setTypeface(assetButton.getTypeface(), selected ? Typeface.BOLD : Typeface.NORMAL);
    if (selected) {
      AssetAssociable assetAssociable = (AssetAssociable) assetButton.getTag();
      if (assetAssociable instanceof TopicAsset) {
        TopicAsset topicAsset = ((TopicAsset)assetAssociable);
        /** Hide collapse */
        mAssetTrayLayout.findViewById(R.id.graphic_collapse).setVisibility(View.GONE);
        /** Set content into title section and hide */
        ContentSmartView titleContentSmartView = mAssetTrayLayout.findViewById(R.id.view_topic_title);
        // The title is filled but kept hidden; assetTrayFullscreenMode shows it only in full
        // screen.
        titleContentSmartView.setTextFontWeight(this.getResources().getInteger(R.integer.font_weight_bold), true);
        titleContentSmartView.setContent(topicAsset, topicAsset.getAssetAssociationButtonText());
        titleContentSmartView.setVisibility(View.GONE);
        /** Hide divider */
        mAssetTrayLayout.findViewById(R.id.view_topic_divider).setVisibility(View.GONE);
        /** Set content */
        ContentSmartView contentSmartView = mAssetTrayLayout.findViewById(R.id.view_topic_content);
        contentSmartView.setContent(topicAsset, topicAsset.getContent());
        /** Set default selected position */
        horizontalScrollView.smoothScrollTo((int) (assetButton.getX() + (assetButton.getWidth()/2) - (getWidth()/2)), 0);
        /** Listen to drag to full screen */
        setInitialAssetTrayFullScreenAction();
      }
    }
  }

  /**
   * FAB mode skips the icon swap, because there the FAB runs the primary action and does not
   * toggle a menu.
   */
  private void setupFabAsCloseMenu() {
    if (mMenuType != MenuType.FAB && mImageButtonFab != null) {
      mImageButtonFab.setImageResource(R.drawable.ic_fab_close);
      mImageButtonFab.setContentDescription(mContext.getResources().getString(R.string.fab_menu_close_menu));
    }
  }

  private void setupFabAsOpenMenu() {
    if (mMenuType != MenuType.FAB && mImageButtonFab != null) {
      mImageButtonFab.setImageResource(R.drawable.ic_fab_open);
      mImageButtonFab.setContentDescription(mContext.getResources().getString(R.string.fab_menu_open_menu));
    }
  }

  /**
   * Uses the active icon when active is true and one resolves, and falls back to the normal icon
   * otherwise. The icon's tag decides whether a missing icon uses the default drawable (bar items)
   * or hides the icon (overflow items).
   */
  private void setupMenuItemIcon(@NonNull View menuItem, boolean active) {
    ImageView iconImageView = menuItem.findViewById(R.id.icon);
    if (iconImageView != null) {
      NavigationItemAsset navigationItemAsset = (NavigationItemAsset) menuItem.getTag();
      Drawable navigationIconDrawable = null;
      if (active) {
        // The icon's tag is an Integer that setupMenu sets before it calls this method; unboxing
        // needs that tag.
        navigationIconDrawable = getDrawableFromNavigationItemIconId(navigationItemAsset.getActiveNavigationIconId(), (int)iconImageView.getTag() == ICON_TAG_NAVIGATION);
      }
      if (navigationIconDrawable == null) {
        navigationIconDrawable = getDrawableFromNavigationItemIconId(navigationItemAsset.getNavigationIconId(), (int)iconImageView.getTag() == ICON_TAG_NAVIGATION);
      }
      if (navigationIconDrawable != null) {
        iconImageView.setImageDrawable(navigationIconDrawable);
        iconImageView.setImageTintList(ColorStateList.valueOf(Utils.getNavigationItemColor(mContext, navigationItemAsset, R.color.text_tertiary)));
      } else {
        iconImageView.setVisibility(GONE);
      }
    }
  }

  /**
   * Uses the active name only when active is true and that name is non-empty; otherwise it uses
   * the normal name. The chosen text also serves as the item's accessibility description.
   */
  private void setupMenuItemText(@NonNull View menuItem, boolean active) {
    NavigationItemAsset navigationItemAsset = (NavigationItemAsset) menuItem.getTag();
    String text = active && !TextUtils.isEmpty(navigationItemAsset.getActiveName()) ? navigationItemAsset.getActiveName() : navigationItemAsset.getName();
    TextView textView = menuItem.findViewById(R.id.text);
    if (textView != null) {
      textView.setText(text);
      textView.setTextColor(Utils.getNavigationItemColor(mContext, navigationItemAsset, R.color.text_tertiary));
    }
    menuItem.setContentDescription(text);
  }

  /**
   * Adds a bold, dimmed header to the overflow list, but only in NAVIGATION mode and only when the
   * product variable holds text. It is inserted at index 0 after all items, so it sits above them.
   */
  private void setupOverflowHeader() {
    if (mMenuOverflowItemsLayout != null && mMenuType == MenuType.NAVIGATION) {
      String overflowItemHeaderText = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.overflow_header), null);
      if (!TextUtils.isEmpty(overflowItemHeaderText)) {
        View header = View.inflate(mContext, R.layout.menu_action_item_overflow_large, null);
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_mid_small);
        header.findViewById(R.id.item_view).setPadding(padding, padding, padding, padding);
        TextView text = header.findViewById(R.id.text);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.text_copy));
        text.setTypeface(text.getTypeface(), Typeface.BOLD);
        text.setAlpha(0.43f);
        text.setText(overflowItemHeaderText);
        header.setContentDescription(overflowItemHeaderText);
        mMenuOverflowItemsLayout.addView(header, 0);
      }
    }
  }

  /**
   * Opens the note dialog for the bound item, named after the topic title when there is one, and
   * feeds the saved state back through updateNoteState. Nothing happens until setSyncableAsset has
   * set mSyncable.
   */
  private void showNote() {
    Debug.v();
    if (mSyncable != null) {
      NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
      navigationItemAsset.setName(getScreenName());

      NoteDialogFragment dialogFragment = NoteDialogFragment.newInstance(navigationItemAsset, mNoteState, mSyncable, null);
      dialogFragment.setOnUpdateListener((NoteState noteState) ->{
        Debug.v();
        updateNoteState(noteState);
      });
      dialogFragment.show((FragmentActivity) mContext);
    }
  }

  /**
   * Any tag other than the opened value, including none, counts as closed.
   */
  private void toggleAssetTray() {
    Debug.v();
    if (AssetTrayState.ASSET_TRAY_OPENED.equals(mAssetTrayLayout.getTag())) {
      closeAssetTray();
    } else {
      openAssetTray();
    }
  }

  /**
   * Replaces the list and resets the selection, then shows the tray button only when there are
   * assets; updateButtonAssetTray also closes the tray.
   */
  private void updateAssetTray(@NonNull ArrayList<AssetAssociable> assets) {
    Debug.v();
    mAssetTrayAssets = assets;
    mAssetTraySelectedAssetIndex = 0;
    updateButtonAssetTray(mAssetTrayAssets.size() > 0);
  }

  /**
   * Keeps the button icon and the tray's state tag in step; both views must exist.
   */
  private void updateAssetTrayButton(boolean opened) {
    Debug.v("opened: %b", opened);
    mImageButtonAssetTray.setImageDrawable(ContextCompat.getDrawable(mContext, opened ? R.drawable.ic_asset_tray_close : R.drawable.ic_asset_tray_open));
    mAssetTrayLayout.setTag(opened ? AssetTrayState.ASSET_TRAY_OPENED : AssetTrayState.ASSET_TRAY_CLOSED);
  }

  /**
   * A null state, or one marked deleted, counts as no bookmark. The indicator is left alone in
   * NAVIGATION mode, where the menu item's text and icon show the state.
   */
  private void updateBookmarkState(@Nullable BookmarkState bookmarkState) {
    Debug.v();
    mBookmarkState = bookmarkState;
    boolean active = mBookmarkState != null && !mBookmarkState.isDeleted();
    setItemState("create_bookmark", active);
    if (mImageBookmark != null && mMenuType != MenuType.NAVIGATION) {
      mImageBookmark.setVisibility(active ? VISIBLE : GONE);
    }
  }

  /**
   * Any non-null note state counts as active.
   */
  private void updateNoteState(@Nullable NoteState noteState) {
    Debug.v();
    mNoteState = noteState;
    boolean active = mNoteState != null;
    setItemState("create_note", active);
    if (mImageNote != null && mMenuType != MenuType.NAVIGATION) {
      mImageNote.setVisibility(active ? VISIBLE : GONE);
    }
  }

  /**
   * Replaces the FAB image and background tint; calls are ignored while no FAB has been inflated.
   */
  public void setFabIcon(@DrawableRes int drawableResourceId, @ColorInt int tint){
    Debug.v("drawableResourceId: %d", drawableResourceId);
    if (mImageButtonFab != null){
      mImageButtonFab.setImageResource(drawableResourceId);
      mImageButtonFab.setBackgroundTintList(ColorStateList.valueOf(tint));
    }
  }

  /**
   * Binds the screen to an item: it stores the item with its source and category, then loads the
   * bookmark, note and tray data in that order. These updates change menu items and cached
   * buttons, so they only show once setupMenu has built them.
   */
  public void setSyncableAsset(@NonNull Syncable syncable, @Nullable BaseAsset sourceAsset, @Nullable CategoryAsset categoryAsset) {
    Debug.v();
    mSyncable = syncable;
    mSourceAsset = sourceAsset;
    mCategoryAsset = categoryAsset;
    updateBookmarkState(AssetHelper.loadBookmarkState(mContext, syncable, null));
    updateNoteState(AssetHelper.loadNoteState(mContext, mSyncable, null));
    updateAssetTray(AssetHelper.loadTopicAssetAssociationsAssetTray(mContext, mSyncable));
  }

  /**
   * Takes a View visibility constant; calls do nothing until setupMenu has found the toolbar.
   */
  public void setToolbarVisibility(int visibility) {
    if (mToolbarLayout != null) {
      mToolbarLayout.setVisibility(visibility);
    }
  }

  /**
   * Builds the menu. The layout is inflated only while no bar and no FAB are cached, and the
   * overlay is created only while none exists, so later calls change mMenuType and mViewActions
   * but add no views or items.
   */
  public void setupMenu(@MenuType int menuType, @Nullable String navigationGroupName, @NonNull ViewActions viewActions) {
    Debug.v("menuType: %d, menuString: %s", menuType, navigationGroupName);
    mMenuType = menuType;
    mViewActions = viewActions;
    ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
    // A null or unknown group name leaves the item list empty, so only the base layout is built.
    if (navigationGroupName != null) {
      BaseAsset navigationGroupAsset = AssetHelper.loadNavigationGroupByName(mContext, navigationGroupName);
      Debug.v("navigationGroupAsset: %s", navigationGroupAsset);
      if (navigationGroupAsset != null) {
        navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(mContext, navigationGroupAsset.getId(), null);
      }
    }
    Debug.v("navigationItemAssets: %s", navigationItemAssets);

    int navigationCount = navigationItemAssets.size();
    int layoutResourceId = 0;
    int gravity = 0;
    int firstOverflowIndex = 0;
    int marginBottom = 0;

    // Each mode fixes the layout, the item gravity, how many items go in the bar, and whether an
    // overflow exists (firstOverflowIndex non-zero). FAB puts no items in the bar and builds no
    // overflow. FAB_MENU sends every item to the overflow and inflates the FAB layout only when
    // there are items. NAVIGATION keeps up to three items in the bar.
    switch (menuType) {
      case MenuType.FAB:
        layoutResourceId = R.layout.menu_fab;
        firstOverflowIndex = 0;
        gravity = Gravity.RIGHT;
        navigationCount = 0;
        break;
      case MenuType.FAB_MENU:
        if (navigationCount > 0) {
          firstOverflowIndex = 1;
        }
        layoutResourceId = firstOverflowIndex != 0 ? R.layout.menu_fab : 0;
        marginBottom = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_vertical_fab);
        gravity = Gravity.RIGHT;
        navigationCount = 0;
        break;
      case MenuType.NAVIGATION:
        layoutResourceId = R.layout.menu_navigation;
        if (navigationCount > MAX_ICONS_IN_NAV) {
          // For example, 5 items give 2 bar slots plus a more button, and the other 3 go to the
          // overflow.
          navigationCount = MAX_ICONS_IN_NAV - 1;
          firstOverflowIndex = 1;
        }
        marginBottom = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_vertical_navigation);
        gravity = Gravity.LEFT;
        break;
    }
    // The overflow card is pinned to the bottom with horizontal margins and a bottom margin that
    // depends on the mode; tapping the dim area around it closes the menu.
    if (firstOverflowIndex != 0 && mOverlay == null) {
      mOverlay = createOverlay();
      mOverlay.setOnClickListener((View v) -> closeMenu());
      addView(mOverlay);

      int marginHorizontal = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_horizontal);
      int cornerRadius = mContext.getResources().getDimensionPixelSize(R.dimen.xxxlarge_corner_radius);

      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.gravity = Gravity.BOTTOM;
      layoutParams.setMargins(marginHorizontal, 0, marginHorizontal, marginBottom);

      mMenuOverflowHolder = new CardView(mContext);
      mMenuOverflowHolder.setLayoutParams(layoutParams);
      mMenuOverflowHolder.setRadius(cornerRadius);

      mOverlay.addView(mMenuOverflowHolder);

      mMenuOverflowItemsLayout = new LinearLayout(mContext);
      mMenuOverflowItemsLayout.setOrientation(LinearLayout.VERTICAL);
      mMenuOverflowItemsLayout.setLayoutParams(new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));
      mMenuOverflowItemsLayout.setContentDescription(mContext.getString(R.string.menu_overflow));

      mMenuOverflowHolder.addView(mMenuOverflowItemsLayout);
    }

    Debug.v("layoutId: %d", layoutResourceId);
    // Views are looked up only in this freshly inflated layout, except the toolbar, which is
    // searched for across the whole hierarchy.
    if (layoutResourceId != 0 && mMenuNavigationItemsLayout == null && mImageButtonFab == null) {
      ViewGroup view = (ViewGroup) View.inflate(mContext, layoutResourceId, null);
      addView(view);
      mToolbarLayout = findViewById(R.id.toolbar_holder);
      mMenuNavigationItemsLayout = view.findViewById(R.id.navigation_bar_menu);
      // Modes other than NAVIGATION hide the bar and its backgrounds and keep only the FAB.
      if (menuType != MenuType.NAVIGATION) {
        View viewNavigationBar1 = view.findViewById(R.id.navigation_bar_bg_1);
        if (viewNavigationBar1 != null) {
          viewNavigationBar1.setVisibility(View.GONE);
        }
        View viewNavigationBar2 = view.findViewById(R.id.navigation_bar_bg_2);
        if (viewNavigationBar2 != null) {
          viewNavigationBar2.setVisibility(View.GONE);
        }
        if (mMenuNavigationItemsLayout != null) {
          mMenuNavigationItemsLayout.setVisibility(View.GONE);
        }
      }
      mImageButtonFab = view.findViewById(R.id.button_fab);
      if (mImageButtonFab != null) {
        mImageButtonFab.setOnClickListener(mMenuClickListener);

        ViewGroup.LayoutParams layoutParams = mImageButtonFab.getLayoutParams();
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
          ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams)layoutParams;
          // Rate limiting, when enabled, selects a different FAB bottom margin dimension.
          constraintLayoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(RateLimitHelper.getRateLimitEnabled()
              ? R.dimen.rate_limit_extra_bottom_padding_fab
              : R.dimen.menu_navigation_bar_button_offset);
        }
      }
      mImageButtonPrimary = view.findViewById(R.id.button_action_primary);
      // The primary, secondary and tray buttons start hidden until the host asks for them.
      updateButtonPrimary(0, false);
      mImageButtonSecondary = view.findViewById(R.id.button_action_secondary);
      // The cast picks the AssetAssociable overload, because a bare null would match both
      // updateButtonSecondary methods.
      updateButtonSecondary((AssetAssociable) null);

      mAssetTrayLayout = view.findViewById(R.id.asset_tray_layout);
      mImageButtonAssetTray = view.findViewById(R.id.button_asset_tray);
      updateButtonAssetTray(false);
      // The more button is appended before the items, so it is the first child when the bar starts
      // empty, and the items go in at index firstOverflowIndex after it.
      if (mMenuNavigationItemsLayout != null && firstOverflowIndex != 0) {
        View moreButtonView = View.inflate(mContext, R.layout.menu_action_item_navigation, null);
        moreButtonView.setContentDescription(mContext.getString(R.string.menu));
        moreButtonView.findViewById(R.id.item_view).setOnClickListener(mMenuClickListener);

        ImageView icon = moreButtonView.findViewById(R.id.icon);
        icon.setImageDrawable(getDrawableAndStyleFromResourceId(R.drawable.ic_more_options_vertical));
        if (mMenuNavigationItemsLayout != null) {
          mMenuNavigationItemsLayout.addView(moreButtonView);
        }
      }
      // CoordinatorLayout sends nested scrolls from scrolling siblings to this behaviour; the
      // mode's gravity combined with BOTTOM places the layout at the bottom left or right.
      ScrollBehavior bottomNavigationViewBehavior = new ScrollBehavior();
      CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.gravity = gravity | Gravity.BOTTOM;
      layoutParams = (LayoutParams) view.getLayoutParams();
      layoutParams.setBehavior(bottomNavigationViewBehavior);
      for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
        /** Store menu name */
        navigationItemAsset.getExtraBundle().putString(KEY_MENU_NAME, navigationGroupName);
        View menuItemView;
        View itemView;
        int tagNumber;
        // Items fill the bar while bar slots remain, and the rest go to the overflow, so the
        // earliest items in the list take the bar slots.
        if (navigationCount > 0) {
          menuItemView = View.inflate(mContext, R.layout.menu_action_item_navigation, null);
          itemView = menuItemView.findViewById(R.id.item_view);
          if (mMenuNavigationItemsLayout != null) {
            // Each item is inserted at the same index, which pushes the earlier items along; three
            // items A, B, C end up in the order C, B, A after any more button.
            mMenuNavigationItemsLayout.addView(menuItemView, firstOverflowIndex);
          }
          navigationCount--;
          tagNumber = ICON_TAG_NAVIGATION;
        } else {
          int layoutId;
          if (menuType == MenuType.NAVIGATION) {
            layoutId = R.layout.menu_action_item_overflow_large;
          } else {
            layoutId = R.layout.menu_action_item_overflow;
          }
          menuItemView = View.inflate(mContext, layoutId, null);
          itemView = menuItemView.findViewById(R.id.item_view);
          ((FrameLayout.LayoutParams) itemView.getLayoutParams()).gravity = gravity;

          // On a first call, only FAB mode gets here without an overflow list; its item views are
          // still kept in mMenuItems but are never added to the screen.
          if (mMenuOverflowItemsLayout != null) {
            switch (menuType) {
              case MenuType.FAB: {
                break;
              }
              case MenuType.FAB_MENU: {
                mMenuOverflowHolder.setBackground(null);
                break;
              }
              case MenuType.NAVIGATION: {
                mMenuOverflowItemsLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
              }
            }
            // Inserting at 0 reverses the list order in the overflow, just as the bar insertions
            // do.
            mMenuOverflowItemsLayout.addView(menuItemView, 0);

          }
          tagNumber = ICON_TAG_OVERFLOW;
        }
        ImageView icon = menuItemView.findViewById(R.id.icon);
        menuItemView.setTag(navigationItemAsset);
        // Records bar or overflow placement for setupMenuItemIcon's default-icon fallback.
        icon.setTag(tagNumber);
        // Dismisses the overflow and puts back the FAB icon before running the item.
        itemView.setOnClickListener((View v) ->{
          Debug.v();
          if (mOverlay != null) {
            mOverlay.setVisibility(View.GONE);
          }
          setupFabAsOpenMenu();
          onMenuItemSelected(navigationItemAsset);
        });
        itemView.setTag(navigationItemAsset.getNavigationDestination());
        mMenuItems.add(menuItemView);
        setupMenuItemIcon(menuItemView, false);
        setupMenuItemText(menuItemView, false);
      }
      setupOverflowHeader();
    }
    // Leaves the menu closed with the FAB icon that fits the current mode.
    closeMenu();
  }

  /**
   * Each call stacks a new dimmed overlay with an annotation card; tapping the dim area or the
   * close button removes that overlay from this layout.
   */
  public void showAnnotationOverlay(@NonNull final AnnotationAsset annotationAsset, @Nullable String title) {
    Debug.v();
    LayoutInflater layoutInflater = LayoutInflater.from(mContext);

    /** Overlay */
    FrameLayout overlay = createOverlay();

    /** Close listener */
    OnClickListener onCloseListener = (View v) -> removeView(overlay);
    overlay.setVisibility(GONE);
    overlay.setOnClickListener(onCloseListener);
    addView(overlay);

    /** Annotation overlay */
    ViewGroup annotationOverlay = (ViewGroup) layoutInflater.inflate(R.layout.view_annotation_overlay, overlay, false);
    // setOnClickListener(null) still marks the card clickable, so taps on it are consumed and do
    // not reach the overlay's close listener.
    annotationOverlay.setOnClickListener(null);

    /** Close button */
    View closeButton =  annotationOverlay.findViewById(R.id.close);
    closeButton.setOnClickListener(onCloseListener);

    /** Body */
    ContentWebView contentWebView = annotationOverlay.findViewById(R.id.content_web_view);
    // The annotation body is rendered into the card's web view.
    contentWebView.setContent(annotationAsset, annotationAsset.getBody());

    /** Title */
    if (!TextUtils.isEmpty(title)) {
      TextView titleTextView = annotationOverlay.findViewById(R.id.title);
      titleTextView.setText(title);
    }

    /** Assemble */
    overlay.addView(annotationOverlay);

    /** Do animation */
    annotationOverlay.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom));
    // The card slides up while the overlay fades in; animateIn turns the GONE overlay visible when
    // its fade starts.
    animateIn(overlay);
  }

  /**
   * Resolves the id anywhere under this layout; when nothing matches, null is passed on, which
   * clears the stored indicator.
   */
  public void syncUi(@NonNull String navigationDestination, @IdRes int viewId) {
    Debug.v("navigationDestination: %s, resourceId: %d", navigationDestination, viewId);
    syncUi(navigationDestination, findViewById(viewId));
  }

  /**
   * Shows or hides both the tray button and the tray, reinstalls the toggle listener, then calls
   * closeAssetTray, which resets the tray to closed and closes the overflow menu.
   */
  public void updateButtonAssetTray(boolean visible) {
    Debug.v();
    if (mImageButtonAssetTray != null) {
      mImageButtonAssetTray.setVisibility(visible ? VISIBLE : GONE);
      mImageButtonAssetTray.setOnClickListener((View v) -> {
        Debug.v();
        toggleAssetTray();
        mViewActions.onButtonAssetTrayClick();
      });
    }
    if (mAssetTrayLayout != null) {
      mAssetTrayLayout.setVisibility(visible ? VISIBLE : GONE);
    }
    closeAssetTray();
  }

  /**
   * An icon of 0 clears the image. A tap closes the menu before it calls the host.
   */
  public void updateButtonPrimary(@DrawableRes int icon, boolean visible) {
    Debug.v();
    if (mImageButtonPrimary != null) {
      Drawable drawable = icon != 0 ? ContextCompat.getDrawable(mContext, icon) : null;
      mImageButtonPrimary.setImageDrawable(drawable);
      mImageButtonPrimary.setVisibility(visible ? VISIBLE : GONE);
      mImageButtonPrimary.setOnClickListener((View v) -> {
        closeMenu();
        mViewActions.onButtonPrimaryClick();
      });
    }
  }

  /**
   * A null asset clears and hides the button; otherwise a tap closes the menu and reports this
   * asset to the host.
   */
  public void updateButtonSecondary(@Nullable AssetAssociable assetAssociable) {
    Debug.v("assetAssociable: %s", assetAssociable);
    if (mImageButtonSecondary != null) {
      if (assetAssociable != null) {
        mImageButtonSecondary.setText(assetAssociable.getAssetAssociationButtonText());
        mImageButtonSecondary.setVisibility(VISIBLE);
        mImageButtonSecondary.setOnClickListener((View v) -> {
          closeMenu();
          mViewActions.onButtonSecondaryClick(assetAssociable);
        });
      } else {
        mImageButtonSecondary.setText(null);
        mImageButtonSecondary.setVisibility(GONE);
      }
    }
  }

  /**
   * Registers the host's indicator view for a destination, hides it, and applies the stored state
   * once an item is bound; other destination strings are ignored. Only the note indicator gets a
   * click handler, which opens the note dialog.
   */
  public void syncUi(@NonNull String navigationDestination, @Nullable View view) {
    Debug.v("navigationDestination: %s, view: %s", navigationDestination, view);
    switch (navigationDestination) {
      case "create_bookmark":
        mImageBookmark = view;
        if (view != null) {
          view.setVisibility(GONE);
          if (mSyncable != null) {
            updateBookmarkState(AssetHelper.loadBookmarkState(mContext, mSyncable, null));
          }
        }
        break;
      case "create_note":
        mImageNote = view;
        if (view != null) {
          view.setVisibility(GONE);
          mImageNote.setOnClickListener((View v) -> showNote());
          if (mSyncable != null) {
            updateNoteState(AssetHelper.loadNoteState(mContext, mSyncable, null));
          }
        }
        break;
    }
  }

  /**
   * Empty or null text hides the button; otherwise a tap closes the menu and reports no asset to
   * the host.
   */
  public void updateButtonSecondary(@Nullable String buttonText) {
    Debug.v("buttonText: %s", buttonText);
    if (mImageButtonSecondary != null) {
      if (TextUtils.isEmpty(buttonText)) {
        mImageButtonSecondary.setText(null);
        mImageButtonSecondary.setVisibility(GONE);
      } else {
        mImageButtonSecondary.setText(buttonText);
        mImageButtonSecondary.setVisibility(VISIBLE);
        mImageButtonSecondary.setOnClickListener((View v) -> {
          closeMenu();
          mViewActions.onButtonSecondaryClick(null);
        });
      }
    }
  }

  /**
   * Allowed values for setupMenu's menuType; source retention means only lint and the IDE check
   * them.
   */
  @IntDef({MenuType.FAB, MenuType.FAB_MENU, MenuType.NAVIGATION})
  @Retention(RetentionPolicy.SOURCE)
  public @interface MenuType {
    int FAB = 1;
    int FAB_MENU = 2;
    int NAVIGATION = 3;
  }

  /**
   * Values written as the asset tray layout's tag to record whether it is open.
   */
  @StringDef({AssetTrayState.ASSET_TRAY_CLOSED, AssetTrayState.ASSET_TRAY_OPENED})
  @Retention(RetentionPolicy.SOURCE)
  public @interface AssetTrayState {
    String ASSET_TRAY_CLOSED = "closed";
    String ASSET_TRAY_OPENED = "opened";
  }

  /**
   * Callbacks the host passes to setupMenu; the click handlers here call them after making their
   * own UI changes.
   */
  public interface ViewActions {
    void onButtonAssetTrayClick();
    void onButtonPrimaryClick();
    void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable);
    void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset);
    void sendMenuAnalytics(@StringRes int value);
  }

  /**
   * Attached by setupMenu to the inflated menu layout. At most one of its two animations is
   * non-null at a time, because starting one cancels and clears the other, and onNestedScroll uses
   * that nullness so it does not restart a hide or show that is already running.
   */
  public class ScrollBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    private Animation mShowAnimation;
    private Animation mHideAnimation;

    public ScrollBehavior() {
      Debug.v();
    }

    /**
     * Hides the overflow overlay at once, then slides and fades the menu out; when the animation
     * ends the menu becomes INVISIBLE and the asset tray closes.
     */
    private void hideLayout(@NonNull final V child) {
      Debug.v();
      if (getMenuOverlay(CustomCoordinatorLayout.this) != null) {
        getMenuOverlay(CustomCoordinatorLayout.this).setVisibility(View.GONE);
      }
      if (mShowAnimation != null) {
        mShowAnimation.cancel();
        mShowAnimation = null;
      }

      mHideAnimation = AnimationUtils.loadAnimation(getHostContext(CustomCoordinatorLayout.this), R.anim.view_animate_translate_alpha_out);
      mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          // Nothing to do
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // INVISIBLE, unlike GONE, keeps the layout's space, so the views around it do not
          // reflow.
          child.setVisibility(View.INVISIBLE);
          dismissAssetTray(CustomCoordinatorLayout.this);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
          // Nothing to do
        }
      });
      child.startAnimation(mHideAnimation);
    }

    /**
     * Cancels any hide, slides the menu back in, and puts back the FAB's open-menu icon at once.
     */
    private void showLayout(@NonNull final V child) {
      if (mHideAnimation != null) {
        mHideAnimation.cancel();
        mHideAnimation = null;
      }
      mShowAnimation = AnimationUtils.loadAnimation(getHostContext(CustomCoordinatorLayout.this), R.anim.view_animate_translate_alpha_in);
      mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          // Nothing to do
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          child.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
          // Nothing to do
        }
      });

      child.startAnimation(mShowAnimation);
      resetFabToOpenMenu(CustomCoordinatorLayout.this);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
        @ViewCompat.NestedScrollType int type, @NonNull int[] consumed) {
      super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
      Debug.v();
      // A one-pixel dead zone ignores jitter. A positive dy hides the menu and a negative dy shows
      // it, and unconsumed scroll counts too: 12 hides, -12 shows, and 1 or -1 does neither.
      if ((dyConsumed > 1 || dyUnconsumed > 1) && mHideAnimation == null) {
        hideLayout(child);
      } else if ((dyConsumed < -1 || dyUnconsumed < -1) && mShowAnimation == null) {
        showLayout(child);
      }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View directTargetChild, @NonNull View target,
        @ViewCompat.ScrollAxis int nestedScrollAxes, int type) {
      Debug.v("onStartNestedScroll");
      // Accepting vertical nested scrolls is what lets onNestedScroll be called; other axes go to
      // the default handling.
      return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int type) {
      super.onStopNestedScroll(coordinatorLayout, child, target, type);
      Debug.v("onStopNestedScroll");
    }
  }

  /**
   * Static bridges give ScrollBehavior and the fling listener access to this layout's context and
   * private helpers.
   */
  public static Context getHostContext(CustomCoordinatorLayout customCoordinatorLayout) {
    return customCoordinatorLayout.mContext;
  }

  public static void resetFabToOpenMenu(CustomCoordinatorLayout customCoordinatorLayout) {
    customCoordinatorLayout.setupFabAsOpenMenu();
  }

  public static FrameLayout getMenuOverlay(CustomCoordinatorLayout customCoordinatorLayout) {
    return customCoordinatorLayout.mOverlay;
  }

  public static void setAssetTrayFullscreen(CustomCoordinatorLayout customCoordinatorLayout, boolean fullscreen) {
    customCoordinatorLayout.assetTrayFullscreenMode(fullscreen);
  }

  public static void dismissAssetTray(CustomCoordinatorLayout customCoordinatorLayout) {
    customCoordinatorLayout.closeAssetTray();
  }
}
