/*
 * Turns device shakes into an overlay, a screenshot flow, or both, for the current activity. One
 * shared instance holds the application context, a weak reference to the current activity and that
 * activity's support FragmentManager if it has one. It creates a ShakeDetector lazily once either
 * feature is enabled. start, stop and the two setters all go through updateSensorState, which runs
 * the detector only while listening with at least one feature on. On a shake, onShake shows the
 * overlay and schedules a capture. The resulting bitmap, native or decoded from Unity bytes, is
 * shown in a fragment when a FragmentManager exists, otherwise in a dialog on the UI thread.
 */
package com.alvolor.helpchatter.shake;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.alvolor.helpchatter.FragmentScreenshotHelper;
import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.helpchatter.HelpchatterManager;
import com.alvolor.helpchatter.ScreenshotCapturer;
import com.alvolor.helpchatter.ScreenshotDialogHelper;
import com.alvolor.helpchatter.ShakeFragmentHelper;
import com.alvolor.helpchatter.ShakeOverlayHelper;

import java.lang.ref.WeakReference;

public class ShakeHelper {

    /**
     * Holder idiom: the instance is created when this nested class is first loaded, and JVM class
     * initialization makes that lazy and one-time.
     */
    public static class InstanceHolder {
        public static final ShakeHelper instance = new ShakeHelper();
    }
    public static ShakeHelper getInstance() { return InstanceHolder.instance; }

    /**
     * Set through setAppContext; registerSensors and onShake do nothing while it is null, so it
     * must be set before either feature is enabled.
     */
    public Context appContext;
    /**
     * Weak, so this long-lived singleton does not keep a finished activity reachable.
     */
    public WeakReference<Activity> activityRef;
    public FragmentManager fragmentManager;
    /**
     * Cached by setActivity; it chooses between the fragment helpers and the dialog helpers
     * throughout the class.
     */
    public boolean hasFragmentManager;

    public SensorManager sensorManager;
    public ShakeDetector shakeDetector;
    /**
     * Once true it stays true, so the detector is only ever created once.
     */
    public boolean sensorsRegistered = false;

    public boolean listening = false;
    public boolean captureOnShake;
    public boolean showOverlayOnShake;
    /* cached screenshot bitmap, released by recycleCachedBitmap() */
    public static Bitmap cachedBitmap;

    public void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public void start() {
        listening = true;
        updateSensorState();
    }

    public void stop() {
        listening = false;
        updateSensorState();

        // Only the dialog-based helpers are dismissed here; the fragment path is not touched.
        if (!hasFragmentManager) {
            if (captureOnShake) {
                ScreenshotDialogHelper.dismiss();
            }
            if (showOverlayOnShake) {
                ShakeOverlayHelper.dismiss();
            }
        }
    }

    public void setCaptureOnShake(boolean enabled) {
        captureOnShake = enabled;
        // Enabling either feature creates the detector on first use. Disabling never unregisters
        // it; updateSensorState just stops it.
        if (!sensorsRegistered && enabled) {
            registerSensors();
        }
        updateSensorState();
    }

    public boolean isShowOverlayOnShake() { return showOverlayOnShake; }

    public void setShowOverlayOnShake(boolean enabled) {
        showOverlayOnShake = enabled;
        if (!sensorsRegistered && enabled) {
            registerSensors();
        }
        updateSensorState();
    }

    /* set the activity reference */
    public void setActivity(Activity activity) {
        if (activity != null) {
            activityRef = new WeakReference<>(activity);

            if (activity instanceof FragmentActivity) {
                fragmentManager =  ((FragmentActivity) activity).getSupportFragmentManager();
            } else {
                fragmentManager = null;
            }
        } else {
            activityRef = null;
            fragmentManager = null;
        }
        hasFragmentManager = fragmentManager != null;
    }

