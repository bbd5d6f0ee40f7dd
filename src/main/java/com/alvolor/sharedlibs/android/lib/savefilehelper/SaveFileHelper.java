package com.alvolor.sharedlibs.android.lib.savefilehelper;

import android.content.Context;
import android.util.AtomicFile;

import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Saves and loads text files by a path relative to the app's private files folder, e.g.
 * "save/p.json"; missing sub-folders are created on save.
 */
public final class SaveFileHelper {

    private static final String TAG = "SaveFileHelper";

    private SaveFileHelper() {
    }

    /**
     * Writes data (UTF-8) to the file at path.
     *
     * @param directory the folder path is relative to; null means the app's private files folder.
     * @param atomic true writes through an AtomicFile: a crash while writing leaves the previous
     *               content readable.
     * @return true when the file was written.
     */
    public static boolean save(Context context, String path, String data, @Nullable File directory, boolean atomic) {
        File file = new File(directory != null ? directory : context.getFilesDir(), path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(TAG, "Could not create folder " + parent);
            return false;
        }

        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        if (atomic) {
            AtomicFile atomicFile = new AtomicFile(file);
            FileOutputStream out = null;
            try {
                out = atomicFile.startWrite();
                out.write(bytes);
                atomicFile.finishWrite(out);
                return true;
            } catch (IOException e) {
                Log.e(TAG, "Could not save " + path, e);
                if (out != null) {
                    atomicFile.failWrite(out);
                }
                return false;
            }
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Could not save " + path, e);
            return false;
        }
    }

    /**
     * @return the file's text, or null when the file does not exist or cannot be read.
     */
    @Nullable
    public static String loadDataAsString(Context context, String path) {
        File file = new File(context.getFilesDir(), path);
        try {
            // AtomicFile also brings back the previous content of an interrupted atomic save.
            return new String(new AtomicFile(file).readFully(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Could not load " + path, e);
            return null;
        }
    }

    /**
     * @return the file parsed as a JSON object, or null when it is missing or not a JSON object.
     */
    @Nullable
    public static JSONObject loadDataAsJSONObject(Context context, String path) {
        String data = loadDataAsString(context, path);
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse " + path, e);
            return null;
        }
    }
}
