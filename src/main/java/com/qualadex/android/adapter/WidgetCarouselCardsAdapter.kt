/*
 * Reads its cards from the parcelable list stored under WidgetCarouselViewModel's cards key in the
 * extras of the item it was given, once at construction and again on each updateAdapter call. Each
 * bind sizes the card from the current screen width, then fills the title, the HTML description,
 * the lock and a preview image loaded with Glide. Each bind also sets a tap that passes the card
 * itself to FragmentFactory. The context must be an Activity, since the tap casts it to one.
 */
package com.qualadex.android.adapter

import android.app.Activity
import android.content.Context
import android.os.Parcelable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qualadex.android.Debug
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.model.AttachmentAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.viewmodel.WidgetCarouselViewModel

/**
 * The cards of one carousel of the carousel widget: the navigation items that
 * [WidgetCarouselViewModel] stored on the carousel's navigation item. Each card shows its name,
 * its description (item counts or duration), an image for attachments and a lock when it is not
 * owned; a tap opens the card's destination, which is the upgrade screen for locked cards.
 */
class WidgetCarouselCardsAdapter(
    private val context: Context,
    private val navigationItemAsset: NavigationItemAsset
) : RecyclerView.Adapter<WidgetCarouselCardsAdapter.CardHolder>() {

    private val layoutInflater = LayoutInflater.from(context)
    /**
     * Filled during construction, so the item's extras must already hold the cards when the
     * adapter is created.
     */
    private var cards: ArrayList<NavigationItemAsset> = loadCards()

    /**
     * Reads the cards again and redraws them, for example after a configuration change, which
     * also changes the card width.
     */
    fun updateAdapter() {
        cards = loadCards()
        notifyDataSetChanged()
    }

    private fun loadCards(): ArrayList<NavigationItemAsset> {
        // A missing key gives null, which becomes an empty list, so the carousel shows no cards
        // instead of failing.
        return navigationItemAsset.extraBundle.getParcelableArrayList(WidgetCarouselViewModel.EXTRA_WIDGET_CAROUSEL_CARDS)
            ?: arrayListOf()
    }

    override fun getItemCount(): Int = cards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        return CardHolder(layoutInflater.inflate(R.layout.item_widget_carousel_card, parent, false))
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        holder.bind(cards[position])
    }

    inner class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val imageView: ImageView = view.findViewById(R.id.card_image)
        private val titleView: TextView = view.findViewById(R.id.card_title)
        private val descriptionView: TextView = view.findViewById(R.id.description)
        private val lockView: View = view.findViewById(R.id.lock_icon)

        /**
         * The width comes from the display metrics at each bind, so after a rotation the redraw
         * from updateAdapter also resizes recycled cards; for example, a screen 1080 pixels wide
         * gives cards 810 pixels wide.
         */
        fun bind(card: NavigationItemAsset) {
            // About three quarters of the screen, so the next card shows at the edge.
            itemView.layoutParams.width = (context.resources.displayMetrics.widthPixels * 0.75f).toInt()

            titleView.text = card.name
            // The name doubles as the content description, so screen readers announce the card.
            itemView.contentDescription = card.name

            val description = card.extraBundle.getString(WidgetCarouselViewModel.EXTRA_WIDGET_CAROUSEL_DESCRIPTION)
            // Null and empty descriptions both hide the view and clear text left from a recycled
            // card; any other description is rendered as compact HTML.
            descriptionView.text = if (description.isNullOrEmpty()) null else Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT)
            descriptionView.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE

            // Example: a free card whose destination is "upgrade" still shows the lock, and a
            // premium card that is not purchased shows it too.
            val locked = card.navigationDestination == "upgrade" ||
                    !(card.isPurchaseOrderFree(context) || card.isPurchaseOrderPremiumPurchased())
            lockView.visibility = if (locked) View.VISIBLE else View.GONE

            val bundleAsset = card.extraBundle.getParcelable<Parcelable>("key_extra_bundle_asset")
            // Only an AttachmentAsset stored under that key yields an image; any other parcelable,
            // or none, leaves the URL null and the image hidden.
            val imageUrl = (bundleAsset as? AttachmentAsset)?.let { Utils.getImagePreviewUrl(context, it, 1) }
            // Clearing first cancels a load still running for the card this holder showed before,
            // so an old image cannot appear on a recycled card that has none.
            Glide.with(context).clear(imageView)
            if (imageUrl.isNullOrEmpty()) {
                imageView.visibility = View.GONE
            } else {
                imageView.visibility = View.VISIBLE
                Glide.with(context).load(imageUrl).into(imageView)
            }

            // The listener captures this bind's card, so each rebind replaces it with the card now
            // shown.
            itemView.setOnClickListener {
                Debug.v("card: %s, destination: %s", card.name, card.navigationDestination)
                // Locked cards carry the "upgrade" destination, which opens the upgrade screen.
                FragmentFactory.setFragment(context as Activity, card)
            }
        }
    }
}
