/*
 * Requests a flashcard session from a remote service, turns the returned id pairs into locally
 * loaded flashcards, and lets the UI wait for them. A remote config JSON from ApptimizeHelper
 * decides whether the feature is on, how many initial questions to use, and which variant query
 * parameter to send. Both load paths build the same GET request and pass the response through one
 * converter, which loads each flashcard locally and drops Flipcard questions. The waiting method
 * polls the completed flag of the object it receives on a background thread, for at most 20
 * seconds, then runs the completion on the main thread.
 */
package com.qualadex.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.dialog.LoadingDialogFragment
import com.qualadex.android.model.Asset
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.network.NetworkClient
import com.qualadex.android.network.Response
import java.net.URLEncoder
import java.util.Random
import java.util.concurrent.Executors

object ItemDeliveryHelper {
    /* ------------------------------------------------------------------------------------------ */

    data class ItemDelivery(@Expose val flashcard_id: Int, @Expose val category_id: Int) : Asset() {
        /**
         * Reads flashcard_id and then category_id, the same order writeToParcel writes them;
         * changing either order breaks the parcel round trip.
         */
        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(flashcard_id)
            parcel.writeInt(category_id)
        }

        override fun describeContents(): Int {
            // Returns 0 because the parcel holds only two ints and no file descriptors.
            return 0
        }

        /**
         * Named CREATOR so Android's Parcelable machinery can find it when recreating ItemDelivery
         * from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<ItemDelivery> {
            override fun createFromParcel(parcel: Parcel): ItemDelivery {
                return ItemDelivery(parcel)
            }

            override fun newArray(size: Int): Array<ItemDelivery?> {
                return arrayOfNulls(size)
            }
        }
    }

    /* ------------------------------------------------------------------------------------------ */

    data class ItemDeliveryFlashcards(@JvmField var completed: Boolean) {
        @JvmField var flashcardAssets: ArrayList<FlashcardAsset> = ArrayList()
    }

    /* ------------------------------------------------------------------------------------------ */

    data class ItemDeliveryConfig(var limit: Int?, var variant: String?)

    /* ------------------------------------------------------------------------------------------ */

    private fun createConfig(context: Context): ItemDeliveryConfig? {
        /**
         * Stays null when the config string is missing or is not valid JSON, because any parse
         * exception is swallowed below; callers then get no limit and no variant.
         */
        var result: ItemDeliveryConfig? = null

        try {
            // For example, {"limit":5,"variant":"b"} yields limit 5 and variant "b"; absent keys
            // stay null.
            result = Gson().fromJson(ApptimizeHelper.getItemDeliveryConfig(context), ItemDeliveryConfig::class.java)
        }
        catch (ignore: Exception) {
        }

        return result
    }

    /* ------------------------------------------------------------------------------------------ */

    private fun createFlashcardAssetsFromItemDeliveryResponse(context: Context,
                                                              response: Response): ItemDeliveryFlashcards {
        Debug.v("response: %s", response)

        // Created with completed set to true whatever the outcome, so a failed or empty response
        // still yields a finished result with no flashcards.
        val itemDeliveryFlashcards = ItemDeliveryFlashcards(true)

        if (response.successful) {
            // The response body is parsed as a list of flashcard and category id pairs.
            val responseData = AssetFactory.createAssetsFromResponse(ItemDelivery::class.java, response.content)

            for (itemDelivery in responseData.assets) {
                // Each pair is resolved against local storage, so the returned list holds only
                // flashcards the device can load.
                val flashcardAsset = AssetHelper.loadFlashcard(context, itemDelivery.flashcard_id,
                        itemDelivery.category_id, false, false, false, false)

                // A null from loadFlashcard is skipped, and the next check also drops flashcards
                // whose questionType is null, not only Flipcard ones.
                if (flashcardAsset != null) {
                    // Flipcard questions are left out.
                    if (flashcardAsset.questionType != null && !flashcardAsset.questionType
                                    .equals("Flipcard", ignoreCase = true)) {
                        itemDeliveryFlashcards.flashcardAssets.add(flashcardAsset)
                    }
                }
            }
        }

        Debug.v("itemDeliveryFlashcards.flashcardAssets: %d", itemDeliveryFlashcards.flashcardAssets.size)

        return itemDeliveryFlashcards
    }

    /* ------------------------------------------------------------------------------------------ */

