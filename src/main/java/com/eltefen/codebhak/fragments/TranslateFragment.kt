/*
 * Translates text between English and the language code held in Settings, and reads either side
 * aloud with TextToSpeech. Text arrives by typing, by the speech recognizer or by a camera result,
 * and is stored in translateA. startTranslate cuts it to MAX_WORD_COUNT characters, orders the
 * language pair by isEngToLanguage and hands it to TranslateManager, whose callback stores
 * translateB and fills translatedText. The isEngToLanguage flag is shared by configureView, voice
 * search, speech locale choice and startTranslate. The engine is created in onCreateView and
 * released in onDestroy, and the host must assign fragmentsCommunicationListener before the input
 * field takes focus or a settings result returns.
 */
package com.eltefen.codebhak.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.text.Html
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.R
import com.eltefen.codebhak.activities.SettingsActivity
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.data.Mode.ModeLanguage
import com.eltefen.codebhak.helpers.TranslateManager
import com.eltefen.codebhak.helpers.TranslateManager.TranslateInterface
import com.eltefen.codebhak.interfaces.FragmentsCommunicationListener
import com.eltefen.codebhak.utils.Utils

import java.util.Locale

/**
 * Registers itself with setListeners as the click listener for seven views and tells them apart in
 * onClick by view id.
 */
class TranslateFragment : Fragment(), View.OnClickListener {

    companion object {
        /**
         * Bundle keys written by newInstance; onCreate reads back the TEXT entry.
         */
        private const val TEXT = "text"
        private const val LANGUAGE = "language"
        /**
         * Counted in characters, not words: translateText and startTranslate both cut the string
         * at this length.
         */
        private const val MAX_WORD_COUNT = 450
        @JvmStatic
        fun newInstance(text: String?, language: String?): TranslateFragment {
            val fragment = TranslateFragment()
            val args = Bundle()
            args.putString(TEXT, text)
            args.putString(LANGUAGE, language)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * True means English is the source and Settings LANGUAGE_CODE the target. onCreateView sets it
     * from the Settings mode, and changeLayout flips it.
     */
    private var isEngToLanguage = true
    /**
     * Source text last handed to startTranslate, kept whole even when longer than MAX_WORD_COUNT.
     */
    internal var translateA: String? = null
    /**
     * Last result delivered to onFinish.
     */
    internal var translateB: String? = null
    /**
     * The text actually sent: translateA, or its first MAX_WORD_COUNT characters when longer.
     */
    private var realTranslation: String? = null

    /**
     * Read on every focus change of textToTranslate and after an OK settings result, so it must be
     * assigned before either happens or access throws.
     */
    lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener

    /**
     * Built with a null init listener, so speak calls don't wait for the engine to report ready.
     */
    private var textToSpeech: TextToSpeech? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            translateA = it.getString(TEXT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_translate, container, false)

        // Re-read from Settings on each new view, so a toggle made on an earlier view is not
        // carried over.
        isEngToLanguage = Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_MAIN_TO_ANOTHER
        // A recreated view replaces the engine of the previous one, which is released first.
        textToSpeech?.shutdown()
        textToSpeech = TextToSpeech(context, null)
        return view
    }

    /**
     * Stops any speech and releases the TextToSpeech engine created in the last onCreateView.
     */
    override fun onDestroy() {
        textToSpeech?.let {
            it.stop()
            it.shutdown()
        }
        super.onDestroy()
    }

    /**
     * configureView runs here as well as on toggle, so its swap of the two text fields also
     * applies to whatever texts the new layout starts with.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mainLayout = view.findViewById<ConstraintLayout>(R.id.root_layout)
        mainLayout.setBackgroundColor(Settings.sharedInstance().MAIN_COLOR)
        view.findViewById<View>(R.id.bottomView).setBackgroundColor(Settings.sharedInstance().SECONDARY_COLOR)
        view.findViewById<ImageView>(R.id.translate).setImageResource(Settings.sharedInstance().TRANSLATE_BUTTON_3X)
        setListeners()
        configureView()
        configureTextToTranslate()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs after any saved state is applied, so the input field always starts empty;
        // translatedText is not cleared here.
        requireView().findViewById<EditText>(R.id.textToTranslate).setText("")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Both branches act only when the current view contains searchEditText; otherwise
        // focusability is left as it is.
        if (isVisibleToUser && view?.findViewById<View>(R.id.searchEditText) != null) {
            requireView().findViewById<EditText>(R.id.textToTranslate).isFocusableInTouchMode = true
            requireView().findViewById<EditText>(R.id.textToTranslate).isFocusable = true
        } else if (!isVisibleToUser && view?.findViewById<View>(R.id.searchEditText) != null) {
            requireView().findViewById<EditText>(R.id.textToTranslate).isFocusableInTouchMode = false
            requireView().findViewById<EditText>(R.id.textToTranslate).isFocusable = false
            hideKeyboard(this)
        }
    }

    /**
     * Handles a camera result: the "result" extra becomes translateA and is shown in the input
     * field before translation starts.
     */
    fun translateText(data: Intent) {
        val resultText = data.getStringExtra("result")
        val mode = data.getSerializableExtra("language") as ModeLanguage

        translateA = resultText

        // Over the limit, the field shows the first MAX_WORD_COUNT characters in black and the
        // rest red-marked, while startTranslate sends only the black part. For a 500-character
        // result, characters 0 to 449 are translated.
        if (translateA != null && translateA!!.length > MAX_WORD_COUNT) {
            val differenceText =
                "<font color=#000000>" + translateA!!.substring(0, MAX_WORD_COUNT) + "</font><font color=#e50000>" + translateA!!
                    .substring(
                        MAX_WORD_COUNT,
                        translateA!!.length
                    ) + "</font>"
            // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24; older
            // releases use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<EditText>(R.id.textToTranslate).setText(
                    Html.fromHtml(
                        differenceText,
                        Html.FROM_HTML_MODE_LEGACY
                    ), TextView.BufferType.EDITABLE
                )
            } else {
                requireView().findViewById<EditText>(R.id.textToTranslate).setText(
                    Html.fromHtml(
                        differenceText
                    ), TextView.BufferType.EDITABLE
                )
            }
            // translateA still holds the whole string; startTranslate makes the cut itself.
            startTranslate()
            return
        }


