/*
 * Shows the phrases stored by WordbookHistoryProvider in a RecyclerView, in reverse of the
 * provider's row order, and lets the user filter them by text or voice, open one through the
 * host's Callbacks, or delete one after a long press. onAttach keeps the host as Callbacks,
 * onCreateView loads the rows into historyPhrases, and onViewCreated builds the adapter, wires the
 * listeners and narrows the adapter to the visible phrases. Filtering sets isVisible on the shared
 * Phrase objects, and visibleItems rebuilds the adapter list from those flags. Results of the
 * settings screen, speech recognition and the MainActivity.REQUEST_CODE_WDA request come back
 * through onActivityResult, which may clear the search, reload the list or notify other fragments.
 */
package com.eltefen.codebhak.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.R
import com.eltefen.codebhak.activities.MainActivity
import com.eltefen.codebhak.activities.SettingsActivity
import com.eltefen.codebhak.adapters.HistoryAdapter
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.data.Mode.Mode
import com.eltefen.codebhak.data.Mode.ModeLanguage
import com.eltefen.codebhak.data.Mode.ModeState
import com.eltefen.codebhak.data.history.WordbookHistoryProvider
import com.eltefen.codebhak.interfaces.Callbacks
import com.eltefen.codebhak.interfaces.FragmentsCommunicationListener
import com.eltefen.codebhak.interfaces.ItemClickListener
import com.eltefen.codebhak.models.Phrase
import com.eltefen.codebhak.utils.ItemOffsetDecoration
import com.eltefen.codebhak.utils.Utils

import java.util.Locale

/**
 * The fragment is its own ItemClickListener, so the adapter reports taps and long presses on rows
 * back to onClick and onLongClick.
 */
@Suppress("deprecation", "UNCHECKED_CAST")
class HistoryFragment : Fragment(), ItemClickListener {
	
	/**
	 * Full history list, null until onCreateView runs. The same Phrase objects are shared with the
	 * adapter, so isVisible set by filter is what visibleItems reads.
	 */
	var historyPhrases: MutableList<Phrase>? = null
	/**
	 * Set in onAttach, which throws if the host is not Callbacks, so the !! uses in onClick and
	 * CameraClickListener hold while the fragment is attached.
	 */
	private var mCallbacks: Callbacks? = null
	/**
	 * Never assigned in this class, so the host must set it before the search field gains or loses
	 * focus, or before a settings result arrives; otherwise Kotlin throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener
	/**
	 * Created in initRecyclerView; updateHistoryList, notifyDataChanged and filter dereference it
	 * with !!, so they may only run after onViewCreated.
	 */
	var adapter: HistoryAdapter? = null
	
