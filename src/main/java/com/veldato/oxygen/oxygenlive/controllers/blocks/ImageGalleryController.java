/*
 * Shows the block's feed images one at a time in a ViewFlipper of WebViews, and moves a shared
 * QueryResults cursor one row on each horizontal swipe. getViewLayout must run first because it
 * builds the flipper, the animations and the gesture detector. refreshView then clears the flipper
 * and adds one WebView for the current cursor row. Each swipe reuses the WebView already tagged
 * with the target row, or creates one, and renders the block's current image through an HTML
 * template. The WebViews stay in the flipper until the next refreshView, and a caption overlay on
 * each one can be toggled by tapping.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.AbstractGalleryBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.ImageGalleryBlock;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.ImageCache;
import com.veldato.oxygen.oxygenlive.util.Util;

public class ImageGalleryController extends BlockViewController
{
    private static final String TAG = ImageGalleryController.class.getSimpleName();
    private String mBusKey;
    private GestureDetector mGestureDetector;
    private ViewFlipper flipper;
    /**
     * Cursor source for the block's feed, fetched again on each refreshView; swipes move its
     * cursor index, and the block's getImage and getCaption are read after that move.
     */
    private QueryResults mQueryResults;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    private AbstractBus.Receiver<ThumbnailMessage> mOnCache;
    private AppViewControllerActivity mContext;
    /**
     * Tap-toggled caption state. It persists across swipes, so a caption hidden on one image stays
     * hidden on the images shown after it.
     */
    private boolean mShowCaption = true;
    /**
     * Set by getCaptionLayout to the top or bottom caption TextView id. It stays -1 when the block
     * has no captions, and findViewById(-1) then yields null, so setCaption does nothing.
     */
    private int mCaptionViewId = -1;
    /**
     * Loaded once, when the class is initialised, from a raw resource. setImage fills it with five
     * format arguments in a fixed order.
     */
    private static final String HTML_TEMPLATE = Util.getStringFromRawDirectoryFile(R.raw.imagegallery);
    /**
     * Lowest cursor row that has a WebView in the flipper; that WebView is always child 0. It is
     * -1 until refreshView sets it from the cursor.
     */
    private int mLowestIndex = -1;


    public ImageGalleryController(Block block)
    {
        super(block);
    }

    @Override
    public Class getBlockClass()
    {
        return ImageGalleryBlock.class;
    }

    @Override
    public ImageGalleryBlock getBlock()
    {
        return (ImageGalleryBlock)block;
    }

    @Override
    public void onDestroy()
    {
        ImageCache.closeCache(mOnCache);
    }

    /**
     * Builds the flipper, the gesture detector and the four slide animations, and registers this
     * controller with the activity. It opens the image-cache receiver that onDestroy closes, and
     * it must run before refreshView or any touch handling.
     */
    @Override
    protected View getViewLayout(AppViewControllerActivity context)
    {
        mContext = context;
        mContext.addCallbackController(this);
        mBusKey = ImageCache.getBusKey(this);
        mOnCache = ImageCache.openCache(mBusKey, context);
        mGestureDetector = new GestureDetector(new MyGestureDetector());
        slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
        slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
        slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
        flipper = new ViewFlipper(context);
        flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        flipper.setOnTouchListener(onTouchListener);
        flipper.setLongClickable(true);
        return flipper;
    }

    /**
     * Shared by the flipper and every WebView, so swipes on the page content reach the same
     * detector.
     */
    private OnTouchListener onTouchListener = new OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            return mGestureDetector.onTouchEvent(event);
        }
    };

    private class MyGestureDetector extends SimpleOnGestureListener
    {
        /**
         * Pixel and pixels-per-second thresholds. For example, a fling from x=500 to x=300 with
         * velocityX -800 and a 40 px vertical drift counts as Next: 200 > 120, 800 > 200 and 40 <
         * 250.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // Toggles the caption when the gallery has captions and allows
            // tapping to hide or show them.
            if (getBlock().hasCaptions() && getBlock().tapToHideShowCaption()) {
                View captionView = flipper.getCurrentView().findViewById(mCaptionViewId);
                if (captionView.getVisibility() == View.INVISIBLE) {
                    captionView.setVisibility(View.VISIBLE);
                    mShowCaption = true;
                } else {
                    captionView.setVisibility(View.INVISIBLE);
                    mShowCaption = false;
                }
            }

            // The tap is passed to the block as a "tap" event after any caption toggle, and the
            // block's answer becomes the detector's return value.
            return block.handleEvent(mContext, "tap");
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // A fling with 250 px or more of vertical drift is ignored, so vertical gestures never
            // change the image.
            if (Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH) {

                // Next
                try {
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        int currentCursorIndex = mQueryResults.getCursorIndex();
                        int newCursorIndex = currentCursorIndex + 1;
                        // At the last row the swipe does nothing; the cursor is not wrapped
                        // around.
                        if (newCursorIndex < mQueryResults.getCount()) {
                            setFlipperImage(newCursorIndex);
                            flipper.setInAnimation(slideRightIn);
                            flipper.setOutAnimation(slideLeftOut);
                            flipper.showNext();
                        }

                    } /* Previous */ else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        int currentCursorIndex = mQueryResults.getCursorIndex();
                        int newCursorIndex = currentCursorIndex - 1;
                        // Row 0 is the first image, so swiping back from it does nothing.
                        if (newCursorIndex > -1) {
                            setFlipperImage(newCursorIndex);
                            flipper.setInAnimation(slideLeftIn);
                            flipper.setOutAnimation(slideRightOut);
                            // Child 0 holds the lowest row. showPrevious from child 0 would wrap
                            // to the last child, so the flipper is pinned to child 0, where
                            // setFlipperImage has just inserted the view.
                            if (flipper.getDisplayedChild() == 0) {
                                flipper.setDisplayedChild(0);
                            } else {
                                flipper.showPrevious();
                            }
                        }
                    }
                } catch (Exception e) {
                    LogMgr.error("blah", e);
                }
            }
            // Returns false even after a page change.
            return false;
        }

        /**
         * Finds or creates the WebView for the target row, then moves the cursor and renders that
         * row into it. A row below mLowestIndex gets a new WebView inserted at child 0. Any other
         * row reuses the view whose Integer tag equals the row, or appends a new one at the end.
         */
        private void setFlipperImage(int newCursorIndex)
        {
            WebView img;
            if (mLowestIndex > newCursorIndex) {
                mLowestIndex = newCursorIndex;
                img = new WebView(mContext);
                img.setTag(newCursorIndex);
                flipper.addView(getWebView(img), 0);
            } else {
                View imgView = flipper.findViewWithTag(newCursorIndex);
                if (imgView == null) {
                    img = new WebView(mContext);
                    img.setTag(newCursorIndex);
                    flipper.addView(getWebView(img));
                } else {
                    img = (WebView) imgView;
                }
            }

            // The cursor must move before setCaption and setImage, because both read the block's
            // current row.
            mQueryResults.setCursorIndex(newCursorIndex);
            // Fires "imageChange" on the block after the cursor moves, so any handler sees the new
            // row.
            getBlock().handleEvent(mContext, "imageChange");
            // Caption and image are set again even on a reused view, because the view only shows
            // what was last loaded into it.
            setCaption(img.findViewById(mCaptionViewId));
            setImage(img);
        }

    }


    @Override
    public void refreshView()
    {
        // Discards every cached WebView, so mLowestIndex restarts at the current row and flipper
        // child 0 again matches that row.
        flipper.removeAllViews();
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getBlock().getFeed());
        mQueryResults = queryMgr.getCurrentQueryResults();
        mLowestIndex = mQueryResults.getCursorIndex();
        WebView img = new WebView(mContext);

        img.setTag(mLowestIndex);

        flipper.addView(getWebView(img));
        setCaption(img.findViewById(mCaptionViewId));
        setImage(img);
    }

    /**
     * Configures a WebView for the gallery and returns the same instance. The caption overlay is
     * added last, and because getCaptionLayout sets mCaptionViewId, this must run before any
     * findViewById(mCaptionViewId) on the view.
     */
    private WebView getWebView(WebView webView)
    {
        // Page console output is routed to LogMgr only when INFO logging is enabled.
        if (LogMgr.isLoggable(Log.INFO)) {
            webView.setWebChromeClient(chromeClient);
        }
        webView.setBackgroundColor(Color.TRANSPARENT);
        setLayoutBackground(mContext, webView, block);
        // JavaScript is switched on for the template page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Without this listener, touches over the page content would not reach the gesture
        // detector.
        if(mGestureDetector != null)
            webView.setOnTouchListener(onTouchListener);
        if (getBlock().hasCaptions())
            webView.addView(getCaptionLayout());
        return webView;
    }

    public void logMsg(String msg)
    {
        LogMgr.error("blah msg", msg);
    }


    /**
     * Forwards page console messages to LogMgr at INFO level, prefixed with the source line
     * number.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        public void addMessageToConsole(String message, int lineNumber,
                                        String sourceID) {
            LogMgr.info(TAG, String.format("[Line: %d] Msg: %s", lineNumber,
                    message));
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber,
                                     String sourceID) {
            LogMgr.info(TAG, String.format("[Line: %d] Msg: %s", lineNumber,
                    message));
        }
    };

    /**
     * Renders the block's current image into the WebView by filling HTML_TEMPLATE and loading it
     * against the app's asset folder. It always returns true.
     */
    protected boolean setImage(WebView img)
    {
        String width, height, smallsize, smallimg;
        // Landscape fills the height and sizes the width automatically; portrait does the reverse.
        // The two 10% values go to the first two template slots, also swapped by orientation.
        if (mContext.isLandscapeMode()) {
            width = "auto";
            height = "100%";
            smallsize = "auto";
            smallimg = "10%";
        } else {
            width = "100%";
            height = "auto";
            smallsize = "10%";
            smallimg = "auto";
        }


        String imgUrl = getBlock().getImage();
        // An empty or null image URL falls back to es_transparent.png, which resolves against the
        // asset base URL below. The URL is HTML-escaped because it is placed into markup.
        String url = TextUtils.htmlEncode((TextUtils.isEmpty(imgUrl)) ? "es_transparent.png" : imgUrl);
        img.loadDataWithBaseURL("file:///android_asset/", String.format(HTML_TEMPLATE, smallsize, smallimg, url, width, height), null, "utf-8", "about:blank");
        return true;
    }


    /**
     * Inflates the caption overlay and styles whichever TextView captionPosition picks. As a side
     * effect it sets mCaptionViewId. Only the exact string "Bottom" selects the bottom view, and a
     * null position throws.
     */
    protected RelativeLayout getCaptionLayout()
    {

        RelativeLayout layout = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.image_gallery_adapterview, null);
        AbstractGalleryBlock block = getBlock();
        String captionPosition = block.getCaptionPosition();
        FontSpec fontSpec = block.getCaptionFontSpec();

        mCaptionViewId = R.id.image_gallery_textview_top;
        if (captionPosition.equals("Bottom"))
            mCaptionViewId = R.id.image_gallery_textview_bottom;

        TextView captionView = (TextView)layout.findViewById(mCaptionViewId);

        if (fontSpec != null) {
            captionView.setTextColor(fontSpec.getColor());
            captionView.setTextSize(fontSpec.getPointSize());
            captionView.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
        }

        mContext.getResources().getDrawable(R.drawable.rounded_corner_rectangle);
        // Background is a rounded rectangle in the block's caption colour with a 2 px gray stroke,
        // drawn at alpha 128, roughly half opacity.
        GradientDrawable drawable = (GradientDrawable)mContext.getResources().getDrawable(R.drawable.rounded_corner_rectangle);
        drawable.setStroke(2, Color.GRAY);
        drawable.setAlpha(128);
        drawable.setColor(block.getCaptionBackgroundColor());
        captionView.setBackgroundDrawable(drawable);

        return layout;
    }


    /**
     * Fills and shows or hides a caption view; a null view, as when the block has no captions, is
     * ignored.
     */
    protected void setCaption(View captionView)
    {

        if (captionView != null) {
            String captionText = getBlock().getCaption();
            int visible = View.INVISIBLE;
            if (captionText != null) {
                visible = View.VISIBLE;
                ((TextView)captionView).setText(captionText.replaceAll("\\\\n", "\n"));
                // Raises the caption above its sibling views so it draws on top of the page.
                captionView.bringToFront();
            }
            // A tap-hidden state overrides the caption text, so the view stays invisible even when
            // this row has a caption.
            if (mShowCaption) {
                captionView.setVisibility(visible);
            } else {
                captionView.setVisibility(View.INVISIBLE);
            }
        }
    }


}
