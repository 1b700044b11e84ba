/*
 * Shows one settings row for each SettingsEnum constant, in declaration order, inside a
 * RecyclerView. getItemViewType gives each constant a row type of 0, 1 or 2, onCreateViewHolder
 * inflates the matching layout and holder subclass, and onBindViewHolder casts the holder to that
 * subclass and fills it from the constant. Switch rows read and write booleans in the
 * "PREFERENCES_KEY" shared preferences. A tap on any row passes the constant that row was last
 * bound to into the adapter's OnClickListener.
 */
package com.eltefen.codebhak.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.DataLoader.Settings;
import com.eltefen.codebhak.R;
import com.eltefen.codebhak.enums.SettingsEnum;

import org.jetbrains.annotations.NotNull;

public class SettingsAdapter extends RecyclerView.Adapter {

    /**
     * Every holder reaches this context through its adapter reference to load enum titles and
     * shared preferences.
     */
    Context mContext;
    /**
     * This must be set before the user can tap a row, because the row click lambda calls it with
     * no null check.
     */
    OnClickListener onClickListener;

    public SettingsAdapter(Context context) {
        mContext = context;
    }


    @Override
    public int getItemCount() {
        // Position doubles as an index into SettingsEnum.values(), so the rows follow the enum's
        // declaration order.
        return SettingsEnum.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, GOOGLE maps to 1, which leads to settings_switch_row and a
        // SettingsSwitchHolder, while CLEAN maps to 2 and gets a title row.
        switch (SettingsEnum.values()[position]) {
            case GOOGLE:
            case WIKIPEDIA:
            case IMAGE_SEARCH:
            case AUTO_SPEAK:
                return 1;
            case CLEAN:
            case TELL_A_FRIEND:
            case TEXT_SPEECH_SECTION:
                return 2;
        }
        // Every constant not listed above, such as RATE or FONT_SIZE, gets the plain two-line row.
        return 0;
    }


    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        // RecyclerView calls this raw-typed overload, and the cast holds because
        // onCreateViewHolder only returns SettingsUniversalHolder subclasses.
        onBindViewHolder((SettingsUniversalHolder) holder, position);
    }

    public void onBindViewHolder(@NotNull SettingsUniversalHolder holder, int position) {

        SettingsEnum settingsEnum = SettingsEnum.values()[position];

        // These groups must match getItemViewType. If a new constant lands in the wrong case, the
        // cast throws ClassCastException, and a constant with no case is left unconfigured.
        switch (settingsEnum) {

            case CLEAR_FAVORITES:
            case CLEAR_HISTORY:
            case SUPPORT:
            case REMOVE_ADS:
            case FACEBOOK_SHARE:
            case RATE:
            case FONT_SIZE:
                ((SettingsHolder) holder).configureFromEnum(settingsEnum);
                break;
            case IMAGE_SEARCH:
            case WIKIPEDIA:
            case GOOGLE:
            case AUTO_SPEAK:
                ((SettingsSwitchHolder) holder).configureFromEnum(settingsEnum);
                break;
            case CLEAN:
            case TEXT_SPEECH_SECTION:
            case TELL_A_FRIEND:
                ((SettingsTitleHolder) holder).configureFromEnum(settingsEnum);
                break;
        }


    }


    @Override
    @NotNull
    public SettingsUniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewGroup row;
        // 0 is the plain title and subtitle row and 1 is the switch row.
        switch (viewType) {
            case 0: {
                row = (ViewGroup) inflater.inflate(R.layout.settings_row, parent, false);
                return new SettingsHolder(this, row);
            }
            case 1: {
                row = (ViewGroup) inflater.inflate(R.layout.settings_switch_row, parent, false);
                return new SettingsSwitchHolder(this, row);
            }
        }
        // Any other code, in practice 2, becomes a coloured section title row.
        row = (ViewGroup) inflater.inflate(R.layout.settings_title_row, parent, false);
        return new SettingsTitleHolder(this, row);
    }


    public static class SettingsUniversalHolder extends RecyclerView.ViewHolder {

        final SettingsAdapter adapter;
        SettingsEnum settingsEnum;

        SettingsUniversalHolder(SettingsAdapter adapter, View itemView) {

            super(itemView);
            this.adapter = adapter;
            // The listener reads settingsEnum when the tap happens, so a recycled holder reports
            // its current row. Before the first bind the value is null.
            itemView.setOnClickListener(v -> {
                this.adapter.onClickListener.onClick(this.settingsEnum);
            });
        }

    }

    public static class SettingsHolder extends SettingsUniversalHolder {
        private TextView titleTextView;
        private TextView subNameTextView;

        SettingsHolder(SettingsAdapter adapter, View itemView) {
            super(adapter, itemView);

            this.titleTextView = itemView.findViewById(R.id.title);
            this.subNameTextView = itemView.findViewById(R.id.subTitle);
        }

        final void configureFromEnum(SettingsEnum settingsEnum) {
            // The enum is stored first, so that the click handler shared in the base class sees
            // this row.
            this.settingsEnum = settingsEnum;
            titleTextView.setText(settingsEnum.getTitle(this.adapter.mContext));
            subNameTextView.setText(settingsEnum.getSubTitle(this.adapter.mContext));
        }
    }

    public static class SettingsSwitchHolder extends SettingsUniversalHolder {
        private TextView titleTextView;
        private SwitchCompat aSwitch;

        SettingsSwitchHolder(SettingsAdapter adapter, View itemView) {
            super(adapter, itemView);

            this.titleTextView = itemView.findViewById(R.id.title);
            this.aSwitch = itemView.findViewById(R.id.switchButton);
        }

        final void configureFromEnum(SettingsEnum settingsEnum) {
            this.settingsEnum = settingsEnum;
            titleTextView.setText(settingsEnum.getTitle(this.adapter.mContext));
            // If nothing has been saved yet, the switch shows the constant's own isEnabled()
            // default.
            boolean isEnabled = this.adapter.mContext.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE).getBoolean(settingsEnum.getKey(this.adapter.mContext), settingsEnum.isEnabled());
            // A reused holder still has the previous row's listener, which setChecked would fire.
            aSwitch.setOnCheckedChangeListener(null);
            aSwitch.setChecked(isEnabled);
            // apply() writes the new state asynchronously under the constant's key, and the next
            // bind of that row reads it back.
            aSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
                this.adapter.mContext.getSharedPreferences("PREFERENCES_KEY", Context.MODE_PRIVATE).edit()
                        .putBoolean(settingsEnum.getKey(this.adapter.mContext), aSwitch.isChecked()).apply();
            });
        }
    }

    public static class SettingsTitleHolder extends SettingsUniversalHolder {
        private TextView titleTextView;

        SettingsTitleHolder(SettingsAdapter adapter, View itemView) {

            super(adapter, itemView);
            this.titleTextView = itemView.findViewById(R.id.title);
        }

        final void configureFromEnum(SettingsEnum settingsEnum) {
            this.settingsEnum = settingsEnum;
            // The colour is read from the Settings singleton on every bind, so a change to
            // MAIN_COLOR shows once the rows are rebound.
            titleTextView.setTextColor(Settings.sharedInstance().MAIN_COLOR);
            titleTextView.setText(settingsEnum.getTitle(this.adapter.mContext));
        }
    }


    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(SettingsEnum item);
    }
}
