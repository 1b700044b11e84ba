/*
 * Runs the app's main screen: a four-page ViewPager (home, favorites, history, translate) kept in
 * step with a bottom navigation bar, a navigation drawer and a camera drawer, and, when the layout
 * has a detail container, a wordbook list and detail pair side by side. The current mode lives in
 * the static ModeState.mMode and the language direction in
 * Settings.sharedInstance().mModeLanguage, which other classes share; the switchTo methods update
 * these along with the titles and the drawer selection. Search, view and set-mode intents go
 * through handleLaunchIntent and end in a word being selected in the list. A selected word goes to
 * showWordDetail, which either replaces the detail fragment or starts WordDetailsActivity for a
 * result, and onActivityResult passes those results back to the page fragments. Billing callbacks
 * save the purchase flag and refresh the pages.
 */
package com.eltefen.codebhak.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.app.radio.sharing.BillingClientLifecycle;
import com.app.radio.sharing.BillingClientLifecycle.BillingInterface;
import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.DataLoader.Timer;
import com.eltefen.codebhak.PermissionSettings;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.adapters.ViewPagerAdapter;
import com.eltefen.codebhak.constant.Constant;
import com.eltefen.codebhak.data.DataBaseObjects;
import com.eltefen.codebhak.data.Mode.Mode;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.data.Mode.ModeState;
import com.eltefen.codebhak.fragments.FavoritesFragment;
import com.eltefen.codebhak.fragments.HistoryFragment;
import com.eltefen.codebhak.fragments.HomeFragment;
import com.eltefen.codebhak.fragments.TranslateFragment;
import com.eltefen.codebhak.interfaces.Callbacks;
import com.eltefen.codebhak.interfaces.FragmentsCommunicationListener;
import com.eltefen.codebhak.navigationdrawer.CameraDrawerFragment;
import com.eltefen.codebhak.navigationdrawer.NavigationDrawerFragment;
import com.eltefen.codebhak.navigationdrawer.NavigationDrawerFragment.NavigationDrawerCallbacks;
import com.eltefen.codebhak.rate.AppRater;
import com.eltefen.codebhak.slider.RecyclerViewActivity;
import com.eltefen.codebhak.utils.Utils;
import com.eltefen.codebhak.wordbook.WordbookBrowseListFragment;
import com.eltefen.codebhak.wordbook.WordbookDetailFragment;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.jetbrains.annotations.NotNull;

