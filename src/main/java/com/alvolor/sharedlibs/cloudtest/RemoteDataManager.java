/*
 * Coordinates cloud-save syncing with server authentication and Google sign-in, and turns server
 * conflicts into automatic restores, uploads or user popups. initialize builds a CloudSaveManager
 * and a ServerAuthenticationManager and registers this object as their data source and listener
 * and as a Google login listener. authenticate starts a UDID-based attempt, and the server manager
 * answers through the mismatch, success and failure callbacks here. Each of those ends by
 * finishing through linkToUdid2, pushing or pulling data, or parking a popup. Shared flags
 * (authenticating, authenticated, userDeclinedPrompt) stop overlapping attempts and repeated
 * prompts. Work that arrives before an Activity or the game screen exists is held in pending
 * fields and replayed by gameScreenInitializationDidFinish, so initialize must run before the
 * other public methods.
 */
package com.alvolor.sharedlibs.cloudtest;

import android.app.Activity;
import android.content.Context;

import com.alvolor.sharedlibs.cloudtest.Interface.CloudAuthenticationDataDelegate;
import com.alvolor.sharedlibs.cloudtest.Interface.ErrorHandler;
import com.alvolor.sharedlibs.cloudtest.Interface.RemoteDataManagerDelegate;
import com.alvolor.sharedlibs.cloudtest.Interface.RemoteDataManagerPopupInterface;
import com.alvolor.sharedlibs.cloudtest.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.cloudtest.serverauthentication.AuthenticationErrorHandler;
import com.alvolor.sharedlibs.cloudtest.serverauthentication.ServerAuthenticationManager;
import com.alvolor.sharedlibs.google.GoogleAccountData;
import com.alvolor.sharedlibs.google.GoogleLoginListener;
import com.alvolor.sharedlibs.google.GoogleManagerV2;
import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONObject;

/**
 * One instance serves as data source and listener for both managers and for Google login, so every
 * auth result, conflict and account change meets the same shared flags below.
 */
