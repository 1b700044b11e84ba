/*
 * Shows the user's saved favourite phrases, read from a content provider, as a list with a header
 * entry for each first letter, and supports filtering as you type, voice input and deletion by
 * long press. Rows are read into favoritePhrases, where filter marks each one visible or hidden.
 * getAlphabeticIndexList then builds the adapter's list from the visible rows plus the letter
 * headers. The host activity must implement Callbacks, or onAttach throws, and
 * fragmentsCommunicationListener must be assigned before the search field gains focus or a
 * settings result arrives. The nested listener classes each hold the fragment and call its
 * internal methods, so all UI events end up in these same few methods.
 */
package com.eltefen.codebhak.fragments

import android.annotation.SuppressLint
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
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.R
import com.eltefen.codebhak.activities.MainActivity
import com.eltefen.codebhak.activities.SettingsActivity
import com.eltefen.codebhak.adapters.FavoritesAdapter
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.data.Mode.Mode
import com.eltefen.codebhak.data.Mode.ModeLanguage
import com.eltefen.codebhak.data.Mode.ModeState
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider
import com.eltefen.codebhak.interfaces.Callbacks
import com.eltefen.codebhak.interfaces.FragmentsCommunicationListener
import com.eltefen.codebhak.interfaces.ItemClickListener
import com.eltefen.codebhak.models.Phrase
import com.eltefen.codebhak.utils.ItemOffsetDecoration
import com.eltefen.codebhak.utils.Utils

import kotlinx.android.synthetic.main.fragment_favorites.*

import java.util.ArrayList
import java.util.HashSet
import java.util.Locale

class FavoritesFragment : Fragment(), ItemClickListener {

    /**
     * Stays null until initRecyclerView runs in onViewCreated, so every later `!!` on it relies on
     * the view having been created.
     */
    var favoritesAdapter: FavoritesAdapter? = null
    /**
     * Holds the raw database rows only, never letter headers; filter sets their isVisible flags in
     * place, and a reload replaces the whole list.
     */
    var favoritePhrases: List<Phrase>? = null
    private var mCallbacks: Callbacks? = null
    /**
     * Not set anywhere in this class; reading it before the owner assigns it throws
     * UninitializedPropertyAccessException, for example in FocusChangeListener or after a settings
     * result.
     */
    lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener

