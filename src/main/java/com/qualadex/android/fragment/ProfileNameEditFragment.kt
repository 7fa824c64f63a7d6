/*
 * Both the save button and the keyboard's done action run saveName, which checks the trimmed
 * input, writes it into the shared userAsset and uploads that user on the IO dispatcher from the
 * view's lifecycle scope. On success the user is saved on the device and the back stack pops; on
 * failure the old name is put back and the button enabled again.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.UserUtils
import com.qualadex.android.Utils
import com.qualadex.android.activity.BaseActivity
import com.qualadex.android.databinding.FragmentNameEditProfileBinding
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.sync.SyncUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Name editor: the user's first name, checked as on the sign-up form, saved to the API and then
 * to the user on the device; a saved name closes the editor, so the previous screen shows it.
 */
class ProfileNameEditFragment :
    ProfileBaseFragment<FragmentNameEditProfileBinding>(FragmentNameEditProfileBinding::inflate) {

    override fun onClick(view: View) {
        super.onClick(view)
        Debug.v()
        when (view.id) {
            binding.saveButton.id -> {
                saveName()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Debug.v()
        // Filled once; later resumes keep what the user typed.
        if (savedInstanceState == null) {
            binding.nameInput.setText(userAsset.getFirstName())
        }
        // Returning true consumes the done action; other actions keep their default handling.
        binding.nameInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveName()
                true
            } else {
                false
            }
        }
        binding.saveButton.setOnClickListener(this)
    }

    /**
     * An empty name shows "required" and a name with other characters than letters, spaces,
     * apostrophes, hyphens and periods shows "invalid characters"; nothing is sent then. The new
     * name is kept on the device only when the API took it.
     */
    private fun saveName() {
        Debug.v()
        // Trimmed before the checks, so "   " is empty and outer spaces are never sent.
        val firstName = binding.nameInput.text?.toString()?.trim().orEmpty()
        if (firstName.isEmpty()) {
            binding.textInputLayout.error = getString(R.string.ua_required)
            return
        }
        // The whole name must match: "A.B-C" passes, "A1" fails on the digit.
        if (!FIRST_NAME_PATTERN.matches(firstName)) {
            binding.textInputLayout.error = getString(R.string.ua_invalid_characters_found)
            return
        }
        binding.textInputLayout.error = null
        Utils.hideKeyboard(activityContext, binding.nameInput)
        // Disabled until the reply, so a second tap cannot start another upload; only a failure
        // enables it again.
        binding.saveButton.isEnabled = false

        val user = userAsset
        val previousFirstName = user.getFirstName()
        // uploadUser sends this user object, so the name is set first and undone on failure so the
        // in-memory user keeps the old name.
        user.setFirstName(firstName)
        // Bound to the view's lifecycle, so the coroutine is cancelled when the view is destroyed
        // and a late reply touches no binding.
        viewLifecycleOwner.lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) {
                SyncUtils.uploadUser(activityContext, user)
            }
            Debug.v("response: %s", response)
            if (response.successful) {
                // Saved before popping, so the previous screen's reload on resume reads the new
                // name.
                AssetHelper.saveUser(activityContext, user)
                parentFragmentManager.popBackStack()
            } else {
                user.setFirstName(previousFirstName)
                binding.saveButton.isEnabled = true
                (activityContext as BaseActivity).showMessage(
                    UserUtils.getErrorMessage(response, getString(R.string.could_not_update_name))
                )
            }
        }
    }

    companion object {

        /**
         * Letters, spaces, apostrophes, hyphens and periods, as on the sign-up form.
         */
        private val FIRST_NAME_PATTERN = Regex("[\\p{L} .'-]+")

        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset): Fragment {
            return ProfileNameEditFragment().withNavigationArgs(navigationItemAsset)
        }
    }
}
