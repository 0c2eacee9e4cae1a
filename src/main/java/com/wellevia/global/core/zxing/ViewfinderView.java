/*
 * Draws a fixed square scanning window in the middle of the view, with a translucent dark mask
 * over everything outside it and a green outline on its edge. The geometry is worked out again
 * from the view size on every draw, so it follows layout changes.
 */
package com.wellevia.global.core.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame over the camera preview that the code is held in: a square in the middle, the rest
 * dimmed.
 */
public class ViewfinderView extends View {

    private final Paint mMask = new Paint();
    private final Paint mFrame = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 96 of 255 keeps the preview visible through the mask.
        mMask.setColor(Color.argb(96, 0, 0, 0));
        mFrame.setColor(Color.rgb(46, 160, 67));
        mFrame.setStyle(Paint.Style.STROKE);
        // Four density-independent pixels turned into pixels, so the outline has the same
        // thickness on every screen.
        mFrame.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Two thirds of the shorter side, centred: a 1080 x 1920 view gives side 720, left 180 and
        // top 600.
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        // The top and bottom bands span the full width and the side bands only the square's
        // height, so the four rectangles never overlap and no pixel is darkened twice.
        canvas.drawRect(0, 0, width, top, mMask);
        canvas.drawRect(0, top + side, width, height, mMask);
        canvas.drawRect(0, top, left, top + side, mMask);
        canvas.drawRect(left + side, top, width, top + side, mMask);
        canvas.drawRect(left, top, left + side, top + side, mFrame);
    }
}
