/*
 * Each subclass passes its view binding's inflate function and fills its views in updateViews, the
 * hook the base calls on every resume after setting the toolbar title and reloading userAsset. The
 * other members are helpers the sections call: withNavigationArgs for their newInstance,
 * createAndLaunchDestination to open the next section through setFragment, configureProfilePicture
 * to pick one of three picture views, and configureStartPremiumSection to remember the upgrade row
 * and refresh it. The remembered views are released in onDestroyView.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.UserHelper
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.UserAsset
import java.text.DateFormat
import java.util.Locale

/**
 * Base of the profile and settings screens hosted by UserAccountActivity: the signed-in user, the
 * toolbar title from the navigation item's name, and the shared profile picture, upgrade row and
 * navigation to the other sections.
 *
 * The user is loaded again on every resume, before [updateViews], so a screen shows what a
 * section it opened has saved (for example the new name after the name was edited).
 */
abstract class ProfileBaseFragment<VB : ViewBinding>(
    inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : BaseBindingFragment<VB>(inflate) {

    /**
     * The active user; an empty user when none is signed in, so the screens never see an
     * uninitialised asset.
     */
    lateinit var userAsset: UserAsset

    /**
     * Date format of the profile's dates, in the device's locale.
     */
    val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.LONG)

    /**
     * Null until configureStartPremiumSection is given the rows and again after onDestroyView; the
     * refresh does nothing then.
     */
    private var premiumSection: View? = null
    private var premiumSectionDivider: View? = null

    /**
     * Puts the navigation item into the arguments, under the key BaseFragment.onCreate reads.
     */
    fun withNavigationArgs(navigationItemAsset: NavigationItemAsset): Fragment {
        // Replaces any arguments already set; returning this lets newInstance build and configure
        // in one expression.
        arguments = bundleOf("key_navigation_item_asset" to navigationItemAsset)
        return this
    }

    /**
     * Opens another profile section (or any other destination) with the given toolbar title; the
     * profile sections are committed into this activity and go back to this screen.
     */
    fun createAndLaunchDestination(destination: String, title: String? = null) {
        Debug.v("destination: %s, title: %s", destination, title)
        // Only the destination and name are set; the rest of the item keeps its defaults.
        val navigationItemAsset = NavigationItemAsset()
        navigationItemAsset.navigationDestination = destination
        // A null title leaves the opened section's toolbar title null, since onResume copies the
        // name there.
        navigationItemAsset.name = title
        setFragment(navigationItemAsset)
    }

    /**
     * Shows the user's avatar when the user has one, otherwise the first letter of the first name,
     * otherwise the default picture; the other two views are hidden.
     */
    fun configureProfilePicture(
        profilePicture: ImageView,
        profilePictureLetter: TextView,
        profilePictureDefaultImage: ImageView
    ) {
        val avatarUrl = userAsset.avatarThumbUrl
        // Trimmed, so a name of only spaces counts as missing; a first name of "  zed" shows the
        // letter "Z".
        val firstName = userAsset.getFirstName()?.trim()
        Debug.v("avatarUrl: %s, firstName: %s", avatarUrl, firstName)
        when {
            // An avatar wins even when a first name is set.
            !avatarUrl.isNullOrEmpty() -> {
                profilePicture.visibility = View.VISIBLE
                profilePictureLetter.visibility = View.GONE
                profilePictureDefaultImage.visibility = View.GONE
                // Glide.with(this) ties the load to this fragment's lifecycle.
                Glide.with(this)
                    .load(avatarUrl)
                    .circleCrop()
                    .into(profilePicture)
            }

            !firstName.isNullOrEmpty() -> {
                profilePicture.visibility = View.GONE
                profilePictureLetter.visibility = View.VISIBLE
                profilePictureDefaultImage.visibility = View.GONE
                // substring(0, 1) takes the first UTF-16 char, uppercased in the device's locale.
                profilePictureLetter.text = firstName.substring(0, 1).uppercase(Locale.getDefault())
            }

            else -> {
                profilePicture.visibility = View.GONE
                profilePictureLetter.visibility = View.GONE
                profilePictureDefaultImage.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Keeps the upgrade row and its divider, and shows them only while the user can upgrade.
     */
    fun configureStartPremiumSection(premiumSection: View, premiumSectionDivider: View) {
        this.premiumSection = premiumSection
        this.premiumSectionDivider = premiumSectionDivider
        configureStartPremiumSection()
    }

    /**
     * Shows or hides the upgrade row given to [configureStartPremiumSection] again, for the
     * current purchases; does nothing before that.
     */
    fun configureStartPremiumSection() {
        val section = premiumSection ?: return
        val status = UserHelper.getUpgradeStatus(activityContext).status
        // Every other status hides the row and its divider together.
        val visibility = if (status == UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE) View.VISIBLE else View.GONE
        Debug.v("status: %s", status)
        section.visibility = visibility
        premiumSectionDivider?.visibility = visibility
    }

    /**
     * Fills the views from [userAsset]; called on every resume, after the user was loaded again.
     */
    open fun updateViews() {}

    private fun loadUser() {
        // UserHelper.getActiveUser's result picks which stored user AssetHelper loads.
        userAsset = AssetHelper.loadUser(activityContext, UserHelper.getActiveUser(activityContext)) ?: UserAsset()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Debug.v()
        // Loaded here too so onViewCreated, which runs before the first onResume, can already read
        // userAsset.
        loadUser()
    }

    override fun onResume() {
        super.onResume()
        Debug.v()
        toolbarTitle = navigationItemAsset.name
        loadUser()
        updateViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so views of a destroyed layout are not kept while the fragment waits on the back
        // stack.
        premiumSection = null
        premiumSectionDivider = null
    }
}
