package com.alvolor.solitaireandroid.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.DailyChallengeManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.fragment.TrophyRoomItemsScrollView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The daily-challenge trophies, one year per page, from the month the challenge started for this
 * player (DailyChallengeManager.getFirstLaunchTime, yyyymm) to the current month. Opened from the
 * daily challenge screen's trophy icon.
 */
public class TrophyRoomActivity extends SolitaireBaseActivity {

    private int firstYear;
    private int firstMonth;
    private int lastYear;
    private int lastMonth;
    private int shownYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.ui_activity_trophy_room);

        int firstLaunch = DailyChallengeManager.getInstance().getFirstLaunchTime();
        firstYear = firstLaunch / 100;
        firstMonth = firstLaunch % 100;

        Calendar now = new GregorianCalendar();
        lastYear = now.get(Calendar.YEAR);
        // Calendar months are 0-based.
        lastMonth = now.get(Calendar.MONTH) + 1;

        shownYear = savedInstanceState != null ? savedInstanceState.getInt("shownYear", lastYear) : lastYear;

        findViewById(R.id.uiTrophyRoomLeft).setOnClickListener(v -> showYear(shownYear - 1));
        findViewById(R.id.uiTrophyRoomRight).setOnClickListener(v -> showYear(shownYear + 1));
        findViewById(R.id.uiTrophyRoomClose).setOnClickListener(v -> {
            SoundManager.playPopup();
            finish();
        });

        showYear(shownYear);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("shownYear", shownYear);
    }

    private void showYear(int year) {
        if (year < firstYear || year > lastYear) {
            return;
        }
        shownYear = year;

        int startMonth = (year == firstYear) ? firstMonth : 1;
        int endMonth = (year == lastYear) ? lastMonth : 12;

        TrophyRoomItemsScrollView page = new TrophyRoomItemsScrollView(this, year, startMonth, endMonth);
        FrameLayout pageContainer = findViewById(R.id.uiTrophyRoomPage);
        pageContainer.removeAllViews();
        pageContainer.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        ((TextView) findViewById(R.id.uiTrophyRoomYear)).setText(page.getCurrentYear());
        ((TextView) findViewById(R.id.uiTrophyRoomRibbon)).setText(page.getRibbonText());
        ((TextView) findViewById(R.id.uiTrophyRoomGold)).setText(page.getGoldText());
        ((TextView) findViewById(R.id.uiTrophyRoomSilver)).setText(page.getSilverText());
        ((TextView) findViewById(R.id.uiTrophyRoomBronze)).setText(page.getBronzeText());

        findViewById(R.id.uiTrophyRoomLeft).setVisibility(year > firstYear ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.uiTrophyRoomRight).setVisibility(year < lastYear ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public ViewGroup getBaseLayout() {
        return findViewById(R.id.uiTrophyRoomBase);
    }

    @Override
    protected String getScreenName() {
        return "TrophyRoomScreen";
    }
}
