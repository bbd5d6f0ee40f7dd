package com.alvolor.solitaireandroid.system.logging;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

/**
 * Singleton that samples used heap about once a second and keeps a decaying average.
 */
public class RamLogging
{
    private static RamLogging instance;

    private float averageRamUsage = 0.0f;

    private Choreographer.FrameCallback frameCallback;

    private static long BYTES_PER_MB = 1048576;
    private final Runtime runtime = Runtime.getRuntime();

    private RamLogging()
    {
    }

    private void recordSample(float sample)
    {
        // Each sample carries half the weight, and older ones halve at every step. Example:
        // average 40 and sample 60 give 50. Right after a reset, the first sample counts as half
        // its value.
        this.averageRamUsage = (averageRamUsage + sample) / 2;
    }

    private float currentUsageMB()
    {
        // Used Java heap is total minus free, in MB of 1048576 bytes.
        return (float) (runtime.totalMemory() - runtime.freeMemory()) / (float)BYTES_PER_MB;
    }

    public static RamLogging getInstance()
    {
        if(RamLogging.instance == null)
        {
            RamLogging.instance = new RamLogging();
        }

        return RamLogging.instance;
    }

    public float getAverageRAMUsage()
    {
        float res = this.averageRamUsage;

        // Reading clears the average, so each call covers the samples since the last read.
        this.averageRamUsage = 0.0f;
        return res;
    }

    public long getMaxHeapSizeInMB()
    {
        // Integer division truncates any partial megabyte.
        return (runtime.maxMemory() / BYTES_PER_MB);
    }

    public void startTrackingRamUsage()
    {
        this.frameCallback = new Choreographer.FrameCallback()
        {
            @Override
            public void doFrame(long frameTimeNanos)
            {
                Thread asyncThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // After 1000 ms on the main thread, the callback re-posts itself, so
                        // samples come about once a second.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                recordSample(currentUsageMB());

                                Choreographer.getInstance().postFrameCallback(frameCallback);
                            }
                        },1000);
                    }
                });

                asyncThread.start();
            }
        };
        Choreographer.getInstance().postFrameCallback(this.frameCallback);
    }
}
