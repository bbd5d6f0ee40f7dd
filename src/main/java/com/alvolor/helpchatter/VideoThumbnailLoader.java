package com.alvolor.helpchatter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageButton;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Takes the first frame of a video message (its server URL, or the picked file before upload) in
 * the background and shows it on the row's button. cancel() drops a load whose row shows another
 * message now.
 */
public class VideoThumbnailLoader {
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    private final Context context;
    private final ImageButton imageButton;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private Future<?> future;

    public VideoThumbnailLoader(Context context, ImageButton imageButton) {
        this.context = context.getApplicationContext();
        this.imageButton = imageButton;
    }

    public void load(ChatMessage message) {
        String url = message.getVideoUrl();
        String localUri = message.getLocalVideoUri();
        future = executor.submit(() -> {
            Bitmap frame = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (!localUri.isEmpty()) {
                    retriever.setDataSource(context, Uri.parse(localUri));
                } else if (!url.isEmpty()) {
                    retriever.setDataSource(url, new HashMap<>());
                }
                frame = retriever.getFrameAtTime(0);
            } catch (RuntimeException e) {
                Helpchatter.getInstance().debugLog("VideoThumbnailLoader: no frame, error=" + e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    Helpchatter.getInstance().debugLog("VideoThumbnailLoader: release error=" + e);
                }
            }
            Bitmap result = frame;
            if (result != null && !cancelled) {
                mainHandler.post(() -> {
                    if (!cancelled) {
                        imageButton.setImageBitmap(result);
                    }
                });
            }
        });
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }
}
