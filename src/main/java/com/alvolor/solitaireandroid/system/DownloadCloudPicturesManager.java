/*
 * Downloads customization art (card fronts, card backs, table backgrounds, profile icons,
 * previews, banners) as zip archives and unpacks them into the app's private "Image" directory. It
 * also reports whether a customization's files are present, where they are, and deletes them.
 * onStartDownloadImage skips names already in drawables or complete on disk and starts a
 * DownloadTask. The task probes versioned server folders newest first with HEAD requests, unzips
 * the chosen archives, reports through events, and records the newest version index in
 * UserDefaults. On construction the singleton deletes card-front folders whose recorded index is
 * not the newest, so the unzip, check and delete paths must agree on one folder and file-name
 * layout.
 */
package com.alvolor.solitaireandroid.system;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.event.EagerEventDispatcher;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.sharedlibs.utils.networkutil.NetworkAvailabilityHelper;
import com.alvolor.solitaireandroid.R;
import com.alvolor.solitaireandroid.core.Application;
import com.alvolor.solitaireandroid.core.ManagerBase;
import com.alvolor.solitaireandroid.core.ManagerInstantiateRecorder;
import com.alvolor.solitaireandroid.events.DownloadFailEvent;
import com.alvolor.solitaireandroid.events.DownloadStartEvent;
import com.alvolor.solitaireandroid.events.DownloadSuccessfulEvent;
import com.alvolor.solitaireandroid.events.SilenceDownloadFailEvent;
import com.alvolor.solitaireandroid.events.SilenceDownloadSuccessEvent;
import com.alvolor.solitaireandroid.system.Items.ItemManager;
import com.alvolor.solitaireandroid.tools.CustomizationManager;
import com.alvolor.solitaireandroid.tools.FloatingTextTool;
import com.alvolor.solitaireandroid.tools.VersionMismatchChecker;
import com.alvolor.solitaireandroid.ui.base.SolitaireBaseActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import com.alvolor.sharedlibs.networking.HttpRequest;
import okhttp3.HttpUrl;

/**
 * Lazily created singleton; the only per-instance state is the most recently started download
 * task.
 */
public class DownloadCloudPicturesManager extends ManagerBase {
    private static DownloadCloudPicturesManager instance = null;
    private final String cardBackSuffix = "_card_back";
    private final String tableSuffix = "_table";
    /**
     * One suffix per card, 13 ranks in each of four suit groups, 52 in all; isFileCompleted needs
     * every "<name><suffix>.png" present before a card-front set counts as complete.
     */
    private final String[] cardSuffixes = {"_card_ca", "_card_c2", "_card_c3", "_card_c4", "_card_c5", "_card_c6", "_card_c7", "_card_c8", "_card_c9", "_card_c10", "_card_cj", "_card_cq", "_card_ck",
            "_card_da", "_card_d2", "_card_d3", "_card_d4", "_card_d5", "_card_d6", "_card_d7", "_card_d8", "_card_d9", "_card_d10", "_card_dj", "_card_dq", "_card_dk",
            "_card_ha", "_card_h2", "_card_h3", "_card_h4", "_card_h5", "_card_h6", "_card_h7", "_card_h8", "_card_h9", "_card_h10", "_card_hj", "_card_hq", "_card_hk",
            "_card_sa", "_card_s2", "_card_s3", "_card_s4", "_card_s5", "_card_s6", "_card_s7", "_card_s8", "_card_s9", "_card_s10", "_card_sj", "_card_sq", "_card_sk"};

    /**
     * Only the latest task is kept; startDownload overwrites it without cancelling an earlier one,
     * so cancelDownloadTask reaches only the newest.
     */
    private DownloadTask downloadTask;



    /**
     * Runs one download on a worker thread: the single string parameter is the customization name,
     * and the result tells onPostExecute whether every archive was read without an IOException.
     */
    private static class DownloadTask extends AsyncTask<String, Void, Boolean> {
        private ImageType imageType;
        /**
         * When true, start and finish use the Silence* events and the no-argument
         * onStartDownloadImage path; onCancelled still dispatches the regular fail event.
         */
        private boolean silent;
        /**
         * Set in doInBackground on the worker thread and read by onPostExecute on the main thread
         * to build the version key and log lines.
         */
        private String customizationName;
        /**
         * Index into versionFolders that the HEAD probing settled on; it is only logged, never
         * stored.
         */
        private int currentVersion;

