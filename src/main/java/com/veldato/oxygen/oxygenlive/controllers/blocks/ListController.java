/*
 * Shows the results of the block's feed query as a list, with optional top and bottom item blocks
 * and a tap-to-load-more pagination footer. refreshResults fetches the query manager and current
 * results for the block's feed; getListAdapter builds an ESListAdapter over them and
 * refreshAdapter reloads an existing one, and both attach the footer only while the manager
 * reports more results. Tapping the footer asks the manager for more results, and the append
 * callbacks then reset the footer on the UI thread. Row taps move the results cursor and fire the
 * block's "tap" event.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.ListBlock;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.AppImage;
import com.veldato.oxygen.oxygenlive.views.ESImageView;
import com.veldato.oxygen.oxygenlive.views.ESListAdapter;

import java.util.ArrayList;

/**
 * Controller for the List content type
 */
public class ListController extends AbstractListController {

    /**
     * The constructor's block cast to ListBlock, so list-specific getters need no cast at each
     * use.
     */
    protected ListBlock mBlock;

    /**
     * Raised whenever the adapter's data is replaced or the screen pauses, and lowered on the next
     * scroll-state change; each change is passed on to the adapter with setUpdateImages.
     */
    protected boolean mUpdateImages;

    /**
     * True while a top item controller is shown; row click positions are then shifted down by one.
     */
    protected boolean mDisplayTopItemController;
    protected BlockViewController mTopItemController;

    protected BlockViewController mBottomItemController;

    /**
     * Set true when the pagination footer is first created and false once a fetch finishes or
     * fails.
     */
    protected boolean mDisplayPaginationLoading;

    /**
     * Pagination footer, inflated at most once, by the first getListAdapter call that sees more
     * results; later refreshes reuse the same view.
     */
    protected RelativeLayout mPaginationItemActivityIndicatorView;

    protected ImageView mMoreItemImageView;

    /**
     * Both are set together by refreshResults, which must run before getListAdapter or
     * refreshAdapter, since those dereference mQueryMgr.
     */
    private QueryResults mQueryResults;
    private QueryMgr mQueryMgr;

    /**
     * Constructor with block object
     *
     * @param block
     *            The corresponding Block object
     */
    public ListController(final Block block) {
        // The superclass keeps the untyped block; the typed copy below serves the getters in this
        // class.
        super(block);
        this.mBlock = (ListBlock) block;
    }

    /**
     * Get ListBlock
     *
     * @return ListBlock.class - the list block
     */
    @Override
    public Class getBlockClass() {
        return ListBlock.class;
    }

    /* (non-Javadoc)
     * @see com.veldato.oxygen.oxygenlive.controllers.blocks.BlockViewController#onPause()
     */
    @Override
    public void onPause() {
        if (mListView != null) {
            // Flag the adapter so images are updated once the list is shown again after the pause.
            mUpdateImages = true;
            ESListAdapter tmp = (ESListAdapter) mListView.getAdapter();
            tmp.setUpdateImages(mUpdateImages);
        }
    }

    /* (non-Javadoc)
     * @see com.veldato.oxygen.oxygenlive.controllers.blocks.AbstractListController#getMoreItemImageView()
     */
    @Override
    protected ImageView getMoreItemImageView() {
        ImageView view = null;
        // The more-item image view is built only when the block names an image; otherwise null is
        // returned and setMoreItemImageVisibility does nothing.
        final String imageName = mBlock.getMoreItemImage();
        if (imageName != null) {
            mMoreItemImageView = new ImageView(mContext);
            // Starts hidden; the superclass decides when to show it through
            // setMoreItemImageVisibility.
            mMoreItemImageView.setVisibility(View.GONE);
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mMoreItemImageView.setLayoutParams(params);
            AppImage.setCropGravity(mMoreItemImageView, imageName, mBlock.getMoreItemImageCrop(),
                    mBlock.getMoreItemImageGravity());
            view = mMoreItemImageView;
        }
        return view;
    }

    /* (non-Javadoc)
     * @see com.veldato.oxygen.oxygenlive.controllers.blocks.AbstractListController#setMoreItemImageVisibility(int)
     */
    @Override
    protected void setMoreItemImageVisibility(final int visibilty) {
        if (mMoreItemImageView != null) {
            mMoreItemImageView.setVisibility(visibilty);
        }
    }