    companion object {
        /**
         * Passed to onItemSelected so the host can tell which screen the selection came from.
         */
        const val NAME = "wordbook_favorites_kt"

        @JvmStatic
        fun newInstance(): FavoritesFragment {
            return FavoritesFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails fast at attach time, so onClick and CameraClickListener can later dereference
        // mCallbacks without a further check.
        if (context is Callbacks) {
            mCallbacks = context
        } else {
            throw IllegalStateException("Activity must implement fragment's callbacks.")
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_favorites, container, false)
        Utils.initKeyboard(root)
        // Loaded here, before onViewCreated, because initRecyclerView and configureEmptyView
        // dereference favoritePhrases with `!!`.
        favoritePhrases = getFavoritesFromDB()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        root_layout.setBackgroundColor(Settings.sharedInstance().MAIN_COLOR)
        emptyView.setTextColor(Settings.sharedInstance().MAIN_COLOR)
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, Settings.sharedInstance()
                .EMPTY_VIEW_IMAGE, 0, 0)
        // initRecyclerView must run first: it creates the adapter that the two lines below
        // reconfigure.
        initRecyclerView()

        performClick()
        configureSearchLayout()

        // Replaces the raw rows the adapter was built with by the header-indexed list; hiddenCount
        // is then derived from that same list.
        favoritesAdapter!!.phrases = getAlphabeticIndexList()
        favoritesAdapter!!.hiddenCount = Utils.hiddenCount(favoritesAdapter!!.phrases)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can be called while no view exists, when the synthetic searchEditText is null, so
        // each branch checks for it first.
        if (isVisibleToUser && searchEditText != null) {
            searchEditText!!.isFocusableInTouchMode = true
            searchEditText!!.isFocusable = true
        } else if (!isVisibleToUser && searchEditText != null) {
            searchEditText!!.isFocusableInTouchMode = false
            searchEditText!!.isFocusable = false
            // Making the field unfocusable and hiding the keyboard keeps a search field that is
            // not shown from holding input focus.
            hideKeyboard(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The search text is cleared first; clearing fires SearchTextWatcher, which runs
        // filter("") and marks every row visible before the reload.
        if (requestCode == MainActivity.REQUEST_CODE_WDA && resultCode == Activity.RESULT_OK) {
            if (searchEditText!!.text.isNotEmpty()) {
                searchEditText.text.clear()
            }
            updateFavoritesList()
        }

        if (Constant.SETTINGS_REQUEST_CODE != null) {
            // A settings change that returns RESULT_OK is passed to the host through
            // fragmentsCommunicationListener rather than handled here.
            if (requestCode == Constant.SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                fragmentsCommunicationListener.onFragmentsCommunication()
            }
        }


        // The same request code as in pronounceWord(). The first result is the
        // recogniser's top candidate.
        if (requestCode == Utils.VOICE_SEARCH_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val result = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS)
            if (result != null)
                // setText fires SearchTextWatcher, so the recognised words filter the list exactly
                // as typed text would.
                searchEditText.setText(result[0])
        }
    }

    private fun initRecyclerView() {
        // Uses `context!!`, so this must run only while the fragment is attached.
        val layoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
        // Works only from favoritePhrases, so the empty view is chosen before the adapter is
        // created.
        configureEmptyView()

        favoritesAdapter = FavoritesAdapter(context!!, favoritePhrases!!, this)

        recyclerView.addItemDecoration(ItemOffsetDecoration(Utils
                .convertDpToPixel(1F, context!!).toInt()))
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = favoritesAdapter
    }

    private fun getFavoritesFromDB(): List<Phrase> {
        val phrases = mutableListOf<Phrase>()

        // Reads every row and column the provider returns; a null cursor gives an empty list.
        val cursor = activity!!.contentResolver.query(
                WordbookFavoritesProvider.CONTENT_URI, null, null,
                null, null)
        if (cursor != null) {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // adds nothing.
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val phrase = Phrase()
                // Column names are looked up on each row, so any column missing from the provider
                // makes getColumnIndex return -1 and the read fail.
                phrase.phrase = cursor.getString(cursor.getColumnIndex("word"))
                phrase.id = cursor.getInt(cursor.getColumnIndex("wordbookID"))
                phrase.language = cursor.getString(cursor.getColumnIndex("wordLanguage"))
                phrases.add(phrase)
                cursor.moveToNext()
            }
            cursor.close()
        }

        return phrases
    }

