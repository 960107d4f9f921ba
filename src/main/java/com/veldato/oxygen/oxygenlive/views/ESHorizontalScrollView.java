/*
 * Horizontal scroll view that hides a left or right indicator image when scrolling reaches that
 * edge. Callers set both image views and the total content width first; until both images are set,
 * scrolling changes no visibility.
 */
package com.veldato.oxygen.oxygenlive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class ESHorizontalScrollView extends HorizontalScrollView
{
  private int mTotalViewWidth;
  private ImageView mLeftImageView;
  private ImageView mRightImageView;


  public ESHorizontalScrollView( Context context )
  {
    super( context );
  }


  public ESHorizontalScrollView( Context context, AttributeSet attrs )
  {
    super( context, attrs );
  }


  public ESHorizontalScrollView( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
  }


  public void setLeftImageView( ImageView leftImageView )
  {
    mLeftImageView = leftImageView;
  }


  public void setRightImageView( ImageView mRightImageView )
  {
    this.mRightImageView = mRightImageView;
  }


  public void setTotalWidth( int totalWidth )
  {
    mTotalViewWidth = totalWidth;
  }


  @Override
  protected void onScrollChanged( int l, int t, int oldl, int oldt )
  {
    super.onScrollChanged( l, t, oldl, oldt );

    if ( mLeftImageView != null && mRightImageView != null )
    {
      int scrollX = getScrollX();
      // At the left edge only the left image is hidden; the right image keeps whatever visibility
      // it had before.
      if ( scrollX == 0 )
      {
        if ( mLeftImageView != null )
          mLeftImageView.setVisibility( INVISIBLE );
      }
      else if ( ( getWidth() + scrollX ) == mTotalViewWidth )
      {
        // The right edge means the viewport width plus the scroll offset equals the total width
        // exactly, as with width 300, total 800 and scroll 500.
        if ( mRightImageView != null )
          mRightImageView.setVisibility( INVISIBLE );
      }
      else
      {
        // Between the two edges, both images are shown again.
        if ( mLeftImageView != null )
          mLeftImageView.setVisibility( VISIBLE );
        if ( mRightImageView != null )
          mRightImageView.setVisibility( VISIBLE );
      }
    }

  }
}
