/*
 * Base for adapters that load row images through the shared thumbnail cache and its bus. Each
 * instance registers the onCache receiver under its bus key when constructed, and close()
 * unregisters it. setImage tags a view with an image URL and asks the cache for that URL. When the
 * cache posts a message, the receiver drops it if the view is missing or its tag differs from the
 * URL's hash code. Otherwise it applies the soft-referenced bitmap, or falls back to level 1, on
 * the UI thread.
 */
package com.veldato.oxygen.oxygenlive.views;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.BaseAdapter;

import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.veldato.oxygen.oxygenlive.AppResource;
import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.managers.LogMgr;

import java.lang.ref.SoftReference;

public abstract class ImageCacheBaseAdapter extends BaseAdapter
{
  private static final String CLASS_TAG = ImageCacheBaseAdapter.class.getSimpleName();

  protected abstract AppViewControllerActivity getActivityContext();

  /**
   * Field initializers run before this body, so onCache is already set. getBusKey is called here,
   * before any subclass fields are initialized.
   */
  public ImageCacheBaseAdapter()
  {
    ThumbnailBus bus = (ThumbnailBus)AppResource.getInstance().getCache().getBus();
    bus.register(getBusKey(), onCache);
  }

  /**
   * Until this is called the receiver stays registered on the shared bus.
   */
  public void close()
  {
    ThumbnailBus bus = (ThumbnailBus)AppResource.getInstance().getCache().getBus();
    bus.unregister(onCache);
  }

  protected AbstractBus.Receiver<ThumbnailMessage> onCache = new AbstractBus.Receiver<ThumbnailMessage>()
  {
    @Override
    public void onReceive(final ThumbnailMessage message)
    {
      final ESImageView image = message.getImageView();
      if (image == null || image.getTag() == null || !image.getTag().equals(message.getUrl().hashCode()))
      {
        return;
      }

      Bitmap bitmap = null;
      // The soft reference may have been cleared by the garbage collector; a cleared reference and
      // a missing entry both lead to level 1.
      SoftReference<Bitmap> bmpRef = (SoftReference<Bitmap>)AppResource.getInstance().getCache().get(message.getUrl());
      if (bmpRef != null)
      {
          bitmap = bmpRef.get();
      }

      if (bitmap == null)
      {
        // View changes are posted with runOnUiThread rather than made in the receiver.
        getActivityContext().runOnUiThread(new Runnable()
        {
          public void run()
          {
            image.setLevel(1);
          }
        });
      }
      else
      {
        try
        {
          // Views flagged for the recycle list get their own ARGB_4444 copy, while others share
          // the cached bitmap. The copy can throw OutOfMemoryError, which is handled below.
          final Bitmap bmp = image.isAddToRecycleList() ? bitmap.copy(Bitmap.Config.ARGB_4444, false) : bitmap;

          getActivityContext().runOnUiThread(new Runnable()
          {
            public void run()
            {
              image.setImage(message.getUrl(), bmp, "scale", null);
            }
          });
        }
        catch (OutOfMemoryError e)
        {
          LogMgr.error(CLASS_TAG, "Out of Memory! " + message.getUrl());
          System.gc();
          getActivityContext().runOnUiThread(new Runnable()
          {
            public void run()
            {
              image.setLevel(1);
            }
          });
        }
      }
    }
  };

  protected boolean setImage(ESImageView image, String imageUrl)
  {
    return setImage(image, imageUrl, true);
  }

  /**
   * Returns true only when the URL contains "://"; other paths get no tag and no download, and a
   * null URL throws.
   */
  protected boolean setImage(ESImageView image, String imageUrl, boolean updateImages)
  {
    boolean setImage = false;
    if (imageUrl.contains("://"))
    {
      if (image != null)
      {
        image.setTag(imageUrl);
      }

      if (updateImages)
      {
        setImageDownload(image, imageUrl);
      }

      setImage = true;
    }

    return setImage;
  }

  /**
   * A null or empty URL sets level 1 at once. Any Throwable from the cache notify also sets level
   * 1 and is logged at info level.
   */
  public void setImageDownload(ESImageView image, String imageUrl)
  {
    if (TextUtils.isEmpty(imageUrl))
    {
      if (image != null)
      {
        image.setLevel(1);
      }
    }
    else
    {
      ThumbnailBus bus = (ThumbnailBus)AppResource.getInstance().getCache().getBus();
      ThumbnailMessage msg = bus.createMessage(getBusKey());
      msg.setImageView(image);
      msg.setUrl(imageUrl);
      try
      {
        AppResource.getInstance().getCache().notify(msg.getUrl(), msg);
      }
      catch (Throwable t)
      { 
        if (image != null)
        {
          image.setLevel(1);
        }
        
        if (LogMgr.isLoggable(Log.INFO))
        {
          LogMgr.info(CLASS_TAG, "Exception trying to fetch image" + t.getMessage());
        }
      }
    }
  }

  /**
   * By default the key is the object's toString, which is distinct per instance unless a subclass
   * overrides toString.
   */
  protected String getBusKey()
  {
    return this.toString();
  }
}
