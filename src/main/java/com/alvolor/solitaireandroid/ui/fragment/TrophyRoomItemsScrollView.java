/*
 * Builds one scrollable page of the trophy room, showing monthly daily-challenge progress for a
 * run of months within one year. The full constructor resolves the twelve month slot layouts by
 * name and hides slots beyond the month range. It fills each visible slot with month, year, a
 * "done/days" count and a trophy image, tallying the totals that the text getters report. Slots
 * are filled in reverse, so the first slot holds endMonth and the last visible slot holds
 * startMonth. The one-argument constructor inflates the page without binding, leaving every total
 * at zero.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.gameApi.TimeApi;
import com.alvolor.solitaireandroid.system.DailyChallengeManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SaveDataManager;

import java.util.Vector;


public class TrophyRoomItemsScrollView extends ScrollView{

    /**
     * Totals accumulated by setTrophyImage across the visible months: the ribbon total sums
     * completed days, and the others count months at each rank.
     */
    private int ribbonCount = 0;
    private int goldCount = 0;
    private int silverCount = 0;
    private int bronzeCount = 0;

    /**
     * A month earns bronze with at most bronzeMargin days missed and silver with at most
     * silverMargin missed; for a 31-day month that means 11 days for bronze, 21 for silver and all
     * 31 for gold.
     */
    private int bronzeMargin = 20;
    private int silverMargin = 10;

    int currentYear = 1970;
    int startMonth = 1;
    int endMonth = 1;

    /**
     * Raw Vectors: constraintIds holds Integer resource ids and visibleMonthLayouts holds
     * ConstraintLayout slots, so values are cast when read.
     */
    Vector constraintIds;
    Vector visibleMonthLayouts;

    public TrophyRoomItemsScrollView(Context context) {
        super(context);

        addView(LayoutInflater.from(context).inflate(R.layout.fragment_trophy_room_page, null));
    }

    public String getRibbonText()
    {
        return String.valueOf(ribbonCount);
    }

    public String getGoldText()
    {
        return String.valueOf(goldCount);
    }

    public String getSilverText()
    {
        return String.valueOf(silverCount);
    }

    public String getBronzeText()
    {
        return String.valueOf(bronzeCount);
    }

    public String getCurrentYear(){ return String.valueOf(currentYear); }

    public TrophyRoomItemsScrollView(Context context, int year, int startMon,int endMon) {
        super(context);

        View rootLayout = LayoutInflater.from(context).inflate(R.layout.fragment_trophy_room_page, null);

        currentYear = year;
        startMonth = startMon;
        endMonth = endMon;

        // constraintIds must be filled before bindMonthViews, which reads it.
        getAllConstraintId();
        bindMonthViews(rootLayout);

        addView(rootLayout);
    }

    private void bindMonthViews(View rootLayout)
    {
        visibleMonthLayouts = new Vector();
        String[] months = getResources().getStringArray(R.array.string_array_month);
        // The first slot is always kept visible, so startMonth equal to endMonth still shows one
        // month.
        ConstraintLayout monthlayout = rootLayout.findViewById((int)constraintIds.get(0));
        visibleMonthLayouts.add(monthlayout);

        // Hide month items beyond the displayed range
        for(int index=1;index<12;index++)
        {
            // Only endMonth - startMonth further slots stay visible; for March to May the limit is
            // 2, so slots 1–3 show and slots 4–12 are hidden.
            if(index > endMonth - startMonth)
            {
                View view = rootLayout.findViewById((int)constraintIds.get(index));
                view.setVisibility(GONE);
            }
            else
            {
                visibleMonthLayouts.add((ConstraintLayout) rootLayout.findViewById((int)constraintIds.get(index)));
            }
        }

        // index walks the visible slots from last to first while offset counts up from startMonth;
        // for March to May, slot 3 gets March, slot 2 April and slot 1 May. View ids are found by
        // name using the 1-based slot number.
        for(int index=visibleMonthLayouts.size()-1,offset = 0;index>=0;index--,offset++) {
            String monthId = "trophyMonthText"+ String.valueOf(index+1);
            String yearId = "trophyYearText"+ String.valueOf(index+1);
            String workingId = "trophyProgressText"+ String.valueOf(index+1);
            int monthResId = getResources().getIdentifier(monthId, "id", Application.getInstance().getPackageName());
            int yearResId = getResources().getIdentifier(yearId, "id", Application.getInstance().getPackageName());
            int workingResId = getResources().getIdentifier(workingId, "id", Application.getInstance().getPackageName());
            TextView monthTextView = rootLayout.findViewById(monthResId);
            TextView yearTextView = rootLayout.findViewById(yearResId);
            TextView workingTextView = rootLayout.findViewById(workingResId);

            int harvestYear = currentYear;
            int harvestMonth = startMonth + offset;
            // months is indexed from 0, so month numbers 1–12 are shifted down by one.
            monthTextView.setText(months[harvestMonth - 1]);
            yearTextView.setText(String.valueOf(harvestYear));

            String dailyChallengeYearMonthCountKey = "DailyChallengeYearMonthCount" + DailyChallengeManager.getFormattedDateKey(harvestYear,harvestMonth);
            // The completed-day count is stored under a key built from year and month; a month
            // with nothing saved reads as 0.
            int yearMonthCollectCount = SaveDataManager.getInstance().loadInt(dailyChallengeYearMonthCountKey,0);
            workingTextView.setText(yearMonthCollectCount + "/" + TimeApi.getDayOfMonth(harvestMonth,harvestYear));
            // The count is recolored once it reaches the bronze threshold, matching the months
            // that receive a trophy in setTrophyImage.
            if(yearMonthCollectCount >= TimeApi.getDayOfMonth(harvestMonth,harvestYear) -bronzeMargin)
            {
                workingTextView.setTextColor(Application.getInstance().getResources().getColor((R.color.calendar_default)));
            }

            setTrophyImage(rootLayout,index,yearMonthCollectCount,harvestMonth);
        }
    }

    private void setTrophyImage(View rootLayout, int index, int yearMonthCollectCount,int harvestMonth)
    {
        int monthDayCount = TimeApi.getDayOfMonth(harvestMonth,currentYear);

        String imageId = "trophyImage"+ String.valueOf(index+1);
        int imageResId = getResources().getIdentifier(imageId, "id", Application.getInstance().getPackageName());
        ImageView trophyImageView = rootLayout.findViewById(imageResId);
        // Every visible month adds its completed days to the ribbon total, whether or not it earns
        // a trophy.
        ribbonCount = ribbonCount + yearMonthCollectCount;


        // Ranks are tested from best to worst, so each month counts toward one rank only; gold
        // needs exactly a full month.
        if(yearMonthCollectCount == monthDayCount)
        {
            goldCount ++;
            Drawable trophyDrawable = DailyChallengeManager.getInstance().getTrophyDrawable(harvestMonth,DailyChallengeManager.TrophyRank.GOLD);
            trophyImageView.setImageDrawable(trophyDrawable);
        }
        else if(yearMonthCollectCount >= monthDayCount - silverMargin)
        {
            silverCount ++;
            Drawable trophyDrawable = DailyChallengeManager.getInstance().getTrophyDrawable(harvestMonth,DailyChallengeManager.TrophyRank.SILVER);
            trophyImageView.setImageDrawable(trophyDrawable);
        }
        else if(yearMonthCollectCount >= monthDayCount - bronzeMargin)
        {
            bronzeCount ++;
            Drawable trophyDrawable = DailyChallengeManager.getInstance().getTrophyDrawable(harvestMonth,DailyChallengeManager.TrophyRank.BRONZE);
            trophyImageView.setImageDrawable(trophyDrawable);
        }

        // Any ranked month also gets the completed-month background behind its trophy.
        if(yearMonthCollectCount >= monthDayCount - bronzeMargin)
        {
            String trophyBackgroundId = "trophyBackgroundImage"+ String.valueOf(index+1);
            int trophyBackgroundResId = getResources().getIdentifier(trophyBackgroundId, "id", Application.getInstance().getPackageName());
            ImageView trophyBackgroundImageView = rootLayout.findViewById(trophyBackgroundResId);

            Drawable trophyBackgroundDrawable = ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, R.drawable.bg_completed_month_p);
            trophyBackgroundImageView.setImageDrawable(trophyBackgroundDrawable);
        }
    }

    private void getAllConstraintId()
    {
        constraintIds = new Vector();
        // Resolves trophyItemConstraintLayout1 through trophyItemConstraintLayout12 by name;
        // getIdentifier yields 0 for a name not found.
        for(int index=0; index < 12; index++)
        {
            String layoutId = "trophyItemConstraintLayout"+ String.valueOf(index + 1);
            int layoutResId = getResources().getIdentifier(layoutId, "id", Application.getInstance().getPackageName());
            constraintIds.add(layoutResId);
        }
    }
}
