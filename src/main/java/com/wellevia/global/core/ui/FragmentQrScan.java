/*
 * Scans a QR code either from the live camera, through CaptureManager, or from an image picked
 * from the gallery and decoded on a background task. Both paths report the decoded text through
 * onResultCallback, which passes it on the UI thread to the QR callback registered in SdkManager.
 * After a success or a cancel, the registered callback is cleared, so each registration receives
 * one result. The back arrow and the back key both report a cancel. CaptureManager is created and
 * started in onActivityCreated, then resumed, paused and destroyed along with the fragment.
 */
package com.wellevia.global.core.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.wellevia.global.base.annotaion.ViewMapping;
import com.wellevia.global.base.util.TaskUtil;
import com.wellevia.global.base.utils.ToastUtil;
import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.permission.newapi.PermissionUtil;
import com.wellevia.global.core.ui.base.BaseLanguageFragment;
import com.wellevia.global.core.zxing.CaptureManager;
import com.wellevia.global.core.zxing.ScanResultCallback;
import com.wellevia.global.core.zxing.ViewfinderView;
import com.wellevia.global.core.zxing.decode.BitmapUtil;
import com.wellevia.global.core.zxing.decode.DecodeCallback;
import com.wellevia.global.core.zxing.decode.DecodeTask;

import java.util.LinkedHashMap;
import java.util.List;

public class FragmentQrScan extends BaseLanguageFragment implements ScanResultCallback {
    @ViewMapping(str_ID = "global_scan_back", type = "id")
    ImageView mBack;
    @ViewMapping(str_ID = "global_scan_surfaceView", type = "id")
    SurfaceView surfaceView;
    @ViewMapping(str_ID = "global_scan_viewfinderView", type = "id")
    ViewfinderView viewfinderView;

    @ViewMapping(str_ID = "global_scan_photo", type = "id")
    TextView mPhoto;

    /**
     * Created only in onActivityCreated; onResume, onPause and onDestroy dereference it, so they
     * depend on that step having run.
     */
    private CaptureManager mCaptureScan;
    private static final int REQUEST_CODE_PHOTO = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onInitView() {
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        // The cancel is reported before leaving, so the caller is told even though no result was
        // produced.
        mBack.setOnClickListener(view -> {
            callbackCancel();
            goBack();
        });

        mPhoto.setOnClickListener(view -> {
            requestPermission();
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCaptureScan = new CaptureManager(FragmentQrScan.this, surfaceView, viewfinderView, null);
        mCaptureScan.setScanResultCallback(this);
        mCaptureScan.start();
    }

    private void requestPermission() {
        // Maps each requested permission to the explanation shown for it; the linked map keeps the
        // insertion order.
        LinkedHashMap<String, String> permissionDataList = new LinkedHashMap<>();
        permissionDataList.put(Manifest.permission.READ_EXTERNAL_STORAGE, ResourceConfig.getString(mActivity, "global_lib_scan_photo"));
        // Three hint strings are passed in this fixed order: the request text, the retry text,
        // then the permanently-denied text.
        String[] hintArray = new String[]{ResourceConfig.getString(mActivity, "global_lib_scan_photo_permission"), ResourceConfig.getString(mActivity, "global_lib_scan_photo_permission_retry"), ResourceConfig.getString(mActivity, "global_lib_scan_photo_permission_denied")};
        PermissionUtil.requestPermissions(mActivity, true, hintArray, permissionDataList, new PermissionUtil.PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> grantedList, List<String> notGrantedList, List<String> permissionDeniedForever) {
                // The picker opens if at least one permission was granted; when none was granted,
                // the tap does nothing.
                if (grantedList.size() > 0) {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(i, REQUEST_CODE_PHOTO);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing data intent is ignored, so the camera scan simply
        // continues.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_PHOTO) {
                parsePhoto(data);
            }
        }
    }

    private void parsePhoto(Intent data) {

        // The picked image is downsampled to a 500 by 500 request before decoding, and the decode
        // runs through TaskUtil rather than on the caller's thread.
        TaskUtil.execute(new DecodeTask(BitmapUtil.decodeSampledBitmap(mActivity, data.getData(), 500, 500), new DecodeCallback() {
            @Override
            public void onImageDecodeSuccess(Result result) {
                // Photo results reuse the camera result path, so both reach the SDK callback the
                // same way.
                onResultCallback(result.getText());
            }

            @Override
            public void onImageDecodeFailed() {
                // A failed photo decode only shows a toast; the registered callback stays set and
                // scanning can continue.
                ToastUtil.show(ResourceConfig.getString(mActivity, "global_lib_scan_photo_error"));
            }
        }));

    }

    @Override
    public void onResume() {
        super.onResume();
        mCaptureScan.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCaptureScan.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCaptureScan.destroy();
    }

    @Override
    public boolean onResultCallback(final String result) {
        // Posting to the UI thread lets the SDK callback and finishSelf run there whichever thread
        // reported the result. The method returns true for every result.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callbackSuccess(result);
            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {
        // The cancel goes through the UI thread like a success, and the base back handling is
        // invoked right after.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callbackCancel();
            }
        });
        super.onBackPressed();
    }

    private void callbackSuccess(String s) {
        // The screen finishes only when a callback is registered; with none, the result is dropped
        // and the scanner stays open.
        if (SdkManager.getInstance().getQrScanCallback() != null) {
            SdkManager.getInstance().getQrScanCallback().onSuccess(s);
            // Clearing the registration means a later result or cancel finds no callback and does
            // nothing.
            SdkManager.getInstance().setQrScanCallback((IGlobalSdkAPICallback.IQrScanResultCallback) null);
            finishSelf();
        }
    }

    private void callbackCancel() {
        // Cancel clears the registration like a success, but leaves navigation to the caller.
        if (SdkManager.getInstance().getQrScanCallback() != null) {
            SdkManager.getInstance().getQrScanCallback().cancel();
            SdkManager.getInstance().setQrScanCallback((IGlobalSdkAPICallback.IQrScanResultCallback) null);
        }
    }

    @Override
    protected void onInitData() {

    }

    @Override
    protected String getLayoutId() {
        return "global_fragment_qr";
    }

    @Override
    protected void refreshViewForLanguageChanged(Context context) { }

}
