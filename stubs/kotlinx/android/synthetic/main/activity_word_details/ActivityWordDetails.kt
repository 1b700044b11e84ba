// Stand-in for the Kotlin Android Extensions compiler plugin (kotlinx.android.synthetic), which
// does not exist for Maven or Kotlin 2: the views of layout activity_word_details that
// WordDetailsActivity.kt uses, as extension properties through findViewById.
package kotlinx.android.synthetic.main.activity_word_details

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.eltefen.codebhak.R

/**
 * Each access calls findViewById again; the plugin caches the view.
 */
val Activity.root_layout get() = findViewById<View>(R.id.root_layout)
val Activity.details get() = findViewById<ImageView>(R.id.details)
val Activity.settings get() = findViewById<ImageView>(R.id.settings)
val Activity.wikipedia get() = findViewById<View>(R.id.wikipedia)
val Activity.google get() = findViewById<View>(R.id.google)
