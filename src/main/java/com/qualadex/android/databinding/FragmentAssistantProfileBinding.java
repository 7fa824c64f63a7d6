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
 * View binding of layout/fragment_assistant_profile.xml, written by hand in the form view binding
 * generates: one field for each view ProfileAssistantFragment reads.
 */
public final class FragmentAssistantProfileBinding implements ViewBinding {

    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final SwitchMaterial switchAssistant;

    private FragmentAssistantProfileBinding(@NonNull ScrollView rootView,
                                            @NonNull SwitchMaterial switchAssistant) {
        this.rootView = rootView;
        this.switchAssistant = switchAssistant;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAssistantProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                          boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_assistant_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    private static FragmentAssistantProfileBinding bind(@NonNull View rootView) {
        return new FragmentAssistantProfileBinding((ScrollView) rootView,
                BindingViews.require(rootView, R.id.switch_assistant));
    }
}
