/*
 * Inflates the help and support screen and binds its email and phone sections, their value texts
 * and the privacy policy and terms texts. inflate inflates without attaching and adds the root to
 * the parent only when attachToParent is true. bind then casts the root to ScrollView and looks up
 * the six views by id through BindingViews.require. Each field is final and filled once by the
 * private constructor.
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
 * View binding of layout/fragment_help_and_support_profile.xml, written by hand in the form view
 * binding generates: one field for each view ProfileHelpAndSupportFragment reads.
 */
public final class FragmentHelpAndSupportProfileBinding implements ViewBinding {

    /**
     * getRoot returns this as a ScrollView. The cast in bind requires the layout's root element to
     * be a ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final LinearLayout profileSectionEmail;

    @NonNull
    public final LinearLayout profileSectionPhone;

    /**
     * These two are typed TextView, unlike the LinearLayout email and phone sections. The layout
     * must keep these two ids on TextView elements.
     */
    @NonNull
    public final TextView profileSectionPrivacyPolicy;

    @NonNull
    public final TextView profileSectionTermsAndConditions;

    @NonNull
    public final TextView valueEmail;

    @NonNull
    public final TextView valuePhone;

    private FragmentHelpAndSupportProfileBinding(@NonNull ScrollView rootView,
                                                 @NonNull LinearLayout profileSectionEmail,
                                                 @NonNull LinearLayout profileSectionPhone,
                                                 @NonNull TextView profileSectionPrivacyPolicy,
                                                 @NonNull TextView profileSectionTermsAndConditions,
                                                 @NonNull TextView valueEmail,
                                                 @NonNull TextView valuePhone) {
        this.rootView = rootView;
        this.profileSectionEmail = profileSectionEmail;
        this.profileSectionPhone = profileSectionPhone;
        this.profileSectionPrivacyPolicy = profileSectionPrivacyPolicy;
        this.profileSectionTermsAndConditions = profileSectionTermsAndConditions;
        this.valueEmail = valueEmail;
        this.valuePhone = valuePhone;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHelpAndSupportProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                               boolean attachToParent) {
        // Inflating with false and then adding by hand gives both cases one path. attachToParent
        // true requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_help_and_support_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    private static FragmentHelpAndSupportProfileBinding bind(@NonNull View rootView) {
        // These are four TextView arguments in a row. Their order alone matches each field to its
        // id, and the compiler will not catch two swapped lines.
        return new FragmentHelpAndSupportProfileBinding((ScrollView) rootView,
                BindingViews.require(rootView, R.id.profile_section_email),
                BindingViews.require(rootView, R.id.profile_section_phone),
                BindingViews.require(rootView, R.id.profile_section_privacy_policy),
                BindingViews.require(rootView, R.id.profile_section_terms_and_conditions),
                BindingViews.require(rootView, R.id.value_email),
                BindingViews.require(rootView, R.id.value_phone));
    }
}
