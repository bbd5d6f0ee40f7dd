package com.alvolor.helpchatter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alvolor.helpchatter.permission.PermissionDescriptionActivity;

/**
 * Runtime permissions of the chat: what each permission type needs, the explanation screen and the
 * system request (request code 113).
 */
public class PermissionHelper {
    public static final int PERMISSION_REQUEST_CODE = 113;

    public static boolean hasPermission(Context context, HcEnum.PermissionType type) {
        String permission = getPermission(type);
        return permission == null || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the screen that explains the permission; it asks for it and answers with RESULT_OK
     * once granted.
     */
    public static void requestPermission(Activity activity, HcEnum.PermissionType type, int requestCode) {
        PermissionDescriptionActivity.permissionType = type;
        activity.startActivityForResult(new Intent(activity, PermissionDescriptionActivity.class), requestCode);
    }

    /** Asks the system for the permission (answer to onRequestPermissionsResult, code 113). */
    public static void requestPermission(Activity activity, HcEnum.PermissionType type) {
        String permission = getPermission(type);
        if (permission == null) {
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[] {permission}, PERMISSION_REQUEST_CODE);
    }

    /** The player refused twice: the permission can now only be given in the system settings. */
    public static void onPermanentlyDenied(HcEnum.PermissionType type) {
        Helpchatter.getInstance().debugLog("PermissionHelper: permission denied twice, type=" + type);
    }

    public static void onStorageUnavailable() {
        Helpchatter.getInstance().logError("PermissionHelper: external storage is not available");
        Context context = Helpchatter.getContext();
        if (context != null) {
            Toast.makeText(context, R.string.hc_save_failed, Toast.LENGTH_LONG).show();
        }
    }

    private static String getPermission(HcEnum.PermissionType type) {
        switch (type) {
            case SAVE_PHOTO:
                // From API 29 photos are saved through MediaStore, which needs no permission.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? Manifest.permission.WRITE_EXTERNAL_STORAGE : null;
            default:
                return null;
        }
    }
}