public class RemoteDataManager implements ServerAuthenticationManager.ServerAuthenticationDataSource,
                                            CloudSaveManager.CloudSaveManagerRestoreListener,
                                            ServerAuthenticationManager.ServerAuthenticationManagerListener,
                                            CloudSaveManager.CloudSaveManagerUpdateDataSource,
                                            GoogleLoginListener {


    /**
     * Set true only as the last step of initialize; uploads, canUploadCloudSave and authenticate
     * return early until then.
     */
    private boolean initialized = false;
    /**
     * Set from outside through setCanAuthenticate; authenticate does nothing while this is false.
     */
    private boolean canAuthenticate = false;
    /**
     * Cleared on backgrounding, network loss and failure, so the next authenticate call can run
     * again.
     */
    private boolean authenticated = false;
    /**
     * authenticate refuses to start while this is true, so every ending path (success, failure,
     * decline, logout) must clear it or no new attempt can begin.
     */
    private boolean authenticating = false;


    /**
     * Set by declinePrompt; while true, kaUserIdMismatch shows no account popups and
     * gameScreenInitializationDidFinish replays no pending popups. It is cleared on foregrounding
     * and on an explicit Google action.
     */
    private boolean userDeclinedPrompt = false;
    /**
     * Records a Google account that arrived before the game handler finished initializing; the
     * refresh is replayed later with the account current at that time.
     */
    private boolean googlePromptPending = false;
    /**
     * Paired with pendingSaveData; set when cloud data arrives before the game handler and screen
     * are ready.
     */
    private boolean saveDataPending = false;
    private CloudSaveData pendingSaveData;

    /**
     * Account name passed to the restore popup; it is set on success and then overwritten with the
     * local player's name by completeLocalAuthentication.
     */
    private String linkedAccountName;
    private String appName;
    private GoogleAccountData googleAccount;
    public RemoteDataManagerDelegate remoteDataManagerDelegate;
    public RemoteDataManagerPopupInterface remoteDataManagerPopupDelegate;
    private CloudSaveManager cloudSaveManager;
    private ServerAuthenticationManager authManager;

    /**
     * Popup arguments held while getActivity returns null; these three fields are replayed by
     * gameScreenInitializationDidFinish.
     */
    private PendingRestore pendingRestore;
    private String pendingExistingAccountName;
    private String pendingBlankAccountName;
    private Context context;
    private KaPlatformUser localPlayer;

    /**
     * Only stores its arguments; the managers and the local player do not exist until initialize
     * runs.
     */
    public RemoteDataManager(Context context, String app) {
        appName = app;
        this.context = context;
    }

    /**
     * Reads from remoteDataManagerDelegate with no null check, so the delegate must be assigned
     * before any upload or auth path runs.
     */
    private boolean isSaveDataValid(){
        return remoteDataManagerDelegate.isSaveDataValid();
    }

    /**
     * Ends the current attempt without success, so a later authenticate can start. Prompts stay
     * suppressed until userDeclinedPrompt is cleared.
     */
    private void declinePrompt(){
        userDeclinedPrompt = true;
        authenticating = false;
    }

    @Override
    public boolean isUdidAuthenticationEnabled() {
        return remoteDataManagerDelegate.isUdidAuthenticationEnabled();
    }

    /**
     * Starts an upload and routes any error to the shared AuthenticationErrorHandler. The upload
     * is retried only when that handler reports that the app is reloading.
     */
    private void uploadSaveDataToCloud(){
        if (!initialized) {
            return;
        }
        cloudSaveManager.uploadSaveData(new CloudSaveManager.CloudManagerUpdateDataListener() {
            @Override
            public void didUpdateSaveData(KaServerError error) {
                if(error != null) {
                    AuthenticationErrorHandler.getInstance().handleError(error, new ErrorHandler() {
                        @Override
                        public void onResolveError(boolean appReloading) {
                            if (appReloading) {
                                // The retry passes no listener, so a second failure is not
                                // reported here.
                                cloudSaveManager.uploadSaveData(null);
                            }
                        }
                    });
                }
            }
        });
        // Runs right after the upload is started, not from its callback, so it does not wait for
        // the upload result.
        authManager.updateAuthenticationData();
    }

    private void restorePendingSave(PendingRestore pending){
        showRestorePopup(pending.accountName, pending.saveData, pending.timestamp, pending.cloudKaUserId);
    }

    /**
     * Links the linked player to Google. The outcome splits on error code: 500034 tags the local
     * player GOOGLE and authenticates through Google, and 500043 shows the blank-account popup.
     * Any other error goes to handler, which is called only in that case.
     */
    private void linkGoogle(final GoogleAccountData account,
                            final ServerAuthenticationManager.CompletionHandler handler){
        authManager.linkToGoogle(getLinkedPlayer(), false, new ServerAuthenticationManager.CompletionHandler() {
            @Override
            public void onCompletion(KaServerError err) {
                if(err != null) {
                    if(err.getErrorCode() == 500034) {
                        localPlayer.authType = "GOOGLE";
                        authManager.authenticateGoogle();
                    }else if(err.getErrorCode() == 500043){
                        showBlankAccountPopup(account.name);
                    } else {
                        handler.onCompletion(err);

                    }
                } else {
                    // Success counts as the same account only when both kaUserIds are present and
                    // equal; any null or a different id falls back to full Google authentication.
                    if(getLinkedPlayer() != null &&
                            localPlayer != null &&
                            getLinkedPlayer().kaUserId != null &&
                            localPlayer.kaUserId != null &&
                            getLinkedPlayer().kaUserId.equals(localPlayer.kaUserId)) {
                        // Local data is pushed before success is reported, and only if uploading
                        // is allowed and the delegate calls the data valid.
                        if (canUploadCloudSave()) {
                            if (isSaveDataValid()) {
                                uploadSaveDataToCloud();
                            }
                        }
                        authenticationDidSucceed(ServerAuthenticationManager.AuthenticationType.GOOGLE,
                                account.name);
                    } else {
                        authManager.authenticateGoogle();
                    }
                }
            }
        });
    }

    private Activity getActivity() {
        return remoteDataManagerDelegate.getActivity();
    }

    /**
     * Returns early when the account's name equals the one already held, or when there is no local
     * player. For example, a second result for the same name is ignored. The account must be
     * non-null because its name is read.
     */
    private void refreshGoogleAccount(boolean isExplicitUserAction,
                                      final GoogleAccountData account){
        if((googleAccount != null &&  googleAccount.name.equals(account.name)) ||
                KaPlatformUser.getLocalPlayer() == null) {
            return;
        }
        if (isExplicitUserAction) {
            // An explicit user action lifts an earlier decline so that popups may show again
            // during this flow.
            userDeclinedPrompt = false;
        }
        // Stored before the refresh finishes, so a repeat call for the same name during the
        // refresh returns early.
        googleAccount = account;
        authManager.googleRefreshAccessToken(account, new ServerAuthenticationManager.CompletionHandler() {
            @Override
            public void onCompletion(KaServerError err) {
                // The path depends only on whether a linked player exists, not on the refresh
                // error. With none, Google authentication runs; otherwise the account is linked.
                if(getLinkedPlayer() == null){
                    authManager.authenticateGoogle();
                } else {
                    linkGoogle(account, new ServerAuthenticationManager.CompletionHandler() {
                        @Override
                        public void onCompletion(KaServerError err) {
                            if(err != null) {
                                // An error passed up by linkGoogle goes to the shared handler. If
                                // the app is reloading, linking is tried once more and a second
                                // error ends as failure; otherwise it fails at once.
                                AuthenticationErrorHandler.getInstance().handleError(err, new ErrorHandler() {
                                    @Override
                                    public void onResolveError(boolean appReloading) {
                                        if (appReloading) {
                                            linkGoogle(account, new ServerAuthenticationManager.CompletionHandler() {
                                                @Override
                                                public void onCompletion(KaServerError err) {
                                                    if (err != null) {
                                                        authenticationDidFail(ServerAuthenticationManager.AuthenticationType.GOOGLE, err);
                                                    }
                                                }
                                            });
                                        } else {
                                            authenticationDidFail(ServerAuthenticationManager.AuthenticationType.GOOGLE, err);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Captures the four showRestorePopup arguments so the same popup can be shown once an Activity
     * exists.
     */
    private class PendingRestore {
        public String accountName;
        public CloudSaveData saveData;
        public long timestamp;
        public String cloudKaUserId;
    }

    /**
     * Hands the data to the delegate and drops the held copy; the caller clears saveDataPending.
     */
    private void restoreCloudData(CloudSaveData data){
        remoteDataManagerDelegate.loadDataFromCloud(data);
        pendingSaveData = null;
    }

    /**
     * Order matters here. The save manager must exist before the auth manager because the auth
     * manager is initialized with its save id. The error handler receives both managers. The local
     * player absorbs the stored linked player's data before being handed to the auth manager, and
     * initialized is set last.
     */
    public void initialize(){
        authenticated = false;

        cloudSaveManager = new CloudSaveManager(context);
        cloudSaveManager.restoreListener = this;
        cloudSaveManager.appName = appName;

        authManager = new ServerAuthenticationManager(context, appName);
        authManager.dataSource = this;
        // Requires cloudSaveManager to exist already, because the save id comes from it.
        authManager.initialize(cloudSaveManager.getSaveId());

        cloudSaveManager.dataSource = this;
        AuthenticationErrorHandler.getInstance().setCloudSaveManager(cloudSaveManager);
        AuthenticationErrorHandler.getInstance().setServerAuthenticationManager(authManager);

        // localPlayer is dereferenced below whenever a linked player is stored, so a local player
        // must exist by now.
        localPlayer = KaPlatformUser.getLocalPlayer();
        KaPlatformUser linked = cloudSaveManager.getLinkedPlayer();
        // Copies the stored linked player's fields into the local player through its JSON form, so
        // saved link state carries over into this session.
        if (linked != null) {
            String linkedData = linked.jsonValue().toString();
            localPlayer.updateWithData(linkedData);
        }

        authManager.serverAuthenticationManagerListener = this;
        authManager.setLocalPlayer(localPlayer);

        GoogleManagerV2.addListener(this);


        // Set last so the guarded methods stay inert until both managers and the listeners are
        // wired.
        initialized = true;
    }

    private boolean shouldAutoRestore(CloudSaveData data){
        return remoteDataManagerDelegate.shouldAutoRestoreSaveDatA(data);
    }

    /**
     * Supplies the JSON that CloudSaveManager uploads, taken straight from the delegate.
     */
    @Override
    public JSONObject getSaveData(){
        return remoteDataManagerDelegate.getSaveData();
    }

    /**
     * Links to Google with the flag false. On an error, the attempt fails. On success, the local
     * data replaces the remote copy and success is reported with the current Google account's
     * name, or null if there is none.
     */
    @Override
    public void authTypeMismatch(final ServerAuthenticationManager.AuthenticationType type){
        authManager.linkToGoogle(getLinkedPlayer(), false, new ServerAuthenticationManager.CompletionHandler() {
            @Override
            public void onCompletion(KaServerError err) {
                if(err != null) {
                    authenticationDidFail(type, err);
                    return;
                }
                cloudSaveManager.overwriteRemoteData();
                GoogleAccountData account = GoogleManagerV2.getCurrentAccountData();
                authenticationDidSucceed(type, account != null ? account.name : null);
            }
        });

    }

    /**
     * A failed fetch forgets googleAccount, so the next success is not skipped by the same-name
     * check. A success that arrives before the game handler is ready sets only the pending flag;
     * this account is not kept, and the replay reads the current account instead.
     */
    @Override
    public void onGoogleAccountDataFetched(boolean isExplicitUserAction, boolean success,
                                           final GoogleAccountData account){
        if(!success){
            googleAccount = null;
            return;
        } else {
            if (remoteDataManagerDelegate.isGameHandlerFinishedInitializing()){
                refreshGoogleAccount(isExplicitUserAction, account);
            } else {
                googlePromptPending = true;
            }
        }
    }

    /**
     * The cloud record is decoded first. When it carries no save data, local data is pushed up and
     * authentication finishes. Otherwise it is restored automatically if the delegate agrees, or
     * the user is asked.
     */
    @Override
    public void invalidTimeStampError(JSONObject cloudData){

        CloudSaveData cloudSaveData = cloudSaveManager.getCloudSaveData(cloudData);

        if (cloudSaveData.saveData == null){
            cloudSaveManager.linkPlayer(localPlayer);
            cloudSaveManager.setIsUploadingEnabled(true);
            cloudSaveManager.overwriteRemoteData();
            authManager.updateAuthenticationData();
            linkToUdid2();
        } else {
            if(shouldAutoRestore(cloudSaveData)){
                cloudSaveManager.linkPlayer(localPlayer);
                cloudSaveManager.overwriteLocalData();
                authManager.overwriteLocalData();
                linkToUdid2();
            } else {
                // Uploading is switched off so local data cannot overwrite the cloud copy while
                // the popup waits for a choice.
                cloudSaveManager.setIsUploadingEnabled(false);
                showRestorePopup(linkedAccountName, cloudSaveData,
                        cloudSaveData.timestamp, cloudSaveData.cloudKaUserId);
            }
        }
    }

    /**
     * Branches on whether cloud save data exists, the linked player and its auth type, and the
     * local player's type. Empty cloud data leads to linking and pushing local data. Existing
     * cloud data leads to an auto-restore, a restore popup or the existing-account popup.
     */
    @Override
    public void kaUserIdMismatch(String localKaUserId, JSONObject cloudData){
        CloudSaveData cloudSaveData = cloudSaveManager.getCloudSaveData(cloudData);

        if(cloudSaveData.saveData == null){
            KaPlatformUser linkedPlayer = getLinkedPlayer();
            if(linkedPlayer == null){
                cloudSaveManager.setIsUploadingEnabled(true);
                cloudSaveManager.linkPlayer(localPlayer);
                // The remote overwrite happens only once the game handler is initialized;
                // otherwise the case is only logged and no local data is pushed.
                if (remoteDataManagerDelegate.isGameHandlerFinishedInitializing()){
                    cloudSaveManager.overwriteRemoteData();
                } else {
                    Log.e("RemoteDataManager", "NOT FINISHED INITIALIZE YET!!!!!");
                }
                authManager.linkPlayer(localPlayer);
                authManager.updateAuthenticationData();
                // Ends the attempt without setting authenticated or calling
                // onAuthenticationSucceeded, so a later authenticate call starts over.
                authenticating = false;
            } else if(linkedPlayer.getAuthenticationType() != null &&
                    linkedPlayer.getAuthenticationType().equals(ServerAuthenticationManager.AuthenticationType.GOOGLE.name())){
                if(!userDeclinedPrompt) {
                    showBlankAccountPopup(localPlayer.name);
                } else {
                    authenticating = false;
                }
            } else {
                // The callback does not branch on the error: it always enables uploading, tags the
                // chosen player GOOGLE, links it to both managers and ends the attempt.
                authManager.linkToGoogle(getLinkedPlayer(), false, new ServerAuthenticationManager.CompletionHandler() {
                    @Override
                    public void onCompletion(KaServerError err) {
                        KaPlatformUser player = null;
                        cloudSaveManager.setIsUploadingEnabled(true);

                        player = getLinkedPlayer();

                        if(player == null){
                            player = localPlayer;
                        }
                        // The tag is set on the player object before it is linked, so both
                        // managers receive it as a Google player.
                        player.setAuthenticationType(ServerAuthenticationManager.AuthenticationType.GOOGLE.name());
                        cloudSaveManager.linkPlayer(player);
                        if (remoteDataManagerDelegate.isGameHandlerFinishedInitializing()){
                            cloudSaveManager.overwriteRemoteData();
                        } else {
                            Log.e("RemoteDataManager", "NOT FINISHED INITIALIZE YET!!!!!");
                        }
                        authManager.linkPlayer(player);
                        authManager.updateAuthenticationData();
                        authenticating = false;

                    }
                });
            }
        } else {
            KaPlatformUser linkedPlayer = getLinkedPlayer();
            // Handles a UDID local player with no linked player; the auth-type null check comes
            // first, so a missing type falls through to the later branches.
            if((localPlayer.getAuthenticationType() != null &&
                    localPlayer.getAuthenticationType().equals(ServerAuthenticationManager.AuthenticationType.UDID.name())) &&
                    linkedPlayer == null){
                //no linked player
                if(shouldAutoRestore(cloudSaveData)){
                    cloudSaveManager.setIsUploadingEnabled(true);
                    cloudSaveManager.linkPlayer(localPlayer);
                    cloudSaveManager.overwriteLocalData();
                    authManager.overwriteLocalData();
                    linkToUdid2();
                } else {
                    cloudSaveManager.setIsUploadingEnabled(false);
                    showRestorePopup(linkedAccountName, cloudSaveData,
                            cloudSaveData.timestamp, cloudSaveData.cloudKaUserId);
                }
            } else if(linkedPlayer != null && linkedPlayer.getAuthenticationType() != null &&
                    linkedPlayer.getAuthenticationType().equals(ServerAuthenticationManager.AuthenticationType.GOOGLE.name()) ){
                if(!userDeclinedPrompt) {
                    // The local kaUserId, not an account name, is what the existing-account popup
                    // receives.
                    showExistingAccountPopup(localKaUserId);
                } else {
                    authenticating = false;
                }
            } else {
                // The delegate's level check decides whether an automatic restore is allowed here;
                // below that level the user is always asked.
                if (remoteDataManagerDelegate.isAboveUdidAuthenticationLevelRequirementWrite()) {
                    if (shouldAutoRestore(cloudSaveData)) {
                        cloudSaveManager.setIsUploadingEnabled(true);
                        cloudSaveManager.linkPlayer(localPlayer);
                        cloudSaveManager.overwriteLocalData();
                        authManager.overwriteLocalData();
                        linkToUdid2();
                    } else {
                        cloudSaveManager.setIsUploadingEnabled(false);
                        showRestorePopup(linkedAccountName, cloudSaveData,
                                cloudSaveData.timestamp, cloudSaveData.cloudKaUserId);
                    }
                } else {
                    cloudSaveManager.setIsUploadingEnabled(false);
                    showRestorePopup(linkedAccountName, cloudSaveData,
                            cloudSaveData.timestamp, cloudSaveData.cloudKaUserId);
                }

            }
        }
    }

    /**
     * Unlike the other mismatches, a save-id conflict always goes to the restore popup with
     * uploading switched off.
     */
    @Override
    public void saveIdMismatch(JSONObject cloudData){
        CloudSaveData cloudSaveData = cloudSaveManager.getCloudSaveData(cloudData);
        cloudSaveManager.setIsUploadingEnabled(false);
        showRestorePopup(linkedAccountName, cloudSaveData,
                cloudSaveData.timestamp, cloudSaveData.cloudKaUserId);
    }

    /**
     * Clears both flags so the next authenticate starts fresh. err must be non-null because its
     * code is read for the log.
     */
    @Override
    public void authenticationDidFail(ServerAuthenticationManager.AuthenticationType type, KaServerError err){
        Log.e("RemoteDataManager", "AUTH DID FAIL! " + err.getErrorCode() + " " + err.getErrorMessage());
        authenticating = false;
        authenticated = false;

    }

    /**
     * Data that arrives before the game handler and screen are ready is held, and a later arrival
     * replaces it. gameScreenInitializationDidFinish restores whatever is held.
     */
    @Override
    public void didReceiveSaveData(CloudSaveData cloudData) {
        if(!remoteDataManagerDelegate.isGameHandlerAndGameScreenFinishedInitializing()){
            saveDataPending = true;
            pendingSaveData = cloudData;
        } else {
            restoreCloudData(cloudData);
        }
    }


    /**
     * Links the local player and enables uploading, then finishes through linkToUdid2, whose
     * completion step replaces linkedAccountName with the local player's name.
     */
    @Override
    public void authenticationDidSucceed(ServerAuthenticationManager.AuthenticationType type,
                                         String playerName){
        linkedAccountName = playerName;
        cloudSaveManager.linkPlayer(localPlayer);
        cloudSaveManager.setIsUploadingEnabled(true);
        linkToUdid2();
    }

    @Override
    public CloudAuthenticationDataDelegate getDelegate() {
        // The cast throws ClassCastException unless the delegate object also implements
        // CloudAuthenticationDataDelegate.
        return (CloudAuthenticationDataDelegate) remoteDataManagerDelegate;
    }

    public void setCanAuthenticate(boolean isAllow) {
        canAuthenticate = isAllow;

    }

    /**
     * Marks authenticated, links localPlayer.getCopy() to the auth manager and notifies the
     * delegate. authenticating is cleared last, after the delegate callback has run.
     */
    private void completeLocalAuthentication(){
        authenticated = true;
        KaPlatformUser player = localPlayer.getCopy();
        linkedAccountName = player.name;
        authManager.linkPlayer(player);
        remoteDataManagerDelegate.onAuthenticationSucceeded();
        authenticating = false;
    }

    /**
     * The delegate is told of success before the UDID link request is made, with a separate
     * getCopy result.
     */
    private void linkToUdid2(){
        completeLocalAuthentication();
        KaPlatformUser player = localPlayer.getCopy();
        authManager.linkToUdid(player);
    }

    /**
     * With no Activity, only the name is parked. Cancel and Later decline, Logout and Switch do
     * nothing, and Yes creates a Google account and then logs into it.
     */
    private void showBlankAccountPopup(final String localAccountName) {
        if(getActivity() == null){
            pendingBlankAccountName = localAccountName;
            return;
        }

        RemoteDataManagerPopupInterface.RemoteDataManagerPopupListener listener = new RemoteDataManagerPopupInterface.RemoteDataManagerPopupListener() {
            @Override
            public void onChooseCancel() {
                declinePrompt();
            }

            @Override
            public void onChooseLater() {
                declinePrompt();

            }

            @Override
            public void onChooseLogout() {

            }

            @Override
            public void onChooseSwitch() {

            }

            @Override
            public void onChooseYes() {
                authManager.createGoogle(new ServerAuthenticationManager.CompletionHandler() {
                    @Override
                    public void onCompletion(KaServerError err) {
                        if(err != null) {
                            // Error code 500029 from the create call leads to the same login step
                            // as a successful create; any other code fails.
                            if(err.getErrorCode() == 500029) {
                                authManager.loginGoogle(new ServerAuthenticationManager.CompletionHandler() {
                                    @Override
                                    public void onCompletion(KaServerError err) {
                                        if(err == null) {
                                            cloudSaveManager.setIsUploadingEnabled(true);
                                            cloudSaveManager.linkPlayer(localPlayer);
                                            linkToUdid2();
                                            // Local data is cleared only after linkToUdid2 has
                                            // already reported success to the delegate.
                                            cloudSaveManager.clearLocalData();
                                        }else {
                                            authenticationDidFail(ServerAuthenticationManager.AuthenticationType.GOOGLE, err);
                                        }
                                    }
                                });
                            } else {
                                authenticationDidFail(ServerAuthenticationManager.AuthenticationType.GOOGLE, err);
                            }
                        }else {
                            authManager.loginGoogle(new ServerAuthenticationManager.CompletionHandler() {
                                @Override
                                public void onCompletion(KaServerError err) {
                                    if(err == null) {
                                        cloudSaveManager.setIsUploadingEnabled(true);
                                        cloudSaveManager.linkPlayer(localPlayer);
                                        linkToUdid2();
                                        cloudSaveManager.clearLocalData();
                                    }
                                    else {
                                        authenticationDidFail(ServerAuthenticationManager.AuthenticationType.GOOGLE, err);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
        remoteDataManagerPopupDelegate.showReplaceWithBlankAccount(localAccountName, listener);
    }

    /**
     * With no Activity, only the name is parked. Switch replaces local data with the cloud copy
     * and finishes, Logout ends the attempt, Later and Cancel decline, and Yes does nothing.
     */
    private void showExistingAccountPopup(final String cloudAccount) {
        if(getActivity() == null){
            pendingExistingAccountName = cloudAccount;
            return;
        }

        RemoteDataManagerPopupInterface.RemoteDataManagerPopupListener listener = new RemoteDataManagerPopupInterface.RemoteDataManagerPopupListener() {
            @Override
            public void onChooseSwitch() {

                cloudSaveManager.setIsUploadingEnabled(true);
                cloudSaveManager.linkPlayer(localPlayer);
                cloudSaveManager.overwriteLocalData();
                authManager.overwriteLocalData();
                linkToUdid2();
            }

            @Override
            public void onChooseLogout() {
                cloudSaveManager.setIsUploadingEnabled(true);
                // Re-enables uploading and ends the attempt without setting authenticated or
                // userDeclinedPrompt, so a later authenticate can prompt again.
                authenticating = false;
            }

            @Override
            public void onChooseLater() {
                declinePrompt();
            }

            @Override
            public void onChooseYes() {

            }

            @Override
            public void onChooseCancel() {
                declinePrompt();
            }
        };

        remoteDataManagerPopupDelegate.showReplaceWithExistingAccount(cloudAccount, listener);
    }



    /**
     * With no Activity, all four arguments are parked, and a later park replaces an earlier one.
     * Otherwise the user's choice goes to the public onChooseDevice or onChooseCloud.
     */
    private void showRestorePopup(final String accountName, final CloudSaveData saveData,
                                  final long timestamp, final String cloudKaUserId) {

        if(getActivity() == null){
            pendingRestore = new PendingRestore();
            pendingRestore.accountName = accountName;
            pendingRestore.saveData = saveData;
            pendingRestore.timestamp = timestamp;
            pendingRestore.cloudKaUserId = cloudKaUserId;
            return;
        }

        RemoteDataManagerPopupInterface.RemoteDataManagerPopupDataSelectionListener listener = new RemoteDataManagerPopupInterface.RemoteDataManagerPopupDataSelectionListener() {
            @Override
            public void onChooseDevice() {
                RemoteDataManager.this.onChooseDevice();
            }

            @Override
            public void onChooseCloud() {
                RemoteDataManager.this.onChooseCloud();
            }

            @Override
            public void onChooseLater() {
                // Records the decline and ends authentication. Uploading stays off.
                declinePrompt();
            }
        };

        remoteDataManagerPopupDelegate.showRestoreOrReplacePopup(accountName, saveData, timestamp, cloudKaUserId, listener);
    }

    public void onChooseDevice(){
        // Keeps the device data. The cloud copy is overwritten with whichever player is linked,
        // falling back to the local player.
        final GoogleAccountData account = GoogleManagerV2.getCurrentAccountData();
        if(account != null){ // user is currently signed into Google; link Google Account to local account
            KaPlatformUser player = getLinkedPlayer();
            if (player == null){
                player = localPlayer;
            }
            // The flag passed here is true, unlike the other linkToGoogle calls. The callback
            // proceeds the same way whether or not an error came back.
            authManager.linkToGoogle(player, true, new ServerAuthenticationManager.CompletionHandler() {
                @Override
                public void onCompletion(KaServerError err) {
                    // The linked player is read again inside the callback rather than reusing the
                    // one captured before the call.
                    KaPlatformUser player = getLinkedPlayer();
                    if(player == null){
                        player = localPlayer;
                    }
                    cloudSaveManager.setIsUploadingEnabled(true);
                    cloudSaveManager.linkPlayer(player);
                    cloudSaveManager.overwriteRemoteData();
                    authenticated = true;
                    linkedAccountName = player.name;
                    authManager.linkPlayer(player);
                    authManager.updateAuthenticationData();
                    authManager.linkToUdid(player);
                    remoteDataManagerDelegate.onAuthenticationSucceeded();
                    authenticating = false;
                }
            });
        } else {
            KaPlatformUser player = getLinkedPlayer();
            if(player == null){
                player = localPlayer;
            }
            cloudSaveManager.setIsUploadingEnabled(true);
            cloudSaveManager.linkPlayer(player);
            cloudSaveManager.overwriteRemoteData();
            authManager.linkPlayer(player);
            authManager.updateAuthenticationData();
            // Unlike the Google branch, this path neither sets authenticated nor notifies the
            // delegate; it only ends the attempt.
            authenticating = false;
        }
    }

    /**
     * The cloud copy wins: both managers overwrite local data before authentication finishes
     * through linkToUdid2.
     */
    public void onChooseCloud(){
        cloudSaveManager.setIsUploadingEnabled(true);
        cloudSaveManager.linkPlayer(localPlayer);
        cloudSaveManager.overwriteLocalData();
        authManager.overwriteLocalData();
        linkToUdid2();
    }

    /**
     * Uploads while uploading is allowed, then clears authenticated so the foreground authenticate
     * runs a full pass.
     */
    public void onAppEnterBackground(){
        if(canUploadCloudSave()){
            if(isSaveDataValid()) {
                uploadSaveDataToCloud();
            }
        }
        authenticated = false;
    }

    public void onAppEnterForeground(){
        // Lifts any earlier decline so that prompts may show again in this session.
        userDeclinedPrompt = false;
        authenticate();
    }

    public void onNetworkConnected(){
        authenticate();

    }

    public void onNetworkDisconnected(){
        authenticated = false;
    }

    /**
     * Unlike saveToCloud, this skips the delegate's isSaveDataValid check.
     */
    public void onResetSaveToCloud(){
        if(!canUploadCloudSave()){
            return;
        }
        uploadSaveDataToCloud();
    }

    /**
     * Replays deferred work in a fixed order: held save data, Google refresh, restore popup,
     * existing-account popup, then blank-account popup. While userDeclinedPrompt is true, the
     * three popups stay pending for a later call.
     */
    public void gameScreenInitializationDidFinish(){
        if (saveDataPending){
            restoreCloudData(pendingSaveData);
            saveDataPending = false;
        }
        if (googlePromptPending){
            googlePromptPending = false;
            // Uses the Google account current now, not the one from the earlier deferred callback.
            refreshGoogleAccount(false, GoogleManagerV2.getCurrentAccountData());
        }
        if(pendingRestore != null && !userDeclinedPrompt){
            restorePendingSave(pendingRestore);
            pendingRestore = null;
        }
        if(pendingExistingAccountName != null && !userDeclinedPrompt){
            showExistingAccountPopup(pendingExistingAccountName);
            pendingExistingAccountName = null;
        }
        if(pendingBlankAccountName != null && !userDeclinedPrompt) {
            showBlankAccountPopup(pendingBlankAccountName);
            pendingBlankAccountName = null;
        }
    }

    /**
     * False before initialize or while the game handler is still initializing. When a UDID player
     * is linked, the delegate decides; with no linked player or any other type, uploading is
     * allowed.
     */
    private boolean canUploadCloudSave(){
        if(!initialized) {
            return false;
        }
        if(!remoteDataManagerDelegate.isGameHandlerFinishedInitializing()){
            return false;
        }
        if(getLinkedPlayer() != null && getLinkedPlayer().getAuthenticationType() != null && getLinkedPlayer().getAuthenticationType().equals(ServerAuthenticationManager.AuthenticationType.UDID.name())){
            return remoteDataManagerDelegate.canUploadCloudSaveData();
        } else {
            return true;
        }
    }

    /**
     * Returns early unless the manager is initialized, authentication is allowed and no attempt is
     * running or complete. A player without a kaUserId or authToken gets a fresh UDID login;
     * otherwise existing UDID data is requested. The result arrives through the listener
     * callbacks.
     */
    public void authenticate(){
        if(!initialized || !canAuthenticate || authenticated || authenticating){
            return;
        }
        authenticating = true;
        KaPlatformUser player = localPlayer;
        if(player.kaUserId == null || player.authToken == null){
            authManager.authenticateUDID();
        } else {
            authManager.requestAuthenticationData(ServerAuthenticationManager.AuthenticationType.UDID);
        }
    }

    /**
     * Uploads only when uploading is allowed and the delegate calls the data valid.
     */
    public void saveToCloud(){
        if(canUploadCloudSave()){
            if(isSaveDataValid()) {
                uploadSaveDataToCloud();
            }
        }
    }

    public boolean isAuthenticated(){
        return authenticated;
    }

    /**
     * Reads from cloudSaveManager, so this works only after initialize.
     */
    public KaPlatformUser getLinkedPlayer() {
        return cloudSaveManager.getLinkedPlayer();
    }


}
