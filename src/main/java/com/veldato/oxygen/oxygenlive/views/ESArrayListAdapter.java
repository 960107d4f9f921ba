/*
 * Base adapter for text-list rows that reduces a TextListBlock to shared sizing, builds
 * ArrayListCell rows and gives each one a state-based background. The block is turned into a
 * ListCellConfig of cell height, image size and margins once, in the constructor, and every row
 * reuses that config. getView inflates and initialises a cell only when no recycled view is
 * offered, then rebinds the label and images for the position on every call. Subclasses supply the
 * list, the label text and the font, and may override hooks for images, settings and line limits
 * whose defaults switch those features off.
 */
package com.veldato.oxygen.oxygenlive.views;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.models.blocks.TextListBlock;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;
import com.veldato.oxygen.oxygenlive.models.other.settings.Setting;
import com.veldato.oxygen.oxygenlive.util.AppImage;
import com.veldato.oxygen.oxygenlive.util.Util;

import java.util.ArrayList;
import java.util.List;

public abstract class ESArrayListAdapter extends BaseAdapter
{

  private AppViewControllerActivity mContext;
  protected ListCellConfig mConfig;
  private FontSpec mFontSpec;
  protected String mRowBackgroundImg;
  protected BitmapDrawable mRowBackgroundFocusDrawable;
  protected BitmapDrawable mRowBackgroundSelectedDrawable;
  protected GradientDrawable mFocusColor;
  protected GradientDrawable mSelectedColor;

  /**
   * Pixel layout shared by all rows; the constructor fits the image height and vertical margin to
   * the cell height so that images sit centred.
   */
  protected class ListCellConfig
  {
    private int mCellHeight;
    private int mImageHeight;
    private int mLeftImageWidth;
    private int mRightImageWidth;
    private int mImageMarginHeight;
    private int mImageMarginWidth;
    private boolean mHasDisclosureIndicator;
    private String mDisclosureIndicatorImage;
    private int mInterItemHeight;


    public ListCellConfig( TextListBlock block )
    {
      mHasDisclosureIndicator = block.hasDisclosureIndicators();
      mDisclosureIndicatorImage = block.getDisclosureIndicatorImage();
      boolean hasImages = block.hasLeftImages() || block.hasRightImages();
      mCellHeight = getCellHeightWithBlock( block );
      mInterItemHeight = block.getInterItemHeight();
      mImageHeight = hasImages ? block.getImageHeight() : 0;
      mImageMarginHeight = hasImages ? block.getImageMargin() : 0;
      // The horizontal margin is copied before the vertical margin is recentred below, so it keeps
      // the block's configured margin.
      mImageMarginWidth = mImageMarginHeight;

      if ( mCellHeight != 0 )
      {
        if ( hasImages )
        {
          if ( mImageHeight != 0 )
          {
            // Make sure height fits
            if ( mCellHeight < ( ( mImageHeight + mImageMarginHeight * 2 ) ) )
              mImageHeight = Math.min( mCellHeight, mImageHeight );

            // Example: with cell 50, image 40 and margin 8, 40 plus 16 exceeds 50, so the image
            // stays min(50, 40) = 40 and the margin becomes (50 - 40) / 2 = 5. With cell 30 and
            // image 40, the image shrinks to 30 and the margin to 0.
            mImageMarginHeight = ( mCellHeight - mImageHeight ) / 2;
          }
          else
          {
            // Not given a image height, default to same height as
            // calculated cell height
            mImageHeight = mCellHeight - mImageMarginHeight * 2;
          }
        }
      }
      else if ( hasImages )
      {
        // Reached only when the cell height is zero; the cell then grows to the image plus both
        // margins, so image 40 and margin 5 give a cell of 50.
        if ( mImageHeight != 0 )
        {
          // Make sure height fits
          if ( mCellHeight < ( ( mImageHeight + mImageMarginHeight * 2 ) ) )
            mCellHeight = mImageHeight + mImageMarginHeight * 2;
          else
            mImageMarginHeight = ( mCellHeight - mImageHeight ) / 2;
        }
        else
        {
          // Image height not given: cell height minus top and bottom margins
          mImageHeight = mCellHeight - mImageMarginHeight * 2;
        }
      }

      if ( block.hasLeftImages() )
      {
        // A zero configured width falls back to the image height, giving a square image; a side
        // without images keeps a width of 0.
        mLeftImageWidth = block.getLeftImageWidth() != 0 ? block.getLeftImageWidth() : mImageHeight;
      }

      if ( block.hasRightImages() )
      {
        mRightImageWidth = block.getRightImageWidth() != 0 ? block.getRightImageWidth() : mImageHeight;
      }
    }


    public int getCellHeight()
    {
      return mCellHeight;
    }


    public void setCellHeight( int cellHeight )
    {
      mCellHeight = cellHeight;
    }


    public int getImageHeight()
    {
      return mImageHeight;
    }


    public void setImageHeight( int imageHeight )
    {
      this.mImageHeight = imageHeight;
    }


    public int getLeftImageWidth()
    {
      return mLeftImageWidth;
    }


    public void setLeftImageWidth( int imageWidth )
    {
      this.mLeftImageWidth = imageWidth;
    }


    public int getRightImageWidth()
    {
      return mRightImageWidth;
    }


    public void setRightImageWidth( int rightImageWidth )
    {
      this.mRightImageWidth = rightImageWidth;
    }


    public int getImageMarginHeight()
    {
      return mImageMarginHeight;
    }


    public void setImageMarginHeight( int imageMarginHeight )
    {
      this.mImageMarginHeight = imageMarginHeight;
    }


