/*
 * Builds a horizontal row of image tab buttons inside a TabHost for a tab bar block and reports
 * each user selection to tracking and to the selected tab's setting. getViewLayout creates the
 * TabHost, its TabWidget and content frame, then adds one ImageView indicator per setting, scaling
 * each image to the block height with getBitmapScaled and summing the widths. A negative button
 * spacing spreads the leftover width evenly as padding inside a plain FrameLayout. Otherwise the
 * host goes into an inflated scroll layout set up by initScrollView. The mInitialTabChange flag is
 * shared by the listener, getViewLayout and refreshView so that selecting a tab from code is not
 * logged as a user tap.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.managers.TrackingMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.TabBarBlock;
import com.veldato.oxygen.oxygenlive.models.other.settings.Setting;
import com.veldato.oxygen.oxygenlive.models.other.settings.TabBarSetting;
import com.veldato.oxygen.oxygenlive.util.AppImage;
import com.veldato.oxygen.oxygenlive.util.Util;
import com.veldato.oxygen.oxygenlive.views.ESHorizontalScrollView;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * ViewController for TabBarBlocks.
 <p/><em>Abstract</em><br/>
 Corresponds to a TabBarBlock.<br/>
 <p/><em>Discussion</em><br/>
 A <b>TabBarController</b> object manages a row of image buttons scaled to the height of the block.<br/>
 </p>
 */
public class TabBarController extends BlockViewController {

    /**
     * Created anew by each getViewLayout call, and refreshView depends on it, so getViewLayout
     * must run first.
     */
    private TabHost tabHost;

    /**
     * Each tab gets a fresh empty View, so the tab content frame always stays blank.
     */
    private TabHost.TabContentFactory tabContentFactory = new TabHost.TabContentFactory() {
        @Override
        public View createTabContent(String tag) {
            // We do not use this feature but must provide this factory
            return new View(mContext);
        }
    };

    //private variables
    private TabBarBlock mBlock;
    private AppViewControllerActivity mContext;
    /**
     * Starts true, so the first tab change reported after the listener is installed only clears
     * the flag and is not logged.
     */
    private boolean mInitialTabChange = true;

    public TabBarController(Block block) {
        super(block);
        mBlock = (TabBarBlock) block;
    }

    @Override
    public Class getBlockClass() {
        return TabBarBlock.class;
    }

