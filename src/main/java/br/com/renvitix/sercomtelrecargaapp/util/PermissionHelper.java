/*
 * Checks runtime permissions for an Activity and asks the system, in a single request, for only
 * those not yet granted.
 */
package br.com.renvitix.sercomtelrecargaapp.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public static boolean requestMissingPermissions(Activity activity, int requestCode, String... permissions) {
        List<String> requestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            boolean hasPermission = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                requestPermissionList.add(permission);
            }
        }

        // True only when nothing is missing, including an empty permissions list, and then no
        // request is made. False means a request was started and the answer arrives later through
        // the Activity's onRequestPermissionsResult, so false is not a denial.
        boolean hasAllPermissions = requestPermissionList.isEmpty();
        if (!hasAllPermissions) {
            String[] requestPermissionArray = new String[requestPermissionList.size()];
            requestPermissionList.toArray(requestPermissionArray);
            // a requisição é sempre feita com o código 1
            ActivityCompat.requestPermissions(activity, requestPermissionArray, 1);
        }

        return hasAllPermissions;
    }

}
