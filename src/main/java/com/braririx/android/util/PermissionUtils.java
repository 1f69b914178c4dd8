/*
 * Checks runtime capabilities: whether the picture-in-picture app op is allowed for this app and
 * whether every storage permission is granted.
 */
package com.braririx.android.util;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.content.ContextCompat;

public class PermissionUtils {
    public static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Before Oreo this returns true without checking; on Oreo and later, a missing AppOpsManager
     * or any app-op mode other than MODE_ALLOWED gives false.
     */
    public static boolean isPictureInPictureSupported(Context context) {
        if (!VersionFlags.IS_OREO_OR_LATER) {
            return true;
        }

        AppOpsManager manager = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);

        if (manager == null) {
            return false;
        }

        int mode = manager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                Process.myUid(), context.getPackageName());

        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasStoragePermissions(Context context) {
        // Stops at the first permission not granted, so both must be granted for true.
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }
}
