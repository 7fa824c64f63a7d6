/*
 * Inflates the main profile screen and binds nineteen of its views: the picture views, the name
 * and date texts, the bookmarks, discussions and edit profile texts, the section titles, the AB
 * testing section and one divider. The only inflate overload inflates unattached and adds the root
 * to the parent when attachToParent is true. bind then looks up each view by id through
 * BindingViews.require and passes them to the private constructor in declaration order. Every
 * field is public and final, so callers read views straight off the binding without further
 * lookups.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.R;

/**
 * View binding of layout/fragment_profile.xml, written by hand in the form view binding generates:
 * one field for each view ProfileFragment reads.
 */
public final class FragmentProfileBinding implements ViewBinding {

    /**
     * getRoot returns this. bind casts the inflated root to ScrollView, so the layout's root
     * element must stay a ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * This is the only LinearLayout field. The title for this section,
     * profileSectionTitleAbTesting, is a separate TextView.
     */
    @NonNull
    public final LinearLayout abTesting;

    @NonNull
    public final TextView bookmarks;

    @NonNull
    public final TextView date;

    @NonNull
    public final TextView discussions;

    @NonNull
    public final TextView editProfile;

    @NonNull
    public final TextView name;

    /**
     * profilePicture, profilePictureDefaultImage and profilePictureLetter are three separate
     * views. This class sets no visibility on any of them, so which one shows is up to its
     * callers.
     */
    @NonNull
    public final ImageView profilePicture;

    @NonNull
    public final ImageView profilePictureDefaultImage;

    @NonNull
    public final TextView profilePictureLetter;

    /**
     * Typed as plain View, so the element under this id may be any view class. The trailing 1
     * follows the id profile_section_divider_1.
     */
    @NonNull
    public final View profileSectionDivider1;

    /**
     * Nine section title TextViews follow, in the same alphabetical order that the constructor and
     * bind use.
     */
    @NonNull
    public final TextView profileSectionTitleAbTesting;

    @NonNull
    public final TextView profileSectionTitleAccount;

    @NonNull
    public final TextView profileSectionTitleAdditionalSettings;

    @NonNull
    public final TextView profileSectionTitleAssistant;

    @NonNull
    public final TextView profileSectionTitleFaq;

    @NonNull
    public final TextView profileSectionTitleHelpSupport;

    @NonNull
    public final TextView profileSectionTitleLogOut;

    @NonNull
    public final TextView profileSectionTitleNotifications;

    @NonNull
    public final TextView profileSectionTitlePremium;

    /**
     * Twenty parameters: the root first, then the views in field order. bind must pass its
     * arguments in exactly this order.
     */
    private FragmentProfileBinding(@NonNull ScrollView rootView,
                                   @NonNull LinearLayout abTesting,
                                   @NonNull TextView bookmarks,
                                   @NonNull TextView date,
                                   @NonNull TextView discussions,
                                   @NonNull TextView editProfile,
                                   @NonNull TextView name,
                                   @NonNull ImageView profilePicture,
                                   @NonNull ImageView profilePictureDefaultImage,
                                   @NonNull TextView profilePictureLetter,
                                   @NonNull View profileSectionDivider1,
                                   @NonNull TextView profileSectionTitleAbTesting,
                                   @NonNull TextView profileSectionTitleAccount,
                                   @NonNull TextView profileSectionTitleAdditionalSettings,
                                   @NonNull TextView profileSectionTitleAssistant,
                                   @NonNull TextView profileSectionTitleFaq,
                                   @NonNull TextView profileSectionTitleHelpSupport,
                                   @NonNull TextView profileSectionTitleLogOut,
                                   @NonNull TextView profileSectionTitleNotifications,
                                   @NonNull TextView profileSectionTitlePremium) {
        this.rootView = rootView;
        this.abTesting = abTesting;
        this.bookmarks = bookmarks;
        this.date = date;
        this.discussions = discussions;
        this.editProfile = editProfile;
        this.name = name;
        this.profilePicture = profilePicture;
        this.profilePictureDefaultImage = profilePictureDefaultImage;
        this.profilePictureLetter = profilePictureLetter;
        this.profileSectionDivider1 = profileSectionDivider1;
        this.profileSectionTitleAbTesting = profileSectionTitleAbTesting;
        this.profileSectionTitleAccount = profileSectionTitleAccount;
        this.profileSectionTitleAdditionalSettings = profileSectionTitleAdditionalSettings;
        this.profileSectionTitleAssistant = profileSectionTitleAssistant;
        this.profileSectionTitleFaq = profileSectionTitleFaq;
        this.profileSectionTitleHelpSupport = profileSectionTitleHelpSupport;
        this.profileSectionTitleLogOut = profileSectionTitleLogOut;
        this.profileSectionTitleNotifications = profileSectionTitleNotifications;
        this.profileSectionTitlePremium = profileSectionTitlePremium;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // There is no one-argument overload here, so callers always name a parent; it may be null
        // when attachToParent is false. Passing false here keeps the inflater from attaching and
        // leaves that to addView.
        View root = inflater.inflate(R.layout.fragment_profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    private static FragmentProfileBinding bind(@NonNull View rootView) {
        // Fifteen of these nineteen lookups fill TextView parameters, so two swapped lines would
        // still run but bind each field to the other's view. Keep each id beside the parameter of
        // the same name, for example R.id.profile_section_title_faq with profileSectionTitleFaq.
        return new FragmentProfileBinding((ScrollView) rootView,
                BindingViews.require(rootView, R.id.ab_testing),
                BindingViews.require(rootView, R.id.bookmarks),
                BindingViews.require(rootView, R.id.date),
                BindingViews.require(rootView, R.id.discussions),
                BindingViews.require(rootView, R.id.edit_profile),
                BindingViews.require(rootView, R.id.name),
                BindingViews.require(rootView, R.id.profile_picture),
                BindingViews.require(rootView, R.id.profile_picture_default_image),
                BindingViews.require(rootView, R.id.profile_picture_letter),
                BindingViews.require(rootView, R.id.profile_section_divider_1),
                BindingViews.require(rootView, R.id.profile_section_title_ab_testing),
                BindingViews.require(rootView, R.id.profile_section_title_account),
                BindingViews.require(rootView, R.id.profile_section_title_additional_settings),
                BindingViews.require(rootView, R.id.profile_section_title_assistant),
                BindingViews.require(rootView, R.id.profile_section_title_faq),
                BindingViews.require(rootView, R.id.profile_section_title_help_support),
                BindingViews.require(rootView, R.id.profile_section_title_log_out),
                BindingViews.require(rootView, R.id.profile_section_title_notifications),
                BindingViews.require(rootView, R.id.profile_section_title_premium));
    }
}
