/*
 * Shows a block's settings as rows of a ListView through an inner adapter. The adapter reads
 * labels, side images, font and disclosure options from the block and from the settings list.
 * Tapping a row sends "tap" to the setting at that position. The constructor captures the settings
 * list and font spec. refreshView re-reads the list and notifies the adapter.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.TextListBlock;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.models.other.settings.Setting;
import com.veldato.oxygen.oxygenlive.models.other.settings.TextListSetting;
import com.veldato.oxygen.oxygenlive.views.ESArrayListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Corresponds to a TextListBlock.<br/>
 * <b>Discussion</b>
 * <p/>
 * A TextListController object manages a list view.<br/>
 */
public class TextListController extends BlockViewController {

    private ListView mListView;
    private AppViewControllerActivity mContext;
    /**
     * Shared with the adapter, which reads this field on every call, so reassigning it in
     * refreshView changes what the list shows.
     */
    private ArrayList<Setting> mSettingsList;
    private FontSpec mFontSpec;

    public TextListController(Block block) {
        super(block);
        mSettingsList = block.getSettings();
        // Read once at construction, so later changes to the block's font spec are not picked up.
        mFontSpec = getBlock().getFontSpec();
    }

    @Override
    public Class getBlockClass() {
        return TextListBlock.class;
    }

    @Override
    public TextListBlock getBlock() {
        return (TextListBlock) block;
    }

    @Override
    public View getViewLayout(AppViewControllerActivity context) {
        // Must be assigned before the adapter is built on the next lines, because its constructor
        // passes mContext to its superclass.
        mContext = context;
        mListView = new ListView(context);
        mListView.setAdapter(new TextListAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // The row position indexes the same list the adapter displays, so it picks the
                // setting for the tapped row.
                Setting td = mSettingsList.get(position);
                td.handleEvent(mContext, "tap");
            }
        });

        TextListBlock block = (TextListBlock) TextListController.this.block;

        mListView.setDivider(new ColorDrawable(block.getRowSeparatorColor()));//color of row separator
        //we have to set the cache color hint so it doesn't render the default breaking the background image
        if (block.getBackgroundImage() != null)
            mListView.setCacheColorHint(0);
        else
            mListView.setCacheColorHint(block.getFillColor());

        //add separator
        mListView.setDivider(new ColorDrawable(block.getRowSeparatorColor()));
        // Separators are one pixel high in the row separator color.
        mListView.setDividerHeight(1);

        setLayoutBackground(context, mListView, block);
        return mListView;
    }

    @Override
    public void refreshView() {
        // Re-fetches the block's settings before notifying the adapter, so rows reflect the
        // current list.
        mSettingsList = block.getSettings();
        if (mListView != null) {
            ((TextListAdapter) mListView.getAdapter()).notifyDataSetChanged();
            // Moves the selection back to the top of the list after the data changes.
            mListView.setSelectionAfterHeaderView();
        }
    }

    /**
     * Every data method reads the controller's fields at call time instead of keeping its own
     * copy.
     */
    private class TextListAdapter extends ESArrayListAdapter {

        public TextListAdapter() {
            super(mContext, getBlock());
        }

        @Override
        protected String getDisclosureIndicatorImage() {
            return getBlock().getDisclosureIndicatorImage();
        }

        @Override
        protected FontSpec getFontSpec() {
            return mFontSpec;
        }

        @Override
        protected String getLabelText(int index) {
            // Each setting is cast to TextListSetting, and its item string becomes the row label.
            return ((TextListSetting) mSettingsList.get(index)).getItem();
        }

        @Override
        protected ArrayList getList() {
            return mSettingsList;
        }

        @Override
        protected boolean hasDisclosureIndicators() {
            return getBlock().hasDisclosureIndicators();
        }

        @Override
        protected String getLeftImg(int index) {
            return ((TextListSetting) mSettingsList.get(index)).getLeftImage();
        }

        @Override
        protected String getRightImg(int index) {
            return ((TextListSetting) mSettingsList.get(index)).getRightImage();
        }

        @Override
        protected List<Setting> getSettings() {
            return mSettingsList;
        }

        @Override
        protected int getMaxLines() {
            return getBlock().getMaxLines();
        }
    }
}
