package com.torbetor.harakat.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permission helpers.
 */
public class PermissionUtils {

    /**
     * True when every permission is already granted; otherwise asks for the missing ones, and the
     * answer arrives in the activity's onRequestPermissionsResult with requestCode.
     */
    public static boolean requestPermission(Activity activity, int requestCode, String... permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * True when the result belongs to permissionCode and every asked permission was granted.
     */
    public static boolean permissionGranted(int requestCode, int permissionCode, int[] grantResults) {
        if (requestCode != permissionCode || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
