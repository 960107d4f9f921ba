/*
 * Shows a single image from a block's image source inside a FrameLayout and reports taps on it to
 * the block as a "tap" event. getViewLayout must run before refreshView or getCurrentImage,
 * because it creates the image view they use.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.view.View;
import android.widget.FrameLayout;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.DatabaseImageBlock;
import com.veldato.oxygen.oxygenlive.views.ESImageView;

public class DatabaseImageController extends BlockViewController {

    ESImageView imageView;
    DatabaseImageBlock mBlock;
    AppViewControllerActivity mContext;

    public DatabaseImageController(Block block) {
        super(block);
        this.mBlock = (DatabaseImageBlock) block;
    }

    @Override
    public Class getBlockClass() {
        return DatabaseImageBlock.class;
    }

    @Override
    public void refreshView() {
        // Each refresh reloads the image from the block's current image source.
        imageView.setImagePathAndDisplay(mBlock.getImageSource(), null, "c");

    }

    @Override
    public ESImageView getCurrentImage() {
        return imageView;
    }

    @Override
    public View getViewLayout(AppViewControllerActivity context) {

        mContext = context;
        imageView = new ESImageView(context);
        FrameLayout layout = new FrameLayout(context);
        layout.addView(imageView);
        setLayoutBackground(context, layout, block);
        layout.setOnClickListener(onClickededListener);

        // A positive block height fixes the layout's height to that value, with wrap-content
        // width; otherwise no layout params are set here.
        if(block.getHeight() > 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, block.getHeight());
            layout.setLayoutParams(params);
        }

        // return image view
        return layout;

    }
    private View.OnClickListener onClickededListener = new View.OnClickListener() {
        public void onClick(View v) {
            block.handleEvent(mContext, "tap");

        }
    };
}
