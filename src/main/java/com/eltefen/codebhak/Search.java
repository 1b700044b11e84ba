/*
 * Shows phrase suggestions under an action-bar SearchView and passes chosen queries to an
 * OnSearchListener. Each text change updates a SuggestionPoller on a background thread. The poller
 * posts a PhraseProvider query for the newest text through mHandler, and the resulting cursor
 * fills a ListPopupWindow anchored to the search field. Submitting, tapping a suggestion or
 * collapsing the item hides the popup and closes the cursor. Tapping and collapsing also stop the
 * poller.
 */
package com.eltefen.codebhak;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.data.phrase.PhraseProvider;

import java.io.File;

public class Search {
    private Activity activity;
    private MenuItem searchItem;
    private SearchView searchView;
    public SuggestionPoller suggestionPoller;
    /**
     * Made on the thread that builds this Search, so work the poller posts through it runs there
     * instead of on the poller thread.
     */
    Handler mHandler;
    private SearchView.SearchAutoComplete autoCompleteTextView;
    private ListPopupWindow listPopupWindow;
    /**
     * Static, so one poller thread is shared by all Search instances; null means the next
     * non-empty text change starts a new one.
     */
    private static Thread searchableThread = null;
    Typeface mTypeface;
    /**
     * Each query closes and replaces it; teardown closes it but keeps the reference.
     */
    public Cursor cursor;
    public OnSearchListener mOnSearchListener;
    private boolean mLanguageDetection;

    private void dismissCursor() {
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        debug("search", Search.class.getSimpleName(), "cursor is " + cursor);
    }

    private void dismissPopUp() {
        if (listPopupWindow != null) {
            listPopupWindow.dismiss();
            // Nulling makes showListPopUp build a new window rather than reuse a dismissed one.
            listPopupWindow = null;
        }
        debug("search", Search.class.getSimpleName(), "pop up view is " + listPopupWindow);
    }

    final void dismissSearch() {
        dismissPopUp();
        dismissCursor();
    }

    /**
     * The interrupt ends SuggestionPoller's loop through the InterruptedException thrown from sleep.
     * Clearing both fields lets the next text change start a fresh thread and runnable.
     */
    final void dismissThread() {
        if (searchableThread != null && searchableThread.isAlive())
            searchableThread.interrupt();
        searchableThread = null;

        suggestionPoller = null;

        debug("search", Search.class.getSimpleName(), "runnable is " + suggestionPoller);
        debug("search", Search.class.getSimpleName(), "thread  is " + searchableThread);
    }

    final void debug(String tag, String className, String massage) {
        Log.d(tag, "class is : " + className + ", massage is: " + massage);
    }

