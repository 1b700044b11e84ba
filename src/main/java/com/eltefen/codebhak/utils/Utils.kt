/*
 * Gathers stateless helpers in a companion object so callers use them without an instance. The
 * helpers cover a layout listener that shows or hides a spacer when the soft keyboard appears, a
 * connectivity check, pixel and aspect-ratio conversions, and phrase and ad-slot counting for list
 * positions. They also capture a view as a bitmap and set up dialogs and animations. The only
 * shared state they read or write is the Settings singleton, which supplies colors and the loading
 * animation and holds the language direction that switchLanguage flips. The dialog and animation
 * helpers must run on the main thread, and the keyboard and bitmap helpers expect views that have
 * already been laid out.
 */
package com.eltefen.codebhak.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.AspectRatio
import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.R
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.data.Mode.ModeLanguage
import com.eltefen.codebhak.models.Phrase
import kotlin.math.max
import kotlin.math.min

class Utils {
    companion object {

        /**
         * Each call registers another listener on the view tree and none is ever removed, so
         * calling it twice for one view gives two listeners toggling the same spacer. The view
         * must contain emptySpaceLinearLayout.
         */
        fun initKeyboard(contentView: View) {
            val emptySpaceLinearLayout =
                contentView.findViewById<LinearLayout>(R.id.emptySpaceLinearLayout)

            contentView.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val r = Rect()
                    contentView.getWindowVisibleDisplayFrame(r)
                    val screenHeight = contentView.rootView.height
                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    val keypadHeight: Int = screenHeight - (r.bottom - r.top)

                    // With a 2000 px root and a visible frame 1200 px tall, keypadHeight is 800,
                    // above the 300 px threshold, so the spacer is sized to 640 px (32% of the
                    // root). The visibility checks make repeated layout passes leave the spacer
                    // unchanged until the state flips.
                    if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is enough to consider the keyboard is opened
                        if (emptySpaceLinearLayout.visibility == View.VISIBLE) {
                            return
                        }

                        // keyboard probably just became visible
                        emptySpaceLinearLayout.layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (screenHeight * 0.32).toInt()
                        )
                        emptySpaceLinearLayout.visibility = View.VISIBLE

                    } else {
                        // keyboard is hidden
                        if (emptySpaceLinearLayout.visibility != View.VISIBLE) {
                            return
                        }
                        emptySpaceLinearLayout.visibility = View.GONE
                    }
                }

            })
        }

        // Check is internet available
        fun isInternetAvailable(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // From API 23 the capabilities of the active network are checked; older releases fall
            // back to the NetworkInfo type. Either path returns false when there is no active
            // network. Only Wi-Fi, cellular or Ethernet count, so any other transport gives false.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val activeNetwork =
                    connectivityManager.activeNetwork ?: return false
                val networkCapabilities =
                    connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
                when {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    else -> false
                }
            } else {
                val activeNetworkInfo =
                    connectivityManager.activeNetworkInfo ?: return false
                when (activeNetworkInfo.type) {
                    ConnectivityManager.TYPE_WIFI -> true
                    ConnectivityManager.TYPE_MOBILE -> true
                    ConnectivityManager.TYPE_ETHERNET -> true
                    else -> false
                }
            }
        }

        fun convertDpToPixel(dp: Float, context: Context): Float {
            val resources = context.resources
            val metrics = resources.displayMetrics
            // densityDpi / 160 is the scale against the baseline density, so 10 dp on a 480 dpi
            // screen gives 10 * 480 / 160 = 30 px. Because dp is a Float, the whole product is
            // computed in floating point.
            return dp * metrics.densityDpi / 160
        }

        fun aspectRatio(width: Int, height: Int): AspectRatio {
            // Dividing the longer side by the shorter makes orientation irrelevant. For example,
            // 1920x1080 gives 1.78, nearer 16:9, while 640x480 gives 1.33, nearer 4:3. An exact
            // tie between the two distances selects 4:3.
            val previewRatio: Double = max(width, height).toDouble() / min(width, height)
            if (kotlin.math.abs(previewRatio - 4.0 / 3.0) <= kotlin.math.abs(previewRatio - 16.0 / 9.0)) {
                return AspectRatio.RATIO_4_3
            }
            return AspectRatio.RATIO_16_9
        }

        /**
         * Counts phrases whose isVisible is false; an empty list gives 0.
         */
        fun hiddenCount(phrases: List<Phrase>): Int {
            var count = 0
            for (phrase in phrases) {
                if (!phrase.isVisible) {
                    count++
                }
            }
            return count
        }

        fun getBitmapFromView(view: View): Bitmap? {
            // The view must already be measured with nonzero width and height, since createBitmap
            // rejects a zero dimension. The background, or white when there is none, is painted
            // first, and then the view draws itself on top at its own pixel size.
            val returnedBitmap = Bitmap.createBitmap(
                view.width, view.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(returnedBitmap)
            val bgDrawable = view.background
            if (bgDrawable != null) bgDrawable.draw(canvas) else canvas.drawColor(Color.WHITE)
            view.draw(canvas)
            return returnedBitmap
        }

        fun bitmapToDrawable(bitmap: Bitmap, context: Context): Drawable {
            return BitmapDrawable(
                context.resources,
                bitmap
            )
        }

        fun isSupportLanguage(lang: String): Boolean {
            // Matches only exact lowercase codes from this fixed set, so a code in another case or
            // with an unlisted suffix returns false.
            return (lang == "afr" || lang == "ara" || lang == "asm" || lang == "aze" || lang == "aze_cyrl" || lang == "bod" || lang == "bos" ||
                    lang == "cat" || lang == "ceb" || lang == "ces" || lang == "chi_sim" || lang == "chi_tra" || lang == "chr" || lang == "cym" ||
                    lang == "dan" || lang == "dan_frak" || lang == "deu" || lang == "deu_frak" || lang == "dzo" || lang == "eng" || lang == "enm" ||
                    lang == "epo" || lang == "equ" || lang == "est" || lang == "eus" || lang == "fin" || lang == "fra" || lang == "frk" || lang == "frm" ||
                    lang == "gle" || lang == "glg" || lang == "grc" || lang == "hat" || lang == "hrv" || lang == "hun" || lang == "iku" || lang == "ind" ||
                    lang == "isl" || lang == "ita" || lang == "ita_old" || lang == "jav" || lang == "kat_old" || lang == "kaz" || lang == "khm" ||
                    lang == "kir" || lang == "lat" || lang == "lav" || lang == "lit" || lang == "mal" || lang == "mlt" || lang == "msa" || lang == "nld" ||
                    lang == "nor" || lang == "ori" || lang == "osd" || lang == "pol" || lang == "por" || lang == "pus" || lang == "ron" || lang == "san" ||
                    lang == "slk" || lang == "slk_frak" || lang == "slv" || lang == "spa" || lang == "spa_old" || lang == "sqi" || lang == "srp_latn" ||
                    lang == "swa" || lang == "swe" || lang == "syr" || lang == "tel" || lang == "tgk" || lang == "tgl" || lang == "tha" || lang == "tir" ||
                    lang == "tur" || lang == "uig" || lang == "uzb" || lang == "uzb_cyrl" || lang == "vie")
        }

        fun switchLanguage() {
            // Reads and writes the shared Settings instance. MODE_ANOTHER_TO_MAIN becomes
            // MODE_MAIN_TO_ANOTHER, and any other current value becomes MODE_ANOTHER_TO_MAIN.
            Settings.sharedInstance().mModeLanguage =
                if (Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_ANOTHER_TO_MAIN) ModeLanguage.MODE_MAIN_TO_ANOTHER else ModeLanguage.MODE_ANOTHER_TO_MAIN
        }

        fun isAdPosition(position: Int): Boolean {
            val delta = Constant.LIST_AD_DELTA
            // The first test excludes position 0, so with a delta of 5 the ad slots are 5, 10, 15
            // and so on.
            return position >= delta && position % delta == 0
        }

        fun getAdditionalCount(phrasesSize: Int): Int {
            var itemsCount = 0
            // A count at or below the delta gets no extra slots and returns 0.
            if ((phrasesSize != 0) && (phrasesSize > Constant.LIST_AD_DELTA)) {
                // One slot is added per full delta of phrases, then a correction counts how many
                // further multiples of 10 those extra slots push the total across. With a delta of
                // 5 and 23 phrases, 23 / 5 = 4 and 27 / 10 - 23 / 10 = 0, giving 4. With 48
                // phrases, 48 / 5 = 9 and 57 / 10 - 48 / 10 = 1, giving 10.
                itemsCount = phrasesSize / Constant.LIST_AD_DELTA
                itemsCount += (phrasesSize + itemsCount) / 10 - phrasesSize / 10
            }
            if (phrasesSize == 0) {
                itemsCount = 0
            }
            return itemsCount
        }

        fun showPurchasedAlert(layoutInflater: LayoutInflater, context: Context) {
            val customLayout =
                layoutInflater.inflate(R.layout.alert_already_removed, null)
            // The title takes the main color from Settings, so the dialog follows the current
            // interface theme.
            val titleTextView = customLayout.findViewById<TextView>(R.id.title)
            // Set interface setting
            titleTextView.setTextColor(Settings.sharedInstance().MAIN_COLOR)
            // Dialog settings
            val alertDialog: AlertDialog =
                AlertDialog.Builder(context).run {
                    setView(customLayout)
                    // show() builds and displays the dialog and returns it, so the window styling
                    // below is applied after the dialog is already on screen.
                    show()
                }
            alertDialog.window?.run {
                alertDialog.setCancelable(true)
                attributes.windowAnimations = R.style.DialogAnimation
                // The transparent background lets the inflated layout's own shape show instead of
                // the default dialog frame.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }

        // Return true if language is latin
        fun isLanguageLatin(languageName: String, context: Context): Boolean = languageName in
                context.resources.getStringArray(R.array.countries_in_latin)

        //Loading ImageView : show
        fun showLoadingDialog(dialog: Dialog, activity: Activity) {
            val inflater: LayoutInflater = activity.layoutInflater
            val dialogView: View = inflater.inflate(R.layout.alert_loading, null)
            dialog.setContentView(dialogView)
            val loadingImageView: ImageView = dialogView.findViewById(R.id.loadingAlert)
            // The drawable named in Settings must be an animation list, or the cast on the next
            // line throws.
            loadingImageView.setBackgroundResource(Settings.sharedInstance().LOADING_ANIMATION)
            val frameAnimation: AnimationDrawable = loadingImageView.background as AnimationDrawable
            // The dialog cannot be cancelled by the user, so the caller must dismiss it when
            // loading ends.
            dialog.setCancelable(false)
            // The !! throws if the dialog has no window.
            dialog.window!!.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
            // Animate loadingImageView
            dialog.setOnShowListener { frameAnimation.start() }
            // The frame animation starts from the show listener, once the dialog is displayed,
            // rather than before show().
            dialog.show()
        }

        const val VOICE_SEARCH_REQUEST_CODE = 6660

        // Animation for views
        fun animateView(view: View) {
            // Each animator scales from the view's current scale to 0.6 over 100 ms, and one
            // reverse repeat brings it back. Playing both together gives a 200 ms
            // shrink-and-return pulse.
            val scaleXButton: ObjectAnimator =
                ObjectAnimator.ofFloat(view, "scaleX", 0.6f)
            val scaleYButton: ObjectAnimator =
                ObjectAnimator.ofFloat(view, "scaleY", 0.6f)
            scaleXButton.setDuration(100)
            scaleYButton.setDuration(100)
            scaleXButton.repeatCount = 1
            scaleYButton.repeatCount = 1
            scaleXButton.repeatMode = ValueAnimator.REVERSE;
            scaleYButton.repeatMode = ValueAnimator.REVERSE;
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(scaleXButton, scaleYButton)
            animatorSet.start()

        }

    }
}
