/*
 * Hosts a web view, found by resource name, inside a RelativeLayout that can be dragged. The
 * layout is sized as a percentage of a 16:9 box fitted to the screen. OnUpdateInfo should run
 * first: it reads the screen size used as drag bounds, sets the size and, when given a url,
 * configures and loads the web view. Touches reach onTouchEvent from the framework or through
 * OnTouch. When dragging is allowed, moves beyond the touch slop reposition the view with layout()
 * inside the screen, and isDrag tells callers whether the last gesture moved it.
 */
package com.wellevia.activity.video.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.utils.ResourceUtils;

public class LiveShowView extends RelativeLayout {

    private final static String TAG = "LiveShowView";

    /**
     * Cached after its first lookup in OnUpdateInfo; closeWeb and reloadWeb look it up again by
     * the same name.
     */
    private LiveShowWebView mLiveShowWebView;
    private boolean isDrag = false;
    private boolean isCanDrag = false;

    private float downX;
    private float downY;

    /**
     * In pixels: first set by OnUpdateInfo, then overwritten on every measure pass, and used as
     * the view's size while dragging.
     */
    private int width;
    private int height;
    /**
     * Screen size in pixels, read only in OnUpdateInfo; these bound the drag positions and stay 0
     * until that call.
     */
    private int maxWidth;
    private int maxHeight;

    /**
     * The default of 3 is replaced in the constructor by the system touch slop.
     */
    int mTouchSlop = 3;
    public LiveShowView(Context context) {
        this(context, null);
    }

    private Context mContext;

