/*
 * Adds, updates and removes a floating upgrade button on top of this layout's children.
 * checkUpgradeFAB first checks whether the upgrade status allows an upgrade, then parses the
 * button's configuration from a product var. If either is missing, or the text is empty, any
 * existing button is removed. Otherwise the single button is created on the first call and kept in
 * mUpgradeFab. Its position, text, size, tint and icon are applied again on every call, so a
 * changed configuration takes effect on the next check.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.PvarConfigUpgradeFab;

/**
 * Root layout (id base_layout) of the activities that offer an upgrade button: for a user who can
 * upgrade, and when the product var "fab_upgrade" configures it, a floating button with the
 * configured text, icon, colour and position opens the upgrade screen.
 */
public class CustomBaseLayout extends FrameLayout {

    /**
     * Null whenever no button is shown; checkUpgradeFAB is the only method that sets or clears it.
     */
    @Nullable
    private ExtendedFloatingActionButton mUpgradeFab;

    public CustomBaseLayout(@NonNull Context context) {
        super(context);
    }

    public CustomBaseLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBaseLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows, updates or removes the upgrade button; called on every resume, since the user may
     * have upgraded meanwhile.
     */
    public void checkUpgradeFAB(@NonNull Context context) {
        Debug.v();
        // loadConfig runs only when an upgrade can be offered, so users without one never trigger
        // the product var lookup.
        final PvarConfigUpgradeFab config = isUpgradeAvailable(context) ? loadConfig(context) : null;
        Debug.v("config: %s", config);

        // Text is required: a config without text hides the button just as a missing config does.
        if (config == null || TextUtils.isEmpty(config.text)) {
            if (mUpgradeFab != null) {
                removeView(mUpgradeFab);
                mUpgradeFab = null;
            }
            return;
        }

        if (mUpgradeFab == null) {
            mUpgradeFab = new ExtendedFloatingActionButton(context);
            // The listener keeps the context from the first call, because later calls reuse this
            // button and do not replace it.
            mUpgradeFab.setOnClickListener(v -> {
                Analytics.trackEvent(context, context.getString(R.string.event_tapped_on_fab_upgrade));
                FragmentFactory.showUpgradeScreen(context);
            });
            addView(mUpgradeFab);
        }

        final int marginHorizontal = getResources().getDimensionPixelSize(R.dimen.fab_upgrade_margin_horizontal);
        final int marginVertical = getResources().getDimensionPixelSize(R.dimen.fab_upgrade_margin_vertical);
        // The button is always anchored to the bottom, and only its horizontal side follows
        // config.position. New layout params replace the old ones on each call.
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | getHorizontalGravity(config.position));
        layoutParams.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
        mUpgradeFab.setLayoutParams(layoutParams);

        mUpgradeFab.setText(config.text);
        mUpgradeFab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(config.sizeMini ? R.dimen.fab_upgrade_text_size_mini : R.dimen.fab_upgrade_text_size));

        if (!TextUtils.isEmpty(config.color)) {
            try {
                mUpgradeFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(config.color)));
            } catch (IllegalArgumentException e) {
                // An unparsable colour string is only logged, and the button keeps its current
                // tint, as it also does when no colour is configured.
                Debug.w(e);
            }
        }

        // Cleared first so that a previous icon doesn't remain while the new one loads, or when no
        // icon is configured.
        mUpgradeFab.setIcon(null);
        if (!TextUtils.isEmpty(config.icon)) {
            // The callbacks hold this button rather than reading the field, which may be null
            // again by the time the image arrives.
            final ExtendedFloatingActionButton upgradeFab = mUpgradeFab;
            Glide.with(context).load(config.icon).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    upgradeFab.setIcon(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    // When Glide clears the request, the icon becomes whatever placeholder it
                    // passes, which may be null.
                    upgradeFab.setIcon(placeholder);
                }
            });
        }
    }

    private static int getHorizontalGravity(@Nullable String position) {
        // Matches case-insensitively, and null or any unknown value falls through to END. For
        // example, "Center" gives CENTER_HORIZONTAL and "right" gives END.
        if ("left".equalsIgnoreCase(position) || "start".equalsIgnoreCase(position)) {
            return Gravity.START;
        } else if ("center".equalsIgnoreCase(position)) {
            return Gravity.CENTER_HORIZONTAL;
        }
        return Gravity.END;
    }

    /**
     * Paid users, and apps that cannot be upgraded, get no button.
     */
    private static boolean isUpgradeAvailable(@NonNull Context context) {
        final UserHelper.UpgradeStatus.Status status = UserHelper.getUpgradeStatus(context).status;
        // Every other status counts as available.
        return status != UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE
                && status != UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP;
    }

    @Nullable
    private static PvarConfigUpgradeFab loadConfig(@NonNull Context context) {
        final String json = AssetHelper.loadProductVar(context, context.getString(R.string.fab_upgrade), null);
        try {
            // Any RuntimeException while building the config is logged and turned into null, which
            // hides the button.
            return AssetFactory.createAssetFromResponse(PvarConfigUpgradeFab.class, json);
        } catch (RuntimeException e) {
            Debug.w(e);
            return null;
        }
    }
}
