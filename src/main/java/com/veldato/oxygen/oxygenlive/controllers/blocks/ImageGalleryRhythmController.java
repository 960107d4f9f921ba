package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.ImageGalleryBlock;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.views.ImageGalleryView;
import com.rhythm.android.widget.Gallery;
import com.rhythm.android.widget.PhotoGallery;
import com.qualara.android.ad.AdManager;
import com.qualara.android.ad.AdView;

/**
 * Rhythm implementation of the ImageGallery Controller
 */
public class ImageGalleryRhythmController extends AbstractGalleryController {
    /**
     * Tag used for the ad status log messages.
     */
    private final static String CLASS_TAG = ImageGalleryRhythmController.class.getSimpleName();

    /**
     * Set only in getViewLayout. It decides which of the two gallery views refreshView uses, so it
     * must match the gallery made visible there.
     */
    private boolean mHasAds;
    private RelativeLayout mLayout;
    private QueryResults mQueryResults;
    private AppViewControllerActivity mContext;

    /**
     * Constructor which sets the block
     *
     * @param block
     *            - block view controller
     */
    public ImageGalleryRhythmController(final Block block) {
        super(block);
    }

    /**
     * Gets ImageGalleryBlock
     *
     * @return block
     */
    @Override
    public ImageGalleryBlock getBlock() {
        return (ImageGalleryBlock) block;
    }

    /**
     * This function is a way to get the block class
     *
     * @return block class
     */
    @Override
    public Class getBlockClass() {
        return ImageGalleryBlock.class;
    }

    /**
     * This function gets the view of the ImageGalleryView and all necessary attributes to go with it.
     *
     * @param context
     *            App activity with view
     * @return the view for our image
     */
    @Override
    public View getViewLayout(final AppViewControllerActivity context) {
        // Must be stored before getAdView runs below, because the ad view is built with mContext.
        mContext = context;
        mContext.addCallbackController(this);

        mLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.image_gallery_layout, null);
        setLayoutBackground(context, mLayout, getBlock());
        // Only show ads when the block enables them and this is an ad hoc build or an ad app id is set
        if (getBlock().showsInterstitialAds() && (AppResource.getInstance().isAdHocBuild() || getBlock().getAdAppId() != null)) {
            mHasAds = true;

            // The app id can be null here when this is an ad hoc build and the block sets no ad
            // app id.
            AdManager.setAppId(getBlock().getAdAppId());
            final PhotoGallery gallery = (PhotoGallery) mLayout.findViewById(R.id.rhythm_gallery_view);
            gallery.setOnItemClickListener(onItemClickededListenerRhythm); // Add in the item click listener for the main view. This gives the gallery view the ability to have the click listener.

            // getAdView depends on mContext, so this call must follow the assignment at the top of
            // this method.
            gallery.setRhythmAdView(getAdView(), getBlock().getAdFrequency()); // For playing ads
            gallery.setVisibility(View.VISIBLE);
        } else {
            final ImageGalleryView gallery = (ImageGalleryView) mLayout.findViewById(R.id.image_gallery_view);
            // Add item click listener to main large image view
            gallery.setOnItemClickListener(onItemClickededListener);
            gallery.setVisibility(View.VISIBLE);
        }

