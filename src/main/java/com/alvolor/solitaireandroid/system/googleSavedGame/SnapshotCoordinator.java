package com.alvolor.solitaireandroid.system.googleSavedGame;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serialises the use of each snapshot name: a snapshot must be closed (committed or discarded)
 * before it is opened again. open fails while the name is in use; waitForClosed completes once it
 * is free. Every call is forwarded to the SnapshotsClient.
 */
public class SnapshotCoordinator {

    private static final SnapshotCoordinator instance = new SnapshotCoordinator();

    /**
     * Names opened (or being opened) and not closed yet.
     */
    private final Set<String> openNames = new HashSet<>();
    private final Map<String, List<TaskCompletionSource<Result>>> closeWaiters = new HashMap<>();

    private SnapshotCoordinator() {
    }

    public static SnapshotCoordinator getInstance() {
        return instance;
    }

    public Task<Intent> getSelectSnapshotIntent(SnapshotsClient snapshotsClient, String title, boolean allowAddButton,
                                                boolean allowDelete, int maxSnapshots) {
        return snapshotsClient.getSelectSnapshotIntent(title, allowAddButton, allowDelete, maxSnapshots);
    }

    /**
     * Completes at once when the name is not in use, else when it is closed. The result is
     * always null.
     */
    public Task<Result> waitForClosed(String snapshotName) {
        synchronized (this) {
            if (!openNames.contains(snapshotName)) {
                return Tasks.forResult(null);
            }
            TaskCompletionSource<Result> source = new TaskCompletionSource<>();
            List<TaskCompletionSource<Result>> waiters = closeWaiters.get(snapshotName);
            if (waiters == null) {
                waiters = new ArrayList<>();
                closeWaiters.put(snapshotName, waiters);
            }
            waiters.add(source);
            return source.getTask();
        }
    }

    /**
     * Fails when the name is already open. A failed open, or one that ends in a conflict (no
     * data), leaves the name free again.
     */
    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient snapshotsClient, final String snapshotName,
                                                                boolean createIfNotFound, int conflictPolicy) {
        synchronized (this) {
            if (openNames.contains(snapshotName)) {
                return Tasks.forException(new IllegalStateException(snapshotName + " is already open"));
            }
            openNames.add(snapshotName);
        }

        Task<SnapshotsClient.DataOrConflict<Snapshot>> task;
        try {
            task = snapshotsClient.open(snapshotName, createIfNotFound, conflictPolicy);
        } catch (RuntimeException e) {
            setClosed(snapshotName);
            return Tasks.forException(e);
        }

        return task.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask) {
                if (!openTask.isSuccessful() || openTask.getResult().getData() == null) {
                    setClosed(snapshotName);
                }
            }
        });
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient snapshotsClient, Snapshot snapshot,
                                                 SnapshotMetadataChange metadataChange) {
        final String snapshotName = snapshot.getMetadata().getUniqueName();
        Task<SnapshotMetadata> task;
        try {
            task = snapshotsClient.commitAndClose(snapshot, metadataChange);
        } catch (RuntimeException e) {
            setClosed(snapshotName);
            return Tasks.forException(e);
        }
        return task.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
            @Override
            public void onComplete(@NonNull Task<SnapshotMetadata> commitTask) {
                setClosed(snapshotName);
            }
        });
    }

    public Task<Void> discardAndClose(SnapshotsClient snapshotsClient, Snapshot snapshot) {
        final String snapshotName = snapshot.getMetadata().getUniqueName();
        Task<Void> task;
        try {
            task = snapshotsClient.discardAndClose(snapshot);
        } catch (RuntimeException e) {
            setClosed(snapshotName);
            return Tasks.forException(e);
        }
        return task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> discardTask) {
                setClosed(snapshotName);
            }
        });
    }

    private void setClosed(String snapshotName) {
        List<TaskCompletionSource<Result>> waiters;
        synchronized (this) {
            openNames.remove(snapshotName);
            waiters = closeWaiters.remove(snapshotName);
        }
        if (waiters != null) {
            for (TaskCompletionSource<Result> waiter : waiters) {
                waiter.trySetResult(null);
            }
        }
    }
}
