/*
 * Draws a bar with previous and next arrows around a title that names a day relative to today, so
 * the user can step between a limit of past days and a limit of future days. mDateOffset counts
 * days from today, and each tap moves it by one. A tap then refreshes the arrows and title, stores
 * the chosen date as yyyy-MM-dd in the dictionary under the block's key, and fires the block's
 * "select" event. getViewLayout must run before refreshView, which uses the views it creates.
 */
package com.veldato.oxygen.oxygenlive.controllers.blocks;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldato.oxygen.oxygenlive.AppViewControllerActivity;
import com.veldato.oxygen.oxygenlive.R;
import com.veldato.oxygen.oxygenlive.managers.DictMgr;
import com.veldato.oxygen.oxygenlive.models.blocks.Block;
import com.veldato.oxygen.oxygenlive.models.blocks.DateBarBlock;
import com.veldato.oxygen.oxygenlive.models.other.FontSpec;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateBarController extends BlockViewController {

    private TextView mTitleLabel;
    private ImageButton mPrevButton;
    private ImageButton mNextButton;
    private AppViewControllerActivity mContext;
    /**
     * Days from today, starting at 0. The click guards keep it between -maximumPastDays and
     * maximumFutureDays.
     */
    private int mDateOffset;

    public DateBarController(Block block) {
        super(block);
    }

    @Override
    public Class getBlockClass() {
        return DateBarBlock.class;
    }

    @Override
    public void refreshView() {
        updateControls();
    }

    @Override
    public DateBarBlock getBlock() {
        return (DateBarBlock) super.getBlock();
    }

    @Override
    public View getViewLayout(AppViewControllerActivity context) {

        mContext = context;

        // create the view elements
        mPrevButton = new ImageButton(context);
        mNextButton = new ImageButton(context);
        mTitleLabel = new TextView(context);

        // config prev
        mPrevButton.setImageResource(R.drawable.datebar_left_arrow);
        mPrevButton.setBackgroundColor(Color.TRANSPARENT);
        mPrevButton.setOnClickListener(onClickededListener);

        // config next
        mNextButton.setImageResource(R.drawable.datebar_right_arrow);
        mNextButton.setBackgroundColor(Color.TRANSPARENT);
        mNextButton.setOnClickListener(onClickededListener);

        // config title
        mTitleLabel.setGravity(Gravity.CENTER);
        mTitleLabel.setBackgroundColor(Color.TRANSPARENT);
        FontSpec fontSpec = getBlock().getTitleFontSpec();
        if(fontSpec != null) {
            mTitleLabel.setTextSize(fontSpec.getPointSize());
            mTitleLabel.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());
            mTitleLabel.setTextColor((fontSpec.getColor() == 0) ? Color.WHITE : fontSpec.getColor());
        }
        else {
            mTitleLabel.setTextAppearance(context, R.style.Theme_TitleBarTitleTextAppearance);
        }

        // create layout
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(mPrevButton);
        // A weight of 1 lets the title take all the width left between the two arrows.
        layout.addView(mTitleLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        layout.addView(mNextButton);

        // set layout background
        setLayoutBackground(context, layout, getBlock());

        return layout;
    }

    /**
     * Offsets 0, 1 and -1 give fixed words. Offsets 2 to 6 give only the weekday name, so offset 3
     * shows the weekday three days ahead. Any other offset, such as -2 or 7, also shows the month
     * name and day of month.
     */
    private String getTitleForDateOffset(int dateOffset) {
        String titleString;
        if(dateOffset == 0) {
            titleString = "Today";
        }
        else if(dateOffset == 1) {
            titleString = "Tomorrow";
        }
        else if(dateOffset == -1) {
            titleString = "Yesterday";
        }
        else {
            String formatString = "EEEE";
            if(dateOffset < 1 || dateOffset > 6) {
                formatString = "EEEE MMMM d";
            }
            titleString = new SimpleDateFormat(formatString, Locale.US).format(getDateForDateOffset(dateOffset));
        }
        return titleString;
    }

    /**
     * Calendar.add rolls over month and year boundaries, so large offsets still give the right
     * date.
     */
    private Date getDateForDateOffset(int dateOffset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, dateOffset);
        return cal.getTime();
    }

    private void updateControls() {
        // Each arrow is enabled unless the offset equals its limit; with a maximumPastDays of 0,
        // the previous arrow is disabled at today.
        boolean enabled = (mDateOffset != -getBlock().getMaximumPastDays());
        mPrevButton.setEnabled(enabled);
        mPrevButton.setAlpha(getAlpha(enabled));
        enabled = (mDateOffset != getBlock().getMaximumFutureDays());
        mNextButton.setEnabled(enabled);
        mNextButton.setAlpha(getAlpha(enabled));
        mTitleLabel.setText(getTitleForDateOffset(mDateOffset));
    }

    /**
     * Disabled arrows get alpha 0, so they are fully hidden rather than dimmed.
     */
    private int getAlpha(boolean enabled) {
        return enabled ? 255 : 0;
    }

    private View.OnClickListener onClickededListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(v.equals(mPrevButton)) {
                // Taps at the limit are ignored here as well as by disabling the button, so the
                // offset never passes a limit.
                if(mDateOffset == -getBlock().getMaximumPastDays())return;
                --mDateOffset;
            }
            else {
                if(mDateOffset == getBlock().getMaximumFutureDays())return;
                ++mDateOffset;
            }
            // The dictionary value is set before the select event is sent, so handlers of that
            // event read the new date.
            refreshView();

            // change dictionary value
            Date currentDate = getDateForDateOffset(mDateOffset);
            String dateValue = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(currentDate);
            DictMgr.getInstance().setDictValue(getBlock().getDictionaryKey(), dateValue);

            // send event
            getBlock().handleEvent(mContext, "select");
        }
    };
}
