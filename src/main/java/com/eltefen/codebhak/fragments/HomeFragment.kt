package com.eltefen.codebhak.fragments

import android.animation.Animator
import android.app.Activity
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.eltefen.codebhak.DataLoader.Settings
import com.eltefen.codebhak.ModeCursor
import com.eltefen.codebhak.R
import com.eltefen.codebhak.data.Mode.ModeLanguage
import com.eltefen.codebhak.data.loader.LoadGrammarId
import com.eltefen.codebhak.data.loader.LoadGrammarPhraseId
import com.eltefen.codebhak.data.loader.LoadGrammarWord
import com.eltefen.codebhak.data.loader.LoadMeaningId
import com.eltefen.codebhak.data.loader.LoadMeaningWord
import com.eltefen.codebhak.data.loader.LoadTranslation
import com.eltefen.codebhak.utils.Utils
import java.util.ArrayList
import java.util.TreeMap

/**
 * A simple [Fragment] subclass.
 * Use the [HomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HomeFragment : Fragment() {

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment HomeFragment.
         */
        @JvmStatic
        fun newInstance() =
            HomeFragment()
    }

    /**
     * Picks the word to show first, from the first history entry for the current mode or that
     * mode's default.
     */
    class BrowseLoaderTask(private val fragment: HomeFragment) : AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void?): String {
            // No mode set yet falls back to the English default. Modes other than the two below
            // return "".
            if (Settings.sharedInstance().mModeLanguage == null) {
                return Settings.sharedInstance().DEFAULT_ENGLISH_WORD
            } else {

                when (Settings.sharedInstance().mModeLanguage) {
                    ModeLanguage.MODE_ANOTHER_TO_MAIN -> {
                        val word1 = fragment.getFirstWordFromHistory(ModeLanguage.MODE_ANOTHER_TO_MAIN.getmName())
                        if (!word1.isEmpty()) {
                            return word1
                        } else {
                            return Settings.sharedInstance().DEFAULT_ANOTHER_WORD
                        }
                    }
                    ModeLanguage.MODE_MAIN_TO_ANOTHER -> {
                        var word2 = fragment.getFirstWordFromHistory(ModeLanguage.MODE_MAIN_TO_ANOTHER.getmName())
                        if (word2.isEmpty()) {
                            word2 = Settings.sharedInstance().DEFAULT_ENGLISH_WORD
                        }
                        // Only this mode records the chosen word in KEYWORD.
                        Settings.sharedInstance().KEYWORD = word2
                        return word2
                    }
                    else -> {
                    }
                }
            }
            return ""
        }

        override fun onPostExecute(word: String) {
            super.onPostExecute(word)
            // getData runs before initRecyclerView.
            fragment.getData(word)

            fragment.initRecyclerView()
        }
    }


    class MeaningLoader(
        private val fragment: HomeFragment,
        private val mUri: Uri,
        private val mProjection: Array<String>,
        private val mSelection: String,
        private val mSelectionArgs: Array<String>,
        private val mSortOrder: String?,
        private val mReturnedColumns: Array<String>,
        private val mActivity: Activity?,
        mode: ModeCursor?,
        private val mSelectionWord: String
    ) : AsyncTask<Void, Void, List<String>>() {
        /**
         * The TreeMap orders these keys as "Aparan", "B", "C", so generateResult tries meaning
         * words first, then translations, then grammar. Renaming a key changes that order.
         */
        private val MAP_KEY_TRANSLATION = "B"
        private val MAP_KEY_MEANING_WORD = "Aparan"
        private val MAP_KEY_GRAMMAR = "C"

        private var currentID: String? = null
        /**
         * Filled only by the loader callbacks in loadData, and only with non-empty lists. It stays
         * null if no ids were found.
         */
        private var wordMap:TreeMap<String, List<String>>?=null

        /**
         * Returns null when the activity is finishing or the query gave no rows. onPostExecute
         * then searches the fallback word.
         */
        override fun doInBackground(vararg params: Void?): List<String>? {
            val meaningIds = ArrayList<String>()
            if (mActivity!!.isFinishing) // may be activity has been closed by back press
                return null

            // Values are collected row by row, one per returned column in the order given, so the
            // first column of the first row becomes currentID.
            val cursor = mActivity.contentResolver.query(mUri, mProjection, mSelection, mSelectionArgs, mSortOrder)!!

            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                for (retCol in mReturnedColumns) {
                    meaningIds.add(cursor.getString(cursor.getColumnIndex(retCol)))
                }
                cursor.moveToNext()
            }
            cursor.close()



            if (meaningIds.size > 0) {
                currentID = meaningIds[0]
                loadData(meaningIds)
                return meaningIds
            }


            return null
        }

        /**
         * Each lookup stores its list under its own key only when the list is non-empty. A missing
         * key means that lookup found nothing.
         */
        private fun loadData(meaningIds: ArrayList<String>) {
            wordMap = TreeMap<String, List<String>>()
            val translationTask = LoadTranslation(mActivity, meaningIds)
            translationTask.setTranslationCallBack(object: LoadTranslation.OnTranslationCallBack{
                override fun onTranslationCallback(aVoid: List<String>) {
                   if(aVoid.isNotEmpty()){
                       wordMap!![MAP_KEY_TRANSLATION] = aVoid
                   }
                }

            })


            translationTask.run()

            // Meaning words need the meaning ids first, so LoadMeaningWord is started from inside
            // the id callback.
            val meaningTask = LoadMeaningId(mActivity, meaningIds)
            meaningTask.setOnMeaningIdCallBack(object :LoadMeaningId.OnMeaningIdCallBack{
                override fun onMeaningIdCallback(aVoid: List<String>) {
                    if(aVoid.isNotEmpty()){
                        val loadMeaningWord = LoadMeaningWord(mActivity, aVoid)
                        loadMeaningWord.setOnMeaningWordCallBack(object :LoadMeaningWord.OnMeaningWordCallBack{
                            override fun onMeaningWordCallback(aVoid1: List<String>) {
                                if(aVoid1.isNotEmpty()){
                                    wordMap!!.put(MAP_KEY_MEANING_WORD,aVoid1)
                                }
                            }
                        })
                        loadMeaningWord.run()
                    }
                }

            })
            meaningTask.run()

            // This chain is keyed by the selected word, not by the meaning ids. It goes phrase
            // ids, then grammar ids, then grammar words.
            val grammarPhraseIdTask = LoadGrammarPhraseId(mActivity, mSelectionWord)
            grammarPhraseIdTask.setOnGrammarPhraseIdCallBack(object : LoadGrammarPhraseId.OnGrammarPhraseIdCallBack{
                override fun onGrammarPhraseIdCallback(aVoid: List<String>) {
                    if (aVoid.isNotEmpty()){
                        val grammarIdTask = LoadGrammarId(mActivity, aVoid)
                        grammarIdTask.setOnGrammarIdCallBack(object : LoadGrammarId.OnGrammarIdCallBack{
                            override fun onGrammarIdCallback(aVoid12: List<String>) {
                                if (aVoid12.isNotEmpty()){
                                    val loadGrammarWord = LoadGrammarWord(mActivity, aVoid12)
                                    loadGrammarWord.setOnGrammarWordCallBack(object : LoadGrammarWord.OnGrammarWordCallBack{
                                        override fun onGrammarWordCallback(aVoid121: List<String>) {
                                            if (aVoid121.isNotEmpty()){
                                                wordMap!!.put(MAP_KEY_GRAMMAR,aVoid121)
                                            }
                                        }

                                    })
                                    loadGrammarWord.run()
                                }
                            }

                        })
                        grammarIdTask.run()
                    }
                }
                    })
            grammarPhraseIdTask.run()
        }

        override fun onPostExecute(result: List<String>?) {
            super.onPostExecute(result)
            Utils.switchLanguage()
            if (mActivity != null) {
                // With no result, an empty map yields no translation and currentID is passed as
                // "".
                generateResult((if (result !=null) wordMap else TreeMap()) as TreeMap<String, List<String>>?,mSelectionWord, if (result!=null) currentID else "")
            }
            // Runs after generateResult because generateTranslations sets isEngToLanguage.
            fragment.configureLanguage(fragment.isEngToLanguage, null)
            fragment.view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }

        /**
         * Takes the first non-empty translation in key order and searches it. If there is none, it
         * searches ANOTHER_WORD.
         */
        private fun generateResult(wordMap:TreeMap<String, List<String>>?,mSelectionWord : String?, currentID: String?){
            var translationterm = ""
            loop@ for (key in wordMap!!.keys){
                val mapList = wordMap[key]
                for (s in mapList!!){
                    if(s.length>0){
                        when(key){
                            MAP_KEY_TRANSLATION ->{
                                val translation = generateTranslations(s)
                                println(translation);
                                if (translation !="" && translation.isNotEmpty()){
                                    translationterm=translation
                                    break@loop
                                }

                            }

                            // Grammar sorts last, so it is reached only when neither earlier key
                            // produced a translation.
                            MAP_KEY_GRAMMAR ->{
                                // grammar entries end the search without a result
                                break@loop
                            }

                            MAP_KEY_MEANING_WORD ->{
                                val translation = generateTranslations(
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                        Html.fromHtml( s, Html.FROM_HTML_MODE_LEGACY).toString()
                                    }else{
                                        Html.fromHtml(s).toString()
                                    }
                                )
                                println(translation);
                                if (translation !="" && translation.isNotEmpty()) {
                                    translationterm=translation
                                    break@loop
                                }
                            }
                        }
                    }
                }
            }
            var keyword = translationterm

            if(keyword.isEmpty()){
                keyword = Settings.sharedInstance().ANOTHER_WORD
            }

            fragment.search(keyword)
        }

        private fun generateTranslations(s: String): String {
            // Only applied outside MODE_MAIN_TO_ANOTHER, where each line is stripped with this
            // pattern before it is checked.
            val split = "[A-Za-z0-9 ]|\\W|[;]".toRegex()
            val comma = ",".toRegex();
            // Commas become line breaks, so each comma-separated part is examined as its own line.
            // For example, "run, sprint" gives the lines "run" and " sprint".
            val translation:String = comma.replace(s,"\n");
            var commaSeparatedTranslation:MutableList<String> =translation.lines().toMutableList()
            // falls back to the whole text when no line was examined
            var comma_sep_translation = translation
            // isEngToLanguage is set on every pass. Since lines() always yields at least one line,
            // it is always updated.
            for (i in commaSeparatedTranslation.indices){
                if(Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_MAIN_TO_ANOTHER){
                    fragment.isEngToLanguage =true;
                    // Lines containing ':' are skipped. With "run, sprint" the result is "run".
                    if(commaSeparatedTranslation.get(i).contains(':'))
                        continue;
                    comma_sep_translation = commaSeparatedTranslation.get(i).trim().toString()

                    // Length is checked before trimming, so a line of only spaces returns "". The
                    // caller treats that as no translation and moves on.
                    if(commaSeparatedTranslation.get(i).length>0){
                        return commaSeparatedTranslation.get(i).trim().toString();
                    }
                }else{
                    fragment.isEngToLanguage=false;
                    commaSeparatedTranslation.set(i, split.replace(commaSeparatedTranslation.get(i),""))
                    comma_sep_translation = commaSeparatedTranslation.get(i).trim().toString();
                    if (commaSeparatedTranslation.get(i).length >0){
                        return commaSeparatedTranslation.get(i).trim().toString();
                    }
                }
            }
            // Reached only when no line was returned. It holds the last examined line trimmed, or
            // the whole text if every line was skipped.
            return comma_sep_translation;
        }



    }

    class SearchAnimatorListener(private val fragment: HomeFragment, private val fraction:Float) : Animator.AnimatorListener {
        override fun onAnimationCancel(animator: Animator) {
        }



        override fun onAnimationEnd(animator: Animator) {
            // The float comparisons are exact, so callers must pass exactly 0.35f or 0.15f. Any
            // other fraction changes nothing when the animation ends.
            if (fraction == 0.35f){
                fragment.view!!.findViewById<LinearLayout>(R.id.toolsLayout).visibility = View.VISIBLE;
                fragment.view!!.findViewById<ImageView>(R.id.more).visibility=View.VISIBLE;
            }else if(fraction == 0.15f){
                fragment.view!!.findViewById<ImageView>(R.id.searchImage).visibility = View.GONE;
                fragment.view!!.findViewById<ImageView>(R.id.backImageSearch).visibility = View.VISIBLE;
            }
        }

        override fun onAnimationRepeat(animator: Animator) {
        }

        override fun onAnimationStart(animator: Animator) {
        }
    }
}
