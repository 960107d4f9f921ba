/*
 * Shows the block's feed images one at a time using only two image pages in a ViewFlipper, which
 * take turns as swipes move the shared QueryResults cursor. getViewLayout builds the flipper and
 * both pages, and must run before refreshView loads the current row into the displayed page. On a
 * swipe, the hidden page gets the new row's caption and image before the flipper animates to it.
 * With exactly two children, showNext and showPrevious both land on that page. Images come from
 * ImageCache when it can supply them; otherwise the view loads the path itself.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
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
import com.veldato.oxygen.oxygenlive.views.ESImageView;

public class ImageGalleryController2 extends BlockViewController
{
    /**
     * Both image views carry this id. Each sits in its own page container, so a findViewById on a
     * page finds only that page's image.
     */
    private static final int IMAGE_VIEW_ID = 23809;
    private boolean mShowCaption;
    private String mBusKey;
    private GestureDetector mGestureDetector;
    private ViewFlipper flipper;

    private int mCaptionViewId = -1;
    private QueryResults mQueryResults;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    private AbstractBus.Receiver<ThumbnailMessage> mOnCache;
    private AppViewControllerActivity mContext;


    public ImageGalleryController2(Block block)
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
     * Sets up the activity callback, the image-cache receiver, the gesture detector and the
     * animations. It then adds exactly two pages, which setFlipperImage relies on to alternate.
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
        flipper.setOnTouchListener(onTouchListener);
        flipper.setLongClickable(true);

        ESImageView img1 = new ESImageView(context, true);
        img1.setId(IMAGE_VIEW_ID);
        flipper.addView(getViewLayout(img1));

        ESImageView img2 = new ESImageView(context, true);
        img2.setId(IMAGE_VIEW_ID);
        flipper.addView(getViewLayout(img2));

        return flipper;
    }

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
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {

            LogMgr.error("blah", "tap");
            // Logs the tap and returns the default listener result, so taps change nothing here.
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {

            boolean swipped = false;
            // Gestures with 250 px or more of vertical drift never change the page.
            boolean isCheckDx = Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH;

            try {
                if (isCheckDx) {
                    // Left swipes of more than 120 px go forward. For example, x from 500 to 300
                    // with velocityX -800 passes, since 200 > 120 and 800 > 200.
                    boolean isNext = e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE;

                    // Next
                    if (isNext && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        int currentCursorIndex = mQueryResults.getCursorIndex();
                        int newCursorIndex = currentCursorIndex + 1;
                        // At the last row, and below at row 0, the swipe is ignored and swipped
                        // stays false.
                        if (newCursorIndex < mQueryResults.getCount()) {
                            setFlipperImage(newCursorIndex);
                            flipper.setInAnimation(slideRightIn);
                            flipper.setOutAnimation(slideLeftOut);
                            flipper.showNext();
                            swipped = true;
                        }

                    } /* Previous */ else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        int currentCursorIndex = mQueryResults.getCursorIndex();
                        int newCursorIndex = currentCursorIndex - 1;
                        if (newCursorIndex > -1) {
                            setFlipperImage(newCursorIndex);
                            flipper.setInAnimation(slideLeftIn);
                            flipper.setOutAnimation(slideRightOut);
                            flipper.showPrevious();
                            swipped = true;
                        }
                    }
                }

            } catch (Exception e) {
                // A failure from setFlipperImage lands here after the cursor has been restored, so
                // the page does not animate and false is returned.
                LogMgr.error("ImageGalleryController2", "Swipe could not change page: " + e);
            }
            // True only when a page change was started, so the detector reports the fling as
            // consumed only in that case.
            return swipped;
        }

        /**
         * Loads the target row into whichever of the two children is not displayed. The cursor
         * moves first because setCaption and setImage read the block's current row. Any
         * RuntimeException restores the old index before it is rethrown, so the cursor never
         * points at a row that failed to load.
         */
        private void setFlipperImage(int newCursorIndex)
        {
            View imgView;
            if (flipper.getDisplayedChild() == 0) {
                imgView = flipper.getChildAt(1);
            } else {
                imgView = flipper.getChildAt(0);
            }
            int oldCursorIndex = mQueryResults.getCursorIndex();
            mQueryResults.setCursorIndex(newCursorIndex);


            try {
                setCaption(imgView.findViewById(mCaptionViewId));
                setImage((ESImageView)imgView.findViewById(IMAGE_VIEW_ID));
            } catch (RuntimeException e) {
                mQueryResults.setCursorIndex(oldCursorIndex);
                throw e;
            }
        }

    }


    @Override
    public void refreshView()
    {
        // Looks up the feed's current results again and renders the row under their cursor into
        // the page already showing. The other page is filled only when a swipe targets it.
        QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getBlock().getFeed());
        mQueryResults = queryMgr.getCurrentQueryResults();

        View v = flipper.getCurrentView();

        setCaption(v.findViewById(mCaptionViewId));
        setImage((ESImageView)v.findViewById(IMAGE_VIEW_ID));

    }

    /**
     * Wraps an image view in a FrameLayout page and sets its loading placeholder. With captions
     * on, the page is centred and filled inside a freshly inflated caption layout, and that outer
     * layout is returned instead.
     */
    private ViewGroup getViewLayout(ESImageView img)
    {

        ImageGalleryBlock block = getBlock();

        ViewGroup containerView = new FrameLayout(mContext);
        containerView.addView(img);

        img.setLoadingImagePath("default_loading_image", null, "c");
        if (block.hasCaptions()) {
            mShowCaption = true;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            containerView.setLayoutParams(lp);
            ViewGroup captionLayout = getCaptionLayout();
            captionLayout.addView(containerView);
            containerView = captionLayout;
        }
        return containerView;
    }


    /**
     * Resets the level and tags the view with the URL, then asks ImageCache to supply the image
     * under this controller's bus key. When that returns false, the view loads the path itself in
     * "scale" mode. It always returns true.
     */
    protected boolean setImage(ESImageView img)
    {
        img.setLevel(0);

        String imgUrl = getBlock().getImage();
        img.setTag(imgUrl);

        if (!ImageCache.setImage(mBusKey, img, imgUrl)) {
            img.setImagePath(imgUrl, "scale", null, false);
        }

        return true;
    }


    protected RelativeLayout getCaptionLayout()
    {

        // Inflated once per page, so it runs twice and sets mCaptionViewId to the same value each
        // time. Only the exact string "Bottom" selects the bottom TextView, and a null position
        // throws.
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
        // Rounded rectangle in the block's caption colour with a 2 px gray stroke, drawn at alpha
        // 128, roughly half opacity.
        GradientDrawable drawable = (GradientDrawable)mContext.getResources().getDrawable(R.drawable.rounded_corner_rectangle);
        drawable.setStroke(2, Color.GRAY);
        drawable.setAlpha(128);
        drawable.setColor(block.getCaptionBackgroundColor());
        captionView.setBackgroundDrawable(drawable);

        return layout;
    }

    /**
     * Fills a caption view from the block's current row. A null view, as when no caption layout
     * was built, is ignored.
     */
    protected void setCaption(View captionView)
    {


        if (captionView != null) {
            String captionText = getBlock().getCaption();
            int visible = View.INVISIBLE;
            if (captionText != null) {
                visible = View.VISIBLE;
                ((TextView)captionView).setText(captionText.replaceAll("\\\\n", "\n"));
                captionView.bringToFront();
            }
            // Visibility follows the block's hasCaptions setting, not a tap state. A null caption
            // keeps the view invisible either way.
            if (getBlock().hasCaptions()) {
                captionView.setVisibility(visible);
            } else {
                captionView.setVisibility(View.INVISIBLE);
            }
        }
    }


}
