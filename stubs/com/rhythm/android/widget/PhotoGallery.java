/*
 * Stand-in for the Rhythm ad SDK's widget package (com.rhythm.android.widget), which no package
 * registry serves; written from this app's caller (ImageGalleryRhythmController). Android's own
 * android.widget.Gallery does the gallery work; this class adds the ad between the pictures.
 */
package com.rhythm.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import com.qualara.android.ad.AdView;

/**
 * A picture gallery that shows an ad view after every `frequency` pictures looked at, once the ad
 * is ready. The ad takes a gallery position of its own, placed right after the picture the user is
 * on, so it is the next item swiped to. There is one ad slot at a time, and it stays only while the
 * selection is on it or next to it: further away it is taken out again, so a picture's position is
 * its index in the adapter, or that index plus one just after the ad (getAdLastPosition() ==
 * position - 1).
 * getAdapter() returns the pictures' adapter given to setAdapter; positions passed to listeners,
 * getSelectedItemPosition(), getCount() and setSelection() count the ad slot.
 */
public class PhotoGallery extends Gallery {

	/** The ad slot's item id: any id but AdapterView.INVALID_ROW_ID (Long.MIN_VALUE). */
	private static final long AD_ITEM_ID = Long.MIN_VALUE + 1;

	private SpinnerAdapter mPhotos;
	private final AdSlotAdapter mSlots = new AdSlotAdapter();
	private View mAdView;
	private int mFrequency;
	private boolean mAdReady;
	/** Gallery position of the ad slot, -1 when there is none. */
	private int mAdPosition = -1;
	private int mPicturesSinceAd;
	/** The gallery position last handled by onPositionSelected. */
	private int mLastSelected = -1;
	private OnItemSelectedListener mOuterSelectedListener;

	/** Changes of the pictures reach the gallery through refreshSlots, like changes of the ad slot. */
	private final DataSetObserver mPhotoObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (mAdPosition > mPhotos.getCount()) {
				mAdPosition = -1;
			}
			refreshSlots(Math.min(getSelectedItemPosition(), mSlots.getCount() - 1));
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final OnItemSelectedListener mSelectionWatcher = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
			if (mOuterSelectedListener != null) {
				mOuterSelectedListener.onItemSelected(parent, view, position, id);
			}
			onPositionSelected(position);
		}

		@Override
		public void onNothingSelected(android.widget.AdapterView<?> parent) {
			if (mOuterSelectedListener != null) {
				mOuterSelectedListener.onNothingSelected(parent);
			}
		}
	};

	public PhotoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnItemSelectedListener(mSelectionWatcher);
	}

	/** The ad view to show (it should carry Gallery.LayoutParams), asked here for its ad, and how many pictures come between ads. */
	public void setRhythmAdView(AdView adView, int frequency) {
		mAdView = adView;
		mFrequency = frequency;
		adView.refreshAd();
	}

	/** The ad view has an ad to show; until then no ad slot is made. */
	public void setAdReady() {
		mAdReady = true;
	}

	/** True while the selected item is the ad. */
	public boolean adIsShowing() {
		return mAdPosition >= 0 && getSelectedItemPosition() == mAdPosition;
	}

	/** Gallery position of the ad slot, or -1 when none is in the gallery. */
	public int getAdLastPosition() {
		return mAdPosition;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (mPhotos != null) {
			mPhotos.unregisterDataSetObserver(mPhotoObserver);
		}
		mPhotos = adapter;
		mAdPosition = -1;
		mPicturesSinceAd = 0;
		mLastSelected = -1;
		if (adapter != null) {
			adapter.registerDataSetObserver(mPhotoObserver);
		}
		super.setAdapter(adapter == null ? null : mSlots);
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return mPhotos;
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOuterSelectedListener = listener;
	}

	private void onPositionSelected(int position) {
		if (position == mLastSelected) {
			// The same item selected again after refreshSlots.
			return;
		}
		mLastSelected = position;
		if (position == mAdPosition) {
			mPicturesSinceAd = 0;
			return;
		}
		if (mAdPosition >= 0 && Math.abs(position - mAdPosition) > 1) {
			int picture = position > mAdPosition ? position - 1 : position;
			mAdPosition = -1;
			refreshSlots(picture);
			if (picture != position) {
				// The same picture, one position down now; it is counted when selected there.
				return;
			}
		}
		mPicturesSinceAd++;
		if (mAdPosition < 0 && mAdReady && mAdView != null && mFrequency > 0 && mPicturesSinceAd >= mFrequency) {
			mAdPosition = position + 1;
			refreshSlots(position);
		}
	}

	/**
	 * Hands the slot adapter to the gallery again, so that it counts and lays out the items anew,
	 * and selects the given gallery position. This stands in for notifyDataSetChanged(), whose
	 * handling in android.widget.AdapterView would count the items through getAdapter(), which
	 * here answers the pictures' adapter.
	 */
	private void refreshSlots(int selection) {
		super.setAdapter(mSlots);
		if (selection >= 0 && selection < mSlots.getCount()) {
			setSelection(selection);
		}
	}

	/** The pictures' adapter with the ad slot put in at mAdPosition. */
	private class AdSlotAdapter extends BaseAdapter {

		private int toPicture(int position) {
			return mAdPosition >= 0 && position > mAdPosition ? position - 1 : position;
		}

		@Override
		public int getCount() {
			return mPhotos.getCount() + (mAdPosition >= 0 ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return position == mAdPosition ? mAdView : mPhotos.getItem(toPicture(position));
		}

		@Override
		public long getItemId(int position) {
			return position == mAdPosition ? AD_ITEM_ID : mPhotos.getItemId(toPicture(position));
		}

		@Override
		public boolean hasStableIds() {
			return mPhotos.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mPhotos.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position == mAdPosition ? mPhotos.getViewTypeCount() : mPhotos.getItemViewType(toPicture(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == mAdPosition) {
				ViewParent oldParent = mAdView.getParent();
				if (oldParent instanceof ViewGroup && oldParent != parent) {
					((ViewGroup) oldParent).removeView(mAdView);
				}
				return mAdView;
			}
			return mPhotos.getView(toPicture(position), convertView == mAdView ? null : convertView, parent);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getView(position, convertView, parent);
		}
	}
}
