package com.veldato.oxygen.oxygenlive.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;

import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;
import com.veldato.oxygen.oxygenlive.models.other.scripts.ESPrivateData;
import com.veldato.oxygen.oxygenlive.views.ESImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads bitmaps by name from three sources, tried in order: base64 text of 50 or more characters,
 * drawable resources, then assets. Results are kept in a 15-entry cache of soft references.
 */
public final class AppImage 
{
	private static final String CLASS_TAG = AppImage.class.getSimpleName();
	/**
	 * Remembers each name's drawable id, including misses stored as -1, so the reflection lookup
	 * runs only once per name.
	 */
	private static final HashMap<String, Integer> mImageResourceId = new HashMap<String, Integer>();
	///////////////////////////////////////////////////////////////////////////
	// Memory Management Control Map Variables and function
	// Key: Int (hash code of the string path)
	// Value: SoftReference of Image to support clean up by the GC.
	public static final KeyValueCache<Integer, SoftReference<Bitmap>> mAppImageValuesByPath = new KeyValueCache<Integer, SoftReference<Bitmap>>(15);
	public static Bitmap getImageWithPath(String imgName)
	{
		return getImageWithPath(null, imgName, 0, 0);
	}
	public static Bitmap getSelectedImageWithPath(String imgName)
	{
		// The "selected/" prefix gives the selected variant its own name, and so its own cache
		// key.
		return getImageWithPath(null, "selected/".intern() + imgName, 0, 0);
	}
	
	public static Bitmap getImageWithPath(ESImageView eImage, String imgName, int width, int height)
	{
		 Bitmap image = null;
        if( imgName == null )
        {
        	return image;
        }
        
        // The key is the name's hash code, so names with equal hash codes share one cache entry.
        int cacheKey = imgName.hashCode();
        			
        // First check for it in the image cache
		SoftReference<Bitmap> imgRef = mAppImageValuesByPath.get(cacheKey);
		if( imgRef != null )
			image = imgRef.get();
		// if image is already Recycled, set it to null.
		if( image != null && image.isRecycled() )
			image = null;
        
		// if it is not cached, try to decode it as a DB image
        if( image == null && imgName.length() >= 50 ) // Picture from DB
        {
        	// Names this long are taken as base64 image data rather than a path. On success,
        	// getDBImage also stores the bitmap in the cache.
        	image = getDBImage(eImage, imgName, cacheKey);
        }        
		
        if( image == null )
        {
	        // Check in the build in resources of the apps
			int imageResId = getResourceId(imgName);
			// getResourceId returns -1 when no drawable matches. Any other value is a bundled
			// drawable.
			if( imageResId > -1 ) // This is a image that is part of the build
			{
	            // The cast requires the drawable resource to be a bitmap.
	            Drawable bd = AppResource.getInstance().getResources().getDrawable(imageResId);
	            if(bd != null)
	            	image = ((BitmapDrawable)bd).getBitmap();
			}
			else
			{
				// Used only when no drawable resource matches the name.
				image = BitmapUtil.getBitmapFromAsset(imgName);
			}
	        if(image != null)
	        {
                // Keep the SoftRef Bitmap in Map.
                mAppImageValuesByPath.put(cacheKey, new SoftReference<Bitmap>(image));
	        }
        }
        // Now either get the Bitmap as SoftRef from map or block of image
		return (image != null) ? mAppImageValuesByPath.get(cacheKey).get() : null;
	}
	/**
	 * Decodes base64 image text and applies the app scale. It may also shrink the image to the
	 * view's custom size, then caches the result. Returns null if the bytes are empty, if decoding
	 * fails, or after two OutOfMemoryErrors.
	 */
	public static Bitmap getDBImage(ESImageView eImage, String imgName, int cacheKey)
	{
		Bitmap image = null;
		// Counts passes that ended in OutOfMemoryError. The loop stops at the second one.
		int index = 0;
		// Retry once when decoding runs out of memory.
		while(true)
		{
			try
			{
				// Line breaks embedded in the stored text are stripped before decoding.
				byte[] imgByteArray = Base64.decodeFast(imgName.replaceAll("\n", ""));
				// Convert the image to bitmap and put it into cache.
			    if( imgByteArray != null && imgByteArray.length > 0 )
			    {
				    BitmapFactory.Options opt=new BitmapFactory.Options();
				    // 0x4400 is 17408 bytes of scratch space for the decoder.
				    byte[] byteArrayForBitmap = new byte[0x4400];
				    opt.inTempStorage = byteArrayForBitmap;
				    image = BitmapFactory.decodeByteArray(imgByteArray, 0, imgByteArray.length, opt);
			    	if( image != null )
                    {
                        // A scale of 1.0 means no resize. Otherwise both sides go through
                        // getScaledDimension and the unscaled bitmap is recycled.
                        if(AppResource.getInstance().getScale() != 1.0f)
                        {
                        	Bitmap imageResize = Bitmap.createScaledBitmap(image,
									AppResource.getInstance().getScaledDimension(image.getWidth()),
									AppResource.getInstance().getScaledDimension(image.getHeight()),
									true);
                        	if (imageResize != image) image.recycle();
                        	image = imageResize;
                        }

                        //For all bitmap passed in from db as "scale" and "autoScaleOnDown" is true, trigger
                        Bitmap tmpBmp = null;
                        // Applies only when the view crops with "scale" and auto scale-down is on.
                        // A null result from getScaledBitmap keeps the current image.
                        if( eImage != null && "scale".equalsIgnoreCase(eImage.getImageCrop()) 
                        		&& eImage.isAutoScaleDown() && (tmpBmp=ESImageView.getScaledBitmap(image,eImage.getCustomWidth(),eImage.getCustomHeight())) != null )
                        {
                        	image.recycle();
                        	image = tmpBmp;
                        }

	                	mAppImageValuesByPath.put(cacheKey, new SoftReference<Bitmap>(image));
                    }
                    else
                    {
                    	LogMgr.error(CLASS_TAG, "Invalid DB Image: "+imgName);
                    }
			    }
				// Leaves after a single pass even when nothing was decoded. Only an
				// OutOfMemoryError leads to another attempt.
				break;
			}
	        catch (OutOfMemoryError ome)
	        {
                // Requests a collection before the retry so the second decode has a chance of
                // fitting.
                System.gc();
                LogMgr.error(CLASS_TAG, "url: " + imgName + " " + ome.getMessage());
	       } 
			index ++;
			if ( index == 2) break;
		}
		
		return image;
	}
	
