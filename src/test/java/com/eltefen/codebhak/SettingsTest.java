/*
 * Drives the settings screen end to end in one test. It launches the main screen with one history
 * entry, taps the Home tab's settings icon, and builds SettingsActivity from the intent that tap
 * started for a result. Each step then clicks a row and checks the effect in shared preferences,
 * on the main screen or on a detail screen opened later, so the steps depend on one another's
 * state. The @After hook resets the static purchase flag that the billing step sets.
 */
package com.eltefen.codebhak;

import static com.eltefen.codebhak.AppTestSupport.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.app.radio.sharing.BillingClientLifecycle;
import com.facebook.FacebookActivity;
import com.eltefen.codebhak.activities.MainActivity;
import com.eltefen.codebhak.activities.SettingsActivity;
import com.eltefen.codebhak.activities.WordDetailsActivity;
import com.eltefen.codebhak.constant.Constant;
import com.eltefen.codebhak.data.Mode.ModeLanguage;
import com.eltefen.codebhak.enums.SettingsEnum;
import com.eltefen.codebhak.fragments.HomeFragment;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened from the Home tab's settings icon. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Constant.PRODUCT_PURCHASED is static and outlives this test in the same JVM; resetting it
     * keeps the purchase step here from affecting ad display in other tests.
     */
    @After
    public void unpaid() {
        Constant.PRODUCT_PURCHASED = false;
    }

    @Test
    public void settingsFromTheHomeIcon() {
        MainActivity main = AppTestSupport.launchMainScreen().get();
        // One history entry lets the clear-history step tell Cancel (count stays 1) from OK (count
        // drops to 0).
        main.addHistory(1, "hello", ModeLanguage.MODE_MAIN_TO_ANOTHER);
        AppTestSupport.page(main, HomeFragment.class).requireView().findViewById(R.id.settings).performClick();
        // The icon only records a start for a result, so the test builds SettingsActivity from
        // that same intent and later hands its result back to the main screen by hand.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        // There is one row per SettingsEnum value in ordinal order; the row helper depends on this
        // to find an item's row from its ordinal.
        assertEquals(SettingsEnum.values().length, rows.getAdapter().getItemCount());

        // clear history: Cancel keeps it, OK clears it and the tabs are told
        click(rows, SettingsEnum.CLEAR_HISTORY);
        // getLatestDialog returns the confirmation this click just opened; Cancel must leave the
        // single history entry in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(1, AppTestSupport.historyCount(main));
        click(rows, SettingsEnum.CLEAR_HISTORY);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(0, AppTestSupport.historyCount(main));
        assertEquals("History cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The settings screen only sets RESULT_OK on itself; receiveResult delivers it to the main
        // screen as a return would, which is how the tabs learn the history is gone.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

        // font size: large, shown as the row's subtitle
        click(rows, SettingsEnum.FONT_SIZE);
        Dialog font = ShadowDialog.getLatestDialog();
        RadioGroup sizes = font.findViewById(R.id.radioGroup);
        // Child 2 of the radio group pairs with index 2 of pref_textSize_entries, the large entry,
        // which both the stored preference and the subtitle are compared with.
        sizes.check(sizes.getChildAt(2).getId());
        font.findViewById(R.id.ok).performClick();
        String large = settings.getResources().getStringArray(R.array.pref_textSize_entries)[2];
        assertEquals(large, PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(settings.getString(R.string.pref_textSize_key), null));
        // The subtitle may change only after the list rebinds the row, so the check polls instead
        // of reading it once.
        waitFor(() -> large.equals(text(row(rows, SettingsEnum.FONT_SIZE), R.id.subTitle)));

        // a switch is stored under its key
        row(rows, SettingsEnum.GOOGLE).findViewById(R.id.switchButton).performClick();
        // The default passed to getBoolean is true, so the assertion passes only if a false was
        // actually stored: the single click turned the Google switch off.
        assertFalse(settings.getSharedPreferences(SettingsActivity.PREFERENCES_KEY, Context.MODE_PRIVATE)
                .getBoolean(SettingsEnum.GOOGLE.getKey(settings), true));
        // a switch row reused for another switch (Wikipedia, on) leaves Google's stored value alone
        RecyclerView.Adapter adapter = rows.getAdapter();
        // Binding one holder to Google and then rebinding it to Wikipedia imitates recycling; if
        // the rebind fired the old switch listener with Wikipedia's on state, Google's stored
        // false would be overwritten and the next assertion would fail.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(rows, adapter.getItemViewType(SettingsEnum.GOOGLE.ordinal()));
        adapter.bindViewHolder(reused, SettingsEnum.GOOGLE.ordinal());
        adapter.bindViewHolder(reused, SettingsEnum.WIKIPEDIA.ordinal());
        assertFalse(settings.getSharedPreferences(SettingsActivity.PREFERENCES_KEY, Context.MODE_PRIVATE)
                .getBoolean(SettingsEnum.GOOGLE.getKey(settings), true));

        // remove ads: the store is unavailable here, nothing is bought, the banner stays
        click(rows, SettingsEnum.REMOVE_ADS);
        waitFor(() -> true);
        assertFalse(Constant.PRODUCT_PURCHASED);
        // The purchase is also kept as PURCHASED in the default preferences; both that and the
        // static flag must stay false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("PURCHASED", false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.admobView).getVisibility());

        // the detail screen reads both: large text, no Google button
        RecyclerView homeList = AppTestSupport.page(main, HomeFragment.class).requireView().findViewById(R.id.recyclerView);
        waitFor(() -> homeList.findViewHolderForAdapterPosition(0) != null);
        // Tapping the first Home row starts the detail screen, which must pick up the large font
        // size and the Google switch just stored.
        homeList.findViewHolderForAdapterPosition(0).itemView.performClick();
        WordDetailsActivity detail = Robolectric.buildActivity(WordDetailsActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.item_detail) != null);
        assertEquals(View.GONE, detail.findViewById(R.id.google).getVisibility());
        // Text size is compared in pixels against the large dimension, with a small tolerance for
        // float rounding.
        assertEquals(settings.getResources().getDimension(R.dimen.large),
                ((TextView) detail.findViewById(R.id.item_detail)).getTextSize(), 0.01);

        // a test's own purchase callback (owned) removes the ads
        BillingClientLifecycle.Companion.getInstance(settings.getApplication()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        // An ITEM_ALREADY_OWNED reply with a null purchase list still counts as bought: the flag
        // turns on and the already open settings screen hides its banner at once.
        assertTrue(Constant.PRODUCT_PURCHASED);
        assertEquals(View.GONE, settings.findViewById(R.id.admobView).getVisibility());

        // share: with no Facebook app, the share dialog's own screen opens
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        click(rows, SettingsEnum.FACEBOOK_SHARE);
        assertEquals(FacebookActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.back).performClick();
        // The back button finishes the settings screen.
        assertTrue(settings.isFinishing());
    }

    private static void click(RecyclerView rows, SettingsEnum item) {
        row(rows, item).performClick();
    }

    /** The row of a settings item, scrolled into view. */
    static View row(RecyclerView list, Enum<?> item) {
        list.scrollToPosition(item.ordinal());
        waitFor(() -> list.findViewHolderForAdapterPosition(item.ordinal()) != null);
        return list.findViewHolderForAdapterPosition(item.ordinal()).itemView;
    }

    private static String text(View row, int id) {
        // Assumes the id names a TextView inside the row; a missing id throws a
        // NullPointerException here.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
