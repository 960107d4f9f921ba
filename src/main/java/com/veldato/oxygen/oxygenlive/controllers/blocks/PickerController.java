/*
 * Drives a drill-down picker over a local data feed, where each setting is one level. Tapping a
 * row adds an equality filter on that level's field, then slides a view flipper on to the next
 * level's grouped values. Confirmed filters live in mQueryFilters, whose size is also the index of
 * the current setting. A newly chosen filter waits in mPendingQueryFilter until
 * didFinishUpdateWithResults promotes it, and refreshQueryMgr rebuilds the feed's query from both.
 * Picking at the last level fires the block's "select" event instead, and the header's reset
 * button clears every filter and slides back.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.datasource.QueryFilter;
import com.veldato.oxygen.oxygenlive.datasource.QueryMgr;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalQueryMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.PickerBlock;
import com.veldato.oxygen.oxygenlive.models.other.settings.PickerSetting;
import com.veldato.oxygen.oxygenlive.util.Util;
import com.veldato.oxygen.oxygenlive.views.ESListBaseAdapter;

import java.util.LinkedList;

public class PickerController extends BlockViewController {
	/**
	 * Set by the reset button and used once by refreshView to restore the first title and play the
	 * backward slide.
	 */
	private boolean isResetPressed;
	private PickerBlock mBlock;
	private LocalQueryMgr mQueryMgr;
	private QueryResults mQueryResults;
	private ViewFlipper mFlipper;
	private Animation mSlideLeftIn;
	private Animation mSlideLeftOut;
	private Animation mSlideRightIn;
	private Animation mSlideRightOut;
	private ListView mListView;
	private ESListBaseAdapter mListAdapter;
	/**
	 * Filters chosen so far, one per completed level; entries may be null and are skipped or
	 * stripped wherever they are read.
	 */
	private LinkedList<QueryFilter> mQueryFilters;
	private TextView mHeaderText;
	/**
	 * Number of levels, fixed at construction; a click that brings the filter count up to it ends
	 * the drill-down.
	 */
	private final int mSettingSize;
	/**
	 * Filter for the level just tapped, kept out of mQueryFilters until results arrive so the
	 * level index does not move ahead early.
	 */
	private QueryFilter mPendingQueryFilter;
	private AppViewControllerActivity mContext;

	public PickerController(Block block) {
		super(block);
		mBlock = (PickerBlock) block;
		mSettingSize = block.getSettings().size();
		mQueryFilters = new LinkedList<QueryFilter>();
	}

	@Override
	public Class getBlockClass() {
		return PickerBlock.class;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		// The "left" pair moves forward to a deeper level and the "right" pair moves back on
		// reset.
		mSlideLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
		mSlideLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);
		mSlideRightIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
		mSlideRightOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		setLayoutBackground(context, mainLayout, this.block);
		LinearLayout headerLayout = new LinearLayout(context);
		headerLayout.setPadding(2, 0, 0, 0);
		headerLayout.setBackgroundColor(mBlock.getHeadingFillColor());
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);
		headerLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The header, mHeaderText and the reset button exist only when the block shows a heading,
		// which is why the click listener null-checks mHeaderText.
		if (mBlock.getShowsHeading()) {
			mHeaderText = new TextView(context);
			mHeaderText.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			mHeaderText.setText(getCurrentPickerSetting().getTitle());
			headerLayout.addView(mHeaderText);
			Button resetButton = new Button(context);
			// Two pixels shorter than the header row so the button fits inside it.
			LayoutParams resetBtnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, this.block.getDefaultHeight() - 2);
			resetButton.setLayoutParams(resetBtnParams);
			resetButton.setTextAppearance(context, android.R.style.TextAppearance_Small);
			String btnTitle = mBlock.getResetButtonTitle();
			if (btnTitle == null) btnTitle = "Reset";
			resetButton.setText(btnTitle);
			resetButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Reset is ignored until refreshView has fetched the query manager.
					if (mQueryMgr != null) {
						resetButtonPressed();
					}
				}
			});
			headerLayout.addView(resetButton);
			mainLayout.addView(headerLayout, new LayoutParams(LayoutParams.FILL_PARENT, this.block.getDefaultHeight()));
		}
		mFlipper = new ViewFlipper(context);
		// Zero height with weight 1 lets the flipper take whatever height the header leaves.
		mainLayout.addView(mFlipper, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
		mListView = new ListView(context);
		mListView.setOnItemClickListener(onItemClickededListener);
		if (this.block.getBackgroundImage() != null) {
			// A transparent cache hint keeps the background image visible while the list scrolls;
			// otherwise the hint matches the block fill colour.
			mListView.setCacheColorHint(Color.TRANSPARENT);
		} else {
			mListView.setCacheColorHint(this.block.getFillColor());
		}
		mFlipper.addView(mListView);
		return mainLayout;
	}

	@Override
	public void refreshView() {
		// By now the pending filter has been promoted or is dropped, so the list follows
		// mQueryFilters alone.
		mPendingQueryFilter = null;
		mQueryMgr = AppResource.getLocalQueryMgrWithDataSourcePath(mBlock.getFeed());
		mQueryResults = mQueryMgr.getCurrentQueryResults();
		// With two filters confirmed, for example, the list shows the third setting's column.
		String headLine = getCurrentPickerSetting().getField().getColumn();
		if (mListAdapter == null) {
			mListAdapter = new ESListBaseAdapter(mContext, mBlock, mQueryResults, headLine);
			mListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.refresh(mQueryResults, headLine);
			mListAdapter.notifyDataSetChanged();
		}
		if (isResetPressed) {
			this.mHeaderText.setText(getCurrentPickerSetting().getTitle());
			mFlipper.setInAnimation(mSlideRightIn);
			mFlipper.setOutAnimation(mSlideRightOut);
			mFlipper.showNext();
			isResetPressed = false;
		}
	}

	@Override
	public void refreshQueryMgr(QueryMgr qm) {
		// Only the query manager bound to this block's feed is rebuilt; any other is left
		// untouched.
		LocalQueryMgr lqm = (LocalQueryMgr) qm;
		QueryMgr p_qm = AppResource.getQueryMgrWithDataSourcePath(((PickerBlock) block).getFeed());
		if (lqm.equals(p_qm)) {
			// The query is rebuilt from scratch: confirmed filters first, then the pending one.
			lqm.reset();
			for (QueryFilter qf : this.mQueryFilters) {
				if (qf != null)
					lqm.addQueryFilterWithPath(qf.getPath(), qf.getCriteria());
			}
			if (mPendingQueryFilter != null)
				lqm.addQueryFilterWithPath(mPendingQueryFilter.getPath(), mPendingQueryFilter.getCriteria());
			// ptr is the index of the level the list will show next. With three settings, one
			// confirmed filter and a pending one, ptr is 2, so results are sorted and grouped by
			// the third setting's field; past the last level no grouping is set.
			int ptr = mQueryFilters.size();
			if (mPendingQueryFilter != null)
				ptr++;
			if (ptr < block.getSettings().size()) {
				PickerSetting setting = (PickerSetting) block.getSettings().get(ptr);
				lqm.setSortField(setting.getField(), false);
				lqm.setGroupField(setting.getField());
			}
		}
	}

	@Override
	public void didFinishUpdateWithResults(QueryMgr qm, QueryResults qr) {
		if (qm.equals(AppResource.getQueryMgrWithDataSourcePath(mBlock.getFeed()))) {
			setQueryResults(qm, qr);
			mQueryResults = qr;
			// Waits until every query the block depends on has reported.
			if (this.hasAllQueryResults()) {
				if (this.mListAdapter == null) {
					refreshView();
				} else {
					// Promoting the pending filter moves getCurrentPickerSetting on to the next
					// level before refreshView reads it.
					if (mPendingQueryFilter != null) {
						mQueryFilters.add(this.mPendingQueryFilter);
						mPendingQueryFilter = null;
					}
					// Every level is filtered, so the selection goes to the block instead of
					// another list.
					if (mQueryFilters.size() == mBlock.getSettings().size()) {
						this.mBlock.handleEvent(mContext, "select");
					} else {
						refreshView();
					}
				}
			}
		} else {
			super.didFinishUpdateWithResults(qm, qr);
		}
	}

	@Override
	protected void showBusyView(boolean showBusyView) {
		if (showBusyView)
			mListView.setVisibility(View.GONE);
		else
			mListView.setVisibility(View.VISIBLE);
		super.showBusyView(showBusyView);
	}
	
	private void resetButtonPressed() {
		isResetPressed = true;
		mQueryFilters.clear();
		this.refresh();
	}

	private PickerSetting getCurrentPickerSetting() {
		// The number of confirmed filters is the level index, so this is valid only while fewer
		// filters than settings are held.
		return (PickerSetting) mBlock.getSettings().get(mQueryFilters.size());
	}

	private AdapterView.OnItemClickListener onItemClickededListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView adapterView, View view, int position, long id) {
			PickerSetting currentSetting = getCurrentPickerSetting();
			// The criterion is the clicked row's value for the level's column, passed through
			// Util.sqlEncode and wrapped as = '…'.
			String crit = "= '" + Util.sqlEncode(mQueryResults.getRowAtIndex(position).getObjectForKey(currentSetting.getField().getColumn())) + "'";
			// The filter returned by the query manager is kept so popLastQueryFilter can later
			// remove it.
			mQueryFilters.add(mQueryMgr.addQueryFilterWithPath(currentSetting.getField(), crit));

			// For example, with three settings the third tap lands here.
			if (mQueryFilters.size() == mSettingSize) {
				// drop the filter for the last level before handing off the selection
				popLastQueryFilter();

				mBlock.handleEvent(mContext, "select");
			} else {
				// Read while the new filter is still in the list, so this is the next level's
				// setting.
				PickerSetting nextSetting = getCurrentPickerSetting();
				if (mHeaderText != null)
					mHeaderText.setText(nextSetting.getTitle());
				// The new filter waits as pending while the next level's query runs.
				mPendingQueryFilter = mQueryFilters.removeLast();
				refresh();
				mFlipper.setInAnimation(mSlideLeftIn);
				mFlipper.setOutAnimation(mSlideLeftOut);
				mFlipper.showNext();
			}

		}
	};

	/**
	 * Removes the last non-null filter from both the query manager and the list, skipping null
	 * entries around it. The list must hold at least one non-null filter, or getLast throws
	 * NoSuchElementException.
	 */
	private void popLastQueryFilter() {
		while (mQueryFilters.getLast() == null)
			mQueryFilters.removeLast();
		mQueryMgr.removeQueryFilter(mQueryFilters.getLast());
		mQueryFilters.removeLast();
		// The size check keeps getLast from running on a list emptied by the removal above.
		if (mQueryFilters.size() > 0) {
			while (mQueryFilters.getLast() == null) {
				mQueryFilters.removeLast();
			}
		}
	}
}
