package com.veldato.oxygen.oxygenlive;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The resource table that aapt builds answers the hand-kept R.java's ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest
{
    @Test
    public void paginationRowInflatesWithAnimatedLoaderAndPinnedIds()
    {
        Application app = RuntimeEnvironment.getApplication();
        View row = LayoutInflater.from(app).inflate(R.layout.pagination_loading, null);
        ImageView img = (ImageView) row.findViewById(R.id.splash_loading_img);
        assertTrue(img.getDrawable() instanceof AnimationDrawable);
        ((TextView) row.findViewById(R.id.splash_loading_msg)).setText(R.string.paginationTapMsg);
        assertNotEquals(app.getString(R.string.old_suffix), app.getString(R.string.new_suffix));
    }
}
