package com.alvolor.helpchatter;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.format.Formatter;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * A photo or video the player attaches to a message. A photo travels inside the message as a data
 * URI ("data:image/jpeg;base64,..."), scaled down to at most MAX_PHOTO_SIDE pixels; a video is
 * uploaded from its Uri by SocketManager.
 */
public class MediaAttachment {
    public static final long MAX_PHOTO_BYTES = 20L * 1024 * 1024;
    public static final long MAX_VIDEO_BYTES = 50L * 1024 * 1024;
    private static final int MAX_PHOTO_SIDE = 1280;

    private final boolean video;
    private Uri uri;
    private String mimeType = "";
    private long sizeBytes = -1;
    private String dataUri = "";

    /** The file's size as shown to the player ("1.2 MB"). */
    public String sizeLabel = "";

    private MediaAttachment(boolean video) {
        this.video = video;
    }

    public static MediaAttachment forPhoto() {
        return new MediaAttachment(false);
    }

    public static MediaAttachment forVideo() {
        return new MediaAttachment(true);
    }

    /**
     * A photo made from a bitmap (a screenshot). The pixels are encoded at once: the caller may
     * recycle the bitmap right after.
     */
    public static MediaAttachment fromBitmap(Bitmap bitmap) {
        MediaAttachment attachment = forPhoto();
        attachment.mimeType = "image/png";
        attachment.dataUri = toDataUri(scaleDown(bitmap), Bitmap.CompressFormat.PNG, "png");
        attachment.sizeBytes = attachment.dataUri.length();
        return attachment;
    }

    /**
     * Reads the picked file's type and size. False when the file cannot be read.
     */
    public boolean prepare(Uri uri, ContentResolver resolver) {
        this.uri = uri;
        String type = resolver.getType(uri);
        mimeType = type != null ? type : (video ? "video/mp4" : "image/jpeg");
        try (Cursor cursor = resolver.query(uri, new String[] {OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                sizeBytes = cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Helpchatter.getInstance().logError("MediaAttachment.prepare: query error=" + e);
        }
        if (sizeBytes < 0) {
            try (InputStream in = resolver.openInputStream(uri)) {
                if (in == null) {
                    return false;
                }
                long total = 0;
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    total += read;
                }
                sizeBytes = total;
            } catch (IOException | RuntimeException e) {
                Helpchatter.getInstance().logError("MediaAttachment.prepare: error=" + e + ",uri=" + uri);
                return false;
            }
        }
        Helpchatter.getInstance().debugLog("MediaAttachment.prepare: " + uri + " " + mimeType + " " + sizeBytes);
        sizeLabel = formatSize(sizeBytes);
        return true;
    }

    /**
     * False, with an alert, when the file is larger than the chat takes.
     */
    public boolean checkSize(Activity activity) {
        long limit = video ? MAX_VIDEO_BYTES : MAX_PHOTO_BYTES;
        if (sizeBytes <= limit) {
            return true;
        }
        new AlertDialog.Builder(activity)
                .setTitle(video ? R.string.hc_video_size_alert_title : R.string.hc_photo_size_alert_title)
                .setMessage(activity.getString(R.string.hc_size_alert_message, sizeLabel, formatSize(limit)))
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return false;
    }

    /**
     * Decodes the photo (scaled down) into its data URI. False when it is no image.
     */
    public boolean loadPhoto(Uri uri, ContentResolver resolver) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_PHOTO_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                Helpchatter.getInstance().logError("MediaAttachment.loadPhoto: not an image, uri=" + uri);
                return false;
            }
            boolean png = "image/png".equals(mimeType);
            dataUri = toDataUri(scaleDown(bitmap), png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? "png" : "jpeg");
            bitmap.recycle();
            return true;
        } catch (IOException | RuntimeException e) {
            Helpchatter.getInstance().logError("MediaAttachment.loadPhoto: error=" + e + ",uri=" + uri);
            return false;
        }
    }

    /**
     * Checks that the video can be read; it is uploaded from its Uri when the message is sent.
     */
    public boolean loadVideo(Uri uri, ContentResolver resolver) {
        this.uri = uri;
        try (InputStream in = resolver.openInputStream(uri)) {
            return in != null;
        } catch (IOException | RuntimeException e) {
            Helpchatter.getInstance().logError("MediaAttachment.loadVideo: error=" + e + ",uri=" + uri);
            return false;
        }
    }

    /** The message went out: the encoded photo is no longer needed here. */
    public void onSent() {
        dataUri = "";
    }

    public boolean isVideo() {
        return video;
    }

    public String getDataUri() {
        return dataUri;
    }

    public String getUriString() {
        return uri != null ? uri.toString() : "";
    }

    private static Bitmap scaleDown(Bitmap bitmap) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= MAX_PHOTO_SIDE) {
            return bitmap;
        }
        float scale = (float) MAX_PHOTO_SIDE / side;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private static String toDataUri(Bitmap bitmap, Bitmap.CompressFormat format, String extension) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 85, out);
        return "data:image/" + extension + ";base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static String formatSize(long bytes) {
        android.content.Context context = Helpchatter.getContext();
        if (context != null) {
            return Formatter.formatShortFileSize(context, bytes);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }
}
