/*
 * Shows the email and a delete-account row. A tap on the row reaches onClick through the listener
 * set in onViewCreated and opens a confirmation whose delete button runs deleteAccount; the API
 * call's callback then either resets the user or shows an error. updateViews fills the email each
 * time the base reloads the user on resume.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.UserUtils
import com.qualadex.android.activity.BaseActivity
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.FragmentAccountProfileBinding
import com.qualadex.android.dialog.CustomDialogFragment
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.network.NetworkClient
import com.qualadex.android.network.Response

/**
 * Account: the account's email address and, after a confirmation, the deletion of the account
 * through the API. A deleted account is signed out and the app starts again at the welcome
 * screen.
 */
class ProfileAccountFragment :
    ProfileBaseFragment<FragmentAccountProfileBinding>(FragmentAccountProfileBinding::inflate) {

    /**
     * The delete action sits on the negative button; the neutral cancel button has no listener, so
     * it only closes the dialog.
     */
    private fun confirmDeleteAccount() {
        Debug.v()
        CustomDialogFragment.Builder(activityContext)
            .setIcon(R.drawable.ic_delete_account)
            .setIconHeight(R.dimen.custom_dialog_icon_size)
            .setTitle(R.string.are_you_sure)
            .setSubTitle(R.string.delete_account_confirm)
            .setNegativeButton(R.string.delete_account) { _, _ ->
                deleteAccount()
            }.setNeutralButton(android.R.string.cancel, null)
            .create().show()
    }

    private fun deleteAccount() {
        Debug.v()
        // Tracked on confirmation, before the request, so it is recorded whatever the outcome.
        Analytics.trackEvent(activityContext, getString(R.string.event_confirmed_delete_account))
        // The user and the context are captured, so the reply is handled even if this screen is
        // gone by then.
        val context = activityContext
        val user = userAsset
        UserUtils.deleteAccount(context, user, object : NetworkClient.Callback {
            override fun success(response: Response) {
                Debug.v("Account deleted: %s", response)
                // Clears the token and restarts the app, which opens the welcome screen.
                UserUtils.resetUserAndRestartApp(context, user)
            }

            override fun failed(response: Response) {
                Debug.v("Account not deleted: %s", response)
                (context as BaseActivity).showMessage(
                    UserUtils.getErrorMessage(response, context.getString(R.string.could_not_delete_account))
                )
            }
        })
    }

    override fun onClick(view: View) {
        super.onClick(view)
        Debug.v()
        // Only the delete row is handled here; other clicks go just to super.onClick.
        when (view.id) {
            binding.profileSectionDeleteAccount.id -> {
                confirmDeleteAccount()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Debug.v()
        // The fragment itself is the listener, which routes the row to onClick.
        binding.profileSectionDeleteAccount.setOnClickListener(this)
    }

    override fun updateViews() {
        Debug.v()
        // Reads the user the base has just reloaded.
        binding.valueEmail.text = userAsset.email
    }

    companion object {

        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset): Fragment {
            return ProfileAccountFragment().withNavigationArgs(navigationItemAsset)
        }
    }
}