	/**
	 * Same as calling <code>getStateListDrawable( <i>context</i>, <i>null</i>, <i>imageName</i> )</code>
	 * 
	 * @param context AppViewControllerActivity
	 * @param imageName String
	 * @return Drawable 
	 */
	public static final StateListDrawable getStateListDrawable(AppViewControllerActivity context,  String imageName) {
		return getStateListDrawable(context, null, imageName);
	}
	
	/**
	 * Creates a StateBitmapDrawable either using <code>image</code> or the resource received. It will create selected and focus bitmaps automatically
	 * 
	 * @param context AppViewControllerActivity
	 * @param image Bitmap, image to use to create the Drawable, if null, use resource id image 
	 * @param imageName
	 * @return StateListDrawable
	 */
	public static final StateListDrawable getStateListDrawable(AppViewControllerActivity context, Bitmap image, String imageName ) {
		BitmapDrawable imageFocused = null;
		BitmapDrawable imagePressed = null;
		StateListDrawable drawable = null;
		
		if(image == null) {
			image = getImageWithPath(imageName);
		}
		
		if(image != null)
		{
			// The drawables get their own ARGB_8888 bitmap, separate from the one held in the
			// cache.
			image = image.copy(Bitmap.Config.ARGB_8888, false);
			
			Bitmap imageSelectedBitmap = getColorFilteredSelectedBitmap(image);
			Bitmap imageFocusedBitmap = getColorFilteredFocusBitmap(image);
			
			// If the selected bitmap is null, focused and pressed stay null and the private
			// overload substitutes the base image.
			if(imageSelectedBitmap != null) {
				imageFocused = new BitmapDrawable(context.getResources(), imageFocusedBitmap);
				imagePressed = new BitmapDrawable(context.getResources(), imageSelectedBitmap);
			}
			
			drawable = getStateListDrawable(context, new BitmapDrawable(context.getResources(), image), imageFocused, imagePressed);
		}
		
		return drawable;
	}
	