	/**
	 * The request codes are checked in separate ifs, not else-if, so each one is tested on its
	 * own.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (requestCode == MainActivity.REQUEST_CODE_WDA) {
			if (resultCode == Activity.RESULT_OK) {
				val searchWordEditText = requireView().findViewById<EditText>(R.id.searchEditText)
				// Clearing the text fires SearchTextWatcher, which calls filter("") on the old
				// list before updateHistoryList replaces it.
				if (searchWordEditText.text.length > 0) {
					searchWordEditText.text.clear()
				}
				updateHistoryList()
			}
		}
		if (requestCode == Constant.SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			fragmentsCommunicationListener.onFragmentsCommunication()
		}
		// Result of the speech recognizer started in pronounceWord()
		if (requestCode == Utils.VOICE_SEARCH_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// Only the first recognition result is used; setText then runs
					// SearchTextWatcher, which filters the list by the spoken text.
					val results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
					if (results != null) {
						requireView().findViewById<EditText>(R.id.searchEditText).setText(results[0])
					}
				}
			}
		}
	}
	
	override fun onAttach(context: Context) {
		super.onAttach(context)
		if (context is Callbacks) {
			mCallbacks = context
		} else {
			throw IllegalStateException("Activity must implement fragment's callbacks.")
		}
	}
	
	override fun onClick(view: View?, phrase: Phrase?, position: Int) {
		if (phrase == null) throw NullPointerException()
		// NAME tells the host which screen the selection came from; the mode is switched only
		// after the host has been called.
		mCallbacks!!.onItemSelected(NAME, phrase.id, phrase.phrase, phrase.language)
		ModeState.mMode = Mode.WORDBOOK_HISTORY
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// The list is loaded here but not reversed; initRecyclerView reverses it once during
		// onViewCreated.
		val v = inflater.inflate(R.layout.fragment_history, container, false)
		// Init useful object for perform touch when touch anywhere exclude EditText
		Utils.initKeyboard(v)
		// Init History Phrases From Database
		historyPhrases = getHistoryFromDB()
		return v
	}
	
	override fun onLongClick(view: View?, phrase: Phrase?, position: Int) {
		if (phrase == null) throw NullPointerException()
		showDeleteWordAlert(phrase)
	}
	
	/**
	 * initRecyclerView must run first, because it creates the adapter that the last two lines
	 * narrow.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireView().findViewById<ConstraintLayout>(R.id.root_layout).setBackgroundColor(Settings.sharedInstance().MAIN_COLOR)
		requireView().findViewById<TextView>(R.id.emptyView).setTextColor(Settings.sharedInstance().MAIN_COLOR)
		requireView().findViewById<TextView>(R.id.emptyView).setCompoundDrawablesWithIntrinsicBounds(0, Settings.sharedInstance().EMPTY_VIEW_IMAGE, 0, 0)
		// Init RecyclerView
		initRecyclerView()
		// Perform UI Click
		performClick()
		// Configure Search Layout
		configureSearchLayout()
		// The adapter was built with the full list. Here it is narrowed to the visible phrases,
		// and its hiddenCount is derived from that same list so the two stay consistent.
		adapter!!.phrases = visibleItems
		adapter!!.hiddenCount = Utils.hiddenCount(adapter!!.phrases)
	}
	
	override fun setUserVisibleHint(isVisibleToUser: Boolean) {
		super.setUserVisibleHint(isVisibleToUser)
		// The view can still be null when the visibility hint arrives, so it is checked before any
		// lookup. Hidden pages lose focusability so their search field cannot take input, and the
		// keyboard is hidden either way.
		if (isVisibleToUser && view?.findViewById<EditText>(R.id.searchEditText) != null) {
			requireView().findViewById<EditText>(R.id.searchEditText).isFocusableInTouchMode = true
			requireView().findViewById<EditText>(R.id.searchEditText).isFocusable = true
			hideKeyboard(this)
		} else if (!isVisibleToUser && view?.findViewById<EditText>(R.id.searchEditText) != null) {
			requireView().findViewById<EditText>(R.id.searchEditText).isFocusableInTouchMode = false
			requireView().findViewById<EditText>(R.id.searchEditText).isFocusable = false
			hideKeyboard(this)
		}
	}
	
	fun updateHistoryList() {
		// Each reload gives fresh Phrase objects in provider order; reversing them keeps the same
		// order that initRecyclerView set up.
		historyPhrases = getHistoryFromDB()
		historyPhrases!!.reverse()
		adapter!!.phrases = visibleItems
		adapter!!.hiddenCount = Utils.hiddenCount(adapter!!.phrases)
		// The empty view is updated before notifyDataSetChanged, so the RecyclerView's visibility
		// matches the new data.
		configureEmptyView()
		adapter!!.notifyDataSetChanged()
	}
	
	fun notifyDataChanged() {
		adapter!!.notifyDataSetChanged()
	}
	
	fun closeSearch() {
		requireView().findViewById<EditText>(R.id.searchEditText).clearFocus()
		hideKeyboard(this)
	}
	
	fun configureEmptyView() {
		// Judged on the full list, not the filtered one; filter shows or hides the empty view by
		// its own matches.
		if (historyPhrases!!.isEmpty()) {
			requireView().findViewById<ViewGroup>(R.id.recyclerView).visibility = View.GONE
			requireView().findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
		} else {
			requireView().findViewById<ViewGroup>(R.id.recyclerView).visibility = View.VISIBLE
			requireView().findViewById<TextView>(R.id.emptyView).visibility = View.GONE
		}
	}
	
	private fun configureSearchLayout() {
		requireView().findViewById<EditText>(R.id.searchEditText).onFocusChangeListener = FocusChangeListener(this)
		requireView().findViewById<EditText>(R.id.searchEditText).addTextChangedListener(SearchTextWatcher(this))
		requireView().findViewById<EditText>(R.id.searchEditText).setOnEditorActionListener(EditorActionListener(this))
	}
	
	fun configureSearchViews(s: Editable?) {
		// The close icon takes the voice icon's place whenever there is text, so only one of the
		// two shows at a time.
		if (s == null || s.isEmpty()) {
			requireView().findViewById<ImageView>(R.id.closeImage).visibility = View.GONE
			requireView().findViewById<ImageView>(R.id.voiceImage).visibility = View.VISIBLE
		} else {
			requireView().findViewById<ImageView>(R.id.closeImage).visibility = View.VISIBLE
			requireView().findViewById<ImageView>(R.id.voiceImage).visibility = View.GONE
		}
	}

    /**
     * Updating the recyclerview adapter items while entering search text
     *
     * @param text search text entered
     */
	fun filter(text: String) {
		val matches = ArrayList<Int>()
		// Picking up items
        for (i in historyPhrases!!.indices) {
			val phraseModel = historyPhrases!![i]
            // The match is a case-insensitive substring test under Locale.ROOT. For example, "Ab"
            // matches "cab" because "cab" contains "ab". An empty text matches every phrase,
            // because any string contains "".
            if (phraseModel.phrase.lowercase(Locale.ROOT).contains(text.lowercase(Locale.ROOT))) {
				phraseModel.isVisible = true
				matches.add(i)
			} else {
				phraseModel.isVisible = false
			}
		}
		// With no match the adapter is left unchanged and only hidden; the matches list is used
		// only to test for emptiness.
		if (matches.isEmpty()) {
			requireView().findViewById<ViewGroup>(R.id.recyclerView).visibility = View.GONE
			requireView().findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
		} else {
			requireView().findViewById<ViewGroup>(R.id.recyclerView).visibility = View.VISIBLE
			requireView().findViewById<TextView>(R.id.emptyView).visibility = View.GONE
			// Setting items to adapter
			adapter!!.phrases = visibleItems
			adapter!!.hiddenCount = Utils.hiddenCount(adapter!!.phrases)
			adapter!!.notifyDataSetChanged()
		}
	}
	
