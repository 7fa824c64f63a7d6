/*
 * Inflates the edit profile screen and binds the name section, the email value and the name value
 * by id. Only the three-argument inflate exists. It inflates unattached, adds the root to the
 * parent when asked, and bind builds the binding from that root, which must be a ScrollView.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.R;

/**
 * View binding of layout/fragment_edit_profile.xml, written by hand in the form view binding
 * generates: one field for each view ProfileEditFragment reads.
 */
public final class FragmentEditProfileBinding implements ViewBinding {

    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final LinearLayout profileSectionName;

    @NonNull
    public final TextView valueEmail;

    @NonNull
    public final TextView valueName;

    private FragmentEditProfileBinding(@NonNull ScrollView rootView,
                                       @NonNull LinearLayout profileSectionName,
                                       @NonNull TextView valueEmail,
                                       @NonNull TextView valueName) {
        this.rootView = rootView;
        this.profileSectionName = profileSectionName;
        this.valueEmail = valueEmail;
        this.valueName = valueName;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentEditProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // With false, the inflater does not attach the view; the addView call below does it
        // instead. So attachToParent true with a null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_edit_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    private static FragmentEditProfileBinding bind(@NonNull View rootView) {
        // valueEmail and valueName are both TextView, so swapping these two arguments would
        // compile yet bind each field to the other's view.
        return new FragmentEditProfileBinding((ScrollView) rootView,
                BindingViews.require(rootView, R.id.profile_section_name),
                BindingViews.require(rootView, R.id.value_email),
                BindingViews.require(rootView, R.id.value_name));
    }
}
