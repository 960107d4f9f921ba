package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalDataObject;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.LocationsListBlock;
import com.veldato.oxygen.oxygenlive.models.other.ESLocation;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.views.ESArrayListAdapter;

import java.util.ArrayList;

/**
 * Controller for a block showing a list of type {@link LocationsListBlock}.
 */
public class LocationsListController extends AbstractListController
{
    /** Id of the alert dialog displayed when a list item is long tapped. */
    private static final int DIALOG_ALERT = 400;

    /** List of {@link ESLocation} objects. */
    private ArrayList<LocalDataObject> mLocationsList;

    /** Click event listener for list items. */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id)
        {
            // Each row position indexes straight into mLocationsList, and every entry is cast to
            // ESLocation, so the adapter's rows must stay in step with this list.
            ESLocation location = (ESLocation) mLocationsList.get(position);
            LocationsListBlock block = getBlock();
            DictMgr dictMgr = DictMgr.getInstance();
            // The name and coordinates go into the dictionary before the "tap" event fires, so
            // whatever the event triggers can read the tapped location.
            dictMgr.setDictValue(block.getNameKey(), location.getName());
            dictMgr.setDictValue(block.getLatitudeKey(), location.getLatitude());
            dictMgr.setDictValue(block.getLongitudeKey(), location.getLongitude());
            // This must stay after the three dictionary writes; moving it earlier would let the
            // event see the previous location's values.
            block.handleEvent(mContext, "tap");
        }
    };

    /** Long click event listener for list items. */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
        {
            // The position is captured when the long tap happens and is used only if OK is
            // pressed.
            AlertDialog alert = new AlertDialog.Builder(mContext)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.alert_title_delete)
            .setMessage(R.string.alert_message_delete_from_list)
            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Deletes the row that was long-tapped, using the position captured when the
                    // dialog was built.
                    deleteLocation(position);
                }
            })
            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.cancel();
                }
            }).create();
            showDialog(mContext, DIALOG_ALERT, alert);
            // Returning true consumes the long click, so the item click listener does not also
            // fire for the same touch.
            return true;
        }
    };

    /**
     * Font for the list item labels.
     */
    private FontSpec mFontSpec;

    // Instance creation and destruction-------------------------------------------

    /**
     * Creates a {@code LocationsListController} with the specified block.
     *
     * @param block the block to use
     */
    public LocationsListController(Block block)
    {
        super(block);
        // The font is read once here, and the adapter reuses this cached value for every row.
        mFontSpec = getBlock().getFontSpec();
    }

    /**
     * @see BlockViewController#getBlockClass()
     */
    @Override
    public Class getBlockClass()
    {
        return LocationsListBlock.class;
    }

    /**
     * @see BlockViewController#getBlock()
     */
    @Override
    public LocationsListBlock getBlock()
    {
        return (LocationsListBlock) block;
    }

    // View methods--------------------------------------------------------------

    /**
     * Overriden to register an OnItemClickListener and an OnItemLongClickListener.
     */
    @Override
    protected ListView getListView()
    {
        ListView listView = super.getListView();
        // Both listeners are set on each call, so every list view returned here has them.
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        return listView;
    }

    /**
     * @see AbstractListController#getEmptyResultFontSpec()
     */
    @Override
    protected FontSpec getEmptyResultFontSpec()
    {
        return getBlock().getEmptyResultFontSpec();
    }

    /**
     * @see AbstractListController#getEmptyResultText()
     */
    @Override
    protected String getEmptyResultText()
    {
        return getBlock().getEmptyResultText();
    }

    /**
     * @see AbstractListController#getListAdapter()
     */
    @Override
    protected ListAdapter getListAdapter()
    {
        return new LocationsListAdapter();
    }

    /**
     * @see AbstractListController#isEmptyList()
     */
    @Override
    protected boolean isEmptyList()
    {
        // The list is null until refreshResults has run, and null counts as empty.
        return mLocationsList == null || mLocationsList.size() == 0;
    }

    /**
     * @see AbstractListController#refreshAdapter(ListAdapter)
     */
    @Override
    protected void refreshAdapter(ListAdapter adapter)
    {
        ((LocationsListAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * @see AbstractListController#refreshResults()
     */
    @Override
    protected void refreshResults()
    {
        // This replaces the list reference rather than filling it. The adapter reads the field
        // through getList, so it sees the new list after a refresh.
        mLocationsList = new ESLocation().queryByExample();
    }

    // Other instance methods-----------------------------------------------------

    /**
     * Deletes the location at the specified position in this controller's
     * list of {@link ESLocation}s
     */
    protected void deleteLocation(int position)
    {
        // A position outside the list throws. The null check only skips a slot that holds null.
        ESLocation location = (ESLocation) mLocationsList.get(position);
        if (location != null)
        {
            // The stored record is deleted first. The in-memory entry is then removed, and only
            // after that is the adapter told, so the view redraws from the shorter list.
            location.delete();
            mLocationsList.remove(position);
            // This uses whichever adapter is on the list view now, which is expected to be a
            // LocationsListAdapter.
            LocationsListAdapter adapter = (LocationsListAdapter) mListView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    // Inner classes--------------------------------------------------------------

    /**
     * 
     * List adapter for the {@link ESLocation} objects in this list
     * view.
     */
    private class LocationsListAdapter extends ESArrayListAdapter
    {
        // Instance creation and destruction------------------------------------------

        /**
         * Creates a {@code LocationsListAdapter} using this controller's context and block.
         */
        public LocationsListAdapter()
        {
            super(mContext, getBlock());
        }

        // ESArrayAdapter methods-----------------------------------------------------

        /**
         * @see ESArrayListAdapter#getDisclosureIndicatorImage()
         */
        @Override
        protected String getDisclosureIndicatorImage()
        {
            return getBlock().getDisclosureIndicatorImage();
        }

        /**
         * @see ESArrayListAdapter#getFontSpec()
         */
        @Override
        protected FontSpec getFontSpec()
        {
            return mFontSpec;
        }

        /**
         * @see ESArrayListAdapter#getLabelText(int)
         */
        @Override
        protected String getLabelText(int position)
        {
            // Labels come from the same list the click handlers index, so a row's label and its
            // tap action always match.
            return ((ESLocation) mLocationsList.get(position)).getName();
        }

        /**
         * @see ESArrayListAdapter#getList()
         */
        @Override
        protected ArrayList getList()
        {
            // Returns the live field, not a copy taken when the adapter was built.
            return mLocationsList;
        }

        /**
         * @see ESArrayListAdapter#hasDisclosureIndicators()
         */
        @Override
        protected boolean hasDisclosureIndicators()
        {
            return getBlock().hasDisclosureIndicators();
        }
    }
}
