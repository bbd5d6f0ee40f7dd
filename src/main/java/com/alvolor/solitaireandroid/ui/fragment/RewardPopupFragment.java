/*
 * Shows a popup that steps through the items the player has just been rewarded, one item per
 * collect tap. onCreateView restores the item index from saved state, fills the first view from
 * ItemManager's reward list, logs each unlock once, and registers for customization download
 * events that drive a download overlay and failure messages. Each collect either starts the reward
 * tutorial, when config, a persisted collect counter and the item allow it, or advances to the
 * next item, and past the last item the popup closes. Closing marks every reward item as saved
 * locally, then either forces the membership popup or returns to the level-complete screen and
 * starts a new game.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.events.DownloadAnimationFinishedEvent;
import com.alvolor.solitaireandroid.events.DownloadFailEvent;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.GoogleAchievementManager;
import com.alvolor.solitaireandroid.system.Items.ItemData;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.Items.RewardItemData;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.TutorialGuideEnum;
import com.alvolor.solitaireandroid.system.TutorialGuideManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.AnalyticsManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.CustomizationManager;
import com.alvolor.solitaireandroid.tools.DebugTool;
import com.alvolor.solitaireandroid.tools.FloatingTextTool;
import com.alvolor.solitaireandroid.tools.GrayOutTool;
import com.alvolor.solitaireandroid.ui.DownloadFragment;
import com.alvolor.solitaireandroid.ui.activity.CustomizationActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

public class RewardPopupFragment extends SolitaireBaseFragment implements EventListener {
    /**
     * Save key for a counter that getRewardCollect increments on each qualifying collect; it is
     * compared against the countRewardCollect config.
     */
    public static final String NUMBER_OF_REWARD_COLLECT = "NumberOfRewardCollect";

    private TextView itemNameLabel = null;
    private ImageView itemIcon = null;
    /**
     * Reward items from ItemManager, each cast to RewardItemData; assigned in setRewards and read
     * by every check and by the close path.
     */
    private Object[] itemList = null;
    private LevelCompleteFragment levelCompleteFragment = null;
    /**
     * Position in itemList of the item on screen; kept across recreation through
     * onSaveInstanceState, and it may equal itemList.length after the last showNextItem.
     */
    private int currentItemIndex = 0;
    private String NEW_GAME_MODE = "New Game Mode";
    private Button collectLaterButton;
    private Button customizeTryNowButton;
    /**
     * Labels the layout gave the two buttons, captured before setButtonEvent changes them so
     * showNextItem can restore them for items that are neither customizable nor a game mode.
     */
    private CharSequence collectLaterLayoutText;
    private CharSequence tryNowLayoutText;
    /**
     * Set once unlock analytics and achievements have been sent, and saved with the instance so a
     * recreated popup does not send them again.
     */
    private boolean unlocksLogged = false;

    /**
     * True only for the four customization item types, and only while currentItemIndex is inside
     * itemList; an index past the end yields false.
     */
    private boolean checkCustomizable() {
        if (currentItemIndex < itemList.length) {
            RewardItemData itemData = (RewardItemData) itemList[currentItemIndex];
            switch (itemData.getItemType()) {
                case Table:
                case CardFront:
                case CardBack:
                case ProfileIcon:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    private boolean checkGameMode() {
        if (currentItemIndex < itemList.length) {
            RewardItemData itemData = (RewardItemData) itemList[currentItemIndex];
            return (itemData.getItemType() == ItemManager.ItemType.GameMode);
        }

        return false;
    }

    /**
     * Requires a customizable item whose drawable is available through ResourceManager. The sub id
     * is parsed as an int only in that case, so a non-numeric sub id throws NumberFormatException
     * here.
     */
    private boolean checkItemCustomizationDrawable() {
        if (currentItemIndex < itemList.length) {
            RewardItemData itemData = (RewardItemData) itemList[currentItemIndex];
            if (checkCustomizable()) {
                String drawableName = CustomizationManager.getCustomPrefix(Integer.parseInt(itemData.getSubId()));
                return ResourceManager.getInstance().isInDrawable(drawableName, itemData.getItemType());
            }
        }
        return false;
    }

    private void closeAndRemoveFragment() {
        closeAndRemoveFragment(false);
    }

    private void findItemIcons(View view) {
        itemIcon = view.findViewById(R.id.itemIcon);
    }

    private void findTextViews(View view) {
        itemNameLabel = view.findViewById(R.id.itemName);
    }

    /**
     * Reads, increments and persists the counter in one call, so every call counts as a collect: a
     * stored 2 is saved as 3 and 3 is returned.
     */
    private int getRewardCollect() {
        int rewardCollectTimes = SaveDataManager.getInstance().loadInt(NUMBER_OF_REWARD_COLLECT, 0);
        rewardCollectTimes =  rewardCollectTimes + 1;
        SaveDataManager.getInstance().saveInt(NUMBER_OF_REWARD_COLLECT, rewardCollectTimes);
        return rewardCollectTimes;
    }

    private void onClickCollect() {
        SoundManager.playPopup();

        // The && chain short-circuits, so the counter advances only while the
        // rewardCustomizationTutorial flag is on, yet it advances even when a later test fails.
        // With countRewardCollect of 3, the third such collect returns 3 and passes. The tutorial
        // also needs the customization screen never to have been entered, an available drawable
        // for the item, and a level-complete fragment.
        int numberRequiredForTutorial = ConfigManager.getInstance().getIntConfig("GameConfig", "countRewardCollect", "value");
        if(ConfigManager.getInstance().getBooleanConfig("enableFeatures",
                                                        "rewardCustomizationTutorial",
                                                        "value") &&
                getRewardCollect() >= numberRequiredForTutorial &&
                !SaveDataManager.getInstance().loadBoolean("hasEnteredCustomizationKey",false) &&
                checkItemCustomizationDrawable() &&
                levelCompleteFragment != null) {

            // Hands the current item's sub id and type to the tutorial before starting the reward
            // tutorial section, then closes with the tutorial flag set so the membership popup
            // branch is skipped.
            if (currentItemIndex < itemList.length) {
                RewardItemData itemData = (RewardItemData) itemList[currentItemIndex];
                TutorialGuideManager.getInstance().setItem(Integer.parseInt(itemData.getSubId()), itemData.getItemType());
                TutorialGuideManager.getInstance().initTutorialGuide(TutorialGuideEnum.GuideSection.RewardTutorial);
            }

            closeAndRemoveFragment(true);
        } else if(!showNextItem()){
            closeAndRemoveFragment();
        }
    }

    /**
     * Applies customization on the main activity, then announces that the download animation has
     * finished; a NullPointerException from either step is logged rather than thrown.
     */
    private void onDownloadComplete() {
        GamePlayManager.getInstance().getMainActivity().setCustomization();
        try {
            EagerEventDispatcher.dispatch(new DownloadAnimationFinishedEvent());
        } catch (NullPointerException e) {
            KaErrorLog.getSharedInstance().logError("Customization_Null_Activity", DebugTool.getExceptionString(e));
        }
    }

    /**
     * Announces the end of the download animation, then posts the failure message to the UI
     * thread, where any error code other than 1 shows the floating text. A null activity throws at
     * runOnUiThread and is logged by the outer catch; a fragment detached by the time the runnable
     * runs makes getResources throw IllegalStateException, which the inner catch logs.
     */
    private void onDownloadFail(final int errorCode) {
        try {
            EagerEventDispatcher.dispatch(new DownloadAnimationFinishedEvent());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (errorCode != 1) {
                            FloatingTextTool.showFloatingText(getResources().getString(R.string.download_fail),
                                    (SolitaireBaseActivity) getActivity());
                        }
                    } catch (NullPointerException | IllegalStateException e) {
                        KaErrorLog.getSharedInstance().logError("Customization_Null_Activity", DebugTool.getExceptionString(e));
                    }
                }
            });
        } catch (NullPointerException e) {
            KaErrorLog.getSharedInstance().logError("Customization_Null_Activity", DebugTool.getExceptionString(e));
        }
    }

    private void onDownloadStart() {
        // Places a DownloadFragment without its own overlay into the downloadFragment container
        // through TransitionManager.
        SolitaireBaseFragment fragment  = new DownloadFragment().setHasOverlay(false);
        TransitionManager.getInstance().fragmentTransition(getActivity(), RewardPopupFragment.this, R.id.downloadFragment, fragment, false, false);
    }

    /**
     * Records the layout's labels before any change, then relabels and wires the try-now button by
     * item kind. Customizable items open the customization screen, and game modes close the popup
     * and start a game in the mode parsed from the sub id. Other items keep the layout's labels
     * and get no try-now listener. Both collect buttons go to onClickCollect, and onCreateView
     * shows only one of them.
     */
    private void setButtonEvent(View view) {
        collectLaterButton= view.findViewById(R.id.collectLaterButton);
        customizeTryNowButton = view.findViewById(R.id.customizeTryNowButton);
        collectLaterLayoutText = collectLaterButton.getText();
        tryNowLayoutText = customizeTryNowButton.getText();
        if (checkCustomizable()) {
            collectLaterButton.setText(R.string.common_collect);
            customizeTryNowButton.setText(R.string.setting_customization_item_title);
            customizeTryNowButton.setOnClickListener(v -> {
                TransitionManager.getInstance()
                        .activityTransition(GamePlayManager.getInstance().getMainActivity(),
                        RewardPopupFragment.this,
                                CustomizationActivity.class,
                                "CustomizationScreen");
                SoundManager.playPopup();
            });
        } else if (checkGameMode()) {
            collectLaterButton.setText(R.string.common_later);
            customizeTryNowButton.setText(R.string.reward_try_now_button);
            customizeTryNowButton.setOnClickListener(v -> {
                // Closing runs first, which persists the reward items, before the new game in the
                // rewarded mode is requested.
                closeAndRemoveFragment();
                RewardItemData itemData = (RewardItemData) itemList[currentItemIndex];
                levelCompleteFragment.onPressNewGameButton(GamePlayMode.enumValue(Integer.parseInt(itemData.getSubId())));
            });
        }
        collectLaterButton.setOnClickListener(v -> onClickCollect());

        Button collectButton = view.findViewById(R.id.collectButton);
        collectButton.setOnClickListener(v -> onClickCollect());

        // Do nothing when clicking on overlay
        view.findViewById(R.id.overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void setRewardIcons(ItemData itemData) {
        Drawable itemDrawable;
        Drawable bgDrawable;

        // Only card fronts pass the Customization prefix configured for their sub id; every other
        // type passes null.
        itemDrawable = ResourceManager.getInstance().getDrawable(
                ResourceManager.Category.Others,
                itemData.getThumbnailName(),
                itemData.getItemType(),
                itemData.getItemType() == ItemManager.ItemType.CardFront ?
                        ConfigManager.getInstance().getStringConfig("Customization",
                                itemData.getSubId(),
                                "prefix") :
                        null);

        // Table backgrounds are loaded in the ClearOnOrientationChange category, and all other
        // types use Others.
        if (itemData.getItemType() == ItemManager.ItemType.Table) {
            bgDrawable = ResourceManager.getInstance().getDrawable(
                    ResourceManager.Category.ClearOnOrientationChange,
                    itemData.getImageName(),
                    ItemManager.ItemType.Table);
        } else {
            bgDrawable = ResourceManager.getInstance().getDrawable(
                    ResourceManager.Category.Others,
                    itemData.getImageName(),
                    itemData.getItemType());
        }

        if (itemDrawable != null) {
            itemDrawable.setColorFilter(GrayOutTool.getResetFilter());
        }
        if (bgDrawable != null) {
            bgDrawable.setColorFilter(GrayOutTool.getResetFilter());
        }

        itemIcon.setImageDrawable(itemDrawable);
    }

    private void setRewardNames(String itemName) {
        itemNameLabel.setText(itemName);
    }

    private void setRewards(View view) {
        Object[] rewardedItems = ItemManager.getInstance().getRewardItems();
        // Assigned before the empty check so that the close path below can iterate the list.
        itemList = rewardedItems;

        // An empty list, or a restored index past the end of the current list, closes the popup at
        // once without drawing anything.
        if (rewardedItems.length == 0 || currentItemIndex >= rewardedItems.length) {
            closeAndRemoveFragment();
            return;
        }

        // Logs the level, type and name of every reward item and notifies achievements per type,
        // covering all items at once rather than each as it is viewed.
        if (!unlocksLogged) {
            for (Object o : rewardedItems) {
                RewardItemData itemData = (RewardItemData) o;
                AnalyticsManager.getInstance().logUnlockItem(
                        UserDataManager.getInstance().getLevel(),
                        itemData.getItemType(),
                        itemData.getItemName());

                GoogleAchievementManager.getInstance().onRewardUnlocked(itemData.getItemType());
            }
            unlocksLogged = true;
        }

        if(ConfigManager.getInstance().getBooleanConfig("enableFeatures", "rewardPopupSoundEffect", "value")) {
            SoundManager.playRewardPopup();
        } else {
            SoundManager.playPopup();
        }

        RewardItemData itemData = (RewardItemData) itemList[currentItemIndex];
        setRewardIcons(itemData);
        // Game-mode rewards show the fixed NEW_GAME_MODE label instead of their own item name.
        setRewardNames(itemData.getItemType() != ItemManager.ItemType.GameMode ?
                itemData.getItemName() :
                NEW_GAME_MODE);
        setButtonEvent(view);
    }

    /**
     * Pre-increments the index, so with two items the first call moves it from 0 to 1 and returns
     * true, and the next moves it to 2 and returns false, leaving the index equal to the length.
     * On success the view and buttons are refreshed in the same way as in setButtonEvent.
     */
    private boolean showNextItem() {
        boolean hasNextItem = false;

        if (++currentItemIndex < itemList.length) {
            RewardItemData itemData = (RewardItemData) itemList[currentItemIndex];
            setRewardIcons(itemData);
            setRewardNames(itemData.getItemType() != ItemManager.ItemType.GameMode
                    ? itemData.getItemName()
                    : NEW_GAME_MODE);

            if (checkCustomizable()) {
                collectLaterButton.setText(R.string.common_collect);
                customizeTryNowButton.setText(R.string.setting_customization_item_title);
                customizeTryNowButton.setOnClickListener(v -> {
                    TransitionManager.getInstance()
                            .activityTransition(GamePlayManager.getInstance().getMainActivity(),
                                    RewardPopupFragment.this,
                                    CustomizationActivity.class,
                                    "CustomizationScreen");
                    SoundManager.playPopup();
                });
            } else if (checkGameMode()) {
                collectLaterButton.setText(R.string.common_later);
                customizeTryNowButton.setText(R.string.reward_try_now_button);
                // The listener captures this item's data, so it uses the sub id of the item that
                // was shown when the listener was set.
                customizeTryNowButton.setOnClickListener(v -> {
                    closeAndRemoveFragment();
                    levelCompleteFragment.onPressNewGameButton(GamePlayMode.enumValue(Integer.parseInt(itemData.getSubId())));
                });
            } else {
                collectLaterButton.setText(collectLaterLayoutText);
                customizeTryNowButton.setText(tryNowLayoutText);
                customizeTryNowButton.setOnClickListener(null);
            }

            hasNextItem = true;
        }

        return hasNextItem;
    }

    @Override
    public String getScreenName() {
        return "RewardPopupFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Restoring these before setRewards makes a recreated popup show the same item and skip
        // repeated unlock logging.
        if (savedInstanceState != null) {
            currentItemIndex = savedInstanceState.getInt("currentItemIndex");
            unlocksLogged = savedInstanceState.getBoolean("unlocksLogged");
        }
        View view = inflater.inflate(R.layout.fragment_reward_popup, container, false);
        // newRewardButtons picks between the later/try-now button group and the single collect
        // button, and only one of them is visible.
        if(ConfigManager.getInstance().getBooleanConfig("enableFeatures", "newRewardButtons", "value")) {
            view.findViewById(R.id.newButtonGroup).setVisibility(View.VISIBLE);
            view.findViewById(R.id.collectButton).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.newButtonGroup).setVisibility(View.GONE);
            view.findViewById(R.id.collectButton).setVisibility(View.VISIBLE);
        }

        findTextViews(view);
        findItemIcons(view);
        setRewards(view);

        // Registered after setRewards, and the matching removals happen in onDestroy rather than
        // onDestroyView.
        EagerEventDispatcher.addUniqueListener(R.string.event_game_customization_download_start, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_customization_download_successful, this);
        EagerEventDispatcher.addUniqueListener(R.string.event_game_customization_download_fail, this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EagerEventDispatcher.removeListener(R.string.event_game_customization_download_start, this);
        EagerEventDispatcher.removeListener(R.string.event_game_customization_download_successful, this);
        EagerEventDispatcher.removeListener(R.string.event_game_customization_download_fail, this);
    }

    @Override
    public void onEvent(@NonNull Event event) {
        switch (event.getId()) {
            case R.string.event_game_customization_download_start:
                onDownloadStart();
                break;
            case R.string.event_game_customization_download_successful:
                onDownloadComplete();
                break;
            case R.string.event_game_customization_download_fail:
                // Only the fail event carries an error code, which is read after casting to
                // DownloadFailEvent.
                int resultCode = ((DownloadFailEvent) event).getErrorCode();
                onDownloadFail(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreateView.
        outState.putInt("currentItemIndex", currentItemIndex);
        outState.putBoolean("unlocksLogged", unlocksLogged);
    }

    /**
     * Returns this for chaining. Without this call levelCompleteFragment stays null, which rules
     * out the tutorial path and skips the level-complete UI and new game on the non-membership
     * close path.
     */
    public RewardPopupFragment setLevelCompleteFragment(LevelCompleteFragment levelCompleteFragment) {
        this.levelCompleteFragment = levelCompleteFragment;
        return this;
    }

    /**
     * Marks every reward item as saved locally, including items not yet shown, before leaving.
     * Unless the tutorial triggered the close, a pending membership popup takes over: this popup
     * is disposed and the membership popup is forced with the level-complete fragment. Otherwise
     * the level-complete UI is shown again and a new game is requested before disposal.
     */
    private void closeAndRemoveFragment(boolean isTutorialTriggered) {
        for (Object o : itemList) {
            RewardItemData itemData = (RewardItemData) o;
            ItemManager.getInstance().saveToLocal(itemData.getId(), true);
        }

        if (!isTutorialTriggered && UserDataManager.getInstance().isShowMembershipPopup()) {
            TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
            GamePlayManager.getInstance().getCurrentGamePlayHandler().forceShowMembershipPopup(levelCompleteFragment);

        } else {
            if (levelCompleteFragment != null) {
                levelCompleteFragment.showAllUi();
                levelCompleteFragment.onPressNewGameButton();
            }
            TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);

        }
    }
}