public class MainActivity extends BaseActionBarActivity implements NavigationDrawerCallbacks, Callbacks, FragmentsCommunicationListener,
        CameraDrawerFragment.CamerDrawerCallbacks, TextToSpeech.OnInitListener, WordbookDetailFragment.OnDetailFragmentSearchLisener, WordbookDetailFragment.WordBookDetailInterface, BillingInterface {

    /**
     * Keys for saving instance state.
     */
    public static final String KEY_MODE = "mode";
    /**
     * KEY_MODE also names the intent extra read for ACTION_SET_MODE. The mode language is saved
     * under its getmName() value and read back with ModeLanguage.getModeFromName.
     */
    public static final String KEY_MODE_LANGUAGE = "modeLanguage";
    private static final String KEY_TITLE = "action_bar_title";
    private static final String KEY_SUBTITLE = "action_bar_subtitle";

    /**
     * Intent action for switching modes.
     */
    public static final String ACTION_SET_MODE = "com.eltefen.codebhak.SET_MODE";

    /**
     * Tag for logging.
     */
    private static final String TAG = "MainActivity";

    /**
     * Column of the query result that contains the item ID.
     */
    private static final String URI_FRAGMENT_ID = "id";

    /**
     * The action bar's title.
     */
    private CharSequence mTitle;

    /**
     * The action bar's subtitle.
     */
    private CharSequence mSubtitle;

    /** Intent extra keys for the word and language passed back from the detail activity. */
    static public String WDA_TEXT = "wda_word";
    static public String WDA_LANGUAGE = "wda_langugae";

    /**
     * A class to provide the UI and text for the navigation drawer.
     */
    private NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Stays null when the layout has no camera drawer, and onCreate then returns before the
     * two-pane and intent setup.
     */
    private CameraDrawerFragment mCameraDrawerFragment;

    public static int REQUEST_SUCCESS = 1;
    /**
     * Request code used when starting WordDetailsActivity. REQUEST_CODE_TRANSLATE is compared with
     * the result code that activity returns, where it asks for a re-translation.
     */
    public static int REQUEST_CODE_WDA = 3;
    public static int REQUEST_CODE_TRANSLATE = 4;

    /**
     * Created in onCreate with this activity as its init listener, and stopped and shut down in
     * onDestroy.
     */
    private TextToSpeech mTts;

    private ViewPager viewPager;
    BottomNavigationView bottomNavigationView;
    /**
     * The bottom-navigation item checked last. It is null until the first page change, and in that
     * case item 0 is unchecked instead.
     */
    MenuItem prevMenuItem;


    /**
     * Kept so onActivityResult, the billing callbacks and reTranslate can call the page fragments
     * directly; all four are created in setupViewPager.
     */
    private FavoritesFragment fragmentFavorites;
    private HomeFragment fragmentHome;
    private HistoryFragment fragmentHistory;
    private TranslateFragment fragmentTranslate;

    /**
     * Assigned only at the end of onCreate, so it stays unset when either drawer fragment is
     * missing and onCreate returns early.
     */
    public static MainActivity instanceActivity;
    /**
     * Page indices follow the order of addFragment in setupViewPager: 0 home, 1 favorites, 2
     * history, 3 translate. onPageSelected uses the same numbers as bottom-menu positions, so the
     * menu order must match.
     */
    private static final int HOME_FRAGMENT_PAGE_INDEX = 0;
    private static final int TRANSLATE_FRAGMENT_PAGE_INDEX = 3;

    /**
     * Static and created lazily in switchToWordbookBrowse, so later switches reuse the same list
     * fragment instance.
     */
    public static WordbookBrowseListFragment wordbookBrowseListFragment;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the inflated views
        // will not use it.
        setTheme(Settings.sharedInstance().APP_THEME);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_item_list);

        // With readAgain false, the defaults from the preferences XML are written only the first
        // time, so values the user has changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        Toolbar myToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(myToolbar);

        // Must follow setContentView, because it looks up the drawer container and the bottom
        // navigation view.
        setGeneralViewsBackgroundColor();

        // The purchase flag is read into the static Constant before the page fragments are created
        // and is false until onPurchased or alreadyOwned saves true.
        Constant.PRODUCT_PURCHASED = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PURCHASED", false);
        System.out.println(Constant.PRODUCT_PURCHASED + "============================");


        // findViews must run first, because the listener setup and setupViewPager use viewPager
        // and bottomNavigationView.
        findViews();
        setOnNavigationItemSelectedListener();
        addOnPageChangeListener();
        setupViewPager(viewPager);

        /*
         * Restore instance state.
         */
        if (savedInstanceState == null) {
            // New Activity.
            mTitle = getString(R.string.title_wordbook);
            mSubtitle = getString(R.string.title_wordbook_browse);
            // A fresh activity always starts translating main-to-another. ModeState.mMode is not
            // reset here.
            Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_MAIN_TO_ANOTHER;
        } else {
            // Recreating an old Activity.
            mTitle = savedInstanceState.getString(KEY_TITLE);
            mSubtitle = savedInstanceState.getString(KEY_SUBTITLE);
            // KEY_MODE is missing when the mode was null at save time, so a null name is passed
            // here.
            ModeState.mMode = Mode.getModeFromName(savedInstanceState.getString(KEY_MODE));
            Settings.sharedInstance().mModeLanguage = ModeLanguage.getModeFromName(
                    savedInstanceState.getString(KEY_MODE_LANGUAGE));

            System.out.println("=====================================================");
        }

        mTts = new TextToSpeech(this, this);

        // Set up the drawer.
        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_fragment);
        // Static listener fields let SettingsActivity and ImageGridActivity call
        // onFragmentsCommunication on this activity.
        SettingsActivity.fragmentsCommunicationListener = this;
        ImageGridActivity.fragmentsCommunicationListener = this;

        // Registers this activity for onPurchased, alreadyOwned and updateFragmentsListener.
        BillingClientLifecycle.Companion.getInstance(getApplication()).setBillingInterface(this);

        // Without the drawer fragment the rest is skipped: no two-pane check, no launch-intent
        // handling, no instanceActivity and no ads initialisation.
        if (null == navigationDrawerFragment)
            return;
        navigationDrawerFragment.setUpDrawerToggle(R.id.navigation_drawer_fragment_container,
                (DrawerLayout) findViewById(R.id.drawer_layout), myToolbar);


        /* Set up the camera drawer. */
        mCameraDrawerFragment = (CameraDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.camera_drawer_fragment);
        if (mCameraDrawerFragment == null)
            return;
        // The navigation drawer is closed before the camera drawer is attached to the same
        // DrawerLayout.
        navigationDrawerFragment.closeDrawer();

        mCameraDrawerFragment.setUpDrawerToggle(R.id.camera_drawer_fragment_container,
                (DrawerLayout) findViewById(R.id.drawer_layout), myToolbar);


        // The layout has a detail container only in two-pane mode.
        if (findViewById(R.id.item_detail_container) != null) {
            // Two-pane mode comes only from the layout having a detail container; mTwoPane is
            // never set back to false in this class.
            mTwoPane = true;
        }

        // Restore action bar state.
        restoreActionBar();

        // Runs after mTwoPane is known, because checkTabletDisplayMode does nothing in one-pane
        // layouts.
        checkTabletDisplayMode();

        // Handles the intent that created the activity; later intents reach handleLaunchIntent
        // through onNewIntent.
        handleLaunchIntent(getIntent());

        instanceActivity = this;

        AppRater.app_launched(this);

        MobileAds.initialize(this, "[_app-id_]");
    }

    private void findViews() {
        viewPager = findViewById(R.id.viewpager);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
    }

    private void setOnNavigationItemSelectedListener() {
        // Every case returns false, so the tapped item is not checked here. The check moves in
        // onPageSelected once setCurrentItem changes the page.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            switch (id) {
                case R.id.navigation_home:
                    viewPager.setCurrentItem(HOME_FRAGMENT_PAGE_INDEX);
                    return false;

                case R.id.navigation_favorite:
                    // Literal page 1 is the favorites fragment and page 2 (below) is history,
                    // following the order in setupViewPager.
                    viewPager.setCurrentItem(1);
                    return false;

                case R.id.navigation_history:
                    viewPager.setCurrentItem(2);
                    return false;

                case R.id.navigation_online:
                    viewPager.setCurrentItem(TRANSLATE_FRAGMENT_PAGE_INDEX);
                    return false;
            }
            return false;
        });
    }

    private void addOnPageChangeListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: a swipe from page 0 to page 2 with prevMenuItem still null unchecks
                // item 0, checks item 2 and remembers item 2.
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    bottomNavigationView.getMenu().getItem(0).setChecked(false);
                }
                bottomNavigationView.getMenu().getItem(position).setChecked(true);
                prevMenuItem = bottomNavigationView.getMenu().getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupViewPager(ViewPager pager) {
        // A limit of 4 with four pages keeps every page within range, so no page fragment's view
        // is destroyed when moving between pages.
        pager.setOffscreenPageLimit(4);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        fragmentHome = HomeFragment.newInstance();
        fragmentFavorites = FavoritesFragment.newInstance();
        fragmentHistory = HistoryFragment.newInstance();
        fragmentTranslate = TranslateFragment.newInstance(null, null);
        // The order of these calls sets the page indices used by the navigation listener and the
        // constants above.
        adapter.addFragment(fragmentHome);
        adapter.addFragment(fragmentFavorites);
        adapter.addFragment(fragmentHistory);
        adapter.addFragment(fragmentTranslate);
        pager.setAdapter(adapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);
    }


    /**
     * Determines whether and how to handle Intents from external activities.
     * Currently there are 3 such triggers:
     * - Requests to view a wordbook item
     * - Requests to perform a SEARCH
     * - Requests to switch Modes
     * @param launchIntent the {@link Intent} that was called on Activity startup.
     */
    void handleLaunchIntent(Intent launchIntent) {
        // An intent with no action matches none of the branches and is ignored.
        String action = launchIntent.getAction();

        if (Intent.ACTION_SEARCH.equals(action)) {
            String searchQuery = launchIntent.getStringExtra(SearchManager.QUERY);
            selectWordInList(searchQuery);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = launchIntent.getData();
            // The content URI is queried for the entry's id and phrase in getWordbookEntry.
            getWordbookEntry(uri);
        } else if (ACTION_SET_MODE.equals(action)) {
            String modeString = launchIntent.getStringExtra(KEY_MODE);
            // An unknown mode name gives no mode and is ignored.
            if (Mode.getModeFromName(modeString) != null)
                switchToMode(Mode.getModeFromName(modeString));
        }
    }

    private void ensureNavDrawerSelection(Mode mode) {
        // Update drawer selection.
        if (null == navigationDrawerFragment)
            return;

        // The drawer selection is moved only when its current position maps to a different mode;
        // mode.getPosition() is used as the drawer index.
        if (!Mode.getModeFromPosition(navigationDrawerFragment.getCurrentSelectedPosition()).equals(mode))
            navigationDrawerFragment.setCurrentSelectedPosition(mode.getPosition());
    }

    /**
     * Selects the wordbook entry referred to by the given URI.
     * @param uri the {@link Uri} referring to the word entry.
     */
    private void getWordbookEntry(Uri uri) {
        // The list fragment must be in place before the lookup below, so selectItem has a target.
        ensureModeIsWordbookBrowse();

        Cursor cursor = getContentResolver()
                .query(uri, null, null, null, null);
        // A null cursor leaves the mode switched but selects nothing.
        if (cursor == null) {
            return;
        }
        // Should only have the database coordinates of one word.
        cursor.moveToFirst();
        String wordbookId, word;

        // Get the coordinates.
        try {
            // The id column is required: if it is missing, getColumnIndexOrThrow throws
            // IllegalArgumentException, which is logged and rethrown once finally has closed the
            // cursor.
            wordbookId = cursor.getString(cursor.getColumnIndexOrThrow(URI_FRAGMENT_ID));
            word = cursor.getString(cursor.getColumnIndex("phrase"));

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed to retrieve result from database.");
            throw e;
        } finally {
            cursor.close();
        }

        // Select the word.
        WordbookBrowseListFragment browseListFragment = (WordbookBrowseListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list_container);
        if (browseListFragment == null)
            return;
        // The id is read from the cursor as a string; a non-numeric value throws
        // NumberFormatException here.
        browseListFragment.selectItem(Integer.parseInt(wordbookId), word);
    }

    // Launch necessary fragments then select the passed word.
    void selectWordInList(String word) {
        ensureModeIsWordbookBrowse();

        WordbookBrowseListFragment browseListFragment = (WordbookBrowseListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list_container);
        if (browseListFragment == null)
            return;
        // A search passes the fixed id 1 together with the query text; the id does not come from
        // the query.
        browseListFragment.selectItem(1, word);
    }

    private void ensureModeIsWordbookBrowse() {
        // The replace from swapInFragments is committed asynchronously, so pending transactions
        // are run here; otherwise the findFragmentById lookup that callers make right after could
        // still see the old fragment or none.
        // Home taps also set browse mode, so the list fragment itself is checked too.
        if (!Mode.WORDBOOK_BROWSE.equals(ModeState.mMode)
                || !(getSupportFragmentManager().findFragmentById(R.id.item_list_container) instanceof WordbookBrowseListFragment)) {
            switchToWordbookBrowse();

            // Force things to execute immediately to make the following actions more responsive.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onStartCameraActivity() {
        startCameraPreviewActivity();
    }

    /** Starts the Camera activity. */
    private void startCameraPreviewActivity() {
        // The mode is set to camera before the camera activity starts, so a state save while it is
        // open records TSC_CAMERA.
        ModeState.mMode = Mode.TSC_CAMERA;
        Timer.settings.StopActiveTimeInterestical();
        SharedPreferences sharedPref = getSharedPreferences("preferences_db_storage", Context.MODE_PRIVATE);
        // The database name comes from a private preferences file and is an empty string if it was
        // never stored; it is passed on as the "path" extra.
        String path = sharedPref.getString("db_name","");
        Intent launchIntent;
        // API 21 and later use CameraPreviewActivity21; older devices use CameraPreviewActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            launchIntent = new Intent(this, CameraPreviewActivity21.class);
        } else {
            launchIntent = new Intent(this, CameraPreviewActivity.class);
        }
        launchIntent.putExtra("path",path);
        // The result comes back in onActivityResult's REQUEST_CAMERA_CODE branch, which forwards
        // it to the translate page.
        startActivityForResult(launchIntent, Constant.REQUEST_CAMERA_CODE);
    }

    @Override
    public void startImageDetection() {
        switchToImageDetection();
    }

    @Override
    public void startTranslate(String word, boolean hasFrom, Boolean isEnglish) {
        // The arguments are reordered: hasFrom becomes reTranslate's isEnglish, and isEnglish
        // becomes its translateFromEnglish.
        reTranslate(hasFrom, word, isEnglish);
    }

    @Override
    public void switchToHomeFragment() {
        viewPager.setCurrentItem(HOME_FRAGMENT_PAGE_INDEX);
    }

    public void switchToImageDetection() {
        // From Android M on, a missing camera permission is requested and the method returns
        // without starting the camera.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
            // The view that hosts the permission UI depends on the layout: the content panel in
            // two-pane mode, the list container otherwise.
            setPermissionsView(findViewById(mTwoPane ? R.id.content_panel_activity : R.id.item_list_container));
            if (! PermissionSettings.isIssetCameraPermission(this)) {
                PermissionSettings.requestCameraPermission(this, getPermissionsView());
                return;
            }
        }
        onStartCameraActivity();
    }

    /**
     * Calls the corresponding switchTo functions based on the Mode selected.
     * @param mode the Mode to switch to.
     */
    private void switchToMode(Mode mode) {
        // Every mode switch first cancels the browse loader, so its results are not delivered
        // after the switch.
        cancelTasks();

        switch(mode) {
            case WORDBOOK_BROWSE:
                switchToWordbookBrowse();
                break;
            case WORDBOOK_FAVORITES:
                switchToWordbookFavorites();
                break;
            case WORDBOOK_HISTORY:
                switchToWordbookHistory();
                break;
            case TSC_CAMERA:
                switchToImageDetection();
                break;
            // Other modes only rerun checkTabletDisplayMode below.
            default:
                break;
        }

        checkTabletDisplayMode();
    }

    /**
     * Cancels the running browse loader, if any.
     */
    private void cancelTasks() {
        // cancel(false) lets a running doInBackground finish but delivers onCancelled instead of
        // onPostExecute.
        AsyncTask browseLoader = WordbookBrowseListFragment.BrowseLoader;
        if (browseLoader != null)
            browseLoader.cancel(false);
    }

    private void switchToWordbookBrowse() {
        ModeState.mMode = Mode.WORDBOOK_BROWSE;

        mTitle = getString(R.string.title_wordbook);
        mSubtitle = getString(R.string.title_wordbook_browse);
        // Applies the new subtitle at once, because restoreActionBar shows mSubtitle as the title.
        restoreActionBar();


        // Replace fragments.
        if (wordbookBrowseListFragment == null) {
            wordbookBrowseListFragment = new WordbookBrowseListFragment();
        }

        // A new detail fragment is made on every switch and gets this activity as its interface
        // before it is swapped in.
        WordbookDetailFragment detailFragment = new WordbookDetailFragment();
        detailFragment.setWordBookDetailInterface(this);
        swapInFragments(wordbookBrowseListFragment, detailFragment);

        ensureNavDrawerSelection(Mode.WORDBOOK_BROWSE);
    }

    /**
     * Changes only the mode, titles and drawer selection; no fragment transaction is made.
     */
    private void switchToWordbookFavorites() {
        ModeState.mMode = Mode.WORDBOOK_FAVORITES;


        mTitle = getString(R.string.title_wordbook);
        mSubtitle = getString(R.string.title_wordbook_favorites);
        restoreActionBar();

        WordbookDetailFragment detailFragment = new WordbookDetailFragment();
        detailFragment.setWordBookDetailInterface(this);
        ensureNavDrawerSelection(Mode.WORDBOOK_FAVORITES);
    }

    private void switchToWordbookHistory() {
        ModeState.mMode = Mode.WORDBOOK_HISTORY;

        mTitle = getString(R.string.title_wordbook);
        mSubtitle = getString(R.string.title_wordbook_history);
        restoreActionBar();

        WordbookDetailFragment detailFragment = new WordbookDetailFragment();
        detailFragment.setWordBookDetailInterface(this);
        ensureNavDrawerSelection(Mode.WORDBOOK_HISTORY);
    }

    /**
     * Consumes the menu key on LG devices.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key-down on LG devices is consumed so that only the key-up below opens the
        // options menu.
        if (KeyEvent.KEYCODE_MENU == keyCode && Build.BRAND.equalsIgnoreCase("LGE")) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the options menu when the menu key is released on LG devices.
     */
    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        if (KeyEvent.KEYCODE_MENU == keyCode && Build.BRAND.equalsIgnoreCase("LGE")) {
            openOptionsMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onInit(int status) {
    }

    @Override
    public void onNavigationDrawerChangeCat(String cat) {
        // The category string is not used; this always switches to the mode at drawer position 1.
        switchToMode(Mode.getModeFromPosition(1));
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // The entry after the modes shows the promoted apps.
        if (Mode.getModeFromPosition(position) == null) {
            // A position with no mode opens RecyclerViewActivity instead of switching mode.
            startActivity(new Intent(this, RecyclerViewActivity.class));
            return;
        }
        switchToMode(Mode.getModeFromPosition(position));
    }

    @Override
    public void onCameraDrawerClick() {
        if (mCameraDrawerFragment != null) {
            mCameraDrawerFragment.userLearnedDrawer();
        }
        switchToMode(Mode.TSC_CAMERA);
    }

    @Override
    public void onItemSelected(String fragment, Integer wordbookId, String phrase, String specialTranslation) {
        // Only these four fragment names are accepted; any other throws IllegalArgumentException.
        switch (fragment) {
            case WordbookBrowseListFragment.NAME:
            case "wordbook_home":
            case "wordbook_favorites_kt":
            case "wordbook_history_kt":
                // A specialTranslation equal to MODE_MAIN_TO_ANOTHER's name picks main-to-another;
                // any other non-null string picks another-to-main; null leaves the language and
                // DataBaseObjects unchanged.
                if (specialTranslation != null) {
                    DataBaseObjects.mSpecialTranslation = specialTranslation;
                    Settings.sharedInstance().mModeLanguage =
                            (specialTranslation.equals(ModeLanguage.MODE_MAIN_TO_ANOTHER.getmName())) ?
                                    ModeLanguage.MODE_MAIN_TO_ANOTHER : ModeLanguage.MODE_ANOTHER_TO_MAIN;
                }
                selectWord(wordbookId, phrase);
                break;

            default:
                throw new IllegalArgumentException("Invalid fragment name");
        }
    }

    private void selectWord(Integer wordbookId, String phrase) {
        wordbookItemSelected(wordbookId, phrase);
        // Rebuilds the options menu for the newly selected word.
        invalidateOptionsMenu();
    }

    private void wordbookItemSelected(Integer wordbookId, String phrase) {
        // Cancel any ongoing tasks.
        cancelTasks();

        loadWord(phrase);

        // A placeholder entry with the phrase as its heading is shown first, e.g. "cat" gives
        // "<h1>cat</h1><br/>", with the progress flag set to true.
        String html = "<h1>" + phrase + "</h1><br/>";
        showWordDetail(phrase, html, wordbookId);
    }

    /** @param word The selected word or the query the user searched with. */
    void showWordDetail(String word,  String html, Integer wordbookId) {
        // In two-pane mode, show the detail view in this activity by adding or replacing the detail fragment
        // using a fragment transaction.  Otherwise pass the data view to a new activity.
        if (mTwoPane) {
            Bundle arguments = new Bundle();
            arguments.putString("entry", html);
            arguments.putBoolean("progressBar", true);
            WordbookDetailFragment detailFragment = new WordbookDetailFragment();
            detailFragment.setWordBookDetailInterface(this);
            detailFragment.setaWord(word);
            detailFragment.setaWordId(wordbookId);
            // Stored in the static field so onDataMapWasLoaded can later push the full entry into
            // this fragment.
            WordbookDetailFragment.mWordbookDetailFragment = detailFragment;
            WordbookDetailFragment.mWordbookDetailFragment.setArguments(arguments);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.item_detail_container, WordbookDetailFragment.mWordbookDetailFragment);
            // commitAllowingStateLoss lets the replace go ahead even after the activity's state
            // has been saved.
            ft.commitAllowingStateLoss();
        } else {
            // The one-pane intent uses different keys ("wordbook_id", "progress_bar") from the
            // fragment arguments; its result returns under REQUEST_CODE_WDA.
            Intent detailIntent = new Intent(this, WordDetailsActivity.class);
            detailIntent.putExtra("entry", html);
            detailIntent.putExtra("word", word);
            detailIntent.putExtra("wordbook_id", wordbookId);
            detailIntent.putExtra("progress_bar", true);

            startActivityForResult(detailIntent, REQUEST_CODE_WDA);
        }
    }

    /**
     * Unlike showWordDetail, these use commit(), which throws IllegalStateException if called
     * after the activity's state has been saved.
     */
    private void swapInFragments(Fragment listFragment, Fragment detailFragment) {
        if (mTwoPane) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.item_list_container, listFragment);
            ft.replace(R.id.item_detail_container, detailFragment);

            ft.commit();
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.item_list_container, listFragment);
            ft.commit();
        }
    }

    /** Returns the two-pane mode of this activity (true if two-pane, false otherwise). */
    public boolean isTwoPane() {
        return mTwoPane;
    }

    /** Lock or unlock the {@link NavigationDrawerFragment}. */
    @Override
    public void lockOrUnLockDrawer(boolean flag) {
        // true locks the navigation drawer, false unlocks it.
        if (flag)
            navigationDrawerFragment.lockNavigationDrawer();
        else
            navigationDrawerFragment.unLockNavigationDrawer();
    }

    /** Restore action bar state, showing the subtitle as the title. */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (null == actionBar) return;

        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mSubtitle);
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        // Page fragments are wired on every attach, which includes instances the FragmentManager
        // recreates on restore, not only those made in setupViewPager.
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).fragmentsCommunicationListener = this;
        }
        if (fragment instanceof FavoritesFragment) {
            ((FavoritesFragment) fragment).fragmentsCommunicationListener = this;
        }
        if (fragment instanceof HistoryFragment) {
            ((HistoryFragment) fragment).fragmentsCommunicationListener = this;
        }
        if (fragment instanceof TranslateFragment) {
            ((TranslateFragment) fragment).fragmentsCommunicationListener = this;
        }
    }

    @Override
    public void openNavigationDrawer() {
        navigationDrawerFragment.openDrawer();
    }

    @Override
    public void onActionBarHide() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onActionBarShow() {
        ActionBar actionBar = getSupportActionBar();
        // show() is called only while the bar is hidden.
        if (actionBar != null && !actionBar.isShowing()) {
            actionBar.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open navigation drawer first, and only otherwise falls through to the
        // default behavior.
        if (navigationDrawerFragment.isDrawerOpen()) {
            navigationDrawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (navigationDrawerFragment.isDrawerOpen() || mCameraDrawerFragment.isDrawerOpen())
            return super.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (navigationDrawerFragment.isDrawerOpen() || mCameraDrawerFragment.isDrawerOpen())
            return super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Shows the loaded entry in the detail fragment and records it in history
     * unless the current mode is history or favorites.
     */
    @Override
    public void onDataMapWasLoaded(String html, String wordbookId, String phrase) {
        // The detail fragment is updated before the id is parsed, so a non-numeric wordbookId
        // still shows the entry but records no history; the NumberFormatException is only printed.
        try {
            Bundle arguments = new Bundle();
            arguments.putString("entry", html);
            arguments.putBoolean("progressBar", false);
            // If mWordbookDetailFragment is still null, this throws a NullPointerException that
            // the catch prints, and no history is added.
            WordbookDetailFragment.mWordbookDetailFragment.setNewArguments(arguments);

            // History is added only outside the history and favorites modes; e.g. in browse mode
            // with wordbookId "42", addHistory gets 42 and the current language mode.
            if (!ModeState.mMode.equals(Mode.WORDBOOK_HISTORY) && !ModeState.mMode.equals(Mode.WORDBOOK_FAVORITES) ) {
                addHistory(Integer.parseInt(wordbookId), phrase, Settings.sharedInstance().mModeLanguage);
            }
        } catch (NullPointerException | NumberFormatException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A history-update result from settings is forwarded only to the favorites page.
        if (requestCode == Constant.SETTINGS_REQUEST_CODE && resultCode == Constant.HISTORY_UPDATE_RESULT) {
            fragmentFavorites.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == REQUEST_CODE_WDA) {
            if(resultCode == REQUEST_CODE_TRANSLATE) {
                // Both extras default to true when absent. The values are passed to reTranslate as
                // isEnglish, text and translateFromEnglish.
                Boolean isEnglish = data.getBooleanExtra("isEnglish", true);
                boolean translateFromEnglish = data.getBooleanExtra("translateFromEnglish", true);
                reTranslate(isEnglish, data.getStringExtra(WDA_TEXT),translateFromEnglish);
            }else {
                // Any other result code refreshes the browse list, if it is showing, and the
                // favorites page.
                Fragment wordbookListFragment = getSupportFragmentManager().findFragmentById(R.id.item_list_container);
                if (wordbookListFragment instanceof WordbookBrowseListFragment) {
                    WordbookBrowseListFragment fragment = (WordbookBrowseListFragment) wordbookListFragment;
                    fragment.notifyChange();
                }
                fragmentFavorites.onActivityResult(requestCode, resultCode, data);
            }

            // RESULT_OK also refreshes the history page, including after a re-translation.
            if(resultCode == RESULT_OK){
                fragmentHistory.onActivityResult(requestCode, resultCode, data);
            }

            // RESULT_HOME switches to the home page.
            if(resultCode == BrowserActivity.RESULT_HOME){
                viewPager.setCurrentItem(HOME_FRAGMENT_PAGE_INDEX);
            }

            // The home page is refreshed after every result from the detail activity.
            fragmentHome.notifyChange();
        }
        if (requestCode == Constant.REQUEST_CAMERA_CODE) {
            // Only a successful camera result with data is translated, after which the translate
            // page is shown.
            if (resultCode == RESULT_OK && data != null) {
                fragmentTranslate.translateText(data);
                viewPager.setCurrentItem(TRANSLATE_FRAGMENT_PAGE_INDEX);
            }
        }
    }

    @Override
    public void onShowKeyboardList() {
        // Shows the system picker for choosing an input method; nothing happens if the service is
        // unavailable.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if ( null == imm ) return;
        imm.showInputMethodPicker();
    }

    @Override
    public void onSearchAnotherWord(String query) {
    }

    @Override
    public void onSearchEnglishWord(String query) {
    }

    @Override
    public void onShareContext(String query) {
        facebook_share(query);
    }

    @Override
    public void onFragmentsCommunication() {
        // Refreshes all three list pages after another screen reports a change.
        fragmentHistory.updateHistoryList();
        fragmentFavorites.updateFavoritesList();
        fragmentHome.notifyChange();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save titles, mode language and mode.
        outState.putString(KEY_TITLE, (String) mTitle);
        // The casts rely on the titles being Strings, which holds because they come from getString
        // or from this same bundle.
        outState.putString(KEY_SUBTITLE, (String) mSubtitle);
        outState.putString(KEY_MODE_LANGUAGE, Settings.sharedInstance().mModeLanguage.getmName());
        // The mode is saved only when set, so a restore with no mode reads back a null name.
        if (ModeState.mMode != null) outState.putString(KEY_MODE, ModeState.mMode.name());
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // This runs after onStart and repeats the restore done in onCreate, and it also re-applies
        // the action bar title.
        mTitle = savedInstanceState.getString(KEY_TITLE);
        mSubtitle = savedInstanceState.getString(KEY_SUBTITLE);
        ModeState.mMode = Mode.getModeFromName(savedInstanceState.getString(KEY_MODE));
        Settings.sharedInstance().mModeLanguage = ModeLanguage.getModeFromName(savedInstanceState.getString(KEY_MODE_LANGUAGE));
        restoreActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Support for app events logging
        AppEventsLogger.activateApp(getApplication());

        // Runs again on resume so that a one-pane preference changed in settings takes effect on
        // return.
        checkTabletDisplayMode();
    }

    private void checkTabletDisplayMode() {
        if (!mTwoPane)
            return;

        // The list pane is hidden only when all three hold: two-pane layout, the one-pane
        // preference on, and browse mode; any other mode keeps it visible.
        findViewById(R.id.item_list_container)
                .setVisibility(onePaneModeSelected()
                && ModeState.mMode.equals(Mode.WORDBOOK_BROWSE)
                        ? View.GONE : View.VISIBLE);
    }

    private boolean onePaneModeSelected() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, so the list pane stays visible until the preference is turned on.
        return prefs.getBoolean(getString(R.string.pref_onePane_key), false);
    }

    /**
     * Listener for click event of each item of options menu
     */
    public void onPopUpOptionMenuClickListener(View v) {
        // Only TextView items are handled, and the popup is dismissed after any TextView click,
        // including ids not listed here.
        if (v instanceof TextView) {
            int menuItemID = ((TextView) v).getId();

            if (menuItemID == R.id.action_clear_history) {
                clearHistory();
            } else if (menuItemID == R.id.action_clear_favorites) {
                clearWordbookFavorites();
            } else if (menuItemID == R.id.action_settings) {
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
            }
            if (getPopupWindow() != null && getPopupWindow().isShowing())
                getPopupWindow().dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The text-to-speech engine is stopped and released before the base class tears the
        // activity down.
        if (null != mTts) {
            mTts.stop();
            mTts.shutdown();
        }

        super.onDestroy();
    }

    /**
     * Applies the theme colors to the status bar, navigation drawer and bottom navigation.
     */
    private void setGeneralViewsBackgroundColor() {
        // The status bar color needs API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
        // setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Settings.sharedInstance().MAIN_COLOR);
        }

        findViewById(R.id.navigation_drawer_fragment_container).setBackground(Settings.sharedInstance().BACKGROUND_NAVIGATION_SETTINGS);
        findViewById(R.id.bottom_navigation).setBackground(Settings.sharedInstance().BACKGROUND_BOTTOM_NAVIGATION);
    }

    private void reTranslate(Boolean isEnglish, String text,  Boolean translateFromEnglish){
        fragmentHome.clearSearchLayout();
        // isEnglish true with translateFromEnglish true or null gives main-to-another; true with
        // false gives another-to-main; isEnglish false always gives another-to-main.
        if (isEnglish) {
            Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_MAIN_TO_ANOTHER;
            if(translateFromEnglish != null) {
                if (!translateFromEnglish)
                    Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_ANOTHER_TO_MAIN;
            }
        }else {
            Settings.sharedInstance().mModeLanguage = ModeLanguage.MODE_ANOTHER_TO_MAIN;
        }

        // The home fragment is configured and runs the search, then is shown, so the result
        // appears on page 0.
        fragmentHome.configureLanguage(isEnglish, translateFromEnglish);
        fragmentHome.search(text);
        viewPager.setCurrentItem(HOME_FRAGMENT_PAGE_INDEX);
    }

    // Billing Implementations
    @Override
    public void onPurchased() {
        Constant.PRODUCT_PURCHASED = true;
        // Saves true under the same "PURCHASED" key that onCreate reads, so the purchase still
        // counts after a restart.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("PURCHASED", true).apply();
        updateFragments();
    }

    @Override
    public void alreadyOwned() {
        Constant.PRODUCT_PURCHASED = true;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("PURCHASED", true).apply();
        updateFragments();
        // Besides recording the purchase, an already-owned purchase shows an alert.
        Utils.Companion.showPurchasedAlert(getLayoutInflater(), MainActivity.this);
    }

    @Override
    public void updateFragmentsListener() {
        updateFragments();
    }

    /**
     * Refreshes the home, favorites and history pages; the translate page is not included.
     */
    private void updateFragments() {
        fragmentHome.notifyDataChanged();
        fragmentFavorites.notifyDataChanged();
        fragmentHistory.notifyDataChanged();
    }
}
