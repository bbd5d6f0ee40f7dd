/*
 * Shows the "more games" popup. A config table is parsed once into icon records indexed by id, and
 * the records are sorted by sort order. One tappable icon view for each enabled record is then fed
 * to a row page fragment chosen by orientation. onCreateView picks the page and its capacity
 * first, schedules the page into the child container, then fills it and wires the close controls.
 * Tapping an icon opens that record's store page, or shows a toast when no activity can handle it.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.general.IdObject;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.GrayOutTool;
import com.alvolor.solitaireandroid.ui.base.PageFragment;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreGamesFragment extends SolitaireBaseFragment {

    /*
    Constants Definition
     */
    private static final String MORE_GAMES_ID = "pk_id";
    private static final String MORE_GAMES_SORT_ORDER = "sortOrder";
    private static final String MORE_GAMES_IMAGE_NAME = "imageName";
    private static final String MORE_GAMES_ENABLE = "enable";
    private static final String MORE_GAMES_PACKAGE_NAME = "packageName";
    private static final String MORE_GAMES_APP_NAME = "appName";

    /**
     * Holds one row of the MoreGames config table; available is true only when the row's enable
     * value is 1.
     */
    public class MoreGamesIconSet implements IdObject {
        private int id;
        private int sortOrder;
        private String imageName;
        private boolean available;
        private String packageName;
        private String appName;
        public String getAppName(){return appName;}
        public void setAppName(String appName){this.appName = appName;}
        @Override
        public int getId() {
            return id;
        }
        public void setId(int id) {
            this.id = id;
        }
        public String getImageName() {
            return imageName;
        }
        public void setImageName(String imageName) {
            this.imageName = imageName;
        }
        /**
         * Returns a boxed Integer so the sort comparator can call compareTo on it directly.
         */
        public Integer getSortOrder() {
            return sortOrder;
        }
        public void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }
        public boolean isAvailable() {
            return available;
        }
        public void setAvailable(boolean available) {
            this.available = available;
        }
        public String getPackageName() {
            return packageName;
        }
        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
        private Intent intent;
        public Intent getIntent() { //builds a new store intent on each call
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            return intent;
        }
    }
    /**
     * Lazy cache filled by getMoreGamesIconSets; it is null until first built, and its slots can
     * hold null.
     */
    private Vector<MoreGamesIconSet> moreGamesIconSets;
    private PageFragment rowPageFragment;
    /**
     * Set in onCreateView to 9 for portrait or 10 for landscape before setRowFragment passes it to
     * the page.
     */
    private int capacity=9;

    private void closeMoreGamesFragment(){
        SoundManager.playPopup();
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
    }

    /**
     * Static entry point that the anonymous click listeners use to reach the private close method.
     */
    static void closeFromClick(MoreGamesFragment moreGamesFragment){
        moreGamesFragment.closeMoreGamesFragment();
    }

    /*
    Helper functions
     */
    private List<View> getAllChildViews(View view) {
        List childViews = new Vector<View>();
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                childViews.add(child);
                List childsChilds = getAllChildViews(child);
                childViews.addAll(childsChilds);
            }

        }
        return childViews;
    }

    /**
     * @return all child views of the given view
     */
    private List<View> getAllViews(View view) {
        return getAllChildViews(view);
    }

    /**
     * Builds the records once and then returns the cached vector. Each row is stored at the index
     * equal to its pk_id in a vector pre-sized to the row count, so ids must lie in 0 to count-1
     * or set throws; three rows need ids 0, 1 and 2. A row missing a field is printed and skipped,
     * leaving its slot null. When two rows share an id, whichever the map iterates later replaces
     * the other.
     */
    private List<MoreGamesIconSet> getMoreGamesIconSets(){
        //Return the cached list if already built
        if (moreGamesIconSets != null) {
            return moreGamesIconSets;
        }

        //Get data from config
        HashMap<String, JSONObject> moreGamesData = ConfigManager.getInstance().getTable("MoreGames");

        //Convert the data from HashMap to Vector
        moreGamesIconSets = new Vector<>();
        // setSize fills the vector with nulls, so set(id, ...) can place rows in any iteration
        // order.
        moreGamesIconSets.setSize(moreGamesData.size());

        for(JSONObject moreGameIconSetData : moreGamesData.values()){
             MoreGamesIconSet moreGameIconSet = new MoreGamesIconSet();

            try {
                moreGameIconSet.setId(moreGameIconSetData.getInt(MORE_GAMES_ID));
                moreGameIconSet.setPackageName(moreGameIconSetData.getString(MORE_GAMES_PACKAGE_NAME));
                moreGameIconSet.setAvailable(moreGameIconSetData.getInt(MORE_GAMES_ENABLE) == 1? true:false);
                moreGameIconSet.setImageName(moreGameIconSetData.getString(MORE_GAMES_IMAGE_NAME));
                moreGameIconSet.setSortOrder(moreGameIconSetData.getInt(MORE_GAMES_SORT_ORDER));
                moreGameIconSet.setAppName(moreGameIconSetData.getString(MORE_GAMES_APP_NAME));
                moreGamesIconSets.set(moreGameIconSet.getId(), moreGameIconSet);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return moreGamesIconSets;
    }

    /**
     * Both the close button and the overlay route through closeFromClick.
     */
    private void setOnClickEvent(View view){
        View closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreGamesFragment.closeFromClick(MoreGamesFragment.this);
            }
        });

        View overlay = view.findViewById(R.id.overlay);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreGamesFragment.closeFromClick(MoreGamesFragment.this);
            }
        });
    }

    /**
     * Copies the cached records so that null removal and sorting leave the cache untouched, then
     * sorts by ascending sortOrder. Collections.sort is stable, so equal orders keep their id
     * order. Disabled records are skipped. Each enabled record becomes an inflated icon view with
     * its name, drawable and store click handler, added to the page in sorted order.
     */
    private void setRowFragment(){
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        Vector<MoreGamesIconSet> sortedMoreGamesIconSets = new Vector<>(getMoreGamesIconSets());
        // Slots left empty by unparsed or duplicate-id rows are dropped from the copy.
        sortedMoreGamesIconSets.removeAll(Collections.singleton(null));

        Collections.sort(sortedMoreGamesIconSets, new Comparator<MoreGamesIconSet>() {
            @Override
            public int compare(MoreGamesIconSet o1, MoreGamesIconSet o2) {
                return o1.getSortOrder().compareTo(o2.getSortOrder());
            }
        });
            // The page receives its capacity before any icon is added to it.
            rowPageFragment.setCapacity(capacity);
            for(MoreGamesIconSet moreGamesIconSet : sortedMoreGamesIconSets) {
                if (!moreGamesIconSet.isAvailable()) {
                    continue;
                }
                    View customIconSet = inflater.inflate(R.layout.fragment_more_games_icon_set, null);

                    ((TextView) customIconSet.findViewById(R.id.name)).setText(moreGamesIconSet.getAppName());
                    final ImageView iv = customIconSet.findViewById(R.id.gameIcon);
                    iv.setImageDrawable(ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, moreGamesIconSet.getImageName()));

                    // Built once per icon and captured by that icon's click listener.
                    final Intent intent = moreGamesIconSet.getIntent();

                    customIconSet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // resolveActivity returns null when no installed app can open the URL,
                            // and a short error toast is shown instead of starting an activity.
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(intent); //call GooglePlay
                            } else {
                                Toast.makeText(getContext(), R.string.error_about_more_games, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    GrayOutTool.setOnTouchGrayOutEvent(customIconSet, iv);
                rowPageFragment.addView(customIconSet);
        }
    }

    /**
     * Puts the chosen page into the threeRowPages container. commit() is asynchronous, so the
     * page's view is normally created after setRowFragment has already added the icons.
     */
    private void showRowFragment(){
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.threeRowPages, rowPageFragment);
        transaction.commit();
    }

    @Override
    public String getScreenName() {
        return "MoreGamesFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_more_games, container, false);

            // Portrait uses a three-row page with nine slots, and landscape a two-row page with
            // ten.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                rowPageFragment = new ThreeRowPageFragment();
                capacity = 9;
            } else {
                rowPageFragment = new TwoRowPageFragment();
                capacity = 10;
            }
        showRowFragment();
        setRowFragment();
        setOnClickEvent(view);

        return view;
    }
}
