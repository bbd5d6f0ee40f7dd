/*
 * Binds the entries of a settings map to RecyclerView rows in the map's insertion order, choosing
 * each row's behaviour by the setting's id string. Rows with ids 11, 12 and 13 mirror a boolean in
 * SettingManager (handedness, auto hints and sound) through both the checkbox and a tap on the
 * whole row. Id 9 only shows a title for the current draw or suit option. Id 14 starts checked and
 * forwards an uncheck to the setting's own click listener. The list and its size are copied once
 * in the constructor, so later changes to the map do not appear.
 */
package com.alvolor.solitaireandroid.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeCustomizeSetting;
import com.alvolor.solitaireandroid.gameplay.spider.SpiderCustomizeSetting;
import com.alvolor.solitaireandroid.models.Setting;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.ui.customView.ScalableTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingViewHolder> {
    private final LinkedHashMap<String, Setting> settings;
    private final FragmentManager fragmentManager;
    /**
     * A snapshot of the map's values in insertion order, giving the positional access
     * LinkedHashMap lacks.
     */
    private final ArrayList<Setting> settingsList;
    /**
     * Captured at construction; it must equal settingsList's size because onBindViewHolder indexes
     * that list by position.
     */
    private final int trueSize;

    public SettingAdapter(@NonNull final LinkedHashMap<String, Setting> settings, FragmentManager fragmentManager) {
        this.settings = settings;
        settingsList = new ArrayList<>(settings.values());
        this.fragmentManager = fragmentManager;
        trueSize = settings.size();
    }

    @Override
    public int getItemCount() {
        return trueSize;
    }

    @Override
    public void onBindViewHolder(@NonNull final SettingViewHolder holder, final int position) {
        Setting setting = settingsList.get(position);
        holder.titleTextView.setText(setting.getTitle());
        holder.icon.setBackgroundResource(setting.getIconResId());
        holder.subIcon.setBackgroundResource(setting.getSubIconResId());

        // NONTOGGLE rows show the sub icon and use the setting's own click listener for the whole
        // row. Other types show the checkbox instead, and their row tap is set per id below.
        if (setting.getSettingType() == Setting.SettingType.NONTOGGLE) {
            holder.subIcon.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(setting.getOnClickListener());
        } else {
            holder.subIcon.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        // Clears the listener left by an earlier binding of this recycled holder before setChecked
        // runs below. Without this, restoring the checkbox state would fire the old row's listener
        // and write that row's setting.
        holder.checkBox.setOnCheckedChangeListener(null);

        // Ids are compared as strings, ignoring case; an id that matches no branch keeps only the
        // common setup above.
        if (setting.getId().equalsIgnoreCase("11")) {
            // true maps to title1 and false to title2, here and in both listeners below.
            if (SettingManager.getInstance().getHandedness()) {
                holder.titleTextView.setText(R.string.setting_handedness_item_title1);
            } else {
                holder.titleTextView.setText(R.string.setting_handedness_item_title2);
            }

            holder.checkBox.setChecked(SettingManager.getInstance().getHandedness());

            // Stores the new state, then updates the title. The closing setChecked repeats the
            // state the box already has, so it does not fire this listener again.
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                SettingManager.getInstance().setHandedness(isChecked);

                if (isChecked) {
                    holder.titleTextView.setText(R.string.setting_handedness_item_title1);
                } else {
                    holder.titleTextView.setText(R.string.setting_handedness_item_title2);
                }

                holder.checkBox.setChecked(isChecked);
            });

            // A row tap flips the stored value and then calls setChecked, which also fires the
            // checkbox listener above with the same value. setHandedness and the title update
            // therefore run twice, with matching results.
            holder.itemView.setOnClickListener(v -> {
                boolean checkBoxChecked;
                checkBoxChecked = SettingManager.getInstance().getHandedness();
                checkBoxChecked = !checkBoxChecked;
                SettingManager.getInstance().setHandedness(checkBoxChecked);

                if (checkBoxChecked) {
                    holder.titleTextView.setText(R.string.setting_handedness_item_title1);
                } else {
                    holder.titleTextView.setText(R.string.setting_handedness_item_title2);
                }

                holder.checkBox.setChecked(checkBoxChecked);
            });
        } else if (setting.getId().equalsIgnoreCase("12")) {
            holder.checkBox.setChecked(SettingManager.getInstance().getAutoHints());

            // Writes the checkbox's new state straight through to SettingManager.
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                holder.checkBox.setChecked(isChecked);
                SettingManager.getInstance().setAutoHints(isChecked);
            });

            // The row tap reads the stored value rather than the checkbox. setChecked fires the
            // listener above, which writes the flipped value, and setAutoHints then writes it
            // again.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checkBoxChecked = SettingManager.getInstance().getAutoHints();
                    checkBoxChecked = !checkBoxChecked;
                    holder.checkBox.setChecked(checkBoxChecked);
                    SettingManager.getInstance().setAutoHints(checkBoxChecked);
                }
            });
        } else if (setting.getId().equalsIgnoreCase("13")) {
            holder.checkBox.setChecked(SettingManager.getInstance().getSound());

            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                holder.checkBox.setChecked(isChecked);
                SettingManager.getInstance().setSound(isChecked);
            });

            // Uses the same pattern as the auto hints row, for the sound setting.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checkBoxChecked = SettingManager.getInstance().getSound();
                    checkBoxChecked = !checkBoxChecked;
                    holder.checkBox.setChecked(checkBoxChecked);
                    SettingManager.getInstance().setSound(checkBoxChecked);
                }
            });
        } else if (setting.getId().equalsIgnoreCase("9")) {
            // Spider mode picks the suit-count title; every other mode falls to default and shows
            // the Klondike draw title.
            switch (SettingManager.getInstance().getCurrentGamePlayMode()) {
                default:
                    KlondikeCustomizeSetting.DrawNumberOption drawNumberOption = SettingManager.getInstance().getDrawNumberOption();

                    switch (drawNumberOption) {
                        // None and One share title1, Three gets title2, and any other value falls
                        // back to title1.
                        case None:
                            holder.titleTextView.setText(R.string.setting_draw_item_title1);
                            break;
                        case One:
                            holder.titleTextView.setText(R.string.setting_draw_item_title1);
                            break;
                        case Three:
                            holder.titleTextView.setText(R.string.setting_draw_item_title2);
                            break;
                        default:
                            holder.titleTextView.setText(R.string.setting_draw_item_title1);
                            break;
                    }
                    break;
                case Spider:
                    SpiderCustomizeSetting.SpiderNumberOfSuit spiderCustomizeSetting = SettingManager.getInstance().getSpiderSuitOption();

                    switch (spiderCustomizeSetting) {
                        // None and One map to title1, Two to title2, Four to title3, and any other
                        // value to title1.
                        case None:
                            holder.titleTextView.setText(R.string.setting_spiderSuit_item_title1);
                            break;
                        case One:
                            holder.titleTextView.setText(R.string.setting_spiderSuit_item_title1);
                            break;
                        case Two:
                            holder.titleTextView.setText(R.string.setting_spiderSuit_item_title2);
                            break;
                        case Four:
                            holder.titleTextView.setText(R.string.setting_spiderSuit_item_title3);
                            break;
                        default:
                            holder.titleTextView.setText(R.string.setting_spiderSuit_item_title1);
                            break;
                    }
                    break;
            }
        } else if (setting.getId().equalsIgnoreCase("14")) {
            // The box is shown checked on every bind and is not read from stored state.
            holder.checkBox.setChecked(true);

            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Only an uncheck calls the setting's listener, passing the checkbox as the view;
                // checking the box again does nothing.
                if (!isChecked && setting.getOnClickListener() != null) {
                    setting.getOnClickListener().onClick(buttonView);
                }
            });

            // A row tap toggles the box from its current state, so an uncheck made this way goes
            // through the listener above.
            holder.itemView.setOnClickListener(v -> {
                boolean checkBoxChecked = holder.checkBox.isChecked();
                checkBoxChecked = !checkBoxChecked;
                holder.checkBox.setChecked(checkBoxChecked);
            });
        }
    }

    @Override
    @NonNull
    public SettingViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // viewType holds a layout resource id (see getItemViewType), so it can be passed straight
        // to inflate.
        final View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new SettingAdapter.SettingViewHolder(view);
    }

    @Override
    public int getItemViewType(final int position) {
        // Every row uses the same layout, and returning its resource id lets onCreateViewHolder
        // inflate by viewType.
        return R.layout.setting_list;
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not repeat the
     * findViewById calls.
     */
    public static class SettingViewHolder extends RecyclerView.ViewHolder {
        ScalableTextView titleTextView;
        ImageView icon;
        ImageView subIcon;
        CheckBox checkBox;
        ConstraintLayout settingLayout;
        ConstraintLayout wholeLayout;

        public SettingViewHolder(@NonNull final View itemView) {
            super(itemView);
            this.titleTextView = itemView.findViewById(R.id.settingTitle);
            this.icon = itemView.findViewById(R.id.settingIcon);
            this.subIcon = itemView.findViewById(R.id.settingSubIcon);
            this.checkBox = itemView.findViewById(R.id.settingCheckBox);
            this.settingLayout = itemView.findViewById(R.id.settingLayout);
            this.wholeLayout = itemView.findViewById(R.id.wholeLayout);
        }
    }
}