    /**
     * Runs a fresh query for the text and binds its SUGGEST_COLUMN_TEXT_1 column to text1 of the
     * platform dropdown row; the next query or teardown closes that cursor.
     */
    final SimpleCursorAdapter getSearchDropDownAdapter(String query) {
        startNewCursor(query);
        String[] from = new String[]{
                SearchManager.SUGGEST_COLUMN_TEXT_1
        };

        int[] to = new int[]{android.R.id.text1};
        SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(activity, android.R.layout.simple_spinner_dropdown_item, cursor, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        simpleCursorAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Only sets the font; returning false lets the adapter still bind the row text
                // itself.
                if (view instanceof CheckedTextView) {
                    CheckedTextView checkedTextView = (CheckedTextView) view;
                    if (mTypeface != null)
                        checkedTextView.setTypeface(mTypeface);
                }
                return false;
            }
        });
        return simpleCursorAdapter;
    }

    private Typeface getTypeface(Context context) {
        // An optional font.ttf in the app's data directory overrides the default font; without it
        // null is returned and views keep their typeface.
        String fontPath = context.getApplicationInfo().dataDir + "/font.ttf";
        File font = new File(fontPath);
        if (font.exists())
            return Typeface.createFromFile(font);
        return null;
    }

    private void initSearch(Menu menu) {
        // Requires the menu to hold R.id.menu_search with a SearchView action view.
        searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mHandler = new Handler();

        autoCompleteTextView = searchView.findViewById(R.id.search_src_text);
        mTypeface = getTypeface(activity);
        if (autoCompleteTextView != null && mTypeface != null)
            autoCompleteTextView.setTypeface(mTypeface);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return onQueryTextSubmitWithResult(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return onQueryTextChangeWithResult(newText);
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Collapsing tears down popup, cursor and poller; both callbacks return
                        // true so expansion and collapse proceed.
                        onDestroySearchView();
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });
    }

    final void search(String query) {
        if (mOnSearchListener != null)
            mOnSearchListener.onSearch(query);
    }

    /**
     * The first call creates the poller; later calls only update its text, which the running
     * thread notices on its next tick.
     */
    private SuggestionPoller setAndGetRunnableInstance(String text) {
        if (suggestionPoller == null)
            suggestionPoller = new SuggestionPoller(text);
        else
            suggestionPoller.setText(text);
        return suggestionPoller;
    }

    public SearchView.SearchAutoComplete getAutoCompleteTextView() {
        return autoCompleteTextView;
    }

    final void showListPopUp(SimpleCursorAdapter adapter) {
        // A null or empty result hides the popup and closes the cursor, clearing stale
        // suggestions.
        if (adapter == null) {
            dismissSearch();
            return;
        }
        if (adapter.getCount() < 1) {
            dismissSearch();
            return;
        }
        // The window is reused across queries; each call re-anchors it, matches the field's
        // current width, sets a 400-pixel height and swaps in the new adapter.
        if (listPopupWindow == null)
            listPopupWindow = new ListPopupWindow(activity);
        listPopupWindow.setAnchorView(autoCompleteTextView);
        listPopupWindow.setWidth(autoCompleteTextView.getWidth());
        listPopupWindow.setHeight(400);
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof CheckedTextView) {
                    CheckedTextView checkedTextView = (CheckedTextView) view;
                    String text = checkedTextView.getText().toString();
                    search(text);
                }

                // Whatever row was tapped, popup, cursor and poller are torn down so later typing
                // starts fresh.
                dismissSearch();
                dismissThread();
            }
        });
        listPopupWindow.show();
    }

    private void startNewCursor(String query) {
        dismissCursor();
        String[] selected = new String[1];
        selected[0] = query;
        // The query goes in as the only selection argument, with no projection, selection or sort
        // order.
        cursor = activity.getContentResolver().query(PhraseProvider.CONTENT_URI_S, null, null, selected, null);
    }

    public MenuItem getSearchItem() {
        return searchItem;
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public void onDestroySearchView() {
        dismissSearch();
        dismissThread();
    }

    /**
     * Null or empty text is ignored, leaving the poller on its previous text; every path returns
     * false.
     */
    public boolean onQueryTextChangeWithResult(String newText) {
        if (newText == null)
            return false;
        if (newText.isEmpty())
            return false;
        if (mHandler == null)
            mHandler = new Handler();
        // With detection on and a listener set, text whose first character fits the opposite
        // direction goes to OnSpontanSearch and gets no suggestions: in MODE_MAIN_TO_ANOTHER,
        // "évier" goes out with MODE_ANOTHER_TO_MAIN's name; in any other mode, "house" goes out
        // with MODE_MAIN_TO_ANOTHER's name.
        if (mLanguageDetection) {
            if (Settings.sharedInstance().mModeLanguage == ModeLanguage.MODE_MAIN_TO_ANOTHER) {
                if (Util.isNotEnglishLang(newText) && mOnSearchListener != null) {
                    mOnSearchListener.OnSpontanSearch(newText, ModeLanguage.MODE_ANOTHER_TO_MAIN.getmName());
                    return false;
                }
            } else {
                if (Util.isEnglishLang(newText) && mOnSearchListener != null) {
                    mOnSearchListener.OnSpontanSearch(newText, ModeLanguage.MODE_MAIN_TO_ANOTHER.getmName());
                    return false;
                }
            }
        }

        // The first change starts the thread with a poller seeded by this text; after that,
        // changes only update that poller.
        if (searchableThread == null) {
            searchableThread = new Thread(setAndGetRunnableInstance(newText));
            searchableThread.start();
        } else
            setAndGetRunnableInstance(newText);
        return false;
    }

    /**
     * Reports the query and hides suggestions; returning false keeps the SearchView's default
     * submit handling.
     */
    public boolean onQueryTextSubmitWithResult(String query) {
        search(query);
        dismissSearch();
        return false;
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    public Search(Menu menu, Activity activity) {
        this.activity = activity;
        this.mLanguageDetection = false;
        initSearch(menu);
    }

    /**
     * Passing true enables the first-character language check on each text change.
     */
    public Search(Menu menu, Activity activity, boolean mLanguageDetection) {
        this.activity = activity;
        this.mLanguageDetection = mLanguageDetection;
        initSearch(menu);
    }

    /**
     * Polls every 400 ms and posts a query only when the text differs from the last one queried,
     * so several keystrokes within one interval yield one query for the latest text; runs until
     * interrupted.
     */
    public class SuggestionPoller implements Runnable {
        String mOldText = "";
        private String mNewText = "";

        public SuggestionPoller(String startText) {
            mOldText = startText;
        }

        public void run() {
            try {
                while (true) {
                    // Trace: seeded with "ca", the first tick sees mNewText "" differ, keeps
                    // mOldText "ca", copies it into mNewText and queries "ca"; after
                    // setText("cat") the next tick sets both to "cat" and queries it; while they
                    // match nothing is posted.
                    if (!mNewText.equals(mOldText)) {
                        if (!mNewText.isEmpty())
                            mOldText = mNewText;
                        if (!mOldText.isEmpty())
                            mNewText = mOldText;
                        // The query and popup update run on mHandler's thread and read mOldText
                        // when the post executes, not when it is queued.
                        mHandler.post(new Runnable() {
                            public void run() {
                                SimpleCursorAdapter adapter = getSearchDropDownAdapter(mOldText);
                                showListPopUp(adapter);
                            }
                        });
                    }
                    debug("search", Search.class.getSimpleName(), "on run text is " + mOldText);
                    Thread.sleep(400L);

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public void setText(String changedText) {
            mNewText = changedText;
        }
    }

    /**
     * onSearch receives a submitted or tapped query; OnSpontanSearch receives text detected as the
     * opposite language, together with the name of the opposite ModeLanguage.
     */
    interface OnSearchListener {
        void onSearch(String query);

        void OnSpontanSearch(String query, String modeLanguage);
    }
}
