/*
 * Shows the current query results of the block's data source as a grid of thumbnails, and lets a
 * tap select one row. getViewLayout stores the activity and builds an empty container: a
 * RelativeLayout when the block shows a loading indicator, otherwise a FrameLayout. refreshView
 * relies on that activity and container, so it must run after getViewLayout. It creates the grid
 * and its adapter the first time non-empty results arrive, and after that it only pushes new
 * results into the same adapter. When the matching query manager reports appended results, the
 * update is sent to the UI thread. A tap moves the results cursor to the tapped row before the
 * block handles "tap".
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.ThumbnailsBlock;
import com.veldato.oxygen.oxygenlive.views.ThumbnailsAdapter;

public class ThumbnailsController extends BlockViewController {

	/**
	 * Container returned by getViewLayout; the grid is added to it at most once, when the adapter
	 * is first set.
	 */
	ViewGroup mLayout;
	GridView mGridView;
	ThumbnailsBlock mBlock;
	AppViewControllerActivity mContext;
	QueryResults mQueryResults;
	
	public ThumbnailsController(Block block) {
		super(block);
		mBlock = (ThumbnailsBlock) block;
	}

	@Override
	public Class getBlockClass() {
		return ThumbnailsBlock.class;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		if (block.showsDataLoadingIndicator()) {
			mLayout = new RelativeLayout(context);
		} 
		else
		{
			mLayout = new FrameLayout(context);
		}
		
		mLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		setLayoutBackground(context, mLayout, block);

		return mLayout;
	}
	
	@Override
	public void refreshView() {
		// Results are fetched again on each refresh, so the adapter and the click listener both
		// work on the latest results object.
		QueryMgr queryMgr = AppResource.getQueryMgrWithDataSourcePath(mBlock.getDataSource());
		mQueryResults = queryMgr.getCurrentQueryResults();
		
		// The grid is created only once results exist. Null results leave the layout and any
		// existing grid untouched; empty results clear an existing grid's data.
		if (isEmptyList() == false || (mQueryResults != null && mGridView != null && mGridView.getAdapter() != null)) {
			if (mGridView == null) {
				mGridView = getGridView();
			}
			ListAdapter adapter = mGridView.getAdapter();
			if (adapter == null) {
				mGridView.setAdapter(new ThumbnailsAdapter(mContext, mQueryResults, mBlock));
				// The grid is added only in the same step that gives it an adapter, so later
				// refreshes take the else branch and never add it a second time.
				mLayout.addView(mGridView);
			} else {
				((ThumbnailsAdapter) adapter).refresh(mQueryResults);
				((ThumbnailsAdapter) adapter).notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void didFinishAppendWithResults(QueryMgr queryMgr, QueryResults queryResults) {
		// Appends from a query manager serving another data source are ignored.
		if (queryMgr.equals(AppResource.getQueryMgrWithDataSourcePath(mBlock.getDataSource()))) {
			// The work is posted to the UI thread because refreshing changes views; it goes
			// through the inherited refresh().
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					refresh();
				}
			});
		}
	}
	
	private boolean isEmptyList() {
		return (mQueryResults == null || mQueryResults.getCount() == 0);
	}
	
	private GridView getGridView() {
		GridView gridView = new GridView(mContext);
		gridView.setOnItemClickListener(onItemClickededListener);
		// Column count comes from the block's images-across value, and one margin value sets both
		// the horizontal and vertical gaps.
		gridView.setNumColumns(mBlock.getImageAcross());
		gridView.setHorizontalSpacing(mBlock.getMargin());
		gridView.setVerticalSpacing(mBlock.getMargin());
		return gridView;
	}
	
	private AdapterView.OnItemClickListener onItemClickededListener = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView parent, View v, int position, long id) {
			// The grid position is used directly as the cursor index, and it is set before the
			// event fires so "tap" handlers read the tapped row.
			mQueryResults.setCursorIndex(position);
			mBlock.handleEvent(mContext, "tap");
		}
	};

}
