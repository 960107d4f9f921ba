package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.datasource.DataObject;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalQueryMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.FavoriteListBlockOld;
import com.veldato.oxygen.oxygenlive.models.other.Favorite;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.views.ESListBaseAdapter;

/**
 * This is a ListController that shows a list of Favorites. When a user taps an
 * item, its row becomes the current row of the query results. When a user
 * performs a long press on an item, an alert is shown asking the user if
 * he/she really would like to delete the favorite.
 */
public class FavoritesListControllerOld extends AbstractListController 
{

  /**
   * block being shown
   */
  private FavoriteListBlockOld mBlock;

  /**
   * list of favorites
   */
  protected QueryResults mQueryResults;

  /**
   * position of the selected favorite
   */
  private int mPositionSelected;

  /**
   * dialog id of the alert for deleting a favorite
   */
  private static final int DIALOG_ALERT = 400;

  /**
   * Creates an instance of a FavoritesListControllerOld.
   * 
   * @param block FavoriteListBlockOld associated with this controller
   */
  public FavoritesListControllerOld(Block block) {
    super(block);
    mBlock = (FavoriteListBlockOld) block;
  }

  @Override
  public Class getBlockClass() {
    return FavoriteListBlockOld.class;
  }

  /**
   * Attaches the listeners for selecting a single row and for deleting a row.
   */
  @Override
  protected ListView getListView() {
    ListView listView = super.getListView();
    listView.setOnItemClickListener(onItemClickededListener);
    listView.setOnItemLongClickListener(onItemLongClickListener);
    return listView;
  }

  @Override
  public void refreshQueryMgr(QueryMgr queryMgr) {
    // reset the filters of this block's feed so that only favorites are queried
    if (queryMgr.equals(AppResource
      .getQueryMgrWithDataSourcePath(mBlock.getFeed()))) {
      
      ((LocalQueryMgr) queryMgr).clearQueryFilters();
      ((LocalQueryMgr) queryMgr).setFavoritesFilter(true);
    }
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
  protected ListAdapter getListAdapter() {
    return new ESListBaseAdapter(mContext, mBlock, mQueryResults,
      mBlock.getHeadline());
  }

  @Override
  protected void refreshAdapter(ListAdapter adapter) {
    ((ESListBaseAdapter) adapter).refresh(mQueryResults);
    ((ESListBaseAdapter) adapter).notifyDataSetChanged();
  }

  @Override
  protected boolean isEmptyList() {
    // Null results, before the first refreshResults, count as empty.
    return mQueryResults == null || mQueryResults.getCount() == 0;
  }

  @Override
  protected void refreshResults() {
    // These results come from the feed's QueryMgr, which refreshQueryMgr limits to favorites.
    mQueryResults = getQueryMgr().getCurrentQueryResults();
  }

  /**
   * This listener handles user taps in the list view, moving the cursor of the
   * query results to the tapped row
   */
  private AdapterView.OnItemClickListener onItemClickededListener =
    new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView parent, View v, int position,
        long id) {
        // The list position is used directly as the cursor index into the results.
        mQueryResults.setCursorIndex(position);
        mBlock.handleEvent(mContext, "tap");
      }
    };

  /**
   * This listener handles when a user does a long press, bringing up a dialog
   * for the ability to delete that item from the list view
   */
  private AdapterView.OnItemLongClickListener onItemLongClickListener =
    new AdapterView.OnItemLongClickListener() {
      public boolean onItemLongClick(AdapterView<?> parent, View view,
        int position, long id) {
        // Store the position for deletion
        mPositionSelected = position;
        // Handle alert here
        AlertDialog alert =
          new AlertDialog.Builder(mContext).setIcon(
            android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.alert_title_delete)
            .setMessage(R.string.alert_message_favorite)
            .setPositiveButton(R.string.alert_dialog_ok,
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                  // Uses the position saved at long-press time.
                  deleteFavorite(mPositionSelected);
                }

                private void deleteFavorite(int position) {
                  // The column named by getPuk, together with the feed, locates the stored
                  // Favorite for this row.
                  DataObject row =
                    mQueryResults.getRowAtIndex(mPositionSelected);
                  String puk =
                    row.getObjectForKey(getQueryMgr().getPuk());
                  Favorite favorite =
                    (Favorite) new Favorite(mBlock.getFeed(), puk, null)
                      .getByExample();
                  // If no stored Favorite matches, the row is still removed from the list below.
                  if (null != favorite) {
                    favorite.delete();
                  }
                  if (mQueryResults.getCount() > 1) {
                    // With more than one row, the row is deleted from mQueryResults in place and
                    // the adapter is given those results again, with no new query.
                    mQueryResults.deleteRowAtIndex(mPositionSelected);
                    refreshAdapter(mListView.getAdapter());
                  } else {
                    // Deleting the last row reloads the results, so the empty result text and font
                    // from the block can apply.
                    refresh();
                  }
                }
              }).setNegativeButton(R.string.alert_dialog_cancel,
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                  dialog.cancel();
                }
              }).create();

        showDialog(mContext, DIALOG_ALERT, alert);

        // Returning true consumes the long press, so no item click follows.
        return true;
      }
    };

  /**
   * Looked up on every call rather than stored in a field.
   */
  private LocalQueryMgr getQueryMgr() {
    return AppResource
      .getLocalQueryMgrWithDataSourcePath(mBlock.getFeed());
  }
}
