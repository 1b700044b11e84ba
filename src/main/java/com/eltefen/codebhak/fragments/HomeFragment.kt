/*
 * Drives a phrase-book home page: a search box that looks a word up, a list of words read from a
 * content provider, and a switch between translating from English and translating into English.
 * When the view is created, it attaches the click, editor and focus listeners, starts
 * BrowseLoaderTask to pick a starting word and fill the list, and draws the direction label.
 * Submitting text runs detectLanguage and then MeaningLoader, which gathers translations, meanings
 * and grammar words off the main thread and ends by calling search, which refills the list through
 * getData. The direction is kept both in isEngToLanguage and in the shared Settings mode, and
 * several steps rewrite both. The search layout opens and closes by animating a guideline between
 * 0.15f and 0.35f, and start and end listeners swap the icons.
 */
package com.eltefen.codebhak.fragments

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.ModeCursor
import com.eltefen.codebhak.R
import com.eltefen.codebhak.adapters.HomeListAdapter
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.data.Mode.ModeLanguage
import com.eltefen.codebhak.data.history.WordbookHistoryProvider
import com.eltefen.codebhak.data.phrase.PhraseContract
import com.eltefen.codebhak.helpers.QueryHelper
import com.eltefen.codebhak.interfaces.Callbacks
import com.eltefen.codebhak.interfaces.FragmentsCommunicationListener
import com.eltefen.codebhak.models.Phrase
import com.eltefen.codebhak.utils.ItemOffsetDecoration
import com.eltefen.codebhak.utils.Utils

import java.util.ArrayList
import android.animation.Animator
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import com.eltefen.codebhak.activities.SettingsActivity
import com.eltefen.codebhak.data.Mode.Mode
import com.eltefen.codebhak.data.Mode.ModeState
import com.eltefen.codebhak.interfaces.ListAdapterListener
import com.eltefen.codebhak.data.loader.LoadGrammarId
import com.eltefen.codebhak.data.loader.LoadGrammarPhraseId
import com.eltefen.codebhak.data.loader.LoadGrammarWord
import com.eltefen.codebhak.data.loader.LoadMeaningId
import com.eltefen.codebhak.data.loader.LoadMeaningWord
import com.eltefen.codebhak.data.loader.LoadTranslation
import java.util.TreeMap

