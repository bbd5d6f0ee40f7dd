// Part of the Play Games v2 stand-in: where the local player, the achievements and the saved-game snapshots are kept (the app's files, folder "playgames").
package com.google.android.gms.games;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

final class LocalPlayGames {

    static final String PLAYER_NAME = "Player";

    static File dir(Context context) {
        File dir = new File(context.getFilesDir(), "playgames");
        dir.mkdirs();
        return dir;
    }

    static File snapshotDir(Context context) {
        File dir = new File(dir(context), "snapshots");
        dir.mkdirs();
        return dir;
    }

    /**
     * The signed-in player, or null while nobody has signed in on this install.
     */
    static synchronized Player getPlayer(Context context) {
        JSONObject json = readJson(new File(dir(context), "player.json"));
        if (json == null) {
            return null;
        }
        return new Player(json.optString("id"), json.optString("name", PLAYER_NAME));
    }

    /**
     * Creates the local player on the first sign-in; later sign-ins keep it.
     */
    static synchronized Player signIn(Context context) throws IOException {
        Player player = getPlayer(context);
        if (player != null) {
            return player;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", "local-" + UUID.randomUUID());
            json.put("name", PLAYER_NAME);
        } catch (Exception e) {
            throw new IOException(e);
        }
        writeBytes(new File(dir(context), "player.json"), json.toString().getBytes(StandardCharsets.UTF_8));
        return getPlayer(context);
    }

    static JSONObject readJson(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            return new JSONObject(new String(readBytes(file), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) file.length()];
            int offset = 0;
            while (offset < buffer.length) {
                int read = in.read(buffer, offset, buffer.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            return buffer;
        }
    }

    /**
     * Written to a temporary file first, then renamed, so a crash never leaves half a file.
     */
    static void writeBytes(File file, byte[] data) throws IOException {
        File temp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot write " + file);
        }
    }
}
