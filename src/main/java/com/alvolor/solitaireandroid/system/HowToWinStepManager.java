/*
 * Manages per-seed solution step lists that are kept as JSON files under the app's private
 * "Seed/<mode>" directory, each named by the mode's toString plus the seed id plus ".json".
 * checkJsonStep parses a cached file into the shared jsonStepList. onStartDownloadSeedStep uses
 * that cache, or clears the mode directory and fetches the file on an AsyncTask; it dispatches
 * GamePlayLoadHowToWinSuccess on a local hit or after a successful download. onStartUploadSeedStep
 * writes a JSON object to the same path and, when online, posts it base64-encoded with an md5
 * signature. The static showingHowToWin flag is process-wide state that callers set and read.
 */
package com.alvolor.solitaireandroid.system;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.util.Base64;

import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequest;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.sharedlibs.utils.networkutil.NetworkAvailabilityHelper;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.events.GamePlayLoadHowToWinSuccess;
import com.alvolor.solitaireandroid.gameplay.GamePlayMode;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.step.Step;
import com.alvolor.solitaireandroid.gameplay.core.step.StepFactory;
import com.kore.ServerUtils.ServerUtils;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import com.alvolor.sharedlibs.networking.HttpRequest;
import okhttp3.HttpUrl;

public class HowToWinStepManager extends ManagerBase {
    public static final String USING_HOW_TO_WIN_KEY = "usingHowToWinKey";
    private static HowToWinStepManager instance;

    /**
     * Held statically, so it can be read or set without obtaining the singleton.
     */
    private static boolean showingHowToWin;
    /**
     * Holds Step objects and is replaced on every load. It is null until the first load; after a
     * read failure it is an empty list.
     */
    private List jsonStepList;

    public static boolean isShowingHowToWin() {
        return showingHowToWin;
    }

    public static void setShowingHowToWin(boolean isShowing) {
        HowToWinStepManager.showingHowToWin = isShowing;
    }

