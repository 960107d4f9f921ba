/*
 * Provides a one-line search box that submits on Enter, D-pad centre or the keyboard's search
 * action. A submission replaces the filters of the block's feed with a match filter on the typed
 * text. It then stores the text under the block's result key and fires the block's "tap" event.
 * refreshView reloads the text from the block and can focus the box, which opens the soft keyboard
 * through the focus listener.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.datasource.local.LocalQueryMgr;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.SearchBarBlock;
import com.veldato.oxygen.oxygenlive.util.Util;

public class SearchBarController extends BlockViewController {
	/**
	 * Last submitted text, never null since blankIfNull is applied.
	 */
	private String currentText;
	private EditText mSearchBox;
	SearchBarBlock mBlock;
	AppViewControllerActivity mContext;

	public SearchBarController(Block block) {
		super(block);
		mBlock = (SearchBarBlock) block;
	}

	@Override
	public Class getBlockClass() {
		return SearchBarBlock.class;
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		mContext = context;
		Drawable search = context.getResources().getDrawable(android.R.drawable.ic_search_category_default);
		// setCompoundDrawables draws the icon at the bounds it already has, so fixed 36×36 bounds
		// are set first; the icon sits at the right end of the box.
		search.setBounds(0, 0, 36, 36);
		search.setAlpha(100);
		mSearchBox = new EditText(context);
		mSearchBox.setCompoundDrawables(null, null, search, null);
		mSearchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchBox.setSingleLine();
		mSearchBox.setMaxHeight(getDefaultTextBoxTextHeight());
		mSearchBox.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one press submits once rather than on both down and
				// up.
				if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Passing on handleEvent's result lets a rejected empty entry fall through to
					// default key handling.
					return SearchBarController.this.handleEvent((TextView) v);
				}
				return false;
			}
		});
		mSearchBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// dismiss keyboard when focus is lost
				if (!hasFocus) {
					Util.dismissKeyboard(v);
				} else {
					Util.showKeyboard(v);
				}
			}
		});
		mSearchBox.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
					return SearchBarController.this.handleEvent(v);
				return false;
			}
		});
		// getPlaceHolder must not be null; an empty placeholder leaves the hint unset.
		if (mBlock.getPlaceHolder().length() > 0) {
			mSearchBox.setHint(mBlock.getPlaceHolder());
		}

		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 100));
		layout.setPadding(5, 5, 5, 2);
		setLayoutBackground(context, layout, mBlock);
		layout.addView(mSearchBox, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getDefaultTextBoxHeight()));

		return layout;
	}

	@Override
	public void refreshView() {
		mSearchBox.setText(mBlock.getText());
		if (mBlock.showsKeyboard()) {
			// Taking focus runs the focus listener, which shows the keyboard.
			mSearchBox.requestFocus();
			mSearchBox.requestFocusFromTouch();
		}
	}

	private boolean handleEvent(TextView v) {
		// Empty text is accepted only when the block allows it; otherwise false is returned and
		// nothing changes.
		if (mBlock.isEmptyInputAllowed() || v.getText().length() > 0) {
			currentText = Util.blankIfNull(v.getText().toString());
			Util.dismissKeyboard(v);
			LocalQueryMgr mgr = AppResource.getLocalQueryMgrWithDataSourcePath(mBlock.getFeed());
			if (mgr != null) {
				// Existing filters are cleared first, so the match filter is the only one on the
				// feed. If the feed has no local manager, the query step is skipped but the text
				// is still stored.
				mgr.clearQueryFilters();
				mgr.addMatchFilter(currentText);
			}
			String key = mBlock.getResultKey();

			// Storing and firing "tap" need a non-empty result key unless empty input is allowed.
			// For example, a non-empty search with an empty key and empty input disallowed filters
			// the feed but fires no event.
			if (mBlock.isEmptyInputAllowed() || key.length() > 0) {
				DictMgr.getInstance().setDictValue(key, currentText);
				mBlock.handleEvent(mContext, "tap");
			}
			// True marks the key or editor action as consumed.
			return true;
		} else {
			return false;
		}
	}

}
