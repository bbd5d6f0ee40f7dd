/*
 * Turns gameplay events into Google Play Games achievement calls, either unlocking an achievement
 * or incrementing it, with each achievement identified by a string resource. Every call goes
 * through a lazily cached AchievementsClient, which is created only while GoogleManagerV2 reports
 * a login; until then the calls do nothing. The activity stored by onResume is used to build that
 * client, to turn resource ids into achievement id strings, and to open the achievements screen.
 */
package com.alvolor.solitaireandroid.system;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.alvolor.sharedlibs.google.GoogleManagerV2;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.Card;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.GameRecorder;
import com.alvolor.solitaireandroid.gameplay.core.GameTable;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.gameplay.klondike.KlondikeCustomizeSetting;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;

public class GoogleAchievementManager extends ManagerBase {

    private static GoogleAchievementManager instance;
    private AchievementsClient achievementsClient;
    private Activity activity;

    /**
     * Once created, the client is returned without checking the login again. While the client is
     * null, each call tries again. A failure is logged to Crashlytics and returns null, so the
     * achievement call is skipped.
     */
    private AchievementsClient getAchievementsClient(){

        if (achievementsClient != null){
            return achievementsClient;
        }

        try{
            if (GoogleManagerV2.isLoggedIn()){
                achievementsClient = PlayGames.getAchievementsClient(activity);
            }else{
                return null;
            }
        }catch (Exception ex){
            CrashlyticsHelper.logException(ex);
            return null;
        }

        return achievementsClient;
    }

    private void incrementAchievementByOne(int resID) {
        incrementAchievementBy(resID, 1);
    }

    private void incrementAchievementBy(int resID, int value){
        if (getAchievementsClient() != null) {
            getAchievementsClient().increment(activity.getString(resID), value);
        }
    }

    /**
     * The reward-based achievements are checked once, when onResume first stores an activity, so
     * items unlocked before this point are reported.
     */
    private static synchronized void initInstance(){
        if (instance == null) {
            instance = new GoogleAchievementManager();
        }
    }

    public static GoogleAchievementManager getInstance(){
        if (instance == null){
            initInstance();
        }
        return instance;
    }

    @Override
    protected void onConfigUpdated() {

    }

    /**
     * Unlocks only when every card on the table is non-null, sits in a Tableau slot and is not
     * covered. The first card that fails any of these ends the method without unlocking.
     */
    public void onAceMovedToTableau() {
        GameTable gameTable = GamePlayManager.getInstance().getCurrentGamePlayHandler().getGameTable();
        for (Card card: gameTable.getAllCards()){
            if (card == null){
                return;
            }else if (gameTable.getCardInfo(card).getSlotType() != SlotType.Tableau || gameTable.isCover(card)){
                return;
            }
        }
        unlockAchievement(R.string.achievement_all_hands_on_deck);
    }

    /**
     * The weekly, hoarder and royal-blood counters go up on every call, even when no crown was
     * earned.
     */
    public void onDailyChallengeCrownEarned(boolean earnedCrown) {
        if (earnedCrown){
            unlockAchievement(R.string.achievement_its_a_start);
            incrementAchievementByOne(R.string.achievement_can_you_even_wear_them_all);
        }
        incrementAchievementByOne(R.string.achievement_weeklong_spree);
        incrementAchievementByOne(R.string.achievement_hoarder);
        incrementAchievementByOne(R.string.achievement_royal_blood);
    }

    public void onGameStart() {
        incrementAchievementByOne(R.string.achievement_centurion);
        incrementAchievementByOne(R.string.achievement_a_thousand_years);
        incrementAchievementByOne(R.string.achievement_half__half);
        incrementAchievementByOne(R.string.achievement_legendary);
    }

