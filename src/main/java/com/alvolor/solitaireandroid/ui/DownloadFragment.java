/*
 * Shows a looping animation of twelve card backs circling the screen centre while a download runs,
 * and closes itself when a chosen event arrives. onCreateView sizes the cards from the window
 * size, builds and starts the animation, and registers with EagerEventDispatcher under
 * listeningEventId. onResume starts a 100 ms timer that switches the text to a weak-connection
 * message after 15 seconds. onEvent or the cancel button then disposes the fragment through
 * TransitionManager. The timer count, window size, text id and event id survive recreation through
 * the saved instance state, and setDefaultText and setListeningEvent take effect only when called
 * before onCreateView.
 */
package com.alvolor.solitaireandroid.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.ads.applovinmax.constants.BannerPlacementProvider;
import com.alvolor.solitaireandroid.events.DownloadDataCancelledEvent;
import com.alvolor.solitaireandroid.system.DownloadCloudPicturesManager;
import com.alvolor.solitaireandroid.system.ResourceManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.tools.AnimatorTool;
import com.alvolor.solitaireandroid.tools.FloatingTextTool;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseFragment;

public class DownloadFragment extends SolitaireBaseFragment implements EventListener {
    /**
     * Each card's animator runs for this many ms. Together with DELAY_TIME_INTERVAL, the cards
     * start (1200 * i) / 15 = 80 * i ms apart, so card 11 starts at 880 ms.
     */
    private final int DURATION_TIME = 1200;
    private final int DELAY_TIME_INTERVAL = 15;
    private final float CARD_SCREEN_HEIGHT = 0.5f;
    /**
     * Compared against countingTime, which grows by 100 on each timer tick, so the message changes
     * after 150 ticks.
     */
    private final int CONNECTION_INTERRUPT_MILLION_TIME = 15000; // 15 sec

    private float cardWidth;
    private float cardHeight;
    private float radius;
    private float[] cardMiddleTransition;

    /**
     * Elapsed waiting time in ms; it is saved and restored so a recreated fragment continues the
     * count instead of starting again from 0.
     */
    private long countingTime = 0;
    /**
     * Decor view width and height, measured once on first creation and restored afterwards, so
     * later sizing ignores any rotation in between.
     */
    private int[] widthHeightSize = new int[2];

    private TextView downloadText;
    private Guideline downloadDescriptionBottom;
    private Guideline downloadDescriptionTop;

    private AnimatorSet rotationAnimation;
    private Handler startTimer;

    private ImageView[] cards = new ImageView[12];
    private Runnable timerRunnable;