	/**
	 * Same as calling <code>getStateListDrawable( <i>context, image, imageFocused, imagePressed, false</i>)</code>
	 * 
	 * @param context AppViewControllerActivity
	 * @param image BitmapDrawable
	 * @param imageFocused BitmapDrawable
	 * @param imagePressed BitmapDrawable
	 * @return StateListDrawable
	 */
	public static final StateListDrawable getStateListDrawableNoRecycleImage(AppViewControllerActivity context, BitmapDrawable image, BitmapDrawable imageFocused, BitmapDrawable imagePressed  ) {
		return getStateListDrawable(context, image, imageFocused, imagePressed, false);
	}
	
	/**
	 * Creates the StateListDrawable using the image, image selected and image pressed. If image are null, image default is used instead.
	 * if the image is not going to be used, use <code>getStateListDrawableNoRecycleImage( image, imageSelected, imagePressed )</code>
	 * <p>
	 * The <code>image</code> received is going to be added to the Bitmap list so it can recycle later.
	 * 
	 * @param context AppViewControllerActivity
	 * @param image BitmapDrawable, it will be add to the recycle list
	 * @param imageFocused BitmapDrawable
	 * @param imagePressed BitmapDrawable
	 * @return StateListDrawable
	 */
	public static final StateListDrawable getStateListDrawable(AppViewControllerActivity context, BitmapDrawable image, BitmapDrawable imageFocused, BitmapDrawable imagePressed) {
		return getStateListDrawable(context, image, imageFocused, imagePressed, true);
	}

	/**
	 * Creates the StateListDrawable using <code>image</code>, image selected and images pressed. if reclyceImage is true, <code>image</code> is added to the recycleList
	 * 
	 * @param context AppViewControllerActivity
	 * @param image BitmapDrawable, it will be add to the recycle list if <code>reclyceImage</code> is true
	 * @param imageFocused BitmapDrawable
	 * @param imagePressed BitmapDrawable
	 * @param reclyceImage boolean, indicate to add image to the recycle list
	 * @return StateListDrawable
	 */
	private static final StateListDrawable getStateListDrawable(AppViewControllerActivity context, BitmapDrawable image, BitmapDrawable imageFocused, BitmapDrawable imagePressed, boolean reclyceImage  ) {
		// A missing focused or pressed image is replaced by the other one, or by the base image
		// when both are missing.
		if (imageFocused == null && imagePressed == null) {
			imageFocused = image;
			imagePressed = image;
		}
		else if (imageFocused == null) {
			imageFocused = imagePressed;
		}
		else if (imagePressed == null) {
			imagePressed = imageFocused;
		}

		// The flag only controls the base image. Focused and pressed are registered unless they
		// are the base image itself, as after the fallback above.
		if(reclyceImage) {
			context.addBitmapToRecycleList(image.getBitmap());
		}
		if(imageFocused != image) {
			context.addBitmapToRecycleList(imageFocused.getBitmap());
		}
		if(imagePressed != image) {
			context.addBitmapToRecycleList(imagePressed.getBitmap());
		}

		// StateListDrawable uses the first entry whose state matches. Pressed therefore wins over
		// focused and selected, and the enabled entry, added last, acts as the default.
		StateListDrawable stateList = new StateListDrawable();
		stateList.addState(new int[] {android.R.attr.state_pressed}, imagePressed);
		stateList.addState(new int[] {android.R.attr.state_focused}, imageFocused);
		stateList.addState(new int[] {android.R.attr.state_selected}, imageFocused);
		stateList.addState(new int[] {android.R.attr.state_enabled}, image);
		return stateList;
	}
	
