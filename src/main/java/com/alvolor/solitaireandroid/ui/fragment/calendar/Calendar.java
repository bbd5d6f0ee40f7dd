/*
 * Builds and shows one month of a calendar as an AsyncTask whose background step does nothing, so
 * all real work runs on the UI thread. The constructor inflates the month layout and sets the
 * month title. onPostExecute then fills the date grid, attaches the root view to the container and
 * runs the ready callback. Callers must wait for that callback before using setClickCallBack,
 * setDateColor or setFinish, because the per-day cells in dates are only created by addDateSet.
 */
package com.alvolor.solitaireandroid.ui.fragment.calendar;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.ui.customView.ScalableTextView;

import java.util.GregorianCalendar;

/**
 * Builds one month's date grid. The grid is filled and the root view is added to the container in
 * onPostExecute, on the UI thread, and onReady runs after that.
 */
public class Calendar extends AsyncTask<String, Integer, View> {
    private LinearLayout container;
    private View rootView;
    private int year = 2019;
    /**
     * month is 1-based (1 = January); the constructor always overwrites both defaults.
     */
    private int month = 7;
    private int daysInMonth = 0;
    /**
     * One entry per child of the date grid: index i holds day i + 1 when i < daysInMonth,
     * otherwise a hidden filler cell.
     */
    private CalenderDate[] dates;
    private Runnable onReady;
    private boolean cancelled = false;
    /**
     * State codes for setDateColor; FINISHED has no case there, so it falls to the default frame.
     */
    public static final int DEFAULT = 0;
    public static final int SELECTED = 1;
    public static final int FINISHED = 2;
    public static final int LOCKED = 3;

    public Calendar(FragmentActivity activity, LinearLayout container, final int year, final int month, Runnable onPostExecute)
    {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_calender_set, null);
        this.year = year;
        this.month = month;
        this.container = container;
        onReady = onPostExecute;
        updateMonthText();
    }

    private String getMonthName(int month)
    {
        Resources res = rootView.getResources();
        String[] monthList = res.getStringArray(R.array.string_array_month);
        // Converts the 1-based month to an array index, e.g. month 7 reads entry 6.
        return monthList[month -1];
    }

    private void updateMonthText()
    {
        final ScalableTextView monthView = rootView.findViewById(R.id.monthText);
        monthView.setText(getMonthName(month));
    }

    public void addDateSet()
    {
        ViewGroup dateGrid = rootView.findViewById(R.id.date_grid);
        ConstraintLayout constraintLayout = rootView.findViewById(R.id.calendar_constarint_layout);
        // GregorianCalendar months are 0-based, hence month - 1; day 1 gives both the day count
        // and the starting weekday.
        GregorianCalendar cal = new GregorianCalendar(year, month - 1,1);
        daysInMonth = cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        final int childCount = dateGrid.getChildCount();
        dates = new CalenderDate[childCount];

        for(int i = 0; i < childCount; i++)
        {
            ViewStub child = (ViewStub) dateGrid.getChildAt(i);
            dates[i] = new CalenderDate(child);
            // Cells past the last day stay in the grid but are fully transparent; e.g. February
            // 2019 has 28 days, so cells 28 and up are hidden.
            if(i < daysInMonth)
            {
                dates[i].setNumber(i + 1);
            }
            else
            {
                dates[i].setAlpha(0.0f);
            }
        }

        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and becomes the first cell's column.
        // July 2019 starts on a Monday, so day 1 lands in row 1, column 2, and day 7 wraps to row
        // 2, column 1.
        int column = cal.get(GregorianCalendar.DAY_OF_WEEK);
        int row = 1;
        for(int i = 0; i < dates.length; i++)
        {
            dates[i].setGridPos(row, column);

            // advance to the next weekday column (1..7), wrapping to a new row
            column = column % 7 + 1;

            if(column == 1)
            {
                row++;
            }
        }

        set.applyTo(constraintLayout);

        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing itself first means cell sizes are set only on the first layout change,
                // which follows onPostExecute adding the root view.
                container.removeOnLayoutChangeListener(this);
                // Each cell gets a seventh of the container each way; e.g. a 700 x 560 container
                // gives 100 x 80 cells.
                final int h = container.getHeight() / 7;
                final int w = container.getWidth() / 7;
                for(int i = 0; i < dates.length; i++)
                {
                    dates[i].setSize(w, h);
                }
            }
        });
    }

    public void destroy()
    {

    }

    public int getDayOfMonth()
    {
        return daysInMonth;
    }

    public int getMonth()
    {
        return month;
    }

    public int getYear()
    {
        return year;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // AsyncTask calls onCancelled in place of onPostExecute after cancel; the flag also makes
        // onPostExecute skip the build.
        cancelled = true;
    }

    public void setClickCallBack(Event event)
    {
        for(int i = 0; i < dates.length; i++)
        {
            if(i < daysInMonth)
            {
                dates[i].setClick(event);
            }
        }
    }

    public void setDateColor(int date, int color)
    {
        // date is the 1-based day. Only a NullPointerException is caught and logged, e.g. when
        // dates is not built yet; a day outside the array still throws.
        try {
            // Alpha, ribbon and lock icon are reset first, so state from an earlier call does not
            // carry over.
            dates[date - 1].setAlpha(1.0f);
            dates[date - 1].setRibbon(false);
            dates[date - 1].setLockIcon(false);
            switch (color) {
                case SELECTED:
                    dates[date - 1].setFrameColor(R.color.calendar_selected);
                    break;
                case LOCKED:
                    dates[date - 1].setAlpha(0.5f);
                    dates[date - 1].setLockIcon(true);
                    // Number 0 blanks the label and makes the cell ignore taps.
                    dates[date - 1].setNumber(0);
                    // falls through: locked dates also get the default frame color
                case DEFAULT:
                default:
                    dates[date - 1].setFrameColor(R.color.calendar_default);
                    break;
            }
        }catch (NullPointerException e)
        {
            CrashlyticsHelper.logException(e);
        }
    }

    public void setFinish(int date, boolean show, int ext)
    {
        // ext picks the ribbon picture (1 or 2); any other value keeps the current one.
        dates[date - 1].setRibbon(show);
        dates[date - 1].setRibbonIcon(ext);
    }

    @Override
    protected View doInBackground(String... strings) {
        return null;
    }

    @Override
    protected void onPostExecute(View view) {
        super.onPostExecute(view);
        if(!cancelled)
        {
            // The grid is filled and its listener registered before the view is added, so the
            // add's layout pass sizes the cells; onReady runs last so it can style the built
            // dates.
            addDateSet();
            container.addView(rootView);
            onReady.run();
        }
    }

    /**
     * One instance can serve every cell: the tapped cell writes its day into date just before
     * calling run, which subclasses override.
     */
    public static class Event implements Runnable
    {
        public int date;
        @Override
        public void run() {
        }
    }
}
