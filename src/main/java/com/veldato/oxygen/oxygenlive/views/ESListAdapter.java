/*
 * Supplies the rows of a ListView from a QueryResults set and, when present, adds a header row
 * from a top item controller, a footer row from a bottom item controller and a trailing pagination
 * loading row. getCount adds mCountAdd (one per attached controller) and one for the loading view
 * to the result count, and getCurrentPos turns a list position back into a result index by
 * skipping the header. getView chooses which kind of row a position holds, builds or reuses a
 * ListCell for result rows, and moves the query cursor to that row only while the cell refreshes.
 * Each ListCell lays out an optional left image (maybe with an overlay), a vertical stack of
 * labels (one per ListSetting), an optional right image and an optional disclosure indicator, all
 * sized by one ListCellConfig that the constructor computes. Taps on a cell's images point the
 * cursor at that cell's row and pass a named event to the block.
 */
package com.veldato.oxygen.oxygenlive.views;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.controllers.blocks.BlockViewController;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.models.blocks.ListBlock;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.models.other.settings.ListSetting;
import com.veldato.oxygen.oxygenlive.models.other.settings.Setting;
import com.veldato.oxygen.oxygenlive.util.AppImage;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.LinkedList;

/**
 * Extends ImageCacheBaseAdapter; it overrides getActivityContext and setImage so image loading
 * runs against this adapter's activity and its mUpdateImages flag.
 */
public class ESListAdapter extends ImageCacheBaseAdapter {

    /**
     * Stays -1 until the first ListCell's createUI measures it; every later cell skips the width
     * sums and reuses the stored value.
     */
    private int mTextWidth = -1;
    private AppViewControllerActivity mContext;
    private ListBlock mBlock;
    private QueryResults mQueryResults;
    /**
     * Fallback row backgrounds used when the block has no row background image; ListCell fetches
     * them again if they are null.
     */
    protected GradientDrawable mFocusColor;
    protected GradientDrawable mSelectedColor;

    protected ColorDrawable mRowBackgroundColor;
    /**
     * Built once by the first ListCell from the row background image and shared by all later
     * cells.
     */
    protected BitmapDrawable mRowBackgroundFocusDrawable;
    protected BitmapDrawable mRowBackgroundSelectedDrawable;
    /**
     * Returned by isEnabled for every position, so header, footer and loading rows follow the same
     * flag as result rows.
     */
    protected boolean mIsRowSelectable;
    protected boolean mUpdateImages;

    /**
     * One entry per label; index i here matches label i in each ListCell's mLabels.
     */
    private LinkedList<ListSetting> mSettings;
    private ListCellConfig mConfig;

    /**
     * Number of attached top and bottom controllers, kept between 0 and 2 by the two setters and
     * added to getCount.
     */
    protected int mCountAdd;

    /**
     * Two base types plus one for each top or bottom item block the block declares; fixed at
     * construction.
     */
    protected int mTypeCount;

    private BlockViewController mTopItemController;
    private BlockViewController mBottomItemController;

    protected ListView mListView;
    protected View mMoreItemView;
    /**
     * When set, the list gets one extra last row that shows this view.
     */
    private View mPaginationLoadingView;

    /**
     * Every setting of the block is cast to ListSetting, so a block holding any other Setting type
     * throws ClassCastException here.
     */
    public ESListAdapter(AppViewControllerActivity context, ListBlock block,
            QueryResults queryResults, boolean isRowSelectable) {
        mContext = context;
        mBlock = block;
        mQueryResults = queryResults;
        mFocusColor = AppImage.getFocusColorDrawable();
        mSelectedColor = AppImage.getSelectedColorDrawable();
        int rowBgColor = block.getRowBackgroundColor();
        // Null when the app has no row color; getStateListDrawableForList then gets a null normal
        // state.
        mRowBackgroundColor = AppResource.getInstance().getApp().hasRowColor() ?
                new ColorDrawable(rowBgColor) : null;
        mIsRowSelectable = isRowSelectable;

        mUpdateImages = true;

        mSettings = new LinkedList<ListSetting>();
        for (Setting s : mBlock.getSettings()) {
            mSettings.add((ListSetting) s);
        }

        // Has to come after mSettings is filled, because ListCellConfig sums font heights over
        // these settings when the block has no row height.
        mConfig = new ListCellConfig(mSettings);

        // Example: a block with both a top and a bottom item block ends with mTypeCount 4, for
        // types 0 (cell), 1 (top), 2 (bottom) and 3 (loading).
        mTypeCount = 2;
        if (block.topItemBlockExists()) {
            mTypeCount ++;
        }
        if (block.bottomItemBlockExists()) {
            mTypeCount ++;
        }
    }

