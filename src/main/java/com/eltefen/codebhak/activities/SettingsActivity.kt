/*
 * Settings screen that shows its options in a vertical list and runs an action for each tap. Taps
 * can clear history or favorites through the content resolver after a confirm dialog, pick a text
 * size saved in default shared preferences, open the store page or a share dialog, or start a
 * purchase through BillingClientLifecycle. A cleared list is reported to the caller by putting a
 * "data" extra on this screen's own intent, which onBackPressed returns as the result. While the
 * product is not purchased, an interstitial and a banner are set up, and leaving waits for
 * onAdClose to finish the screen. Purchase callbacks hide the banner, save the purchased flag and
 * notify fragments through the companion listener, which must be assigned first.
 */
package com.eltefen.codebhak.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.radio.sharing.BillingClientLifecycle
import com.eltefen.codebhak.AdFragment
import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.DataLoader.ShowInterestical
import com.eltefen.codebhak.R
import com.eltefen.codebhak.adapters.SettingsAdapter
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.data.appdata.AppDataContract.WordbookHistory
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider
import com.eltefen.codebhak.enums.SettingsEnum
import com.eltefen.codebhak.interfaces.CloseAdListener
import com.eltefen.codebhak.interfaces.FragmentsCommunicationListener
import com.eltefen.codebhak.utils.Utils
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

class SettingsActivity : AppCompatActivity(), CloseAdListener, BillingClientLifecycle.BillingInterfaceSettings {

    /**
     * Index of the checked child in the font-size dialog; it is loaded from preferences when the
     * dialog opens and replaced on OK.
     */
    private var selectedRadioButton: Int = 0
    private var settingsAdapter: SettingsAdapter? = null
    /**
     * Created only when the product is not purchased; onBackPressed depends on it in that same
     * case.
     */
    private var showInterestical: ShowInterestical? = null

    /**
     * The result is the checked button's position among the group's children, which is the same
     * index used for the entries array and the stored int.
     */
    private fun getRadioButtonPosition(radioGroup: RadioGroup): Int {
        val radioButton = radioGroup.findViewById<View>(radioGroup.checkedRadioButtonId)
        return radioGroup.indexOfChild(radioButton)
    }

