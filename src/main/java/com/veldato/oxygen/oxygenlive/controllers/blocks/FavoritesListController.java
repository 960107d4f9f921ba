package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalDataObject;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.FavoriteListBlock;
import com.veldato.oxygen.oxygenlive.models.blocks.ListBlock;
import com.veldato.oxygen.oxygenlive.models.other.DataSourcePath;
import com.veldato.oxygen.oxygenlive.models.other.Favorite;
import com.veldato.oxygen.oxygenlive.views.ESListAdapter;

import java.util.ArrayList;

/**
 * This is a ListController that shows a list of Favorites. When a user taps an
 * item in a FavoritesListBlock, that selected Favorite becomes the new current
 * favorite. When a user performs a long press on an item in a
 * FavoritesListBlock, an alert is shown asking the user if he/she really would
 * like to delete the favorite.
 */
public class FavoritesListController extends ListController {

  /**
   * block being shown
   */
  private FavoriteListBlock mBlock;

  /**
   * list of favorites
   */
  private ArrayList<LocalDataObject> mItems;

  /**
   * position of the selected favorite
   */
  private int mPositionSelected;

  /**
   * dialog id of the alert for deleting a favorite
   */
  private static final int DIALOG_ALERT = 400;

  /**
   * Creates an instance of a FavoritesListController.
   * 
   * @param block FavoritesListBlock associated with this controller
   */
  public FavoritesListController(Block block) {
    super(block);
    mBlock = (FavoriteListBlock) block;
  }

  @Override
  public Class getBlockClass() {
    return FavoriteListBlock.class;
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

  /**
   * Left empty because the results come from the Favorite store in refreshResults, not from a
   * QueryMgr.
   */
  @Override
  public void refreshQueryMgr(QueryMgr queryMgr) {
  }

  @Override
  protected ListAdapter getListAdapter() {
    return new FavoritesListAdapter(mContext, mBlock);
  }

  @Override
  protected void refreshAdapter(ListAdapter adapter) {
    ((FavoritesListAdapter) adapter).notifyDataSetChanged();
  }

  @Override
  protected void refreshResults() {
    mItems = new Favorite(mBlock.getFeed(), null, null).queryByExample();
  }

  @Override
  protected boolean isEmptyList() {
    // Needs mItems to be loaded by refreshResults first; the list counts as empty only if there
    // are also no top or bottom item rows.
    return mItems.size() == 0 && mTopItemController == null
      && mBottomItemController == null;
  }

  /**
   * This adapter inflates the list cells for each list row
   */
  protected class FavoritesListAdapter extends ESListAdapter {
    
    public FavoritesListAdapter(AppViewControllerActivity context, ListBlock block) {
      super(context, block, null, FavoritesListController.this.mBlock.handlesEvent("tap"));
    }

    @Override
    public int getCount() {
      // mCountAdd extra rows are counted on top of the favorites; for example, 3 favorites plus
      // one extra row gives 4.
      return mItems.size() + mCountAdd;
    }

    @Override
    public Object getItem(int position) {
      // Converts the list position to a favorites index; with a top item shown, row 1 maps to
      // mItems index 0.
      return mItems.get(getCurrentPos(position));
    }
    
    @Override
    public View getView( int position, View currentView, ViewGroup parent )
    {
      // set the selected favorite so that:
      // 1) that item is shown as selected if in focus
      // 2) leave the selected favorite unchanged if the list view no longer has focus
      
      DataSourcePath path = FavoritesListController.this.mBlock.getFeed();
      
      // The previous current favorite must be read before this row's favorite replaces it, or the
      // restore below would put back this row's own favorite.
      int pos = getCurrentPos( position );
      if ( pos < 0 || pos >= mItems.size() )
      {
        return super.getView( position, currentView, parent );
      }
      Favorite prevFavorite = Favorite.getCurrentFavoriteForDataSourcePath( path );
      Favorite.addCurrentFavorite( (Favorite)mItems.get( pos ) );
      
      // super.getView must run between the override above and the restore below, so this cell is
      // built while its own favorite is current.
      View view = super.getView( position, currentView, parent );
      
      // getView runs for every row drawn, including while scrolling; without this restore, the
      // current favorite would end up as the last row drawn rather than the one the user tapped.
      if ( null == prevFavorite )
      {
        Favorite.removeCurrentFavoriteForDataSourcePath( path );
      }
      else
      {
        Favorite.addCurrentFavorite( prevFavorite );
      }
      
      return view;
    }
  }

  /**
   * This listener handles user taps in the list view, making whatever the user
   * tapped the new current favorite
   */
  private AdapterView.OnItemClickListener onItemClickededListener =
    new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView parent, View v, int position,
        long id) {
        // The top and bottom item rows hold no favorite.
        if (!showsFavorite(position)) return;
        // The current favorite is set before the tap event is handled, so whatever that event
        // triggers runs with the tapped favorite already current.
        Favorite.addCurrentFavorite((Favorite) mItems.get(getCurrentPos(position)));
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
        if (!showsFavorite(position)) return false;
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
                  // Uses the position saved at long-press time, not one passed in by the dialog.
                  deleteFavorite(mPositionSelected);
                }

                private void deleteFavorite(int position) {
                  // Long-press positions count the top item row, so the position is converted
                  // before mItems is indexed.
                  int pos = getCurrentPos(position);
                  Favorite favorite = (Favorite) mItems.get(pos);
                  if (null != favorite) {
                    // A null entry still has its list row removed below.
                    favorite.delete();
                  }
                  
                  // if the list is long enough to delete from, do so. otherwise reload the list results.
                  if( mItems.size() > 1 )
                  {
                    // With more than one favorite, the row is dropped from mItems in place and the
                    // adapter count falls by one without a new query.
                    mItems.remove( pos );
                    refreshAdapter( mListView.getAdapter() );
                  }
                  else
                  {
                    // With only one favorite left, the list is reloaded through refresh rather
                    // than trimmed in place.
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

        // Returning true consumes the long press, so no item click fires after it.
        return true;
      }
    };

    /**
     * @param position position in the list view
     * @return position within the favorites, skipping the top item if shown
     */
    public int getCurrentPos(int position) {
      // Example: with a top item shown, list position 3 becomes favorite index 2.
      if (mDisplayTopItemController)
        position--;
      return position;
    }

    /**
     * @param position position in the list view
     * @return whether that row holds a favorite, not the top or bottom item
     */
    private boolean showsFavorite(int position) {
      int pos = getCurrentPos(position);
      return pos >= 0 && pos < mItems.size();
    }
}
