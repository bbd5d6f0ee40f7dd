/*
 * Connects the game's save data with one Google Play Games snapshot stored under a fixed name.
 * Saving waits for SnapshotCoordinator to report that snapshot closed, opens it, writes
 * SaveDataManager's data with player-based metadata, commits it, and records the save time.
 * Loading shows a download overlay, opens the same snapshot, passes its contents to
 * SaveDataManager, shows a cloud-save popup and then closes the snapshot without writing. The
 * activity stored by onResume supplies the client, resources and fragment transitions, so onResume
 * has to run before the other calls. A cancel event clears loadRequested, so a load that finishes
 * after the cancel is not applied.
 */
package com.alvolor.solitaireandroid.system.googleSavedGame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.alvolor.sharedlibs.core.EagerServerTimeHandler;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.event.Event;
import com.alvolor.sharedlibs.event.EventListener;
import com.alvolor.sharedlibs.google.GoogleManagerV2;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.events.DownloadDataFinishedEvent;
import com.alvolor.solitaireandroid.system.SaveDataManager;
import com.alvolor.solitaireandroid.system.SoundManager;
import com.alvolor.solitaireandroid.system.TransitionManager;
import com.alvolor.solitaireandroid.system.UserDataManager;
import com.alvolor.solitaireandroid.system.analytics.CrashlyticsHelper;
import com.alvolor.solitaireandroid.ui.DownloadFragment;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;
import com.alvolor.solitaireandroid.ui.fragment.CloudSaveFragment;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class GoogleSavedGameManager extends ManagerBase implements EventListener{
    /**
     * Request code given to startActivityForResult; onActivityResult only acts on results that
     * carry this code.
     */
    public static final int REQUEST_CODE_SAVED_GAMES_UI = 9009;
    private static GoogleSavedGameManager instance = null;
    private SolitaireBaseActivity activity;
    private SnapshotsClient snapshotsClient;
    /**
     * Set when a load starts and cleared by the cancel event or a failed open; a snapshot that
     * arrives after it is cleared is closed without being applied.
     */
    private boolean loadRequested = false;

    /**
     * The null check here runs outside the lock; createInstance checks again under
     * synchronization, so only one instance is created and registered.
     */
    public static GoogleSavedGameManager getInstance(){
        if (instance == null){
            createInstance();
        }

        return instance;
    }

    private static synchronized void createInstance(){
        if (instance == null){
            instance = new GoogleSavedGameManager();
            // Registers the new instance for the download-cancel event, so onEvent can clear
            // loadRequested.
            int eventId = R.string.event_game_download_data_cancel;
            EagerEventDispatcher.addUniqueListener(eventId,instance);
        }
    }

    @Override
    protected void onConfigUpdated() {

    }

    /**
     * Each resume replaces the stored activity, and later calls use the activity that resumed
     * last; the cached SnapshotsClient is not rebuilt here.
     */
    public void onResume(SolitaireBaseActivity activity){
        this.activity = activity;
    }

    public void showSavedGames(){
        SnapshotsClient snapshotsClient = obtainSnapshotsClient();

        // The app name becomes the picker title; the two false flags and the limit of 5 are passed
        // through SnapshotCoordinator to the picker request.
        Task<Intent> intentTask = SnapshotCoordinator.getInstance().getSelectSnapshotIntent(snapshotsClient,
                activity.getString(R.string.app_name),
                false,
                false,
                5
                );

        intentTask.addOnCompleteListener(new OnCompleteListener<Intent>() {
            @Override
            public void onComplete(Task task) {
                // A failed intent task and an exception while launching the picker are only logged
                // to Crashlytics, and no picker is shown.
                try {
                    if (task.isSuccessful()) {
                        activity.startActivityForResult((Intent) task.getResult(), REQUEST_CODE_SAVED_GAMES_UI);
                    } else {
                        CrashlyticsHelper.logException(task.getException());
                    }
                }
                catch (Exception e){
                    CrashlyticsHelper.logException(e);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a picker result that carries snapshot metadata starts a load; the chosen entry is
        // not read from the intent, because loadFromSnapshot always opens the fixed name.
        if (requestCode == REQUEST_CODE_SAVED_GAMES_UI && data != null) {
            if (data.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
                Log.d("GoogleSavedGameManager", "load save");
                loadFromSnapshot();
            }
        }
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getId() == R.string.event_game_download_data_cancel) {
            loadRequested = false;
        }
    }

    /**
     * Caches the client after the first success; returns null when the user is not signed in or
     * creation throws, and that null is not cached, so a later call tries again.
     */
    private SnapshotsClient obtainSnapshotsClient() {
        if (snapshotsClient != null) {
            return snapshotsClient;
        }

        try {
            if (GoogleManagerV2.isLoggedIn()) {
                snapshotsClient = PlayGames.getSnapshotsClient(activity);
                Log.d("GoogleSavedGameManager", "save name = solitairesavedgame");
            } else {
                return null;
            }
        } catch (Exception e){
            CrashlyticsHelper.logException(e);
            return null;
        }

        return snapshotsClient;
    }

    private Bitmap createCoverImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false the drawable is decoded at its stored pixel size, with no density
        // scaling, for use as the snapshot cover.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.klondike_1,
                options);
        return bitmap;
    }

    private Task<SnapshotsClient.DataOrConflict<Snapshot>> openSnapshot() {

        SnapshotCoordinator snapshotCoordinator = SnapshotCoordinator.getInstance();

        // This failure listener only logs; continueWithTask runs the continuation whether or not
        // the wait succeeded, so the open is still tried after a failed wait.
        Task<Result> task = snapshotCoordinator.waitForClosed("solitairesavedgame")
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        CrashlyticsHelper.logException(e);
                        Log.d("GoogleSavedGameManager",
                                "There was a problem waiting for the file to close! " +
                                        e.getMessage());
                    }
                });

        return task.continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
            @Override
            public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<Result> task) throws Exception {
                // Opens the fixed-name snapshot with the flag and policy value exactly as given;
                // the client comes from obtainSnapshotsClient at the moment the wait completes.
                return snapshotCoordinator.open(obtainSnapshotsClient(), "solitairesavedgame", true, 3).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        CrashlyticsHelper.logException(e);
                        Log.d("GoogleSavedGameManager",
                                "There was a problem with DataOrConflict! " +
                                        e.getMessage());
                    }
                });
            }
        });
    }

    private void loadSaveFromSnapshot(Snapshot snapshot) throws IOException {
        byte[] data = snapshot.getSnapshotContents().readFully();
        // The bytes are decoded with the platform default charset, the same charset getBytes()
        // uses when saving.
        String s = new String(data);
        Log.d("GoogleSavedGameManager", "json string = " + s);
        SaveDataManager.getInstance().loadFromJson(s);
    }

    private Task<SnapshotMetadata> writeAndCommitSnapshot(Snapshot snapshot) {
        // Replaces the whole snapshot contents with the string form of the current save data.
        snapshot.getSnapshotContents().writeBytes(SaveDataManager.getInstance()
                                                      .getSaveData()
                                                      .toString()
                                                      .getBytes());

        UserDataManager userDataManager = UserDataManager.getInstance();

        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setCoverImage(createCoverImage())
                .setDescription(String.format("%s Lv.%d %s\n%s",
                        userDataManager.getPlayerName(),
                        userDataManager.getLevel(),
                        userDataManager.getRank(),
                        Calendar.getInstance().getTime().toString()))
                .build();

        // saveSnapshot waits on the returned task and records the save time only when it succeeds.
        return SnapshotCoordinator.getInstance().commitAndClose(obtainSnapshotsClient(),
                                                                snapshot,
                                                                metadataChange);
    }

    /**
     * Shows the cloud-save popup over an overlay in popup_frame and plays the popup sound; it is
     * called only after a successful load.
     */
    private void showCloudSaveDialog() {
        CloudSaveFragment cloudSaveFragment = new CloudSaveFragment();
        cloudSaveFragment.setHasOverlay(true);

        TransitionManager.getInstance().force().fragmentTransition(
                activity,
                activity,
                R.id.popup_frame,
                cloudSaveFragment,
                true,
                false);

        SoundManager.playPopup();
    }

    public void loadFromSnapshot() {
        // The flag is set before the open starts, so a cancel that arrives while the open is
        // pending clears it in time.
        loadRequested = true;

        DownloadFragment downloadFragment = new DownloadFragment();
        downloadFragment.setHasOverlay(true);
        downloadFragment.setDefaultText(R.string.download_data_description);
        // The overlay waits for the finish event, which both the success path and the failure path
        // below dispatch.
        downloadFragment.setListeningEvent(R.string.event_game_download_data_finish);

        TransitionManager.getInstance().fragmentTransition(
                activity,
                activity,
                R.id.downloadFragment,
                downloadFragment,
                false,
                false);

        try {
            openSnapshot().addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
                            // The finish event goes out before the data is checked, so the overlay
                            // is released even when a conflict is left unresolved.
                            EagerEventDispatcher.dispatch(new DownloadDataFinishedEvent());

                            final Snapshot snapshot = result.getData();

                            // Null data means the open returned an unresolved conflict, and
                            // nothing is loaded.
                            if (snapshot == null) {
                                Log.w("GoogleSavedGameManager",
                                        "Conflict was not resolved automatically, waiting for user to resolve.");
                            } else {
                                // If the user cancelled the download while the open was pending,
                                // the loaded data is not applied.
                                if (loadRequested) {
                                    try {
                                        loadSaveFromSnapshot(snapshot);
                                        showCloudSaveDialog();

                                        Log.i("GoogleSavedGameManager",
                                                "Snapshot loaded! " + snapshot.getMetadata()
                                                        .getUniqueName());
                                    } catch (IOException e) {
                                        Log.e("GoogleSavedGameManager", "Error while reading snapshot contents: " + e.getMessage());
                                    }
                                }
                            }

                            // Runs on every success path, after a load, after a skipped load, and
                            // when the snapshot is null, where the null is passed to the
                            // coordinator as is.
                            SnapshotCoordinator.getInstance().discardAndClose(obtainSnapshotsClient(),
                                                                             snapshot)
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            CrashlyticsHelper.logException(e);
                                            Log.d("GoogleSavedGameManager",
                                                    "There was a problem discarding the snapshot! " +
                                                            e.getMessage());
                                        }
                                    });
                        }
                    }
            ).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // A failed open clears the flag and still dispatches the finish event, so the
                    // overlay does not stay open.
                    loadRequested = false;
                    EagerEventDispatcher.dispatch(new DownloadDataFinishedEvent());
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while starting the open; asynchronous failures go to
            // the listeners above.
            CrashlyticsHelper.logException(e);
        }
    }



    /**
     * Returns silently when the user is not signed in, so nothing is opened or written.
     */
    public void saveSnapshot() {
        if (!GoogleManagerV2.isLoggedIn()){
            return;
        }

        try {
            Log.d("GoogleSavedGameManager", "saveSnapshot");
            openSnapshot().addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task task) {
                    try {
                        // getResult throws if the open failed; the catch below logs it, so a
                        // failed open writes nothing.
                        SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict = (SnapshotsClient.DataOrConflict<Snapshot>) task.getResult();
                        final Snapshot snapshot = dataOrConflict.getData();

                        // A conflict result is skipped here without writing, and the snapshot is
                        // not closed on this path.
                        if (snapshot == null) {
                            return;
                        }

                        Log.d("GoogleSavedGameManager", "Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());
                        writeAndCommitSnapshot(snapshot).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                            @Override
                            public void onComplete(Task task) {
                                try {
                                    if (task.isSuccessful()) {
                                        // A server time of -1 means it is unknown, so the device
                                        // clock is used instead, in seconds like the server time.
                                        long serverTime = EagerServerTimeHandler.currentTime();
                                        serverTime = (serverTime == -1) ? new Date().getTime() / 1000 : serverTime;
                                        // Whichever time is chosen, server or device, is stored as
                                        // the last cloud-save date, and only after the commit
                                        // succeeds.
                                        UserDataManager.getInstance().setLastCloudSaveDate(serverTime);
                                        Log.i("GoogleSavedGameManager", "Snapshot saved! " + snapshot.getMetadata().getUniqueName());
                                    } else {
                                        CrashlyticsHelper.logException(task.getException());
                                        Log.d("GoogleSavedGameManager", "Save snapshot failed! " + task.getException());
                                    }
                                } catch (Exception e) {
                                    CrashlyticsHelper.logException(e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        CrashlyticsHelper.logException(e);
                    }
                }
            });
        } catch (Exception e){
            // Catches only exceptions thrown while starting the open; failures inside the
            // callbacks are caught and logged there.
            CrashlyticsHelper.logException(e);
        }
    }
}
