/*
 * Wraps one day cell of the calendar grid. The constructor inflates a ViewStub and keeps the
 * cell's button, label, ribbon and lock icon, and Calendar then positions, sizes, labels and
 * styles the cell through the setters.
 */
package com.alvolor.solitaireandroid.ui.fragment.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.ResourceManager;

public class CalenderDate {
    private View view;
    private Button dateButton;
    private TextView dateText;
    private ImageView ribbonImage;
    private View lockIcon;
    /**
     * -1 is never a real alpha, so the first setAlpha call always reaches the button; later calls
     * with the same value are skipped.
     */
    private float alpha = -1f;
    /**
     * 0 means no day: the label is empty and taps are ignored.
     */
    private int number;

    public CalenderDate(ViewStub container)
    {
        view = container.inflate();
        dateButton = view.findViewById(R.id.date_button);
        dateText = view.findViewById(R.id.date_Text);
        ribbonImage = view.findViewById(R.id.date_Ribbon);
        lockIcon = view.findViewById(R.id.lock_icon);
        container.setVisibility(View.VISIBLE);
    }

    public void setAlpha(float alpha)
    {
        if(this.alpha != alpha)
        {
            dateButton.setAlpha(alpha);
            this.alpha = alpha;
        }
    }

    public void setClick(Calendar.Event event)
    {
        // The Event may be shared by all cells, so date is written just before run.
        dateButton.setOnClickListener((v)->{
            if(number == 0) {
                return;
            }
            event.date = number;
            event.run();
        });
    }

    public void setFrameColor(int resourceID)
    {
        int color = view.getResources().getColor(resourceID);
        dateButton.setBackgroundColor(color);
    }

    public void setGridPos(int row, int column)
    {
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        // Calendar passes a 1-based row and column, while GridLayout specs are 0-based.
        lp.columnSpec = GridLayout.spec(column - 1);
        lp.rowSpec = GridLayout.spec(row - 1);
        view.setLayoutParams(lp);
    }

    public void setNumber(int number)
    {
        this.number = number;
        if(number == 0)
        {
            dateText.setText("");
        }else
        {
            dateText.setText(Integer.toString(number));
        }
    }

    public void setLockIcon(boolean show)
    {
        // Alpha is used instead of visibility, so the icon keeps its space in the layout.
        lockIcon.setAlpha(show ? 1.0f : 0.0f);
    }

    public void setRibbon(boolean show)
    {
        ribbonImage.setAlpha(show ? 1.0f : 0.0f);
    }

    public void setRibbonIcon(int ext)
    {
        if(ext == 1)
        {
            ribbonImage.setImageDrawable(ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, "ribbon_solved1"));
        }else if (ext == 2)
        {
            ribbonImage.setImageDrawable(ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, "ribbon_solved2"));
        }
    }

    public void setSize(int w, int h)
    {
        // Changes the existing params in place, so the grid specs set by setGridPos are kept.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = h;
        lp.width = w;
        view.setLayoutParams(lp);
    }
}
