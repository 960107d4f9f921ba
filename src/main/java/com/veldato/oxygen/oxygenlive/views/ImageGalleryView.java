/*
 * A Gallery with no item spacing that, unless flings are allowed, replaces each fling's speed with
 * a fixed amount tied to the screen width. Touch and trackball input clear an auto-scroll flag
 * that callers can read and set.
 */
package com.veldato.oxygen.oxygenlive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.veldato.oxygen.oxygenlive.AppResource;

public class ImageGalleryView extends Gallery
{

  private boolean mAutoScrollEnabled;
  /**
   * Read once when the view is created; on a 480-wide screen this is 816.
   */
  private float modifiedVelocityX = (float) (AppResource.getInstance().getWidth() * 1.7);
  /**
   * False by default, so flings are rewritten unless setFlingAllow(true) is called.
   */
  private boolean mFlingAllow;

  public ImageGalleryView(Context context)
  {
    super(context);
    setSpacing(0);
  }

  public ImageGalleryView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setSpacing(0);
  }

  public void setFlingAllow(boolean flingAllow)
  {
    mFlingAllow = flingAllow;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Any touch turns auto-scroll off; it stays off until setIsAutoScrollEnabled(true) is called
    // again.
    mAutoScrollEnabled = false;
    return super.onTouchEvent(event);
  }

  @Override
  public boolean onTrackballEvent(MotionEvent event)
  {
    mAutoScrollEnabled = false;
    return super.onTrackballEvent(event);
  }

  public boolean isAutoScrollEnabled()
  {
    return mAutoScrollEnabled;
  }

  public void setIsAutoScrollEnabled(boolean isEnabled)
  {
    mAutoScrollEnabled = isEnabled;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    boolean result = false;

    if (mFlingAllow == true)
    {
      result = super.onFling(e1, e2, velocityX, velocityY);
    }
    else
    {
      // Only the sign of the real velocity is kept; for example, -2500 on a 480-wide screen
      // becomes -816.
      float modVelocityX;
      if (velocityX < 0)
      {
        modVelocityX = -modifiedVelocityX;
      }
      else
      {
        modVelocityX = modifiedVelocityX;
      }

      // at the second or second-to-last gallery item, keep only the direction of the fling
      if (getSelectedItemPosition() == 1 || getSelectedItemPosition() == getAdapter().getCount() - 2)
      {
        if (velocityX < 0)
        {
          modVelocityX = -1;
        }
        else
        {
          modVelocityX = 1;
        }
      }

      // the result of super is ignored here; the fling is
      // always reported as handled.
      super.onFling(e1, e2, modVelocityX, velocityY);

      result = true;
    }

    return result;
  }
}
