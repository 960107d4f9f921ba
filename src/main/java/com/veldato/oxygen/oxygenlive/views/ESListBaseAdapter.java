/*
 * Supplies list rows for a list block, taking the headline text from a plain string list, from a
 * column of query results, or from the block's fixed headline. Each constructor picks the data
 * source and builds a ListBaseCellConfig, which derives cell, image and margin sizes from the
 * block. Each new ListBaseCell reads that config once in createUI to decide which child views
 * exist and how they are laid out. getView reuses a cell and calls updateDisplay, which moves the
 * query results' cursor to the row before reading from it. The first cell built also fixes the
 * text width that later cells use for multi-line ellipsizing.
 */
package com.veldato.oxygen.oxygenlive.views;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.models.blocks.ListBlockBase;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.util.AppImage;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;

public class ESListBaseAdapter extends BaseAdapter
{
  /**
   * Focus and selected drawables fetched once per adapter and combined into each cell's state-list
   * background.
   */
  protected GradientDrawable mFocusColor;
  protected GradientDrawable mSelectedColor;

  /**
   * When non-null, this list takes precedence over mQueryResults in getCount, getItem and
   * updateDisplay.
   */
  private ArrayList<String> mItems;
  /**
   * Key read from the current query row for the headline; when null and there is no item list,
   * every row shows the block's fixed headline.
   */
  private String mHeadlineColumn;
  private AppViewControllerActivity mContext;

  private ListBaseCellConfig mConfig;
  private ListBlockBase mBlock;

  /**
   * Stays -1 until the first ListBaseCell computes it in createUI; after that every cell reuses
   * the same width for pre-ellipsizing text of more than two lines.
   */
  private int mTextWidth = -1;

  private QueryResults mQueryResults;

  /**
   * Shared setup only; the public constructors must then set a data source and mConfig. mBlock has
   * to be assigned first because ListBaseCellConfig reads the outer mBlock in its constructor.
   */
  private ESListBaseAdapter(AppViewControllerActivity context, ListBlockBase block)
  {
    this.mContext = context;
    this.mBlock = block;

    this.mFocusColor = AppImage.getFocusColorDrawable();
    this.mSelectedColor = AppImage.getSelectedColorDrawable();
  }

  public ESListBaseAdapter(AppViewControllerActivity context, ListBlockBase block, ArrayList<String> items)
  {
    this(context, block);

    this.mItems = items;
    // A single-line config leaves the subhead height at 0, so an automatic cell height counts only
    // the headline.
    this.mConfig = new ListBaseCellConfig(true);
  }

  public ESListBaseAdapter(AppViewControllerActivity context, ListBlockBase block, QueryResults queryResults)
  {
    this(context, block);

    this.mQueryResults = queryResults;
    // The multi-line config includes the subhead height when the cell height is derived
    // automatically.
    this.mConfig = new ListBaseCellConfig();
  }

  public ESListBaseAdapter(AppViewControllerActivity context, ListBlockBase block, QueryResults queryResults,
      String headlineColumn)
  {
    // The config built by the three-argument constructor is replaced below by a single-line one
    // whose headline font comes from block.getFontSpec() instead of the block's headline font
    // spec.
    this(context, block, queryResults);

    this.mHeadlineColumn = headlineColumn;

    this.mConfig = new ListBaseCellConfig(true);
    this.mConfig.setHeadlineFontSpec(block.getFontSpec());
  }

  public int getCount()
  {
    // One of mItems or mQueryResults must be non-null; with neither set this dereferences a null
    // mQueryResults.
    return mItems != null ? mItems.size() : mQueryResults.getCount();
  }

