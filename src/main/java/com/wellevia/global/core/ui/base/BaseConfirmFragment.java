/*
 * Looks up the ensure button, cancel button and title text of the confirm-hint layout once the
 * base fragment's root view exists, then hands over to the subclass through setUpView to attach
 * listeners and texts. setConfirm, setCancel and setTitle all go through one private routine, so
 * the title is always written, while a button keeps its layout label unless a non-empty string is
 * given.
 */
package com.wellevia.global.core.ui.base;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.utils.LogUtil;

/**
 * @des: 确认和取消
 */
public abstract class BaseConfirmFragment extends BaseLanguageFragment {

    /**
     * These three stay null until onInitView finds a root view, and remain null if it never does,
     * so the listener and text helpers must run from setUpView or later.
     */
    protected Button mEnsureView;
    protected Button mCancelView;
    protected TextView dialogTitle;

    @Override
    protected void onInitView() {
        if (mRootView != null) {
            mEnsureView = mRootView.findViewById(ResourceConfig.getId(getContext(), "global_confirm_hint_ensure"));
            mCancelView = mRootView.findViewById(ResourceConfig.getId(getContext(), "global_confirm_hint_cancel"));
            dialogTitle = mRootView.findViewById(ResourceConfig.getId(getContext(), "global_confirm_title_content"));
            // setUpView runs only after all three lookups, so the subclass can use the views
            // straight away.
            setUpView();
        } else {
            LogUtil.error("error BaseConfirmFragment mRootView == null");
        }
    }

    /**
     * 设置View(需要初始化的话，放在这里)
     */
    protected abstract void setUpView();

    protected void setConfirmListener(View.OnClickListener onClickListener) {
        mEnsureView.setOnClickListener(onClickListener);
    }

    protected void setCancelListener(View.OnClickListener onClickListener) {
        mCancelView.setOnClickListener(onClickListener);
    }

    /**
     * Example: setConfirm("Quit?", "") sets the title to Quit?, leaves the ensure label as laid
     * out because the string is empty, and never touches the cancel button.
     */
    private void setUI(String title, String ensureButtonStr, String cancelButtonStr) {
        dialogTitle.setText(title);
        if (!TextUtils.isEmpty(ensureButtonStr)) {
            mEnsureView.setText(ensureButtonStr);
        }
        if (!TextUtils.isEmpty(cancelButtonStr)) {
            mCancelView.setText(cancelButtonStr);
        }
    }

    /**
     * 有确认按钮
     */
    protected void setConfirm(String title, String ensureButtonStr) {
        setUI(title, ensureButtonStr, null);
    }

    /**
     * 有取消按钮
     */
    protected void setCancel(String title, String cancelButtonStr) {
        setUI(title, null, cancelButtonStr);
    }

    /**
     * 只设置标题
     */
    protected void setTitle(String title) {
        setUI(title, null, null);
    }

    @Override
    protected String getLayoutId() {
        return "global_fragment_confirm_hint_view";
    }

}