    public void onGameWin(GamePlayMode type){
        GameRecorder gameRecorder = GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder();
        switch(type){
            case Klondike:
                unlockAchievement(R.string.achievement_just_started);
                incrementAchievementByOne(R.string.achievement_they_see_me_rolling);
                if (SettingManager.getInstance().getDrawNumberOption() == KlondikeCustomizeSetting.DrawNumberOption.Three){
                    unlockAchievement(R.string.achievement_baby_steps);
                    incrementAchievementByOne(R.string.achievement_potential);
                }
                // Game time is compared against two thresholds. A time of 50000 unlocks both
                // billythekid and speed_freak, 90000 unlocks only billythekid, and 150000 unlocks
                // neither.
                if (gameRecorder.getGameTime() <= 120000){
                    unlockAchievement(R.string.achievement_billythekid);
                }
                if (gameRecorder.getGameTime() <= 60000){
                    unlockAchievement(R.string.achievement_speed_freak);
                }
                break;
            case TriPeaks:
                unlockAchievement(R.string.achievement_up_the_peak);
                incrementAchievementByOne(R.string.achievement_triple_peaks);
                break;
            case Spider:
                unlockAchievement(R.string.achievement_spidey_sense);
                incrementAchievementByOne(R.string.achievement_eightlegged_freaks);
                break;
            case FreeCell:
                unlockAchievement(R.string.achievement_get_out_of_jail);
                incrementAchievementByOne(R.string.achievement_freeceller);
                break;
        }
        // These checks run for every mode, including any mode not named in the switch above.
        if (gameRecorder.getHintUsed() == 0){
            incrementAchievementByOne(R.string.achievement_perfectionist);
        }
        if (gameRecorder.getReviveUsed() > 0){
            unlockAchievement(R.string.achievement_survivor);
            incrementAchievementByOne(R.string.achievement_reviveathon);
        }
        if (DailyChallengeManager.getInstance().isPlayingDailyChallenge()){
            unlockAchievement(R.string.achievement_challenger_has_appeared);
        }
    }

    public void onResume(Activity activity) {
        // Only the first stored activity triggers the reward checks. A cached client stays bound
        // to the activity it was built with, while resource lookups use the latest one.
        boolean firstActivity = this.activity == null;
        this.activity = activity;
        if (firstActivity) {
            onRewardUnlocked(ItemManager.ItemType.GameMode);
            onRewardUnlocked(ItemManager.ItemType.CardFront);
        }
    }

    public void onRevive() {
        incrementAchievementByOne(R.string.achievement_card_semetary);
    }

    public void onRewardUnlocked(ItemManager.ItemType itemType){
        switch (itemType) {
            case CardFront:
                boolean allCardFrontUnlocked = true;
                // Only card fronts that are unlocked by level and currently available are counted.
                // If there are none, the flag stays true and deck_collector is unlocked.
                for (Integer cardFrontId : ItemManager.getInstance().getAllItemIdsOfType(ItemManager.ItemType.CardFront)) {
                    if (ItemManager.getInstance().getUnlockType(cardFrontId) == ItemManager.ItemUnlockType.Level){
                        if (ItemManager.getInstance().checkItemAvailable(cardFrontId)) {
                            if (!ItemManager.getInstance().checkItemUnlocked(cardFrontId)) {
                                allCardFrontUnlocked = false;
                                break;
                            }
                        }
                    }
                }
                if (allCardFrontUnlocked){
                    unlockAchievement(R.string.achievement_deck_collector);
                }
                break;
            case GameMode:
                // The game-mode item id is the FreeCell enum ordinal, so reordering GamePlayMode
                // changes which item this checks.
                if (ItemManager.getInstance().checkItemUnlocked(ItemManager.ItemType.GameMode, GamePlayMode.FreeCell.ordinal())){
                    unlockAchievement(R.string.achievement_going_well);
                }

                break;
        }
    }

    public void onShuffleHint() {
        incrementAchievementByOne(R.string.achievement_handy_tools);
    }

    public void onSkinChanged() {
        incrementAchievementByOne(R.string.achievement_make_up_your_mind);
    }

    /**
     * A streak of 3 or 4 unlocks only triple_wins, while a streak of 5 or more unlocks both
     * achievements on the same call.
     */
    public void onWinStreakChanged(int currentStreak) {
        if (currentStreak >= 3){
            unlockAchievement(R.string.achievement_triple_wins);
        }
        if (currentStreak >= 5){
            unlockAchievement(R.string.achievement_butter_roll);
        }
    }

    public void showAchievements(){
        if (GoogleManagerV2.isLoggedIn()) {
            AchievementsClient achievementsClient = getAchievementsClient();
            if (achievementsClient != null) {
                // A null intent and a failed request are both ignored. On success the screen opens
                // with request code 5001 from the stored activity.
                achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        if (intent == null) {
                            return;
                        }
                        activity.startActivityForResult(intent, 5001);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            }
        }
    }

    public void unlockAchievement(int resID){
        if (getAchievementsClient() != null) {
            getAchievementsClient().unlock(activity.getString(resID));
        }
    }
}
