/*
 * Ties the camera to two flags, a resumed screen and an existing surface. openCamera runs whenever
 * either flag becomes true and opens the camera only when both hold and camera permission is
 * granted; either one ending closes it. Preview frames are decoded one at a time on a background
 * task, and frames that arrive during a decode are dropped. Once the result callback accepts a
 * text, all further frames are ignored.
 */
package com.wellevia.global.core.zxing;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.wellevia.global.base.util.TaskUtil;
import com.wellevia.global.base.utils.LogUtil;

/**
 * Scans codes with the camera: while the screen is resumed and its preview surface is there (and
 * the camera may be used), each preview frame is decoded off the main thread until the callback
 * takes a result. A torch switch, when given, turns the flash on and off.
 */
public class CaptureManager implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final Fragment mFragment;
    private final SurfaceView mSurfaceView;
    private final View mTorchSwitch;
    private ScanResultCallback mCallback;
    private Camera mCamera;
    private boolean mResumed;
    private boolean mSurfaceReady;
    /**
     * Both flags are written on the background decode task and read in the frame callback, hence
     * volatile.
     */
    private volatile boolean mDecoding;
    /**
     * Once true it is never reset, so scanning stops for the life of this object.
     */
    private volatile boolean mDone;

    public CaptureManager(Fragment fragment, SurfaceView surfaceView, ViewfinderView viewfinderView, View torchSwitch) {
        mFragment = fragment;
        mSurfaceView = surfaceView;
        mTorchSwitch = torchSwitch;
    }

    public void setScanResultCallback(ScanResultCallback callback) {
        mCallback = callback;
    }

    public void start() {
        mSurfaceView.getHolder().addCallback(this);
        if (mTorchSwitch != null) {
            mTorchSwitch.setOnClickListener(v -> {
                if (mCamera != null) {
                    Camera.Parameters parameters = mCamera.getParameters();
                    // Toggles the flash: torch mode goes to off, and any other mode, including
                    // null, goes to torch.
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())
                            ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(parameters);
                }
            });
        }
    }

    public void resume() {
        mResumed = true;
        openCamera();
    }

    public void pause() {
        mResumed = false;
        closeCamera();
    }

    public void destroy() {
        closeCamera();
        mSurfaceView.getHolder().removeCallback(this);
        mCallback = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        closeCamera();
    }

    private void openCamera() {
        // Opens only once. An existing instance, a paused screen, no surface yet, a detached
        // fragment or missing camera permission all return without change.
        if (mCamera != null || !mResumed || !mSurfaceReady || mFragment.getContext() == null
                || mFragment.getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtil.error("camera unavailable", e);
            // Releases a camera that opened but failed later in setup, so mCamera is null again
            // and a later call can retry.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // The callback is removed before stopping, so no frame is delivered for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (mDecoding || mDone) {
            return;
        }
        mDecoding = true;
        final Camera.Size size = camera.getParameters().getPreviewSize();
        TaskUtil.execute(() -> {
            try {
                // The whole frame is the crop, unmirrored; the source reads the first width ×
                // height bytes as luminance, which is the Y plane of the default NV21 preview
                // format.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                        0, 0, size.width, size.height, false);
                String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
                // Read once into a local, since destroy may null the field while a decode runs.
                ScanResultCallback callback = mCallback;
                mDone = callback != null && callback.onResultCallback(text);
            } catch (NotFoundException e) {
                // no code in this frame
            } finally {
                // A frame with no code only ends this attempt, and clearing mDecoding here lets
                // the next frame be decoded.
                mDecoding = false;
            }
        });
    }
}