    private int defaultTextId;
    private int listeningEventId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_download_animation, container, false);

        // Restoring keeps the first measured size; only a fresh creation measures the window,
        // which needs an attached activity.
        if (savedInstanceState != null) {
            countingTime = savedInstanceState.getLong("countingTime");
            widthHeightSize[0] = savedInstanceState.getInt("widthHeightSize0");
            widthHeightSize[1] = savedInstanceState.getInt("widthHeightSize1");
            defaultTextId = savedInstanceState.getInt("defaultTextId");
            listeningEventId = savedInstanceState.getInt("listeningEventId");
        } else {
            intiScreenSize();
        }

        initValue();
        initCards(view);
        rotateAnimation();
        downloadText = view.findViewById(R.id.downloadDescription);
        if (defaultTextId > 0)
            downloadText.setText(defaultTextId);
        downloadDescriptionBottom = view.findViewById(R.id.downloadDescriptionBottom);
        downloadDescriptionTop = view.findViewById(R.id.downloadDescriptionTop);

        DownloadFragment self = this;

        view.findViewById(R.id.downloadCancelButton).setOnClickListener(v -> self.onBackEventPressed());
        // An empty listener makes the overlay consume taps, so views underneath cannot be clicked
        // while the animation shows.
        view.findViewById(R.id.overlay).setOnClickListener(v -> {});

        // 0 means no event was set, so the customization download finish event becomes the
        // default.
        if (listeningEventId == 0)
            listeningEventId = R.string.event_game_customization_download_animation_finish;

        EagerEventDispatcher.addUniqueListener(listeningEventId, this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners are removed before cancel because cancelling an AnimatorSet also calls
        // onAnimationEnd, and that listener would otherwise restart the set.
        if (rotationAnimation != null) {
            rotationAnimation.removeAllListeners();
            rotationAnimation.cancel();
            rotationAnimation = null;
        }

        if (startTimer != null) {
            startTimer.removeCallbacksAndMessages(null);
            startTimer = null;
        }

        timerRunnable = null;

        EagerEventDispatcher.removeListener(listeningEventId, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The no-argument Handler posts to the looper of the calling thread, here the main thread
        // that runs onResume.
        if (startTimer == null)
            startTimer = new Handler();

        if (timerRunnable == null){
            timerRunnable = new Runnable() {
                @Override
                public void run() {
                    // Example: starting from 0, it takes 150 runs 100 ms apart to reach 15000;
                    // then the text changes and the chain of posts ends.
                    if (countingTime >= CONNECTION_INTERRUPT_MILLION_TIME) {
                        if (downloadText != null)
                            downloadText.setText(R.string.download_weak_connection);
                        startTimer.removeCallbacks(this);
                    } else {
                        countingTime += 100;
                        startTimer.postDelayed(this, 100);
                    }
                }
            };
        }
        // Removing before posting keeps only one chain of ticks running when onResume is called
        // again.
        startTimer.removeCallbacks(timerRunnable);
        startTimer.post(timerRunnable);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onCreateView.
        outState.putLong("countingTime", countingTime);
        outState.putInt("widthHeightSize0", widthHeightSize[0]);
        outState.putInt("widthHeightSize1", widthHeightSize[1]);
        outState.putInt("defaultTextId", defaultTextId);
        outState.putInt("listeningEventId", listeningEventId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        SolitaireBaseActivity activity = (SolitaireBaseActivity)getActivity();
        if (activity != null)
            activity.registerFragmentWithAds(this);
    }

    private void initValue() {
        final int[] orderSizes = new int[2];
        // Orders the stored pair so index 0 is the current horizontal extent and index 1 the
        // vertical one, since the sizes may have been measured in the other orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orderSizes[0] = Math.max(widthHeightSize[0], widthHeightSize[1]);
            orderSizes[1] = Math.min(widthHeightSize[0], widthHeightSize[1]);
        } else {
            orderSizes[0] = Math.min(widthHeightSize[0], widthHeightSize[1]);
            orderSizes[1] = Math.max(widthHeightSize[0], widthHeightSize[1]);
        }

        // Example: portrait 1080 x 1920 gives card height 192, width 128, centre offset (476, 864)
        // and radius 230.4.
        cardHeight = orderSizes[1] / 10.0f;
        cardWidth = orderSizes[1] / 15.0f;
        cardMiddleTransition = new float[]{orderSizes[0] * 0.5f - cardWidth * 0.5f, orderSizes[1] * 0.5f - cardHeight * 0.5f};

        // With a bottom banner, the circle centre moves up by 80% of the banner height.
        if (BannerPlacementProvider.isBottomBannerPlacement())
            cardMiddleTransition[1] -= getResources().getDimension(R.dimen.bannerHeight) * 0.8f;

        radius = 1.2f * cardHeight;
    }

    private void intiScreenSize() {
        widthHeightSize[0] = getActivity().getWindow().getDecorView().getWidth();
        widthHeightSize[1] = getActivity().getWindow().getDecorView().getHeight();
    }

    private void initCards(View view) {
        // One LayoutParams object is shared by all twelve cards.
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams((int) cardWidth, (int) cardHeight);
        for (int i = 0; i < cards.length; i++) {
            cards[i] = new ImageView(getContext());
            cards[i].setImageDrawable(ResourceManager.getInstance().getDrawable(ResourceManager.Category.Others, R.drawable.classic_card_back));
            cards[i].setLayoutParams(layoutParam);
            cards[i].setTranslationX(cardMiddleTransition[0]);
            // Every card starts at the top of the circle, one radius above the centre.
            cards[i].setTranslationY(cardMiddleTransition[1] - radius);
            ((ViewGroup)view.findViewById(R.id.downloadAnimationLoadingConstraintLayout)).addView(cards[i]);
        }
    }

    private void rotateAnimation() {
        if (rotationAnimation != null)
            rotationAnimation.cancel();

        rotationAnimation = new AnimatorSet();
        for (int i = 0; i < cards.length; i++) {
            int delay = (DURATION_TIME * i) / DELAY_TIME_INTERVAL;
            AnimatorSet downloadAnimator = AnimatorTool.createDownloadAnimation(cards[i], delay, DURATION_TIME, cardMiddleTransition, radius);
            // play() without any ordering runs all card animators together, so only their start
            // delays separate them.
            rotationAnimation.play(downloadAnimator);
        }

        rotationAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting the finished set makes the animation loop for as long as
                // rotationAnimation is set.
                if (rotationAnimation != null)
                    animation.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        rotationAnimation.start();
    }

    private void finish() {
        TransitionManager.getInstance().fragmentDispose(getFragmentManager(), this);
    }

    /**
     * Read in onCreateView; a value of 0 or below keeps the layout's own text.
     */
    public void setDefaultText(int stringId) {
        defaultTextId = stringId;
    }

    /**
     * Must be set before onCreateView registers the listener. onDestroyView removes the listener
     * using the field's current value, so changing it while the view exists leaves the first
     * registration in place.
     */
    public void setListeningEvent(int eventId) {
        listeningEventId = eventId;
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getId() == listeningEventId)
            finish();
    }

    @Override
    public String getScreenName() {
        return "DownloadFragment";
    }

    @Override
    public void onBackEventPressed() {
        // This is also the cancel button's action: the download task is cancelled and
        // DownloadDataCancelledEvent is dispatched before the fragment is disposed.
        DownloadCloudPicturesManager.getInstance().cancelDownloadTask();
        FloatingTextTool.showFloatingText(getResources().getString(R.string.download_cancel), (SolitaireBaseActivity) getActivity());
        EagerEventDispatcher.dispatch(new DownloadDataCancelledEvent());
        finish();
    }
}
