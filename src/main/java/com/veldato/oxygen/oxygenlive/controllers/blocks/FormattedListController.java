package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.FormattedListBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.ListBlock;
import com.veldato.oxygen.oxygenlive.util.Util;
import com.veldato.oxygen.oxygenlive.views.ESImageView;

/**
 * Primarily intended for the use of FormattedListBlock, a BlockViewController
 * dealing with a ListView whose cells are web views to allow for formatted
 * list items.
 */
public class FormattedListController extends BlockViewController {

	/**
	 * FormattedListBlock associated with this controller
	 */
	private FormattedListBlock mBlock;

	/**
	 * QueryMgr associated with the block represented by this controller
	 */
	private QueryMgr mQueryMgr;

	/**
	 * Current QueryResults associated this controller
	 */
	private QueryResults mQueryResults;

	/**
	 * Activity the views of this controller are created in
	 */
	private AppViewControllerActivity mContext;

	/**
	 * ListView to hold the display logic
	 */
	private ListView mListView;

	/**
	 * Creates an instance of a FormattedListController.
	 * 
	 * @param block
	 *            FormattedListBlock associated with this controller
	 */
	public FormattedListController(Block block) {
		super(block);

		mBlock = (FormattedListBlock) block;
		mQueryMgr = AppResource
				.getQueryMgrWithDataSourcePath(mBlock.getFeed());
	}

	@Override
	public Class getBlockClass() {
		return ListBlock.class;
	}

	/**
	 * Reloads the results and repositions the ListView to the top.
	 */
	@Override
	public void refreshView() {
		// Returns early if getViewLayout has not run yet or built only the empty TextView.
		if (mListView == null) {
			return;
		}

		FormattedListAdapter adapter = (FormattedListAdapter) mListView
				.getAdapter();
		adapter.refresh(mQueryMgr.getCurrentQueryResults());
		adapter.notifyDataSetChanged();
		// After new results are loaded, the list goes back to the first item.
		mListView.setSelectionAfterHeaderView();
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		// Results are read only once here. An empty set produces a TextView and no ListView, so
		// refreshView does nothing until this layout is built again.
		mQueryResults = mQueryMgr.getCurrentQueryResults();

		View view;
		if (mQueryResults.getCount() == 0) {
			TextView tv = new TextView(context);
			setLayoutBackground(context, tv, block);
			view = tv;
		} else {
			mListView = new ListView(context);
			mListView.setAdapter(new FormattedListAdapter());
			mListView.setOnItemClickListener(onItemClickededListener);
			mListView.setDividerHeight(mBlock.getItemSeparatorStyle());
			setLayoutBackground(context, mListView, block);
			if (block.getBackgroundImage() != null) {
				// A transparent cache color hint keeps the background image visible while the list
				// scrolls; without an image, the fill color serves as the hint.
				mListView.setCacheColorHint(0);
			} else {
				mListView.setCacheColorHint(block.getFillColor());
			}

			mListView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			view = mListView;
		}

		return view;
	}

	/**
	 * Handle when feed is finished with running appending results.
	 */
	@Override
	public void didFinishAppendWithResults(QueryMgr queryMgr,
			QueryResults queryResults) {
		// Apply the updates if QueryMgr is the same. However, in this case,
		// it should always be the same.
		if (queryMgr.equals(AppResource
				.getQueryMgrWithDataSourcePath(mBlock.getFeed()))) {

			// Posted to the UI thread because refresh changes views.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	}

	/**
	 * This listener handles user taps in the list view, moving the cursor of
	 * the query results to the tapped row
	 */
	private AdapterView.OnItemClickListener onItemClickededListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			// The list position is used directly as the cursor index.
			mQueryResults.setCursorIndex(position);
			mBlock.handleEvent(mContext, "tap");
		}
	};

	/**
	 * List cell showing the markup of the block in a web view.
	 */
	private class ListCell extends LinearLayout {
		private WebView mWebView;

		public ListCell() {
			super(FormattedListController.this.mContext);
			setPadding(2, 0, 2, 0);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);

			setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					mBlock.getListItemHeight()));
			createUI();
		}

		private void createUI() {
			mWebView = new WebView(FormattedListController.this.mContext);
			// Width 0 with weight 1 gives the web view all the space left after the disclosure
			// indicator.
			addView(mWebView, new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1));

			if (mBlock.hasDisclosureIndicators()) {
				// An empty image name falls back to the default indicator from Util.
				if (mBlock.getDisclosureIndicatorImage().length() > 0) {
					ESImageView disclosureImage = new ESImageView(FormattedListController.this.mContext,
							mBlock.getDisclosureIndicatorImage(), "scale", null);
					addView(disclosureImage, new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
				} else {
					Util.setDisclosureIndicator(FormattedListController.this.mContext, this);
				}
			}
		}

		public void updateDisplay(int position) {
			// Set the current results
			if (mQueryResults != null) {
				// The shared cursor moves to this row before getMarkUp is read, so the markup is
				// built for this row.
				mQueryResults.setCursorIndex(position);
			}

			// In case the same MarkUp needs to be cleared, just "clear" the
			// webview page.
			mWebView.loadDataWithBaseURL(null, "", "text/html", "UTF-8",
					"about:blank");
			mWebView.loadDataWithBaseURL(null,
					((FormattedListBlock) block).getMarkUp(), "text/html",
					"UTF-8", "about:blank");
		}
	}

	private class FormattedListAdapter extends BaseAdapter {
		public FormattedListAdapter() {

		}

		public void refresh(QueryResults queryResults) {
			mQueryResults = queryResults;
		}

		public int getCount() {
			// Requires mQueryResults to be non-null; getViewLayout sets it before this adapter is
			// attached.
			return mQueryResults.getCount();
		}

		public Object getItem(int position) {
			return mQueryResults.getRowAtIndex(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View currentView, ViewGroup parent) {
			ListCell listCell;
			// A recycled view is cast to ListCell because this adapter only ever creates
			// ListCells.
			if (currentView == null) {
				listCell = new ListCell();
			} else {
				listCell = (ListCell) currentView;
			}

			listCell.updateDisplay(position);
			return listCell;
		}
	}
}