        // A text at or under the limit is shown only when non-empty; startTranslate then returns
        // at once for an empty one.
        if (translateA!!.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.textToTranslate).setText(translateA)
        }
        startTranslate()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The same request code as voiceSearch uses. The first entry is the recognizer's
        // top match.
        if (requestCode == Utils.VOICE_SEARCH_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            if (results != null) {
                requireView().findViewById<EditText>(R.id.textToTranslate).setText(results[0])
                translateA = results[0]
                startTranslate()
            }
        }

        // The camera and settings codes are nullable constants, so each is checked for null before
        // being compared.
        if (Constant.REQUEST_CAMERA_CODE != null && requestCode == Constant.REQUEST_CAMERA_CODE && resultCode == Activity.RESULT_OK && data != null) {
            translateText(data)
        }

        if (Constant.SETTINGS_REQUEST_CODE != null && requestCode == Constant.SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // An OK return from settings is passed on to the host.
            fragmentsCommunicationListener.onFragmentsCommunication()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) { // Handle item clicks here.
        when (v?.id) {

                R.id.changeLayout -> {

                    // Flipping the flag and then calling configureView swaps the two fields, so
                    // the last translation becomes the new input.
                    isEngToLanguage = !isEngToLanguage
                    configureView()
                }

                R.id.voiceSearch -> {
                    Utils.animateView(requireView().findViewById(R.id.voiceSearch))
                    requireView().findViewById<EditText>(R.id.textToTranslate).requestFocus()
                    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    intent.putExtra(
                        RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    // The recognizer hears English when English is the source and APP_LANGUAGE
                    // otherwise; configureView disables this button in the second mode.
                    intent.putExtra(
                        RecognizerIntent.EXTRA_LANGUAGE,
                        if (isEngToLanguage) "en" else Settings.sharedInstance().APP_LANGUAGE
                    )
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something!")
                    // The top match comes back through onActivityResult and is translated straight
                    // away.
                    startActivityForResult(intent, Utils.VOICE_SEARCH_REQUEST_CODE)
                }

                R.id.speakText -> {
                    Utils.animateView(requireView().findViewById(R.id.speakText))
                    // The button id tells setTextToSpeechLanguage which side is spoken, so the
                    // locale matches that side's language.
                    setTextToSpeechLanguage(Settings.sharedInstance().LANGUAGE_CODE, v!!.id)
                    speakText(requireView().findViewById<EditText>(R.id.textToTranslate).text.toString())
                }

                R.id.speakTranslatedText -> {
                    Utils.animateView(requireView().findViewById(R.id.speakTranslatedText))
                    setTextToSpeechLanguage(Settings.sharedInstance().LANGUAGE_CODE, v!!.id)
                    speakText(requireView().findViewById<TextView>(R.id.translatedText).text.toString())
                }

                R.id.translate -> {
                    Utils.animateView(requireView().findViewById(R.id.translate))
                    hideKeyboard(this)
                    // Reads the whole field, red-marked overflow included; startTranslate trims
                    // it.
                    translateA = requireView().findViewById<EditText>(R.id.textToTranslate).text.toString()
                    startTranslate()
                }
                R.id.settings -> {
                    val intent = Intent(context, SettingsActivity::class.java)
                    startActivityForResult(intent, Constant.SETTINGS_REQUEST_CODE!!)
                    // Called right after starting the activity so the enter and exit animations
                    // apply to that transition.
                    requireActivity().overridePendingTransition(R.anim.enter, R.anim.exit)
                }
                R.id.copy -> {
                    copyText()
                    Utils.animateView(requireView().findViewById(R.id.copy))
                }

        }
    }

    /**
     * Makes the keyboard's Done action follow the same path as the translate button and ties
     * drawer locking to the field's focus.
     */
    private fun configureTextToTranslate() {
        requireView().findViewById<EditText>(R.id.textToTranslate).imeOptions =
            EditorInfo.IME_ACTION_DONE
        requireView().findViewById<EditText>(R.id.textToTranslate).setRawInputType(
            InputType.TYPE_CLASS_TEXT
        )
        requireView().findViewById<EditText>(R.id.textToTranslate).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                translateA = requireView().findViewById<EditText>(R.id.textToTranslate).text.toString()
                startTranslate()
                hideKeyboard(this)
                // Returning true consumes Done; any other action falls through to the default
                // handling.
                true
            } else {
                false
            }
        }

        requireView().findViewById<EditText>(R.id.textToTranslate).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                fragmentsCommunicationListener.lockOrUnLockDrawer(hasFocus)
            }
    }

    /**
     * Swaps the contents of the two fields and sets the flag images and voice button for the
     * current direction. For example, input "hello" and output "hola" become input "hola" and
     * output "hello".
     */
    private fun configureView() {
        val text = requireView().findViewById<EditText>(R.id.textToTranslate).text.toString()

        requireView().findViewById<EditText>(R.id.textToTranslate).setText(requireView().findViewById<TextView>(R.id.translatedText).text.toString())
        requireView().findViewById<TextView>(R.id.translatedText).text = text
        if (isEngToLanguage) {
            // The same two Settings drawables trade places between firstLanguage and
            // secondLanguage depending on the direction.
            requireView().findViewById<ImageView>(R.id.firstLanguage).setImageDrawable(Settings.sharedInstance().SWICH_BA)
            requireView().findViewById<ImageView>(R.id.secondLanguage).setImageDrawable(
                Settings.sharedInstance().SWICH_AB
            )
            requireView().findViewById<ImageView>(R.id.voiceSearch).setImageResource(R.drawable.voice_yellow_3x)
            requireView().findViewById<ImageView>(R.id.voiceSearch).isEnabled = true
        } else {
            requireView().findViewById<ImageView>(R.id.secondLanguage).setImageDrawable(
                Settings.sharedInstance().SWICH_BA
            )
            requireView().findViewById<ImageView>(R.id.firstLanguage).setImageDrawable(
                Settings.sharedInstance().SWICH_AB
            )
            requireView().findViewById<ImageView>(R.id.voiceSearch).setImageResource(R.drawable.voice_grey_3x)
            requireView().findViewById<ImageView>(R.id.voiceSearch).isEnabled = false
        }
    }

    /**
     * Copies the translated text only when it is non-empty, and shows a toast either way saying
     * whether anything was copied.
     */
    private fun copyText() {

        val text = requireView().findViewById<TextView>(R.id.translatedText).text.toString()

        if (text.isNotEmpty()) {
            val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("key", text)
            clipboard!!.setPrimaryClip(clip)
        }


        val message: String = if (text.isNotEmpty()) {
            getString(R.string.copied)
        } else {
            getString(R.string.notCopied)
        }
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Uses the view's window token, so the keyboard closes for the window this fragment's view
     * sits in.
     */
    private fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Does nothing when the fragment has no view or is detached from its activity.
     */
    fun hideKeyboard(fragment: Fragment) {
        if (fragment.view != null && fragment.activity != null) {
            hideKeyboard(fragment.activity!!, fragment.view!!)
        }
    }

    private fun setListeners() {

        requireView().findViewById<LinearLayout>(R.id.changeLayout).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.speakText).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.translate).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.settings).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.voiceSearch).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.speakTranslatedText).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.copy).setOnClickListener(this)
    }

    /**
     * The English side is spoken with the device default locale and the other side with
     * Locale(another). For example, with another = "fr" and English as source, speakText uses the
     * default locale and speakTranslatedText uses Locale("fr"); the reverse direction swaps them.
     */
    private fun setTextToSpeechLanguage(another: String, id: Int) {
        var locale = Locale.getDefault()

        when (id) {
            R.id.speakText -> if (isEngToLanguage) {
                textToSpeech!!.language = locale
            } else {
                locale = Locale(another)
                textToSpeech!!.language = locale
            }
            R.id.speakTranslatedText -> if (isEngToLanguage) {
                locale = Locale(another)
                textToSpeech!!.language = locale
            } else {
                locale = Locale.getDefault()
                textToSpeech!!.language = locale
            }
        }
    }

    /**
     * QUEUE_FLUSH drops any utterance still playing. The four-argument speak exists from API 21;
     * older releases use the three-argument form.
     */
    private fun speakText(toSpeak: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textToSpeech!!.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null, null)
        } else {
            textToSpeech!!.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null)
        }
    }

    /**
     * Returns without a request when there is no text or no connection, the latter with a long
     * toast. Otherwise it sends at most MAX_WORD_COUNT characters, so a 500-character input sends
     * characters 0 to 449, and shows a loading dialog until a callback dismisses it.
     */
    @SuppressLint("InflateParams")
    internal fun startTranslate() {
        if (translateA == null || translateA!!.isEmpty()) {
            return
        }

        if(!Utils.isInternetAvailable(requireContext())){
            Toast.makeText(getContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show()
            return
        }

        realTranslation = translateA
        if (translateA!!.length > MAX_WORD_COUNT) realTranslation = translateA!!.substring(0, MAX_WORD_COUNT)

        val langArray = ArrayList<String>()
        // The list order carries the direction: the source language comes first and the target
        // second.
        if (isEngToLanguage) {
            langArray.add("en")
            langArray.add(Settings.sharedInstance().LANGUAGE_CODE)
        } else {
            langArray.add(Settings.sharedInstance().LANGUAGE_CODE)
            langArray.add("en")
        }
        // A new dialog is made on each call, so every request has its own one to dismiss.
        val dialog = Dialog(requireContext())
        Utils.showLoadingDialog(dialog, requireActivity())

        TranslateManager.sharedInstance().translateText(realTranslation, langArray, object : TranslateInterface {

                // The result is stored and shown through runOnUiThread; if the activity or the
                // view is gone, only translateB is updated.
                override fun onFinish(translate: String) {
                    translateB = translate
                    activity?.runOnUiThread {
                        view?.findViewById<TextView>(R.id.translatedText)?.text = translate
                        if (dialog.isShowing) dialog.dismiss()
                    }
                }

                // The error text is not shown, and translateB and translatedText keep their
                // previous values.
                override fun onError(translate: String) {
                    if (dialog.isShowing) dialog.dismiss()
                }
            })
    }

}
