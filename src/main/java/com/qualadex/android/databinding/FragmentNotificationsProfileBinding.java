/*
 * Inflates the notification settings screen and binds its single study goal reminder switch.
 * inflate inflates the layout unattached and adds the root to the parent only when attachToParent
 * is true. bind then casts the root to ScrollView and looks up the switch by id through
 * BindingViews.require.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.qualadex.android.R;

/**
 * View binding of layout/fragment_notifications_profile.xml, written by hand in the form view
 * binding generates: one field for each view ProfileNotificationsFragment reads.
 */
public final class FragmentNotificationsProfileBinding implements ViewBinding {

    @NonNull
    private final ScrollView rootView;

    /**
     * Typed as Material's SwitchMaterial, so the element with this id must be that class or a
     * subclass of it.
     */
    @NonNull
    public final SwitchMaterial switchStudyGoalReminder;

    private FragmentNotificationsProfileBinding(@NonNull ScrollView rootView,
                                                @NonNull SwitchMaterial switchStudyGoalReminder) {
        this.rootView = rootView;
        this.switchStudyGoalReminder = switchStudyGoalReminder;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNotificationsProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                              boolean attachToParent) {
        // attachToParent true requires a non-null parent, since the addView call below
        // dereferences it.
        View root = inflater.inflate(R.layout.fragment_notifications_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    private static FragmentNotificationsProfileBinding bind(@NonNull View rootView) {
        return new FragmentNotificationsProfileBinding((ScrollView) rootView,
                BindingViews.require(rootView, R.id.switch_study_goal_reminder));
    }
}
