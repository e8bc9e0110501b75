/*
 * Runs a single runtime-permission request and reports the outcome through the activity's
 * onRequestPermissionsResult, using the caller's request id. A permission that is already granted,
 * or a rationale dialog the user declines, calls that method directly with a made-up grant result.
 * Otherwise the system request delivers its answer to the same callback, so the activity handles
 * every outcome in one place.
 */
package com.ralbenix.surancore;

import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class AccessPermissions {

    public static void completePermissionsProcess(final AppCompatActivity activity, final String permissionStr, String permissionDescription, String explanation, final int permissionId) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, permissionStr);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            completed(activity, permissionStr, permissionId, true);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                permissionStr)) {
            // Continue hands off to the system request, while No Thanks or cancelling reports a
            // denial without asking the system.
            new AlertDialog.Builder(activity, R.style.AlertDialogCoreCustom)
                    .setTitle("Permissions")
                    .setMessage("The app needs " + permissionDescription + " permissions for the following reason(s):\n" + explanation)
                    .setPositiveButton("Continue", (dialog, which) -> ActivityCompat.requestPermissions(activity, new String[]{permissionStr}, permissionId))
                    .setOnCancelListener(dialog -> completed(activity, permissionStr, permissionId, false))
                    .setNegativeButton("No Thanks", (dialog, which) -> completed(activity, permissionStr, permissionId, false)).show();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permissionStr}, permissionId);
        }
    }

    private static void completed(AppCompatActivity activity, String permissionStr, int permissionId, boolean success) {
        int grantResult = success ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;

        activity.onRequestPermissionsResult(permissionId, new String[]{permissionStr}, new int[]{grantResult});
    }
}
