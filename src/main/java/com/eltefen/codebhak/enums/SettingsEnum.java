/*
 * Describes each settings row with string resources: a title, an optional subtitle, an optional
 * preference key, and a default switch value. A value of 0 means the row has no subtitle or no key
 * resource. Section headings and action rows are constants too, and they use the same fields.
 */
package com.eltefen.codebhak.enums;

import android.content.Context;
import android.preference.PreferenceManager;

import com.eltefen.codebhak.R;

/**
 * The settings screen's rows, in the order they show: each section title before its rows. Switch
 * rows store their value under getKey in the "PREFERENCES_KEY" preferences; isEnabled is the value
 * used while nothing is stored.
 */
public enum SettingsEnum {
    /**
     * Arguments are: the title; the subtitle (0 for none); the key (0 falls back to the constant's
     * name); and the default switch value.
     */
    CLEAN(R.string.settings_clean, 0, 0, true),
    CLEAR_HISTORY(R.string.settings_clear_history, R.string.settings_clear_history_sub, 0, true),
    CLEAR_FAVORITES(R.string.settings_clear_favorites, R.string.settings_clear_favorites_sub, 0, true),
    TEXT_SPEECH_SECTION(R.string.settings_text_speech, 0, 0, true),
    FONT_SIZE(R.string.settings_font_size, R.string.settings_font_size_sub, 0, true),
    GOOGLE(R.string.settings_google, 0, R.string.settings_google_key, true),
    WIKIPEDIA(R.string.settings_wikipedia, 0, R.string.settings_wikipedia_key, true),
    IMAGE_SEARCH(R.string.settings_image_search, 0, R.string.settings_image_search_key, true),
    /**
     * This is the only row that defaults to off while nothing is stored.
     */
    AUTO_SPEAK(R.string.settings_auto_speak, 0, R.string.settings_auto_speak_key, false),
    TELL_A_FRIEND(R.string.settings_tell_a_friend, 0, 0, true),
    SUPPORT(R.string.settings_support, R.string.settings_support_sub, 0, true),
    RATE(R.string.settings_rate, R.string.settings_rate_sub, 0, true),
    REMOVE_ADS(R.string.settings_remove_ads, R.string.settings_remove_ads_sub, 0, true),
    FACEBOOK_SHARE(R.string.settings_facebook_share, R.string.settings_facebook_share_sub, 0, true);

    private final int title;
    private final int subTitle;
    private final int key;
    private final boolean enabled;

    SettingsEnum(int title, int subTitle, int key, boolean enabled) {
        this.title = title;
        this.subTitle = subTitle;
        this.key = key;
        this.enabled = enabled;
    }

    public String getTitle(Context context) {
        return context.getString(title);
    }

    /**
     * FONT_SIZE shows the size chosen in the font size dialog, once one is stored.
     */
    public String getSubTitle(Context context) {
        // A stored size takes the place of the fixed subtitle. For example, a stored "18" shows
        // 18, while with nothing stored the settings_font_size_sub text shows.
        if (this == FONT_SIZE) {
            // The size is read from the default shared preferences under pref_textSize_key, not
            // from the preferences file the switches use.
            String size = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(context.getString(R.string.pref_textSize_key), null);
            if (size != null) return size;
        }
        // A subtitle of 0 gives an empty string instead of a resource lookup, which would fail for
        // id 0.
        return subTitle == 0 ? "" : context.getString(subTitle);
    }

    public String getKey(Context context) {
        // Rows with no key resource use name(), so every row still yields a key. For example,
        // CLEAN gives "CLEAN".
        return key == 0 ? name() : context.getString(key);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
