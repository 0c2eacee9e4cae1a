/*
 * Builds its three children in code rather than from a layout, taking the buttons' ids and labels
 * from resources looked up by name. Both buttons start invisible, and clicks are forwarded to
 * listeners that may be set later, so a bar with no listener ignores taps.
 */
package com.wellevia.global.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevia.global.base.res.ResourceConfig;

/**
 * The title bar of the SDK's screens: a back button, the title and a close button.
 */
public class SdkHeadTitleView extends LinearLayout {

    /**
     * Receives taps on the back and close buttons; setBackTitle installs one that handles only
     * back.
     */
    public interface ClickHeadListener {
        void clickNavBack();

        void clickNavClose();
    }

    /**
     * Receives taps on the title text.
     */
    public interface OnClickHeaderListener {
        void onClickHeader();
    }

    private final Button mBack;
    private final TextView mTitle;
    private final Button mClose;
    private ClickHeadListener mClickHeadListener;
    private OnClickHeaderListener mOnClickHeaderListener;

    public SdkHeadTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mBack = button(context, "global_nav_back", "global_lib_back");
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(18);
        mTitle.setTextColor(Color.BLACK);
        mClose = button(context, "global_nav_close", "global_lib_close");
        addView(mBack);
        // Width 0 with weight 1 lets the title fill all the space between the two buttons.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mClose);
        // INVISIBLE rather than GONE keeps each button's space, so the title's position does not
        // shift when a button is shown.
        setLeftVisibility(INVISIBLE);
        setRightVisibility(INVISIBLE);
        // Listeners are read at click time, so they may be set after construction, and a
        // replacement takes effect on the next tap.
        mBack.setOnClickListener(v -> {
            if (mClickHeadListener != null) {
                mClickHeadListener.clickNavBack();
            }
        });
        mClose.setOnClickListener(v -> {
            if (mClickHeadListener != null) {
                mClickHeadListener.clickNavClose();
            }
        });
        mTitle.setOnClickListener(v -> {
            if (mOnClickHeaderListener != null) {
                mOnClickHeaderListener.onClickHeader();
            }
        });
    }

    /**
     * Gives the button the id named by id and the label from the string named by text; a missing
     * string name throws Resources.NotFoundException here, during construction.
     */
    private static Button button(Context context, String id, String text) {
        Button button = new Button(context);
        button.setId(ResourceConfig.getId(context, id));
        button.setText(ResourceConfig.getString(context, text));
        return button;
    }

    /** Shows the title and the back button, which runs onBack. */
    public void setBackTitle(String title, final Runnable onBack) {
        setTitleText(title);
        setLeftVisibility(VISIBLE);
        // Replaces any earlier ClickHeadListener, and its close handler does nothing, so after
        // this call the close button ignores taps even if made visible.
        setClickHeadListener(new ClickHeadListener() {
            @Override
            public void clickNavBack() {
                onBack.run();
            }

            @Override
            public void clickNavClose() {
            }
        });
    }

    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    public void setLeftVisibility(int visibility) {
        mBack.setVisibility(visibility);
    }

    public void setRightVisibility(int visibility) {
        mClose.setVisibility(visibility);
    }

    public void setClickHeadListener(ClickHeadListener listener) {
        mClickHeadListener = listener;
    }

    public void setOnClickHeaderListener(OnClickHeaderListener listener) {
        mOnClickHeaderListener = listener;
    }
}