    public final Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public final void registerSensors() {

        // Returns early if sensors are already set up or the context is missing. A call made
        // before setAppContext therefore leaves sensorsRegistered false, and a later enable tries
        // again.
        if (sensorsRegistered || appContext == null || sensorManager != null || shakeDetector != null) {
            return;
        }
        sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        shakeDetector = new ShakeDetector();
        shakeDetector.setListener(this::onShake);
        sensorsRegistered = true;
    }

    public final void updateSensorState() {
        if (!sensorsRegistered) return;

        // Example: with listening true, captureOnShake false and showOverlayOnShake true, the
        // detector starts; a later stop() sets listening false and stops it.
        if (!listening || (!captureOnShake && !showOverlayOnShake))
            shakeDetector.stop();
        else
            shakeDetector.start(sensorManager);
    }

    /* callbacks from shake detector */
    public final void onShake() {
        // Ignores shakes that arrive after stop() or before a context exists.
        if (appContext == null || !listening){
            return;
        }
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        /* show overlay on shake when enabled */
        if (showOverlayOnShake) {
            // The fragment helper is called directly, while the overlay helper is posted to the
            // activity's UI thread.
            if (hasFragmentManager) {
                ShakeFragmentHelper.show(fragmentManager);
            } else {
                activity.runOnUiThread(() -> ShakeOverlayHelper.show(activity));
            }
        }
        /* trigger capture screen on shake when enabled */
        if (captureOnShake) {
            // The capture waits for a delay that ScreenshotCapturer chooses for this activity; the
            // scheduled task then runs handleShake.
            long delay = ScreenshotCapturer.getInstance().getCaptureDelay(activity);
            HelpchatterManager.getInstance().scheduleCapture(appContext, delay, () -> handleShake(activity),null);
        }
    }

    private void handleShake(Activity activity) {
        /* for unity version, call unity to capture screen */
        if (HelpchatterManager.getInstance().isShakeEnabled()&& HelpchatterManager.getInstance().getCurrentScreen() != null) {
            HelpchatterManager.getInstance().sendUnityMessage("HelpchatterReceiver", "OnStartShakeScreenshot", "");
        } else {
            /* otherwise capture the screenshot directly */
            ScreenshotCapturer.getInstance().capture(activity, bitmap -> onScreenshotCaptured(activity, bitmap));
        }
    }

    /* native android */
    private void onScreenshotCaptured(Activity activity, Bitmap bitmap) {
        if (bitmap != null) {
            showScreenshot(activity, bitmap);
        } else {
            Helpchatter.getInstance().logError("Helpchatter capture screen failed");
        }
    }

    public void onUnityScreenshotReady(byte[] imageBytes) {
        if (imageBytes != null && imageBytes.length != 0) {
            // decodeByteArray returns null for bytes it cannot decode; in that case nothing is
            // shown and nothing is logged.
            Bitmap fullBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            final Activity activity = getActivity();
            if (activity != null && fullBitmap != null) {
                if (hasFragmentManager) {
                    FragmentScreenshotHelper.show(activity, fragmentManager, fullBitmap);
                } else {
                    activity.runOnUiThread(() -> ScreenshotDialogHelper.show(activity, fullBitmap));
                }
            }
        } else {
            Helpchatter.getInstance().logError("Helpchatter capture screen failed. No imageBytes data!");
        }
    }

    public final void showScreenshot(Activity activity, Bitmap fullBitmap) {
        // A finishing or destroyed activity cannot host the dialog or fragment, so the bitmap is
        // dropped with an error log.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Helpchatter.getInstance().logError("Helpchatter capture screen failed. No activity data!");
            return;
        }
        if (hasFragmentManager) {
            FragmentScreenshotHelper.show(activity, fragmentManager, fullBitmap);
        } else {
            activity.runOnUiThread(() -> ScreenshotDialogHelper.show(activity,  fullBitmap));
        }
    }

    /**
     * Recycles the bitmap and then clears the reference, so a second call does nothing.
     */
    public static void recycleCachedBitmap(){
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }
}