    /**
     * Passing the ListView and the more indicator turns on the show/hide logic at the end of
     * getView.
     */
    public ESListAdapter(AppViewControllerActivity context, ListBlock block,
            QueryResults queryResults, boolean isRowSelectable, ListView listview, View moreItemView) {
        this(context, block, queryResults, isRowSelectable);
        mListView = listview;
        mMoreItemView = moreItemView;
    }

    public void setPaginationLoadingView(View v) {
        mPaginationLoadingView = v;
    }

    public void setHasMoreResults(boolean b) {
    }

    /**
     * Only swaps the reference; nothing here redraws the list.
     */
    public void refresh(QueryResults qr) {
        mQueryResults = qr;
    }

    /**
     * Changes state only on a null to non-null swap or the reverse. Example: null to A raises
     * mCountAdd, A to B is ignored and A stays, A to null lowers it.
     */
    public void setTopItemController(BlockViewController topItemController) {
        if (mTopItemController != topItemController
                && (mTopItemController == null || topItemController == null)) {
            mTopItemController = topItemController;
            if (mTopItemController != null) {
                mCountAdd++;
            }else {
                mCountAdd--;
            }
            // Keeps the count from going negative when an already null controller is cleared.
            if (mCountAdd < 0) {
                mCountAdd = 0;
            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mIsRowSelectable;
    }

    @Override
    public boolean isEnabled(int position) {
        return mIsRowSelectable;
    }

    public void setBottomItemController(
            BlockViewController bottomItemController) {
        if (mBottomItemController != bottomItemController
                && (mBottomItemController == null || bottomItemController == null)) {
            mBottomItemController = bottomItemController;
            if (mBottomItemController != null) {
                mCountAdd++;
            }else {
                mCountAdd--;
            }
            if (mCountAdd < 0) {
                mCountAdd = 0;
            }
        }
    }

    @Override
    protected AppViewControllerActivity getActivityContext() {
        return mContext;
    }

    /**
     * Needs mQueryResults to be non-null. Example: 10 results with top and bottom controllers and
     * a loading view give 10 + 2 + 1 = 13.
     */
    @Override
    public int getCount() {
        return mQueryResults.getCount() + mCountAdd + ((mPaginationLoadingView !=null) ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Shifts past the header, so position 1 with a top controller returns result row 0.
        return mQueryResults.getRowAtIndex(getCurrentPos(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position, not the result index.
        return position;
    }

    /**
     * Special rows are checked in a fixed order: header at 0, footer at the last position or one
     * before it when a loading view takes the last slot, then the loading view. With count 13 that
     * is header 0, footer 11, loading 12 and result rows 1 to 10.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListCell cell = null;
        View v = null;

        // With no view to reuse, header and footer views come fresh from their controllers with
        // the block's item heights.
        if (convertView == null) {
            if ((position == 0) && (mTopItemController != null)) {
                View topv = mTopItemController.getView(mContext);
                topv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBlock.getTopItemBlockHeight()));
                return topv;
            } else if (((position == (getCount() - 1)) && (mBottomItemController != null) && (mPaginationLoadingView == null))
                    || ((position == (getCount() - 2)) && (mBottomItemController != null) && (mPaginationLoadingView != null))) {
                View bottomv = mBottomItemController.getView(mContext);
                bottomv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBlock.getBottomItemBlockHeight()));
                return bottomv;
            } else if ((position == (getCount() - 1)) && (mPaginationLoadingView != null)) {
                return mPaginationLoadingView;
            }

            cell = new ListCell();
            cell.setTag(position);
        } else {
            // A recycled header or footer view is returned unchanged; this depends on
            // getItemViewType giving those rows their own types so the list only passes back a
            // view of the same kind.
            if (((position == 0) && (mTopItemController != null))
                    || ((position == (getCount() - 1)) && (mBottomItemController != null) && (mPaginationLoadingView == null))
                    || ((position == (getCount() - 2)) && (mBottomItemController != null) && (mPaginationLoadingView != null))) {
                return convertView;
            } else if ((position == (getCount() - 1)) && (mPaginationLoadingView != null)) {
                return mPaginationLoadingView;
            }
            // Every other recycled view is of type 0, which only this method creates as a
            // ListCell.
            cell = (ListCell) convertView;
        }

        // From here on, position is a result index, not a list position.
        position = getCurrentPos(position);

        // The cursor is set to the row only for the duration of updateDisplay and then put back,
        // so callers see it where they left it.
        if (mQueryResults != null) {
            int oldIndex = mQueryResults.getCursorIndex();
            mQueryResults.setCursorIndex(position);
            cell.updateDisplay(position);
            mQueryResults.setCursorIndex(oldIndex);
        } else {
            cell.updateDisplay(position);
        }

        // The more indicator is hidden when fewer than two rows are visible or when the last
        // visible position equals the shifted result index just drawn, and shown otherwise.
        if (mMoreItemView != null && mListView != null) {
            int lastVisiblePos = mListView.getLastVisiblePosition();
            if (lastVisiblePos < 1 || lastVisiblePos == position) {
                mMoreItemView.setVisibility(View.INVISIBLE);
            } else {
                mMoreItemView.setVisibility(View.VISIBLE);
            }
        }

        return cell;
    }

    public void setUpdateImages(boolean value) {
        mUpdateImages = value;
    }

    /**
     * Example: with a top controller, list position 3 gives result index 2; without one the
     * position passes through unchanged.
     */
    public int getCurrentPos(int position) {
        if (mTopItemController != null) {
            return (position - 1);
        } else {
            return position;
        }
    }

    @Override
    public int getViewTypeCount() {
        return mTypeCount;
    }

    /**
     * Types never collide. Example with top, bottom and loading (mTypeCount 4): header 1, footer
     * 2, loading 3, cells 0; with only a loading view (mTypeCount 2) loading is 1.
     */
    @Override
    public int getItemViewType(int position) {
        if ((position == 0) && (mTopItemController != null)) {
            return 1;
        } else if (((position == (getCount() - 1)) && (mBottomItemController != null) && (mPaginationLoadingView == null))
                || ((position == (getCount() - 2)) && (mBottomItemController != null) && (mPaginationLoadingView != null))) {
            return mTypeCount - 2;
        } else if ((mPaginationLoadingView != null) && (position == (getCount() - 1))) {
            return mTypeCount - 1;
        } else {
            return 0;
        }
    }

    /**
     * When the base class does not handle the image, the view loads the path itself with crop
     * "scale" and no gravity; the result is reported as handled either way.
     */
    @Override
    protected boolean setImage(ESImageView image, String imageURL) {
        if (!super.setImage(image, imageURL, mUpdateImages)) {
            ESImageView iv = image;
            iv.setImagePathAndDisplay(imageURL, "scale", null);
        }
        return true;
    }

    /**
     * One result row: a horizontal LinearLayout whose children are created once in createUI and
     * refreshed per row by updateDisplay.
     */
    public class ListCell extends LinearLayout {

        /**
         * Parallel to the adapter's mSettings, so updateDisplay pairs them by index.
         */
        private LinkedList<TextView> mLabels;

        protected ESImageView mDisclosureIndicator;

        private ESImageView mLeftImage;
        private FrameLayout mLeftLayout;
        private ImageView mLeftOverlayImage;
        private ESImageView mRightImage;

        /**
         * Hold the image string only when it contains "://", otherwise null.
         */
        private String mLeftImageUrl;
        private String mRightImageUrl;

        public String getLeftImageUrl() {
            return mLeftImageUrl;
        }

        public String getRightImageUrl() {
            return mRightImageUrl;
        }

        public ESImageView getLeftImage() {
            return mLeftImage;
        }

        public ESImageView getRightImage() {
            return mRightImage;
        }

        /**
         * The first cell creates the shared focus and selected drawables; each cell then loads the
         * base background image again and wraps the three in a state list.
         */
        public ListCell() {
            super(ESListAdapter.this.mContext);

            if (mRowBackgroundFocusDrawable == null) {
                Bitmap image = AppImage.getImageWithPath(mBlock.getRowBackgroundImage());
                if (image != null) {
                    mRowBackgroundFocusDrawable = new BitmapDrawable(
                            mContext.getResources(),
                            AppImage.getColorFilteredFocusBitmap(image));

                    mRowBackgroundSelectedDrawable = new BitmapDrawable(
                            mContext.getResources(),
                            AppImage.getColorFilteredSelectedBitmap(image));
                }
            }

            if (mRowBackgroundFocusDrawable != null) {
                Bitmap image = AppImage.getImageWithPath(mBlock.getRowBackgroundImage());
                setBackgroundDrawable(AppImage.getStateListDrawableNoRecycleImage(ESListAdapter.this.mContext, new BitmapDrawable(mContext.getResources(), image), mRowBackgroundFocusDrawable, mRowBackgroundSelectedDrawable));
            } else {

                // Refetched if null, so the color state list always gets focus and selected
                // drawables from AppImage.
                if (mFocusColor == null) {
                    mFocusColor = AppImage.getFocusColorDrawable();
                }

                if (mSelectedColor == null) {
                    mSelectedColor = AppImage.getSelectedColorDrawable();
                }

                setBackgroundDrawable(AppImage.getStateListDrawableForList(mRowBackgroundColor, mFocusColor, mSelectedColor));
            }

            // All cells get the single height computed by ListCellConfig.
            setLayoutParams(new AbsListView.LayoutParams(
                    LayoutParams.MATCH_PARENT, mConfig.getCellHeight()));
            setPadding(2, 0, 2, 0);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            mLabels = new LinkedList<TextView>();
            // Must follow the mLabels initialisation, because createUI adds each label to it.
            createUI();
        }

        /**
         * Children are added in display order: left image, labels, right image, disclosure
         * indicator. tw sums the width taken by the non-text parts, but only while mTextWidth is
         * still unset.
         */
        private void createUI() {
            // Starts at -1, so without a left image the later additions end one below the plain
            // sum; right image width 40 with margin 5 gives -1 + 50 = 49.
            int tw = -1;
            ListCellConfig config = mConfig;

            if (mBlock.hasLeftImages()) {
                // With an overlay, a FrameLayout is inflated and the left image and its overlay
                // are found inside it by id; the FrameLayout is what gets added to the row.
                if (mBlock.hasLeftOverlayImage()) {
                    mLeftLayout = (FrameLayout) LayoutInflater.
                            from(mContext).inflate(R.layout.image_overlay_layout, null);

                    mLeftImage = (ESImageView) mLeftLayout.findViewById(R.id.img);
                    mLeftOverlayImage = (ImageView) mLeftLayout.findViewById(R.id.img_overlay);
                } else {
                    mLeftImage = new ESImageView(ESListAdapter.this.mContext);
                }

                if (mBlock.handlesEvent("tapLeft")) {
                    mLeftImage.setOnClickListener(leftImgClickListener);
                }

                // Example: slot width 60, cell height 72 and margin 5 give a custom size of 50 by
                // 62.
                mLeftImage.setCustomWidth(config.getLeftImageWidth() - config.getImageMarginWidth()*2);
                mLeftImage.setCustomHeight(config.getCellHeight() - config.getImageMarginHeight()*2);                
                
                if (mBlock.getLeftLoadingImage().length() > 0){
                    mLeftImage.setLoadingImagePath(mBlock.getLeftLoadingImage(), mBlock.getLeftLoadingImageCrop(), mBlock.getLeftLoadingImageGravity());
                }
                
                // The placeholder path goes through the same setLoadingImagePath call after the
                // loading image, using its own crop and gravity.
                if (mBlock.getLeftPlaceHolderImage().length() > 0){
                    mLeftImage.setLoadingImagePath(mBlock.getLeftPlaceHolderImage(), mBlock.getLeftPlaceholderImageCrop(), mBlock.getLeftPlaceholderImageGravity());
                }

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        config.getLeftImageWidth(), config.getImageHeight());
                // Four extra pixels on each side of the left image; the width sum below adds the
                // same amount.
                lp.setMargins(config.getImageMarginWidth()+4, config.getImageMarginHeight(),
                        config.getImageMarginWidth()+4, config.getImageMarginHeight());
                if (mLeftLayout !=null){
                    addView(mLeftLayout, lp);
                }else{
                    addView(mLeftImage, lp);
                }
                if (mTextWidth == -1) {
                    tw = config.getLeftImageWidth()
                            + ((config.getImageMarginWidth() + 4) * 2);
                }
            }

            LinearLayout labelsLayout = null;
            // The labels layout is created lazily, so a block with no settings adds no text
            // column.
            for (ListSetting setting : mSettings) {

                if (labelsLayout == null) {
                    labelsLayout = new LinearLayout(mContext);
                    labelsLayout.setOrientation(LinearLayout.VERTICAL);
                    labelsLayout.setGravity(Gravity.CENTER_VERTICAL);
                }

                TextView label = new TextView(mContext);
                if (setting.createLinks()) {
                    // Only web URLs are linked, and only for settings that ask for links.
                    label.setAutoLinkMask(Linkify.WEB_URLS);
                }
                mLabels.add(label);
                labelsLayout.addView(label, new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }

            if (labelsLayout != null) {
                // Decided from the block's left image value at build time, not per row.
                if (TextUtils.isEmpty(mBlock.getLeftImage())) {
                    labelsLayout.setPadding(5, 0, 0, 0);
                }
                // Width 0 with weight 1 lets the labels fill whatever the images and indicator
                // leave.
                addView(labelsLayout, new LinearLayout.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT, 1.0f));
            }

            if (mBlock.hasRightImages()) {
                mRightImage = new ESImageView(ESListAdapter.this.mContext);
                if (mBlock.handlesEvent("tapRight")) {
                    mRightImage.setOnClickListener(rightImgClickListener);
                }
                
                if (mBlock.getRightLoadingImage().length() > 0){
                    // The right loading image always uses crop "scale", unlike the left one, which
                    // takes the block's crop.
                    mRightImage.setLoadingImagePath(mBlock.getRightLoadingImage() , "scale", mBlock.getRightLoadingImageGravity());
                }

                // Unlike the left image, the right one wraps its content vertically instead of
                // taking the config image height.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        config.getRightImageWidth(),
                        LayoutParams.WRAP_CONTENT);
                lp.setMargins(config.getImageMarginWidth(),
                        config.getImageMarginHeight(),
                        config.getImageMarginWidth(),
                        config.getImageMarginHeight());
                addView(mRightImage, lp);
                if (mTextWidth == -1) {
                    tw += config.getRightImageWidth()
                            + (config.getImageMarginWidth() * 2);
                }
            }

            // A custom indicator image widens right padding to 8 and reserves 45 pixels; the
            // default indicator from Util reserves 20.
            if (config.hasDisclosureIndicator()) {
                if (config.getDisclosureIndicatorImage().length() > 0){
                    setPadding(2, 0, 8, 0);

                    mDisclosureIndicator = new ESImageView(ESListAdapter.this.mContext, 
                            mBlock.getDisclosureIndicatorImage(), 
                            mBlock.getDisclosureIndicatorImageCrop(), 
                            mBlock.getDisclosureIndicatorImageGravity());
                    
                    if (mBlock.handlesEvent("tapDisclosure")) {
                        mDisclosureIndicator.setOnClickListener(disclosureClickListener);
                    }

                    addView(mDisclosureIndicator,
                            new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT));
                    if (mTextWidth == -1) {
                        tw += 45;
                    }                    
                } else {
                    Util.setDisclosureIndicator(mContext, this);
                    if (mTextWidth == -1) {
                        tw += 20;
                    }
                }
            }

            // This is the space left for text. Example: left width 60 and margin 5 (plus 4 on each
            // side) give 78, right width 40 adds 50 and an image indicator adds 45. On a 720 wide
            // screen mTextWidth is then 720 - 173 - 5 = 542.
            if (mTextWidth == -1) {
                mTextWidth = AppResource.getInstance().getWidth()
                        - tw - 5;
            }
        }

        /**
         * Stores pos on each image view so the click listeners can point the cursor back at this
         * row.
         */
        public void updateDisplay(int pos) {
            if (mLeftImage != null) {
                mLeftImage.setPosition(pos);
            }
            if (mRightImage != null) {
                mRightImage.setPosition(pos);
            }
            if (mDisclosureIndicator != null) {
                mDisclosureIndicator.setPosition(pos);
            }

            for (int i = 0; i < mLabels.size(); i++) {
                ListSetting setting = mSettings.get(i);
                TextView label = mLabels.get(i);
                String item = setting.getItem();
                // Empty text hides the label with GONE so the vertical stack closes the gap.
                if (TextUtils.isEmpty(item)) {
                    if (label.getVisibility() != View.GONE) {
                        label.setVisibility(View.GONE);
                    }
                } else {
                    if (label.getVisibility() != View.VISIBLE) {
                        label.setVisibility(View.VISIBLE);
                    }

                    FontSpec fontSpec = setting.getFontSpec();
                    if (fontSpec != null) {
                        label.setTextSize(fontSpec.getPointSize());
                        label.setTypeface(fontSpec.getTypeface(),
                                fontSpec.getStyle());
                        // A font color of 0 is replaced by white.
                        label.setTextColor(fontSpec.getColor() == 0 ? Color.WHITE
                                : fontSpec.getColor());
                    } else {
                        label.setTextAppearance(mContext, R.style.Theme_ListBlockDefault);
                    }

                    // Under 2 lines: one line ending in an ellipsis. Exactly 2: the TextView
                    // ellipsizes. Above 2: ellipsizing is off and Util shortens the text
                    // beforehand using the shared mTextWidth.
                    int maxLines = setting.getMaxLines();
                    if (maxLines < 2) {
                        label.setSingleLine();
                        label.setEllipsize(TextUtils.TruncateAt.END);
                    } else {
                        label.setMaxLines(maxLines);
                        if (maxLines == 2) {
                            label.setEllipsize(TextUtils.TruncateAt.END);
                        } else {
                            label.setEllipsize(null);
                            item = Util.getEllipsizeString(fontSpec,
                                    item, maxLines, mTextWidth);
                        }
                    }

                    label.setText(item);
                }
            }

            if (mLeftImage != null) {
                String leftImageStr = mBlock.getLeftImage();
                // Level 0 when a loading image is configured, level 1 otherwise.
                if (leftImageStr.length() > 0) {
                    if (mBlock.getLeftLoadingImage().length() > 0){
                        mLeftImage.setLevel(0);
                    }else{
                        mLeftImage.setLevel(1);
                    }

                    // Only strings containing "://" are kept as URLs; any other string still goes
                    // to setImage but leaves the URL field null.
                    if (leftImageStr.contains("://")) {
                        mLeftImageUrl = leftImageStr;
                    } else {
                        mLeftImageUrl = null;
                    }
                    setImage(mLeftImage, leftImageStr);
                    
                    if (mLeftOverlayImage != null) {
                        AppImage.setCropGravity(mLeftOverlayImage,
                                mBlock.getLeftOverlayImage(),
                                mBlock.getLeftOverlayImageCrop(), 
                                mBlock.getLeftOverlayImageGravity());

                        mLeftOverlayImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty image clears the view's tag and the URL; the overlay goes
                    // INVISIBLE, so its space stays reserved.
                    mLeftImage.setTag("");
                    mLeftImageUrl = null;
                    mLeftImage.setLevel(1);
                    
                    if (mLeftOverlayImage != null) {
                        mLeftOverlayImage.setVisibility(View.INVISIBLE);
                    }
                }
            }

            if (mRightImage != null) {
                String rightImageStr = mBlock.getRightImage();
                if (rightImageStr.length() > 0) {
                    if (mBlock.getRightLoadingImage().length() > 0){
                        mRightImage.setLevel(0);
                    }else{
                        mRightImage.setLevel(1);
                    }

                    if (rightImageStr.contains("://")) {
                        mRightImageUrl = rightImageStr;
                    } else {
                        mRightImageUrl = null;
                    }
                    setImage(mRightImage, rightImageStr);
                } else {
                    mRightImage.setTag("");
                    mRightImageUrl = null;
                    mRightImage.setLevel(1);
                }
            }
        }

        /**
         * Each listener passes the same event name that createUI checked with handlesEvent before
         * attaching it.
         */
        protected OnClickListener leftImgClickListener = new OnClickListener() {
            public void onClick(View v) {
                handleTap((ESImageView) v, "tapLeft");
            };
        };

        protected OnClickListener disclosureClickListener = new OnClickListener() {
            public void onClick(View v) {
                handleTap((ESImageView) v, "tapDisclosure");
            };
        };

        protected OnClickListener rightImgClickListener = new OnClickListener() {
            public void onClick(View v) {
                handleTap((ESImageView) v, "tapRight");
            }
        };

        /**
         * Sets the cursor to the row stored by setPosition and does not restore it, so the block
         * handles the event with the tapped row current. The position is unboxed as an Integer.
         */
        private void handleTap(ESImageView imgView, String event) {
            if (mQueryResults != null) {
                mQueryResults.setCursorIndex((Integer) imgView.getPosition());
            }
            mBlock.handleEvent(ESListAdapter.this.mContext, event);
        }
    }

    /**
     * Row geometry computed once per adapter from the block and shared by every ListCell.
     */
    private class ListCellConfig {
        private boolean mHasDisclosureIndicator;
        private String mDisclosureIndicatorImage;
        private int mCellHeight;
        private int mImageHeight;
        private int mLeftImageWidth;
        private int mRightImageWidth;
        private int mImageMarginHeight;
        private int mImageMarginWidth;
        private int mInterItemHeight;

        private LinkedList<ListSetting> mSettings;

        public ListCellConfig(LinkedList<ListSetting> settings) {
            mSettings = settings;

            mHasDisclosureIndicator = mBlock.hasDisclosureIndicators();
            mDisclosureIndicatorImage = mBlock.getDisclosureIndicatorImage();
            boolean imagesPresent = false;
            if (mBlock.hasLeftImages() || mBlock.hasRightImages()) {
                imagesPresent = true;
            }
            // Either the block's row height or a height derived from fonts (see
            // getCellHeightWithBlock).
            mCellHeight = getCellHeightWithBlock(mBlock);
            mInterItemHeight = mBlock.getInterItemHeight();
            mImageHeight = (imagesPresent ? mBlock.getImageHeight() : 0);
            mImageMarginHeight = (imagesPresent ? mBlock.getImageMargin() : 0);
            // The horizontal margin keeps the block's margin; only the vertical margin is
            // recomputed below.
            mImageMarginWidth = mImageMarginHeight;

            // Compute image margins and crop height.
            if (mCellHeight != 0) {
                if (imagesPresent) {
                    if (mImageHeight != 0) {
                        if (mCellHeight < (mImageHeight + mImageMarginHeight*2)) {
                            mImageHeight = Math.min(mCellHeight, mImageHeight);
                        }
                        mImageMarginHeight = (mCellHeight - mImageHeight) / 2;
                    } else {
                        mImageHeight = mCellHeight - (mImageMarginHeight*2);
                    }
                }
            } else {
                // With cell height 0 and positive image sizes, the cell grows to hold the image.
                // Example: image 50 and margin 8 give a cell of 66.
                if (imagesPresent) {
                    if (mImageHeight != 0) {
                        if (mCellHeight < (mImageHeight + mImageMarginHeight*2)) {
                            mCellHeight = (mImageHeight + mImageMarginHeight*2);
                        } else {
                            mImageMarginHeight = (mCellHeight - mImageHeight) / 2;
                        }
                    } else {
                        mImageHeight = mCellHeight - (mImageMarginHeight*2);
                    }
                }
            }

            // A width of 0 falls back to the image height, giving a square image.
            if (mBlock.hasLeftImages()) {
                mLeftImageWidth = (mBlock.getLeftImageWidth() != 0) ?
                        mBlock.getLeftImageWidth() : mImageHeight;
            }
            if (mBlock.hasRightImages()) {
                mRightImageWidth = (mBlock.getRightImageWidth() != 0) ?
                        mBlock.getRightImageWidth() : mImageHeight;
            }
        }

        public int getCellHeight() {
            return mCellHeight;
        }
        
        public void setCellHeight(int cellHeight) {
            mCellHeight = cellHeight;
        }

        public int getImageHeight() {
            return mImageHeight;
        }
        
        public void setImageHeight(int imageHeight) {
            mImageHeight = imageHeight;
        }

        public int getLeftImageWidth() {
            return mLeftImageWidth;
        }

        public void setLeftImageWidth(int imageWidth) {
            mLeftImageWidth = imageWidth;
        }

        public int getRightImageWidth() {
            return mRightImageWidth;
        }

        public void setRightImageWidth(int rightImageWidth) {
            mRightImageWidth = rightImageWidth;
        }

        public int getImageMarginHeight() {
            return mImageMarginHeight;
        }

        public void setImageMarginHeight(int imageMarginHeight) {
            mImageMarginHeight = imageMarginHeight;
        }

        public int getImageMarginWidth() {
            return mImageMarginWidth;
        }

        public void setImageMarginWidth(int imageMarginWidth) {
            mImageMarginWidth = imageMarginWidth;
        }

        public boolean hasDisclosureIndicator() {
            return mHasDisclosureIndicator;
        }

        public void setHasDisclosureIndicator(boolean hasDisclosureIndicator) {
            mHasDisclosureIndicator = hasDisclosureIndicator;
        }

        public String getDisclosureIndicatorImage() {
            return mDisclosureIndicatorImage;
        }

        public void setDisclosureIndicatorImage(String disclosureIndicatorImage) {
            mDisclosureIndicatorImage = disclosureIndicatorImage;
        }

        public int getInterItemHeight() {
            return mInterItemHeight;
        }

        public void setInterItemHeight(int interItemHeight) {
            mInterItemHeight = interItemHeight;
        }

        private int getCellHeightWithBlock(ListBlock block) {
            int cellHeight = block.getRowHeight();
            if (cellHeight == 0) {
                for (ListSetting s : mSettings) {
                    FontSpec font = s.getFontSpec();
                    int fontHeight = Util.calculateFontHeight(font);
                    cellHeight += (fontHeight * s.getMaxLines());
                }
                cellHeight += ((block.getSettings().size() + 1) * block.getInterItemHeight());
            }

            return cellHeight;
        }

    }
}
