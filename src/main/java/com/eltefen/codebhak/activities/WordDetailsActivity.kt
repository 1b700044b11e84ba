/*
 * Shows the details of one word by hosting a WordbookDetailFragment and hands the user's next
 * action back to the launching activity. onCreate reads the word, its wordbook id and a progress
 * flag from the intent, passes them to the fragment and wires the toolbar buttons. Searches and
 * translations started inside the fragment come back through the interface callbacks, which set a
 * result and finish. Going back either finishes at once or, when the product is not purchased,
 * first shows an interstitial ad and finishes from onAdClose.
 */
package com.eltefen.codebhak.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.DataLoader.ShowInterestical
import com.eltefen.codebhak.R
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.data.Mode.ModeLanguage
import com.eltefen.codebhak.enums.SettingsEnum
import com.eltefen.codebhak.helpers.WikipediaUrlFoundManager
import com.eltefen.codebhak.interfaces.CloseAdListener
import com.eltefen.codebhak.utils.Utils
import com.eltefen.codebhak.wordbook.WordbookDetailFragment
import kotlinx.android.synthetic.main.activity_word_details.*

class WordDetailsActivity : AppCompatActivity(), WordbookDetailFragment.WordBookDetailInterface, WordbookDetailFragment.OnDetailFragmentSearchLisener, CloseAdListener {
    private lateinit var wordbookDetailFragment: WordbookDetailFragment
    private var isEngToLanguage = true
    private var showInterestical: ShowInterestical? = null
    // Set from ARG_WORDBOOK_ID in onCreate; it becomes -1 when the extra is missing.
    private var mWordbookId: Int = 0
    private var mWord: String? = null
    private var mProgress = false


    override fun onActionBarHide() {
        TODO("not implemented")
    }

    override fun onActionBarShow() {
        TODO("not implemented")
    }


    /**
     * handle the onSearchEngishWord
     */
    override fun onSearchEnglishWord(selectionWord: String?) {
        // The empty intent only carries data back to the caller: the selected text plus the
        // language mode name, here main to another.
        val intent = Intent()
        intent.putExtra(MainActivity.WDA_TEXT, selectionWord)
        intent.putExtra(MainActivity.WDA_LANGUAGE, ModeLanguage.MODE_MAIN_TO_ANOTHER.getmName())
        setResult(MainActivity.REQUEST_CODE_WDA, intent) //result code for comunicate result between DetailActivity and MainActivity
        finish()
    }

    override fun onSearchAnotherWord(selectionWord: String?) {
        val intent = Intent()
        intent.putExtra(MainActivity.WDA_TEXT, selectionWord)
        intent.putExtra(MainActivity.WDA_LANGUAGE, ModeLanguage.MODE_ANOTHER_TO_MAIN.getmName())
        // Unlike onSearchEnglishWord, this path reports REQUEST_SUCCESS rather than
        // REQUEST_CODE_WDA, so the caller can tell the two search directions apart by result code
        // as well as by the mode name.
        setResult(MainActivity.REQUEST_SUCCESS, intent) //result code for comunicate result between DetailActivity and MainActivity
        finish()
    }

    override fun onShareContext(searchedWord: String?) {
    }


    private fun initClickOnViews() {
        details.setOnClickListener { onBackPressed() }

        settings.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            intent.putExtra("switchToHomeKey", "FromDetailsActivity")
            // The reply is handled in onActivityResult, which refreshes button visibility and the
            // fragment when the settings screen returns RESULT_OK.
            startActivityForResult(intent, Constant.Settings_CONFIGURATION_REQUSET)
            overridePendingTransition(R.anim.enter, R.anim.exit)
        }