        private DownloadTask(ImageType imageType, boolean silent){
            this.imageType = imageType;
            this.silent = silent;
        }

        /**
         * Builds the URLs of the unversioned layout, used when no versioned folder answered. Card
         * fronts and tables pick an archive by the smaller screen side: e.g. 480x800 gives 480, so
         * "_700.zip"; 720x1280 gives 720, so plain ".zip"; below 350 gives "_350.zip". Every type
         * but Table yields one URL.
         */
        private List buildDownloadUrls(String customizationName) {
            List<URL> target = new Vector<>();
            URL url;
            switch (imageType) {
                case CardFront:
                    // Card fronts sit under "pictures/" at the base with no version folder, unlike
                    // the other types that go through versionFolders[0].
                    String crf_filePath = DownloadCloudPicturesManager.baseFilePath + "pictures/" + customizationName;

                    if (Math.min(Application.getInstance().getResources().getDisplayMetrics().widthPixels,
                            Application.getInstance().getResources().getDisplayMetrics().heightPixels) < 350) {
                        crf_filePath += "_350.zip";
                    } else if (Math.min(Application.getInstance().getResources().getDisplayMetrics().widthPixels,
                            Application.getInstance().getResources().getDisplayMetrics().heightPixels) < 700) {
                        crf_filePath += "_700.zip";
                    } else
                        crf_filePath += ".zip";
                    url = createUrl(crf_filePath);
                    target.add(url);
                    break;

                case CardBack:
                    String crb_filePath = DownloadCloudPicturesManager.baseFilePath
                            + DownloadCloudPicturesManager.versionFolders[0]
                            + DownloadCloudPicturesManager.cardBackFolder
                            + "/" + customizationName + ".zip";
                    url = createUrl(crb_filePath);
                    target.add(url);
                    break;

                case Table:
                    // Two URLs, portrait then landscape, in tableFolder order; doInBackground
                    // relies on that order because URL i is unzipped into tableFolder[i].
                    for (String folderName : DownloadCloudPicturesManager.tableFolder) {
                        String table_filePath = DownloadCloudPicturesManager.baseFilePath + "background/"
                                + folderName + "/" + customizationName;

                        if (Math.min(Application.getInstance().getResources().getDisplayMetrics().widthPixels,
                                Application.getInstance().getResources().getDisplayMetrics().heightPixels) < 350) {
                            table_filePath += "_350.zip";
                        } else if (Math.min(Application.getInstance().getResources().getDisplayMetrics().widthPixels,
                                Application.getInstance().getResources().getDisplayMetrics().heightPixels) < 700) {
                            table_filePath += "_700.zip";
                        } else
                            table_filePath += ".zip";
                        url = createUrl(table_filePath);
                        target.add(url);
                    }
                    break;

                case ProfileIcon:
                    String profile_filePath = DownloadCloudPicturesManager.baseFilePath
                            + DownloadCloudPicturesManager.versionFolders[0]
                            + DownloadCloudPicturesManager.profileFolder
                            + "/" + customizationName + ".zip";
                    url = createUrl(profile_filePath);
                    target.add(url);
                    break;

                case TablePreview:
                    String preview_filePath = DownloadCloudPicturesManager.baseFilePath
                            + DownloadCloudPicturesManager.versionFolders[0]
                            + DownloadCloudPicturesManager.previewFolder
                            + "/" + customizationName + ".zip";
                    url = createUrl(preview_filePath);
                    target.add(url);
                    break;

                case Other:
                    String other_filePath = DownloadCloudPicturesManager.baseFilePath
                            + DownloadCloudPicturesManager.versionFolders[0]
                            + DownloadCloudPicturesManager.otherFolder
                            + "/" + customizationName + ".zip";
                    url = createUrl(other_filePath);
                    target.add(url);
                    break;
            }
            return target;
        }