	/**
	 * Generics for Focus and Selected.
	 * 
	 * @param drawableFocused Drawable
	 * @param drawableSelected Drawable
	 * @return StateListDrawable
	 */
	public static final StateListDrawable getStateListDrawableForList(Drawable drawableFocused, Drawable drawableSelected) {
		// Has no default entry. The three-argument overload appends one when drawableDefault is
		// non-null.
		StateListDrawable stateList = new StateListDrawable();
		stateList.addState(new int[] {android.R.attr.state_pressed}, drawableSelected);
		stateList.addState(new int[] {android.R.attr.state_focused}, drawableFocused);
		stateList.addState(new int[] {android.R.attr.state_selected}, drawableFocused);
		return stateList;
	}
	
	/**
	 * Creates a StateListDrawable using the different status 
	 * 
	 * @param drawableDefault Drawable
	 * @param drawableFocused Drawable
	 * @param drawableSelected Drawable
	 * @return StateListDrawable
	 */
	public static final StateListDrawable getStateListDrawableForList(Drawable drawableDefault, Drawable drawableFocused, Drawable drawableSelected) {
		StateListDrawable stateList = getStateListDrawableForList(drawableFocused, drawableSelected);
		if (drawableDefault != null) {
			stateList.addState(new int[] {android.R.attr.state_enabled}, drawableDefault);
		}
		
		return stateList;
	}
	
	/**
	 * GradientDrawable for the Focus Color
	 * 
	 * @return GradientDrawable
	 */
	public static final GradientDrawable getFocusColorDrawable() {
		int edge = AppResource.getInstance().getApp().getFocusColor();
		int center = AppResource.getInstance().getApp().getFocusCenterColor();
    	// Edge color at the top and bottom and the center color across the middle three stops
    	// gives a band that changes color toward both edges.
    	int[] colors = new int[] {edge, center, center, center, edge};
    	GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

    	return drawable;
	}
	
	/**
	 * GradientDrawable for the Selected Color
	 * 
	 * @return GradientDrawable
	 */
	public static final GradientDrawable getSelectedColorDrawable() {
		int edge = AppResource.getInstance().getApp().getSelectedColor();
		int center = AppResource.getInstance().getApp().getSelectedCenterColor();
    	int[] colors = new int[] {edge, center, center, center, edge};
    	GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    	
    	return drawable;
	}
	
	/**
	 * Creates a Focus Bitmap using focusColor
	 * 
	 * @param bitmap Bitmap
	 * @return Bitmap
	 */
	public static final Bitmap getColorFilteredFocusBitmap(Bitmap bitmap) {
		int focusColor = AppResource.getInstance().getApp().getFocusColor();
		return ( getColorFilteredBitmap(bitmap, focusColor) ) ;
	}
	
	/**
	 * Creates a Selected Bitmap using selectedColor
	 * 
	 * @param bitmap Bitmap
	 * @return Bitmap
	 */
	public static final Bitmap getColorFilteredSelectedBitmap(Bitmap bitmap) {
		int selectedColor = AppResource.getInstance().getApp().getSelectedColor();
		return ( getColorFilteredBitmap(bitmap, selectedColor) );
	}
	
	/**
	 * Creates a Filtered Bitmap using the color
	 * 
	 * @param bitmap Bitmap
	 * @param color int, use SDK color library
	 * @return Bitmap
	 */
	public static final Bitmap getColorFilteredBitmap(Bitmap bitmap, int color) {
		// Each output color channel is 0.3 of R+G+B plus that channel of the color, and alpha is
		// kept. For example, pixel (100,100,100) with color (200,0,0) gives R = 90+200, clamped to
		// 255, with G and B at 90.
		float[] array = {
				0.3f, 0.3f, 0.3f, 0.0f, Color.red(color),
				0.3f, 0.3f, 0.3f, 0.0f, Color.green(color),
				0.3f, 0.3f, 0.3f, 0.0f, Color.blue(color),
				0.0f, 0.0f, 0.0f, 1.0f, 0.0f};

		ColorMatrix clrMatrix = new ColorMatrix(array);
		ColorMatrixColorFilter imageFilter = new ColorMatrixColorFilter(clrMatrix);
		// The output uses 4 bits per channel, whatever the source format.
		Bitmap convertedImg = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(convertedImg);
		Paint imgPaint = new Paint();
		imgPaint.setColorFilter(imageFilter);
		canvas.drawBitmap(bitmap, 0, 0, imgPaint);
		
		return convertedImg;
	}
	
