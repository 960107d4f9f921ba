package com.veldato.oxygen.oxygenlive.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.datasource.QueryResults;
import com.veldato.oxygen.oxygenlive.models.blocks.ThumbnailsBlock;
import com.veldato.oxygen.oxygenlive.util.Template;
import com.veldato.oxygen.oxygenlive.util.Util;

/**
 * Grid cells of a thumbnails block: one image per result row, as wide as its grid column and as
 * tall as the block's aspect ratio makes it. Taps are handled by the controller.
 */
public class ThumbnailsAdapter extends ImageCacheBaseAdapter
{
    private final AppViewControllerActivity mContext;
    private final ThumbnailsBlock mBlock;
    private QueryResults mQueryResults;

    public ThumbnailsAdapter(AppViewControllerActivity context, QueryResults results, ThumbnailsBlock block)
    {
        mContext = context;
        mQueryResults = results;
        mBlock = block;
    }

    /**
     * Update the table of queries results.
     */
    public void refresh(QueryResults results)
    {
        mQueryResults = results;
    }

    @Override
    protected AppViewControllerActivity getActivityContext()
    {
        return mContext;
    }

    public int getCount()
    {
        return mQueryResults.getCount();
    }

    public Object getItem(int position)
    {
        return mQueryResults.getRowAtIndex(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ESImageView imageView = (ESImageView) convertView;
        if (imageView == null)
        {
            final float heightPerWidth = 1 / getAspectRatio();
            imageView = new ESImageView(mContext, false)
            {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
                {
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    setMeasuredDimension(width, Math.round(width * heightPerWidth));
                }
            };
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }

        // The image source is read on this row, then the cursor goes back where it was.
        int index = mQueryResults.getCursorIndex();
        mQueryResults.setCursorIndex(position);
        String path = Util.blankIfNull(Template.expand(mBlock.getImageSource()));
        mQueryResults.setCursorIndex(index);

        imageView.setTag(path);
        // Local images load directly; network images go through the shared cache.
        if (!setImage(imageView, path))
        {
            imageView.setImagePath(path, "scale", null, false);
        }
        return imageView;
    }

    /**
     * Width over height from "w:h"; square when unset or not two whole numbers.
     */
    private float getAspectRatio()
    {
        String[] parts = Util.blankIfNull(mBlock.getAspectRatio()).split(":");
        int width = Util.zeroIfNotValid(parts[0]);
        int height = parts.length == 2 ? Util.zeroIfNotValid(parts[1]) : 0;
        return width > 0 && height > 0 ? (float) width / height : 1;
    }
}
