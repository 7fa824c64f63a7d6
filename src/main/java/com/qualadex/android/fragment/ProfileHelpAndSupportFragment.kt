/*
 * Shows the help and support screen. The terms and privacy rows open fixed web pages in custom
 * tabs through onClick. The email row starts a support email intent. The phone row is shown and
 * clickable only when the product has a non-empty phone number, which is then opened in the
 * dialer. updateViews only logs, since all content is set once in onViewCreated.
 */
package com.qualadex.android.fragment

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.databinding.FragmentHelpAndSupportProfileBinding
import com.qualadex.android.model.App
import com.qualadex.android.model.NavigationItemAsset

class ProfileHelpAndSupportFragment :
    ProfileBaseFragment<FragmentHelpAndSupportProfileBinding>(FragmentHelpAndSupportProfileBinding::inflate) {

    override fun onClick(view: View) {
        super.onClick(view)
        Debug.v()
        when (view.id) {
            binding.profileSectionTermsAndConditions.id -> {
                // Both legal links use the same tab title string as the profile screen.
                Utils.openUrlInCustomTabs(activityContext, "https://company.example/eula", getString(R.string.value_profile))
            }

            binding.profileSectionPrivacyPolicy.id -> {
                Utils.openUrlInCustomTabs(activityContext, "https://company.example/privacy", getString(R.string.value_profile))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Debug.v()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Debug.v()
        binding.profileSectionTermsAndConditions.setOnClickListener(this)
        binding.profileSectionPrivacyPolicy.setOnClickListener(this)
        binding.valueEmail.text = App.getInstance(activityContext).productEmail
        binding.profileSectionEmail.setOnClickListener {
            // The cast requires the host context to be an Activity; any other context throws
            // ClassCastException here.
            Utils.SupportEmailIntentBuilder(activityContext as Activity)
                .startIntent()
        }
        val productPhone: String? = App.getInstance(activityContext).productPhone
        // Both null and empty phone values count as missing and hide the label and the row.
        val hasPhone = !productPhone.isNullOrEmpty()
        binding.valuePhone.visibility = if (hasPhone) View.VISIBLE else View.GONE
        binding.profileSectionPhone.visibility = if (hasPhone) View.VISIBLE else View.GONE
        if (hasPhone) {
            binding.valuePhone.text = productPhone
            // hasPhone being true means productPhone is non-null, so !! does not throw here.
            binding.profileSectionPhone.setOnClickListener { openDialer(productPhone!!) }
        } else {
            // The listener is cleared so the hidden row keeps no stale handler.
            binding.profileSectionPhone.setOnClickListener(null)
        }
    }

    override fun updateViews() {
        Debug.v()
    }

    private fun openDialer(phoneNumber: String) {
        Debug.v()
        val intent = Intent(Intent.ACTION_DIAL)
        // Build a tel: URI from the phone number
        val uri = Uri.parse("tel:$phoneNumber")
        intent.data = uri
        try {
            startActivity(intent)
            Debug.v("Dial intent started successfully.")
        } catch (e: ActivityNotFoundException) {
            Debug.v("Dialer app not found: %s", e)
        } catch (e: Exception) {
            Debug.v("Error dialing number: %s", e)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset): Fragment {
            return ProfileHelpAndSupportFragment().withNavigationArgs(navigationItemAsset)
        }
    }
}
