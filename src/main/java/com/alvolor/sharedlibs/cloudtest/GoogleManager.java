/*
 * Wraps Google Play Games sign-in, with Drive app-folder access, behind one shared instance that
 * the host activity drives through its lifecycle hooks. setContext and setServerAuthCode must be
 * called before onCreate or refreshAuthCode, because the sign-in client is built once and then
 * reused. An interactive login returns through respondToActivityResult, and a silent sign-in
 * returns through its task callback. Both paths pass the account to handleSignedInAccount, which
 * fills a GoogleAccountData, fetches the player id and name asynchronously, and then calls
 * notifyLoginResult. That method updates loggedIn and delivers the result either to one
 * caller-supplied listener or to every registered listener.
 */
package com.alvolor.sharedlibs.cloudtest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleManager {
    public static final int REQUEST_CODE_ACHIEVEMENT_UI = 9003;
    public static final int REQUEST_CODE_LOAD_SNAPSHOT = 9005;
    public static final int REQUEST_CODE_SAVED_GAMES_UI = 9009;
    public static final int REQUEST_CODE_SAVE_SNAPSHOT = 9004;

    /**
     * Created on the first getInstance call and then shared by all callers.
     */
    private static GoogleManager instance = null;

    /**
     * Replaced with a fresh object on each non-null account, so id and name are filled in only
     * after the player request completes; logout sets it back to null.
     */
    private GoogleAccountData accountData;
    private Activity activity;
    /**
     * Overwritten by every notifyLoginResult call, success or failure.
     */
    private boolean loggedIn = false;
    /**
     * Notified only when a login result carries no per-call listener, as with interactive login
     * and logout.
     */
    private List<GoogleLoginListener> listeners = new ArrayList<>();
    private Context context;
    private GoogleSignInClient signInClient;
    /**
     * If set before the client is built, it is passed to requestServerAuthCode so that signed-in
     * accounts carry a server auth code.
     */
    private String serverAuthCode = null;

    /**
     * Returns early once a client exists, so later changes to context or serverAuthCode do not
     * reach the cached client.
     */
    private void ensureSignInClient() {
        if (this.signInClient != null) {
            return;
        }
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Drive.SCOPE_APPFOLDER);
        if (this.serverAuthCode != null) {
            builder.requestServerAuthCode(this.serverAuthCode);
        }
        GoogleSignInOptions signInOption = builder.build();
        this.signInClient = GoogleSignIn.getClient(this.context, signInOption);
    }

    /**
     * Reports its outcome asynchronously for a non-null account: it returns at once, and the
     * listener hears the result only when the player lookup finishes. A null account, or an
     * exception such as a null activity, is reported as a failure straight away.
     */
    private void handleSignedInAccount(GoogleSignInAccount account, final boolean canConnect, final GoogleLoginListener listener) {
        try {
            if (account != null) {
                // Anchors Games popups to the activity's content view.
                Games.getGamesClient(this.activity, account).setViewForPopups(this.activity.getWindow().getDecorView().findViewById(android.R.id.content));
                this.accountData = new GoogleAccountData();
                this.accountData.auth = account.getServerAuthCode();
                Games.getPlayersClient(this.context, account).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener() {
                    public void onComplete(Task task) {
                        try {
                            // getResult throws if the player task failed, so a failed lookup
                            // reaches the catch below and is reported as a failure with
                            // accountData holding only auth.
                            Player player = (Player) task.getResult();
                            accountData.id = player.getPlayerId();
                            accountData.name = player.getDisplayName();
                            notifyLoginResult(canConnect, true, accountData, listener);
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyLoginResult(canConnect, false, accountData, listener);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    // Only logs; the completion listener above also runs for failed tasks, and it
                    // sends the failure report.
                    public void onFailure(Exception exception) {
                        exception.printStackTrace();
                    }
                });
                return;
            }
            // With no account, the previously stored accountData is passed along unchanged.
            notifyLoginResult(canConnect, false, this.accountData, listener);
        } catch (Exception e) {
            e.printStackTrace();
            notifyLoginResult(canConnect, false, this.accountData, listener);
        }
    }

    public static GoogleManager getInstance() {
        if (instance == null) {
            instance = new GoogleManager();
        }
        return instance;
    }

    /**
     * For example, a null listener with isconnected true sets loggedIn to true and calls
     * googleDidLogin on each registered listener in the order they were added.
     */
    private void notifyLoginResult(boolean canConnect, boolean isconnected, GoogleAccountData data, GoogleLoginListener listener) {
        this.loggedIn = isconnected;
        if (listener == null) {
            for (GoogleLoginListener local_listener : this.listeners) {
                local_listener.googleDidLogin(canConnect, isconnected, data);
            }
            return;
        }
        listener.googleDidLogin(canConnect, isconnected, data);
    }

    private void logError(int code, String description) {
        Log.e(GoogleManager.class.getSimpleName(), "Error : " + code + " " + description);
    }

    public void addListener(GoogleLoginListener listener) {
        this.listeners.add(listener);
    }

    public GoogleAccountData getAccountData() {
        return this.accountData;
    }

    public boolean isLoggedIn() {
        // Requires both the flag and a signed-in account still stored on the device, so this is
        // false once sign-in has been cleared, even if the flag is stale.
        return this.loggedIn && GoogleSignIn.getLastSignedInAccount(this.activity) != null;
    }

    public void login() {
        // Uses request code 2321, the value respondToActivityResult matches; onCreate must have
        // built signInClient first.
        this.activity.startActivityForResult(this.signInClient.getSignInIntent(), 2321);
    }

    public void logout() {
        if (this.activity == null) {
            return;
        }
        // State is cleared only after sign-out completes; all registered listeners then receive
        // false, false and null data.
        this.signInClient.signOut().addOnCompleteListener(this.activity, new OnCompleteListener() {
            public void onComplete(Task task) {
                loggedIn = false;
                accountData = null;
                notifyLoginResult(false, false, accountData, null);
            }
        });
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
        ensureSignInClient();
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
        this.activity = activity;
    }

    public void onStart(Activity activity) {
        this.activity = activity;
    }

    public void onStop(Activity activity) {
    }
    /**
     * Runs silentSignin on the UI thread; with no activity set, nothing runs and the listener is
     * not called.
     */
    public void refreshAuthCode(final GoogleLoginListener listener) {
        ensureSignInClient();

        if(this.activity!=null)
        {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    silentSignin(listener);
                }
            });
        }
    }

    public void removeListener(GoogleLoginListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Returns true for request codes 2321, 2322 and 2323, which this class handles, and false for
     * any other code or when an exception is thrown. For example, code 2321 with an unsuccessful
     * result logs its status and broadcasts a failure with canConnect true and null data.
     */
    public boolean respondToActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            GoogleSignInResult result;
            if (requestCode == 2321) {
                result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result != null && result.isSuccess()) {
                    handleSignedInAccount(result.getSignInAccount(), true, null);
                } else {
                    if (result != null) {
                        logError(result.getStatus().getStatusCode(), result.getStatus().getStatusMessage());
                    }
                    notifyLoginResult(true, false, null, null);
                }
                return true;
            } else if (requestCode == 2322) {
                // -1 is the value of Activity.RESULT_OK.
                if (resultCode == -1) {
                    Log.e(GoogleManager.class.getSimpleName(), "share result activity");
                }
                return true;
            } else if (requestCode != 2323) {
                return false;
            } else {
                Log.e(GoogleManager.class.getSimpleName(), "resolve error activity result");
                return true;
            }
        } catch (Exception e) {
            // The exception is swallowed, so no listener hears about this result.
            return false;
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setServerAuthCode(String auth) {
        this.serverAuthCode = auth;
    }

    /**
     * Returns without notifying anyone if no client has been built. The callback is tied to the
     * activity, so the Tasks API drops it if that activity stops first.
     */
    public void silentSignin(final GoogleLoginListener listener) {
        if (this.signInClient == null) {
            return;
        }
        this.signInClient.silentSignIn().addOnCompleteListener(this.activity, new OnCompleteListener<GoogleSignInAccount>() {
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    handleSignedInAccount((GoogleSignInAccount) task.getResult(), true, listener);
                } else {
                    notifyLoginResult(true, false, null, listener);
                }
            }
        });
    }

    /**
     * Receives canConnect as the first argument and the connected result as the second, as
     * notifyLoginResult passes them.
     */
    public interface GoogleLoginListener {
        void googleDidLogin(boolean z, boolean z2, GoogleAccountData googleAccountData);
    }
    /**
     * A non-static inner class, so each instance belongs to a GoogleManager; in the code shown,
     * handleSignedInAccount is the only place that creates one.
     */
    public class GoogleAccountData {
        public String auth;
        public String id;
        public String idToken;
        public String name;
    }
}
