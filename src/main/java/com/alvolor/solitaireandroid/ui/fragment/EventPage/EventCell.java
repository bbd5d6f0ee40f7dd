/*
 * Builds one reward row of an event page: a ConstraintLayout that inflates a cell layout and shows
 * the reward in one of three groups (collect, play or lock), chosen by the reward's quest stage.
 * The constructor that takes a reward id runs all setup once. It caches the child views, sets the
 * reward name, loads a thumbnail from the item and customization config tables, fills up to three
 * quest conditions with progress bars and localized text, then picks the visible group. Condition
 * text comes from a string resource whose "%N" markers are replaced by quest values, with card
 * ranks and suits turned into localized words. Tapping the collect button applies the reward to
 * the player's settings and asks the main activity to reapply customization.
 */
package com.alvolor.solitaireandroid.ui.fragment.EventPage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.DownloadCloudPicturesManager;
import com.alvolor.solitaireandroid.system.ImageType;
import com.alvolor.solitaireandroid.system.Items.ItemData;
import com.alvolor.solitaireandroid.system.Items.RewardItemData;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SettingManager;
import com.alvolor.solitaireandroid.system.SpecialEventEnum;
import com.alvolor.solitaireandroid.system.SpecialEventManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class EventCell extends ConstraintLayout
{
    /**
     * Root view inflated from the cell layout; every child lookup in this class goes through it.
     */
    public View fragment;
    /**
     * Key into the "Items" config table and the special event manager; set only by the
     * two-argument constructor.
     */
    private int rewardId;
    /**
     * The three thumbnails belong to the collect, play and lock groups and all receive the same
     * image, so whichever group is visible shows it.
     */
    private ImageView thumbnail_collect = null;
    private ImageView thumbnail_playing = null;
    private ImageView thumbnail_locking = null;

    /**
     * Both name labels receive the same text; the lock group has no name label here.
     */
    private TextView itemName_collect = null;
    private TextView itemName_playing = null;


    /**
     * Condition slots 1 to 3 each have a text, a check mark, a progress bar and a "current/target"
     * label, filled from entries 0 to 2 of the reward's quest list.
     */
    private TextView text_condition1 = null;
    private TextView text_condition2 = null;
    private TextView text_condition3 = null;

    private View checkMark_condition1 = null;
    private View checkMark_condition2 = null;
    private View checkMark_condition3 = null;

    private ProgressBar progress_condition1 = null;
    private ProgressBar progress_condition2 = null;
    private ProgressBar progress_condition3 = null;

    private TextView progressValue_condition1 = null;
    private TextView progressValue_condition2 = null;
    private TextView progressValue_condition3 = null;

    /**
     * Builds an empty cell with no inflated layout, so fragment and all view fields stay null and
     * none of the setup methods can be used on it.
     */
    public EventCell(Context context)
    {
        super(context);
        // empty
    }

    public EventCell(Context context, int rewardId)
    {
        super(context);
        this.rewardId = rewardId;
        // Inflated with a null parent, so layout params from the XML root are not applied; the
        // explicit MATCH_PARENT params on the next lines make the content fill this cell.
        fragment = LayoutInflater.from(context).inflate(R.layout.fragment_event_cell_set, null);
        LayoutParams layoutParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(fragment, layoutParams);
        // setUiReference must run first because every later step writes to the view fields it
        // assigns; setCellMode runs last to show one group after all of them are filled.
        setUiReference();
        setPage();
        setIconImage();
        setProgress();
        setCellMode();
    }

    /**
     * Returns the localized text for one quest. It looks up the string resource named
     * "unlock_condition_" plus the quest's value (a value of 4 gives "unlock_condition_4"), then
     * fills that string's "%N" markers from valueList. Quests outside the listed cases return an
     * empty string.
     */
    private String challengeTextMaker(SpecialEventEnum.EventChallengeEnum e, Vector<Integer> valueList)
    {
        String packageName = Application.getInstance().getPackageName();
        String key = "unlock_condition_" + e.getValue();
        int resId = Application.getInstance().getResources().getIdentifier(key, "string", packageName);
        String allQuestNames = Application.getInstance().getResources().getString(resId);

        SpannableStringBuilder result;

        // String copies of the raw numbers, used where a quest shows its values as plain digits.
        List<String> newValueList = new Vector<String>();

        for (int v : valueList)
        {
            newValueList.add("" + v);
        }

        switch(e)
        {
            // These quests show their numbers directly: with values [3, 120], the marker %0
            // becomes "3" and %1 becomes "120".
            case WinGame:
            case CompleteDaily:
            case ClearColumnSecond:
            case WinGameWithoutUndo:
            case WinGameMove:
            case WinGameWithoutWaste:
            case WinGameDrawThree:
            case WinGameSingleSession:
            case WinGameHints:
            case WinGameInRow:
            case WinGameSecond:
            {
                result = changeStringFormat(allQuestNames, newValueList);
                break;
            }
            // The first value is a card rank: 1, 11, 12 and 13 become the localized ace, jack,
            // queen and king names, and any other rank is shown as its number.
            case WinGameMoveCardOrder:
            {
                switch(valueList.get(0))
                {
                    case 1:
                    {
                        result = changeStringFormat(allQuestNames, new String[]{Application.getInstance().getResources().getString(R.string.common_ace)});
                        break;
                    }
                    case 11:
                    {
                        result = changeStringFormat(allQuestNames, new String[]{Application.getInstance().getResources().getString(R.string.common_jack)});
                        break;
                    }
                    case 12:
                    {
                        result = changeStringFormat(allQuestNames, new String[]{Application.getInstance().getResources().getString(R.string.common_queen)});
                        break;
                    }
                    case 13:
                    {
                        result = changeStringFormat(allQuestNames, new String[]{Application.getInstance().getResources().getString(R.string.common_king)});
                        break;
                    }
                    default:
                    {
                        result = changeStringFormat(allQuestNames, newValueList);
                        break;
                    }
                }
                break;
            }
            // The first value is a suit: 1 is club, 2 is diamond, 3 is heart, and any other value
            // falls to spade.
            case CompleteCertainSuitFirst:
            {
                switch(valueList.get(0))
                {
                    case 1:
                    {
                        result = changeStringFormat(allQuestNames, new String[]{Application.getInstance().getResources().getString(R.string.common_club)});
                        break;
                    }
                    case 2:
                    {
                        result = changeStringFormat(allQuestNames, new String[]{Application.getInstance().getResources().getString(R.string.common_diamond)});
                        break;
                    }
                    case 3:
                    {
                        result = changeStringFormat(allQuestNames, new String[]{Application.getInstance().getResources().getString(R.string.common_heart)});
                        break;
                    }
                    default:
                    {
                        result = changeStringFormat(allQuestNames, new String[]{Application.getInstance().getResources().getString(R.string.common_spade)});
                        break;
                    }
                }
                break;
            }
            // Needs two values, rank at index 0 and suit at index 1; they become %0 and %1 in that
            // order, so [12, 3] gives the queen name then the heart name.
            case WinGameMoveCertainCardFoundationInSecond:
            {
                int cardNumber = valueList.get(0);
                int cardSuit = valueList.get(1);

                List<String> cardNumberAndSuitList = new Vector<String>();

                switch(cardNumber)
                {
                    case 1:
                    {
                        cardNumberAndSuitList.add(Application.getInstance().getResources().getString(R.string.common_ace));
                        break;
                    }
                    case 11:
                    {
                        cardNumberAndSuitList.add(Application.getInstance().getResources().getString(R.string.common_jack));
                        break;
                    }
                    case 12:
                    {
                        cardNumberAndSuitList.add(Application.getInstance().getResources().getString(R.string.common_queen));
                        break;
                    }
                    case 13:
                    {
                        cardNumberAndSuitList.add(Application.getInstance().getResources().getString(R.string.common_king));
                        break;
                    }
                    default:
                    {
                        cardNumberAndSuitList.add(cardNumber + "");
                        break;
                    }
                }

                switch(cardSuit)
                {
                    case 1:
                    {
                        cardNumberAndSuitList.add(Application.getInstance().getResources().getString(R.string.common_club));
                        break;
                    }
                    case 2:
                    {
                        cardNumberAndSuitList.add(Application.getInstance().getResources().getString(R.string.common_diamond));
                        break;
                    }
                    case 3:
                    {
                        cardNumberAndSuitList.add(Application.getInstance().getResources().getString(R.string.common_heart));
                        break;
                    }
                    default:
                    {
                        cardNumberAndSuitList.add(Application.getInstance().getResources().getString(R.string.common_spade));
                        break;
                    }
                }

                result = changeStringFormat(allQuestNames, cardNumberAndSuitList);

                break;
            }
            default:
            {
                return "";
            }
        }
        return result.toString();
    }

    /**
     * Copies the array into a list and delegates to the list overload, so both paths share the
     * same marker replacement.
     */
    private SpannableStringBuilder changeStringFormat(String wholeString, String[] valueList)
    {
        List<String> valueVector = new Vector<>();

        for (String item : valueList)
        {
            String s_value = item;
            valueVector.add(s_value);
        }
        return changeStringFormat(wholeString, valueVector);
    }

    /**
     * Shows exactly one of the three groups for the stage the event manager reports; a stage
     * outside these three cases leaves the visibilities as they are.
     */
    private void setCellMode()
    {
        SpecialEventEnum.QuestStage stageMode = SpecialEventManager.getInstance().checkRewardStage(rewardId);
        switch (stageMode)
        {
            case Complete:
            {
                fragment.findViewById(R.id.collectGroup).setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.playGroup).setVisibility(View.GONE);
                fragment.findViewById(R.id.lockGroup).setVisibility(View.GONE);
                break;
            }
            case OnGoing:
            {
                fragment.findViewById(R.id.collectGroup).setVisibility(View.GONE);
                fragment.findViewById(R.id.playGroup).setVisibility(View.VISIBLE);
                fragment.findViewById(R.id.lockGroup).setVisibility(View.GONE);
                break;
            }
            case Lock:
            {
                fragment.findViewById(R.id.collectGroup).setVisibility(View.GONE);
                fragment.findViewById(R.id.playGroup).setVisibility(View.GONE);
                fragment.findViewById(R.id.lockGroup).setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Finds the reward's picture by reading itemType and sub_id from its "Items" row. Profile
     * icons get a picture id from the "PlayerIcon" config; card fronts, card backs and tables use
     * the "prefix" of the matching "Customization" row. The id is then resolved through the cloud
     * picture manager.
     */
    private void setIconImage()
    {
        JSONObject itemJsonObject = ConfigManager.getInstance().getTable("Items").get(String.valueOf(rewardId));
        HashMap<String, JSONObject> customCardTable = ConfigManager.getInstance().getTable("Customization");
        Uri url = null;

        // A missing row makes the lookups throw, since HashMap.get returns null for an absent key;
        // the exception is logged, url stays null and the thumbnails keep their layout images.
        try
        {
            ImageType type = ImageType.enumValue(itemJsonObject.getInt("itemType"));
            int subId = itemJsonObject.getInt("sub_id");
            switch (type)
            {
                case ProfileIcon:
                {
                    String uid = ConfigManager.getInstance().getStringConfig("PlayerIcon", String.valueOf(subId), "name");
                    url = DownloadCloudPicturesManager.getInstance().getDownloadPictures(uid, type);
                    break;
                }
                case CardFront:
                case CardBack:
                case Table:
                {
                    String uid = customCardTable.get(String.valueOf(subId)).getString("prefix");
                    url = DownloadCloudPicturesManager.getInstance().getDownloadPictures(uid, type);
                    break;
                }
            }
        } catch (Exception e)
        {
            CrashlyticsHelper.logException(e);
        }

        // Only a resolved url replaces the images; other item types leave url null.
        if(url != null)
        {
            Drawable drawable = ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, url);
            thumbnail_collect.setImageDrawable(drawable);
            thumbnail_playing.setImageDrawable(drawable);
            thumbnail_locking.setImageDrawable(drawable);
        }
    }

    /**
     * Takes the display name from the reward item data and writes it to both name labels.
     */
    private void setPage()
    {
        RewardItemData itemData = new RewardItemData(rewardId);
        String name = itemData.getItemName();
        setRewardNames(name);
    }

    /**
     * Fills condition slots from the reward's quest list. An empty list only marks slot 1 as done
     * and returns, leaving slots 2 and 3 untouched; otherwise entries 0, 1 and 2 are read.
     */
    private void setProgress()
    {

        List<SpecialEventManager.EventRewardData> rewardList = SpecialEventManager.getInstance().getEventRewardDataList(rewardId);

        if (rewardList.size() == 0)
        {
            progress_condition1.setVisibility(View.INVISIBLE);
            progressValue_condition1.setVisibility(View.INVISIBLE);
            checkMark_condition1.setVisibility(View.VISIBLE);
            return;
        }

        // setMax comes before setProgress because ProgressBar clamps progress to the current max.
        // With target 5 and current 7, the bar gets max 5 and progress 5, so the label reads
        // "5/5".
        progress_condition1.setMax(rewardList.get(0).getAchieveQuestProgress());
        progress_condition1.setProgress(rewardList.get(0).getCurrentQuestProgress());
        // The label is built from the bar's own values, so it shows the clamped progress rather
        // than the raw count.
        progressValue_condition1.setText(String.format("%s/%s", progress_condition1.getProgress(), progress_condition1.getMax()));
        text_condition1.setText(challengeTextMaker(rewardList.get(0).getQuestEnum(), rewardList.get(0).getQuestValue()));

        // A full bar means the condition is met, so the bar, its label and its background are
        // hidden and the check mark is shown instead.
        if (progress_condition1.getProgress() == progress_condition1.getMax())
        {
            progress_condition1.setVisibility(View.INVISIBLE);
            progressValue_condition1.setVisibility(View.INVISIBLE);
            checkMark_condition1.setVisibility(View.VISIBLE);
            fragment.findViewById(R.id.play_condition1_pBar_bg).setVisibility(View.INVISIBLE);
        }

        // Slot 2 repeats the slot 1 steps with list entry 1.
        progress_condition2.setMax(rewardList.get(1).getAchieveQuestProgress());
        progress_condition2.setProgress(rewardList.get(1).getCurrentQuestProgress());
        progressValue_condition2.setText(String.format("%s/%s", progress_condition2.getProgress(), progress_condition2.getMax()));
        text_condition2.setText(challengeTextMaker(rewardList.get(1).getQuestEnum(), rewardList.get(1).getQuestValue()));

        if (progress_condition2.getProgress() == progress_condition2.getMax())
        {
            progress_condition2.setVisibility(View.INVISIBLE);
            progressValue_condition2.setVisibility(View.INVISIBLE);
            checkMark_condition2.setVisibility(View.VISIBLE);
            fragment.findViewById(R.id.play_condition2_pBar_bg).setVisibility(View.INVISIBLE);
        }

        // Slot 3 repeats the same steps with list entry 2.
        progress_condition3.setMax(rewardList.get(2).getAchieveQuestProgress());
        progress_condition3.setProgress(rewardList.get(2).getCurrentQuestProgress());
        progressValue_condition3.setText(String.format("%s/%s", progress_condition3.getProgress(), progress_condition3.getMax()));
        text_condition3.setText(challengeTextMaker(rewardList.get(2).getQuestEnum(), rewardList.get(2).getQuestValue()));

        if (progress_condition3.getProgress() == progress_condition3.getMax())
        {
            progress_condition3.setVisibility(View.INVISIBLE);
            progressValue_condition3.setVisibility(View.INVISIBLE);
            checkMark_condition3.setVisibility(View.VISIBLE);
            fragment.findViewById(R.id.play_condition3_pBar_bg).setVisibility(View.INVISIBLE);
        }

    }

    private void setRewardNames(String name)
    {
        itemName_collect.setText(name);
        itemName_playing.setText(name);
    }

    /**
     * Caches all child views by id and wires the collect button; must run before any method that
     * writes to these fields.
     */
    private void setUiReference()
    {

        thumbnail_collect = (ImageView) fragment.findViewById(R.id.collect_icon);
        thumbnail_playing = (ImageView) fragment.findViewById(R.id.play_icon);
        thumbnail_locking = (ImageView) fragment.findViewById(R.id.lock_icon);

        itemName_collect = (TextView) fragment.findViewById(R.id.collect_name);
        itemName_playing = (TextView) fragment.findViewById(R.id.play_name);

        text_condition1 = (TextView) fragment.findViewById(R.id.play_condition1_name);
        text_condition2 = (TextView) fragment.findViewById(R.id.play_condition2_name);
        text_condition3 = (TextView) fragment.findViewById(R.id.play_condition3_name);

        checkMark_condition1 = fragment.findViewById(R.id.play_condition1_checkMark);
        checkMark_condition2 = fragment.findViewById(R.id.play_condition2_checkMark);
        checkMark_condition3 = fragment.findViewById(R.id.play_condition3_checkMark);

        progress_condition1 = (ProgressBar) fragment.findViewById(R.id.play_condition1_progress);
        progress_condition2 = (ProgressBar) fragment.findViewById(R.id.play_condition2_progress);
        progress_condition3 = (ProgressBar) fragment.findViewById(R.id.play_condition3_progress);

        progressValue_condition1 = (TextView) fragment.findViewById(R.id.play_condition1_progress_value);
        progressValue_condition2 = (TextView) fragment.findViewById(R.id.play_condition2_progress_value);
        progressValue_condition3 = (TextView) fragment.findViewById(R.id.play_condition3_progress_value);

        // Only the collect button gets a handler; the play and lock groups have no click action
        // set here.
        View.OnClickListener useButton = v -> {
            OnClickUseButton();
        };

        fragment.findViewById(R.id.collectButton).setOnClickListener(useButton);
    }

    /**
     * Applies the reward as the player's current choice: the item type picks which setting
     * receives the item's sub id, parsed as an int. A card back with sub id "7" sets card back
     * index 7. Other types change no setting, but resetCustomization is still called in every
     * case.
     */
    public void OnClickUseButton(){
        ItemData itemData = new RewardItemData(rewardId);
        switch (itemData.getItemType()){
            case ProfileIcon:{
                UserDataManager.getInstance().setPlayerIcon(Integer.parseInt(itemData.getSubId()));
                break;
            }
            case CardBack:{
                SettingManager.getInstance().setCustomizationCardBackIndex(Integer.parseInt(itemData.getSubId()));
                break;
            }
            case CardFront:{
                SettingManager.getInstance().setCustomizationCardFrontIndex(Integer.parseInt(itemData.getSubId()));
                break;
            }
            case Table:{
                SettingManager.getInstance().setCustomizationTableIndex(Integer.parseInt(itemData.getSubId()));
                break;
            }
            default:break;
        }
        // Asks the main activity to reapply the customization so the new choice takes effect.
        GamePlayManager.getInstance().getMainActivity().resetCustomization();
    }

    // Replaces each "%N" in the text with the upper-cased N-th value.
    private SpannableStringBuilder changeStringFormat(String wholeString, List<String> valueVector)
    {
        // Built by copying characters one at a time and swapping each marker for its value.
        SpannableStringBuilder result = new SpannableStringBuilder();

        for (int i = 0; i < wholeString.length(); i++)
        {
            if (wholeString.charAt(i) == '%')
            {

                // Only the single character after '%' is read as the index, so markers address
                // values 0 to 9; "Win %0 in %1" with ["3","120"] gives "Win 3 in 120".
                int position = Integer.parseInt(String.valueOf(wholeString.charAt(i + 1)));
                result.append(valueVector.get(position).toUpperCase());
                // Skips the digit just used so it is not copied as text.
                i++;
            } else
            {
                result.append(wholeString.charAt(i));
            }
        }
        return result;
    }

}
