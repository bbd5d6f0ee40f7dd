/*
 * A ConstraintLayout view that shows lifetime statistics for one game mode. The two-argument
 * constructor inflates the stats page, binds its text views and fills them. setTextView can later
 * switch the mode, and resetTextViews re-reads UserDataManager's record for the current mode.
 * Values still equal to UserDataManager's defaults, or an average time of 0, are shown as dashes.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.gameApi.TimeApi;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.system.UserDataManager;

public class LifetimeStatsFragment extends ConstraintLayout {

    /**
     * The mode whose record is displayed. Only setTextView sets it.
     */
    GamePlayMode mode;
    private TextView gameModeTitle;
    private TextView gamesWonValueText;
    private TextView gamesLostValueText;
    private TextView shortestWinningTimeValueText;
    private TextView longestWinningTimeValueText;
    private TextView averageWinningTimeValueText;
    private TextView fewestWinningMovesValueText;
    private TextView mostWinningMovesValueText;
    private TextView winsWithoutUndoValueText;
    private TextView highestStandardScoreValueText;
    private TextView averageWinningScoreValueText;
    private TextView currentWinningStreakValueText;
    private TextView longestWinningStreakValueText;

    /**
     * The mode parameter goes to setTextView, which stores it in the field and fills the views.
     */
    public LifetimeStatsFragment(Context context, GamePlayMode mode) {
        super(context);

        // Inflated with attachToRoot false and then added with addView, so the page becomes a
        // child of this layout with layout params built for this parent.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_lifetime_stats_page, this, false);

        findTextViews(view);
        setTextView(mode);

        addView(view);
    }

    /**
     * Builds an empty layout: no page is inflated and the text view fields stay unset.
     */
    public LifetimeStatsFragment(Context context) {
        super(context);
    }

    private void findTextViews(View view) {
        gameModeTitle = view.findViewById(R.id.titleText);
        gamesWonValueText = view.findViewById(R.id.gamesWonValueText);
        gamesLostValueText = view.findViewById(R.id.gamesLostValueText);
        shortestWinningTimeValueText = view.findViewById(R.id.shortestWinningTimeValueText);
        longestWinningTimeValueText = view.findViewById(R.id.longestWinningTimeValueText);
        averageWinningTimeValueText = view.findViewById(R.id.averageWinningTimeValueText);
        fewestWinningMovesValueText = view.findViewById(R.id.fewestWinningMovesValueText);
        mostWinningMovesValueText = view.findViewById(R.id.mostWinningMovesValueText);
        winsWithoutUndoValueText = view.findViewById(R.id.winsWithoutUndoValueText);
        highestStandardScoreValueText = view.findViewById(R.id.highestStandardScoreValueText);
        averageWinningScoreValueText = view.findViewById(R.id.averageWinningScoreValueText);
        currentWinningStreakValueText = view.findViewById(R.id.currentWinningStreakValueText);
        longestWinningStreakValueText = view.findViewById(R.id.longestWinningStreakValueText);
    }

    /**
     * Needs mode to be set and the views to be bound. The title is the enum constant's name.
     */
    public void resetTextViews() {
        gameModeTitle.setText(mode.name());

        UserDataManager.GameModeRecordData gameModeRecordData = UserDataManager.getInstance().getGameModeRecordData(mode);
        // With no record, only the title changes and the other fields keep whatever they showed
        // before.
        if (gameModeRecordData == null)
            return;

        gamesWonValueText.setText(Integer.toString(gameModeRecordData.getWinGame()));

        int lostGames = gameModeRecordData.getLoseGame();
        gamesLostValueText.setText(Integer.toString(lostGames));

        // Default values mark stats that no win has recorded yet, so they show placeholders
        // instead of formatted numbers.
        if (gameModeRecordData.getShortestFinishTime() == UserDataManager.getInstance().getShortestFinishTimeDefault())
            shortestWinningTimeValueText.setText("--:--:--");
        else {
            String time = TimeApi.getTimerString(gameModeRecordData.getShortestFinishTime());
            shortestWinningTimeValueText.setText(time);
        }

        if (gameModeRecordData.getLongestFinishTime() == UserDataManager.getInstance().getLongestFinishTimeDefault())
            longestWinningTimeValueText.setText("--:--:--");
        else {
            String time = TimeApi.getTimerString(gameModeRecordData.getLongestFinishTime());
            longestWinningTimeValueText.setText(time);
        }

        // Average time has no default getter, so 0 is treated as not yet recorded.
        if (gameModeRecordData.getAverageFinishTime() == 0)
            averageWinningTimeValueText.setText("--:--:--");
        else {
            String time = TimeApi.getTimerString(gameModeRecordData.getAverageFinishTime());
            averageWinningTimeValueText.setText(time);
        }

        if (gameModeRecordData.getFewestMove() == UserDataManager.getInstance().getFewestMoveDefault())
            fewestWinningMovesValueText.setText("--");
        else
            fewestWinningMovesValueText.setText(Integer.toString(gameModeRecordData.getFewestMove()));

        if (gameModeRecordData.getMostMove() == UserDataManager.getInstance().getMostMoveDefault())
            mostWinningMovesValueText.setText("--");
        else
            mostWinningMovesValueText.setText(Integer.toString(gameModeRecordData.getMostMove()));

        // Wins without undo and both streaks have no placeholder case and always show as numbers.
        winsWithoutUndoValueText.setText(Integer.toString(gameModeRecordData.getWinWithoutUndo()));

        if (gameModeRecordData.getHighestScore() == UserDataManager.getInstance().getHighestScoreDefault())
            highestStandardScoreValueText.setText("--");
        else
            highestStandardScoreValueText.setText(Integer.toString(gameModeRecordData.getHighestScore()));

        if (gameModeRecordData.getAverageScore() == UserDataManager.getInstance().getAverageScoreDefault())
            averageWinningScoreValueText.setText("--");
        else {
            // Shown with one decimal in the default locale: 12.34 becomes "12.3" and 87.0 becomes
            // "87.0".
            String averageScore = String.format("%.1f", gameModeRecordData.getAverageScore());
            averageWinningScoreValueText.setText(averageScore);
        }

        currentWinningStreakValueText.setText(Integer.toString(gameModeRecordData.getCurrentWinningStreak()));
        longestWinningStreakValueText.setText(Integer.toString(gameModeRecordData.getLongestWinningStreak()));
    }

    public void setTextView(GamePlayMode mode) {
        // The mode is stored before refreshing because resetTextViews reads it.
        this.mode = mode;
        resetTextViews();
    }
}
