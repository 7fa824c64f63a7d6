package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.R;

/**
 * View binding of layout/fragment_account_profile.xml, written by hand in the form view binding
 * generates: one field for each view ProfileAccountFragment reads.
 */
public final class FragmentAccountProfileBinding implements ViewBinding {

    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView profileSectionDeleteAccount;

    @NonNull
    public final TextView valueEmail;

    private FragmentAccountProfileBinding(@NonNull ScrollView rootView,
                                          @NonNull TextView profileSectionDeleteAccount,
                                          @NonNull TextView valueEmail) {
        this.rootView = rootView;
        this.profileSectionDeleteAccount = profileSectionDeleteAccount;
        this.valueEmail = valueEmail;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAccountProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_account_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    private static FragmentAccountProfileBinding bind(@NonNull View rootView) {
        return new FragmentAccountProfileBinding((ScrollView) rootView,
                BindingViews.require(rootView, R.id.profile_section_delete_account),
                BindingViews.require(rootView, R.id.value_email));
    }
}