	/**
	 * Returns the drawable resource id of the image.
	 * 
	 * @param localImgName
	 * @return drawable resource id, or -1 if none is found
	 */
	public static final int getResourceId(String localImgName)
	{
		// A name without a dot is never stored here, so it is looked up again and returns -1 on
		// every call.
		Integer id = mImageResourceId.get(localImgName);
		if(id == null)
		{
			// Check if the file name is available else use localImgName to decode.
			String imgName = ESPrivateData.ImageNameToFileNameMap.get(localImgName);
			imgName = imgName==null?localImgName:imgName;
			if( !TextUtils.isEmpty(imgName) && imgName.lastIndexOf(".") != -1 )
			{
				try {
					// The field name is the file name with its last extension removed, so
					// "icon.png" reads R.drawable.icon.
					id  = (Integer) R.drawable.class.getDeclaredField(imgName.substring(0, imgName.lastIndexOf("."))).get(null);
					mImageResourceId.put(localImgName, id);
				} catch (Exception e) {
					LogMgr.error(CLASS_TAG, String.format("Path: %s Exception: %s", localImgName, Log.getStackTraceString(e)));
					// Any failure, including a missing field, is stored as -1 so later calls skip
					// reflection.
					mImageResourceId.put(localImgName, Integer.valueOf(-1));
				}
			}
		}
		return id == null ? -1 : id.intValue();
	}
	
	/**
	 * Uses the drawable resource when one exists, otherwise base64 image text of 50 or more
	 * characters. Returns without touching the view when neither gives an image.
	 */
	public static void setCropGravity(ImageView imgView, String img, String imageCrop, String imageGravity) {
		Bitmap bmp = null;
		int imgId = AppImage.getResourceId(img);
		if(imgId == -1) {
			// img must be non-null here, since length() is called on it.
			if( img.length() >= 50 ) // Picture from DB
			{
				bmp = AppImage.getDBImage(null, img, img.hashCode());
			}
			if(bmp == null) {
				return;
			}
		}

		// "scale" maps to CENTER_INSIDE and "fill" to CENTER_CROP. Any other crop value sets the
		// image as a gravity-positioned background.
		if( "scale".equalsIgnoreCase(imageCrop)  ) 
		{
			imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE );
			
			if ( bmp != null) {
				imgView.setImageBitmap(bmp);
			}else {
				imgView.setImageResource(imgId);
			}
		}
		else if( "fill".equalsIgnoreCase(imageCrop)  ) 
		{
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			if ( bmp != null ) {
				imgView.setImageBitmap(bmp);
			}else {
				imgView.setImageResource(imgId);	
			}
			
		}
		else
		{
			int gravity = 0;
			// With a null gravity string, nothing is set on the view.
			if( imageGravity != null )
			{
				// Letters are matched anywhere in the string: "n"/"s" set the vertical side and
				// "e"/"w" the horizontal side, and a missing letter centers that axis. For
				// example, "ne" gives TOP|RIGHT.
				if( imageGravity.contains("n") ) gravity = Gravity.TOP;
				else if( imageGravity.contains("s") ) gravity = Gravity.BOTTOM;
				else gravity = Gravity.CENTER_VERTICAL;
	
				if( imageGravity.contains("e") ) gravity |= Gravity.RIGHT;
				else if( imageGravity.contains("w") ) gravity |= Gravity.LEFT;
				else gravity |= Gravity.CENTER_HORIZONTAL;
	
			    // The background is cast to BitmapDrawable below, so the resource must be a
			    // bitmap.
			    if ( bmp != null ) {
			    	imgView.setBackgroundDrawable(new BitmapDrawable(imgView.getResources(),bmp));
			    }else {
			    	imgView.setBackgroundResource(imgId);
			    }
			    
			    ((BitmapDrawable)imgView.getBackground()).setGravity(gravity);
			}
		}
		
	}
}