    /**
     * Matching is a case-insensitive substring test under Locale.ROOT, and the empty string
     * matches every phrase; for example "ap" matches both "Apple" and "grape".
     */
    internal fun filter(text: String) {
        val matches = ArrayList<Int>()
        for (phraseIndex in favoritePhrases!!.indices) {

            val phrase = favoritePhrases!![phraseIndex]
            val phraseString = phrase.phrase

            if (phraseString.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                phrase.isVisible = true
                matches.add(phraseIndex)
            } else {
                phrase.isVisible = false
            }
        }
        // When nothing matches, only the visibility changes and the adapter keeps its previous
        // contents behind the empty view.
        if (matches.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
            favoritesAdapter!!.phrases = getAlphabeticIndexList()
            favoritesAdapter!!.hiddenCount = Utils.hiddenCount(favoritesAdapter!!.phrases)
            favoritesAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Builds the adapter's list: the visible phrases plus one header Phrase per first letter
     * (index and phrase both set to the letter), sorted together by lower-cased text.
     */
    internal fun getAlphabeticIndexList():List<Phrase>{

        val items = favoritePhrases!!.toMutableList()
        val uniqueValue = HashSet<String>()
        val iterator = items.listIterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            // A non-null index marks a header, so this drops any header and any phrase that filter
            // hid.
            if (item.index != null || !item.isVisible) {
                iterator.remove()
            }
        }
        // A letter is recorded when the next item starts with a different letter; for "apple",
        // "avocado", "banana" that adds "a" at avocado and "b" at banana, whose next letter is the
        // "#" sentinel.
        for (i in 0 until items.size) {
            val letter: String = items[i].phrase[0].toString().toLowerCase()


            var nextLetter = ""

            try {

                nextLetter = items[i + 1].phrase[0].toString().toLowerCase()
            } catch (e: IndexOutOfBoundsException) {
                // Past the last item, "#" stands in as the next letter, so the last run's letter
                // is still recorded.
                nextLetter = "#"
            }

            if (!letter.equals(nextLetter, ignoreCase = true))
                // The HashSet keeps each letter only once, even if the same letter turns up in
                // more than one run.
                uniqueValue.add(letter)
        }
        for (value: String in uniqueValue) {
            val phrase = Phrase()
            phrase.index = value
            phrase.phrase = value
            items.add(phrase)
        }
        // A single-letter header sorts before every word it begins, since "a" < "apple"; phrases
        // that differ only in case compare as equal here.
        items.sortWith(Comparator<Phrase> { t1, t2 ->
            when {
                t1.phrase.toLowerCase(Locale.getDefault()) > t2.phrase.toLowerCase(Locale.getDefault()) -> 1
                t1.phrase.toLowerCase(Locale.getDefault()) == t2.phrase.toLowerCase(Locale.getDefault()) -> 0
                else -> -1
            }
        })

        return items
    }

    /**
     * Tests only the unfiltered rows; filter handles the case where a search leaves no matches.
     */
    internal fun configureEmptyView() {
        if (favoritePhrases!!.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }
    }

    private fun configureSearchLayout() {
        searchEditText.setOnEditorActionListener(EditorActionListener(this))
        searchEditText.onFocusChangeListener = FocusChangeListener(this)

        searchEditText.addTextChangedListener(SearchTextWatcher(this))
    }


    /**
     * Wires the toolbar icons; each listener calls back into this fragment.
     */
    private fun performClick() {
        settings.setOnClickListener(SettingsClickListener(this))
        voiceImage.setOnClickListener(VoiceClickListener(this))
        camera.setOnClickListener(CameraClickListener(this))
        closeImage.setOnClickListener(CloseClickListener(this))
        backImageSearch.setOnClickListener(BackClickListener(this))
    }

    /**
     * Clearing focus makes FocusChangeListener hide the back icon and unlock the drawer.
     */
    internal fun closeSearch() {
        searchEditText.clearFocus()
        hideKeyboard(this)
    }

    internal fun configureSearchViews(s: Editable?) {
        // The close icon shows only while there is text to clear; otherwise the voice icon takes
        // its place.
        if (s.isNullOrEmpty()) {
            closeImage.visibility = View.GONE
            voiceImage.visibility = View.VISIBLE
        } else {
            closeImage.visibility = View.VISIBLE
            voiceImage.visibility = View.GONE
        }
    }

    internal fun pronounceWord() {
        // Focus is taken first so FocusChangeListener shows the back icon and locks the drawer
        // while the recogniser runs.
        searchEditText.requestFocus()

        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        // Speech language is English when translating from the main language
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, if (Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_MAIN_TO_ANOTHER)
            "en" else
            Settings.sharedInstance().APP_LANGUAGE)
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something!")
        // The result comes back to onActivityResult under VOICE_SEARCH_REQUEST_CODE.
        startActivityForResult(intent, Utils.VOICE_SEARCH_REQUEST_CODE)
    }


    override fun onLongClick(view: View?, phrase: Phrase?, position: Int) {
        //Show dialog to ask user if they want to delete the word or not
        phrase?:throw java.lang.NullPointerException()
        showDeleteWordAlert(phrase)
    }

    override fun onClick(view: View?, phrase: Phrase?, position: Int) {
        // Sends the row's id, text and language to the host, then records WORDBOOK_FAVORITES in
        // the shared ModeState.
        mCallbacks!!.onItemSelected(NAME, phrase!!.id, phrase.phrase, phrase.language)

        ModeState.mMode = Mode.WORDBOOK_FAVORITES
    }

    private fun showDeleteWordAlert(phrase: Phrase) {
        // Inflated without a parent because the dialog supplies its own container.
        @SuppressLint("InflateParams") val alertLayout = layoutInflater.inflate(R.layout.alert_delete_entry, null)
        val tvOk = alertLayout.findViewById<TextView>(R.id.ok)
        val tvCancel = alertLayout.findViewById<TextView>(R.id.cancel)
        val tvDeleteTitle = alertLayout.findViewById<TextView>(R.id.deleteEntryText)
        val tvDeleteSub = alertLayout.findViewById<TextView>(R.id.deleteSubTitle)
        tvDeleteTitle.setTextColor(Settings.sharedInstance().MAIN_COLOR)
        tvDeleteSub.setTextColor(Settings.sharedInstance().MAIN_COLOR)
        tvOk.setTextColor(Settings.sharedInstance().MAIN_COLOR)

        val alert = AlertDialog.Builder(context!!)
        alert.setView(alertLayout)

        val alertDialog = alert.show()
        // The button listeners are attached only inside this check, after the dialog is shown.
        if (alertDialog.window != null) {
            alertDialog.setCancelable(true)
            alertDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            tvOk.setOnClickListener(DeleteClickListener(this, phrase, alertDialog))
            tvCancel.setOnClickListener(CancelClickListener(alertDialog))
        }
    }

