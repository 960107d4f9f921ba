/*
 * Builds a horizontally scrolling image gallery for a carousel block, fills it from the block's
 * query results and, when the block asks for auto-scroll, flings it on a timer. getViewLayout
 * creates the container and gallery and works out the fling velocity. refreshView loads the data,
 * creates or refreshes the adapter and records the last index. A chain of one-shot timer tasks
 * then calls startAutoScroll on the UI thread about every 3.2 seconds. onPause cancels the pending
 * task, onResume restarts the chain once an adapter exists, and onDestroy stops the timer thread.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.CarouselBlock;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.views.ImageGalleryView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The Carousel layout is an Image Gallery with special attributes that make it an auto scrolling
 * horizontal scroller like widget.
 */
public class CarouselController extends AbstractGalleryController {
    /**
     * Set as the gallery's tag so getGalleryView can look the gallery up through the activity.
     */
    private static final int GALLERY_ID = 70937091;
    /**
     * Reference image width, scaled for the screen, against which the block's image width plus
     * margins is measured to size each auto-scroll fling.
     */
    private static float DEFAULT_SCROLL_IMAGE_WIDTH = AppResource.getInstance().getScaledDimension(178);
    private static float DEFAULT_SCROLL_FLING_WIDTH = 0.765f;
    private ImageGalleryView mGallery;
	private QueryResults mQueryResults;
	protected String mLoadingImage;
	private AppViewControllerActivity mContext;
	
	private int mWidth;
	
    /**
     * Horizontal fling velocity passed to the gallery on each auto-scroll step; startAutoScroll
     * negates it whenever the selection reaches either end.
     */
    private float mAutoScrollWidth;
    /**
     * Index of the last result, set by refreshView from the result count; startAutoScroll treats
     * this position and 0 as the ends.
     */
    private int maxCount;
    
    public CarouselController(Block block) {
		super(block);
	}

	public Class getBlockClass() {
		return CarouselBlock.class;
	}
	
	public CarouselBlock getBlock() {
		return (CarouselBlock) block;
	}
	
    @Override
	public View getViewLayout(AppViewControllerActivity context) {
		// Kept for the timer task, the click listener and getContext, which all run after this
		// call returns.
		mContext = context;
        mContext.addCallbackController(this);
    
        // Cache loading image resource
        mLoadingImage = getBlock().getLoadingImage();
        
        // Create main layout container.
		ViewGroup layout;
        if(block.showsDataLoadingIndicator()) {
        	layout = new RelativeLayout(context);
        } else {
        	layout = new FrameLayout(context);
        }
        // Set the layout's size and backgound
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setLayoutBackground(context, layout, block);
        
        // Set the layout margins
        CarouselBlock block = getBlock();
        layout.setPadding(block.getLeftMargin(),block.getTopMargin(),block.getRightMargin(), block.getBottomMargin());
        
        // Get layout params
        mWidth = block.getImageWidth();
        int height = block.getHeight();
        // A height of 0 means the block gives none, so its default height is used.
        if (height == 0) {
        	height = block.getDefaultHeight();
        }
        
        // Create the gallery
        mGallery = new ImageGalleryView(context);
        mGallery.setTag(GALLERY_ID);           // unique id
        mGallery.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        mGallery.setFlingAllow(true);
        mGallery.setSpacing(block.getImageSpacing());
        mGallery.setOnItemClickListener(onItemClickededListener);
    	
        // if this is the carousel block and auto-scroll is on
        if (block.getAutoScroll()) {
	        // figure our the width of the fling based on how wide we want the scrolls to be
			float width = (mWidth + block.getLeftMargin()+block.getRightMargin()) / DEFAULT_SCROLL_IMAGE_WIDTH; 
	        // Example: if the image width plus both margins equals the reference width, width is 1
	        // and the velocity is -(1 + 0.765) = -1.765 times the app's width.
	        mAutoScrollWidth = -(1+width*DEFAULT_SCROLL_FLING_WIDTH) * AppResource.getInstance().getWidth();
        	context.addCallbackController(this);
        }

        // Add the gallery to the layout
        layout.addView(mGallery);
        
        return layout;
    }
    
    @Override
    public void onResume() {
        // Only restarts scrolling once refreshView has set an adapter; the first fling comes one
        // second later.
        if (getBlock().getAutoScroll()) {
            ImageGalleryView gallery = getGalleryView();
            if (gallery != null) {
                gallery.setIsAutoScrollEnabled(true);
                if (gallery.getAdapter() != null) {
                    setAutoScrollTimer(1000);
                }
            }
        }
    }
	