    private fun goToMarket() {
        // The market scheme is handled by an installed store app; the catch block falls back to
        // the web page for the same package.
        val uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY keeps the store out of the back stack, and MULTIPLE_TASK with NEW_DOCUMENT
        // opens it as a separate task; NEW_DOCUMENT needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
        }

    }

    private fun initializeRecyclerView() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        // The listener maps each SettingsEnum to one action; null and any value not listed do
        // nothing.
        settingsAdapter = SettingsAdapter(this)
        settingsAdapter!!.setOnClickListener(object : SettingsAdapter.OnClickListener {
            override fun onClick(se: SettingsEnum?) {
                when (se) {
                    SettingsEnum.CLEAR_HISTORY -> showClearAlert(SettingsEnum.CLEAR_HISTORY)
                    SettingsEnum.CLEAR_FAVORITES -> showClearAlert(SettingsEnum.CLEAR_FAVORITES)
                    SettingsEnum.FONT_SIZE -> showFontSizeAlert()
                    SettingsEnum.SUPPORT -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sample-page")))
                    SettingsEnum.RATE -> goToMarket()
                    SettingsEnum.REMOVE_ADS -> {
                        // The billing singleton takes this activity as its host before create() is
                        // called; this screen implements the BillingInterfaceSettings callbacks
                        // and registers itself in onCreate.
                        Constant.REMOVE_ADS_FROM_NAVIGATION = false
                        BillingClientLifecycle.getInstance(application).activity = this@SettingsActivity
                        BillingClientLifecycle.getInstance(application).create()
                    }
                    SettingsEnum.FACEBOOK_SHARE -> {
                        // ShareDialog in AUTOMATIC mode chooses how to share the store link on its
                        // own.
                        val url = "https://play.google.com/store/apps/details?id=" + applicationContext.packageName
                        val content = ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(url))
                                .build()
                        val shareDialog = ShareDialog(this@SettingsActivity)
                        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC)
                    }
                    else -> {}
                }
            }
        })
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = settingsAdapter
    }

    private fun performBackClick() {
        // Back goes through onBackPressed so that the interstitial flow runs.
        findViewById<View>(R.id.back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.home).setOnClickListener {
            // When opened with the "FromDetailsActivity" extra, home starts MainActivity with
            // CLEAR_TOP, which removes the activities above an existing MainActivity; otherwise it
            // acts like back. In both cases the companion listener is called, so an unassigned
            // lateinit listener throws here.
            val extras = intent.getStringExtra("switchToHomeKey")
            if (extras != null && extras == "FromDetailsActivity") {
                val intent = Intent(applicationContext, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            } else {
                onBackPressed()
            }
            fragmentsCommunicationListener.switchToHomeFragment()
        }
    }

    /**
     * Labels children in order, so names needs at least childCount entries and every child must be
     * a RadioButton, or an index or cast exception is thrown.
     */
    private fun setRadioGroupItemNames(radioGroup: RadioGroup, names: Array<String>) {
        for (j in 0 until radioGroup.childCount) {
            val rb = radioGroup.getChildAt(j) as RadioButton
            rb.text = names[j]
            System.out.println(names[j])
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(Settings.sharedInstance().SETTINGS_ACTIVITY_THEME)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)
        if (!Constant.PRODUCT_PURCHASED) {
            showInterestical = ShowInterestical(this, this)
        }
        findViewById<View>(R.id.root_layout).setBackgroundColor(Settings.sharedInstance().MAIN_COLOR)
        initializeRecyclerView()
        if (!Constant.PRODUCT_PURCHASED) {
            val isShowBanners = Constant.isShowBanners
            if (isShowBanners) {
                // The banner fragment goes into the admobView container only when the product is
                // unpaid and banners are enabled.
                supportFragmentManager.beginTransaction().replace(R.id.admobView, AdFragment()).commit()
            }
        }

        performBackClick()
        BillingClientLifecycle.getInstance(application).setBillingInterfaceSettings(this)
    }

    private fun showClearAlert(settingsEnum: SettingsEnum) {
        // Only the two clear options give a layout; any other value leaves it null, and the !!
        // below throws.
        val layout: View?
        when (settingsEnum) {
            SettingsEnum.CLEAR_HISTORY -> layout = layoutInflater.inflate(R.layout.alert_clear_history, null)
            SettingsEnum.CLEAR_FAVORITES -> layout = layoutInflater.inflate(R.layout.alert_clear_favorites, null)
            else -> layout = null
        }

        val title = layout!!.findViewById<TextView>(R.id.title)
        val ok = layout.findViewById<TextView>(R.id.ok)
        val cancel = layout.findViewById<TextView>(R.id.cancel)
        title.setTextColor(Settings.sharedInstance().MAIN_COLOR)
        ok.setTextColor(Settings.sharedInstance().MAIN_COLOR)
        val builder = AlertDialog.Builder(this)
        builder.setView(layout)
        // show() builds and displays the dialog; the window styling is applied afterwards.
        val dialog: AlertDialog = builder.show()
        val window = dialog.window
        // Button listeners are attached only when the dialog has a window; without one, OK and
        // Cancel do nothing.
        if (window != null) {
            dialog.setCancelable(true)
            window.attributes.windowAnimations = R.style.DialogAnimation
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            ok.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    when (settingsEnum) {
                        SettingsEnum.CLEAR_FAVORITES -> {
                            // A delete with a null selection removes every row the provider
                            // exposes.
                            contentResolver.delete(WordbookFavoritesProvider.CONTENT_URI, null, null)
                            // The extra goes on this screen's own intent so onBackPressed can
                            // return it; clearing favorites and then history leaves "data" as the
                            // history value, because the later put replaces the earlier one.
                            setResult(Activity.RESULT_OK, intent.putExtra("data", STRING_DATA_FAVORITES))
                            Toast.makeText(this@SettingsActivity, getString(R.string.toast_clear_wordbook_favorites), Toast.LENGTH_SHORT).show()
                            dialog.dismiss()
                        }
                        SettingsEnum.CLEAR_HISTORY -> {
                            contentResolver.delete(WordbookHistory.CONTENT_URI, null, null)
                            Toast.makeText(this@SettingsActivity, getString(R.string.toast_clear_history), Toast.LENGTH_SHORT).show()
                            dialog.dismiss()
                            setResult(Activity.RESULT_OK, intent.putExtra("data", STRING_DATA_HISTORY))
                        }
                        else -> {}
                    }
                }
            })
            cancel.setOnClickListener { dialog.dismiss() }
        }
    }

    private fun showFontSizeAlert() {
        // Entry i matches radio child i: position i is stored as an int and entry i as the text
        // size string.
        val values = resources.getStringArray(R.array.pref_textSize_entries)
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        val view = layoutInflater.inflate(R.layout.alert_text_size, null)
        val radioGroup = view.findViewById<RadioGroup>(R.id.radioGroup)
        val title = view.findViewById<TextView>(R.id.fontTitle)
        val ok = view.findViewById<TextView>(R.id.ok)
        val cancel = view.findViewById<TextView>(R.id.cancel)
        title.setTextColor(Settings.sharedInstance().MAIN_COLOR)
        ok.setTextColor(Settings.sharedInstance().MAIN_COLOR)
        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        val dialog: AlertDialog = builder.show()
        val window = dialog.window
        if (window != null) {
            // With nothing saved, the default of 1 checks the second button.
            selectedRadioButton = sharedPrefs.getInt(getString(R.string.radio_button_Key), 1)
            val radioButton = radioGroup.getChildAt(selectedRadioButton) as RadioButton
            radioButton.isChecked = true
            setRadioGroupItemNames(radioGroup, values)
            dialog.setCancelable(true)
            window.attributes.windowAnimations = R.style.DialogAnimation
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            ok.setOnClickListener {
                val editor = PreferenceManager.getDefaultSharedPreferences(this@SettingsActivity).edit()
                val keySharedPref = getString(R.string.pref_textSize_key)
                val radioButtonKey = getString(R.string.radio_button_Key)
                val positionOfRadioButton = getRadioButtonPosition(radioGroup)
                selectedRadioButton = positionOfRadioButton
                // Both apply calls use one editor, so the second call also writes the string;
                // choosing the third button stores index 2 and values[2].
                editor.putString(keySharedPref, values[selectedRadioButton]).apply()
                editor.putInt(radioButtonKey, selectedRadioButton).apply()
                // Redraws the list so its rows pick up the new text size.
                settingsAdapter!!.notifyDataSetChanged()
                dialog.dismiss()
            }
            cancel.setOnClickListener { dialog.dismiss() }
        }

    }

    override fun onBackPressed() {
        // The transition is set before finishing so the exit uses these animations.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
        // The screen's intent carries the "data" extra of a cleared list, if any.
        setResult(Activity.RESULT_OK, intent)
        // When unpaid, the ad is shown and finishing waits for onAdClose; back is disabled
        // meanwhile so repeated taps do nothing.
        if (!Constant.PRODUCT_PURCHASED) {
            showInterestical!!.show()
        } else {
            finish()
        }
        findViewById<View>(R.id.back).isEnabled = false
        super.onBackPressed()
    }

    /**
     * Called when the interstitial closes; it re-enables back and ends the screen.
     */
    override fun onAdClose() {
        findViewById<View>(R.id.back).isEnabled = true
        finish()
    }

    /**
     * Handles an existing purchase the same way as a new one, and also shows the purchased alert.
     */
    override fun alreadyOwnedInSettings() {
        findViewById<FrameLayout>(R.id.admobView).visibility = View.GONE
        Constant.PRODUCT_PURCHASED = true
        // The "PURCHASED" preference keeps the flag across launches, while Constant holds it for
        // the running process.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("PURCHASED", true).apply()
        Utils.showPurchasedAlert(layoutInflater, this)
        fragmentsCommunicationListener.updateFragmentsListener()
    }

    override fun onPurchasedInSettings() {
        findViewById<FrameLayout>(R.id.admobView).visibility = View.GONE
        Constant.PRODUCT_PURCHASED = true
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("PURCHASED", true).apply()
        fragmentsCommunicationListener.updateFragmentsListener()
    }

    companion object {

        const val PREFERENCES_KEY = "PREFERENCES_KEY"
        /**
         * Values placed under the "data" result extra to name which list was cleared.
         */
        const val STRING_DATA_HISTORY = "stringDataHistory"
        const val STRING_DATA_FAVORITES = "stringDataFavorites"
        /**
         * Assigned from outside this class; reading it before assignment throws
         * UninitializedPropertyAccessException.
         */
        lateinit var fragmentsCommunicationListener: FragmentsCommunicationListener
    }

}