	private fun getHistoryFromDB(): MutableList<Phrase> {
		// This local list shadows the property of the same name; the caller assigns the result.
		val historyPhrases: MutableList<Phrase> = ArrayList()
        WordbookHistoryProvider.Instance()
        // No projection or selection is given, so every row and column of the provider is read. A
        // null cursor yields an empty list.
        val cursor = activity!!.contentResolver.query(WordbookHistoryProvider.CONTENT_URI, null, null, null, null)
		if (cursor != null) {
			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs.
			cursor.moveToFirst()
			while (!cursor.isAfterLast) {
				val phrase = Phrase()
                phrase.phrase = cursor.getString(cursor.getColumnIndex("word"))
				phrase.id = cursor.getInt(cursor.getColumnIndex("wordbookID"))
                phrase.language = cursor.getString(cursor.getColumnIndex("wordLanguage"))
				historyPhrases.add(phrase)
				cursor.moveToNext()
			}
			cursor.close()
		}
		// Return all phrases with all words
		return historyPhrases
	}
	
	val visibleItems: MutableList<Phrase>
		get() {
			// Copies the list so that removing hidden items never changes historyPhrases. For
			// example, A shown, B hidden and C shown gives [A, C], in the same order.
			val visiblePhrases: MutableList<Phrase> = ArrayList(historyPhrases!!)
			val it = visiblePhrases.listIterator()
			while (it.hasNext()) {
				if (!it.next().isVisible) it.remove()
			}
			return visiblePhrases
		}
	
