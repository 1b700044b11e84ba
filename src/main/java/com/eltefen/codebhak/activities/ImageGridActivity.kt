/*
 * Lets the user pick one picture for a word from a list of URLs. The URLs arrive as a serializable
 * extra and fill a GridView of square, center-cropped cells loaded by Glide. Tapping a cell stores
 * its URL in preferences, tells the static listener so the main screen's lists refresh, and
 * finishes with RESULT_OK. Home instead heads back to the main screen, first restarting it with
 * CLEAR_TOP when this screen was opened from the details screen. fragmentsCommunicationListener is
 * static state shared across screens, and nothing is notified until it is set.
 */
package com.eltefen.codebhak.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.R
import com.eltefen.codebhak.interfaces.FragmentsCommunicationListener
import com.eltefen.codebhak.utils.Utils

/**
 * Shows the found pictures of a word ("urls") in a grid. The chosen one is saved under the word's
 * id ("wordId") in the IMAGE_KEY preferences, where the detail screen and the lists read it.
 */
class ImageGridActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that the window is created with it.
        setTheme(Settings.sharedInstance().WORD_DETAILS_ACTIVITY)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_grid)
        findViewById<View>(R.id.root_layout).setBackgroundColor(Settings.sharedInstance().MAIN_COLOR)

        @Suppress("UNCHECKED_CAST")
        val urls = intent.getSerializableExtra("urls") as? List<String> ?: emptyList()
        // 110 dp converted to pixels for this screen's density, used as both the width and the
        // height of each cell.
        val size = Utils.convertDpToPixel(110f, this).toInt()
        val grid = findViewById<GridView>(R.id.imageGrid)
        // Resource id 0 is never inflated, because getView is overridden and builds its own
        // ImageView.
        grid.adapter = object : ArrayAdapter<String>(this, 0, urls) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // A recycled cell is reused when it is an ImageView; otherwise a new square cell
                // is made. Glide replaces any earlier load still pending on a reused view.
                val imageView = convertView as? ImageView ?: ImageView(context).apply {
                    layoutParams = AbsListView.LayoutParams(size, size)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
                Glide.with(context).load(getItem(position)).into(imageView)
                return imageView
            }
        }
        // The adapter was built on this same urls list, so position indexes the tapped picture.
        grid.setOnItemClickListener { _, _, position, _ -> saveImage(urls[position]) }

        findViewById<View>(R.id.back).setOnClickListener { finish() }
        findViewById<View>(R.id.home).setOnClickListener {
            // As in SettingsActivity: from the details screen the main screen is brought back on
            // its Home page.
            if (intent.getStringExtra("switchToHomeKey") == "FromDetailsActivity") {
                // CLEAR_TOP brings an existing MainActivity forward and closes the screens above
                // it in the task.
                startActivity(Intent(applicationContext, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            }
            // If no listener is registered, the main screen is not switched.
            fragmentsCommunicationListener?.switchToHomeFragment()
            finish()
        }
    }

    private fun saveImage(url: String) {
        // The id is read as a Serializable and stored under its toString form, so readers must
        // build the key the same way. A missing id is stored under the key "null".
        val wordId = intent.getSerializableExtra("wordId")
        // apply writes to disk asynchronously, but the in-memory preferences hold the new value at
        // once for readers in this process.
        getSharedPreferences(IMAGE_KEY, Context.MODE_PRIVATE).edit().putString(wordId.toString(), url).apply()
        // The Favourites and History rows show the saved picture too.
        fragmentsCommunicationListener?.onFragmentsCommunication()
        // RESULT_OK tells the caller that a picture was chosen. Back and home leave the result
        // unset.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        const val IMAGE_KEY = "IMAGE_KEY"

        /** Set by the main screen, so that a choice here refreshes its lists. */
        @JvmField
        var fragmentsCommunicationListener: FragmentsCommunicationListener? = null
    }
}
