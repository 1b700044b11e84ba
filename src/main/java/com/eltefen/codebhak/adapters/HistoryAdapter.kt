/*
 * Feeds a RecyclerView with saved phrases and, unless Constant.PRODUCT_PURCHASED is set, mixes
 * native-ad rows in among them. getItemCount and getItemViewType fix the row layout: with ads on,
 * positions divisible by six are ad slots and the other positions map back to phrase indexes.
 * onCreateViewHolder picks a holder by view type and onBindViewHolder fills it. Hidden phrases and
 * unused ad slots keep their rows but are collapsed with zero-size layout params.
 * HistoryViewHolder shows one phrase's text, a stored image and a language badge, and wires click
 * callbacks that report the phrase and its row position.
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

class HistoryAdapter(private val context: Context, var phrases: List<Phrase>, var itemClickListener: ItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty; each ad slot that is shown passes this list to AdHolder.load together with
     * that slot's ad index.
     */
    private var advertisements: ArrayList<Any> = ArrayList()
    /**
     * Shifts which ad slots onBindViewHolder shows; it is only read here, so callers set it from
     * outside.
     */
    var hiddenCount: Int = 0

    override fun getItemCount(): Int {
        // An ad slot before each five phrases (every sixth row, from 0). For example, 10 phrases
        // give 12 rows, and an empty list still gives one row.
        return if (!Constant.PRODUCT_PURCHASED) phrases.size + (phrases.size - 1) / 5 + 1 else phrases.size
    }

    // Every sixth position holds a native ad unless the product was purchased
    override fun getItemViewType(position: Int): Int {
        return when {
            // This reads the purchase flag on every call, as getItemCount does, so both must see
            // the same value or positions and types stop matching.
            position % 6 == 0 && !Constant.PRODUCT_PURCHASED -> VIEW_TYPE_NATIVE_AD
            else -> VIEW_TYPE_HISTORY
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Shown rows get full width with 10dp side margins, and hiddenParams collapses a row to
        // 0x0.
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        val hiddenParams = RelativeLayout.LayoutParams(0, 0)
        params.setMargins(Utils.convertDpToPixel(10f, context).toInt(), 0, Utils.convertDpToPixel(10f, context).toInt(), 0)
        when (holder.itemViewType) {
            // With no ad slots, the row position is the phrase index itself. Rows here get full
            // width without the 10dp margins.
            VIEW_TYPE_HISTORY -> if (Constant.PRODUCT_PURCHASED) {
                // Hidden phrases collapse here too; a visible one gets a full-size row back.
                if (phrases[position].isVisible) {
                    holder.itemView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    (holder as HistoryViewHolder).bindWord(context, phrases[position], position, itemClickListener)
                } else
                    holder.itemView.layoutParams = hiddenParams
            } else {
                // Subtracts the ad slots at or before this row. For example, positions 1–5 give
                // phrases 0–4, and position 7 gives 7 - (1 + 1) = 5.
                val phrase = phrases[position - (position / 6 + 1)]
                val historyViewHolder = holder as HistoryViewHolder

                if (phrase.isVisible) {
                    historyViewHolder.itemView.layoutParams = params
                    // The row position is passed on, not the phrase index, so click callbacks
                    // report the adapter position.
                    historyViewHolder.bindWord(context, phrase, position, itemClickListener)
                } else
                    historyViewHolder.itemView.layoutParams = hiddenParams

            }
            // When the product is purchased, an ad-type holder is left unbound.
            VIEW_TYPE_NATIVE_AD -> if (!Constant.PRODUCT_PURCHASED) {
                val adHolder = holder as AdHolder

                // With hiddenCount at 0, the slot at position 0 is always collapsed, and position 6
                // is the first ad shown.
                if ((position - hiddenCount) >= 6 && (position - hiddenCount) % 6 == 0) {
                    adHolder.itemView.layoutParams = params
                    adHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
                    // Maps the slot to an ad index: position 6 gives 0, and position 12 gives 1.
                    adHolder.load(advertisements, position / 6 - 1)
                } else
                    adHolder.itemView.layoutParams = hiddenParams

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when {
            // Once the product is purchased, even an ad view type gets a HistoryViewHolder.
            viewType == VIEW_TYPE_NATIVE_AD && !Constant.PRODUCT_PURCHASED -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_native_ad, parent, false)
                AdHolder(view, context)
            }
            else -> HistoryViewHolder(inflater, parent)
        }
    }

    class HistoryViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.word_item, parent, false)) {
        private var nameTextView: TextView? = null
        private var explanationImageView: ImageView? = null
        private var languageImageView: ImageView? = null
        var forward: ImageView? = null

        init {
            // The views are looked up once per holder and reused on each rebind.
            nameTextView = itemView.findViewById(R.id.nameTextView)
            explanationImageView = itemView.findViewById(R.id.explanationImageView)
            languageImageView = itemView.findViewById(R.id.languageImageView)
            forward = itemView.findViewById(R.id.forward)
        }

        fun bindWord(context: Context, phrase: Phrase, position: Int, itemClickListener: ItemClickListener) = with(itemView) {
            // Storing the phrase as the view's tag lets code holding only the view reach its
            // phrase.
            tag = phrase

            nameTextView!!.text = phrase.phrase
            forward!!.setImageResource(R.drawable.forward_grey_1x)

            // The image URL is stored under the phrase id converted to Int, then to a string. The
            // empty default means no image.
            val imageUrl = context.getSharedPreferences(ImageGridActivity.IMAGE_KEY, Context.MODE_PRIVATE).getString(phrase.id.toInt().toString(), "")

            // The image-search setting is on unless it was stored as false.
            val imageSearch = context.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE).getBoolean(SettingsEnum.IMAGE_SEARCH.getKey(context), true)
            if (imageUrl!!.isNotEmpty() && imageSearch)
                Glide.with(context).load(imageUrl).apply(RequestOptions.circleCropTransform()).into(explanationImageView!!)
            else
                explanationImageView!!.setImageResource(0)

            var drawable: Drawable? = null

            // Only "English" and "Another" pick a badge. Any other language leaves drawable null,
            // and the badge is cleared.
            when (phrase.language) {
                "English" -> {
                    drawable = Settings.sharedInstance().SWICH_BA
                }
                "Another" -> {
                    drawable = Settings.sharedInstance().SWICH_AB
                }
            }
            if (languageImageView != null && drawable != null) {
                Glide.with(context)
                        .load(drawable)
                        .apply(RequestOptions.circleCropTransform())
                        .into(languageImageView!!)
            } else
                languageImageView?.setImageResource(0)
            // Inside with(itemView), this is the row view. The listeners are replaced on every
            // bind so they capture the current phrase and position.
            setOnClickListener {
                itemClickListener.onClick(this, phrase, position)
            }
            setOnLongClickListener {
                itemClickListener.onLongClick(this, phrase, position)
                // Returning true consumes the long press, so no ordinary click fires after it.
                true
            }
        }
    }

    companion object {
        private const val VIEW_TYPE_HISTORY = 0
        private const val VIEW_TYPE_NATIVE_AD = 1
    }
}
