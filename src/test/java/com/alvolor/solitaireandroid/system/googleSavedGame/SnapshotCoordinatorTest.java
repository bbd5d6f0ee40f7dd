package com.alvolor.solitaireandroid.system.googleSavedGame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SnapshotCoordinatorTest {

    @Test
    public void aSnapshotIsOpenOnceAtATimeAndItsSavedBytesComeBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        PlayGames.getGamesSignInClient(activity).signIn();
        SnapshotsClient client = PlayGames.getSnapshotsClient(activity);
        SnapshotCoordinator coordinator = SnapshotCoordinator.getInstance();

        Snapshot snapshot = coordinator.open(client, "solitairesavedgame", true, 3).getResult().getData();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(coordinator.open(client, "solitairesavedgame", true, 3).isSuccessful());
        Task<Result> closed = coordinator.waitForClosed("solitairesavedgame");
        assertFalse(closed.isComplete());

        snapshot.getSnapshotContents().writeBytes("{\"level\":3}".getBytes());
        coordinator.commitAndClose(client, snapshot, new SnapshotMetadataChange.Builder().setDescription("Lv.3").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.isComplete());

        Snapshot reopened = coordinator.open(client, "solitairesavedgame", false, 3).getResult().getData();
        assertArrayEquals("{\"level\":3}".getBytes(), reopened.getSnapshotContents().readFully());
        coordinator.discardAndClose(client, reopened);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(coordinator.waitForClosed("solitairesavedgame").isComplete());
    }
}
