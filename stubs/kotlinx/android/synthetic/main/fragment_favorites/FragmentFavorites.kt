// Stand-in for the Kotlin Android Extensions compiler plugin (kotlinx.android.synthetic), which
// does not exist for Maven or Kotlin 2: the views of layout fragment_favorites that
// FavoritesFragment.kt uses, as extension properties through findViewById. As with the plugin,
// each is null while the fragment has no view, with a platform type (Class.cast keeps it so).
package kotlinx.android.synthetic.main.fragment_favorites

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.eltefen.codebhak.R

/**
 * Each access searches the view tree again, whereas the plugin caches the views it finds in a
 * fragment.
 */
private fun <T : View> Fragment.find(type: Class<T>, id: Int) = type.cast(view?.findViewById<View>(id))

val Fragment.root_layout get() = find(ConstraintLayout::class.java, R.id.root_layout)
val Fragment.emptyView get() = find(TextView::class.java, R.id.emptyView)
val Fragment.recyclerView get() = find(RecyclerView::class.java, R.id.recyclerView)
val Fragment.searchEditText get() = find(EditText::class.java, R.id.searchEditText)
val Fragment.settings get() = find(ImageView::class.java, R.id.settings)
val Fragment.voiceImage get() = find(ImageView::class.java, R.id.voiceImage)
val Fragment.camera get() = find(ImageView::class.java, R.id.camera)
val Fragment.closeImage get() = find(ImageView::class.java, R.id.closeImage)
val Fragment.backImageSearch get() = find(ImageView::class.java, R.id.backImageSearch)