    /* (non-Javadoc)
     * @see com.veldato.oxygen.oxygenlive.datasource.IQueryListener#didFinishAppendWithResults(com.veldato.oxygen.oxygenlive.datasource.QueryMgr, com.veldato.oxygen.oxygenlive.datasource.QueryResults)
     */
    @Override
    public void didFinishAppendWithResults(final QueryMgr queryMgr, final QueryResults queryResults) {
        // Several lists may listen to query managers; appends from any manager other than this
        // list's own are ignored.
        if (!queryMgr.equals(mQueryMgr)) {
            return;
        }
        // The callback may arrive off the UI thread, so the adapter and footer are touched only
        // inside runOnUiThread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mUpdateImages = true;
                final ESListAdapter adap = (ESListAdapter) mListView.getAdapter();
                // Reloads from the results held in mQueryResults, not from the queryResults
                // argument.
                adap.refresh(mQueryResults);
                adap.setUpdateImages(mUpdateImages);
                // Keep the footer, reset to its tap message, while more pages remain; otherwise
                // remove it from the adapter.
                if (queryMgr.hasMoreResults()) {
                    setPostPaginationRetrieval();
                    adap.setPaginationLoadingView(mPaginationItemActivityIndicatorView);

                } else {
                    adap.setPaginationLoadingView(null);
                }
                adap.notifyDataSetChanged();
            }
        });
    }

    /* (non-Javadoc)
     * @see com.veldato.oxygen.oxygenlive.datasource.IQueryListener#didFailAppendWithError(com.veldato.oxygen.oxygenlive.datasource.QueryMgr, java.lang.String)
     */
    @Override
    public void didFailAppendWithError(final QueryMgr queryMgr, final String error) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the spinner and shows the tap message again, so the user can retry the
                // fetch by tapping the footer.
                setPostPaginationRetrieval();
            }
        });
    }

    /* (non-Javadoc)
     * @see com.veldato.oxygen.oxygenlive.controllers.blocks.AbstractListController#getListView()
     */
    @Override
    protected ListView getListView() {
        final ListView listView = super.getListView();
        listView.setOnItemClickListener(onItemClickededListener);
        listView.setDivider(new ColorDrawable(mBlock.getRowSeparatorColor()));
        // A one-pixel divider drawn in the block's row separator color.
        listView.setDividerHeight(1);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // The first scroll-state change after a refresh turns off image updates in the
                // adapter; the flag stays false until the next refresh, pause or append.
                if (mUpdateImages) {
                    mUpdateImages = false;
                    final ESListAdapter adapter = (ESListAdapter) view.getAdapter();
                    adapter.setUpdateImages(mUpdateImages);
                }
                // Images are requested only when scrolling stops. Example: with first = 10 and
                // last = 14, i runs 0 to 4, covering the five child views, whose indices count
                // from the first visible row.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    final int first = view.getFirstVisiblePosition();
                    final int last = view.getLastVisiblePosition();
                    final ESListAdapter adapter = (ESListAdapter) view.getAdapter();
                    View v;
                    ESListAdapter.ListCell listCell;
                    ESImageView iv;
                    for (int i = 0; i <= last - first; i++) {
                        v = view.getChildAt(i);
                        // Only plain list cells carry images; other children, such as the footer
                        // or the top and bottom item views, are skipped.
                        if (v.getClass().equals(ESListAdapter.ListCell.class)) {
                            listCell = (ESListAdapter.ListCell) v;
                            iv = listCell.getLeftImage();
                            if (iv != null && listCell.getLeftImageUrl() != null) {
                                // Only an image whose URL is not cached yet is reset to drawable
                                // level 0 before the download is requested; a cached one keeps its
                                // current level.
                                if (!AppResource.getInstance().getCache().containsKey(listCell.getLeftImageUrl())) {
                                    iv.setLevel(0);
                                }
                                adapter.setImageDownload(iv, listCell.getLeftImageUrl());
                            }
                            iv = listCell.getRightImage();
                            if (iv != null && listCell.getRightImageUrl() != null) {
                                if (!AppResource.getInstance().getCache().containsKey(listCell.getRightImageUrl())) {
                                    iv.setLevel(0);
                                }
                                adapter.setImageDownload(iv, listCell.getRightImageUrl());
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                    final int totalItemCount) {}
        });
        return listView;
    }

    /**
     * Close the adapter when we destroy the activity
     *
     * @see com.veldato.oxygen.oxygenlive.controllers.blocks.BlockViewController#onDestroy()
     */
    @Override
    public void onDestroy() {
        if (mListView != null) {
            // The adapter may not be set yet, so close is called only when one exists.
            final ListAdapter adapter = mListView.getAdapter();
            if (adapter != null) {
                ((ESListAdapter) adapter).close();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.veldato.oxygen.oxygenlive.controllers.blocks.BlockViewController#getSubBlockControllers()
     */
    @Override
    public ArrayList<BlockViewController> getSubBlockControllers() {
        ArrayList<BlockViewController> blocks = null;
        // When neither a top nor a bottom controller exists the superclass decides the children;
        // otherwise only the top and bottom controllers, in that order, are returned.
        if (mTopItemController == null && mBottomItemController == null) {
            blocks = super.getSubBlockControllers();
        } else {
            blocks = new ArrayList<BlockViewController>();
            if (mTopItemController != null) {
                blocks.add(mTopItemController);
            }
            if (mBottomItemController != null) {
                blocks.add(mBottomItemController);
            }
        }
        return blocks;
    }

    /**
     * Create a new instance of ListAdapter
     */
    @Override
    protected ListAdapter getListAdapter() {
        // A new adapter starts with image updates on; the flag is handed to the constructor
        // through this field's state.
        mUpdateImages = true;
        final ESListAdapter adapter = new ESListAdapter(mContext, mBlock, mQueryResults,
                mBlock.handlesEvent("tap"));
        // The footer is created only on the first adapter build that sees more results; a later
        // build reuses the existing view without attaching it here.
        if (mQueryMgr.hasMoreResults() && mPaginationItemActivityIndicatorView == null) {
            mPaginationItemActivityIndicatorView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.pagination_loading, null);
            adapter.setPaginationLoadingView(mPaginationItemActivityIndicatorView);
            mDisplayPaginationLoading = true;
            mPaginationItemActivityIndicatorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A tap fetches the next page and shows the spinner; if no more results
                    // remain, the tap removes the footer instead.
                    if (mQueryMgr.hasMoreResults()) {
                        mQueryMgr.fetchMoreResults();
                        setPaginationLoading();
                    } else {
                        final ESListAdapter adapterClick = (ESListAdapter) mListView.getAdapter();
                        adapterClick.setPaginationLoadingView(null);
                    }
                }
            });
        }
        return adapter;
    }

    /**
     * Refresh the adapter with updated query results
     */
    @Override
    protected void refreshAdapter(final ListAdapter adapter) {
        // Raise the image update flag, swap in the current results, and add or remove the footer
        // to match hasMoreResults before notifying the list.
        mUpdateImages = true;
        final ESListAdapter adap = (ESListAdapter) adapter;
        adap.refresh(mQueryResults);
        if (mQueryMgr.hasMoreResults()) {
            adap.setPaginationLoadingView(mPaginationItemActivityIndicatorView);

        } else {
            adap.setPaginationLoadingView(null);
        }
        adap.notifyDataSetChanged();
        // Passed after notifyDataSetChanged, so the adapter gets the raised flag only once the
        // data change has been announced.
        adap.setUpdateImages(mUpdateImages);
    }

    /**
     * Get the font spec of the text that notifies there are no results
     *
     * @return the font specification for the text
     */
    @Override
    protected FontSpec getEmptyResultFontSpec() {
        return mBlock.getEmptyResultFontSpec();
    }

    /**
     * Get the text that notifies there are no results
     *
     * @return the text
     */
    @Override
    protected String getEmptyResultText() {
        return mBlock.getEmptyResultText();
    }

    /**
     * Check if the list is empty
     */
    @Override
    protected boolean isEmptyList() {
        // if null or if nothing in query results and no top or bottom item controllers
        return mQueryResults == null
                || mQueryResults.getCount() == 0 && mTopItemController == null && mBottomItemController == null;
    }

    /**
     * Refresh the query results
     */
    @Override
    protected void refreshResults() {
        // Looks up the manager for the block's feed on each refresh and takes its current results,
        // replacing both fields.
        mQueryMgr = AppResource.getQueryMgrWithDataSourcePath(mBlock.getFeed());
        mQueryResults = mQueryMgr.getCurrentQueryResults();
    }

    /**
     * Sets the top and bottom items controller
     */
    @Override
    protected void setTopBottomItemControllers() {
        // The top and bottom items are passed to the adapter, so nothing is set up before the list
        // view exists.
        if (mListView != null) {
            ListAdapter adapter = null;
            BlockViewController itemController;

            if (mBlock.topItemBlockExists()) {
                // A new controller is built on every call. If one is already stored, the stored
                // one is refreshed and passed on, and the new one is dropped. If the new one is
                // null, the top item is marked hidden and null is passed to the adapter.
                itemController = createTopItemController();
                if (mTopItemController == null && itemController != null) {
                    mTopItemController = itemController;
                    mDisplayTopItemController = true;
                } else if (itemController != null) {
                    itemController = mTopItemController;
                    itemController.refresh();
                    mDisplayTopItemController = true;
                } else {
                    mDisplayTopItemController = false;
                }

                // adapter may not be set yet
                adapter = mListView.getAdapter();
                if (adapter != null) {
                    ((ESListAdapter) adapter).setTopItemController(itemController);
                }
            }

            if (mBlock.bottomItemBlockExists()) {
                itemController = createBottomItemController();
                // Unlike the top branch, the first result is stored even when null; a later
                // non-null result then refreshes the stored controller in its place.
                if (mBottomItemController == null) {
                    mBottomItemController = itemController;
                } else if (itemController != null) {
                    itemController = mBottomItemController;
                    itemController.refresh();
                }

                // adapter may not be set yet
                if (adapter == null) {
                    adapter = mListView.getAdapter();
                }
                if (adapter != null) {
                    ((ESListAdapter) adapter).setBottomItemController(itemController);
                }
            }

        }
    }

    /**
     * Create the top item controller
     *
     * @return controller for the top item block.
     */
    private BlockViewController createTopItemController() {
        return createItemController(mBlock.getTopItemBlockId());
    }

    /**
     * Create the bottom item controller
     *
     * @return controller for the bottom item block.
     */
    private BlockViewController createBottomItemController() {
        return createItemController(mBlock.getBottomItemBlockId());
    }

    /**
     * Create the item controller
     *
     * @return controller for the block, or null if the block id is empty.
     */
    private BlockViewController createItemController(final String blockId) {
        BlockViewController itemController = null;
        // An empty or null id yields no controller; otherwise the block is looked up by id and the
        // controller for that block is returned.
        if (!TextUtils.isEmpty(blockId)) {
            final Block itemBlock = AppResource.getInstance().getBlockWithID(blockId);
            itemController = BlockViewController.getControllerWithBlock(itemBlock);
        }
        return itemController;
    }

    /**
     * Click listener for row in table
     */
    private AdapterView.OnItemClickListener onItemClickededListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
            // If the top item is displayed, skip its row
            final int pos = mDisplayTopItemController ? (position - 1) : position;
            mQueryResults.setCursorIndex(pos);
            mBlock.handleEvent(mContext, "tap");
        }
    };

    /**
     * Configure the pagination item to match a scroll is done
     */
    private void setPostPaginationRetrieval() {
        // Without a footer there is nothing to update; this happens when the list never had more
        // results at build time.
        if (mPaginationItemActivityIndicatorView != null) {
            mDisplayPaginationLoading = false;
            final ImageView img = (ImageView) mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_img);
            img.setVisibility(View.GONE);
            final TextView tv = (TextView) mPaginationItemActivityIndicatorView
                    .findViewById(R.id.splash_loading_msg);
            // Hides the spinner image and shows the tap-to-load message, marking the footer idle
            // and ready for another tap.
            tv.setText(R.string.paginationTapMsg);

        }
    }

    /**
     * Configure the pagination item to match a scroll is undergoing
     */
    private void setPaginationLoading() {
        // Reached only from the footer's click listener, so the footer view exists here; its image
        // drawable must be an AnimationDrawable for the cast and start to work.
        final ImageView img = (ImageView) mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_img);
        img.setVisibility(View.VISIBLE);
        final AnimationDrawable frameAnimation = (AnimationDrawable) img.getDrawable();
        frameAnimation.start();
        final TextView tv = (TextView) mPaginationItemActivityIndicatorView.findViewById(R.id.splash_loading_msg);
        tv.setText(R.string.paginationLoading);
    }
}
