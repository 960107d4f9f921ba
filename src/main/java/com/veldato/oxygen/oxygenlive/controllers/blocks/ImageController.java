/*
 * Shows an image block as an ESImageView inside a layout and turns clicks on that layout into the
 * block's "tap" event. getViewLayout builds the view and stores the image view and context, which
 * refreshView and the click listener then use, so it must run first.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.ImageBlock;
import com.veldato.oxygen.oxygenlive.views.ESImageView;

public class ImageController extends BlockViewController
{
	ESImageView imageView;
	AppViewControllerActivity context;

	public ImageController(Block block)
	{
		super(block);
	}

	@Override
	public Class getBlockClass()
	{
		return ImageBlock.class;
	}

	@Override
	public ESImageView getCurrentImage()
	{
		return imageView;
	}

	@Override
	public void refreshView()
	{
		ImageBlock imgBlock = (ImageBlock) block;
		// Reloads the image with the block's current source, crop and gravity.
		imageView.setImagePathAndDisplay(imgBlock.getImageSource(), imgBlock.getImageSourceCrop(),
				imgBlock.getImageSourceGravity());
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context)
	{
		ImageBlock imgBlock = (ImageBlock) block;
		this.context = context;
		String cropRatio = imgBlock.getImageSourceCrop();
		String gravity = imgBlock.getImageSourceGravity();
		String loadingImagePath = imgBlock.getLoadingImage();
		// With a loading image path, the view gets that path plus crop and gravity; otherwise it
		// is built from the context alone.
		imageView = (loadingImagePath != null) ? new ESImageView(context, loadingImagePath, cropRatio, gravity) : new ESImageView(
				context);

		// A RelativeLayout is used when the block shows a data loading indicator; otherwise a
		// FrameLayout.
		ViewGroup layout = (imgBlock.showsDataLoadingIndicator()) ? new RelativeLayout(context) : new FrameLayout(
				context);
		layout.addView(imageView);
		setLayoutBackground(context, layout, imgBlock);
		// The listener sits on the wrapping layout, not on the image view.
		layout.setOnClickListener(onClickededListener);

		return layout;
	}

	private View.OnClickListener onClickededListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			block.handleEvent(context, "tap");
		}
	};
}
