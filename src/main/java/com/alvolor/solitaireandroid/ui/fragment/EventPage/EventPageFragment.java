/*
 * Shows the special event page: the view is inflated with a banner image for the first active
 * event, chosen by screen orientation. When an event is active, an EventPageScrollView is added to
 * the page container. A java.util.Timer refreshes the event countdown label every 300 ms by
 * posting onto the main activity's UI thread, and onDestroyView cancels it. On each resume the
 * banner-ad views are looked up once and the ad space is collapsed, with the header and title
 * guidelines moved up into the freed height.
 */
package com.alvolor.solitaireandroid.ui.fragment.EventPage;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.applovinmax.constants.GuideLineConstants;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.gameApi.TimeApi;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.system.DownloadCloudPicturesManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.SpecialEventManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.tools.ImageTool;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;
import com.alvolor.solitaireandroid.ui.fragment.BannerAdsHolderFragment;
import com.alvolor.solitaireandroid.ui.fragment.EventPageScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONObject;

public class EventPageFragment extends SolitaireBaseFragment
{
    /**
     * Delay before the first countdown refresh and the period between refreshes, in milliseconds.
     */
    private static final int CHECK_INACTIVE_TIME = 300;
    private ConstraintLayout eventPage;
    private ImageView bannerTitle;
    private View eventView = null;
    private ImageView adsBackground;
    private BannerAdsHolderFragment bannerAdsHolderFragment;
    private Guideline titleBottomLine;
    private Guideline headerBottomLine;
    private Guideline adsBottomLine;
    /**
     * Child fragments whose top ad guideline follows this page's ad guideline height.
     */
    private List<SolitaireBaseFragment> fragmentWithAds = new Vector<SolitaireBaseFragment>();
    private Timer timer;
    private TextView timerText;

    public EventPageFragment()
    {
        // empty
    }

    /**
     * Collapses the ad area: the ad guideline goes to 0 here and in every fragment in
     * fragmentWithAds. The header and title guidelines move up by the banner height as a screen
     * fraction, so a line at 0.20 with a banner of 0.08 moves to 0.12.
     */
    private void hideBannerAd()
    {
        bannerAdsHolderFragment.hideBannerAds();
        setAllAdsBottomLineHeight(0);
        float bannerDimensionHeightPercent = GuideLineConstants.getBannerDimensionHeightPercent(this.getActivity());
        if (this.headerBottomLine != null)
        {
            this.headerBottomLine.setGuidelinePercent(GuideLineConstants.HEADER_BOTTOM_LINE_PERCENT - bannerDimensionHeightPercent);
        }
        if (this.titleBottomLine != null)
        {
            this.titleBottomLine.setGuidelinePercent(GuideLineConstants.TITLE_BOTTOM_LINE_PERCENT - bannerDimensionHeightPercent);
        }
        // Needs adsBackground to be non-null; initBannerAd only calls this after checking it.
        this.adsBackground.setVisibility(View.GONE);
    }
    private void initTextViews(View contentView)
    {
        // The page container that setUi adds the scroll view to; it must be set before setUi runs.
        this.eventPage = (ConstraintLayout) contentView.findViewById(R.id.settingScrollView);
    }

    /**
     * The height is a begin offset in pixels for each guideline.
     */
    private void setAllAdsBottomLineHeight(int height)
    {
        if (this.adsBottomLine != null)
        {
            this.adsBottomLine.setGuidelineBegin(height);
        }

        for (SolitaireBaseFragment fragment : this.fragmentWithAds)
        {
            fragment.setTopAdsBottomLineBeginHeight(height);
        }
    }

    /**
     * First hides the activity's own banner, then looks up each of the page's ad views only if it
     * was not found before, so repeated resumes reuse them.
     */
    private void initBannerAd(View contentView)
    {
        if (this.getActivity() != null)
        {
            ((SolitaireBaseActivity) this.getActivity()).hideBannerAd();
        }

        if (this.adsBottomLine == null)
        {
            this.adsBottomLine = (Guideline) contentView.findViewById(R.id.topAdsBackgroundBottomLine);
        }
        if (this.headerBottomLine == null)
        {
            this.headerBottomLine = (Guideline) contentView.findViewById(R.id.headerBottomLineFragment);
        }
        if (this.adsBackground == null)
        {
            this.adsBackground = (ImageView) contentView.findViewById(R.id.ADsBackgroundFragment);
        }
        if (this.bannerAdsHolderFragment == null)
        {
            this.bannerAdsHolderFragment = (BannerAdsHolderFragment) this.getChildFragmentManager().findFragmentById(R.id.adsBannerViewFragment);
        }
        if (this.titleBottomLine == null)
        {
            this.titleBottomLine = (Guideline) contentView.findViewById(R.id.challengeTitleTextBottom);
        }

        // Hiding needs the ad guideline, the background and the ad holder fragment; if any of them
        // is missing, the layout keeps its ad space.
        if ( this.adsBottomLine != null && this.adsBackground != null && this.bannerAdsHolderFragment != null)
        {
            hideBannerAd();
        }
    }