	private fun hideKeyboard(context: Context, view: View) {
		// The keyboard is hidden through the window token of the given view, which here is the
		// fragment's root view.
		val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		imm.hideSoftInputFromWindow(view.windowToken, 0)
	}
	
	fun hideKeyboard(fragment: Fragment) {
		// The view and activity are checked because this can be called when the fragment has no
		// view or is detached, and then it does nothing.
		val view = fragment.view
		if (view != null) {
			val activity = fragment.activity
			if (activity != null) {
				hideKeyboard(activity, view)
			}
		}
	}
	
	private fun initRecyclerView() {
		// Layout Manager
		val linearLayoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
		// Manage Empty View
		configureEmptyView()
		// Initialize the Adapter
		historyPhrases!!.reverse()
		// The adapter starts with the full reversed list; onViewCreated then replaces it with
		// visibleItems.
		adapter = HistoryAdapter(context!!, historyPhrases!!, this)
		// Init RecyclerView
		requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(ItemOffsetDecoration(Utils.convertDpToPixel(1F, context!!).toInt()))
		requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
		requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
	}
	
	private fun performClick() {
		// Settings
		requireView().findViewById<ImageView>(R.id.settings).setOnClickListener(SettingsClickListener(this))
		// Camera
		requireView().findViewById<ImageView>(R.id.camera).setOnClickListener(CameraClickListener(this))
		// Voice Image
		requireView().findViewById<ImageView>(R.id.voiceImage).setOnClickListener(VoiceClickListener(this))
		// Close Image
		requireView().findViewById<ImageView>(R.id.closeImage).setOnClickListener(CloseClickListener(this))
		// Back image
		requireView().findViewById<ImageView>(R.id.backImageSearch).setOnClickListener(BackClickListener(this))
	}
	
