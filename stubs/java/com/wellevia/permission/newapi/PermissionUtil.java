/*
 * Stand-in for the maker's permission module, which is not served: it asks the system for the
 * permissions not yet granted and reports which are granted, refused, and refused for good (the
 * system will no longer ask). The hint texts it is given (ask, retry, denied) are not shown here.
 */
package com.wellevia.permission.newapi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PermissionUtil {

    public interface PermissionCallback {
        void onPermissionResult(List<String> granted, List<String> notGranted, List<String> deniedForever);
    }

    public static void requestPermission(Activity activity, boolean showTips, String[] tips,
                                         LinkedHashMap<String, String> permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions.keySet()) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || !(activity instanceof FragmentActivity)) {
            report(activity, new ArrayList<>(permissions.keySet()), callback);
            return;
        }
        RequestFragment request = new RequestFragment();
        request.permissions = new ArrayList<>(permissions.keySet());
        request.callback = callback;
        request.missing = missing.toArray(new String[0]);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(request, "permission").commitAllowingStateLoss();
    }

    public static void requestPermissions(Activity activity, boolean showTips, String[] tips,
                                          LinkedHashMap<String, String> permissions, PermissionCallback callback) {
        requestPermission(activity, showTips, tips, permissions, callback);
    }

    private static void report(Activity activity, List<String> permissions, PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> notGranted = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else if (activity.shouldShowRequestPermissionRationale(permission)) {
                notGranted.add(permission);
            } else {
                deniedForever.add(permission);
            }
        }
        callback.onPermissionResult(granted, notGranted, deniedForever);
    }

    /** Asks the system and hears its answer. */
    public static class RequestFragment extends Fragment {
        List<String> permissions;
        String[] missing;
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(missing, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            report(requireActivity(), permissions, callback);
        }
    }
}