        /**
         * Same layout per type, but under versionFolders[version] and with no screen-size suffix.
         * The caller must keep version within 0..versionFolders.length-1; index 0 is the empty
         * folder, so it points straight at the base path.
         */
        private List buildVersionDownloadUrls(String customizationName, int version) {
            List<URL> target = new Vector<>();
            URL url;
            switch (imageType) {
                case CardFront:
                    String crf_filePath = DownloadCloudPicturesManager.baseFilePath
                            + DownloadCloudPicturesManager.versionFolders[version]
                            + "pictures/"
                            + customizationName + ".zip";
                    url = createUrl(crf_filePath);
                    target.add(url);
                    break;

                case CardBack:
                    String crb_filePath = DownloadCloudPicturesManager.baseFilePath
                            + DownloadCloudPicturesManager.versionFolders[version]
                            + "cardBack/" + customizationName + ".zip";
                    url = createUrl(crb_filePath);
                    target.add(url);
                    break;

                case Table:
                    for (String folderName : DownloadCloudPicturesManager.tableFolder) {
                        String table_filePath = DownloadCloudPicturesManager.baseFilePath
                                + DownloadCloudPicturesManager.versionFolders[version]
                                + "background/"
                                + folderName + "/" + customizationName + ".zip";
                        url = createUrl(table_filePath);
                        target.add(url);
                    }
                    break;

                case ProfileIcon:
                    String profile_filePath = DownloadCloudPicturesManager.baseFilePath
                            + DownloadCloudPicturesManager.versionFolders[version]
                            + DownloadCloudPicturesManager.profileFolder + "/"
                            + customizationName + ".zip";
                    url = createUrl(profile_filePath);
                    target.add(url);
                    break;

                case TablePreview:
                    String preview_filePath = DownloadCloudPicturesManager.baseFilePath
                            + DownloadCloudPicturesManager.versionFolders[version]
                            + DownloadCloudPicturesManager.previewFolder + "/"
                            + customizationName + ".zip";
                    url = createUrl(preview_filePath);
                    target.add(url);
                    break;

                case Other:
                    String other_filePath = DownloadCloudPicturesManager.baseFilePath
                            + DownloadCloudPicturesManager.versionFolders[version]
                            + DownloadCloudPicturesManager.otherFolder + "/"
                            + customizationName + ".zip";
                    url = createUrl(other_filePath);
                    target.add(url);
                    break;
            }
            return target;
        }

        /**
         * Returns the folder an archive unpacks into: card fronts get a folder named after the
         * customization, tables use tableFolder[tableFolderIndex], and other types share one
         * folder per type. Only one level is created, since the parent is the directory getDir
         * already made.
         */
        private File prepareTargetFolder(File target, String customizationName, int tableFolderIndex) {
            File prepareTarget;
            switch (imageType) {
                case CardFront:
                    prepareTarget = new File(target, customizationName);
                    break;

                case CardBack:
                    prepareTarget = new File(target, DownloadCloudPicturesManager.cardBackFolder);
                    break;

                case Table:
                    prepareTarget = new File(target, DownloadCloudPicturesManager.tableFolder[tableFolderIndex]);
                    break;

                case ProfileIcon:
                    prepareTarget = new File(target, DownloadCloudPicturesManager.profileFolder);
                    break;

                case TablePreview:
                    prepareTarget = new File(target, DownloadCloudPicturesManager.previewFolder);
                    break;

                case Other:
                    prepareTarget = new File(target, DownloadCloudPicturesManager.otherFolder);
                    break;
                default:
                    prepareTarget = target;
                    break;
            }
            // If the folder cannot be made, cancel(false) sets isCancelled so the unzip loops stop
            // and onCancelled runs instead of onPostExecute. The missing folder is still returned,
            // and the first file write into it throws.
            if (!prepareTarget.exists()) {
                boolean flag = prepareTarget.mkdir();
                if (!flag) {
                    if (!silent)
                        EagerEventDispatcher.dispatch(new DownloadFailEvent(0));
                    cancel(false);
                }
            }
            return prepareTarget;
        }