	fun pronounceWord() {
		// Focusing the field first puts the screen into search mode: FocusChangeListener shows the
		// back icon and locks the drawer while recognition runs.
		requireView().findViewById<EditText>(R.id.searchEditText).requestFocus()
		val speechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
		speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
		// In MODE_MAIN_TO_ANOTHER recognition uses "en"; in every other mode it uses APP_LANGUAGE.
		speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, if (Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_MAIN_TO_ANOTHER) "en" else Settings.sharedInstance().APP_LANGUAGE)
		speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something!")
		// The result comes back to onActivityResult under VOICE_SEARCH_REQUEST_CODE.
		startActivityForResult(speechRecognizerIntent, Utils.VOICE_SEARCH_REQUEST_CODE)
	}
	
	private fun showDeleteWordAlert(phrase: Phrase) {
		// The layout is inflated without a parent, because the dialog supplies its own container
		// through setView.
		val dialogLayout = layoutInflater.inflate(R.layout.alert_delete_entry, null)
		val ok = dialogLayout.findViewById<TextView>(R.id.ok)
		val cancel = dialogLayout.findViewById<TextView>(R.id.cancel)
		val deleteEntryText = dialogLayout.findViewById<TextView>(R.id.deleteEntryText)
		val deleteSubTitle = dialogLayout.findViewById<TextView>(R.id.deleteSubTitle)
		deleteEntryText.setTextColor(Settings.sharedInstance().MAIN_COLOR)
		deleteSubTitle.setTextColor(Settings.sharedInstance().MAIN_COLOR)
		ok.setTextColor(Settings.sharedInstance().MAIN_COLOR)
		val builder = AlertDialog.Builder(context!!)
		builder.setView(dialogLayout)
		// show() creates and shows the dialog in one step. The buttons below get listeners only
		// when a window exists.
		val dialog = builder.show()
		val window = dialog.window
		//SET BACKGROUND OF ALERT DIALOGUE WINDOW TRANSPARENT
		if (window != null) {
			dialog.setCancelable(true)
			dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
			window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
			ok.setOnClickListener(DeleteOkListener(this, phrase, dialog))
			cancel.setOnClickListener(DeleteCancelListener(dialog))
		}
	}
	
	/** The keyboard's action ends the search; the list is already filtered while typing. */
	class EditorActionListener(private val fragment: HistoryFragment) : TextView.OnEditorActionListener {
		override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
			// Any editor action closes the search, and returning true tells the field the action
			// was handled.
			fragment.closeSearch()
			return true
		}
	}
	
	/** While searching, the back icon shows and the drawer stays shut. */
	class FocusChangeListener(private val fragment: HistoryFragment) : View.OnFocusChangeListener {
		override fun onFocusChange(v: View?, hasFocus: Boolean) {
			fragment.requireView().findViewById<ImageView>(R.id.backImageSearch).visibility = if (hasFocus) View.VISIBLE else View.GONE
			fragment.fragmentsCommunicationListener.lockOrUnLockDrawer(hasFocus)
			// Losing focus also hides the keyboard, so leaving search mode never leaves it open.
			if (!hasFocus) fragment.hideKeyboard(fragment)
		}
	}
	
	class SearchTextWatcher(private val fragment: HistoryFragment) : TextWatcher {
		override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
		
		override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
		
		override fun afterTextChanged(s: Editable?) {
			// Runs on every change, including setText and clear made from code, so the icons and
			// the filter always follow the field's content.
			fragment.configureSearchViews(s)
			fragment.filter(s.toString())
		}
	}
	
	class SettingsClickListener(private val fragment: HistoryFragment) : View.OnClickListener {
		override fun onClick(v: View?) {
			// A settings result with RESULT_OK is passed on in onActivityResult through
			// onFragmentsCommunication.
			fragment.startActivityForResult(Intent(fragment.context, SettingsActivity::class.java), Constant.SETTINGS_REQUEST_CODE)
			fragment.requireActivity().overridePendingTransition(R.anim.enter, R.anim.exit)
		}
	}
	
	class VoiceClickListener(private val fragment: HistoryFragment) : View.OnClickListener {
		override fun onClick(v: View?) {
			fragment.pronounceWord()
		}
	}
	
	/** Through the activity, so that the camera's result reaches MainActivity.onActivityResult. */
	class CameraClickListener(private val fragment: HistoryFragment) : View.OnClickListener {
		override fun onClick(v: View?) {
			fragment.mCallbacks!!.startImageDetection()
		}
	}
	
	class CloseClickListener(private val fragment: HistoryFragment) : View.OnClickListener {
		override fun onClick(v: View?) {
			// Only the text is cleared; focus and the keyboard stay, so the user can type a new
			// search at once.
			fragment.requireView().findViewById<EditText>(R.id.searchEditText).text.clear()
		}
	}
	
	class BackClickListener(private val fragment: HistoryFragment) : View.OnClickListener {
		override fun onClick(v: View?) {
			fragment.requireView().findViewById<EditText>(R.id.searchEditText).text.clear()
			// After clearing, focus is removed as well, so FocusChangeListener hides the back icon
			// and unlocks the drawer.
			fragment.closeSearch()
		}
	}
	
	/** Deletes the history row of this word and language, then reloads the list. */
	class DeleteOkListener(private val fragment: HistoryFragment, private val phrase: Phrase, private val dialog: AlertDialog) : View.OnClickListener {
		override fun onClick(v: View?) {
			// Matching on both wordbookID and wordLanguage removes only this entry, not an entry
			// with the same id in another language.
			fragment.requireActivity().contentResolver.delete(WordbookHistoryProvider.CONTENT_URI,
					"wordbookID = ? AND wordLanguage = ?", arrayOf(phrase.id.toString(), phrase.language))
			dialog.dismiss()
			// The dialog is dismissed before the reload, and the reload refreshes both the list
			// and the empty view.
			fragment.updateHistoryList()
		}
	}
	
	class DeleteCancelListener(private val dialog: AlertDialog) : View.OnClickListener {
		override fun onClick(v: View?) {
			dialog.dismiss()
		}
	}
	
	companion object {
		/**
		 * Passed as the source in onItemSelected when a history row is opened.
		 */
		const val NAME = "wordbook_history_kt"
		@JvmStatic
		fun newInstance(): HistoryFragment {
			return HistoryFragment()
		}
	}
}
