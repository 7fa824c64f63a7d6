/*
 * Fills the name and email on each resume and sends a tap on the name row, through onClick, to the
 * name editor opened with createAndLaunchDestination.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.databinding.FragmentEditProfileBinding
import com.qualadex.android.model.NavigationItemAsset

/**
 * Edit profile: the user's name, which opens the name editor, and the account's email address.
 */
class ProfileEditFragment : ProfileBaseFragment<FragmentEditProfileBinding>(FragmentEditProfileBinding::inflate) {

    override fun onClick(view: View) {
        super.onClick(view)
        Debug.v()
        // Only the name row is handled; other clicks go just to super.onClick.
        when (view.id) {
            binding.profileSectionName.id -> {
                // The title becomes the editor's toolbar title, and the editor returns here when
                // it pops the back stack.
                createAndLaunchDestination("internal_profile_name_edit", getString(R.string.edit_name_profile))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Debug.v()
        // The fragment itself is the click listener, which routes the row to onClick.
        binding.profileSectionName.setOnClickListener(this)
    }

    /**
     * Runs on every resume, so the name shows the value the name editor saved.
     */
    override fun updateViews() {
        Debug.v()
        binding.valueName.text = userAsset.getFirstName()
        binding.valueEmail.text = userAsset.email
    }

    companion object {

        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset): Fragment {
            return ProfileEditFragment().withNavigationArgs(navigationItemAsset)
        }
    }
}
