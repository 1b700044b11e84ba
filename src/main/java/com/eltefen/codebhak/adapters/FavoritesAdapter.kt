/*
 * Feeds a RecyclerView with favourite phrases, laid out one of two ways depending on
 * Constant.PRODUCT_PURCHASED. When purchased, the init block swaps the list for a sorted copy with
 * one-letter header entries, and each row maps straight to phrases[position]. Otherwise rows come
 * in groups of six: row 0 of each group is an ad slot, and the next five map to phrases by
 * position - position / 6 - 1. getItemCount, getItemViewType and onBindViewHolder all repeat this
 * mapping and read the flag on every call, while the header list is built only once, in init. Rows
 * for phrases whose isVisible is false are collapsed to zero size rather than removed.
 */
package com.eltefen.codebhak.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.R
import com.eltefen.codebhak.activities.ImageGridActivity
import com.eltefen.codebhak.constant.Constant
import com.eltefen.codebhak.enums.SettingsEnum
import com.eltefen.codebhak.interfaces.ItemClickListener
import com.eltefen.codebhak.models.Phrase
import com.eltefen.codebhak.utils.Utils
import com.eltefen.codebhak.viewholders.AdHolder
import java.util.Locale

class FavoritesAdapter(
    private val context: Context,
    var phrases: List<Phrase>,
    private val itemClickListener: ItemClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Handed to every AdHolder.load together with the ad's slot number.
     */
    private val advertisements = ArrayList<Any>()
    /**
     * Public and mutable; subtracted from the row position before the ad visibility test in
     * onBindViewHolder.
     */
    var hiddenCount = 0

    companion object {
        /**
         * Header rows are Phrase objects whose index is non-null, and every other phrase is a
         * favourite row; ad rows exist only in the unpurchased layout.
         */
        private const val VIEW_TYPE_INDEX = 0
        private const val VIEW_TYPE_FAVORITE = 1
        private const val VIEW_TYPE_NATIVE_AD = 2
    }

    /**
     * listWithIndex is a getter with no backing field, so calling it here works even though it is
     * declared below.
     */
    init {
        if (Constant.PRODUCT_PURCHASED) {
            phrases = this.listWithIndex
        }
    }

    // Adds an index entry for every first letter that differs from the next phrase's first letter
    private val listWithIndex: List<Phrase>
        get() {
            // Headers are appended to this copy after the loop, so the loop never sees them.
            val list = ArrayList(phrases)
            val set = HashSet<String>()
            var i = 0
            var nextLetter: String
            for (phrase in list) {
                // Each phrase must be non-empty, as [0] throws on an empty string.
                val letter = phrase.phrase[0].toString().lowercase(Locale.getDefault())
                try {
                    // i runs one ahead of the current phrase, so on the last phrase list[i] is
                    // past the end and the catch supplies "#" as the next letter.
                    i++
                    val nextItem = list[i]
                    nextLetter = nextItem.phrase[0].toString().lowercase(Locale.getDefault())

                } catch (e: IndexOutOfBoundsException) {
                    nextLetter = "#"
                }
                // The last phrase with a given letter is always followed by a different letter or
                // the "#" sentinel, so each distinct first letter lands in the set once, even in
                // unsorted input; only a final phrase starting with "#" is not added by this test.
                if (!letter.equals(nextLetter, ignoreCase = true)) {
                    set.add(letter)
                }
            }
            for (s in set) {
                // A header carries its letter in both fields: index marks it as a header, and
                // phrase places it in the sort and is the text IndexViewHolder shows.
                val phrase = Phrase()
                phrase.index = s
                phrase.phrase = s
                list.add(phrase)
            }
            // The sort ignores case, so lowercase header "b" is a prefix of "Banana" and sorts just
            // before it. Example: Apple, avocado, banana gives a, Apple, avocado, b, banana.
            list.sortWith { p1, p2 -> p1.phrase.compareTo(p2.phrase, ignoreCase = true) }
            return list
        }




    /**
     * When purchased, headers are already inside phrases, so each entry is one row. In the ad
     * layout an empty list gives 0 + (0 - 1) / 5 + 1, and since the division truncates to 0 this
     * still yields one ad row.
     */
    override fun getItemCount(): Int {
        return if (Constant.PRODUCT_PURCHASED) {
            phrases.size
        } else {
            // An ad slot before each five phrases (every sixth row, from 0). Example: 12
            // phrases give 15 rows, with ads at 0, 6 and 12.
            phrases.size + (phrases.size - 1) / 5 + 1
        }
    }

    /**
     * Worked example for the ad layout: row 7 gives 7 - 1 - 1 = 5, so phrases[5]; rows 1 to 5 hold
     * phrases 0 to 4, and row 6 is the next ad.
     */
    override fun getItemViewType(position: Int): Int {
        return if (Constant.PRODUCT_PURCHASED) {
            if (phrases[position].index == null) VIEW_TYPE_FAVORITE else VIEW_TYPE_INDEX
        } else {
            if (position % 6 == 0) {
                VIEW_TYPE_NATIVE_AD
            } else if (phrases[position - (position / 6) - 1].index == null) {
                VIEW_TYPE_FAVORITE
            } else {
                VIEW_TYPE_INDEX
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // shownParams fills the width with 10 dp side margins, and hiddenParams shrinks a row to 0
        // by 0 so it takes no space while staying in the adapter. Both are built fresh on each
        // bind.
        val shownParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,  // Ширина
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val hiddenParams = RelativeLayout.LayoutParams(
            0,  // Ширина
            0
        )
        shownParams.setMargins(
            Utils.convertDpToPixel(10f, context).toInt(), 0,
            Utils.convertDpToPixel(10f, context).toInt(), 0
        )
        if (!Constant.PRODUCT_PURCHASED) {
            when (holder.itemViewType) {
                VIEW_TYPE_INDEX -> {
                    val phrase = phrases[position - position / 6 - 1]
                    val indexHolder = holder as IndexViewHolder
                    // Layout params are set in both branches because holders are recycled: a row
                    // collapsed for a hidden phrase has to be restored when it later binds a
                    // visible one.
                    if (phrase.isVisible) {
                        indexHolder.itemView.layoutParams = shownParams
                        indexHolder.bindIndex(phrase)
                    } else {
                        indexHolder.itemView.layoutParams = hiddenParams
                    }
                }

                VIEW_TYPE_FAVORITE -> {
                    val phrase = phrases[position - position / 6 - 1]
                    val favoritesHolder = holder as FavoritesViewHolder
                    if (phrase.isVisible) {
                        favoritesHolder.itemView.layoutParams = shownParams
                        favoritesHolder.bindWord(context, phrase, position, itemClickListener)
                    } else {
                        favoritesHolder.itemView.layoutParams = hiddenParams
                    }
                }

                VIEW_TYPE_NATIVE_AD ->{
                    val adHolder = holder as AdHolder
                    // An ad shows only when the row minus hiddenCount is a positive multiple of 6.
                    // With hiddenCount 0, the ad at row 0 stays collapsed, row 6 loads slot 6 / 6
                    // - 1 = 0 and row 12 loads slot 1.
                    if (position - hiddenCount >= 6 && (position - hiddenCount) % 6 == 0) {
                        adHolder.load(advertisements, position / 6 - 1)
                        adHolder.itemView.layoutParams = shownParams
                        adHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
                    } else {
                        adHolder.itemView.layoutParams = hiddenParams
                    }
                }

            }

        } else {
            // Purchased layout: there are no ad rows, so position indexes phrases directly.
            when (getItemViewType(position)) {
                VIEW_TYPE_INDEX -> {
                    val phrase = phrases[position]
                    val indexHolder = holder as IndexViewHolder
                    indexHolder.bindIndex(phrase)
                }

                VIEW_TYPE_FAVORITE -> {
                    val phrase = phrases[position]
                    val favoritesHolder = holder as FavoritesViewHolder
                    // Hidden phrases collapse here too; a visible one gets a full-size row back.
                    if (phrase.isVisible) {
                        // This row gets fresh full-width params with no side margins, unlike
                        // shownParams in the ad layout.
                        favoritesHolder.itemView.layoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        )
                        favoritesHolder.bindWord(context, phrase, position, itemClickListener)
                    } else {
                        favoritesHolder.itemView.layoutParams = hiddenParams
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val viewHolder: RecyclerView.ViewHolder

        // Here any type other than VIEW_TYPE_INDEX gets a favourite holder, since getItemViewType
        // produces no ad type in this layout.
        if (Constant.PRODUCT_PURCHASED) {
            viewHolder = if (viewType == VIEW_TYPE_INDEX) {
                IndexViewHolder(inflater, parent)
            } else {
                FavoritesViewHolder(inflater, parent)
            }
        } else {
            viewHolder = when (viewType) {
                VIEW_TYPE_NATIVE_AD -> {
                    // The ad view is inflated with the adapter's context rather than
                    // parent.context and is not attached to parent; the RecyclerView attaches it
                    // itself.
                    val adView: View = LayoutInflater.from(context)
                        .inflate(R.layout.item_native_ad, parent, false)
                    AdHolder(adView, context)
                }
                VIEW_TYPE_INDEX -> {
                    IndexViewHolder(inflater, parent)
                }
                else -> {
                    FavoritesViewHolder(inflater, parent)
                }
            }
        }

        return viewHolder
    }

    class FavoritesViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.word_item, parent, false)) {
        /**
         * Views are looked up once per holder. bindWord dereferences nameTextView, forward and
         * explanationImageView with !!, so word_item must contain them, while languageImageView
         * may be absent.
         */
        private val nameTextView: TextView? = itemView.findViewById(R.id.nameTextView)
        private val explanationImageView: ImageView? =
            itemView.findViewById(R.id.explanationImageView)
        private val languageImageView: ImageView? = itemView.findViewById(R.id.languageImageView)
        var forward: ImageView? = itemView.findViewById(R.id.forward)

        fun bindWord(
            context: Context,
            phrase: Phrase,
            position: Int,
            itemClickListener: ItemClickListener
        ) {
            // The tag lets code that holds only the row view get back its Phrase.
            itemView.tag = phrase
            nameTextView!!.text = phrase.phrase
            forward!!.setImageResource(R.drawable.forward_grey_1x)

            // Image URLs are stored per phrase, keyed by the phrase id as a string; a missing
            // entry reads as "", which leads to the else branch below.
            val sharedPreferences =
                context.getSharedPreferences(ImageGridActivity.IMAGE_KEY, Context.MODE_PRIVATE)
            val imageUrl = sharedPreferences.getString(
                phrase.id.toString(), ""
            )


            val settingsPreferences = context.getSharedPreferences(
                "PREFERENCES_KEY",
                Context.MODE_PRIVATE
            )

            val key = SettingsEnum.IMAGE_SEARCH.getKey(context)

            // Images count as enabled when the setting was never saved.
            val isImageActive = settingsPreferences.getBoolean(key, true)
            if (imageUrl!!.isNotEmpty() && isImageActive) {
                Glide.with(context).load(imageUrl).apply(RequestOptions.circleCropTransform())
                    .into(explanationImageView!!)
            } else {
                // Setting resource 0 removes a picture left over from the phrase this recycled row
                // showed before.
                explanationImageView!!.setImageResource(0)
            }


            var languageIcon : Drawable? = null
            // Only the two exact strings below pick an icon; any other language, or null, leaves
            // languageIcon null so the view is cleared.
            val language = phrase.language
            if (language != null) {
                when (language) {
                    "English" -> languageIcon = Settings.sharedInstance().SWICH_BA
                    "Another" -> languageIcon = Settings.sharedInstance().SWICH_AB
                }
            }
            if (languageImageView != null && languageIcon != null) {
                Glide.with(context).load(languageIcon)
                    .apply(RequestOptions.circleCropTransform())
                    .into(languageImageView)
            } else {
                // Clears the icon left from a previous phrase in this recycled row.
                languageImageView?.setImageResource(0)
            }


            // position is the adapter row captured at bind time, so in the ad layout it counts ad
            // rows too: the phrase at phrases[5] reports position 7.
            itemView.setOnClickListener {
                itemClickListener.onClick(
                    itemView,
                    phrase,
                    position
                )
            }

            itemView.setOnLongClickListener {
                itemClickListener.onLongClick(
                    itemView,
                    phrase,
                    position
                )
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                true
            }
        }
    }

    class IndexViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.word_items_index, parent, false)) {

        private val indexTextView: TextView? = itemView.findViewById(R.id.indexWord)

        fun bindIndex(phrase: Phrase) {
            // Headers store a lowercase letter, so "b" is shown as "B".
            val indexText = phrase.phrase.uppercase(Locale.getDefault())
            indexTextView!!.text = indexText
            // After the !! above, indexTextView is smart-cast to non-null here.
            indexTextView.isEnabled = false
        }

    }
}