    private fun createNetworkClientBuilderForItemDelivery(context: Context): NetworkClient.Builder {
        Debug.v()

        // The active user's asset is attached to the request.
        val userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context))

        val variant = getVariant(context)
        // The variant is already URL-encoded, so "a b" becomes "?variant=a+b"; a missing or empty
        // variant adds no query string.
        val variantParam = if (variant.isNullOrEmpty()) "" else "?variant=$variant"

        return NetworkClient.Builder(context)
                .method(NetworkClient.Method.GET)
                .url("https://flashcards-service.example/api/v3/flashcard_session$variantParam")
                .userAsset(userAsset)
    }

    /* ------------------------------------------------------------------------------------------ */

    @JvmStatic
    fun getNumberOfInitialQuestions(context: Context): Int? {
        // Returns null when the config is missing, cannot be parsed, or has no limit.
        return createConfig(context)?.limit
    }

    /* ------------------------------------------------------------------------------------------ */

    @JvmStatic
    private fun getVariant(context: Context): String {
        // Parses the config again on every call; encoding stops characters such as spaces or
        // ampersands from breaking the query string.
        return URLEncoder.encode(createConfig(context)?.variant ?: "", "UTF-8")
    }

    /* ------------------------------------------------------------------------------------------ */

    @JvmStatic
    fun isItemDeliveryEnabled(context: Context): Boolean {
        val config = ApptimizeHelper.getItemDeliveryConfig(context)
        Debug.v("config: %s", config)

        // Depends only on whether a config string exists, not on whether it parses, so this can be
        // true while getNumberOfInitialQuestions returns null.
        val enabled = config != null
        Debug.v("enabled: %b", enabled)

        return enabled
    }

    /* ------------------------------------------------------------------------------------------ */

    @JvmStatic
    fun loadItemDeliveryFlashcards(context: Context, callback: (ItemDeliveryFlashcards) -> Unit) {
        Debug.v()

        // Create network client.
        val networkClientBuilder = createNetworkClientBuilderForItemDelivery(context)

        // Define network callback.
        networkClientBuilder.callback(object: NetworkClient.Callback {
            // Failure is handled exactly like success; the converter checks response.successful,
            // so the callback still gets a completed, empty result.
            override fun failed(response: Response) {
                Debug.v()

                val itemDeliveryFlashcards = createFlashcardAssetsFromItemDeliveryResponse(context, response)
                callback(itemDeliveryFlashcards)
            }

            override fun success(response: Response) {
                Debug.v()

                val itemDeliveryFlashcards = createFlashcardAssetsFromItemDeliveryResponse(context, response)
                callback(itemDeliveryFlashcards)
            }
        })

        // Execute item delivery query.
        networkClientBuilder.buildAndExecute()
    }

    /* ------------------------------------------------------------------------------------------ */

    /*
    Loads the item delivery flashcards synchronously.
     */

    @JvmStatic
    fun loadItemDeliveryFlashcards(context: Context): ItemDeliveryFlashcards {
        Debug.v()

        // Create network client builder.
        val networkClientBuilder = createNetworkClientBuilderForItemDelivery(context)

        // Execute and wait for item delivery response.
        val response = networkClientBuilder.buildAndRunSynchronously()

        // Uses the same converter as the asynchronous path, so the caller gets a completed result
        // even when the request fails.
        val itemDeliveryFlashcards = createFlashcardAssetsFromItemDeliveryResponse(context, response)

        return itemDeliveryFlashcards
    }

    /* ------------------------------------------------------------------------------------------ */

    /*
    Called by a caller that wants to display a loading alert while waiting to block for the item
    delivery to complete.
     */

    @JvmStatic
    fun waitForQuestionsUIBlockingWithDialog(context: Context,
                                             itemDeliveryFlashcards: ItemDeliveryFlashcards,
                                             onCompleteRunnable: Runnable) {
        Debug.v()

        // Bound to the main looper, so onCompleteRunnable runs on the main thread in both
        // branches.
        val handler = Handler(Looper.getMainLooper())

        // If the questions are already complete, run the runnable.
        if (itemDeliveryFlashcards.completed) {
            // Posted rather than run directly, so it runs after the current main-thread work even
            // when this method is called from the main thread.
            handler.post(onCompleteRunnable)
        }
        else {
            // Randomly select a description and create the dialog.
            val descriptionArray: Array<String> = arrayOf(
                    context.getString(R.string.item_delivery_waiting_dialog_title_1),
                    context.getString(R.string.item_delivery_waiting_dialog_title_2),
                    context.getString(R.string.item_delivery_waiting_dialog_title_3),
                    context.getString(R.string.item_delivery_waiting_dialog_title_4),
                    context.getString(R.string.item_delivery_waiting_dialog_title_5),
                    context.getString(R.string.item_delivery_waiting_dialog_title_6),
                    context.getString(R.string.item_delivery_waiting_dialog_title_7),
                    context.getString(R.string.item_delivery_waiting_dialog_title_8),
                    context.getString(R.string.item_delivery_waiting_dialog_title_9),
                    context.getString(R.string.item_delivery_waiting_dialog_title_10))

            // Picks an index from 0 to 9, one of the ten strings above.
            val descriptionIndex = Random().nextInt(descriptionArray.size)
            val description = descriptionArray[descriptionIndex]

            val loadingDialogFragment = LoadingDialogFragment.newInstance(description)
            loadingDialogFragment.show(context)

            // Block until the item delivery completes or the timeout is reached; users do not wait
            // more than 20 seconds. This code runs on a background thread so it does not really
            // block the user if it takes longer to complete.
            Executors.newSingleThreadExecutor().execute {
                Debug.v()

                // At 100 ms per step, 20000 ms allows at most 200 polls. Time is counted by
                // decrementing, not by reading a clock, so sleep overhead can stretch the real
                // wait past 20 seconds.
                var timeoutMilliseconds = 20000L

                while (timeoutMilliseconds > 0 && !itemDeliveryFlashcards.completed) {
                    Debug.v("item delivery waiting 100ms")

                    timeoutMilliseconds -= 100

                    // An interrupt is ignored and the loop keeps polling until the flag is set or
                    // the budget runs out.
                    try {
                        Thread.sleep(100)
                    }
                    catch (ignore: InterruptedException) {
                    }
                }

                // The dialog is cancelled whether the wait ended by completion or by timeout, so
                // onCompleteRunnable cannot assume the flashcards are complete.
                loadingDialogFragment.cancel()

                handler.post(onCompleteRunnable)
            }

            // Logged just after the dialog is shown, and only in the branch that waits.
            Analytics.trackEvent(context, context.getString(R.string.event_viewed_item_delivery_loading_modal))
        }
    }
}
