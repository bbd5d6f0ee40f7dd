/*
 * Fills leaderboard rows for a BaseAdapter from three parallel lists, where index i of ranks,
 * names and scores together form row i. One chosen row index is drawn in bold italic with the
 * focus color. getCount takes its size from ranks alone, so names and scores must be at least as
 * long. Every position reports its own view type, so the list hands a recycled row back only to
 * the position it came from. getView therefore fills in text only when it inflates a new row and
 * returns recycled rows unchanged.
 */
package com.alvolor.solitaireandroid.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.ui.customView.ScalableTextView;

import java.util.ArrayList;

public class LeaderBoardAdapter extends BaseAdapter
{
    /**
     * Held as raw lists; getView casts rank and name entries to CharSequence and passes score
     * entries through String.valueOf.
     */
    ArrayList ranks;
    ArrayList names;
    ArrayList scores;
    private final LayoutInflater inflater;

    /**
     * A value outside 0 to count-1 highlights no row.
     */
    private int highlightPosition;

    public LeaderBoardAdapter(@NonNull final ArrayList<String> ranks, @NonNull final ArrayList<String> names, @NonNull final ArrayList<String> scores, final Context context,
                              final int highlightPosition)
    {
        this.ranks = ranks;
        this.names = names;
        this.scores = scores;
        this.highlightPosition = highlightPosition;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return this.ranks.size();
    }

    @Override
    public Object getItem(final int position)
    {
        // Returns the position itself rather than any list entry.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(final int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Gives one type per row, with a minimum of 1 because the adapter needs a positive count
        // even when ranks is empty. For example, 10 ranks give 10 types, so rows 0 to 9 never
        // share a recycled view.
        return this.ranks.isEmpty() ? 1 : this.ranks.size();
    }

    @Override
    public View getView(final int position, View listDivider, final ViewGroup parent)
    {
        if (listDivider == null) // view does not exist
        {
            listDivider = this.inflater.inflate(R.layout.player_list, parent, false);

            final LeaderboardViewHolder leaderboardViewHolder = new LeaderboardViewHolder();
            leaderboardViewHolder.rankTextView = listDivider.findViewById(R.id.playerRank);
            leaderboardViewHolder.nameTextView = listDivider.findViewById(R.id.playerName);
            leaderboardViewHolder.scoreTextView = listDivider.findViewById(R.id.playerScore);
            leaderboardViewHolder.rankTextView.setText((CharSequence)this.ranks.get(position));
            leaderboardViewHolder.nameTextView.setText((CharSequence)this.names.get(position));
            leaderboardViewHolder.scoreTextView.setText(String.valueOf(this.scores.get(position)));

            // Highlighting is applied only when a row is first inflated; that is enough because
            // the row is never reused for another position.
            if (position == this.highlightPosition)
                this.highlightHolder(leaderboardViewHolder);
        }

        return listDivider;
    }

    private void highlightHolder(final LeaderboardViewHolder holder)
    {
        holder.rankTextView.setTypeface(null, Typeface.BOLD_ITALIC);
        // All three text views get the same bold italic style and the leaderboardFocus color from
        // the application's resources.
        holder.rankTextView.setTextColor(Application.getInstance().getResources().getColor(R.color.leaderboardFocus));
        holder.nameTextView.setTypeface(null, Typeface.BOLD_ITALIC);
        holder.nameTextView.setTextColor(Application.getInstance().getResources().getColor(R.color.leaderboardFocus));
        holder.scoreTextView.setTypeface(null, Typeface.BOLD_ITALIC);
        holder.scoreTextView.setTextColor(Application.getInstance().getResources().getColor(R.color.leaderboardFocus));
    }

    /**
     * Groups the three ScalableTextViews found in a newly inflated player_list row so they can be
     * filled and highlighted.
     */
    public class LeaderboardViewHolder
    {
        ScalableTextView rankTextView;
        ScalableTextView nameTextView;
        ScalableTextView scoreTextView;
    }
}