    public int getImageMarginWidth()
    {
      return mImageMarginWidth;
    }


    public void setImageMarginWidth( int imageMarginWidth )
    {
      this.mImageMarginWidth = imageMarginWidth;
    }


    public boolean hasDisclosureIndicator()
    {
      return mHasDisclosureIndicator;
    }


    public void setHasDisclosureIndicator( boolean hasDisclosureIndicator )
    {
      this.mHasDisclosureIndicator = hasDisclosureIndicator;
    }


    public String getDisclosureIndicatorImage()
    {
      return mDisclosureIndicatorImage;
    }


    public void setDisclosureIndicatorImage( String disclosureIndicatorImage )
    {
      this.mDisclosureIndicatorImage = disclosureIndicatorImage;
    }


    public int getInterItemHeight()
    {
      return mInterItemHeight;
    }


    public void setInterItemHeight( int interItemHeight )
    {
      mInterItemHeight = interItemHeight;
    }


    private int getCellHeightWithBlock( TextListBlock block )
    {
      // A non-zero row height from the block is used as is; otherwise the height covers maxLines
      // lines of the block's font plus 4.
      int height = block.getRowHeight();

      // If the row height is not set, calculate it from the font height.
      if ( height == 0 )
      {
        // Example: a font height of 17 with 2 max lines gives 17 * 2 + 4 = 38.
        int fontHight = Util.calculateFontHeight( block.getFontSpec() );

        // 4 is for adding padding to top and bottom
        height = fontHight * block.getMaxLines() + 4;
      }

      return height;
    }
  }


  /**
   * getFontSpec is a subclass hook called from here, so it runs before the subclass constructor
   * body has set any of the subclass's own fields.
   */
  public ESArrayListAdapter( AppViewControllerActivity mContext )
  {
    this.mContext = mContext;
    mFontSpec = getFontSpec();
  }


  /**
   * Builds the config from the block and, when the block's row background image loads, prepares
   * focused and selected variants of it through colour filters for use in setRowBackground.
   */
  public ESArrayListAdapter( AppViewControllerActivity context, TextListBlock block )
  {
    this( context );
    mConfig = new ListCellConfig( block );

    if ( mRowBackgroundFocusDrawable == null )
    {
      this.mRowBackgroundImg = block.getRowBackgroundImage();
      Bitmap image = AppImage.getImageWithPath( mRowBackgroundImg );
      if ( image != null )
      {
        mRowBackgroundFocusDrawable = new BitmapDrawable( mContext.getResources(), AppImage.getColorFilteredFocusBitmap( image ) );
        mRowBackgroundSelectedDrawable = new BitmapDrawable( mContext.getResources(), AppImage.getColorFilteredSelectedBitmap( image ) );
      }
    }
  }


  @Override
  public int getCount()
  {
    // Count and items come straight from the subclass list; the item id is simply the position.
    return getList().size();
  }


  @Override
  public Object getItem( int position )
  {
    return getList().get( position );
  }


  @Override
  public long getItemId( int position )
  {
    return position;
  }


  @Override
  public View getView( int position, View currentView, ViewGroup parent )
  {
    ArrayListCell listCell;
    // Only freshly inflated cells get initUI and a background, so config, fonts and listeners are
    // set once per cell, while updateDisplay rebinds content on every call.
    if ( currentView == null )
    {
      // The layout's root must be an ArrayListCell for this cast; it is inflated without a parent,
      // and initUI then sets its list layout params.
      listCell = (ArrayListCell) LayoutInflater.from( mContext ).inflate( R.layout.textlist_layout, null );
      listCell.initUI( getSettings(), mConfig, mFontSpec, hasDisclosureIndicators(), getDisclosureIndicatorImage(), getMaxLines() );
      setRowBackground( listCell );
    }
    else
    {
      listCell = (ArrayListCell) currentView;
    }

    listCell.updateDisplay( getLeftImg( position ), getLabelText( position ), getRightImg( position ), position );

    return listCell;
  }


  private void setRowBackground( ViewGroup row )
  {
    // With a row image, the normal state uses a bitmap loaded fresh for each row, while the focus
    // and selected variants are shared across all rows.
    if ( mRowBackgroundFocusDrawable != null && mRowBackgroundImg != null )
    {
      Bitmap image = AppImage.getImageWithPath( mRowBackgroundImg );
      row.setBackgroundDrawable( AppImage.getStateListDrawableNoRecycleImage( mContext,
              new BitmapDrawable( mContext.getResources(), image ),
              mRowBackgroundFocusDrawable,
              mRowBackgroundSelectedDrawable ) );
    }
    else
    {
      // Without a row image, the focus and selected colour drawables are created once and cached
      // on the adapter.
      if ( mFocusColor == null )
        mFocusColor = AppImage.getFocusColorDrawable();
      if ( mSelectedColor == null )
        mSelectedColor = AppImage.getSelectedColorDrawable();
      row.setBackgroundDrawable( AppImage.getStateListDrawableForList( mFocusColor, mSelectedColor ) );
    }
  }


  /**
   * Default hooks: null images hide both side images, null settings leave rows without tap
   * handling, and 0 max lines keeps the label's own limit.
   */
  protected String getRightImg( int position )
  {
    return null;
  }


  protected String getLeftImg( int position )
  {
    return null;
  }


  protected abstract String getLabelText( int position );


  protected abstract boolean hasDisclosureIndicators();


  protected abstract FontSpec getFontSpec();


  protected List<Setting> getSettings()
  {
    return null;
  }


  protected abstract String getDisclosureIndicatorImage();


  protected int getMaxLines()
  {
    return 0;
  }


  protected abstract ArrayList getList();

}
