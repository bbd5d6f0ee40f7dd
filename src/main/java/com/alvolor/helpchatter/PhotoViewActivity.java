/*
 * Shows one chat image full screen with pinch and double-tap zoom, and lets the user save it to
 * the device gallery. The image comes from the static currentPhoto as a base64 data URI, and its
 * MIME subtype sets both the file extension and the compression format used on save. A single tap
 * toggles the close and save buttons, so both must exist before the tap listener is attached.
 * Saving writes a file into DCIM below Android 10, after a permission check, and goes through
 * MediaStore from Android 10 on; either way the media scanner is then asked to index the result.
 */
package com.alvolor.helpchatter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoViewActivity extends AppCompatActivity {
    /**
     * Matched in onRequestPermissionsResult; the request made from onSaveClicked uses the other
     * code and comes back through onActivityResult instead.
     */
    private static final int PERMISSION_SAVE_PHOTO_REQUEST_CODE = 113;
    private static final int PERMISSION_SAVE_PHOTO_ACTIVITY_REQUEST_CODE = 30;

    /**
     * Decoded once in loadPhoto and recycled in onDestroy, so it must not be drawn or compressed
     * after the activity is destroyed.
     */
    public Bitmap bitmap;
    public ImageButton closeButton;
    public ImageButton saveButton;
    /**
     * Static so the launching code can hand over the message before the activity starts; loadPhoto
     * shows nothing while it is null, and closing clears it.
     */
    public static ChatMessage currentPhoto;
    /**
     * Holds the MIME subtype from the data URI, such as "png"; saveImage does nothing while it is
     * empty.
     */
    public String extension = "";
    /**
     * Starts false, so both buttons stay hidden until the first single tap.
     */
    public boolean controlsVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the manager learns of this activity before the
        // framework's own creation steps run.
        HelpchatterManager.getInstance().onActivityCreated(this);

        super.onCreate(savedInstanceState);

        hideSystemUi();

        setContentView(R.layout.activity_photo_view);

        // The buttons are looked up before loadPhoto attaches the tap listener, because
        // toggleControls dereferences both fields.
        setupCloseButton();
        setupSaveButton();
        loadPhoto();
    }

    @Override
    public void onStop() {
        // Only a stop that is neither finishing nor a configuration change, such as moving to the
        // background, refreshes the current activity.
        super.onStop();

        //Reset current activity if necessary
        if (!this.isFinishing() && !this.isChangingConfigurations()) HelpchatterActivity.refreshCurrentActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bitmap != null) {
            // Frees the pixel memory at once instead of waiting for the garbage collector.
            bitmap.recycle();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // After the system permission dialog the save is attempted again; saveImage rechecks the
        // photo, bitmap and extension itself.
        if (requestCode == PERMISSION_SAVE_PHOTO_REQUEST_CODE) {
            //Returned from asking user the permission
            saveImage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is the code passed to PermissionHelper.requestPermission in onSaveClicked; the save
        // resumes only when that screen returns RESULT_OK, otherwise nothing is written.
        if (requestCode == PERMISSION_SAVE_PHOTO_ACTIVITY_REQUEST_CODE) {
            //Returned from requesting zone
            if (resultCode == RESULT_OK) {
                saveImage();
            }
        }
    }

    public final void hideSystemUi() {
        // Hide the status bar
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            // Fullscreen hides the status bar and layout-fullscreen lets content draw beneath it;
            // toggleControls calls this again so the bar stays hidden after each tap.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (getSupportActionBar() != null) getSupportActionBar().hide();
    }

    public final void setupCloseButton() {
        closeButton = (ImageButton)findViewById(R.id.photo_view_close_botton);
        closeButton.setOnClickListener(view -> onCloseClicked(view));
        // Starts hidden, because controlsVisible is still false here.
        closeButton.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
    }

    public final void setupSaveButton() {
        saveButton = (ImageButton)findViewById(R.id.photo_view_save_botton);
        // When saving is disabled no listener is attached and the button stays gone;
        // toggleControls repeats the canSavePhoto check so a tap never reveals it.
        if (Helpchatter.getInstance().canSavePhoto()) {
            saveButton.setOnClickListener(view -> onSaveClicked(view));
            saveButton.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
    }

    public final void loadPhoto() {
        if (currentPhoto == null) return;

        String b64image = currentPhoto.getImageData();

        // Splitting a data URI on ':', '/' and ';' puts the subtype third:
        // "data:image/png;base64,..." yields ["data", "image", "png", "base64,..."], so extension
        // becomes "png".
        extension = b64image.split(":|/|;")[2];
        PhotoView photoView = (PhotoView) findViewById(R.id.photo_view_image);

        //set scale bar
        photoView.setMaximumScale(6);
        // These bounds limit pinch zoom from 0.1 to 6; onDoubleTap below steps between the medium
        // and maximum scale.
        photoView.setMinimumScale(0.1f);

        // Drops everything up to and including the first comma, leaving only the base64 payload;
        // with no comma, indexOf returns -1 and the whole string is decoded.
        b64image = b64image.substring(b64image.indexOf(",") + 1);
        byte[] decodedString = Base64.decode(b64image, Base64.DEFAULT);
        bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        // A payload that is not a decodable image leaves bitmap null, so the view stays empty and
        // saveImage later returns early.
        if (bitmap != null) photoView.setImageBitmap(bitmap);

        photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleControls();
                return true;
            }

            //scale
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The exception is swallowed, so a failed zoom leaves the scale as it was and the
                // tap still counts as handled.
                try {
                    float scale = photoView.getScale();
                    float x = e.getX();
                    float y = e.getY();

                    // Below medium scale a double tap zooms to medium at the tap point; at or
                    // above it, the tap zooms to the maximum of 6, so further double taps at
                    // maximum stay there.
                    if (scale < photoView.getMediumScale()) {
                        photoView.setScale(photoView.getMediumScale(), x, y, true);
                    } else {
                        photoView.setScale(photoView.getMaximumScale(), x, y, true);
                    }
                } catch (ArrayIndexOutOfBoundsException e2) {

                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    private void onCloseClicked(View view) {
        // Clearing the static photo keeps a later launch from showing this image if no new message
        // is assigned.
        currentPhoto = null;
        this.finish();
    }

    private void onSaveClicked(View view) {
        // The permission check runs only below Android 10; from 10 on saveImage writes through
        // MediaStore instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!PermissionHelper.hasPermission(Helpchatter.getContext(), HcEnum.PermissionType.SAVE_PHOTO)) {
                //Lauch activity to request permission
                PermissionHelper.requestPermission(this, HcEnum.PermissionType.SAVE_PHOTO, PERMISSION_SAVE_PHOTO_ACTIVITY_REQUEST_CODE);
                // Returning here defers the save to onActivityResult.
                return;
            }
        }

        saveImage();
    }

    public final void saveImage() {
        if (currentPhoto == null) return;
        if (bitmap == null) return;
        if (extension.isEmpty()) return;

        String state = Environment.getExternalStorageState();
        // Without mounted external storage, PermissionHelper reports it and nothing is written.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            PermissionHelper.onStorageUnavailable();
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String targetFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separatorChar;
            File targetDir = new File(targetFilePath);
            if (!targetDir.exists()) {
                // mkdir creates only the last path element, so a missing parent also ends in the
                // failure toast.
                boolean result = targetDir.mkdir();
                if (!result) {
                    Helpchatter.getInstance().logError("PhotoViewActivity.onClickSaveButton: Error! Can't create directory: " + targetFilePath);
                    Toast.makeText(this, R.string.hc_save_failed, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            //Prepare file path name and write
            targetFilePath = targetFilePath + currentPhoto.getId() + "." + extension;
            // The file is named after the message id plus extension, e.g. id 42 with "png" gives
            // DCIM/42.png, and an existing file of that name is overwritten.
            try (FileOutputStream out = new FileOutputStream(targetFilePath)) {
                // Only "jpg" and "jpeg" produce JPEG data; any other subtype, such as "gif", is
                // written as PNG bytes under its own extension.
                if (extension.equals("jpg") || extension.equals("jpeg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }

                out.close();

                //broadcast the file so it shows in gallery
                scanMediaFile(targetFilePath);

                Toast.makeText(this, R.string.hc_save_success, Toast.LENGTH_LONG).show();

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.hc_save_failed, Toast.LENGTH_LONG).show();
            }
        } else {
            // Filename and content resolver
            String filename = String.valueOf(currentPhoto.getId());
            ContentResolver resolver = this.getContentResolver();

            // Add metadata
            ContentValues contentValues = new ContentValues();
            // The display name has no extension; the MIME type set below tells MediaStore the
            // format.
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            // The MIME type is built from the extension, e.g. "png" gives "image/png" and "jpg"
            // gives "image/jpeg".
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + (extension.equals("jpg") ? "jpeg" : extension));
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            // An IS_PENDING value of 0 makes the entry visible at once rather than hiding it while
            // the bytes are written.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);

            // Insert to media store to get the output stream
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,contentValues);
            // When the insert returns no URI, the older insertImage call is tried instead, and a
            // non-empty returned string counts as success.
            if (imageUri == null) {
                //Try simple method
                String imageRes = MediaStore.Images.Media.insertImage(resolver, bitmap, filename, "Helpchatter Image");
                boolean success = imageRes != null && !imageRes.isEmpty();
                if (success) scanMediaFile(filename);

                Toast.makeText(this, success ? R.string.hc_save_success : R.string.hc_save_failed, Toast.LENGTH_LONG).show();

                return;
            }

            try {
                // Open output stream and write bitmap
                OutputStream outputStream = resolver.openOutputStream(imageUri);
                if (outputStream != null) {
                    if (extension.equals("jpg") || extension.equals("jpeg")) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    }

                    outputStream.close();
                }

                //broadcast the file so it shows in gallery
                scanMediaFile(filename);

                Toast.makeText(this, R.string.hc_save_success, Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.hc_save_failed, Toast.LENGTH_LONG).show();
            }

        }
    }

    public final void toggleControls() {
        controlsVisible = !controlsVisible;
        // Save visibility combines canSavePhoto with the toggle, matching the rule in
        // setupSaveButton.
        closeButton.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        saveButton.setVisibility(Helpchatter.getInstance().canSavePhoto() && controlsVisible ? View.VISIBLE : View.GONE);
        hideSystemUi();
    }

    public final void scanMediaFile(String path) {
        //Trigger scan for the saved photos (to appear on the gallery)
        MediaScannerConnection.scanFile (this, new String[] { path }, null, null);
    }
}
