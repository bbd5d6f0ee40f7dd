/*
 * Initializes the Mobile Ads SDK once, with a timeout and backed-off retries. initializeAdMob
 * starts the stopwatch, marks the helper as initializing and calls MobileAds.initialize on a new
 * thread. It then applies any test device ids and posts the timeout.
 * InitializationCompleteListener clears initializing, stops the timer and logs the per-adapter
 * result. Only if the MobileAds adapter is READY does it set initialized and report success;
 * otherwise it reports failure. retryAdsInitialization posts a later initializeAdMob call with a
 * delay that grows with each retry.
 */
package com.alvolor.kaadmob.admobmediation;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.alvolor.androidsharedlibs.kainterface.generic.CompletionListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdMobInitializationHelper {
     /**
      * Started when an attempt begins and stopped by the completion listener; its value in seconds
      * is logged with the result.
      */
     final AdMobStartupTime startupTimer = new AdMobStartupTime();
     /**
      * True from the start of an attempt until the completion callback or a thrown initialize;
      * while true, new attempts return at once.
      */
     final AtomicBoolean initializing;
     private final Handler retryHandler;
     private final AtomicBoolean retryScheduled;
     /**
      * Retry delays in seconds, indexed by retryCount and capped at the last entry.
      */
     private final int[] retryDelaysSec;
     /**
      * A nonzero value marks the completion as a retry in the log.
      */
     int retryCount;
     private Runnable pendingRetryTask;

     private Runnable pendingTimeoutTask;
     private final Handler timeoutHandler;
     private final List testDeviceIds;
     /**
      * Zero or a negative value disables the timeout.
      */
     private final int timeoutSeconds;
     final AdMobManagerListener listener;
     /**
      * Set only when the MobileAds adapter reports READY; once it is true, every later
      * initializeAdMob call returns immediately.
      */
     final AtomicBoolean initialized;

     public AdMobInitializationHelper(int timeoutSeconds, @Nullable List<String> testDeviceIds, @NonNull AdMobManagerListener listener) {
          this.listener = listener;
          this.initializing = new AtomicBoolean(false);

          this.retryHandler = new Handler(Looper.getMainLooper());
          this.retryScheduled = new AtomicBoolean(false);
          this.retryDelaysSec = new int[]{2, 4, 8, 16, 32, 64};
          this.retryCount = 0;

          this.timeoutHandler = new Handler(Looper.getMainLooper());
          this.timeoutSeconds = timeoutSeconds;
          this.testDeviceIds = testDeviceIds;
          this.initialized = new AtomicBoolean(false);
     }

     /**
      * Called on both completion outcomes, so the timeout cannot fire after a result is known.
      */
     final void cancelTimeout() {
          if (pendingTimeoutTask != null) {
               timeoutHandler.removeCallbacks(pendingTimeoutTask);
               pendingTimeoutTask = null;
          }
     }

     private void initializeSdk(Application application, CompletionListener<Boolean> listener) {
          try {
               // InitializationCompleteListener clears initializing, and it sets initialized on
               // success.
               MobileAds.initialize(application, new InitializationCompleteListener(this, listener));
          } catch (Exception e) {
               // Reports the failure and clears initializing, so a later call or retry can start
               // again.
               listener.onFail(e, false);
               this.initializing.set(false);
          }
     }

     private void scheduleTimeout(CompletionListener<Boolean> listener) {
          if (isInitialized() || timeoutSeconds <= 0) {
               return;
          }

          // When this fires, the listener receives onComplete(true) even though initialization has
          // not finished; any exception from the listener is swallowed.
          pendingTimeoutTask = new Runnable() {
               @Override
               public void run() {
                    try {
                         listener.onComplete(true);
                    } catch (Throwable throwable) {
                         // ignored
                    }
               }
          };
          // Multiplying by 1000L keeps the product a long; for example, 10 seconds posts after
          // 10000 ms.
          timeoutHandler.postDelayed(pendingTimeoutTask, timeoutSeconds * 1000L);
     }


     private void setTestDevices(List testDevices) {
          // Skipped when the list is null or empty or its first entry is blank; the first entry
          // must be a String, or the cast throws ClassCastException.
          if (testDevices == null || testDevices.isEmpty() || ((String) testDevices.get(0)).trim().isEmpty()) {
               return;
          }
          Log.i("AdMobInitializationHelper", "MobileAds SDK - Test Ads Enabled for " + testDevices);
          RequestConfiguration configuration = new RequestConfiguration.Builder()
                  .setTestDeviceIds(testDevices)
                  .build();
          MobileAds.setRequestConfiguration(configuration);
     }

     public void initializeAdMob(@NonNull Application application, @NonNull CompletionListener<Boolean> listener) {
               // Check if Mobile Ads SDK has been initialized by us.
               if(initialized.get()){
                    return;
               }
               if(initializing.get()){
                    return;
               }

               startupTimer.didStart();
               this.initializing.set(true);

               // MobileAds.initialize runs on this new thread, while test devices and the timeout
               // are set up on the calling thread right after it starts.
               Thread initializationThread = new Thread(() -> initializeSdk(application, listener), "AdMobInitializationHelper-mobileAdsInitializationThread");
               initializationThread.start();
               setTestDevices(testDeviceIds);
               scheduleTimeout(listener);
     }

     public boolean isInitialized() {
          return initialized.get();
     }

     public void retryAdsInitialization(@NonNull Application application, @NonNull CompletionListener<Boolean> completionListener) {
          // Only one retry can be pending; extra calls before it runs are ignored and do not
          // advance retryCount.
          if (retryScheduled.get()) return;

          retryScheduled.set(true);

          final int maxIndex = retryDelaysSec.length - 1;
          // Trace: retryCount 0 waits 2 s, 1 waits 4 s, 5 waits 64 s, and 6 or more stays at index
          // 5, which is 64 s.
          final int index = (retryCount < maxIndex) ? retryCount : maxIndex;
          final int delaySec = retryDelaysSec[index];

          retryCount++;

          if (pendingRetryTask != null) {
               // Clears everything queued on retryHandler before the new task is posted; only
               // retry tasks are ever posted to that handler.
               retryHandler.removeCallbacksAndMessages(null);
               pendingRetryTask = null;
          }

          pendingRetryTask = new Runnable() {
               @Override
               public void run() {
                    // Cleared before initializeAdMob runs, so a retry requested from this
                    // attempt's outcome can be scheduled.
                    retryScheduled.set(false);
                    initializeAdMob(application, completionListener);
                    retryHandler.removeCallbacks(this);
                    // Clears the field only if no newer task has replaced it.
                    if (pendingRetryTask == this) {
                         pendingRetryTask = null;
                    }
               }
          };
          retryHandler.postDelayed(pendingRetryTask, delaySec * 1000L);
     }

     /**
      * Receives the SDK's completion and turns the MobileAds adapter state into a single success
      * or failure call on the CompletionListener.
      */
     static final class InitializationCompleteListener implements OnInitializationCompleteListener {
         final AdMobInitializationHelper helper;
         final CompletionListener listener;

         InitializationCompleteListener(AdMobInitializationHelper helper, CompletionListener listener) {
             this.helper = helper;
             this.listener = listener;
         }
         @Override
         public void onInitializationComplete(InitializationStatus status) {
             //adapter states are not guaranteed to be ready. Please use AdapterStatus#getInitializationState to be certain.
             this.helper.initializing.set(false);
             // The timer is stopped before logging, so the logged startup time covers this attempt
             // only.
             this.helper.startupTimer.didStop();
             AdMobInitLoggingHelper.logLTVAdMediation(status, this.helper.retryCount != 0, this.helper.startupTimer.startUpTime(), this.helper.listener);

             // Only the entry stored under the MobileAds class name decides success; the other
             // mediation adapters only affect the log.
             AdapterStatus adMobAdapterStatus = status.getAdapterStatusMap().get("com.google.android.gms.ads.MobileAds");

             // If the AdMob adapter is missing or not ready, send a failure callback and return
             if (adMobAdapterStatus == null || adMobAdapterStatus.getInitializationState() != AdapterStatus.State.READY) {
                 String errorMessage;
                 if (adMobAdapterStatus != null) {
                     errorMessage = adMobAdapterStatus.getDescription();
                 } else {
                     errorMessage = "AdMob adapter missing";
                 }
                 helper.cancelTimeout();
                 listener.onFail(
                         new Throwable("AdMob not ready: " + errorMessage),
                         false
                 );
                 return;
             }

             // Adapter was ready, which means we have successfully
             // initialized the SDK and we can now send a completion callback.
             helper.initialized.set(true);
             Log.v("AdMobInitializationHelper", "MobileAds SDK Initialized successfully.");

             try {
                 helper.cancelTimeout();

                 listener.onComplete(true);
             } catch (Throwable throwable) {
                 // If the success callback throws, the same listener gets onFail with true as its
                 // second argument.
                 listener.onFail(throwable, true);
             }
         }
     }
}
