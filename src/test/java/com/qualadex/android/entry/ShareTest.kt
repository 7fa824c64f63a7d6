/*
 * Robolectric tests that drive ShareHelper against a stub server. They check the text inside the
 * chooser intent it starts, and the analytics event recorded once a target is picked. setUp syncs
 * content, registers a user, clears tracked events and registers a fake mail activity that accepts
 * plain-text sends. It then builds a resumed activity to share from. The private helpers pop the
 * started chooser, unwrap its inner intent's text and fire the chooser's IntentSender callback the
 * way the system would after a pick.
 */
package com.qualadex.android.entry

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.qualadex.android.AssetHelper
import com.qualadex.android.R
import com.qualadex.android.ShareHelper
import com.qualadex.android.TestSupport
import com.qualadex.android.UserHelper
import com.qualadex.android.model.FlashcardShareData
import com.qualadex.android.model.PurchaseReceiptAsset
import com.urbanairship.UAirship
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * Sharing: the chooser carries the link built from the product var, and the target picked in it
 * is recorded.
 */
@RunWith(RobolectricTestRunner::class)
class ShareTest {

    /**
     * This is the only share target the package manager knows. pickTarget reports it as the chosen
     * component, and its package name is what the event's share-method property must hold.
     */
    private val mail = ComponentName("com.example.mail", "com.example.mail.Compose")

    private lateinit var application: Application
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        application = RuntimeEnvironment.getApplication()
        TestSupport.startServer()
        TestSupport.syncContent(application, Bundle())
        TestSupport.registerUser(application, "dana@example.com", "secret123")
        // Cleared so that sharedEvent's single() only sees events tracked after this point.
        UAirship.shared().analytics.trackedEvents.clear()
        // An app that takes shared text
        shadowOf(application.packageManager).addActivityIfNotPresent(mail)
        // The filter matches ACTION_SEND with the default category and text/plain, so this
        // component resolves for a plain-text share.
        shadowOf(application.packageManager).addIntentFilterForActivity(mail,
            IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("text/plain") })
        // setup() takes the activity through create, start and resume, so it can start activities
        // and host dialog fragments.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        TestSupport.stopServer()
    }

    /** The chooser the activity started: it shares the text it carries. */
    private fun chooser(activity: Activity): Intent {
        // nextStartedActivity removes the oldest unread started intent, so a second call returns
        // the next share. If nothing was started, reading .action fails the test.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser
    }

    /**
     * The chooser wraps the real send intent under EXTRA_INTENT. Each !! fails the test if the
     * inner intent or its text is missing.
     */
    private fun sharedText(chooser: Intent): String =
        chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!

    /** The user picks the mail app in the chooser: Android sends the chooser's callback with it. */
    private fun pickTarget(chooser: Intent) {
        // Finds the callback by type rather than by key: every extra value is scanned and exactly
        // one must be an IntentSender, otherwise single() throws.
        val callback = chooser.extras!!.keySet().map { chooser.extras!!.get(it) }.filterIsInstance<IntentSender>().single()
        // Fills EXTRA_CHOSEN_COMPONENT, as the system does when the user picks a target, so the
        // receiver can read the chosen package.
        callback.sendIntent(application, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, mail), null, null)
        // The callback is delivered on the main looper, so idling runs the receiver before the
        // event is read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun sharedEvent() = UAirship.shared().analytics.trackedEvents
        .single { it.eventName == application.getString(R.string.event_shared_asset) }

    @Test
    fun sharingAFlashcardSharesItsLinkAndRecordsThePickedApp() {
        // The share data comes from the synced content; !! fails the test if the sync provided
        // none.
        val data = ShareHelper.getFlashcardShareData(activity)!!

        // 5 is the flashcard id that must appear as fid=5 in the link. The source map is passed
        // through unchanged into the tracked event's properties.
        ShareHelper.shareFlashcard(activity, data, 5,
            hashMapOf(application.getString(R.string.property_source) to "flashcard"))

        val chooser = chooser(activity)
        assertEquals("I am studying with Study App: https://studyapp.example/share?sc=flashcard&fid=5", sharedText(chooser))
        pickTarget(chooser)
        val properties = sharedEvent().properties
        assertEquals("com.example.mail", properties[application.getString(R.string.property_share_method)])
        assertEquals("flashcard", properties[application.getString(R.string.property_source)])

        // A share message without a link shares its text alone.
        ShareHelper.shareFlashcard(activity, Gson().fromJson("{\"message_text\": \"Study with me\"}", FlashcardShareData::class.java), 5, hashMapOf())
        // chooser() pops the next started intent, which is the one from this second share and not
        // the first.
        assertEquals("Study with me", sharedText(chooser(activity)))
    }

    @Test
    fun sharingTheAppFromTheHomePromptSharesItsLink() {
        // The user's free plan (of their classification) was taken four days ago, past the
        // prompt's three-day delay
        val user = AssetHelper.loadUser(application, UserHelper.getActiveUser(application))!!
        user.setClassification("rn")
        AssetHelper.saveUser(application, user)
        val receipt = PurchaseReceiptAsset()
        receipt.setPurchaseOrderId(1)
        receipt.setPlatformReceipt("free")
        receipt.setPurchasedAt(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4))
        AssetHelper.saveState(application, receipt)

        // The prompt is a DialogFragment committed asynchronously, so the looper must idle before
        // the fragment manager lists it.
        ShareHelper.checkHomeShareMessage(activity)
        shadowOf(Looper.getMainLooper()).idle()
        val prompt = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        // Clicking the positive button starts the chooser. Its text is compared exactly, so the
        // message and link spacing must match character for character.
        prompt.dialog!!.findViewById<Button>(R.id.button_positive).performClick()

        assertEquals("Study with me on Study App:https://studyapp.example/share?sc=home", sharedText(chooser(activity)))
    }
}
