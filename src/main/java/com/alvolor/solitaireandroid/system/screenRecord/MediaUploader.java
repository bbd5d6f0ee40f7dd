package com.alvolor.solitaireandroid.system.screenRecord;

import android.util.Base64;

import com.alvolor.sharedlibs.oldEvent.Event;
import com.alvolor.sharedlibs.oldEvent.EventListener;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequest;
import com.kore.ServerUtils.ServerUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads queued files one at a time as base64 in a POST, deleting each after a 200 response.
 */
public class MediaUploader
{
    private List files;

    private void setFile(String path)
    {
        File gpxFile = new File(path);

        // A missing file leaves the current list untouched.
        if(!gpxFile.exists()) { return; }

        // Each call replaces the list, so only the latest path is queued.
        this.files = new ArrayList();
        this.files.add(gpxFile);
    }

    private void uploadFirstFile(String type)
    {
        if (this.files == null || this.files.size() == 0)
        {
            return;
        }

        File file = (File) this.files.get(0);

        uploadFile(file.getPath(),type);
    }

    private void uploadFile(String path, String type)
    {
        File file = new File(path);
        String filename = file.getName();

        // The whole file is held in memory, and base64 encoding grows it by about a third.
        byte[] bytes = new byte[(int)file.length()];

        try
        {
            DataInputStream dataInputStream = new DataInputStream(new FileInputStream(file) );
            try {dataInputStream.readFully(bytes);} catch (IOException e) {e.printStackTrace();}
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        try
        {
            String content = Base64.encodeToString(bytes, Base64.DEFAULT);
            // Always sent as image/jpeg, whatever the file holds.
            String contentType = "image/jpeg";
            String bucket = "";

            // type picks the folder under the bucket path.
            bucket = "example-bucket/solitaire_screen_data/" + type;

            // The hash covers these values in this order, so they must match the parameters sent
            // below.
            List hashList = new ArrayList();
            hashList.add(ServerUtils.md5(filename));
            hashList.add("public-read");
            hashList.add(bucket);
            hashList.add(contentType);
            hashList.add(content);
            hashList.add(filename);

            final String finalType = type;

            String hash = ServerUtils.md5(hashList);

            KaHttpRequest uploadCSVRequest = new KaHttpRequest("https://uploads.example/platform/uploadFileToS3.php", false);
            uploadCSVRequest.setMethod(KaHttpRequest.KaHttpRequestMethod.POST);

            uploadCSVRequest.addParameter("filename", filename);
            uploadCSVRequest.addParameter("contentType", contentType);
            uploadCSVRequest.addParameter("bucketName", bucket);
            uploadCSVRequest.addParameter("acl", "public-read");

            uploadCSVRequest.addParameter("data", content);
            uploadCSVRequest.addParameter("hash", hash);

            uploadCSVRequest.addListener(new EventListener()
            {
                @Override
                public void onEvent(Event event)
                {
                    KaHttpRequest request = (KaHttpRequest) event.getSource();

                    // On any other status, the file stays on disk and the chain stops without
                    // retrying.
                    if(request.getResponseCode() != 200)
                    {
                        return;
                    }

                    new File(path).delete();

                    file.delete();

                    try
                    {
                        // Removing the uploaded entry before recursing moves on to the next file;
                        // an empty list ends the chain.
                        files.remove(0);
                        uploadFirstFile(finalType);
                    }
                    catch (IndexOutOfBoundsException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

            uploadCSVRequest.start();
        }
        catch (OutOfMemoryError ex)
        {
            ex.printStackTrace();
        }
    }

    public void startUpload(String fullPath, String type)
    {
        setFile(fullPath);
        uploadFirstFile(type);
    }
}
