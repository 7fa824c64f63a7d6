/*
 * Rebuilds the launcher's dynamic shortcuts from the items of the navigation group named
 * "shortcuts". Each item becomes a shortcut whose intent opens a deep link with ACTION.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.annotation.NonNull;

import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class ShortcutsHelper {
    public static final String ACTION = "com.qualadex.hesi.shortcuts";

    public static void updateShortcuts(@NonNull Context context) {
        Debug.v();

        // ShortcutManager exists only from API 25 (N_MR1).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

        if (shortcutManager == null) {
            return;
        }

        List<ShortcutInfo> shortcuts = new ArrayList<>();

        // Get the navigation shortcuts group
        BaseAsset shortcutsNavigationGroup = AssetHelper.loadNavigationGroupByName(context, "shortcuts");

        // With no such group the list stays empty, and posting it removes all earlier dynamic
        // shortcuts.
        if (shortcutsNavigationGroup != null) {
            // Get the navigation group's items
            List<NavigationItemAsset> navigationItems = AssetHelper.loadNavigationItemsByGroupId(context, shortcutsNavigationGroup.getId(), null);

            // Iterate through them to build the shortcuts
            for (NavigationItemAsset navigationItem : navigationItems) {
                Debug.v("Creating shortcut for navigation item: %s", navigationItem);

                // the ShortcutInfo.Builder allows us to post Dynamic shortcuts
                ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, String.valueOf(navigationItem.getId()));

                // Navigation Item name
                builder.setShortLabel(navigationItem.getName());

                // Navigation order
                if (navigationItem.getOrder() > 0) {
                    builder.setRank(navigationItem.getOrder());
                }

                // Icon
                int navigationIconId = navigationItem.getNavigationIconId();

                // The icon resource is looked up by name, for example "nav_icon_5" for id 5. A
                // zero at either step means no icon is set.
                if (navigationIconId != 0) {
                    int drawableId = Utils.getResourceDrawableFromString(context, "nav_icon_" + navigationIconId);

                    if (drawableId != 0) {
                        builder.setIcon(Icon.createWithResource(context, drawableId));
                    }
                }

                // ACTION with a deep link URI built from the item; whatever receives it must
                // handle this action.
                Intent intent = new Intent(ACTION, Utils.createDeeplinkUri(navigationItem));
                builder.setIntent(intent);

                shortcuts.add(builder.build());
            }
        }

        // This method will override any previously posted shortcuts
        shortcutManager.setDynamicShortcuts(shortcuts);
    }
}
