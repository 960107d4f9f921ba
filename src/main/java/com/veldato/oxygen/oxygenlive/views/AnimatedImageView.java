package com.veldato.oxygen.oxygenlive.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Custom ImageView that ensures an embedded animation continues to run.
 * <p>
 * This custom implementation restarts the animation every time we redraw this view.
 * @extend ImageView
 */
public class AnimatedImageView extends ImageView
{
  /**
   * Cached only when the current drawable's class is exactly AnimationDrawable; only the two
   * attribute constructors and setImageResource refresh it.
   */
  private AnimationDrawable mAnimationDrawable;

  /**
   * Does not look up the drawable, so no animation runs until setImageResource is called.
   */
  public AnimatedImageView( Context context )
  {
    super( context );
  }


  public AnimatedImageView( Context context, AttributeSet attrs )
  {
    super( context, attrs );
    setDrawable();
  }


  public AnimatedImageView( Context context, AttributeSet attrs, int defStyle )
  {
    super( context, attrs, defStyle );
    setDrawable();
  }


  /**
   * Sets the animation's image resource
   * @see ImageView#setImageResource(int)
   */
  @Override
  public void setImageResource( int resId )
  {
    super.setImageResource( resId );
    setDrawable();
  }


  /** 
   * Ensure we keep the draw animation going
   * @see ImageView#draw(Canvas)
   *
   * @param canvas The canvas on which the view will be drawn
   */
  @Override
  public void draw( Canvas canvas )
  {
    super.draw( canvas );
    // start() has no effect while the animation is already running, so calling it on every draw
    // only restarts a stopped one.
    if ( mAnimationDrawable != null )
      mAnimationDrawable.start();
  }


  private void setDrawable()
  {
    Drawable drawable = this.getDrawable();
    // A subclass of AnimationDrawable does not match this exact-class test and is not animated.
    if ( drawable != null && drawable.getClass().equals( AnimationDrawable.class ) )
    {
      mAnimationDrawable = (AnimationDrawable) drawable;
    }
    else
    {
      mAnimationDrawable = null;
    }
  }
}
