// Stand-in for the Kotlin Android Extensions compiler plugin (kotlinx.android.synthetic), which
// does not exist for Maven or Kotlin 2: the views of layout activity_word_details that
// WordDetailsActivity.kt uses, as extension properties through findViewById.
package kotlinx.android.synthetic.main.activity_word_details

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.eltefen.codebhak.R

val Activity.root_layout: View get() = findViewById(R.id.root_layout)
val Activity.details: ImageView get() = findViewById(R.id.details)
val Activity.settings: ImageView get() = findViewById(R.id.settings)
val Activity.wikipedia: View get() = findViewById(R.id.wikipedia)
val Activity.google: View get() = findViewById(R.id.google)
