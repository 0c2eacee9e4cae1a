/*
 * Requests the camera and storage permissions through PermissionUtil on the dialog's activity and
 * hands the granted, denied and skipped lists to the caller's callback. On API 29 and up the
 * storage permission is never asked for but is always appended to the granted list, so callers get
 * the same answer on every version.
 */
package com.wellevia.activity.manager;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.activity.dialog.permission.PermissionResultCallback;
import com.wellevia.permission.newapi.PermissionUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Asks for the permissions a page's picture needs. From Android 10 an app writes its own files and
 * the media store without WRITE_EXTERNAL_STORAGE, so there it counts as granted.
 */
public class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();

    private Context context;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void requestCameraPermissions(ActivityDialog dialog, PermissionResultCallback callback) {
        request(dialog, callback, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestStoragePermission(ActivityDialog dialog, PermissionResultCallback callback) {
        request(dialog, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void request(ActivityDialog dialog, final PermissionResultCallback callback, String... permissions) {
        final boolean scopedStorage = Build.VERSION.SDK_INT >= 29;
        // Each permission maps to itself; the map keeps request order and folds a permission named
        // twice into one entry.
        LinkedHashMap<String, String> asked = new LinkedHashMap<>();
        for (String permission : permissions) {
            if (!(scopedStorage && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))) {
                asked.put(permission, permission);
            }
        }
        // Wraps the caller's callback so the storage permission is appended to whatever
        // PermissionUtil granted.
        PermissionUtil.PermissionCallback result = (granted, denied, skipped) -> {
            List<String> all = new ArrayList<>(granted);
            if (scopedStorage) {
                all.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            callback.onPermissionResult(all, denied, skipped);
        };
        // Example: requestStoragePermission on API 29 leaves the map empty, so no prompt is shown
        // and the callback gets at once a granted list holding only WRITE_EXTERNAL_STORAGE.
        if (asked.isEmpty()) {
            result.onPermissionResult(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        } else {
            PermissionUtil.requestPermission(dialog.getActivity(), false, null, asked, result);
        }
    }
}
