/*
 * Shows a draggable bar as an image. Touches on it are turned into vertical drags, each reported
 * to the activity as a pixel change, and a touch that ends without dragging fires the block's
 * "tap" event. The touch listener and handleTouches share the last reported raw Y and a moved
 * flag.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.VerticalSizerBlock;
import com.veldato.oxygen.oxygenlive.util.AppImage;

public class VerticalSizerController extends BlockViewController
{
	private int mTouchesMovePointY;
	private boolean mHasMoved;
	
	public VerticalSizerController(Block block)
	{
		super(block);
	}
	
	public Class getBlockClass()
	{
		return VerticalSizerBlock.class;
	}
	
	public View getViewLayout(final AppViewControllerActivity context)
	{
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundDrawable(new BitmapDrawable(AppImage.getImageWithPath(block.getBackgroundImage())));
		imageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// Raw screen Y is used, so positions stay comparable even if the view
						// itself shifts as the layout is resized.
						mTouchesMovePointY = (int) event.getRawY();
						mHasMoved = false;
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						handleTouches(context, v, event);
						
						if (!mHasMoved)
							block.handleEvent(context, "tap");
						break;
					case MotionEvent.ACTION_MOVE:
						handleTouches(context, v, event);
						break;
				}
				return true;
			}
		});
		return imageView;
	}
	
	public int getWidth()
	{
		return ((VerticalSizerBlock) this.block).getWidth();
	}
	
	public void refreshView()
	{
	}
	
	private void handleTouches(AppViewControllerActivity context, View view, MotionEvent event)
	{
		int touchesMovedPointY = (int) event.getRawY();
		int diffY = touchesMovedPointY - this.mTouchesMovePointY;
		// Only moves of more than 3 pixels count. With the start at 200, a move to 202 is ignored,
		// while a move to 205 reports +5 and makes 205 the new start.
		if (diffY > 3 || diffY < -3) // allow a little room for jittering by having a range
		{
			context.adjustVerticalSizer(this, diffY);
			this.mTouchesMovePointY = touchesMovedPointY;
			this.mHasMoved = true;
		}
	}
}
