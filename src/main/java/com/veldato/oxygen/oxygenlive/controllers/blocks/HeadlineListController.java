package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.HeadlineListBlock;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.views.ESListBaseAdapter;

/**
 * Logic holder for displaying an HeadlineListBlock.
 */
public class HeadlineListController extends AbstractListController {

  /**
   * Queryresults associated with the data being displayed
   */
  private QueryResults mQueryResults;

  /**
   * HeadlineListBlock being displayed in this controller
   */
  private HeadlineListBlock mBlock;

  /**
   * Creates an instance of a HeadlineListController.
   * 
   * @param block HeadlineListBlock associated with this controller
   */
  public HeadlineListController(Block block) {
    super(block);
    mBlock = (HeadlineListBlock) block;
  }

  @Override
  public Class getBlockClass() {
    return HeadlineListBlock.class;
  }

  /**
   * Refreshes the list when the QueryMgr of this block's feed has finished
   * appending results.
   */
  @Override
  public void didFinishAppendWithResults(QueryMgr queryMgr,
    QueryResults queryResults) {

    // Apply the updates if QueryMgr is the same.
    // However, in this case, it should always be the same.
    if (queryMgr.equals(AppResource
      .getQueryMgrWithDataSourcePath(mBlock.getFeed()))) {

      // Posted to the UI thread because refresh updates the list view.
      mContext.runOnUiThread(new Runnable() {
        public void run() {
          refresh();
        }
      });

    }

  }

  @Override
  protected ListView getListView() {
    ListView listView = super.getListView();
    listView.setOnItemClickListener(onItemClickededListener);
    return listView;
  }

  @Override
  protected ListAdapter getListAdapter() {
    // The adapter starts with the current results; refreshAdapter passes it new ones later.
    return new ESListBaseAdapter(mContext, mBlock, mQueryResults);
  }

  @Override
  protected void refreshAdapter(ListAdapter adapter) {
    ((ESListBaseAdapter) adapter).refresh(mQueryResults);
    ((ESListBaseAdapter) adapter).notifyDataSetChanged();
  }

  @Override
  protected FontSpec getEmptyResultFontSpec() {
    return mBlock.getEmptyResultFontSpec();
  }

  @Override
  protected String getEmptyResultText() {
    return mBlock.getEmptyResultText();
  }

  @Override
  protected boolean isEmptyList() {
    // Null results, before the first refreshResults, count as empty.
    return mQueryResults == null || mQueryResults.getCount() == 0;
  }

  @Override
  protected void refreshResults() {
    QueryMgr queryMgr =
      AppResource.getQueryMgrWithDataSourcePath(mBlock.getFeed());
    // The results are fetched again from the feed's QueryMgr each time, so the list follows that
    // manager's current set.
    mQueryResults = queryMgr.getCurrentQueryResults();

  }

  /**
   * This listener handles user taps in the list view
   */
  private AdapterView.OnItemClickListener onItemClickededListener =
    new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView parent, View v, int position,
        long id) {
        // The list position is used directly as the cursor index, and it is set before the tap
        // event is handled.
        mQueryResults.setCursorIndex(position);
        mBlock.handleEvent(mContext, "tap");
      }
    };
}
