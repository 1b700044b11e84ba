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

class HomeFragment : Fragment() {
    lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener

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

        val guideline = requireView().findViewById<View>(R.id.guidelineHorizontal) as Guideline
        val params = guideline.layoutParams as ConstraintLayout.LayoutParams
        // Starting from the current guidePercent lets a new animation take over smoothly from one
        // still running. With 0.35 from closeSearch, the guideline moves from its current position
        // to 35% of the height over 500 ms.
        val anim = ValueAnimator.ofFloat(params.guidePercent, vProportion)
        anim.duration = 500
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.addUpdateListener(SearchLayoutUpdateListener(guideline))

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

        animateSearchLayout(0.35f)

        val mainImage = requireView().findViewById<ImageView>(R.id.main_image)
        mainImage.visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.searchEditText).clearFocus()
        hideKeyboard(this)
    }

    /**
     * Configure Search
     */
    private fun configureSearch() {


        requireView().findViewById<EditText>(R.id.searchEditText).addTextChangedListener(SearchTextWatcher(this))
        requireView().findViewById<EditText>(R.id.searchEditText).onFocusChangeListener = SearchFocusChangeListener(this)
    }

    /**
     * congigure views by visibilities for search layout
     * @param text
     */
    internal fun configureSearchViews(text: Editable?) {
        // The close and voice icons are mutually exclusive: close when there is text, voice when
        // the field is empty or null.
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
        // Empty text leaves both the direction and the shared mode unchanged.
        if (text.length > 0) {
            if (isEnglish(text)) {
                isEngToLanguage = true
                configureLanguage(true, null)
                // The shared mode is what onCreateView reads back, so the detected direction
                // survives a recreated view.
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
        val projection = arrayOf("id")
        // Initializes an array to contain selection arguments
        val selectionArgs = arrayOf(text)
        // Defines a string to contain the selection clause
        val mSelectionClause = "`phrase` = ? "
        val resultUri = PhraseContract.CONTENT_URI
        meaningLoader = MeaningLoader(resultUri, projection, mSelectionClause,
                selectionArgs, null, projection, activity!!, ModeCursor.PHRASE_ID, text)
        meaningLoader!!.execute()

    }

    /**
     * get Data From Database
     * @param text
     */
    internal fun getData(text: String) {

        // With no cursor the method returns early, leaving the list, adapter and empty view as
        // they were.
        val c = QueryHelper.getCoursorFromQuery(activity!!, text) ?: return

        phrases = ArrayList()
        c.moveToFirst()

        // Only adjacent rows are compared, after trimming, so a phrase is dropped only when it
        // repeats the one just kept. Starting from "" also drops a leading row that trims to
        // empty. A null phrase skips the comparison and becomes the new last value, so the row
        // after it is never dropped.
        var lastPhrase: String? = ""
        while (!c.isAfterLast) {
            val phrase = Phrase()
            val phraseValue = c.getString(c.getColumnIndex("phrase"))
            if (lastPhrase != null && phraseValue != null) {
                if (lastPhrase.trim { it <= ' ' } == phraseValue.trim { it <= ' ' }) {
                    c.moveToNext()
                    continue
                }
            }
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
        if (size == 0) {
            v.visibility = View.VISIBLE
        } else {
            v.visibility = View.GONE
        }

        // Before initRecyclerView runs there is no adapter; the list is kept in phrases and handed
        // over when the adapter is created.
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
        var word = ""

        val projection = arrayOf("wordbookID", "word")
        val selectionArgs = arrayOf(wordLanguage)
        WordbookHistoryProvider.Instance()
        val c = activity!!.contentResolver.query(WordbookHistoryProvider.CONTENT_URI, projection,
                "wordLanguage=? ",
                selectionArgs, null)!!
        // Takes the last row in the provider's default order, since no sort order is passed;
        // returns "" when no row matches.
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
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * init RecyclerView
     */
    internal fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter = HomeListAdapter(phrases, activity!!)
        mAdapter!!.setListAdapterListener(HomeListAdapterListener(this))
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Spacing of 1 dp between items, converted to pixels for this screen's density.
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
        // True when the text has a digit, any character outside ASCII letters, digits and
        // underscore, or consists only of ASCII letters and spaces; empty text is always false.
        val regex = Regex("\\W|\\d|^[a-zA-Z ]*$")
        return !text.isEmpty() && regex.containsMatchIn(text)
    }

    /**
     * Load Browse Words
     */
    private fun loadBrowsWords() {
        // cancel(false) does not interrupt a running background step, but a cancelled AsyncTask
        // skips onPostExecute. Either way a fresh task replaces the reference, because an
        // AsyncTask can be executed only once.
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
        val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        if (meaningLoader != null) {
            meaningLoader!!.cancel(false)
        }
        // Throws on null text. Cancelling the previous loader first stops its result from being
        // delivered after the newer query's.
        executeMeaningLoader(text!!)
    }

    /**
     * Perform Clicks
     */
    private fun performClicks() {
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

        requireView().findViewById<EditText>(R.id.searchEditText).requestFocus()
        val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        // Speech is recognised in English when translating from English, otherwise in the app's
        // selected language.
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, if (isEngToLanguage)
            "en"
        else
            Settings.sharedInstance().APP_LANGUAGE)
        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something!")
        // 6660 must match the request code checked in onActivityResult.
        startActivityForResult(speechIntent, 6660)
    }

    /**
     * Select Item to search
     * @param item
     */
    private fun selectItem(item: String?) {
        if (item != null && item.isNotEmpty()) {
            getData(item)
        }

    }

    /**
     * Clear Search Layout
     */
    fun clearSearchLayout() {
        val text = requireView().findViewById<EditText>(R.id.searchEditText).text
        if (text.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.searchEditText).text.clear()
        }

    }

    /**
     * Configure Language
     */
    fun configureLanguage(isEngToLanguage: Boolean, translateFromEnglish: Boolean?) {

        if (isEngToLanguage) {
            requireView().findViewById<ImageView>(R.id.firstLanguage).setImageDrawable(Settings.sharedInstance.SWICH_BA)
            requireView().findViewById<ImageView>(R.id.secondLanguage).setImageDrawable(Settings.sharedInstance.SWICH_AB)
            requireView().findViewById<TextView>(R.id.languageTitle).text = "English" + " To " + Settings.sharedInstance().LANGUAGE_NAME

            // translateFromEnglish is used only in this branch: false shows the reverse direction,
            // null or true keeps English first.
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
        val view = fragment.view
        // Does nothing while the fragment has no view or activity.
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
        // An empty string has no non-letter characters, so it returns true.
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
        // Throws if called before initRecyclerView has created the adapter.
        mAdapter!!.notifyChangeHomeList()
    }

    /**
     *  Notify Data Changed for List Adapter
     */
    fun  notifyDataChanged() {
        mAdapter!!.notifyDataSetChanged()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (Constant.SETTINGS_REQUEST_CODE != null && requestCode == Constant.SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            fragmentsCommunicationListener.onFragmentsCommunication()
        }
        // Both request codes are checked independently, so each result is handled by its own
        // branch.
        if (requestCode == 6660 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val speechToText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                if (speechToText != null) {
                    // Only the first recognition result is used; RecognizerIntent orders results
                    // by confidence.
                    requireView().findViewById<EditText>(R.id.searchEditText).setText(speechToText[0])
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement Callbacks, otherwise attaching fails.
        if (context !is Callbacks) {
            throw IllegalStateException("Activity must implement fragment's callbacks.")
        }
        mCallbacks = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_home, container, false)
        Utils.initKeyboard(v)
        // Sets the direction before onViewCreated calls configureLanguage with it.
        isEngToLanguage = Settings.sharedInstance().mModeLanguage === ModeLanguage.MODE_MAIN_TO_ANOTHER
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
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

    fun search(query: String?) {
        selectItem(query)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)


        // Can be called before the view exists, so both branches check view first.
        if (isVisibleToUser && view?.findViewById<EditText>(R.id.searchEditText) != null) {
            requireView().findViewById<EditText>(R.id.searchEditText).isFocusableInTouchMode = true
            requireView().findViewById<EditText>(R.id.searchEditText).isFocusable = true
        }else if (!isVisibleToUser && view?.findViewById<EditText>(R.id.searchEditText) != null){
            // When the page is hidden, the field stops taking focus, search is closed and cleared,
            // and both the close and voice icons end up hidden.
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

    companion object {
        // name of Home Page
        const val NAME = "wordbook_home"

        @JvmStatic
        fun newInstance(): HomeFragment = HomeFragment()

    }

}
