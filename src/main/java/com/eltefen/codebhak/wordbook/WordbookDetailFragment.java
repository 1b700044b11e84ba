/*
 * Shows one wordbook entry: its HTML text at the user's font size, a spoken pronunciation, a
 * favorite toggle backed by the favorites content provider, and a helper image. The entry comes
 * from the fragment arguments in onCreate, or later through setNewArguments, which parks it in a
 * static bundle until some instance has a created view. The helper image is first read from a
 * per-word URL cache in shared preferences. A web image search then refreshes both that cache and
 * the list the image grid opens with. Callers must set the word id and word before the view is
 * created, because the favorite icon and the image search read them during view creation.
 */
package com.eltefen.codebhak.wordbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.eltefen.codebhak.AdFragment;
import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.GoogleSearchUtils;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.activities.ImageGridActivity;
import com.eltefen.codebhak.constant.Constant;
import com.eltefen.codebhak.data.DataBaseObjects;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.data.Mode.ModeState;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.enums.SettingsEnum;
import com.eltefen.codebhak.fragments.AbstractDetailFragment;
import com.eltefen.codebhak.helpers.StyleCallback;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;

public class WordbookDetailFragment extends AbstractDetailFragment implements View.OnClickListener, TextToSpeech.OnInitListener{
    public static final String VIEWONWEB_TOOL_EXTRA_KEY = "com.eltefen.codebhak.wordbook.ViewonwebToolExtraKey";
    public static final String ARG_ENTRY = "entry";
    public static final String ARG_PROGRESS = "progressBar";
    public static final String TAG = "WordbookDetailFragment";
    /**
     * Request code for the image grid; onActivityResult matches on it to re-read the cached image
     * after the user picks one.
     */
    private static final Integer IMAGE_GRID_REQUEST_KEY = 1800;
    /**
     * Pending entry shared by all instances because it is static. It is consumed and cleared by
     * onDataUpDate on whichever instance has a root view when it runs.
     */
    private static Bundle mBundle;
    /**
     * Static, so it spans instances. It turns true in onViewCreated and back to false once
     * onDataUpDate applies a bundle, so only the first setNewArguments after a view is created
     * applies immediately.
     */
    private static boolean canUpdate = false;
    /**
     * Whether upDateView shows the progress bar; read from ARG_PROGRESS in either the arguments or
     * a pending bundle.
     */
    private Boolean mProgress = false;
    /**
     * Set to false only in onCreate when the arguments carry an entry; while true, upDateView
     * leaves the text and progress bar untouched.
     */
    private boolean mBlank = true;
    /**
     * Null means the entry has no database row, so the favorite icons keep their layout state;
     * otherwise it is also the shared-preferences key of the cached image URL.
     */
    Integer aWordId;
    /**
     * Search results from the last successful image search; null until one arrives, and onClick
     * will not open the image grid without a non-empty list.
     */
    List aUrlArray;
    private String aWord = "";
    private String strHtml = "";
    /**
     * Created in onCreate when auto-speak applies, or lazily by the voice button; released in
     * onDestroy.
     */
    private TextToSpeech textToSpeech;
    private View rootView;
    /**
     * Until a detail screen sets its own, a stand-by instance: an entry that loads before that
     * screen exists waits in mBundle for the next view (setNewArguments) instead of being lost.
     */
    public static WordbookDetailFragment mWordbookDetailFragment = new WordbookDetailFragment();
    private WordBookDetailInterface wordBookDetailInterface;
    private TextView textView;
    /**
     * True while no cached image has been shown for this word; onResponse only loads a search
     * result into the view while it is still true.
     */
    boolean isNeedToUpdateImage = false;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public WordbookDetailFragment() {
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Arguments are read before the context check so the entry is still captured when there is
        // no context yet.
        if (getArguments() != null && getArguments().containsKey(ARG_ENTRY)) {
            mBlank = false;
            strHtml = getArguments().getString(ARG_ENTRY);
            mProgress = getArguments().getBoolean(ARG_PROGRESS);
        }
        // Without a context neither the preferences nor the speech engine can be created, so
        // auto-speak is skipped.
        if (getContext() == null) return;

        SharedPreferences sharedPref = getContext().getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
        boolean isAutoPronounced = sharedPref.getBoolean(SettingsEnum.AUTO_SPEAK.getKey(getContext()), SettingsEnum.AUTO_SPEAK.isEnabled());
        // Constructing the engine is enough for auto-speak: onInit fires when it is ready and
        // speaks the word, except in the another-to-main direction.
        if (isAutoPronounced && Settings.sharedInstance().mModeLanguage != ModeLanguage.MODE_ANOTHER_TO_MAIN) {
            textToSpeech = new TextToSpeech(getContext(), this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before upDateView runs because upDateView looks its views up
        // through it.
        rootView = inflater.inflate(
                R.layout.fragment_item_detail, container, false);
        ImageView helperImageView = rootView.findViewById(R.id.helperImageView);
        helperImageView.setOnClickListener(this);
        setWordbookFavoriteIcon(rootView);
        performClick(rootView);

        upDateView();

        return rootView;
    }

    /**
     * Maps the stored text-size setting to a dimension in pixels; 12 is returned when there is no
     * context to read resources from.
     */
    private float getFontSize() {
        if (getContext() == null) return 12F;

        float size = 0F;

        // Index 0, 1 and 2 select small, medium and large; the -1 "not found" result and any other
        // index fall back to medium.
        switch (getSelectedFontSizeIndex()) {
            case 0:
                size = getContext().getResources().getDimension(R.dimen.small);
                break;
            case 1:
                size = getContext().getResources().getDimension(R.dimen.medium);
                break;
            case 2:
                size = getContext().getResources().getDimension(R.dimen.large);
                break;
            default:
                size = getContext().getResources().getDimension(R.dimen.medium);
                break;
        }
        return size;
    }

    /**
     * Returns the index of the first size entry that contains the stored preference value, or -1
     * if none does; for entries small, medium, large and a stored "large", the loop returns 2.
     */
    private Integer getSelectedFontSizeIndex() {
        String[] settings = getResources().getStringArray(R.array.pref_textSize_entries);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        final String settingDefaultValue = "";
        final String settingsKey = getResources().getString(R.string.pref_textSize_key);
        String size = prefs.getString(settingsKey, settingDefaultValue);
        for (int i = 0; i < settings.length; i++) {
            if (settings[i].toString().contains(size)) {
                return i;
            }
        }
        return -1;
    }
    /**
     * True when the favorites provider has at least one row for this word id and language. Returns
     * false when there is no activity, no mode or no cursor.
     */
    private boolean isFavorite(int wordId) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        String[] projection = new String[]{"_id", "wordLanguage"};
        if (ModeState.mMode == null) {
            return false;
        }
        String selection = "wordbookID = ? ANd wordLanguage = ?";
        String wordbookIdArg = Integer.toString(wordId);
        // Favorites and history are stored under the special translation language
        String wordLanguage;
        switch (ModeState.mMode) {
            case WORDBOOK_FAVORITES:
            case WORDBOOK_HISTORY:
                wordLanguage = DataBaseObjects.mSpecialTranslation;
                break;
            default:
                wordLanguage = Settings.sharedInstance().mModeLanguage.getmName();
                break;
        }
        String[] selectionArgs = new String[]{wordbookIdArg,wordLanguage};
        Cursor cursor = activity.getContentResolver().query(
                WordbookFavoritesProvider.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null);

        if (cursor == null ) {
            return false;
        }

        // Duplicate rows still count as one favorite, since only a count above zero is checked.
        boolean entryExists = cursor.getCount() > 0;

        cursor.close();

        return entryExists;
    }
    /**
     * True only when every character of the text can be encoded as US-ASCII. StandardCharsets
     * needs API 19, so selectText calls this only on KitKat and above.
     */
    @RequiresApi(api = 19)
    private static boolean isValidISOLatin1(String text) {
        CharsetEncoder charset = StandardCharsets.US_ASCII.newEncoder();
        return charset.canEncode(text);
    }
    /**
     * Wires the voice and favorite buttons. The favorite buttons swap their own visibility after
     * the provider call instead of re-querying isFavorite.
     */
    private void performClick(View rootView) {
        ImageView voiceImage = rootView.findViewById(R.id.voiceImage);
        ImageView addFavorite = rootView.findViewById(R.id.addFavorite);
        ImageView removeFavorite = rootView.findViewById(R.id.removeFavorite);

        // If the engine is created here, onInit will also speak once initialisation finishes.
        voiceImage.setOnClickListener(view -> {
            if (textToSpeech == null) {
                textToSpeech = new TextToSpeech(getContext(), WordbookDetailFragment.this);
            }
            playSound();
        });
        addFavorite.setOnClickListener(
                view -> {
                    addWordbookFavorite(aWordId,aWord);
                    rootView.findViewById(R.id.addFavorite).setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.removeFavorite).setVisibility(View.VISIBLE);
                }
        );
        removeFavorite.setOnClickListener(view -> {
            removeWordbookFavorite(aWordId);
            rootView.findViewById(R.id.removeFavorite).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.addFavorite).setVisibility(View.VISIBLE);
        });

    }
    /**
     * Sends the selected text to the detail interface. It needs textView from upDateView and a
     * listener from setWordBookDetailInterface. Below KitKat the text is reported as non-Latin.
     */
    private void selectText(Boolean firstLanguage) {
        int startSelection=textView.getSelectionStart();
        int endSelection=textView.getSelectionEnd();
        String selectedText = textView.getText().toString().substring(startSelection, endSelection);
        boolean isLatin = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isLatin = isValidISOLatin1(selectedText);
        }
        wordBookDetailInterface.startTranslate(selectedText,isLatin,firstLanguage);
    }

    /**
     * QUEUE_FLUSH drops anything still queued, so repeated taps restart the word instead of
     * stacking it.
     */
    private void playSound() {
        textToSpeech.speak(aWord, TextToSpeech.QUEUE_FLUSH, null);
    }
    @Override
    public void onDestroy() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }


    @Override
    public void onInit(int status) {
            playSound();
    }
    /**
     * Shows the cached image URL for this word if there is one, then runs a web search unless
     * image search is switched off. Without a context it skips the preferences and searches
     * directly.
     */
    private void updateImage() {
        isNeedToUpdateImage = true;
        Context context = getContext();
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(ImageGridActivity.IMAGE_KEY, Context.MODE_PRIVATE);
            String imageUrl = sharedPref.getString(String.valueOf(aWordId),"");

            if (!imageUrl.isEmpty() && getView()!= null) {
                ImageView helperImageView = getView().findViewById(R.id.helperImageView);
                Glide.with(context).load(imageUrl).into(helperImageView);
                isNeedToUpdateImage = false;
            }


            SharedPreferences settingsPref = context.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
            boolean imageSearch = settingsPref.getBoolean(SettingsEnum.IMAGE_SEARCH.getKey(context), SettingsEnum.IMAGE_SEARCH.isEnabled());
            // With image search off, no search runs, aUrlArray stays as it was, and the helper
            // image is hidden by upDateView.
            if (!imageSearch) return;
        }

        // The search is asynchronous, so its callbacks re-check getActivity and getView because
        // the fragment may be gone by then.
        GoogleSearchUtils.SearchBuilder.newBuilder(getActivity()).query(aWord).build().enqueue((new GoogleSearchUtils.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // The toast goes through runOnUiThread so it runs on the main thread whichever
                // thread delivers the failure.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Images are not loaded", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, List url) {
                // Results are kept even when a cached image is already shown, so the image grid
                // always gets the newest list.
                aUrlArray = url;
                View view = getView();
                // A cached image was already displayed, or the view no longer exists, so nothing
                // is loaded.
                if (!isNeedToUpdateImage || view == null) return;

                if (url.size() > 0 && context != null) {
                    // A one-element array lets the anonymous listener below assign the chosen URL,
                    // which a plain local variable captured by an inner class cannot allow.
                    CharSequence[] str = {(CharSequence) url.get(0)};
                    ImageView helperImageView = view.findViewById(R.id.helperImageView);
                    // The second result, or the first again when it is the only one.
                    String fallback = (String) url.get(Math.min(1, url.size() - 1));

                    // Loads the first result and falls back to the second. The saved value is the
                    // fallback.
                    Glide.with(context)
                            .load(str[0])
                            .error(
                                    Glide.with(context)
                                            .load(fallback)
                            )
                            .listener(new RequestListener<Drawable>() {
                                // Both callbacks return false, leaving Glide's own handling in
                                // place so the error request and the target update still run.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    str[0] = fallback;
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(helperImageView);
                    str[0] = fallback;

                    SharedPreferences sharedPref = context.getSharedPreferences(ImageGridActivity.IMAGE_KEY, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();

                    // The URL is stored under the word id as a string, for example key "42" for id
                    // 42. The next updateImage shows it directly and clears isNeedToUpdateImage.
                    editor.putString(String.valueOf(aWordId), str[0].toString()).apply();
                }
            }

    }));

    }


    /**
     * The helper image opens the image grid with the result list, word id and a source key. The
     * activity result brings control back to updateImage; before results arrive it only asks the
     * user to wait.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.helperImageView:
                if (aUrlArray != null && aUrlArray.size()>0) {
                    Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                    intent.putExtra("urls", (Serializable) aUrlArray);
                    intent.putExtra("wordId", aWordId);
                    intent.putExtra("switchToHomeKey","FromDetailsActivity");
                    startActivityForResult(intent, IMAGE_GRID_REQUEST_KEY);
                } else {
                    Toast.makeText(getActivity(),getContext().getString(R.string.please_wait_to_load),Toast.LENGTH_SHORT).show();
                }
            default:
                break;
        }


    }

    /**
     * Inserts a favorites row with id, word and the language from getMode. It then refreshes the
     * options menu and marks the activity result OK so the caller can notice the change.
     */
    private void addWordbookFavorite(int wordId, String word) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("wordbookID", wordId);
        values.put("word", word);
        values.put("wordLanguage", getMode());
        activity.getContentResolver().insert(WordbookFavoritesProvider.CONTENT_URI, values);
        activity.invalidateOptionsMenu();
        activity.setResult(Activity.RESULT_OK);
        displayToast(getString(R.string.toast_favorite_added));
    }
    /**
     * Deletes every favorites row matching the word id and the language chosen the same way
     * isFavorite chooses it, then refreshes the menu and the result like the add path.
     */
    private void removeWordbookFavorite(int wordId) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        String selection = "wordbookID = ? ANd wordLanguage = ?";
        String wordbookIdArg = Integer.toString(wordId);
        String wordLanguage;
        switch (ModeState.mMode) {
            case WORDBOOK_FAVORITES:
            case WORDBOOK_HISTORY:
                wordLanguage = DataBaseObjects.mSpecialTranslation;
                break;
            default:
                wordLanguage = Settings.sharedInstance().mModeLanguage.getmName();
                break;
        }
        String[] selectionArgs = new String[]{wordbookIdArg,wordLanguage};
        getActivity().getContentResolver().delete(
                WordbookFavoritesProvider.CONTENT_URI,
                selection,
                selectionArgs
        );
        getActivity().invalidateOptionsMenu();
        activity.setResult(Activity.RESULT_OK);
        displayToast(getString(R.string.toast_favorite_removed));
    }
    /**
     * Language label stored with a new favorite. In history or favorites mode it is the current
     * name when that equals the special translation; otherwise it is the opposite direction, so a
     * current another-to-main gives main-to-another. Other modes give the current name, and a null
     * mode gives an empty string.
     */
    private String getMode() {
        StringBuilder mode = new StringBuilder() ;

        if (ModeState.mMode != null) {
            switch (ModeState.mMode) {
                case WORDBOOK_HISTORY:
                case WORDBOOK_FAVORITES:
                    if (DataBaseObjects.mSpecialTranslation.equals(Settings.sharedInstance().mModeLanguage.getmName())) {
                        mode.append(Settings.sharedInstance().mModeLanguage.getmName());
                        break;
                    } else {
                        ModeLanguage oppositeMode = Settings.sharedInstance().mModeLanguage.getmName().equals(ModeLanguage.MODE_ANOTHER_TO_MAIN.getmName()) ? ModeLanguage.MODE_MAIN_TO_ANOTHER : ModeLanguage.MODE_ANOTHER_TO_MAIN;
                        mode.append(oppositeMode.getmName());
                        break;
                    }

                default:
                    mode.append(Settings.sharedInstance().mModeLanguage.getmName());

            }
        }

        return mode.toString();
    }
    /**
     * When aWordId is null both icons keep the visibility set in the layout.
     */
    private void setWordbookFavoriteIcon(View view) {

        ImageView addFavorite = view.findViewById(R.id.addFavorite);
        ImageView removeFavorite = view.findViewById(R.id.removeFavorite);
        // If this item has an ID, it is an existing entry on the database, so we can set the favorite icon's state
        if (aWordId != null) {
            if (isFavorite(aWordId)) {
                addFavorite.setVisibility(View.INVISIBLE);
                removeFavorite.setVisibility(View.VISIBLE);
            } else {
                addFavorite.setVisibility(View.VISIBLE);
                removeFavorite.setVisibility(View.INVISIBLE);
            }
        }


    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateImage();
        canUpdate = true;

        if (mBundle != null) {
            onDataUpDate();
        }

        // The banner is placed through the activity's fragment manager into admobView only when
        // the product is not purchased and banners are enabled.
        if(!Constant.PRODUCT_PURCHASED && Constant.isShowBanners ) {
            if (getActivity() == null) return;
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.admobView, new AdFragment())
                    .commit();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == IMAGE_GRID_REQUEST_KEY) {
            updateImage();
        }
    }
    /**
     * Fills the entry views from strHtml and mProgress. It needs rootView, so it only runs from
     * onCreateView or onDataUpDate after the view exists. Text selection gets the custom action
     * callback, and the helper image is hidden when image search is off.
     */
    public void upDateView(){
        if (!mBlank) {
            ProgressBar progressBar = rootView
                    .findViewById(R.id.progressBar);
            textView = rootView
                    .findViewById(R.id.item_detail);
            float size = getFontSize();
            textView.setTextSize(size);
            textView.setText(Html.fromHtml(strHtml));
            registerForContextMenu(textView);
            StyleCallback styleCallback = new StyleCallback(getContext());
            // Selecting the translate or english action passes true to selectText; any other
            // action id passes false.
            styleCallback.setOnClick(id -> selectText(id == R.id.translate || id == R.id.english));
            textView.setCustomSelectionActionModeCallback(styleCallback);

            if (mProgress) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }

        }
        Context context = getContext();
        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE);
            boolean imageSearch = sharedPref.getBoolean(SettingsEnum.IMAGE_SEARCH.getKey(getContext()), SettingsEnum.IMAGE_SEARCH.isEnabled());
            if (!imageSearch) {
                rootView.findViewById(R.id.helperImageView).setVisibility(View.GONE);
            }
        }
    }
    public interface OnDetailFragmentSearchLisener {
        void onSearchAnotherWord(String word);

        void onSearchEnglishWord(String word);

        void onShareContext(String word);

        void onActionBarHide();

        void onActionBarShow();
    }
    /**
     * Read by the favorite icon in onCreateView and as the cache key in updateImage, so set it
     * before the view is created.
     */
    public void setaWordId(Integer aWordId) {
        this.aWordId = aWordId;
    }
    /**
     * The word that is spoken, searched for images and saved with a favorite; set it before the
     * view is created.
     */
    public void setaWord(String aWord) {
        this.aWord = aWord;
    }
    /**
     * Parks the bundle statically and applies it at once only while canUpdate is true; otherwise
     * it waits for the next onViewCreated.
     */
    public void setNewArguments(Bundle bundle) {
        mBundle = bundle;
        if (canUpdate) {
            onDataUpDate();
        }
    }
    /**
     * Applies the pending bundle to this instance and clears the shared state. Without a root view
     * nothing happens, so both the bundle and canUpdate stay as they were.
     */
    private void onDataUpDate() {
        if (rootView != null) {
            strHtml = mBundle.getString(ARG_ENTRY);
            mProgress = mBundle.getBoolean(ARG_PROGRESS);
            upDateView();
            mBundle = null;
            canUpdate = false;
        }
    }

    /**
     * Must be set before the user picks a translate action from a text selection, since selectText
     * calls it unchecked.
     */
    public void setWordBookDetailInterface(WordBookDetailInterface wordBookDetailInterface) {
        this.wordBookDetailInterface = wordBookDetailInterface;
    }

    /**
     * Receives the selected text, whether it is pure ASCII, and whether the first-language action
     * was chosen.
     */
    public interface WordBookDetailInterface {
        void startTranslate(String str, boolean isLatin, Boolean firstLanguage);
    }

    /**
     * Alert showing the no-network message; its single OK button dismisses it.
     */
    public static class NoNetworkConnectionDialogFragment extends DialogFragment {

        @NotNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.dialog_no_network_connection)
                    .setPositiveButton(android.R.string.ok, (dialog, id) -> dismiss());

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