        wikipedia.setOnClickListener {
            val dialog = Dialog(this)
            // The loading dialog stays up until one of the two callbacks dismisses it.
            Utils.showLoadingDialog(dialog, this)
            WikipediaUrlFoundManager.sharedInstance().findPageUrl(mWord, object : WikipediaUrlFoundManager.OnFinish {
                override fun onFinish(translate: String) {
                    // The lookup callbacks switch to the UI thread before touching the dialog,
                    // starting an activity or showing a toast.
                    runOnUiThread {
                        val intent = Intent(this@WordDetailsActivity, BrowserActivity::class.java)
                        intent.putExtra("url", translate)
                        intent.putExtra("title", getString(R.string.wikipedia))
                        dialog.dismiss()
                        // Started with REQUEST_HOME_CODE so that a RESULT_HOME reply from the
                        // browser also closes this screen.
                        startActivityForResult(intent, Constant.REQUEST_HOME_CODE)
                    }
                }

                override fun onError() {
                    runOnUiThread {
                        dialog.dismiss()
                        Toast.makeText(this@WordDetailsActivity, getString(R.string.no_page_wikipedia), Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
        google.setOnClickListener {
            // the browser intent replaces the activity's own intent
            intent = Intent(this, BrowserActivity::class.java)
            intent.putExtra("url", "https://www.google.com/search?q=$mWord")
            intent.putExtra("title", getString(R.string.google))
            startActivityForResult(intent, Constant.REQUEST_HOME_CODE)
        }

    }


    private fun setButtonsVisibility() {
        val sharedPreferences: SharedPreferences = getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE)
        // Each switch falls back to its enum's isEnabled default when nothing has been saved under
        // the key yet.
        val showWikipedia = sharedPreferences.getBoolean(SettingsEnum.WIKIPEDIA.getKey(this), SettingsEnum.WIKIPEDIA.isEnabled)
        val showGoogleSearch = sharedPreferences.getBoolean(SettingsEnum.GOOGLE.getKey(this), SettingsEnum.GOOGLE.isEnabled)
        google.visibility = if (showGoogleSearch) View.VISIBLE else View.GONE
        wikipedia.visibility = if (!showWikipedia) View.GONE else View.VISIBLE

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The three checks are independent, so one reply can match more than one of them.
        if (requestCode == Constant.Settings_CONFIGURATION_REQUSET && resultCode == Activity.RESULT_OK) {
            setButtonsVisibility()
            wordbookDetailFragment.upDateView()
        }
        // Passes RESULT_HOME on to this activity's own caller, so a home request from the browser
        // closes both screens.
        if (requestCode == Constant.REQUEST_HOME_CODE && resultCode == BrowserActivity.RESULT_HOME) {
            setResult(BrowserActivity.RESULT_HOME)
            finish()
        }
        // Runs for any request code, settings included, and removes the fragment's ad banner once
        // the product is purchased.
        if (resultCode == Activity.RESULT_OK) {
            if (Constant.PRODUCT_PURCHASED)
                wordbookDetailFragment.view!!.findViewById<View>(R.id.admobView).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView so the layout is inflated
        // with it.
        setTheme(Settings.sharedInstance().WORD_DETAILS_ACTIVITY)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word_details)
        if (!Constant.PRODUCT_PURCHASED)
            // The interstitial helper is only created when the product is not purchased, which is
            // the same condition onBackPressed checks before showing it.
            showInterestical = ShowInterestical(this, this)

        root_layout.setBackgroundColor(Settings.sharedInstance().MAIN_COLOR)
        isEngToLanguage = (Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_MAIN_TO_ANOTHER)
        // getting and insert values to properties
        mWordbookId = intent.getIntExtra(ARG_WORDBOOK_ID, -1)
        mWord = intent.getStringExtra(ARG_WORD)
        mProgress = intent.getBooleanExtra(ARG_PROGRESS, false)

        val arguments = Bundle()
        // The "entry" extra is copied into the fragment's arguments together with the progress
        // flag.
        arguments.putString("entry", intent.getStringExtra("entry"))
        arguments.putBoolean("progressBar", mProgress)
        wordbookDetailFragment = WordbookDetailFragment()
        wordbookDetailFragment.setWordBookDetailInterface(this)
        // The new fragment is also stored in WordbookDetailFragment's shared field, and the next
        // two lines configure it through that field.
        WordbookDetailFragment.mWordbookDetailFragment = wordbookDetailFragment

        wordbookDetailFragment.setaWord(mWord)
        WordbookDetailFragment.mWordbookDetailFragment.setaWordId(mWordbookId)
        WordbookDetailFragment.mWordbookDetailFragment.arguments = arguments

        supportFragmentManager.beginTransaction()
                .replace(R.id.item_detail_container, WordbookDetailFragment.mWordbookDetailFragment)
                .commitAllowingStateLoss()
        setButtonsVisibility()
        initClickOnViews()
    }

    // Sends the text back with REQUEST_CODE_TRANSLATE as the result code, along with both language
    // flags. The mode name is always another to main, whatever the flags say.
    override fun startTranslate(translation: String?, isEnglish: Boolean, translateFromEnglish: Boolean?) {
        val intent = Intent()
        intent.putExtra(MainActivity.WDA_TEXT, translation)
        intent.putExtra(MainActivity.WDA_LANGUAGE, ModeLanguage.MODE_ANOTHER_TO_MAIN.getmName())
        intent.putExtra("isEnglish", isEnglish)
        intent.putExtra("translateFromEnglish", translateFromEnglish)
        setResult(MainActivity.REQUEST_CODE_TRANSLATE, intent)
        finish()

    }

    companion object {
        /**
         * Keys for the intent extras that onCreate reads.
         */
        const val ARG_WORDBOOK_ID = "wordbook_id"
        const val ARG_WORD = "word"
        const val ARG_PROGRESS = "progress_bar"
    }

    override fun onAdClose() {
        // Called when the interstitial closes: it turns the details button back on and finishes,
        // which delivers the RESULT_OK set in onBackPressed.
        details.isEnabled = true
        finish()
    }

    override fun onBackPressed() {
        // The result is set before the ad is shown, so the caller receives RESULT_OK whichever
        // path finishes the activity.
        setResult(Activity.RESULT_OK)
        if (!Constant.PRODUCT_PURCHASED)
            showInterestical!!.show()
        else
            finish()
        // Disabling the details button stops repeated back taps while the ad is on screen.
        details.isEnabled = false
    }

}
