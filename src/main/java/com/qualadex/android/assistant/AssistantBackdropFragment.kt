package com.qualadex.android.assistant

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.animation.doOnEnd
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.FragmentBackdropBinding
import com.qualadex.android.dialog.CustomDialogFragment
import com.qualadex.android.fragment.BaseBindingFragment
import com.qualadex.android.model.Asset
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.adapter.MessageAdapter

/**
 * Backdrop panel of the assistant chat. The hosting activity drives it: it calls
 * onBackdropOpened/onBackdropClosed, and it implements BackdropListener to supply context and to
 * react to header taps.
 */
class AssistantBackdropFragment :
	BaseBindingFragment<FragmentBackdropBinding>(FragmentBackdropBinding::inflate) {

	companion object {
		@JvmStatic
		fun newInstance(
			navigationItemAsset: NavigationItemAsset
		): Fragment {
			// The navigation item goes into the fragment arguments, so it survives re-creation.
			// This fragment never reads it back.
			Debug.v()
			return AssistantBackdropFragment().apply {
				arguments = Bundle().apply {
					putParcelable("key_navigation_item_asset", navigationItemAsset)
				}
			}
		}
	}

	private val animationDuration: Long = 300
	private val animationDistance: Float = 60f

	/**
	 * This is set only when the attaching context implements BackdropListener. Otherwise every
	 * listener call below is a silent no-op.
	 */
	private var backdropListener: BackdropListener? = null
	private lateinit var config: Assistant.Config
	private var isOpened: Boolean = false
	private lateinit var adapter: MessageAdapter

	private val viewModel: MessageViewModel by viewModels()

	/*
	============================================================================
	Lifecycle Methods
	============================================================================
	*/

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		Debug.v()
		// If no assistant config is available, this falls back to a default Config. As a result,
		// suggestion lookups work against an empty map instead of failing.
		config = Assistant.getConfig() ?: Assistant.Config()
	}

	override fun onDestroy() {
		super.onDestroy()
		Debug.v()
	}

	override fun onDetach() {
		super.onDetach()
		backdropListener = null
	}

	override fun onPause() {
		super.onPause()
		Debug.v()

	}

	override fun onResume() {
		super.onResume()
		Debug.v()
	}

	/*
	============================================================================
	PUBLIC Helper Methods
	============================================================================
	*/

	override fun onAttach(context: Context) {
		super.onAttach(context)
		if (context is BackdropListener) {
			backdropListener = context
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Header
		binding.backdropHeader.setOnClickListener {
			backdropListener?.onBackdropClicked()
		}
		fadeViewIn(view)

		// Adapter
		adapter = MessageAdapter()

		// Recycler
		binding.recyclerView.layoutManager = LinearLayoutManager(activityContext, RecyclerView.VERTICAL, false)
		binding.recyclerView.adapter = adapter

		// This runs on every emission from the message table, including the one caused by
		// markMessageAsViewed below. The viewed check stops the same message from triggering the
		// dialog, analytics and force-open twice.
		viewModel.allMessagesLive.observe(viewLifecycleOwner, { messages ->
			adapter.submitList(messages)
			val lastMessage = messages.lastOrNull()
			// A null or empty hint on the last message, or no messages at all, resets the header
			// to the default greeting.
			setHint(lastMessage?.hint)

			// Show last message if applicable
			if (lastMessage != null && !lastMessage.viewed) {
				if(!lastMessage.event_name.isNullOrEmpty()) {
					Debug.v("Event message received")
					scrollToLastMessage()

					// Track the user viewing an event message that was recently posted to the backdrop
					Analytics.trackEvent(activityContext, getString(R.string.event_ai_assistant_viewed_event_message_posted),
						hashMapOf(
							getString(R.string.property_value) to lastMessage.hint,
							getString(R.string.property_id) to lastMessage.id.toString()
						)
					)
				}

				if (lastMessage.show_in_app_message){
					Debug.v("Showing in app message")

					CustomDialogFragment.Builder(activityContext)
						.setTitle(lastMessage.hint)
						.setSubTitle(lastMessage.title)
						.setPositiveButton(R.string.assistant_in_app_message_show_me) { dialog, which ->
							Debug.v()

							// Open and scroll to bottom of backdrop
							if(!isOpened) {
								Debug.v("Opening backdrop")
								onBackdropOpened()
								backdropListener?.onBackdropClicked()
								scrollToLastMessage()
							}

							// Track the user viewing the in app message
							val properties  = hashMapOf(
								activityContext.getString(R.string.property_id) to lastMessage.config_id.toString(),
								activityContext.getString(R.string.property_title) to lastMessage.title,
							)
							Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_ai_assistant_viewed_in_app_message), properties)
						}
						.setNegativeButton(R.string.assistant_in_app_message_dismiss, null).create().show()

						// Cancel notification
						lastMessage.config_id?.let {
							// The notification id is the message's config_id. It
							// is cancelled whether or not the user taps a dialog button, because
							// the message is now shown in-app.
							NotificationManagerCompat.from(activityContext).cancel(it)
						}


				}

				Debug.v("lastMessage forceOpen: %b", lastMessage.force_open)
				// A force-open message opens the backdrop itself. It follows the same steps as the
				// dialog button: local state first, then the host, then the scroll.
				if (lastMessage.force_open) {
					Debug.v("isOpened: %b", isOpened)
					if (!isOpened) {
						Debug.v("Opening backdrop")
						onBackdropOpened()
						backdropListener?.onBackdropClicked()
						scrollToLastMessage()
					}
				}

				// The message is marked viewed only after every action above has run. The
				// re-emission this causes therefore skips this whole block.
				viewModel.markMessageAsViewed(lastMessage.id)
			}

			// Only scroll to last message if the backdrop is opened
			if(!messages.isEmpty() && isOpened) {
				scrollToLastMessage()
			}
		})

		// Footer Actions
		binding.actionVoteUp.setOnClickListener {
			Debug.v()
			Toast.makeText(activityContext, getString(R.string.assistant_thank_you_for_your_feedback), Toast.LENGTH_SHORT).show()

			// Track the user indicating the response was good
			Analytics.trackEvent(activityContext, getString(R.string.event_ai_assistant_feedback_positive))
		}
		binding.actionVoteDown.setOnClickListener {
			Debug.v()
			Toast.makeText(activityContext, getString(R.string.assistant_thank_you_for_your_feedback), Toast.LENGTH_SHORT).show()

			// Track the user indicating dissatisfaction with the response
			Analytics.trackEvent(activityContext, getString(R.string.event_ai_assistant_feedback_negative))
		}
		binding.actionClear.setOnClickListener {
			Debug.v()
			viewModel.clearAllMessages()
			setHint()

			// Track the user explicitly clearing their history
			Analytics.trackEvent(activityContext, getString(R.string.event_ai_assistant_cleared_history))
		}

		// Input
		binding.chatInputText.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(editable: Editable?) {
				// An empty input gets the dimmer tint on the send icon and non-empty input the
				// brighter one. The icon still accepts clicks either way; the empty check happens
				// in the click handler.
				val color = if (editable.isNullOrEmpty()) {
					ContextCompat.getColor(activityContext, R.color.assistant_white_4)
				} else {
					ContextCompat.getColor(activityContext, R.color.assistant_white_3)
				}
				binding.chatInputLayout.setEndIconTintList(ColorStateList.valueOf(color))
			}
		})

		binding.chatInputLayout.setEndIconOnClickListener {
			// Validate the input text
			val message = binding.chatInputText.text.toString().trim()
			// Whitespace-only input is trimmed to empty here, so it is dropped without clearing
			// the field or sending anything.
			if (message.isNotEmpty()) {
				// Collapse the keyboard
				val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				imm.hideSoftInputFromWindow(binding.chatInputText.windowToken, 0)

				// Reset the input
				binding.chatInputText.setText("")

				// Process and submit the query
				submitText(message)

				// Scroll down to the bottom
				scrollToBottom()
			}
		}

		// Scroll properly when content changes
		binding.recyclerView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
			if (bottom > oldBottom) {
				// The list grew taller, for example when a response was inserted. The view only
				// follows new content while the backdrop is open, so a closed backdrop keeps its
				// scroll position.
				if (isOpened) {
					scrollToLastMessage()
				}
			}
		}
	}

	/*
	============================================================================
	Helper Methods
	============================================================================
	*/

	fun onBackdropOpened() {
		Debug.v()
		isOpened = true

		fadeViewIn(binding.actionsHolder)
		fadeViewOut(binding.hintHolder)
		setupSuggestions()

		// With an empty adapter there is nothing to scroll to. scrollToLastMessage would also bail
		// out on its own.
		if (adapter.itemCount > 0) {
			scrollToLastMessage()
		}

		// Track the user actually opening the chat backdrop
		Analytics.trackEvent(activityContext, getString(R.string.event_ai_assistant_chat_opened))
	}

	fun onBackdropClosed() {
		Debug.v()
		isOpened = false

		fadeViewIn(binding.hintHolder)
		fadeViewOut(binding.actionsHolder)
		removeSuggestions()

		// Track the user actually closing the chat backdrop
		Analytics.trackEvent(activityContext, getString(R.string.event_ai_assistant_chat_closed))
	}

	/**
	 * This cross-fades text by sliding a temporary copy down from above while the original slides
	 * down and fades. When the animation ends, the copy is removed and the original takes the new
	 * text with its translation and alpha reset. The parent must be a ViewGroup that accepts an
	 * extra child.
	 */
	private fun animateTextChange(previousTextView: TextView, newText: String) {
		// Create a copy of the previous TextView with the same properties
		val duplicateTextView = TextView(previousTextView.context).apply {
			text = newText
			layoutParams = previousTextView.layoutParams

			// Copy all the visual properties that matter
			setTextColor(previousTextView.currentTextColor)
			// textSize is in pixels. setTextSize(float) expects sp, so the value is divided by
			// density. For example, 42px at density 3.0 gives 14sp.
			setTextSize(previousTextView.textSize / previousTextView.resources.displayMetrics.density) // Convert to sp
			setTypeface(previousTextView.typeface)
			gravity = previousTextView.gravity
			// The copy starts 60 px above its resting place and fully transparent. This matches
			// the first frame of moveUpAnimator.
			y = -animationDistance // STARTING y position
			alpha = 0f
		}

		// Copy additional text appearance properties using a more reliable approach
		copyTextAppearance(previousTextView, duplicateTextView)

		// Get the parent container that will hold our animated text views
		val parentContainer = previousTextView.parent as ViewGroup

		// Add the duplicate view to the container
		parentContainer.addView(duplicateTextView)

		// Create the animations using ObjectAnimator
		val exitingTextAnimations = AnimatorSet()

		// Create animators for the existing text view (moving down and fading out)
		val moveDownAnimator = ObjectAnimator.ofFloat(previousTextView, View.TRANSLATION_Y, 0f, animationDistance)
		val fadeOutAnimator = ObjectAnimator.ofFloat(previousTextView, View.ALPHA, 1f, 0f)

		// Create animators for the duplicate view (moving up and fading in from above)
		val moveUpAnimator = ObjectAnimator.ofFloat(duplicateTextView, View.TRANSLATION_Y, -animationDistance, 0f)
		val fadeInAnimator = ObjectAnimator.ofFloat(duplicateTextView, View.ALPHA, 0f, 1f)

		// Play all animations together
		exitingTextAnimations.apply {
			playTogether(moveDownAnimator, fadeOutAnimator, moveUpAnimator, fadeInAnimator)
			duration = animationDuration
			doOnEnd {
				// Remove the duplicate view and update the original
				parentContainer.removeView(duplicateTextView)
				previousTextView.text = newText
				previousTextView.translationY = 0f
				previousTextView.alpha = 1f
			}
		}

		// Start the animations
		exitingTextAnimations.start()
	}

	private fun copyTextAppearance(source: TextView, target: TextView) {
		// Font properties
		target.setTextColor(source.currentTextColor)
		// The typeface is copied together with its style so that bold or italic carries over. This
		// assumes source.typeface is non-null.
		target.setTypeface(source.typeface, source.typeface.style)

		// Text size - convert pixels back to sp
		val density = source.resources.displayMetrics.density
		target.textSize = source.textSize / density

		// Letter spacing
		target.letterSpacing = source.letterSpacing

		// Line spacing and height
		target.setLineSpacing(source.lineSpacingExtra, source.lineSpacingMultiplier)

		// Max lines and ellipsize
		target.maxLines = source.maxLines
		target.ellipsize = source.ellipsize

		// Text alignment
		target.textAlignment = source.textAlignment

		// Padding
		target.setPadding(source.paddingLeft, source.paddingTop,
			source.paddingRight, source.paddingBottom)
	}

	private fun fadeViewIn(view: View) {
		// A view that is already visible is left alone. This avoids restarting the fade and
		// flickering when open is called repeatedly.
		if (view.visibility == View.VISIBLE) {
			return
		}

		view.visibility = View.VISIBLE
		val animation = AlphaAnimation(0f, 1f)
		animation.duration = animationDuration
		// fillAfter holds the final frame until the end callback. There, the real visibility and
		// alpha are set so that the view state matches what is drawn.
		animation.fillAfter = true
		animation.setAnimationListener(object : Animation.AnimationListener {
			override fun onAnimationStart(animation: Animation) {}
			override fun onAnimationRepeat(animation: Animation) {}
			override fun onAnimationEnd(animation: Animation) {
				view.visibility = View.VISIBLE
				view.alpha = 1f
			}
		})
		view.startAnimation(animation)
	}

	private fun fadeViewOut(view: View) {
		// A view that is already GONE is left alone. Otherwise the fade would play on an invisible
		// view and end by setting GONE again.
		if (view.visibility == View.GONE) {
			return
		}

		val animation = AlphaAnimation(1f, 0f)
		animation.duration = animationDuration
		animation.fillAfter = true
		animation.setAnimationListener(object : Animation.AnimationListener {
			override fun onAnimationStart(animation: Animation) {}
			override fun onAnimationRepeat(animation: Animation) {}
			override fun onAnimationEnd(animation: Animation) {
				view.visibility = View.GONE
				// Alpha is put back to 1 after hiding. A later fadeViewIn then starts from a fully
				// opaque view property, and only the AlphaAnimation controls the fade.
				view.alpha = 1f
			}
		})
		view.startAnimation(animation)
	}

	private fun removeSuggestions() {
		Debug.v()
		binding.suggestions.removeAllViews()
	}

	private fun scrollToBottom() {
		Debug.v()
		// This is a one-shot listener. It scrolls once the new content has made the list taller,
		// then unregisters itself, so listeners do not pile up across submissions. It removes
		// itself even if the list did not grow.
		binding.recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
			override fun onLayoutChange(
				v: View, left: Int, top: Int, right: Int, bottom: Int,
				oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
			) {
				if (bottom > oldBottom) {
					binding.backdropContentScrollView.fullScroll(ScrollView.FOCUS_DOWN)
				}
				// Clean up the listener
				binding.recyclerView.removeOnLayoutChangeListener(this)
			}
		})

		// Scroll down right away as well
		binding.backdropContentScrollView.fullScroll(ScrollView.FOCUS_DOWN)
	}

	private fun scrollToLastMessage() {
		Debug.v()
		// The scroll is posted so that it runs after pending layout. Without this, the adapter
		// count and views may not yet reflect the list just submitted.
		binding.recyclerView.post {
			// Get the position of the last message so we can scroll to item
			val lastPosition = adapter.itemCount - 1
			if (lastPosition < 0) {
				return@post
			}

			// Scroll to the last item in the recycler view
			binding.recyclerView.scrollToPosition(lastPosition)

			// Then after the position achieved, scroll the content view to the top of the position
			binding.recyclerView.post {
				val layoutManager = binding.recyclerView.layoutManager
				val lastMessageView = layoutManager?.findViewByPosition(lastPosition)

				if (lastMessageView != null) {
					// Calculate the position to make the top of last message visible at top of screen
					val messageTop = IntArray(2)
					lastMessageView.getLocationOnScreen(messageTop)

					val scrollViewTop = IntArray(2)
					binding.backdropContentScrollView.getLocationOnScreen(scrollViewTop)

					// Calculate scroll offset to position message top at scroll view top
					val scrollOffset = messageTop[1] - scrollViewTop[1]
					binding.backdropContentScrollView.smoothScrollBy(0, scrollOffset)
					Debug.v("Scrolled to position last message at top of screen")
				} else {
					// Fallback to original behavior if view not found
					binding.backdropContentScrollView.smoothScrollTo(0, binding.recyclerView.top)
					Debug.v("Could not find last message view, scrolled to recycler view top instead")
				}
			}
		}
	}

	private fun setHint(optionalHint: String? = null) {
		Debug.v()
		if (optionalHint.isNullOrEmpty()) {
			// Assemble default hint
			val user = AssetHelper.loadUser(activityContext, UserHelper.getActiveUser(activityContext))
			// An empty first name is treated like a missing one, so the greeting never comes out
			// as "hello" followed by a blank name.
			val name = user?.firstName?.takeUnless { it.isEmpty() }
			val defaultHint = name?.let { getString(R.string.assistant_hello_x, it) } ?: getString(R.string.assistant_hello)

			animateTextChange(binding.hint, defaultHint)
		} else {
			animateTextChange(binding.hint, optionalHint)
		}
	}

	private fun setupSuggestions() {
		Debug.v()
		// Attempt to load context for suggestions
		val contextAsset = backdropListener?.getContextAsset()
		Debug.v("contextAsset: %s", contextAsset)

		// Determine the context key for looking up suggestions
		val contextKey = when (contextAsset) {
			// With no context asset, or a type other than a flashcard, the "home" suggestion set
			// is used.
			null -> {
				"home"
			}
			is FlashcardAsset -> {
				// A flashcard that has not been answered yet, so correct is null, gets "question"
				// suggestions. Once it is answered, it gets "rationale" suggestions.
				if (contextAsset.flashcardState?.correct == null) {
					"question"
				} else {
					"rationale"
				}
			}
			else -> {
				"home"
			}
		}
		Debug.v("Context key: %s", contextKey)

		// Remove any previous suggestions
		binding.suggestions.removeAllViews()

		// Check for suggestion values
		val suggestions = getSuggestionsForContext(contextKey)
		suggestions?.let {
			Debug.v("Suggestions: %s", suggestions)

			it.forEach { suggestion ->
				// Create and add the text view
				val textView = layoutInflater.inflate(R.layout.assistant_suggestion_textview, binding.suggestions, false) as TextView
				textView.text = suggestion
				// New suggestions start as GONE because fadeViewIn returns early for views that
				// are already visible. Without this, they would appear with no fade.
				textView.visibility = View.GONE
				binding.suggestions.addView(textView)

				// Animate in the view
				fadeViewIn(textView)

				// Listen for click
				textView.setOnClickListener {
					// Submit the prompt ...
					submitText(suggestion)

					// ... then scroll to bottom
					scrollToBottom()

					// Track the user explicitly selecting a prompt suggestion
					Analytics.trackEvent(activityContext, getString(R.string.event_ai_assistant_selected_suggestion),
						hashMapOf(
							getString(R.string.property_value) to suggestion
						)
					)
				}
			}
		}
	}

	private fun submitText(text: String) {
		Debug.v()

		// Attempt to load context for refinement before we submit the prompt
		val contextAsset = backdropListener?.getContextAsset()
		Debug.v("contextAsset: %s", contextAsset)

		// Add to local database
		val messageData = MessageData(
			user = MessageData.User.USER,
			content = text
		)

		// The prompt is stored first, and the assistant is asked only once its row id is known. A
		// failed or invalid response can then delete exactly that prompt row.
		viewModel.insert(messageData) { id ->
			// Post the prompt to the Assistant and handle the response when it is ready
			Assistant.askQuestion(activityContext.applicationContext, contextAsset, text) { response ->
				Debug.v("Assistant response received")

				// Save the response in the local database
				if (response == null || !response.isValid()) {
					Debug.v("Response is not valid")

					// Remove inserted input data
					viewModel.deleteById(id)

					Toast.makeText(
						activityContext,
						activityContext.getString(R.string.something_went_wrong),
						Toast.LENGTH_LONG
					).show()
				} else {
					Debug.v("Response is valid")

					// Insert the response into the local database
					val message = MessageData(
						user = MessageData.User.ASSISTANT,
						content = response.content,
						hint = response.hint,
						title = response.title
					)
					viewModel.insert(message)
				}
			}
		}

		// Track the user explicitly asking a question
		Analytics.trackEvent(activityContext, getString(R.string.event_ai_assistant_asked_question),
			hashMapOf(
				getString(R.string.property_value) to text
			)
		)
	}

	fun getSuggestionsForContext(key: String): List<String>? {
		// An unknown key gives an empty list, not null, so callers get no suggestions rather than
		// a crash.
		return config.suggestions[key] ?: listOf()
	}

	/*
	============================================================================
	Interfaces
	============================================================================
	*/

	interface BackdropListener {
		fun getContextAsset(): Asset?

		fun onBackdropClicked()
	}
}
