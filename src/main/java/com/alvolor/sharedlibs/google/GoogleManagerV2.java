/*
 * Manages Play Games sign-in through static state: a weak reference to the current activity, a
 * list of listeners and the last published account. trySignIn checks the activity and Play
 * services, then asks whether the player is authenticated. On success it starts the profile and
 * auth fetches against a fresh AccountFetchState, and notifyIfComplete publishes the account once
 * both halves are set. Each sign-in path reads the activity from activityRef, so nothing happens
 * until setActivity supplies a live one. A null listener means the result goes to every registered
 * listener.
 */
package com.alvolor.sharedlibs.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GoogleManagerV2 {
    /**
     * Weak, so the manager never keeps a finished activity alive; it starts empty, so get returns
     * null until setActivity runs.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);
    /**
     * The login callbacks and notifyListeners loop over this list. A listener that adds or removes
     * listeners from inside its callback changes the list mid-loop and gets a
     * ConcurrentModificationException.
     */
    private static final List<GoogleLoginListener> listeners = new ArrayList<>();

    /**
     * Null means not logged in; only notifyIfComplete sets it, and onAuthenticationChecked clears
     * it when no authenticated player is found.
     */
    private static GoogleAccountData currentAccount;
    /**
     * Milliseconds since the epoch; it stays 0 until onGameHandlerInitialization or
     * setLastLoginDate sets it.
     */
    private static long lastLoginDate = 0;

    /**
     * Becomes true only once trySignIn gets as far as issuing the authentication check. Until
     * then, setActivity keeps retrying while the activity is unavailable or Play services are
     * missing.
     */
    private static boolean initialized = false;
    private static String authCode = "ask-server-team";

    public static void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // The listener is null, so the outcome of this first check goes to every registered
        // listener.
        if (!initialized) {
            initialized = trySignIn(null);
        }

    }

    public static boolean isLoggedIn() {
        return currentAccount != null;
    }

    static List<GoogleLoginListener> getListeners() {
        return listeners;
    }

    /**
     * There is no duplicate check: a listener added twice is called twice per broadcast, and
     * remove drops one occurrence.
     */
    public static void addListener(GoogleLoginListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(GoogleLoginListener listener) {
        listeners.remove(listener);
    }

    public static GoogleAccountData getCurrentAccountData() {
        return currentAccount;
    }

    public static long getLastLoginDate() {
        return lastLoginDate;
    }


    private static boolean isActivityUnavailable(Activity activity) {
        return (activity == null || activity.isFinishing());
    }

    public static void onApplicationOnCreate(Context context) {
        PlayGamesSdk.initialize(context);
    }

    /**
     * Only checks authentication and reports the outcome to the given listener; it never fills in
     * account data or touches currentAccount.
     */
    public static void onGameHandlerInitialization(Activity activity, GoogleLoginListener listener) {
        if (isActivityUnavailable(activity)) {
            listener.onGoogleAccountDataFetched(false, false, null);
            return ;
        }
        PlayGames.getGamesSignInClient(activity)
                .isAuthenticated().addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (!task.isSuccessful()) {
                            // A failed or canceled task also fires the failure or canceled
                            // listener below, and those report logged out, so returning here
                            // avoids a second report.
                            return ;
                        }
                        if (((AuthenticationResult) task.getResult()).isAuthenticated()) {
                            lastLoginDate = new Date().getTime();
                            listener.onGoogleAccountDataFetched(false, true, null);
                        } else {
                            listener.onGoogleAccountDataFetched(false, false, null);
                        }
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        listener.onGoogleAccountDataFetched(false, false, null);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onGoogleAccountDataFetched(false, false, null);
                    }
                });
    }

    static void setLastLoginDate(long date) {
        lastLoginDate = date;
    }

    static boolean requestSignIn(GoogleLoginListener listener) {
        return trySignIn(listener);
    }

    /**
     * Shows the Play Games sign-in flow. Whatever the outcome, each registered listener gets its
     * own trySignIn, so each hears the real authentication state rather than the raw sign-in
     * result.
     */
    public static void login(Activity activity) {
        if (isActivityUnavailable(activity)) {
            return ;
        }
        try {
            PlayGames.getGamesSignInClient(activity)
                    .signIn()
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            for (GoogleLoginListener listener: getListeners()) {
                                requestSignIn(listener);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            for (GoogleLoginListener listener: getListeners()) {
                                requestSignIn(listener);
                            }
                        }
                    })
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            for (GoogleLoginListener listener: getListeners()) {
                                requestSignIn(listener);
                            }
                        }
                    });
        } catch (Exception e) {
            // Errors while creating the client or attaching callbacks are only logged, and no
            // listener is told.
            Log.e("GoogleManagerV2", Log.getStackTraceString(e));
        }
    }
    public static void refreshAuthCode(GoogleLoginListener listener) {
        // trySignIn returns silently when the activity is missing, so this check reports logged
        // out itself and the caller's listener gets an answer in that case.
        if (isActivityUnavailable(activityRef.get())) {
            listener.onGoogleAccountDataFetched(false, false, null);
        } else {
            trySignIn(listener);
        }
        return ;
    }

    public static void fetchCurrentPlayer(GoogleLoginListener listener) {
        if (isActivityUnavailable(activityRef.get())) {
            listener.onGoogleAccountDataFetched(false, false, null);
            return ;
        }
        trySignIn(listener);
    }

    /**
     * Returns false when the activity is unavailable (without telling the listener) or when Play
     * services are unavailable (telling it). Returns true once the check has been attempted, even
     * when creating the client threw.
     */
    private static boolean trySignIn(GoogleLoginListener listener) {
        Activity act = activityRef.get();
        if (isActivityUnavailable(act)) {
            return false;
        }

        // 0 is ConnectionResult.SUCCESS; any other status means Play services cannot be used.
        if (GoogleApiAvailability
                .getInstance()
                .isGooglePlayServicesAvailable(act) != 0) {
            if(listener != null){
                listener.onGoogleAccountDataFetched(false, false, null);
            }
            return false;
        }

        try {
            PlayGames.getGamesSignInClient(act)
                    .isAuthenticated()
                    .addOnCompleteListener((task)-> onAuthenticationChecked(listener, task));
        } catch (Exception e) {
            Log.e("GoogleManagerV2", Log.getStackTraceString(e));
        }
        return true;
    }

    private static void onAuthenticationChecked(GoogleLoginListener listener, Task<AuthenticationResult> authTask) {
        try {
            if (authTask.isSuccessful() && authTask.getResult().isAuthenticated()) {
                // A fresh state for each check keeps the halves of overlapping checks from mixing.
                AccountFetchState state = new AccountFetchState();

                loadCurrentPlayer(state, listener);
                fetchAuthCode(state, listener);
                return ;
            }

            currentAccount = null;
            if (listener != null) {
                listener.onGoogleAccountDataFetched(false, false, null);
            }
            // If the task succeeded but the player is not authenticated, getException returns null
            // and throwing it raises NullPointerException, which is also caught.
            throw authTask.getException();
        } catch (Exception e) {
            // The exception of a failed check is only logged, after the listener has already heard
            // logged out.
            Log.e("GoogleManagerV2", Log.getStackTraceString(e));
        }
    }

    public static void setAuthCode(String code) {
        authCode = code;
    }



    private static void fetchAuthCode(AccountFetchState state, GoogleLoginListener listener) {
        Activity act = activityRef.get();
        // Returning here leaves authSet false, so this check never publishes an account.
        if (isActivityUnavailable(act)) {
            return ;
        }

        if (GoogleApiAvailability
                .getInstance()
                .isGooglePlayServicesAvailable(act) != 0) {
            if(listener != null) {
                listener.onGoogleAccountDataFetched(false, false, null);
            }
            return;
        }

        try {
            state.setAuth("TODO");
            // Both this call and onPlayerLoaded call notifyIfComplete, so whichever of them finds
            // both halves set publishes the account.
            notifyIfComplete(state, listener);
        } catch (Exception e) {
            Log.e("GoogleManagerV2", Log.getStackTraceString(e));
        }
    }

    private static void loadCurrentPlayer(AccountFetchState dataOwner, GoogleLoginListener listener) {
        Activity act = activityRef.get();
        // Returning here leaves profileSet false, so this check never publishes an account; the
        // Play-services branch below does report logged out.
        if (isActivityUnavailable(act)) {
            return ;
        }

        if (GoogleApiAvailability
                .getInstance()
                .isGooglePlayServicesAvailable(act) != 0) {
            if(listener != null) {
                listener.onGoogleAccountDataFetched(false, false, null);
            }
            return ;
        }

        try {
            // The player arrives asynchronously, and onPlayerLoaded receives the same state object
            // that fetchAuthCode fills.
            PlayGames.getPlayersClient(act)
                    .getCurrentPlayer()
                    .addOnCompleteListener(task->onPlayerLoaded(dataOwner, listener, task));
        } catch (Exception e) {
            Log.e("GoogleManagerV2", Log.getStackTraceString(e));
        }
    }

    private static void onPlayerLoaded(AccountFetchState state, GoogleLoginListener listener, Task<Player> task) {
        try{
            // If the task failed, the profile half stays unset and the listeners hear logged out.
            if (!task.isSuccessful()) {
                Log.e("GoogleManagerV2", Log.getStackTraceString(task.getException()));
                notifyListeners(listener, false, null);
                return ;
            }
            state.setProfile(task.getResult().getPlayerId(), task.getResult().getDisplayName());
            notifyIfComplete(state, listener);
        } catch (Exception e) {
            Log.e("GoogleManagerV2", Log.getStackTraceString(e));
        }
    }

    /**
     * isLoginFailed is false on every path. A non-null listener is the only one told; otherwise
     * every registered listener is told.
     */
    private static void notifyListeners(GoogleLoginListener listener, boolean isLoggedIn, GoogleAccountData account) {
        if(listener != null) {
            listener.onGoogleAccountDataFetched(false, isLoggedIn, account);
        }else{
            for (GoogleLoginListener currentListener : listeners) {
                currentListener.onGoogleAccountDataFetched(false, isLoggedIn, account);
            }
        }
    }

    // Reports the account once both the player profile and the auth value have arrived
    private static void notifyIfComplete(AccountFetchState state, GoogleLoginListener listener) {
        if (state.profileSet && state.authSet) {
            currentAccount = state.account;
            Log.e("QWE", "CHECK COMPLETION " + listener + " " + currentAccount);
            // Logged in is reported only when auth is non-null; a state whose auth was set to null
            // reports false with the account still attached.
            notifyListeners(listener, currentAccount.auth != null, currentAccount);
        }
    }
}
