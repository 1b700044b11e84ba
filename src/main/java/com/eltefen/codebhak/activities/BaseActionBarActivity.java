/*
 * Base activity for the app's screens. It records looked-up words in a size-capped history content
 * provider and clears history or favorites. It also shares text through a share dialog, shows help
 * and no-network dialogs, opens a popup menu at a view's top-right corner, and passes a granted
 * camera permission to the subclass's onStartCameraActivity. onCreate must run before
 * facebook_share, because it builds the share dialog, and setPermissionsView must be called before
 * a camera permission result arrives, because the snackbars are anchored to that view. Word
 * lookups go through one static loader that reports back to this activity as its callback.
 */
package com.eltefen.codebhak.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.eltefen.codebhak.DataLoader.HandlerController;
import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.MainAsynckLoader;
import com.eltefen.codebhak.PermissionSettings;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.data.Config;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.data.appdata.AppDataContract;
import com.eltefen.codebhak.data.favorite.WordbookFavoritesProvider;
import com.eltefen.codebhak.data.history.WordbookHistoryProvider;
import com.eltefen.codebhak.data.phrase.PhraseContract;
import com.eltefen.codebhak.init.Connectivity;
import com.eltefen.codebhak.selector.AM_View;
import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.snackbar.Snackbar;

public abstract class BaseActionBarActivity extends AppCompatActivity implements MainAsynckLoader.MainAsynckLoaderCallBack {

    /**
     * Set by the listener registered in onCreate: true only for the AIRPUSH ad type. When it is
     * false, loadAdMobInterestital logs its message.
     */
    private boolean onlyAir = false;
    /**
     * Static, so one loader is shared by every instance of every subclass. loadWord cancels
     * whichever loader is held here, even one started by another activity instance, before
     * starting a new one.
     */
    private static MainAsynckLoader meaningIdLoader;
    public static boolean mTwoPane;
    private String TAG = "BaseActionBarActivity";
    private boolean showAdBanner = true;
    /**
     * Null until setPopupWindowMenu runs, then replaced by a new window on each call.
     */
    private PopupWindow mPopupWindow;
    private ShareDialog shareDialog;
    private Fragment bannerFragment;
    private Fragment adFragment;
    private Fragment airFragment;
    private View permissionsView;

    /**
     * With no connection, it shows the no-network dialog instead. Otherwise the title comes from
     * Settings and the given text becomes the description.
     */
    public void facebook_share(String share) {

        if (!Connectivity.isConnected(this)) {
            showInternetErrorDialog();
            return;
        }
        // When the dialog cannot show link content, the method returns and shows nothing.
        if (ShareDialog.canShow(ShareLinkContent.class)) {

            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(Settings.sharedInstance().NOTIFICATION_DEFAULT_TITLE)
                    .setContentDescription(share)
                    .setContentUrl(Uri.parse("https://fb.me/APP_LINK_ID"))
                    .setImageUrl(Uri.parse("https://media.example/dictionary/images/app/splash.png"))
                    .build();
            shareDialog.show(linkContent);
        }
    }


    /**
     * Words that are null, contain '>' or are longer than 100 characters are not recorded. Before
     * the insert it trims the oldest entry once the cap is reached and removes any earlier entry
     * with the same wordbookId, so the word appears only once and as the newest row.
     */
    public void addHistory(int wordbookId, String word, ModeLanguage modeLanguage) {
        if (word != null) {
            if (word.contains(">")) return;
            if (word.length() > 100) return;
            Log.w(TAG, "Add history ");
            // delete history by limit
            int idHistoryLimit = getHistoryColumnIdByLimit(300);
            if (idHistoryLimit != 0) deleteHistoryColumnById(idHistoryLimit);

            // delete history same word
            deleteHistoryColumnById(wordbookId);

            ContentValues values = new ContentValues();
            values.put("wordbookID", wordbookId);
            values.put("word", word);
            values.put("wordLanguage", modeLanguage.getmName());

            Log.w(TAG, "Add history: " + word);
            getContentResolver().insert(WordbookHistoryProvider.Instance().CONTENT_URI, values);
            // Only main-to-another lookups update Settings.KEYWORD.
            if (modeLanguage == ModeLanguage.MODE_MAIN_TO_ANOTHER)
                Settings.sharedInstance().KEYWORD = word;
        }
    }

