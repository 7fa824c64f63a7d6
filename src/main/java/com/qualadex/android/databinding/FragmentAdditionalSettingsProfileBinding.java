package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.qualadex.android.R;

/**
 * View binding of layout/fragment_additional_settings_profile.xml, written by hand in the form view
 * binding generates: one field for each view ProfileAdditionalSettingsFragment reads.
 */
public final class FragmentAdditionalSettingsProfileBinding implements ViewBinding {

    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final View profileSectionDivider1;

    @NonNull
    public final TextView profileSectionResetProgress;

    @NonNull
    public final TextView profileSectionSyncProgress;

    @NonNull
    public final SwitchMaterial switchHaptics;

    @NonNull
    public final TextView versionNumber;

    private FragmentAdditionalSettingsProfileBinding(@NonNull ScrollView rootView,
                                                     @NonNull View profileSectionDivider1,
                                                     @NonNull TextView profileSectionResetProgress,
                                                     @NonNull TextView profileSectionSyncProgress,
                                                     @NonNull SwitchMaterial switchHaptics,
                                                     @NonNull TextView versionNumber) {
        this.rootView = rootView;
        this.profileSectionDivider1 = profileSectionDivider1;
        this.profileSectionResetProgress = profileSectionResetProgress;
        this.profileSectionSyncProgress = profileSectionSyncProgress;
        this.switchHaptics = switchHaptics;
        this.versionNumber = versionNumber;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAdditionalSettingsProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                                   boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_additional_settings_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    private static FragmentAdditionalSettingsProfileBinding bind(@NonNull View rootView) {
        return new FragmentAdditionalSettingsProfileBinding((ScrollView) rootView,
                BindingViews.require(rootView, R.id.profile_section_divider_1),
                BindingViews.require(rootView, R.id.profile_section_reset_progress),
                BindingViews.require(rootView, R.id.profile_section_sync_progress),
                BindingViews.require(rootView, R.id.switch_haptics),
                BindingViews.require(rootView, R.id.version_number));
    }
}