  public Object getItem(int position)
  {
    return mItems != null ? mItems.get(position) : mQueryResults.getRowAtIndex(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  /**
   * A recycled view is cast to ListBaseCell, so only cells made here may come back as currentView.
   * Child views are fixed when a cell is created, and updateDisplay only replaces text and images.
   */
  public View getView(int position, View currentView, ViewGroup parent)
  {
    ListBaseCell listCell;
    if (currentView == null)
    {
      listCell = new ListBaseCell();
    }
    else
    {
      listCell = (ListBaseCell) currentView;
    }

    listCell.updateDisplay(position);

    return listCell;
  }

  /**
   * Neither refresh overload calls notifyDataSetChanged or clears mItems, so an adapter built with
   * an item list keeps counting and showing those items.
   */
  public void refresh(QueryResults queryResults, String headlineColumn)
  {
    refresh(queryResults);
    mHeadlineColumn = headlineColumn;
  }

  public void refresh(QueryResults queryResults)
  {
    this.mQueryResults = queryResults;
  }

  /**
   * One row view. Which of the two images, header, subheader and disclosure indicator exist is
   * decided once in createUI from the block flags and the adapter's data source.
   */
  public class ListBaseCell extends LinearLayout
  {
    private TextView mHeader;
    private TextView mSubHeader;
    private ESImageView mLeftImage;
    private ESImageView mRightImage;

    public ListBaseCell()
    {
      super(ESListBaseAdapter.this.mContext);

      this.setPadding(2, 0, 2, 0);
      this.setOrientation(LinearLayout.HORIZONTAL);
      this.setGravity(Gravity.CENTER_VERTICAL);
      // Background switches between the focus and selected drawables by view state.
      this.setBackgroundDrawable(AppImage.getStateListDrawableForList(mFocusColor, mSelectedColor));

      createUI();
    }

    private void createUI()
    {
      // Collects the horizontal space taken by images, margins and the indicator. For example, a
      // left image 60 wide with margin 5 gives 60 + 5*2 = 70, a right image 40 wide adds 50, and
      // an image indicator adds 45, for 165; on a 480-wide screen the text width becomes 480 - 165
      // - 5 = 310.
      int tmpTextWidth = -1;

      ListBaseCellConfig config = mConfig;
      FontSpec headlineFontSpec = config.getHeadlineFontSpec();
      FontSpec subHeadlineFontSpec = config.getSubHeadlineFontSpec();


      if (mBlock.hasLeftImages() == true)
      {
        // initialize image
        mLeftImage = new ESImageView(ESListBaseAdapter.this.mContext);
        mLeftImage.setCustomWidth(config.getLeftImageWidth());
        mLeftImage.setCustomHeight(config.getCellHeight());

        // The placeholder path must be non-null; an empty string means the image loads with no
        // placeholder.
        if (mBlock.getPlaceHolderImage().length() > 0)
        {
          mLeftImage.setLoadingImagePath(mBlock.getPlaceHolderImage(), "scale", null);
        }
        else
        {
          mLeftImage.setLoadingImagePath(null, "scale", null);
        }

        // The view's custom height is the cell height, while its layout height is the image
        // height; the margins computed in the config center it vertically.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(config.getLeftImageWidth(),
            config.getImageHeight());
        lp.setMargins(config.getImageMarginWidth(), config.getImageMarginHeight(), config.getImageMarginWidth(),
            config.getImageMarginHeight());
        addView(mLeftImage, lp);

        if (mTextWidth == -1)
        {
          tmpTextWidth = config.getLeftImageWidth() + config.getImageMarginWidth() * 2;
        }
      }

      // A header exists when rows come from an item list, when a headline column is given, or when
      // the block has fixed headline text.
      if (mItems != null || mHeadlineColumn != null || mBlock.getHeadline().length() > 0)
      {
        mHeader = new TextView(mContext);

        int maxLines = mBlock.getHeadlineMaximumLines();
        // One line or fewer gives a single line with an end ellipsis, and exactly two lines use
        // the TextView's own ellipsis. More than two turns that off, and updateDisplay
        // pre-truncates the text instead.
        if (maxLines < 2)
        {
          mHeader.setSingleLine();
          mHeader.setEllipsize(TruncateAt.END);
        }
        else
        {
          mHeader.setMaxLines(maxLines);
          if (maxLines == 2)
          {
            mHeader.setEllipsize(TruncateAt.END);
          }
          else
          {
            mHeader.setEllipsize(null);
          }
        }

        if (headlineFontSpec != null)
        {
          mHeader.setTextSize(headlineFontSpec.getPointSize());
          mHeader.setTypeface(headlineFontSpec.getTypeface(), headlineFontSpec.getStyle());
          // A colour value of 0 is treated as unset and replaced by white.
          mHeader.setTextColor(headlineFontSpec.getColor() == 0 ? Color.WHITE : headlineFontSpec.getColor());
        }
        else
        {
          mHeader.setTextAppearance(mContext, R.style.Theme_ListBlockDefault);
        }
      }

      // The subheader only ever shows the block's fixed subhead text, never data from the row.
      if (mBlock.getSubHead().length() > 0)
      {
        mSubHeader = new TextView(mContext);

        int maxLines = mBlock.getSubHeadMaximumLines();
        if (maxLines < 2)
        {
          mSubHeader.setSingleLine();
          mSubHeader.setEllipsize(TruncateAt.END);
        }
        else
        {
          mSubHeader.setMaxLines(maxLines);
          if (maxLines == 2)
          {
            mSubHeader.setEllipsize(TruncateAt.END);
          }
          else
          {
            mSubHeader.setEllipsize(null);
          }
        }

        if (subHeadlineFontSpec != null)
        {
          mSubHeader.setTextSize(subHeadlineFontSpec.getPointSize());
          mSubHeader.setTypeface(subHeadlineFontSpec.getTypeface(), subHeadlineFontSpec.getStyle());
          mSubHeader.setTextColor(subHeadlineFontSpec.getColor() == 0 ? Color.WHITE : subHeadlineFontSpec.getColor());
        }
        else
        {
          mSubHeader.setTextAppearance(mContext, R.style.Theme_ListBlockDefault);
        }
      }

      // With both texts, they are stacked in a vertical column. A width of 0 with weight 1 lets
      // that column take whatever width the images and indicator leave.
      if (mHeader != null && mSubHeader != null)
      {
        LinearLayout headlineLayout = new LinearLayout(mContext);
        headlineLayout.setOrientation(LinearLayout.VERTICAL);
        headlineLayout.setGravity(Gravity.CENTER_VERTICAL);
        headlineLayout.addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        headlineLayout.addView(mSubHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        // The outer class can read the inner config's private field directly; it equals
        // getCellHeight().
        addView(headlineLayout, new LinearLayout.LayoutParams(0, config.mCellHeight, 1.0f));
      }
      else if (mHeader != null)
      {
        mHeader.setGravity(Gravity.CENTER_VERTICAL);
        addView(mHeader, new LinearLayout.LayoutParams(0, config.mCellHeight, 1.0f));
      }
      else if (mSubHeader != null)
      {
        // no header, just subheader
        mSubHeader.setGravity(Gravity.CENTER_VERTICAL);
        addView(mSubHeader, new LinearLayout.LayoutParams(0, config.mCellHeight, 1.0f));
      }

      if (mBlock.hasRightImages() == true)
      {
        // initialize image
        mRightImage = new ESImageView(ESListBaseAdapter.this.mContext);
        mRightImage.setCustomWidth(config.getRightImageWidth());
        mRightImage.setCustomHeight(config.getCellHeight());
        // Unlike the left image, the right image never gets a placeholder.
        mRightImage.setLoadingImagePath(null, "scale", null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            config.getRightImageWidth(),
            config.getImageHeight());
        lp.setMargins(config.getImageMarginWidth(), config.getImageMarginHeight(), config.getImageMarginWidth(),
            config.getImageMarginHeight());
        addView(mRightImage, lp);

        if (mTextWidth == -1)
        {
          tmpTextWidth += config.getRightImageWidth() + config.getImageMarginWidth() * 2;
        }
      }

      if (config.hasDisclosureIndicator())
      {
        // The config's copy of the indicator path came from the same block getter that is used to
        // build the image below.
        if (config.getDisclosureIndicatorImage().length() > 0)
        {
          // Widens the right padding from 2 to 8 so the image indicator is not flush with the row
          // edge.
          setPadding(2, 0, 8, 0);
          // Image based disclosure indicator
          ESImageView disclosureImage = new ESImageView(ESListBaseAdapter.this.mContext, mBlock.getDisclosureIndicatorImage(),
              "scale", null);

          addView(disclosureImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));

          if (mTextWidth == -1)
          {
            // Reserves a fixed 45 for an image indicator and 20 for the one added by
            // Util.setDisclosureIndicator.
            tmpTextWidth += 45;
          }
        }
        else
        {
          Util.setDisclosureIndicator(mContext, this);

          if (mTextWidth == -1)
          {
            tmpTextWidth += 20;
          }
        }
      }

      if (mTextWidth == -1)
      {
        // Computed by the first cell only, so it reflects that cell's images and indicator; the
        // extra 5 leaves a small gap.
        mTextWidth = AppResource.getInstance().getWidth() - tmpTextWidth - 5;
      }
    }

    /**
     * Must run for every reuse, because a recycled cell still holds the previous row's text and
     * images.
     */
    public void updateDisplay(int position)
    {
      // need to set the cursor position
      if (mQueryResults != null)
      {
        // Moves the shared cursor so getCurrentRow below returns this position's row; reading the
        // column before this call would return whichever row was last selected.
        mQueryResults.setCursorIndex(position);
      }

      if (mHeader != null)
      {
        String text = null;

        // The text comes from the item list first, then the headline column, then the block's
        // fixed headline.
        if (mItems != null)
        {
          text = mItems.get(position);
        }
        else if (mHeadlineColumn != null)
        {
          text = mQueryResults.getCurrentRow().getObjectForKey(mHeadlineColumn);
        }
        else
        {
          text = mBlock.getHeadline();
        }

        int maxLines = mBlock.getHeadlineMaximumLines();
        // Beyond two lines the TextView's ellipsis is off, so the text is cut to fit maxLines at
        // mTextWidth using the headline font spec.
        if (maxLines > 2)
        {
          text = Util.getEllipsizeString(mConfig.getHeadlineFontSpec(), text, maxLines, mTextWidth);
        }

        mHeader.setText(text);
      }

      if (mSubHeader != null)
      {
        String text = mBlock.getSubHead();

        int maxLines = mBlock.getSubHeadMaximumLines();
        if (maxLines > 2)
        {
          text = Util.getEllipsizeString(mConfig.getSubHeadlineFontSpec(), text, maxLines, mTextWidth);
        }

        mSubHeader.setText(text);
      }

      if (mLeftImage != null)
      {
        String leftImageStr = mBlock.getLeftImage();

        // The path comes from the block, not the row, so every row shows the same left image.
        if (leftImageStr.length() > 0)
        {
          mLeftImage.setLevel(1);
          mLeftImage.setImagePathAndDisplay(leftImageStr, "scale", null);
        }
        else
        {
          // With no image path the tag is cleared; the left image is then set to level 1, while an
          // empty right image is set to level 2.
          mLeftImage.setTag("");
          mLeftImage.setLevel(1);
        }
      }

      if (mRightImage != null)
      {
        String rightImageStr = mBlock.getRightImage();

        if (rightImageStr.length() > 0)
        {
          mRightImage.setLevel(1);
          mRightImage.setImagePathAndDisplay(rightImageStr, "scale", null);
        }
        else
        {
          mRightImage.setTag("");
          mRightImage.setLevel(2);
        }
      }
    }
  }// ListBaseCell class

  /**
   * Sizes derived once from the block when the adapter is constructed and shared by every cell.
   * The setters change only this object, and cells that already exist keep the values they read in
   * createUI.
   */
  private class ListBaseCellConfig
  {
    private ListBlockBase listBlock;
    private int mCellHeight;
    private int mImageHeight;
    private int mLeftImageWidth;
    private int mRightImageWidth;
    private int mImageMarginHeight;
    private int mImageMarginWidth;
    private int mHeadlineHeight;
    private int mSubHeadHeight;
    private boolean mHasDisclosureIndicator;
    private String mDisclosureIndicatorImage;

    private FontSpec mHeadlineFontSpec;
    private FontSpec mSubHeadlineFontSpec;

    public ListBaseCellConfig()
    {
      this(false);
    }

    /**
     * When isSingleLine is true, mSubHeadHeight stays 0.
     */
    public ListBaseCellConfig(boolean isSingleLine)
    {
      listBlock = mBlock;

      mHasDisclosureIndicator = listBlock.hasDisclosureIndicators();
      mDisclosureIndicatorImage = listBlock.getDisclosureIndicatorImage();
      mHeadlineFontSpec = listBlock.getHeadlineFontSpec();
      mSubHeadlineFontSpec = listBlock.getSubHeadFontSpec();

      boolean hasImages = listBlock.hasLeftImages() || listBlock.hasRightImages();

      mCellHeight = listBlock.getListItemHeight();
      // The image height and margin are 0 unless the block has left or right images.
      mImageHeight = hasImages ? listBlock.getImageHeight() : 0;
      mImageMarginHeight = hasImages ? listBlock.getImageMargin() : 0;
      // The horizontal margin is copied before the vertical margin is recomputed below, so it
      // keeps the block's margin value.
      mImageMarginWidth = mImageMarginHeight;

      mHeadlineHeight = Util.calculateFontHeight(mHeadlineFontSpec) * listBlock.getHeadlineMaximumLines();
      if (isSingleLine == false)
      {
        mSubHeadHeight = Util.calculateFontHeight(mSubHeadlineFontSpec) * listBlock.getSubHeadMaximumLines();
      }

      // With a fixed cell height the image is fitted and centered. For a cell of 60, an image of
      // 50 and a margin of 10, 60 < 70 leaves the image at min(60, 50) = 50, and the margin
      // becomes (60 - 50) / 2 = 5. An image of 80 shrinks to 60 with margin 0. With no image
      // height, the image becomes 60 minus twice the margin.
      if (mCellHeight != 0)
      {
        // set image height to cell height
        // image centered
        if (hasImages)
        {
          if (mImageHeight != 0)
          {
            // image height is set
            if (mCellHeight < (mImageHeight + mImageMarginHeight * 2))
            {
              // shrink the image to fit in the cell
              mImageHeight = Math.min(mCellHeight, mImageHeight);
            }
            mImageMarginHeight = (mCellHeight - mImageHeight) / 2;
          }
          else
          {
            mImageHeight = mCellHeight - mImageMarginHeight * 2;
          }
        }
      }
      else
      {
        // The cell height comes from the text heights plus 12. A two-line headline of 20 per line
        // gives 52. An image of 50 with margin 5 needs 60, so the cell grows to 60; an image of 30
        // fits, and its margin becomes (52 - 30) / 2 = 11.
        mCellHeight = mHeadlineHeight + mSubHeadHeight + 12;
        // let the headline/subhead dictate cell height
        if (hasImages)
        {
          if (mImageHeight != 0)
          {
            // image height is set
            if (mCellHeight < (mImageHeight + mImageMarginHeight * 2))
            {
              // set item height to fit in img
              mCellHeight = mImageHeight + mImageMarginHeight * 2;
            }
            else
            {
              // image will be centered
              mImageMarginHeight = (mCellHeight - mImageHeight) / 2;
            }
          }
          else
          {
            mImageHeight = mCellHeight - mImageMarginHeight * 2;
          }
        }
      }

      if (listBlock.hasLeftImages())
      {
        // A width of 0 makes the image square, using the computed image height.
        mLeftImageWidth = listBlock.getLeftImageWidth() != 0 ? listBlock.getLeftImageWidth() : mImageHeight;
      }
      if (listBlock.hasRightImages())
      {
        mRightImageWidth = listBlock.getRightImageWidth() != 0 ? listBlock.getRightImageWidth() : mImageHeight;
      }
    }

    public int getCellHeight()
    {
      return mCellHeight;
    }

    public void setCellHeight(int cellHeight)
    {
      mCellHeight = cellHeight;
    }

    public int getImageHeight()
    {
      return mImageHeight;
    }

    public void setImageHeight(int imageHeight)
    {
      this.mImageHeight = imageHeight;
    }

    public int getLeftImageWidth()
    {
      return mLeftImageWidth;
    }

    public void setLeftImageWidth(int imageWidth)
    {
      this.mLeftImageWidth = imageWidth;
    }

    public int getRightImageWidth()
    {
      return mRightImageWidth;
    }

    public void setRightImageWidth(int rightImageWidth)
    {
      this.mRightImageWidth = rightImageWidth;
    }

    public int getImageMarginHeight()
    {
      return mImageMarginHeight;
    }

    public void setImageMarginHeight(int imageMarginHeight)
    {
      this.mImageMarginHeight = imageMarginHeight;
    }

    public int getImageMarginWidth()
    {
      return mImageMarginWidth;
    }

    public void setImageMarginWidth(int imageMarginWidth)
    {
      this.mImageMarginWidth = imageMarginWidth;
    }

    public int getHeadlineHeight()
    {
      return mHeadlineHeight;
    }

    public void setHeadlineHeight(int headlineHeight)
    {
      this.mHeadlineHeight = headlineHeight;
    }

    public int getSubHeadHeight()
    {
      return mSubHeadHeight;
    }

    public void setSubHeadHeight(int subHeadHeight)
    {
      this.mSubHeadHeight = subHeadHeight;
    }

    public boolean hasDisclosureIndicator()
    {
      return mHasDisclosureIndicator;
    }

    public void setHasDisclosureIndicator(boolean hasDisclosureIndicator)
    {
      this.mHasDisclosureIndicator = hasDisclosureIndicator;
    }

    public String getDisclosureIndicatorImage()
    {
      return mDisclosureIndicatorImage;
    }

    public void setDisclosureIndicatorImage(String disclosureIndicatorImage)
    {
      this.mDisclosureIndicatorImage = disclosureIndicatorImage;
    }

    public FontSpec getHeadlineFontSpec()
    {
      return mHeadlineFontSpec;
    }

    public void setHeadlineFontSpec(FontSpec headlineFontSpec)
    {
      this.mHeadlineFontSpec = headlineFontSpec;
    }

    public FontSpec getSubHeadlineFontSpec()
    {
      return mSubHeadlineFontSpec;
    }

    public void setSubHeadlineFontSpec(FontSpec subHeadlineFontSpec)
    {
      this.mSubHeadlineFontSpec = subHeadlineFontSpec;
    }

  }
}