        return mLayout;
    }

    /**
     * Reloads the query results into the visible gallery and keeps the selection in sync with the cursor index.
     * Shows the empty view when there are no results.
     */
    @Override
    public void refreshView() {
        final QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(getDataSourcePath());
        mQueryResults = queryMgr.getCurrentQueryResults();

        // Null results and zero results are both treated as empty.
        boolean hasContent = mQueryResults != null && mQueryResults.getCount() != 0;
        if (hasContent) {
            mLayout.findViewById(R.id.image_gallery_empty_view).setVisibility(View.GONE);

            PhotoGallery galleryRhythm = null;
            ImageGalleryView gallery = null;

            if (mHasAds) {
                galleryRhythm = (PhotoGallery) mLayout.findViewById(R.id.rhythm_gallery_view);
                galleryRhythm.setVisibility(View.VISIBLE);
            } else {
                gallery = (ImageGalleryView) mLayout.findViewById(R.id.image_gallery_view);
                gallery.setVisibility(View.VISIBLE);
            }

            SpinnerAdapter adapter;

            if (galleryRhythm != null) {
                adapter = galleryRhythm.getAdapter();
            } else {
                adapter = gallery.getAdapter();
            }

            // The adapter is created on the first refresh that has results. Later refreshes reuse
            // it, and the casts below rely on it being the ImageGalleryAdapter set here.
            if (adapter == null) {
                adapter = new ImageGalleryAdapter(mQueryResults);
                if (galleryRhythm != null) {
                    galleryRhythm.setAdapter(adapter);
                } else {
                    gallery.setAdapter(adapter);
                }
            } else {
                ((ImageGalleryAdapter) adapter).refresh(mQueryResults);
                ((ImageGalleryAdapter) adapter).notifyDataSetChanged();
            }

            int selectedItem;
            if (galleryRhythm != null) {
                selectedItem = galleryRhythm.getSelectedItemPosition();
            } else {
                selectedItem = gallery.getSelectedItemPosition();
            }

            // The selection is only moved when it differs from the cursor index, so a matching
            // selection is left alone.
            if (selectedItem != mQueryResults.getCursorIndex()) {

                int gallerySize;
                if (galleryRhythm != null) {
                    gallerySize = galleryRhythm.getCount();
                } else {
                    gallerySize = gallery.getCount();
                }

                // A cursor past the end (e.g. index 12 with 10 items) restarts at 0. The reset is
                // written back into the query results, not just used for the selection.
                if (mQueryResults.getCursorIndex() >= gallerySize) {
                    mQueryResults.setCursorIndex(0);
                }

                if (galleryRhythm != null) {
                    // The ad gallery takes an animate flag; the plain gallery uses the
                    // single-argument setSelection.
                    galleryRhythm.setSelection(mQueryResults.getCursorIndex(), true);
                } else {
                    gallery.setSelection(mQueryResults.getCursorIndex());
                }
            }

        } else {
            // Both galleries are hidden here, whichever one is active.
            mLayout.findViewById(R.id.image_gallery_empty_view).setVisibility(View.VISIBLE);
            mLayout.findViewById(R.id.rhythm_gallery_view).setVisibility(View.GONE);
            mLayout.findViewById(R.id.image_gallery_view).setVisibility(View.GONE);
        }
    }

    /**
     * Gets the background resource id for the caption layout
     *
     * @return the resource id for the rounded corner background image
     */
    @Override
    protected int getCaptionViewBackgroundRes(){
        return R.drawable.rounded_corner_rectangle;
    }

    /**
     * This method is the way to enable and disable showing ads
     *
     * @return showInterstitialAds - Returns true or false as whether or not this gallery can show ads
     */
    @Override
    protected boolean hasAds() {
        // Only the block flag is checked here, while mHasAds also requires an ad hoc build or an
        // ad app id, so the two can disagree.
        return getBlock().showsInterstitialAds();
    }

    /**
     * Creates the ad view shown in the gallery and registers a listener for its ad events.
     */

    protected AdView getAdView() {
        // Uses mContext, so this is only valid after getViewLayout has stored it.
        final AdView adView = new AdView(mContext);
        adView.setAdType(2);
        adView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));

        adView.setAdStatusListener(new AdManager.AdStatusListener() {
            @Override
            public void onNoAdAvailable(AdView adView) {
                if (LogMgr.isLoggable(Log.INFO)) {
                    LogMgr.info(CLASS_TAG, "ad onNoAdAvailable");
                }
            }

            @Override
            public void onLoadError(AdView adView, int errorCode) {
                if (LogMgr.isLoggable(Log.INFO)) {
                    LogMgr.info(CLASS_TAG, "ad onLoadError");
                }
            }

            @Override
            public void onAdReceived(AdView adView) {

            }

            // The gallery is looked up when the callback fires rather than captured when the ad
            // view is built.
            @Override
            public void onAdReady(AdView adView) {
                ((PhotoGallery) mLayout.findViewById(R.id.rhythm_gallery_view)).setAdReady();
            }

            @Override
            public void onAdClick(AdView adView) {
            }

        });
        // Test ads are requested only in ad hoc builds.
        if (AppResource.getInstance().isAdHocBuild()) {
            adView.setTestMode(true);
        }
        return adView;
    }

    /**
     * This method gets the image of the current capture
     *
     * @return block image
     */
    @Override
    protected String getBlockImage() {
        return getBlock().getImage();
    }

    /**
     * Get the context
     *
     * @return context
     */
    @Override
    protected AppViewControllerActivity getContext() {
        return mContext;
    }

    /**
     * Gets the default loading image url
     *
     * @return loading image url
     */
    @Override
    protected String getLoadingImage() {
        return "default_loading_image";
    }

    /**
     * Whether or not to grab the next and previous images
     *
     * @return true or false for whether or not to grab the next and previous images
     */
    @Override
    protected boolean getNextPrevImages() {
        return true;
    }

    /**
     * Get th datasource path
     *
     * @return datasource path from block
     */
    @Override
    protected DataSourcePath getDataSourcePath() {
        return getBlock().getFeed();
    }

    /**
     * disables auto scaling this means it doesn't use mAutoScaleType* items
     *
     * @return true to disable auto scaling return false otherwise
     */
    @Override
    protected boolean disableAutoScale() {
        return true;
    }

    /**
     * Click listener for the main gallery without ads.
     * Toggles the caption layout when the user taps the image and forwards the tap event.
     */
    private AdapterView.OnItemClickListener onItemClickededListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
            // Only toggle captions when a caption view exists and the block allows tapping to hide/show it
            if (mCaptionView != null && getBlock().hasCaptions() && getBlock().tapToHideShowCaption()) {
                // Show the caption if it is currently hidden
                if (mCaptionView.getVisibility() == View.INVISIBLE) {
                    mCaptionView.setVisibility(View.VISIBLE);
                    mShowCaption = true;
                } else {
                    // Otherwise hide it
                    mCaptionView.setVisibility(View.INVISIBLE);
                    mShowCaption = false;
                }
            }

            // The cursor is set before the tap event is dispatched, so it already points at the
            // tapped item when the event is handled.
            mQueryResults.setCursorIndex(position);
            getBlock().handleEvent(mContext, "tap");
        }
    };

    /**
     * Handles the Rhythm API click event
     */
    private com.rhythm.android.widget.AdapterView.OnItemClickListener onItemClickededListenerRhythm = new com.rhythm.android.widget.AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(com.rhythm.android.widget.AdapterView<?> adapterView, View view, int position, long id) {
            final PhotoGallery gallery = (PhotoGallery) mLayout.findViewById(R.id.rhythm_gallery_view);
            // While an ad is showing, a tap does nothing: no caption toggle, no cursor change and
            // no event.
            if (gallery.adIsShowing()) {
                return;
            }

            // Only toggle captions when a caption view exists and the block allows tapping to hide/show it
            if (mCaptionView != null && getBlock().hasCaptions() && getBlock().tapToHideShowCaption()) {
                // Show the caption if it is currently hidden
                if (mCaptionView.getVisibility() == View.INVISIBLE) {
                    mCaptionView.setVisibility(View.VISIBLE);
                    mShowCaption = true;
                } else {
                    // Otherwise hide it
                    mCaptionView.setVisibility(View.INVISIBLE);
                    mShowCaption = false;
                }
            }

            // Step back one position when the last ad sits directly before this item
            final int pos = gallery.getAdLastPosition() == (position - 1) ? (position - 1) : position;

            mQueryResults.setCursorIndex(pos);
            getBlock().handleEvent(mContext, "tap");

        }
    };
}
