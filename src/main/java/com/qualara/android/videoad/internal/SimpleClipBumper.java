/*
 * Shows a panel announcing the next clip: an Up Next label with a spinner, the clip title and an
 * image on a rounded dark-gray background, or a caller-supplied layout instead. It starts GONE;
 * setupAndShow fills in the title and image, makes the panel visible and slides it in from the
 * left, and hide slides it out to the left. Only the slide-out animation has this class as its
 * listener, so onAnimationEnd runs after hide and sets the view GONE, which stops it from
 * reappearing at its layout position once the animation ends.
 */
package com.qualara.android.videoad.internal;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualara.android.videoad.MediaPlayerActivity;

public class SimpleClipBumper extends FrameLayout implements Animation.AnimationListener {

    /**
     * Widest the built title may be, 160 dp in pixels; the inflated-layout constructor sets it to
     * 0 and never reads it.
     */
    private final int NEXT_TITLE_WIDTH;
    private final Animation slideInAnimation;
    private final Animation slideOutAnimation;
    private final MediaPlayerActivity mpa;
    private TextView name;
    private ImageView img;

    public SimpleClipBumper(MediaPlayerActivity mpa) {
        super(mpa);
        this.NEXT_TITLE_WIDTH = mpa.getPXFromDip(160);

        setVisibility(View.GONE);
        // X moves from one parent width to the left back to the layout position. Both Y values are
        // 0, so the view stays at its layout height and moves only horizontally.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        slideInAnimation.setDuration(500);
        // Mirror of the slide-in: from the layout position to one parent width left, over the same
        // 500 ms.
        slideOutAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, -1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        slideOutAnimation.setDuration(500);
        slideOutAnimation.setAnimationListener(this);

        // mpa must be assigned before setupViews, which creates every child view from it.
        this.mpa = mpa;
        addView(setupViews());
    }

    /**
     * Vertical stack centered in this frame: the Up Next row, the title (at most three lines, 20
     * sp bold white) and the image stretched to the panel width, with 20 dp of padding around all
     * of them.
     */
    private View setupViews() {
        LinearLayout rootLL = new LinearLayout(mpa);
        rootLL.setOrientation(LinearLayout.VERTICAL);
        LayoutParams rootParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rootParams.gravity = Gravity.CENTER;
        rootLL.setLayoutParams(rootParams);
        rootLL.setBackgroundDrawable(buildBGDrawable());
        int rootPadding = mpa.getPXFromDip(20);
        rootLL.setPadding(rootPadding, rootPadding, rootPadding, rootPadding);

        name = new TextView(mpa);
        name.setMaxLines(3);
        name.setMaxWidth(NEXT_TITLE_WIDTH);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.gravity = Gravity.CENTER;
        name.setLayoutParams(nameParams);
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int padding = mpa.getPXFromDip(15);
        name.setPadding(0, padding, 0, padding);
        name.setTypeface(name.getTypeface(), Typeface.BOLD);

        img = new ImageView(mpa);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imgParams.gravity = Gravity.CENTER_HORIZONTAL;
        img.setLayoutParams(imgParams);


        View upNextView = buildUpNextView();

        rootLL.addView(upNextView);
        rootLL.addView(name);
        rootLL.addView(img);

        return rootLL;
    }

    /**
     * The inflated layout must contain a TextView with id android.R.id.text1 and an ImageView with
     * id android.R.id.content, because setupAndShow writes to both.
     */
    public SimpleClipBumper(MediaPlayerActivity mpa, int layoutResourceId) {
        super(mpa);
        this.mpa = mpa;
        NEXT_TITLE_WIDTH = 0;
        setVisibility(View.GONE);
        // Same slide-in and slide-out animations as the other constructor.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        slideInAnimation.setDuration(500);
        slideOutAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, -1, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        slideOutAnimation.setDuration(500);
        slideOutAnimation.setAnimationListener(this);

        View v = LayoutInflater.from(mpa).inflate(layoutResourceId, null);
        this.addView(v);
        name = (TextView) v.findViewById(android.R.id.text1);
        img = (ImageView) v.findViewById(android.R.id.content);

    }

    /**
     * Horizontal row with the label followed by the indeterminate spinner; its minimum height is
     * set to the spinner drawable's, so the row is never shorter than the spinner.
     */
    private View buildUpNextView() {
        LinearLayout unLL = new LinearLayout(mpa);
        LinearLayout.LayoutParams unLLParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        unLLParams.gravity = Gravity.CENTER;
        unLL.setLayoutParams(unLLParams);
        unLL.setOrientation(LinearLayout.HORIZONTAL);

        ProgressBar pbar = new ProgressBar(mpa);
        LinearLayout.LayoutParams pbarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pbar.setLayoutParams(pbarParams);
        pbar.setIndeterminate(true);
        unLL.setMinimumHeight(pbar.getIndeterminateDrawable().getMinimumHeight());

        TextView upNext = new TextView(mpa);
        LinearLayout.LayoutParams unParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        unParams.gravity = Gravity.CENTER_VERTICAL;
        upNext.setLayoutParams(unParams);
        upNext.setText("Up Next");
        upNext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        upNext.setTypeface(upNext.getTypeface(), Typeface.BOLD);
        upNext.setPadding(0, 0, mpa.getPXFromDip(5), 0);
        upNext.setSingleLine();

        unLL.addView(upNext);
        unLL.addView(pbar);

        upNext.postInvalidate();

        return unLL;
    }

    /**
     * Dark gray fill with 20 dp rounded corners, used behind the built layout.
     */
    public Drawable buildBGDrawable() {
        PaintDrawable bgDrawable = new PaintDrawable(Color.DKGRAY);
        bgDrawable.setCornerRadius(mpa.getPXFromDip(20));
        return bgDrawable;
    }

    /**
     * Takes the image as a resource id; otherwise it matches the Bitmap form below.
     */
    public void setupAndShow(String strName, int resourceId) {
        name.setText(strName);
        img.setImageResource(resourceId);
        setVisibility(View.VISIBLE);
        startAnimation(slideInAnimation);
    }

    public void setupAndShow(String strName, Bitmap bitmap) {
        name.setText(strName);
        img.setImageBitmap(bitmap);
        setVisibility(View.VISIBLE);
        startAnimation(slideInAnimation);
    }

    /**
     * Leaves visibility unchanged; the view goes GONE only when the slide-out finishes.
     */
    public void hide() {
        startAnimation(slideOutAnimation);
    }

    /**
     * Only the slide-out registers this listener, so this runs after hide and never after a
     * slide-in.
     */
    public void onAnimationEnd(Animation arg0) {
        setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation arg0) {
    }

    public void onAnimationStart(Animation arg0) {
    }
}
