// Stand-in for Play Games Services v2: what is known of a saved snapshot.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {

    private final String uniqueName;

    public SnapshotMetadata(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getUniqueName() {
        return uniqueName;
    }
}
