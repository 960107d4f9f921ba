package com.veldato.oxygen.oxygenlive.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;

/**
 *  Class derived from BitmapDrawable which scales the bitmap to fit
 *  the view while keeping its aspect ratio, regardless of the size of the
 *  bitmap or the view it is drawn in.
 */
public class ScalingBackgroundBitmapDrawable extends BitmapDrawable {

    /** Stores whether the bounds have been adjusted to the size of the view. */
    private boolean mIsBoundsSet;
    
    private boolean isScale;
    /**
     * Only needed by draw in "scale" mode; it is cleared once it is no longer used, so the
     * drawable does not hold the view.
     */
    private View view;
    private int left;
    private int top;
    private int right;
    private int bottom;
    
    /**
     * The first constructor passes true, so bitmaps it loads by name are recycled by
     * recycleBitmap.
     */
    private boolean mCanRecycleImage;

    public ScalingBackgroundBitmapDrawable(View v, String imageName, String imageCrop, String imageGravity) {     
        this(v, AppImage.getImageWithPath(imageName), imageCrop, imageGravity, true);
    }

    public ScalingBackgroundBitmapDrawable(View v, Bitmap image, String imageCrop, String imageGravity, boolean canRecycleImage) {
        super(v.getResources(), image);
        view = v;
        
        setCropGravity(imageCrop, imageGravity);
        
        mCanRecycleImage = canRecycleImage;
    }
    
    
    public void recycleBitmap() {
        // Detaches from the view before recycling so the recycled bitmap is not requested to draw
        // again.
        setCallback(null);
        final Bitmap bitmap = getBitmap();
       
        if(bitmap != null && mCanRecycleImage) {
           bitmap.recycle(); 
        }
       
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds are computed once, on the first draw, from the view's measured size; later size
        // changes of the view are not picked up.
        if (isScale && !mIsBoundsSet) {
            // Scale the bitmap to the size of the view
            
            int w = this.getIntrinsicWidth();
            int h = this.getIntrinsicHeight(); 

            int view_w = view.getMeasuredWidth();
            int view_h = view.getMeasuredHeight();

            float intrinsic_aspect_ratio = (float)w / h;
            float canvas_aspect_ratio = (float)view_w / view_h;

            // The scale factor that will be used to grow the width/height
            float scale;

            // Whether or not width, as opposed to height, will be scaled
            boolean isWidthWider = true;

            // Find out if the image will grow by width or height.
            if (intrinsic_aspect_ratio > canvas_aspect_ratio) {
                // The image is "wider" than the view.  Grow the width so the entire width of the view is filled.
                scale = (float)view_w / w;
            } else {
                // The image is "taller" than the view.  Grow the height so the entire height of the view is filled.
                scale = (float)view_h / h;
                isWidthWider = false;
            }

            // Calculate the height and width as they will be after the scaling has been performed.
            int scaled_width = (int)(w * scale);
            int scaled_height = (int)(h * scale);

            // Difference between the scaled bitmap and the view; the dimension that was not scaled
            // to the view gets centered by splitting its padding, the other gets none.
            int width_padding = view_w - scaled_width;
            // Example: a 200x100 bitmap in a 100x100 view scales by 0.5 to 100x50, leaving
            // height_padding 50, which is halved to 25 below.
            int height_padding = view_h - scaled_height;

            if (isWidthWider) {
                // horizontally closest
                height_padding /= 2;
                width_padding = 0;
            } else {
                // vertically closest
                height_padding = 0;
                width_padding /= 2;
            }

            // Finally calculate the four dimensions of the rectangle that will be used when drawing the bitmap onto the canvas.
            left = view_w - scaled_width - width_padding;
            top = view_h - scaled_height - height_padding;
            right = view_w - width_padding;
            bottom = view_h - height_padding;

            mIsBoundsSet = true;
            
            setBounds(left, top, right, bottom);
            view = null;
        }

        super.draw(canvas);
    }

    private void setCropGravity(String imageCrop, String imageGravity) {
        int gravity = 0;

        if ("scale".equalsIgnoreCase(imageCrop)) {
            isScale = true;
        } else if("fill".equalsIgnoreCase(imageCrop)) {
            gravity = Gravity.FILL;
            // Fill and fixed gravity are handled by BitmapDrawable itself, so the view reference
            // is not needed.
            view = null;
        } else if (imageGravity != null) {
            int verticalGravity;
            int horizontalGravity;
            // Any string is scanned for letters, so "n" wins over "s" and "e" over "w"; for
            // example, "ne" gives TOP|RIGHT, and a word such as "center" also counts as n and e.
            if (imageGravity.contains("n")) {
                verticalGravity = Gravity.TOP;
            } else if (imageGravity.contains("s")) {
                verticalGravity = Gravity.BOTTOM;
            } else {
                verticalGravity = Gravity.CENTER_VERTICAL;
            }
            
            if (imageGravity.contains("e")) {
                horizontalGravity = Gravity.RIGHT;
            } else if (imageGravity.contains("w")) {
                horizontalGravity = Gravity.LEFT;
            } else {
                horizontalGravity = Gravity.CENTER_HORIZONTAL;
            }
            
            gravity = verticalGravity | horizontalGravity;
            view = null;
        }
    
        // With no recognised crop or gravity, BitmapDrawable's default gravity is kept.
        if (gravity != 0) {
            setGravity(gravity);
        }
    }
}