    /**
     * Sets the label once right away so it is not blank before the first tick, then refreshes it
     * every CHECK_INACTIVE_TIME ms. timerText must already be assigned.
     */
    public void startTimer()
    {
        try
        {
            long currentMilliSeconds = SpecialEventManager.getInstance().getCurrentEventCountDown();
            timerText.setText(TimeApi.getEventTimerString(currentMilliSeconds));

            timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // TimerTask runs on the timer's background thread, so the label update is
                        // posted to the UI thread. Errors while posting are logged inside run, so
                        // the timer keeps running.
                        GamePlayManager.getInstance().getMainActivity().runOnUiThread(
                                    () -> {
                                        long currentMilliSeconds = SpecialEventManager.getInstance().getCurrentEventCountDown();
                                        timerText.setText(TimeApi.getEventTimerString(currentMilliSeconds));
                                    }
                        );
                    }
                    catch (Exception e)
                    {
                        CrashlyticsHelper.logException(e);
                    }

                }
            }, CHECK_INACTIVE_TIME, CHECK_INACTIVE_TIME);

        }
        catch (Exception e)
        {
            CrashlyticsHelper.logException(e);
        }

    }

    @Override
    public String getScreenName() { return "EventPageFragment"; }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        this.eventView = inflater.inflate(R.layout.fragment_event_page, container, false);

        Resources resources = Application.getInstance().getResources();

        this.bannerTitle = eventView.findViewById(R.id.bannerTitle);
        HashMap<String, JSONObject> table = ConfigManager.getInstance().getTable("SpecialEvent");
        String assetPackName = "";
        try{
            // Reads the asset pack name of the first active event from the "SpecialEvent" table;
            // any failure is logged and the default is kept.
            assetPackName = table.get(String.valueOf(SpecialEventManager.getInstance().getActiveEventList().get(0))).getString("assetPackName");
        }catch (Exception e){CrashlyticsHelper.logException(e);}
        Uri specialEventBannerImageUrl = null;
        // Orientation picks the landscape or portrait banner picture name.
        if(GamePlayManager.getInstance().getMainActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            specialEventBannerImageUrl = DownloadCloudPicturesManager.getInstance().getDownloadPictures("other", assetPackName + "_banner_landscape");
        }else{
            specialEventBannerImageUrl = DownloadCloudPicturesManager.getInstance().getDownloadPictures("other", assetPackName + "_banner_portrait");
        }
        this.bannerTitle.setImageDrawable(ImageTool.getUriDrawable(resources, specialEventBannerImageUrl));

        // initTextViews must run before setUi, which adds to the container it finds.
        this.initTextViews(eventView);
        setUi();
        this.eventView.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClickClose();
            }
        });

        // timerText is assigned before startTimer, which writes to it at once.
        timerText = eventView.findViewById(R.id.timeLabel);
        startTimer();
        return eventView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Banner setup runs on each resume, after onCreateView has set eventView.
        this.initBannerAd(eventView);
    }

    @Override
    public void onDestroyView()
    {
        // Cancelling stops further ticks, which would otherwise keep posting updates to a label
        // whose view is gone.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    /**
     * Plays the popup sound, then removes this fragment through the transition manager.
     */
    private void onClickClose()
    {
        SoundManager.playPopup();
        TransitionManager.getInstance().fragmentDispose(this.getFragmentManager(), this);
    }

    private void setUi()
    {
        // Without an active event the container stays empty, though the banner and timer are still
        // set up.
        if (!SpecialEventManager.getInstance().hasActiveEvent()) return;
        EventPageScrollView eventPageScrollView = new EventPageScrollView(getActivity());
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        this.eventPage.addView(eventPageScrollView, layoutParams);
    }
}