/**
 * A simple [Fragment] subclass.
 * Use the [HomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HomeFragment : Fragment() {

    /**
     * NAME is the source tag this page passes to Callbacks.onItemSelected when a listed phrase is
     * tapped.
     */
    companion object {
        // name of Home Page
        const val NAME = "wordbook_home"

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment HomeFragment.
         */
        @JvmStatic
        fun newInstance() =
            HomeFragment()
    }

    /**
     * The host must set this before the search box gains focus or a settings result arrives,
     * because both paths read it and reading a lateinit before assignment throws.
     */
    lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener

    /**
     * Set in onAttach, which refuses any context that is not Callbacks; the list, camera and more
     * buttons call the host through it.
     */
    private var mCallbacks: Callbacks? = null
    // if isEngToLanguage it translates from english to any language else from any language to english
    private var isEngToLanguage = true
    // list for words
    private var phrases: ArrayList<Phrase>? = null
    // list adapter
    private var mAdapter: HomeListAdapter? = null
    // browse loader
    private var browseLoader: AsyncTask<Void, *, *>? = null
    // meaning loader
    private var meaningLoader: MeaningLoader? = null

    /**
     * Animate Search Layout
     * @param vProportion
     */
    internal fun animateSearchLayout(vProportion: Float) {

        // Animates the guideline's guidePercent from its current value to vProportion over 500 ms.
        // Callers pass 0.15f to open the search layout and 0.35f to close it, and the start and
        // end listeners act only on those two exact values. For example, opening from 0.35f eases
        // the guideline to 0.15f, and the update listener writes each frame's percent back.
        val guideline = requireView().findViewById<Guideline>(R.id.guidelineHorizontal)
        val params = guideline.layoutParams as ConstraintLayout.LayoutParams
        val anim = ValueAnimator.ofFloat(params.guidePercent, vProportion)
        anim.duration = 500
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.addUpdateListener(SearchLayoutUpdateListener(guideline))

        // Both listeners receive the target fraction rather than the start value, so they know
        // which way the layout is moving.
        anim.addListener(SearchLayoutStartListener(this, vProportion))
        anim.addListener(SearchLayoutEndListener(this, vProportion))
        anim.start()

    }

    /**
     * Cancel loding tasks
     */
    internal fun cancelTasks() {
        // you need to cancel the asynctasks here
        browseLoader!!.cancel(false)
    }

    /**
     * Close Search
     */
    internal fun closeSearch() {

        // Moving back to 0.35f makes the end listener restore the tools row and the more icon once
        // the move finishes.
        animateSearchLayout(0.35f)

        val mainImage = requireView().findViewById<ImageView>(R.id.main_image)
        mainImage.visibility = View.VISIBLE
        // Clearing focus fires SearchFocusChangeListener with hasFocus false, which unlocks the
        // drawer again.
        requireView().findViewById<EditText>(R.id.searchEditText).clearFocus()
        hideKeyboard(this)
    }

    /**
     * Configure Search
     */
    private fun configureSearch() {


        // The same EditText gets both listeners: text changes swap the close and voice icons, and
        // gaining focus opens the search layout.
        requireView().findViewById<EditText>(R.id.searchEditText).addTextChangedListener(SearchTextWatcher(this))
        requireView().findViewById<EditText>(R.id.searchEditText).onFocusChangeListener = SearchFocusChangeListener(this)
    }

    /**
     * congigure views by visibilities for search layout
     * @param text
     */
    internal fun configureSearchViews(text: Editable?) {
        // Non-empty text shows the close icon in place of the voice icon, and null or empty text
        // does the reverse, so this method never shows both at once.
        if (text != null && text.length != 0) {
            requireView().findViewById<ImageView>(R.id.closeImage).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.voiceImage).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.closeImage).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.voiceImage).visibility = View.VISIBLE
        }
    }

    /**
     * Detect Language (English or selected language)
     * @param text
     */
    internal fun detectLanguage(text: String) {
        // Empty text changes nothing, so the previous direction stays. Otherwise the field and the
        // shared Settings mode are both set: "hello world!" counts as English through its "!" and
        // gives MODE_MAIN_TO_ANOTHER, while "naïve" holds only letters, one of them outside a-z,
        // and gives MODE_ANOTHER_TO_MAIN.
        if (text.length > 0) {
            if (isEnglish(text)) {
                isEngToLanguage = true
                configureLanguage(true, null)
                Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_MAIN_TO_ANOTHER
            } else {
                isEngToLanguage = false
                configureLanguage(false, null)
                Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_ANOTHER_TO_MAIN
            }
        }

    }

    /**
     * Execute Meaning Loader
     * @param text
     */
    private fun executeMeaningLoader(text: String) {
        // The "id" column is both queried and read back from each row. The selection matches the
        // phrase column exactly against the typed text, and no sort order is given.
        val projection = arrayOf("id")
        // Initializes an array to contain selection arguments
        val selectionArgs = arrayOf(text)
        // Defines a string to contain the selection clause
        val selectionClause = "`phrase` = ? "
        val resultUri = PhraseContract.CONTENT_URI
        // The new loader replaces the field so that the next loadTranslatedWord call can cancel
        // it.
        meaningLoader = MeaningLoader(this, resultUri, projection, selectionClause,
                selectionArgs, null, projection, activity!!, ModeCursor.PHRASE_ID, text)
        meaningLoader!!.execute()

    }

    /**
     * get Data From Database
     * @param text
     */
    internal fun getData(text: String) {

        // If QueryHelper returns a null cursor, the list and the empty view keep what they showed
        // before.
        val c = QueryHelper.getCoursorFromQuery(activity!!, text) ?: return

        phrases = ArrayList()
        c.moveToFirst()

        // Starting from "" means that a first row whose phrase trims to empty is skipped as well.
        var lastPhrase: String? = ""
        while (!c.isAfterLast) {
            val phrase = Phrase()
            val phraseValue = c.getString(c.getColumnIndex("phrase"))
            if (lastPhrase != null && phraseValue != null) {
                // Only neighbouring rows are compared, after trimming spaces and control
                // characters. For example, rows "cat", "cat ", "dog", "cat" give the list cat,
                // dog, cat.
                if (lastPhrase.trim { it <= ' ' } == phraseValue.trim { it <= ' ' }) {
                    c.moveToNext()
                    continue
                }
            }
            // A null phrase is still added, and it resets lastPhrase so that the next row is not
            // compared.
            lastPhrase = phraseValue
            phrase.phrase = phraseValue
            phrase.id = c.getInt(c.getColumnIndex("_id"))
            phrases!!.add(phrase)
            c.moveToNext()
        }
        // Release the cursor
        c.close()

        val v = requireView().findViewById<View>(R.id.emptyView)
        val size = phrases!!.size
        // The empty view shows only when no row survived the loop.
        if (size == 0) {
            v.visibility = View.VISIBLE
        } else {
            v.visibility = View.GONE
        }

        // On the first load the adapter does not exist yet; initRecyclerView, which
        // BrowseLoaderTask runs right after this, builds the adapter from this same list.
        if (mAdapter != null) {
            mAdapter!!.setPhrases(phrases)
        }

    }

    /**
     * Get First Word From User History
     * @param wordLanguage
     * @return word
     */
    internal fun getFirstWordFromHistory(wordLanguage: String): String {
        // Queries the history rows stored under one direction name and returns the word of the
        // cursor's last row, or "" when there is none. BrowseLoaderTask calls this from its
        // background thread.
        var word = ""

        val projection = arrayOf("wordbookID", "word")
        val selectionArgs = arrayOf(wordLanguage)
        WordbookHistoryProvider.Instance()
        val c = activity!!.contentResolver.query(WordbookHistoryProvider.CONTENT_URI, projection,
                "wordLanguage=? ",
                selectionArgs, null)!!
        // No sort order is given, so "last" is whichever row the provider returns last.
        if (c.moveToLast()) {
            word = c.getString(c.getColumnIndex("word"))
        }
        c.close()
        return word

    }

    /**
     * Hide Keyboard
     * @param context
     * @param view
     */
    private fun hideKeyboard(context: Context, view: View) {
        // A flags value of 0 hides the keyboard without conditions; the window token ties the
        // request to this view's window.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * init RecyclerView
     */
    internal fun initRecyclerView() {
        // Each call builds a new adapter over the current phrases and adds an item decoration with
        // a 1 dp offset converted to pixels.
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter = HomeListAdapter(phrases, activity!!)
        // The listener maps taps back to phrases by position, so the adapter and the phrases field
        // must hold the same list.
        mAdapter!!.setListAdapterListener(HomeListAdapterListener(this))
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val itemDecoration = ItemOffsetDecoration(Utils.convertDpToPixel(1f, context!!).toInt())
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = mAdapter

    }

    /**
     * Is English
     * @param text
     * @return
     */
    private fun isEnglish(text: String): Boolean {
        // True when the text has a digit, any character outside letters, marks, digits and
        // underscore (\W as Android reads it; the JVM's \W would match every non-ASCII letter),
        // or consists only of ASCII letters and spaces; empty text is always false.
        val regex = Regex("[^\\p{L}\\p{M}\\p{N}_]|\\d|^[a-zA-Z ]*$")
        return !text.isEmpty() && regex.containsMatchIn(text)
    }

    /**
     * Load Browse Words
     */
    private fun loadBrowsWords() {
        // A running task is cancelled without being interrupted. A cancelled AsyncTask gets
        // onCancelled instead of onPostExecute, so only the newest task fills the list. Both
        // branches then start a fresh task, whose result goes through getData and
        // initRecyclerView.
        if (browseLoader == null) {
            browseLoader = BrowseLoaderTask(this)
            browseLoader!!.execute()
        } else {
            browseLoader!!.cancel(false)
            browseLoader = BrowseLoaderTask(this)
            browseLoader!!.execute()
        }

    }

    /**
     * Load English To Another Language Or Another To English
     * @param text
     */
    internal fun loadTranslatedWord(text: String?) {
        // The bar stays visible until MeaningLoader.onPostExecute hides it.
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        // Cancelling stops the older look-up's onPostExecute, so a slow earlier result cannot
        // overwrite a newer one.
        if (meaningLoader != null) {
            meaningLoader!!.cancel(false)
        }
        // Callers must pass non-null text, because null throws here.
        executeMeaningLoader(text!!)
    }

    /**
     * Perform Clicks
     */
    private fun performClicks() {
        // Each listener keeps a reference to the fragment and calls back into its methods; all
        // views are looked up in the inflated fragment_home layout.
        val settingsImageView = requireView().findViewById<ImageView>(R.id.settings)
        settingsImageView.setOnClickListener(SettingsClickListener(this))

        val cameraImageView = requireView().findViewById<ImageView>(R.id.camera)
        cameraImageView.setOnClickListener(CameraClickListener(this))

        val changeLayout = requireView().findViewById<LinearLayout>(R.id.changeLayout)
        changeLayout.setOnClickListener(ChangeLayoutClickListener(this))

        val voiceImageView = requireView().findViewById<ImageView>(R.id.voiceImage)
        voiceImageView.setOnClickListener(VoiceClickListener(this))

        val moreImageView = requireView().findViewById<ImageView>(R.id.more)
        moreImageView.setOnClickListener(MoreClickListener(this))

        val closeImageView = requireView().findViewById<ImageView>(R.id.closeImage)
        closeImageView.setOnClickListener(CloseClickListener(this))

        val backImageSearch = requireView().findViewById<ImageView>(R.id.backImageSearch)
        backImageSearch.setOnClickListener(BackSearchClickListener(this))

    }

    /**
     * Pronounce word.
     */
    internal fun pronounceWord() {

        // Focusing the box first triggers SearchFocusChangeListener, so the search layout opens
        // before the recogniser appears.
        requireView().findViewById<EditText>(R.id.searchEditText).requestFocus()
        val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        // The recognition language follows the current direction: "en" when translating from
        // English, and Settings' APP_LANGUAGE otherwise.
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, if (isEngToLanguage)
            "en"
        else
            Settings.sharedInstance().APP_LANGUAGE)
        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something!")
        // The same request code as checked in onActivityResult.
        startActivityForResult(speechIntent, Utils.VOICE_SEARCH_REQUEST_CODE)
    }

    /**
     * Select Item to search
     * @param item
     */
    private fun selectItem(item: String?) {
        // Null or empty items are ignored, so the list keeps its contents.
        if (item != null && item.isNotEmpty()) {
            getData(item)
        }

    }

    /**
     * Clear Search Layout
     */
    fun clearSearchLayout() {
        // Clearing the text fires SearchTextWatcher, which hides the close icon and shows the
        // voice icon again.
        val text = requireView().findViewById<EditText>(R.id.searchEditText).text
        if (text.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.searchEditText).text.clear()
        }

    }

    /**
     * Configure Language
     */
    fun configureLanguage(isEngToLanguage: Boolean, translateFromEnglish: Boolean?) {

        // The first argument picks the direction, and a non-null false second argument overrides
        // an English-first label. For example, configureLanguage(true, false) first draws "English
        // To " plus LANGUAGE_NAME and then redraws it in the reverse order, which matches
        // configureLanguage(false, null).
        if (isEngToLanguage) {
            requireView().findViewById<ImageView>(R.id.firstLanguage).setImageDrawable(Settings.sharedInstance.SWICH_BA)
            requireView().findViewById<ImageView>(R.id.secondLanguage).setImageDrawable(Settings.sharedInstance.SWICH_AB)
            requireView().findViewById<TextView>(R.id.languageTitle).text = "English" + " To " + Settings.sharedInstance().LANGUAGE_NAME

            if (translateFromEnglish != null && !translateFromEnglish) {
                requireView().findViewById<ImageView>(R.id.firstLanguage).setImageDrawable(Settings.sharedInstance.SWICH_AB)
                requireView().findViewById<ImageView>(R.id.secondLanguage).setImageDrawable(Settings.sharedInstance.SWICH_BA)
                requireView().findViewById<TextView>(R.id.languageTitle).text = Settings.sharedInstance().LANGUAGE_NAME + " To " + "English"
            }
        } else {
            requireView().findViewById<ImageView>(R.id.firstLanguage).setImageDrawable(Settings.sharedInstance.SWICH_AB)
            requireView().findViewById<ImageView>(R.id.secondLanguage).setImageDrawable(Settings.sharedInstance.SWICH_BA)
            requireView().findViewById<TextView>(R.id.languageTitle).text = Settings.sharedInstance().LANGUAGE_NAME + " To " + "English"
        }

    }

    fun hideKeyboard(fragment: Fragment) {
        // Does nothing when the fragment has no view or is not attached to an activity.
        val view = fragment.view
        if (view != null) {
            val activity = fragment.activity
            if (activity != null) {
                hideKeyboard(activity, view)
            }
        }
    }

    /**
     * is string contains only alphabets
     * @param name
     * @return
     */
    fun isAlpha(name: String): Boolean {
        // Every character must be a letter, so "abc" gives true, "ab1" gives false, and an empty
        // string gives true.
        val chars = name.toCharArray()
        for (c in chars) {
            if (!Character.isLetter(c)) {
                return false
            }
        }

        return true
    }

    /**
     * Notify Change For List Adapter
     */
    fun notifyChange() {
        // Both notify methods need the adapter, which exists only after the first BrowseLoaderTask
        // has finished; before that, the !! throws.
        mAdapter!!.notifyChangeHomeList()
    }

    /**
     *  Notify Data Changed for List Adapter
     */
    fun  notifyDataChanged() {
        mAdapter!!.notifyDataSetChanged()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // A successful settings result is only passed on to the host through
        // fragmentsCommunicationListener; this page is not refreshed here.
        if (Constant.SETTINGS_REQUEST_CODE != null && requestCode == Constant.SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            fragmentsCommunicationListener.onFragmentsCommunication()
        }
        if (requestCode == Utils.VOICE_SEARCH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val speechToText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                if (speechToText != null) {
                    // The first recognised string replaces the box text. Through the watcher this
                    // only updates the icons; it starts no look-up.
                    requireView().findViewById<EditText>(R.id.searchEditText).setText(speechToText[0])
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws at attach time, so a wrong host fails at once rather than on the first callback.
        if (context !is Callbacks) {
            throw IllegalStateException("Activity must implement fragment's callbacks.")
        }
        mCallbacks = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_home, container, false)
        Utils.initKeyboard(v)
        // The direction is read from the shared mode each time the view is created, so it carries
        // over when the view is rebuilt.
        isEngToLanguage = Settings.sharedInstance().mModeLanguage === ModeLanguage.MODE_MAIN_TO_ANOTHER
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listeners are attached before loadBrowsWords starts, and the language label is drawn
        // last, from the isEngToLanguage value set in onCreateView.
        requireView().findViewById<View>(R.id.homeTopView).background = Settings.sharedInstance().BACKGROUND_TOP_VIEW_HOME
        requireView().findViewById<ImageView>(R.id.main_image).background = Settings.sharedInstance().MAIN_IMAGE

        requireView().findViewById<EditText>(R.id.searchEditText).setOnEditorActionListener(SearchEditorActionListener(this))

        // perform clicks
        performClicks()
        // load browse words
        loadBrowsWords()
        // configure search
        configureSearch()
        // configure language
        configureLanguage(isEngToLanguage, null)
    }

    /**
     * MeaningLoader calls this entry point once its look-up ends; it refills the list through
     * getData for the given keyword.
     */
    fun search(query: String?) {
        selectItem(query)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)


        // The hint can arrive before the view exists, so both branches check for the search box
        // first.
        if (isVisibleToUser && view?.findViewById<EditText>(R.id.searchEditText) != null) {
            requireView().findViewById<EditText>(R.id.searchEditText).isFocusableInTouchMode = true
            requireView().findViewById<EditText>(R.id.searchEditText).isFocusable = true
        }else if (!isVisibleToUser && view?.findViewById<EditText>(R.id.searchEditText) != null){
            requireView().findViewById<EditText>(R.id.searchEditText).isFocusableInTouchMode = false
            requireView().findViewById<EditText>(R.id.searchEditText).isFocusable = false
            closeSearch()
            requireView().findViewById<EditText>(R.id.searchEditText).text.clear()
            if (requireView().findViewById<ImageView>(R.id.closeImage).visibility == View.VISIBLE){
                requireView().findViewById<ImageView>(R.id.closeImage).visibility = View.GONE
            }
            if (requireView().findViewById<ImageView>(R.id.voiceImage).visibility == View.VISIBLE){
                requireView().findViewById<ImageView>(R.id.voiceImage).visibility = View.GONE
            }

        }
    }

    /**
     * Picks the word the list starts from, then fills the list on the main thread. It holds the
     * fragment directly, so onPostExecute expects the view to still exist.
     */
    class BrowseLoaderTask(private val fragment: HomeFragment) : AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void?): String {
            // When no mode is set yet, the default English word is used.
            if (Settings.sharedInstance().mModeLanguage == null) {
                return Settings.sharedInstance().DEFAULT_ENGLISH_WORD
            } else {

                when (Settings.sharedInstance().mModeLanguage) {
                    ModeLanguage.MODE_ANOTHER_TO_MAIN -> {
                        // In this direction the latest history word stored for it is used, or the
                        // default non-English word when there is none; KEYWORD is left as it was.
                        val word = fragment.getFirstWordFromHistory(ModeLanguage.MODE_ANOTHER_TO_MAIN.getmName())
                        if (!word.isEmpty()) {
                            return word
                        } else {
                            return Settings.sharedInstance().DEFAULT_ANOTHER_WORD
                        }
                    }
                    ModeLanguage.MODE_MAIN_TO_ANOTHER -> {
                        var word = fragment.getFirstWordFromHistory(ModeLanguage.MODE_MAIN_TO_ANOTHER.getmName())
                        if (word.isEmpty()) {
                            word = Settings.sharedInstance().DEFAULT_ENGLISH_WORD
                        }
                        // Only this direction stores its starting word as the shared KEYWORD.
                        Settings.sharedInstance().KEYWORD = word
                        return word
                    }
                    else -> {
                    }
                }
            }
            // Any other mode value yields "", which getData then passes to QueryHelper.
            return ""
        }

        override fun onPostExecute(word: String) {
            super.onPostExecute(word)
            // getData must run before initRecyclerView, because the adapter is built from the list
            // that getData has just filled.
            fragment.getData(word)

            fragment.initRecyclerView()
        }
    }


    /**
     * Looks the typed word up in the background: it finds the ids of phrases equal to the word,
     * gathers related text through the loader classes and, on the main thread, picks one keyword
     * from that text and shows the list for it.
     */
    class MeaningLoader(
        private val fragment: HomeFragment,
        private val mUri: Uri,
        private val mProjection: Array<String>,
        private val mSelection: String,
        private val mSelectionArgs: Array<String>,
        private val mSortOrder: String?,
        private val mReturnedColumns: Array<String>,
        private val mActivity: Activity?,
        mode: ModeCursor?,
        private val mSelectionWord: String
    ) : AsyncTask<Void, Void, List<String>>() {
        /**
         * These keys fix the order generateResult follows, because a TreeMap iterates its keys in
         * string order: "Aparan" sorts before "B", and "B" before "C". So meaning words are tried
         * first, translations next and grammar words last.
         */
        private val MAP_KEY_TRANSLATION = "B"
        private val MAP_KEY_MEANING_WORD = "Aparan"
        private val MAP_KEY_GRAMMAR = "C"

        /**
         * Holds the first phrase id found, and is passed on to generateResult.
         */
        private var currentID: String? = null
        /**
         * Created in loadData on the background thread and read in onPostExecute; it stays null
         * when no id is found.
         */
        private var wordMap:TreeMap<String, List<String>>?=null

        override fun doInBackground(vararg params: Void?): List<String>? {
            val phraseIds = ArrayList<String>()
            // A finishing activity stops the look-up before any query, and the null result then
            // leads to an empty map.
            if (mActivity!!.isFinishing) // may be activity has been closed by back press
                return null

            // A null cursor from the resolver throws here.
            val cursor = mActivity.contentResolver.query(mUri, mProjection, mSelection, mSelectionArgs, mSortOrder)!!

            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                // Each row adds one string per returned column. With the single "id" column, rows
                // with ids 5 and 9 give ["5", "9"] and currentID "5".
                for (retCol in mReturnedColumns) {
                    phraseIds.add(cursor.getString(cursor.getColumnIndex(retCol)))
                }
                cursor.moveToNext()
            }
            cursor.close()



            // When no phrase matches, this returns null, which onPostExecute turns into an empty
            // map and therefore the fallback word.
            if (phraseIds.size > 0) {
                currentID = phraseIds[0]
                loadData(phraseIds)
                return phraseIds
            }


            return null
        }

        /**
         * Runs three chains, each started through run() on this task's thread. The first gets
         * translations of the ids. The second gets meaning ids and then their words. The third
         * gets grammar phrase ids for the word itself, then grammar ids, then grammar words. Each
         * chain stores its list under its key only when the list is non-empty, so a missing key
         * means that chain found nothing.
         */
        private fun loadData(phraseIds: ArrayList<String>) {
            wordMap = TreeMap<String, List<String>>()
            val translationTask = LoadTranslation(mActivity, phraseIds)
            translationTask.setTranslationCallBack(object: LoadTranslation.OnTranslationCallBack{
                override fun onTranslationCallback(translations: List<String>) {
                   if(translations.isNotEmpty()){
                       wordMap!![MAP_KEY_TRANSLATION] = translations
                   }
                }

            })


            translationTask.run()

            val meaningTask = LoadMeaningId(mActivity, phraseIds)
            meaningTask.setOnMeaningIdCallBack(object :LoadMeaningId.OnMeaningIdCallBack{
                override fun onMeaningIdCallback(meaningIds: List<String>) {
                    if(meaningIds.isNotEmpty()){
                        val loadMeaningWord = LoadMeaningWord(mActivity, meaningIds)
                        loadMeaningWord.setOnMeaningWordCallBack(object :LoadMeaningWord.OnMeaningWordCallBack{
                            override fun onMeaningWordCallback(meaningWords: List<String>) {
                                if(meaningWords.isNotEmpty()){
                                    wordMap!!.put(MAP_KEY_MEANING_WORD,meaningWords)
                                }
                            }
                        })
                        loadMeaningWord.run()
                    }
                }

            })
            meaningTask.run()

            // The grammar chain starts from the typed word, not from the phrase ids.
            val grammarPhraseIdTask = LoadGrammarPhraseId(mActivity, mSelectionWord)
            grammarPhraseIdTask.setOnGrammarPhraseIdCallBack(object : LoadGrammarPhraseId.OnGrammarPhraseIdCallBack{
                override fun onGrammarPhraseIdCallback(grammarPhraseIds: List<String>) {
                    if (grammarPhraseIds.isNotEmpty()){
                        val grammarIdTask = LoadGrammarId(mActivity, grammarPhraseIds)
                        grammarIdTask.setOnGrammarIdCallBack(object : LoadGrammarId.OnGrammarIdCallBack{
                            override fun onGrammarIdCallback(grammarIds: List<String>) {
                                if (grammarIds.isNotEmpty()){
                                    val loadGrammarWord = LoadGrammarWord(mActivity, grammarIds)
                                    loadGrammarWord.setOnGrammarWordCallBack(object : LoadGrammarWord.OnGrammarWordCallBack{
                                        override fun onGrammarWordCallback(grammarWords: List<String>) {
                                            if (grammarWords.isNotEmpty()){
                                                wordMap!!.put(MAP_KEY_GRAMMAR,grammarWords)
                                            }
                                        }

                                    })
                                    loadGrammarWord.run()
                                }
                            }

                        })
                        grammarIdTask.run()
                    }
                }
                    })
            grammarPhraseIdTask.run()
        }

        override fun onPostExecute(result: List<String>?) {
            // This runs only for a task that was not cancelled.
            super.onPostExecute(result)
            // The page's view is gone (the user left it while the look-up ran): nothing to show.
            if (fragment.view == null) return
            // Utils.switchLanguage runs before the label is redrawn from fragment.isEngToLanguage,
            // which generateTranslations may change during generateResult just below.
            Utils.switchLanguage()
            if (mActivity != null) {
                // A null result passes an empty map and "" as the id, so generateResult falls
                // through to the fallback word.
                generateResult(if (result !=null) wordMap else TreeMap(),mSelectionWord, if (result!=null) currentID else "")
            }
            fragment.configureLanguage(fragment.isEngToLanguage, null)
            // Hides the progress bar that loadTranslatedWord showed.
            fragment.view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }

        /**
         * Walks the map in key order and takes the first non-empty candidate that
         * generateTranslations returns. For example, {Aparan: ["<b>run</b>, go"], B: ["walk"]}
         * strips the markup to "run, go", which in the English-first mode gives "run", so the
         * translation list is never reached.
         */
        private fun generateResult(wordMap:TreeMap<String, List<String>>?,mSelectionWord : String?, currentID: String?){
            var translationterm = ""
            loop@ for (key in wordMap!!.keys){
                val mapList = wordMap[key]
                for (s in mapList!!){
                    // Empty strings in a list are skipped.
                    if(s.length>0){
                        when(key){
                            MAP_KEY_TRANSLATION ->{
                                val translation = generateTranslations(s)
                                println(translation);
                                if (translation !="" && translation.isNotEmpty()){
                                    translationterm=translation
                                    break@loop
                                }

                            }

                            MAP_KEY_GRAMMAR ->{
                                // grammar entries end the search without a result
                                break@loop
                            }

                            MAP_KEY_MEANING_WORD ->{
                                // Meaning words may hold HTML, so they are turned into plain text
                                // first; FROM_HTML_MODE_LEGACY needs API level N, and older
                                // devices use the one-argument form.
                                val translation = generateTranslations(
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                        Html.fromHtml( s, Html.FROM_HTML_MODE_LEGACY).toString()
                                    }else{
                                        Html.fromHtml(s).toString()
                                    }
                                )
                                println(translation);
                                if (translation !="" && translation.isNotEmpty()) {
                                    translationterm=translation
                                    break@loop
                                }
                            }
                        }
                    }
                }
            }
            var keyword = translationterm

            // When nothing usable was found, including when the map is empty, Settings'
            // ANOTHER_WORD is used.
            if(keyword.isEmpty()){
                keyword = Settings.sharedInstance().ANOTHER_WORD
            }

            fragment.search(keyword)
        }

        /**
         * Turns commas into line breaks and tries the lines in order; as a side effect it sets
         * fragment.isEngToLanguage from the shared mode. In the English-first mode, lines holding
         * a colon are skipped and the first non-empty line is returned trimmed, so "cat, dog:x"
         * gives "cat". In the other mode, each line first loses ASCII letters, digits, spaces,
         * semicolons and every character outside letters, marks, digits and underscore. So "ab1,
         * xy" leaves two empty lines, and "" from the last one is returned.
         */
        private fun generateTranslations(s: String): String {
            val split = "[A-Za-z0-9 ]|[^\\p{L}\\p{M}\\p{N}_]|[;]".toRegex()
            val comma = ",".toRegex();
            val translation:String = comma.replace(s,"\n");
            var commaSeparatedTranslation:MutableList<String> =translation.lines().toMutableList()
            // falls back to the whole text when no line was examined
            var comma_sep_translation = translation
            for (i in commaSeparatedTranslation.indices){
                if(Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_MAIN_TO_ANOTHER){
                    fragment.isEngToLanguage =true;
                    if(commaSeparatedTranslation.get(i).contains(':'))
                        continue;
                    comma_sep_translation = commaSeparatedTranslation.get(i).trim().toString()

                    if(commaSeparatedTranslation.get(i).length>0){
                        return commaSeparatedTranslation.get(i).trim().toString();
                    }
                }else{
                    fragment.isEngToLanguage=false;
                    commaSeparatedTranslation.set(i, split.replace(commaSeparatedTranslation.get(i),""))
                    comma_sep_translation = commaSeparatedTranslation.get(i).trim().toString();
                    if (commaSeparatedTranslation.get(i).length >0){
                        return commaSeparatedTranslation.get(i).trim().toString();
                    }
                }
            }
            // This is returned when no line was returned early: the last examined line, trimmed,
            // or the whole comma-replaced text when no line was examined.
            return comma_sep_translation;
        }



    }

    /**
     * Acts when the move ends. After closing (0.35f), the tools row and the more icon reappear;
     * after opening (0.15f), the search icon gives way to the back arrow. Any other fraction
     * changes nothing.
     */
    class SearchLayoutEndListener(private val fragment: HomeFragment, private val fraction:Float) : Animator.AnimatorListener {
        override fun onAnimationCancel(animator: Animator) {
        }



        override fun onAnimationEnd(animator: Animator) {
            // The exact float comparison works because callers pass these same literals.
            if (fraction == 0.35f){
                fragment.view!!.findViewById<LinearLayout>(R.id.toolsLayout).visibility = View.VISIBLE;
                fragment.view!!.findViewById<ImageView>(R.id.more).visibility=View.VISIBLE;
            }else if(fraction == 0.15f){
                fragment.view!!.findViewById<ImageView>(R.id.searchImage).visibility = View.GONE;
                fragment.view!!.findViewById<ImageView>(R.id.backImageSearch).visibility = View.VISIBLE;
            }
        }

        override fun onAnimationRepeat(animator: Animator) {
        }

        override fun onAnimationStart(animator: Animator) {
        }
    }

    /**
     * Writes each animated value into the guideline as its guidePercent.
     */
    class SearchLayoutUpdateListener(private val guideline: Guideline) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // Assigning the params back is what makes the guideline lay out again at the new
            // percent.
            val params = guideline.layoutParams as ConstraintLayout.LayoutParams
            params.guidePercent = animation.animatedValue as Float
            guideline.layoutParams = params
        }
    }

    /**
     * The start of the move hides what SearchLayoutEndListener shows at its end, for the same two
     * fractions: 0.15f opens the search layout, 0.35f closes it.
     */
    class SearchLayoutStartListener(private val fragment: HomeFragment, private val fraction: Float) : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
            if (fraction == 0.35f) {
                fragment.view!!.findViewById<ImageView>(R.id.backImageSearch).visibility = View.GONE
                fragment.view!!.findViewById<ImageView>(R.id.searchImage).visibility = View.VISIBLE
            } else if (fraction == 0.15f) {
                fragment.view!!.findViewById<LinearLayout>(R.id.toolsLayout).visibility = View.GONE
                fragment.view!!.findViewById<ImageView>(R.id.more).visibility = View.GONE
            }
        }

        override fun onAnimationEnd(animator: Animator) {
        }

        override fun onAnimationCancel(animator: Animator) {
        }

        override fun onAnimationRepeat(animator: Animator) {
        }
    }

    /**
     * Keeps the close and voice icons in step with whether the box holds text.
     */
    class SearchTextWatcher(private val fragment: HomeFragment) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        /**
         * This runs after every edit, including programmatic setText and clear calls.
         */
        override fun afterTextChanged(s: Editable?) {
            fragment.configureSearchViews(s)
        }
    }

    /**
     * Gaining focus opens the layout, but losing focus only unlocks the drawer.
     */
    class SearchFocusChangeListener(private val fragment: HomeFragment) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // closeSearch moves the layout back and shows the main image again.
            if (hasFocus) {
                fragment.animateSearchLayout(0.15f)
                fragment.requireView().findViewById<ImageView>(R.id.main_image).visibility = View.GONE
            }
            // The drawer is locked while the box has focus and unlocked when the box loses it.
            fragment.fragmentsCommunicationListener.lockOrUnLockDrawer(hasFocus)
        }
    }

    /**
     * The keyboard's action looks the typed word up in the language it is written in; an empty
     * box looks nothing up.
     */
    class SearchEditorActionListener(private val fragment: HomeFragment) : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            // Other actions return false so that the system handles them.
            if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE) {
                return false
            }
            // Surrounding spaces are trimmed, so a box holding only spaces looks nothing up.
            val text = v.text.toString().trim()
            if (text.isNotEmpty()) {
                fragment.detectLanguage(text)
                fragment.loadTranslatedWord(text)
            }
            // The keyboard is hidden and the action consumed even when nothing was looked up.
            fragment.hideKeyboard(fragment)
            return true
        }
    }

    class HomeListAdapterListener(private val fragment: HomeFragment) : ListAdapterListener {
        override fun onStartLoadRow(position: Int?) {
        }

        override fun onClick(phrase: String?, position: Int?) {
            // Set before the word loads, so that onDataMapWasLoaded records it in history.
            ModeState.mMode = Mode.WORDBOOK_BROWSE
            // The position indexes phrases directly, so it must be the adapter position in the
            // same list; a null position throws.
            fragment.mCallbacks!!.onItemSelected(NAME, fragment.phrases!![position!!].id, phrase, null)
        }
    }

    class SettingsClickListener(private val fragment: HomeFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            // The result comes back to onActivityResult under SETTINGS_REQUEST_CODE.
            fragment.startActivityForResult(Intent(fragment.activity, SettingsActivity::class.java), Constant.SETTINGS_REQUEST_CODE)
        }
    }

    /** Goes through the activity, so that the camera's result reaches MainActivity.onActivityResult. */
    class CameraClickListener(private val fragment: HomeFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            fragment.mCallbacks!!.startImageDetection()
        }
    }

    /** The direction switch: turns the direction round and lists the words for the new one. */
    class ChangeLayoutClickListener(private val fragment: HomeFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            Utils.switchLanguage()
            // The direction field is read again from the shared mode after the switch, before the
            // label and the list use it.
            fragment.isEngToLanguage = Settings.sharedInstance().mModeLanguage === ModeLanguage.MODE_MAIN_TO_ANOTHER
            fragment.configureLanguage(fragment.isEngToLanguage, null)
            fragment.loadBrowsWords()
        }
    }

    class VoiceClickListener(private val fragment: HomeFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            // Starts the speech recogniser, whose result fills the box in onActivityResult.
            fragment.pronounceWord()
        }
    }

    class MoreClickListener(private val fragment: HomeFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            // Asks the host to open its navigation drawer.
            fragment.mCallbacks!!.openNavigationDrawer()
        }
    }

    class CloseClickListener(private val fragment: HomeFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            // Only empties the box; the search layout stays open.
            fragment.clearSearchLayout()
        }
    }

    class BackSearchClickListener(private val fragment: HomeFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            // Moves the guideline back, shows the main image, drops focus and hides the keyboard,
            // all through closeSearch.
            fragment.closeSearch()
        }
    }
}