	/**
	 * Set caption layout params.  Note that caption for carousels is hardcoded to display
	 * only one line of text.  We use the TextView's marquee setting to automatically scroll the text
	 * if it is too long.
	 */
	protected void setCaptionViewLayoutParams(TextView captionView) {
        // The caption must already carry RelativeLayout params, or this cast throws; margins are
        // in pixels.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)captionView.getLayoutParams();
   		lp.setMargins(3, 5, 3, 5);
		captionView.setSingleLine();
		captionView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
	
	@Override
	protected int getCaptionViewBackgroundRes() {
		return R.drawable.rounded_corner_rectangle_carousel;
	}
    
	/**
	 * Private utility methods.
	 */
    private void setAutoScrollTimer(int millisec) {
        // One Timer thread is reused, and any pending task is cancelled first so that only one
        // scroll is ever queued.
        if (mAutoScrollTimer == null) {
            mAutoScrollTimer = new Timer();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so the scroll, which moves the gallery,
                // is handed to the UI thread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startAutoScroll();
                    }
                });
            }
        };
        // Runs once; startAutoScroll schedules the next task, which keeps the chain going.
        mAutoScrollTimer.schedule(mTimerTask, millisec);
    }
    
    private ImageGalleryView getGalleryView(){
        ImageGalleryView gallery = (ImageGalleryView) mContext.findViewById(GALLERY_ID);
        if (gallery == null) {
            gallery = mGallery;
        }
        return mGallery;
    }


	/**
	 * Lifecycle
	 */
	public void onPause() {
        ImageGalleryView gallery = getGalleryView();
        if (gallery != null) {
            gallery.setIsAutoScrollEnabled(false);
        }
        // Drops the queued scroll but keeps the Timer so that onResume can schedule on it again.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
        // The Timer's thread ends with the screen.
        if (mAutoScrollTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and
            // setAutoScrollTimer makes a new one if needed.
            mAutoScrollTimer.cancel();
            mAutoScrollTimer = null;
        }
	}
	
    private Timer mAutoScrollTimer;
    private TimerTask mTimerTask;
    
    protected void startAutoScroll() {
        ImageGalleryView gallery = getGalleryView();
        if (gallery != null && gallery.isAutoScrollEnabled()) {
            int currentPosition = gallery.getSelectedItemPosition();
            // Example: with 10 results maxCount is 9, so reaching position 9 or 0 reverses the
            // sign before the fling. With one result both tests match and the sign flips on every
            // step.
            boolean isLimited = (currentPosition == maxCount || currentPosition == 0);
            
            if (isLimited) {
                mAutoScrollWidth *= -1;
            }
            
            if (gallery.isAutoScrollEnabled()) {
                // Drives the gallery with only a velocity and no touch events, then queues the
                // next step 3.2 seconds later.
                gallery.onFling(null, null, mAutoScrollWidth, 0);
                setAutoScrollTimer(3200);
            }
        }
    }
	
    /**
	 * Refresh the view when we know new data is available.
	 */
	public void refreshView() {
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getDataSourcePath());
		// Without a query manager for this data source, nothing changes and no scrolling starts.
		if(queryMgr == null) return;
		mQueryResults = queryMgr.getCurrentQueryResults();
		// Empty results give -1, so only position 0 then counts as an end.
		maxCount = mQueryResults.getCount() -1;
		ImageGalleryView gallery = getGalleryView();
		if(gallery == null) return;
		// Set the adapter
        SpinnerAdapter adapter = gallery.getAdapter();
		// The adapter is created once, sized to the block's image width; later refreshes swap its
		// results and notify the gallery.
		if(adapter == null) {
        	adapter = new ImageGalleryAdapter(mQueryResults, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        	gallery.setAdapter(adapter);
        } else {
        	((ImageGalleryAdapter)adapter).refresh(mQueryResults);
        	((ImageGalleryAdapter)adapter).notifyDataSetChanged();
        }
        // Each refresh re-enables auto-scroll and restarts the chain one second later.
        if (getBlock().getAutoScroll()) {
	        gallery.setIsAutoScrollEnabled(true);
            setAutoScrollTimer(1000);
        }

	}
	
	
	/**
	 * AbstractGalleryController Configurations
	 */
	protected String getBlockImage() {
		return getBlock().getImageSource();
	}
	protected AppViewControllerActivity getContext() {
		return mContext;
	}
	protected String getLoadingImage() {
		return mLoadingImage;
	}
	protected boolean getNextPrevImages() {
		return false;
	}
	protected DataSourcePath getDataSourcePath() {
		return getBlock().getDataSource();
	}
	protected boolean disableAutoScale() {
		return false;
	}
	/**
	 * Listeners
	 */
	private AdapterView.OnItemClickListener onItemClickededListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// Moves the result cursor to the tapped item before the block's tap event runs, so
			// that event's handlers see that row.
			mQueryResults.setCursorIndex(position);
			block.handleEvent(mContext, "tap");
		}
	};
	
}
