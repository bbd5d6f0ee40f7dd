package com.alvolor.solitaireandroid.system.logging;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

/**
 * Singleton that samples Choreographer frame times about every 500 ms and reports an average FPS
 * figure since the last read.
 */
public class FPSLogging
{
    private static FPSLogging instance;

    /**
     * Fixed at 60, so frameIntervalMs is 1000 / 60 ≈ 16.67 ms per frame.
     */
    private final float targetFps;
    private float frameIntervalMs;
    private long lastSampleTime;
    private long lastFrameTime;
    private float currentFrames;
    private long lastFrameMs;
    private float frameTimeSum;
    private long frameCountAtStart;
    private float framesElapsed;
    private Choreographer.FrameCallback frameCallback;

    private FPSLogging()
    {
        this.targetFps = 60.0f;

        initFrameInterval();

        this.lastSampleTime = 0L;
        this.frameTimeSum = 0.0f;
        this.frameCountAtStart = 0L;
        this.framesElapsed = 0.0f;

        this.frameCallback = new Choreographer.FrameCallback ()
        {
            @Override
            public void doFrame(long frameTimeNanos)
            {
                // Each frame hops to a new thread, which posts back to the main looper after 500
                // ms, so only one frame in each half second is sampled.
                Thread asyncThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        new Handler(Looper.getMainLooper()).postDelayed(
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    //measure the time
                                    long currentFrames = frameTimeNanos / 1000000L;

                                    // Zero means no window start yet; getAverageFPS resets it so
                                    // the next sample opens a new window.
                                    if (frameCountAtStart == 0L)
                                    {
                                        frameCountAtStart = currentFrames;
                                    }

                                    // The first sample has no previous timestamp to measure a gap
                                    // from.
                                    if (FPSLogging.this.currentFrames != 0.0f)
                                    {
                                        recordFrame(currentFrames - FPSLogging.this.lastFrameMs);
                                    }

                                    FPSLogging.this.lastSampleTime = currentFrames;
                                    FPSLogging.this.lastFrameMs = currentFrames;

                                    FPSLogging.this.currentFrames = FPSLogging.this.lastSampleTime;

                                    //frame callback
                                    Choreographer.getInstance().postFrameCallback(frameCallback);
                                }
                            },

                        500);
                    }
                });

                asyncThread.start();
            }
        };
    }

    public static FPSLogging getInstance()
    {
        if (FPSLogging.instance == null)
        {
            FPSLogging.instance = new FPSLogging();
        }

        return FPSLogging.instance;
    }

    /**
     * The first call only seeds lastFrameTime; later calls add the positive change between
     * successive values, in frames. Example: 500 then 520 adds 20 / 16.67 ≈ 1.2.
     */
    private void recordFrame(long nanos)
    {
        if (this.lastFrameTime == 0L)
        {
            this.lastFrameTime = nanos;
        }
        else
        {
            float interval = (nanos - this.lastFrameTime) / this.frameIntervalMs;

            if (interval > 0)
            {
                this.frameTimeSum += interval;
            }

            this.lastFrameTime = nanos;
        }
    }

    private void computeFramesElapsed()
    {
        // Example: 5000 ms since the window start gives 5000 / 16.67 = 300 frames.
        this.framesElapsed = (this.lastFrameMs - this.frameCountAtStart) / this.frameIntervalMs;
    }

    private void initFrameInterval()
    {
        this.frameIntervalMs = 1000.0f / this.targetFps;
    }

    public float getAverageFPS()
    {
        computeFramesElapsed();

        // Example: 300 frames elapsed and a sum of 30 gives 60 / 300 × 270 = 54.0. With zero
        // frames elapsed, the float division yields NaN or infinity.
        float res = (this.targetFps / this.framesElapsed) * (this.framesElapsed - this.frameTimeSum);

        this.lastSampleTime = System.nanoTime() / 1000000L;

        this.framesElapsed = 0.0f;
        this.frameTimeSum = 0.0f;
        this.frameCountAtStart = 0L;

        return res;
    }

    public void startTrackingFPS()
    {
        Choreographer.getInstance().postFrameCallback(this.frameCallback);
    }
}
