// Stand-in for Play Games Services v2: saved-game snapshots of the signed-in local player kept in the app's files (playgames/snapshots); there is no snapshot picker screen.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;

public class SnapshotsClient {

    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";

    private final Context context;

    SnapshotsClient(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        /**
         * Null when there is a conflict to resolve (never, with one device).
         */
        public T getData() {
            return data;
        }
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return Tasks.forException(new UnsupportedOperationException("No snapshot screen in the Play Games stand-in"));
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        synchronized (LocalPlayGames.class) {
            try {
                checkSignedIn();
                File data = dataFile(name);
                byte[] bytes;
                if (data.exists()) {
                    bytes = LocalPlayGames.readBytes(data);
                } else if (createIfNotFound) {
                    bytes = new byte[0];
                } else {
                    throw new FileNotFoundException("No snapshot " + name);
                }
                Snapshot snapshot = new Snapshot(new SnapshotMetadata(name), new SnapshotContents(bytes));
                return Tasks.forResult(new DataOrConflict<>(snapshot));
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    /**
     * Writes the contents, then the description, time and cover image beside them.
     */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        synchronized (LocalPlayGames.class) {
            try {
                checkSignedIn();
                String name = snapshot.getMetadata().getUniqueName();
                LocalPlayGames.writeBytes(dataFile(name), snapshot.getSnapshotContents().readFully());

                JSONObject meta = new JSONObject();
                meta.put("uniqueName", name);
                meta.put("lastModified", System.currentTimeMillis());
                if (change != null && change.getDescription() != null) {
                    meta.put("description", change.getDescription());
                }
                LocalPlayGames.writeBytes(new File(LocalPlayGames.snapshotDir(context), fileName(name) + ".json"),
                        meta.toString().getBytes(StandardCharsets.UTF_8));

                Bitmap cover = change != null ? change.getCoverImage() : null;
                if (cover != null) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    cover.compress(Bitmap.CompressFormat.PNG, 100, png);
                    LocalPlayGames.writeBytes(new File(LocalPlayGames.snapshotDir(context), fileName(name) + ".png"), png.toByteArray());
                }
                return Tasks.forResult(snapshot.getMetadata());
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    private void checkSignedIn() {
        if (LocalPlayGames.getPlayer(context) == null) {
            throw new IllegalStateException("Not signed in");
        }
    }

    private File dataFile(String name) {
        return new File(LocalPlayGames.snapshotDir(context), fileName(name) + ".data");
    }

    private static String fileName(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
