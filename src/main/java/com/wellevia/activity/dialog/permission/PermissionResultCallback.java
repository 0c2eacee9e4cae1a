/*
 * Receives the outcome of a permission request as three lists: granted, denied and skipped.
 */
package com.wellevia.activity.dialog.permission;

import java.util.List;

public interface PermissionResultCallback {
    void onPermissionResult(List<String> grantedPermissions, List<String> deniedPermissions, List<String> skippedPermissions);
}