        /**
         * Returns null when neither the network layer's mapping nor java.net.URL accepts the
         * string; the caller then has no URL to open.
         */
        private URL createUrl(String inputUrl){
            URL output = null;
            try {
                // The network layer's server setting points the download at a local server.
                HttpUrl requestUrl = HttpRequest.toRequestUrl(inputUrl);
                output = requestUrl != null ? requestUrl.url() : new URL(inputUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                if (!silent)
                    EagerEventDispatcher.dispatch(new DownloadFailEvent(0));
            }
            return output;
        }

        /**
         * Probes the newest versioned folder with HEAD and steps back one index at a time until it
         * gets 200 or reaches index 0. It then streams each chosen archive through a
         * ZipInputStream into the target folder. It returns true only if every archive finished
         * without an IOException.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            ContextWrapper cw = new ContextWrapper(Application.getInstance());
            // getDir creates the "Image" directory when it is missing, so prepareTargetFolder only
            // needs to make one level below it.
            File directory = cw.getDir("Image", Context.MODE_PRIVATE);
            customizationName = params[0];
            currentVersion = DownloadCloudPicturesManager.versionFolders.length - 1;

            List<URL> targetUrls = buildVersionDownloadUrls(customizationName, currentVersion);

            Boolean output = false;
            // A JVM-wide static setting, so it also affects other HttpURLConnection use in the
            // process. A redirect answer counts as not-OK here and moves the probe to an older
            // folder.
            HttpURLConnection.setFollowRedirects(false);
            // Only the first URL is probed; for Table that is the portrait archive, and the
            // landscape one is assumed to exist in the same folder.
            URL url = targetUrls.get(0);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("HEAD");
                // Example with five version folders: the probe starts at index 4; if 4 and 3
                // answer 404 and 2 answers 200, the loop stops with currentVersion 2 and the
                // index-2 URLs are downloaded.
                while ((connection.getResponseCode() != HttpURLConnection.HTTP_OK && !isCancelled()) && currentVersion > 0){
                    currentVersion -= 1;
                    connection.disconnect();
                    targetUrls = buildVersionDownloadUrls(this.customizationName, currentVersion);
                    url = targetUrls.get(0);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("HEAD");
                }
                // Reaching index 0 always switches to the unversioned layout, even if index 0
                // answered 200, because that layout adds the screen-size archives for card fronts
                // and tables. An IOException during probing skips this line and keeps the last
                // versioned URLs built.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK || currentVersion == 0)
                    targetUrls = buildDownloadUrls(customizationName);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            connection = null;

            try {
                // Checking isCancelled lets cancelDownloadTask or a failed mkdir stop between
                // archives. After a cancel the returned value is ignored, because AsyncTask calls
                // onCancelled instead of onPostExecute.
                for (int i = 0 ; i < targetUrls.size() && !isCancelled() ; i++){
                    url = targetUrls.get(i);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
                    ZipEntry zipEntry = null;
                    // The loop index doubles as the tableFolder index, so the i-th Table URL lands
                    // in portrait or landscape; other types ignore it.
                    File targetFolder = prepareTargetFolder(directory, params[0], i);
                    // The trailing separator makes the prefix test below exact, so a sibling
                    // folder whose name merely starts with the same text does not pass.
                    String targetFolderPath = targetFolder.getCanonicalPath() + File.separator;
                    while ((zipEntry = zis.getNextEntry()) != null && !isCancelled()) {
                        String entryName = zipEntry.getName();
                        // Entry names are lowercased with a fixed English locale so stored names
                        // do not depend on the device language, and the checks and lookups use
                        // lowercase names. Entries are written flat into the target folder, so an
                        // entry inside a subfolder that does not exist fails to open and the task
                        // returns false.
                        File actualContents = new File(targetFolder, entryName.toLowerCase(Locale.ENGLISH));
                        File dbDir = new File(actualContents.getCanonicalPath());
                        // Canonicalising resolves ".." and links, so an entry that would land
                        // outside the target folder, such as "../x.png", fails this test.
                        if (dbDir.getPath().startsWith(targetFolderPath)) {
                            Log.d("Download_File", "Download Path " + actualContents);
                            FileOutputStream fos = new FileOutputStream(actualContents);
                            try {
                                // Copies the current entry in 1 KB chunks; read returns -1 at the
                                // end of this entry, not the end of the archive.
                                byte[] buffer = new byte[1024];
                                int size;
                                while ((size = zis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, size);
                                }
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                            zis.closeEntry();
                        } else {
                            // an entry outside the target folder ends this archive
                            break;
                        }
                    }
                    zis.close();
                    connection.disconnect();
                }
                // Reached only when every URL was processed or the loop stopped on cancellation;
                // any IOException, including a failed open or a non-OK response, jumps to the
                // catch and yields false.
                output = true;
            } catch (IOException e) {
                e.printStackTrace();
                output = false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return output;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("Download_Zip", "start");
            if (!silent)
                EagerEventDispatcher.dispatch(new DownloadStartEvent());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!silent){
                if (result){
                    UserDefaults.putInt(getCustomizationVersionKey(this.imageType, this.customizationName) , versionFolders.length - 1);
                    Log.d("Download_Zip", "successful : Customization Name : " + getCustomizationVersionKey(this.imageType, this.customizationName) + " version : " + currentVersion);
                    EagerEventDispatcher.dispatch(new DownloadSuccessfulEvent());
                } else {
                    Log.d("Download_Zip", "fail : Customization Name : " + getCustomizationVersionKey(this.imageType, this.customizationName) +  " version : " + currentVersion);
                    EagerEventDispatcher.dispatch(new DownloadFailEvent(0));
                }
            } else {
                if (result) {
                    UserDefaults.putInt(getCustomizationVersionKey(this.imageType, this.customizationName) , versionFolders.length - 1);
                    Log.d("Download_Zip", "successful : Customization Name : " + getCustomizationVersionKey(this.imageType, this.customizationName) +  " version : " + currentVersion);
                    EagerEventDispatcher.dispatch(new SilenceDownloadSuccessEvent());
                } else {
                    Log.d("Download_Zip", "fail : Customization Name : " + getCustomizationVersionKey(this.imageType, this.customizationName) +  " version : " + currentVersion);
                    EagerEventDispatcher.dispatch(new SilenceDownloadFailEvent());
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d("Download_Zip", "cancel");
            EagerEventDispatcher.dispatch(new DownloadFailEvent(1));
        }
    }

    /**
     * Root of every download URL; createUrl may still map it through the network layer.
     */
    public static final String baseFilePath = "https://assets.example/solitaire_classic/";
    /**
     * Server folders in ascending age order, newest last; index 0 is empty and means the base path
     * itself. The last index is the version stored after success and expected by the constructor.
     */
    private static final String[] versionFolders = {"",
            "1.00.11/",
            "1.01.01/",
            "1.01.03/",
            "1.02.04.03/"};
    /**
     * Prefix of preview thumbnails: "<prefix><name>.png" inside previewFolder.
     */
    public static final String previewPrefix = "thumbnail_";
    public static final String previewFolder = "preview";
    public static final String cardBackFolder = "cardBack";
    public static final String[] tableFolder = {"portrait", "landscape"};
    public static final String profileFolder = "profile";
    public static final String otherFolder = "other";
    /**
     * Suffixes appended to a name in otherFolder; all three files must exist for an Other
     * customization to count as complete.
     */
    private static final String[] bannerFileNames = {"_banner_portrait.png", "_banner_landscape.png", "_tutorial.png"};


    /**
     * Synchronized with a second null check so two racing first callers build only one instance;
     * the recorder calls bracket construction, including the cleanup the constructor does.
     */
    private static synchronized void createInstance()
    {
        if (instance == null)
        {
            ManagerInstantiateRecorder.startInitialization("DownloadCloudPicturesManager");
            instance = new DownloadCloudPicturesManager();
            ManagerInstantiateRecorder.finishInitialization("DownloadCloudPicturesManager");
        }
    }

    /**
     * The unsynchronized check skips the lock once the instance exists; only the first calls go
     * through createInstance.
     */
    public static DownloadCloudPicturesManager getInstance() {
        if (DownloadCloudPicturesManager.instance == null){
            DownloadCloudPicturesManager.createInstance();
        }
        return DownloadCloudPicturesManager.instance;
    }

    /**
     * When the version check passes, every card-front set whose stored index is missing (-1) or
     * differs from the newest is deleted. Example with five folders: stored 3 differs from 4, so
     * the folder goes and must be downloaded again. Other image types are not checked here.
     */
    private DownloadCloudPicturesManager(){
        if (VersionMismatchChecker.checkVersionCode()) {
            for (CustomizationManager.CustomizationSet set : CustomizationManager.getCustomOrder()) {
                int version = UserDefaults.getInt(getCustomizationVersionKey(ImageType.CardFront, set.getPrefix()), -1);
                Log.d("Download_Update", "Customization Name : " + getCustomizationVersionKey(ImageType.CardFront, set.getPrefix()) +
                        " version : " + version);
                if (version == -1 || versionFolders.length - 1 != version) {
                    deleteFile(set.getPrefix(), ImageType.CardFront);
                    Log.d("Delete All File", "Delete Card Front : " + set.getPrefix());
                }
            }
        }
    }

    /**
     * Falls back to index 0 of the selected setting when its files are missing. TablePreview and
     * Other have no selection, so nothing happens for them.
     */
    private void resetCustomizationIndex(ImageType imageType) {
        switch (imageType) {
            case CardFront:
                SettingManager.getInstance().setCustomizationCardFrontIndex(0);
                break;
            case CardBack:
                SettingManager.getInstance().setCustomizationCardBackIndex(0);
                break;
            case Table:
                SettingManager.getInstance().setCustomizationTableIndex(0);
                break;
            case ProfileIcon:
                UserDataManager.getInstance().setPlayerIcon(0);
                break;
        }
    }

    /**
     * cancel(true) may interrupt the worker thread mid-transfer; clearing the field lets a later
     * start begin fresh.
     */
    public void cancelDownloadTask() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    /**
     * Depth-first: children are removed before their parent, because a directory must be empty to
     * be deleted. listFiles returns null on an I/O error, and then only the parent deletion is
     * tried.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                File[] contents = fileOrDirectory.listFiles();
                if (contents != null) {
                    for (File child : contents) {
                        deleteRecursive(child);
                    }
                }
            }
            deleteCacheFile(fileOrDirectory);
        }
    }

    /**
     * Deletes one customization's files using the same names isFileCompleted checks: a whole
     * folder for card fronts, one PNG per folder otherwise, and both orientations for tables. For
     * Other only "<name>.png" is removed, not the banner files. A missing folder means nothing to
     * delete.
     */
    public void deleteFile(String customizationName, ImageType imageType) {
        // the classic theme is never deleted
        if (!customizationName.equals("classic")) {
            ContextWrapper cw = new ContextWrapper(Application.getInstance());
            File directory = cw.getDir("Image", Context.MODE_PRIVATE);
            File directory2, directory3;
            File file;
            switch (imageType) {
                case CardFront:
                    file = new File(directory, customizationName);
                    if (file.exists()){
                        deleteRecursive(file);
                    }else {
                        Log.d("Customization Delete", "file not exist : " + file);
                    }
                    break;

                case CardBack:
                    customizationName += cardBackSuffix + ".png";
                    directory2 = new File(directory, cardBackFolder);
                    if (directory2.exists()) {
                        file = new File(directory2, customizationName);
                        deleteCacheFile(file);
                    }
                    break;

                case Table:
                    customizationName += tableSuffix + ".png";
                    for (String dFolder : tableFolder) {
                        directory2 = new File(directory, dFolder);
                        if (directory2.exists()) {
                            file = new File(directory2, customizationName);
                            deleteCacheFile(file);
                        }
                    }
                    break;

                case ProfileIcon:
                    customizationName += ".png";
                    directory2 = new File(directory, profileFolder);
                    if (directory2.exists()) {
                        file = new File(directory2, customizationName);
                        deleteCacheFile(file);
                    }
                    break;

                case TablePreview:
                    customizationName = previewPrefix + customizationName + ".png";
                    directory2 = new File(directory, previewFolder);
                    if (directory2.exists()) {
                        file = new File(directory2, customizationName);
                        deleteCacheFile(file);
                    }
                    break;

                case Other:
                    customizationName += ".png";
                    directory2 = new File(directory, otherFolder);
                    if (directory2.exists()) {
                        file = new File(directory2, customizationName);
                        deleteCacheFile(file);
                    }
                    break;
            }
        }
    }

    /**
     * Tries a plain delete, then the canonical path, then Context.deleteFile with the bare name,
     * which acts on the app's private files directory rather than this path. It only logs the
     * outcome and never throws.
     */
    private void deleteCacheFile(File file) {
        ContextWrapper cw = new ContextWrapper(Application.getInstance());
        if (file.exists()) {
            if (!file.delete()) {
                try {
                    if (!file.getCanonicalFile().delete()) {
                        cw.deleteFile(file.getName());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!file.exists()) {
                Log.d("Customization Delete", "delete successful : " + file);
            } else {
                Log.d("Customization Delete", "delete fail : " + file);
            }
        }
    }

// to check whether the files of the given customization are on the device

    public boolean isFileCompleted(String customizationName, ItemManager.ItemType type, boolean needResetCustomizationIndex) {
        // Maps the four item types that have downloadable art onto ImageType; any other item type
        // reports false.
        switch (type) {
            case CardFront:
                return isFileCompleted(customizationName, ImageType.CardFront, needResetCustomizationIndex);
            case CardBack:
                return isFileCompleted(customizationName, ImageType.CardBack, needResetCustomizationIndex);
            case Table:
                return isFileCompleted(customizationName, ImageType.Table, needResetCustomizationIndex);
            case ProfileIcon:
                return isFileCompleted(customizationName, ImageType.ProfileIcon, needResetCustomizationIndex);
        }
        return false;
    }

    public boolean isFileCompleted(String customizationName, ImageType imageType) {
        // Defaults to resetting the selected index when files are missing; onStartDownloadImage
        // passes false to avoid that.
        return this.isFileCompleted(customizationName, imageType, true);
    }

    /**
     * True only when every expected file exists; no content or size check is made. The classic
     * theme always passes. For card fronts, card backs, tables and profile icons a miss also
     * resets the matching selection when asked. TablePreview and Other return false without
     * resetting.
     */
    public boolean isFileCompleted(String customizationName, ImageType imageType ,boolean needResetCustomizationIndex) {
        if (customizationName.equals("classic")) {
            return true; // classic needs no download
        }
        ContextWrapper cw = new ContextWrapper(Application.getInstance());

        File directory = cw.getDir("Image", Context.MODE_PRIVATE);
        File directory2;
        File file;

        switch (imageType) {
            case CardFront:
                directory2 = new File(directory, customizationName);
                if (!directory2.exists()) {
                    if (needResetCustomizationIndex) {
                        this.resetCustomizationIndex(imageType);
                    }
                    return false;
                }
                for (String suffix : cardSuffixes) {
                    // The name is extended and then trimmed back each round, e.g. "ocean" becomes
                    // "ocean_card_ca.png" for the check and "ocean" again before the next suffix.
                    customizationName += suffix + ".png";
                    file = new File(directory2, customizationName);
                    Log.d("Download_File", "Front " + file);
                    if (!file.exists()) {
                        if (needResetCustomizationIndex) {
                            this.resetCustomizationIndex(imageType);
                        }
                        return false;
                    }
                    customizationName = customizationName.replace(suffix + ".png", "");
                }
                break;

            case CardBack:
                directory2 = new File(directory, cardBackFolder);
                if (!directory2.exists()) {
                    if (needResetCustomizationIndex) {
                        this.resetCustomizationIndex(imageType);
                    }
                    return false;
                }
                customizationName += cardBackSuffix + ".png";
                file = new File(directory2, customizationName);
                Log.d("Download_File", "Back " + file);
                if (!file.exists()) {
                    if (needResetCustomizationIndex) {
                        this.resetCustomizationIndex(imageType);
                    }
                    return false;
                }
                customizationName = customizationName.replace(cardBackSuffix + ".png", "");
                break;

            case Table:
                // Both the portrait and landscape folders must hold "<name>_table.png"; one
                // missing orientation fails the whole table.
                customizationName += tableSuffix + ".png";
                for (String dFolder : tableFolder) {
                    directory2 = new File(directory, dFolder);
                    if (!directory2.exists()) {
                        if (needResetCustomizationIndex) {
                            this.resetCustomizationIndex(imageType);
                        }
                        return false;
                    }
                    file = new File(directory2, customizationName);
                    Log.d("Download_File", "Table " + file);
                    if (!file.exists()) {
                        if (needResetCustomizationIndex) {
                            this.resetCustomizationIndex(imageType);
                        }
                        return false;
                    }
                }
                customizationName = customizationName.replace(tableSuffix + ".png", "");
                break;

            case ProfileIcon:
                directory2 = new File(directory, profileFolder);
                if (!directory2.exists()) {
                    if (needResetCustomizationIndex) {
                        this.resetCustomizationIndex(imageType);
                    }
                    return false;
                }
                customizationName += ".png";
                file = new File(directory2, customizationName);
                Log.d("Download_File", "Profile " + file);
                if (!file.exists()) {
                    if (needResetCustomizationIndex) {
                        this.resetCustomizationIndex(imageType);
                    }
                    return false;
                }
                customizationName = customizationName.replace(".png", "");
                break;

            case TablePreview:
                directory2 = new File(directory, previewFolder);
                if (!directory2.exists()) {
                    return false;
                }
                customizationName = previewPrefix + customizationName + ".png";
                file = new File(directory2, customizationName);
                Log.d("Download_File", "Table Preview " + file);
                if (!file.exists()) {
                    return false;
                }
                customizationName = customizationName.replace(".png", "");
                break;

            case Other:
                directory2 = new File(directory, otherFolder);
                if (!directory2.exists()) {
                    return false;
                }
                for (String suffix : bannerFileNames) {
                    customizationName += suffix;
                    file = new File(directory2, customizationName);
                    Log.d("Download_File", "Other " + file);
                    if (!file.exists()) {
                        return false;
                    }
                    customizationName = customizationName.replace(suffix, "");
                }
                break;

            // Any image type without a case here counts as missing and resets the selection when
            // asked.
            default:
                if (needResetCustomizationIndex) {
                    this.resetCustomizationIndex(imageType);
                }
                return false;
        }

        return true;
    }

// to get the related preview and image Uri in the device which are ready to be given out.

    public Uri getDownloadPictures(String customizationName, ImageType imageType) {
        // Returns the image to show for a customization: the spade ace for card fronts, and the
        // preview thumbnail for tables rather than the table art. TablePreview and Other give
        // null.
        Uri output = null;
        switch (imageType) {
            case CardFront:
                output = getDownloadPictures(customizationName, customizationName + "_card_sa");
                break;

            case CardBack:
                output = getDownloadPictures(cardBackFolder, customizationName + cardBackSuffix);
                break;

            case Table:
                output = getDownloadPictures(previewFolder, previewPrefix + customizationName);
                break;

            case ProfileIcon:
                output = getDownloadPictures(profileFolder, customizationName);
                break;
        }
        return output;
    }

    /**
     * Only builds the path "Image/<directoryName>/<name>.png" and parses it into a Uri; it does
     * not check that the file exists.
     */
    public Uri getDownloadPictures(String directoryName, String customizationName) {
        customizationName += ".png";
        ContextWrapper cw = new ContextWrapper(Application.getInstance());
        File directory2;
        File directory = cw.getDir("Image", Context.MODE_PRIVATE);
        directory2 = new File(directory, directoryName);
        File file = new File(directory2, customizationName);
        return Uri.parse(file.getAbsolutePath());
    }

// to start download the customized zip from the server according to the given customization type.
    //silent download

    public boolean onStartDownloadImage(String customizationName, ImageType imageType) {
        return onStartDownloadImage(customizationName, imageType, null);
    }

    /**
     * Returns true whenever the art is neither in drawables nor complete on disk, even if no
     * download started because the network is down; false means it is already available. With an
     * activity the download is visible, or a no-network message is shown; the activity must be a
     * SolitaireBaseActivity. Without one the download is silent, and nothing happens offline.
     */
    public boolean onStartDownloadImage(String customizationName, ImageType imageType, Activity currentActivity) {
        if (!ResourceManager.getInstance().isInDrawable(customizationName, imageType) && !this.isFileCompleted(customizationName, imageType, false)) {
            if (currentActivity != null) {
                if (NetworkAvailabilityHelper.isNetworkAvailable()) {
                    startDownload(customizationName, imageType, false);
                } else {
                    Resources r = Application.getInstance().getResources();
                    FloatingTextTool.showFloatingText(r.getString(R.string.revive_no_network), (SolitaireBaseActivity) currentActivity);
                }
            } else {
                if (NetworkAvailabilityHelper.isNetworkAvailable()) {
                    startDownload(customizationName, imageType, true);
                }
            }
            return true;
        }
        return false;
    }

    private void startDownload(String customizationName, ImageType imageType, boolean silent) {
        // Replaces any previous task reference; the earlier task keeps running and still
        // dispatches its events.
        downloadTask = new DownloadTask(imageType, silent);
        downloadTask.execute(customizationName);
    }

    @Override
    protected void onConfigUpdated() {

    }

    /**
     * Key for the stored version index, e.g. CardFront and "ocean" give
     * "CustomizationVersionCardFrontocean".
     */
    public static String getCustomizationVersionKey(ImageType imageType, String customizationName) {
        return "CustomizationVersion" + imageType.name() + customizationName;
    }

    /**
     * Returns the shared static array itself, not a copy, so a change through it affects every URL
     * built here.
     */
    static String[] getVersionFolders() {
        return DownloadCloudPicturesManager.versionFolders;
    }


    /**
     * Resets every stored card-front index that exists to 0. When more than one version folder
     * exists, the next construction sees 0 as outdated and deletes those folders. Sets without a
     * stored key are left untouched.
     */
    public void setAllCustomizationDefault() {
        for (CustomizationManager.CustomizationSet set : CustomizationManager.getCustomOrder()) {
            if (UserDefaults.contains(getCustomizationVersionKey(ImageType.CardFront, set.getPrefix()))){
                UserDefaults.putInt(getCustomizationVersionKey(ImageType.CardFront, set.getPrefix()), 0);
            }
        }
    }

}