    @Override
    /**
     * Returns a new TabBarBlock view.<br/>
     * <b>Note:</b> The TabBarBlock view is programmatically built around a TabHost at run time.
     */
    public View getViewLayout(final AppViewControllerActivity context) {
        // Kept for the tab change listener and refreshView, which run after this method returns.
        mContext = context;

        this.tabHost = new TabHost(context);
        tabHost.setId(android.R.id.tabhost);

        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Skip the change caused by selecting a tab programmatically
                if (mInitialTabChange) {
                    mInitialTabChange = false;
                    return;
                }

                //only log if its not the initial tab change
                int index = Integer.parseInt(tabId);
                TrackingMgr.getInstance().logTab(mBlock, context.getReportingName(), index);

                TabBarSetting tabButton = (TabBarSetting) mBlock.getSettings().get(index);
                //vibrate if needed
                if (mBlock.vibrateOnSelect())
                    Util.vibrate(mContext);
                // The setting receives "select" only after tracking and the optional vibration.
                tabButton.handleEvent(mContext, "select");
            }
        });

        TabWidget tabs = new TabWidget(context);
        tabs.setId(android.R.id.tabs);
        tabs.setGravity(Gravity.CENTER_VERTICAL);
        ViewGroup.LayoutParams tabsParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        tabs.setLayoutParams(tabsParams);

        this.tabHost.addView(tabs);

        FrameLayout fl = new FrameLayout(mContext);
        fl.setId(android.R.id.tabcontent);
        this.tabHost.addView(fl);

        // TabHost.setup finds the TabWidget and FrameLayout by the android.R ids set above, so
        // both must be added before this call.
        this.tabHost.setup();

        // Each setting becomes one tab in list order, so tab index and setting index always match.
        Iterator<Setting> iterator = mBlock.getSettings().iterator();
        int index = 0;

        LinkedList<ImageView> buttons = new LinkedList<ImageView>();
        int totalWidth = 0;
        //setup tabhost and tabs, add app tab buttons, this.tabHost with images

        Drawable drawable = null;
        while (iterator.hasNext()) {

            TabBarSetting tabButton = (TabBarSetting) iterator.next();

            // this may be null
            Bitmap bitmap = AppImage.getImageWithPath(tabButton.getImage());
            // A missing image still produces a tab, but with a transparent drawable and no width
            // added to totalWidth.
            if (null == bitmap) {
                drawable = new ColorDrawable(0);
            } else {
                bitmap = getBitmapScaled(bitmap);
                // Only the scaled normal images count toward totalWidth; selected images are not
                // measured.
                totalWidth += bitmap.getWidth();
                // it's OK if this is null
                Bitmap selectedBitmap = AppImage.getImageWithPath(tabButton.getSelectedImage());

                if (null == selectedBitmap) {
                    // getBitmapScaled always returns a new bitmap, so recycling it here leaves the
                    // bitmap returned by AppImage untouched.
                    drawable = AppImage.getStateListDrawable(context, bitmap, tabButton.getImage());
                    bitmap.recycle();
                } else {
                    selectedBitmap = getBitmapScaled(selectedBitmap);

                    BitmapDrawable selectedDrawable = new BitmapDrawable(context.getResources(), selectedBitmap);

                    // The scaled selected image is passed for both of the last two state
                    // arguments.
                    drawable = AppImage.getStateListDrawable(context, new BitmapDrawable(context.getResources(), bitmap), selectedDrawable, selectedDrawable);
                }

            }

            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(drawable);
            // WRAP_CONTENT with CENTER scaling shows each image at its pre-scaled size without
            // stretching it.
            iconView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iconView.setScaleType(ImageView.ScaleType.CENTER);
            buttons.add(iconView);
            this.tabHost.addTab(this.tabHost.newTabSpec(Integer.toString(index)).setIndicator(iconView).setContent(tabContentFactory));
            index++;

        }

        //select the desired tab
        if (mBlock.getSelectedButton() != 0) {
            mInitialTabChange = true;
            this.tabHost.setCurrentTab(mBlock.getSelectedButton() - 1);
        }

        //reset our variable
        mInitialTabChange = false;

        View retView;
        int padding = mBlock.getButtonSpacing();

        //if we're doing fit to width, do this stuff
        if (padding < 0) {

            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            frameLayout.addView(this.tabHost);
            retView = frameLayout;
            // The host has just been created and not laid out, so its width is normally 0 and the
            // screen width from AppResource is used instead.
            int containerWidth = this.tabHost.getWidth() == 0 ? AppResource.getInstance().getWidth() : this.tabHost.getWidth();
            int calculatedMargin = containerWidth - (mBlock.getHorizontalMargin() * 2);
            int toDivideUp = calculatedMargin - totalWidth;
            // One extra share goes to the leading gap. With width 320, margin 10, totalWidth 200
            // and 4 tabs: 300 - 200 = 100, divided by 5 gives padding 20. The first button takes
            // 20 on each side and the others 20 on the right, which uses exactly 100.
            int totalTabs = index + 1;//for spacer
            padding = toDivideUp / (totalTabs);
            // Clamped so that images wider than the available space give zero padding rather than
            // negative padding.
            padding = Math.max(padding, 0);

        } else {
            // Zero or positive spacing is used as given, and the bar scrolls horizontally.
            retView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.tabbar_scrollview_layout, null);
            //setup up our scrollview and such
            initScrollView((ViewGroup) retView, totalWidth);
        }

        //set the spacing between the buttons
        Iterator<ImageView> imgsIter = buttons.iterator();
        // The first button is padded on both sides and the rest only on the right, so every gap
        // and both ends equal the padding.
        boolean firstElement = false;
        while (imgsIter.hasNext()) {
            ImageView img = imgsIter.next();

            if (!firstElement) {
                firstElement = true;
                img.setPadding(padding, 0, padding, 0);
            } else {
                img.setPadding(0, 0, padding, 0);
            }
        }

        //apply the margins to our padding
        retView.setPadding(mBlock.getHorizontalMargin(), mBlock.getVerticalMargin(), mBlock.getHorizontalMargin(), mBlock.getVerticalMargin());
        setLayoutBackground(context, retView, mBlock);
        return retView;
    }

    /**
     * Places the TabHost inside the layout's ESHorizontalScrollView and passes it the summed
     * button width. It attaches a left or right edge image only when the block gives a path for
     * it.
     */
    private void initScrollView(ViewGroup mainView, int totalWidth) {

        TabBarBlock tabBarBlock = (TabBarBlock) this.block;
        //find the view, set our values
        ESHorizontalScrollView hsv = (ESHorizontalScrollView) mainView.findViewById(R.id.tabbar_scrollview);
        hsv.addView(tabHost);
        //leave room for the edge images
        hsv.setPadding(tabBarBlock.getLeftImageMargin(), 0, tabBarBlock.getRightImageMargin(), 0);
        hsv.setTotalWidth(totalWidth);

        //
        //set our images
        //
        String imgPath = tabBarBlock.getLeftImage();
        if (imgPath != null) {
            ImageView imgView = (ImageView) mainView.findViewById(R.id.tabbar_left_image);
            hsv.setLeftImageView(imgView);
            setEdgeImage(mainView, imgPath, imgView);
        }

        imgPath = tabBarBlock.getRightImage();
        if (imgPath != null) {
            ImageView imgView = (ImageView) mainView.findViewById(R.id.tabbar_right_image);
            hsv.setRightImageView(imgView);
            setEdgeImage(mainView, imgPath, imgView);
        }

    }

    /**
     * Leaves the image view unchanged when the image cannot be loaded.
     */
    private void setEdgeImage(ViewGroup mainView, String imgPath, ImageView imgView) {
        Bitmap edgeBitmap = AppImage.getImageWithPath(imgPath);
        if (edgeBitmap != null)
            imgView.setImageBitmap(edgeBitmap);

    }

    /**
     * Downscales to the block height while keeping the aspect ratio: for a block height of 40, a
     * 100x80 bitmap gives ratio 0.5 and becomes 50x40. Bitmaps no taller than the block are copied
     * as ARGB_8888 without scaling, so images are never enlarged.
     */
    private Bitmap getBitmapScaled(Bitmap bitmap) {

        Bitmap scaledBitmap;
        if (mBlock.getHeight() < bitmap.getHeight()) {
            float ratio = (float) mBlock.getHeight() / (float) bitmap.getHeight();
            int newWidth = (int) ((float) bitmap.getWidth() * ratio);
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, mBlock.getHeight(), false);
        } else
            scaledBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);

        return scaledBitmap;

    }

    @Override
    /**
     * Refreshes underlying TabBarBlock view.
     */
    public void refreshView() {

        // Logs the 1-based selected button as a zero-based index before the tab is selected again.
        TrackingMgr.getInstance().logTab(mBlock, mContext.getReportingName(), mBlock.getSelectedButton() - 1);

        //select the desired tab
        if (mBlock.getSelectedButton() != 0) {
            // The same suppression as in getViewLayout, so a selection made from code is not
            // reported as a user tap.
            mInitialTabChange = true;
            this.tabHost.setCurrentTab(mBlock.getSelectedButton() - 1);
        }
        //reset our variable
        mInitialTabChange = false;
    }
}
