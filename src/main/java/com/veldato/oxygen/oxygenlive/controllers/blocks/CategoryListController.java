/*
 * Lists the category values found in the block's local feed at the block's category path and turns
 * a tap into a query filter on that value. refreshResults loads the values, the adapter shows
 * them, and the empty-list settings cover the case where there are none. On a tap, the feed's
 * filters are replaced by an equality match on the tapped text, and then the block's tap event
 * runs.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalQueryMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.CategoryListBlock;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.Util;
import com.veldato.oxygen.oxygenlive.views.ESListBaseAdapter;

import java.util.ArrayList;

public class CategoryListController extends AbstractListController {
	private ArrayList<String> mItems;
	private CategoryListBlock mBlock;

    public CategoryListController(Block block) {
		super(block);
		mBlock = (CategoryListBlock)block;
	}

	public Class getBlockClass() {
		return CategoryListBlock.class;
	}
	
	/**
	 * Control Overrides
	 */
	protected ListView getListView() {
		ListView listView = super.getListView();
		// The click listener is attached every time the list view is fetched.
		listView.setOnItemClickListener(onItemClickededListener);
		return listView;
	}
	
	/**
	 * AbstractListController Implementation
	 */
	protected ListAdapter getListAdapter() {
		// The adapter reads mItems, so refreshResults has to run before it is built.
		return new ESListBaseAdapter(mContext, mBlock, mItems);
	}
	
	protected void refreshAdapter(ListAdapter adapter) {
		((ESListBaseAdapter) adapter).notifyDataSetChanged();
	}
	
	protected FontSpec getEmptyResultFontSpec() {
		return mBlock.getEmptyResultFontSpec();
	}
	
	protected String getEmptyResultText() {
		return mBlock.getEmptyResultText();
	}
	
	protected boolean isEmptyList() {
		// A list that has not been loaded yet (null) also counts as empty.
		return mItems == null || mItems.size() == 0;
	}
	
	protected void refreshResults() {
		LocalQueryMgr queryMgr = AppResource.getLocalQueryMgrWithDataSourcePath(mBlock.getFeed());
		mItems = queryMgr.getCategoriesWithPath(mBlock.getCategory());
	}
	
	/**
	 * Listeners
	 */ 
	private AdapterView.OnItemClickListener onItemClickededListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// Each row must be a LinearLayout whose first child is a TextView holding the category
			// value.
			TextView textView = (TextView) ((LinearLayout) v).getChildAt(0);
			String criteria = textView.getText().toString();
			LocalQueryMgr queryMgr = AppResource.getLocalQueryMgrWithDataSourcePath(mBlock.getFeed());
			// Earlier filters are cleared so that only this category applies. For example, tapping
			// "Sports" leaves a single filter of " = 'Sports'" on the category path, with quotes
			// in the value escaped by sqlEncode.
			queryMgr.clearQueryFilters();
			queryMgr.addQueryFilterWithPath(mBlock.getCategory(), " = '"+Util.sqlEncode(criteria)+"'");
			mBlock.handleEvent(mContext, "tap");
		}
	};
}
