/*
 * Counts app launches and may show a rate dialog, keeping its state in the "appRater" preferences.
 * Each app_launched call increments the launch counter. It also stores the first-launch time when
 * none exists. Once there have been three launches and three days have passed, it shows the
 * dialog. The dialog is given the same editor, so its button handlers can write the not-show-again
 * flag. APP_NAME is set from the package name on each app_launched call before any dialog is
 * shown.
 */
package com.eltefen.codebhak.rate;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.R;

public class AppRater {

    /**
     * Static and set by app_launched; the store links in showRateDialog build on it.
     */
    private  static String APP_NAME;


    private final static int DAYS_UNTIL_PROMPT = 3;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches
    private static final String DATE_FIRST_LAUNCH = "date_first_launch";
    private static final String NOT_SHOW_AGAIN = "not_show_again";
    private static final String LAUNCH_COUNT = "launch_count";

    public static void app_launched(Context mContext) {

        APP_NAME = mContext.getPackageName();

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = mContext.getSharedPreferences("appRater", 0);

        // If user marked to not show popup rate us again then return
        if (prefs.getBoolean(NOT_SHOW_AGAIN, false)) {
            return;
        }


        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        editor.putLong(LAUNCH_COUNT, launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong(DATE_FIRST_LAUNCH, 0);

        // Zero means no first-launch time is stored yet, so the current time becomes the start of
        // the waiting period.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(DATE_FIRST_LAUNCH, date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The product 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms is computed in int and fits,
            // then is widened to long for the sum.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // Saves the counter and first-launch time whether or not the dialog was shown; the dialog
        // keeps using this editor afterwards.
        editor.apply();
    }

    private static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A null parent is needed here because the dialog becomes the layout's parent.
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.alert_rate_app, null);

        TextView rate = layout.findViewById(R.id.rate);
        TextView no = layout.findViewById(R.id.no);
        TextView later = layout.findViewById(R.id.later);

        rate.setTextColor(Settings.sharedInstance().MAIN_COLOR);

        no.setTextColor(Settings.sharedInstance().MAIN_COLOR);

        later.setTextColor(Settings.sharedInstance().MAIN_COLOR);

        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setView(layout);
        final AlertDialog dialog = alert.show();


        Window window = dialog.getWindow();
        // The dialog is already showing here, so a null window only skips the styling and click
        // handlers below.
        if (window == null) return;

        dialog.setCancelable(false);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = R.style.DialogAnimation;

        // A transparent background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Without a store app the web store page opens. Once rated, the dialog is not shown again.
        rate.setOnClickListener(v -> {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_NAME));
            // If no app handles the store scheme, the same page opens through a web link instead.
            try {
                mContext.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + APP_NAME)));
            }
            editor.putBoolean(NOT_SHOW_AGAIN, true);
            // commit writes the flag synchronously, so the next app_launched call sees it.
            editor.commit();
            dialog.dismiss();
        });

        // Dismisses the dialog without writing any state.
        no.setOnClickListener(v -> dialog.dismiss());

        later.setOnClickListener(v -> {
            if (editor != null) {
                editor.putBoolean(NOT_SHOW_AGAIN, true);
                editor.commit();
            }
            dialog.dismiss();
        });
    }
}