    /**
     * Rereads the provider, so every Phrase object and its isVisible flag is replaced, and then
     * rebuilds the headers and the empty view.
     */
    fun updateFavoritesList() {
        favoritePhrases = getFavoritesFromDB()
        favoritesAdapter!!.phrases = getAlphabeticIndexList()
        favoritesAdapter!!.hiddenCount = Utils.hiddenCount(favoritesAdapter!!.phrases)
        configureEmptyView()
        favoritesAdapter!!.notifyDataSetChanged()
    }

    internal fun hideKeyboard(fragment: Fragment) {
        // Returns quietly when the fragment has no view or is detached, so it can be called from
        // setUserVisibleHint or focus changes at any time.
        if (fragment.view == null) return
        if (fragment.activity == null) return
        hideKeyboard(fragment.activity!!, fragment.view!!)
    }

    private fun hideKeyboard(context: Context, view: View) {
        (context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Redraws from the adapter's current list without rereading the provider or rebuilding
     * headers.
     */
    fun notifyDataChanged() {
        favoritesAdapter!!.notifyDataSetChanged()
    }

    /** The keyboard's action ends the search; the list is already filtered while typing. */
    class EditorActionListener(private val fragment: FavoritesFragment) : TextView.OnEditorActionListener {
        /**
         * Returning true consumes the keyboard action, so the editor does not treat it any
         * further.
         */
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            fragment.closeSearch()
            return true
        }
    }

    /** While searching, the back icon shows and the drawer stays shut. */
    class FocusChangeListener(private val fragment: FavoritesFragment) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            fragment.backImageSearch.visibility = if (hasFocus) View.VISIBLE else View.GONE
            fragment.fragmentsCommunicationListener.lockOrUnLockDrawer(hasFocus)
            // Losing focus by any route, for example a tap elsewhere, also hides the keyboard.
            if (!hasFocus) fragment.hideKeyboard(fragment)
        }
    }

    /**
     * Runs on every edit, including setText and clear() done in code, so both icon state and
     * filtering follow any change to the field.
     */
    class SearchTextWatcher(private val fragment: FavoritesFragment) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            fragment.configureSearchViews(s)
            fragment.filter(s.toString())
        }
    }

    class SettingsClickListener(private val fragment: FavoritesFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Started through the fragment so the result returns to this fragment's
            // onActivityResult under SETTINGS_REQUEST_CODE.
            fragment.startActivityForResult(Intent(fragment.context, SettingsActivity::class.java), Constant.SETTINGS_REQUEST_CODE)
            // Called right after starting the activity so the custom enter and exit animations
            // apply to this transition.
            fragment.requireActivity().overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    }

    class VoiceClickListener(private val fragment: FavoritesFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.pronounceWord()
        }
    }

    /** Through the activity, so that the camera's result reaches MainActivity.onActivityResult. */
    class CameraClickListener(private val fragment: FavoritesFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.mCallbacks!!.startImageDetection()
        }
    }

    class CloseClickListener(private val fragment: FavoritesFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Clearing fires SearchTextWatcher, which restores the voice icon and runs filter("")
            // so every phrase shows again.
            fragment.searchEditText.text.clear()
        }
    }

    class BackClickListener(private val fragment: FavoritesFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The text is cleared before focus is dropped, so the full list is back by the time
            // the keyboard hides.
            fragment.searchEditText.text.clear()
            fragment.closeSearch()
        }
    }

    /** Deletes the favourite the row shows (its id and language), then reloads the list. */
    class DeleteClickListener(private val fragment: FavoritesFragment, private val phrase: Phrase, private val dialog: AlertDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Matches on both wordbookID and wordLanguage, so an entry with the same id in another
            // language stays saved.
            fragment.requireActivity().contentResolver.delete(WordbookFavoritesProvider.CONTENT_URI,
                    "wordbookID = ? AND wordLanguage = ?", arrayOf(phrase.id.toString(), phrase.language))
            dialog.dismiss()
            // The dialog is dismissed first, and the list then rebuilds from the provider so the
            // deleted row and any header it alone needed disappear.
            fragment.updateFavoritesList()
        }
    }

    class CancelClickListener(private val dialog: AlertDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Dismisses the dialog and leaves the favourites list unchanged.
            dialog.dismiss()
        }
    }
}
