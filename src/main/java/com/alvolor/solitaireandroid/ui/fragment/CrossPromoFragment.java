/*
 * Shows a cross-promotion video tile, but only after a three-second delay and only when the
 * "enableFeatures/crossPromo" config flag is on. onCreateView inflates the layout and schedules
 * that delayed setup, which looks up the views and the manager and passes the stored promo index
 * to setupVideoPlayer. The player loads that promo's video, loops it, and starts a one-second
 * watchdog on the main-thread handler. Tapping the tile opens the promo's click URL and advances
 * the stored index. onPause and onDestroyView drop every pending handler task and stop playback;
 * onResume either rebuilds the player or schedules setup again.
 */
package com.alvolor.solitaireandroid.ui.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.system.config.ConfigManager;
import com.alvolor.solitaireandroid.system.crossPromo.CrossPromoManager;

public class CrossPromoFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View view;
    private TextView appNameTextView;
    private VideoView videoView;
    private TextView adTextView;
    /**
     * Shared by the delayed setup and the watchdog, so one removeCallbacksAndMessages(null) call
     * cancels both.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CrossPromoManager crossPromoManager;

    // Checks playback every second and restarts the video if it has stopped
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // After onDestroyView nulls these fields, this check ends the loop even if a post
            // survived.
            if (videoView == null || view == null)
                return;

            // The fragment root becomes visible only here, once playback is really running; setup
            // never shows it directly.
            if (videoView.isPlaying()) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    System.out.println("video playing");
                }

            } else {
                System.out.println("video not playing");
                videoView.start();
                videoView.setVisibility(View.VISIBLE);
                view.setVisibility(View.INVISIBLE);

            }

            // Reposts itself, so the check repeats every 1000 ms until the handler is cleared.
            handler.postDelayed(runnable, 1000);
        }
    };

    /**
     * Uses the index captured when the player was built, not the current stored index.
     */
    private void crossPromoOnClick(int index) {
        String url = CrossPromoManager.getInstance().getCrossPromoForIndex(index).getClickUrl();
        if (url == null || url.isEmpty())
            return;

        // Advancing before launching the browser means the next setupVideoPlayer, for example on
        // return in onResume, shows the following promo.
        crossPromoManager.incrementCrossPromoIndex(view.getContext());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public CrossPromoFragment() {
        // Required empty public constructor
    }

    public static CrossPromoFragment newInstance(String param1, String param2) {
        CrossPromoFragment fragment = new CrossPromoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupCrossPromo(View root){
        // Stays hidden until the watchdog sees the video playing.
        root.setVisibility(View.GONE);
        handler.postDelayed(() -> {
            // The three-second delay can outlast the fragment's attachment, in which case
            // getContext() is null and setup is skipped.
            if (getContext() == null)
                return;

            if (root == null)
                return;

            if (!ConfigManager.getInstance().getBooleanConfig("enableFeatures", "crossPromo", "value", false)) {
                System.out.println("cross promo disabled");
                root.setVisibility(View.GONE);
                return;
            }

            crossPromoManager = CrossPromoManager.getInstance();
            videoView = root.findViewById(R.id.videoView);
            appNameTextView = root.findViewById(R.id.AppTitleTextView);
            adTextView = root.findViewById(R.id.AdTextView);

            setupVideoPlayer(root, crossPromoManager.getCrossPromoIndex(root.getContext()));

        }, 3000);
    }

    private void setupVideoPlayer(View root, int crossPromoIndex) {
        // With an empty table the tile stays hidden and a fetch is requested; a later onResume can
        // retry once the manager has entries.
        if (crossPromoManager.numberOfCrossPromo == 0) {
            crossPromoManager.FetchTableFromConfig();
            root.setVisibility(View.GONE);
            System.out.println("num cross promo = 0");
            return;
        }

        String url = crossPromoManager.getCrossPromoForIndex(crossPromoIndex).getVideoUrl();

        if (url == null || url.isEmpty()){
            System.out.println("video url = null");
            root.setVisibility(View.GONE);
            return;
        }

        final Uri video = Uri.parse(url);

        videoView.setVideoURI(video);
        videoView.setClickable(false);
        // Restarting on completion makes the video loop.
        videoView.setOnCompletionListener(mediaPlayer -> videoView.start());
        videoView.start();
        // Zero delay runs the first watchdog check on the next main-loop pass.
        handler.postDelayed(runnable, 0);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crossPromoOnClick(crossPromoIndex);
            }
        });

        appNameTextView.setText(CrossPromoManager.getInstance().getCrossPromoForIndex(crossPromoIndex).getTitle());

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not call the completion listener; the watchdog keeps calling start().
                return true;
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cross_promo, container, false);
        videoView = view.findViewById(R.id.videoView);

        setupCrossPromo(view);
        System.out.println("setup");

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null removes every callback and message, covering both the watchdog and a pending
        // delayed setup.
        handler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setOnPreparedListener(null);
            videoView.setOnErrorListener(null);
            videoView.setOnCompletionListener(null);
        }
        videoView = null;
        view = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also cancels a pending delayed setup; onResume posts it again.
        handler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null manager means the delayed setup already ran, so the player can be rebuilt
        // directly for the current index.
        if (videoView != null && view != null && crossPromoManager != null) {
            int crossPromoIndex = crossPromoManager.getCrossPromoIndex(view.getContext());
            setupVideoPlayer(view, crossPromoIndex);
            videoView.start();
            videoView.setVisibility(View.VISIBLE);
        } else if (view != null) {
            // Clearing first leaves only one delayed setup pending.
            handler.removeCallbacksAndMessages(null);
            setupCrossPromo(view);
        }
    }
}
