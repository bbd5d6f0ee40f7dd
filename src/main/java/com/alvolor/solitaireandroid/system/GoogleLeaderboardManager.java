/*
 * Handles Google sign-in for the app through GoogleManagerV2. It records in UserDefaults that a
 * login was tried, sends the account result to the listener passed to login, and keeps the
 * activity used to start logins. The singleton adds itself as a GoogleManagerV2 listener when
 * initInstance creates it, so account data fetched later reaches onGoogleAccountDataFetched and is
 * forwarded from there.
 */
package com.alvolor.solitaireandroid.system;

import android.app.Activity;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.google.GoogleAccountData;
import com.alvolor.sharedlibs.google.GoogleLoginListener;
import com.alvolor.sharedlibs.google.GoogleManagerV2;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;

import java.util.HashMap;

public class GoogleLeaderboardManager extends ManagerBase implements GoogleLoginListener {
    public final static String SAVE_KEY_HAS_TRIED_LOGIN = "hasTriedLogin";

    private static GoogleLeaderboardManager instance;
    private GoogleLoginListener loginListener;
    private Activity activity;

    /**
     * Maps each GamePlayMode to the string resource id of its high-score leaderboard.
     */
    private final HashMap leaderboardIds = new HashMap();

    public GoogleLeaderboardManager(){
        leaderboardIds.put(GamePlayMode.Klondike, R.string.leaderboard_klondike_high_score);
        leaderboardIds.put(GamePlayMode.TriPeaks, R.string.leaderboard_tripeaks_high_score);
        leaderboardIds.put(GamePlayMode.Spider, R.string.leaderboard_spider_high_score);
        leaderboardIds.put(GamePlayMode.FreeCell, R.string.leaderboard_free_cell_high_score);
    }

    private static synchronized void initInstance(){
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("GoogleLeaderboardManager");

            instance = new GoogleLeaderboardManager();

            ManagerInstantiateRecorder.finishInitialization("GoogleLeaderboardManager");

            // Only the instance built here is registered; an instance made through the public
            // constructor receives no GoogleManagerV2 callbacks.
            GoogleManagerV2.addListener(instance);
        }
    }

    public static GoogleLeaderboardManager getInstance(){
        if (instance == null){
            initInstance();
        }
        return instance;
    }

    public void login(GoogleLoginListener loginListener){
        // The flag is saved before the login starts, so shouldTryLogin returns false from then on,
        // even if this login fails.
        UserDefaults.putBoolean(SAVE_KEY_HAS_TRIED_LOGIN, true);
        UserDefaults.synchronize();
        this.loginListener = loginListener;
        if (GoogleManagerV2.getCurrentAccountData() != null){
            // Cached account data is handed back at once, with success false and isFromCache true,
            // and no new login is started.
            this.loginListener.onGoogleAccountDataFetched(false, true, GoogleManagerV2.getCurrentAccountData());
        }else{
            // Uses the activity from setActivity, so setActivity has to be called before login for
            // this path.
            GoogleManagerV2.login(this.activity);
        }
    }

    @Override
    public void onGoogleAccountDataFetched(boolean success, boolean isFromCache, GoogleAccountData googleAccountData) {
        // Any exception from the forwarded call is caught and printed. That includes the case
        // where no listener has been set because login was never called.
        try{
            loginListener.onGoogleAccountDataFetched(success, isFromCache, googleAccountData);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public boolean shouldTryLogin(){
        return !UserDefaults.getBoolean(SAVE_KEY_HAS_TRIED_LOGIN, false);
    }

    /**
     * Starts the same GoogleManagerV2 login as login, but does not set the tried flag or replace
     * the listener.
     */
    public void silentSigninToGoogle(){
        GoogleManagerV2.login(this.activity);
    }

    public void showLeaderboard(GamePlayMode game){

    }

    @Override
    protected void onConfigUpdated() {

    }

    public void uploadScore(GamePlayMode game, int score){

    }
}