    public LiveShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mTouchSlop = ViewConfiguration.getTouchSlop();
    }

    /**
     * With no WindowManager the metrics keep their zero defaults and 0 is returned.
     */
    public static int getMaxHeight(Context context) {

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
        }
        return mDisplayMetrics.heightPixels;
    }

    /**
     * Same lookup as getMaxHeight, returning the screen width instead.
     */
    public static int getMaxWidth(Context context) {

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
        }
        return mDisplayMetrics.widthPixels;
    }

    /**
     * Entry point for touches that arrive elsewhere. It records the down point, then runs the same
     * drag handling, which does nothing unless dragging is on.
     */
    public void OnTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        this.onTouchEvent(event);
    }

    /**
     * Keeps the current drag setting.
     */
    public void OnUpdateInfo(String url, int streamWidthY) {
        OnUpdateInfo(url, streamWidthY, isCanDrag);
    }

    public void OnUpdateInfo(String url, int streamWidthY, boolean isCanDrag) {
        this.isCanDrag = isCanDrag;

        maxWidth = getMaxWidth(mContext);
        maxHeight = getMaxHeight(mContext);
        // Fits 16:9 inside the screen: the unit is the smaller of width/16 and height/9, then
        // streamWidthY scales it as a percent. For example, a 1080x1920 screen gives 67.5 and
        // 213.3, so the unit is 67.5; at 50 the view becomes 540 by 303 px after truncation.
        float dinamicX = maxWidth / 16f;
        float dinamicY = maxHeight / 9f;
        if (dinamicX > dinamicY) {
            dinamicX = dinamicY;
        }
        float heightY = dinamicX * 9f * streamWidthY / 100;
        float widthX = dinamicX * 16f * streamWidthY / 100;
        width = (int)widthX;
        height = (int)heightY;
        Log.e(TAG, "OnUpdateInfo width="+width+";height="+height);
        this.setBackgroundColor(Color.TRANSPARENT);

        LayoutParams relParams = new LayoutParams(width, height);

        if (mLiveShowWebView == null) {
            mLiveShowWebView = (LiveShowWebView) this.findViewById(ResourceUtils.getId(getContext(),"gamewebviewdiy"));
        }
        if (mLiveShowWebView != null) {
            // With an empty url only the size changes, and the web view keeps whatever it had
            // loaded.
            if(!TextUtils.isEmpty(url)){
                WebSettings s = mLiveShowWebView.getSettings();

                mLiveShowWebView.getSettings().setJavaScriptEnabled(true);
                mLiveShowWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                mLiveShowWebView.getSettings().setUseWideViewPort(true);
                mLiveShowWebView.getSettings().setGeolocationEnabled(true);
                mLiveShowWebView.getSettings().setDatabaseEnabled(true);
                mLiveShowWebView.getSettings().setDomStorageEnabled(true);

                s.setSupportZoom(true);
                s.setBuiltInZoomControls(true);
                s.setDisplayZoomControls(false);
                s.setTextZoom(100);

                s.setPluginState(WebSettings.PluginState.ON);
                mLiveShowWebView.setWebChromeClient(new WebChromeClient());

                if (Build.VERSION.SDK_INT >= 19) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        // On API 21 and up, a page loaded over HTTPS can't pull in HTTP resources.
                        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                    }
                }
                s.setPluginState(WebSettings.PluginState.ON);
                s.setCacheMode(WebSettings.LOAD_NO_CACHE);
                s.setAllowFileAccess(true);
                s.setLoadsImagesAutomatically(true);
                s.setDefaultTextEncodingName("utf-8");
                // Lets media in the page start without a tap, on API 17 and up.
                if (Build.VERSION.SDK_INT >= 17) s.setMediaPlaybackRequiresUserGesture(false);

                mLiveShowWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }

                    @Override
                    public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        view.getSettings().setJavaScriptEnabled(true);
                        super.onPageFinished(view, url);
                    }
                });

                mLiveShowWebView.setWebChromeClient(new WebChromeClient(){
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                    }
                });
                mLiveShowWebView.setBackgroundColor(Color.TRANSPARENT);
                mLiveShowWebView.setInitialScale(2);
                // Hands the configured view to ActivitySDK before the page is loaded.
                ActivitySDK.getInstance().setUniWebView(mLiveShowWebView,null);

                mLiveShowWebView.setOverScrollMode(WebView.OVER_SCROLL_IF_CONTENT_SCROLLS);

                mLiveShowWebView.loadUrl(url);
                Log.e("webview","loadurl="+url);
            }

        }
        // Applied last, whether or not a url was given.
        this.setLayoutParams(relParams);
        Log.e("FreeView", "OnUpdateInfo down");

    }

    public void closeWeb(){
        LiveShowWebView webView = (LiveShowWebView) this.findViewById(ResourceUtils.getId(getContext(),"gamewebviewdiy"));
        if(webView != null){
            // Destroys the web view found by name, if the layout has one.
            webView.destroy();
        }
    }

    public boolean isDrag() {
        return isDrag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measured size replaces the computed one, so drag bounds use the size the layout
        // actually gave.
        width = getMeasuredWidth();
        height = getMeasuredHeight();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With dragging off nothing is recorded and the view never moves.
        if (!isCanDrag) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.isDrag = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // getX is relative to this view, so the offset is measured from the original down
                // point inside it. For example, a view at left 100, pressed at x 20 and moved to x
                // 50, gives moveX 30 and a new left of 130.
                float moveX = event.getX() - downX;
                float moveY = event.getY() - downY;


                int left = 0;
                int right = 0;
                int top = 0;
                int bottom = 0;

                // Moves within the slop count as no drag and leave the view in place.
                if ((Math.abs(moveX) > mTouchSlop) || (Math.abs(moveY) > mTouchSlop)) {
                    left = (int) (getLeft() + moveX);
                    right = left + width;
                    top = (int) (getTop() + moveY);
                    bottom = top + height;
                } else {
                    this.isDrag = false;
                    return false;
                }

                // keep the view inside the screen bounds
                if (left < 0) {
                    left = 0;
                    right = left + width;
                } else if (right > maxWidth) {
                    right = maxWidth;
                    left = right - width;
                }

                if (top < 0) {
                    top = 0;
                    bottom = top + height;
                } else if (bottom > maxHeight) {
                    bottom = maxHeight;
                    top = bottom - height;
                }

                // layout() moves the view directly and leaves its LayoutParams unchanged.
                this.layout(left, top, right, bottom);
                this.isDrag = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
        }
        // Returns false for every event, so this method never reports a touch as consumed.
        return false;
    }

    public void onUpdateLayoutFullScreen() {
        // Fills the parent on a black background; a later OnUpdateInfo sets the sized layout and
        // transparent background again.
        LayoutParams relParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(relParams);
        this.setBackgroundColor(Color.BLACK);
    }

    public void reloadWeb(){
        LiveShowWebView webView = (LiveShowWebView) this.findViewById(ResourceUtils.getId(getContext(),"gamewebviewdiy"));
        if(webView != null){
            webView.reload();
        }

    }

    /**
     * Only flips the flag; size and bounds are left as they are.
     */
    public void setCanDrag(boolean canDrag) {
        this.isCanDrag = canDrag;
    }
}
