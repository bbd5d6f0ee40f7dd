package com.alvolor.solitaireandroid.ui.fragment;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alvolor.solitaireandroid.system.SpecialEventManager;
import com.alvolor.solitaireandroid.ui.fragment.EventPage.EventCell;

import java.util.List;

/**
 * The scrolling list of the event page: one EventCell per reward of the first active event, in
 * the event's reward order.
 */
public class EventPageScrollView extends ScrollView {

    public EventPageScrollView(Context context) {
        super(context);

        LinearLayout cellList = new LinearLayout(context);
        cellList.setOrientation(LinearLayout.VERTICAL);
        addView(cellList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Only the first active event is shown, as elsewhere.
        List<Integer> activeEvents = SpecialEventManager.getInstance().getActiveEventList();
        if (activeEvents.isEmpty()) {
            return;
        }
        for (int rewardId : SpecialEventManager.getInstance().getRewardIdList(activeEvents.get(0))) {
            cellList.addView(new EventCell(context, rewardId),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