    /**
     * Reads the whole file into one UTF-8 string, using a buffer sized by available(). It then
     * walks the consecutively numbered keys StepJson0, StepJson1, and so on, turning each into a
     * Step through StepFactory.
     */
    private void loadJsonStepsFromFile(File srcFile){
        // A new list is made before reading, so a failed read leaves an empty list rather than the
        // previous seed's steps. Callers still holding the old reference keep the old list.
        jsonStepList = new Vector();
        String json = null;
        try {
            try (InputStream is = new DataInputStream(new FileInputStream(srcFile))) {
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                json = new String(buffer, Charset.forName("UTF-8"));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int i = 0;
                // Stops at the first missing index: for keys StepJson0, StepJson1 and StepJson3,
                // only two steps are loaded because StepJson2 is absent.
                while (jsonObject.has("StepJson" + i)) {
                    JSONObject obj = jsonObject.getJSONObject("StepJson" + i);
                    Step step = StepFactory.createStepFromJson(obj);
                    jsonStepList.add(step);
                    i++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-checks for null inside the synchronized method, so that racing first calls build only one
     * instance; the recorder calls bracket the construction.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            ManagerInstantiateRecorder.startInitialization("HowToWinStepManager");
            instance = new HowToWinStepManager();
            ManagerInstantiateRecorder.finishInitialization("HowToWinStepManager");
        }
    }

    /**
     * The unsynchronized null check is only a fast path; the actual creation goes through the
     * synchronized createInstance.
     */
    public static HowToWinStepManager getInstance() {
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    /**
     * Returns null only when the cache file does not exist. Otherwise it returns the freshly
     * loaded list, which can be empty if the read failed. For seed "42" the file is
     * Seed/<mode>/<mode>42.json.
     */
    public List<Step> checkJsonStep(String seedId, GamePlayMode mode) {
        String jsonFileName = mode.toString() + seedId + ".json";
        ContextWrapper cw = new ContextWrapper(Application.getInstance());
        // getDir creates the "Seed" directory if it does not exist yet, so only the mode
        // subdirectory can be missing.
        File directory = cw.getDir("Seed", Context.MODE_PRIVATE);

        File modeDir = new File(directory, mode.toString());
        File downloadPath = new File(modeDir, jsonFileName);
        if (downloadPath.exists()) {
            loadJsonStepsFromFile(downloadPath);
            return jsonStepList;
        }
        return null;
    }

    /**
     * Returns whatever the last load produced, or null if nothing has been loaded.
     */
    public List<Step> getCurrentJsonStepList() {
        return jsonStepList;
    }


    /**
     * On a cache miss the whole mode directory is deleted, so only the newly downloaded seed
     * remains cached for that mode. Without a network nothing is downloaded and no event is sent.
     * On a cache hit, checkJsonStep has already filled jsonStepList before the success event is
     * dispatched.
     */
    public void onStartDownloadSeedStep(final String seedId, GamePlayMode mode, Activity activity) {
        GamePlayManager.getInstance().getMainActivity().resetLeaderboardImage();

        if (checkJsonStep(seedId, mode) == null) {
            Context context = Application.getInstance();

            String modeName = mode.toString();
            File directory = context.getDir("Seed", Context.MODE_PRIVATE);
            directory = new File(directory, modeName);
            if (directory.exists()) {
                DownloadCloudPicturesManager.getInstance().deleteRecursive(directory);
            }
            if (NetworkAvailabilityHelper.isNetworkAvailable()) {
                DownloadTask downloadTask = new DownloadTask(mode);
                downloadTask.execute(seedId);
            }
        } else {
            // The cache hit dispatches synchronously on the caller's thread, while the download
            // path dispatches later from onPostExecute.
            GamePlayLoadHowToWinSuccess success = new GamePlayLoadHowToWinSuccess();
            EagerEventDispatcher.dispatch(success);

        }
    }

    /**
     * Static nested class, so it keeps no reference to the manager. The mode is fixed at
     * construction, and the seed id is the first argument given to execute.
     */
    private static class DownloadTask extends AsyncTask<String, Void, Boolean> {
        private GamePlayMode mode;

        DownloadTask(GamePlayMode mode) {
            super();
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            Log.d("Download_Json", "start");
        }

        @Override
        protected Boolean doInBackground(String... seedIds) {
            ContextWrapper cw = new ContextWrapper(Application.getInstance());
            File directory = cw.getDir("Seed", Context.MODE_PRIVATE);

            File modeDir = new File(directory, mode.toString());
            if (!modeDir.exists()) {
                boolean result = modeDir.mkdir();
                // If the directory cannot be created, the task reports failure without trying the
                // network.
                if (!result) {
                    return false;
                }
            }


            URL url = toUrl("https://seed-storage.example/solitaire_classic/solitaire_classic/SeedStep/"
                    + mode.toString() + "/" + mode.toString() + seedIds[0] + ".json");
            HttpURLConnection connection = null;
            // This setting is static, so it turns off automatic redirect following for every
            // HttpURLConnection made afterwards in the process.
            HttpURLConnection.setFollowRedirects(false);
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // For an error status (400 or higher), getInputStream throws an IOException, which
                // the outer catch turns into a false result.
                InputStream inputStream = connection.getInputStream();
                int readBytes;
                byte[] buffer = new byte[1024];
                // write bytes to file
                File downloadPath = new File(modeDir, mode.toString() + seedIds[0] + ".json");
                try (OutputStream output = new FileOutputStream(downloadPath)) {
                    while ((readBytes = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, readBytes);
                    }

                    output.flush();
                } catch (IOException e) {
                    // Deletes the partly written file so a later checkJsonStep cannot treat a
                    // truncated file as a cached seed; the rethrow sends control to the outer
                    // catch.
                    downloadPath.delete();
                    throw e;
                }
                inputStream.close();
                Log.d("Download_File", "Download Path " + downloadPath.getAbsolutePath());
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, releasing the connection before the result is
                // returned.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return false;
        }

        /**
         * Uses the URL that the network layer's HttpRequest.toRequestUrl produces when it returns
         * one. Otherwise it parses the raw string, and returns null if that string is malformed.
         */
        private URL toUrl(String url) {
            try {
                // The network layer's server setting points the download at a local server.
                HttpUrl requestUrl = HttpRequest.toRequestUrl(url);
                return requestUrl != null ? requestUrl.url() : new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Log.d("Download_Json", "successful");
                GamePlayLoadHowToWinSuccess success = new GamePlayLoadHowToWinSuccess();
                EagerEventDispatcher.dispatch(success);
            } else {
                Log.d("Download_Json", "fail");

            }
        }

    }

    /**
     * Always writes the JSON locally first, so a later checkJsonStep finds it even when offline.
     * When a network is available, it reads the file back, base64-encodes it and posts it together
     * with an md5 signature.
     */
    public void onStartUploadSeedStep(final String seedId, GamePlayMode mode, Activity activity, JSONObject jsonObject) {
        String jsonFileName = mode.toString() + seedId + ".json";

        ContextWrapper cw = new ContextWrapper(Application.getInstance());
        File directory = cw.getDir("Seed", Context.MODE_PRIVATE);

        File modeDir = new File(directory, mode.toString());
        // If the directory neither exists nor can be created, the method does nothing.
        if (modeDir.exists() || modeDir.mkdir()) {
            File savePath = new File(modeDir, jsonFileName);
            // Any existing file for this seed is removed before the new content is written.
            if (savePath.exists()) {
                DownloadCloudPicturesManager.getInstance().deleteRecursive(savePath);
            }

            try {
                savePath.createNewFile();
                FileWriter fileWriter = new FileWriter(savePath.getAbsoluteFile());
                try (BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                    bufferedWriter.write(jsonObject.toString());
                }

            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            if (!NetworkAvailabilityHelper.isNetworkAvailable()) {
                Log.d("Uploaded_Json", "No Internet");
                return;
            } else {
                String fileNameToUpload = "solitaire_classic/SeedStep/" + mode.toString() + "/" + savePath.getName();
                // The array is sized from the file length, and readFully either fills it
                // completely or throws.
                byte[] data = new byte[(int) savePath.length()];
                try {
                    try (DataInputStream dataInputStream = new DataInputStream(new FileInputStream(savePath))) {
                        dataInputStream.readFully(data);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    String fileDataToUpload = Base64.encodeToString(data, Base64.DEFAULT);
                    // The signature is computed over these six values in exactly this order;
                    // changing a value or the order changes the "hash" parameter sent with the
                    // request.
                    List<String> params = new ArrayList<String>();
                    // The first signed value is the md5 of the upload file name itself, not the
                    // raw name.
                    params.add(ServerUtils.md5(fileNameToUpload));
                    params.add("public-read");
                    params.add("example-dev-bucket");
                    params.add("data/json");
                    params.add(fileDataToUpload);
                    params.add(fileNameToUpload);
                    String hash = ServerUtils.md5(params);

                    KaHttpRequest request = new KaHttpRequest("https://api.example/platform2/uploadFileToS3.php", false);
                    request.setMethod(KaHttpRequest.KaHttpRequestMethod.POST);
                    request.addParameter("acl", "public-read");
                    request.addParameter("bucketName", "example-dev-bucket");
                    request.addParameter("filename", fileNameToUpload);
                    request.addParameter("contentType", "data/json");
                    request.addParameter("data", fileDataToUpload);
                    request.addParameter("hash", hash);
                    request.start();
                    // Only a 200 response is logged; other responses are ignored.
                    request.addListener(event -> {
                        if (((KaHttpRequest) event.getSource()).getResponseCode() == 200) {
                            Log.d("Uploaded_Json", "SEED : " + seedId);
                        }
                    });
                } catch (OutOfMemoryError err) {
                    err.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onConfigUpdated() {
    }
}