    /**
     * Deletes every history row with this wordbookID in the language held by
     * Settings.mModeLanguage. The values are bound through the ? placeholders, not pasted into the
     * SQL text.
     */
    private void deleteHistoryColumnById(int columnId) {
        String selection = "wordbookID = ? ANd wordLanguage = ?";
        String[] args = {String.valueOf(columnId),
                Settings.sharedInstance().mModeLanguage.getmName()};

        getContentResolver().delete(WordbookHistoryProvider.Instance().CONTENT_URI, selection, args);

    }

    /**
     * Queries all history rows in the provider's default order and reads the wordbookID of the
     * first one. It returns 0 when the count is below the limit or the cursor is empty. The cursor
     * is closed before returning.
     */
    private int getHistoryColumnIdByLimit(int limit) {
        int columnId = 0;
        Cursor cursor = getContentResolver().query(WordbookHistoryProvider.Instance().CONTENT_URI, null, null, null, null);

        if (cursor.getCount() >= limit) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("wordbookID");
                columnId = cursor.getInt(index);
            }
        }
        cursor.close();
        return columnId;
    }

    /**
     * Deletes every history row at once, without a confirmation dialog, then shows a toast.
     */
    public void clearHistory() {
        getContentResolver().delete(AppDataContract.WordbookHistory.CONTENT_URI, null, null);
        String message = getString(R.string.toast_clear_history);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

    }

    /**
     * DialogFragment asking to confirm clearing all wordbook favorites
     */
    public static class ClearWordbookFavoritesDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.clear_wordbook_favorites_dialog_message);
            // Favorites are deleted only on OK; the negative button just dismisses the dialog.
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                // User clicked OK button
                getActivity().getContentResolver().delete(WordbookFavoritesProvider.CONTENT_URI, null, null);
                String message = getString(R.string.toast_clear_wordbook_favorites);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.dismiss();
                }
            });

            return builder.create();
        }
    }


    /**
     * Only shows the confirmation dialog; the deletion itself happens in the dialog's OK handler.
     */
    public void clearWordbookFavorites() {
        DialogFragment dialogFragment = new ClearWordbookFavoritesDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "clearFavorites");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.Factory.create();
        // Created here, before any share, because facebook_share uses this field directly.
        shareDialog = new ShareDialog(this);
        // Applied in onCreate, so the saved app language takes effect when the activity starts.
        setLanguage();


        // The callback registered with HandlerController chooses the ad mode from
        // Settings.AD_DEFAULT_TYPE.
        HandlerController.setOnSIListener(() -> {
            Settings.ModeADType modeADType = Settings.sharedInstance().AD_DEFAULT_TYPE;
            Log.w(TAG, modeADType.getmName());

            // When offline, the callback returns early and onlyAir keeps its previous value.
            if (!Connectivity.isConnected(this)) return;

            // AIRPUSH sets onlyAir to true. ALL and ALL_WITHOUT_AIR_BANNER set it to false. Any
            // other type sets it to false and calls loadAdMobInterestital, which then logs because
            // onlyAir is false.
            switch (modeADType) {
                case AIRPUSH:
                    onlyAir = true;
                    break;
                case ALL_WITHOUT_AIR_BANNER:
                case ALL:
                    onlyAir = false;
                    break;
                default:
                    onlyAir = false;
                    loadAdMobInterestital();
                    break;
            }
        });
    }


    /**
     * Has no effect beyond a log line, which is written only when onlyAir is false.
     */
    private void loadAdMobInterestital() {
        if (!onlyAir) {
            Log.w(TAG, "show interestical called");
        }
    }


    public View getPermissionsView() {
        return permissionsView;
    }

    public void setPermissionsView(View permissionsView) {
        this.permissionsView = permissionsView;
    }

    /**
     * A null APP_LANGUAGE leaves the current locale as it is.
     */
    private void setLanguage() {
        String lang = Settings.sharedInstance().APP_LANGUAGE;
        if (lang != null) {
            Config.setLanguage(this, lang);
        }

    }

    public void setAirFragment(Fragment airFragment) {
        this.airFragment = airFragment;
    }

    public Fragment getAirFragment() {
        return airFragment;
    }

    public Fragment getAdFragment() {
        return adFragment;
    }

    public void setAdFragment(Fragment adFragment) {
        this.adFragment = adFragment;
    }


    /**
     * Queries the phrase table for the id of rows whose phrase equals the argument. The column
     * name is quoted with backticks, and the value is bound as a selection argument. The loader
     * receives the phrase and this activity as its callback.
     */
    private void executeListId(String phrase) {
        String[] mProjection = {"id"};
        String mSelection = "`phrase` = ? ";
        String[] mSelectionArgs = {phrase};
        meaningIdLoader = new MainAsynckLoader(PhraseContract.CONTENT_URI, mProjection, mSelection, mSelectionArgs, null, mProjection, this, phrase);
        meaningIdLoader.execute();
    }

    abstract public void onStartCameraActivity();

    /**
     * Cancelling first keeps the static field pointing at the newest lookup.
     */
    public void loadWord(String keyword) {
        if (meaningIdLoader != null) meaningIdLoader.cancel(false);
        executeListId(keyword);
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    /**
     * Inflates layoutId as the popup content and sizes the window to that content. It is
     * focusable, and a background drawable is set on it. It is shown at the top-right corner of
     * the view with id screenId, whose coordinates come from AM_View, so screenId must name a view
     * in the current layout.
     */
    public void setPopupWindowMenu(int screenId, int layoutId) {
        //функционал всплывающего окна
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View menu = layoutInflater.inflate(layoutId, null);
        mPopupWindow = new PopupWindow(this);
        mPopupWindow.setContentView(menu);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        //функционал функций меню
        View view = findViewById(screenId);
        AM_View amView = AM_View.initialize(this, view);
        AM_View.Vertex vertex = amView.getTopRightVertex(view);
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, vertex.getPositionX(), vertex.getPositionY());
    }

    /**
     * Resets the session flag to false on every start. It writes only when the flag is already
     * true, so no edit is made otherwise.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences sp = getSharedPreferences("preferences_session_key", Context.MODE_PRIVATE);
        if (sp.getBoolean("preferences_session_level", false)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("preferences_session_level", false);
            editor.apply();
        }
    }


    /**
     * commitAllowingStateLoss lets the dialog be added even after the activity state is saved; the
     * dialog may then be lost on restore. Every caller uses the same "facebook" tag.
     */
    public void showInternetErrorDialog() {

        DialogFragment dialogFragment = new HelpDialogFragment(getResources().getString(R.string.dialog_no_network_connection_header),
                getResources().getString(R.string.dialog_no_network_connection_message));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialogFragment, "facebook");
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * DialogFragment showing a title and a scrollable HTML message
     */
    public static class HelpDialogFragment extends DialogFragment {
        /**
         * Filled from the arguments in each onCreateDialog call, not by the constructor.
         */
        private String mTitle;
        private String mMessage;

        /** The system re-creates the dialog through this; the arguments keep title and message. */
        public HelpDialogFragment() {
        }

        /**
         * Title and message are kept in the arguments, so a recreated fragment gets them back.
         */
        public HelpDialogFragment(String title, String message) {
            Bundle arguments = new Bundle();
            arguments.putString("title", title);
            arguments.putString("message", message);
            setArguments(arguments);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reading from the arguments, not from fields, keeps the title and message when the
            // system recreates the fragment through the empty constructor.
            mTitle = getArguments().getString("title");
            mMessage = getArguments().getString("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(mTitle);

            TextView content = new TextView(getActivity());
            content.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
            content.setTextColor(getResources().getColor(android.R.color.black));
            content.setPadding(25, 25, 25, 25);
            // The message is parsed as HTML, and LinkMovementMethod makes its links clickable. The
            // padding is 25 raw pixels on each side.
            content.setText(Html.fromHtml(mMessage));
            content.setMovementMethod(LinkMovementMethod.getInstance());

            // The ScrollView wrapper lets long messages scroll inside the dialog.
            ScrollView scrollView = new ScrollView(getActivity());
            scrollView.addView(content);

            builder.setView(scrollView);
            builder.setPositiveButton(R.string.ok, (dialog, id) -> {
                dialog.dismiss();
            });
            return builder.create();
        }
    }

    /**
     * Only REQUEST_CAMERA is handled here; every other request code goes to super. Camera counts
     * as granted only when there is exactly one result and it is PERMISSION_GRANTED. Both
     * snackbars are anchored to permissionsView.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PermissionSettings.REQUEST_CAMERA) {
            Log.i(TAG, "Received response for Camera permission request.");
            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted, preview can be displayed
                Log.i(TAG, "CAMERA permission has now been granted. Showing preview.");
                Snackbar.make(permissionsView, R.string.permision_available_camera, Snackbar.LENGTH_SHORT)
                        .show();
                onStartCameraActivity();
            } else {
                Log.i(TAG, "CAMERA permission was NOT granted.");
                Snackbar.make(permissionsView, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT)
                        .show();

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
