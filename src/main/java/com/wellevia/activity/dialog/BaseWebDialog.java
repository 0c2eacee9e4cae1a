/*
 * Shows a Brower in a transparent, undimmed dialog window above the activity; onCreateDialog
 * builds the window and onCreateView fills it. Position and size are given in dp and converted
 * through ProcessManager.dp2px. Both act only once getDialog() has a window, so they must be
 * called after the dialog has been created. The back key runs the onBackKeyClose hook and then
 * closes the page.
 */
package com.wellevia.activity.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.wellevia.activity.manager.ProcessManager;
import com.wellevia.activity.widget.Brower;

/**
 * A page over the game: a window without frame or dimming holding a Brower, placed and sized in
 * dp; the back key closes it. An engine's game keeps its full screen under it.
 */
public class BaseWebDialog extends DialogFragment {

    protected Brower brower;
    protected boolean offScreenLoad;
    /**
     * Read only in onCreateDialog, so it must be set before the dialog is created; true adds the
     * fullscreen flag to the window.
     */
    protected boolean useByEngine;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            if (useByEngine) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        dialog.setOnKeyListener((d, keyCode, event) -> {
            // Only the key's release closes the page, so one press closes it once.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                onBackKeyClose();
                // dismissAllowingStateLoss lets the close go through even after the activity has
                // saved its state.
                dismissAllowingStateLoss();
                return true;
            }
            // The back key's down event is also consumed, so back never reaches the activity;
            // other keys pass on.
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        // The brower field is set here, so it is null until onCreateView has run.
        brower = new Brower(getActivity());
        root.addView(brower, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /** Top-left corner in dp. */
    public void setDialogPosition(int x, int y) {
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // With TOP|START gravity, params.x and params.y are offsets from the top-left corner;
            // under the window's default centred gravity they would be offsets from the centre.
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = ProcessManager.getInstance().dp2px(getActivity(), x);
            params.y = ProcessManager.getInstance().dp2px(getActivity(), y);
            window.setAttributes(params);
        }
    }

    /** Size in dp; 0 or less fills the screen that way. */
    public void setDialogSize(int width, int height) {
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // A side of 0 or less becomes MATCH_PARENT, so setDialogSize(0, 200) fills the width
            // and takes 200 dp of height.
            window.setLayout(width > 0 ? ProcessManager.getInstance().dp2px(getActivity(), width) : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? ProcessManager.getInstance().dp2px(getActivity(), height) : ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** The back key is closing the page. */
    protected void onBackKeyClose() {
    }

    public boolean isShowing() {
        // False before the dialog exists and after it has been dismissed.
        return getDialog() != null && getDialog().isShowing();
    }
}
