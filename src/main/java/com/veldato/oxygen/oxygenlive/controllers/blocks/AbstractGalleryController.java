/*
 * Base for gallery blocks. An inner adapter builds one image view per QueryResults row, optionally
 * wrapped in a caption layout, and fills it with the path the subclass reads from the row under
 * the shared cursor. getView moves that cursor to the item's position, fires an "imageChange"
 * event, sets the caption and image, and then either leaves the cursor there after the look-ahead
 * or restores it. For image galleries, built views are tracked in a list of at most three that
 * recycles the oldest, and onDestroy recycles the rest. When the query manager for this block's
 * data source finishes appending, the controller refreshes on the UI thread.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.models.blocks.AbstractGalleryBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.views.ESImageView;
import com.veldato.oxygen.oxygenlive.views.ImageCacheBaseAdapter;
import com.rhythm.android.widget.Gallery;

import java.util.ArrayList;

public abstract class AbstractGalleryController extends BlockViewController {

    /**
     * Set to the view each getView returns and exposed through getCurrentImage; cleared in
     * onDestroy.
     */
    private ESImageView mCurrentImageView;
    /**
     * Created by the first adapter only when isImageGallery() is true and then shared by later
     * adapters; while it is null, views are not tracked or recycled.
     */
    protected ESImageListRecycler mImgList;
    /**
     * Private and never reassigned here, so every view is built with false.
     */
    private boolean mAllowImageRecycle = false;
    /**
     * Points at the caption TextView of the most recently inflated caption layout, because
     * getCaptionLayout reassigns it on each call; setCaption writes only to this one.
     */
    protected TextView mCaptionView;


    /**
     * When false, setCaption hides the caption even if the row has text.
     */
    protected boolean mShowCaption = true;

    /**
     * Compared case-sensitively with the block's caption position; any other value puts the
     * caption at the top.
     */
    public static final String CAPTION_POSITION_BOTTOM = "Bottom";

    public AbstractGalleryController(Block block) {
        super(block);
    }

    protected boolean isImageGallery() {
        return false;
    }

    protected boolean hasAds() {
        return false;
    }

    @Override
    public abstract AbstractGalleryBlock getBlock();

    protected abstract boolean getNextPrevImages();

    protected abstract String getBlockImage();

    protected abstract AppViewControllerActivity getContext();

    protected abstract DataSourcePath getDataSourcePath();

    protected abstract String getLoadingImage();


    @Override
    public void onDestroy() {
        mCurrentImageView = null;
        if(mImgList != null){
            // Removes tracked views from the front and recycles each one until the list is empty.
            while(mImgList.size()!=0){
                ESImageView iv = mImgList.remove(0);
                iv.recycle();
            }
        }
    }


    @Override
    public ESImageView getCurrentImage() {
        return mCurrentImageView;
    }


    @Override
    public void didFinishAppendWithResults(QueryMgr queryMgr, QueryResults results) {
        QueryMgr queryManager = AppResource.getQueryMgrWithDataSourcePath(getDataSourcePath());
        // Appends from other query managers are ignored, and a match runs refresh through the
        // activity on the UI thread.
        if (queryMgr.equals(queryManager)) {
            mContext.runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    refresh();
                }
            });
        }
    }

   abstract protected boolean disableAutoScale();

    /**
     * An adapter for the scroller controller.
     */
    protected class ImageGalleryAdapter extends ImageCacheBaseAdapter {
        private QueryResults mQueryResults;
        private int mWidth;
        private int mHeight;

        /**
         * Instantiate a new adapter.
         *
         * @param results  The search results to be adapted.
         */
        public ImageGalleryAdapter(QueryResults results) {
            this(results, -1, -1);
        }

        /**
         * Instantiate a new adapter.
         *
         * @param results  The search results to be adapted.
         * @param width    The width for the images.
         * @param height   The height for the images.
         */
        public ImageGalleryAdapter(QueryResults results, int width, int height) {
            // A size of 0 becomes WRAP_CONTENT, and other values are kept. For example, (results,
            // 0, 300) yields WRAP_CONTENT by 300. The one-argument constructor passes -1, which
            // equals MATCH_PARENT in layout params. Only sizes above 0 are also set as custom
            // sizes on the image view.
            mWidth = width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width;
            mHeight = height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
            mQueryResults = results;

            if (mImgList == null && isImageGallery()) {
                mImgList = new ESImageListRecycler();
            }
        }

        /**
         * Update the table of queries results.
         * @param results
         */
        public void refresh(QueryResults results)
        {
            mQueryResults = results;
        }

        @Override
        protected AppViewControllerActivity getActivityContext() {
            return AbstractGalleryController.this.getContext();
        }

        @Override
        protected boolean setImage(ESImageView imageView, String path) {
            if (imageView != null) {
                // Falls back to setImagePath with "scale" when the base adapter does not set the
                // image. It returns true whatever either call did, and does nothing for a null
                // view.
                if (!super.setImage(imageView, path)) {
                    imageView.setImagePath(path, "scale", null, false);
                }
            }
            return true;
        }

        public int getCount() {
            return mQueryResults.getCount();
        }

        public Object getItem(int position) {
            return mQueryResults.getRowAtIndex(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ESImageView imageView;
            ViewGroup layout;


            // reuse views
            if (convertView == null) {
                layout = new FrameLayout(getContext());

                imageView = new ESImageView(getContext(), mAllowImageRecycle);
                // The id records the position the view was first built for, and the reuse branch
                // looks the image up by the id of the current position.
                imageView.setId(100000 + position);

                if (mImgList != null) {
                    // Adding a fourth tracked view recycles the oldest one first.
                    mImgList.add(imageView);
                }
                layout.addView(imageView);

                if (mHeight > 0) {
                    imageView.setCustomHeight(mHeight);
                }
                if (mWidth > 0) {
                    imageView.setCustomWidth(mWidth);
                }
                if (getLoadingImage() != null) {
                    imageView.setLoadingImagePath(getLoadingImage(), null, "c");
                }
                // With captions, the frame is centered inside a freshly inflated RelativeLayout,
                // and that caption layout becomes the returned item view.
                if (getBlock().hasCaptions()) {
                    android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mWidth, mHeight);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout.setLayoutParams(lp);
                    RelativeLayout captionLayout = getCaptionLayout();
                    captionLayout.addView(layout);
                    layout = captionLayout;
                }

                // Ad galleries give the image fixed frame params and the outer view com.rhythm
                // Gallery params; all other galleries use android.widget.Gallery params on the
                // outer view.
                if (hasAds()) {
                    FrameLayout.LayoutParams linLayoutParam = new FrameLayout.LayoutParams(mWidth, mHeight);
                    imageView.setLayoutParams(linLayoutParam);
                    Gallery.LayoutParams lp = new Gallery.LayoutParams(mWidth, mHeight);
                    layout.setLayoutParams(lp);
                } else {
                    android.widget.Gallery.LayoutParams lp = new android.widget.Gallery.LayoutParams(mWidth, mHeight);
                    layout.setLayoutParams(lp);
                }
            } else {
                layout = (ViewGroup) convertView;
                imageView = (ESImageView)layout.findViewById(100000 + position);


                if (getLoadingImage() != null) {
                    imageView.setLevel(0);
                }
            }

            // Saved so that the shared cursor can be put back after this item is filled.
            int index = mQueryResults.getCursorIndex();
            // The event, the caption and getBlockImage all read the row under the cursor, so the
            // cursor must point at this position first; for example, position 4 sets the cursor to
            // 4.
            mQueryResults.setCursorIndex(position);
            getBlock().handleEvent(getContext(), "imageChange");
            if (getBlock().hasCaptions()) {
                setCaption();
            }
            
            String path = getBlockImage();
            imageView.setTag(path);
          

            if (disableAutoScale()) {
                imageView.disableAutoScale();
            }

            setImage(imageView, path);


            // With next/prev enabled, the cursor moves to position + 1 to read the next path and
            // is then left at position, not the saved index. Otherwise the saved index is
            // restored. With a saved index of 2 and position 4, the cursor ends at 4 in the first
            // case and 2 in the second. The last item skips the look-ahead.
            if (getNextPrevImages()) {
                // preload the next image
                if (position < getCount() - 1) {
                    mQueryResults.setCursorIndex(position + 1);
                    String nextPath = getBlockImage();
                    mQueryResults.setCursorIndex(position);
                    setImage(null, nextPath);
                }
            } else {
                mQueryResults.setCursorIndex(index);
            }
            mCurrentImageView = imageView;

            return layout;
        }
    }

    protected class ESImageListRecycler extends ArrayList<ESImageView> {
        private static final long serialVersionUID = 1L;
        private static final int DEFAULT_SIZE = 3;
        
        public boolean add(ESImageView iv){
            // Caps the list at DEFAULT_SIZE views. With A, B and C held, adding D recycles A and
            // leaves B, C and D.
            if(this.size() == DEFAULT_SIZE){
                ESImageView v = remove(0);
                v.recycle();
            }
            return super.add(iv);
        }


    }
    protected android.widget.RelativeLayout getCaptionLayout() {
        // Inflates a new layout on every call, so each captioned item gets its own TextView.
        RelativeLayout captionLayout = (RelativeLayout) LayoutInflater.from(getContext()).
                inflate(R.layout.image_gallery_adapterview, null);
        
        AbstractGalleryBlock block = getBlock();
        String pos = block.getCaptionPosition();
        FontSpec fontSpec = block.getCaptionFontSpec();

        int textviewid = R.id.image_gallery_textview_top;

        // Only an exact "Bottom" picks the bottom TextView; any other value keeps the top one.
        if (pos.equals(CAPTION_POSITION_BOTTOM)){
            textviewid = R.id.image_gallery_textview_bottom;
        }

        mCaptionView = (TextView) captionLayout.findViewById(textviewid);
        setCaptionViewLayoutParams(mCaptionView);

        
        if (fontSpec != null) {
            mCaptionView.setTextColor(fontSpec.getColor());
            mCaptionView.setTextSize(fontSpec.getPointSize());
            mCaptionView.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());           
        }
        
       
        // A throwaway View inflates the background resource, which is then cast to
        // GradientDrawable, so getCaptionViewBackgroundRes must name a gradient or shape drawable.
        // The drawable gets a 2-pixel gray stroke, half alpha (128 of 255) and the block's caption
        // background color.
        View aView = new View(getContext());
        aView.setBackgroundResource(getCaptionViewBackgroundRes());
        GradientDrawable myDrawable = (GradientDrawable) aView.getBackground();
        myDrawable.setStroke(2, Color.GRAY);
        myDrawable.setAlpha(128);
        myDrawable.setColor(block.getCaptionBackgroundColor());
        mCaptionView.setBackgroundDrawable(myDrawable);     


        return captionLayout;
    }


    /**
     * Reads the caption of the row under the cursor, so it relies on getView having moved the
     * cursor first.
     */
    protected void setCaption(){

        if (mCaptionView != null) {
            int caption_visibility = View.INVISIBLE;
            String caption = getBlock().getCaption();

            if (caption != null) {
                caption_visibility = View.VISIBLE;
                // The regex matches a literal backslash followed by n, so text stored as
                // Line1\nLine2 shows on two lines.
                caption = caption.replaceAll("\\\\n", "\n");
                mCaptionView.setText(caption);
                mCaptionView.bringToFront();
            }

            // A null caption leaves the view INVISIBLE, which keeps its space in the layout, just
            // as mShowCaption false does.
            if (mShowCaption) {
                mCaptionView.setVisibility(caption_visibility);
            } else {
                mCaptionView.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected abstract int getCaptionViewBackgroundRes();

    /**
     * Hook called for each new caption view; it does nothing by default.
     */
    protected void setCaptionViewLayoutParams(TextView captionView) {

    }

}
